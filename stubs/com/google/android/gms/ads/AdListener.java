// Stand-in for the Google Mobile Ads SDK (no ad service here): a native ad load's listener.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {
    }
}
