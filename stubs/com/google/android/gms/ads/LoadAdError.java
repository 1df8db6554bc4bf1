// Stand-in for the Google Mobile Ads SDK (no ad service here): why a load failed.
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
    /** The code the SDK gives when it has no ad to serve. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
