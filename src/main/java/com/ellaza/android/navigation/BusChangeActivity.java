/*
 * Lists public transit transfer plans between a stored origin and destination, and opens a chosen
 * plan's details. Plans for each search type are cached in a ResultContainer field chosen by
 * getSearchType, which subclasses override. onCreate shows the cache when present and otherwise
 * queries the server. searchNet turns each reply into a message code for mHandler. The handler
 * then redraws the list, shows a toast on failure, or opens BusChangeDetailActivity once a plan's
 * details have been fetched.
 */
package com.ellaza.android.navigation;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.BusChangeInfo;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.navigation.datamodel.DataAnalysis;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.NaviHttpHandler;

import java.util.Vector;

/**
 * 换乘方案 (少换乘): citybus_buschange_orig 到 citybus_buschange_desc 的网络换乘查询 (tp=7_1, ltp 为方案类型)。
 * 点击方案取详情 (tp=7_2) 后打开 BusChangeDetailActivity。
 */
public class BusChangeActivity extends MSubActivity implements AdapterView.OnItemClickListener {
	private static final String TAG = "BusChangeActivity";
	private ListView lv_bus_change_list;
	private TextView tv_bus_change_noresult;
	private NaviHttpHandler http;
	private Vector<BusChangeInfo> vPlans;

	/**
	 * Message codes from searchNet: 0 means plans were stored and 1 means a plan's details loaded.
	 * 2 means a reply came but could not be parsed, and 3 means no reply data. Codes 2 and 3 still
	 * redraw the list before the toast.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				showList();
			} else if (msg.what == 1) {
				startActivity(new Intent(BusChangeActivity.this, BusChangeDetailActivity.class));
				finish();
			} else {
				showList();
				Toast.makeText(BusChangeActivity.this, getString(msg.what == 2
						? R.string.info_search_no_bus_transfer_info : R.string.dialog_message79), 2000).show();
			}
		}
	};

	/** 0 少换乘, 1 快速到达, 2 少步行 */
	protected int getSearchType() {
		return 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		setContentView(R.layout.layer_buschange);
		lv_bus_change_list = (ListView) findViewById(R.id.lv_bus_change_list);
		tv_bus_change_noresult = (TextView) findViewById(R.id.tv_bus_change_noresult);
		lv_bus_change_list.setOnItemClickListener(this);
		// A cached list for this type, or an absent origin or destination, skips the request and
		// just shows the cache.
		vPlans = getPlans();
		POIObject orig = ResultContainer.citybus_buschange_orig;
		POIObject desc = ResultContainer.citybus_buschange_desc;
		if (vPlans != null || orig == null || desc == null) {
			showList();
			return;
		}
		// The city sent to the server is the one containing the origin, looked up first by point
		// and then by ID.
		String city = MapbarJNI.getInstance(this).getCityNameByCityId(MapbarJNI.getInstance(this).getCityIDByPoint(orig.getLon(), orig.getLat()));
		// q carries the origin and destination as encrypted lon,lat pairs separated by a
		// semicolon; ltp is the search type.
		searchNet("&tp=7_1&ltp=" + getSearchType() + "&ct=" + DataAnalysis.encodeUTF8(city) + "&q="
				+ DataAnalysis.getEncryptNum(orig.getLon()) + "," + DataAnalysis.getEncryptNum(orig.getLat()) + ";"
				+ DataAnalysis.getEncryptNum(desc.getLon()) + "," + DataAnalysis.getEncryptNum(desc.getLat()), null);
	}

	/**
	 * Reads the cache field that belongs to this page's search type; any type other than 1 or 2
	 * uses the fewer-transfers field.
	 */
	private Vector<BusChangeInfo> getPlans() {
		switch (getSearchType()) {
		case 1:
			return ResultContainer.busChange_info_fastarrive;
		case 2:
			return ResultContainer.busChange_info_lessfoot;
		default:
			return ResultContainer.busChange_info_lesschange;
		}
	}

	private void showList() {
		vPlans = getPlans();
		// A null list hides the list view and shows the no-result text. An empty but non-null list
		// shows an empty list instead.
		lv_bus_change_list.setVisibility(vPlans == null ? View.GONE : View.VISIBLE);
		tv_bus_change_noresult.setVisibility(vPlans == null ? View.VISIBLE : View.GONE);
		lv_bus_change_list.setAdapter(new PlanAdapter());
	}

	/**
	 * bus 为空时是方案列表请求, 否则是该方案的详情请求。
	 */
	private void searchNet(String query, final BusChangeInfo bus) {
		// Shows the progress dialog built by onCreateDialog; its back key cancels the request held
		// in http.
		showDialog(21);
		String url = "http://wireless.search.example/bus/?gb=02&ch=utf-8&fd=2&rn=100" + query;
		http = new NaviHttpHandler(this);
		http.setRequest(url, HttpHandler.HttpRequestType.POST);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			public void onResponse(int code, String status, byte[] data) {
				// The reply is handled only when dismissProgressDialog returns true; otherwise no
				// message is sent.
				if (dismissProgressDialog()) {
					// Starts as 3 for no data or 2 for data that fails to parse. It becomes 0 or 1
					// only after a successful parse.
					int what = data == null ? 3 : 2;
					if (data != null && bus == null) {
						Vector<BusChangeInfo> plans = DataAnalysis.getREQ_BUSCHANGE(new String(data));
						if (plans != null) {
							for (BusChangeInfo plan : plans) {
								// Every parsed plan gets the shared origin and destination before
								// caching; the detail page reads them back for its header.
								plan.setOrig(ResultContainer.citybus_buschange_orig);
								plan.setDecs(ResultContainer.citybus_buschange_desc);
							}
							setPlans(plans);
							what = 0;
						}
					} else if (data != null && DataAnalysis.getREQ_BUSCHANGE_DETAIL(new String(data), bus) != null) {
						ResultContainer.busChange_itemInfo = bus;
						ResultContainer.busChange_searchType = getSearchType();
						what = 1;
					}
					// UI work is left to mHandler, whatever thread this listener runs on.
					mHandler.sendEmptyMessage(what);
				}
			}
		});
		http.execute(url);
	}

	/**
	 * Writes to the same cache field that getPlans reads for this search type.
	 */
	private void setPlans(Vector<BusChangeInfo> plans) {
		switch (getSearchType()) {
		case 1:
			ResultContainer.busChange_info_fastarrive = plans;
			break;
		case 2:
			ResultContainer.busChange_info_lessfoot = plans;
			break;
		default:
			ResultContainer.busChange_info_lesschange = plans;
		}
	}

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Works on a clone, so the detail request does not touch the plan object held in the
		// cached list.
		BusChangeInfo bus = BusChangeInfo.cloneInfo(vPlans.elementAt(position));
		searchNet("&tp=7_2&itl=1" + DataAnalysis.encodeUTF8(bus.getLink()), bus);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id != 21) {
			return super.onCreateDialog(id);
		}
		// Stores the new dialog in the inherited dialog field.
		dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.dialog_message24));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// Back cancels the running request and returns false, so the cancelable dialog
					// still closes. Only the search key is consumed.
					http.cancel(true);
				}
				return keyCode == KeyEvent.KEYCODE_SEARCH;
			}
		});
		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back returns to the city bus search page when bus_search_from_where is 94, and to
			// the map otherwise. It then clears stored state with destroy(39).
			startActivity(new Intent(this, ResultContainer.bus_search_from_where == 94 ? CityBusSearchActivity.class : MMapActivity.class));
			ResultContainer.destroy(39);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class PlanAdapter extends BaseAdapter {
		public int getCount() {
			// getItem returns the position itself; getView reads rows straight from vPlans.
			return vPlans == null ? 0 : vPlans.size();
		}
		public Object getItem(int position) {
			return position;
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row hides its icon once when inflated, and recycled rows keep it hidden.
			if (convertView == null) {
				convertView = LayoutInflater.from(BusChangeActivity.this).inflate(R.layout.list_spinner_item, null);
				convertView.findViewById(R.id.icon1).setVisibility(View.GONE);
			}
			BusChangeInfo bus = vPlans.elementAt(position);
			((TextView) convertView.findViewById(R.id.text1)).setText((position + 1) + "." + bus.getShortInfo());
			((TextView) convertView.findViewById(R.id.text2)).setText(getString(R.string.view_text_bus_transfernum)
					+ bus.getTransferNum() + "  " + com.ellaza.android.tools.Utils.formatKM((int) bus.getDistance()));
			return convertView;
		}
	}
}
