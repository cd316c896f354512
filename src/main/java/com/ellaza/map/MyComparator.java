/*
 * Orders SortObject values by ascending mDis and prints both distances on every comparison.
 */
package com.ellaza.map;

import java.util.Comparator;

public class MyComparator implements Comparator<Object> {

	public int compare(Object c1, Object c2) {
		SortObject poi1 = (SortObject) c1;
		SortObject poi2 = (SortObject) c2;
		System.out.println(poi1.mDis + "," + poi2.mDis);
		return poi1.mDis < poi2.mDis ? -1 : (poi1.mDis > poi2.mDis ? 1 : 0);
	}
}
