/*
 * Holds the constants shared by SuggestionProvider and its callers: the authority, a set of
 * integer kind codes, and, in Suggestion, the content URI, MIME types, default sort order and
 * column names. Because the provider builds its table, UriMatcher and projection map from these
 * names, renaming a column here changes the schema, and existing databases keep the old schema
 * unless DATABASE_VERSION is raised.
 */
package com.ellaza.android.navigation.service;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * suggestion数据库中表suggestion配置中心
 */
public final class SuggestionProviderConfigs {	
	/** ContentProvider授权名 */
	public static final String AUTHORITY = "com.ellaza.android.navigation.service.SuggestionProvider";  
	
	//  提示搜索关键字种类定义
	public static final int SUGGESTION_TYPE_SEARCH_KEY = 3;
	/**
	 * Kind codes run from 3 to 12 with no gaps.
	 */
	public static final int SUGGESTION_TYPE_WEATHER_CITY = 4;
	public static final int SUGGESTION_TYPE_SEARCH_KEY_STATIC = 5;
	public static final int SUGGESTION_TYPE_SEARCH_KEY_TRAINS = 6;	
	public static final int SUGGESTION_TYPE_SEARCH_KEY_SALES = 7;	
	public static final int SUGGESTION_TYPE_SEARCH_ROUND = 8;	
	public static final int SUGGESTION_TYPE_SEARCH_KEYWORD = 9;	
	public static final int SUGGESTION_TYPE_SEARCH_ROUTE = 10;
	public static final int SUGGESTION_TYPE_TUANGOU_KEY = 11;
	public static final int SUGGESTION_TYPE_DOWNLOAD = 12 ;	
	
	/**
	 * Suggestion表
	 */
	public static final class Suggestion implements BaseColumns {

		/**
		 * 不允许实例化
		 */
		private Suggestion() {
		}

		/**
		 * 常用URI内容对象定义
		 */
		public static final Uri CONTENT_URI = Uri
				.parse("content://" + AUTHORITY + "/suggestion");

		/**
		 * 内容类型对应于从一个表中返回的多条数据
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.mapbar.android.suggestion";

		/**
		 * 内容类型对应于从一个表中返回的一条数据项
		 */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.mapbar.android.suggestion";

		/**
		 * 默认排序方式定义（更新日期）
		 */
		public static final String DEFAULT_SORT_ORDER = "updatetime";

		/**
		 * 表中属性列名定义
		 */
		public static final String INDEX = "mark"; //种类（整型）
		/**
		 * These column names are used both in the provider's CREATE TABLE and in its projection
		 * map, so both must stay in step with them.
		 */
		public static final String KEYWORD = "keyword"; //搜索词（文本）
		public static final String USENUM = "num"; //调用次数(整型)
		public static final String LOCATION = "location"; //位置信息（文本+位置）
		public static final String PARENT_FLAG = "parentflag"; //上次使用的父类key（整型）
		public static final String UPDATE_TIME = "updatetime"; //更新时间（日期）
		/**
		 * 各列属性组合
		 */
		public static final String[] project = new String[] { Suggestion._ID,
				Suggestion.INDEX, Suggestion.KEYWORD,Suggestion.USENUM, Suggestion.LOCATION,
				Suggestion.PARENT_FLAG, Suggestion.UPDATE_TIME};
	}
}
