/*
 * Base camera scanner screen: subclasses supply layout ids, the user's location and the scan
 * request, while this class runs a full-screen landscape camera preview on the MScannerPreview
 * surface and feeds the orientation sensor's heading to views registered as rotate listeners.
 * onCreate finds those listeners and the MTriangleView, the SurfaceHolder callbacks and onResume
 * start the preview once a surface exists, and onPause and onStop stop it and release the camera.
 * Location changes go to the triangle view and trigger startScaningResult, and scan results come
 * back through setScanResult.
 */
package com.ellaza.android.scanner;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ellaza.android.MPoiObject;
import com.ellaza.android.navi.activity.MSubActivity;

import java.util.ArrayList;
import java.util.Vector;

public abstract class MScannerActivity extends MSubActivity implements SensorEventListener, SurfaceHolder.Callback, MResultListener {

	private MScannerPreview preview;
	private Camera camera;
	private SurfaceHolder surfaceHolder = null;
	private int previewWidth;
	private int previewHeight;
	private int surfaceWidth;
	private int surfaceHeight;
	private boolean previewing = false;
	private boolean focusing = false;
	private AutoFocusHandler autoFocusCallback = new AutoFocusHandler();
	private ArrayList<MRotateListener> rotateListeners = new ArrayList<MRotateListener>();
	private Sensor rotationSensor;
	/**
	 * Offset added to the azimuth; it flips between 90 and 270 when the device is turned over, as
	 * handled in onSensorChanged.
	 */
	private int sensorRotation = 90;
	/**
	 * Starts far outside any reachable 0 to 360 heading, so the first sensor reading always
	 * reaches the listeners.
	 */
	private float lastRotation = -10000;

	private final class AutoFocusHandler implements
			Camera.AutoFocusCallback {
		private MScannerActivity activity = MScannerActivity.this;

		private AutoFocusHandler() {
		}

		public void onAutoFocus(boolean success, Camera camera) {
		}
	}

	private MTriangleView triangleView;
	
	public abstract int getContentViewResId();

	public abstract int getPreviewResId();
	
	public abstract void onBackActivity();
	
	public abstract Point getMyLocalPoint();
	
	public abstract void startScaningResult(Point point);
	
	/**
	 * Ignores null points and calls made before the triangle view exists; a stored point with a
	 * zero coordinate counts as unset and is always replaced.
	 */
	public void setMyLocalPoint(Point point){
		if(point == null || triangleView == null){
			return;
		}
		
		Point pt = triangleView.getLocalPoint();
		boolean bChange = false;
		if(pt.x == 0 || pt.y == 0){
			bChange = true;
		}
		// Otherwise only a move whose MTriangleView.distance exceeds 20 updates the view and
		// starts a new scan, so small location jitter does not trigger a new query.
		if(!bChange && !point.equals(pt)){
			int distance = MTriangleView.distance(pt.x, pt.y, point.x, point.y);
			if(distance > 20){
				bChange = true;
			}
		}
		
		if(bChange){
			triangleView.setLocalPoint(point);
			startScaningResult(point);
		}
	}

	public void setScanResult(Vector<MPoiObject> poiList) {
		if (triangleView != null) {
			triangleView.setPoiList(poiList);
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		MTriangleView.SCREEN_WIDTH = getWindowManager().getDefaultDisplay().getWidth();

		
		setContentView(getContentViewResId());
		preview = (MScannerPreview) findViewById(getPreviewResId());
		SurfaceHolder holder = preview.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		try {
			ViewGroup parent = (ViewGroup) preview.getParent();
			View view = new View(this);
			parent.addView(view);
			
			// Collects views tagged rotate0 through rotate19 that implement MRotateListener; tags
			// absent from the layout are skipped.
			for(int i=0;i<20;i++){
				view = parent.findViewWithTag("rotate" + i);
				if(view instanceof MRotateListener){
					MRotateListener l = ( MRotateListener) view;
					rotateListeners.add(l);
				}
			}
			
			triangleView = (MTriangleView) parent.findViewWithTag("MAPVAR_SCANNER_ANGLE_VIEW");
			if (triangleView != null) {
				rotateListeners.add(triangleView);
				triangleView.setOnResultListener(this);
			}
		} catch (Exception ex) {
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void onSensorChanged(SensorEvent event) {
		/**
		 * Read the device heading and pass it on to the rotate listeners
		 */
		if (event.sensor != rotationSensor) {
			return;
		}
		if (event.values == null || event.values.length <= 0) {
			return;
		}

		float currentRotation = 0;

		// values[2] is the roll reading of the orientation sensor; once it passes +30 or -30
		// degrees the offset switches, so the heading follows the flipped device.
		if (event.values.length > 2) {
			/** 识别出手机翻转过来 **/
			if (sensorRotation == 270 && event.values[2] > 30) {
				sensorRotation = 90;
			} else if (sensorRotation == 90 && event.values[2] < -30) {
				sensorRotation = 270;
			}
		}

		// Example: azimuth 300 with offset 90 gives (300 + 90) % 360 = 30.
		currentRotation = (event.values[0] + sensorRotation) % 360;

		// Listeners are notified only when the heading changes.
		if (currentRotation != lastRotation) {
			lastRotation = currentRotation;

			int size = rotateListeners.size();
			for (int i = 0; i < size; i++) {
				MRotateListener l = rotateListeners.get(i);
				l.onRotateChanged(lastRotation);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		if (preview != null) {
			// Restarts only when the preview view has already been sized; on first launch the
			// surface callbacks start the preview instead.
			if (preview.getWidth() != 0 && preview.getHeight() != 0) {
				preview.setAspectRatio(MScannerPreview.DONT_CARE);
				startPreview(previewWidth, previewHeight, true);
			}
		}

		
		SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		if (sensorManager != null) {
			rotationSensor = sensorManager
					.getDefaultSensor(Sensor.TYPE_ORIENTATION);
			if (rotationSensor != null) {
				sensorManager.registerListener(this, rotationSensor,
						SensorManager.SENSOR_DELAY_UI);
			}
		}
		
		// Checks the location again on every resume, so a user who has moved triggers a new scan.
		setMyLocalPoint(getMyLocalPoint());
	}

	@Override
	public void onStop() {
		// The preview stops before the camera is released; onPause only stops the preview and
		// keeps the camera open.
		stopPreview();
		// Release the camera once the preview is stopped
		if (camera != null) {
			camera.release();
			camera = null;
			previewing = false;
		}
		super.onStop();
	}

	@Override
	public void onPause() {
		stopPreview();
		super.onPause();
		SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		if (sensorManager != null && rotationSensor != null) {
			sensorManager.unregisterListener(this, rotationSensor);
			rotationSensor = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		rotateListeners.clear();
		rotateListeners = null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// Rebuilds the display only while the surface is still being created; later size changes
		// just record the new size.
		startPreview(w, h, holder.isCreating());
	}

	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		stopPreview();
		surfaceHolder = null;
	}

	/**
	 * Opens the default camera once and reuses it; a failed open leaves camera null and returns
	 * false.
	 */
	private boolean openCamera() {
		if (camera == null) {
			try {
				camera = Camera.open();
			} catch (Exception exception) {
				camera = null;
			}
		}
		return camera != null;
	}

	private void startPreview(int w, int h, boolean rebuild) {
		// Nothing to do when already previewing at this surface size.
		if (previewing && w == surfaceWidth && h == surfaceHeight) {
			return;
		}
		if (!openCamera()) {
			return;
		}
		if (surfaceHolder == null) {
			return;
		}
		if (isFinishing()) {
			return;
		}

		surfaceWidth = w;
		surfaceHeight = h;

		// Remembers only the first surface size; onResume later restarts with that size.
		if (previewHeight == 0) {
			previewWidth = w;
			previewHeight = h;
		}

		if (rebuild) {
			if (previewing) {
				stopPreview();
			}
			// If the surface cannot be attached, the camera is released so that the next call
			// opens it again.
			try {
				camera.setPreviewDisplay(surfaceHolder);
			} catch (Exception e) {
				camera.release();
				camera = null;
				return;
			}

			if (camera != null) {
				try {
					camera.startPreview();
					previewing = true;
				} catch (Throwable exception) {
				}
			}
		}
	}

	/**
	 * previewing is cleared even when no camera is open, so the next startPreview does not take
	 * the early return.
	 */
	private void stopPreview() {
		if (camera != null && previewing) {
			camera.stopPreview();
		}
		previewing = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBackActivity();
			break;
		case KeyEvent.KEYCODE_CAMERA:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			if (!focusing && camera != null) {
				focusing = true;
				camera.autoFocus(autoFocusCallback);
			}
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
