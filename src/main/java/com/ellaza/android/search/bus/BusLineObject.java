/*
 * Plain mutable holder for one bus line: five strings and six ints, each with a getter and setter
 * that store or return the value without checks. Nothing here fills it in, so callers set the
 * fields their data has and read the rest as their defaults.
 */
package com.ellaza.android.search.bus;

/**
 * 公交路线
 * 
 */
public class BusLineObject {

	private String type;

	private String detail;

	private String lineLatlon;

	private String link;
	
	private String turnDetail;

	/**
	 * Center coordinates default to -1, while level, lineLength and stationCount default to 0.
	 */
	private int centerLat = -1;

	private int centerLon = -1;

	private int level = 0;

	/**
	 * totalCount defaults to 1, not 0, so an object whose count was never set reports one.
	 */
	private int totalCount = 1;
	
	private int lineLength = 0;
	
	private int stationCount = 0;

	public int getLineLength() {
		return lineLength;
	}

	public void setLineLength(int lineLength) {
		this.lineLength = lineLength;
	}

	public int getStationCount() {
		return stationCount;
	}

	public void setStationCount(int stationCount) {
		this.stationCount = stationCount;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public String getTurnDetail() {
		return turnDetail;
	}

	public void setTurnDetail(String turnDetail) {
		this.turnDetail = turnDetail;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getLineLatlon() {
		return lineLatlon;
	}

	public void setLineLatlon(String lineLatlon) {
		this.lineLatlon = lineLatlon;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public int getCenterLat() {
		return centerLat;
	}

	public void setCenterLat(int centerLat) {
		this.centerLat = centerLat;
	}

	public int getCenterLon() {
		return centerLon;
	}

	public void setCenterLon(int centerLon) {
		this.centerLon = centerLon;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
