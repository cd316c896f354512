/*
 * Keeps app settings in a SQLite table with one row per type key, holding state and reserved1, and
 * mirrors the state into static Configs fields. updateState writes a row and then the matching
 * field. init reads the known types back, with defaults for missing rows. key() gives
 * country-dependent types a separate row per country. The remaining methods apply settings to
 * resources, orientation and a screen wake lock.
 */
package com.ellaza.android.navigation;

import java.util.Locale;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.PowerManager;

import com.ellaza.android.Point;
import com.ellaza.android.provider.Settings;

/**
 * 设置项的保存与读取: 每个设置类型一行(type, state, reserved1), 同时更新Configs.SETTINGS_XXX
 */
public class SettingsUtils {

	private static PowerManager.WakeLock mWakeLock;

	private static class SettingsDb extends SQLiteOpenHelper {
		SettingsDb(Context context) {
			super(context, "settings.db", null, 1);
		}

		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE settings (" + Settings._ID + " INTEGER PRIMARY KEY," + Settings.TYPE
					+ " INTEGER," + Settings.STATE + " INTEGER," + Settings.RESERVED1 + " INTEGER)");
		}

		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/** 按国家保存的设置(最后中心点、语言)以国家序号区分 */
	private static int key(int type) {
		// Types 7, 23 and 24 are offset by 100 times the current country, e.g. type 23 with
		// country 2 uses key 223. Other types use their own number.
		return (type == 7 || type == 23 || type == 24) ? type + 100 * Configs.SETTINGS_COUNTRY : type;
	}

	public static void updateState(Context context, int type, int state, int reserved1) {
		ContentValues cv = new ContentValues();
		cv.put(Settings.TYPE, key(type));
		cv.put(Settings.STATE, state);
		cv.put(Settings.RESERVED1, reserved1);
		SQLiteDatabase db = new SettingsDb(context).getWritableDatabase();
		// Updates the row for the key and inserts one only when no row changed, so updateState
		// keeps at most one row per key.
		if (db.update("settings", cv, Settings.TYPE + "=?", new String[] { String.valueOf(key(type)) }) == 0) {
			db.insert("settings", null, cv);
		}
		db.close();
		// Configs is set with the raw type; types without a case, such as 7, are only stored.
		setField(type, state);
	}

	private static void setField(int type, int state) {
		switch (type) {
		case 0: Configs.SETTINGS_ROUTE = state; break;
		case 1: Configs.SETTINGS_TRACK = state; break;
		case 2: Configs.SETTINGS_MAPTYPE = state; break;
		case 3: Configs.SETTINGS_DAYTYPE = state; break;
		case 5: Configs.SETTINGS_CAMERA = state; break;
		case 11: Configs.SETTINGS_NAVI_SOUND = state; break;
		case 12: Configs.SETTINGS_HIDE_DISCLAIMER = state; break;
		case 13: Configs.SETTINGS_SHOW_EXPANDVIEW = state; break;
		case 15: Configs.SETTINGS_SCREEN_MODE = state; break;
		case 16: Configs.SETTINGS_ROUTE_DEFAULT = state; break;
		case 17: Configs.SETTINGS_WEATHER = state; break;
		case 19: Configs.SETTINGS_AITALK = state; break;
		case 20: Configs.SETTINGS_DATAUPDATE = state; break;
		case 21: Configs.SETTINGS_CMRUPDATE = state; break;
		case 22: Configs.SETTINGS_COUNTRY = state; break;
		case 23: Configs.SETTINGS_LANGUAGE = state; break;
		case 24: Configs.SETTINGS_LANGUAGE_TYPE = state; break;
		}
	}

	private static int[] read(SQLiteDatabase db, int type) {
		Cursor c = db.query("settings", new String[] { Settings.STATE, Settings.RESERVED1 }, Settings.TYPE + "=?",
				new String[] { String.valueOf(key(type)) }, null, null, Settings.DEFAULT_SORT_ORDER);
		// Returns {state, reserved1} of the first matching row, or null when none is stored.
		int[] r = c.moveToFirst() ? new int[] { c.getInt(0), c.getInt(1) } : null;
		c.close();
		return r;
	}

	/** 读出所有设置到Configs, 未保存的取默认值 */
	public static void init(Context context) {
		// types and defaults are parallel arrays. Country (22) is read first so the keys for 23
		// and 24 use the stored country. For example, type 15 with no row gets default 2, which
		// setRequestedOrientation maps to SCREEN_ORIENTATION_UNSPECIFIED.
		SQLiteDatabase db = new SettingsDb(context).getWritableDatabase();
		// 国家先读, 语言和最后中心点按国家取
		int[] types = { 22, 0, 1, 2, 3, 5, 11, 12, 13, 15, 16, 17, 19, 20, 21, 23, 24 };
		// 默认: 最快捷路线, 录制轨迹开启(0), 2D北向上, 自动昼夜, 屏幕随传感器
		int[] defaults = { 0, 1, 0, 2, 2, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0 };
		for (int i = 0; i < types.length; i++) {
			int[] r = read(db, types[i]);
			setField(types[i], r != null ? r[0] : defaults[i]);
		}
		Configs.SETTINGS_ROUTE_TEMP = Configs.SETTINGS_ROUTE;
		// Type 7 holds a point, with state as x and reserved1 as y, under the current country's
		// key. With no row the car point becomes null.
		int[] pt = read(db, 7);
		db.close();
		ResultContainer.mCarPoint = pt != null ? new Point(pt[0], pt[1]) : null;
	}

	public static void setLanguage(Context context) {
		Resources res = context.getResources();
		Configuration config = res.getConfiguration();
		// SETTINGS_LANGUAGE_TYPE indexes LANGUAGE_LOCALE directly, so it must already hold a valid
		// index, as init sets it.
		config.locale = new Locale(Configs.LANGUAGE_LOCALE[Configs.SETTINGS_LANGUAGE_TYPE]);
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	/** 字体不随系统设置缩放 */
	public static void updateConfiguration(Context context) {
		Resources res = context.getResources();
		Configuration config = res.getConfiguration();
		config.fontScale = 1.0f;
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	/** 0 竖屏, 1 横屏, 其他 随传感器 */
	public static void setRequestedOrientation(Activity activity) {
		activity.setRequestedOrientation(Configs.SETTINGS_SCREEN_MODE == 0 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				: Configs.SETTINGS_SCREEN_MODE == 1 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
						: ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	/** 屏幕常亮 */
	public static void startWakelock(Context context) {
		// Any held lock is released first, so repeated calls keep one lock. The PowerManager comes
		// from the application context.
		releaseWakelock();
		PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "navi");
		mWakeLock.acquire();
	}

	public static void releaseWakelock() {
		// Does nothing when no lock was made or it is no longer held.
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}
}
