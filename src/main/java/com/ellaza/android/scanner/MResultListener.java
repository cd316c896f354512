/*
 * Callbacks for a changed list of scan results and for a tapped point of interest.
 */
package com.ellaza.android.scanner;

import com.ellaza.android.MPoiObject;

import java.util.Vector;

public interface MResultListener {
	public void onResultChanged(Vector<MPoiObject> results);
	public void onTapToItem(MPoiObject poi);
}
