package com.ellaza.android;

import java.util.Vector;

/**
 * 换乘查询返回数据对象
 */
public class BusChangeInfo {
	private POIObject orig;										// 起点
	private POIObject decs;										// 终点
	private String transferInfo;								// 换乘返回信息
	private Vector<POIObject> transferStep;						// 站点列表
	private String shortInfo;									// 换乘摘要
	private int transferNum;									// 公交换乘次数
	private double distance;									// 步行距离
	private Vector<Vector<Point>> latlon;						// 经过的点列表必须一起用两个Vector才能显示换乘的每一跳
	private String link;										// 换乘详细信息字符串

	/**
	 * 返回换乘查询结果类对象
	 *
	 * @param res 换乘结果类对象
	 * @return 返回换乘查询结果类对象
	 */
	public static BusChangeInfo cloneInfo(BusChangeInfo res) {
		// Shallow copy: the new object shares the same POIObject, Vector and String references, so
		// editing transferStep or latlon through either object changes both. A null res throws
		// NullPointerException.
		BusChangeInfo info = new BusChangeInfo();

		info.orig = res.orig;
		info.decs = res.decs;
		info.transferInfo = res.transferInfo;
		info.shortInfo = res.shortInfo;
		info.transferStep = res.transferStep;
		info.transferNum = res.transferNum;
		info.distance = res.distance;
		info.latlon = res.latlon;
		info.link = res.link;

		return info;
	}

	/**
	 * 设置起点
	 *
	 * @param _orig 起点
	 * @return void
	 */
	public void setOrig(POIObject _orig) {
		orig = _orig;
	}

	/**
	 * 获取起点信息
	 *
	 * @return 返回起点信息
	 */
	public POIObject getOrig() {
		return orig;
	}

	/**
	 * 设置终点信息
	 *
	 * @param _decs 终点
	 * @return void
	 */
	public void setDecs(POIObject _decs) {
		decs = _decs;
	}

	/**
	 * 获取终点信息
	 *
	 * @return 返回终点信息
	 */
	public POIObject getDecs() {
		return decs;
	}

	/**
	 * 设置公交信息
	 *
	 * @param _transferInfo 公交信息
	 * @return void
	 */
	public void setTransferInfo(String _transferInfo) {
		transferInfo = _transferInfo;
	}

	/**
	 * 获取公交信息
	 *
	 * @return 返回公交信息
	 */
	public String getTransferInfo() {
		return transferInfo;
	}

	/**
	 * 设置换乘列表
	 *
	 * @param _transferStep 换乘列表
	 * @return void
	 */
	public void setTransferStep(Vector<POIObject> _transferStep) {
		// Stores the caller's Vector itself, not a copy, so later changes by the caller show
		// through getTransferStep.
		transferStep = _transferStep;
	}

	/**
	 * 获取换乘列表
	 *
	 * @return 返回换乘列表
	 */
	public Vector<POIObject> getTransferStep() {
		return transferStep;
	}

	/**
	 * 设置摘要概要
	 *
	 * @param _shortInfo 摘要信息
	 * @return void
	 */
	public void setShortInfo(String _shortInfo) {
		shortInfo = _shortInfo;
	}

	/**
	 * 获取摘要概要
	 *
	 * @return 返回摘要概要
	 */
	public String getShortInfo() {
		return shortInfo;
	}

	/**
	 * 设置公交换乘次数
	 *
	 * @param _transferNum 公交换乘次数
	 * @return void
	 */
	public void setTransferNum(int _transferNum) {
		transferNum = _transferNum;
	}

	/**
	 * 获取公交换乘次数
	 *
	 * @return 返回公交换乘次数
	 */
	public int getTransferNum() {
		return transferNum;
	}

	/**
	 * 设置行程距离
	 *
	 * @param _distance 行程距离
	 * @return void
	 */
	public void setDistance(double _distance) {
		// No unit conversion happens here; the value is returned exactly as stored.
		distance = _distance;
	}

	/**
	 * 获取行程距离
	 *
	 * @return 返回行程距离
	 */
	public double getDistance() {
		return distance;
	}

	/**
	 * 设置经纬度坐标点信息
	 *
	 * @param _latlon 经纬度坐标点信息
	 * @return void
	 */
	public void setLatlon(Vector<Vector<Point>> _latlon) {
		// Keeps the reference as given; getLatlon returns this same nested Vector.
		latlon = _latlon;
	}

	/**
	 * 获取经纬度坐标点信息
	 *
	 * @return 返回经纬度坐标点信息
	 */
	public Vector<Vector<Point>> getLatlon() {
		return latlon;
	}

	/**
	 * 设置换乘详细信息
	 *
	 * @param _link 换乘详细信息
	 * @return void
	 */
	public void setLink(String _link) {
		link = _link;
	}

	/**
	 * 获取换乘详细信息
	 *
	 * @return 返回换乘详细信息
	 */
	public String getLink() {
		return link;
	}
}
