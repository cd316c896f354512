/*
 * Stores three integers and a name, with bEffective starting true; PoiTypeObject.addItem fills the
 * integers from its no_num, offset and num arguments.
 */
package com.ellaza.android;

public class TermDataInfo 
{
	public int arg1;
	public int arg2;
	public int arg3;
	public String name;
	public boolean bEffective = true;
	
	public TermDataInfo(int _arg1,int _arg2,int _arg3,String _name)
	{
		arg1 = _arg1;
		arg2 = _arg2;
		arg3 = _arg3;
		name = _name;
	}

}
