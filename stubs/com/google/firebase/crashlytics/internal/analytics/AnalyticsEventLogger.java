// Stand-in for Firebase Crashlytics' AnalyticsEventLogger
// (com.google.firebase.crashlytics.internal.analytics.AnalyticsEventLogger), which no registry serves.
package com.google.firebase.crashlytics.internal.analytics;

import android.os.Bundle;

public interface AnalyticsEventLogger {
    void logEvent(String name, Bundle params);
}
