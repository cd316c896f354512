package com.ellaza.android.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 通用数据表 "settings" 的定义
 */
public final class Settings implements BaseColumns {

	/**
	 * settings 的 authority
	 */
	public static final String AUTHORITY = "com.ellaza.android.provider.Settings";

	/**
	 * The content URI for the settings table.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/settings");

	/**
	 * The mime type of the settings directory.
	 */
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.mapbar.settings";

	/**
	 * The mime type of a single settings item.
	 */

	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.mapbar.settings";

	/**
	 * The default sort order for this table
	 */
	public static final String DEFAULT_SORT_ORDER = "type DESC";

	/**
	 * The state of the settings item
	 */
	public static final String STATE = "state";

	/**
	 * The type of the settings
	 */
	public static final String TYPE = "type";

	/**
	 * (保留1) 预留
	 */
	public static final String RESERVED1 = "reserved1";

}
