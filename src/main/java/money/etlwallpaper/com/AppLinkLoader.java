/*
 * Turns a remote JSON list into AppLinkItems in two steps that callers run in order: fetch returns
 * the raw body from the first of two addresses that answers 200, and parse converts that text into
 * items. Network and HTTP failures come back as null rather than an exception, while malformed
 * JSON throws JSONException from parse. The class keeps no state.
 */
package money.etlwallpaper.com;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the JSON list of linked apps and turns it into AppLinkItems.
 */
public class AppLinkLoader
{
    /**
     * The body at primaryUrl or, when that fails, at backupUrl; null when both fail.
     */
    public static String fetch(String primaryUrl, String backupUrl)
    {
        // The backup is tried only when the primary gives null, for example on a 404 or an
        // unreachable host; a 200 with a bad body is still returned.
        String body = download(primaryUrl);
        return body != null ? body : download(backupUrl);
    }

    private static String download(String address)
    {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            try {
                // Any status other than 200, such as 204 or 404, counts as failure and gives null.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                InputStream input = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    body.write(buffer, 0, count);
                }
                input.close();
                return body.toString("UTF-8");
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A JSON array of {"name", "link"} objects, less the link to this app itself.
     */
    public static List<AppLinkItem> parse(String json, Context context) throws JSONException
    {
        JSONArray array = new JSONArray(json);
        List<AppLinkItem> items = new ArrayList<AppLinkItem>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            String link = object.getString("link");
            // An entry whose link equals this app's package name is dropped, so the list never
            // offers the app itself.
            if (!link.equals(context.getPackageName())) {
                items.add(new AppLinkItem(object.getString("name"), link));
            }
        }
        return items;
    }
}
