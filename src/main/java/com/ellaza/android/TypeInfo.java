/*
 * Holds a name and three integers. The constructor takes them in the order name, num, no_num,
 * offset and assigns each to the field of the same name.
 */
package com.ellaza.android;

public class TypeInfo 
{
	public String name;
	public int no_num;
	public int offset;
	public int num;
	
	public TypeInfo(String name,int num,int no_num,int offset)
	{
		this.num = num;
		this.name = name;
		this.offset = offset;
		this.no_num = no_num;
	}

}
