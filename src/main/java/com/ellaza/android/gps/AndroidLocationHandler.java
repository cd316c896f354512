/*
 * Feeds Android location data to a LocationHandlerListener: GPS fixes from the platform GPS
 * provider, satellite status from a GNSS status callback, and fixes from a shared
 * CellLocationProvider, which reports back through this object's own LocationListener methods.
 * init must run first, because it obtains the LocationManager that initGPS and destroy use.
 * destroy removes the GPS updates and the status callback and stops the cell provider. When the
 * GPS provider reports that it is out of service, a message to the inner handler tears the updates
 * down and, unless stopCheckDevice was called, requests them again.
 */
package com.ellaza.android.gps;

import android.content.Context;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ellaza.android.GpsInfo;
import com.ellaza.android.location.CellLocationProvider;
import com.ellaza.android.navigation.Configs;
import com.ellaza.android.navigation.DebugManager;

import java.util.List;

public class AndroidLocationHandler extends LocationHandler implements
		LocationListener {
	private static final String TAG = "AndroidLocationHandler";

	private LocationHandlerListener _listener;
	private Context context;
	private LocationManager locManager;
	/**
	 * While true, an out-of-service report restarts GPS updates; stopCheckDevice clears it so the
	 * next such report only tears them down.
	 */
	private boolean bCheckDevice = true;

	/**
	 * Minimum time between GPS updates in milliseconds; with a minimum distance of 0 m, movement
	 * never filters updates out.
	 */
	private static final int interval_time = 500;
	private static final int interval_dis = 0;

	/**
	 * Receives GPS provider callbacks; it is registered in initGPS and removed in destroy.
	 */
	private LocationListener locLis = new LocationListener() {

		public void onLocationChanged(Location loc) {
			if (loc != null) {
				DebugManager.println(TAG, "====================loc=" + loc);
				// Each GPS fix first calls destroyInertial, then reaches the listener with
				// bFromGPS set to false.
				_listener.destroyInertial();

				_listener.onLocationChanged(loc, false);
			}
			else{
				DebugManager.println(TAG, "====================loc=null");
			}
		}

		public void onProviderDisabled(String arg0) {
			DebugManager.println(TAG,
					"===============onProviderDisabled()======================");
			_listener.onProviderDisabled();
		}

		public void onProviderEnabled(String arg0) {
			DebugManager.println(TAG,
					"===============onProviderEnabled()======================");
		}

		public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
			DebugManager.println(TAG,
					"===============onStatusChanged()======================");

			if (arg1 == LocationProvider.OUT_OF_SERVICE) { // 0 超出服务范围
				// Message 5 is handled on the handler's thread, where the updates are removed and,
				// if bCheckDevice is set, requested again.
				handler.sendEmptyMessage(5);
				DebugManager.println(TAG, "LocationProvider.OUT_OF_SERVICE => arg0=" + arg0);
			} else if (arg1 == LocationProvider.TEMPORARILY_UNAVAILABLE) { // 1
																			// 临时不可用
				DebugManager.println(TAG, "LocationProvider.TEMPORARILY_UNAVAILABLE => arg0=" + arg0);
			} else if (arg1 == LocationProvider.AVAILABLE) { // 2 可用
				DebugManager.println(TAG, "LocationProvider.AVAILABLE => arg0=" + arg0);
			}
		}
	};

	@Override
	public void onLocationChanged(Location loc) {
		if (loc != null) {
			DebugManager.println(TAG, "====================loc2=" + loc);
			_listener.onLocationChanged(loc, true);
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

	private GPSStatusListener statusLis = null;

	// Android 11+ no longer serves GpsStatus listeners: the satellite status comes as GnssStatus
	// and is handed on as a GpsStatus.
	private class GPSStatusListener extends GnssStatus.Callback {
		public void onSatelliteStatusChanged(GnssStatus status) {
				// The GnssStatus is wrapped as a GpsStatus; the listener receives the result even
				// when it is null, because the check below only logs.
				GpsStatus loc = GpsStatus.create(status, 0);
				if (loc == null) {
					DebugManager.println(TAG, "====================loc = null");
				}else{
					DebugManager.println(TAG, "====================loc != null");
				}
				_listener.setSatelliteSatus(loc);
		}
	}

	/**
	 * Built with no Looper argument, so its messages run on the looper of the thread that creates
	 * this object.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5:
				if (bCheckDevice) {
					DebugManager.println(TAG,
							"===================handleMessage===================" + bCheckDevice);
					destroy();
					initGPS();
				}
				else{
					destroy();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	public AndroidLocationHandler(Context cntx, LocationHandlerListener pr) {
		context = cntx;
		_listener = pr;
	}

	public boolean init() {
		locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		List<String> providers = locManager.getProviders(true);
		DebugManager.println(TAG, "====================providers.size()=" + providers.size());

		// Runs before the provider check, so cell location starts even when init returns false.
		startCellLocation();
		
		if (providers.size() == 0) {
			return false;
		}

		initGPS();

		// statusLis stops a second callback from being registered when init runs again; destroy
		// resets it to null.
		if (statusLis == null) {
			statusLis = new GPSStatusListener();
			locManager.registerGnssStatusCallback(statusLis);
		}

		return true;
	}

	/**
	 * Static, so every instance shares one cell provider, and only the first startCellLocation
	 * after a stop creates it.
	 */
	private static CellLocationProvider mCellLocationProvider = null;

	public void startCellLocation() {
		// Cell location starts only when GpsInfo.mConnected is false and SETTINGS_CELLLOCATION is
		// 0.
		if(!GpsInfo.mConnected && Configs.SETTINGS_CELLLOCATION == 0){
			if (null == mCellLocationProvider) {
				mCellLocationProvider = new CellLocationProvider(context);
				mCellLocationProvider.addLocationListener(this);
				mCellLocationProvider.enableLocation();
				DebugManager.println(TAG,
						"====================startCellLocation()=======================");
			}
		}
	}

	public void stopCellLocation() {
		if (null != mCellLocationProvider) {
			mCellLocationProvider.disableLocation();
			mCellLocationProvider.clearLocationListener();
			mCellLocationProvider = null;
			DebugManager.println(TAG,
					"====================stopCellLocation()=======================");
		}
	}

	/**
	 * Needs the locManager set by init; calling it again with the same listener replaces that
	 * listener's earlier request rather than adding a second one.
	 */
	public void initGPS() {
		DebugManager.println(TAG, "==============initGPS()======interval_time="
				+ interval_time);
		locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				interval_time, interval_dis, locLis);
	}

	public void destroy() {
		DebugManager.println(TAG,
				"===================destroy()===================");
		// locManager is null until init runs, so a destroy before init only stops cell location.
		if (locManager != null) {
			locManager.removeUpdates(locLis);
			if (statusLis != null) {
				locManager.unregisterGnssStatusCallback(statusLis);
				statusLis = null;
			}
		}
		
		stopCellLocation();
	}

	public void stopCheckDevice() {
		DebugManager.println(TAG,
				"===================stopCheckDevice==================");
		bCheckDevice = false;
	}

	@Override
	public void stopRun(boolean _bRun) {

	}
}
