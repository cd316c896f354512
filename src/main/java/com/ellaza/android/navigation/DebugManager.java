/*
 * Sends debug messages to the Android log; close does nothing.
 */
package com.ellaza.android.navigation;

import android.util.Log;

/**
 * debug日志
 */
public class DebugManager {

	public static void println(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	/** debug日志结束 */
	public static void close() {
	}
}
