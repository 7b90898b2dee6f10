/* AdMob stand-in (an ad service is not rebuilt here): only the members this app calls. No ad ever
 * loads; only a test's own call marks one loaded. */
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {
    public void onRewardedAdLoaded() {
    }

    public void onRewardedAdFailedToLoad(int errorCode) {
    }
}
