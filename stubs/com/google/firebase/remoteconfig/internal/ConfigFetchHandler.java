// Stand-in for Firebase Remote Config's fetch handler (com.google.firebase.remoteconfig.internal.ConfigFetchHandler),
// which no registry serves. No config server here: it only passes on the outcome of the task it is given.
package com.google.firebase.remoteconfig.internal;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class ConfigFetchHandler {
    /** Returns a task that completes with the finished task's result, or fails with its exception. */
    public static Task e(ConfigFetchHandler handler, Map customHeaders, Task task) {
        return task.isSuccessful() ? Tasks.forResult(task.getResult()) : Tasks.forException(task.getException());
    }
}
