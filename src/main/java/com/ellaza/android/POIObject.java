/*
 * Holds one point of interest: map coordinates, an optional separate navigation coordinate pair,
 * display strings and coupon text, all behind the MPoiObject getter and setter contract.
 * Coordinates start at -1, and isEmpty treats 0 or -1 on either axis as having no position. The
 * navigation getters fall back to the plain coordinates when the navigation values are not
 * positive. setInfoFormAddress rewrites address and appends to detail, so calling it twice splits
 * the already split address again and appends the region suffix a second time. The two clonePOI
 * methods copy the core fields but not the coupon strings, isShowTip or dis.
 */
package com.ellaza.android;

import android.content.Context;

import com.ellaza.android.navigation.R;

public class POIObject extends MPoiObject {
	private int favID = -1;
	private int type = -1;
	/**
	 * -1 marks an unset coordinate, and isEmpty checks for it along with 0.
	 */
	private int lon = -1;
	private int lat = -1;
	/**
	 * A zero or negative navigation coordinate means the plain lon/lat is used instead.
	 */
	private int naviLon = -1;
	private int naviLat = -1;
	private String typeName = "";
	private String name = "";
	private String address = "";
	private String phone = "";
	private String regionName = "";
	private String detail = "";
	private String link = "";
	
	public String couponDetail = "";
	public String validInterval = "";
	public String couponPhone = "";
	public String couponContent = "";
	public String couponTitle = "";
	public String couponStart = "";
	public String couponEnd = "";
	public boolean isShowTip = false;
	/**
	 * Changed only through setDis and never copied by either clonePOI.
	 */
	private int dis = 0;
	
	// 图片路径
	public String photoPath;
	// 所属区间
	public String teamName;
	

	public POIObject() {

	}

	private POIObject(int _type, int _lon, int _lat, int _naviLon, int _naviLat, String _name, String _address, String _phone, int _favID, String _regionName, String _detail) {
		type = _type;
		lon = _lon;
		lat = _lat;
		naviLon = _naviLon;
		naviLat = _naviLat;
		name = _name;
		address = _address;
		phone = _phone;
		favID = _favID;
		regionName = _regionName;
		detail = _detail;
	}

	private POIObject(int _type, int _lon, int _lat, String _name, String _address, String _phone) {
		type = _type;
		lon = _lon;
		lat = _lat;
		name = _name;
		address = _address;
		phone = _phone;
	}
	
	@Override
	public void setFavID(int _favID) {
		favID = _favID;
	}

	@Override
	public int getFavID() {
		return favID;
	}

	@Override
	public void setType(int _type) {
		type = _type;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public void setLon(int _lon) {
		lon = _lon;
	}

	@Override
	public int getLon() {
		return lon;
	}

	public void setNaviLon(int _naviLon) {
		naviLon = _naviLon;
	}

	public int getNaviLon() {
		// A value of 0 or below falls back to lon per axis, e.g. naviLon 0 with lon 11630000 gives
		// 11630000.
		return naviLon <= 0 ? lon : naviLon;
	}

	public void setNaviLat(int _naviLat) {
		naviLat = _naviLat;
	}

	public int getNaviLat() {
		return naviLat <= 0 ? lat : naviLat;
	}

	@Override
	public void setLat(int _lat) {
		lat = _lat;
	}

	@Override
	public int getLat() {
		return lat;
	}

	@Override
	public void setName(String _name) {
		name = _name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setAddress(String _address) {
		address = _address;
	}

	@Override
	public String getAddress() {
		return address;
	}

	@Override
	public void setPhone(String _phone) {
		phone = _phone;
	}

	@Override
	public String getPhone() {
		// A null phone reads as an empty string, as do getRegionName and getTypeName, while
		// getName, getAddress and getDetail return the raw field.
		return phone == null ? "" : phone;
	}
	
	@Override
	public void setRegionName(String _regionName){
		regionName = _regionName;
	}
	
	@Override
	public String getRegionName(){
		return regionName == null ? "" : regionName;
	}

	@Override
	public String getDetail() {
		return detail;
	}

	@Override
	public void setDetail(String detail) {
		this.detail = detail;
	}

	@Override
	public String getLink() {
		return link;
	}

	@Override
	public void setLink(String link) {
		this.link = link;
	}

	@Override
	public void setTypeName(String _typeName) {
		this.typeName = _typeName;
	}

	@Override
	public String getTypeName() {
		return typeName == null ? "" : typeName;
	}
	
	@Override
	public void setInfoFormAddress(Context context) {
		
		// address holds "name\address\phone"
		if (address != null) {
			String[] strs = new String[] { "", "", "" };
			// The regex matches one literal backslash, so "A\B\C" splits into three parts, and
			// split drops trailing empty parts, so "A\B\" gives two.
			String[] infos = address.split("\\\\");
			
			// Fewer than three parts leave the remaining slots empty, e.g. "A\B" gives an empty
			// phone; more than three parts make arraycopy throw IndexOutOfBoundsException.
			System.arraycopy(infos, 0, strs, 0, infos.length);
			name = strs[0];
			address = strs[1];
			phone = strs[2];
		}

		// Appends the localized label and the region name to the current detail; a null detail is
		// written by StringBuffer.append as the text "null".
		if (regionName != null) {
			StringBuffer detailBuf = new StringBuffer();
			detailBuf.append(detail);
			detailBuf.append(
					context.getResources().getString(R.string.loc_message_exinfo))
					.append(regionName);
			detail = detailBuf.toString();
		}
		

	}
	
	@Override
	public String getCouponDetail(Context context) {
		StringBuffer coupon = new StringBuffer();
		// detail is trimmed only for this emptiness check, and a null detail throws here. Each
		// nonempty part becomes a labeled line ending in a newline.
		if (detail.trim().length() != 0) {
			coupon.append(context.getResources().getString(
					R.string.coupon_detial_detail)
					+ detail).append("\n");
		}
		if (validInterval.length() != 0) {
			coupon.append(context.getResources().getString(
					R.string.coupon_detial_validInterval)
					+ validInterval).append("\n");
		}
		if (couponStart.length() != 0) {
			coupon.append(context.getResources().getString(
					R.string.coupon_detial_couponStart)
					+ couponStart).append("\n");
		}
		if (couponEnd.length() != 0) {
			coupon.append(context.getResources().getString(
					R.string.coupon_detial_couponEnd)
					+ couponEnd).append("\n");
		}
		return coupon.toString();
	}

	@Override
	public boolean isEmpty() {
		// Either coordinate at 0 or at its -1 default counts as empty, so a real coordinate of 0
		// also reads as empty.
		return (lon == 0) || (lat == 0) || (lon == -1) || (lat == -1);
	}
	
	/**
	 * Returns a new object with the core fields, photoPath and teamName copied by reference; the
	 * coupon fields, isShowTip and dis keep their defaults.
	 */
	public static POIObject clonePOI(POIObject res) {
		POIObject poi = new POIObject();
		poi.name = res.name;
		poi.address = res.address;
		poi.detail = res.detail;
		poi.favID = res.favID;
		poi.lat = res.lat;
		poi.lon = res.lon;
		poi.naviLat = res.naviLat;
		poi.naviLon = res.naviLon;
		poi.link = res.link;
		poi.phone = res.phone;
		poi.regionName = res.regionName;
		poi.type = res.type;
		poi.typeName = res.typeName;

		poi.photoPath = res.photoPath;
		poi.teamName = res.teamName;

		return poi;
	}
	
	/**
	 * Same copy, but into the existing res2, which is returned; res2's coupon fields, isShowTip
	 * and dis are left as they were.
	 */
	public static POIObject clonePOI(POIObject res, POIObject res2) {
		res2.name = res.name;
		res2.address = res.address;
		res2.detail = res.detail;
		res2.favID = res.favID;
		res2.lat = res.lat;
		res2.lon = res.lon;
		res2.naviLat = res.naviLat;
		res2.naviLon = res.naviLon;
		res2.link = res.link;
		res2.phone = res.phone;
		res2.regionName = res.regionName;
		res2.type = res.type;
		res2.typeName = res.typeName;
		res2.photoPath = res.photoPath;
		res2.teamName = res.teamName;
		return res2;
	}
	
	@Override
	public Point getPoint(){
		// Uses the raw lon/lat, never the navigation pair.
		return new Point(lon, lat);
	}
	
	public Point getNaviPoint(){
		// Both navigation values must be positive: unlike getNaviLon/getNaviLat, which fall back
		// per axis, one non-positive value here sends both axes back to lon/lat.
		if(naviLon > 0 && naviLat > 0){
			return new Point(naviLon, naviLat);
			
		}else{
			return new Point(lon, lat);
		}
	}

	@Override
	public void setDis(int d){
		dis=d;
	}
	
	@Override
	public int getDis()
	{
		return dis;
	}

	public void setPhotoPath(String _photoPath) {
		photoPath = _photoPath;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setTeamName(String _teamName) {
		teamName = _teamName;
	}

	public String getTeamName() {
		return teamName;
	}

	@Override
	public void setCouponPhone(String _p) {
		couponPhone = _p;
	}

	@Override
	public void setCouponContent(String _c) {
		couponContent = _c;
	}
}
