/*
 * Holds one track's metadata: start and end times, name, file name, start and end points, length,
 * and a bounding box kept as an android.graphics.Rect.
 */
package com.ellaza.android;

import android.graphics.Rect;

public class TrackInfo 
{
	public String startTime;
	public String endTime;
	public String name;
	public String filename;
	public Point startPos;
	public Point endPos;
	public int length;
	public Rect boundingBox;
	
	public TrackInfo(String _startTime, String _endTime, String _name, String _filename, int _startPosX, int _startPosY,
			int _endPosX, int _endPosY, int _length, int left, int top, int right, int bottom)
    {
		startTime = _startTime;
		endTime = _endTime;
		name = _name;
		filename = _filename;
		startPos = new Point(_startPosX, _startPosY);
		endPos = new Point(_endPosX, _endPosY);
		length = _length;
		// The bounds go into Rect as left, top, right, bottom, and Rect does not reorder them, so
		// a swapped pair gives a negative width or height.
		boundingBox = new Rect(left, top, right, bottom);
    }

}
