/*
 * Lists hotels in one city for browsing and reuses the static request, detail and back helpers of
 * OnlineHotelSearchActivity. The city comes from ResultContainer.hotel_browse_city, else from the
 * last city stored by OnlineCityList, else from a fixed default. A cached hotel_browseResult is
 * shown only if it belongs to that city; otherwise browse() requests afresh. Tapping the city
 * field opens dialog 4, whose result starts a new browse, and tapping a hotel opens its details.
 */
package com.ellaza.android.navigation;

import android.app.Dialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.ellaza.android.POIObject;
import com.ellaza.android.SearchResult;
import com.ellaza.android.TermDataInfo;
import com.ellaza.android.navi.activity.MSubActivity;

/**
 * 酒店浏览（OnlineHotelBookActivity的第二个Tab）：所选城市的酒店，选中一项打开其详情。
 */
public class OnlineHotelBrowseActivity extends MSubActivity implements EventDialog, View.OnClickListener,
		AdapterView.OnItemClickListener {

	private static final String TAG = "OnlineHotelBrowseActivity";
	private EditText et_hotel_browse_city;
	private ListView lv_hotel_browse_list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		setContentView(R.layout.layer_hotel_browse);
		et_hotel_browse_city = (EditText) findViewById(R.id.et_hotel_browse_city);
		lv_hotel_browse_list = (ListView) findViewById(R.id.lv_hotel_browse_list);
		et_hotel_browse_city.setOnClickListener(this);
		lv_hotel_browse_list.setOnItemClickListener(this);
		String city = ResultContainer.hotel_browse_city;
		if (city == null) {
			city = PreferenceManager.getDefaultSharedPreferences(this).getString(OnlineCityList.goldCityListLastUsed,
					"北京市");
		}
		et_hotel_browse_city.setText(city);
		// The cache is reused only when hotel_browse_city was set, because only then did city come
		// from it; on a first visit equals(null) is false and a request is always made.
		if (ResultContainer.hotel_browseResult != null && city.equals(ResultContainer.hotel_browse_city)) {
			setList();
		} else {
			browse();
		}
	}

	@Override
	public void onClick(View v) {
		showDialog(4);
	}

	@Override
	public void returnResult(TermDataInfo termDataInfo) {
		if (termDataInfo != null) {
			et_hotel_browse_city.setText(termDataInfo.name);
		}
		// The dialog is dismissed even if no city came back (null), and browse() then re-requests
		// with the current text.
		dismissDialog(4);
		browse();
	}

	private void browse() {
		// The city is recorded before the request so that onCreate can later match the cached
		// result to it.
		ResultContainer.hotel_browse_city = et_hotel_browse_city.getText().toString();
		ResultContainer.hotel_browsePage = 1;
		// The keyword is fixed and browse is true, so the response goes into hotel_browseResult,
		// which setList reads back.
		OnlineHotelSearchActivity.requestHotels(this, ResultContainer.hotel_browse_city, "酒店", true, new Runnable() {
			public void run() {
				setList();
			}
		});
	}

	private void setList() {
		SearchResult result = ResultContainer.hotel_browseResult;
		if (result == null) {
			lv_hotel_browse_list.setAdapter(null);
			return;
		}
		String[] names = new String[result.getPOIs().size()];
		for (int i = 0; i < names.length; i++) {
			POIObject poi = result.getPOIs().elementAt(i);
			// Each row is a 1-based number, the name and, on a second line, the address, e.g. "1.
			// name\naddress".
			names[i] = (i + 1) + ". " + poi.getName() + "\n" + poi.getAddress();
		}
		lv_hotel_browse_list.setAdapter(new ArrayAdapter<CharSequence>(this, R.layout.station_spinner_item, names));
	}

	@Override
	public void onItemClick(AdapterView<?> adv, View view, int position, long id) {
		// FROM_WHERE 60 marks this tab as the origin; the search tab passes 59.
		OnlineHotelSearchActivity.showHotel(this, ResultContainer.hotel_browseResult.getPOIs().elementAt(position), 60);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return id == 4 ? OnlineHotelSearchActivity.cityDialog(this, this) : super.onCreateDialog(id);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			OnlineHotelSearchActivity.backActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
