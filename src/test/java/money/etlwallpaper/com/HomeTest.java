/*
 * Robolectric tests of the home page buttons, each pressed through performClick, with queued
 * main-thread work run before the started intent is read. Both wallpaper paths must reset the
 * stored video path to an empty string and open the live wallpaper chooser with this app's service
 * preselected. Other tests cover the settings list of scaling modes and its default, the share
 * text, the rating dialog and the banner's load request.
 */
package money.etlwallpaper.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private MainActivity activity;
    private SharedPreferences preferences;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper lets the pager add its fragments, so the home buttons exist
        // before the tests look them up.
        shadowOf(Looper.getMainLooper()).idle();
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    private Intent click(int button) {
        activity.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private void assertOpensChooser(Intent intent) {
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        assertEquals(new ComponentName(activity, VideoWallpaperService.class),
                intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // An empty path is what makes the wallpaper service fall back to the app's own clip.
        assertEquals("", preferences.getString("selectedVideoPath", null));
    }

    @Test
    public void setWallpaperWithoutAdClearsThePathAndOpensTheChooser() {
        preferences.edit().putString("selectedVideoPath", "/old.mp4").commit();
        assertOpensChooser(click(R.id.btnSetWallpaper));
    }

    @Test
    public void loadedInterstitialIsShownAndTheChooserOpensWhenItCloses() throws Exception {
        // The home page is taken to be the first fragment added.
        MainFragment home = (MainFragment) activity.getSupportFragmentManager().getFragments().get(0);
        Field field = MainFragment.class.getDeclaredField("interstitialAd");
        field.setAccessible(true);
        InterstitialAd ad = (InterstitialAd) field.get(home);
        // Forcing the ad into the loaded state makes the click go through the ad branch; the later
        // isLoaded check shows the ad was consumed.
        ad.setLoaded(true);

        assertOpensChooser(click(R.id.btnSetWallpaper));
        assertFalse("the ad was shown", ad.isLoaded());
    }

    @Test
    public void settingsOpenTheScalingModeList() {
        Intent intent = click(R.id.btnSettings);
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        ListPreference scaling = (ListPreference) settings.findPreference("pref_scaling_mode");
        // "1" and "2" are the text forms of the MediaPlayer scaling constants that the wallpaper
        // parses, and "2" is the default.
        assertEquals(Arrays.asList("1", "2"), Arrays.asList(scaling.getEntryValues()));
        assertEquals("2", scaling.getValue());
    }

    @Test
    public void shareSendsTheFormattedText() {
        Intent intent = click(R.id.btnShare);
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("text/plain", intent.getType());
        // The expected text fills the share format with the app name and the package name.
        assertEquals(activity.getString(R.string.share_msg_format, activity.getString(R.string.app_name),
                "money.etlwallpaper.com"), intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateShowsTheRatingDialog() {
        click(R.id.btnRate);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RatingDialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void bannerRequestsAnAd() {
        assertTrue(((AdView) activity.findViewById(R.id.adView)).isLoading());
    }
}
