/*
 * Collects POI type entries as TermDataInfo items and reports a count that is never smaller than
 * the number of items added.
 */
package com.ellaza.android;

import java.util.Vector;

public class PoiTypeObject 
{
	private Vector<TermDataInfo> vType;
	private int count;
	
	public PoiTypeObject(){
		vType = new Vector<TermDataInfo>();
	}
	
	private PoiTypeObject(int _count)
	{
		vType = new Vector<TermDataInfo>();
		count = _count;
	}
	
	public void addItem(String _name,int _num,int _no_num,int _offset)
	{
		// The arguments are reordered: _no_num becomes arg1, _offset becomes arg2 and _num becomes
		// arg3.
		TermDataInfo ti = new TermDataInfo(_no_num,_offset,_num,_name);
		vType.addElement(ti);
	}
	
	public void setCount(int _count)
	{
		count = _count;
	}
	
	public int getCount(){
		// Raises the stored count to the list size when it is smaller, e.g. setCount(2) with five
		// items returns 5.
		count = count < vType.size() ? vType.size() : count;
		return count;
	}

	public Vector<TermDataInfo> getTypes(){
		return vType;
	}
}
