/*
 * Plain holder of a rectangle's left, top, right and bottom edges as public integer fields.
 */
package com.ellaza.android;

/**
 * 地图坐标矩形
 */
public class MRect {
	public int mLeft;
	public int mTop;
	public int mRight;
	public int mBottom;
}
