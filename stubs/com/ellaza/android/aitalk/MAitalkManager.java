// Stand-in for the engine's voice recogniser (part of the native navigation engine). No speech can be
// recognised here: each recording ends at once (message 785) with a result that holds no slot.
package com.ellaza.android.aitalk;

import android.os.Handler;
import android.os.Looper;

public class MAitalkManager {
	public static final int MSG_RECORD_END = 785;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MAitalkListener mListener;

	public void setOnAitalkListener(MAitalkListener l) {
		mListener = l;
	}

	public void startAitalk(String scene) {
		mHandler.post(new Runnable() {
			public void run() {
				MAitalkListener l = mListener;
				if (l != null) {
					l.onReceiveMessage(MSG_RECORD_END);
					l.onResult(new MAitalkResult());
				}
			}
		});
	}

	public void stopAitalk() {
		mHandler.removeCallbacksAndMessages(null);
	}
}
