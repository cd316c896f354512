/*
 * Callbacks a navigation screen provides to show reroute, GPS and country-change alerts, refresh
 * the map, and report route and suspension state.
 */
package com.ellaza.android.gps;

import com.ellaza.android.NaviRealtimeData;

public interface GpsResultListener {
	public void showRerouteAlert();

	public void showGpsNotice();

	public void refreshMap();

	public boolean isHaveRoute();

	public boolean isSuspended();
	
	public void onLocationChanged(int type, NaviRealtimeData data);
	
	public void showChangeCountryAlert();
	
}
