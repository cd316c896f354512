/*
 * Dead-reckons speed and distance from the linear acceleration sensor and takes the heading from
 * the orientation sensor. enable resets the distance and registers this object for both sensors.
 * Orientation events only update the stored bearing. Each acceleration event integrates speed and
 * distance over the time since the previous event, then reports all values to the callback.
 * disable unregisters both sensors, and reset may also be called while running to zero the
 * distance.
 */
package com.ellaza.android.ins;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 惯性导航: 由线性加速度(设备y轴为车头方向)积分速度和距离, 方向取方向传感器的方位角,
 * 每次加速度变化回调INSCallback.onMoving
 */
public class InertialNavigationSystem implements SensorEventListener {

	private SensorManager mSensorManager;
	private INSCallback mCallback;
	private double mSpeed;
	private double mDistance;
	private float mBearing;
	private long mLastTime;

	public InertialNavigationSystem(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setInsCallback(INSCallback callback) {
		mCallback = callback;
	}

	public void enable() {
		// Resetting first clears mLastTime, so the first acceleration sample after enabling only
		// sets the time base and integrates nothing.
		reset();
		mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION),
				SensorManager.SENSOR_DELAY_UI);
		mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				SensorManager.SENSOR_DELAY_UI);
	}

	public void disable() {
		mSensorManager.unregisterListener(this);
	}

	/** 距离清零 */
	public void reset() {
		mDistance = 0;
		// mSpeed is left unchanged, so a reset zeroes the distance while the current speed carries
		// on.
		mLastTime = 0;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			mBearing = event.values[0];
			return;
		}
		if (mLastTime != 0) {
			// Sensor timestamps are in nanoseconds. Two events 20,000,000 ns apart give dt = 0.02
			// s, and a y acceleration of 1.5 m/s² then adds 0.03 m/s to the speed.
			double dt = (event.timestamp - mLastTime) / 1E9;
			// Speed is clamped at zero, which also keeps the distance from ever decreasing.
			mSpeed = Math.max(0, mSpeed + event.values[1] * dt);
			mDistance += mSpeed * dt;
		}
		mLastTime = event.timestamp;
		if (mCallback != null) {
			// Fires on every acceleration event, including the first one that only sets the time
			// base, and never on orientation events.
			mCallback.onMoving(new Speed(mSpeed), new Distance(mDistance), mBearing, System.currentTimeMillis());
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
