/*
 * Callback that receives a new heading value each time it changes.
 */
package com.ellaza.android.scanner;

public interface MRotateListener {
	public void onRotateChanged(float rotate);
}
