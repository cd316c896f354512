/*
 * Static wrapper that forwards a byte array to Tools.byteToDrawable and returns its Drawable.
 */
package com.ellaza.android.dynamic.widget;

import android.graphics.drawable.Drawable;

import com.ellaza.android.navigation.Tools;

public class ParamsManager {

	/**
	 * 将二进制转换成Drawable
	 */
	public static Drawable byteToDrawable(byte[] buff) {
		return Tools.byteToDrawable(buff);
	}
}
