/*
 * WorkManager worker that flashes the light for an incoming call. Its constructor posts setup to
 * the main thread, which reads the battery level once, keeps the audio manager and subscribes a
 * call-state listener. doWork only registers a screen-off receiver and reports success. The
 * listener decides on each ring whether to start a flash task on a new thread. The screen-off
 * receiver and the listener both reach that task through the shared flashTask field. When the call
 * goes idle, the listener unsubscribes itself and the screen-off receiver, so each worker serves
 * one call.
 */
package com.rallatix.torch.light.flashlight.flashalert.libs.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.flashlight.FlashlightController;

import config.AppSettings;

import java.util.Calendar;

public class BackupWorker extends Worker {
    public Context context;
    public AudioManager audioManager;
    public CallStateListener callListener;
    public FlashlightController flashTask;
    public int batteryLevel;
    public AppSettings settings;

    public BackupWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
        settings = AppSettings.getInstance(context);
        // PhoneStateListener's no-argument constructor delivers callbacks on the Looper of the
        // thread that creates it. Building it inside this posted runnable ties its callbacks to
        // the main Looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callListener = new CallStateListener();
                try {
                    audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    // Battery percentage, 50 when it cannot be read
                    int level;
                    try {
                        // Passing a null receiver returns the last sticky battery broadcast
                        // without registering anything. The level is therefore read once here and
                        // not refreshed while the worker lives.
                        Intent batteryIntent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                        int rawLevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                        if (rawLevel != -1 && scale != -1) {
                            // Scaled to a percentage and truncated: level 45 on a scale of 50
                            // gives 90, and 199 of 200 gives 99.
                            level = (int) ((float) rawLevel / scale * 100.0f);
                        } else {
                            level = 50;
                        }
                    } catch (Exception e) {
                        level = 50;
                    }
                    batteryLevel = level;
                    TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    telephony.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @NonNull
    @Override
    public Result doWork() {
        IntentFilter screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        // doWork returns at once. The listener unregisters this when the call ends, and onStopped
        // does if the work is cancelled or stopped by the system.
        context.registerReceiver(screenOffReceiver, screenOffFilter);
        return Result.success();
    }

    @Override
    public void onStopped() {
        super.onStopped();
        // Cleanup tasks
        try {
            context.unregisterReceiver(screenOffReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares flashTask with the call listener. On screen off it flags the running task and drops
     * the reference, so a later ring starts a fresh one.
     */
    public BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                if (flashTask != null) {
                    flashTask.running = true;
                    flashTask = null;
                }
            }
        }
    };

    public final class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            try {
                switch (state) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        boolean statusRinger;
                        // Each ringer mode has its own preference key, and each defaults to true;
                        // an unknown mode gives false and no flash.
                        switch (audioManager.getRingerMode()) {
                            case AudioManager.RINGER_MODE_SILENT:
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
                        // Time is packed as hour times 100 plus minute, so 21:45 becomes 2145. It
                        // is compared with the schedule start and end in that same form.
                        int currentHour = (c.get(Calendar.HOUR_OF_DAY) * 100) + c.get(Calendar.MINUTE);
                        int start = settings.getScheduleStart();
                        int end = settings.getScheduleEnd();
                        // check time for +1 day
                        if (end < start) end = end + 2400;
                        // This unwraps a window that crosses midnight: with start 2200 and end
                        // 600, end becomes 3000. At 01:30 the time becomes 2530, inside the
                        // window, so there is no flash; at 12:00 it becomes 3600, outside, so the
                        // flash may run.
                        if (currentHour < start) currentHour = currentHour + 2400;
                        // The flash is considered when the time is outside the window or
                        // scheduling is off.
                        if (!(currentHour >= start && currentHour < end) || !settings.isScheduleEnabled()) {
                            if (settings.preferences.getBoolean("flash_alert_2", true)) {
                                if (settings.preferences.getBoolean("call", true)) {
                                    if (statusRinger) {
                                        boolean checkBattery = false;
                                        if (settings.isEnabled("BATTERY_SAVER_MODE")) {
                                            // The check is strictly greater: with battery saver
                                            // on, a level of 20 and a threshold of 20 block the
                                            // flash. The threshold defaults to 0, so any nonzero
                                            // level passes.
                                            if (batteryLevel > settings.preferences.getInt("battery", 0)) {
                                                checkBattery = true;
                                            }
                                        } else {
                                            checkBattery = true;
                                        }

                                        if (checkBattery){
                                            // A task left from an earlier ring is flagged the same
                                            // way the screen-off receiver does before it is
                                            // replaced, so only the newest task is tracked.
                                            if (flashTask != null) {
                                                flashTask.running = true;
                                                flashTask = null;
                                            }
                                            int flashOn = settings.preferences.getInt("sms_on", 150);
                                            // The on time comes from the sms_on key, default 150,
                                            // and each task runs on its own new thread.
                                            flashTask = FlashlightController.configure(context, flashOn, 0);
                                            new Thread(flashTask).start();
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        // The call is over: this worker stops listening, and the next ring builds
                        // a new one.
                        ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).listen(this, PhoneStateListener.LISTEN_NONE);
                        // Unregisters what doWork registered. If onStopped runs later, its try
                        // block absorbs the exception from a second unregister.
                        context.unregisterReceiver(screenOffReceiver);
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        // Answering the call sets the running flag on the shared controller
                        // instance, not on this worker's flashTask.
                        if (!FlashlightController.getInstance(context).running) {
                            FlashlightController.getInstance(context).running = true;
                        }
                        break;
                }
            } catch (Exception ignored) {
            }
        }
    }
}
