/*
 * Sets up a nearby search around ResultContainer.searchNearby_center. The center is fixed on first
 * entry: the car position when the map is locked, otherwise the map cursor. A keyword runs a
 * native search within 5000 under lockCApi and, if it finds POIs, opens SearchResultActivity with
 * them and origin 14. Picking a category stores its three ids and position and opens
 * SearchNearbyActivity. Back returns to the map and clears state with destroy(14).
 */
package com.ellaza.android.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.PoiTypeObject;
import com.ellaza.android.SearchResult;
import com.ellaza.android.TermDataInfo;
import com.ellaza.android.navi.activity.MSubActivity;

import java.util.Vector;

/**
 * 周边搜索: 以车的位置 (地图锁定时) 或地图中心为中心, 按关键字 (结果由 SearchResultActivity 列出, FROM_WHERE 14)
 * 或按类型 (SearchNearbyActivity) 搜索 5 公里内的兴趣点。
 */
public class SearchNearbyAroundActivity extends MSubActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = "SearchNearbyAroundActivity";
	private EditText et_search_nearby_text;
	private Vector<TermDataInfo> vTypes;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		setContentView(R.layout.layer_search_nearby);
		setTitle(R.string.title_searchnearby);
		MapbarJNI jni = MapbarJNI.getInstance(this);
		// An existing center is kept, so coming back from the list screens searches the same
		// place.
		if (ResultContainer.searchNearby_center == null) {
			ResultContainer.searchNearby_center = ResultContainer.bLockMap && ResultContainer.mCarPoint != null
					? ResultContainer.mCarPoint : jni.getCursorPoint();
		}
		POIObject center = ResultContainer.getNearbyPoint(this, ResultContainer.searchNearby_center);
		((TextView) findViewById(R.id.tv_search_nearby_center)).setText(getString(R.string.view_text_center_point) + center.getName());
		et_search_nearby_text = (EditText) findViewById(R.id.et_search_nearby_text);
		if (ResultContainer.searchNearBy_keyword != null) {
			et_search_nearby_text.setText(ResultContainer.searchNearBy_keyword);
		}
		findViewById(R.id.btn_search_nearby_go).setOnClickListener(this);
		// Hides the shared layout's result list; this screen shows categories instead.
		findViewById(R.id.lv_search_nearby_list).setVisibility(View.GONE);
		PoiTypeObject types = jni.getBigPoiType(true);
		// If the native library returns no types, the category list is empty.
		vTypes = types == null || types.getTypes() == null ? new Vector<TermDataInfo>() : types.getTypes();
		String[] names = new String[vTypes.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = vTypes.elementAt(i).name;
		}
		ListView lv = (ListView) findViewById(R.id.lv_search_nearby_typelist);
		lv.setAdapter(new ArrayAdapter<String>(this, R.layout.station_spinner_item, names));
		lv.setOnItemClickListener(this);
	}

	public void onClick(View v) {
		String key = et_search_nearby_text.getText().toString().trim();
		if (key.length() == 0) {
			return;
		}
		ResultContainer.searchNearBy_keyword = key;
		// Both keyword fields are set before searching, so they keep the text even when nothing is
		// found.
		ResultContainer.searchKey_keyword = key;
		SearchResult sr;
		synchronized (ResultContainer.lockCApi) {
			// Uses the same 5000 radius as SearchNearbyActivity, around the stored center.
			sr = MapbarJNI.getInstance(this).searchNearbyKeyword(5000, ResultContainer.searchNearby_center.x,
					ResultContainer.searchNearby_center.y, 0, 100, 1, key);
		}
		// A null, missing or empty result shows a toast and keeps this screen open.
		if (sr == null || sr.getPOIs() == null || sr.getPOIs().isEmpty()) {
			Toast.makeText(this, getString(R.string.toast_text_noresult), 2000).show();
			return;
		}
		ResultContainer.search_result_vPois = sr.getPOIs();
		ResultContainer.search_result_from_where = 14;
		Intent intent = new Intent(this, SearchResultActivity.class);
		intent.putExtra("FROM_WHERE", 14);
		startActivity(intent);
		finish();
	}

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		TermDataInfo type = vTypes.elementAt(position);
		// All three ids are stored; SearchNearbyActivity passes the first two to the native type
		// filter.
		ResultContainer.searchNearby_typeIDs = new int[] { type.arg1, type.arg2, type.arg3 };
		ResultContainer.searchNearby_type = position;
		startActivity(new Intent(this, SearchNearbyActivity.class));
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, MMapActivity.class));
			ResultContainer.destroy(14);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
