/*
 * Holds a route as a list of InfoItem steps, together with a step count, total distance and total
 * time. Both the constructor and addItem are private.
 */
package com.ellaza.android;

import java.util.Vector;

public class RouteInfo 
{
	public Vector<InfoItem> vRouteInfos;
	public  int totalCount;
	public int nTotalDistance;
	public int nTotalTime;
	
	private RouteInfo(int _totalCount, int _nTotalDistance, int _nTotalTime)
	{
		vRouteInfos = new Vector<InfoItem>();
		totalCount = _totalCount;
		nTotalDistance = _nTotalDistance;
		nTotalTime = _nTotalTime;
	}
	
	private void addItem(int _segNo, int _action, String _segInfo, String _actionMeaning, int _distance, int _x, int _y)
	{
		// totalCount starts at the constructor value and grows by one per added item, so a nonzero
		// starting value is counted on top of the items.
		totalCount++;
		vRouteInfos.addElement(new InfoItem(_segNo, _action, _segInfo, _actionMeaning, _distance, _x, _y));
	}
	
	public class InfoItem
	{
		public int segNo;
		public int action;
		public String segInfo;
		public String actionMeaning;
		public int distance;
		public Point point;
		
		public InfoItem(int  _segNo, int _action, String _segInfo, String _actionMeaning, int _distance, int _x, int _y)
		{
			segNo = _segNo;
			action = _action;
			segInfo = _segInfo;
			actionMeaning = _actionMeaning;
			distance = _distance;
			// The two coordinates are stored as one Point, x first.
			point = new Point(_x, _y);			
		}
	}
}
