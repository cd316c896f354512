/*
 * Listens to the platform's network location provider and passes each fix to every registered
 * LocationListener. Listeners are added or cleared independently of enableLocation and
 * disableLocation, which start and stop the updates. Provider status callbacks are ignored.
 */
package com.ellaza.android.location;

import java.util.ArrayList;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * 基站定位: 由网络定位(基站)得到位置, 通知给所有监听者
 */
public class CellLocationProvider implements LocationListener {

	/**
	 * Minimum time between updates in milliseconds. The minimum distance passed with it is 0, so
	 * fixes are not filtered by movement.
	 */
	private static final int INTERVAL_TIME = 5000;
	private LocationManager mLocationManager;
	/**
	 * Listeners are kept in insertion order; one added twice is notified twice.
	 */
	private ArrayList<LocationListener> mListeners = new ArrayList<LocationListener>();

	public CellLocationProvider(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void addLocationListener(LocationListener listener) {
		mListeners.add(listener);
	}

	public void clearLocationListener() {
		mListeners.clear();
	}

	public void enableLocation() {
		// 没有网络定位的设备不开启
		if (mLocationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
			// This object itself is registered, so disableLocation can remove it by the same
			// reference.
			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, INTERVAL_TIME, 0, this);
		}
	}

	public void disableLocation() {
		mLocationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location loc) {
		// Iterating over a copy lets a listener add listeners or clear the list during
		// notification without a ConcurrentModificationException. Such changes take effect from
		// the next fix.
		for (LocationListener l : new ArrayList<LocationListener>(mListeners)) {
			l.onLocationChanged(loc);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
