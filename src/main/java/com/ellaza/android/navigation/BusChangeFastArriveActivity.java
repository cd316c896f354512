package com.ellaza.android.navigation;

/**
 * 换乘方案 (快速到达): 与 BusChangeActivity 相同, 方案类型 1。
 */
public class BusChangeFastArriveActivity extends BusChangeActivity {

	@Override
	protected int getSearchType() {
		return 1;
	}
}
