/*
 * Record for a saved point: an internal ID, integer longitude and latitude, a name, a city, a save
 * time and a description, all set by the private constructor and read as public fields.
 */
package com.ellaza.android;

/**
 *电子书上的点
 *
 */
public class EBookPoiObject {

	public int unPOIID;//导航内部ID
	
	public int unLongitude;//周边点的经度
	
	public int unLatitude;//周边点的纬度
	
	public String usPOIName;//点名称

	public String usDistrictName;//点的归属城市
	
	public String stSaveTime;//存储时间

	public String usDesc;//点的描述
	
	private EBookPoiObject(int _unPOIID, int _unLongitude, int _unLatitude,
			String _usPOIName, String _usDistrictName, String _stSaveTime, String _usDesc) {
		unPOIID = _unPOIID;
		unLongitude = _unLongitude;
		unLatitude = _unLatitude;
		usPOIName = _usPOIName;
		usDistrictName = _usDistrictName;
		stSaveTime = _stSaveTime;
		usDesc = _usDesc;
	}
}
