/*
 * Returns a fixed tag string whatever context is passed in.
 */
package com.ellaza.android.location;

import android.content.Context;

/**
 * 网络访问通行证(请求头maptag)
 */
public class MapTags {

	public static String pop(Context context) {
		return "mapbar";
	}
}
