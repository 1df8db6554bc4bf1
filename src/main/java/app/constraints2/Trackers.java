package app.constraints2;

import android.content.Context;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import tasks.TaskExecutor;
import ui.DrawerContent;

public final class Trackers {
    public static Trackers instance;
    public Object batteryTracker;
    public Object systemTracker;
    public Object networkTracker;
    public Object storageTracker;


    /**
     * Lazily creates one shared instance. Later calls return it and ignore their arguments.
     */
    public static synchronized Trackers getInstance(Context context, TaskExecutor taskExecutor) {
        if (instance == null)
            instance = new Trackers(context, taskExecutor);
        return instance;
    }

    public Trackers(Context context, TaskExecutor taskExecutor) {
        // Each tracker receives the application context, not the caller's.
        context = context.getApplicationContext();
        this.batteryTracker = new BatteryTracker(context, taskExecutor);
        this.storageTracker = new StorageTracker(context, taskExecutor);
        this.networkTracker = new NetworkTracker(context, taskExecutor);
        this.systemTracker = new SystemTracker(context, taskExecutor);
    }

    // The same four slots also hold the drawer views.
    public Trackers(DrawerLayout rootLayout, DrawerContent content, DrawerLayout drawerLayout, NavigationView navigationView) {
        // The fields are typed Object so both constructors can fill them. Readers must cast to
        // whatever kind this instance was built with.
        this.batteryTracker = rootLayout;
        this.storageTracker = content;
        this.networkTracker = drawerLayout;
        this.systemTracker = navigationView;
    }
}
