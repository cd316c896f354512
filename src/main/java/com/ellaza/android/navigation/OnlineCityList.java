/*
 * Shows a dialog listing cities that are fetched from a server once per process and cached in a
 * static array, so later instances fill the list at once. The constructor either starts the
 * network load or calls setList directly. The HTTP callback posts parsing onto the dialog's
 * handler and then calls setList, which hides the progress view and shows either the list or the
 * no-result view. Clicking a city saves its name in default preferences and hands it to the
 * EventDialog if one was set; otherwise the dialog dismisses itself.
 */
package com.ellaza.android.navigation;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ellaza.android.TermDataInfo;
import com.ellaza.android.navigation.datamodel.DataAnalysis;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.NaviHttpHandler;

import java.util.Vector;

/**
 * 在线服务的城市选择对话框：城市列表取自服务器，选中的城市通过EventDialog返回，
 * 并作为最近使用的城市存于默认设置的goldCityListLastUsed项。
 */
public class OnlineCityList extends Dialog implements AdapterView.OnItemClickListener {

	/** 默认设置中最近使用城市的键 */
	public static String goldCityListLastUsed = "gold_city_list_last_used";
	private static final String CITY_URL = "http://wireless.navi.example/search/?gb=02&&ch=utf-8&pn=1&rn=300&tp=11&st=pro";
	/** 城市列表，进程内缓存 */
	private static String[] citys;

	private EventDialog mEventDialog;
	private ListView city_list;
	private View city_list_ProgressBar;
	private View tv_no_result;
	/**
	 * Created on the thread that builds the dialog, so runnables posted to it update views on that
	 * thread.
	 */
	private Handler mHandler = new Handler();

	/**
	 * @param type 列表用途（1 金牌服务）
	 */
	public OnlineCityList(Context context, int type) {
		super(context);
		setTitle(R.string.title_city_list);
		setContentView(R.layout.layer_online_city_dialog);
		city_list = (ListView) findViewById(R.id.city_list);
		city_list_ProgressBar = findViewById(R.id.city_list_ProgressBar);
		tv_no_result = findViewById(R.id.tv_no_result);
		city_list.setOnItemClickListener(this);
		if (citys == null) {
			loadCitys();
		} else {
			setList();
		}
	}

	public void setEventDialog(EventDialog eventDialog) {
		mEventDialog = eventDialog;
	}

	private void loadCitys() {
		NaviHttpHandler http = new NaviHttpHandler(getContext());
		http.setRequest(CITY_URL, HttpHandler.HttpRequestType.POST);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			public void onResponse(int ret, String re, final byte[] data) {
				// Parsing and view updates are posted to mHandler so they run on the thread that
				// created the dialog.
				mHandler.post(new Runnable() {
					public void run() {
						Vector<String[]> result = data == null ? null : DataAnalysis.getREQ_City_List(new String(data));
						if (result != null) {
							// 第一行为表头
							citys = new String[result.size() - 1];
							// Data rows start at index 1; for example, 4 parsed rows give 3
							// cities, taken from column 0 of rows 1 to 3.
							for (int i = 1; i < result.size(); i++) {
								citys[i - 1] = result.elementAt(i)[0];
							}
						}
						// Called even when the body is missing or parsing fails, so the progress
						// view is still replaced, here by the no-result view.
						setList();
					}
				});
			}
		});
		http.execute(CITY_URL);
	}

	private void setList() {
		city_list_ProgressBar.setVisibility(View.GONE);
		tv_no_result.setVisibility(citys == null ? View.VISIBLE : View.GONE);
		if (citys != null) {
			city_list.setAdapter(new ArrayAdapter<CharSequence>(getContext(), R.layout.station_spinner_item, citys));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adv, View view, int position, long id) {
		String name = citys[position];
		PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString(goldCityListLastUsed, name)
				.commit();
		// With an EventDialog set, the caller decides when to close; the hotel activities do so
		// with dismissDialog(4).
		if (mEventDialog != null) {
			mEventDialog.returnResult(new TermDataInfo(-1, -1, -1, name));
		} else {
			dismiss();
		}
	}
}
