package com.ellaza.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * <P>
 * 定位短信类
 * </p>
 */
public final class LocationSms{
	/**
	 * Must match the authority the provider declares; CONTENT_URI below is built from it, so
	 * changing one without the other breaks every query.
	 */
	public static final String AUTHORITY = "com.ellaza.java.provider.locationSms";

	/**
	 * Column names here must match the provider's table. LocationSmsUtil also reads and writes
	 * type 2, which its own comments call MMS.
	 */
	public static final class Messages implements BaseColumns {
		/** 定位短信URI*/
		public static final Uri CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/messages");
		
		/**
	 	 * The MIME type of {@link #CONTENT_URI} providing a directory of messages.
	 	 */
		public static final String CONTENT_TYPE = 
			"vnd.android.cursor.dir/vnd.mapbar.message";
		
		/**
		 * The MIME type of a {@link #CONTENT_URI} sub-directory of a single message.
		 */
		public static final String CONTENT_ITEM_TYPE =
			"vnd.android.cursor.item/vnd.mapbar.message";				
		
	 	/********定位短信属性列**********/	 	
	 	/**号码**/
		public static final String NUM="number";
	
	 	/**姓名**/
		public static final String NAME="name";
		
		/**短信内容**/
		public static final String CONTENT="content";
	
		/**日期**/
		public static final String DATE="rec_date";
		
		/**短信状态，未读为0，已读为1**/		
		public static final String STATE="state";
		
		/**短信类型，发送为1，接收为0**/
		public static final String TYPE="type";
		
		/**其他**/
		public static final String OTHER="other";
		
		/**
	     * The default sort order for this table
	     */
	    public static final String DEFAULT_SORT_ORDER = "rec_date DESC";
	   
		/**
		 * Private so the holder of constants is never instantiated.
		 */
		private Messages() {
		}

	}
}
