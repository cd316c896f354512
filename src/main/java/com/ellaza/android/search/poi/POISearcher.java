/*
 * Declares the point-of-interest searches: by id, by label near a position, by keyword with paging
 * and optional postcode and address, near a given POI, and two parameterless queries, plus
 * registration of the SearcherListener each request uses.
 */
package com.ellaza.android.search.poi;

import com.ellaza.android.search.SearcherListener;

public interface POISearcher {

	public void setOnResultListener(SearcherListener l);

	public void searchPoiById(String nid, String q);

	public void searchPoiByLabel(String poiName, int lat, int lon);

	public void searchPoiByKeyword(String keyword, String q, int mlat, int mlon, int pn,  int pz);

	public void searchPoiByKeyword(String keyword, String q, int mlat,
								   int mlon, int pn, int pz,  String postCode, String address);

	public void searchNearPoiByLatLon(String keyword, String q, String poiId,
			int mlat, int mlon, int pn, int pz);

	public void searchNearInfoType();

	public void searcherPoiCommonKeyword();
}
