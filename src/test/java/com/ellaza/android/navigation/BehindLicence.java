package com.ellaza.android.navigation;

import java.io.File;

import org.robolectric.shadows.ShadowEnvironment;

import android.content.Context;
import android.os.Environment;

import com.ellaza.android.MapbarJNI;

/** Leaves the state that the start leaves before a screen behind the licence opens: tests begin there. */
public final class BehindLicence {
	public static final int W = 480, H = 800;

	public static MapbarJNI enter(Context ctx) {
		freshEngine();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Configs.MAPBAR_DATA_PATH = new File(ctx.getFilesDir(), "mapbar").getPath() + "/";
		new File(Configs.MAPBAR_DATA_PATH).mkdirs();
		SettingsUtils.init(ctx);
		ResultContainer.SCREEN_WIDTH = W;
		ResultContainer.SCREEN_HEIGHT = H;
		MapbarJNI jni = MapbarJNI.getInstance(ctx);
		jni.init(null, W, H, Configs.MAPBAR_DATA_PATH, Configs.SETTINGS_COUNTRY, Configs.SETTINGS_LANGUAGE);
		ResultContainer.mMapImageRGB = new int[W * H];
		jni.initMap(ResultContainer.mMapImageRGB, W, H);
		String userdata = Configs.MAPBAR_DATA_PATH + jni.getCountryDir(Configs.SETTINGS_COUNTRY) + "/";
		MiniImageManager.setImagePath(userdata);
		LocationPictureManager.setDirs(userdata);
		ResultContainer.bNaviRunning = true;
		return jni;
	}

	/** A new engine, as a new process would load it: the stand-in's singleton does not outlive a test. */
	public static void freshEngine() {
		try {
			java.lang.reflect.Field f = MapbarJNI.class.getDeclaredField("sInstance");
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
