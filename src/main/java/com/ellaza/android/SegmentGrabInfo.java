/*
 * Stores an intersection point with a direction value and two distances, forward and backward; the
 * private constructor is its only initializer.
 */
package com.ellaza.android;

public class SegmentGrabInfo 
{
	public Point intersection;
	public int intersectionDir;
	public int disForward;
	public int disBackward;
	
	private SegmentGrabInfo(int x, int y,int _intersectionDir,int _disForward,int _disBackward )
	{
		intersection = new Point(x,y);
		intersectionDir = _intersectionDir;
		disForward = _disForward;
		disBackward = _disBackward;
	}

}
