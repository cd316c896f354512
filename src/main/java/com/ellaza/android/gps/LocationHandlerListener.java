/*
 * Receives location fixes, satellite status and provider-disabled events from a location source
 * such as the Android handler or the replay.
 */
package com.ellaza.android.gps;

import android.location.GpsStatus;
import android.location.Location;

/**
 * GPS设备监听事件
 */
public interface LocationHandlerListener {
	
	public void onLocationChanged(Location loc, boolean bFromGPS);

	public void destroyInertial();

	public void setSatelliteSatus(GpsStatus loc);
	
	public void onProviderDisabled();
}
