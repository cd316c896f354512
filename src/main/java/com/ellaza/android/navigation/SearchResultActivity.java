/*
 * Shows the POI vector held in ResultContainer.search_result_vPois as a list. The options menu can
 * rerun the local search under another filter, and a button can send the keyword to a network
 * search whose results open SearchResultNetActivity. Local searches run on a worker thread under
 * ResultContainer.lockCApi and report back through mHandler, whose message codes 0 to 3 drive
 * every UI change after a search. Tapping a row either opens DetailAddressActivity or, while a
 * via-point plan is in progress, checks the POI and writes it into ViaPointPlanActivity.Via_Points
 * as start, end or intermediate point. Most state lives in static fields of ResultContainer and
 * ViaPointPlanActivity, so getFromWhere must fill search_result_from_where before the layout and
 * title code read it.
 */
package com.ellaza.android.navigation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.SearchResult;
import com.ellaza.android.navi.activity.MTitleSubActivity;
import com.ellaza.android.navigation.datamodel.DataAnalysis;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.NaviHttpHandler;

import java.util.Vector;

public class SearchResultActivity extends MTitleSubActivity implements AdapterView.OnItemClickListener {
	private static final String TAG = "SearchResultActivity";
	/**
	 * Set whenever a via-point check rejects the chosen POI and shows dialog 0; the OK button of
	 * that dialog resets it to false.
	 */
	private boolean isFromVia = false;
	private ListView lv_search_result;
	private TextView tv_search_result;
	private LayoutInflater mInflater;
	private Button searchByNetBtn;
	private NaviHttpHandler http;

	private MenuInflater mMenuInflater;
	private Menu mMenu;
	/**
	 * Runs on the main thread, so worker threads and HTTP callbacks post codes here instead of
	 * touching views. Code 0 rebinds the list after a successful filtered search, 1 reports no
	 * local result, 2 reports a network reply without data, and 3 opens the network results or
	 * reports that there are none.
	 */
	private Handler mHandler = new Handler() {   
        @Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 0:
				init();
				break;
			case 1:
				Toast.makeText(SearchResultActivity.this,getString(R.string.toast_text_noresult), 2000).show();
				break;
			case 2:
				Toast.makeText(SearchResultActivity.this,getString(R.string.dialog_message79),2000).show();
				break;
			case 3:
				if (ResultContainer.search_result_vPois_byNet == null) {
					Toast.makeText(SearchResultActivity.this, getString(R.string.toast_text_noresult), 2000).show();
				} else {
					Intent  intentSearchResult = new Intent();
					intentSearchResult.setClass(SearchResultActivity.this, SearchResultNetActivity.class);
					intentSearchResult.putExtra("FROM_WHERE", 80);
					startActivity(intentSearchResult);
					// This screen is finished after the network result screen is started, so it is
					// not left on the back stack.
					finish();
				}
				break;
			}
			
		}

	};
	
	
	/**
	 * Message text for dialog 0; showAlertDialog sets it before calling showDialog(0), so
	 * onCreateDialog can read it.
	 */
	private String alertInfo = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		// Must run before setContentView and the title code, because it may fill
		// search_result_from_where from the launching intent.
		this.getFromWhere();

		setContentView(R.layout.layer_search_result_manager);
		mInflater = LayoutInflater.from(this);
		lv_search_result = (ListView) findViewById(R.id.lv_search_result_manager_list);
		tv_search_result = (TextView) findViewById(R.id.tv_search_result_manager_text);
		
		
		init();
		
		lv_search_result.setOnScrollListener(scrollListener);
		
		// -1 means no saved scroll position; any other value is the row that scrollListener
		// recorded when scrolling last stopped.
		if(ResultContainer.search_result_listPosition != -1){
			lv_search_result.setSelection(ResultContainer.search_result_listPosition);
		}
		
		searchByNetBtn = (Button) findViewById(R.id.tv_net_search_btn);
		if (ResultContainer.search_result_from_where == 92) {
			searchByNetBtn.setVisibility(View.GONE);
		}
		searchByNetBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// With network turned off in settings and the warning not yet dismissed, the user
				// must confirm first; confirming clears alertNet, so later taps go straight to
				// searchNet.
				if (Configs.SETTINGS_NET == 0 && ResultContainer.alertNet) {
					showAlert(getString(R.string.dialog_message38));
				} else {
					searchNet();
				}
			}
		});
		// This check applies regardless of the origin check above, so either condition hides the
		// button.
		if(!ResultContainer.bFullFunction)
			searchByNetBtn.setVisibility(View.GONE);
		
		setMyTitle();
	}
	private void setMyTitle() {
		setCustomTitle();
		if (ResultContainer.search_result_from_where == 92) {
			setTitle(R.string.view_text_moreresult);
		} else {
			setTitle(R.string.title_poi_list);
		}
		setHideTopRightView(true);
		setTopLeftViewClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backActivity();
			}
		});
	}
	private void showAlert(String word) {
		AlertDialog.Builder builder = new AlertDialog.Builder(SearchResultActivity.this);
		builder.setMessage(word);
		builder.setPositiveButton(getString(R.string.button_text_ok), new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int whichButton) {
				ResultContainer.alertNet = false;
				searchNet();
			}

		});
		// Cancel has a null listener, so the dialog only closes and alertNet stays true, which
		// makes the warning appear again on the next tap.
		builder.setNegativeButton(getString(R.string.button_text_cancle), null);
		builder.show();
	}
	/**
	 * Builds a query URL from the current search origin and posts it. Progress dialog 21 stays up
	 * until a reply arrives or BACK cancels the request. Only from_where 5 and 14 append anything;
	 * for any other value the URL stays empty.
	 */
	private void searchNet() {
		showDialog(21);
		StringBuffer url = new StringBuffer();
		if (ResultContainer.search_result_from_where == 5) {
			
			// Keyword search: the city name comes from the city that contains the map cursor.
			Point mCurCityPoint = MapbarJNI.getInstance(this).getCursorPoint();
			int cityID = MapbarJNI.getInstance(this).getCityIDByPoint(mCurCityPoint.x,mCurCityPoint.y);
			String cityName = MapbarJNI.getInstance(this).getCityNameByCityId(cityID);
		
			url.append("http://search.navi.example/").append("search/?gb=02&")
			   .append("&ch=UTF-8&fd=2&pn=1&rn=100&ct=")
			   .append(DataAnalysis.encodeUTF8(cityName))
			   .append("&q=").append(DataAnalysis.encodeUTF8(ResultContainer.searchKey_keyword))
			   .append("&tp=1");
		} else if (ResultContainer.search_result_from_where == 14) {
			// Nearby search centres on searchNearby_center when searchBy left one, otherwise on
			// the map cursor. Both coordinates go through getEncryptNum before they are appended.
			Point ctrPt = ResultContainer.searchNearby_center != null ? ResultContainer.searchNearby_center : MapbarJNI.getInstance(this).getCursorPoint();
			int cityID = MapbarJNI.getInstance(this).getCityIDByPoint(ctrPt.x,ctrPt.y);
			String cityName = MapbarJNI.getInstance(this).getCityNameByCityId(cityID);
			url.append("http://search.navi.example/").append("search/?gb=02&")
			   .append("&cp=").append(DataAnalysis.getEncryptNum(ctrPt.x)).append(",")
			   .append(DataAnalysis.getEncryptNum(ctrPt.y))
			   .append("&m=5000&tp=2&ch=utf-8&fd=2&pn=1&rn=100&ct=").append(DataAnalysis.encodeUTF8(cityName))
			   .append("&q=").append(DataAnalysis.encodeUTF8(ResultContainer.searchNearBy_keyword));
		}
		http = new NaviHttpHandler(this);
		http.setRequest(url.toString(), HttpHandler.HttpRequestType.POST);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			
			// The reply is processed only when dismissProgressDialog returns true; a false result
			// drops it and no handler message is sent.
			public void onResponse(int responseCode, String responseStatusLine, byte[] data) {
				if (dismissProgressDialog()) {
					if (data != null) {
						// new String(byte[]) decodes the reply with the platform default charset
						// before it is parsed.
						SearchResult sr = DataAnalysis.getREQ_POILIST(new String(data));
						// A null parse clears the network vector. Message 3 decides what the user
						// sees.
						if (sr != null) {
							ResultContainer.search_result_vPois_byNet = sr.getPOIs();
						}else{
							ResultContainer.search_result_vPois_byNet = null;
						}
						mHandler.sendEmptyMessage(3);
					} else {
						mHandler.sendEmptyMessage(2);
					}
				}
			}
		});
		http.execute(url.toString());
	}
	/**
	 * The position is checked against the static vector because the adapter keeps its own
	 * reference taken when it was built. After a filtered search the two can differ until message
	 * 0 rebinds the list.
	 */
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
		if(ResultContainer.search_result_vPois != null && position < ResultContainer.search_result_vPois.size())
		{
			ResultContainer.mPOIObject = ResultContainer.search_result_vPois.elementAt(position);
			// Via-point mode is active while Via_Point_Type is not -1 and the plan step is not yet
			// accepted; types 0, 1 and 2 choose start, end and intermediate point.
			if (ViaPointPlanActivity.Via_Point_Type != -1 && true != ViaPointPlanActivity.Via_Point_Ok) {
				switch (ViaPointPlanActivity.Via_Point_Type) {
					case 0:
						viaStartPoint();
						break;
					case 1:
						viaEndPoint();
						break;
					case 2:
						viaPoint();
						break;
				}
				// Once a handler has accepted the POI, the type is moved to 3.
				if (true == ViaPointPlanActivity.Via_Point_Ok) {
					ViaPointPlanActivity.Via_Point_Type = 3;
				}
			} else {
				Intent intentDetail = new Intent();
				intentDetail.setClass(SearchResultActivity.this, DetailAddressActivity.class);
				intentDetail.putExtra("FROM_WHERE", 80);
				startActivity(intentDetail);
				finish();
			}
		}	
	}
	/**
	 * The new start must pass isAvailPoint, must not be near the last point, and must be at least
	 * Configs.DISTANCE_MIN from each intermediate point. A failure shows dialog 0 and keeps this
	 * screen open. On success the POI replaces element 0 and the plan screen opens.
	 */
	private void viaStartPoint() {
		Point pt = new Point(ResultContainer.mPOIObject.getLon(),ResultContainer.mPOIObject.getLat());
		if(ResultContainer.isAvailPoint(this, pt) == false) {
			showAlertDialog(getString(R.string.dialog_message35));
			isFromVia = true;
		} else {
			if (null != ViaPointPlanActivity.Via_Points && ViaPointPlanActivity.Via_Points.size() > 0) {
				if (ResultContainer.isNearbyNaviPoint(this, pt,ViaPointPlanActivity.Via_Points.get(ViaPointPlanActivity.Via_Points.size() - 1).getPoint())) {
					showAlertDialog(getString(R.string.dialog_message34));
					isFromVia = true;
					return;
				} else {
					// Only the inner points are checked. Example: with 4 points, i takes 1 and 2
					// and skips the first and last, and the alert text includes the offending
					// index i.
					for (int i = 1; i < ViaPointPlanActivity.Via_Points.size() - 1; i++) {
						POIObject mPoi = ViaPointPlanActivity.Via_Points.get(i);
						if (null != mPoi) {
							int dis = MapbarJNI.getInstance(this).distance(mPoi.getLon(), mPoi.getLat(), pt.x, pt.y);
							if (dis < Configs.DISTANCE_MIN) {
								showAlertDialog(getString(R.string.dialog_message36) + i
									+ getString(R.string.dialog_message37));
								isFromVia = true;
								return;
							}
						}
					}
				}
			}
			// With a null or empty vector nothing is stored, but Via_Point_Ok is still set and the
			// plan screen still opens.
			if (null != ViaPointPlanActivity.Via_Points && ViaPointPlanActivity.Via_Points.size() > 0) {
				ViaPointPlanActivity.Via_Points.set(0, ResultContainer.mPOIObject);
			}
			ViaPointPlanActivity.Via_Point_Ok = true;
			gotoViaPointPlan();
		
		}
	}
	/**
	 * Mirrors viaStartPoint: the POI is compared with element 0 and written to the last index.
	 * With fewer than 2 points nothing is checked or stored and Via_Point_Ok stays unchanged, but
	 * gotoViaPointPlan still runs.
	 */
	private void viaEndPoint() {
		Point pt = new Point(ResultContainer.mPOIObject.getLon(),ResultContainer.mPOIObject.getLat());
		if(ResultContainer.isAvailPoint(this, pt) == false) {
			showAlertDialog(getString(R.string.dialog_message35));
			isFromVia = true;
		} else {
			int viaNum = ViaPointPlanActivity.Via_Points.size();
			if (viaNum >= 2) {
				if (null != ViaPointPlanActivity.Via_Points && ViaPointPlanActivity.Via_Points.size() > 0) {
					if (ResultContainer.isNearbyNaviPoint(this, pt,ViaPointPlanActivity.Via_Points.get(0).getPoint())) {
						showAlertDialog(getString(R.string.dialog_message34));
						isFromVia = true;
						return;
					} else {
						for (int i = 1; i < ViaPointPlanActivity.Via_Points.size() - 1; i++) {
							POIObject mPoi = ViaPointPlanActivity.Via_Points.get(i);
							if (null != mPoi) {
								int dis = MapbarJNI.getInstance(this).distance(mPoi.getLon(), mPoi.getLat(), pt.x, pt.y);
								if (dis < Configs.DISTANCE_MIN) {
									showAlertDialog(getString(R.string.dialog_message36) + i
											+ getString(R.string.dialog_message37));
									isFromVia = true;
									return;
								}
							}
						}
					}
				}
				if (null != ViaPointPlanActivity.Via_Points && ViaPointPlanActivity.Via_Points.size() > 0) {
					ViaPointPlanActivity.Via_Points.set(viaNum - 1, ResultContainer.mPOIObject);
				}
				ViaPointPlanActivity.Via_Point_Ok = true;
			} // if(viaNum >= 2)
		    gotoViaPointPlan();
		}
	}
	/**
	 * An intermediate point must be clear of the first point, the last point and every current
	 * inner point. It is stored only when the list holds more than 2 entries, at index
	 * Via_Point_Index. Before the slot is overwritten, tmpPoiAction is set to 14 and mTmpPoi
	 * receives the engine's route point at that same index.
	 */
	private void viaPoint() {
		Point pt = new Point(ResultContainer.mPOIObject.getLon(),ResultContainer.mPOIObject.getLat());
		if(ResultContainer.isAvailPoint(this, pt) == false) {
			showAlertDialog(getString(R.string.dialog_message35));
			isFromVia = true;
		} else {
			if (null != ViaPointPlanActivity.Via_Points && ViaPointPlanActivity.Via_Points.size() > 0) {
				if (ResultContainer.isNearbyNaviPoint(this, pt,ViaPointPlanActivity.Via_Points.get(0).getPoint())) {
					showAlertDialog(getString(R.string.dialog_message34));
					isFromVia = true;
					return;
				} else if (ResultContainer.isNearbyNaviPoint(this, pt,ViaPointPlanActivity.Via_Points.get(ViaPointPlanActivity.Via_Points.size() - 1).getPoint())) {
					showAlertDialog(getString(R.string.dialog_message34));
					isFromVia = true;
					return;
				} else {
					for (int i = 1; i < ViaPointPlanActivity.Via_Points.size() - 1; i++) {
						POIObject mPoi = ViaPointPlanActivity.Via_Points.get(i);
						if (null != mPoi) {
							int dis = MapbarJNI.getInstance(this).distance(mPoi.getLon(), mPoi.getLat(), pt.x, pt.y);
							if (dis < Configs.DISTANCE_MIN) {
								showAlertDialog(getString(R.string.dialog_message36) + i
										+ getString(R.string.dialog_message37));
								isFromVia = true;
								return;
							}
						}
					}
				}
			}
			if (ViaPointPlanActivity.Via_Points.size() > 2) {
				ResultContainer.tmpPoiAction = 14;
				ResultContainer.mTmpPoi = MapbarJNI.getInstance(this).getRoutePoint(ViaPointPlanActivity.Via_Point_Index);
				if (null != ViaPointPlanActivity.Via_Points&& ViaPointPlanActivity.Via_Points.size() > 0) {
					ViaPointPlanActivity.Via_Points.set(ViaPointPlanActivity.Via_Point_Index, ResultContainer.mPOIObject);
				}
				ViaPointPlanActivity.Via_Point_Ok = true;
			}
		   gotoViaPointPlan();
		}
	}
	/**
	 * Every via-point path that is not rejected ends here, and this screen is finished.
	 */
	private void gotoViaPointPlan() {
		Intent intentMap = new Intent();
		intentMap.setClass(SearchResultActivity.this, ViaPointPlanActivity.class);
		startActivity(intentMap);
		finish();
	}
	/**
	 * The message text must be stored before showDialog(0), because dialog 0 reads alertInfo when
	 * it is built.
	 */
	private void showAlertDialog(String word) {
		alertInfo = word;
		showDialog(0);
	}
	/**
	 * Dialog ids: 5 is the local search progress, 21 is the network request progress, and 0 is the
	 * alert showing alertInfo.
	 */
	protected Dialog onCreateDialog(int id) {
		switch(id){
			case 5:
			{
				ProgressDialog mDialog = new ProgressDialog(this);
				mDialog.setMessage(getString(R.string.dialog_message2));
				mDialog.setIndeterminate(true);
				mDialog.setCancelable(true);
				// Both SEARCH and BACK are consumed, so keys cannot close this dialog; only the
				// dismissDialog(5) call in searchLocal removes it.
				mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
					public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent evnet) {
						if (keyCode == KeyEvent.KEYCODE_SEARCH) {
							return true;
						} else if (keyCode == KeyEvent.KEYCODE_BACK) {
							return true;
						}
						return false;
					}
				});
				return mDialog;
			}
			case 21:
			{
				dialog = new ProgressDialog(this);
				dialog.setMessage(getString(R.string.dialog_message24));
				dialog.setIndeterminate(true);
				dialog.setCancelable(true);
				// SEARCH is consumed. BACK cancels the HTTP request and then returns false, so the
				// default handling closes this cancelable dialog.
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent evnet) {
						if (keyCode == KeyEvent.KEYCODE_SEARCH) {
							return true;
						} else if (keyCode == KeyEvent.KEYCODE_BACK) {
							http.cancel(true);
						}
						return false;
					}
				});
				return dialog;
			}
			case 0:
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(alertInfo);
				builder.setNegativeButton(getString(R.string.button_text_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						// removeDialog drops the cached dialog, so the next showDialog(0) builds
						// it again with the current alertInfo instead of reusing the first
						// message.
						SearchResultActivity.this.removeDialog(0);
						if (isFromVia) {
							isFromVia = false;
						}
					}
				});
				Dialog mDialog = builder.create();
				return mDialog;
			}
			default:	
			return super.onCreateDialog(id);
		}
		
	}
	/**
	 * A null vector shows the text view instead of the list, while an empty non-null vector still
	 * shows the list with zero rows. A new adapter is built on each call because the adapter holds
	 * the vector reference it saw when it was created.
	 */
	private void init(){
		if (ResultContainer.search_result_vPois != null) {
			lv_search_result.setVisibility(View.VISIBLE);
			tv_search_result.setVisibility(View.GONE);
			lv_search_result.setAdapter(new FavoriteAdapter());
			lv_search_result.setOnItemClickListener(this);
		} else {
			lv_search_result.setVisibility(View.GONE);
			tv_search_result.setVisibility(View.VISIBLE);
		}
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		mMenu = menu;
		mMenuInflater = getMenuInflater();
		mMenuInflater.inflate(R.menu.search_result_manager_menu, menu);
		return true;
	}
	/**
	 * Every menu selection starts a local search. Ids other than the three filters leave the type
	 * unchanged and simply run the current search again.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean b = super.onOptionsItemSelected(item);
        int itemID = item.getItemId();
        searchLocal(itemID);
        return b;
    }
	/**
	 * Dialog 5 is shown on the calling thread. The search runs on a new thread that holds
	 * lockCApi, so it is serialized with other code that locks on the same object.
	 */
	private void searchLocal(final int itemID) {
		showDialog(5);
		new Thread(new Runnable(){
			public void run() {
				synchronized(ResultContainer.lockCApi){
					searchItBy(itemID);
				}
				SearchResultActivity.this.dismissDialog(5);
			}
		}).start();
	}
	/**
	 * Picking the active filter again sets the type to -1, which is the plain keyword search.
	 * Example: type is 1 and the user picks number, so the type becomes -1. If the new search
	 * gives null or an empty vector, the old type and vector are restored and code 1 is sent, so
	 * the old list stays on screen. Otherwise code 0 rebinds the list.
	 */
	private void searchItBy(int itemID){
		int resultCode = 0;
		int oldtype = ResultContainer.search_result_type;
		// choosing the active filter again switches it off
		switch (itemID) {                             	
            case R.id.search_result_manager_nearby:
            	ResultContainer.search_result_type = (ResultContainer.search_result_type == 0) ? -1 : 0 ;
                 break;
            case R.id.search_result_manager_number:
            	ResultContainer.search_result_type = (ResultContainer.search_result_type == 1) ? -1 : 1 ;
            	 break;
            case R.id.search_result_manager_crossing:
            	ResultContainer.search_result_type = (ResultContainer.search_result_type == 2) ? -1 : 2 ;
            	 break; 
        }
        Vector<POIObject> vOldPois  = ResultContainer.search_result_vPois;
		 // The vector is cleared so that a null result from the engine shows up as no result
		 // instead of leaving the old vector in place.
		 ResultContainer.search_result_vPois = null;
		searchBy();
		if (ResultContainer.search_result_vPois == null || ResultContainer.search_result_vPois.size() == 0){
			resultCode = 1;
			ResultContainer.search_result_type = oldtype;
			ResultContainer.search_result_vPois = vOldPois;
		}
		
		mHandler.sendEmptyMessage(resultCode);
	}
	/**
	 * The POIs are stored only when the engine returns a non-null result. Otherwise
	 * search_result_vPois keeps whatever the caller left there, which is null when called from
	 * searchItBy.
	 */
	private void searchBy() {
		// 重新设置 参数
		MapbarJNI.getInstance(this).setPoiType(ResultContainer.default_typeTermData.arg1,ResultContainer.default_typeTermData.arg2);
		// 重新设置城市
		int cityID = ResultContainer.getLastTermData(this);
		// This is reset so that only the nearby branch leaves a centre. The adapter uses the
		// centre for row distances, and searchNet uses it for the nearby query.
		ResultContainer.searchNearby_center = null;
		
		switch (ResultContainer.search_result_type) {  
			case 0:
				Point ctr = MapbarJNI.getInstance(this).getCursorPoint();
				ResultContainer.searchNearby_center = ctr;
				SearchResult sr = MapbarJNI.getInstance(this).searchNearbyKeyword(5000,ctr.x, ctr.y, 0,100, 1, ResultContainer.searchKey_keyword);
				if (sr != null) {
					ResultContainer.search_result_vPois = sr.getPOIs();
				}
				break;
			case 1:
				sr = MapbarJNI.getInstance(this).searchByKeyword(cityID, 0,100, ResultContainer.searchKey_keyword, 2);
				if (sr != null) {
					ResultContainer.search_result_vPois = sr.getPOIs();
				}
				break;
			case 2:
				sr = MapbarJNI.getInstance(this).searchIntersection(cityID, 0,100, ResultContainer.searchKey_keyword,0);
				if (sr != null) {
					ResultContainer.search_result_vPois = sr.getPOIs();
				}
				break; 
			default:
				sr = MapbarJNI.getInstance(this).searchByKeyword(cityID, 0,100, ResultContainer.searchKey_keyword,0);
				if (sr != null) {
					ResultContainer.search_result_vPois = sr.getPOIs();
				}
		}
	}
	/**
	 * FROM_WHERE is read from the intent only when the stored value is 0 or negative, so a value
	 * already set takes priority over the intent. A missing extra gives 0 from getInt.
	 */
	private void getFromWhere() {
		if(ResultContainer.search_result_from_where <= 0)
		{
			Intent tmpIntent = this.getIntent(); 
			if(tmpIntent != null)
			{
				Bundle extras = tmpIntent.getExtras();
		        if (extras != null) {
		        	ResultContainer.search_result_from_where = extras.getInt("FROM_WHERE");
		        }
			}
		}
	}
	/**
	 * Starts the screen that matches the current origin (5, 14 or 92); for any other value no
	 * screen is started. In every case destroy(80) runs and this screen finishes.
	 */
	private void backActivity(){
		switch(ResultContainer.search_result_from_where)
		{
			case 5:
				Intent intentSearchKeyword = new Intent();
				intentSearchKeyword.setClass(SearchResultActivity.this, SearchActivity.class);
				intentSearchKeyword.putExtra("CURRENT_ITEM", 5);
				startActivity(intentSearchKeyword);
				break;
			case 14:
				Intent intentSearchNearBy = new Intent();
				intentSearchNearBy.setClass(SearchResultActivity.this, SearchNearbyAroundActivity.class);
				startActivity(intentSearchNearBy);
				break;	 
			case 92:
				Intent intentScanner = new Intent();
				intentScanner.setClass(SearchResultActivity.this, MRealityActivity.class);
				startActivity(intentScanner);
				break;	 
		}
		ResultContainer.destroy(80);
		finish();
	}
	/**
	 * BACK is consumed so that it goes through backActivity instead of the default finish.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			backActivity();
			return true;
		}
		else{
			return super.onKeyDown(keyCode, event);
		}
	}
	/**
	 * Holds the vector reference taken at construction, so replacing
	 * ResultContainer.search_result_vPois later has no effect until init builds a new adapter.
	 * getItem and getItemId both return the position, not the POI.
	 */
	private class FavoriteAdapter extends BaseAdapter {
		private int count;
		/**
		 * The icon is decoded once for each adapter, and each row gets its own rotated copy of it.
		 */
		private Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_reality_direction);
		private Vector<POIObject> pois = ResultContainer.search_result_vPois;
		public int getCount() {
			if (pois != null) {
				count = pois.size();
				return count;
			} else {
				return 0;
			}
		}
		public Object getItem(int position) {
			return position;
		}
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (pois != null) {
				ViewHolder holder;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.searchresult_list_item, null);
					holder = new ViewHolder();
					holder.text1 = (TextView) convertView.findViewById(R.id.text1);
					holder.text2 = (TextView) convertView.findViewById(R.id.text2);
					holder.text3 = (TextView) convertView.findViewById(R.id.text3);
					holder.img = (ImageView) convertView.findViewById(R.id.iv_rotate);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				POIObject mPOIObject = pois.elementAt(position);
				// Rows are numbered from 1: position 0 shows "1." followed by the name.
				holder.text1.setText(String.valueOf(position + 1) + "." + mPOIObject.getName());
				holder.text2.setText(com.ellaza.android.tools.Utils.formatStr(mPOIObject.getAddress()));
				// An address that is blank after trimming hides the second line, so the row does
				// not keep an empty gap.
				if (holder.text2.getText().toString().trim().length() == 0) {
					holder.text2.setVisibility(View.GONE);
				} else {
					holder.text2.setVisibility(View.VISIBLE);
				}
				// text3 is cleared first because recycled views still hold the previous row's
				// text. A distance from the nearby centre is written next, and then a positive
				// distance stored on the POI overrides it.
				holder.text3.setText("");
				if(ResultContainer.searchNearby_center != null && !mPOIObject.isEmpty()){
					int dis = MapbarJNI.getInstance(SearchResultActivity.this).distance(ResultContainer.searchNearby_center.x, ResultContainer.searchNearby_center.y, mPOIObject.getLon(), mPOIObject.getLat());
					holder.text3.setText(com.ellaza.android.tools.Utils.formatKMen(dis));
				}
				if (mPOIObject.getDis() > 0) {
					holder.text3.setText(com.ellaza.android.tools.Utils.formatKMen(mPOIObject.getDis()));
				}
				// A non-empty link is parsed as an integer number of degrees to rotate the
				// direction icon. A parse or bitmap failure is caught, and the image view is left
				// as it was.
				if(mPOIObject.getLink() != null && mPOIObject.getLink().length() > 0)
				{
					try{
						Matrix mt = new Matrix();
						mt.postScale(1.0f, 1.0f);
						mt.setRotate(Integer.parseInt(mPOIObject.getLink()));
						Bitmap resizeBmp = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), mt, true);
						holder.img.setImageBitmap(resizeBmp);
					}
					catch(Exception e){
					}
				}
				convertView.setId(position); 
			}
			return convertView;
		}
		class ViewHolder {
			TextView text1;
			TextView text2;
			TextView text3;
			LinearLayout layout1;
			LinearLayout main;
			ImageView img;
		}
	}
	/**
	 * Only the idle state is handled and onScroll does nothing, so the position is saved once each
	 * time scrolling stops rather than on every scroll event.
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			    	// This is stored as the first visible row, and onCreate passes it to
			    	// setSelection when the screen is shown again.
			    	ResultContainer.search_result_listPosition = view.getFirstVisiblePosition();
			    	break;
			}
		}        
    };
	/**
	 * The lifecycle callbacks below only call the superclass and log through DebugManager.
	 */
	public void onStart() {
		super.onStart();
		DebugManager.println(TAG, "====================onStart");
	}
	public void onStop() {
		super.onStop();
		DebugManager.println(TAG, "====================onStop");
	}
	public void onResume() {
		super.onResume();
		DebugManager.println(TAG, "====================onResume");
	}
	public void onRestart() {
		super.onRestart();
		DebugManager.println(TAG, "====================onReStart");
	}
	public void onPause() {
		super.onPause();
		DebugManager.println(TAG, "====================onPause");
	}
	public void onDestroy() {
		super.onDestroy();
		DebugManager.println(TAG, "====================onDestroy");
	}
}
