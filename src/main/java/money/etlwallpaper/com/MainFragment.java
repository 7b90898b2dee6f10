/*
 * Home screen that loads a banner ad and an interstitial ad and offers buttons to set the live
 * wallpaper, open settings, share the app and rate it. The set-wallpaper button shows the
 * interstitial when it has loaded. Closing that ad requests the next one and then opens the system
 * live-wallpaper screen; otherwise the screen opens at once. openWallpaperChooser blanks the
 * stored "selectedVideoPath" preference before launching. onCreateView creates rootView and both
 * ads, and onActivityCreated then finds the buttons in rootView, so it depends on that order.
 */
package money.etlwallpaper.com;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainFragment extends Fragment
{

    private AdView adView;
    View rootView;
    private InterstitialAd interstitialAd;

    /**
     * Method to setup interstitial ads which would be shown when set wallpaper button is clicked
     */
    private void setupInterstitialAd()
    {
        // A single InterstitialAd instance is reused. Each close triggers a new load, so
        // isLoaded() can be true again on a later tap.
        interstitialAd = new InterstitialAd( getActivity() );
        interstitialAd.setAdUnitId( getResources().getString(R.string.admob_int_id) );
        //  kick off the first ad request
        interstitialAd.loadAd( new AdRequest.Builder().build() );
        //    get notified when the ad is closed
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //  close-hook, request new ad
                interstitialAd.loadAd(new AdRequest.Builder().build());
                // The wallpaper screen opens after the ad is dismissed, so the user reaches it by
                // either route.
                openWallpaperChooser();
            }
        });
    }

    /**
     * Method to open wallpaper chooser system activity
     */
    private void openWallpaperChooser() {
        Intent intent = new Intent();
        intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);

        // The package and class name come from the service class itself rather than from literal
        // strings.
        String pkgName = VideoWallpaperService.class.getPackage().getName();

        // Example: a class money.etlwallpaper.com.VideoWallpaperService yields the component
        // (money.etlwallpaper.com, money.etlwallpaper.com.VideoWallpaperService).
        String wallpaperService = VideoWallpaperService.class.getCanonicalName();
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(pkgName, wallpaperService));

        //Clear the currently selected wallpaper

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        SharedPreferences.Editor editor = sharedPreferences.edit();
        // This writes an empty string rather than removing the key, so "selectedVideoPath" stays
        // present but empty. VideoDialogFragment writes a downloaded file path under the same key.
        String selectedVideoFilePath = "";
        editor.putString("selectedVideoPath", selectedVideoFilePath);
        // commit() writes synchronously, so the cleared value is stored before the system screen
        // starts.
        editor.commit();

        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        setupAdView(rootView);
        setupInterstitialAd();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Button btnSetWallpaper = (Button) rootView.findViewById(R.id.btnSetWallpaper);
        btnSetWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // If the interstitial has not loaded yet, or failed to load, the wallpaper screen
                // opens directly, so the tap always leads somewhere.
                if( interstitialAd.isLoaded() )
                {
                    interstitialAd.show();
                }
                else {
                    openWallpaperChooser();
                }
            }
        });

        Button btnSettings = (Button) rootView.findViewById(R.id.btnSettings);
        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), SettingsActivity.class);
                startActivity(intent);
            }
        });

        Button btnShare = (Button) rootView.findViewById(R.id.btnShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                // share_msg_format receives the app name and the package name as its two format
                // arguments, in that order.
                String shareMsg = getString(R.string.share_msg_format, getString(R.string.app_name), getActivity().getPackageName());
                intent.putExtra(Intent.EXTRA_TEXT, shareMsg);
                intent.setType("text/plain");
                startActivity(intent);
            }
        });

        Button btnRate = (Button) rootView.findViewById(R.id.btnRate);
        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try
                {
                    RatingDialog.Builder ratingDialog = new RatingDialog.Builder(getActivity());
                    // The threshold of 4 stars is handed to the RatingDialog library, which uses
                    // it to decide which path a submitted rating takes.
                    ratingDialog.threshold(4f);
                    ratingDialog.ratingBarColor(R.color.gray);

                    // A market: URI for this app's own package, built the same way as in the
                    // app-link list.
                    ratingDialog.playstoreUrl("market://details?id=" + getActivity().getPackageName());
                    ratingDialog.onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {

                        // Text submitted through the dialog's feedback form arrives here and is
                        // discarded.
                        @Override
                        public void onFormSubmitted(String s) {
                        }
                    });

                    // Any exception while building or showing the dialog is swallowed, so a tap
                    // can end with no dialog and no message.
                    ratingDialog.build().show();
                }
                catch (Exception ex)
                {

                }
            }
        });
    }

    private void setupAdView(View view)
    {
        // The banner loads once each time the view is created.
        adView = (AdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }
}
