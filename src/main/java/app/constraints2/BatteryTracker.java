package app.constraints2;

import android.content.Context;

import tasks.TaskExecutor;

/** Made by Trackers; nothing reads it yet. */
public final class BatteryTracker {

    public BatteryTracker(Context context, TaskExecutor taskExecutor) {
    }
}
