/*
 * Searches hotels by keyword in a chosen city and also holds the static helpers that
 * OnlineHotelBrowseActivity reuses: requestHotels, showHotel, cityDialog and backActivity.
 * search() stores the keyword and page in ResultContainer and calls requestHotels with browse set
 * to false. Its callback runs setList, which renders hotel_searchResult. The city field starts
 * from the last city saved by OnlineCityList and is changed through dialog 4; choosing a city does
 * not start a search. A tapped hotel is stored in ResultContainer.mPOIObject and opened in
 * DetailAddressActivity, and this activity finishes.
 */
package com.ellaza.android.navigation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.POIObject;
import com.ellaza.android.SearchResult;
import com.ellaza.android.TermDataInfo;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.navigation.datamodel.DataAnalysis;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.NaviHttpHandler;

/**
 * 酒店搜索（OnlineHotelBookActivity的第一个Tab）：按关键字搜索所选城市的酒店，选中一项打开其详情。
 */
public class OnlineHotelSearchActivity extends MSubActivity implements EventDialog, View.OnClickListener,
		AdapterView.OnItemClickListener {

	private static final String TAG = "OnlineHotelSearchActivity";
	private EditText et_hotel_search_text;
	private EditText et_hotel_search_city;
	private ListView lv_hotel_search_list;
	private TextView tv_noresult_text;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		setContentView(R.layout.layer_hotel_search);
		et_hotel_search_text = (EditText) findViewById(R.id.et_hotel_search_text);
		et_hotel_search_city = (EditText) findViewById(R.id.et_hotel_search_city);
		lv_hotel_search_list = (ListView) findViewById(R.id.lv_hotel_search_list);
		tv_noresult_text = (TextView) findViewById(R.id.tv_noresult_text);
		et_hotel_search_city.setOnClickListener(this);
		findViewById(R.id.btn_hotel_search_go).setOnClickListener(this);
		lv_hotel_search_list.setOnItemClickListener(this);
		et_hotel_search_city.setText(PreferenceManager.getDefaultSharedPreferences(this).getString(
				OnlineCityList.goldCityListLastUsed, "北京市"));
		// A previous keyword is restored to the field; setList then shows the earlier result or,
		// if that search found nothing, the no-result text.
		if (ResultContainer.hotel_serchkeyword != null) {
			et_hotel_search_text.setText(ResultContainer.hotel_serchkeyword);
		}
		setList();
	}

	@Override
	public void onClick(View v) {
		// Only the city field and the search button have this listener, so any other click runs a
		// search.
		if (v.getId() == R.id.et_hotel_search_city) {
			showDialog(4);
		} else {
			search();
		}
	}

	@Override
	public void returnResult(TermDataInfo termDataInfo) {
		if (termDataInfo != null) {
			et_hotel_search_city.setText(termDataInfo.name);
		}
		// Unlike the browse tab, no request follows here; the new city is used by the next search.
		dismissDialog(4);
	}

	private void search() {
		String keyword = et_hotel_search_text.getText().toString().trim();
		ResultContainer.hotel_serchkeyword = keyword;
		ResultContainer.hotel_searchPage = 1;
		// An empty keyword falls back to the generic hotel word, so a blank search still lists the
		// city's hotels.
		requestHotels(this, et_hotel_search_city.getText().toString(), keyword.length() == 0 ? "酒店" : keyword,
				false, new Runnable() {
					public void run() {
						setList();
					}
				});
	}

	/**
	 * 查询城市中的酒店（tp=1），结果存入hotel_browseResult或hotel_searchResult后在界面线程调用done
	 */
	static void requestHotels(Activity activity, String city, String keyword, final boolean browse,
			final Runnable done) {
		// City and keyword pass through DataAnalysis.encodeUTF8 before being appended as ct and q.
		String url = "http://wireless.navi.example/search/?gb=02&&ch=UTF-8&fd=2&pn=1&rn=100&ct="
				+ DataAnalysis.encodeUTF8(city) + "&q=" + DataAnalysis.encodeUTF8(keyword) + "&tp=1";
		// The handler is created on the caller's thread, which is the UI thread for both
		// activities, so the result is stored and done runs there.
		final Handler handler = new Handler();
		NaviHttpHandler http = new NaviHttpHandler(activity);
		http.setRequest(url, HttpHandler.HttpRequestType.POST);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			public void onResponse(int ret, String re, final byte[] data) {
				handler.post(new Runnable() {
					public void run() {
						// A missing body or a failed parse gives null, which still replaces the
						// previous result and still runs done.
						SearchResult result = data == null ? null : DataAnalysis.getREQ_POILIST(new String(data));
						if (browse) {
							ResultContainer.hotel_browseResult = result;
						} else {
							ResultContainer.hotel_searchResult = result;
						}
						done.run();
					}
				});
			}
		});
		http.execute(url);
	}

	/**
	 * 打开酒店详情，返回时回到FROM_WHERE所指的Tab
	 */
	static void showHotel(Activity activity, POIObject poi, int fromWhere) {
		ResultContainer.mPOIObject = POIObject.clonePOI(poi);
		Intent intent = new Intent();
		intent.setClass(activity, DetailAddressActivity.class);
		intent.putExtra("FROM_WHERE", fromWhere);
		activity.startActivity(intent);
		// The caller finishes, so any return to the tab goes through onCreate, which restores its
		// state from ResultContainer.
		activity.finish();
	}

	private void setList() {
		SearchResult result = ResultContainer.hotel_searchResult;
		if (result == null) {
			lv_hotel_search_list.setAdapter(null);
			// With no result, the no-result text appears only after a search has run and recorded
			// a keyword, not on first entry.
			tv_noresult_text.setVisibility(ResultContainer.hotel_serchkeyword != null ? View.VISIBLE : View.GONE);
			return;
		}
		tv_noresult_text.setVisibility(View.GONE);
		String[] names = new String[result.getPOIs().size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = (i + 1) + ". " + result.getPOIs().elementAt(i).getName();
		}
		lv_hotel_search_list.setAdapter(new ArrayAdapter<CharSequence>(this, R.layout.station_spinner_item, names));
	}

	@Override
	public void onItemClick(AdapterView<?> adv, View view, int position, long id) {
		// FROM_WHERE 59 marks the search tab as the origin; the browse tab passes 60.
		showHotel(this, ResultContainer.hotel_searchResult.getPOIs().elementAt(position), 59);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return id == 4 ? cityDialog(this, this) : super.onCreateDialog(id);
	}

	static Dialog cityDialog(Activity activity, EventDialog eventDialog) {
		// Built when onCreateDialog asks for id 4; Activity keeps managed dialogs per id, so later
		// showDialog(4) calls reuse this instance.
		OnlineCityList cityList = new OnlineCityList(activity, 1);
		cityList.setEventDialog(eventDialog);
		return cityList;
	}

	/**
	 * 从更多服务进入时返回更多服务，否则返回地图
	 */
	static void backActivity(Activity activity) {
		Intent intent = new Intent();
		// Only 84 in hotel_from_where leads to MoreActivity; any other value goes to the map.
		if (ResultContainer.hotel_from_where == 84) {
			intent.setClass(activity, MoreActivity.class);
			intent.putExtra("CURRENT_ITEM", 84);
		} else {
			intent.setClass(activity, MMapActivity.class);
		}
		activity.startActivity(intent);
		ResultContainer.destroy(58);
		activity.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
