/*
 * Holds one TMC item (name, id, type, length, centre point and zoom), and maps a numeric code to a
 * localized label from a string array resource.
 */
package com.ellaza.android;

import android.content.Context;

import com.ellaza.android.navigation.R;

public class TMCDataObject {
	public String name;
	public long id;
	public int type;
	public int len;
	public Point mCtrPoint;
	public int mZoom;

	public static String getSpeed(int _type, Context context) {
		String tmc_speed[] = context.getResources().getStringArray(
				R.array.tmc_speed);
		// Codes 0 to 3 pick the matching array entry, and any other code, e.g. -1 or 7, gets entry
		// 0, so the resource array needs at least four entries.
		switch (_type) {
		case 0:
			return tmc_speed[0];
		case 1:
			return tmc_speed[1];
		case 2:
			return tmc_speed[2];
		case 3:
			return tmc_speed[3];
		default:
			return tmc_speed[0];
		}
	}

	public static String getType(int _type, Context context) {
		String tmc_type[] = context.getResources().getStringArray(
				R.array.tmc_type);
		// Same mapping as getSpeed, over the type array.
		switch (_type) {
		case 0:
			return tmc_type[0];
		case 1:
			return tmc_type[1];
		case 2:
			return tmc_type[2];
		case 3:
			return tmc_type[3];
		default:
			return tmc_type[0];
		}
	}
}
