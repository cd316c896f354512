/*
 * Mutable holder for three groups of strings: province, city and area; the poi fields; and the
 * road fields. It also holds integer distances and coordinates. Each setter simply overwrites its
 * field, so a partly filled result reads null for missing strings and 0 for missing numbers.
 */
package com.ellaza.android.search.geocode;

/**
 * 逆地理编码结果
 */
public class InverseGecodeObject {

	private String province;
	private String city;
	private String area;
	private String poiDirection;
	private String type;
	private String poiArea;
	private String poiCity;
	private String poiName;
	private String poiAddress;
	private String roadName;
	private String roadDirection;
	/**
	 * Direction and level are kept as strings, so any comparison or sorting on them is textual.
	 */
	private String roadLevel;
	/**
	 * distance sits beside the poi fields and roadDistance beside the road fields; the two are set
	 * separately, and nothing keeps them in step.
	 */
	private int distance;
	private int roadDistance;
	/**
	 * lon and lat are ints, so any fractional coordinate must reach them already scaled to a
	 * whole-number unit.
	 */
	private int lon;
	private int lat;

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getPoiDirection() {
		return poiDirection;
	}

	public void setPoiDirection(String poiDirection) {
		this.poiDirection = poiDirection;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPoiArea() {
		return poiArea;
	}

	public void setPoiArea(String poiArea) {
		this.poiArea = poiArea;
	}

	public String getPoiCity() {
		return poiCity;
	}

	public void setPoiCity(String poiCity) {
		this.poiCity = poiCity;
	}

	public String getPoiName() {
		return poiName;
	}

	public void setPoiName(String poiName) {
		this.poiName = poiName;
	}

	public String getPoiAddress() {
		return poiAddress;
	}

	public void setPoiAddress(String poiAddress) {
		this.poiAddress = poiAddress;
	}

	public String getRoadName() {
		return roadName;
	}

	public void setRoadName(String roadName) {
		this.roadName = roadName;
	}

	public String getRoadDirection() {
		return roadDirection;
	}

	public void setRoadDirection(String roadDirection) {
		this.roadDirection = roadDirection;
	}

	public String getRoadLevel() {
		return roadLevel;
	}

	public void setRoadLevel(String roadLevel) {
		this.roadLevel = roadLevel;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public int getRoadDistance() {
		return roadDistance;
	}

	public void setRoadDistance(int roadDistance) {
		this.roadDistance = roadDistance;
	}

	public int getLon() {
		return lon;
	}

	public void setLon(int lon) {
		this.lon = lon;
	}

	public int getLat() {
		return lat;
	}

	public void setLat(int lat) {
		this.lat = lat;
	}

}
