/*
 * Shows the name and introduction of the bus line held in ResultContainer.busLine_info, and its
 * view button opens MMapActivity for that line. If ResultContainer.busLine_viaStations is already
 * filled, it goes straight to the map. Otherwise searchNet sends a request, and its listener
 * parses the reply into stations. mHandler then receives result code 1 or 2 and either opens the
 * map or shows a toast. Before launching, viewMap may reverse the line's coordinate list so that
 * it starts at the end nearer the first station. Back clears results with
 * ResultContainer.destroy(87) and returns to SearchResultNetActivity.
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
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.BusLineInfo;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.navigation.datamodel.DataAnalysis;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.NaviHttpHandler;

import java.util.Vector;

public class BusLineDetailActivity extends MSubActivity
		implements View.OnClickListener {
	private final static String		TAG		= "BusLineDetailActivity";
	private TextView				tv_detail_name;
	private TextView				tv_detail_introduction;
	private Button                  btn_detail_view;
	private NaviHttpHandler         http;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		setContentView(R.layout.layer_busline_detail);
		setTitle(R.string.title_detail);
		tv_detail_name = (TextView) findViewById(R.id.tv_detail_name);
		tv_detail_introduction = (TextView) findViewById(R.id.tv_detail_introduction);
		btn_detail_view = (Button) findViewById(R.id.btn_detail_view);
		btn_detail_view.setOnClickListener(this);
		
		
		// 画出公交线路
		MapbarJNI.getInstance(this).showBusLine(-1);
		
		setLineInfo();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_detail_view:
				// Cached stations skip the network. Otherwise busLine_info must be non-null here,
				// because its link is read without a check.
				if(ResultContainer.busLine_viaStations != null)
				{
					viewMap();
				}else{
					BusLineInfo businfo = ResultContainer.busLine_info;
					searchNet(businfo.getLink());
				}
				break;
		}
	}
	private void searchNet(String link) {
		
		// Dialog 21 is the progress dialog built in onCreateDialog; its back key cancels this
		// request.
		showDialog(21);
		StringBuffer url = new StringBuffer();
		url.append("http://wireless.mapsvc.example/").append("search/?gb=02&").append("&fd=2&ch=utf-8&rn=100&tp=7_3")
				.append(DataAnalysis.encodeUTF8(link));
		// Only the first "search" is replaced by "bus", so the query string built above carries
		// over unchanged.
		StringBuffer url1 = new StringBuffer(url.toString().replaceFirst(
				"search", "bus"));
		http = new NaviHttpHandler(this);
		http.setRequest(url1.toString(), HttpHandler.HttpRequestType.POST);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			
			@Override
			public void onResponse(int responseCode, String responseStatusLine,
					byte[] data) {
				// The reply is parsed and a result posted only when dismissProgressDialog returns
				// true; otherwise the response is dropped.
				if (dismissProgressDialog()) {
					// 1 means stations were stored; 2 covers a null body or a null or empty parse.
					// On 2 the earlier busLine_viaStations value is kept.
					int resultCode = 1;
					if (data != null) {
						Vector<POIObject> result = DataAnalysis
								.getREQ_BUSLINE_STATION(new String(data));
						if (result != null && !result.isEmpty()) {
							ResultContainer.busLine_viaStations = result;
						}else{
							resultCode = 2;
						}
					}else {
						resultCode = 2;
					}
					// The result goes through mHandler, so viewMap or the toast runs on the thread
					// that created the activity rather than inside the listener.
					Message msg = mHandler.obtainMessage();
					msg.arg1 = resultCode;
					mHandler.sendMessage(msg);
				}
			}
		});
		http.execute(url1.toString());
	}
	private Handler				mHandler	= new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int resultCode = msg.arg1;
			// Codes other than 1 and 2 are ignored.
			if (resultCode == 1) {
				viewMap();
			} else if (resultCode == 2) {
				Toast.makeText(BusLineDetailActivity.this,
						getString(R.string.toast_text_noresult),2000).show();
			}
		}
	};

	/**
	 * Needs a non-empty busLine_viaStations and a non-empty coordinate list. It compares the
	 * line's first coordinate with the first and last stations, and reverses the coordinates when
	 * the last station is nearer. For example, distances of 1000 to the first station and 100 to
	 * the last trigger a reversal.
	 */
	private void viewMap(){
		Point p1 = ResultContainer.busLine_viaStations.elementAt(0).getPoint();
		Point p2 = ResultContainer.busLine_viaStations.elementAt(
				ResultContainer.busLine_viaStations.size()-1).getPoint();
		Point p = ResultContainer.busLine_info.getLatlons().elementAt(0);
		if(getDistance(p, p1)>getDistance(p, p2))
		{
			Vector<Point> latlons = new Vector<Point>();
			for(Point pt:ResultContainer.busLine_info.getLatlons())
			{
				// Inserting each point at index 0 reverses the list: [a, b, c] becomes [c, b, a].
				latlons.add(0, pt);
			}
			ResultContainer.busLine_info.setLatlons(latlons);
		}
		Intent intentMap = new Intent();
		intentMap.setClass(this, MMapActivity.class);
		// These extras go to MMapActivity, and this activity then finishes, so Back from the map
		// does not return here.
		intentMap.putExtra("FROM_WHERE", 88);
		intentMap.putExtra("ACTION_FLAG", 11);
		startActivity(intentMap);
		finish();
	}
	
	/**
	 * Plain Euclidean distance on raw x and y, scaled by 100*1000. For example, dx 0.003 and dy
	 * 0.004 give 0.005 * 100000 = 500. The scale does not change which of two distances is larger.
	 */
	private double getDistance(Point p1,Point p2){
		return Math.sqrt(Math.abs(p1.y-p2.y)*Math.abs(p1.y-p2.y)+Math.abs(p1.x-p2.x)*Math.abs(p1.x-p2.x))*100*1000;
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 21:
				this.dialog = new ProgressDialog(this);
				this.dialog.setMessage(getString(R.string.dialog_message24));
				this.dialog.setIndeterminate(true);
				this.dialog.setCancelable(true);
				this.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
					@Override
					public boolean onKey(DialogInterface dialogInterface,
								int keyCode, KeyEvent evnet) {
						boolean flag = false;
						// Returning true consumes the search key. Back cancels the HTTP task but
						// returns false, so the cancelable dialog still closes as usual.
						if (keyCode == KeyEvent.KEYCODE_SEARCH) {
							flag = true;
						} else if (keyCode == KeyEvent.KEYCODE_BACK) {
							http.cancel(true);
						}
						return flag;
					}
				});
				dialog = this.dialog;
				break;
	
			// Only id 21 is built here; every other id goes to the superclass.
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}
	private void setLineInfo() {
		BusLineInfo businfo = ResultContainer.busLine_info;
		if (businfo != null) {
			tv_detail_name.setText(businfo.getName());
			// Each semicolon in the detail text becomes a line break; getDetail must not return
			// null.
			tv_detail_introduction.setText(businfo.getDetail().replaceAll(
					";", "\n"));
		}
	}
	private void backActivity() {
		ResultContainer.destroy(87);
		Intent intentSearchResult = new Intent();
		intentSearchResult.setClass(this, SearchResultNetActivity.class);
		startActivity(intentSearchResult);
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true stops the default back handling, since backActivity already starts
			// the result list and finishes this activity.
			backActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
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
}
