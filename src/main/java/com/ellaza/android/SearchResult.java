/*
 * Holds a list of POIObject search hits and a total count. addItem drops entries that have no
 * usable position or name, and passes the text fields through Utils.formatStr before storing them.
 */
package com.ellaza.android;

import com.ellaza.android.navigation.Utils;

import java.util.Vector;

public class SearchResult {
	private Vector<POIObject> vPois;
	private int totalCount;

	public SearchResult() {
		vPois = new Vector<POIObject>();
	}
	
	private SearchResult(int _totalCount) {
		vPois = new Vector<POIObject>();
		totalCount = _totalCount;
	}
	
	/**
	 * Keeps the given vector itself, so later changes to it show in this result. A null vector
	 * makes getTotalCount fall back to the stored total.
	 */
	public SearchResult(int _totalCount, Vector<POIObject> _vPois) {
		totalCount = _totalCount;
		vPois = _vPois;
	}

	private void addItem(int _type, int _lon, int _lat, int _naviLon,
			int _naviLat, String _name, String _address, String _phone,
			int _favID, String _regionName, String typeName, String detai, String teamName,
			String photoPath) {
		// Hits with a zero coordinate or a null name are dropped silently. The name is the only
		// text field not passed through formatStr.
		if (_lon == 0 || _lat == 0 || _name == null) {
			return;
		}
		POIObject poiObj = new POIObject();
		poiObj.setType(_type);
		poiObj.setLon(_lon);
		poiObj.setLat(_lat);
		// Navigation coordinates are stored as given; POIObject falls back to lon/lat when they
		// are not positive.
		poiObj.setNaviLon(_naviLon);
		poiObj.setNaviLat(_naviLat);
		poiObj.setName(_name);
		poiObj.setAddress(Utils.formatStr(_address));
		poiObj.setPhone(Utils.formatStr(_phone));
		poiObj.setFavID(_favID);
		poiObj.setRegionName(Utils.formatStr(_regionName));
		poiObj.setTypeName(Utils.formatStr(typeName));
		poiObj.setDetail(Utils.formatStr(detai));
		poiObj.setTeamName(Utils.formatStr(teamName));
		poiObj.setPhotoPath(Utils.formatStr(photoPath));
		vPois.addElement(poiObj);
	}

	public void setTotalCount(int _totalCount) {
		totalCount = _totalCount;
	}

	public int getTotalCount() {
		// Whenever the list exists, the result is its size rather than the stored total, so
		// setTotalCount matters only when vPois is null.
		return vPois != null ? vPois.size() : totalCount;
	}

	public Vector<POIObject> getPOIs() {
		return vPois;
	}
}
