/*
 * Static helpers. Several forward straight to Tools, the tools Utils class or DataAnalysis. The
 * rest format dates and durations, read a whole text file, and check or clean phone number
 * strings. The only shared state is one SimpleDateFormat used by getTime.
 */
package com.ellaza.android.navigation;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import android.content.Context;

import com.ellaza.android.navigation.datamodel.DataAnalysis;

/**
 * 通用工具
 */
public class Utils {

	/**
	 * One instance is shared by every getTime call and uses the default locale and time zone.
	 */
	private static SimpleDateFormat mTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public static String formatStr(String str) {
		return Tools.formatStr(str);
	}

	public static boolean isStrAvail(String str) {
		return com.ellaza.android.tools.Utils.isStrAvail(str);
	}

	public static String formatKM(int dis) {
		return com.ellaza.android.tools.Utils.formatKM(dis);
	}

	public static int getLocationNum(String str) {
		return DataAnalysis.getLocationNum(str);
	}

	public static Calendar formatDate(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return c;
	}

	public static String getTime(long time) {
		return mTimeFormat.format(new Date(time));
	}

	/** 时间(秒): x天x小时x分x秒 */
	public static String formatTimeCN(int seconds, Context context) {
		// Example: 90061 seconds gives 1 day, 1 hour, 1 minute and 1 second. 3600 gives only the
		// hour part, because zero parts are skipped.
		int[] values = { seconds / 86400, seconds / 3600 % 24, seconds / 60 % 60, seconds % 60 };
		int[] units = { R.string.utils_day, R.string.utils_hour, R.string.utils_minute, R.string.utils_second };
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			// The seconds part is still written when nothing came before it, so an input of 0
			// yields "0" plus the second unit instead of an empty string.
			if (values[i] > 0 || (i == 3 && sb.length() == 0)) {
				sb.append(values[i]).append(context.getString(units[i]));
			}
		}
		return sb.toString();
	}

	public static String getStringFromTXTFile(File file) {
		try {
			DataInputStream dis = new DataInputStream(new FileInputStream(file));
			// The buffer is sized from file.length(), so the whole file is read in one go and
			// decoded as UTF-8. Any failure, including a missing file, returns null.
			byte[] buf = new byte[(int) file.length()];
			dis.readFully(buf);
			dis.close();
			return new String(buf, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/** 逗号分隔的号码串只含号码字符 */
	public static boolean availWholePhoneNum(String nums) {
		// Digits, plus, minus, parentheses, spaces and commas are accepted in any order, so
		// "010-1234, +86 139" passes. Null and the empty string fail.
		return nums != null && nums.matches("[0-9+\\-() ,]+");
	}

	/** 去掉号码中的空格、横线、括号, 无号码返回null */
	public static String availPhoneNum(String num) {
		if (num == null) {
			return null;
		}
		num = num.replaceAll("[\\s\\-()]", "");
		// Example: "(010) 123-45" becomes "01012345". A string made only of separators returns
		// null.
		return num.length() > 0 ? num : null;
	}

	public static boolean availMulPhoneNum(String num) {
		// A single number: an optional leading plus, then digits only, with no separators.
		return num != null && num.matches("\\+?[0-9]+");
	}
}
