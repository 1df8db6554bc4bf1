/*
 * Listens to posted notifications and flashes the camera light when one comes from the default SMS
 * app or from a package in the stored app list. Binding loads the settings and app list into
 * static fields and registers a screen-off receiver. Each matching notification goes through
 * flashAlert, which checks the ringer mode, a daily quiet schedule, the alert switch and an
 * optional battery floor before it starts a FlashlightController on a new thread. The current
 * controller is held in flashTask, which both flashAlert and the screen-off receiver flag and
 * clear. Destroying the service or removing its task asks the helper to schedule a restart when
 * repeat is enabled.
 */
package com.rallatix.torch.light.flashlight.flashalert.libs.services;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Telephony;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;

import app.flashlight.FlashlightController;

import model.AppItem;

import util.NotificationServiceHelper;

import config.AppSettings;
import com.rallatix.torch.light.flashlight.flashalert.ui.AppListTypeToken;

public class NotificationService extends NotificationListenerService {

    /**
     * Registered on bind and on rebind, unregistered in onDestroy.
     */
    public ScreenOffReceiver screenOffReceiver = new ScreenOffReceiver();
    /**
     * Current flash run; only flashAlert assigns it, and it is cleared on screen off or before the
     * next run.
     */
    public FlashlightController flashTask;
    /**
     * Static and assigned in onBind; flashAlert reads it, so it relies on onBind having run first.
     */
    public static AppSettings settings;
    /**
     * Packages to flash for, decoded from the "apps_list2" JSON preference; empty when nothing is
     * stored.
     */
    public static ArrayList<AppItem> apps;
    /**
     * True from bind or rebind until unbind or destroy.
     */
    public static boolean running = false;

    class ScreenOffReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                Log.e("flashflash", "Notification tat flash ");
                // Turning the screen off sets the running flag on the current controller and drops
                // the reference, the same step flashAlert takes before it starts a new run.
                if (flashTask != null) {
                    flashTask.running = true;
                    flashTask = null;

                }
            }
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        try {
            running = true;
            IntentFilter SCREEN_OFF_RECEIVER_FILTER = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            registerReceiver(screenOffReceiver, SCREEN_OFF_RECEIVER_FILTER);
            settings = AppSettings.getInstance(this);
            // load the selected apps stored as JSON
            ArrayList<AppItem> emptyList = new ArrayList<>();
            Type type = new AppListTypeToken().getType();
            String json = settings.preferences.getString("apps_list2", null);
            // Gson uses the AppListTypeToken type to build an ArrayList<AppItem>; any exception in
            // this block is swallowed, so apps keeps its earlier value.
            apps = json != null ? new Gson().fromJson(json, type) : emptyList;

        } catch (Exception e) {
        }

        return super.onBind(intent);

    }

    @Override
    public final void onRebind(Intent intent) {
        // Rebind does not reload settings or apps; the static values from the earlier onBind stay
        // in use.
        running = true;
        IntentFilter SCREEN_OFF_RECEIVER_FILTER = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenOffReceiver, SCREEN_OFF_RECEIVER_FILTER);
        super.onRebind(intent);
    }

    @Override
    public final boolean onUnbind(Intent intent) {
        running = false;
        return super.onUnbind(intent);
    }

    @Override
    public final void onDestroy() {
        running = false;
        super.onDestroy();
        try {
            unregisterReceiver(screenOffReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When repeat is enabled the helper is asked to schedule a restart after the service is
        // torn down.
        if (NotificationServiceHelper.isRepeatEnabled(this))
            NotificationServiceHelper.scheduleRestart(this);

    }

    @Override
    public final void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
    }

    @SuppressLint("WrongConstant")
    @Override
    public final void onNotificationPosted(StatusBarNotification sbn) {

        try {
            // Goes on only when the "notification" preference is on, and is skipped when
            // "DisableScreenOn" is set and the screen is on.
            if (AppSettings.getInstance(this).preferences.getBoolean("notification", false) && !(AppSettings.getInstance(this).preferences.getBoolean("DisableScreenOn", false) && ((PowerManager) getSystemService(Context.POWER_SERVICE)).isScreenOn())) {
                // The default SMS package is null when none is set; that matches no package.
                Log.i("NotificationService", String.valueOf(Telephony.Sms.getDefaultSmsPackage(this)));

                // Package names compare case-insensitively.
                if (sbn.getPackageName().equalsIgnoreCase(Telephony.Sms.getDefaultSmsPackage(this))) {
                    flashAlert();
                }
            }


            // Same gate again, this time for the app list; a package that is both the SMS app and
            // listed, or listed twice, calls flashAlert more than once, and each later call
            // replaces the controller started by the one before.
            if (AppSettings.getInstance(this).preferences.getBoolean("notification", false) && !(AppSettings.getInstance(this).preferences.getBoolean("DisableScreenOn", false) && ((PowerManager) getSystemService(Context.POWER_SERVICE)).isScreenOn())) {
                if (apps != null && !(apps.size() == 0)) {

                    for (AppItem app : apps) {

                        if (sbn.getPackageName().equalsIgnoreCase(app.packageName)) {
                            flashAlert();
                        }

                    }

                }
            }
        } catch (Exception e) {
        }

    }

    @Override
    public final void onTaskRemoved(Intent rootIntent) {
        if (NotificationServiceHelper.isRepeatEnabled(this))
            NotificationServiceHelper.scheduleRestart(this);
        super.onTaskRemoved(rootIntent);
    }

    public final void flashAlert() {

        AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);

        boolean canFlash = true;

        // Each ringer mode has its own preference, defaulting to true, that must be on for
        // flashing; any other mode leaves canFlash true.
        switch (audio.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                if (!settings.preferences.getBoolean("silent", true))
                    canFlash = false;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                if (!settings.preferences.getBoolean("vibrate", true))
                    canFlash = false;
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                if (!settings.preferences.getBoolean("nomal", true))
                    canFlash = false;
                break;
        }

        //Check time schedule
        AppSettings appSettings = AppSettings.getInstance(this);
        Calendar now = Calendar.getInstance();
        // Times are HHMM integers, so 21:45 becomes 2145.
        int n = now.get(Calendar.HOUR_OF_DAY) * 100 + now.get(Calendar.MINUTE);
        int startTime = appSettings.getScheduleStart();
        int endTime = appSettings.getScheduleEnd();
        // An overnight window wraps past midnight: with start 2200 and end 0700, end becomes 3100;
        // at 01:30 n is 130 and shifts to 2530, which lies in 2200..3100, so the alert is skipped.
        if (endTime < startTime)
            endTime += 2400;
        if (n < startTime)
            n += 2400;
        if (n >= startTime && n < endTime && appSettings.isScheduleEnabled()) {
            // inside the scheduled quiet period: skip
            return;
        }
        // "flash_alert_2" defaults to true here, so an unset switch allows flashing.
        if (!canFlash || !settings.preferences.getBoolean("flash_alert_2", true)) {
            Log.e("TEST", "not have noty");
            return;
        }
        // save battery option is activated
        if (settings.isEnabled("BATTERY_SAVER_MODE")) {
            // Level assumed when the battery broadcast can't be read.
            int battery = 50;
            try {
                // Registering a null receiver returns the sticky ACTION_BATTERY_CHANGED intent
                // without subscribing.
                Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                if (batteryIntent != null) {
                    int batteryLevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    int batteryScale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                    // The level is scaled to a percent, so level 45 of scale 100 gives 45.
                    if (batteryLevel != -1 && batteryScale != -1)
                        battery = (int) (((float) batteryLevel / (float) batteryScale) * 100.0f);
                }
            } catch (Exception e) {
            }
            // At or below the stored "battery" threshold (default 0) no flash runs; with a
            // threshold of 50 and 45 percent, the alert is dropped.
            if (battery <= settings.preferences.getInt("battery", 0)) {
                Log.e("TEST", "not have noty");
                return;
            }
        }


        // kill previous flash task

        if (flashTask != null) {
            // The previous controller gets its running flag set and is released before a new one
            // is made.
            flashTask.running = true;
            flashTask = null;

        }

        // configure flash task
        int timesOn = settings.preferences.getInt("sms_on", 150);
        // "sms_on" (default 150) and "times" (default 10) go to FlashlightController.configure,
        // whose Runnable result runs on its own thread.
        int timesCount = settings.preferences.getInt("times", 10);
        flashTask = FlashlightController.configure(this, timesOn, timesCount);
        new Thread(flashTask).start();

    }
}
