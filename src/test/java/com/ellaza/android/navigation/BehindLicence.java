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
		freshState();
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
		try {
			com.ellaza.android.gps.GpsManagerTest.reset(); // nor does the GPS state
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		ResultContainer.bNaviRunning = true;
		return jni;
	}

	/** The screens' and map's statics as a new process has them (the fresh engine has no route either). */
	private static void freshState() {
		ResultContainer.destroyAll();
		ResultContainer.mPOIObject = ResultContainer.mTmpPoi = ResultContainer.mOrigPoint = ResultContainer.mDecsPoint = null;
		ResultContainer.ctrPoint = null;
		ResultContainer.tmpPoiAction = -1;
		ResultContainer.hm_getTheWeather = null;
		ResultContainer.bLockMap = ResultContainer.alertNet = ResultContainer.isAnimationZoom = true;
		ResultContainer.mapRotate = ResultContainer.mapElevation = ResultContainer.cursorAngle = 0;
		ResultContainer.carRotate = 90;
		ResultContainer.zoomLevel = -1;
		ResultContainer.simSpeedPosition = 1.0f;
		ResultContainer.bShowGpsNotice = ResultContainer.isHomeKeyOn = ResultContainer.bHaveCallCenter = false;
		TMCSettingActivity.CONNECT_TIME = 0;
		ViaPointPlanActivity.Via_Points = null;
		ViaPointPlanActivity.Via_Point_Type = ViaPointPlanActivity.Via_Point_Index = -1;
		ViaPointPlanActivity.Via_Point_Ok = false;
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
