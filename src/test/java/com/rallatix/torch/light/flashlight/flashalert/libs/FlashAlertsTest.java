/*
 * Drives the flash-alert engine end to end, through phone-state broadcasts, the call service, the
 * notification listener, boot and alarm receivers, and counts each time the torch on camera "0"
 * turns on. Each test begins in a fresh process state: a test WorkManager, no FlashlightController
 * singleton, and one fake camera with a torch callback. Blinking runs on background work, so tests
 * poll with await until blinks appear and with settled until the count stops changing with the
 * torch off. Filters such as quiet hours, ringer mode and battery level are set through the
 * "data_app" preferences and checked by whether the listener creates a flashTask.
 */
package com.rallatix.torch.light.flashlight.flashalert.libs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import androidx.startup.InitializationProvider;
import androidx.work.testing.WorkManagerTestInitHelper;
import app.flashlight.FlashlightController;
import com.rallatix.torch.light.flashlight.flashalert.libs.listener.AutoStart;
import com.rallatix.torch.light.flashlight.flashalert.libs.listener.CallService;
import com.rallatix.torch.light.flashlight.flashalert.libs.services.NotificationService;
import com.rallatix.torch.light.flashlight.flashalert.libs.services.Serviceloop.AlarmRepeatReceiver;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowTelephony;

/** The alert engine driven as the host drives it; the torch is watched through CameraManager. */
@RunWith(RobolectricTestRunner.class)
public class FlashAlertsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is MODE_PRIVATE, the same file the engine reads its settings from.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("data_app", 0);
    /**
     * Atomic because the torch callback may run on a different thread from the one checking it.
     */
    private final AtomicInteger blinks = new AtomicInteger();
    private CameraManager cameras;
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void startHost() {
        Robolectric.setupContentProvider(InitializationProvider.class,
            "com.rallatix.torch.light.flashlight.flashalert.androidx-startup");
        // a new process: WorkManager for this Application, no controller left from an earlier test
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        FlashlightController.instance = null;
        FlashlightController.appContext = null;
        cameras = app.getSystemService(CameraManager.class);
        // One fake camera with default characteristics is enough for torch mode changes to be
        // accepted and reported.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        cameras.registerTorchCallback(new CameraManager.TorchCallback() {
            // Only switches to on are counted, so a full on-off cycle counts as one blink.
            @Override public void onTorchModeChanged(String id, boolean on) { if (on) blinks.incrementAndGet(); }
        }, null);
    }

    @After
    public void stopTorch() throws InterruptedException {
        TimeZone.setDefault(zone);
        if (FlashlightController.instance != null) FlashlightController.instance.running = true;
        Thread.sleep(100);
        // The test WorkManager's database is closed so the next test can initialize a new one.
        WorkManagerTestInitHelper.closeWorkDatabase();
    }

    /**
     * Polls up to 1000 times with 10 ms sleeps, about ten seconds, idling the main looper each
     * round so work posted there can run; the final assertTrue fails the test on timeout.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Blinks seen so far, once the torch has stayed put for a while. */
    private int settled() throws InterruptedException {
        // n starts at -1 so the first round never ends the loop; after that the loop stops once
        // two reads 100 ms apart agree, within 20 rounds, about two seconds.
        int n = -1;
        for (int i = 0; i < 20 && n != blinks.get(); i++) { n = blinks.get(); Thread.sleep(100); }
        assertEquals(n, blinks.get());
        // Checking that the torch is off as well proves each blink sequence ends dark, not just
        // that it stopped counting.
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        return n;
    }

    @Test
    public void ringingCallBlinksThroughWorkerUntilOffHook() throws Exception {
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        // The call state is set on TelephonyManager and also sent as a PHONE_STATE broadcast with
        // its "state" extra, as the system does for a ringing call.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "555");
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE")
            .putExtra("state", TelephonyManager.EXTRA_STATE_RINGING));
        await(() -> blinks.get() > 0);
        // Going off hook is expected to stop the blinking, which settled then confirms.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "555");
        int n = settled();
        // the call ends: its worker stops listening, so the next ring is not flashed twice
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        // Once the call is idle no receiver for SCREEN_OFF remains registered with the
        // application.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).isEmpty());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "555");
        // A new ring after the call ended adds no blinks here, since no broadcast is sent and
        // nothing is still listening.
        assertEquals(n, settled());
    }

    @Test
    public void callServiceBlinksOnRingingUntilOffHook() throws Exception {
        // Flags 0 and start id 1; the service must have gone foreground, which the notification
        // check below confirms.
        ServiceController<CallService> call = Robolectric.buildService(CallService.class).create().startCommand(0, 1);
        assertNotNull(shadowOf(call.get()).getLastForegroundNotification());
        TelephonyManager phone = call.get().getSystemService(TelephonyManager.class);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "555");
        await(() -> blinks.get() > 0);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "555");
        int n = settled();
        call.destroy();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "555"); // a stopped service no longer listens
        assertEquals(n, settled());
    }

    private ServiceController<NotificationService> listener() {
        // Alerts are switched on and "a.chat" is stored as the only picked app in the JSON list,
        // committed synchronously so the service sees it on create.
        prefs.edit().putBoolean("notification", true)
            .putString("apps_list2", "[{\"label\":\"Chat\",\"packageName\":\"a.chat\"}]").commit();
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("a.sms");
        // The listener is bound, as the system binds a notification listener, before notifications
        // are posted to it.
        return Robolectric.buildService(NotificationService.class).create().bind();
    }

    private static void post(NotificationService service, String pkg) {
        // The same package is passed as both package and op package, with id 1, no tag, an empty
        // Notification, the current user and post time 0.
        service.onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, null, 0, 0, 0,
            new Notification(), Process.myUserHandle(), 0L));
    }

    @Test
    public void notificationFromPickedAppBlinks() throws Exception {
        NotificationService service = listener().get();
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(null); // no default SMS app set
        post(service, "a.other");
        // A notification from an app that was not picked and is not the SMS app creates no flash
        // task.
        assertNull(service.flashTask);
        post(service, "a.chat");
        await(() -> blinks.get() == 10); // "times" defaults to 10
        // settled after each post checks exactly ten more blinks per notification: 10, then 20,
        // then 30 in total.
        assertEquals(10, settled());
        // both lights on a device with a single camera id: each blink still ends dark
        prefs.edit().putInt("manager_flash", 0).commit();
        post(service, "a.chat");
        await(() -> blinks.get() == 20);
        assertEquals(20, settled());
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("a.sms");
        ShadowBuild.setModel("motorola edge"); // the Motorola path blinks through MotorolaTorch
        // "a.sms" is not in the picked list; it blinks because it is now the default SMS package.
        post(service, "a.sms");
        await(() -> blinks.get() == 30);
        assertEquals(30, settled());
    }

    private static void localTime(int hour, int minute) {
        // Finds the UTC offset that makes local time read hour:minute now. With UTC at 20:00
        // (72,000,000 ms into the day) and a target of 01:15 (4,500,000 ms), off starts at
        // -67,500,000.
        long off = (hour * 60 + minute) * 60000L - System.currentTimeMillis() % 86400000L;
        // Adding a day and a half, wrapping by a day and taking off half a day keeps the offset
        // within -12 h to +12 h: -67,500,000 becomes 18,900,000, that is +5:15, so 20:00 UTC reads
        // 01:15.
        off = (off + 86400000L * 3 / 2) % 86400000L - 43200000L;
        TimeZone.setDefault(new SimpleTimeZone((int) off, "T"));
    }

    @Test
    public void quietHoursRingerToggleAndBatteryLevelStopTheBlink() {
        NotificationService service = listener().get();
        // quiet hours 22:00 to 06:00, crossing midnight
        prefs.edit().putBoolean("dnd", true).putInt("dnd_start", 2200).putInt("dnd_stop", 600).commit();
        // 01:15 falls inside the 22:00 to 06:00 window, so the post is suppressed.
        localTime(1, 15);
        post(service, "a.chat");
        assertNull(service.flashTask);
        prefs.edit().putBoolean("dnd", false).putBoolean("silent", false).commit();
        // With quiet hours off and the "silent" preference false, a silent ringer alone is
        // expected to suppress the alert.
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        post(service, "a.chat");
        assertNull(service.flashTask);
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        prefs.edit().putBoolean("BATTERY_SAVER_MODE", true).putInt("battery", 30).commit();
        // The sticky battery broadcast is what the engine reads for the level; 30 out of 100
        // equals the threshold of 30 and is expected to block the alert.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 100));
        post(service, "a.chat");
        assertNull(service.flashTask);
        // outside the window, ringer toggle of the mode on, battery above the level
        prefs.edit().putBoolean("dnd", true).commit();
        // 07:00 is outside the 22:00 to 06:00 window.
        localTime(7, 0);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 31).putExtra(BatteryManager.EXTRA_SCALE, 100));
        post(service, "a.chat");
        // With every filter passed, the listener creates a flash task.
        assertNotNull(service.flashTask);
    }

    @Test
    public void bootPostsStatusAndRestartsListenerWhenAccessGranted() {
        // Listing the listener in the secure setting is how notification access appears granted.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
            new ComponentName(app, NotificationService.class).flattenToString());
        AutoStart.callEvent = null; // a new process
        Intent phoneState = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        int receivers = shadowOf(app).getReceiversForIntent(phoneState).size();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Boot is delivered twice to check that repeating it does not register a second
        // phone-state receiver.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // Across both boots exactly one PHONE_STATE receiver is added to the count taken before.
        assertEquals(receivers + 1, shadowOf(app).getReceiversForIntent(phoneState).size());
        Notification status = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(100);
        // Boot posts a status notification with id 100 whose text ends in " is Enabled", and also
        // restarts the listener service.
        assertTrue(shadowOf(status).getContentText().toString().endsWith(" is Enabled"));
        assertEquals(NotificationService.class.getName(),
            shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void listenerEndSchedulesAlarmThatRestartsItOnlyWithAlertsOn() {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ServiceController<NotificationService> bound = listener();
        prefs.edit().putBoolean("notification", false).commit();
        bound.unbind().destroy();
        // With alerts off, a listener that ends schedules no alarm.
        assertNull(alarms.peekNextScheduledAlarm());
        listener().unbind().destroy();
        // With alerts on, as listener() sets them, ending the listener schedules one alarm, which
        // is kept for firing later.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // "flash_alert_2" unset counts as off here; a broadcast without RepeatService is no alarm
        app.sendBroadcast(new Intent(app, AlarmRepeatReceiver.class).putExtra("RepeatService", true));
        shadowOf(Looper.getMainLooper()).idle();
        prefs.edit().putBoolean("flash_alert_2", true).commit();
        app.sendBroadcast(new Intent(app, AlarmRepeatReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        // Neither manual broadcast starts the service: the first ran while "flash_alert_2" was
        // unset, the second lacks the RepeatService extra.
        assertNull(shadowOf(app).getNextStartedService());
        // Firing the alarm the service itself scheduled, now that "flash_alert_2" is on, starts
        // NotificationService again.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NotificationService.class.getName(),
            shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
