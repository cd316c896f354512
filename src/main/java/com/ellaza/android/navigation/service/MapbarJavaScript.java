/*
 * Exposes methods to page JavaScript through @JavascriptInterface, bound to one
 * ServiceWebActivity. A position request is answered asynchronously through the activity's inverse
 * geocoder. goBack posts to the activity's handler. viewMap and setDestination parse a
 * comma-separated location with DataAnalysis.getLocationNum, hand the POI to the map through
 * ResultContainer and finish the activity. useAndroidGoBack is static, so it is shared by every
 * instance and also reset by MyWebViewClient.
 */
package com.ellaza.android.navigation.service;

import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.ellaza.android.GpsInfo;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.navigation.MMapActivity;
import com.ellaza.android.navigation.ResultContainer;
import com.ellaza.android.navigation.datamodel.DataAnalysis;

/**
 * 网页中的JavaScript对象"mapbar"：返回键、当前位置、城市、拨号、返回以及在地图上显示或设为终点。
 * 位置以 "加密经度,加密纬度" 传递。
 */
public class MapbarJavaScript {

	/** 1 时返回键交给网页的KEYCODE_GOBACK() */
	public static int useAndroidGoBack = 0;
	private ServiceWebActivity activity;

	public MapbarJavaScript(ServiceWebActivity activity) {
		this.activity = activity;
	}

	@JavascriptInterface
	public void setUseAndroidGoBack(int use) {
		useAndroidGoBack = use;
	}

	/**
	 * 反查当前位置，结果由网页的setposition(地址,位置,城市)收到
	 */
	@JavascriptInterface
	public void getPosition() {
		Point pt;
		// A connected GPS fix is preferred; without one, the native map cursor point is used.
		if (GpsInfo.mConnected) {
			pt = new Point(GpsInfo.mLongitude, GpsInfo.mLatitude);
		} else {
			pt = MapbarJNI.getInstance(activity).getCursorPoint();
		}
		// The arguments are passed y first, then x.
		activity.inverseGeocodeSearcher.getInverseGeocding(pt.y, pt.x);
	}

	/**
	 * 切换城市，页面回到前台时按新城市重新加载
	 */
	@JavascriptInterface
	public void setCity(String cityName) {
		ServiceWebActivity.setCityName(cityName);
	}

	@JavascriptInterface
	public void call(String phone) {
		// ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
		activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}

	@JavascriptInterface
	public void goBack() {
		// JavaScript interface calls arrive on a WebView background thread, so the back navigation
		// is posted to the activity's handler.
		activity.handler.post(new Runnable() {
			public void run() {
				activity.backActivity();
			}
		});
	}

	@JavascriptInterface
	public void viewMap(String name, String location) {
		toMap(name, location, 3);
	}

	@JavascriptInterface
	public void setDestination(String name, String location) {
		toMap(name, location, 1);
	}

	private void toMap(String name, String location, int action) {
		// The string is split at its first comma, so "abc,def" yields "abc" and "def". A location
		// with no comma is ignored, and nothing is opened.
		int d = location.indexOf(",");
		if (d == -1) {
			return;
		}
		POIObject poi = new POIObject();
		poi.setName(name);
		poi.setLon(DataAnalysis.getLocationNum(location.substring(0, d)));
		poi.setLat(DataAnalysis.getLocationNum(location.substring(d + 1)));
		// As in UsefulAddrManagerActivity.toMap, the POI travels in a static field; no FROM_WHERE
		// extra is sent.
		ResultContainer.mPOIObject = poi;
		Intent intent = new Intent();
		intent.setClass(activity, MMapActivity.class);
		intent.putExtra("ACTION_FLAG", action);
		activity.startActivity(intent);
		activity.finish();
	}
}
