/*
 * Public-field holder pairing a bus line's name and info with its ordered stops and points.
 */
package com.ellaza.android.navigation.datamodel;

import com.ellaza.android.Point;

import java.util.Vector;

public class BusLine {
	public String name;
	public String info;
	public Vector<BusStop> stops;
	public Vector<Point> drawPts;
} // BusLine
