/*
 * Stores raw bytes as files in one directory and reads them back, one file per URL, named by the
 * hex MD5 of the URL's UTF-8 bytes. getInstance hands out one shared cache per absolute directory
 * path. Because of that, the synchronized loadData and saveData calls for one directory run one at
 * a time.
 */
package com.ellaza.android.net.cache;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.HashMap;

/**
 * 网络数据文件缓存: 每个url一个文件(文件名为url的MD5), 放在给定目录下
 */
public class HttpDataCache {

	private static HashMap<String, HttpDataCache> mInstances = new HashMap<String, HttpDataCache>();
	private File mDir;

	private HttpDataCache(File dir) {
		mDir = dir;
	}

	public static synchronized HttpDataCache getInstance(File dir) {
		HttpDataCache cache = mInstances.get(dir.getAbsolutePath());
		if (cache == null) {
			cache = new HttpDataCache(dir);
			mInstances.put(dir.getAbsolutePath(), cache);
		}
		return cache;
	}

	private File getFile(String url) throws Exception {
		byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : md5) {
			// OR-ing 0x100 forces three hex digits, and substring(1) drops the leading 1, so each
			// byte gives exactly two digits: 0x0A gives "10a" and then "0a". Every file name is 32
			// characters.
			sb.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1));
		}
		return new File(mDir, sb.toString());
	}

	/** 读取缓存, 没有时返回null */
	public synchronized Object loadData(String url) {
		try {
			File f = getFile(url);
			if (!f.exists()) {
				return null;
			}
			byte[] data = new byte[(int) f.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(f));
			in.readFully(data);
			in.close();
			return data;
		} catch (Exception e) {
			return null;
		}
	}

	public synchronized void saveData(String url, byte[] data) {
		try {
			mDir.mkdirs();
			FileOutputStream out = new FileOutputStream(getFile(url));
			out.write(data);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
