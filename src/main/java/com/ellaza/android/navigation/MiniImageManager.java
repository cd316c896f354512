/*
 * Lists the .jpg files in the photo folder under the set path, newest first, as MiniImage objects
 * held in a static cache. getAllMiniImages builds the cache on its first call and returns that
 * same vector until setImagePath, deactivate or deleteMiniThumbData clears it, after which the
 * next call scans the folder again.
 */
package com.ellaza.android.navigation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

/**
 * 位置照片管理：扫描用户数据目录下photo/中的照片，缓存其缩略图（只在内存中）。
 */
public class MiniImageManager {
	private static String imagePath = null;
	private static Vector<MiniImage> images = null;

	public static void setImagePath(String path) {
		imagePath = path;
		images = null;
	}

	/** 照片目录，未设置用户数据目录时为null */
	public static String getPhotoDir() {
		// imagePath is used as given, so it must end with a separator for photo/ to name a
		// subfolder.
		return imagePath == null ? null : imagePath + "photo/";
	}

	/** 全部照片，新的在前；未设置目录时为null */
	public static Vector<MiniImage> getAllMiniImages() {
		if (images == null && imagePath != null) {
			Vector<MiniImage> v = new Vector<MiniImage>();
			File[] files = new File(getPhotoDir()).listFiles();
			if (files != null) {
				Arrays.sort(files, new Comparator<File>() {
					public int compare(File a, File b) {
						// A newer modification time sorts first, and equal times fall back to
						// reverse name order. The long difference is reduced to its sign rather
						// than cast, so large gaps cannot overflow an int.
						long d = b.lastModified() - a.lastModified();
						return d != 0 ? (d > 0 ? 1 : -1) : b.getName().compareTo(a.getName());
					}
				});
				for (File f : files) {
					if (f.isFile() && f.getName().toLowerCase().endsWith(".jpg")) {
						v.addElement(new MiniImage(f.getAbsolutePath()));
					}
				}
			}
			images = v;
		}
		return images;
	}

	public static MiniImage getMiniImage(int index) {
		Vector<MiniImage> v = getAllMiniImages();
		if (v == null || index < 0 || index >= v.size()) {
			return null;
		}
		return v.elementAt(index);
	}

	/** 丢弃缓存，下次重新扫描 */
	public static void deactivate() {
		images = null;
	}

	/** 缩略图只在内存中，删除即丢弃缓存 */
	public static void deleteMiniThumbData() {
		images = null;
	}

	/** 照片的缩略图；无照片时为占位图 */
	public static Bitmap miniThumbData(Context context, String path) {
		if (path == null) {
			return BitmapFactory.decodeResource(context.getResources(), R.drawable.no_photo);
		}
		return new MiniImage(path).getMiniBitmap();
	}
}
