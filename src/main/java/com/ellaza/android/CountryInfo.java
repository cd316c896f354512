package com.ellaza.android;

public class CountryInfo {
	/**
	 * -1 marks an object built by the no-argument constructor, which also leaves mName and
	 * mDefaultCtrPoint null.
	 */
	public int mIndex = -1;
	public int mDefaultLanguage;
	public int mGeodeticSystem;
	public boolean isLeftHandTraffic;
	public String mName;
	public Point mDefaultCtrPoint;
	public String mDirName;
	
	public CountryInfo() {}
	
	
	/**
	 * CountryInfo 构造函数
	 * 
	 * @param index 国家ID
	 * @param defaultLanguage 国家默认语言
	 * @param geodeticSystem 国家默认参照系统
	 * @param isLeftHandTraffic
	 * @param name
	 * @param dirName
	 * @param lon
	 * @param lat
	 */
	public CountryInfo(int index, int defaultLanguage, int geodeticSystem, boolean isLeftHandTraffic, String name, String dirName, int lon, int lat) {
		mIndex = index;
		mDefaultLanguage = defaultLanguage;
		mGeodeticSystem = geodeticSystem;
		this.isLeftHandTraffic = isLeftHandTraffic;
		mName = name;
		mDirName = dirName;
		// Longitude first, then latitude.
		mDefaultCtrPoint = new Point(lon, lat);
	}

}
