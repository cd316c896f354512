/*
 * Static helpers for the navigation screens: integer ceiling division, decoding image bytes to a
 * Drawable, turning null-like strings into empty ones, float point geometry, and mapping a heading
 * onto one of 36 image slots.
 */
package com.ellaza.android.navigation;

import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.FloatMath;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class Tools {

	/**
	 * Divides and rounds up for positive inputs: ceil(7, 3) gives 2 + 1 = 3 because 7 % 3 is 1,
	 * and ceil(6, 3) gives 2. factor must be non-zero.
	 */
	public static int ceil(int source, int factor) {
		int tmp = source % factor;
		if (tmp != 0) {
			return ((source / factor) + 1);
		} else {
			return (source / factor);
		}
	}

	/**
	 * 将二进制转换成Drawable
	 * 
	 * @param buff
	 *            二进制
	 * @return Drawable
	 */
	public static final Drawable byteToDrawable(byte[] buff) {
		Drawable Image = null;
		// buff must be non-null because the stream is built outside the try; a decoding failure
		// returns null instead of throwing.
		InputStream inputStream = new BufferedInputStream(new ByteArrayInputStream(buff));
		try {
			String srcName = "drawable";
			Image = Drawable.createFromStream(inputStream, srcName);
		} catch (Exception e) {
			Image = null;
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (Exception e) {
				inputStream = null;
			}
		}
		return Image;
	}

	public static String formatStr(String str) {
		// Both null and the literal text "null" become an empty string.
		if (str == null || "null".equals(str)) {
			return "";
		}

		return str;
	}

	/**
	 * 获取两点连线的角度(度). 两点横坐标相同时返回90或270.
	 */
	public static double toAngle(float fromX, float fromY, float toX, float toY) {
		// Results lie in [0, 360): from (0,0) to (1,-1), x rises and y falls, so the angle is 360
		// - 45 = 315. Identical points give 90.
		double nAngle = 90.0;
		if (fromX != toX) {
			double nX = Math.abs(fromX - toX);
			double nY = Math.abs(fromY - toY);
			if (toX >= fromX) {
				if (toY >= fromY) {
					nAngle = Math.atan(nY / nX) / Math.PI * 180.0;
				} else {
					nAngle = 360.0 - (Math.atan(nY / nX) / Math.PI * 180.0);
				}
			} else {
				if (toY >= fromY) {
					nAngle = 180.0 - (Math.atan(nY / nX) / Math.PI * 180.0);
				} else {
					nAngle = 180.0 + (Math.atan(nY / nX) / Math.PI * 180.0);
				}
			}
		} else {
			if (toY < fromY) {
				nAngle = 270.0;
			}
		}
		return nAngle;
	}

	public static float distance(float x1, float y1, float x2, float y2) {
		float x = x1 - x2;
		float y = y1 - y2;
		return FloatMath.sqrt((x * x) + (y * y));
	}

	public static PointF getCenterPoint(float x1, float y1, float x2, float y2) {
		return new PointF(x2 + (x1 - x2) / 2, y2 + (y1 - y2) / 2);
	}

	public static int angle2ImageID(int angle) {
		// Shifts by 90 and wraps once each way, so a single wrap covers inputs from -450 to 629.
		// Each 10 degrees is one slot. For example, 265 becomes 355, and 35.5 rounds to 36, which
		// wraps to slot 0, so results run from 0 to 35.
		int tmpOri = angle + 90;
		if (tmpOri < 0) {
			tmpOri = tmpOri + 360;
		}
		if (tmpOri >= 360) {
			tmpOri = tmpOri - 360;
		}
		int nRe = (int) Math.round(tmpOri / 10.0);
		if (nRe == 36) {
			nRe = 0;
		}
		return nRe;
	}
}
