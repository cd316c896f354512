/*
 * Builds a tab host with a single keyword-search tab that hosts SearchKeywordActivity, selected as
 * tab 0.
 */
package com.ellaza.android.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.ellaza.android.navi.activity.MTabActivity;

/**
 * 搜索选项卡: 关键字搜索 (CURRENT_ITEM 5)。FROM_WHERE 记入 search_from_where。
 */
public class SearchActivity extends MTabActivity {
	private static final String TAG = "SearchActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		Bundle bundle = getIntent().getExtras();
		// Missing extras, or FROM_WHERE 0 (getInt's default for an absent key), leave
		// search_from_where unchanged, so the earlier origin is kept.
		if (bundle != null && bundle.getInt("FROM_WHERE") != 0) {
			ResultContainer.search_from_where = bundle.getInt("FROM_WHERE");
		}
		Intent intentKeyword = getIntent(this, SearchKeywordActivity.class);
		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("tab1")
				.setIndicator(getString(R.string.title_search_keyword),
						getResources().getDrawable(R.drawable.search))
				.setContent(intentKeyword));
		tabHost.setCurrentTab(0);
	}
}
