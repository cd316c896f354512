/*
 * Plain holder for one route result: map centre and zoom, the full line path, distance, time, a
 * link string, a list of POI names, and the SegInfo steps, each with its own action, text, point,
 * path and time. Every setter stores the reference it is given without copying, so later changes
 * to a passed list show through.
 */
package com.ellaza.android.search.route;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public class RouteObject {

	private List<String> mRedPOIs;
	public List<String> getmRedPOIs() {
		return mRedPOIs;
	}

	public void setmRedPOIs(List<String> mRedPOIs) {
		this.mRedPOIs = mRedPOIs;
	}

	/**
	 * Unset numeric fields stay 0 and unset references stay null; nothing here checks that a route
	 * is complete.
	 */
	private int mLat;

	public int getMLat() {
		return mLat;
	}

	public void setMLat(int mlat) {
		this.mLat = mlat;
	}

	private int mLon;

	public int getMLon() {
		return this.mLon;
	}

	public void setMLon(int mlon) {
		this.mLon = mlon;
	}

	private int mZoomLevel;

	public int getMZoomLevel() {
		return this.mZoomLevel;
	}

	public void setMZoomLevel(int mzoomlevel) {
		this.mZoomLevel = mzoomlevel;
	}

	private List<SegInfo> vSegInfos;

	public void setSegInfos(List<SegInfo> segs) {
		this.vSegInfos = segs;
	}

	public List<SegInfo> getSegInfos() {
		return this.vSegInfos;
	}

	private ArrayList<Point> linePath;

	public void setLinePath(ArrayList<Point> path) {
		this.linePath = path;
	}

	public ArrayList<Point> getLinePath() {
		return this.linePath;
	}

	private String mLink;

	public void setLink(String results) {
		this.mLink = results;
	}

	public String getLink() {
		return this.mLink;
	}

	/**
	 * mDis is a double while mTime and SegInfo.time are int; this class does no unit conversion.
	 */
	private double mDis;

	public void setDis(double distance) {
		this.mDis = distance;
	}

	public double getDis() {
		return this.mDis;
	}

	private int mTime;

	public void setTime(int time) {
		this.mTime = time;
	}

	public int getTime() {
		return this.mTime;
	}

	public static class SegInfo {

		/**
		 * Only action and info are set here; time stays 0 and actPoint and path stay null until
		 * their setters run.
		 */
		public SegInfo(int mAction, String mInfo) {

			this.action = mAction;
			this.info = mInfo;

		}

		private int time;

		private int action;

		private String info;

		private Point actPoint;

		public Point getActPoint() {
			return actPoint;
		}

		public void setActPoint(Point point) {
			this.actPoint = point;
		}

		public int getTime() {
			return time;
		}

		public void setTime(int time) {
			this.time = time;
		}

		public int getAction() {
			return action;
		}

		public void setAction(int action) {
			this.action = action;
		}

		public String getInfo() {
			return info;
		}

		public void setInfo(String info) {
			this.info = info;
		}

		private ArrayList<Point> path;

		public ArrayList<Point> getPath() {
			return path;
		}

		public void setPath(ArrayList<Point> path) {
			this.path = path;
		}
	}
}
