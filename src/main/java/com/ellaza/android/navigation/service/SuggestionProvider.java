/*
 * Stores suggestion rows in one SQLite table of suggestion.db and serves them through content
 * URIs. A static UriMatcher maps ".../suggestion" to the whole table and ".../suggestion/<digits>"
 * to one row; any other URI throws IllegalArgumentException. Insert fills default column values,
 * update stamps the update time, and query sorts by update time when no order is given. Each write
 * notifies observers of the affected URI, and each query cursor watches its URI so it sees those
 * changes.
 */
package com.ellaza.android.navigation.service;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ellaza.android.navigation.service.SuggestionProviderConfigs.Suggestion;

import java.util.HashMap;

/**
 * suggestion表数据库提供类。 可对suggestion表进行增、删、改、查操作。
 */

public class SuggestionProvider extends ContentProvider {

	/*
	 * 数据库名定义
	 */
	private static final String DATABASE_NAME = "suggestion.db";

	/*
	 * 数据库版本号。请确保该版本号增大，提升其它版本兼容性问题
	 */
	private static final int DATABASE_VERSION = 2;

	/*
	 * 数据库表名定义
	 */
	private static final String SUGGESTION_TABLE_NAME = "table_suggestion";

	/*
	 * URI地址匹配类
	 */
	private static final UriMatcher sUriMatcher;

	/*
	 * 根据URI地址匹配数字常量定义
	 */
	private static final int SUGGESTION = 1;
	/**
	 * Codes returned by sUriMatcher: 1 for the table URI, 2 for a single-row URI.
	 */
	private static final int SUGGESTION_ID = 2;

	/*
	 * 各列字段映射（用于查询时转换）
	 */
	private static HashMap<String, String> suggestionProjectionMap;

	/**
	 * Creates the table on first open and rebuilds it on version change.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * 当数据库文件不存在时，只会被调用一次，进行数据库初始化。
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// _id INTEGER PRIMARY KEY aliases SQLite's rowid, so the id returned by insert is this
			// column. SQLite accepts any type name; by its affinity rules NUMBER and LOCATION get
			// NUMERIC affinity.
			db.execSQL("CREATE TABLE " + SUGGESTION_TABLE_NAME + " (" + Suggestion._ID + " INTEGER PRIMARY KEY,"
					+ Suggestion.INDEX + " NUMBER," + Suggestion.KEYWORD + " TEXT," + Suggestion.USENUM + " NUMBER,"
					+ Suggestion.LOCATION + " LOCATION," + Suggestion.PARENT_FLAG + " NUMBER,"
					+ Suggestion.UPDATE_TIME + " NUMBER);");
		}

		/**
		 * 数据库升级修改
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("DatabaseUpdate", "升级数据库，从版本" + oldVersion + " 升级到 " + newVersion + ", 该操作需要删除全部原有数据！");
			// Any version change drops the table, so every stored suggestion is lost.
			db.execSQL("DROP TABLE IF EXISTS " + SUGGESTION_TABLE_NAME);
			onCreate(db);
		}
	}

	/*
	 * 数据库辅助类对象
	 */
	private DatabaseHelper mOpenHelper;

	/**
	 * 删除指定的数据
	 */
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case SUGGESTION:
			count = db.delete(SUGGESTION_TABLE_NAME, where, whereArgs);
			break;

		case SUGGESTION_ID:
			// Segment 1 of "suggestion/7" is "7"; the # pattern guarantees digits. The filter
			// becomes "_id=7 AND (where)", or just "_id=7" when where is empty.
			String noteId = uri.getPathSegments().get(1);
			count = db.delete(SUGGESTION_TABLE_NAME, Suggestion._ID + "=" + noteId
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Observers are notified even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * 返回操作类型
	 */
	@Override
	public String getType(Uri uri) {
		switch (sUriMatcher.match(uri)) {
		case SUGGESTION:
			return Suggestion.CONTENT_TYPE;

		case SUGGESTION_ID:
			return Suggestion.CONTENT_ITEM_TYPE;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/**
	 * 插入数据
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		// Validate the requested uri
		// 如果匹配信息失败，返回异常
		if (sUriMatcher.match(uri) != SUGGESTION) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// 查看当前参数是否有值
		ContentValues values;
		if (initialValues != null) {
			// Works on a copy, so the caller's ContentValues is not changed.
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		// 查看当前各个参数是否赋值，没有赋默认值并插入数据库
		if (values.containsKey(Suggestion.INDEX) == false) {
			values.put(Suggestion.INDEX, 0);
		}
		if (values.containsKey(Suggestion.KEYWORD) == false) {
			values.put(Suggestion.KEYWORD, "");
		}

		if (values.containsKey(Suggestion.LOCATION) == false) {
			values.put(Suggestion.LOCATION, "");
		}

		if (values.containsKey(Suggestion.USENUM) == false) {
			values.put(Suggestion.USENUM, 1);
		}

		if (values.containsKey(Suggestion.PARENT_FLAG) == false) {
			values.put(Suggestion.PARENT_FLAG, -1);
		}

		if (values.containsKey(Suggestion.UPDATE_TIME) == false) {
			Long now = System.currentTimeMillis();
			values.put(Suggestion.UPDATE_TIME, now);
		}

		// 向数据库中插入数据
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// KEYWORD is the null-column hack; insert returns -1 on failure, which leads to the
		// SQLException below.
		long rowId = db.insert(SUGGESTION_TABLE_NAME, Suggestion.KEYWORD, values);

		// If the insert succeeded, the row ID exists.
		if (rowId > 0) {
			Uri smsUri = ContentUris.withAppendedId(Suggestion.CONTENT_URI, rowId);
			getContext().getContentResolver().notifyChange(smsUri, null);
			return smsUri;
		}

		// If the insert didn't succeed, then the rowID is <= 0. Throw an
		// exception.
		throw new SQLException("Failed to insert row into " + uri);
	}

	/**
	 * 初始化操作
	 */
	@Override
	public boolean onCreate() {
		// Only builds the helper; the database file is opened on the first getReadableDatabase or
		// getWritableDatabase call.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	/**
	 * 数据库查询
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		switch (sUriMatcher.match(uri)) {
		case SUGGESTION:
			qb.setTables(SUGGESTION_TABLE_NAME);
			// The identity map limits requested columns to the seven names in
			// suggestionProjectionMap.
			qb.setProjectionMap(suggestionProjectionMap);
			break;

		case SUGGESTION_ID:
			qb.setTables(SUGGESTION_TABLE_NAME);
			qb.setProjectionMap(suggestionProjectionMap);
			// Single-row queries add "_id=<n>" ANDed with the caller's selection.
			qb.appendWhere(Suggestion._ID + "=" + uri.getPathSegments().get(1));
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// If no sort order is specified use the default
		String orderBy;
		if (TextUtils.isEmpty(sortOrder)) {
			// Default is "updatetime" with no direction, which SQL sorts ascending, oldest first.
			orderBy = Suggestion.DEFAULT_SORT_ORDER;
		} else {
			orderBy = sortOrder;
		}

		// Get the database and run the query
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);

		// Tell the cursor what uri to watch, so it knows when its source data
		// changes
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	/**
	 * 更新数据
	 */
	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		// Mutates the caller's ContentValues to add the current time unless one was given.
		if (values.containsKey(Suggestion.UPDATE_TIME) == false) {
			Long now = System.currentTimeMillis();
			values.put(Suggestion.UPDATE_TIME, now);
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case SUGGESTION:
			count = db.update(SUGGESTION_TABLE_NAME, values, where, whereArgs);
			break;

		case SUGGESTION_ID:
			String noteId = uri.getPathSegments().get(1);
			count = db.update(SUGGESTION_TABLE_NAME, values, Suggestion._ID + "=" + noteId
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	static {
		// 构造sUriMatcher，可进行URI地址匹配，返回相应数字
		// 若直接对表进行操作，返回SUGGESTION；若对一行数据进行操作，返回SUGGESTION_ID；否则为不匹配
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(SuggestionProviderConfigs.AUTHORITY, "suggestion", SUGGESTION);
		sUriMatcher.addURI(SuggestionProviderConfigs.AUTHORITY, "suggestion/#", SUGGESTION_ID);

		// 构造suggestionProjectionMap，映射suggestion表中各个字段
		suggestionProjectionMap = new HashMap<String, String>();
		suggestionProjectionMap.put(Suggestion._ID, Suggestion._ID);
		suggestionProjectionMap.put(Suggestion.INDEX, Suggestion.INDEX);
		suggestionProjectionMap.put(Suggestion.KEYWORD, Suggestion.KEYWORD);
		suggestionProjectionMap.put(Suggestion.LOCATION, Suggestion.LOCATION);
		suggestionProjectionMap.put(Suggestion.USENUM, Suggestion.USENUM);
		suggestionProjectionMap.put(Suggestion.PARENT_FLAG, Suggestion.PARENT_FLAG);
		suggestionProjectionMap.put(Suggestion.UPDATE_TIME, Suggestion.UPDATE_TIME);
	}
}
