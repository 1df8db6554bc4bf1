/*
 * Handles a repeat alarm broadcast under a partial wake lock, restarting NotificationService when
 * the alert switch is on, the intent carries a true "RepeatService" extra, the service isn't
 * running and repeat is enabled.
 */
package com.rallatix.torch.light.flashlight.flashalert.libs.services.Serviceloop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.rallatix.torch.light.flashlight.flashalert.libs.services.NotificationService;

import util.NotificationServiceHelper;

import config.AppSettings;

public class AlarmRepeatReceiver extends BroadcastReceiver {


    @Override
    public final void onReceive(Context context, Intent intent) {
        AppSettings appSettings = AppSettings.getInstance(context);
        // "flash_alert_2" defaults to false here, unlike in NotificationService, so nothing
        // happens until the switch has been stored.
        if (!appSettings.preferences.getBoolean("flash_alert_2", false))
            return;
        // the WakeLock
        PowerManager powerManager = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        // Keeps the CPU awake while the check and start run; the lock is released at the end.
        PowerManager.WakeLock wl = powerManager.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, "YOUR TAG");
        // acquire the WakeLock
        wl.acquire();
        // Is a repeat service call?
        Bundle bundle = intent.getExtras();
        // Intents without extras, or without the flag, only take and release the lock.
        if (bundle != null && bundle.getBoolean("RepeatService", false)) {
            // Start service
            if (!NotificationServiceHelper.isServiceRunning(context, NotificationService.class)) {
                if (NotificationServiceHelper.isRepeatEnabled(context))
                    NotificationServiceHelper.startService(context);
            }
        }
        wl.release();
    }
}
