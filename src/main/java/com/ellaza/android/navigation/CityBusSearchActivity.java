/*
 * Picks the start and end points for a city bus transfer search and opens the transfer results,
 * the bus line search or the station search. Each point comes from ResultContainer, either picked
 * on the map or found by searching the typed name. Both points live in ResultContainer, so they
 * survive the trip to MMapActivity and back. A transfer search needs both points and requires them
 * to lie in the same city.
 */
package com.ellaza.android.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.SearchResult;
import com.ellaza.android.navi.activity.MSubActivity;

/**
 * 公交查询: 起点终点 (输入名称, 或在地图上选点) 之间的换乘方案, 以及线路、站点查询的入口。
 */
public class CityBusSearchActivity extends MSubActivity implements View.OnClickListener {
	private static final String TAG = "CityBusSearchActivity";
	private EditText et_orig_keyword, et_desc_keyword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		// A missing FROM_WHERE reads as 0, so the stored source is kept when the activity is
		// opened again without that extra, as after picking a point on the map.
		int from = getIntent().getIntExtra("FROM_WHERE", 0);
		if (from != 0) {
			ResultContainer.citybus_from_where = from;
		}
		setContentView(R.layout.layer_citybus_search);
		setTitle(R.string.title_citybus_search);
		et_orig_keyword = (EditText) findViewById(R.id.et_orig_keyword);
		et_desc_keyword = (EditText) findViewById(R.id.et_desc_keyword);
		// Restores the names of points chosen earlier, for example one picked on the map, into the
		// input boxes.
		if (ResultContainer.citybus_buschange_orig != null) {
			et_orig_keyword.setText(ResultContainer.citybus_buschange_orig.getName());
		}
		if (ResultContainer.citybus_buschange_desc != null) {
			et_desc_keyword.setText(ResultContainer.citybus_buschange_desc.getName());
		}
		int[] ids = { R.id.btn_orig_other, R.id.btn_desc_other, R.id.btn_buschange, R.id.btn_busline_search, R.id.btn_station_search };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
	}

	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btn_orig_other:
		case R.id.btn_desc_other:// 在地图上选点
			// Records which end the map pick is for, so the map can fill the matching point.
			ResultContainer.citybus_select_orig = v.getId() == R.id.btn_orig_other;
			// 另一个输入的地点在选点返回后保留
			ResultContainer.citybus_buschange_orig = getPoint(et_orig_keyword, ResultContainer.citybus_buschange_orig);
			ResultContainer.citybus_buschange_desc = getPoint(et_desc_keyword, ResultContainer.citybus_buschange_desc);
			intent.setClass(this, MMapActivity.class);
			intent.putExtra("FROM_WHERE", 94);
			intent.putExtra("ACTION_FLAG", 20);
			break;
		case R.id.btn_busline_search:
			intent.setClass(this, SearchBusLineActivity.class);
			break;
		case R.id.btn_station_search:
			intent.setClass(this, SearchBusStationActivity.class);
			break;
		// Every other registered button, which is btn_buschange, starts the transfer search.
		default:// 换乘
			ResultContainer.citybus_buschange_orig = getPoint(et_orig_keyword, ResultContainer.citybus_buschange_orig);
			ResultContainer.citybus_buschange_desc = getPoint(et_desc_keyword, ResultContainer.citybus_buschange_desc);
			POIObject orig = ResultContainer.citybus_buschange_orig;
			POIObject desc = ResultContainer.citybus_buschange_desc;
			// The origin is checked first, so when both are missing the toast asks for the origin.
			if (orig == null || desc == null) {
				Toast.makeText(this, getString(orig == null ? R.string.text_input_orig : R.string.text_input_desc), 2000).show();
				return;
			}
			MapbarJNI jni = MapbarJNI.getInstance(this);
			// A transfer only works inside one city, so points whose city ids differ are rejected
			// before any search starts.
			if (jni.getCityIDByPoint(orig.getLon(), orig.getLat()) != jni.getCityIDByPoint(desc.getLon(), desc.getLat())) {
				Toast.makeText(this, getString(R.string.info_bus_search_no_in1City), 2000).show();
				return;
			}
			ResultContainer.destroy(39);
			intent.setClass(this, BusSearchActivity.class);
			intent.putExtra("FROM_WHERE", 94);
			intent.putExtra("CURRENT_ITEM", 39);
		}
		startActivity(intent);
		finish();
	}

	/**
	 * 输入框的名称与已选的点不同时, 在当前城市按名称搜索, 取第一个结果。
	 */
	private POIObject getPoint(EditText et, POIObject poi) {
		// The point is resolved from the typed name: empty text gives null; text equal to the
		// chosen point's name keeps that point without searching. For example, with a point named
		// A, typing A returns it, typing B searches for B.
		String name = et.getText().toString().trim();
		if (name.length() == 0 || (poi != null && name.equals(poi.getName()))) {
			return name.length() == 0 ? null : poi;
		}
		SearchResult sr;
		// Native calls are serialized on ResultContainer.lockCApi, so this search can't overlap
		// other code that holds the same lock.
		synchronized (ResultContainer.lockCApi) {
			sr = MapbarJNI.getInstance(this).searchByKeyword(ResultContainer.getLastTermData(this), 0, 1, name, 0);
		}
		// Returns the first match in the last-selected city, or null when the search gives no
		// result or an empty list.
		return sr == null || sr.getPOIs() == null || sr.getPOIs().isEmpty() ? null : sr.getPOIs().elementAt(0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key goes to FunctionActivity when the recorded source is 15, and to the map
			// in all other cases.
			startActivity(new Intent(this, ResultContainer.citybus_from_where == 15 ? FunctionActivity.class : MMapActivity.class));
			ResultContainer.destroy(94);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
