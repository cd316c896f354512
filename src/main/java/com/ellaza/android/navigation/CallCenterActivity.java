/*
 * Lists the vehicle services offered by a call center and lets the user dial one. The service list
 * is fetched once and cached in ResultContainer.callCenterServices. The first entry's phone number
 * is also saved as the call center number that sendRegisteredSMS uses. Tapping a service shows its
 * introduction and rates in a dialog with a call button. Back returns to the map only when the
 * recorded FROM_WHERE is 1.
 */
package com.ellaza.android.navigation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.ellaza.android.ServiceInfo;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.navigation.datamodel.DataAnalysis;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.NaviHttpHandler;

/**
 * 客户服务中心：从服务器取车辆服务列表（ResultContainer.callCenterServices），
 * 选中一项显示介绍和资费，可拨打服务电话。服务中心的号码存于history_callcenter_key。
 */
public class CallCenterActivity extends MSubActivity implements AdapterView.OnItemClickListener {

	private static final String TAG = "CallCenterActivity";
	private ListView lv_callcenter_list;
	private Handler mHandler = new Handler();

	/**
	 * 换卡后向服务中心发送注册短信（内容为设备号）；还没有服务中心号码时不发送
	 */
	public static void sendRegisteredSMS(Context context, String deviceId) {
		// Nothing is sent until a number has been saved, which loadServices does from the first
		// service.
		String num = ResultContainer.getHistoryCallCenter(context);
		if (num != null && num.length() > 0) {
			ResultContainer.send(context, num, deviceId, null);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		setContentView(R.layout.layer_callcenter);
		setTitle(R.string.title_callcenter);
		Bundle extras = getIntent().getExtras();
		// FROM_WHERE is stored only when present and non-zero, so reopening without it keeps the
		// earlier origin for backActivity.
		if (extras != null && extras.getInt("FROM_WHERE") != 0) {
			ResultContainer.callCenter_frome_where = extras.getInt("FROM_WHERE");
		}
		lv_callcenter_list = (ListView) findViewById(R.id.lv_callcenter_list);
		lv_callcenter_list.setOnItemClickListener(this);
		// A cached list is shown as is; only a null cache triggers a request.
		if (ResultContainer.callCenterServices == null) {
			loadServices();
		} else {
			setList();
		}
	}

	private void loadServices() {
		// The device IMEI held in ResultContainer is passed through Tools.formatStr into the
		// query.
		String url = "http://wireless.navi.example/callcenter/?gb=02&ch=utf-8&tp=1&imei="
				+ Tools.formatStr(ResultContainer.mHTTPIMEI);
		NaviHttpHandler http = new NaviHttpHandler(this);
		http.setRequest(url, HttpHandler.HttpRequestType.POST);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			public void onResponse(int ret, String re, final byte[] data) {
				// Posting to mHandler moves parsing and the list update onto the thread that
				// created this activity.
				mHandler.post(new Runnable() {
					public void run() {
						// No data, or a reply that fails to parse, leaves the cache null, so the
						// next visit requests again.
						ResultContainer.callCenterServices = data == null ? null : DataAnalysis
								.getREQ_CALLCENTER_DETAIL(new String(data));
						if (ResultContainer.callCenterServices == null) {
							Toast.makeText(CallCenterActivity.this, R.string.toast_text_noresult,
									Toast.LENGTH_SHORT).show();
						} else {
							// The first service's phone number becomes the saved call center
							// number.
							ResultContainer.setHistoryCallCenter(ResultContainer.callCenterServices
									.elementAt(0).getPhoneNum(), CallCenterActivity.this);
						}
						// Called in both cases, so a failed load clears the list.
						setList();
					}
				});
			}
		});
		http.execute(url);
	}

	private void setList() {
		if (ResultContainer.callCenterServices == null) {
			// A null adapter leaves the list empty.
			lv_callcenter_list.setAdapter(null);
			return;
		}
		String[] names = new String[ResultContainer.callCenterServices.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = ResultContainer.callCenterServices.elementAt(i).getName();
		}
		lv_callcenter_list.setAdapter(new ArrayAdapter<CharSequence>(this, R.layout.station_spinner_item, names));
	}

	@Override
	public void onItemClick(AdapterView<?> adv, View view, int position, long id) {
		// The chosen index is kept in ResultContainer next to the service list.
		ResultContainer.callCenterServices_current = position;
		final ServiceInfo service = ResultContainer.callCenterServices.elementAt(position);
		new AlertDialog.Builder(this).setTitle(service.getName())
				.setMessage(service.getIntroduction() + "\n" + service.getRates())
				.setPositiveButton(R.string.button_text_call, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_DIAL only opens the dialer with the number filled in; the user
						// still places the call.
						startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + service.getPhoneNum())));
					}
				}).setNegativeButton(R.string.button_text_cancle, null).show();
	}

	private void backActivity() {
		// Only an origin of 1 reopens the map; any other origin just finishes.
		if (ResultContainer.callCenter_frome_where == 1) {
			Intent intentMap = new Intent();
			intentMap.setClass(this, MMapActivity.class);
			startActivity(intentMap);
		}
		// State is cleared with destroy(91) in every case before finishing.
		ResultContainer.destroy(91);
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
