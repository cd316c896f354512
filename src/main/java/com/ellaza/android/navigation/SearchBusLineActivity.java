/*
 * Runs a network search for bus lines, or for stations in the subclass, by keyword in the
 * currently chosen city; getSearchType decides which. onClick records the keyword and city in the
 * per-type ResultContainer fields and calls searchNet, which shows progress dialog 21 and sends
 * the request. The response listener parses the body and sends one of three codes to mHandler: 0
 * opens SearchResultNetActivity with the stored POIs, 1 shows the no-result toast and 2 shows the
 * other message. The city button opens an expandable province and city picker that saves the
 * chosen city id through ResultContainer.setLastTermData.
 */
package com.ellaza.android.navigation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.SearchResult;
import com.ellaza.android.TermDataInfo;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.navigation.datamodel.DataAnalysis;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.NaviHttpHandler;

/**
 * 公交线路查询: 在公交城市 (ResultContainer 按本类单独记录) 中按线路名网络搜索, 结果由 SearchResultNetActivity 列出。
 * SearchBusStationActivity 以同样方式查询站点。
 */
public class SearchBusLineActivity extends MSubActivity implements View.OnClickListener {
	private static final String TAG = "SearchBusLineActivity";
	private Button btn_search_city;
	private EditText et_keyword;
	private NaviHttpHandler http;
	private AlertDialog cityDialog;

	/**
	 * Bound to the UI thread at construction. what 0 means results were stored, 1 means the body
	 * parsed to nothing, and 2 means there was no body.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				Intent intent = new Intent(SearchBusLineActivity.this, SearchResultNetActivity.class);
				intent.putExtra("FROM_WHERE", 34);
				startActivity(intent);
				finish();
			} else {
				Toast.makeText(SearchBusLineActivity.this, getString(msg.what == 1
						? R.string.info_bus_search_no_result : R.string.dialog_message79), 2000).show();
			}
		}
	};

	/** 1 线路, 2 站点 (search_result_searchType) */
	protected int getSearchType() {
		return 1;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		setContentView(R.layout.layer_search_bus);
		setTitle(getSearchType() == 1 ? R.string.title_search_bus_line : R.string.title_search_bus_station);
		btn_search_city = (Button) findViewById(R.id.btn_search_city);
		et_keyword = (EditText) findViewById(R.id.et_busline_keyword);
		et_keyword.setHint(getSearchType() == 1 ? R.string.default_text_bus_line_search : R.string.default_text_bus_station_search);
		// Line and station screens keep separate keywords, so each restores its own last entry.
		String key = getSearchType() == 1 ? ResultContainer.searchBusLine_keyword : ResultContainer.searchBusStation_keyword;
		if (key != null) {
			et_keyword.setText(key);
		}
		btn_search_city.setOnClickListener(this);
		findViewById(R.id.btn_busline_search).setOnClickListener(this);
		setCityText();
	}

	private void setCityText() {
		// The name comes from the last city id in ResultContainer, the same value that the picker
		// writes.
		btn_search_city.setText(MapbarJNI.getInstance(this).getCityNameByCityId(ResultContainer.getLastTermData(this)));
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btn_search_city) {
			showCityDialog();
			return;
		}
		String key = et_keyword.getText().toString().trim();
		// An empty keyword does nothing: no request is sent and no message is shown.
		if (key.length() == 0) {
			return;
		}
		int cityId = ResultContainer.getLastTermData(this);
		TermDataInfo city = new TermDataInfo(cityId, -1, -1, MapbarJNI.getInstance(this).getCityNameByCityId(cityId));
		if (getSearchType() == 1) {
			ResultContainer.searchBusLine_keyword = key;
			ResultContainer.searchBusLine_cityTermData = city;
		} else {
			ResultContainer.searchBusStation_keyword = key;
			ResultContainer.searchBusStation_cityTermData = city;
		}
		// tp is 7_4 for type 1 and 7_7 otherwise; the city name and keyword are UTF-8 encoded.
		searchNet("&tp=" + (getSearchType() == 1 ? "7_4" : "7_7") + "&ct=" + DataAnalysis.encodeUTF8(city.name)
				+ "&q=" + DataAnalysis.encodeUTF8(key));
	}

	private void searchNet(String query) {
		// Progress is shown before the request so that back can cancel it through the dialog's key
		// listener.
		showDialog(21);
		String url = "http://wireless.search.example/bus/?gb=02&ch=utf-8&fd=2&pn=1&rn=100" + query;
		http = new NaviHttpHandler(this);
		http.setRequest(url, HttpHandler.HttpRequestType.POST);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			public void onResponse(int code, String status, byte[] data) {
				// The response is handled only when dismissProgressDialog returns true; otherwise
				// it is dropped.
				if (dismissProgressDialog()) {
					int what = 2;
					if (data != null) {
						SearchResult sr = getSearchType() == 1 ? DataAnalysis.getREQ_POI_LIST(new String(data))
								: DataAnalysis.getREQ_POI_STATION(new String(data), getString(R.string.view_text_routes));
						// A body that parses to null ends as code 1, while a missing body stays at
						// code 2.
						what = 1;
						if (sr != null) {
							// Stores the POIs, the type and origin 34 for SearchResultNetActivity,
							// and resets the list position to -1.
							ResultContainer.search_result_vPois_byNet = sr.getPOIs();
							ResultContainer.search_result_searchType = getSearchType();
							ResultContainer.search_result_net_from_where = 34;
							ResultContainer.search_result_listPosition_net = -1;
							what = 0;
						}
					}
					// The listener touches no views; the message hands the outcome to mHandler.
					mHandler.sendEmptyMessage(what);
				}
			}
		});
		http.execute(url);
	}

	/**
	 * 城市选择: 省份展开后选城市, 没有下级的直接选中。
	 */
	private void showCityDialog() {
		final TermDataAdapter adapter = new TermDataAdapter(this);
		adapter.init(0, true);
		ExpandableListView list = new ExpandableListView(this);
		list.setAdapter(adapter);
		list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v, int group, long id) {
				// As the method comment says, a group without children is chosen directly; when
				// performAction returns true, the list handles the click and expands the group.
				if (!adapter.performAction(group)) {
					setCity(adapter.getValue(group));
					return true;
				}
				return false;
			}
		});
		list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v, int group, int child, long id) {
				setCity(adapter.getValue(group, child));
				return true;
			}
		});
		cityDialog = new AlertDialog.Builder(this).setTitle(R.string.title_bus_change_city).setView(list).show();
	}

	private void setCity(TermDataInfo info) {
		// The dialog closes even for a null value, which leaves the city unchanged.
		cityDialog.dismiss();
		if (info != null) {
			// arg1 carries the city id, matching onClick, where TermDataInfo is built with the id
			// as its first argument.
			ResultContainer.setLastTermData(info.arg1, this);
			setCityText();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id != 21) {
			return super.onCreateDialog(id);
		}
		// Id 21 matches the showDialog call in searchNet.
		dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.dialog_message24));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// Back cancels the request. The listener returns false for back, so the
					// cancelable dialog still closes; only the search key is consumed.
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
			startActivity(new Intent(this, CityBusSearchActivity.class));
			// Back goes to CityBusSearchActivity and clears state with 34, the same origin value
			// stored with results.
			ResultContainer.destroy(34);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
