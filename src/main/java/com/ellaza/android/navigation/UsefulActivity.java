/*
 * Hosts four tabs (useful addresses, history destinations, favourites and tracks), each running
 * its own activity, and opens on the tab chosen by the CURRENT_ITEM extra. getFromWhere must run
 * before that choice, since it fills itemState and records a non-zero FROM_WHERE in
 * ResultContainer.useful_from_where.
 */
package com.ellaza.android.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.ellaza.android.navi.activity.MTabActivity;

public class UsefulActivity extends MTabActivity {
	private static final String TAG = "UsefulActivity";
	/**
	 * Stays -1 when the intent has no extras.
	 */
	private int itemState = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		getFromWhere();
		setTitle(R.string.title_useful);
		
		Intent intentViewStatus = getIntent(this,UsefulAddrManagerActivity.class );
		Intent intentMyHistoryDest = getIntent(this,MyHistoryDestActivity.class );
		Intent intentMyFavorite = getIntent(this,MyFavoriteActivity.class );
		Intent intentMyTrack = getIntent(this,MyTrackActivity.class );
		
		// Codes 23, 21, 28 and 29 select tabs 0 to 3 in the order they are added below; any other
		// code, including 0 from a missing key, keeps tab 0.
		int currentTab = 0;
		if (itemState != -1) {
			switch (itemState) {
			case 21: {
				currentTab = 1;
			}
				break;
			case 23: {
				currentTab = 0;
			}
				break;
			case 28: {
				currentTab = 2;
			}
				break;
			case 29: {
				currentTab = 3;
			}
				break;
			default: {

			}
				break;
			}
		}
		TabHost tabHost = getTabHost();
		// Every tab's content is measured, not just the visible one, so the host is sized to fit
		// the largest.
		tabHost.setMeasureAllChildren(true);
		tabHost.addTab(tabHost
				.newTabSpec("tab1")
				.setIndicator(getString(R.string.title_usefuladdr_manager),
						getResources().getDrawable(R.drawable.ic_list_fun_used)).setContent(intentViewStatus));
		tabHost.addTab(tabHost
				.newTabSpec("tab2")
				.setIndicator(getString(R.string.title_history),
						getResources().getDrawable(R.drawable.ic_history_address)).setContent(intentMyHistoryDest));
		tabHost.addTab(tabHost
				.newTabSpec("tab3")
				.setIndicator(getString(R.string.title_myfavorite),
						getResources().getDrawable(R.drawable.ic_tab_fav)).setContent(intentMyFavorite));
		tabHost.addTab(tabHost
				.newTabSpec("tab4")
				.setIndicator(getString(R.string.title_mytrack),
						getResources().getDrawable(R.drawable.ic_tab_trace)).setContent(intentMyTrack));
		// Set only after all four tabs exist, since the index refers to them.
		tabHost.setCurrentTab(currentTab);
	}

	private void getFromWhere() {
		Intent tmpIntent = getIntent();
		if (tmpIntent != null) {
			Bundle mBundle = tmpIntent.getExtras();
			if (mBundle != null) {
				itemState = mBundle.getInt("CURRENT_ITEM");
				int tmp = mBundle.getInt("FROM_WHERE");
				// A zero or missing FROM_WHERE leaves the previously stored value untouched.
				if (tmp != 0) {
					ResultContainer.useful_from_where = tmp;
				}
			}
		}
	}

	/**
	 * These lifecycle overrides only log through DebugManager.
	 */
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
