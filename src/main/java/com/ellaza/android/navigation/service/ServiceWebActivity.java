/*
 * Hosts a WebView for a web service page and feeds it data from the app. onCreate picks the URL
 * from the intent, or builds a default one, and checks connectivity; initWebView then configures
 * the WebView, exposes a bridge object, loads the page and starts a 45-second timeout. If the
 * timeout fires first, the handler swaps in a local error page. Reverse-geocode results arrive in
 * onResult and are pushed into the page through a javascript: call. The static cityName is merged
 * into the current URL on resume, and the back and menu keys are routed either to WebView history
 * or to page script.
 */
package com.ellaza.android.navigation.service;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ellaza.android.navigation.download.StringUtil;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.navigation.MMapActivity;
import com.ellaza.android.navigation.R;
import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.geocode.InverseGecodeObject;
import com.ellaza.android.search.geocode.InverseGeocodeSearcher;
import com.ellaza.android.search.geocode.InverseGeocodeSearcherImpl;
import com.ellaza.android.search.util.Tools;

import java.io.Serializable;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ServiceWebActivity extends MSubActivity implements DialogUtil.DialogOnClickListener, SearcherListener, Serializable {

	private static final long serialVersionUID = 1l;// 把webactivity序列化
	/**
	 * Pending timeout task and its daemon Timer; cancelTimeTask nulls both so doTimeTask always
	 * builds a fresh Timer, because a cancelled Timer rejects new tasks.
	 */
	TimerTask task;
	Timer timeOutTimer;
	public static final String KEY_BUNDLE_WEBACTIVITY = "web_key";
	public static final String KEL_BUNDLE_TITLE = "title";
	public static final String KEY_BUNDLE_URL = "serviceUrl";
	public static final int Value_BUNDLE_WEBACTIVITY = 0x0;
	/**
	 * Read from the "FROM_WHERE" extra (0 when absent); the value 1 makes backActivity open
	 * MMapActivity before finishing.
	 */
	public int iFromWhere;
	private final String LASTCLEARTIME = "lastcleartime";
	/**
	 * 48 h × 3,600,000 ms = 172,800,000 ms; once the stored clear time is older than this,
	 * initWebView clears the WebView cache.
	 */
	private final long clearTime = 172800000;// 48小时，清除缓存
	private ProgressBar pb_webview;// 加载中进度条
	private TextView tv_loading;// 标题进度
	private String webkitUrl = "http://life.ellaza.com/1_2_1/0_0/nav";
	/**
	 * Static, so it outlives this instance; when non-empty at onResume it replaces the c parameter
	 * of url, then it is reset to null so it is applied once.
	 */
	private static String cityName;
	private final long timeOut = 45 * 1000;// 请求超时时间
	/**
	 * Last non-blank city from a geocode result, sent as setposition's third argument; a result
	 * without a city leaves the previous value in place.
	 */
	public static String cCity;
	public Handler handler = new Handler(); // 主线程消息

	/**
	 * Created on the thread that builds the activity, so Timer-thread messages are handled there
	 * before the WebView is touched. Timeout shows the error page and stops the timer; reload
	 * loads msg.obj as a URL.
	 */
	private Handler timeOutHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case HANDLER_MSG_TIMEOUT:
				// With the flag at 0, onKeyDown stops sending back presses to the page's
				// KEYCODE_GOBACK script while the error page is shown.
				MapbarJavaScript.useAndroidGoBack = 0;
				wv_myWebView.loadUrl("file:///android_asset/error.html");
				cancelTimeTask();
				break;
			case HANDLER_MSG_TIME_RELAOD:
				MapbarJavaScript.useAndroidGoBack = 0;
				try {
					// A null msg.obj throws here; the catch stops the timer instead of crashing.
					wv_myWebView.loadUrl(msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
					cancelTimeTask();
				}
				break;
			}
		};
	};

	private static final int HANDLER_MSG_TIMEOUT = 0x01;
	private static final int HANDLER_MSG_TIME_RELAOD = 0x02;

	protected WebView wv_myWebView;
	protected InverseGeocodeSearcher inverseGeocodeSearcher;
	private String appUrl;// 传入的URL
	/**
	 * Set through setUrl; onResume rewrites it with the city parameter.
	 */
	protected String url;// 当前的URL
	protected final int REQUESTCODE = 1;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_function_webview);
		setOrientation();
		pb_webview = (ProgressBar) findViewById(R.id.pb_webview);
		tv_loading = (TextView) findViewById(R.id.tv_loading);
		wv_myWebView = (WebView) findViewById(R.id.wv_myWebView);
		appUrl = getIntent().getStringExtra(KEY_BUNDLE_URL);
		// Must run before any back press, since backActivity branches on iFromWhere.
		getFromWhere();
		// Default URL gets at= (six digits: month, day and hour as MMddHH) and imei= (the
		// TelephonyManager device id).
		if (StringUtil.isNull(appUrl)) {
			/** 当url为空，加载默认网址 **/
			webkitUrl = webkitUrl + "?at=" + StringUtil.format("MMddHH", new Date());
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String qaz_imei = tm.getDeviceId();
			webkitUrl = webkitUrl + "&imei=" + qaz_imei;
			appUrl = webkitUrl;
		}
		// Without a network the WebView is not configured at all; the title is set to
		// network_failed, which onResume later checks to retry.
		if (checkNetState()) {
			initWebView();
		} else {
			if (pb_webview.getVisibility() == View.VISIBLE) {
				pb_webview.setVisibility(View.GONE);
				tv_loading.setText(R.string.network_failed);
				setTitle(R.string.network_failed);
			}
			// Only the positive button acts, opening wireless settings; cancel just closes the
			// dialog.
			DialogUtil.dialogList(ServiceWebActivity.this, getString(R.string.mapbar_alert_location_nonet_title),
					new String[] { getString(R.string.mapbar_alert_location_nonet)},
					getString(R.string.net_setting), getString(R.string.cmd_cancel), null, new DialogUtil.DialogOnClickListener() {
						@Override
						public void onDialogClick(DialogInterface dialog, int whichButton, int source) {
							switch (whichButton) {
							case Dialog.BUTTON_POSITIVE:
								// 跳转到网络设置界面
								startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
								break;
							}
						}
					});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!StringUtil.isNull(cityName)) {

			// Example: "p?a=1&c=x&b=2". The lookbehind needs a preceding ? or &, so "c=x&" is
			// removed, giving "p?a=1&b=2". The trailing-separator strip does nothing here, then
			// "&c=<UTF-8 encoded city>" is appended.
			String reg = "(?<=[\\?&])c=[^&]*&?";
			url = url.replaceAll(reg, "").replaceAll("(\\?|&+)$", "");
			url = url + "&c=" + StringUtil.encodeUTF8(cityName);
			wv_myWebView.loadUrl(url);
			cityName = null;
		}
		String tv_string = tv_loading.getText().toString();// 获取当前标题栏的文字
		// 用户返回状态为网络连接失败
		if (checkNetState() && getString(R.string.network_failed).equals(tv_string) && !StringUtil.isNull(appUrl)) {
			setTitle(R.string.string_loading);
			tv_loading.setText(R.string.string_loading);
			pb_webview.setVisibility(View.VISIBLE);
			initWebView();
		}
		setOrientation();
		// Paired with disablePlatformNotifications in onPause.
		WebView.enablePlatformNotifications();
	}

	private void setOrientation() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onResult(Object arg0, int arg1, int arg2) {
		// Only result code 201 is handled; arg0 is then cast to InverseGecodeObject.
		switch (arg1) {
		case 201:
			StringBuffer centerText = new StringBuffer();

			final InverseGecodeObject inverseDetail = (InverseGecodeObject) arg0;

			// Address text is the POI name, then the direction plus its suffix if non-blank, then
			// the distance if non-zero, then the "near" suffix.
			centerText.append(inverseDetail.getPoiName());
			if (inverseDetail.getPoiDirection() != null && inverseDetail.getPoiDirection().trim().length() > 0) {
				centerText.append(inverseDetail.getPoiDirection()).append(getString(R.string.map_layout_search_autoruntextview_direction));
			}
			if (inverseDetail.getDistance() != 0) {
				centerText.append(inverseDetail.getDistance());
			}
			centerText.append(getString(R.string.map_layout_search_autoruntextview_near));
			if (inverseDetail.getPoiCity() != null && inverseDetail.getPoiCity().trim().length() > 0) {
				cCity = inverseDetail.getPoiCity();
				System.out.println("cCity=======" + cCity);
			}
			final String address = centerText.toString();

			System.out.println("address=====" + address);
			// Posted through handler so the WebView call runs on the thread that created the
			// activity, not the searcher's callback thread.
			handler.post(new Runnable() {

				public void run() {
					StringBuffer localBuffer = new StringBuffer();
					// Location is "lon,lat", each value passed through Tools.getEncryptNum.
					localBuffer.append(Tools.getEncryptNum(inverseDetail.getLon()));
					localBuffer.append(",");
					localBuffer.append(Tools.getEncryptNum(inverseDetail.getLat()));

					String location = localBuffer.toString();
					// Each value sits inside a single-quoted JS literal, so it is escaped first. A
					// null cCity becomes the text 'null' through string concatenation.
					wv_myWebView.loadUrl("javascript:setposition('" + escapeJs(address) + "','" + escapeJs(location) + "','"
							+ escapeJs(cCity) + "')");
				}

			});

			break;
		}

	}

	private static String escapeJs(String s) {
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '\\' || c == '\'' || c == '"' || c == '%' || c < 0x20 || c == 0x2028 || c == 0x2029) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private void initWebView() {
		// 缓存时间
		long time = System.currentTimeMillis();
		SharedPreferences mPreferences = this.getPreferences(MODE_PRIVATE);
		// The default is the current time, so with nothing stored the difference is 0 and no clear
		// happens; a clear only follows a stored time more than 48 h old.
		long lastClearTime = mPreferences.getLong(LASTCLEARTIME, time);
		SharedPreferences.Editor mEditor = mPreferences.edit();
		// 判断当前时间和上次记录的时间之间的跨度是否大于48小时（当判断为大于48小时的时候，清除缓存），如果是第一次运行则不会大于48小时
		if (time - lastClearTime > clearTime) {
			// 清除缓存
			wv_myWebView.clearCache(true);
			mEditor.putLong(LASTCLEARTIME, time);
			mEditor.commit();
		}

		// Results come back to onResult through this listener registration.
		inverseGeocodeSearcher = new InverseGeocodeSearcherImpl(ServiceWebActivity.this);
		inverseGeocodeSearcher.setOnResultListener(ServiceWebActivity.this);

		wv_myWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		wv_myWebView.getSettings().setDomStorageEnabled(true); // 开启本地DOM存储
		String dir = this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		wv_myWebView.getSettings().setAppCachePath(dir);

		// App cache is capped at 8 × 1024 × 1024 = 8,388,608 bytes in the app's private "cache"
		// directory.
		wv_myWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
		wv_myWebView.getSettings().setAppCacheEnabled(true);

		wv_myWebView.getSettings().setJavaScriptEnabled(true);

		wv_myWebView.getSettings().setSaveFormData(false);
		wv_myWebView.getSettings().setSavePassword(false);
		wv_myWebView.getSettings().setSupportZoom(true); // zoom available
		wv_myWebView.setHorizontalScrollBarEnabled(false);
		wv_myWebView.setVerticalScrollBarEnabled(true);
		wv_myWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		// Page script reaches this MapbarJavaScript instance under the name "mapbar".
		wv_myWebView.addJavascriptInterface(new MapbarJavaScript(ServiceWebActivity.this), "mapbar");

		wv_myWebView.setWebViewClient(new MyWebViewClient(ServiceWebActivity.this));
		wv_myWebView.setWebChromeClient(new MyWebChromeClient(ServiceWebActivity.this));

		wv_myWebView.getSettings().setDatabaseEnabled(true);
		wv_myWebView.loadUrl(appUrl);
		// Unless cancelTimeTask runs within 45 s, the timeout replaces the page with error.html.
		doTimeTask(appUrl);
	}

	/**
	 * 判断网络连接是否正常
	 */
	public boolean checkNetState() {
		// With Wi-Fi enabled, the active network must be connected; otherwise the SIM must be
		// ready and the active network available. No Wi-Fi and no ready SIM returns false.
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		boolean netState = false;
		if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
			ConnectivityManager cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cManager.getActiveNetworkInfo();
			netState = info != null && info.isConnected();
		} else {
			TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			if ((mTelephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY)) {
				ConnectivityManager cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = cManager.getActiveNetworkInfo();
				netState = info != null && info.isAvailable();
			}
		}
		return netState;
	}

	private void getFromWhere() {
		Intent tmpIntent = getIntent();

		if (tmpIntent != null) {
			Bundle tmpBundle = tmpIntent.getExtras();
			if (tmpBundle != null) {
				// getInt returns 0 when the key is missing.
				iFromWhere = tmpBundle.getInt("FROM_WHERE");
			}
		}

	}

	public void backActivity() {
		switch (iFromWhere) {
		case 1:
			Intent intentMap = new Intent();
			intentMap.setClass(ServiceWebActivity.this, MMapActivity.class);
			startActivity(intentMap);
			break;
		}
		// The activity finishes in every case; only value 1 opens the map first.
		finish();
	}

	/**
	 * 键盘事件，回退键直接返回上一级或者退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 判断事件
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back: while MyWebChromeClient.ISLOADING is set, or when the page has not claimed
			// back (flag not 1), go back in WebView history or leave. Otherwise the page's
			// KEYCODE_GOBACK handles it. Both keys are consumed.
			switch (keyCode) {
			// 回退键
			case KeyEvent.KEYCODE_BACK:
				// 判断加载状态
				if (MyWebChromeClient.ISLOADING) {
					// 判断是否回退到顶
					if (wv_myWebView.canGoBack()) {
						wv_myWebView.goBack();
					} else {
						backActivity();
					}
				}
				// 通过按返回键回退
				else if (MapbarJavaScript.useAndroidGoBack == 1) {
					wv_myWebView.loadUrl("javascript:KEYCODE_GOBACK()");
				}
				else {
					// 判断是否回退到顶
					if (wv_myWebView.canGoBack()) {
						wv_myWebView.goBack();
					} else {
						backActivity();
					}

				}
				return true;
			case KeyEvent.KEYCODE_MENU:
				// Menu is delegated entirely to the page's KEYCODE_MENU function.
				wv_myWebView.loadUrl("javascript:KEYCODE_MENU()");
				return true;
			}
		}
		// Other keys and key-up events report unhandled.
		return false;
	}

	public void doTimeTask(String url) {
		// Cancelling first leaves at most one pending timeout. Timer(true) runs on a daemon
		// thread, so the timer does not keep the process alive.
		cancelTimeTask();
		if (timeOutTimer == null)
			timeOutTimer = new Timer(true);

		task = new TimerTask() {
			public void run() {
				timeOutHandler.sendEmptyMessage(HANDLER_MSG_TIMEOUT);
			}
		};
		timeOutTimer.schedule(task, timeOut);
	}

	public void cancelTimeTask() {
		if (task != null)
			task.cancel();
		if (timeOutTimer != null)
			timeOutTimer.cancel();
		task = null;
		timeOutTimer = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the timer so a late timeout does not load into a destroyed WebView.
		cancelTimeTask();
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public static String getCityName() {
		return cityName;
	}

	public static void setCityName(String cityName) {
		ServiceWebActivity.cityName = cityName;
	}

	public ProgressBar getPb_webview() {
		return pb_webview;
	}

	public TextView getTv_loading() {
		return tv_loading;
	}

	@Override
	public void onPause() {
		super.onPause();
		WebView.disablePlatformNotifications();
	}

	@Override
	public void onDialogClick(DialogInterface dialog, int whichButton, int source) {
		switch (whichButton) {
		case Dialog.BUTTON_POSITIVE:
			// 跳转到网络设置界面
			startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Portrait is reapplied on every configuration change.
		setOrientation();
		super.onConfigurationChanged(newConfig);
	}

}
