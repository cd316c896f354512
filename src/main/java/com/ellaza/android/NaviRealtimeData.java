/*
 * Snapshot of live navigation state: car position and heading, speed, current road, distances, the
 * next turn and a list of highway guide items. The private constructor fills the scalar fields;
 * addTurnInfo overwrites the single turn record in place, and addHighwayGuideItem appends to the
 * guide list.
 */
package com.ellaza.android;

import java.util.Vector;

/**
 * 导航实时数据
 */
public class NaviRealtimeData {

	/**
	 * Both nested classes are inner (non-static), so each instance belongs to an enclosing
	 * NaviRealtimeData and is created from within it.
	 */
	public class NaviTurnInfo {
		public int segId;
		public String nextRoadName;
		public int idxNextRoadName;
		public int length;
		public int distanceRemain;
		public int msgType;
		public int turnType;
		public int idExit;
		
		public Point monitorPos;
		public int cameraIconId;
		public int cameraDistance;
	}
	
	public class NaviHighwayGuideInfo {
		public int type;
		public int absDistance;
		public int distance;
		public String name;
	}
	
	public Point carPos = new Point();

	/** 
	 * 表示车标头首的朝向，使用方向角表示：将圆的坐标原点（正东方向）沿逆时针展开角度为 0，并以角度作为单位，
	 * 范围是 [0,360)。例如车头首朝向正东，carOri 为 0；朝向正北，carOri 为 90。
	 */
	public int carOri;
	
	public int carOriImgID;		// 0 -- 255
	
	public int speed; 
	public int suggestedSpeed;
	
	/**
	 * A single object, not a list; turnInfoNum is stored separately and is not derived from it.
	 */
	public NaviTurnInfo turnInfos = new NaviTurnInfo();
	public String roadName;
	public int idxRoadName;
	
	public int totalDistance;		
	public int distance; 
	public int curSegLength; 				

	public int turnInfoNum; 
	public Vector<NaviHighwayGuideInfo> vHighwayGuideInfo = new Vector<NaviRealtimeData.NaviHighwayGuideInfo>();
	
	public int deviation;
	public boolean isShowExpandView; 
	
	public NaviRealtimeData() {
	}
	
	private NaviRealtimeData(int carPos_x, int carPos_y, int _carOri, int _carOriImgID, int _speed, int _suggestedSpeed,
			String _roadName, int _idxRoadName, int _totalDistance, int _distance, int _curSegLength,int _turnInfoNum,
			int _deviation, boolean _isShowExpandView) {

		// carPos already exists from its field initializer, so the constructor sets its x and y
		// instead of creating a new Point.
		this.carPos.x = carPos_x;
		this.carPos.y = carPos_y;
		this.carOri = _carOri;
		this.carOriImgID = _carOriImgID;
		this.speed = _speed;
		this.suggestedSpeed = _suggestedSpeed;
		this.roadName = _roadName;
		this.idxRoadName = _idxRoadName;
		this.totalDistance = _totalDistance;
		this.distance = _distance;
		this.curSegLength = _curSegLength;
		this.turnInfoNum = _turnInfoNum;
		this.deviation = _deviation;
		this.isShowExpandView = _isShowExpandView;
	}
	
	/**
	 * Each call overwrites every field of the one turnInfos object, so after several calls only
	 * the last call's values remain; monitorPos gets a new Point each time.
	 */
	private void addTurnInfo(int _segId, String _nextRoadName, int _idxNextRoadName, int _length, int _distanceRemain,
			int _msgType, int _turnType, int _idExit, int _monitorPosX, int _monitorPosY, int _cameraIconId, int _cameraDistance) {
		turnInfos.segId = _segId;
		turnInfos.nextRoadName = _nextRoadName;
		turnInfos.idxNextRoadName = _idxNextRoadName;
		turnInfos.length = _length;
		turnInfos.distanceRemain = _distanceRemain;
		turnInfos.msgType = _msgType;
		turnInfos.turnType = _turnType;
		turnInfos.idExit = _idExit;
		turnInfos.monitorPos = new Point(_monitorPosX, _monitorPosY);
		turnInfos.cameraIconId = _cameraIconId;
		turnInfos.cameraDistance = _cameraDistance;
	}
	
	/**
	 * Entries build up in call order, and nothing here clears vHighwayGuideInfo.
	 */
	private void addHighwayGuideItem(int _type, int _absDistance, int _distance, String _name) {
		NaviHighwayGuideInfo guideInfo = new NaviHighwayGuideInfo();
		guideInfo.type = _type;
		guideInfo.absDistance = _absDistance;
		guideInfo.distance = _distance;
		guideInfo.name = _name;
		
		vHighwayGuideInfo.add(guideInfo);
	}
	
}
