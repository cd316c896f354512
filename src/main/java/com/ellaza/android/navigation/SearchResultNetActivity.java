/*
 * Shows the POI list held in ResultContainer.search_result_vPois_byNet and reacts to a tap in one
 * of two ways. When the page was reached from bus search (origin 34) with search type 1 or 2, a
 * tap sends an HTTP query. The listener parses the reply into ResultContainer and posts a Message,
 * which mHandler turns into a jump to BusLineActivity or a toast. Otherwise the tapped POI is
 * stored and its detail page opens. The origin and scroll position live in static ResultContainer
 * fields, so they outlast this activity.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.BusLineInfo;
import com.ellaza.android.POIObject;
import com.ellaza.android.navi.activity.MTitleSubActivity;
import com.ellaza.android.navigation.datamodel.DataAnalysis;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.NaviHttpHandler;

import java.util.Vector;

/**
 * 网络搜索结果列表: search_result_vPois_byNet。search_result_searchType 1 为公交线路, 2 为公交站点,
 * 其余为兴趣点。
 */
public class SearchResultNetActivity extends MTitleSubActivity implements AdapterView.OnItemClickListener {
	private static final String TAG = "SearchResultNetActivity";
	private ListView lv_search_result;
	/**
	 * Request for the latest tap, kept so the progress dialog's back key can cancel it.
	 */
	private NaviHttpHandler http;
	private POIObject mPoi;

	/**
	 * Created on the activity's thread, so the HTTP listener passes results here instead of
	 * touching views. what 1 is success, with arg1 as the BusLineActivity page (88 for line
	 * detail, 89 for station lines). what 2 is a reply with no usable result. Any other value,
	 * such as the 3 sent for null data, shows R.string.dialog_message79.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				Intent intent = new Intent(SearchResultNetActivity.this, BusLineActivity.class);
				intent.putExtra("FROM_WHERE", 93);
				intent.putExtra("CURRENT_ITEM", msg.arg1);
				startActivity(intent);
				finish();
			} else {
				Toast.makeText(SearchResultNetActivity.this, getString(msg.what == 2
						? R.string.toast_text_noresult : R.string.dialog_message79), 2000).show();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		// The origin is read from the intent only while the stored value is not positive, so a
		// later launch with another FROM_WHERE keeps the earlier origin. A missing extra stores
		// -1, so the next creation reads the intent again.
		if (ResultContainer.search_result_net_from_where <= 0) {
			ResultContainer.search_result_net_from_where = getIntent().getIntExtra("FROM_WHERE", -1);
		}
		setContentView(R.layout.layer_search_result_manager);
		setCustomTitle();
		setTitle(R.string.title_search_result_net);
		setHideTopRightView(true);
		setTopLeftViewClick(new View.OnClickListener() {
			public void onClick(View v) {
				backActivity();
			}
		});
		findViewById(R.id.tv_net_search_btn).setVisibility(View.GONE);
		lv_search_result = (ListView) findViewById(R.id.lv_search_result_manager_list);
		TextView tv_text = (TextView) findViewById(R.id.tv_search_result_manager_text);
		// With no result vector, the empty-text view is shown and no adapter or click listener is
		// set, so onItemClick never reads a null vector.
		if (ResultContainer.search_result_vPois_byNet == null) {
			lv_search_result.setVisibility(View.GONE);
			tv_text.setVisibility(View.VISIBLE);
			return;
		}
		tv_text.setVisibility(View.GONE);
		lv_search_result.setAdapter(new ResultAdapter());
		lv_search_result.setOnItemClickListener(this);
		lv_search_result.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScroll(AbsListView view, int first, int visible, int total) {
			}
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The position is saved only when scrolling stops. setSelection below restores it
				// on the next creation, and -1 means nothing was saved.
				if (scrollState == SCROLL_STATE_IDLE) {
					ResultContainer.search_result_listPosition_net = view.getFirstVisiblePosition();
				}
			}
		});
		if (ResultContainer.search_result_listPosition_net != -1) {
			lv_search_result.setSelection(ResultContainer.search_result_listPosition_net);
		}
	}

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Kept in a field because parse uses the tapped item's name and link after the reply
		// arrives.
		mPoi = ResultContainer.search_result_vPois_byNet.elementAt(position);
		switch (getSearchType()) {
		case 1:// 线路详情
			searchNet("&tp=7_5" + DataAnalysis.encodeUTF8(mPoi.getLink()));
			break;
		case 2:// 经过站点的线路
			String city = ResultContainer.searchBusStation_cityTermData == null ? ""
					: ResultContainer.searchBusStation_cityTermData.name;
			searchNet("&tp=7_8&ct=" + DataAnalysis.encodeUTF8(city) + "&q=" + DataAnalysis.encodeUTF8(mPoi.getName()));
			break;
		default:
			// Plain POIs skip the network: the item is handed over through
			// ResultContainer.mPOIObject and this page finishes.
			ResultContainer.mPOIObject = mPoi;
			Intent intent = new Intent(this, DetailAddressActivity.class);
			intent.putExtra("FROM_WHERE", 93);
			startActivity(intent);
			finish();
		}
	}

	/** 公交查询 (FROM_WHERE 34) 时为 search_result_searchType, 否则 0 */
	private int getSearchType() {
		// Bus search types apply only when the page came from bus search (origin 34). Every other
		// origin yields 0, which takes the default branches in onItemClick and backActivity.
		return ResultContainer.search_result_net_from_where == 34 ? ResultContainer.search_result_searchType : 0;
	}

	private void searchNet(String query) {
		// Dialog 21 is built in onCreateDialog. The query is appended to a fixed base URL, and
		// each call replaces http with a new handler.
		showDialog(21);
		String url = "http://wireless.search.example/bus/?gb=02&ch=utf-8&fd=2&rn=100" + query;
		http = new NaviHttpHandler(this);
		http.setRequest(url, HttpHandler.HttpRequestType.POST);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			public void onResponse(int code, String status, byte[] data) {
				// The reply is parsed and posted only when dismissProgressDialog() returns true;
				// null data posts what 3.
				if (dismissProgressDialog()) {
					mHandler.sendMessage(data == null ? mHandler.obtainMessage(3) : parse(new String(data)));
				}
			}
		});
		http.execute(url);
	}

	/**
	 * 线路: 详情与走向存入 busLine_info, 打开线路详情 (88)。站点: 经过的线路名以 "," 连接存入站点的地址, 打开途经站点 (89)。
	 */
	private Message parse(String data) {
		// Via-station data is cleared before either branch, so a failed parse leaves none from an
		// earlier search.
		ResultContainer.busLine_viaStations = null;
		if (getSearchType() == 1) {
			BusLineInfo info = DataAnalysis.getREQ_BUSLINE_DETAIL(data);
			// A line with no coordinates counts as no result (what 2).
			if (info == null || info.getLatlons() == null || info.getLatlons().isEmpty()) {
				return mHandler.obtainMessage(2);
			}
			info.setName(mPoi.getName());
			info.setLink(mPoi.getLink());
			ResultContainer.busLine_info = info;
			return mHandler.obtainMessage(1, 88, 0);
		}
		Vector<POIObject> lines = DataAnalysis.getREQ_POI_STATION_DETAIL(data);
		if (lines == null) {
			return mHandler.obtainMessage(2);
		}
		// Line names are joined with commas, e.g. lines "A" and "B" give "A,B". An empty vector
		// gives an empty address but still succeeds with page 89.
		StringBuffer names = new StringBuffer();
		for (POIObject line : lines) {
			names.append(names.length() > 0 ? "," : "").append(line.getName());
		}
		ResultContainer.busLine_info = null;
		// The joined names are set on the object returned by clonePOI rather than on mPoi.
		ResultContainer.mPOIObject = POIObject.clonePOI(mPoi);
		ResultContainer.mPOIObject.setAddress(names.toString());
		return mHandler.obtainMessage(1, 89, 0);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id != 21) {
			return super.onCreateDialog(id);
		}
		dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.dialog_message24));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
				// Back cancels the running request. Returning false for it lets the dialog's own
				// cancel handling close it, while the search key is consumed.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					http.cancel(true);
				}
				return keyCode == KeyEvent.KEYCODE_SEARCH;
			}
		});
		return dialog;
	}

	private void backActivity() {
		Intent intent = new Intent();
		// The previous page depends on the search type first. For plain POI searches it then
		// depends on the stored origin: 5 goes to SearchActivity on tab 5, 80 to
		// SearchResultActivity, and anything else to the map.
		switch (getSearchType()) {
		case 1:
			intent.setClass(this, SearchBusLineActivity.class);
			break;
		case 2:
			intent.setClass(this, SearchBusStationActivity.class);
			break;
		default:
			switch (ResultContainer.search_result_net_from_where) {
			case 5:
				intent.setClass(this, SearchActivity.class);
				intent.putExtra("CURRENT_ITEM", 5);
				break;
			case 80:
				intent.setClass(this, SearchResultActivity.class);
				break;
			default:
				intent.setClass(this, MMapActivity.class);
			}
		}
		startActivity(intent);
		ResultContainer.destroy(93);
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

	private class ResultAdapter extends BaseAdapter {
		public int getCount() {
			// Returns 0 when there is no vector, so the list stays empty.
			return ResultContainer.search_result_vPois_byNet == null ? 0 : ResultContainer.search_result_vPois_byNet.size();
		}
		public Object getItem(int position) {
			return position;
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(SearchResultNetActivity.this).inflate(R.layout.searchresult_list_item, null);
			}
			POIObject poi = ResultContainer.search_result_vPois_byNet.elementAt(position);
			((TextView) convertView.findViewById(R.id.text1)).setText((position + 1) + "." + poi.getName());
			// Items are numbered from 1, e.g. position 0 shows "1." before the name. The address
			// line is hidden when the formatted address is empty.
			TextView text2 = (TextView) convertView.findViewById(R.id.text2);
			text2.setText(com.ellaza.android.tools.Utils.formatStr(poi.getAddress()));
			text2.setVisibility(text2.getText().length() == 0 ? View.GONE : View.VISIBLE);
			((TextView) convertView.findViewById(R.id.text3)).setText(com.ellaza.android.tools.Utils.formatStr(poi.getPhone()));
			return convertView;
		}
	}
}
