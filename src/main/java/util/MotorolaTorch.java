package util;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;

import app.flashlight.FlashlightController;

/**
 * The torch on FlashlightController's Motorola path: the first camera's torch mode, switched
 * through CameraManager on the controller's context.
 */
public final class MotorolaTorch {

    public void setEnabled(boolean enabled) throws CameraAccessException {
        CameraManager cameraManager = (CameraManager) FlashlightController.appContext.getSystemService(Context.CAMERA_SERVICE);
        cameraManager.setTorchMode(cameraManager.getCameraIdList()[0], enabled);
    }
}
