/*
 * to4bytes writes an int low byte first, and byte2Int reads a whole array back the same way.
 */
package com.ellaza.android.tools;

/**
 * 字节数组与整数的转换(小端字节序, 有符号)
 */
public class ByteArrayUtil {

	/** 2或4字节转int */
	public static int byte2Int(byte[] b) {
		return com.ellaza.android.search.util.ByteArrayUtil.toInt(b, 0, b.length);
	}

	public static byte[] to4bytes(int n) {
		return new byte[] { (byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24) };
	}
}
