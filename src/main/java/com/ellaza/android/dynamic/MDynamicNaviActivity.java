/*
 * Shows one page of a server-driven service as a list, in one of two modes chosen from the
 * launching Intent. A LINK extra makes it a list page fetched from the server; without one, the
 * place extras build a place page. onCreate records the Intent and then either fills the place
 * rows directly or calls load. The HTTP reply from load is parsed by DataItem.parse and handed to
 * setItems on the handler's thread, and setItems may switch to the place page when only one
 * unlinked record comes back. Both modes build two parallel vectors through addRow, the visible
 * row texts and vActions, so a clicked position indexes both. A null mPoi marks list mode, and
 * onItemClick relies on that to decide how a tap is handled.
 */
package com.ellaza.android.dynamic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.MPoiObject;
import com.ellaza.android.net.HttpHandler;

import java.net.URLEncoder;
import java.util.Vector;

/**
 * 动态服务页面的基类。页面由Intent描述：LINK为服务器请求参数（列表页），没有LINK时
 * NAME/TYPE_NAME/ADDRESS/PHONE/DETAIL/LOCATION为一个地点（地点页）。地点页显示名称、地址、
 * 电话、距离及可用操作，选中的操作（ACTIVITY_FLAG/ACTION_TYPE）交给onStartActivity。
 * 资源、网络、位置和状态由子类提供。
 */
public abstract class MDynamicNaviActivity extends Activity implements AdapterView.OnItemClickListener {

	public abstract void cleanDynamicData();
	public abstract HttpHandler createHttpConnection();
	public abstract int getCancleResId();
	public abstract int getEditTextResId();
	public abstract int getEmptyDrawableResId();
	public abstract String getEncryptNum(int number);
	public abstract int getListIconId();
	public abstract int getLocalData(int index);
	public abstract int getLocationNum(String name);
	public abstract int getMapCtrLat();
	public abstract int getMapCtrLng();
	public abstract String getMyLocCity();
	public abstract int getMyLocLatitude();
	public abstract int getMyLocLongitude();
	public abstract int getWebViewResId();
	public abstract MPoiObject obtainLocalPoiObject();
	public abstract MPoiObject obtainPOIObject();
	public abstract boolean onAlertForNet();
	public abstract void onSaveDynamicData(DynamicData dynamic_data);
	public abstract void selectPhone(int index);
	public abstract void setDetailTarget(int target);
	public abstract void setMyLocCity(String name);
	public abstract void showDailog(String title, String[] arrs);
	public abstract boolean startConnectForNet();
	public abstract void onFinishAndBack();
	public abstract String getAppPM();
	public abstract void onStartActivity(int requestCode, int resultCode, Intent data);
	public abstract String getServerAddr();
	public abstract void debugout(String args);
	public abstract Context getContext();
	public abstract int getCityLatitude();
	public abstract int getCityLongitude();

	// 操作：名称、ACTIVITY_FLAG、ACTION_TYPE；前8项用于地点页，后2项（选点、选城市）用于列表页
	private static final String[] ACTION_NAMES = { "查看地图", "设为终点", "设为起点", "存为常用地址", "收藏", "发送短信",
			"详细信息", "选择联系人", "地图选点", "选择城市" };
	/**
	 * Row i gives the ACTIVITY_FLAG and ACTION_TYPE extras for ACTION_NAMES[i], so both arrays
	 * must keep the same length and order.
	 */
	private static final int[][] ACTION_FLAGS = { { 12, 18 }, { 12, 12 }, { 12, 11 }, { 12, 15 }, { 12, 17 },
			{ 12, 16 }, { 11, 0 }, { 16, 0 }, { 12, 10 }, { 10, 0 } };

	private TextView tv_title;
	private ListView lv_items;
	private Vector<DataItem> vItems;
	private MPoiObject mPoi;
	/**
	 * Parallel to the rows shown in lv_items. Each entry is the Intent run when that row is
	 * tapped, or null for a row that only shows text.
	 */
	private Vector<Intent> vActions = new Vector<Intent>();
	/**
	 * Row index of the detail entry on a place page, or -1 when the place has no detail text.
	 */
	private int detailRow = -1;
	/**
	 * Built while the activity is constructed, so posted runnables run on that thread, normally
	 * the main thread.
	 */
	private Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		tv_title = new TextView(this);
		tv_title.setTextSize(20);
		layout.addView(tv_title);
		lv_items = new ListView(this);
		lv_items.setOnItemClickListener(this);
		layout.addView(lv_items);
		setContentView(layout);

		Intent intent = getIntent();
		// The page's Intent and its ACTIVITY_TYPE, which defaults to 0, are handed to the subclass
		// before any content is shown.
		onSaveDynamicData(new DynamicData(intent, intent.getIntExtra("ACTIVITY_TYPE", 0)));
		String title = intent.getStringExtra("TITLE");
		tv_title.setText(title == null ? "" : title);
		final String link = intent.getStringExtra("LINK");
		// No LINK means the Intent already carries a place, so no network access is needed.
		if (link == null) {
			showPlace(intent);
		} else if (onAlertForNet()) {
			new AlertDialog.Builder(this).setMessage("该服务需要连接网络，是否继续？")
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							startConnectForNet();
							load(link);
						}
					}).setNegativeButton(getCancleResId(), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							onFinishAndBack();
						}
					}).show();
		} else {
			load(link);
		}
	}

	/**
	 * 向服务器请求页面：位置为地图选点、我的位置或地图中心
	 */
	private void load(String link) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// A stored POI_LOCATION is sent as is. A position is built from coordinates only when none
		// is stored.
		String location = sp.getString("POI_LOCATION", null);
		String city = sp.getString("POI_CITY", null);
		if (location == null) {
			int lon = getMyLocLongitude();
			int lat = getMyLocLatitude();
			// If either own-location coordinate is 0, the map center is used instead.
			if (lon == 0 || lat == 0) {
				lon = getMapCtrLng();
				lat = getMapCtrLat();
			}
			// Each coordinate goes through getEncryptNum, and the two are joined as lon,lat.
			location = getEncryptNum(lon) + "," + getEncryptNum(lat);
		}
		if (city == null) {
			city = getMyLocCity();
		}
		StringBuffer url = new StringBuffer(getServerAddr());
		// sp is the first value from getLocalData. The city is URL-encoded as UTF-8, and link is
		// appended last without encoding.
		url.append("service/?gb=02&ch=utf-8&pm=").append(getAppPM()).append("&sp=").append(getLocalData(0));
		url.append("&cp=").append(location).append("&ct=").append(encode(city));
		// The contact chosen earlier, if any, is sent as ph.
		String ret = getIntent().getStringExtra("ACTIVITY_RETURN_VALUE");
		if (ret != null) {
			url.append("&ph=").append(encode(ret));
		}
		url.append(link);
		debugout(url.toString());
		HttpHandler http = createHttpConnection();
		http.setRequest(url.toString(), HttpHandler.HttpRequestType.POST);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			public void onResponse(int code, String statusLine, final byte[] data) {
				// The reply is parsed and shown through mHandler, so list updates do not run on
				// the listener's thread.
				mHandler.post(new Runnable() {
					public void run() {
						// A null body passes null to setItems, which then shows the no-result
						// toast.
						setItems(data == null ? null : DataItem.parse(new String(data)));
					}
				});
			}
		});
		http.execute(url.toString());
	}

	/**
	 * Turns null into an empty string; an encoding failure also yields an empty string.
	 */
	private static String encode(String text) {
		try {
			return URLEncoder.encode(text == null ? "" : text, "utf-8");
		} catch (Exception e) {
			return "";
		}
	}

	private void setItems(Vector<DataItem> items) {
		// No result shows a toast, then an empty list that still offers the map-pick and city
		// rows.
		if (items == null || items.isEmpty()) {
			Toast.makeText(this, "没有结果", Toast.LENGTH_SHORT).show();
			items = new Vector<DataItem>();
		} else if (items.size() == 1 && items.elementAt(0).link.length() == 0) {
			showPlace(toIntent(items.elementAt(0)));
			return;
		}
		vItems = items;
		// Clearing mPoi marks list mode for onItemClick.
		mPoi = null;
		setDetailTarget(0);
		Vector<String> rows = new Vector<String>();
		vActions.clear();
		for (int i = 0; i < items.size(); i++) {
			// Item rows come first and are numbered from 1, so the first list positions match
			// indexes in vItems.
			addRow(rows, (i + 1) + ". " + items.elementAt(i).name, null);
		}
		// 列表按地图选点或所选城市重新查询
		addActions(rows, 8, ACTION_NAMES.length);
		// Rows and vActions are rebuilt together, so each position has exactly one action entry.
		lv_items.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	private void addActions(Vector<String> rows, int from, int to) {
		// Each action row gets a fresh Intent holding its two values from ACTION_FLAGS.
		for (int i = from; i < to; i++) {
			Intent action = new Intent();
			action.putExtra("ACTIVITY_FLAG", ACTION_FLAGS[i][0]);
			action.putExtra("ACTION_TYPE", ACTION_FLAGS[i][1]);
			addRow(rows, ACTION_NAMES[i], action);
		}
	}

	/**
	 * 下一页的Intent：有链接时为列表页，否则为地点页
	 */
	private Intent toIntent(DataItem item) {
		Intent intent = new Intent();
		intent.putExtra("ACTIVITY_TYPE", item.appType);
		intent.putExtra("TITLE", item.name);
		// A linked record opens another list page. The place extras are set only when there is no
		// link.
		if (item.link.length() > 0) {
			intent.putExtra("LINK", item.link);
		} else {
			intent.putExtra("NAME", item.name);
			intent.putExtra("TYPE_NAME", item.typeName);
			intent.putExtra("ADDRESS", item.address);
			intent.putExtra("PHONE", item.phone);
			intent.putExtra("DETAIL", item.detail);
			intent.putExtra("LOCATION", item.location);
			// The chosen contact is carried along so the place page can show it as its contact
			// row.
			intent.putExtra("ACTIVITY_RETURN_VALUE", getIntent().getStringExtra("ACTIVITY_RETURN_VALUE"));
		}
		return intent;
	}

	private static String extra(Intent intent, String key) {
		String value = intent.getStringExtra(key);
		// Absent extras read as empty strings, so the place setters never receive null.
		return value == null ? "" : value;
	}

	private void showPlace(Intent intent) {
		// Setting mPoi switches the page to place mode for onItemClick.
		mPoi = obtainPOIObject();
		mPoi.setName(extra(intent, "NAME"));
		mPoi.setTypeName(extra(intent, "TYPE_NAME"));
		mPoi.setAddress(extra(intent, "ADDRESS"));
		mPoi.setPhone(extra(intent, "PHONE"));
		mPoi.setDetail(extra(intent, "DETAIL"));
		String location = extra(intent, "LOCATION");
		// LOCATION holds two encoded values separated by a comma. If there is no comma, or nothing
		// before it, the coordinates stay as obtainPOIObject returned them.
		int d = location.indexOf(",");
		if (d > 0) {
			try {
				mPoi.setLon(getLocationNum(location.substring(0, d)));
				mPoi.setLat(getLocationNum(location.substring(d + 1)));
			} catch (Exception e) {
				// If getLocationNum throws on either part, both coordinates are reset to 0.
				mPoi.setLon(0);
				mPoi.setLat(0);
			}
		}
		setDetailTarget(1);
		tv_title.setText(mPoi.getName());

		Vector<String> rows = new Vector<String>();
		vActions.clear();
		// Reset so that an index from an earlier page is not reused.
		detailRow = -1;
		addRow(rows, "类型：" + mPoi.getTypeName(), null);
		addRow(rows, "地址：" + mPoi.getAddress(), null);
		if (mPoi.getPhone().length() > 0) {
			// The phone row's Intent opens the dialer and also carries ACTIVITY_FLAG 15 for
			// onStartActivity.
			Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mPoi.getPhone()));
			dial.putExtra("ACTIVITY_FLAG", 15);
			addRow(rows, "电话：" + mPoi.getPhone(), dial);
		}
		int lon = getMyLocLongitude();
		int lat = getMyLocLatitude();
		// Distance is shown only when the device position is known and the place is not empty.
		if (lon != 0 && lat != 0 && !mPoi.isEmpty()) {
			mPoi.setDis(distance(lon, lat, mPoi.getLon(), mPoi.getLat()));
			addRow(rows, "距离：" + mPoi.getDis() + "米", null);
		}
		String ret = intent.getStringExtra("ACTIVITY_RETURN_VALUE");
		if (ret != null) {
			addRow(rows, "联系人：" + ret, null);
		}
		if (mPoi.getDetail().length() > 0) {
			// The index is read before the row is added, so it equals the detail row's position.
			detailRow = rows.size();
			addRow(rows, "详情", null);
		}
		// 没有坐标的地点只能选联系人
		addActions(rows, mPoi.isEmpty() ? 7 : 0, 8);
		// Actions 0 to 7 apply to a place with coordinates; an empty place gets only action 7.
		lv_items.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	private void addRow(Vector<String> rows, String text, Intent action) {
		rows.addElement(text);
		vActions.addElement(action);
	}

	/**
	 * 两点距离（米），坐标单位为1/100000度
	 */
	private static int distance(int lon1, int lat1, int lon2, int lat2) {
		// The longitude difference is scaled by the cosine of the first latitude. At latitude 39.9
		// degrees, 1000 units east gives dx of about 767.
		double dx = (lon2 - lon1) * Math.cos(Math.toRadians(lat1 / 100000.0));
		double dy = lat2 - lat1;
		// One unit of 1/100000 degree is about 1.1132 m, so that example gives about 853 m. This
		// is a flat-plane approximation.
		return (int) (Math.sqrt(dx * dx + dy * dy) * 1.1132);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In list mode, positions below vItems.size() open the record's page and later positions
		// run that row's action Intent. Rows whose action is null do nothing.
		if (mPoi == null) {
			if (vItems != null && position < vItems.size()) {
				onStartActivity(0, RESULT_OK, toIntent(vItems.elementAt(position)));
			} else if (vActions.elementAt(position) != null) {
				// A copy of the stored Intent is passed, so extras added by the receiver do not
				// change the row's template.
				onStartActivity(0, RESULT_OK, new Intent(vActions.elementAt(position)));
			}
			return;
		}
		// In place mode, the detail row lists each semicolon-separated part of the detail text in
		// a dialog.
		if (position == detailRow) {
			showDailog(mPoi.getName(), mPoi.getDetail().split(";"));
			return;
		}
		Intent action = vActions.elementAt(position);
		// Rows without an action, such as type and address, ignore the tap.
		if (action != null) {
			// 操作作用于当前地点
			MPoiObject poi = obtainLocalPoiObject();
			// Every field of the current place, distance included, is copied into the object from
			// obtainLocalPoiObject before the action starts.
			poi.setName(mPoi.getName());
			poi.setTypeName(mPoi.getTypeName());
			poi.setAddress(mPoi.getAddress());
			poi.setPhone(mPoi.getPhone());
			poi.setDetail(mPoi.getDetail());
			poi.setLon(mPoi.getLon());
			poi.setLat(mPoi.getLat());
			poi.setDis(mPoi.getDis());
			onStartActivity(0, RESULT_OK, new Intent(action));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back clears the saved page data first, then leaves through onFinishAndBack and
			// consumes the key.
			cleanDynamicData();
			onFinishAndBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
