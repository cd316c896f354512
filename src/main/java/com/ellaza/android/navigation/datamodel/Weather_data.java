/*
 * Public String fields for one city's weather report; none has a default, so each starts null.
 */
package com.ellaza.android.navigation.datamodel;

public class Weather_data {
	public String city;
	public String getTime;
	public String fengli;
	public String qiwen;
	public String ziwaixian;
	public String state;
	public String img;
	public String imgName;
}
