/*
 * Receives each motion update: speed, distance, bearing and a wall-clock time in milliseconds.
 */
package com.ellaza.android.ins;

/**
 * 惯性导航移动回调
 */
public interface INSCallback {
	public void onMoving(Speed speed, Distance distance, float bearing, long timeStamp);
}
