/*
 * Declares a city route query between two named points, with priority and tile size, plus listener
 * registration.
 */
package com.ellaza.android.search.route;

import com.ellaza.android.search.SearcherListener;

public interface RouteSearcher {

	public void setOnResultListener(SearcherListener l);

	public void searchRoute(String city, String origName, String destName,
			int oriLat, int oriLon, int dstLat, int dstLon, int priority,
			int tileHeight, int tileWidth);
}
