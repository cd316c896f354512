/*
 * Holds one point of interest in public fields; every String except type starts empty, location
 * starts as two zeros, image as null and comments as an empty Vector.
 */
package com.ellaza.android.navigation.datamodel;

import java.util.Vector;

public class POI_data {
	public String type;
	public String name = "";
	public String address = "";
	public int[] location = { 0, 0 };
	public String phone = "";
	public String detail = "";
	public String hyperlink = "";
	public String other = "";
	public String city = "";
	public byte[] image = null; // 图片
	public String imgURL = "";
	public Vector<String> comments = new Vector<String>();
} // POI_data
