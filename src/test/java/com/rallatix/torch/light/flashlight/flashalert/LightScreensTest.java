/*
 * Opens the flashlight screen inside MainActivity before each test, taps its camera and screen
 * tiles, and checks the activities they start. The camera tests call onSurfaceTextureAvailable by
 * hand, since Robolectric never creates the preview surface, and one of them swaps in a camera
 * shadow that reports no flash modes. Camera state is read through Robolectric's ShadowCamera,
 * which records preview and release.
 */
package com.rallatix.torch.light.flashlight.flashalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.view.ViewGroup;
import android.view.WindowManager;
import androidx.startup.InitializationProvider;
import com.rallatix.torch.light.flashlight.flashalert.ui.FlashlightFragment;
import com.rallatix.torch.light.flashlight.flashalert.ui.FlashlightFragmentTest;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class LightScreensTest {
    private MainActivity main;
    private FlashlightFragment fragment;

    @Before
    public void openFlashlight() {
        Robolectric.setupContentProvider(InitializationProvider.class,
            "com.rallatix.torch.light.flashlight.flashalert.androidx-startup");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The flashlight fragment is opened through the helper shared with its own test class,
        // which returns the fragment now shown in main.
        fragment = FlashlightFragmentTest.open(main);
    }

    @Test
    public void cameraTileOpensCameraThatAsksPermissionAndCloses() {
        fragment.binding.llCamera.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), next.getComponent().getClassName());

        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, next).setup().get();
        // As the system calls it once the preview surface exists (never under Robolectric).
        camera.onSurfaceTextureAvailable(null, 720, 1280);
        // Camera permission is not granted in this test, so the surface callback asks for it, with
        // request code 123.
        assertEquals(123, shadowOf(camera).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.CAMERA, shadowOf(camera).getLastRequestedPermission().requestedPermissions[0]);
        camera.findViewById(R.id.imgClose).performClick();
        // The close button finishes the camera screen even while the permission request is still
        // pending.
        assertTrue(camera.isFinishing());
    }

    /** A camera without a flash unit, which lists no flash modes. */
    @Implements(Camera.class)
    public static class CameraWithoutFlash extends ShadowCamera {
        @Implementation
        @Override
        protected Camera.Parameters getParameters() {
            Camera.Parameters parameters = super.getParameters();
            // Removing the "flash-mode-values" parameter makes the camera report no supported
            // flash modes, so code that reads them must cope with a missing list.
            parameters.remove("flash-mode-values");
            return parameters;
        }
    }

    @Test
    @Config(shadows = CameraWithoutFlash.class)
    public void cameraPreviewStartsOnceWithoutFlashAndIsReleasedOnPause() {
        // Granting the permission up front lets the surface callback open the camera and start the
        // preview directly instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<CameraActivity> screen = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity camera = screen.get();
        camera.onSurfaceTextureAvailable(null, 720, 1280);
        Camera open = camera.camera;
        assertTrue(shadowOf(open).isPreviewing());
        camera.startPreview(null); // as onResume does once the surface is ready
        // A second start with the camera already open must keep the same Camera object rather than
        // open another one.
        assertSame(open, camera.camera);
        screen.pause();
        // Pausing the screen releases the camera, so another app can open it.
        assertTrue(shadowOf(open).isReleased());
        camera.onSurfaceTextureAvailable(null, 720, 1280);
        // A later surface callback opens a new camera and previews again, so the screen recovers
        // after a pause.
        assertTrue(shadowOf(camera.camera).isPreviewing());
    }

    @Test
    public void screenTileOpensScreenLight() {
        fragment.binding.llScreen.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ScreenActivity.class.getName(), next.getComponent().getClassName());

        ScreenActivity screen = Robolectric.buildActivity(ScreenActivity.class, next).setup().get();
        // The screen light forces the window to full brightness, whatever the system brightness
        // setting is.
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL,
            screen.getWindow().getAttributes().screenBrightness, 0f);
        ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertTrue(screen.isFinishing());
    }
}
