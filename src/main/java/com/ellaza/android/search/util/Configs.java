/*
 * Holds the log switch, request path prefixes and the server base address, decoded once at class
 * load by Tools.decryptString.
 */
package com.ellaza.android.search.util;

public class Configs {

	public final static boolean isPrintLog=true;

	public final static String SERVER_ADDRESS = Tools.decryptString("");
	
	public final static String DRIVER_SEARCH = "route/?gb=02";
	public final static String BUS_SEARCH = "bus/?gb=02";
	public final static String HOT_SEARCH = "search/?gb=02";

}
