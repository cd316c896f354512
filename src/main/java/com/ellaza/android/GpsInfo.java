/*
 * Process-wide holder of the latest GPS state: every field is static, so all readers and writers
 * share one copy and no instance is needed. It keeps per-satellite lists, the fix date and time,
 * speed, altitude, position, accuracy and bearing, along with flags for which values are present
 * and for connection state.
 */
package com.ellaza.android;

import java.util.List;

/**
 * GPS 信息
 */
public class GpsInfo {
	/**
	 * The four satellite lists are separate objects; values for one satellite share an index
	 * across them only if the code writing them keeps the lists in step.
	 */
	public static List<Integer> mSatelliteIDs;
	public static List<Integer> mElevationAngles;
	public static List<Integer> mAzimuths;
	public static List<Integer> mSignalStrengths;

	public static int mYear;
	public static int mMonth;
	public static int mDay;
	public static int mHour;
	public static int mMinute;
	public static int mSecond;

	// metter/second
	public static float mSpeed;

	// metter
	public static int mAltitude;

	// glocal coordinates
	public static int mLongitude;
	// glocal coordinates
	public static int mLatitude;

	// meter
	public static int mAccuracy;

	// degree (0-359.9)
	public static int mBearing;

	public static int rLongitude;
	public static int rLatitude;

	public static int mNumSatellite;

	// UTC Count second
	public static long mConnectTime = (long) 0;
	public static long mTime = (long) 0;
	/**
	 * These presence flags start out false, so altitude, bearing and accuracy count as absent
	 * until something sets them.
	 */
	public static boolean mHasAltitude = false;
	public static boolean mHasBearing = false;
	public static boolean mHasAccuracy = false;
	public static boolean mGpsInit = true;
	public static boolean mConnected = false;
	public static boolean bCellConnected = false;
	public static boolean bShowCellToast = true;
	public static boolean bFirstConnected = true;
	public static boolean bHaveGpsConnected = false;
	public static long mConnectedTime = 0;
	public static boolean mHasSpeed;
	public static boolean bRerouteAlert = false;
	public static boolean bSatelliteSatus = false;
	public static boolean bInCurrentCountry = true;
	public static boolean bCheckCurrentCountry = false;

}
