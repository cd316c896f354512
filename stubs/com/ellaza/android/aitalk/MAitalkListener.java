// Stand-in for the engine's voice recogniser (part of the native navigation engine): its listener.
package com.ellaza.android.aitalk;

public interface MAitalkListener {
	void onResult(MAitalkResult result);

	void onReceiveMessage(int msg);
}
