package com.ellaza.android;

import java.util.Vector;

/**
 * 公交信息类
 */
public class BusLineInfo {
	private String name;
	private String link;
	private String detail;
	private Vector<Point> latlons;
	private double distance;

	public BusLineInfo() {
	}

	/**
	 * 设置公交信息名称
	 * @param _name 公交信息名称
	 * @return void
	 */
	public void setName(String _name) {
		name = _name;
	}

	/**
	 * 获取公交信息名称
	 * @return 返回公交信息名称
	 */
	public String getName() {
		return name;
	}

	/**
	 * 设置公交信息链接
	 * @param _link 公交信息链接
	 * @return void
	 */
	public void setLink(String _link) {
		link = _link;
	}

	/**
	 * 获取公交信息链接
	 * @return 返回公交信息链接
	 */
	public String getLink() {
		return link;
	}

	/**
	 * 设置公交信息详细描述
	 * @param _detail 公交信息详细描述
	 * @return void
	 */
	public void setDetail(String _detail) {
		detail = _detail;
	}

	/**
	 * 获取公交信息详细描述
	 * @return 返回公交信息详细描述
	 */
	public String getDetail() {
		return detail;
	}

	/**
	 * 设置公交信息经纬度坐标点集合
	 * @param _latlons 公交信息经纬度坐标点集合
	 * @return void
	 */
	public void setLatlons(Vector<Point> _latlons) {
		// Holds the caller's Vector directly, so later changes to it are visible through
		// getLatlons.
		latlons = _latlons;
	}

	/**
	 * 获取公交信息经纬度坐标点集合
	 * @return 返回公交信息经纬度坐标点集合
	 */
	public Vector<Point> getLatlons() {
		return latlons;
	}

	/**
	 * An unset distance reads as 0.0, so zero cannot tell an unset line from a zero-length one.
	 */
	public void setDistance(double _distance) {
		distance = _distance;
	}

	public double getDistance() {
		return distance;
	}
}
