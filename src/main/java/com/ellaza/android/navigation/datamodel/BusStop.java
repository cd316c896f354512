/*
 * Public-field holder for one stop's name, address, phone, position, type and lines text.
 */
package com.ellaza.android.navigation.datamodel;

import com.ellaza.android.Point;

public class BusStop {
	public String name;
	public String address;
	public String phone;
	public Point pt;
	public String type;
	public String lines;
} // BusStop
