/*
 * Shows the stations along one bus line and opens a station's details when one is tapped. On
 * resume, init shows stations already cached in ResultContainer.busLine_viaStations. Otherwise it
 * builds a query from the selected line's link, or from the line names held in the selected POI's
 * address, asking the user to pick when there are several. searchNet fetches the stations while a
 * progress dialog shows, stores them in ResultContainer and posts a result code to mHandler, which
 * calls showList. Back returns to the bus-line or search-result screen, depending on
 * ResultContainer.detail_frome_where.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.navigation.datamodel.DataAnalysis;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.NaviHttpHandler;

import java.util.Vector;

/**
 * @Description: 公交线路途经车站列表
 */
public class ViaStationListActivity extends MSubActivity implements AdapterView.OnItemClickListener{

	private static final String TAG = "ViaStationListActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		// Both showAlert and FavoriteAdapter.getView inflate through mInflater, so it must be set
		// here before onResume runs init.
		mInflater = LayoutInflater.from(this);
		setContentView(R.layout.layer_favorite_manager);
	
		tv_favorite_manager_text = (TextView) findViewById(R.id.tv_favorite_manager_text);
		
		lv_favorite_manager_list = (ListView) findViewById(R.id.lv_favorite_manager_list);

	}
	
	/**
	 * arg1 is 1 when stations were stored and 2 when the response was missing or empty. Both cases
	 * end in showList, so the list or the empty text is chosen by whether the cache was filled.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int result = msg.arg1;
			if (result != 1) {
				if (result == 2) {
					Toast.makeText(ViaStationListActivity.this, getString(R.string.toast_text_noresult), 2000)
							.show();
				}
			}
			showList();
		}
	};

	/**
	 * The list is made visible first; showList hides it again if nothing was found. busLine_info
	 * takes priority over mPOIObject. When the cache and both sources are null, nothing is
	 * requested and the list stays visible but empty.
	 */
	private void init(){
		lv_favorite_manager_list.setVisibility(View.VISIBLE);
		tv_favorite_manager_text.setVisibility(View.GONE);
		if(ResultContainer.busLine_viaStations == null){
			if(ResultContainer.busLine_info != null){
				String link = ResultContainer.busLine_info.getLink();
				searchNet(link);	
			}else if(ResultContainer.mPOIObject != null){
				POIObject poi = ResultContainer.mPOIObject;
				// The address holds comma-separated line names: "A,B" splits into two names and
				// opens the chooser, while "A" searches at once.
				final String[] lineNames = poi.getAddress().split(",");
				if(lineNames.length > 1){
					showAlert(lineNames);
				}else{
					search(lineNames[0]);
				}
			}
		}else{
			showList();
		}
	}
	private String lineNameSelected;
	/**
	 * The chosen name is kept so onItemClick can use it as the station's address. The city is
	 * resolved from the POI's coordinates and sent together with the line name as a query
	 * fragment.
	 */
	private void search(String lineName){
		lineNameSelected = lineName;
		POIObject poi = ResultContainer.mPOIObject;
		int cityID = MapbarJNI.getInstance(this).getCityIDByPoint(poi.getLon(), poi.getLat());
		String cityName = MapbarJNI.getInstance(this).getCityNameByCityId(cityID);
		String link = "&ct=" + cityName + "&q=" + lineName;
		searchNet(link);
	}
	private Dialog alertDialog;
	/**
	 * Offers the line names in a single-choice list; picking one dismisses the dialog and searches
	 * that line.
	 */
	private void showAlert(final String[] lineNames){
		ListView listView = (ListView)mInflater.inflate(R.layout.single_choice_list, null);
		ArrayAdapter<CharSequence> adapter1 = new
				ArrayAdapter<CharSequence>(this,R.layout.simple_list_item , (CharSequence[])lineNames);
		listView.setAdapter(adapter1);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position,
					long id) {
				alertDialog.dismiss();
				search(lineNames[position]);
				
			}
			
		});
		   AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		   dialog.setTitle(R.string.dialog_title_chose);
		   dialog.setView(listView);
		   dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent evnet) {
				// Returning false keeps the dialog's own key handling, so Back still closes it.
				// showList then finds no cache and shows the empty text.
				if (keyCode == KeyEvent.KEYCODE_SEARCH
						|| keyCode == KeyEvent.KEYCODE_BACK) {
					showList();
				}
				return false;
			}
		});
		    
		   // Kept in a field so the item listener above can dismiss it.
		   alertDialog =  dialog.show();
	}
	private void showList(){
		// Each call installs a fresh adapter over the shared cache rather than updating an
		// existing one.
		if(ResultContainer.busLine_viaStations != null){
			lv_favorite_manager_list.setAdapter(new FavoriteAdapter());
			lv_favorite_manager_list.setOnItemClickListener(this);
		}else{
			lv_favorite_manager_list.setVisibility(View.GONE);
			tv_favorite_manager_text.setVisibility(View.VISIBLE);
		}
	}
	private NaviHttpHandler http;
	/**
	 * Shows the progress dialog, then sends a POST request whose query ends with the UTF-8 encoded
	 * link fragment.
	 */
	private void searchNet (String link){
		showDialog(DIALOG_PROGRESS24);
		StringBuffer url = new StringBuffer();
		url.append("http://wireless.search.example/").append("search/?gb=02&")
		.append("&fd=2&ch=utf-8&rn=100&tp=7_3").append(DataAnalysis.encodeUTF8(link));
		// the search path is rewritten to the bus-line endpoint
		StringBuffer url1 = new StringBuffer(url.toString().replaceFirst("search", "bus"));
		http = new NaviHttpHandler(
				this);
		http.setRequest(url1.toString(), HttpHandler.HttpRequestType.POST);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

			@Override
			public void onResponse(int code, String m, byte[] d) {
				// The response is processed only when dismissProgressDialog() returns true.
				if (dismissProgressDialog()) {
					int result = 1;
					if (d != null) {
						// The bytes are decoded with the platform default charset before parsing.
						Vector<POIObject> data = DataAnalysis.getREQ_BUSLINE_STATION(new String(d));
						if (data != null && !data.isEmpty()) {
							ResultContainer.busLine_viaStations = data;
						} else {
							result = 2;
						}
					} else {
						result = 2;
					}
					// Results go through mHandler rather than touching the views from the listener
					// directly.
					Message msg = mHandler.obtainMessage();
					msg.arg1 = result;
					mHandler.sendMessage(msg);

				}

			}

		});
		http.execute(url1.toString());
	}
	/**
	 * Id passed to showDialog; onCreateDialog builds the matching progress dialog.
	 */
	private static final int DIALOG_PROGRESS24 = 21;
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case DIALOG_PROGRESS24:
				this.dialog = new ProgressDialog(this);
				this.dialog.setMessage(getString(R.string.dialog_message24));
				this.dialog.setIndeterminate(true);
	            this.dialog.setCancelable(true);
	            this.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialogInterface, int keyCode,
							KeyEvent event) {
						// The search key is consumed. Back cancels the running request and returns
						// false, so the cancelable dialog still closes.
						boolean islock = false;
						if (keyCode == KeyEvent.KEYCODE_SEARCH) {
							islock = true;
						} else if (keyCode == KeyEvent.KEYCODE_BACK) {
							http.cancel(true);
						}
						return islock;
					}

				});
	            dialog = this.dialog;
		         break;
			default:
				dialog = super.onCreateDialog(id);
				break;

		}
		return dialog;
	}

	/**
	 * Value 89 sends the user to BusLineActivity with the selected POI cleared. Any other value
	 * goes to SearchResultNetActivity. Each branch finishes this screen and then calls
	 * ResultContainer.destroy with its own argument.
	 */
	private void backActivity(){
		switch(ResultContainer.detail_frome_where){
		case 89:{
			ResultContainer.mPOIObject = null;
			Intent intentBusLine = new Intent();
			intentBusLine.setClass(ViaStationListActivity.this, BusLineActivity.class);
			intentBusLine.putExtra("CURRENT_ITEM", 89);
			ViaStationListActivity.this.startActivity(intentBusLine);
			finish();
			ResultContainer.destroy(4);
			break;
		}
		default:{
			// 直接跳到搜索列表
			Intent intentSearchResult = new Intent();
			intentSearchResult.setClass(ViaStationListActivity.this, SearchResultNetActivity.class);
			ViaStationListActivity.this.startActivity(intentSearchResult);
			finish();
			ResultContainer.destroy(87);
			break;
		}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean condition = false;
		// Back is always consumed here and routed through backActivity, never the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backActivity();
			condition = true;
		}else{
			condition = super.onKeyDown(keyCode, event);
		}
		return condition;
	}
	
	private TextView tv_favorite_manager_text;
	private ListView lv_favorite_manager_list;
	
	private LayoutInflater mInflater;
	
	/**
	 * Reads ResultContainer.busLine_viaStations on every call instead of holding its own copy, so
	 * replacing the cache changes what the list shows.
	 */
	private class FavoriteAdapter extends BaseAdapter {
		
		public FavoriteAdapter(){
			
		}

		@Override
		public int getCount() {
			// A null cache gives a count of 0, so getView is never asked for a row.
			int count = 0;
			if(ResultContainer.busLine_viaStations != null){
				count = ResultContainer.busLine_viaStations.size();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the station; callers must look the station up in
			// the cache.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		
			ViewHolder holder;
			// The station is read before the view is reused, assuming the cache is non-null while
			// rows exist.
			POIObject mPoi = ResultContainer.busLine_viaStations.elementAt(position);
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.list_spinner_item, null);

				holder = new ViewHolder();
				holder.item_ic = ((ImageView) convertView.findViewById(R.id.icon1));
				holder.item_title = ((TextView) convertView.findViewById(R.id.text1));
				holder.item_description = ((TextView) convertView.findViewById(R.id.text2));

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.item_ic.setVisibility(View.GONE);
			// Numbering is 1-based: the station at position 0 named "X" shows as "1.X".
			holder.item_title.setText((position + 1) + "." + mPoi.getName());
			holder.item_description.setVisibility(View.GONE);

			convertView.setId(position);
				
			return convertView;
		}

		class ViewHolder {
			TextView item_title;
			TextView item_description;
			ImageView item_ic;
		}
	}

		@Override
	public void onStart() {
		super.onStart();
		DebugManager.println(TAG, "====================onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		DebugManager.println(TAG, "====================onStop");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		DebugManager.println(TAG, "====================onResume");
		// init runs on every resume, so returning to this screen reuses the cached stations
		// instead of fetching again.
		init();
	}	

    @Override
	public void onRestart() {
		super.onRestart();
		DebugManager.println(TAG, "====================onReStart");
	}

    @Override
	public void onPause() {
		super.onPause();
		DebugManager.println(TAG, "====================onPause");
	}

	
    @Override
	public void onDestroy() {
		super.onDestroy();
		DebugManager.println(TAG, "====================onDestroy");
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// The address becomes the line name, taken from busLine_info or else from the name picked
		// in search. The tapped station then replaces ResultContainer.mPOIObject before the detail
		// screen opens with FROM_WHERE 89.
		if(ResultContainer.busLine_viaStations != null){
			String address = "";
			if(ResultContainer.busLine_info != null){
				address = ResultContainer.busLine_info.getName();
			}else if(ResultContainer.mPOIObject != null){
				address = lineNameSelected;
			}
			ResultContainer.mPOIObject = POIObject.clonePOI(ResultContainer.busLine_viaStations.elementAt(position));
			ResultContainer.mPOIObject.setAddress(address);
			Intent intentDetail = new Intent();			
		    intentDetail.setClass(ViaStationListActivity.this, DetailAddressActivity.class);
		    intentDetail.putExtra("FROM_WHERE", 89);		    
			ViaStationListActivity.this.startActivity(intentDetail);		
			finish();
		}
		
	}
	
}
