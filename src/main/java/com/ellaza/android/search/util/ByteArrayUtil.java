/*
 * Reads len bytes at off as a little-endian int whose last byte carries the sign.
 */
package com.ellaza.android.search.util;

/**
 * 字节数组转整数(小端字节序, 有符号)
 */
public class ByteArrayUtil {

	public static int toInt(byte[] b, int off, int len) {
		int n = b[off + len - 1];
		for (int i = len - 2; i >= 0; i--) {
			n = (n << 8) | (b[off + i] & 0xFF);
		}
		return n;
	}
}
