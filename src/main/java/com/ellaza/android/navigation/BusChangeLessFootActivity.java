package com.ellaza.android.navigation;

/**
 * 换乘方案 (少步行): 与 BusChangeActivity 相同, 方案类型 2。
 */
public class BusChangeLessFootActivity extends BusChangeActivity {

	@Override
	protected int getSearchType() {
		return 2;
	}
}
