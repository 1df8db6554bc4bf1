/*
 * Resets the shared manager after each app open ad: it clears the ad and the showing flag, then
 * starts the next load with the same activity. A dismissal and a failed show both take this path.
 */
package com.rallatix.torch.light.flashlight.flashalert;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Once the app open ad is gone, or could not show, drops it and loads the next one.
 */
public final class AppOpenFullScreenCallback extends FullScreenContentCallback {
    public final MyApplication.AppOpenAdManager manager;
    public final AdShowToken token;
    public final Activity activity;

    public AppOpenFullScreenCallback(MyApplication.AppOpenAdManager manager, AdShowToken token, Activity activity) {
        this.manager = manager;
        this.token = token;
        this.activity = activity;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        Log.d("AppOpenAdManager", "Ad dismissed fullscreen content.");
        // Clears ad and isShowingAd before loadAd runs, so the manager is marked idle and never
        // keeps the spent ad.
        manager.ad = null;
        manager.isShowingAd = false;
        manager.loadAd(activity);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError error) {
        Log.d("AppOpenAdManager", "Ad failed to show: " + error);
        // A failed show resets the manager in the same way as a dismissal.
        onAdDismissedFullScreenContent();
    }
}
