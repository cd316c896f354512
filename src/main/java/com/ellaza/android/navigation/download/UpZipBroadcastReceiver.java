/*
 * Handles the unzip broadcast from the download thread and calls upZip on the NaviDataDownload
 * held by DownLoadManager.
 */
package com.ellaza.android.navigation.download;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UpZipBroadcastReceiver extends BroadcastReceiver {
	 public static final String BROADCAST_ACTION = "com.ellaza.rsf.upzip"; 
	 public static final String BROADCAST_CATEGORY = "mapbarTargetPackage"; 
	 private final String targetPackage = "com.ellaza.android";
	 @Override
	 public void onReceive(Context context, Intent intent) {
		 // Unzipping runs in the registered NaviDataDownload, only when the PendingIntent's
		 // package starts with targetPackage.
		 NaviDataDownload activity = DownLoadManager.getmNaviActivity();
	     PendingIntent pi = intent.getParcelableExtra(UpZipBroadcastReceiver.BROADCAST_CATEGORY); 
	     // The PendingIntent's target package names its creator, so a missing extra or a foreign
	     // sender does nothing.
	     if (pi != null && pi.getTargetPackage().startsWith(targetPackage)) {      
	    	 activity.upZip();
	     }
	 }  
}
