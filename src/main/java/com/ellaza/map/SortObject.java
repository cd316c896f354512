/*
 * Pairs a POI with its distance so that lists can be ordered by mDis.
 */
package com.ellaza.map;

import com.ellaza.android.POIObject;

public class SortObject{
	int mDis;
	POIObject mPoi;
	public SortObject(int dis, POIObject poi){
		mDis = dis;
		mPoi = poi;
	}
}
