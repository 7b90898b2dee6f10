package money.etlwallpaper.com;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Live wallpaper settings: the video scaling mode, stored under "pref_scaling_mode".
 */
public class SettingsActivity extends PreferenceActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
