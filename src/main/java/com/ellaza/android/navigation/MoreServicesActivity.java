/*
 * Shows a list of two fixed entries followed by services loaded from a server, and starts the
 * matching screen when an entry is tapped. The server list is a static field, so onCreate fetches
 * it only while it is null. If the network setting is 0 and the alert flag is still set, it asks
 * the user first. The HTTP reply reaches the UI thread through mHandler, is parsed into DataItems,
 * and the list is rebuilt; positions after the fixed entries index vServices in order.
 */
package com.ellaza.android.navigation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.ellaza.android.dynamic.DataItem;
import com.ellaza.android.dynamic.DynamicData;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.navigation.service.ServiceWebActivity;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.NaviHttpHandler;

import java.util.Vector;

/**
 * 更多服务：酒店预订、生活服务，以及服务器提供的动态服务（打开MTargetActivity）。
 */
public class MoreServicesActivity extends MSubActivity implements AdapterView.OnItemClickListener {

	private static final String TAG = "MoreServicesActivity";
	private static final String SERVICE_URL = "http://wireless.navserver.example/service/?gb=02&ch=utf-8&pm=maps&tp=0";
	/** 服务器提供的动态服务，进程内缓存 */
	private static Vector<DataItem> vServices;
	private String[] fixedNames;
	private ListView lv_function_list;
	/**
	 * The Handler is created with the activity on the UI thread, so runnables posted from the HTTP
	 * callback run there.
	 */
	private Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		setContentView(R.layout.layer_function);
		setTitle(R.string.title_more_services);
		fixedNames = new String[] { getString(R.string.title_hotelbook), getString(R.string.title_more_lifeservices) };
		lv_function_list = (ListView) findViewById(R.id.lv_function_list);
		lv_function_list.setOnItemClickListener(this);
		setList();
		if (vServices == null) {
			if (Configs.SETTINGS_NET == 0 && ResultContainer.alertNet) {
				// OK clears alertNet so later visits load without asking. Cancel leaves only the
				// fixed entries.
				new AlertDialog.Builder(this).setMessage(R.string.dialog_message38)
						.setPositiveButton(R.string.button_text_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								ResultContainer.alertNet = false;
								loadServices();
							}
						}).setNegativeButton(R.string.button_text_disclaimer_cancle, null).show();
			} else {
				loadServices();
			}
		}
	}

	private void loadServices() {
		NaviHttpHandler http = new NaviHttpHandler(this);
		http.setRequest(SERVICE_URL, HttpHandler.HttpRequestType.POST);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			public void onResponse(int ret, String re, final byte[] data) {
				mHandler.post(new Runnable() {
					public void run() {
						// A null body or a parse that yields null leaves vServices null, so a
						// later visit fetches again. setList still runs, so the fixed entries stay
						// visible.
						vServices = data == null ? null : DataItem.parse(new String(data));
						if (vServices == null) {
							Toast.makeText(MoreServicesActivity.this, R.string.moreservices_update_noresult,
									Toast.LENGTH_SHORT).show();
						}
						setList();
					}
				});
			}
		});
		http.execute(SERVICE_URL);
	}

	private void setList() {
		int count = vServices == null ? 0 : vServices.size();
		// Fixed names come first, so vServices element i appears at row fixedNames.length + i; the
		// first server service is row 2.
		String[] names = new String[fixedNames.length + count];
		System.arraycopy(fixedNames, 0, names, 0, fixedNames.length);
		for (int i = 0; i < count; i++) {
			names[fixedNames.length + i] = vServices.elementAt(i).name;
		}
		lv_function_list.setAdapter(new ArrayAdapter<CharSequence>(this, R.layout.station_spinner_item, names));
	}

	@Override
	public void onItemClick(AdapterView<?> adv, View view, int position, long id) {
		Intent intent = new Intent();
		switch (position) {
		case 0:// 酒店预订
			intent.setClass(this, OnlineHotelBookActivity.class);
			intent.putExtra("FROM_WHERE", 84);
			break;
		case 1:// 生活服务，网页返回时回到本页
			intent.setClass(this, ServiceWebActivity.class);
			startActivity(intent);
			return;
		// Position minus the fixed count indexes vServices. The item's type, title and link go
		// into the intent stored as dynamic_data before the target screen starts.
		default:// 动态服务
			DataItem item = vServices.elementAt(position - fixedNames.length);
			intent.putExtra("ACTIVITY_TYPE", item.appType);
			intent.putExtra("TITLE", item.name);
			intent.putExtra("LINK", item.link);
			ResultContainer.dynamic_data = new DynamicData(intent, item.appType);
			ResultContainer.startTargetActivity(this);
			finish();
			return;
		}
		startActivity(intent);
		finish();
	}

	private void backActivity() {
		// Only origin 1 reopens the map; any other origin just closes this screen after
		// destroy(81).
		if (ResultContainer.more_from_where == 1) {
			Intent intentMap = new Intent();
			intentMap.setClass(this, MMapActivity.class);
			startActivity(intentMap);
		}
		ResultContainer.destroy(81);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
