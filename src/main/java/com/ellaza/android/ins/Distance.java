/*
 * Immutable wrapper around one distance value, set once in the constructor.
 */
package com.ellaza.android.ins;

/**
 * 自上次reset后移动的距离(米)
 */
public class Distance {
	private double mDistance;

	public Distance(double distance) {
		mDistance = distance;
	}

	public double getDistance() {
		return mDistance;
	}
}
