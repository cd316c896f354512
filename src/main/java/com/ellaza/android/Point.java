package com.ellaza.android;

/**
 * 地图坐标点(经度x, 纬度y, 单位1/100000度), 也用作屏幕坐标
 */
public class Point extends android.graphics.Point {

	public Point() {
	}

	public Point(int x, int y) {
		super(x, y);
	}
}
