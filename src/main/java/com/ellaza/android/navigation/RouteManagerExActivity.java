/*
 * Shows a summary of the route held by the native engine (distance, time, origin, destination, the
 * via points and the route-calculation preference) and offers buttons to open route details, start
 * simulated navigation, preview the route on the map or delete it. onCreate reads the caller's
 * extras, fills the views from MapbarJNI, then arranges the button rows for the screen's
 * orientation. Route preview fetches the step list on a worker thread under
 * ResultContainer.lockCApi, then posts to mHandler, which turns it into POIObject steps in
 * ResultContainer.routeInfo_routeStep and opens the map. Most actions start another screen and
 * finish this one.
 */
package com.ellaza.android.navigation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.android.GpsInfo;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.RouteInfo;
import com.ellaza.android.RouteResultEx;
import com.ellaza.android.navi.activity.MTitleSubActivity;

import java.util.Vector;

/**
 * 路径管理，有途径点的界面管理
 */
public class RouteManagerExActivity  extends MTitleSubActivity implements View.OnClickListener  {
	private static final String TAG = "RouteManagerExActivity";
	private Button btn_routeinfo_detail,btn_routeinfo_simnavi,
	btn_routeinfo_viewroute,btn_routeinfo_delroute,btn_recalc_route;
	private TextView tv_routeinfo_totaldis,tv_routeinfo_time,tv_routeinfo_orig,tv_routeinfo_decs;
	private TextView tv_routeinfo_calc_rouler ;
	private LinearLayout ll_via_layout,ll_route_btns,ll_route_mode_other,ll_route_set;
	/**
	 * All route points in engine order: index 0 is the origin and the last index is the
	 * destination, with via points in between; filled by initViaPoints with the same elements as
	 * vPois.
	 */
	private Vector<POIObject> viaPoint_vPois;
	private Vector<POIObject> vPois;
	/**
	 * Step list for the preview, written by the worker thread started in onClick and read in
	 * mHandler after message 0 is posted.
	 */
	private Vector<RouteInfo.InfoItem> vRouteInfos;
	private int itemState = -1 ;
    /**
     * Kept so showDeleteDialog can tell whether a confirmation is already on screen.
     */
    AlertDialog deleteDialog;
	private String[] routes;
	private  String viapName ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		setContentView(R.layout.layer_routemanager_reset_ex);
		super.setCustomTitle(); 
		setTopRightViewClick(new RouteResetClickListener());
		setHideTopRightView(true);
		setTitle(R.string.title_route_manager);
		setTopRightViewTitle(R.string.button_text_edit);
		// Extras are read before the views are built. initViewOrientation must run after initView,
		// because it uses ll_route_btns, which is assigned there.
		getFromWhere();
		initView();	
		initViewOrientation();
	}
	
	private void initView() {
		btn_routeinfo_detail 	= (Button)findViewById(R.id.btn_routereset_detail_ex);
		btn_routeinfo_simnavi 	= (Button)findViewById(R.id.btn_routeinfo_simnavi_ex);
		btn_routeinfo_viewroute = (Button)findViewById(R.id.btn_routeinfo_viewroute_ex);
		btn_routeinfo_delroute 	= (Button)findViewById(R.id.btn_routeinfo_delroute_ex);
		btn_recalc_route 	= (Button)findViewById(R.id.btn_recalc_route);
		btn_recalc_route.setOnClickListener(new RouteResetClickListener());
		tv_routeinfo_totaldis 	= (TextView)findViewById(R.id.tv_routeinfo_totaldis_ex);
		tv_routeinfo_time 		= (TextView)findViewById(R.id.tv_routeinfo_time_ex);
		tv_routeinfo_orig 		= (TextView)findViewById(R.id.tv_routeinfo_orig_ex);
		tv_routeinfo_decs 		= (TextView)findViewById(R.id.tv_routeinfo_decs_ex);
		tv_routeinfo_calc_rouler 		= (TextView)findViewById(R.id.tv_routeinfo_calc_rouler);
 
		ll_via_layout=(LinearLayout)findViewById(R.id.ll_via_layout);
		ll_route_btns=(LinearLayout)findViewById(R.id.ll_route_btns);
		
		routes = getResources().getStringArray(R.array.settings_list_routes);
		
		viapName = getString(R.string.view_text_viapoint);
		
		// Nothing route-related is filled in when the engine returns no route info; only the
		// button listeners below are still set.
		RouteInfo mRouteInfo = MapbarJNI.getInstance(this).getRouteInfo(0);
		if(mRouteInfo!=null){
  		  	// Language type 0 formats distance with formatKM; any other value uses formatKMen.
  		  	if(Configs.SETTINGS_LANGUAGE_TYPE == 0){//中文
  		  		tv_routeinfo_totaldis.setText(getString(R.string.view_text_totaldis)+com.ellaza.android.tools.Utils.formatKM(mRouteInfo.nTotalDistance));	
  		  	}
  		  	else{
   		  		tv_routeinfo_totaldis.setText(getString(R.string.view_text_totaldis)+com.ellaza.android.tools.Utils.formatKMen(mRouteInfo.nTotalDistance));	
  		  	}
  		  	 
 		  tv_routeinfo_time.setText(getString(R.string.view_text_remaintime)+com.ellaza.android.tools.Utils.formatTime(mRouteInfo.nTotalTime));
		   // Origin and destination are only shown when the engine holds at least two points. The
		   // destination is read from the last index, getDestinationNum()-1.
		   if(MapbarJNI.getInstance(this).getDestinationNum() >= 2){
				POIObject mOrigPoint = MapbarJNI.getInstance(this).getRoutePoint(0);
				POIObject mDecsPoint = MapbarJNI.getInstance(this).getRoutePoint(MapbarJNI.getInstance(this).getDestinationNum()-1);
				// Origin name fallback order: the route point's own name; then a "current
				// position" label while GPS is connected; then a name for the route's start
				// position; and last, the name of ResultContainer.mOrigPoint or the default
				// position text when that name is empty.
				if(mOrigPoint!=null && mOrigPoint.getName().length()!=0){
					tv_routeinfo_orig.setText(mOrigPoint.getName());	
				}
				else{
					if(GpsInfo.mConnected){
						tv_routeinfo_orig.setText(getString(R.string.view_text_orig)+getString(R.string.default_text_position));
					}
					else{
						int lon, lat; 
						RouteResultEx mRouteResultEx = MapbarJNI.getInstance(this).getCurrentRoute();
						if(mRouteResultEx!=null && mRouteResultEx.startPos != null){
							lon = mRouteResultEx.startPos.getLon();
							lat = mRouteResultEx.startPos.getLat();
							// A coordinate of -1 is treated as no known start position, so no
							// nearby-point lookup is made.
							if(lon == -1 || lat == -1){
								tv_routeinfo_orig.setText(ResultContainer.mOrigPoint.getName().length() == 0 ?
										getString(R.string.default_text_position) :ResultContainer.mOrigPoint.getName());						
							}
							else{
								// Looks up a named point near the route's start coordinates. When
								// the lookup returns null, this falls back to the stored origin
								// name.
								POIObject tmpPoi = ResultContainer.getNearbyPoint(this, new Point(mRouteResultEx.startPos.getLon(),mRouteResultEx.startPos.getLat()));
								if(tmpPoi!= null){
									tv_routeinfo_orig.setText(tmpPoi.getName());
								}
								else{
									tv_routeinfo_orig.setText(ResultContainer.mOrigPoint.getName().length() == 0 ?
											getString(R.string.default_text_position) :ResultContainer.mOrigPoint.getName());
								}		
							}
						}else{
							tv_routeinfo_orig.setText(ResultContainer.mOrigPoint.getName().length() == 0 ?
									getString(R.string.default_text_position) :ResultContainer.mOrigPoint.getName());
						}	
					}
				}
				// An unnamed or missing destination falls back to the name of
				// ResultContainer.mDecsPoint.
				if(mDecsPoint!=null && mDecsPoint.getName().length()!=0){
					tv_routeinfo_decs.setText(mDecsPoint.getName());	
				}
				else{
					tv_routeinfo_decs.setText(ResultContainer.mDecsPoint.getName());	  
				}
			}
			// initViaPointInfo reads viaPoint_vPois, so initViaPoints must fill it first.
			initViaPoints();	
			initViaPointInfo();
		}
   		 
		
		btn_routeinfo_detail.setOnClickListener(this);
		btn_routeinfo_simnavi.setOnClickListener(this);
		btn_routeinfo_viewroute.setOnClickListener(this);
		btn_routeinfo_delroute.setOnClickListener(this);
	}
 
	/**
	 * 显示途径点信息.
	 */
	private void initViaPointInfo() {
		int count = 0;
		if(viaPoint_vPois!=null){
			count = viaPoint_vPois.size();
		}
		// Only counts above 2 have via points, because the first and last entries are origin and
		// destination and are skipped. For example, count 4 adds rows for i=1 and i=2.
		if(count > 2){ 
			for (int i = 1; i < count-1; i++) {  
				POIObject mPoi = viaPoint_vPois.elementAt(i);
				TextView tv1 = getViaTextView(i);
				// The label index is i-1, so getPoiName numbers the first via point 1.
				tv1.setText(getPoiName(i-1) + ": ");

				// Offsetting the name view by count keeps its id apart from the label ids. With
				// count 4, the labels get 200 and 300 and the names get 600 and 700.
				TextView tv2 = getViaTextView(i+count);	
				tv2.setText(mPoi.getName());	

				LinearLayout ll = new LinearLayout(this); 
				ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				ll.setOrientation(LinearLayout.HORIZONTAL); 

				ll.addView(tv1); 
				ll.addView(tv2);  
				ll_via_layout.addView(ll); 
			}
		} 
		ll_via_layout.requestLayout(); 
	}

	/** 途径点名称从1开始  */
	private String getPoiName(int id){
		return viapName + (id+1); 
	}
	
	
	 
	/** via point text view */
	private TextView getViaTextView(int id){
		TextView tv = new TextView(this);
		// The id is derived from the index: (id+1)*100, so id 1 gives 200.
		tv.setId((id+1)*100);
		tv.setTextColor(android.graphics.Color.BLACK); 
		tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)); 
		tv.setTextAppearance(this, R.style.TextAppearance_textAppearanceMedium);	
		return tv;
	}
	
	/** 初始化途径点列表 */
	private void initViaPoints() {  
		// Both vectors are rebuilt from scratch on each call, so repeated calls never append
		// duplicates.
		viaPoint_vPois = new Vector<POIObject>();
		vPois = new Vector<POIObject>();
		int  totalNum = MapbarJNI.getInstance(this).getDestinationNum();
		for (int i=0; i<totalNum; i++){ 
			POIObject mPoi = MapbarJNI.getInstance(this).getRoutePoint(i);
			viaPoint_vPois.addElement(mPoi);
			vPois.addElement(mPoi);
		}  
	}

	
	@Override
	public void onClick(View view) {
		int viewID = view .getId();
		switch(viewID){
		// Opens the route detail screen with ACTION_FLAG 18 and closes this one.
		case R.id.btn_routereset_detail_ex:
		{//路径信息
			Intent intentMap = new Intent();
			intentMap.setClass(this, RouteInfoExActivity.class);
			intentMap.putExtra("ACTION_FLAG", 18);
			startActivity(intentMap);   
			finish();
		}	
		break; 
		case R.id.btn_routeinfo_viewroute_ex:
		{//路径预览  
			// The progress dialog is shown before the worker starts, so the native query below
			// runs while the user is blocked.
			showDialog(5);
			new Thread(new Runnable(){  
				public void run() {
					// The native route query runs while holding the shared
					// ResultContainer.lockCApi, so it never overlaps other code that synchronizes
					// on the same lock.
					synchronized (ResultContainer.lockCApi) {
						RouteInfo mRouteInfo = MapbarJNI.getInstance(RouteManagerExActivity.this).getRouteInfo(1);
						if(mRouteInfo!=null){
							vRouteInfos = mRouteInfo.vRouteInfos;
						}
					}
					// The dialog is closed and message 0 is posted even if getRouteInfo returned
					// null. In that case the handler finds vRouteInfos null, or still holding an
					// earlier list.
					dismissDialog(5);
					mHandler.sendEmptyMessage(0);
				}
			}).start();
		}
		break; 
		// Simulated navigation opens the map with ACTION_FLAG 6, finishes this screen, then clears
		// ResultContainer data with destroy(8).
		case R.id.btn_routeinfo_simnavi_ex:
		{//模拟导航
			Intent intentMap = new Intent();
  			intentMap.setClass(this, MMapActivity.class);
  			intentMap.putExtra("ACTION_FLAG", 6);
			startActivity(intentMap); 
			finish();
			ResultContainer.destroy(8);
		} 
		break;
		case R.id.btn_routeinfo_delroute_ex:
		{//删除路径
			showDeleteDialog();
		}
		break; 
		}
	}
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		switch(id){
		case 5:
		{
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.toast_text_init));
			progressDialog.setIndeterminate(true);
			// The dialog is cancelable, but the key listener below consumes both the back and
			// search keys, so neither key closes it while the route is loading.
			progressDialog.setCancelable(true);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent evnet) {
					if(keyCode == KeyEvent.KEYCODE_SEARCH){
						return true;
					}
					if(keyCode == KeyEvent.KEYCODE_BACK){
						return true;
					}
					return false;
				}

			});
			dialog = progressDialog;
		}
		break;
 		default:
			// Any id other than 5 gets the base class's dialog.
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	/**
	 *  删除路径对话框
	 */
	private void showDeleteDialog(){ 
		// When the confirmation is already showing, nothing happens, so repeated taps do not stack
		// dialogs.
		if (deleteDialog!=null && deleteDialog.isShowing()){
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.dialog_message21));
			builder.setPositiveButton(getString(R.string.button_text_ok), new Dialog.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	// Confirming clears the stored origin and removes the route from the engine
	            	// before returning to the map. Cancel only closes the dialog.
	            	ResultContainer.mOrigPoint = null;
	            	MapbarJNI.getInstance(RouteManagerExActivity.this).removeCurrentRoute();
	            	backActivity();
 	            }
	        });
	        builder.setNegativeButton(getString(R.string.button_text_disclaimer_cancle), null);
	        deleteDialog = builder.create();
	        deleteDialog.show();
		}
	}
	
	/**
	 * 获取当前请求来源Activity标识
	 */
	private void getFromWhere(){
		Intent tmpIntent = getIntent();
		if(tmpIntent!=null){
			Bundle extras = tmpIntent.getExtras();
			if(extras != null){
          		// Bundle.getInt returns 0 for a missing key, so itemState becomes 0 when extras
          		// exist without CURRENT_ITEM, and stays -1 when there are no extras.
          		int tmp = extras.getInt("CURRENT_ITEM");
          		itemState = tmp; 
          		tmp = extras.getInt("FROM_WHERE");
          		// A FROM_WHERE of 0, which includes an absent key, keeps whatever source
          		// ResultContainer already stored.
          		if(tmp != 0){
          			ResultContainer.routeManager_from_where = tmp;
          		}
         	}
		} 
	}
 	
 	/**
 	 * 返回操作
 	 */
 	private void backActivity(){
 		Intent intentMap = new Intent(); 					
		intentMap.setClass(this, MMapActivity.class);  	 
		startActivity(intentMap);
		finish();
 		ResultContainer.destroy(8);
 	}
 	
 	/**
 	 * Shared by the top-right view and the recalculate button. Both open ViaPointPlanActivity with
 	 * ACTION_FLAG 5 and close this screen.
 	 */
 	class RouteResetClickListener implements View.OnClickListener {
		public void onClick(View v) {
 			Intent intentRouteReset = new Intent(RouteManagerExActivity.this, ViaPointPlanActivity.class);
			intentRouteReset.putExtra("ACTION_FLAG",5);
			startActivity(intentRouteReset);
			finish();
		}
	}
 	
 	/**
 	 * 拦截返回键
 	 */
 	@Override
 	public boolean onKeyDown(int keyCode, KeyEvent event) { 
 		boolean flag;
 		switch(keyCode){
 		 
 		// Back always returns to the map through backActivity and consumes the key; other keys
 		// keep the default handling.
 		case KeyEvent.KEYCODE_BACK:
 			backActivity();
 			flag = true;
 			break;
 		default:
 			flag = super.onKeyDown(keyCode, event);
 			break;
 		}
 		return flag;
 	}
 	
 	 @Override
 	public void onConfigurationChanged(Configuration newConfig) {
 		super.onConfigurationChanged(newConfig);
 		initViewOrientation();
 	}
 	 
 	private void initViewOrientation() {
 		WindowManager windowManager = getWindowManager();
 		Display display = windowManager.getDefaultDisplay();
 		int width = display.getWidth();
 		int height = display.getHeight(); 
 		boolean isVertical;
 		// Only a display strictly taller than wide counts as portrait, so a square display gets
 		// the horizontal layout.
 		if (width < height) {
 			isVertical = true;
 		} else {
 			isVertical = false;
 		}
 		
 		LinearLayout ll_route_btns_1 = (LinearLayout)ll_route_btns.findViewById(R.id.ll_route_btns_1);
 		LinearLayout ll_route_btns_2 = (LinearLayout)ll_route_btns.findViewById(R.id.ll_route_btns_2);
 		// Both rows wrap their height in either orientation. In portrait the rows stack and fill
 		// the width; in landscape they sit side by side and wrap their width.
 		ll_route_btns_1.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
 		ll_route_btns_2.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
 		
 		if (isVertical) {
 			ll_route_btns.setOrientation(LinearLayout.VERTICAL);
 			ll_route_btns_1.getLayoutParams().width = LinearLayout.LayoutParams.FILL_PARENT;
 			ll_route_btns_2.getLayoutParams().width = LinearLayout.LayoutParams.FILL_PARENT;
 			
 		} else {
 			ll_route_btns.setOrientation(LinearLayout.HORIZONTAL);
 			ll_route_btns_1.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
 			ll_route_btns_2.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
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
 		String [] r = getResources().getStringArray(R.array.settings_list_routes);
 		// Route settings are mapped in pairs to the array entries: 0 and 1 give r[1], 2 and 3 give
 		// r[2], 4 and 5 give r[3], and any other value falls back to r[1]. This runs on every
 		// resume, so a changed setting shows up on return.
 		switch (Configs.SETTINGS_ROUTE) {
 		case 0: 
 		case 1: 
             tv_routeinfo_calc_rouler.setText(getString(R.string.text_view_calc_route)+r[1]);

             break; 
 		case 2: 
 		case 3:   
            tv_routeinfo_calc_rouler.setText(getString(R.string.text_view_calc_route)+r[2]);
            break;
 		case 4: 
 		case 5: 
            tv_routeinfo_calc_rouler.setText(getString(R.string.text_view_calc_route)+r[3]);
            break;
 		default:
 			tv_routeinfo_calc_rouler.setText(getString(R.string.text_view_calc_route)+r[1]);
            break;
 		}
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
 	public void onDestroy(){
 		super.onDestroy();
   		// The preview hands routeInfo_routeStep to the map, so it is not cleared here then.
   		if (ResultContainer.routeInfo_routeStep == null) ResultContainer.destroy(8);
 		DebugManager.println(TAG, "====================onDestroy");
 	}
 	
 	/**
 	 * The field initializer runs while the activity is constructed, so the handler belongs to the
 	 * thread that creates the activity, and the worker's message 0 is handled there.
 	 */
 	private Handler mHandler = new Handler(){
 		@Override
 		public void handleMessage(Message msg) {
 			super.handleMessage(msg);
 			switch(msg.what){
 			case 0: 
 			{
				// With no step list, nothing happens and this screen stays open.
				if(vRouteInfos!=null){
					Vector<POIObject> vRouteStep = new Vector<POIObject>();
					for(int i = 0;i<vRouteInfos.size();i++){
						POIObject poi = new POIObject(); 
						// Step 0 takes its position from the stored origin. Every later step i
						// takes its position from item i-1's point and its text from item i. With
						// three items, steps sit at the origin, at item 0's point and at item 1's
						// point.
						if(i==0){
  	    		  			
 	    		  			poi.setLon(ResultContainer.mOrigPoint.getLon());
 	    		  			poi.setLat(ResultContainer.mOrigPoint.getLat());
 	    		  			poi.setName(vRouteInfos.elementAt(i).segInfo);  
 	    		  	 	} 
 	    		  	 	else{
	    		  	 		poi.setName(vRouteInfos.elementAt(i).segInfo);
 	    		  			poi.setLon(vRouteInfos.elementAt(i-1).point.x);
 	    		  			poi.setLat(vRouteInfos.elementAt(i-1).point.y);
 	    		  	 	}    		  			
 	    		  	 	vRouteStep.addElement(poi);
					}
 					
					// The step list is handed over through ResultContainer before the map starts;
					// while it is non-null, onDestroy skips destroy(8).
					ResultContainer.routeInfo_routeStep = vRouteStep;
					Intent intentMap = new Intent();
					intentMap.setClass(RouteManagerExActivity.this, MMapActivity.class);
					intentMap.putExtra("FROM_WHERE", 73);
					intentMap.putExtra("ACTION_FLAG", 4);
					startActivity(intentMap);
					RouteManagerExActivity .this.finish();
		   		}
			}
			break; 
 			}
  		}
 	};
}
