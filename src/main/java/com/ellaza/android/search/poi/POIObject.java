/*
 * Mutable holder for one search result: text fields, integer coordinates, a float distance and
 * comment score, and integer counts. Setters store values as given with no checks, and unset
 * fields read back as null or 0.
 */
package com.ellaza.android.search.poi;

/**
 * 检索结果POI
 */
public class POIObject {

	private String name;
	private String type;
	private String address;
	private String telephone;
	/**
	 * date is kept as a string and not parsed, so whatever format the caller stores comes back
	 * unchanged.
	 */
	private String date;
	private String detail;
	/**
	 * lon and lat are ints, so a caller must pass coordinates already scaled to whole numbers.
	 */
	private int lon;
	private int lat;
	private String link;
	private String nid;
	private String city;
	/**
	 * distance is a float while the coordinates are ints; nothing in this class derives one from
	 * the other.
	 */
	private float distance;
	private String direction;
	/**
	 * commentCent and commentCount are set independently; no average or total is computed from
	 * them.
	 */
	private float commentCent;
	private int commentCount;
	private int totalCount;
	/**
	 * isStation is an int rather than a boolean, so the meaning of its values is left to callers.
	 */
	private int isStation;
	private int lineCount;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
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

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getNid() {
		return nid;
	}

	public void setNid(String nid) {
		this.nid = nid;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public float getCommentCent() {
		return commentCent;
	}

	public void setCommentCent(float commentCent) {
		this.commentCent = commentCent;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getIsStation() {
		return isStation;
	}

	public void setIsStation(int isStation) {
		this.isStation = isStation;
	}

	public int getLineCount() {
		return lineCount;
	}

	public void setLineCount(int lineCount) {
		this.lineCount = lineCount;
	}

}
