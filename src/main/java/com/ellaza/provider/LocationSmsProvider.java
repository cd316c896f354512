/*
 * Serves one SQLite table through the content-provider interface, accepting a table URI and a
 * single-row URI that ends in a numeric id. For single-row calls, idWhere and idArgs fold the id
 * into the caller's where clause and arguments, so query, delete and update handle both URI forms
 * the same way. Query cursors watch the URI they were asked for. Delete and update always notify
 * observers, while insert notifies only when a row is added.
 */
package com.ellaza.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.ellaza.provider.LocationSms.Messages;

/**
 * 定位短信数据库提供类，对应LocationSms中的表、列和URI。
 */
public class LocationSmsProvider extends ContentProvider {

	private static final String DATABASE_NAME = "locationsms.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "messages";

	private static final int MESSAGES = 1;
	private static final int MESSAGE_ID = 2;
	/**
	 * Unmatched URIs give NO_MATCH, which each method turns into IllegalArgumentException. The #
	 * pattern accepts only a numeric path segment.
	 */
	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sUriMatcher.addURI(LocationSms.AUTHORITY, "messages", MESSAGES);
		sUriMatcher.addURI(LocationSms.AUTHORITY, "messages/#", MESSAGE_ID);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + Messages._ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT," + Messages.NUM + " TEXT,"
					+ Messages.NAME + " TEXT," + Messages.CONTENT + " TEXT," + Messages.DATE
					+ " INTEGER," + Messages.STATE + " INTEGER," + Messages.TYPE + " INTEGER,"
					+ Messages.OTHER + " TEXT);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Upgrading drops the table and all its rows before recreating it; no data is
			// migrated.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}

	private DatabaseHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	/**
	 * 单条URI时以_id参数限定where，其余参数附在其后
	 */
	private static String idWhere(String where) {
		// The id test comes first, and the caller's clause is parenthesised so its OR cannot
		// escape: "a=1 OR b=2" becomes "<id column>=? AND (a=1 OR b=2)". An empty or null clause
		// leaves only the id test.
		return Messages._ID + "=?" + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
	}

	private static String[] idArgs(Uri uri, String[] whereArgs) {
		int n = whereArgs == null ? 0 : whereArgs.length;
		String[] args = new String[n + 1];
		// Segment 1 is the id after "messages", and it goes first to match the leading ? from
		// idWhere. For messages/5 with args {"x"}, the result is {"5", "x"}.
		args[0] = uri.getPathSegments().get(1);
		if (n > 0) {
			System.arraycopy(whereArgs, 0, args, 1, n);
		}
		return args;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		if (TextUtils.isEmpty(sortOrder)) {
			// An empty or null sort order is replaced by the default, so both URI forms get the
			// class's default ordering.
			sortOrder = Messages.DEFAULT_SORT_ORDER;
		}
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor c;
		switch (sUriMatcher.match(uri)) {
		case MESSAGES:
			c = db.query(TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case MESSAGE_ID:
			c = db.query(TABLE_NAME, projection, idWhere(selection), idArgs(uri, selectionArgs),
					null, null, sortOrder);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Registering the cursor on the requested URI lets later notifyChange calls for that URI
		// reach it.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		switch (sUriMatcher.match(uri)) {
		case MESSAGES:
			return Messages.CONTENT_TYPE;
		case MESSAGE_ID:
			return Messages.CONTENT_ITEM_TYPE;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		if (sUriMatcher.match(uri) != MESSAGES) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// The values are copied, so adding a default date leaves the caller's object untouched;
		// null values become an empty set.
		ContentValues values = initialValues != null ? new ContentValues(initialValues)
				: new ContentValues();
		if (!values.containsKey(Messages.DATE)) {
			values.put(Messages.DATE, System.currentTimeMillis());
		}
		// Naming the content column lets SQLite insert a row even when values is empty. insert
		// returns -1 on failure, so only a positive id yields a URI.
		long rowId = mOpenHelper.getWritableDatabase().insert(TABLE_NAME, Messages.CONTENT, values);
		if (rowId > 0) {
			Uri noteUri = ContentUris.withAppendedId(Messages.CONTENT_URI, rowId);
			getContext().getContentResolver().notifyChange(noteUri, null);
			return noteUri;
		}
		return null;
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case MESSAGES:
			count = db.delete(TABLE_NAME, where, whereArgs);
			break;
		case MESSAGE_ID:
			count = db.delete(TABLE_NAME, idWhere(where), idArgs(uri, whereArgs));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Observers are notified even when count is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case MESSAGES:
			count = db.update(TABLE_NAME, values, where, whereArgs);
			break;
		case MESSAGE_ID:
			count = db.update(TABLE_NAME, values, idWhere(where), idArgs(uri, whereArgs));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
