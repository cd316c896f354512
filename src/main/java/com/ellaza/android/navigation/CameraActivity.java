/*
 * Takes a photo with the device camera, saves it as a JPEG named after the current longitude,
 * latitude and capture time, then returns to LocationPhotoActivity. The camera is opened in
 * onResume and released in onPause. The preview surface arrives separately through the
 * SurfaceHolder callbacks, so whichever of the two comes second starts the preview. A shot is
 * requested by the OK button, the camera key or the D-pad centre key, and bTaking stops a second
 * request while one is pending.
 */
package com.ellaza.android.navigation;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.ellaza.android.GpsInfo;
import com.ellaza.android.navi.activity.MSubActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 拍摄位置照片：照片以当前定位点命名（经度_纬度_时间.jpg）存入照片目录
 */
public class CameraActivity extends MSubActivity implements SurfaceHolder.Callback,
		Camera.PictureCallback, View.OnClickListener {
	private static final String TAG = "CameraActivity";
	private Camera mCamera;
	private SurfaceHolder mHolder;
	/**
	 * Set when a capture is requested and not reset in this class; the activity finishes after the
	 * picture callback, so each instance takes at most one photo.
	 */
	private boolean bTaking = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		setContentView(R.layout.layer_camera);
		SurfaceView camera_preview = (SurfaceView) findViewById(R.id.camera_preview);
		camera_preview.getHolder().addCallback(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// If opening fails (camera busy or absent), the catch leaves mCamera null, and
			// takePicture and onPause then skip the camera.
			mCamera = Camera.open();
			// The surface may already exist, for example after a pause, and then the preview
			// starts here; otherwise surfaceCreated starts it once the holder arrives.
			if (mHolder != null) {
				mCamera.setPreviewDisplay(mHolder);
				mCamera.startPreview();
			}
		} catch (Exception e) {
			mCamera = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mCamera != null) {
			mCamera.stopPreview();
			// Releasing in onPause and nulling the field lets onResume open the camera again, and
			// keeps takePicture from using a released camera.
			mCamera.release();
			mCamera = null;
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// The holder is kept so a later onResume can attach the preview; surfaceDestroyed clears
		// it so onResume won't bind a dead surface.
		mHolder = holder;
		try {
			if (mCamera != null) {
				mCamera.setPreviewDisplay(holder);
				mCamera.startPreview();
			}
		} catch (Exception e) {
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		mHolder = null;
	}

	public void onClick(View v) {
		takePicture();
	}

	private void takePicture() {
		if (mCamera != null && !bTaking) {
			bTaking = true;
			// Only the JPEG callback is passed (shutter and raw are null), so the compressed image
			// bytes arrive in onPictureTaken.
			mCamera.takePicture(null, null, this);
		}
	}

	public void onPictureTaken(byte[] data, Camera camera) {
		try {
			// The name joins the GpsInfo coordinates and the time in milliseconds, for example
			// longitude 116.3, latitude 39.9 and time 12345 give 116.3_39.9_12345.jpg.
			File dir = new File(MiniImageManager.getPhotoDir());
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, GpsInfo.mLongitude + "_"
					+ GpsInfo.mLatitude + "_" + System.currentTimeMillis() + ".jpg"));
			out.write(data);
			out.close();
			MiniImageManager.deactivate();
		} catch (Exception e) {
			// Any failure in creating the directory or writing the file shows the disk-space
			// toast; in both cases the activity then goes back.
			Toast.makeText(this, R.string.toast_text_disk_space, 2000).show();
		}
		backActivity();
	}

	private void backActivity() {
		startActivity(new Intent(this, LocationPhotoActivity.class));
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware camera key and the D-pad centre key take the photo just as the OK button
		// does.
		if (keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			takePicture();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			backActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
