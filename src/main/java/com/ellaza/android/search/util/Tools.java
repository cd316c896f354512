/*
 * Supplies the string transforms the searchers apply to request parameters, plus a distance
 * formatter and a digit check. Two lookup tables, filled once in the static block before any
 * method runs, translate coordinate digits to and from characters; decryptString XOR-decodes
 * stored strings such as the server address.
 */
package com.ellaza.android.search.util;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Tools {

	/**
	 * Maps encoded characters back to digits.
	 */
	private static Hashtable<String, String> locationKey = new Hashtable<String, String>();

	/**
	 * Maps digits to their encoded characters.
	 */
	private static Hashtable<String, String> decryptionKey = new Hashtable<String, String>();
	static {
		locationKey.put("", "0");
		locationKey.put("", "1");
		locationKey.put("", "2");
		locationKey.put("", "3");
		locationKey.put("", "4");
		locationKey.put("", "5");
		locationKey.put("", "6");
		locationKey.put("", "7");
		locationKey.put("", "8");
		locationKey.put("", "9");

		decryptionKey.put("0", "");
		decryptionKey.put("1", "");
		decryptionKey.put("2", "");
		decryptionKey.put("3", "");
		decryptionKey.put("4", "");
		decryptionKey.put("5", "");
		decryptionKey.put("6", "");
		decryptionKey.put("7", "");
		decryptionKey.put("8", "");
		decryptionKey.put("9", "");

	}

	/**
	 * Percent-encodes as UTF-8 every character above 0xFF, spaces and '%'.
	 */
	public static String encodeUTF8(String args) {

		// Null yields ""; for example "a b" gives "a%20b". Every byte written as hex here is 0x20
		// or above, so toHexString always gives two digits and no zero padding is needed.
		if (args == null || args == "")
			return "";
		try {
			StringBuffer tmp_buffer = new StringBuffer(args.length() * 9);

			for (int i = 0; i < args.length(); i++) {
				char ch = args.charAt(i);
				if (ch > 255 || ch == ' ' || ch == '%') {
					byte[] b;
					b = String.valueOf(ch).getBytes("utf-8");
					for (int j = 0; j < b.length; j++) {
						tmp_buffer.append('%');
						tmp_buffer.append(Integer
								.toHexString(b[j] & 0xFF).toUpperCase());
					}
				} else {
					tmp_buffer.append(ch);
				}
			}
			return tmp_buffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String formatKM(int dis) {
		// Values under 1000 come back unchanged; larger ones are rounded to tenths of a thousand,
		// so 1234 gives 12 tenths and "1.2", and 2000 gives "2". From dis 999950 upward the tenths
		// are dropped, so 1000000 gives "1000".
		if (dis < 1000) {
			return dis + "";
		} else {
			double temp = dis * 10d / 1000d;
			int temp2 = (int) Math.round(temp);
			if (temp2 > 9999) {
				return temp2 / 10 + "";
			} else {
				if (temp2 % 10 == 0) {
					return temp2 / 10 + "";
				} else {
					return temp2 / 10d + "";
				}
			}
		}
	}

	public static boolean isNumeric(String str) {

		// Matches zero or more digits, so "" counts as numeric while signs and decimal points do
		// not.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (isNum.matches()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 *  Removes "+", "/", "?", "=", "*" and escapes "%", "#", "&" as
	 *  "%25", "%23", "%26" respectively
	 * 
	 */
	public static String characterFilter(String sPOI) {

		String poiRqutName = sPOI;

		// '%' is escaped before '#' and '&' so the "%23" and "%26" written afterwards are not
		// turned into "%2523"; a null input throws at the first indexOf.
		if (poiRqutName.indexOf("+") != -1) {

			poiRqutName = poiRqutName.replaceAll("\\+", "");
		}
		if (poiRqutName.indexOf("/") != -1) {

			poiRqutName = poiRqutName.replaceAll("/", "");
		}
		if (poiRqutName.indexOf("?") != -1) {

			poiRqutName = poiRqutName.replaceAll("\\?", "");
		}
		if (poiRqutName.indexOf("%") != -1) {

			poiRqutName = poiRqutName.replaceAll("%", "%25");
		}
		if (poiRqutName.indexOf("#") != -1) {

			poiRqutName = poiRqutName.replaceAll("#", "%23");
		}
		if (poiRqutName.indexOf("&") != -1) {

			poiRqutName = poiRqutName.replaceAll("&", "%26");
		}
		if (poiRqutName.indexOf("=") != -1) {

			poiRqutName = poiRqutName.replaceAll("=", "");
		}
		if (poiRqutName.indexOf("*") != -1) {

			poiRqutName = poiRqutName.replaceAll("\\*", "");
		}

		return poiRqutName;
	}

	public static int getLocationNum(String s) {
		try {
			StringBuffer buffer = new StringBuffer();

			for (int i = 0; i < s.length(); i++) {
				// A character missing from the table appends "null", which, like an empty or null
				// s, makes parsing fail and yields -1.
				buffer.append(locationKey.get(String.valueOf(s.charAt(i))));
			}

			return Integer.parseInt(buffer.toString());
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Encodes each digit of the number, padding numbers shorter than 8 digits.
	 */
	public static String getEncryptNum(int num) {
		StringBuffer buffer = new StringBuffer();
		String temp = String.valueOf(num);

		// Numbers shorter than eight characters first get one padding entry per missing digit, so
		// 1234 gets four; longer numbers are neither padded nor cut.
		if (temp.length() < 8) {
			int size = 8 - temp.length();
			for (int i = 0; i < size; i++) {
				buffer.append("");
			}
		}

		for (int i = 0; i < temp.length(); i++) {
			buffer.append(decryptionKey.get(String.valueOf(temp.charAt(i))));
		}

		return buffer.toString();

	}

	/**
	 * XORs each character with a repeating five-value key.
	 */
	public static String decryptString(String str) {
		char[] chars = str.toCharArray();
		int l = chars.length;
		// The key cycles by i % 5, so index 7 uses the third value; because XOR undoes itself,
		// passing the result through again restores the input.
		for (int i = 0; i < l; i++) {
			char c = 1;
			switch (i % 5) {
			case 0:
				c = 11;
				break;
			case 1:
				c = 96;
				break;
			case 2:
				c = 8;
				break;
			case 3:
				c = 106;
				break;
			case 4:
				c = 29;
				break;
			}
			chars[i] = (char) (chars[i] ^ c);
		}
		return new String(chars);
	}

}
