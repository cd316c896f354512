/*
 * Immutable wrapper around one speed value, set once in the constructor.
 */
package com.ellaza.android.ins;

/**
 * 速度(米/秒)
 */
public class Speed {
	private double mSpeed;

	public Speed(double speed) {
		mSpeed = speed;
	}

	public double getSpeed() {
		return mSpeed;
	}
}
