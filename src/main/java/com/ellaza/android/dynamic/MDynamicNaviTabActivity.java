/*
 * Builds one tab per entry of the LINK extra. Each tab holds the list-page Intent from
 * obtainItemIntent, with that entry's title and link copied in.
 */
package com.ellaza.android.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.ellaza.android.navi.activity.MTabActivity;

/**
 * 动态服务的Tab页。LINK为 "标题@链接;标题@链接"，每项一个Tab，内容为obtainItemIntent()的列表页。
 */
public abstract class MDynamicNaviTabActivity extends MTabActivity {

	public abstract Intent obtainItemIntent();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String title = intent.getStringExtra("TITLE");
		if (title != null) {
			setTitle(title);
		}
		String link = intent.getStringExtra("LINK");
		// A null LINK gives no tabs. Entries are split on semicolons, so a link part cannot
		// contain one.
		String[] tabs = link == null ? new String[0] : link.split(";");
		TabHost tabHost = getTabHost();
		for (int i = 0; i < tabs.length; i++) {
			int d = tabs[i].indexOf("@");
			// Entries with no @ are skipped but still use up an index, so "A@x;B;C@y" gives the
			// tags tab0 and tab2.
			if (d == -1) {
				continue;
			}
			Intent item = obtainItemIntent();
			item.putExtra("TITLE", tabs[i].substring(0, d));
			item.putExtra("LINK", tabs[i].substring(d + 1));
			// Only the text before the first @ is the title. Everything after it, including
			// further @ signs, is the link.
			tabHost.addTab(tabHost.newTabSpec("tab" + i).setIndicator(tabs[i].substring(0, d)).setContent(item));
		}
		// MTabActivity不为本类注册，在此注册
		tabHost.setOnTabChangedListener(this);
	}

	/**
	 * Tab没有图标
	 */
	public boolean isExistIcon() {
		return false;
	}
}
