/*
 * Drives MainActivity under Robolectric to check the flashlight screen against a fake camera "0",
 * whose torch state the shadow records. Each test resets the shared controller and the camera in
 * startHost. Where a test needs them, it grants permissions and stores a mode before opening the
 * screen. It then clicks views through the fragment's binding and reads the torch back through
 * torch(). The tests cover the power button, leaving and returning, the strobe and sound modes,
 * the mode dialog, the compass heading, the phone-state receiver count across recreation and the
 * pinned shortcut.
 */
package com.rallatix.torch.light.flashlight.flashalert.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import androidx.startup.InitializationProvider;
import app.flashlight.FlashlightController;
import com.google.android.material.navigation.NavigationView;
import com.rallatix.torch.light.flashlight.flashalert.MainActivity;
import com.rallatix.torch.light.flashlight.flashalert.R;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class FlashlightFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CameraManager cameras;

    @Before
    public void startHost() throws Exception {
        // Creates the androidx startup provider under this app's authority so its initializers run
        // before any activity is built.
        Robolectric.setupContentProvider(InitializationProvider.class,
            "com.rallatix.torch.light.flashlight.flashalert.androidx-startup");
        // Clears the static controller so that a torch or blink loop from an earlier test cannot
        // carry over into this one.
        FlashlightController.instance = null;
        cameras = app.getSystemService(CameraManager.class);
        // Adds camera "0" with default characteristics for the app's torch calls to target, and
        // the next call records it as off so that torch() starts from false.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        cameras.setTorchMode("0", false);
    }

    private boolean torch() {
        // Reads the torch state the shadow recorded for camera "0", not any real hardware.
        return shadowOf(cameras).getTorchMode("0");
    }

    private void grantTorch() {
        // Grants the camera, phone-state and notification permissions; tests that skip this open
        // the screen without them.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.POST_NOTIFICATIONS);
    }

    private void setMode(int position) {
        // commit writes synchronously, so the fragment sees this position when it opens; this must
        // be called before the screen is opened.
        app.getSharedPreferences("my_prefs", 0).edit().putInt("selected_position", position).commit();
    }

    private static void waitFor(BooleanSupplier condition) {
        // Robolectric's clocks move with the blinking thread's sleeps, so count real waits instead.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            // Allows up to 1000 checks, each draining the main looper and then sleeping 5 ms, so a
            // condition gets at least about 5 s of real time before the test fails.
            assertTrue("timed out", i < 1000);
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** MainActivity with the flashlight screen opened from the drawer. */
    public static FlashlightFragment open(MainActivity main) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Selects the drawer's flashlight item directly, then idles so the fragment transaction
        // commits before the container is read.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_flashlight));
        shadowOf(Looper.getMainLooper()).idle();
        return (FlashlightFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private FlashlightFragment openFlashlight() {
        return open(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    @Test
    public void powerButtonTurnsSteadyTorchOnAndOff() {
        grantTorch();
        FlashlightFragment fragment = openFlashlight();
        // Two clicks toggle: the first lights the torch and the second turns it off.
        fragment.binding.buttonOnOff.performClick();
        assertTrue(torch());
        fragment.binding.buttonOnOff.performClick();
        assertFalse(torch());
    }

    @Test
    public void leavingTurnsLightOffAndOneTapRelightsOnReturn() {
        grantTorch();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        FlashlightFragment fragment = open(main.get());
        fragment.binding.buttonOnOff.performClick();
        // Pausing and stopping must turn the torch off, and after restart and resume one click,
        // not two, must light it again.
        main.pause().stop();
        assertFalse(torch());
        main.restart().resume();
        fragment.binding.buttonOnOff.performClick();
        assertTrue(torch());
    }

    @Test
    public void rotatedScreenKeepsOnePhoneStateReceiver() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        open(main.get());
        Intent phoneState = new Intent("android.intent.action.PHONE_STATE");
        // Counts the receivers for the phone-state broadcast before recreation; an equal count
        // afterwards means recreation left no extra receiver registered.
        int receivers = shadowOf(app).getReceiversForIntent(phoneState).size();
        main.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(receivers, shadowOf(app).getReceiversForIntent(phoneState).size());
    }

    @Test
    public void powerButtonBlinksTorchInStrobeMode() {
        grantTorch();
        // Position 1 is stored before the screen opens, so the screen starts in the strobe mode
        // this test names.
        setMode(1);
        FlashlightFragment fragment = openFlashlight();
        fragment.binding.buttonOnOff.performClick();
        // On, then off, then on again shows the torch blinking by itself; each step uses waitFor
        // because the blink timing runs in real time.
        waitFor(() -> torch());
        waitFor(() -> !torch());
        waitFor(() -> torch());
        fragment.binding.buttonOnOff.performClick();
        // The final wait needs both the controller's running field to be true and the torch to be
        // off.
        waitFor(() -> FlashlightController.instance.running && !torch());
    }

    @Test
    public void soundModeAsksForMicrophone() {
        grantTorch();
        setMode(2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        open(main).binding.buttonOnOff.performClick();
        // Without RECORD_AUDIO granted, the click must request it with request code 1234.
        assertEquals(1234, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void modeDialogSwitchesModeAndKeepsChoice() {
        FlashlightFragment fragment = openFlashlight();
        fragment.binding.llMode.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks row 1 with a null view, so the dialog's item handler must not depend on the view;
        // the test then expects mode 5 and position 1 stored.
        list.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, fragment.mode);
        assertEquals(1, app.getSharedPreferences("my_prefs", 0).getInt("selected_position", -1));

        fragment.binding.llMode.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView reopened = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Reopening the dialog must show the stored row as checked.
        assertEquals(1, reopened.getCheckedItemPosition());
    }

    @Test
    public void compassEventShowsHeading() {
        SensorManager sensors = app.getSystemService(SensorManager.class);
        // Registers a fake orientation sensor before the screen opens, so the fragment can find
        // it.
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(orientation);
        FlashlightFragment fragment = openFlashlight();
        shadowOf(sensors).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder(orientation, new float[] {300f, 0f, 0f}).build());
        waitFor(() -> "300\u00b0 NE".contentEquals(fragment.binding.tvCompassValue.getText()));
    }

    @Test
    public void shortcutTilePinsShortcutThatStartsTheLight() {
        grantTorch();
        FlashlightFragment fragment = openFlashlight();
        // The click must pin exactly one shortcut whose intent opens MainActivity with
        // EXTRA_AUTO_FLASHLIGHT set.
        fragment.binding.llShortCut.performClick();
        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        Intent intent = pinned.get(0).getIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra(MainActivity.EXTRA_AUTO_FLASHLIGHT, false));

        // Launching MainActivity with that intent and idling must turn the torch on without any
        // click.
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(torch());
    }
}
