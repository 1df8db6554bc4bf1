/*
 * Shows a live preview from camera 0 through the legacy android.hardware.Camera API, with the
 * flash set to torch and continuous focus where supported. startPreview is reached from
 * onSurfaceTextureAvailable, from onResume when the texture already exists, and from a granted
 * permission result; if the CAMERA permission is missing, it asks for it with request code 123.
 * The single open Camera sits in the camera field: startPreview returns early while it is set, and
 * onSurfaceTextureDestroyed stops and releases it, which onPause also triggers. The texture view's
 * aspect ratio is set from the preview size and flipped for portrait.
 */
package com.rallatix.torch.light.flashlight.flashalert;

import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.TextureView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.rallatix.torch.light.flashlight.flashalert.utils.AutoFitTextureView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import app.flashlight.FlashlightController;

public class CameraActivity extends AppCompatActivity implements TextureView.SurfaceTextureListener {
	/**
	 * Maps the display rotation to the degrees passed to setDisplayOrientation; a display at
	 * ROTATION_0 gives 90 and one at ROTATION_90 gives 0.
	 */
	public static final SparseIntArray ROTATION_MAP = new SparseIntArray();

	static {
		ROTATION_MAP.append(Surface.ROTATION_0, 90);
		ROTATION_MAP.append(Surface.ROTATION_90, 0);
		ROTATION_MAP.append(Surface.ROTATION_180, 270);
		ROTATION_MAP.append(Surface.ROTATION_270, 180);
	}

	public AutoFitTextureView textureView;
	public Camera camera;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_camera);

		this.findViewById(R.id.imgClose).setOnClickListener(v -> this.finish());

		this.textureView = this.findViewById(R.id.autoFitTexture);
		this.textureView.setSurfaceTextureListener(this);

	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// Besides the preview camera already released on pause, asks FlashlightController to
		// release its cameras.
		FlashlightController.getInstance(this).releaseCameras();

	}

	@Override
	public final void onPause() {
		super.onPause();
		// onResume, or onSurfaceTextureAvailable, opens it again.
		this.onSurfaceTextureDestroyed(null);
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 123 is the request code that startPreview sends.
		if (requestCode == 123) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (this.textureView.isAvailable()) {
					this.startPreview(this.textureView.getSurfaceTexture());
				} else {
					// If the texture is not ready yet, onSurfaceTextureAvailable starts the
					// preview once it is.
					this.textureView.setSurfaceTextureListener(this);
				}
			} else {
				Toast.makeText(this, "camera permission denied", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Without the permission nothing is requested here; only startPreview asks for it.
		if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		if (this.textureView.isAvailable()) {
			this.startPreview(this.textureView.getSurfaceTexture());
		} else {
			this.textureView.setSurfaceTextureListener(this);
		}


	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
		this.startPreview(surfaceTexture);
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
		// The null check lets both onPause and the view call this without releasing the camera
		// twice.
		if (this.camera != null) {
			this.camera.stopPreview();
			this.camera.release();
			this.camera = null;
		}
		// Returning true lets the TextureView release the SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
	}


	public final void startPreview(SurfaceTexture surfaceTexture) {
		if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA"}, 123);
			return;
		}
		// Already previewing, e.g. onResume right after the permission result started it.
		if (this.camera != null) {
			return;
		}
		// The camera opened here is kept in camera until onSurfaceTextureDestroyed releases it.
		this.camera = Camera.open(0);
		try {
			this.camera.setPreviewTexture(surfaceTexture);
			this.camera.setDisplayOrientation(ROTATION_MAP.get(this.getWindowManager().getDefaultDisplay().getRotation()));
			Camera.Parameters parameters = this.camera.getParameters();
			if (parameters.getSupportedFocusModes().contains("continuous-video")) {
				parameters.setFocusMode("continuous-video");
			}
			// null when the camera has no flash unit
			if (parameters.getSupportedFlashModes() != null && parameters.getSupportedFlashModes().contains("torch")) {
				parameters.setFlashMode("torch");
			}

			// In portrait a 1280 by 720 preview sets ratioWidth 720 and ratioHeight 1280, and
			// requestLayout makes the view measure itself again.
			Camera.Size size = parameters.getPreviewSize();
			int orientation = this.getResources().getConfiguration().orientation;
			AutoFitTextureView view;
			// Landscape keeps the preview size as is, portrait swaps width and height
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				view = this.textureView;
				if (size.width < 0 || size.height < 0) {
					throw new IllegalArgumentException("Size cannot be negative.");
				}
				view.ratioWidth = size.width;
				view.ratioHeight = size.height;
			} else {
				view = this.textureView;
				if (size.height < 0 || size.width < 0) {
					throw new IllegalArgumentException("Size cannot be negative.");
				}
				view.ratioWidth = size.height;
				view.ratioHeight = size.width;
			}
			view.requestLayout();

			// The focus and flash changes take effect only through setParameters, which runs
			// before startPreview.
			this.camera.setParameters(parameters);
			this.camera.startPreview();
		} catch (Exception e) {
			Log.d("Exception", String.valueOf(e.getMessage()));
			this.onSurfaceTextureDestroyed(surfaceTexture);
		}
	}
}
