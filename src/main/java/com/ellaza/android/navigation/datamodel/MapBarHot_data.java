/*
 * Category tree node: nextLevelTypes holds children of this same type and is null until assigned.
 */
package com.ellaza.android.navigation.datamodel;

import java.util.Vector;

public class MapBarHot_data {
	public String name;
	public String code;
	public String detail;
	public String city;
	public Vector<MapBarHot_data> nextLevelTypes = null;
	public String hasMore;
}
