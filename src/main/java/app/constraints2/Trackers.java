/*
 * Process-wide holder that builds one battery, storage, network and system tracker, each sharing
 * the same application context and task executor.
 */
package app.constraints2;

import android.content.Context;

import tasks.TaskExecutor;

public final class Trackers {
    public static Trackers instance;
    public BatteryTracker batteryTracker;
    public SystemTracker systemTracker;
    public NetworkTracker networkTracker;
    public StorageTracker storageTracker;


    /**
     * Synchronized so that concurrent first calls create only one instance; the context and
     * executor of any later call are ignored.
     */
    public static synchronized Trackers getInstance(Context context, TaskExecutor taskExecutor) {
        if (instance == null)
            instance = new Trackers(context, taskExecutor);
        return instance;
    }

    public Trackers(Context context, TaskExecutor taskExecutor) {
        // Each tracker gets the application context, not the caller's context.
        context = context.getApplicationContext();
        this.batteryTracker = new BatteryTracker(context, taskExecutor);
        this.storageTracker = new StorageTracker(context, taskExecutor);
        this.networkTracker = new NetworkTracker(context, taskExecutor);
        this.systemTracker = new SystemTracker(context, taskExecutor);
    }
}
