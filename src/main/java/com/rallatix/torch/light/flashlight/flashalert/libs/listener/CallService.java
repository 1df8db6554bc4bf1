/*
 * Service that watches call state and flashes the light while a call rings. onCreate registers a
 * screen-off receiver, reads the battery level once and subscribes a call-state listener. From API
 * 26, onStartCommand creates a notification channel and moves the service to the foreground;
 * onDestroy undoes the subscriptions. The listener replaces the flash task in flashTask on each
 * qualifying ring, and the screen-off receiver flags and drops it when the screen turns off.
 * Stopping the service is left to whoever started it.
 */
package com.rallatix.torch.light.flashlight.flashalert.libs.listener;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.flashlight.FlashlightController;

import com.rallatix.torch.light.flashlight.flashalert.MainActivity;
import com.rallatix.torch.light.flashlight.flashalert.R;

import java.util.Calendar;

import config.AppSettings;
import util.NotificationServiceHelper;

public class CallService extends Service {
    /**
     * Holds this service once onCreate runs; the listener passes it to FlashlightController as the
     * context.
     */
    public CallService service;
    public CallStateListener callListener;
    public AudioManager audioManager;
    public FlashlightController flashTask;
    /**
     * Percentage read in onCreate, 50 when it cannot be read; nothing refreshes it for the life of
     * the service.
     */
    public int batteryLevel;
    public AppSettings settings;

    public CallService() {
        // Phone state receiver; it is created but never registered
        new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Same dispatch as CallEvent: a ring starts the worker or the service for the API
                // level. Any other state flags the controller and stops this service.
                settings = AppSettings.getInstance(context);
                if (intent.getAction().equalsIgnoreCase("android.intent.action.PHONE_STATE")) {
                    String phone_state = intent.getExtras().getString("state");
                    if (phone_state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                        int SDK_INT = Build.VERSION.SDK_INT;
                        if (SDK_INT >= Build.VERSION_CODES.S) {
                            OneTimeWorkRequest backupWorkRequest = new OneTimeWorkRequest.Builder(BackupWorker.class).addTag("BACKUP_WORKER_TAG").build();
                            WorkManager.getInstance(context).enqueue(backupWorkRequest);
                        } else if (SDK_INT >= Build.VERSION_CODES.O) {
                            ContextCompat.startForegroundService(context, new Intent(context, CallService.class));
                        } else {
                            context.startService(new Intent(context, CallService.class));
                        }
                    } else {
                        FlashlightController.getInstance(context).running = true;
                        if (NotificationServiceHelper.isServiceRunning(context, CallService.class)) {
                            context.stopService(new Intent(context, CallService.class));
                        }
                    }
                }
            }
        };
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Register BroadcastReceiver for screen off event
        IntentFilter screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        // Registered on each onCreate, so each service instance has one registration for onDestroy
        // to remove.
        registerReceiver(screenOffReceiver, screenOffFilter);

        callListener = new CallStateListener();
        try {
            settings = AppSettings.getInstance(CallService.this);
            service = CallService.this;
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            // Battery percentage, 50 when it cannot be read
            int level;
            try {
                // A null receiver returns the last sticky battery broadcast without registering
                // anything. Level 45 on a scale of 50 gives 90, truncated toward zero.
                Intent batteryIntent = service.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                int rawLevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                if (rawLevel != -1 && scale != -1) {
                    level = (int) ((float) rawLevel / scale * 100.0f);
                } else {
                    level = 50;
                }
            } catch (Exception e) {
                level = 50;
            }
            batteryLevel = level;
            TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // The listener was created in onCreate on the main thread, so its callbacks arrive
            // there.
            telephony.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stop listening for call states, then unregister the BroadcastReceiver
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callListener, PhoneStateListener.LISTEN_NONE);
        try {
            unregisterReceiver(screenOffReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int SDK_INT = Build.VERSION.SDK_INT;
        // This runs only from API 26, where CallEvent starts the service with
        // startForegroundService and the service must then call startForeground soon after. Below
        // that level it runs as a plain started service with no notification.
        if (SDK_INT >= Build.VERSION_CODES.O) {
            Intent notificationIntent = new Intent(this, MainActivity.class);
            PendingIntent pendingIntent;
            // From API 31 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is passed;
            // older levels get no flags.
            if (SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            }else {
                pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
            }

            // The channel id is the app name string, and the channel created below uses the same
            // string. The two must stay equal for the notification to show from API 26.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getResources().getString(R.string.app_name))
                    .setSmallIcon(R.drawable.ic_notice)
                    .setContentText(getResources().getString(R.string.app_name))
                    .setContentTitle("is Enabled")
                    .setTicker("TICKER")
                    .setContentIntent(pendingIntent);
            Notification notification = builder.build();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = getResources().getString(R.string.app_name);
                String description = "is Enabled";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel(getResources().getString(R.string.app_name), name, importance);
                channel.setDescription(description);
                // Register the channel with the system; you can't change the importance
                // or other notification behaviors after this
                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(channel);
            }

            // Id 1 with this notification keeps the service in the foreground until it stops.
            startForeground(1, notification);
        }

        // START_STICKY asks the system to recreate the service after it is killed and call
        // onStartCommand again, possibly with a null intent.
        return START_STICKY;

    }

    public final class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            try {
                switch (state) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        boolean statusRinger;
                        switch (audioManager.getRingerMode()) {
                            case AudioManager.RINGER_MODE_SILENT:
                                // Each ringer mode has its own preference key, and each defaults
                                // to true; an unknown mode gives false and no flash.
                                statusRinger = settings.preferences.getBoolean("silent", true);
                                break;
                            case AudioManager.RINGER_MODE_VIBRATE:
                                statusRinger = settings.preferences.getBoolean("vibrate", true);
                                break;
                            case AudioManager.RINGER_MODE_NORMAL:
                                statusRinger = settings.preferences.getBoolean("nomal", true);
                                break;
                            default:
                                statusRinger = false;
                                break;
                        }

                        // Skip the alert inside the scheduled quiet hours
                        Calendar c = Calendar.getInstance();
                        // Time is packed as hour times 100 plus minute, so 07:05 becomes 705. It
                        // is compared with the schedule start and end in that same form.
                        int currentHour = (c.get(Calendar.HOUR_OF_DAY) * 100) + c.get(Calendar.MINUTE);
                        int start = settings.getScheduleStart();
                        int end = settings.getScheduleEnd();
                        // check time for +1 day
                        if (end < start) {
                            // For a window that crosses midnight, such as start 2300 and end 700,
                            // end becomes 3100.
                            end = end + 2400;
                        }
                        if (currentHour < start) {
                            // A time before start moves to the next day. At 02:00 with that window
                            // it becomes 2600, inside 2300 to 3100, so the ring is skipped; at
                            // 15:00 it becomes 3900, outside, so it may flash.
                            currentHour = currentHour + 2400;
                        }
                        // The flash is considered outside the window or whenever scheduling is
                        // off.
                        if (!(currentHour >= start && currentHour < end) || !settings.isScheduleEnabled()) {
                            if (settings.preferences.getBoolean("flash_alert_2", true)) {
                                if (settings.preferences.getBoolean("call", true)) {
                                    if (statusRinger) {
                                        boolean checkBattery = false;
                                        if (settings.isEnabled("BATTERY_SAVER_MODE")) {
                                            // While battery saver is on, only a level strictly
                                            // above the battery key passes. With the default
                                            // threshold of 0, any level from 1 percent passes.
                                            if (batteryLevel > settings.preferences.getInt("battery", 0)) {
                                                checkBattery = true;
                                            }
                                        } else {
                                            checkBattery = true;
                                        }
                                        if (checkBattery){
                                            // The previous task is flagged and dropped before a
                                            // new one takes its place, so only the newest task is
                                            // tracked.
                                            if (flashTask != null) {
                                                flashTask.running = true;
                                                flashTask = null;
                                            }
                                            int flashOn = settings.preferences.getInt("sms_on", 150);
                                            // The on time comes from sms_on, default 150, and each
                                            // ring's task runs on a new thread.
                                            flashTask = FlashlightController.configure(service, flashOn, 0);
                                            new Thread(flashTask).start();
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        // Nothing happens on idle. The listener stays subscribed until onDestroy,
                        // which runs when CallEvent stops the service on a non-ringing state.
                        break;

                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        // Answering sets the running flag of the shared controller instance, not
                        // of flashTask.
                        if (!FlashlightController.getInstance(service).running) {
                            FlashlightController.getInstance(service).running = true;
                        }
                        break;
                }
            } catch (Exception ignored) {
            }
        }
    }

    public BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                // Stop any running flash when the screen turns off
                if (flashTask != null) {
                    flashTask.running = true;
                    flashTask = null;
                }
            }
        }
    };

}
