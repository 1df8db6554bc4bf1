package com.rallatix.torch.light.flashlight.flashalert;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

/**
 * Application class that loads and shows app open ads.
 */
public class MyApplication extends Application implements
        Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {

    public static boolean installedFromPlayStore = false;
    public static boolean autoFlashlight = false;

    public AppOpenAdManager appOpenAdManager;
    public Activity currentActivity;

    @Override
    public final void onCreate() {
        super.onCreate();

        // Whether the app was installed from the Play Store.
        String installerPackageName = getPackageManager().getInstallerPackageName(getPackageName());
        // A null installer name, as for a sideloaded install, gives false.
        installedFromPlayStore = installerPackageName != null
                && installerPackageName.equals("com.android.vending");

        // The lifecycle callbacks keep currentActivity up to date for showing ads.
        registerActivityLifecycleCallbacks(this);
        // Made before observing: an already started process lifecycle calls onStart at once.
        appOpenAdManager = new AppOpenAdManager();
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        // An activity started while an ad is showing is not recorded, so currentActivity keeps the
        // one under the ad.
        if (!appOpenAdManager.isShowingAd) {
            currentActivity = activity;
        }
    }

    @Override
    public final void onActivityResumed(Activity activity) {
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }

    @Override
    public final void onActivityPaused(Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
    }

    @Override
    public final void onCreate(LifecycleOwner owner) {
    }

    /**
     * Shows the app open ad if one is ready and none is showing, otherwise loads one.
     */
    @Override
    public final void onStart(LifecycleOwner owner) {
        Activity activity = this.currentActivity;
        // If the current activity is the SplashActivity, we aren't going to show app open ads.
        if (activity instanceof SplashActivity) {
            return;
        }

        AppOpenAdManager manager = this.appOpenAdManager;
        AdShowToken adShowToken = new AdShowToken();
        // If the app open ad is already showing, do not show the ad again.
        if (manager.isShowingAd) {
            Log.d("AppOpenAdManager", "The app open ad is already showing.");
        } else if (!manager.isAdAvailable()) {
            // If the app open ad is not available yet, load it.
            Log.d("AppOpenAdManager", "The app open ad is not ready yet.");
            manager.loadAd(currentActivity);
        } else {
            Log.d("AppOpenAdManager", "Will show ad.");
            manager.ad.setFullScreenContentCallback(
                    new AppOpenFullScreenCallback(manager, adShowToken, activity));
            // Set before show, so a second call while the ad is up does nothing.
            manager.isShowingAd = true;
            manager.ad.show(activity);
        }
    }

    @Override
    public final void onDestroy(LifecycleOwner owner) {
    }

    @Override
    public final void onPause(LifecycleOwner owner) {
    }

    @Override
    public final void onResume(LifecycleOwner owner) {
    }

    @Override
    public final void onStop(LifecycleOwner owner) {
    }

    /**
     * Inner class that loads and holds App Open Ads.
     */
    public final class AppOpenAdManager {

        public AppOpenAd ad = null;
        public boolean isLoading = false;
        public boolean isShowingAd = false;
        public long loadTime = 0L;

        /**
         * Check if ad exists and was loaded less than four hours ago.
         */
        public final boolean isAdAvailable() {
            // 14,400,000 ms is four hours. An older ad counts as unavailable, and loadAd may fetch
            // a new one.
            return ad != null && new Date().getTime() - loadTime < 14400000L;
        }

        /**
         * Request an ad.
         */
        public final void loadAd(Activity activity) {
            // Do not load ad if there is an unused ad or one is already loading.
            if (!isLoading && !isAdAvailable()) {
                // Set before the request, so repeated calls during a load don't start a second
                // one.
                isLoading = true;
                AppOpenAd.load(activity, "ca-app-pub-0000000000000000/0000000000",
                        new AdRequest.Builder().build(), new AppOpenLoadCallback(this));
            }
        }
    }
}
