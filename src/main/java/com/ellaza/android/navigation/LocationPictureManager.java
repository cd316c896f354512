/*
 * Stores and unpacks location MMS packages as ZIP files under a user data folder, and builds new
 * packages from photos and a text note. setDirs must run before the other methods, because the
 * save and unpack paths are built from the static folders it sets.
 */
package com.ellaza.android.navigation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * 位置彩信的存取：彩信为ZIP，内含照片（文件名"经度_纬度_时间.jpg"）和文本ps.txt。
 */
public class LocationPictureManager {
	public static final String PS_NAME = "ps.txt";
	/** 下载的彩信ZIP目录 */
	public static String mmsDir = null;
	/** 彩信解压目录，以"/"结尾 */
	public static String mmsTempDir = null;

	/**
	 * The argument is joined without a separator, so it should end with one; e.g. "/sdcard/app/"
	 * gives "/sdcard/app/mms/" and "/sdcard/app/mms/temp/".
	 */
	public static void setDirs(String userdataPath) {
		mmsDir = userdataPath + "mms/";
		mmsTempDir = mmsDir + "temp/";
	}

	/** 保存彩信ZIP，返回其路径，失败返回null */
	public static String saveMMS2SD(byte[] zip) {
		try {
			new File(mmsDir).mkdirs();
			// The file name is the current time in milliseconds; any failure returns null.
			String path = mmsDir + System.currentTimeMillis() + ".zip";
			FileOutputStream out = new FileOutputStream(path);
			out.write(zip);
			out.close();
			return path;
		} catch (Exception e) {
			return null;
		}
	}

	/** 解压彩信到mmsTempDir，返回其中的照片，失败返回null */
	public static Vector<MiniImage> getMimiImageListFromZip(String path) {
		try {
			File temp = new File(mmsTempDir);
			// The temp folder is emptied first, so it only holds the package unpacked last.
			File[] old = temp.listFiles();
			if (old != null) {
				for (File f : old) {
					f.delete();
				}
			}
			temp.mkdirs();
			Vector<MiniImage> images = new Vector<MiniImage>();
			ZipInputStream zin = new ZipInputStream(new FileInputStream(path));
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				if (entry.isDirectory()) {
					continue;
				}
				// Entry paths are cut to the bare file name, so all files land directly in the
				// temp folder and equal names overwrite each other; ps.txt is extracted too, but
				// only .jpg files, in any letter case, are returned.
				String name = new File(entry.getName()).getName();
				FileOutputStream out = new FileOutputStream(mmsTempDir + name);
				copy(zin, out);
				out.close();
				if (name.toLowerCase().endsWith(".jpg")) {
					images.addElement(new MiniImage(mmsTempDir + name));
				}
			}
			zin.close();
			return images;
		} catch (Exception e) {
			return null;
		}
	}

	/** 将照片和文本打包为彩信ZIP */
	public static byte[] makeMMSZip(Vector<MiniImage> images, String text) throws Exception {
		// Unlike the other methods, this one lets exceptions through; a null text writes an empty
		// ps.txt.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ZipOutputStream zout = new ZipOutputStream(bos);
		for (MiniImage mi : images) {
			File f = new File(mi.getOrigImageName());
			zout.putNextEntry(new ZipEntry(f.getName()));
			InputStream in = new FileInputStream(f);
			copy(in, zout);
			in.close();
			zout.closeEntry();
		}
		zout.putNextEntry(new ZipEntry(PS_NAME));
		zout.write((text == null ? "" : text).getBytes("UTF-8"));
		zout.closeEntry();
		zout.close();
		return bos.toByteArray();
	}

	/**
	 * Copies until read returns no bytes, and closes neither stream; callers close them.
	 */
	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
	}
}
