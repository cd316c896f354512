/*
 * Collects TrackInfo entries: addItem passes its thirteen arguments unchanged to the TrackInfo
 * constructor and appends the result.
 */
package com.ellaza.android;

import java.util.Vector;

public class TrackManager 
{
	public Vector<TrackInfo> vTrackInfos;
	public int totalCount;

	private TrackManager(int _totalCount)
	{
		vTrackInfos = new Vector<TrackInfo>();
		// totalCount is the constructor value and addItem does not update it, so it can differ
		// from vTrackInfos.size().
		totalCount = _totalCount;
	}
	
	private void addItem(String _startTime, String _endTime, String _name, String _filename, int _startPosX, int _startPosY,
			int _endPosX, int _endPosY, int _length, int left, int top, int right, int bottom)
    {
		TrackInfo mTrackInfo = new TrackInfo(_startTime, _endTime, _name, _filename, _startPosX, _startPosY,
				_endPosX, _endPosY, _length, left, top, right, bottom);
		vTrackInfos.addElement(mTrackInfo);
    }
}
