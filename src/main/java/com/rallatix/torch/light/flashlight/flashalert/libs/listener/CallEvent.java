/*
 * Broadcast receiver for phone state changes. On a ringing call it hands off to the flash logic
 * for the running API level; for any other state it winds that logic down. On API 31 and above it
 * enqueues a new one-time BackupWorker for each ring. From API 26 it starts CallService in the
 * foreground, and below that as a plain service.
 */
package com.rallatix.torch.light.flashlight.flashalert.libs.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.flashlight.FlashlightController;

import config.AppSettings;
import util.NotificationServiceHelper;

public class CallEvent extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppSettings.getInstance(context);
        if (intent.getAction().equalsIgnoreCase("android.intent.action.PHONE_STATE") && intent.getExtras() != null) {
            String phone_state = intent.getExtras().getString("state");
            if (phone_state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                int SDK_INT = Build.VERSION.SDK_INT;
                if (SDK_INT >= Build.VERSION_CODES.S) {
                    // Build a OneTimeWorkRequest to start the BackupWorker
                    OneTimeWorkRequest backupWorkRequest = new OneTimeWorkRequest.Builder(BackupWorker.class).addTag("BACKUP_WORKER_TAG").build();
                    WorkManager.getInstance(context).enqueue(backupWorkRequest); // Enqueue the work request
                } else if (SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(context, new Intent(context, CallService.class));
                } else {
                    context.startService(new Intent(context, CallService.class));
                }
            } else {
                // Any non-ringing state, such as answering or hanging up, sets the shared
                // controller's running flag and stops CallService if it is up. On API 31 and above
                // the worker ends through its own listener.
                FlashlightController.getInstance(context).running = true;
                if (NotificationServiceHelper.isServiceRunning(context, CallService.class)) {
                    Log.e("status", "Case : 00000 BroadcastReceiver");
                    context.stopService(new Intent(context, CallService.class));
                }
            }
        }
    }
}
