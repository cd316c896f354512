/*
 * Builds a three-tab screen whose tabs host BusChangeActivity, BusChangeFastArriveActivity and
 * BusChangeLessFootActivity. The starting tab comes from the "CURRENT_ITEM" extra, which
 * getFromWhere reads into itemState, so it must run before currentTab is worked out. getFromWhere
 * also stores a nonzero "FROM_WHERE" extra in the shared ResultContainer.bus_search_from_where
 * field. The lifecycle overrides only log through DebugManager.
 */
package com.ellaza.android.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.ellaza.android.navi.activity.MTabActivity;

public class BusSearchActivity extends MTabActivity {
	private static String TAG = "BusSearchActivity";
	/**
	 * Package-private. It stays -1 when the intent has no extras and becomes 0 when extras exist
	 * but lack CURRENT_ITEM.
	 */
	int itemState = -1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		getFromWhere();
		Intent intentBusChange = getIntent(this, BusChangeActivity.class);
		Intent intentBusChangeFastArrive = getIntent(this, BusChangeFastArriveActivity.class);
		Intent intentBusChangeLessFoot = getIntent(this, BusChangeLessFootActivity.class);
		// 39 selects tab 0, 95 tab 1 and 96 tab 2; -1, 0 and any other value keep tab 0. For
		// example, CURRENT_ITEM 96 opens BusChangeLessFootActivity first.
		int currentTab = 0;
		if (itemState != -1) {
			switch (itemState) {
			case 39:
				currentTab = 0;
				break;
			case 95:
				currentTab = 1;
				break;
			case 96:
				currentTab = 2;
				break;
			}
		}
		final TabHost tabHost = getTabHost();
		// Makes the frame measure the content of all three tabs, not only the one shown.
		tabHost.setMeasureAllChildren(true);
		tabHost.addTab(tabHost.newTabSpec("tab1")
				.setIndicator(getString(R.string.menu_text_lesschange),
						getResources().getDrawable(R.drawable.ic_menu_bylesschange))
				.setContent(intentBusChange));
		tabHost.addTab(tabHost.newTabSpec("tab2")
				.setIndicator(getString(R.string.menu_text_fastarrive),
						getResources().getDrawable(R.drawable.ic_menu_byfastarrive))
				.setContent(intentBusChangeFastArrive));
		tabHost.addTab(tabHost.newTabSpec("tab3")
				.setIndicator(getString(R.string.menu_text_lessfoot),
						getResources().getDrawable(R.drawable.ic_menu_bylessfoot))
				.setContent(intentBusChangeLessFoot));
		// The index follows the addTab order: 0 BusChangeActivity, 1 the fast arrive tab, 2 the
		// less foot tab.
		tabHost.setCurrentTab(currentTab);
	}
	
	/**
	 * Bundle.getInt returns 0 for a missing key, so an absent or zero FROM_WHERE keeps whatever
	 * bus_search_from_where held from an earlier launch.
	 */
	private void getFromWhere() {
		Intent tmpIntent = getIntent();
		if(tmpIntent != null){
			Bundle bundle = tmpIntent.getExtras();
			if(bundle != null){
				int tmp = bundle.getInt("CURRENT_ITEM");
				this.itemState = tmp;
				tmp =  bundle.getInt("FROM_WHERE");
				if(tmp != 0){
					ResultContainer.bus_search_from_where = tmp;
				}
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		DebugManager.println(TAG, "====================onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		DebugManager.println(TAG, "====================onStop");
	}

	@Override
	public void onResume() {
		super.onResume();
		DebugManager.println(TAG, "====================onResume");
	}

	@Override
	public void onRestart() {
		super.onRestart();
		DebugManager.println(TAG, "====================onReStart");
	}

	@Override
	public void onPause() {
		super.onPause();
		DebugManager.println(TAG, "====================onPause");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugManager.println(TAG, "====================onDestroy");
	}
}
