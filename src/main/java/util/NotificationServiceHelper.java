/*
 * Static helpers around the app's notification listener. They check whether a service class is
 * running, whether the app has notification-listener access, and whether notification alerts are
 * switched on in AppSettings. They also start the service and arm a one-shot alarm that asks
 * AlarmRepeatReceiver to restart it after RESTART_DELAY_MS.
 */
package util;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import com.rallatix.torch.light.flashlight.flashalert.libs.services.NotificationService;
import com.rallatix.torch.light.flashlight.flashalert.libs.services.Serviceloop.AlarmRepeatReceiver;

import config.AppSettings;

/**
 * Starts, checks and reschedules the notification listener.
 */
public final class NotificationServiceHelper {
    /** Delay before the alarm that restarts the listener fires. */
    public static final long RESTART_DELAY_MS = 10000L;

    /**
     * Matches the fully qualified class name against each service ActivityManager reports. On
     * current platforms that list holds only the caller's own services, so this answers for this
     * app only.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every reported service, not the first few.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** True when this package is among the enabled notification listeners. */
    public static boolean isNotificationAccessGranted(Context context) {
        // Compares package names only, so any listener this package enables counts.
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    public static void startService(Context context) {
        context.startService(new Intent(context, NotificationService.class));
    }

    /** Notification alerts switched on. */
    public static boolean isRepeatEnabled(Context context) {
        return AppSettings.getInstance(context).isEnabled("notification");
    }

    /** An alarm that sends AlarmRepeatReceiver a RepeatService intent, which restarts the listener. */
    public static void scheduleRestart(Context context) {
        Intent intent = new Intent(context, AlarmRepeatReceiver.class).putExtra("RepeatService", true);
        // Request code 0 and the same intent give back one shared PendingIntent, so each call
        // replaces the pending alarm instead of adding another. FLAG_IMMUTABLE is required when
        // targeting Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Fires on wall-clock time, now plus 10000 ms, and wakes the device. set may defer
        // delivery, so the restart can come later than that.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + RESTART_DELAY_MS, pendingIntent);
    }
}
