/*
 * Exercises the home screen that MainActivity shows first. The tests cover the master switch with
 * its permission request and stop dialog, the call and notification switches, the on-length seek
 * bar with its torch test, the phone-state receiver count across recreation and the flash-type
 * dialog. Each test clicks views through the fragment's binding and then reads what the screen
 * stored in the "data_app" or "my_prefs" preferences. The main looper is idled after any step that
 * posts work or shows a dialog.
 */
package com.rallatix.torch.light.flashlight.flashalert.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.startup.InitializationProvider;
import app.flashlight.FlashlightController;
import com.rallatix.torch.light.flashlight.flashalert.MainActivity;
import com.rallatix.torch.light.flashlight.flashalert.R;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences data = app.getSharedPreferences("data_app", Context.MODE_PRIVATE);
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private HomeFragment home;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(InitializationProvider.class,
            "com.rallatix.torch.light.flashlight.flashalert.androidx-startup");
        FlashlightController.instance = null; // as in a new process: no controller from an earlier test
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Idles so the fragment transaction that puts the home screen into the container has run
        // before it is looked up.
        idle();
        home = (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void masterSwitchNeedsPermissionsAndStopsThroughDialog() {
        // Without permissions, the click stores nothing and requests them with code 10.
        home.binding.switchMain.performClick();
        assertFalse("nothing stored without permissions", data.getBoolean("flash_alert_2", false));
        assertEquals(10, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(activity.requiredPermissions.toArray(new String[0]));
        // Resets the switch to off, whatever state the refused click left, so the next click is an
        // off-to-on toggle.
        home.binding.switchMain.setOn(false);
        home.binding.switchMain.performClick();
        assertTrue(data.getBoolean("flash_alert_2", false));
        assertTrue(home.binding.llControl.isEnabled());

        // Turning the switch off asks first; the negative button keeps both the switch and the
        // stored flag on.
        home.binding.switchMain.performClick();
        AlertDialog keep = (AlertDialog) ShadowDialog.getLatestDialog();
        keep.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(home.binding.switchMain.isOn());
        assertTrue(data.getBoolean("flash_alert_2", false));

        home.binding.switchMain.performClick();
        AlertDialog stop = (AlertDialog) ShadowDialog.getLatestDialog();
        stop.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The default of true makes this fail unless false was actually written.
        assertFalse(data.getBoolean("flash_alert_2", true));
        assertFalse(home.binding.llControl.isEnabled());
    }

    @Test
    public void callAndNotificationSwitchesStoreState() {
        boolean call = home.binding.switchIncoming.isOn();
        home.binding.switchIncoming.performClick();
        // The default is the old state, so only a written value can equal its negation.
        assertEquals(!call, data.getBoolean("call", call));

        // no listener enabled (an empty list, as NotificationManagerCompat caches the last one it read)
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
        // With no listener enabled, the click stores nothing and opens the notification listener
        // settings for a result.
        home.binding.switchNotification.performClick();
        assertFalse(data.getBoolean("notification", false));
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
            shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // Enables this app's NotificationService as a listener so that the switch is allowed to
        // turn on.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
            app.getPackageName() + "/" + "com.rallatix.torch.light.flashlight.flashalert.libs.services.NotificationService");
        home.binding.switchNotification.setOn(false);
        home.binding.switchNotification.performClick();
        assertTrue(data.getBoolean("notification", false));
        home.binding.switchNotification.performClick();
        assertFalse(data.getBoolean("notification", true));
    }

    @Test
    public void seekBarStoresLengthAndTestBlinksTorch() throws Exception {
        // Progress 0 maps to an on-length of 50 ms, which is both stored and shown.
        home.binding.sbOnLength.setProgress(0);
        assertEquals(50, data.getInt("sms_on", 0));
        assertEquals("50 ms", home.binding.tvTime.getText().toString());

        CameraManager cameras = app.getSystemService(CameraManager.class);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(cameras).addCamera("0", characteristics);
        List<Boolean> torch = new CopyOnWriteArrayList<>();
        // Records every torch state the camera manager reports; the reports are delivered when the
        // main looper idles.
        cameras.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                torch.add(enabled);
            }
        }, new Handler(Looper.getMainLooper()));

        home.binding.tvTestOn.performClick();
        // Polls for up to 5 s of real time until some callback reports the torch on.
        long end = System.currentTimeMillis() + 5000;
        while (!torch.contains(true) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        home.flashTestTask.running = true;
        assertTrue("torch went on", torch.contains(true));
    }

    @Test
    public void rotatedScreenKeepsOnePhoneStateReceiver() {
        Intent phoneState = new Intent("android.intent.action.PHONE_STATE");
        int receivers = shadowOf(app).getReceiversForIntent(phoneState).size();
        // Recreation must not leave an extra phone-state receiver, so the counts before and after
        // must match.
        controller.recreate();
        idle();
        assertEquals(receivers, shadowOf(app).getReceiversForIntent(phoneState).size());
    }

    @Test
    public void flashTypeDialogSetsLabel() {
        home.binding.llFlashlightType.performClick();
        idle();
        // The dialog is found through its fragment tag.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("flashingType");
        assertNotNull(dialog);
        ListView list = ((AlertDialog) dialog.getDialog()).getListView();
        // Choosing row 1 must show the rhythm label and store position 1 in "my_prefs".
        list.performItemClick(list.getChildAt(1), 1, 1);
        idle();
        assertEquals(activity.getString(R.string.rhythm), home.binding.tvFlashType.getText().toString());
        assertEquals(1, app.getSharedPreferences("my_prefs", Context.MODE_PRIVATE).getInt("flash_type_selected_position", 0));
    }
}
