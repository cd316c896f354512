/*
 * Keeps one receiver registered for connectivity broadcasts on the application context. Building
 * the instance registers it, and destroy unregisters it and clears the shared instance. When a
 * broadcast reports no connectivity, it releases the mobile network feature it names and ignores
 * any failure.
 */
package com.ellaza.android.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * 网络连接状态广播接收(单例)
 */
public class ConnectedReceiver extends BroadcastReceiver {

	private static ConnectedReceiver mInstance;
	private Context mContext;
	private ConnectivityManager mConnMgr;

	private ConnectedReceiver(Context context) {
		mContext = context.getApplicationContext();
		mConnMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		mContext.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public static synchronized ConnectedReceiver getInstance(Context context) {
		// A new receiver is built when none exists or when the given context's application context
		// is a different object; the comparison is by reference.
		if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
			mInstance = new ConnectedReceiver(context);
		}
		return mInstance;
	}

	public ConnectivityManager getConnectivityManager() {
		return mConnMgr;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
			stopUsingNetworkFeature();
		}
	}

	/** 停止使用移动网络的附加功能 */
	public void stopUsingNetworkFeature() {
		try {
			mConnMgr.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableMMS");
		} catch (Exception e) {
			// Android 6.0起不再支持
		}
	}

	public void destroy() {
		// Locks the class object, which is the same monitor the static synchronized getInstance
		// uses, so clearing and re-creating cannot interleave.
		synchronized (ConnectedReceiver.class) {
			mContext.unregisterReceiver(this);
			mInstance = null;
		}
	}
}
