/*
 * Shows a fixed menu of search functions and opens the chosen one, tagging it with FROM_WHERE 15
 * so it can return here; Back goes to the map.
 */
package com.ellaza.android.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ellaza.android.navi.activity.MSubActivity;

/**
 * 功能列表: 关键字搜索、周边、公交、电子凭条、实景。进入的功能以 FROM_WHERE 15 返回本界面。
 */
public class FunctionActivity extends MSubActivity implements AdapterView.OnItemClickListener {
	private static final String TAG = "FunctionActivity";
	/**
	 * Parallel to screens: the row at position i shows names[i] and opens screens[i], so both
	 * arrays must keep the same length and order.
	 */
	private static final int[] names = { R.string.title_search_keyword, R.string.title_searchnearby,
			R.string.title_citybus_search, R.string.coupon_title, R.string.title_reality };
	private static final Class<?>[] screens = { SearchActivity.class, SearchNearbyAroundActivity.class,
			CityBusSearchActivity.class, CouponActivity.class, MRealityActivity.class };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		int from = getIntent().getIntExtra("FROM_WHERE", 0);
		// Only a nonzero origin is stored, so reopening this page without FROM_WHERE keeps the
		// caller recorded earlier.
		if (from != 0) {
			ResultContainer.function_from_where = from;
		}
		setContentView(R.layout.layer_function);
		setTitle(R.string.title_function);
		String[] items = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			items[i] = getString(names[i]);
		}
		ListView lv = (ListView) findViewById(R.id.lv_function_list);
		lv.setAdapter(new ArrayAdapter<String>(this, R.layout.station_spinner_item, items));
		lv.setOnItemClickListener(this);
	}

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// For example, row 2 opens CityBusSearchActivity; this page finishes, so the function page
		// must start it again to come back.
		Intent intent = new Intent(this, screens[position]);
		intent.putExtra("FROM_WHERE", 15);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, MMapActivity.class));
			ResultContainer.destroy(15);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
