/*
 * Scans codes from camera preview frames and returns the first decoded text. Opening follows the
 * lifecycle: onResume opens the camera once permission is held, and onPause releases it. The
 * preview starts only when both the camera and the surface holder exist. Whichever of openCamera
 * and surfaceCreated runs second is the call that actually starts it. Each frame goes to
 * onPreviewFrame, which stays silent until the reader finds a code and then ends the screen.
 */
package com.mm.android.direct.devicemanager;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

import java.io.IOException;
import java.util.List;

/**
 * Scans a QR code with the back camera: each preview frame is decoded with zxing until one holds a
 * code, whose text returns as "result" with RESULT_OK. Without the camera (or its permission) the
 * screen closes with RESULT_CANCELED.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final int REQUEST_CAMERA = 1;

	/** The preview size asked for: enough for a code held near the phone. */
	private static final int PREVIEW_WIDTH = 640;
	private static final int PREVIEW_HEIGHT = 480;

	/**
	 * One reader serves every frame; it is reset after each decode attempt, so no state carries
	 * over between frames.
	 */
	private final MultiFormatReader mReader = new MultiFormatReader();
	private Camera mCamera;
	private SurfaceHolder mHolder;
	/**
	 * The preview size the camera actually uses, read back after setParameters; the decoder needs
	 * these numbers to find the brightness plane.
	 */
	private int mWidth;
	private int mHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widgets_capture);
		((SurfaceView) findViewById(R.id.widgets_capture_preview)).getHolder().addCallback(this);
		findViewById(R.id.widgets_capture_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			// The result arrives in onRequestPermissionsResult, which opens the camera or cancels
			// the screen.
			requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA);
			return;
		}
		openCamera();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != REQUEST_CAMERA) {
			return;
		}
		// grantResults can be empty when the request is interrupted, and that case is treated as a
		// refusal.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			openCamera();
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		closeCamera();
	}

	private void openCamera() {
		// Granting permission can lead to both onRequestPermissionsResult and onResume calling
		// this, so a second call returns early.
		if (mCamera != null) {
			return;
		}
		// Camera.open returns null when there is no back camera and throws when the camera cannot
		// be opened, so both cases end in the cancel below.
		try {
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			mCamera = null;
		}
		if (mCamera == null) {
			showToast(R.string.widgets_capture_no_camera);
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		Camera.Parameters parameters = mCamera.getParameters();
		Camera.Size size = getPreviewSize(parameters);
		if (size != null) {
			parameters.setPreviewSize(size.width, size.height);
		} else {
			parameters.setPreviewSize(PREVIEW_WIDTH, PREVIEW_HEIGHT);
		}
		mCamera.setParameters(parameters);
		// The size is read back instead of using the one requested, because the driver may apply
		// something else.
		Camera.Size previewSize = mCamera.getParameters().getPreviewSize();
		mWidth = previewSize.width;
		mHeight = previewSize.height;
		mCamera.setPreviewCallback(this);
		startPreview();
	}

	/** The supported preview size closest to the one asked for, or null when the camera lists none. */
	private static Camera.Size getPreviewSize(Camera.Parameters parameters) {
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		if (sizes == null) {
			return null;
		}
		Camera.Size best = null;
		for (Camera.Size size : sizes) {
			// The pick is by closest pixel area: with 320x240, 640x480 and 1280x720 listed, the
			// differences are 230400, 0 and 614400, so 640x480 wins. On a tie the earlier size
			// stays, because the test is strict, and an empty list returns null.
			if (best == null || Math.abs(size.width * size.height - PREVIEW_WIDTH * PREVIEW_HEIGHT) < Math
					.abs(best.width * best.height - PREVIEW_WIDTH * PREVIEW_HEIGHT)) {
				best = size;
			}
		}
		return best;
	}

	private void startPreview() {
		if (mCamera == null || mHolder == null) {
			return;
		}
		try {
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
		} catch (IOException e) {
			showToast(R.string.widgets_capture_no_camera);
		}
	}

	private void closeCamera() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/** Decodes the frame (NV21: its first width x height bytes are the brightness); a code ends the scan. */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// A frame shorter than one full brightness plane is skipped, and so is a frame arriving
		// after a code has already finished the screen.
		if (data == null || data.length < mWidth * mHeight || isFinishing()) {
			return;
		}
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, mWidth, mHeight, 0, 0, mWidth,
				mHeight, false);
		Result result;
		try {
			result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// A frame with no readable code just waits for the next one.
			return;
		} finally {
			mReader.reset();
		}
		// The camera is closed before finishing so no later frame can deliver a second result.
		closeCamera();
		Intent intent = new Intent();
		intent.putExtra("result", result.getText());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the holder keeps startPreview from pointing the camera at a destroyed surface.
		mHolder = null;
	}
}
