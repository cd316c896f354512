/*
 * Checks a text against an expected CRC32 checksum given as a hexadecimal string.
 */
package com.ellaza.android;

import java.util.zip.CRC32;

public class MUtils {

	/**
	 * 地图分享短信"[图吧服务]内容|crc"的校验: crc为内容(UTF-8)的CRC32十六进制
	 */
	public static boolean checkCRC(String content, String crc) {
		try {
			CRC32 c = new CRC32();
			c.update(content.getBytes("UTF-8"));
			// Long.toHexString gives lowercase hex with no leading zeros, so the match ignores
			// case and the spaces around crc.
			return Long.toHexString(c.getValue()).equalsIgnoreCase(crc.trim());
		} catch (Exception e) {
			// A null argument or an encoding error ends up here and yields false.
			return false;
		}
	}
}
