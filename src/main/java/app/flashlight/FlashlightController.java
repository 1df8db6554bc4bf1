/*
 * Blinks a camera light from a Runnable. configure or getInstance fills the shared singleton's
 * timing and mode from preferences, and run then switches the light on and off for a set number of
 * cycles or until stopped. The running flag is inverted, true meaning idle, so run starts only
 * from idle and any caller stops a sequence by setting it back to true. There are three switching
 * paths: MotorolaTorch when the model name contains "motorola", legacy Camera flash parameters on
 * SDK 23 and below, and CameraManager torch mode above that.
 */
package app.flashlight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.util.List;

import config.AppSettings;
import util.MotorolaTorch;

public final class FlashlightController implements Runnable {

    /**
     * Case-sensitive match on Build.MODEL, refreshed by the constructor and by configure, and it
     * routes run to the MotorolaTorch loop.
     */
    public static boolean isMotorola;



    /**
     * Milliseconds slept after switching on; offDuration is the same after switching off, and
     * configure sets both to one value.
     */
    public int onDuration;
    public int offDuration;
    /**
     * 0 means blink until stopped; any positive value is the number of on/off cycles.
     */
    public int repeatCount;
    /**
     * When 1, the loops sleep an extra 500 ms before each even cycle except the first, so with i =
     * 0..4 the pauses fall before i = 2 and i = 4, grouping the flashes in pairs.
     */
    public static int selectedFlashType;
    /**
     * 0 drives both lights, 1 camera id index 1 (the front Camera on the legacy path) and 2 id
     * index 0 (the Camera.open() camera); any other value switches nothing.
     */
    public static int flashType;
    /**
     * Whether the last switch-on took effect; turnOn and turnOff return early when it already
     * matches the request.
     */
    public boolean torchOn;
    /**
     * Overwritten by every getInstance and configure call and used for each CameraManager lookup.
     */
    public static Context appContext;
    // true while idle; setting it to true stops a running sequence
    public volatile boolean running;

    public static FlashlightController instance;

    // front-facing camera
    public Camera camera;
    public Camera.Parameters cameraParams;

    // default camera from Camera.open()
    public Camera previewCamera;
    public Camera.Parameters previewCameraParams;

    /**
     * Refreshes selectedFlashType on every call but leaves the durations, repeatCount and
     * flashType as they were.
     */
    public static FlashlightController getInstance(Context context) {
        appContext = context;
        if (instance == null) {

            instance = new FlashlightController();
        }
        selectedFlashType = context.getSharedPreferences("my_prefs", Context.MODE_PRIVATE).getInt("flash_type_selected_position", 0);

        return instance;
    }

    /**
     * For example, configure(ctx, 200, 5) gives 5 cycles of 200 ms on and 200 ms off, about 2000
     * ms; with selectedFlashType 1, two 500 ms pauses bring it to about 3000 ms.
     */
    public static FlashlightController configure(Context context, int durationMillis, int repeatCount) {

        appContext = context;
        if (FlashlightController.instance == null) {
            FlashlightController.instance = new FlashlightController();
        }
        instance.onDuration = durationMillis;
        instance.offDuration = durationMillis;
        instance.repeatCount = repeatCount;
        // Without a stored value the mode defaults to 2.
        flashType = AppSettings.getInstance(appContext).preferences.getInt("manager_flash", 2);
        isMotorola = Build.MODEL.contains("motorola");
        selectedFlashType = context.getSharedPreferences("my_prefs", Context.MODE_PRIVATE).getInt("flash_type_selected_position", 0);
        return instance;
    }


    /**
     * Scans every camera id and opens each front-facing one, returning the last that opened. It
     * returns null when there is none or when every open fails; failures are only logged.
     */
    public static Camera openFrontCamera() {
        int cameraId = -1;
        Camera ret = null;
        Camera.CameraInfo info = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();

        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                try{
                    Camera opened = Camera.open(cameraId);
                    // only the last one is returned, so an earlier one is released
                    if (ret != null) {
                        ret.release();
                    }
                    ret = opened;
                } catch(RuntimeException e){
                    Log.e("ContentValues", "Camera failed to open: " + e.getLocalizedMessage());
                }
            }
        }
        return ret;
    }

    @SuppressLint({"NewApi", "WrongConstant"})
    public final void turnOff() {
        try {
            // On these SDKs the switch goes through the Camera objects that run opened earlier
            // with startFrontCamera and startBackCamera.
            if (Build.VERSION.SDK_INT <= 23) {
                turnOffCameras();
                return;
            }
            int i = flashType;
            if (i == 0) {
                if (!torchOn) {return;}
                try {
                    CameraManager camManager = (CameraManager) appContext.getSystemService(Context.CAMERA_SERVICE);
                    // An empty id list throws here, and the outer catch leaves torchOn true, so a
                    // later turnOff tries again.
                    String cameraId = camManager.getCameraIdList()[0];
                    camManager.setTorchMode(cameraId, false);
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
                // Cleared before camera id index 1 is looked up: with a single id that throws, and
                // the outer catch skips what follows.
                torchOn = false;
                turnOffFrontTorch();
            }
            else if (i == 1) {
                if (!torchOn) {return;}
                // torchOn is cleared only after the index 1 call returns, so if that lookup throws
                // the flag stays set and the next turnOff retries.
                turnOffFrontTorch();
                torchOn = false;
            }
            else if (i == 2) {
                if (!torchOn) {return;}
                try {
                    CameraManager camManager = (CameraManager) appContext.getSystemService(Context.CAMERA_SERVICE);
                    String cameraId = camManager.getCameraIdList()[0];
                    camManager.setTorchMode(cameraId, false);
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
                torchOn = false;
            }
        } catch (Exception e) {
        }
    }

    @SuppressLint({"NewApi", "WrongConstant"})
    public final void turnOn() {
        try
        {
            if (Build.VERSION.SDK_INT <= 23)
            {
                // No torchOn check here, because turnOnCameras does its own.
                turnOnCameras();
            } else {
                int chk = flashType;
                if (chk == 0) {
                    if (torchOn) {return;}
                    try {
                        CameraManager camManager = (CameraManager) appContext.getSystemService(Context.CAMERA_SERVICE);
                        String cameraId = camManager.getCameraIdList()[0];
                        camManager.setTorchMode(cameraId, true);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                    // Set before index 1 is looked up, so turnOff still switches index 0 off when
                    // that lookup throws.
                    torchOn = true;
                    turnOnFrontTorch();
                }
                else if (chk == 1) {
                    if (torchOn) {return;}
                    // If the index 1 lookup throws, torchOn stays false and the next turnOn tries
                    // again.
                    turnOnFrontTorch();
                    torchOn = true;
                }
                else if (chk == 2) {
                    if (torchOn) {return;}
                    try {
                        CameraManager camManager = (CameraManager) appContext.getSystemService(Context.CAMERA_SERVICE);
                        String cameraId = camManager.getCameraIdList()[0];
                        camManager.setTorchMode(cameraId, true);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                    torchOn = true;
                }
            }
        } catch (Exception e) {
        }
    }
    /**
     * Starts idle with 500 ms on and off and endless repeats; flashType is not set here, so it
     * keeps its static value, which is 0 (both lights) until configure runs.
     */
    public FlashlightController() {
        try {
            isMotorola = Build.MODEL.contains("motorola");
            torchOn = false;
            running = true;
            onDuration = 500;
            offDuration = 500;
            repeatCount = 0;
            selectedFlashType = 0;
        } catch (Exception e) {
        }
    }


    /**
     * Prefers torch mode and falls back to "on"; the IllegalStateException for null or unsuitable
     * modes is a RuntimeException, so the callers' catch blocks stop before torchOn changes.
     */
    public static void configureFlashMode(Camera.Parameters params)
    {
        Log.v("FlashlightService", "configFlashParameters");

        final List<String> modes = params.getSupportedFlashModes();

        if (modes == null)
            throw new IllegalStateException();

        if (modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        } else if (modes.contains(Camera.Parameters.FLASH_MODE_ON)) {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
        } else
            throw new IllegalStateException();
    }

    @SuppressLint({"NewApi", "WrongConstant"})
    public static void turnOffFrontTorch() {
        try {
            CameraManager camManager = (CameraManager) appContext.getSystemService(Context.CAMERA_SERVICE);
            String cameraId = camManager.getCameraIdList()[1];
            camManager.setTorchMode(cameraId, false);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }
    @SuppressLint({"NewApi", "WrongConstant"})
    public static void turnOnFrontTorch() {
        try {
            CameraManager camManager = (CameraManager) appContext.getSystemService(Context.CAMERA_SERVICE);
            String cameraId = camManager.getCameraIdList()[1];
            camManager.setTorchMode(cameraId, true);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any held front camera with a new one and starts its preview on a SurfaceTexture, so
     * flash parameters can be applied without a visible view. If openFrontCamera returns null,
     * getParameters throws, the outer catch swallows it and camera stays null, so turnOnCameras
     * then returns early.
     */
    public final void startFrontCamera() {
        try {
            if (camera != null) {
                try {
                    camera.release();
                    camera = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // After a successful release the field is null, so this returns only when release
            // threw.
            if (camera != null) {
                return;
            }
            camera = openFrontCamera();
            cameraParams = camera.getParameters();
            try {
                camera.setPreviewTexture(new SurfaceTexture(0));
            } catch (IOException e) {
            }
            // Preview is started even when attaching the texture failed with an IOException.
            camera.startPreview();
        } catch (Exception e) {
        }
    }

    /**
     * Same sequence as startFrontCamera, using the camera chosen by the no-argument Camera.open().
     */
    public final void startBackCamera() {

        try {
            if (previewCamera != null) {
                try {
                    previewCamera.release();
                    previewCamera = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (previewCamera != null) {
                return;
            }
            previewCamera = android.hardware.Camera.open();
            previewCameraParams = previewCamera.getParameters();
            try {
                previewCamera.setPreviewTexture(new SurfaceTexture(0));
            } catch (IOException e) {
            }
            previewCamera.startPreview();
        } catch (Exception e) {
        }

    }

    @Override
    public final void run()
    {
        try {
            // Only an idle controller starts; clearing the flag makes a second run during an
            // active sequence return at once.
            if (this.running) {
                this.running = false;
                if (this.isMotorola) {
                    // This path ignores flashType and opens no Camera objects.
                    MotorolaTorch moto = new MotorolaTorch();
                    if (this.repeatCount == 0) {
                        while (true) {
                            // The stop flag is checked once per cycle, so a stop takes effect
                            // after at most one on plus one off period.
                            if (this.running) {
                                break;
                            } else {
                                try {
                                    moto.setEnabled(true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                SystemClock.sleep((long) this.onDuration);
                                try {
                                    moto.setEnabled(false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                SystemClock.sleep((long) this.offDuration);
                            }
                        }
                    } else {
                        // Ends after repeatCount cycles or as soon as the flag turns true.
                        for (int i = 0; i < this.repeatCount && !this.running; i++) {
                            if (selectedFlashType == 1 && i % 2 == 0 && i != 0) {
                                SystemClock.sleep(500L);
                            }
                            try {
                                moto.setEnabled(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            SystemClock.sleep((long) this.onDuration);
                            try {
                                moto.setEnabled(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            SystemClock.sleep((long) this.offDuration);
                        }
                    }
                } else {
                    // Newer SDKs switch through CameraManager and need no open Camera objects.
                    if (Build.VERSION.SDK_INT <= 23) {
                        if (flashType == 0) {
                            startFrontCamera();
                            startBackCamera();
                        }
                        if (flashType == 1) {
                            startFrontCamera();
                        }
                        if (flashType == 2) {
                            startBackCamera();
                        }
                    }
                    // With repeatCount 0 this repeats until another caller sets running to true.
                    if (this.repeatCount == 0) {
                        while (true) {
                            if (this.running) {
                                break;
                            }
                            turnOn();
                            SystemClock.sleep((long) this.onDuration);
                            turnOff();
                            SystemClock.sleep((long) this.offDuration);
                        }
                    } else {
                        for (int i = 0; i < this.repeatCount; i++) {
                            if (this.running) {
                                break;
                            }
                            if (selectedFlashType == 1 && i % 2 == 0 && i != 0) {
                                SystemClock.sleep(500L);
                            }
                            turnOn();
                            SystemClock.sleep((long) this.onDuration);
                            turnOff();
                            SystemClock.sleep((long) this.offDuration);
                        }
                    }
                    // Each cycle already ends off, and turnOff returns at once when torchOn is
                    // false, so this matters only when torchOn is still set.
                    turnOff();

                    // Frees the legacy Camera objects; on newer SDKs both fields are null and
                    // nothing happens.
                    releaseCameras();
                }
                // Back to idle, so the next run can start.
                this.running = true;
            }

        } catch (Exception e){

        }
    }

    /**
     * Mode 0 needs both Camera objects and both parameter sets; torchOn is cleared only once every
     * call in that branch has succeeded.
     */
    public final void turnOffCameras() {
        int i = flashType;
        if (i == 0) {
            if (!this.torchOn || this.camera == null || this.previewCamera == null || (this.cameraParams == null | this.previewCameraParams == null)) {
                return;
            }
            try {
                this.cameraParams.setFlashMode("off");
                this.camera.setParameters(this.cameraParams);
                this.camera.startPreview();
                this.previewCameraParams.setFlashMode("off");
                this.previewCamera.setParameters(this.previewCameraParams);
                this.previewCamera.startPreview();
                this.torchOn = false;
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        } else if (i == 1) {
            if (this.torchOn && this.camera != null && this.cameraParams != null) {
                try {
                    this.cameraParams.setFlashMode("off");
                    this.camera.setParameters(this.cameraParams);
                    this.camera.startPreview();
                    this.torchOn = false;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        } else if (i == 2 && this.torchOn && this.previewCamera != null && this.previewCameraParams != null) {
            try {
                this.previewCameraParams.setFlashMode("off");
                this.previewCamera.setParameters(this.previewCameraParams);
                this.previewCamera.startPreview();
                this.torchOn = false;
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * stopPreview errors are ignored so that release is still tried; each field is nulled only
     * when its release succeeds.
     */
    public final void releaseCameras() {
        if (this.camera != null) {
            try {
                this.camera.stopPreview();
            } catch (RuntimeException ignored) {
            }
            try {
                this.camera.release();
                this.camera = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (this.previewCamera != null) {
            try {
                this.previewCamera.stopPreview();
            } catch (RuntimeException ignored) {
            }
            try {
                this.previewCamera.release();
                this.previewCamera = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirrors turnOffCameras for switching on; configureFlashMode errors are caught below, before
     * torchOn is set.
     */
    public final void turnOnCameras() {
        int i = flashType;
        if (i == 0) {
            if (this.torchOn || this.camera == null | this.previewCamera == null) {
                return;
            }
            if ((this.cameraParams == null | this.previewCameraParams == null)) {
                return;
            }
            try {
                configureFlashMode(this.cameraParams);
                this.camera.setParameters(this.cameraParams);
                this.camera.startPreview();
                configureFlashMode(this.previewCameraParams);
                this.previewCamera.setParameters(this.previewCameraParams);
                this.previewCamera.startPreview();
                this.torchOn = true;
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        } else if (i == 1) {
            if (this.torchOn || this.camera == null || this.cameraParams == null) {
                return;
            }
            try {
                configureFlashMode(this.cameraParams);
                this.camera.setParameters(this.cameraParams);
                this.camera.startPreview();
                this.torchOn = true;
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        } else if (i == 2 && this.previewCamera != null && this.previewCameraParams != null) {
            try {
                configureFlashMode(this.previewCameraParams);
                this.previewCamera.setParameters(this.previewCameraParams);
                this.previewCamera.startPreview();
                this.torchOn = true;
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }



}
