/*
 * Lets the user pick a city from a list of recent cities or from a list of all cities grouped by
 * province. Either choice goes through selectCity, which saves the city, moves it to the front of
 * the history, and acts according to the recorded source. The source is stored in
 * ResultContainer.city_from_where, so it survives later visits that carry no FROM_WHERE.
 * backActivity uses the same source to choose the screen to return to.
 */
package com.ellaza.android.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Toast;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.Point;
import com.ellaza.android.TermDataInfo;
import com.ellaza.android.navi.activity.MSubActivity;

import java.util.Vector;

/**
 * 城市选择: 最近使用的城市 (history_city_key) 和按省份的全部城市。选中的城市记为 last_city_key, 并返回来源界面
 * (FROM_WHERE 5 关键字搜索, 66 设置, 85 服务页面)。
 */
public class CityManagerActivity extends MSubActivity {
	private static final String TAG = "CityManagerActivity";
	private TermDataAdapter adapter;
	/**
	 * Kept parallel to the names shown in the recent-cities list, so a row position indexes
	 * straight into this vector.
	 */
	private Vector<TermDataInfo> vHistory = new Vector<TermDataInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		int from = getIntent().getIntExtra("FROM_WHERE", 0);
		if (from != 0) {
			ResultContainer.city_from_where = from;
		}
		setContentView(R.layout.layer_termdata_city_list);
		setTitle(R.string.title_city_list);
		MapbarJNI jni = MapbarJNI.getInstance(this);
		Vector<String> names = new Vector<String>();
		// The history is a comma-separated list of city ids. For example, "12,,34" skips the empty
		// entry, and an id with no city name is dropped from both lists so they stay aligned.
		for (String id : ResultContainer.getHistoryCity(this).split(",")) {
			String name = id.length() == 0 ? null : jni.getCityNameByCityId(Integer.parseInt(id));
			if (name != null) {
				vHistory.add(new TermDataInfo(Integer.parseInt(id), -1, -1, name));
				names.add(name);
			}
		}
		ListView lv = (ListView) findViewById(R.id.lv_search_city);
		lv.setAdapter(new ArrayAdapter<String>(this, R.layout.station_spinner_item, names));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				selectCity(vHistory.elementAt(position));
			}
		});
		adapter = new TermDataAdapter(this);
		adapter.init(0, true);
		ExpandableListView el = (ExpandableListView) findViewById(R.id.el_termdata_city_list_main);
		el.setAdapter(adapter);
		el.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v, int group, long id) {
				// When performAction is true the group has children, and returning false lets the
				// list expand it; otherwise the group itself is a city and is selected.
				if (adapter.performAction(group)) {
					return false;
				}
				selectCity(adapter.getValue(group));
				return true;
			}
		});
		el.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v, int group, int child, long id) {
				selectCity(adapter.getValue(group, child));
				return true;
			}
		});
	}

	/**
	 * 记下城市和城市历史 (选中的排在最前), 再返回。
	 */
	private void selectCity(TermDataInfo city) {
		// A null or non-effective entry shows a data-not-found toast, and nothing is saved.
		if (city == null || !city.bEffective) {
			Toast.makeText(this, getString(R.string.toast_text_data_notfind), 2000).show();
			return;
		}
		ResultContainer.setLastTermData(city.arg1, this);
		// The chosen id goes first and its old place is removed: with history "3,7,5", choosing 7
		// gives "7,3,5"; choosing 9 gives "9,3,7,5".
		StringBuffer citys = new StringBuffer().append(city.arg1);
		for (String id : ResultContainer.getHistoryCity(this).split(",")) {
			if (id.length() > 0 && Integer.parseInt(id) != city.arg1) {
				citys.append(",").append(id);
			}
		}
		ResultContainer.setHistoryCity(citys.toString(), this);
		// The source decides the side effect: 5 flags the keyword search, 85 stores the city as
		// the current location city, and any other source recenters the map.
		switch (ResultContainer.city_from_where) {
		case 5:
			SearchKeywordActivity.isSelectedCity = true;
			break;
		case 85:
			ResultContainer.myLocCity = city.name;
			ResultContainer.saveGetMapPosition(this, null, null, city.name);
			break;
		default:// 地图移到城市中心
			Point pt = MapbarJNI.getInstance(this).getCityCenterPointById(city.arg1);
			// A null point or one with a zero coordinate leaves the map where it is.
			if (pt != null && pt.x != 0 && pt.y != 0) {
				ResultContainer.ctrPoint = pt;
				ResultContainer.bLockMap = false;
				MapbarJNI.getInstance(this).setCenterToCursor(pt.x, pt.y);
			}
		}
		backActivity();
	}

	private void backActivity() {
		switch (ResultContainer.city_from_where) {
		case 5:
			Intent intent = new Intent(this, SearchActivity.class);
			intent.putExtra("CURRENT_ITEM", 5);
			startActivity(intent);
			break;
		case 66:
			startActivity(new Intent(this, ViewActivity.class));
			break;
		case 85:
			if (ResultContainer.dynamic_data != null) {
				ResultContainer.startTargetActivity(this);
			}
			break;
		default:
			startActivity(new Intent(this, MMapActivity.class));
		}
		// The cleanup runs after the next screen is started, whatever the source.
		ResultContainer.destroy(62);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
