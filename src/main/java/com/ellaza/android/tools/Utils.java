/*
 * Thin display helpers that mostly delegate to Tools classes and add unit suffixes.
 */
package com.ellaza.android.tools;

import com.ellaza.android.navigation.Tools;

/**
 * 显示用的格式化工具
 */
public class Utils {

	public static String formatStr(String str) {
		return Tools.formatStr(str);
	}

	public static boolean isStrAvail(String str) {
		return str != null && str.trim().length() > 0;
	}

	public static int angle2ImageID(int angle) {
		return Tools.angle2ImageID(angle);
	}

	/** 距离(米): 850米, 1.5公里 */
	public static String formatKM(int dis) {
		// The suffix switches at 1000: 999 gets 米 and 1000 gets 公里. The numeric part comes from
		// formatKM.
		return com.ellaza.android.search.util.Tools.formatKM(dis) + (dis < 1000 ? "米" : "公里");
	}

	/** 距离(米): 850m, 1.5km */
	public static String formatKMen(int dis) {
		return com.ellaza.android.search.util.Tools.formatKM(dis) + (dis < 1000 ? "m" : "km");
	}

	/** 时间(秒): h:mm */
	public static String formatTime(int seconds) {
		// Seconds round up to whole minutes: 3900 s becomes 65 min, shown as "1:05", and 1 s
		// already counts as one minute.
		int min = (seconds + 59) / 60;
		return min / 60 + ":" + (min % 60 < 10 ? "0" : "") + min % 60;
	}
}
