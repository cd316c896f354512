package com.ellaza.android.navigation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import com.ellaza.android.GpsInfo;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.aitalk.MAitalkListener;
import com.ellaza.android.gps.GpsResultListener;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.tools.Utils;

public class MMapActivity extends MSubActivity implements View.OnClickListener, 
GpsResultListener, MAitalkListener {
    
    private LinearLayout ll_navi_right;
    private MNaviImageButton btn_navi_north_icon;
    	
	private boolean isLeaveViaTmp = false;
	
	public int map_action = 0;
	
	//模拟导航参数
	private boolean bSimulationNavi = false;
	private boolean bPauseSimulationNavi = false;

	private boolean bRealTimeNavi = false;
	private boolean isVertical = true;
	private int curManeuver;
	private boolean bStopSimulationNavi;
	private boolean bPauseSimNaviBackground;
	private ProgressDialog routeProgressDialog;
	private MenuInflater mMenuInflater;
	private Menu mMenu;
	private int skyHeight;
	private long startUnLockTime;// 开始锁屏的时间
	private boolean isShowExpandView;
	private boolean bViewRoute;
	private Handler mHandler;
	private LinearLayout ll_map_operation;
	
	private Button btn_map_search;
	private Button btn_map_nearby;
	private Button btn_map_route;
	private Button btn_map_service;
	private Button btn_map_function;
	private ImageButton btn_map_aitalk;


	private void setSimulationIcon() {
		// During simulation, nearby, service and function become slow down, speed up and end.
		if (bSimulationNavi){
			btn_map_service.setVisibility(View.VISIBLE);
			btn_map_service.setEnabled(true);
			setSimPauseIcon();
			btn_map_nearby.setText(R.string.button_text_slowdown);
			setSimSpeedIcon();
			btn_map_service.setText(R.string.button_text_speedup);
			btn_map_function.setText(R.string.button_text_end);
			Drawable img = getResources().getDrawable(R.drawable.sim_less);
			// setCompoundDrawables draws nothing unless bounds are set first, so each icon is
			// sized to its minimum size.
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			btn_map_nearby.setCompoundDrawables(null, img, null, null);
			img = getResources().getDrawable(R.drawable.sim_add);
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			btn_map_service.setCompoundDrawables(null, img, null, null);
			img = getResources().getDrawable(R.drawable.sim_end);
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			btn_map_function.setCompoundDrawables(null, img, null, null);
		}else{
			// Without full function, the service and voice buttons stay hidden.
			if (ResultContainer.bFullFunction==false){
				btn_map_service.setEnabled(false);
				btn_map_service.setVisibility(View.GONE);
				btn_map_aitalk.setVisibility(View.GONE);
			}
			btn_map_search.setText(R.string.button_text_search);
			btn_map_nearby.setText(R.string.button_text_nearby);
			btn_map_route.setText(R.string.title_busline_detail);
			btn_map_service.setText(R.string.menu_text_map_service);
			btn_map_function.setText(R.string.title_function);
			
			Drawable img = getResources().getDrawable(R.drawable.search);
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			btn_map_search.setCompoundDrawables(null, img, null, null);
			img = getResources().getDrawable(R.drawable.nearby);
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			btn_map_nearby.setCompoundDrawables(null, img, null, null);
			img = getResources().getDrawable(R.drawable.line);
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			btn_map_route.setCompoundDrawables(null, img, null, null);
			img = getResources().getDrawable(R.drawable.life);
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			btn_map_service.setCompoundDrawables(null, img, null, null);
			img = getResources().getDrawable(R.drawable.menu);
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			btn_map_function.setCompoundDrawables(null, img, null, null);
			btn_map_nearby.setEnabled(true);
			btn_map_service.setEnabled(true);			
		}
	}
	
	
	
	/**
	 * 改变模拟导航速度
	 * @param bSpeedUp true表示加速，false表示减速
	 */
	private void setSimSpeedUp(boolean bSpeedUp){
		// Speed steps run 0.5, 1, 2, 3, 5. Going up, 1.5 snaps back to 1 and 4 jumps to 5. Going
		// down, 0 becomes 0.5 and 4 drops to 3. The exact float compares hold because every step
		// is exactly representable.
		if (bSpeedUp){
			ResultContainer.simSpeedPosition+=1.0f;
			if (ResultContainer.simSpeedPosition==1.5f){
				ResultContainer.simSpeedPosition = 1.0f;
			}else if (ResultContainer.simSpeedPosition==4.0f){
				ResultContainer.simSpeedPosition+=1.0f;
			}
			if (ResultContainer.simSpeedPosition>5.0f){
				ResultContainer.simSpeedPosition = 5.0f;
			}
		}else{
			ResultContainer.simSpeedPosition-=1.0f;
			if (ResultContainer.simSpeedPosition==0.0f){
				ResultContainer.simSpeedPosition = 0.5f;
			}else if(ResultContainer.simSpeedPosition==4.0f){
				ResultContainer.simSpeedPosition-=1.0f;
			}
			if (ResultContainer.simSpeedPosition<0.0f){
				ResultContainer.simSpeedPosition = 0.5f;
			}
		}
		
		
		// The native side takes the factor as a whole percentage, e.g. 0.5 becomes 50 and 5.0
		// becomes 500.
		MapbarJNI.getInstance(this).setSimSpeed((int) (ResultContainer.simSpeedPosition*100));
		
		setSimSpeedIcon();
	}
	
	



	/**
	 * 开始模拟导航
	 */
	private void startSimulationNavi() {
		DebugManager.println("MMapActivity", "[P0]startSimulationNavi");
		// A second call while simulating does nothing.
		if (!bSimulationNavi) {
			setCarVisibility(View.VISIBLE);
			saveMapParameter();
			// This must match the 100 passed to setSimSpeed below, so the speed steps start from
			// 1.0.
			ResultContainer.simSpeedPosition = 1.0f;
			MapbarJNI.getInstance(this).setSimSpeed(100);
			curManeuver = -1;
			setAutoScale(true);
			setRotate(0);
			// The real car point and rotation are saved before the car jumps to the origin.
			// stopSimulationNavi puts them back when GPS is not connected or the car is outside
			// the current country.
			ResultContainer.mSimCarOrig = ResultContainer.mCarPoint;
			ResultContainer.simCarRotate = ResultContainer.carRotate;
			ResultContainer.mCarPoint = new Point(ResultContainer.mOrigPoint
					.getLon(), ResultContainer.mOrigPoint.getLat());
			
			bSimulationNavi = true;
			bRealTimeNavi = false;

			lockMap(true);
			MapbarJNI.getInstance(this).startSimulationNavi();
			ll_navi_right.setVisibility(View.GONE);
			ll_map_operation.setVisibility(View.GONE);
			runSimulationNavi();
			setSimulationIcon();
			setCarIcon();
		}
	}


	private void runSimulationNavi() {
		if (bSimulationNavi) {
			// A pending stop is handled once. Setting the pause flag keeps later calls from
			// scheduling 1001 again, and message 1004 carries the stop.
			if (bStopSimulationNavi) {
				// 结束模拟导航
				bPauseSimulationNavi = true;// 设置停止模拟导航模式
				bStopSimulationNavi = false;
				mHandler.sendEmptyMessage(1004);
			} else if (!bPauseSimulationNavi) {
				// Removing first keeps at most one 1001 pending, so repeated calls do not speed up
				// the tick.
				mHandler.removeMessages(1001);
				if (Configs.SETTINGS_MAPTYPE == 0 && !bViewRoute &&
						!ResultContainer.b25DMap) {
					mHandler.sendEmptyMessageDelayed(1001, 200);
				} else {
					mHandler.sendEmptyMessageDelayed(1001, 100);
				}
			}
		}
	}

	
	
	
	
	
	
	private void initTurnImage() {
		DebugManager.println("MMapActivity", "[P0]initTurnImage");
		// Map type 2 uses its own compass icon, and the car rotation is reset to north.
		if (Configs.SETTINGS_MAPTYPE == 2) {
			btn_navi_north_icon.setImageResource(R.drawable.me_compass);
		} else {
			btn_navi_north_icon.setImageResource(R.drawable.compass_es0);
		}
		ResultContainer.carRotate = 0;
		setCarIcon();
	}
	
	private void setAutoScale(boolean auto){
		if (auto){
			// Turning auto scale on takes effect only while the map is locked and a simulated or
			// real navigation runs. Turning it off always goes through.
			if (ResultContainer.bLockMap&&(bSimulationNavi||bRealTimeNavi)){
				MapbarJNI.getInstance(this).setAutoScale(auto);
			}
		}else{
			MapbarJNI.getInstance(this).setAutoScale(auto);	
		}
	}
	
	
	/**
	 * 停止模拟导航
	 */
	private void stopSimulationNavi() {
		ResultContainer.curRealData = null;
		MapbarJNI.getInstance(this).endSimulationNavi();

		btn_navi_north_icon.setVisibility(View.VISIBLE);
		btn_map_aitalk.setVisibility(View.VISIBLE);
		if (GpsInfo.mConnected == false) {
			ResultContainer.carRotate = ResultContainer.simCarRotate;
			ResultContainer.mCarPoint = ResultContainer.mSimCarOrig;
		}
		if (GpsInfo.bInCurrentCountry == false) {
			ResultContainer.carRotate = ResultContainer.simCarRotate;
			ResultContainer.mCarPoint = ResultContainer.mSimCarOrig;
		}
		if (GpsInfo.bInCurrentCountry){
			setCenter(ResultContainer.mCarPoint);
		}else{
			setCenterToCursor(ResultContainer.mOrigPoint.getPoint());
		}
		setCtrPointAddr();
		setCarIcon();
		if(Configs.SETTINGS_MAPTYPE < 2){
		btn_navi_north_icon
				.setImageResource(R.drawable.compass_es0);
		}
		setAutoScale(false);
		setZoomLevel(ResultContainer.zoomLevel);// 停止地图自动缩放后初始化缩放级数
		if (mMenuInflater != null) {
			cleanMenu();
			mMenuInflater.inflate(R.menu.main_options_menu, mMenu);
		}
		// Drops a stop message still pending, so the stop is not handled again after the flags
		// below are reset.
		mHandler.removeMessages(1004);
		bSimulationNavi = false;
		bPauseSimulationNavi = false;
		// After simulation the map stays locked to the car only inside the current country.
		lockMap(GpsInfo.bInCurrentCountry);
		isShowExpandView = false;
		showExpandView(false);
		setExpandViewEnable(false);
		if (GpsInfo.bInCurrentCountry == false){
			setRotate(0);
		}
		refreshWithNoThread();
		setMapScale();
		checkZoomBtnAvail();
		setAppTitle();
		showNaviInfo(true);
		setFunVisibility(View.VISIBLE);
		ll_navi_right.setVisibility(View.VISIBLE);
		setSimulationIcon();
		setCarIcon();
	}
	private void pauseSimulationNavi(boolean bPause) {
		DebugManager.println("MMapActivity", "[P0]pauseSimulationNavi");
		startUnLockTime = System.currentTimeMillis();
		bPauseSimulationNavi = bPause;
		if (bPause) {
			MapbarJNI.getInstance(this).pauseSimulationNavi();
			// Only the first pause takes a step snapshot. Resuming or stopping clears it, so the
			// next pause takes a fresh one.
			if (ResultContainer.curRealData == null) {
				ResultContainer.curRealData = MapbarJNI.getInstance(this)
						.stepSimulationNavi();
			}
		} else {
			ResultContainer.curRealData = null;
			MapbarJNI.getInstance(this).playSimulationNavi();
		}
		setPauseSimMenu();
		if (!bPauseSimulationNavi) {
			runSimulationNavi();
		}
	}

	private void setPauseSimMenu() {
		if (bPauseSimulationNavi && mMenu != null) {
			mMenu.findItem(R.id.main_options_simnavi_pause).setTitle(
					getString(R.string.menu_text_simcontinue));
			mMenu.findItem(R.id.main_options_simnavi_pause).setIcon(
					R.drawable.ic_simulation_play);
		} else if (mMenu != null) {
			mMenu.findItem(R.id.main_options_simnavi_pause).setTitle(
					getString(R.string.menu_text_simpause));
			mMenu.findItem(R.id.main_options_simnavi_pause).setIcon(
					R.drawable.ic_simulation_pause);
		}
	}

	/**
	 * 暂停后台模拟导航
	 * 
	 * @param bPause
	 */
	private void pauseSimNaviBackground(boolean bPause) {
		if (bSimulationNavi) {// 正在模拟导航
			// A user pause takes priority; the background resume must not restart a paused
			// simulation.
			if (!bPauseSimulationNavi) {// 没有暂停
				// Background pause is tracked apart from the user pause. It acts only when the
				// state changes, so repeated calls do not pause or resume twice.
				if (bPauseSimNaviBackground != bPause) {// 暂停状态需要变化
					bPauseSimNaviBackground = bPause;
					mHandler.removeMessages(1001);
					if (bPause) {
						MapbarJNI.getInstance(this).pauseSimulationNavi();
					} else {
						MapbarJNI.getInstance(this).playSimulationNavi();
						// On resume the tick is sent at once instead of waiting for a delay.
						mHandler.sendEmptyMessage(1001);
					}
				}
			}
		}
	}

	
	private void endSimulationNavi() {
		DebugManager.println("MMapActivity", "[P0]endSimulationNavi");
		setAutoScale(false);
		// When running, the next runSimulationNavi call picks up the stop flag. When paused,
		// nothing calls it, so it is called here directly.
		bStopSimulationNavi = true;
		if (bPauseSimulationNavi){
			runSimulationNavi();
		}
		// Clears the map action along with the stop request.
		map_action = 0;
	}

	
	
	private boolean isShowDialog = false;
	private DialogInterface.OnClickListener mCancleClick;
	private void dialogViapointShow(final POIObject mPoi) {
		if (!isShowDialog) {
			// Guards against stacking dialogs. The flag is cleared on OK and on cancel.
			isShowDialog = true;
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.dialog_message25));
            builder.setPositiveButton(
                    getString(R.string.button_text_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                        	isShowDialog = false;
                        	int tmp = MapbarJNI.getInstance(MMapActivity.this).getDestinationNum();
                        	// With more than two route points, index tmp - 2 is the last via
                        	// point, e.g. 5 points puts it at index 3. The old point is kept in
                        	// mTmpPoi before it is overwritten. With two or fewer points, OK does
                        	// nothing.
                        	if (tmp > 2){
                        		ResultContainer.tmpPoiAction = 14;
                        		ResultContainer.mTmpPoi = MapbarJNI.getInstance(MMapActivity.this)
        						.getRoutePoint(tmp - 2);// 原目的地点
                        		
                        		MapbarJNI.getInstance(MMapActivity.this)
        						.updateRoutePoint(tmp - 2, mPoi.getNaviLon(),
        								mPoi.getNaviLat(), Utils
        										.formatStr(mPoi.getName()));
                        		startRoute();
                        	}     
                        }
                    });
            builder.setNegativeButton(
                    getString(R.string.button_text_disclaimer_cancle),
                    mCancleClick);
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					isShowDialog = false;
				}
			});
            builder.show();
		}
	}
	
	private void dialogViaRemain() {
		final int viaNum = MapbarJNI.getInstance(this).getDestinationNum();
		// Keep: only the destination (action 1) or the origin (action 2) is replaced, and via
		// points stay. Don't keep: the route is rebuilt from two points only.
		if (viaNum > 2){//有途经点
			if (!isShowDialog) {
				isShowDialog = true;
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.dialog_message31));
				builder.setPositiveButton(
						getString(R.string.button_text_remain),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int whichButton) {
								// Index viaNum - 1 is the destination and index 0 is the origin.
								if (ResultContainer.tmpPoiAction == 1){
									//终点中转
									MapbarJNI.getInstance(MMapActivity.this)
										.updateRoutePoint(viaNum - 1, ResultContainer.mTmpPoi.getNaviLon(),
												ResultContainer.mTmpPoi.getNaviLat(), Utils
														.formatStr(ResultContainer.mTmpPoi.getName()));
								}else if (ResultContainer.tmpPoiAction == 2
										){
									//起始点中转
									MapbarJNI.getInstance(MMapActivity.this)
									.updateRoutePoint(0,ResultContainer.mTmpPoi.getNaviLon(),
											ResultContainer.mTmpPoi.getNaviLat(), Utils
													.formatStr(ResultContainer.mTmpPoi.getName()));
								}
								isShowDialog = false;
								startRoute();
							}
						});
				builder.setNegativeButton(
						getString(R.string.button_text_notremain), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								isLeaveViaTmp = true;

								if (ResultContainer.tmpPoiAction == 1){
									//终点中转，并删除所有途经点
									MapbarJNI.getInstance(MMapActivity.this)
									.setRouteOrigDest(ResultContainer.mOrigPoint.getNaviLon(),
											ResultContainer.mOrigPoint.getNaviLat(),
											Utils.formatStr(ResultContainer.mOrigPoint.getName()), 
										ResultContainer.mTmpPoi.getNaviLon(), 
										ResultContainer.mTmpPoi.getNaviLat(), 
										Utils.formatStr(ResultContainer.mTmpPoi.getName()));	
								}else if (ResultContainer.tmpPoiAction == 2){
									//起点中转，并删除所有途经点
									MapbarJNI.getInstance(MMapActivity.this)
									.setRouteOrigDest(ResultContainer.mTmpPoi.getNaviLon(), 
											ResultContainer.mTmpPoi.getNaviLat(),
											Utils.formatStr(ResultContainer.mTmpPoi.getName()), 
											ResultContainer.mDecsPoint.getNaviLon(), 
											ResultContainer.mDecsPoint.getNaviLat(), 
											Utils.formatStr(ResultContainer.mDecsPoint.getName()));	
								}else{
									MapbarJNI.getInstance(MMapActivity.this)
									.setRouteOrigDest(ResultContainer.mOrigPoint.getNaviLon(),
											ResultContainer.mOrigPoint.getNaviLat(),
											Utils.formatStr(ResultContainer.mOrigPoint.getName()), 
										ResultContainer.mDecsPoint.getNaviLon(), 
										ResultContainer.mDecsPoint.getNaviLat(), 
										Utils.formatStr(ResultContainer.mDecsPoint.getName()));
								}
								isShowDialog = false;
								startRoute();
							}
				});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						isShowDialog = false;
					}
				});
				builder.show();	
			}
		}else{
			//只有始终点
			if (ResultContainer.tmpPoiAction == 1){
				//中转终点
				POIObject mPoi = ResultContainer.mOrigPoint;//当前导航起点
				// The origin falls back to the point near the GPS fix when connected, then to the
				// point near the car. If none is found, no route is started.
				if (mPoi == null) {
					if (GpsInfo.mConnected && ResultContainer.mGPSPoint != null) {
						mPoi = ResultContainer.getNearbyPoint(this,
								ResultContainer.mGPSPoint);
					}
					if (mPoi == null) {
						mPoi = ResultContainer
								.getNearbyPoint(this, ResultContainer.mCarPoint);
					}
				}
				
				if (mPoi == null) {
					return;
				}
				MapbarJNI.getInstance(this).setRouteOrigDest(mPoi.getNaviLon(), mPoi.getNaviLat(),
						Utils.formatStr(mPoi.getName()), 
						ResultContainer.mTmpPoi.getNaviLon(), 
						ResultContainer.mTmpPoi.getNaviLat(), 
						Utils.formatStr(ResultContainer.mTmpPoi.getName()));
			}else if (ResultContainer.tmpPoiAction == 2){
				//中转起点
				MapbarJNI.getInstance(MMapActivity.this)
				.setRouteOrigDest(ResultContainer.mTmpPoi.getNaviLon(), 
						ResultContainer.mTmpPoi.getNaviLat(),
						Utils.formatStr(ResultContainer.mTmpPoi.getName()), 
						ResultContainer.mDecsPoint.getNaviLon(), 
						ResultContainer.mDecsPoint.getNaviLat(), 
						Utils.formatStr(ResultContainer.mDecsPoint.getName()));	
			}
			startRoute();
		}
	}
	
	
	
	private void setViaPoint(POIObject poi) {
		// Checks run in order: invalid point, too close to the origin or destination, too close to
		// an existing via point. Only a point passing all three is added or offered as a
		// replacement.
		if (!ResultContainer.isAvailPoint(this, poi.getPoint())) {
			showAlert(getString(R.string.dialog_message35));
		} else if (ResultContainer.isNearbyNaviPoint(this,
				poi.getPoint())) {
			showAlert(getString(R.string.dialog_message34));
		} else {
			int tmp = ResultContainer.getNearbyViaPoint(this,
					poi.getPoint());
			if (tmp != -1) {
				// The message includes the index of the via point that is too close.
				showAlert(getString(R.string.dialog_message36)
						+ tmp
						+ getString(R.string.dialog_message37));
				return;
			}
			
			// When the via list is full the user is asked to replace the last via point instead.
			if (MapbarJNI.getInstance(this).isViapointFull()) {
				dialogViapointShow(poi);
			} else {
				ResultContainer.tmpPoiAction = 13;
				MapbarJNI.getInstance(this).addRouteViapoint(
						poi.getNaviLon(), poi.getNaviLat(),
						Utils.formatStr(poi.getName()));
				startRoute();
			}
		}
	}

	private void showRouteProgress() {
		// A new dialog is built only when none is showing, so repeated calls do not stack dialogs.
		if (routeProgressDialog == null || !routeProgressDialog.isShowing()) {
			routeProgressDialog = new ProgressDialog(this);
			routeProgressDialog.setMessage(getString(R.string.dialog_message4));
			routeProgressDialog.setIndeterminate(true);
			routeProgressDialog.setCancelable(true);
			routeProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent evnet) {
					// Consuming Back as well as Search means the key cannot dismiss the dialog
					// while a route is being calculated.
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {// 屏蔽Search按钮键
						return true;
					} else if (keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					}
					return false;
				}
			});

			routeProgressDialog.show();
		}
	}

	private void dissmissRouteProgress() {
		if (routeProgressDialog != null && routeProgressDialog.isShowing()) {
			routeProgressDialog.dismiss();
		}
	}

	
	private void showRouteRuleDialog(final POIObject poi) {
		RouteRuleDialog dia = new RouteRuleDialog(this);
		dia.setPositiveButtonObserver(new RouteRuleDialog.IObserver() {

			@Override
			public void update() {
				setDecs(poi);
			}
		});
		dia.setNegativeeButtonObserver(new RouteRuleDialog.IObserver() {

			@Override
			public void update() {
				setOptionVisibility(View.VISIBLE);
			}
		});
		dia.openDialog();
	}
	
	/**
	 * Returns true for touches outside the usable map area.
	 */
	private boolean isOutTouch(int x, int y) {
		if (isShowExpandView) {
			int width = 0;
			int height = 0;
			// With the expand view open, the top half counts as outside in portrait and the left
			// half in landscape, e.g. y < 400 on an 800 pixel tall screen.
			if (isVertical) {
				height = ResultContainer.SCREEN_HEIGHT / 2;
			} else {
				width = ResultContainer.SCREEN_WIDTH / 2;
			}
			if (x < width || y < height) {
				return true;
			}
		}
		if (y < Configs.HEIGHT_STATEBAR_TITLEBAR){
        	return true;
        }
		// Only the flat 2D map has a sky band above the map, so touches there count as outside
		// too.
		if (Configs.SETTINGS_MAPTYPE == 0 &&
				!bViewRoute && !ResultContainer.b25DMap){
			if (y < skyHeight + Configs.HEIGHT_STATEBAR_TITLEBAR){
				return true;
			}
		}
		if (y >= ResultContainer.SCREEN_HEIGHT) {
			return true;
		}
		
		return false;
	}
}
