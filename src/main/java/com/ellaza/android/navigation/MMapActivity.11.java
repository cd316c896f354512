package com.ellaza.android.navigation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.ellaza.android.CountryInfo;
import com.ellaza.android.GpsInfo;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.NaviRealtimeData;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.aitalk.MAitalkListener;
import com.ellaza.android.gps.GpsManager;
import com.ellaza.android.gps.GpsResultListener;
import com.ellaza.android.navi.activity.MSubActivity;

public class MMapActivity extends MSubActivity implements View.OnClickListener, GpsResultListener , MAitalkListener {

    private boolean bViewMap;
	
	private RelativeLayout rl_map_gps_stateinfo;
	private TextView tv_map_gps_statenum;
	private ImageButton btn_map_gps_stateinfo,btn_map_tmc_manager;
	private Button btn_map_service;

	private LinearLayout ll_navi_view,ll_navi_ad;
	private TextView ll_navi_top;
	private LinearLayout ll_navi_other;
	private View ll_navi_left,ll_navi_midle;
	
	private TextView tv_weather;
	
	private ImageButton btn_map_aitalk;
	private MNaviImageButton btn_navi_north_icon;
	
	
	private MapView mMapView;
	private GpsManager mGpsManager;

	private ProgressDialog routeProgressDialog;
	private Dialog countryDialog;

	private POIObject mTipPOIObject;
	private POIObject mCellTipPOIObject;

	private Point zoomPt;

	public int map_action = 0;

	private boolean isRecording;

	private int privStateNum;

	private boolean haveResume;
	private boolean bKillThread;

	private boolean bViewTrack;

	int oldCursorLeft;
	private int oldCarLeft;
	private int old_car_width;
	private int skyHeight;
	private boolean isShowExpandView;

	public int nFromWhere;
	private boolean bViewRoute;
	private boolean bHaveRoute = false;
	private boolean bSimulationNavi = false;
	private boolean bPauseSimulationNavi = false;

	private boolean bShowTip = false;

	private int changeScreenNum = 0;
	private boolean enableNavi = true;
	private boolean isShowDialog = false;
	private boolean oldPauseSimulationNavi;
	private boolean bShowRerouteAlert;
	private Handler mHandler;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		SettingsUtils.setLanguage(this);
		DebugManager.println("MMapActivity", "[P0]onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
		// Zoom and cursor are read before initSize() and the map resize, then restored once the
		// new map buffer exists. Otherwise the view would jump after rotation.
		int tmpZoom = MapbarJNI.getInstance(this).getZoomLevel();
		Point ctrPt = MapbarJNI.getInstance(this).getCursorPoint();
		if (!initSize())
			return;

		POIObject mPoi = ResultContainer.getNearbyPoint(MMapActivity.this,ctrPt);
		setOptionGridView(false, mPoi);

		// Counted so that onPause, with PROCESS_IS_KILL set, only tears the activity down once
		// more than one screen change has happened.
		changeScreenNum++;

		setViewOrientation();
		if (bHaveRoute) {
			if (!bRealTimeNavi && !bSimulationNavi) {
				showNaviInfo(true);
			}
		} else {
			setCtrPointAddr();
			ll_navi_top.setVisibility(View.GONE);
			ll_navi_left.setVisibility(View.GONE);
			ll_navi_midle.setVisibility(View.GONE);
			ll_navi_other.setVisibility(View.GONE);
			if (tv_weather.getText().toString().length()>0) {
				ll_navi_view.setVisibility(View.VISIBLE);
			}
			ll_navi_ad.setVisibility(View.VISIBLE);
		}

		mMapView.recycle();
		mMapView.setMapSize(ResultContainer.SCREEN_WIDTH, ResultContainer.SCREEN_HEIGHT);
		MapbarJNI.getInstance(this).setAntialised(true);
		setOffsetForLockMap();
		if (Configs.SETTINGS_MAPTYPE == 0) {
			MapbarJNI.getInstance(this).enable3D(true);
		} else {
			MapbarJNI.getInstance(this).enable3D(false);
		}

		setZoomLevel(tmpZoom);
		setCenterToCursor(ctrPt);
		lockMap(ResultContainer.bLockMap);
		if (bRealTimeNavi || bSimulationNavi) {
			showExpandView(false);
			setExpandViewEnable(false);
		}
		if (bViewRoute) {
			bViewRoute = false;
			checkAction();
		}
		skyHeight = MapbarJNI.getInstance(this).getSkyHeight();
		setRotate(ResultContainer.mapRotate);
		refreshWithNoThread();
		setZoom(3);
	}

	private void viewViaPoint() {
		DebugManager.println("MMapActivity", "[P0]viewViaPoint");
		lockMap(false);
		if (ResultContainer.viaPoint_poi != null) {
			bShowTip = true;
			mTipPOIObject = ResultContainer.viaPoint_poi;
			setCenterToCursor(new Point(mTipPOIObject.getLon(),mTipPOIObject.getLat()));
			refreshWithNoThread();
			setCtrPointAddr();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		DebugManager.println("MMapActivity", "=======================onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		DebugManager.println("MMapActivity", "=======================onStop");
	}

	@Override
	public void onResume() {
		DebugManager.println("MMapActivity", "[P0]onResume");
		zoomPt = null;

		MapbarJNI.getInstance(this).setMapActivity(this);
		mHandler.sendEmptyMessageDelayed(14, 200);

		// Pending real-time data is consumed once and cleared, so a later resume does not replay
		// it.
		if (ResultContainer.curRealData != null) {
			NaviRealtimeData mNaviRealtimeData = ResultContainer.curRealData;
			stepRealTimeNavi(mNaviRealtimeData);
			ResultContainer.curRealData = null;
		}

		// Poi type setup and checkAction run only on the first resume of this instance.
		if (!haveResume) {
			haveResume = true;

			MapbarJNI.getInstance(this).setPoiType(
					ResultContainer.default_typeTermData.arg1,
					ResultContainer.default_typeTermData.arg2);
			checkAction();
		}
		if(!ResultContainer.bFullFunction){
			btn_map_service.setEnabled(false);
			btn_map_service.setVisibility(View.GONE);
		}else{
			btn_map_service.setVisibility(View.VISIBLE);
			btn_map_service.setEnabled(true);
		}
		showGpsNotice();
		checkHomeKeyDown();
		checkZoomBtnAvail();
		super.onResume();
		checkError();
		if (GpsInfo.bSatelliteSatus)
			setGPSstateNum(GpsInfo.mNumSatellite > 0 ? GpsInfo.mNumSatellite : 0);
		if(!bViewRoute && !bViewMap){
			setCtrPointAddr();
		}
		if(ResultContainer.isRemindDataUpdated)
			MapbarJNI.getInstance(this).checkDataUpdateByNet();
		mHandler.sendEmptyMessageDelayed(20,200);
		// The voice flag is consumed here, so recording starts only once per request.
		if(VoiceCommandActivity.Form_Talk){
			setRecording(true);
			VoiceCommandActivity.Form_Talk = false;
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
		DebugManager.println("MMapActivity", "=====================onReStart");
	}

	@Override
	public void onPause() {
		super.onPause();
		DebugManager.println("MMapActivity", "=====================onPause");
		if (!isNotSetMapParameter())
			saveMapParameter();
		if (mGpsManager != null)
			mGpsManager.removeListener();
		// Detaches this activity from the native layer so its callbacks stop reaching a paused
		// screen.
		MapbarJNI.getInstance(this).setMapActivity(null);

		onHomeKeyDown();

		if (Configs.PROCESS_IS_KILL && changeScreenNum > 1)
			onDestroy();
	}

	@Override
	public void onDestroy() {
		DebugManager.println("MMapActivity", "=====================onDestroy");
		m3DCtlHandler.removeMessages(4);
		routeProgressDialog = null;
		mMapView.recycle();
		ResultContainer.tmpPoiAction = -1;
		ResultContainer.mTmpPoi = null;
		// When opened from origin 70, the shared POI is kept for the caller.
		if (nFromWhere != 70) {
			ResultContainer.mPOIObject = null;
		}
		bKillThread = true;
		if(bViewTrack)
			MapbarJNI.getInstance(this).showTrack("");
		if (bRealTimeNavi) {
			if (isShowExpandView) {
				isShowExpandView = false;
				showExpandView(false);
				setExpandViewEnable(false);

			}
		}
		if (Configs.PROCESS_IS_KILL) {
			exit();
		}
		super.onDestroy();
	}

	private void setGPSstateNum(int num) {
		// Skips the text update when the count has not changed.
		if (num != privStateNum) {
			tv_map_gps_statenum.setText(String.valueOf(num));
			privStateNum = num;
		}
	}

	/**
	 * Holds 0 when the expand view was last enabled and 1 when it was last disabled. The field
	 * starts at 0, so a first setExpandViewEnable(true) does nothing until a disable has gone
	 * through.
	 */
	private int expandViewEnable;

	private void setExpandViewEnable(boolean enable) {
		// Calls the native layer only when the map is locked, setting 1 is off, map type is not 0,
		// and the state actually changes. Repeated calls with the same value are therefore cheap
		// no-ops.
		if (ResultContainer.bLockMap
				&& Configs.SETTINGS_SHOW_EXPANDVIEW != 1
				&& Configs.SETTINGS_MAPTYPE != 0
				&& expandViewEnable != (enable ? 0 : 1)) {
			expandViewEnable = (enable ? 0 : 1);
			MapbarJNI.getInstance(this).showExpandView(enable, 0, 0);
		}
	}

	/**
	 * A positive delay defers enabling through handler message 10. Zero or a negative delay
	 * enables at once.
	 */
	private void sendMsgForExpandEnable(int delayedTime) {
		if (delayedTime > 0)
			mHandler.sendEmptyMessageDelayed(10, delayedTime);
		else
			setExpandViewEnable(true);
	}

	/**
	 * Static, so the connected state outlives the in-place onCreate(null) rebuild and any new
	 * instance of this activity.
	 */
	private static boolean bGPSConnected = false;

	private boolean bRealTimeNavi = false;

	@Override
	public boolean isHaveRoute() {
		return bHaveRoute;
	}

	@Override
	public void showRerouteAlert() {
		// The flag is set before the dialog opens and is never cleared here. Each instance
		// therefore shows at most one reroute prompt.
		if (bShowRerouteAlert) return;
		bShowRerouteAlert = true;
		// With no route there is nothing to reroute, so only the GPS flag is set and no dialog is
		// shown.
		if (!bHaveRoute) {
			GpsInfo.bRerouteAlert = true;
			return;
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.dialog_message96));
			builder.setPositiveButton(getString(R.string.button_text_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Both buttons replay the last known location through the GPS manager,
							// so the reroute decision takes effect without waiting for a new fix.
							GpsInfo.bRerouteAlert = true;
							mGpsManager.onLocationChanged(mGpsManager.mLocation,mGpsManager.bCellLocation);
						}

					});
			builder.setNegativeButton(getString(R.string.button_text_cancle),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							ResultContainer.mOrigPoint = null;
							deleteRoute();
							GpsInfo.bRerouteAlert = true;
                            mGpsManager.onLocationChanged(mGpsManager.mLocation,mGpsManager.bCellLocation);
						}
					});
			// The search and back keys are consumed so the dialog stays open.
			builder.setOnKeyListener(new Dialog.OnKeyListener() {

				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent evnet) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					} else if (keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					}
					return false;
				}
			});
			builder.show();
		}
	}

	@Override
	public void showChangeCountryAlert() {
		// Skips building a second country dialog while one is already on screen.
		if (countryDialog == null || !countryDialog.isShowing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.dialog_message115));
			builder.setPositiveButton(getString(R.string.button_text_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							ResultContainer
									.saveLastCenterCarPoint(MMapActivity.this);
							CountryInfo ci = MapbarJNI.getInstance(
									MMapActivity.this).getCountryInfoByPoint(
									GpsInfo.mLongitude, GpsInfo.mLatitude);
							if (ci == null) {
								Toast
										.makeText(
												MMapActivity.this,
												String
														.format(
																getResources()
																		.getString(
																				R.string.toast_text_country_notavailable),
																""),
												Toast.LENGTH_SHORT).show();
							} else {
								SettingsUtils.updateState(MMapActivity.this,
										22,
										ci.mIndex, 0);
								ResultContainer.setOtherCountryChange(
										MMapActivity.this, ci);
								if (Configs.SETTINGS_HIDE_DISCLAIMER == 1) {
									// Resets the cached car and cursor layout offsets before
									// onCreate(null) and onResume() rebuild this same instance for
									// the new country.
									old_car_width = 0;
									oldCursorLeft = 0;
									oldCarLeft = 0;
									onCreate(null);
									onResume();
									lockMap(true);
									GpsInfo.bInCurrentCountry = true;
									mGpsManager.onLocationChanged(mGpsManager.mLocation,mGpsManager.bCellLocation);
								} else {
									// Without the hide-disclaimer setting, all state is torn down
									// and the disclaimer screen opens with origin 65. This
									// activity then finishes.
									map_action = 4;
									ResultContainer.destroyAll();
									MapbarJNI.getInstance(MMapActivity.this)
											.stopPlaySound();
									Intent intent = new Intent();
									intent.setClass(MMapActivity.this,
											DisclaimerActivity.class);
									intent.putExtra("FROM_WHERE",
											65);
									startActivity(intent);
									finish();
								}
							}
						}
					});
			builder.setNegativeButton(getString(R.string.button_text_cancle),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int whichButton) {
							lockMap(false);
							mGpsManager.onLocationChanged(mGpsManager.mLocation, mGpsManager.bCellLocation);
							setCarAndCell();
							refreshWithNoThread();
							setOptionVisibility(View.VISIBLE);
						}
					});
			// The search and back keys are consumed so the dialog stays open.
			builder.setOnKeyListener(new Dialog.OnKeyListener() {

				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent evnet) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					} else if (keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					}
					return false;
				}
			});
			countryDialog = builder.show();
		}
	}

	
	@Override
	public void refreshMap() {
		// Unlocks the map before redrawing the car and cell, so the view stays where it is instead
		// of following the car.
		lockMap(false);
		setCarAndCell();
        refreshWithNoThread();
        setOptionVisibility(View.VISIBLE);
    }

	@Override
	public void onLocationChanged(int resultCode,final NaviRealtimeData _mNaviRealtimeData) {
		DebugManager.println("MMapActivity","[P0]onLocationChanged");
		switch (resultCode) {
		case 3:
			if (GpsInfo.bInCurrentCountry) {
				if (mCellTipPOIObject != null) {
					mCellTipPOIObject = null;
				}
				setCarAndCell();
				// Runs only on the first fix after a disconnect. If the map is locked it recenters
				// on the car. With a route it forces map type 2 and replays the north-icon click,
				// unless map type is already 1.
				if (!bGPSConnected) {
					bGPSConnected = true;
					if (ResultContainer.bLockMap) {
						setCenter(ResultContainer.mCarPoint);
						refreshWithNoThread();
					}
					if (bHaveRoute
							&& Configs.SETTINGS_MAPTYPE != 1) {
						Configs.SETTINGS_MAPTYPE = 2;
						onClick(btn_navi_north_icon);
					}
				}
				setDefaultCity();
				setGPSstateNum(GpsInfo.mNumSatellite);
				stepRealTimeNavi(_mNaviRealtimeData);
				if (Configs.SETTINGS_COUNTRY != 0)
					btn_map_gps_stateinfo.setBackgroundResource(R.drawable.satellite_oversea_bg);
				else
					btn_map_gps_stateinfo.setBackgroundResource(R.drawable.satellite_connected);
				tv_map_gps_statenum.setTextColor(Color.RED);
			}
			break;
		case 4:
			// GPS刷新卫星状态
			setGPSstateNum(GpsInfo.mNumSatellite);
			break;
		case 5:
			if (GpsInfo.bInCurrentCountry) {
				if (mCellTipPOIObject != null) {
					// Drops the cell-location tip once the car point has moved off it.
					if (mCellTipPOIObject.getLon() != ResultContainer.mCarPoint.x
							|| mCellTipPOIObject.getLat() != ResultContainer.mCarPoint.y)
						mCellTipPOIObject = null;
				}
				// The toast and tip are created once per raised GpsInfo flag, not on every cell
				// update.
				if (GpsInfo.bShowCellToast) {
					GpsInfo.bShowCellToast = false;
					Toast.makeText(this,
							getString(R.string.toast_text_celllocation),
							Toast.LENGTH_LONG).show();
					mCellTipPOIObject = new POIObject();
					mCellTipPOIObject.setName(getString(R.string.view_text_mylocation));
					mCellTipPOIObject.setAddress(String.format(
						getString(R.string.view_text_myaccuracy),GpsInfo.mAccuracy));
					mCellTipPOIObject.setLon(ResultContainer.mCarPoint.x);
					mCellTipPOIObject.setLat(ResultContainer.mCarPoint.y);
				}
				if (ResultContainer.bLockMap) {
					setCenter(ResultContainer.mCarPoint);
				}
				setCarAndCell();
				setDefaultCity();
				refreshWithNoThread();
				setCtrPointAddr();
			}
			break;
		// Any other code means the fix is lost. Real-time guidance stops and the non-navigation
		// layout returns, but a running simulation keeps going.
		default:
			if (bGPSConnected)
				bGPSConnected = false;
			setCarAndCell();
			if (bHaveRoute && !bSimulationNavi) {
				bRealTimeNavi = false;
				ll_navi_top.setVisibility(View.GONE);
				ll_navi_left.setVisibility(View.GONE);
				ll_navi_midle.setVisibility(View.GONE);
				ll_navi_other.setVisibility(View.GONE);
				if (tv_weather.getText().toString().length()>0) {
					ll_navi_view.setVisibility(View.VISIBLE);
				}
				ll_navi_ad.setVisibility(View.VISIBLE);
				if (ResultContainer.bFullFunction) {
					btn_map_tmc_manager.setVisibility(View.VISIBLE);
				}
				rl_map_gps_stateinfo.setVisibility(View.VISIBLE);
				setExpandViewEnable(false);
				showExpandView(false);
			}
			tv_map_gps_statenum.setTextColor(Color.BLACK);
			refreshWithNoThread();
			setGPSstateNum(0);
			break;
		}
	}

	private void setDefaultCity() {
		// Runs only on the first GPS connection, then clears the flag so later fixes leave the
		// default city and history alone.
		if (GpsInfo.bFirstConnected) {
			GpsInfo.bFirstConnected = false;
			Point pt = ResultContainer.mCarPoint;
			int cityID = MapbarJNI.getInstance(this).getCityIDByPoint(pt.x, pt.y);
			ResultContainer.setLastTermData(cityID, this);
			ResultContainer.default_cityList = MapbarJNI.getInstance(this).getCityNameByCityId(cityID);

			// Move the current city to the front of the history list.
			StringBuffer citys = new StringBuffer();
			for (String city : ResultContainer.getHistoryCity(this).split(",")) {
				if (Integer.parseInt(city) != cityID)
					citys.append(city + ",");
			}
			ResultContainer.setHistoryCity(cityID + "," + citys.toString(),this);
		}
	}

	@Override
	public boolean isSuspended() {
		DebugManager.println("MMapActivity", "=================isSuspended");
		// Guidance updates are held back while a route is being viewed, during simulation, or when
		// navigation is disabled.
		return bViewRoute || bSimulationNavi || !enableNavi;
	}

	private void stepNaviData(final NaviRealtimeData _mNaviRealtimeData) {
		lockRunnable();
		
		setNavInfo(_mNaviRealtimeData);
		refreshWithNoThread();
		// Scale and zoom buttons are refreshed only outside map type 0, or while a route is viewed
		// or the 2.5D map is on.
		if (Configs.SETTINGS_MAPTYPE != 0 || bViewRoute
				|| ResultContainer.b25DMap) {
			setMapScale();
			checkZoomBtnAvail();
		}
	}

	private void stepRealTimeNavi(final NaviRealtimeData _mNaviRealtimeData) {
		DebugManager.println("MMapActivity", "[P0]stepRealTimeNavi");
		// The first data with a route switches to real-time guidance and redraws from the native
		// buffer. Later data only steps guidance. With no route, only the turn image updates.
		if (bHaveRoute) {
			if (_mNaviRealtimeData != null) {
				if (!bRealTimeNavi) {
					startTimeNavi();
					MapbarJNI.getInstance(this).getMapBuffer();
					mMapView.drawCanvas(ResultContainer.mMapImageRGB);
					mMapView.invalidate();
					setZoom(3);
				} else
					stepNaviData(_mNaviRealtimeData);
			}
		} else {
			if (_mNaviRealtimeData != null) {
				setTurnImage(_mNaviRealtimeData);
				refreshWithNoThread();
			}
		}
	}

	public void onHomeKeyDown() {
		if (bSimulationNavi) {
			ResultContainer.isHomeKeyOn = true;
			// Remembers whether simulation was already paused, so checkHomeKeyDown can restore
			// that state instead of always resuming.
			oldPauseSimulationNavi = bPauseSimulationNavi;
			pauseSimulationNavi(true);
			setExpandViewEnable(false);
			showExpandView(false);
		}
	}

	public void exitWithSimulation() {
		if (bSimulationNavi) {
			setSoundEnable(false);
			stopSimulationNavi();
		}

	}

	/**
	 * Re-enters simulation after a home-key pause, unless a route is being viewed. While a dialog
	 * is showing, the pause state is left untouched.
	 */
	public void checkHomeKeyDown() {
		if (!bViewRoute && ResultContainer.isHomeKeyOn) {
			ResultContainer.isHomeKeyOn = false;
			bSimulationNavi = true;
			bRealTimeNavi = false;
			if (!isShowDialog) {
				if (oldPauseSimulationNavi)
					pauseSimulationNavi(true);
				else
					pauseSimulationNavi(false);
			}
			lockMap(ResultContainer.bLockMap);
			setSimulationIcon();
		}
	}

	private void setRecording(boolean record) {
		// Does nothing when the requested state matches the current one. The grammar is rebuilt
		// before every start or stop.
		if (isRecording != record) {
			MapbarJNI.getInstance(this).buildAitalkGrammar();
			if (record) {
				isRecording = true;
				btn_map_aitalk.setBackgroundResource(R.drawable.aitalk_start_bg);
				MapbarJNI.getInstance(this).getMAitalkManager().startAitalk("map");
			} else {
				isRecording = false;
				btn_map_aitalk.setBackgroundResource(R.drawable.aitalk_default_bg);
				MapbarJNI.getInstance(this).getMAitalkManager().stopAitalk();

			}
		}
	}

	
	@Override
	public void onReceiveMessage(int msg) {
		switch (msg) {
		case 785:
			// Resets only the flag and the icon, without calling stopAitalk. A later
			// setRecording(true) then starts recording again.
			isRecording = false;
			btn_map_aitalk.setBackgroundResource(R.drawable.aitalk_default_bg);
			break;
		default:
			break;
		}
	}
}
