/*
 * Collects city entries, each with an ID, name and state, plus a total given at construction.
 */
package com.ellaza.android;

import java.util.Vector;

public class TmcCityManager {
	public Vector<TmcCityInfo> vCitys;
	public int totalCount;

	private TmcCityManager(int _totalCount) {
		vCitys = new Vector<TmcCityInfo>();
		totalCount = _totalCount;
	}

	private void addItem(int _cityID, String _name, int _state) {
		// Entries with a null or empty name are skipped, and totalCount keeps its constructor
		// value either way.
		if (_name == null || "".equals(_name))
			return;
		TmcCityInfo mTmcCityInfo = new TmcCityInfo(_cityID, _name, _state);
		vCitys.addElement(mTmcCityInfo);
	}

	public class TmcCityInfo {
		public int cityID;
		public String name;
		public int state;

		public TmcCityInfo(int _cityID, String _name, int _state) {
			cityID = _cityID;
			name = _name;
			state = _state;
		}
	}
}
