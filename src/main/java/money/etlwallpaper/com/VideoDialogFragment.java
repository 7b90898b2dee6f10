/*
 * Full-screen dialog that previews one wallpaper, downloads its video and lets the user set it as
 * the live wallpaper. onCreate reads the "preview_url" and "video_url" arguments. onCreateView
 * shows the preview image through Glide, loads a rewarded ad, and starts a VideoDownloadTask only
 * when the storage check passes. The task saves the file under a "/com" folder; its onPostExecute
 * stores the path in video_path, starts looped muted playback and shows the set-wallpaper button.
 * Tapping the button shows the rewarded ad when loaded, or else calls launchWallpaperSetter, which
 * saves preferences and tries a chain of intents to reach a wallpaper screen.
 */
package money.etlwallpaper.com;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class VideoDialogFragment extends DialogFragment
{
    private VideoView videoView;
    private ImageView placeholderImage;
    private View rootView;
    private String previewUrl;
    private String videoUrl;
    private ProgressBar progressBar;
    private Button setWallpaperButton;
    /**
     * Replaced by a newly created ad each time the shown one closes, so a later tap has a fresh ad
     * to show.
     */
    private RewardedAd rewardedAd;

    /**
     * Stays empty until a download succeeds. launchWallpaperSetter stores whatever value it
     * holds at that moment.
     */
    String video_path = "";

    /**
     * Creates a new instance of this dialog fragment
     */
    static VideoDialogFragment newInstance()
    {
        // No arguments are set here. Callers attach a Bundle with "preview_url" and "video_url",
        // which onCreate reads.
        VideoDialogFragment fragment = new VideoDialogFragment();
        return fragment;
    }


    private void launchWallpaperSetter() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        SharedPreferences.Editor editor = sharedPreferences.edit();
        // commit() writes both keys synchronously, so they are stored before any wallpaper screen
        // opens.
        editor.putString("selectedVideoPath", video_path);
        editor.putString("pref_scaling_mode", "2");
        editor.commit();

        // Open system screen for live wallpaper selection
        try {
            // First attempt: open the system preview for this app's ".VideoWallpaperService"
            // directly. Any exception moves on to the next attempt.
            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(getActivity(), getActivity().getPackageName() + ".VideoWallpaperService"));
            intent.putExtra("SET_LOCKSCREEN_WALLPAPER", true);
            getActivity().startActivity(intent);
        } catch (Exception e) {
            try {
                // Second attempt: the generic live-wallpaper list, where the user picks the
                // service. From here on, only ActivityNotFoundException moves on to the next
                // attempt.
                Intent intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                getActivity().startActivity(intent);
            } catch (ActivityNotFoundException anne) {
                try {
                    final Intent intent = new Intent();
                    // Third attempt: a vendor-specific action string, for devices whose picker
                    // answers to it.
                    intent.setAction("com.bn.nook.CHANGE_WALLPAPER");
                    getActivity().startActivity(intent);
                } catch (ActivityNotFoundException anne2) {
                    try {
                        // Last attempt: the direct preview again, this time naming the service
                        // under a ".data.services" sub-package. If this also fails, a toast tells
                        // the user and the stack trace is printed.
                        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                                new ComponentName(getActivity(), getActivity().getPackageName() + ".data.services.VideoWallpaperService"));
                        intent.putExtra("SET_LOCKSCREEN_WALLPAPER", true);
                        getActivity().startActivity(intent);
                    } catch (Exception e1) {
                        Toast.makeText(getActivity(), "Your phone not support live wallpaper", Toast.LENGTH_SHORT).show();
                        e1.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns true when WRITE_EXTERNAL_STORAGE is already granted or the device runs below API 23
     * (M). Otherwise it shows the system request with code 112 and returns false at once, without
     * waiting for the answer, so onCreateView skips the download on that pass.
     */
    public Boolean requestStoragePermission()
    {
        Boolean perm_granted = true;
        Context ctx = getActivity();
        if (ContextCompat.checkSelfPermission( ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            getActivity().requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 112); perm_granted = false;

        }

        return perm_granted;
    }

    public RewardedAd createRewardedAd()
    {
        // The returned ad is still loading. isLoaded() stays false until the load finishes, and
        // because both callbacks are empty, a failed load simply keeps it false.
        RewardedAd rewardedAd_ = new RewardedAd(getActivity(), getResources().getString(R.string.admob_rewarded_id));
        RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback()
        {
            @Override
            public void onRewardedAdLoaded() {
                // Ad successfully loaded.
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode)
            {
                // Ad failed to load.
            }
        };

        rewardedAd_.loadAd(new AdRequest.Builder().build(), loadCallback);
        return rewardedAd_;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A black, title-less, full-screen theme lets the video fill the screen.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        // Without arguments both URLs stay null.
        if (getArguments() != null)
        {
            previewUrl = getArguments().getString("preview_url");
            videoUrl = getArguments().getString("video_url");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_dialog, container, false);
        placeholderImage = (ImageView) rootView.findViewById(R.id.placeholder);
        videoView = rootView.findViewById(R.id.videoview);
        progressBar = rootView.findViewById(R.id.pBar);

        //Rewarded Ads
        rewardedAd = createRewardedAd();
        setWallpaperButton = (Button) rootView.findViewById(R.id.btnSetWallpaper);

        setWallpaperButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // With no loaded ad the setter runs straight away, so the button still works when
                // ads fail or are offline.
                if (rewardedAd != null && rewardedAd.isLoaded()) {
                    RewardedAdCallback adCallback = new RewardedAdCallback()
                    {
                        @Override
                        public void onRewardedAdOpened() {
                            // Ad opened.
                        }

                        @Override
                        public void onRewardedAdClosed() {
                            // Ad closed.
                            rewardedAd = createRewardedAd();
                        }

                        @Override
                        public void onUserEarnedReward(RewardItem reward) {
                            // User earned reward.
                            launchWallpaperSetter();
                        }

                        @Override
                        public void onRewardedAdFailedToShow(int errorCode) {
                            // Ad failed to display.
                        }
                    };

                    // The callback fires on later ad events, not during this call.
                    rewardedAd.show(getActivity(), adCallback);

                } else {
                    launchWallpaperSetter();
                }
            }
        });

        RequestBuilder<Drawable> previewRequest = Glide.with(getContext()).load(previewUrl);
        previewRequest = previewRequest.diskCacheStrategy(DiskCacheStrategy.ALL);
        previewRequest.into(placeholderImage);

        // The download starts only when the permission check returns true on this pass.
        if (requestStoragePermission()) {

            /**
             * Begin downloading video file
             */

            videoUrl = videoUrl.replace("http:", "https:");
            new VideoDownloadTask().execute(videoUrl);
        }

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer)
            {
                try {
                    // A player that is already running is stopped before it is reconfigured and
                    // restarted below.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }

                    mediaPlayer.setLooping(true);
                    // Zero volume on both channels keeps the preview silent.
                    mediaPlayer.setVolume(0f, 0f);

                    // This scaling mode fills the view without distortion and crops whatever
                    // overflows.
                    mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                    mediaPlayer
                            .setOnInfoListener(new MediaPlayer.OnInfoListener() {
                                @Override
                                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                                    // The placeholder hides only when the first frame renders, so
                                    // no blank frame shows between image and video.
                                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                        placeholderImage.setVisibility(View.GONE);
                                        return true;
                                    }

                                    return false;
                                }
                            });
                    mediaPlayer.start();
                } catch (Exception e) {
                    // Playback errors are only logged, and the placeholder then stays visible.
                    Log.e("MCApp", "--- Playback exception");
                }
            }
        });

        return rootView;

    }

    // async function download video
    class VideoDownloadTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;

            String rootDir;
            // From Android 10 (Q) on, the file goes into the app-specific external directory;
            // older versions use the shared external storage root. Both get "/com" appended.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                rootDir = getContext().getExternalFilesDir(null).toString() + "/com"; // app-specific external storage
            else
                rootDir = Environment.getExternalStorageDirectory().toString() + "/com";

            String targetFileName = rootDir + "/" + Uri.parse(f_url[0]).getLastPathSegment();
            // The download goes into a ".part" file, which takes the target name only when complete.
            File partFile = new File(targetFileName + ".part");
            InputStream input = null;
            OutputStream output = null;
            try {

                File vidExists = new File(targetFileName);
                // An existing target file is reused without downloading. Only a finished ".part"
                // file is ever renamed to this name, so its presence means a complete earlier
                // download.
                if (vidExists.exists()) {
                    return targetFileName;
                }

                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.connect();

                // used to report a 0-100% progress
                int lenghtOfFile = conection.getContentLength();

                // download the file
                input = new BufferedInputStream(url.openStream(),8192);

                // Output stream
                File vidPath = new File(rootDir);
                if (!vidPath.exists()) vidPath.mkdirs();
                // The output goes to the ".part" file, never to the target name directly.
                output = new FileOutputStream(partFile);

                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();
                // closing streams
                output.close();
                input.close();
                // renameTo reports failure by returning false rather than throwing, so this throw
                // sends that case to the catch block, which deletes the part file.
                if (!partFile.renameTo(vidExists)) throw new IOException("Cannot rename " + partFile);

            } catch (Exception e) {
                // Errors are logged and no path is returned, so nothing is shown or saved.
                Log.e("MCApp", "--- Error: " + e.getMessage());
                // The partial file is removed, so the next attempt downloads from the start.
                partFile.delete();
                return null;
            } finally {
                try {
                    // This runs on every path. On the early return for an existing file both
                    // streams are still null.
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (IOException ignored) {
                }
            }

            return targetFileName;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(String file_path) {
            Log.e("MCApp", "--- Downloaded: " + file_path);
            // On failure the progress bar hides, setWallpaperButton is not made visible and
            // video_path keeps its previous value.
            if (file_path == null) {
                progressBar.setVisibility(View.GONE);
                return;
            }
            video_path = file_path;

            // Setting the path prepares the player, and the OnPreparedListener set in onCreateView
            // then starts looped, muted playback.
            videoView.setVideoPath(file_path);
            progressBar.setVisibility(View.GONE);

            setWallpaperButton.setVisibility(View.VISIBLE);
        }
    }


}
