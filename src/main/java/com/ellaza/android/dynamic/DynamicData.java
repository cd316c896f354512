/*
 * Immutable pair of a page's Intent and its app type, handed to onSaveDynamicData when a service
 * page is created.
 */
package com.ellaza.android.dynamic;

import android.content.Intent;

/**
 * 动态页面的保存数据：页面的Intent及应用类型（1为Tab页）
 */
public class DynamicData {

	private Intent intent;
	private int appType;

	public DynamicData(Intent intent, int appType) {
		this.intent = intent;
		this.appType = appType;
	}

	public Intent getIntent() {
		return intent;
	}

	public int getAppType() {
		return appType;
	}
}
