/*
 * Builds a two-tab screen whose tabs host BusLineDetailActivity and ViaStationListActivity, and
 * picks the starting tab from the launching intent's extras. getFromWhere must run before the tab
 * index is worked out, because it fills itemState from the "CURRENT_ITEM" extra. It also copies a
 * nonzero "FROM_WHERE" extra into the shared ResultContainer.busLine_from_where field. The other
 * lifecycle overrides only log through DebugManager.
 */
package com.ellaza.android.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.ellaza.android.navi.activity.MTabActivity;

public class BusLineActivity extends MTabActivity {
	private static final String		TAG			= "BusLineActivity";
	/**
	 * Stays -1 when the intent carries no extras; otherwise it holds the "CURRENT_ITEM" extra,
	 * which Bundle.getInt returns as 0 when the key is absent.
	 */
	private int itemState = -1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		getFromWhere();
		Intent intentBusLineDetail = getIntent(this, BusLineDetailActivity.class);
		Intent intentViaStationList = getIntent(this, ViaStationListActivity.class);
		// 88 selects tab 0 and 89 selects tab 1; -1, 0 and any other value keep tab 0. For
		// example, CURRENT_ITEM 89 opens the via station list first.
		int currentTab = 0;
		if (itemState != -1) {
			switch (itemState) {
			case 88:
				currentTab = 0;
				break;
			case 89:
				currentTab = 1;
				break;
			}
		}
		
		final TabHost tabHost = getTabHost();
		// Makes the frame measure the content of both tabs, not only the one currently shown.
		tabHost.setMeasureAllChildren(true);
		tabHost.addTab(tabHost.newTabSpec("tab1")
				.setIndicator(getString(R.string.title_busline_detail),
								getResources().getDrawable(R.drawable.tab_busline_info))
				.setContent(intentBusLineDetail));
		tabHost.addTab(tabHost.newTabSpec("tab2")
				.setIndicator(getString(R.string.title_busline_viastation),
								getResources().getDrawable(R.drawable.tab_busline_via))
				.setContent(intentViaStationList));
		// The index follows the addTab order above: 0 is the detail tab, 1 the via station tab.
		tabHost.setCurrentTab(currentTab);
	}

	/**
	 * getInt yields 0 for a missing key, so an absent or zero FROM_WHERE leaves the
	 * busLine_from_where value from an earlier launch as it was.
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
					ResultContainer.busLine_from_where = tmp;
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
