/*
 * Writes the result of an app open ad load into the manager. On success it stores the ad and its
 * load time, and in both outcomes it clears isLoading, which ends the pending load.
 */
package com.rallatix.torch.light.flashlight.flashalert;

import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

/**
 * Keeps a loaded app open ad and the time it came, and ends the load either way.
 */
public final class AppOpenLoadCallback extends AppOpenAd.AppOpenAdLoadCallback {
    public final MyApplication.AppOpenAdManager manager;

    public AppOpenLoadCallback(MyApplication.AppOpenAdManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAdLoaded(AppOpenAd ad) {
        manager.ad = ad;
        manager.isLoading = false;
        // The load time is stored in milliseconds since the epoch.
        manager.loadTime = new Date().getTime();
        Log.d("AppOpenAdManager", "Ad was loaded.");
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        // A failure leaves the manager's ad field unchanged.
        manager.isLoading = false;
        Log.d("AppOpenAdManager", "Ad failed to load: " + error);
    }
}
