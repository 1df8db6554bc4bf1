package app.constraints2;

import android.content.Context;

import tasks.TaskExecutor;

/** Made by Trackers; nothing reads it yet. */
public final class StorageTracker {

    public StorageTracker(Context context, TaskExecutor taskExecutor) {
    }
}
