/*
 * Stores countries in a Vector and keeps a Hashtable from each country ID to that country's
 * position in the Vector, so getCountryInfo finds an entry without scanning.
 */
package com.ellaza.android;

import java.util.Hashtable;
import java.util.Vector;

public class CountryContainer {
	
	private Vector<CountryInfo> vContainer;
	private Hashtable<Integer, Integer> ht_Countrys;
	
	private CountryContainer() {
		vContainer = new Vector<CountryInfo>();
		ht_Countrys = new Hashtable<Integer, Integer>();
	}
	
	private void addItem(int index, int defaultLanguage, int geodeticSystem, boolean isLeftHandTraffic, String name, String dirName,
			int lon, int lat) {
		// The map is written before the append, so vContainer.size() is the slot the new entry
		// will take; adding the same ID twice keeps both entries in the list but points the ID at
		// the later one.
		ht_Countrys.put(index, vContainer.size());
		vContainer.addElement(new CountryInfo(index, defaultLanguage, geodeticSystem, isLeftHandTraffic, name, dirName, lon, lat));
	}
	
	/**
	 * @return 获取国家数据的个数
	 */
	public int getTotalCount() {
		if(vContainer == null || vContainer.isEmpty()) {
			return 0;
		}
		
		return vContainer.size();
	}

	/**
	 * 获取国家信息
	 */
	public Vector<CountryInfo> getContainer() {
		return vContainer;
	}
	
	/**
	 * 获取国家信息
	 * @param index 国家ID
	 * @return 国家信息
	 */
	public CountryInfo getCountryInfo(int index) {
		return ht_Countrys.containsKey(index) ? vContainer.get(ht_Countrys.get(index)) : null;
	}
	
}
