/*
 * The bus line screen with search type 2, which switches its title, hint, keyword, request and
 * parser to stations.
 */
package com.ellaza.android.navigation;

/**
 * 公交站点查询: 与线路查询同一界面, 结果为站点 (search_result_searchType 2)。
 */
public class SearchBusStationActivity extends SearchBusLineActivity {

	@Override
	protected int getSearchType() {
		return 2;
	}
}
