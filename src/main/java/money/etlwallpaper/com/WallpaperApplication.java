/*
 * Initializes the Parse client once per process from string resources holding the app id, client
 * key and server address, with retries off, before any activity starts.
 */
package money.etlwallpaper.com;

import android.app.Application;

import com.parse.Parse;

/**
 * Connects the app to its Parse backend once, at start.
 */
public class WallpaperApplication extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .maxRetries(0)
                .build());
    }
}
