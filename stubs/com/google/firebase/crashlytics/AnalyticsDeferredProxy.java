// Stand-in for Firebase Crashlytics' AnalyticsDeferredProxy (com.google.firebase.crashlytics.AnalyticsDeferredProxy),
// which no registry serves: it holds an event logger and hands events to it.
package com.google.firebase.crashlytics;

import android.os.Bundle;

import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventLogger;

public class AnalyticsDeferredProxy {
    private final AnalyticsEventLogger analyticsEventLogger;

    public AnalyticsDeferredProxy(AnalyticsEventLogger analyticsEventLogger) {
        this.analyticsEventLogger = analyticsEventLogger;
    }

    /** Hands the event to the proxy's logger. */
    public static void b(AnalyticsDeferredProxy proxy, String name, Bundle params) {
        proxy.analyticsEventLogger.logEvent(name, params);
    }
}
