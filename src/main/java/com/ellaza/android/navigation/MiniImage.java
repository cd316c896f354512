/*
 * Holds one photo file's path and the position parsed from its file name. On first request it
 * decodes a downscaled thumbnail and caches it in the object.
 */
package com.ellaza.android.navigation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * 位置照片：原图路径、缩略图及拍摄位置。<br>
 * 文件名为"经度_纬度_时间.jpg"（经纬度单位1/100000度）。
 */
public class MiniImage {
	private static final int THUMB_SIZE = 96;
	private String origImageName;
	private int longitude;
	private int latitude;
	private Bitmap miniBitmap;

	public MiniImage(String path) {
		origImageName = path;
		String[] parts = new File(path).getName().split("_");
		// If the name does not start with two integers separated by underscores, both coordinates
		// stay 0.
		try {
			longitude = Integer.parseInt(parts[0]);
			latitude = Integer.parseInt(parts[1]);
		} catch (Exception e) {
		}
	}

	public String getOrigImageName() {
		return origImageName;
	}

	public int getLongitude() {
		return longitude;
	}

	public int getLatitude() {
		return latitude;
	}

	public Bitmap getMiniBitmap() {
		if (miniBitmap == null) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(origImageName, opts);
			int scale = 1;
			// The sample size doubles while both sides would still be at least 96 after one more
			// halving. A 1000x800 image stops at 8, giving about 125x100.
			while (opts.outWidth / (scale * 2) >= THUMB_SIZE && opts.outHeight / (scale * 2) >= THUMB_SIZE) {
				scale *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = scale;
			miniBitmap = BitmapFactory.decodeFile(origImageName, opts);
		}
		return miniBitmap;
	}
}
