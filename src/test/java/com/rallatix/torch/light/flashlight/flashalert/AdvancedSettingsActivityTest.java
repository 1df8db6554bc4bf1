/*
 * Drives AdvancedSettingsActivity through its widgets and reads back what each one stores, both
 * through the AppSettings singleton and as raw keys in the "data_app" preferences file. The second
 * test recreates the activity, as a rotation does, and compares how many PHONE_STATE receivers the
 * application holds before and after.
 */
package com.rallatix.torch.light.flashlight.flashalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;
import config.AppSettings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdvancedSettingsActivityTest {

    @Test
    public void storesQuietHoursSwitchesBatteryLevelAndRingerModes() {
        AdvancedSettingsActivity activity = Robolectric.buildActivity(AdvancedSettingsActivity.class).setup().get();
        // The same "data_app" file is read directly so the raw keys for battery level and vibrate
        // mode can be checked alongside AppSettings.
        SharedPreferences data = RuntimeEnvironment.getApplication().getSharedPreferences("data_app", Context.MODE_PRIVATE);
        AppSettings settings = AppSettings.getInstance(activity);

        activity.disturbSwitch.performClick();
        assertTrue(settings.isScheduleEnabled());
        // Once the schedule switch is turned on, the start-time field is expected at full opacity.
        assertEquals(1.0f, activity.fromTimeText.getAlpha(), 0);

        activity.fromTimeText.performClick();
        TimePickerDialog from = (TimePickerDialog) ShadowDialog.getLatestDialog();
        from.updateTime(23, 15);
        // updateTime only moves the picker; simulating the positive button is what fires the
        // time-set callback that saves the value.
        from.onClick(from, TimePickerDialog.BUTTON_POSITIVE);
        activity.toTimeText.performClick();
        TimePickerDialog to = (TimePickerDialog) ShadowDialog.getLatestDialog();
        to.updateTime(6, 5);
        to.onClick(to, TimePickerDialog.BUTTON_POSITIVE);
        // Times are stored as hour times 100 plus minute: 23:15 becomes 2315 and 06:05 becomes
        // 605.
        assertEquals(2315, settings.getScheduleStart());
        assertEquals(605, settings.getScheduleEnd());
        assertEquals("23:15", activity.fromTimeText.getText().toString());
        // The label pads the hour to two digits, so the stored 605 is shown as "06:05".
        assertEquals("06:05", activity.toTimeText.getText().toString());

        activity.screenOnSwitch.performClick();
        activity.batterySaverSwitch.performClick();
        assertTrue(settings.isEnabled("DisableScreenOn"));
        assertTrue(settings.isEnabled("BATTERY_SAVER_MODE"));

        // Setting progress in code still fires the seek bar listener, which is expected to store
        // 35 under "battery" for a progress of 7 and show it as "35 %".
        activity.batterySeekBar.setProgress(7);
        assertEquals(35, data.getInt("battery", 0));
        assertEquals("35 %", ((TextView) activity.findViewById(R.id.tvBatterySaver)).getText().toString());

        activity.findViewById(R.id.llVibrateMode).performClick();
        // Each default passed to getBoolean is the opposite of the expected value, so a missing
        // key fails the assertion instead of passing by chance.
        assertFalse(data.getBoolean("vibrate", true));
        activity.findViewById(R.id.llVibrateMode).performClick();
        // A second click toggles "vibrate" back, so each tap flips the stored flag.
        assertTrue(data.getBoolean("vibrate", false));
    }

    @Test
    public void rotatedScreenKeepsOnePhoneStateReceiver() {
        Intent phoneState = new Intent("android.intent.action.PHONE_STATE");
        ActivityController<AdvancedSettingsActivity> screen = Robolectric.buildActivity(AdvancedSettingsActivity.class).setup();
        int receivers = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(phoneState).size();
        // Recreation destroys the old instance and builds a new one; an equal count afterwards
        // means the old receiver is unregistered before, or instead of, a second registration.
        screen.recreate();
        assertEquals(receivers, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(phoneState).size());
    }
}
