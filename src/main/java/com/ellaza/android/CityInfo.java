/*
 * Plain record of one city: an ID, a level, flags, a position built from longitude and latitude,
 * and two names; neither constructor sets area.
 */
package com.ellaza.android;

import android.graphics.Rect;

/**
 * 城市信息
 */
public class CityInfo {
	public int worldID;
	public int level;
	public int flags;
	public Point pos;
	public Rect area;
	public String chsName;
	public String directoryName;
	
	private CityInfo(int _worldID, int _level, int _flags, int _lon, int _lat, String _chsName, String _directoryName)
	{
		this.worldID = _worldID;
		this.level = _level;
		this.flags = _flags;
		this.pos = new Point(_lon, _lat);
		this.chsName = _chsName;
		this.directoryName = _directoryName;
	}
	
	public CityInfo() {}
}
