/*
 * Hosts two tabs, the services list and the personal centre, and picks the tab that opens first
 * from the CURRENT_ITEM extra. A non-zero FROM_WHERE is stored in more_from_where, which
 * MoreServicesActivity reads when going back.
 */
package com.ellaza.android.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.ellaza.android.navi.activity.MTabActivity;

/**
 * 更多：更多服务（CURRENT_ITEM 84）和个人中心（CURRENT_ITEM 83）两个Tab。
 * FROM_WHERE存于ResultContainer.more_from_where，Tab页按它返回。
 */
public class MoreActivity extends MTabActivity {

	private static final String TAG = "MoreActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		setTitle(R.string.title_more);
		int currentTab = 0;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Only 83 selects the second tab. Any other value, or no extras at all, opens the
			// services tab.
			if (extras.getInt("CURRENT_ITEM") == 83) {
				currentTab = 1;
			}
			int tmp = extras.getInt("FROM_WHERE");
			if (tmp != 0) {
				ResultContainer.more_from_where = tmp;
			}
		}
		Intent intentServices = getIntent(this, MoreServicesActivity.class);
		Intent intentPersonal = getIntent(this, PersonalCentreActivity.class);
		TabHost tabHost = getTabHost();
		// All children are measured, so both tab pages count toward the tab host's size.
		tabHost.setMeasureAllChildren(true);
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(getString(R.string.title_more_services),
				getResources().getDrawable(R.drawable.life)).setContent(intentServices));
		tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(getString(R.string.title_more_personalcentre),
				getResources().getDrawable(R.drawable.me_myfav_icon)).setContent(intentPersonal));
		tabHost.setCurrentTab(currentTab);
	}
}
