/*
 * Abstract contract that every point-of-interest type implements: paired getters and setters for
 * identity, location, distance and contact text, plus coupon setters and two methods that take an
 * Android Context.
 */
package com.ellaza.android;

import android.content.Context;

/**
 * POI 基类
 */
public abstract class MPoiObject {

	public abstract int getType();

	public abstract String getName();

	public abstract int getFavID();

	public abstract boolean isEmpty();

	/**
	 * Returns the platform android.graphics.Point, fully qualified, because an unqualified Point
	 * in this package resolves to the package's own Point type used by the other classes.
	 */
	public abstract android.graphics.Point getPoint();

	public abstract int getLon();

	public abstract int getLat();

	public abstract int getDis();

	public abstract String getRegionName();

	public abstract String getPhone();

	public abstract String getLink();

	public abstract String getAddress();

	public abstract String getDetail();

	public abstract String getTypeName();

	public abstract String getCouponDetail(Context context);

	public abstract void setDetail(String detail);

	public abstract void setAddress(String address);

	public abstract void setLink(String link);

	public abstract void setPhone(String phone);

	public abstract void setRegionName(String regionName);

	public abstract void setDis(int dis);

	public abstract void setLat(int lat);

	public abstract void setLon(int lon);

	public abstract void setTypeName(String typeName);

	public abstract void setType(int type);

	public abstract void setFavID(int favID);

	public abstract void setName(String name);

	public abstract void setCouponContent(String couponContent);

	public abstract void setCouponPhone(String couponPhone);

	public abstract void setInfoFormAddress(Context context);
}
