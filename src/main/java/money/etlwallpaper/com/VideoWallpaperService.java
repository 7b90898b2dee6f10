/*
 * Gives the system one engine per wallpaper instance; the engine builds a MediaPlayer when its
 * surface appears, pauses and resumes it as visibility changes, and releases it when the surface
 * goes. The player field is the only state shared by these callbacks and is null before the
 * surface exists and after it is destroyed, which is why the visibility handler checks it first.
 */
package money.etlwallpaper.com;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Live wallpaper that loops the video chosen in the app, muted, on the wallpaper's surface.
 */
public class VideoWallpaperService extends WallpaperService
{
    @Override
    public Engine onCreateEngine()
    {
        return new VideoEngine();
    }

    class VideoEngine extends Engine
    {
        private MediaPlayer mediaPlayer;

        /**
         * Plays the file stored under "selectedVideoPath", or the app's own clip when it is empty,
         * scaled by the MediaPlayer scaling mode stored under "pref_scaling_mode".
         */
        @Override
        public void onSurfaceCreated(SurfaceHolder holder)
        {
            super.onSurfaceCreated(holder);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(VideoWallpaperService.this);
            String videoPath = preferences.getString("selectedVideoPath", "");
            // The stored text is a MediaPlayer scaling constant, so "1" gives
            // VIDEO_SCALING_MODE_SCALE_TO_FIT; without a stored value "2", scale to fit with
            // cropping, applies.
            int scalingMode = Integer.parseInt(preferences.getString("pref_scaling_mode", "2"));

            mediaPlayer = new MediaPlayer();
            try {
                // An empty path selects the clip bundled as a raw resource, addressed through an
                // android.resource URI built from the package name and the resource id.
                if (videoPath.isEmpty()) {
                    mediaPlayer.setDataSource(VideoWallpaperService.this,
                            Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.default_video));
                } else {
                    mediaPlayer.setDataSource(videoPath);
                }
                mediaPlayer.setSurface(holder.getSurface());
                mediaPlayer.setLooping(true);
                mediaPlayer.setVolume(0f, 0f);
                // Preparation runs synchronously on the calling thread, and only after it are the
                // scaling mode and playback applied.
                mediaPlayer.prepare();
                mediaPlayer.setVideoScalingMode(scalingMode);
                mediaPlayer.start();
            } catch (IOException e) {
                Log.e("MCApp", "--- Wallpaper playback exception: " + e.getMessage());
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible)
        {
            if (mediaPlayer == null) {
                return;
            }
            if (visible) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder)
        {
            super.onSurfaceDestroyed(holder);
            if (mediaPlayer != null) {
                // Nulling the player after release makes later visibility calls return early
                // instead of touching a released player.
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }
}
