package com.ellaza.android.navigation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.ellaza.android.GpsInfo;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.NaviRealtimeData;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.RouteResultEx;
import com.ellaza.android.aitalk.MAitalkListener;
import com.ellaza.android.gps.GpsManager;
import com.ellaza.android.gps.GpsResultListener;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.net.ConnectedReceiver;
import com.ellaza.map.GridManager;
import java.util.Vector;

/**
 * 主地图界面
 * */
public class MMapActivity extends MSubActivity implements View.OnClickListener,
		GpsResultListener, MAitalkListener {

	private long startUnLockTime;
	private ImageView btn_zoomout;
	private ImageView btn_zoomin;
	private Point zoomPt;

	private TextView tv_map_scale;

	private GpsManager mGpsManager;

	public int nFromWhere;
	private boolean isLeaveViaTmp = false;

	private Vector<POIObject> viaPois;
	private boolean[] isNotAvailVias;
	private boolean bWaitForRouting = false;

	public int map_action = 0;
	private RouteResultEx mRouteResultEx;

	private boolean bViewMap;
	private long startTimeRouting;

	private boolean bViewRoute;
	private boolean bHaveRoute = false;
	private boolean bSimulationNavi = false;
	private boolean bRealTimeNavi = false;
	private int curManeuver;

	private boolean isShowExpandView;

	private int width;
	private int height;

	private boolean isVertical = true;

	private boolean isShowDialog = false;
	private MapView mMapView;

	private DialogInterface.OnClickListener mCancleClick;

	private Handler mHandler;

	private void setZoom(int flag) {
		DebugManager.println("MMapActivity", "[P0]setZoom");
		if (flag == 0) {
			startUnLockTime = System.currentTimeMillis();
			// The zoom anchor is read once and kept for later zoom steps.
			if (zoomPt == null)
				zoomPt = MapbarJNI.getInstance(this).getCursorPoint();
			// Flat map mode (type 0, no route view, not 2.5D) changes elevation by 5 instead of
			// the zoom level.
			if (Configs.SETTINGS_MAPTYPE == 0 && !bViewRoute
					&& !ResultContainer.b25DMap) {
				int elevation = ResultContainer.mapElevation;
				elevation += 5;

				setElevation(elevation);
				setCenterToCursor(zoomPt, true);

				refreshWithNoThread();
			} else {
				int curZm = MapbarJNI.getInstance(this).getZoomLevel();
				// While an animation runs, the step starts from its target level so repeated taps
				// chain; e.g. animating 5 to 4, another tap goes 4 to 3.
				if (mMapView.isZooming()) {
					curZm = mMapView.getZoomToLevel();
				}
				checkZoomBtnAvail(curZm - 1);
				if (curZm > 0) {
					if (ResultContainer.isAnimationZoom) {
						mMapView.doZoom(curZm, curZm - 1, zoomPt);
					} else {
						setZoomLevel(curZm - 1);
						refreshWithNoThread();
					}
				}
			}
		} else if (flag == 1) {
			startUnLockTime = System.currentTimeMillis();
			if (zoomPt == null)
				zoomPt = MapbarJNI.getInstance(this).getCursorPoint();
			if (Configs.SETTINGS_MAPTYPE == 0 && !bViewRoute
					&& !ResultContainer.b25DMap) {
				int elevation = ResultContainer.mapElevation;
				elevation -= 5;

				setElevation(elevation);
				setCenterToCursor(zoomPt, true);

				refreshWithNoThread();
			} else {
				int curZm = MapbarJNI.getInstance(this).getZoomLevel();
				if (mMapView.isZooming()) {
					curZm = mMapView.getZoomToLevel();
				}
				checkZoomBtnAvail(curZm + 1);
				if (curZm < 11) {
					if (ResultContainer.isAnimationZoom) {
						mMapView.doZoom(curZm, curZm + 1, zoomPt);
					} else {
						setZoomLevel(curZm + 1);
						refreshWithNoThread();
					}
				}
			}

		} else {
			checkZoomBtnAvail();
			setMapScale();

			showAllPoint();
		}
	}

	public void onMapZoomChanged(int curZoom, int newScale,
			boolean bMultiTouchZoom) {
		if (Configs.SETTINGS_MAPTYPE != 0 || bViewRoute
				|| ResultContainer.b25DMap) {
			if (bMultiTouchZoom) {
				checkZoomBtnAvail(curZoom);
			}

			// Removes the first ".0" in the formatted scale text.
			tv_map_scale.setText(com.ellaza.android.tools.Utils.formatKMen(newScale).replaceFirst("\\.0",
					""));

			setBtnViewVisible(true);
			setCtrPointAddr();
			setAutoScale(true);
		}
	}

	private void checkZoomBtnAvail() {
		if (Configs.SETTINGS_MAPTYPE != 0 || bViewRoute
				|| ResultContainer.b25DMap) {
			int curZoom = MapbarJNI.getInstance(this).getZoomLevel();
			checkZoomBtnAvail(curZoom);
		}
	}

	/**
	 * btn_zoomout follows the zoom-in limit and btn_zoomin the zoom-out limit, so levels 0 and 11
	 * each disable one button; e.g. level 11 disables btn_zoomout.
	 */
	private void checkZoomBtnAvail(int curZoom) {
		boolean bZoomIn = true;
		if (curZoom >= 11) {
			bZoomIn = false;
		}

		boolean bZoomOut = true;
		if (curZoom <= 0) {
			bZoomOut = false;
		}

		btn_zoomout.setEnabled(bZoomIn);
		btn_zoomout.setFocusable(bZoomIn);

		btn_zoomin.setEnabled(bZoomOut);
		btn_zoomin.setFocusable(bZoomOut);
	}

	private void check3DZoomBtnAvail(boolean bZoomOut, boolean bZoomIn) {
		btn_zoomout.setEnabled(bZoomIn);
		btn_zoomout.setFocusable(bZoomIn);

		btn_zoomin.setEnabled(bZoomOut);
		btn_zoomin.setFocusable(bZoomOut);
	}

	private void setMapScale() {
		DebugManager.println("MMapActivity", "[P0]setMapScale");
		int scale = MapbarJNI.getInstance(this).getScale();
		tv_map_scale.setText(com.ellaza.android.tools.Utils.formatKMen(scale).replaceFirst("\\.0", ""));
	}

	private void setSoundEnable(boolean bEnable) {
		DebugManager.println("MMapActivity", "[P0]setSoundEnable");
		ResultContainer.bSoundEnable = bEnable;
		// The setting stores 0 for sound on and 1 for off, and is written only when it changes.
		int i = bEnable ? 0 : 1;
		if (Configs.SETTINGS_NAVI_SOUND != i) {
			SettingsUtils.updateState(this, 11, i, 0);
		}
		// The engine's sound is left unchanged while the phone-running flag is set.
		if (ResultContainer.isPhoneRuning == false) {
			MapbarJNI.getInstance(this).enableSound(ResultContainer.bSoundEnable);
		}
	}

	public void refresh() {
		DebugManager.println("MMapActivity", "[P0]refresh");
		// The bitmap is pushed only when getMapBuffer returns 1; refreshWithNoThread draws
		// whatever the buffer holds.
		if (MapbarJNI.getInstance(this).getMapBuffer() == 1) {
			mMapView.setBitmap(ResultContainer.mMapImageRGB);
		}
	}

	public void autoScaleRefresh() {
		if (!bRealTimeNavi && !bSimulationNavi) {
			setZoomLevel(ResultContainer.zoomLevel);
			refreshWithNoThread();
		} else {
			refreshWithNoThread();
		}
	}
	
	public void refreshWithNoThread() {
		MapbarJNI.getInstance(this).getMapBuffer();
		mMapView.drawCanvas(ResultContainer.mMapImageRGB);
		mMapView.invalidate();
		moveMapBack();
	}

	private void exit() {
		DebugManager.println("MMapActivity", "[P0]exit");

		// GPS is stopped before the track is closed and the last car point saved.
		if (mGpsManager != null) {
			mGpsManager.destroy();
		}
		boolean isRecording = MapbarJNI.getInstance(this).isRecording();
		if (isRecording) {
			MapbarJNI.getInstance(this).stopTrack();
		}
		ResultContainer.saveLastCenterCarPoint(this);

		SettingsUtils.releaseWakelock();

		DebugManager.close();

		MiniImageManager.deactivate();
        ConnectedReceiver.getInstance(this).destroy();
        GridManager.getInstance(this).destroy();
	}

	private void setOffsetForLockMap() {
		if (bViewRoute == false
				&& (ResultContainer.bLockMap || Configs.SETTINGS_MAPTYPE != 1)) {
			if (Configs.SETTINGS_MAPTYPE < 2) {
				if (Configs.SETTINGS_MAPTYPE == 0 && isVertical) {
					// Portrait flat map sits the cursor a fifth of the screen down; e.g. height
					// 800 and bar 50 give 800/5 - 25 = 135, then 131, or 125 when the longer side
					// is 960.
					int offset = ResultContainer.SCREEN_HEIGHT / 5 - Configs.HEIGHT_STATEBAR_TITLEBAR / 2;
					
					if (Configs.SETTINGS_MAPTYPE == 0 && !bViewRoute && !ResultContainer.b25DMap) {
						if (Math.max(width, height) == 960) {
							offset = offset - 10;
						} else {
							offset = offset - 4;
						}
					}
					ResultContainer.setMapViewOffset(this, 0, offset);
				} else {
					// Other cases use a sixth; e.g. 800/6 - 25 = 108, plus 8 in flat map mode.
					int offset = ResultContainer.SCREEN_HEIGHT / 6 - Configs.HEIGHT_STATEBAR_TITLEBAR / 2;
					
					if (Configs.SETTINGS_MAPTYPE == 0 && !bViewRoute && !ResultContainer.b25DMap) {
						offset = offset + 8;
					}
					ResultContainer.setMapViewOffset(this, 0, offset);
				}
			} else {
				ResultContainer.setMapViewOffset(this, 0, -Configs.HEIGHT_STATEBAR_TITLEBAR / 2);
			}
		} else {
			// Route view, or an unlocked type 1 map, only offsets by half the status and title
			// bar.
			ResultContainer.setMapViewOffset(this, 0, -Configs.HEIGHT_STATEBAR_TITLEBAR / 2);
		}
	}

	public boolean isLockMap() {
		DebugManager.println("MMapActivity", "[P0]isLockMap");
		// The map counts as locked only while the expanded view is hidden.
		return ResultContainer.bLockMap && !isShowExpandView ? true : false;
	}

	public void setOrigPoint(POIObject poi) {
		DebugManager.println("MMapActivity", "[P0]setOrigPoint");
		// With a GPS fix inside the current country the car position is the origin, so a chosen
		// origin is ignored.
		if (GpsInfo.mConnected == true && GpsInfo.bInCurrentCountry == true) {
			return;
		} else {

			if (ResultContainer.isAvailPoint(MMapActivity.this, poi.getPoint()) == false) {
				showAlert(getString(R.string.dialog_message35));
			} else if (ResultContainer.isNearbyDestPoint(MMapActivity.this, poi.getPoint()) == true) {
				showAlert(getString(R.string.dialog_message34));
			} else {
				// Returns the index of a nearby via point, or -1; the index is shown in the
				// message.
				int tmp = ResultContainer.getNearbyViaPoint(MMapActivity.this, poi.getPoint());
				if (tmp != -1) {
					showAlert(getString(R.string.dialog_message36) + tmp + getString(R.string.dialog_message37));
				} else {
					// Without a destination the origin is set directly; with one, it is kept
					// pending as action 2 and the route recomputed.
					if (ResultContainer.mDecsPoint == null) {
						if (GpsInfo.bInCurrentCountry && !GpsInfo.bCellConnected) {
							ResultContainer.mCarPoint = poi.getPoint();
						}
						ResultContainer.mOrigPoint = poi;
						if (GpsInfo.bCellConnected || !GpsInfo.bInCurrentCountry) {
							setCenterToCursor(poi.getPoint());
							lockMap(false);
						} else {
							setCenter(poi.getPoint());
							lockMap(true);
						}
						refreshWithNoThread();
						setCtrPointAddr();
						mHandler.sendEmptyMessageDelayed(20, 200);
					} else {
						ResultContainer.tmpPoiAction = 2;
						ResultContainer.mTmpPoi = poi;

						sumRoute();
					}
				}
			}
		}
	}

	/* 设定终点 */
	public void setDecs(POIObject poi) {
		setDecsPoint(poi);

		nFromWhere = 0;
		map_action = 0;
	}

	public void setDecsPoint(POIObject poi) {
		DebugManager.println("MMapActivity", "[P0]setDecsPoint");
		if (ResultContainer.isAvailPoint(MMapActivity.this, poi.getPoint()) == false) {
			showAlert(getString(R.string.dialog_message35));
		} else if (ResultContainer.isNearbyOrigPoint(MMapActivity.this, poi.getPoint()) == true) {
			showAlert(getString(R.string.dialog_message34));
		} else {
			int tmp = ResultContainer.getNearbyViaPoint(MMapActivity.this, poi.getPoint());
			if (tmp != -1) {
				showAlert(getString(R.string.dialog_message36) + tmp + getString(R.string.dialog_message37));
			} else {
				ResultContainer.tmpPoiAction = 1;
				ResultContainer.mTmpPoi = poi;

				sumRoute();
			}
		}
	}

	private void showAlert(String word) {
		// Only one alert is shown at a time; the flag is cleared in the cancel listener.
		if (isShowDialog == false) {
			isShowDialog = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(
					MMapActivity.this);
			builder.setMessage(word);
			builder.setNegativeButton(
					getString(R.string.button_text_ok),
					mCancleClick);
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					isShowDialog = false;
				}
			});
			builder.show();
		}
	}

	public void moveMapBack() {
		DebugManager.println("MMapActivity", "[P0]moveMapBack");
		showAllPoint();
	}

	public float metersToEquatorPixels(int accuracy) {
		int scale = MapbarJNI.getInstance(this).getScale();
		int m = accuracy / 2;

		// Integer division truncates before the float result; e.g. accuracy 100 and scale 50 give
		// 50 * 35 / 50 = 35 px. A scale of 0 throws ArithmeticException.
		float px = (m * 35) / (scale);

		return px;
	}

	public void sumRouteFromNav(int type) {
		if (type == 2) {
			// nothing to do for this result type
		} else if (type == 3 || type == 4) {
			bWaitForRouting = false;
			MapbarJNI.getInstance(this).clearAllAvoidance();
			dissmissRouteProgress();

			if (type == 3) {
				switch (ResultContainer.tmpPoiAction) {
				case 1: {
					Point pt = new Point(ResultContainer.mTmpPoi.getLon(), ResultContainer.mTmpPoi.getLat());
					ResultContainer.addHistory(this, ResultContainer.mTmpPoi);
					lockMap(false);
					setCenterToCursor(pt);
					setCtrPointAddr();
					break;
				}
				case 2:
				case 5: {
					Point pt = new Point(ResultContainer.mTmpPoi.getLon(), ResultContainer.mTmpPoi.getLat());
					if (GpsInfo.bInCurrentCountry && !GpsInfo.bCellConnected) {
						ResultContainer.mCarPoint = pt;
					}
					if (!GpsInfo.bCellConnected && GpsInfo.bInCurrentCountry) {
						lockMap(true);
					} else {
						setCenterToCursor(pt);
						lockMap(false);
					}
					setCtrPointAddr();
					break;
				}
				case 13:
				case 14: {
					int viaNum = MapbarJNI.getInstance(this).getDestinationNum();
					if (viaNum > 2) {
						POIObject mPoi = MapbarJNI.getInstance(this).getRoutePoint(viaNum - 2);
						if (mPoi != null) {
							lockMap(false);
							setCenterToCursor(new Point(mPoi.getLon(), mPoi.getLat()));
							setCtrPointAddr();
						}
					}
					break;
				}
				default:
					break;
				}

				if (bViewMap) {
					bViewMap = false;
					startUnLockTime = System.currentTimeMillis();
				}
			} else if (type == 4) {
				// routing failed: restore the previous route points
				switch (ResultContainer.tmpPoiAction) {
				// Route point 0 is the origin and getDestinationNum() - 1 the destination, so only
				// the destination is rewritten when a route has at least two points.
				case 1:
					if (ResultContainer.mDecsPoint != null) {
						int viaNum = MapbarJNI.getInstance(this).getDestinationNum();
						if (viaNum > 1) {
							MapbarJNI.getInstance(this).updateRoutePoint(viaNum - 1,
									ResultContainer.mDecsPoint.getLon(), ResultContainer.mDecsPoint.getLat(),
									com.ellaza.android.tools.Utils.formatStr(ResultContainer.mDecsPoint.getName()));
						}
					}
					break;
				case 2:
					if (ResultContainer.mOrigPoint != null
							&& MapbarJNI.getInstance(this).getDestinationNum() > 1) {
						MapbarJNI.getInstance(this).updateRoutePoint(0,
								ResultContainer.mOrigPoint.getLon(), ResultContainer.mOrigPoint.getLat(),
								com.ellaza.android.tools.Utils.formatStr(ResultContainer.mOrigPoint.getName()));
					}
					break;
				// Via actions 13 and 14 use index viaNum - 2, the last point before the
				// destination, which exists only with more than two points.
				case 13: {
					int viaNum = MapbarJNI.getInstance(this).getDestinationNum();
					if (viaNum > 2) {
						MapbarJNI.getInstance(this).removeRouteViapoint(viaNum - 2);
					}
					break;
				}
				case 14:
					if (ResultContainer.mTmpPoi != null) {
						int viaNum = MapbarJNI.getInstance(this).getDestinationNum();
						if (viaNum > 2) {
							MapbarJNI.getInstance(this).updateRoutePoint(viaNum - 2,
									ResultContainer.mTmpPoi.getLon(), ResultContainer.mTmpPoi.getLat(),
									com.ellaza.android.tools.Utils.formatStr(ResultContainer.mTmpPoi.getName()));
						}
					}
					break;
				default:
					break;
				}

				if (isLeaveViaTmp && viaPois != null && !viaPois.isEmpty()) {
					int size = viaPois.size();
					for (int i = 0; i < size; i++) {
						POIObject mPoi = viaPois.elementAt(i);
						if (mPoi != null) {
							MapbarJNI.getInstance(this).addRouteViapoint(mPoi.getLon(), mPoi.getLat(),
									com.ellaza.android.tools.Utils.formatStr(mPoi.getName()));
						}
					}
				}
			}

			isLeaveViaTmp = false;
			// Clearing the pending action lets sumRoute test for an existing route again instead
			// of a pending point.
			ResultContainer.tmpPoiAction = -1;
			ResultContainer.mTmpPoi = null;
			initRouteInfo();
			setZoomLevel(ResultContainer.zoomLevel);
			refreshWithNoThread();
			setOptionVisibility(0);
		} else if (type == 6) {
			endRealTimeNavi();
		} else if (type == 1) {
			bWaitForRouting = false;
			dissmissRouteProgress();

			// A new route clears the old via list and the three via availability flags.
			isNotAvailVias = new boolean[3];
			viaPois = null;

			mRouteResultEx = MapbarJNI.getInstance(this).getCurrentRoute();
			if (mRouteResultEx != null) {
				if (mRouteResultEx.startPos != null) {
					String name = mRouteResultEx.startPos.getName();
					String str = getString(R.string.default_text_position);
					// A start named with the default position text is renamed after the nearest
					// known point, if one is found.
					if (name != null && (str.equals(name) || str.equals(""))) {
						POIObject tmpPoi = ResultContainer.getNearbyPoint(this, new Point(
								mRouteResultEx.startPos.getLon(), mRouteResultEx.startPos.getLat()));
						if (tmpPoi != null) {
							name = tmpPoi.getName();
							mRouteResultEx.startPos.setName(name);
						}
					}
				}

				ResultContainer.mOrigPoint = mRouteResultEx.startPos;
				ResultContainer.mDecsPoint = mRouteResultEx.endPos;
				bHaveRoute = true;
			} else {
				ResultContainer.mOrigPoint = null;
				ResultContainer.mDecsPoint = null;
				bHaveRoute = false;
			}

			NaviRealtimeData mNaviRealtimeData = MapbarJNI.getInstance(this).stepRealTimeNavi();
			if (mNaviRealtimeData != null) {
				// car position not set: fall back to the GPS point and bearing
				if (mNaviRealtimeData.carPos.x == 0 || mNaviRealtimeData.carPos.y == 0) {
					// Bearing is turned by 90 and wrapped into 0..359; e.g. bearing 300 gives 390,
					// stored as 30.
					int rotate = 90 + GpsInfo.mBearing;
					if (rotate >= 360) {
						rotate = rotate - 360;
					}
					mNaviRealtimeData.carPos = ResultContainer.mGPSPoint;
					mNaviRealtimeData.carOri = rotate;
				}
				stepNaviData(mNaviRealtimeData);
			}

			getViaPoint();

			showNaviInfo(true);
			curManeuver = -1;
		} else if (type == 5) {
			bWaitForRouting = false;
			dissmissRouteProgress();
		} else {
			if (bWaitForRouting == false) {
				setExpandViewEnable(false);
				showExpandView(false);

				startTimeRouting = System.currentTimeMillis();

				showRouteProgress();
				bWaitForRouting = true;
				// Watchdog polls every 200 ms; after 5000 ms without a result it clears the wait
				// flag and posts message 1. It ends as soon as another branch clears
				// bWaitForRouting.
				new Thread(new Runnable() {
					public void run() {
						while (bWaitForRouting) {
							if (System.currentTimeMillis() - startTimeRouting > 5000) {
								bWaitForRouting = false;
								mHandler.sendEmptyMessage(1);
							} else {
								try {
									Thread.sleep(200);
								} catch (Exception e) {
								}
							}
						}
					}
				}).start();
			}
		}
	}

	public void sumRoute() {
		DebugManager.println("MMapActivity", "[P0]sumRoute");
		nFromWhere = 0;
		if (bWaitForRouting == false) {
			// With a pending point, it must be set; without one, a route must already exist.
			if (ResultContainer.tmpPoiAction != -1 ? ResultContainer.mTmpPoi != null
					: bHaveRoute) {
				dialogViaRemain();
			}
		}
	}

	private void startRoute() {
		if (bWaitForRouting == false) {
			// The chosen route type is copied to the temp setting before the parameters are saved.
			Configs.SETTINGS_ROUTE_TEMP = Configs.SETTINGS_ROUTE;
			saveMapParameter();

			MapbarJNI.getInstance(this).startRoute(Configs.SETTINGS_ROUTE, 0x7FFF);
			showRouteProgress();

			bWaitForRouting = true;
		}
	}

	private void setCtrPointAddr() {
		setCtrPointAddr(false);
	}

	private void getFromWhere() {
		DebugManager.println("MMapActivity", "[P0]getFromWhere");
		Intent tmpIntent = getIntent();
		
		if (tmpIntent != null) {
			Bundle extras = tmpIntent.getExtras();
			if (extras != null) {
				nFromWhere = extras.getInt("FROM_WHERE");
				map_action = extras.getInt("ACTION_FLAG");
				// Missing keys read as 0, so an intent without them also clears the stored POI.
				if (nFromWhere == 0 && map_action == 0) {
					ResultContainer.mPOIObject = null;
				}
			}
		}
	}
}
