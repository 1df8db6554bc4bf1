/*
 * Broadcast receiver that runs the same steps on each broadcast it gets. It posts a tappable
 * notification saying whether flash alerts are on. It registers a phone-state receiver for the
 * process if none is registered yet. It starts the notification listener service when that service
 * is not running but access was granted. Every step runs inside one try block, so an exception at
 * any step silently skips the steps after it.
 */
package com.rallatix.torch.light.flashlight.flashalert.libs.listener;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.rallatix.torch.light.flashlight.flashalert.MainActivity;
import com.rallatix.torch.light.flashlight.flashalert.R;
import com.rallatix.torch.light.flashlight.flashalert.libs.services.NotificationService;

import util.NotificationServiceHelper;

public class AutoStart extends BroadcastReceiver {
    public static SharedPreferences preferences;
    public String channelId = "notice_flash_alerts";
    /** The phone-state receiver registered by the first run in this process. */
    public static CallEvent callEvent;

    @Override
    @SuppressLint("WrongConstant")
    public void onReceive(Context context, Intent intent) {
        Log.e("status", "reboot");
        try {
            int SDK_INT = Build.VERSION.SDK_INT;
            // Reassigned on each run, so the static field holds whatever the latest run opened.
            preferences = context.getSharedPreferences("data_app", Context.MODE_MULTI_PROCESS);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
            builder.setSmallIcon(R.drawable.ic_notice);
            builder.setContentTitle("Touch for other options.");
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(new ComponentName(context, MainActivity.class));
            stackBuilder.addNextIntent(new Intent(context, MainActivity.class));
            // Tapping opens MainActivity with its declared parent activities behind it in the back
            // stack.
            builder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE));
            builder.setOngoing(false);
            builder.setAutoCancel(true);

            // The key defaults to true, so a fresh install with no saved value reports Enabled.
            if (preferences.getBoolean("flash_alert_2", true)) {
                builder.setContentText(context.getResources().getString(R.string.app_name) + " is Enabled");
            } else {
                builder.setContentText(context.getResources().getString(R.string.app_name) + " is Disabled");
            }
            // Channels exist only from API 26. Creating one with an id that already exists is
            // accepted. A failure here is swallowed so the notification still posts.
            if (SDK_INT >= 26) {
                try {
                    CharSequence name = context.getString(R.string.app_name);
                    String description = context.getString(R.string.app_name);
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    NotificationChannel channel = new NotificationChannel(channelId, name, importance);
                    channel.setDescription(description);
                    NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                    notificationManager.createNotificationChannel(channel);
                } catch (Exception ignored) {
                }
                builder.setChannelId(channelId);
            }
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id of 100 means each run replaces the previous notification instead of
            // adding another.
            notificationManager.notify(100, builder.build());
            // Registered on the application context so it outlives this call; later runs keep the
            // first registration.
            if (callEvent == null) {
                callEvent = new CallEvent();
                context.getApplicationContext().registerReceiver(callEvent, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
            }
            // Without notification access the service is left stopped; nothing here asks for that
            // access.
            if (!NotificationServiceHelper.isServiceRunning(context, NotificationService.class)) {
                if (NotificationServiceHelper.isNotificationAccessGranted(context)) {
                    NotificationServiceHelper.startService(context);
                }
            }
            Log.e("status", "register again");

        } catch (Exception ignored) {
        }
    }
}
