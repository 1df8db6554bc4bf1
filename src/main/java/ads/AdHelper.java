/*
 * Keeps at most one loaded interstitial in a static field shared by every screen, and uses
 * isLoading to block a second request while one is pending. showInterstitialAd takes the cached ad
 * and clears the field so that ad is shown only once. It reloads after the ad closes, and the
 * caller's callback runs whether an ad was shown, failed to show or was never loaded. loadNativeAd
 * sends a separate native request on each call and hides the given views when that request fails.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * Interstitial and native ads of the screens.
 */
public final class AdHelper {
    public static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    public static InterstitialAd interstitialAd;
    public static boolean isLoading;

    public static void loadInterstitialAd(Context context) {
        // Skips the call when a request is already pending or an ad is waiting, so repeated calls
        // from several screens lead to a single request.
        if (isLoading || interstitialAd != null) {
            return;
        }
        // Set before the request so that a call arriving meanwhile is refused. Both load callbacks
        // clear it, and a failure leaves interstitialAd null, so the next call tries again.
        isLoading = true;
        InterstitialAd.load(context, AD_UNIT_ID, new AdRequest.Builder().build(),
                new InterstitialAd.InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        isLoading = false;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        Log.d("AdHelper", "interstitial failed to load: " + error);
                        isLoading = false;
                    }
                });
    }

    /**
     * Shows the loaded interstitial and loads the next one; the callback runs once the ad is gone,
     * or at once when none is loaded.
     */
    public static void showInterstitialAd(final Activity activity, final Runnable callback) {
        InterstitialAd ad = interstitialAd;
        // No ad is ready: starts a load for next time and lets the caller continue at once.
        if (ad == null) {
            loadInterstitialAd(activity);
            if (callback != null) {
                callback.run();
            }
            return;
        }
        // Cleared before showing, so a second call during the show finds no ad and cannot show the
        // same one twice. It also lets loadInterstitialAd get past its guard when the dismissal
        // reloads.
        interstitialAd = null;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                loadInterstitialAd(activity);
                if (callback != null) {
                    callback.run();
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError error) {
                // A failed show takes the same path as a dismissal, so the callback still runs and
                // a new ad is requested.
                onAdDismissedFullScreenContent();
            }
        });
        ad.show(activity);
    }

    /**
     * Asks for native ad number n for the container; the loading label shows until the request
     * ends, and a request that brings no ad hides both.
     */
    public static void loadNativeAd(Activity activity, final ViewGroup container, final View loadingView, int n) {
        Log.d("AdHelper", "native ad " + n);
        // Only failure is handled here: both views are hidden when the request ends without an ad.
        new AdLoader.Builder(activity, AD_UNIT_ID).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                Log.d("AdHelper", "native ad failed to load: " + error);
                container.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }
}
