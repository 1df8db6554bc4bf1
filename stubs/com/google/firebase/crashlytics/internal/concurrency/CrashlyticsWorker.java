// Stand-in for Firebase Crashlytics' CrashlyticsWorker
// (com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorker), which no registry serves.
package com.google.firebase.crashlytics.internal.concurrency;

import com.google.android.gms.tasks.Task;

import java.util.concurrent.Callable;

public class CrashlyticsWorker {
    /** Runs the callable once the given task is done (it is called as that task's continuation) and returns its result. */
    public static <T> T b(Callable<T> callable, Task task) throws Exception {
        return callable.call();
    }
}
