/*
 * Camera scanner screen that searches for points of interest within a radius of 1000 around the
 * current position and lists them with their distances. startScaningResult takes the position,
 * runs the nearby search under the shared native lock, stores the POIs in
 * ResultContainer.search_result_vPois and hands a copy to setScanResult. onResultChanged turns a
 * result vector into list rows and keeps that vector in vResults. A row tap opens details, the
 * type button re-runs the search with another type, and the title opens the full list after a
 * bearing is computed for each result.
 */
package com.ellaza.android.navigation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.GpsInfo;
import com.ellaza.android.MPoiObject;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.PoiTypeObject;
import com.ellaza.android.SearchResult;
import com.ellaza.android.TermDataInfo;
import com.ellaza.android.scanner.MScannerActivity;

import java.util.Vector;

/**
 * 实景: 相机画面上按手机朝向显示 1 公里内的兴趣点 (类型 scanner_searchType, 0 为全部)。
 * "更多" 以 SearchResultActivity (FROM_WHERE 92) 列出全部结果。
 */
public class MRealityActivity extends MScannerActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = "MRealityActivity";
	private ListView lv_scanner_result_list;
	private TextView tv_scanner_noresult;
	private Vector<MPoiObject> vResults = new Vector<MPoiObject>();
	private Point localPoint;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		// A missing or zero FROM_WHERE leaves scanner_from_where unchanged, so onBackActivity
		// still uses the last non-zero origin.
		int from = getIntent().getIntExtra("FROM_WHERE", 0);
		if (from != 0) {
			ResultContainer.scanner_from_where = from;
		}
		lv_scanner_result_list = (ListView) findViewById(R.id.lv_scanner_result_list);
		tv_scanner_noresult = (TextView) findViewById(R.id.tv_scanner_noresult);
		lv_scanner_result_list.setOnItemClickListener(this);
		findViewById(R.id.tv_scanner_title).setOnClickListener(this);
		findViewById(R.id.btn_scanner_type).setOnClickListener(this);
	}

	@Override
	public int getContentViewResId() {
		return R.layout.layer_reality;
	}

	@Override
	public int getPreviewResId() {
		return R.id.scanner_preview;
	}

	@Override
	public Point getMyLocalPoint() {
		// A GPS fix is used first; without one the last car position, and only when that is null
		// the engine's cursor point.
		if (GpsInfo.mConnected) {
			return new Point(GpsInfo.mLongitude, GpsInfo.mLatitude);
		}
		return ResultContainer.mCarPoint != null ? ResultContainer.mCarPoint : MapbarJNI.getInstance(this).getCursorPoint();
	}

	@Override
	public void startScaningResult(Point point) {
		localPoint = point;
		MapbarJNI jni = MapbarJNI.getInstance(this);
		TermDataInfo type = ResultContainer.default_typeTermData;
		// scanner_searchType 0 means the default type; a value n > 0 picks entry n-1 of
		// getTypes(), which matches the dialog in onClick where slot 0 is the default. n must not
		// exceed the size of that list.
		if (ResultContainer.scanner_searchType > 0) {
			type = getTypes().elementAt(ResultContainer.scanner_searchType - 1);
		}
		SearchResult sr;
		// The type setting and the search run as one step under lockCApi, so other code holding
		// the lock cannot change the engine's nearby type between the two native calls.
		synchronized (ResultContainer.lockCApi) {
			jni.setSingleNearbyPoiType(type.arg1, type.arg2);
			sr = jni.searchNearby(jni.getCityIDByPoint(point.x, point.y), 1000, point.x, point.y, 1, 50);
		}
		// The raw POI vector stays shared for the full-list screen, and the scanner gets a
		// separate Vector copy. A failed search stores null and passes null.
		ResultContainer.search_result_vPois = sr == null ? null : sr.getPOIs();
		setScanResult(ResultContainer.search_result_vPois == null ? null : new Vector<MPoiObject>(ResultContainer.search_result_vPois));
	}

	private Vector<TermDataInfo> getTypes() {
		PoiTypeObject types = MapbarJNI.getInstance(this).getBigPoiType(true);
		// If the engine returns no type object or no list, the result is an empty vector, so
		// callers can size and index it without a null check.
		return types == null || types.getTypes() == null ? new Vector<TermDataInfo>() : types.getTypes();
	}

	public void onResultChanged(Vector<MPoiObject> results) {
		vResults = results;
		// Each row is the name plus the engine distance from localPoint, which startScaningResult
		// must already have set. Row i matches element i of vResults, and onItemClick relies on
		// that.
		String[] names = new String[results.size()];
		for (int i = 0; i < names.length; i++) {
			MPoiObject poi = results.elementAt(i);
			names[i] = poi.getName() + "  " + com.ellaza.android.tools.Utils.formatKM(MapbarJNI.getInstance(this)
					.distance(localPoint.x, localPoint.y, poi.getLon(), poi.getLat()));
		}
		lv_scanner_result_list.setAdapter(new ArrayAdapter<String>(this, R.layout.station_spinner_item, names));
		tv_scanner_noresult.setVisibility(names.length == 0 ? View.VISIBLE : View.GONE);
	}

	public void onTapToItem(MPoiObject poi) {
		// The cast requires every scan result to be a POIObject.
		ResultContainer.mPOIObject = (POIObject) poi;
		Intent intent = new Intent(this, DetailAddressActivity.class);
		intent.putExtra("FROM_WHERE", 92);
		startActivity(intent);
		finish();
	}

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		onTapToItem(vResults.elementAt(position));
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btn_scanner_type) {
			Vector<TermDataInfo> types = getTypes();
			// names has one more slot than types, with the default type in slot 0, so the dialog's
			// which index can be stored directly as scanner_searchType (0 = default, k =
			// types[k-1]).
			String[] names = new String[types.size() + 1];
			names[0] = ResultContainer.default_typeTermData.name;
			for (int i = 1; i < names.length; i++) {
				names[i] = types.elementAt(i - 1).name;
			}
			new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					ResultContainer.scanner_searchType = which;
					// With no position yet, the new type is only stored and takes effect at the
					// next startScaningResult.
					if (localPoint != null) {
						startScaningResult(localPoint);
					}
				}
			}).show();
		} else if (ResultContainer.search_result_vPois != null && localPoint != null) {// 更多结果
			// The title click opens the full list only after a search has stored results and a
			// position is known.
			ResultContainer.searchNearby_center = new com.ellaza.android.Point(localPoint.x, localPoint.y);
			for (POIObject poi : ResultContainer.search_result_vPois) {// 列表中箭头的方向 (度, 正北为 0)
				// Coordinates are in 1/100000 degree. The longitude difference is scaled by
				// cos(latitude) so east-west and north-south offsets are comparable. Example at
				// latitude 40°: a POI 1000 east and 1000 north gives dx≈766, and atan2(766,
				// 1000)≈37°.
				double dx = (poi.getLon() - localPoint.x) * Math.cos(Math.toRadians(localPoint.y / 100000.0));
				// Adding 360 and taking the result modulo 360 maps atan2's -180..180 range to
				// 0..359, so -90 (due west) becomes 270. The value is stored as a string in the
				// POI's link field.
				poi.setLink(String.valueOf(((int) Math.round(Math.toDegrees(Math.atan2(dx, poi.getLat() - localPoint.y))) + 360) % 360));
			}
			ResultContainer.search_result_from_where = 92;
			Intent intent = new Intent(this, SearchResultActivity.class);
			intent.putExtra("FROM_WHERE", 92);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onBackActivity() {
		// Origin 15 returns to FunctionActivity; any other value returns to the map screen.
		startActivity(new Intent(this, ResultContainer.scanner_from_where == 15 ? FunctionActivity.class : MMapActivity.class));
		ResultContainer.destroy(92);
		finish();
	}
}
