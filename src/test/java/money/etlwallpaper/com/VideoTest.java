/*
 * Robolectric tests of the video dialog and the live wallpaper service. The dialog tests serve a
 * 20000-byte clip from the local HTTPS server, open the dialog with the arguments the gallery
 * passes, and check that the clip is saved under the external files directory, played, reused on a
 * second opening, fetched again after a cut download, and not fetched without storage permission.
 * The wallpaper tests register media info for a source, capture the engine's MediaPlayer when it
 * is created, and check its source, looping, volume, scaling mode and its response to visibility
 * and surface loss.
 */
package money.etlwallpaper.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.VideoView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

/** The video dialog as the gallery opens it, and the live wallpaper it hands the clip to. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoTest.ScalingModeShadow.class)
public class VideoTest {
    /** Records the scaling mode, which Robolectric's MediaPlayer drops. */
    @Implements(MediaPlayer.class)
    public static class ScalingModeShadow extends ShadowMediaPlayer {
        /**
         * Zero until the engine calls setVideoScalingMode.
         */
        int scalingMode;

        @Implementation
        protected void setVideoScalingMode(int mode) {
            scalingMode = mode;
        }
    }

    private static final byte[] CLIP = new byte[20000];
    private MainActivity activity;
    private MediaPlayer player;

    @BeforeClass
    public static void startServer() throws Exception {
        // A repeating 0 to 250 byte pattern, so a truncated or shifted copy does not compare
        // equal.
        for (int i = 0; i < CLIP.length; i++) CLIP[i] = (byte) (i % 251);
        // Both keys are stored before the server starts and are cleared only in stopServer, so
        // they last for the whole class.
        TestHttps.files.put("localhost/v9.mp4", CLIP);
        TestHttps.files.put("localhost/v8.mp4", CLIP);
        TestHttps.start();
    }

    @AfterClass
    public static void stopServer() {
        TestHttps.stop();
    }

    private View openDialog(String video) {
        // Clearing the request log first lets each opening check on its own whether the clip was
        // fetched.
        TestHttps.requests.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("preview_url", "https://localhost/p9.jpg");
        args.putString("video_url", "http://localhost/" + video);
        VideoDialogFragment dialog = VideoDialogFragment.newInstance();
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "video");
        // Idling runs the fragment transaction so the dialog's view exists when it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.getView();
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void downloadedClipPlaysAndIsSetAsWallpaper() throws Exception {
        // Without this grant the dialog asks for permission instead of downloading, as the
        // permission test shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View dialog = openDialog("v9.mp4");
        View button = dialog.findViewById(R.id.btnSetWallpaper);
        TestHttps.waitFor(() -> button.getVisibility() == View.VISIBLE);
        // The clip is expected in a com folder under the app's external files directory, under its
        // own file name.
        File file = new File(activity.getExternalFilesDir(null), "com/v9.mp4");
        assertArrayEquals(CLIP, Files.readAllBytes(file.toPath()));
        assertEquals(file.getPath(), shadowOf((VideoView) dialog.findViewById(R.id.videoview)).getVideoPath());

        button.performClick();
        assertEquals(file.getPath(), preferences().getString("selectedVideoPath", null));
        // Setting the wallpaper also stores the default scaling mode "2".
        assertEquals("2", preferences().getString("pref_scaling_mode", null));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        assertEquals(new ComponentName("money.etlwallpaper.com", "money.etlwallpaper.com.VideoWallpaperService"),
                intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        View again = openDialog("v9.mp4").findViewById(R.id.btnSetWallpaper);
        TestHttps.waitFor(() -> again.getVisibility() == View.VISIBLE);
        // openDialog cleared the request log, so any fetch during the second opening would show up
        // here.
        assertFalse("an existing file is reused", TestHttps.requests.contains("localhost/v9.mp4"));
    }

    @Test
    public void aBrokenDownloadIsNotShownAsDoneAndIsFetchedAgain() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Marking the key cut makes the server send half the body and then drop the connection.
        TestHttps.cut.add("localhost/v8.mp4");
        View dialog = openDialog("v8.mp4");
        // The progress bar hiding marks the end of the failed attempt, and the set button must
        // then still be hidden.
        TestHttps.waitFor(() -> dialog.findViewById(R.id.pBar).getVisibility() == View.GONE);
        assertEquals(View.GONE, dialog.findViewById(R.id.btnSetWallpaper).getVisibility());

        // With the cut removed, the second opening must download again rather than reuse the
        // partial file.
        TestHttps.cut.clear();
        View again = openDialog("v8.mp4").findViewById(R.id.btnSetWallpaper);
        TestHttps.waitFor(() -> again.getVisibility() == View.VISIBLE);
        File file = new File(activity.getExternalFilesDir(null), "com/v8.mp4");
        assertArrayEquals(CLIP, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void withoutStoragePermissionItAsksAndDownloadsNothing() {
        View dialog = openDialog("v9.mp4");
        assertEquals(112, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(TestHttps.requests.contains("localhost/v9.mp4"));
        assertEquals(View.GONE, dialog.findViewById(R.id.btnSetWallpaper).getVisibility());
    }

    private WallpaperService.Engine startWallpaper(String path, String source) {
        // Scaling mode "1" differs from the default, so the later assertion proves the stored
        // value is read.
        preferences().edit().putString("selectedVideoPath", path).putString("pref_scaling_mode", "1").commit();
        // The shadow player prepares only sources it has media info for; 1000 is the duration and
        // 0 the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The listener captures the engine's player for inspection, and raising its volume first
        // makes the zero-volume check prove that setVolume was called.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
            player = mediaPlayer;
            mediaPlayer.setVolume(1f, 1f); // a real player starts at full volume
        });
        // The engine comes from a service that Robolectric sets up and is driven by calling its
        // surface callbacks directly.
        WallpaperService.Engine engine = Robolectric.setupService(VideoWallpaperService.class).onCreateEngine();
        engine.onSurfaceCreated(new SurfaceView(RuntimeEnvironment.getApplication()).getHolder());
        return engine;
    }

    private ScalingModeShadow shadowPlayer() {
        return (ScalingModeShadow) Shadow.extract(player);
    }

    @Test
    public void wallpaperLoopsTheStoredClipMutedAndFollowsTheSurface() {
        WallpaperService.Engine engine = startWallpaper("/sdcard/clip.mp4", "/sdcard/clip.mp4");
        assertEquals(DataSource.toDataSource("/sdcard/clip.mp4"), shadowPlayer().getDataSource());
        assertTrue(player.isLooping());
        // Left plus right volume must be zero, so both channels are muted.
        assertEquals(0f, shadowPlayer().getLeftVolume() + shadowPlayer().getRightVolume(), 0f);
        assertEquals(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT, shadowPlayer().scalingMode);
        assertTrue(player.isPlaying());

        engine.onVisibilityChanged(false);
        assertFalse(player.isPlaying());
        engine.onVisibilityChanged(true);
        assertTrue(player.isPlaying());
        engine.onSurfaceDestroyed((SurfaceHolder) null);
        // The shadow reaching END shows the player was released.
        assertEquals(ShadowMediaPlayer.State.END, shadowPlayer().getState());
    }

    @Test
    public void wallpaperWithoutAPathPlaysTheAppsOwnClip() {
        // The expected source is the same android.resource URI the engine builds from the package
        // name and the raw resource id.
        String clip = "android.resource://money.etlwallpaper.com/" + R.raw.default_video;
        startWallpaper("", clip);
        assertEquals(DataSource.toDataSource(clip), shadowPlayer().getDataSource());
        assertTrue(player.isPlaying());
    }
}
