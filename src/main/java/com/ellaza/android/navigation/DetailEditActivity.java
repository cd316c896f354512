/*
 * Hosts three tabs (address, introduction, photo), each running its own editor activity. onCreate
 * first reads the launching intent's extras. The source and action codes are stored in
 * ResultContainer statics, which the child editors later read for their back navigation and menu
 * titles, and CURRENT_ITEM chooses the starting tab. The static mTabActivity lets those child
 * activities switch tabs and set the title through setTab and setTitle.
 */
package com.ellaza.android.navigation;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.ellaza.android.navi.activity.MTabActivity;

public class DetailEditActivity extends MTabActivity {

	private static final String TAG = "DetailEditActivity";

	/**
	 * Set in onCreate; setTab and setTitle dereference it, so they may only be called after this
	 * activity has been created.
	 */
	private static TabActivity mTabActivity;
	/**
	 * Stays at -1 when the launching intent carries no extras, and then the starting tab is 0.
	 */
	private int itemState = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");

		mTabActivity = this;

		getFromWhere();

		Intent intentDetailEditAddress = getIntent(
				DetailEditActivity.this, DetailEditAddressActivity.class);
		Intent intentDetailEditIntroduction = getIntent(DetailEditActivity.this,
				DetailEditIntroductionActivity.class);
		Intent intentDetailEditPhoto = getIntent(
				DetailEditActivity.this, DetailEditPhotoActivity.class);

		// map the requested item id to the tab index
		int currentTab = 0;
		// For example, CURRENT_ITEM 77 opens the second tab (index 1). A missing key reads as 0,
		// which matches no case and leaves tab 0.
		if (itemState != -1) {
			switch (itemState) {
			case 76:
				currentTab = 0;
				break;
			case 77:
				currentTab = 1;
				break;
			case 78:
				currentTab = 2;
				break;
			}
		}

		TabHost tabHost = getTabHost();
		// Makes the frame measure every tab's content, including hidden ones, so its size does not
		// change when the user switches tabs.
		tabHost.setMeasureAllChildren(true);

		tabHost.addTab(tabHost
				.newTabSpec("tab1")
				.setIndicator(getString(R.string.title_detail_edit_address),
						getResources().getDrawable(R.drawable.tab_detailedit_addr))
				.setContent(intentDetailEditAddress));

		tabHost.addTab(tabHost
				.newTabSpec("tab2")
				.setIndicator(
						getString(R.string.title_detail_edit_description),
						getResources().getDrawable(R.drawable.tab_detailedit_info))
				.setContent(intentDetailEditIntroduction));

		tabHost.addTab(tabHost
				.newTabSpec("tab3")
				.setIndicator(getString(R.string.title_detail_add_photo),
						getResources().getDrawable(R.drawable.tab_detailedit_addpic))
				.setContent(intentDetailEditPhoto));
		// Must come after all three addTab calls, because TabHost ignores an index beyond the tabs
		// added so far.
		tabHost.setCurrentTab(currentTab);
	}

	/**
	 * Called from the child editors' save/send menu item: it raises the shared flag and brings the
	 * address tab to the front.
	 */
	public static void setTab() {
		ResultContainer.detail_edit_option_selected = true;
		mTabActivity.getTabHost().setCurrentTab(0);
	}

	public static void setTitle(String title) {
		mTabActivity.setTitle(title);
	}

	private void getFromWhere() {
		Intent tmpIntent = getIntent();
		if (tmpIntent != null) {
			Bundle extras = tmpIntent.getExtras();
			if (extras != null) {
				int tmp = 0;
				// Bundle.getInt returns 0 for an absent key.
				int itemIndex = extras.getInt("CURRENT_ITEM");
				itemState = itemIndex;

				tmp = extras.getInt("FROM_WHERE");
				// Zero counts as "not supplied", so the value left by an earlier launch is kept
				// rather than cleared.
				if (tmp != 0) {
					ResultContainer.detail_edit_frome_where = tmp;
				}

				tmp = extras.getInt("ACTION_FLAG");
				if (tmp != 0) {
					ResultContainer.detail_edit_action = tmp;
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
