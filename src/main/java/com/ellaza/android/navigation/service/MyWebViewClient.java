/*
 * Tracks page loads for ServiceWebActivity. When a page starts it records the URL, shows the
 * progress bar and loading text, and starts the timeout task; finishing or failing cancels that
 * task. tel: links open the dialer instead of loading.
 */
package com.ellaza.android.navigation.service;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ellaza.android.navigation.R;

/**
 * 网页加载：记录当前地址，显示加载状态，超时计时；tel:链接拨号
 */
public class MyWebViewClient extends WebViewClient {

	private ServiceWebActivity activity;

	public MyWebViewClient(ServiceWebActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true stops the WebView from loading tel: itself; false lets every other URL
		// load in place.
		if (url.startsWith("tel:")) {
			activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
			return true;
		}
		return false;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		activity.setUrl(url);
		activity.getPb_webview().setVisibility(View.VISIBLE);
		activity.getTv_loading().setText(R.string.string_loading);
		activity.doTimeTask(url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		activity.cancelTimeTask();
		// The flag is also cleared here, in case progress never reported 100.
		MyWebChromeClient.ISLOADING = false;
		activity.getPb_webview().setVisibility(View.GONE);
		// When loading finishes, the loading label is replaced with the page title.
		activity.getTv_loading().setText(view.getTitle());
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		activity.cancelTimeTask();
		// On error the timeout is cancelled, useAndroidGoBack is reset so the back key no longer
		// goes to a handler set by the failed page, and a bundled asset page is shown instead.
		MapbarJavaScript.useAndroidGoBack = 0;
		view.loadUrl("file:///android_asset/error.html");
	}
}
