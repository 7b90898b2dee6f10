/* AdMob stand-in (an ad service, not rebuilt here): no ad ever loads unless a test marks one loaded. */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback loadCallback) {
        loaded = false;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows a loaded ad, which the user watches to the end and closes. */
    public void show(Activity activity, RewardedAdCallback callback) {
        if (!loaded) return;
        loaded = false;
        callback.onRewardedAdOpened();
        callback.onUserEarnedReward(new RewardItem() { });
        callback.onRewardedAdClosed();
    }

    /** For tests only. */
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}
