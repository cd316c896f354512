/*
 * Holds a computed route: way points, totals, remaining distance, a turn type, and start and end
 * positions wrapped as POIObject. The constructor builds both endpoint objects from raw
 * coordinates and names, and addWayPoint appends RouteWayPoint entries in call order.
 */
package com.ellaza.android;

import java.util.Vector;

public class RouteResultEx {
	public Vector<RouteWayPoint> vWayPoints;
	public int nTotalDistance;
	public int nTotalTime;
	public POIObject startPos = null;
	public POIObject endPos = null;
	public int distanceRemain;
	public int turnType;// 0，测距 1，默认，2，步行

	private RouteResultEx(int _nTotalDistance, int _nTotalTime, int startPos_x,
			int startPos_y, String startName, int endPos_x, int endPos_y,
			String endName, int _distanceRemain, int _turnType) {
		vWayPoints = new Vector<RouteWayPoint>();
		nTotalDistance = _nTotalDistance;
		nTotalTime = _nTotalTime;
		distanceRemain = _distanceRemain;
		turnType = _turnType;

		// Only lon, lat and name are set on the endpoints. The other POIObject fields keep their
		// defaults, so naviLon/naviLat stay -1 and getNaviPoint returns these same coordinates.
		startPos = new POIObject();
		startPos.setLon(startPos_x);
		startPos.setLat(startPos_y);
		startPos.setName(startName);

		endPos = new POIObject();
		endPos.setLon(endPos_x);
		endPos.setLat(endPos_y);
		endPos.setName(endName);
	}

	private void addWayPoint(int _lon, int _lat, int _distance,

	int _segmentIndex) {
		RouteWayPoint mRouteWayPoint = new RouteWayPoint(_lon, _lat, _distance,
				_segmentIndex);
		vWayPoints.addElement(mRouteWayPoint);
	}

	public class RouteWayPoint {
		public Point pos;
		public int distance;
		public int segmentIndex;

		public RouteWayPoint(int _lon, int _lat, int _distance,
				int _segmentIndex) {
			// The longitude is stored as the Point's first value and the latitude as its second.
			pos = new Point(_lon, _lat);
			distance = _distance;
			segmentIndex = _segmentIndex;
		}
	}
}
