/*
 * Copies page load progress into the activity's progress bar and the page title into the activity
 * title, and keeps the static ISLOADING flag up to date for other code.
 */
package com.ellaza.android.navigation.service;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 网页加载进度与标题
 */
public class MyWebChromeClient extends WebChromeClient {

	/** 网页是否正在加载，加载中按返回键直接后退 */
	public static boolean ISLOADING = false;
	private ServiceWebActivity activity;

	public MyWebChromeClient(ServiceWebActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// The flag is true for any progress below 100. MyWebViewClient.onPageFinished also clears
		// it.
		ISLOADING = newProgress < 100;
		activity.getPb_webview().setProgress(newProgress);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		activity.setTitle(title);
	}
}
