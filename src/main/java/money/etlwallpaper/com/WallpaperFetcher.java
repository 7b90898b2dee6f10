/*
 * Queries the Parse class "VideoWallpapers" for visible rows, newest first, and maps each row to a
 * Wallpaper. query.find() runs synchronously, so fetchWallpapers blocks its caller until the
 * server answers. A ParseException is printed and null is returned.
 */
package money.etlwallpaper.com;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class WallpaperFetcher {

    /**
     * Method to retrieve list of wallpaper from Parse.com
     */
    public static ArrayList<Wallpaper> fetchWallpapers() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("VideoWallpapers");
        query.whereEqualTo("is_visible", true);
        query.orderByDescending("createdAt");
        ArrayList<Wallpaper> wallpapers = null;

        try {
            List<ParseObject> objects = query.find();
            // The list is created only after find() succeeds. A failure therefore returns null,
            // while a query with no rows returns an empty list.
            wallpapers = new ArrayList<Wallpaper>();

            for (ParseObject object : objects) {
                Wallpaper wallpaper = new Wallpaper(
                        object.getObjectId(),
                        object.getInt("wallpaper_id"),
                        object.getString("category"),
                        object.getString("preview_url"),
                        object.getString("video_url")
                );

                wallpapers.add(wallpaper);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return wallpapers;
    }
}
