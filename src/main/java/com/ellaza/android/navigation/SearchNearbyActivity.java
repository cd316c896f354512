/*
 * Lists POIs of one type within 5000 of ResultContainer.searchNearby_center and hides the keyword
 * and type widgets of the shared layout. The list is kept in a static field, so reopening with
 * CURRENT_ITEM 1 shows it again without a new native search; back clears it. Each row shows a
 * number, the name and the formatted distance from the center. Tapping a POI stores it in
 * ResultContainer.mPOIObject and opens the map.
 */
package com.ellaza.android.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.SearchResult;
import com.ellaza.android.navi.activity.MSubActivity;

import java.util.Vector;

/**
 * 周边类型搜索结果: searchNearby_center 周围 5 公里内 searchNearby_typeIDs 类型的兴趣点。点击在地图上查看
 * (FROM_WHERE 14, ACTION_FLAG 3), 由地图返回时 (CURRENT_ITEM 1) 显示原列表。
 */
public class SearchNearbyActivity extends MSubActivity implements AdapterView.OnItemClickListener {
	private static final String TAG = "SearchNearbyActivity";
	/**
	 * Static, so it outlives this activity; null forces a new search.
	 */
	private static Vector<POIObject> vPois;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		setContentView(R.layout.layer_search_nearby);
		setTitle(R.string.title_searchnearby);
		findViewById(R.id.et_search_nearby_text).setVisibility(View.GONE);
		findViewById(R.id.btn_search_nearby_go).setVisibility(View.GONE);
		findViewById(R.id.lv_search_nearby_typelist).setVisibility(View.GONE);
		MapbarJNI jni = MapbarJNI.getInstance(this);
		Point ctr = ResultContainer.searchNearby_center;
		if (ctr == null) {
			// Falls back to the map cursor and stores it so that later screens use the same
			// center.
			ctr = ResultContainer.searchNearby_center = jni.getCursorPoint();
		}
		if (getIntent().getIntExtra("CURRENT_ITEM", 0) != 1 || vPois == null) {
			SearchResult sr;
			synchronized (ResultContainer.lockCApi) {
				// Passes typeIDs[0] and typeIDs[1]; the array is filled by
				// SearchNearbyAroundActivity from the chosen type.
				jni.setSingleNearbyPoiType(ResultContainer.searchNearby_typeIDs[0], ResultContainer.searchNearby_typeIDs[1]);
				// Setting the type and searching stay in one lockCApi block, so no other locked
				// caller can change the type between the two calls.
				sr = jni.searchNearby(jni.getCityIDByPoint(ctr.x, ctr.y), 5000, ctr.x, ctr.y, 1, 100);
			}
			// A null result becomes an empty list, which shows the no-result text instead of the
			// center's name.
			vPois = sr == null || sr.getPOIs() == null ? new Vector<POIObject>() : sr.getPOIs();
		}
		// The flag is set whenever this list is shown and cleared on back.
		ResultContainer.searchNearby_isPoiList = true;
		TextView tv = (TextView) findViewById(R.id.tv_search_nearby_center);
		tv.setText(vPois.isEmpty() ? getString(R.string.toast_text_noresult)
				: getString(R.string.view_text_center_point) + ResultContainer.getNearbyPoint(this, ctr).getName());
		String[] names = new String[vPois.size()];
		for (int i = 0; i < names.length; i++) {
			POIObject poi = vPois.elementAt(i);
			names[i] = (i + 1) + "." + poi.getName() + "  "
					+ com.ellaza.android.tools.Utils.formatKM(jni.distance(ctr.x, ctr.y, poi.getLon(), poi.getLat()));
		}
		ListView lv = (ListView) findViewById(R.id.lv_search_nearby_list);
		lv.setAdapter(new ArrayAdapter<String>(this, R.layout.station_spinner_item, names));
		lv.setOnItemClickListener(this);
	}

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		ResultContainer.mPOIObject = vPois.elementAt(position);
		Intent intent = new Intent(this, MMapActivity.class);
		intent.putExtra("FROM_WHERE", 14);
		intent.putExtra("ACTION_FLAG", 3);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Clearing the cache makes the next visit search again.
			vPois = null;
			ResultContainer.searchNearby_isPoiList = false;
			startActivity(new Intent(this, SearchNearbyAroundActivity.class));
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
