package com.ellaza.android.navigation;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.BusChangeInfo;
import com.ellaza.android.GpsInfo;
import com.ellaza.android.MRect;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.aitalk.MAitalkListener;
import com.ellaza.android.gps.GpsResultListener;
import com.ellaza.android.navi.activity.MSubActivity;
import java.util.Vector;

/**
 * Map screen. It switches between navigation and several view modes (route, bus route, bus line,
 * TMC, picking a point). bViewRoute marks that a view mode is active.
 */
public class MMapActivity extends MSubActivity implements View.OnClickListener,
		GpsResultListener, MAitalkListener {
	/** 地图功能点击状态 **/
	public int map_action = 0;
	public int nFromWhere;
	/**是否有路径**/
	private boolean bHaveRoute = false;
	/**是否模拟导航*/
	private boolean bSimulationNavi = false;
	/**暂停模拟导航（用于回到桌面模拟导航界面的标记）**/
	private boolean bPauseSimulationNavi = false;
	/**停止模拟导航标记**/
	private boolean bStopSimulationNavi;
	/** 车标偏移**/
	private int carOffset = 0;
	/**缩放中心点**/
	private Point zoomPt;
	
	/**地图是否正在移动**/
	private boolean bMovingMap;
	/** 车标参数**/
	private RelativeLayout.LayoutParams carIconMainRL;
	/** 导航车图标**/
	private MNaviImageView iv_navi_car_icon;
	/** 导航车标布局**/
	private View ll_navi_car_icon_main;
	/** 是否查看地图点**/
	private boolean bViewMap = false;
	/** 地图是否显示扩展窗口**/
	private boolean isShowExpandView = false;
	/** 地图是否竖屏**/
	private boolean isVertical = true;
	
	/** 是否显示航迹线**/
	private boolean bViewTrack = false;

	/** 叠加图层**/
	private ViewGroup mOverLayer;
	/** 地图区域及车标尺寸**/
	private int width, height, car_width, car_height, old_car_width,
			old_car_height;
	/** 卫星按钮**/
	private ImageButton btn_map_gps_stateinfo;
	/** 电话咨询按钮**/
	private ImageButton btn_map_callcenter;
	/**查看路径按钮**/
	private ImageView btn_map_view_route;
	/**放大图标按钮**/
	private ImageView btn_zoomin;
	/** 卫星图标**/
	private TextView tv_map_gps_statenum;
	/**查看路径左水平布局**/
	private LinearLayout ll_view_title;
	private TextView tv_view_title;
	private LinearLayout ll_map_bottom, ll_prev_next, ll_navi_right;
	private Button btn_view;
	private Button btn_prev;
	private Button btn_next;
	
	private View winTitle;
	
	private Vector<POIObject> vRouteStep, viaPois;
	private POIObject mTipPOIObject;

	/** 是否显示TIP**/
	private boolean bShowTip = false;
	/**
	 * True while any view mode is active. checkViewRoute resets it and restores the navigation
	 * layout.
	 */
	private boolean bViewRoute = false;
	private int skyHeight;
	private Menu mMenu;
	private MenuInflater mMenuInflater;
	
	/**
	 * 显示途径点
	 */
	private void showViaPoint() {
		// In map action 20 no via points are drawn.
		if (map_action == 20) {
			return;
		}
		// Via points are drawn only when a route exists, and only those that project on screen.
		if (bHaveRoute && viaPois != null) {
			int viaCount = viaPois.size();
			for (int index = 0; index < viaCount; index++) {
				POIObject mPoi = viaPois.elementAt(index);
				Point mPoint = MapbarJNI.getInstance(this).toImagePoint(
						mPoi.getLon(), mPoi.getLat());
				// 判断是否在屏幕内
				if (!isOutScreen(mPoint)) {
					MNaviImageView iv_poi = new MNaviImageView(this);
					iv_poi.setType(-1);
					iv_poi.setImageResource(R.drawable.ic_viapoint);
					// Measuring with 0,0 (unspecified) gives the drawable's own size before the
					// view is laid out.
					iv_poi.measure(0, 0);
					int iv_width = iv_poi.getMeasuredWidth();
					int iv_height = iv_poi.getMeasuredHeight();
					RelativeLayout.LayoutParams ml = new RelativeLayout.LayoutParams(iv_width, iv_height);
					// The icon is anchored by its bottom centre. A point (200,300) with a 30x40
					// icon and carOffset 0 gives left 185, top 260.
					ml.leftMargin = mPoint.x - iv_width / 2;
					ml.topMargin = mPoint.y - iv_height + carOffset;
					iv_poi.setLayoutParams(ml);
					mOverLayer.addView(iv_poi);
				}
			}
		}
	}
	
	/**
	 * 查看路径 
	 */ 
	public void checkViewRoute() {
		// The pause flag is set before stopping so the simulation can be resumed when the user
		// returns from the desktop.
		if(ResultContainer.isHomeKeyOn) {
			ResultContainer.isHomeKeyOn = false;
			bPauseSimulationNavi = true;
			bStopSimulationNavi = false;
			stopSimulationNavi();
		}
		// Restoring only happens while a view mode is active, so repeated calls do nothing.
		if (bViewRoute) {
			bViewRoute = false;
			nFromWhere = 0;
			map_action = 0;
			ResultContainer.busLine_info = null;
			ResultContainer.busChange_itemInfo = null;
			
			// Map type 0 is the 3D map, so 3D is turned back on only for that type.
			if (Configs.SETTINGS_MAPTYPE == 0) {
				MapbarJNI.getInstance(this).enable3D(true);
			} else {
				MapbarJNI.getInstance(this).enable3D(false);
			}
			if (mMenuInflater != null) {
				cleanMenu();
				mMenuInflater.inflate(R.menu.main_options_menu, mMenu);
			}
			MapbarJNI.getInstance(this).showRoute(true);
			setCarVisibility(View.VISIBLE);
			ll_prev_next.setVisibility(View.GONE);
			ll_view_title.setVisibility(View.GONE);
			if (winTitle != null) {
				this.winTitle.setVisibility(View.VISIBLE);
			}
			this.btn_map_callcenter.setVisibility(View.VISIBLE);
			ll_navi_right.setVisibility(View.VISIBLE);
			ll_map_bottom.setVisibility(View.VISIBLE);
			// This reverses the layout changes made when a view mode was entered.
			this.btn_map_view_route.setVisibility(View.VISIBLE);
			refreshWithNoThread();
		}
	}
	
	/**
	 * 获取查路是否已经准备好
	 * @return
	 */
	public boolean isViewRoute() {
		return bViewRoute;
	}
	
	/**
	 * 查看路线 <br>
	 * @param isNVt
	 *            是否显示路径详细信息窗口
	 */
	private void viewRoute(boolean isNVt) {
		DebugManager.println("MMapActivity", "[P0]viewRoute");
		// The guard keeps a second call from redoing the setup while a view mode is already
		// active.
		if (!bViewRoute) {
			setCarVisibility(View.GONE);
			MapbarJNI.getInstance(this).enable3D(false);
			MapbarJNI.getInstance(this).setRotate(0);
			// The map centre is shifted up by half the status and title bar height, so content is
			// centred in the visible area.
			ResultContainer.setMapViewOffset(this, 0,
					-Configs.HEIGHT_STATEBAR_TITLEBAR / 2);
			cleanMenu();
			// bViewRoute is set before the panel and button updates because setBtnViewVisible and
			// isOutScreen read it.
			bViewRoute = true;
			lockMap(false);
			setFunViewVisible();
			MapbarJNI.getInstance(this).viewRoute();
			MRect mRect = MapbarJNI.getInstance(this).getRouteBound();
			int zoom = MapbarJNI.getInstance(this).caluScaleLevel(mRect.mLeft,
					mRect.mTop, mRect.mRight, mRect.mBottom);
			setZoomLevel(zoom);
			if (ResultContainer.routeInfo_routeStep != null)
				vRouteStep = ResultContainer.routeInfo_routeStep;

			ll_prev_next.setVisibility(View.VISIBLE);
			ll_view_title.setVisibility(View.VISIBLE);
			this.tv_view_title.setText(R.string.title_view_route_map);
			if (winTitle != null) {
				this.winTitle.setVisibility(View.GONE);
			}
			if (isNVt) {
				showRouteInfoTip(false);
			} else {
				// The map is centred on the midpoint of the route bounds.
				int ctrLon = (mRect.mLeft + mRect.mRight) / 2;
				int ctrLat = (mRect.mTop + mRect.mBottom) / 2;
				setCenterToCursor(new Point(ctrLon, ctrLat));
				bShowTip = false;
				mTipPOIObject = null;
				refreshWithNoThread();
				setCtrPointAddr();
				// -1 marks the overview state with no step selected.
				ResultContainer.routeInfo_currentPosition = -1;
				setPrevNextBtnVisible();
			}
		}
	}
	
	/**
	 * 查看公交换乘路线<br>
	 * @param isNVt
	 *            是否显示路径详细信息窗口
	 */
	private void viewBusPath(boolean isNVt) {
		DebugManager.println("MMapActivity", "[P0]viewBusLine");
		if (!bViewRoute && ResultContainer.busChange_itemInfo != null) {
			setCarVisibility(View.GONE);
			MapbarJNI.getInstance(this).enable3D(false);
			MapbarJNI.getInstance(this).setRotate(0);
			ResultContainer.setMapViewOffset(this, 0,
					-Configs.HEIGHT_STATEBAR_TITLEBAR / 2);
			cleanMenu();
			bViewRoute = true;
			lockMap(false);
			setFunViewVisible();
			int ctrLon = 0, ctrLat = 0;
			int mLeft = 0, mTop = 0, mRight = 0, mBottom = 0;
			Vector<Point> points = new Vector<Point>();
			BusChangeInfo bus = ResultContainer.busChange_itemInfo;
			points.add(bus.getOrig().getPoint());
			// 换乘步骤
			for (Vector<Point> point : bus.getLatlon()) {
				points.addAll(point);
			}
			points.add(bus.getDecs().getPoint());
			// 计算地图范围
			for (int j = 0; j < points.size(); j++) {
				Point p = points.elementAt(j);
				// The first point seeds all four edges, so the box never holds the initial zeros.
				// The list always has at least the origin and the destination.
				if (j == 0) {
					mLeft = p.x;
					mTop = p.y;
					mRight = p.x;
					mBottom = p.y;
				} else {
					mLeft = Math.min(mLeft, p.x);
					// Latitude grows upward, so the top edge takes the largest y and the bottom
					// edge the smallest. Points (10,50) and (30,20) give left 10, top 50, right
					// 30, bottom 20, and the centre is (20,35).
					mTop = Math.max(mTop, p.y);
					mRight = Math.max(mRight, p.x);
					mBottom = Math.min(mBottom, p.y);
				}
			}
			int zoom = MapbarJNI.getInstance(this).caluScaleLevel(mLeft, mTop,
					mRight, mBottom);
			setZoomLevel(zoom);
			vRouteStep = bus.getTransferStep();// 显示步骤
			ll_prev_next.setVisibility(View.VISIBLE);
			ll_view_title.setVisibility(View.VISIBLE);
			this.tv_view_title.setText(R.string.title_bus_search_transfer);
			if (winTitle != null) {
				this.winTitle.setVisibility(View.GONE);
			}
			if (isNVt) {
				showRouteInfoTip(false);
			} else {
				ctrLon = (mLeft + mRight) / 2;
				ctrLat = (mTop + mBottom) / 2;
				setCenterToCursor(new Point(ctrLon, ctrLat));
				bShowTip = false;
				mTipPOIObject = null;
				refreshWithNoThread();
				setCtrPointAddr();
				ResultContainer.routeInfo_currentPosition = -1;
				setPrevNextBtnVisible();
			}
		}
	}
	
	/**
	 * 展示路径详细信息窗口<br>
	 * @param isMove
	 *            是否移动
	 */
	private void showRouteInfoTip(boolean isMove) {
		// The step index is clamped into 0..size-1. -1 becomes 0, and 7 with five steps becomes 4.
		if (ResultContainer.routeInfo_currentPosition < 0)
			ResultContainer.routeInfo_currentPosition = 0;
		if (ResultContainer.routeInfo_currentPosition >= vRouteStep.size())
			ResultContainer.routeInfo_currentPosition = vRouteStep.size() - 1;
		POIObject poi = vRouteStep.elementAt(ResultContainer.routeInfo_currentPosition);
		bShowTip = true;
		mTipPOIObject = poi;
		showTip();
		if (isMove) {
			this.bMovingMap = false;
			moveTo(poi.getPoint());
		} else {
			setCenterToCursor(poi.getPoint());
			refreshWithNoThread();
			setCtrPointAddr();
		}
		setBtnViewVisible(true);
		setPrevNextBtnVisible();
	}
	
	private void setPrevNextBtnVisible() {
		// -1 means no step is selected yet (overview). Previous is then disabled, but Next stays
		// enabled so it can reach the first step.
		if (ResultContainer.routeInfo_currentPosition <= 0) {
			btn_prev.setEnabled(false);
		} else {
			btn_prev.setEnabled(true);
		}
		if (vRouteStep != null
				&& ResultContainer.routeInfo_currentPosition != vRouteStep.size() - 1) {
			btn_next.setEnabled(true);
		} else {
			this.btn_next.setEnabled(false);
		}
	}
	
	/**
	 * 设置查看按钮是否可用<br>
	 * @param isEnable
	 */
	private void setBtnViewVisible(boolean isEnable) {
		if (bViewRoute) {
			btn_view.setEnabled(isEnable);
		}
	}
	
	/**
	 * 查看公交车线路 <br>
	 */
	private void viewBusLine() {
		DebugManager.println("MMapActivity", "[P0]viewBusLine");
		if (!bViewRoute && ResultContainer.busLine_info != null) {
			setCarVisibility(View.GONE);
			MapbarJNI.getInstance(this).enable3D(false);
			MapbarJNI.getInstance(this).setRotate(0);
			ResultContainer.setMapViewOffset(this, 0,
					-Configs.HEIGHT_STATEBAR_TITLEBAR / 2);
			cleanMenu();
			bViewRoute = true;
			lockMap(false);
			setFunViewVisible();
			int ctrLon = 0, ctrLat = 0;
			int mLeft = 0, mTop = 0, mRight = 0, mBottom = 0;
			Vector<Point> points = ResultContainer.busLine_info.getLatlons();
			Point p;
			for (int j = 0; j < points.size(); j++) {
				p = points.elementAt(j);
				// The first station seeds the box. If the station list is empty the box stays at
				// 0,0,0,0 and the map centres on (0,0).
				if (j == 0) {
					mLeft = p.x;
					mTop = p.y;
					mRight = p.x;
					mBottom = p.y;
				} else {
					mLeft = Math.min(mLeft, p.x);
					// As for the transfer route, top is the largest y and bottom the smallest,
					// because latitude grows upward.
					mTop = Math.max(mTop, p.y);
					mRight = Math.max(mRight, p.x);
					mBottom = Math.min(mBottom, p.y);
				}
			}
			int zoom = MapbarJNI.getInstance(this).caluScaleLevel(mLeft, mTop,
					mRight, mBottom);
			ctrLon = (mLeft + mRight) / 2;
			ctrLat = (mTop + mBottom) / 2;
			setZoomLevel(zoom);
			setCenterToCursor(new Point(ctrLon, ctrLat));
			bShowTip = false;
			mTipPOIObject = null;
			refreshWithNoThread();
			setCtrPointAddr();
			vRouteStep = ResultContainer.busLine_viaStations;
			ResultContainer.routeInfo_currentPosition = -1;
			ll_prev_next.setVisibility(View.VISIBLE);
			ll_view_title.setVisibility(View.VISIBLE);
			this.tv_view_title.setText(R.string.title_bus_search_line);
			if (winTitle != null) {
				this.winTitle.setVisibility(View.GONE);
			}
			setPrevNextBtnVisible();
		}
	}
	
	/**
	 * 查看航迹到地图上，缩放到航迹范围<br>
	 */
	private void viewTrack() {
		DebugManager.println("MMapActivity", "[P0]viewTrack");
		if (ResultContainer.my_TrackInfo != null && !bViewRoute) {
			lockMap(false);// 取消绑定车标
			MapbarJNI.getInstance(this).showTrack(
					ResultContainer.my_TrackInfo.filename);
			Rect mRect = ResultContainer.my_TrackInfo.boundingBox;
			int zoom = MapbarJNI.getInstance(this).caluScaleLevel(mRect.left,
					mRect.top, mRect.right, mRect.bottom);
			int ctrLon = (mRect.left + mRect.right) / 2;
			int ctrLat = (mRect.top + mRect.bottom) / 2;
			// The level is raised by one to zoom in a little, except at 11. 11 is also the upper
			// end of the range viewTmcRoad accepts.
			if (zoom != 11) {
				zoom++;
			}
			setZoomLevel(zoom);
			setCenterToCursor(new Point(ctrLon, ctrLat));
			refreshWithNoThread();
			setCtrPointAddr();
			this.bViewTrack = true;
		}
	}
	
	/**
	 * 查看TMC路况点
	 */
	private void viewTmcRoad() {
		DebugManager.println("MMapActivity", "[P0]viewTmcRoad");
		if (ResultContainer.tmc_center_point != null && !bViewRoute) {
			setCarVisibility(View.GONE);
			MapbarJNI.getInstance(this).enable3D(false);
			MapbarJNI.getInstance(this).setRotate(0);
			ResultContainer.setMapViewOffset(this, 0,
					-Configs.HEIGHT_STATEBAR_TITLEBAR / 2);
			cleanMenu();
			bViewRoute = true;
			lockMap(false);
			setFunViewVisible();
			ll_view_title.setVisibility(View.VISIBLE);
			btn_view.setVisibility(View.GONE);
			this.tv_view_title.setText(R.string.title_tmc);
			if (winTitle != null) {
				this.winTitle.setVisibility(View.GONE);
			}
			// A stored level outside 0..11 is ignored and the current zoom is kept.
			if (ResultContainer.tmc_zoom_level >= 0
					&& 11 >= ResultContainer.tmc_zoom_level) {
				setZoomLevel(ResultContainer.tmc_zoom_level);
			}
			setCenterToCursor(ResultContainer.tmc_center_point);
			refreshWithNoThread();
			setCtrPointAddr();
		}
	}
	
	/**
	 * 在地图上取点，以当前城市中心为起点
	 */
	private void getMapPoint() {
		DebugManager.println("MMapActivity", "[P0]getMapPoint");
		if (!bViewRoute) {
			setCarVisibility(View.GONE);
			MapbarJNI.getInstance(this).enable3D(false);
			MapbarJNI.getInstance(this).setRotate(0);
			ResultContainer.setMapViewOffset(this, 0,
					-Configs.HEIGHT_STATEBAR_TITLEBAR / 2);
			cleanMenu();
			bViewRoute = true;
			lockMap(false);
			setFunViewVisible();
			ll_view_title.setVisibility(View.VISIBLE);
			btn_view.setVisibility(View.GONE);
			this.tv_view_title.setText(R.string.title_service_getcenter);
			if (winTitle != null) {
				this.winTitle.setVisibility(View.GONE);
			}
			int cityID = ResultContainer.getLastTermData(this);
			Point pt = MapbarJNI.getInstance(this).getCityCenterPointById(
					cityID);
			// A centre with a zero x or y is treated as not found. The map then stays put, but the
			// toast still shows.
			if (pt != null && pt.x != 0 && pt.y != 0) {
				setCenterToCursor(pt);
				refreshWithNoThread();
				setCtrPointAddr();
			}
			Toast.makeText(this, getString(R.string.toast_text_getcenterpoint),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 显示地图<br>
	 */
	public void viewMap() {
		DebugManager.println("MMapActivity", "[P0]viewMap");
		lockMap(false);
		if (ResultContainer.mPOIObject != null) {
			bViewMap = true;
			bShowTip = true;
			mTipPOIObject = ResultContainer.mPOIObject;
			int lon = ResultContainer.mPOIObject.getLon();
			int lat = ResultContainer.mPOIObject.getLat();
			setCenterToCursor(new Point(lon, lat));
			// This must come after setCenterToCursor, because that call clears zoomPt.
			zoomPt = new Point(lon, lat);
			refreshWithNoThread();
			setCtrPointAddr();
		}
	}
	
	/**
	 * 设置车标是否显示<br>
	 * @param visi
	 *            View.VISIBLE VIew.GONE
	 */
	private void setCarVisibility(int visi) {
		DebugManager.println("MMapActivity", "[P0]setCarVisibility");
		this.ll_navi_car_icon_main.setVisibility(visi);
	}
	
	/**
	 * 设置信号强度图标和星卫状态图标/颜色<br>
	 */
	private void setCarAndCell() {
		DebugManager.println("MMapActivity", "[P0]setCarVisibility");
		if (GpsInfo.bCellConnected && !bSimulationNavi) {
			if (Configs.SETTINGS_COUNTRY != 0)
				this.btn_map_gps_stateinfo
						.setBackgroundResource(R.drawable.satellite_oversea_bg);
			// The satellite count is hidden while position comes from the cell network outside
			// simulation. The oversea background is set only when the country setting is not 0.
			this.tv_map_gps_statenum.setVisibility(View.GONE);
		} else {
			if (Configs.SETTINGS_COUNTRY != 0)
				this.btn_map_gps_stateinfo
						.setBackgroundResource(R.drawable.satellite_oversea_bg);
			this.tv_map_gps_statenum.setVisibility(View.VISIBLE);
		}

		setCarIcon();
		setCarBackground();
	}
	
	/**
	 * 设置车标图标
	 */
	private void setCarIcon() {
		if (Configs.SETTINGS_MAPTYPE == 0) {
			if (GpsInfo.mConnected && !bSimulationNavi) {
				this.iv_navi_car_icon.setImageResource(R.drawable.cars3d_gps0);
			} else {
				this.iv_navi_car_icon.setImageResource(R.drawable.cars3d0);
			}
		} else {
			if (GpsInfo.mConnected && !bSimulationNavi) {
				this.iv_navi_car_icon.setImageResource(R.drawable.cars_gps0);
			} else {
				this.iv_navi_car_icon.setImageResource(R.drawable.cars0);
			}
		}
	}
	
	/**
	 * 设置车标底图
	 */
	private void setCarBackground() {
		if (ResultContainer.bLockMap) {
			if (Configs.SETTINGS_MAPTYPE == 0) {
				ll_navi_car_icon_main.setBackgroundResource(R.drawable.car_halos1);
			} else {
				ll_navi_car_icon_main.setBackgroundResource(R.drawable.ic_car_halos);
			}
		} else {
			ll_navi_car_icon_main.setBackgroundResource(R.drawable.me_empdfty);
		}
		// The size always comes from the halo drawable, even when the empty background is set.
		Drawable drawable = null;
		if (Configs.SETTINGS_MAPTYPE == 0) {
			drawable = getResources().getDrawable(R.drawable.car_halos1);
		} else {
			drawable = getResources().getDrawable(R.drawable.ic_car_halos);
		}
		int newWidth = 0, newHeight = 0;
		if (GpsInfo.bCellConnected && !bSimulationNavi) {
			if (drawable != null) {
				// Under cell positioning outside simulation the halo shrinks to 60%, so a 50x50
				// drawable becomes 30x30.
				newWidth = (int) ((drawable.getIntrinsicWidth()) * (0.6));
				newHeight = (int) ((drawable.getIntrinsicHeight()) * (0.6));
			}
		} else {
			if (drawable != null) {
				newWidth = drawable.getIntrinsicWidth();
				newHeight = drawable.getIntrinsicHeight();
			}
		}
		// Layout params are only written when the size changes.
		if (old_car_width != newWidth || old_car_height != newHeight) {
			old_car_width = newWidth;
			old_car_height = newHeight;
			carIconMainRL.width = newWidth;
			carIconMainRL.height = newHeight;
			car_width = newWidth;
			car_height = newHeight;
		}
	}
	
	/**
	 * 判断POI点是否可用</br>
	 * @param mPoi
	 * @return true 可用 false 不可用
	 */
	private boolean isAvailPoint(POIObject mPoi) {
		DebugManager.println("MMapActivity", "[P0]isAvailPoint");
		if (mPoi == null)
			return false;
		// A zero longitude or latitude marks a point with no position.
		return mPoi.getLon() != 0 && mPoi.getLat() != 0;
	}
	
	/**
	 * 判断该点是不是在屏幕显示范围内</br>
	 * @param pt
	 *            点位置 象素坐标
	 * @return true 不在 false 在
	 */
	public boolean isOutScreen(Point pt) {
		DebugManager.println("MMapActivity", "[P0]isOutScreen");
		if (pt == null) {
			return true;
		}
		int left = 0, top = 0;
		int right = width;
		int bottom = height;
		// While the expand window is shown it covers half the screen plus 20 pixels. On a screen
		// 800 high in portrait, the visible map then starts at 420.
		if (Configs.SETTINGS_SHOW_EXPANDVIEW == 0
				&& isShowExpandView) {
			if (isVertical) {
				top = ResultContainer.SCREEN_HEIGHT / 2
						+ 20;
			} else {
				left = ResultContainer.SCREEN_WIDTH / 2
						+ 20;
			}
		}
		// In 3D mode the sky band at the top shows no map, so points behind it count as off
		// screen. Route viewing and 2.5D mode have no sky band.
		if (Configs.SETTINGS_MAPTYPE == 0 && !bViewRoute
				&& (!ResultContainer.b25DMap))// 有效地图区域
			top += skyHeight;
		// carOffset is taken off y because markers are drawn carOffset lower than their projected
		// point, as in showViaPoint.
		boolean bOut = (pt.x < left || pt.y - carOffset < top
				|| pt.x > right || pt.y - carOffset > bottom);
		return bOut;
	}
	
	/**
	 * 格式化常用地址图标</br>
	 * @param usefulAddrID
	 *            常用地址id
	 * @return
	 */
	private int formatIconID(int usefulAddrID) {
		DebugManager.println("MMapActivity", "[P0]formatIconID");
		// 0 gives the home icon, 1 the company icon, and any other id the generic address icon.
		return usefulAddrID == 0 ? R.drawable.ic_list_usefuladdr_home_small
				: (usefulAddrID == 1 ? R.drawable.ic_list_usefuladdr_company_small
						: R.drawable.ic_list_usefuladdr_address_small);
	}
	
	/**
	 * 设置地图中心点
	 * 
	 * @param pt
	 */
	private void setCenter(Point pt) {
		// A plain recentre discards the stored zoom anchor so later zooms do not jump back to it.
		zoomPt = null;
		DebugManager.println("MMapActivity", "[P0]setCenter");
		if (pt != null)
			MapbarJNI.getInstance(this).setCenter(pt.x, pt.y);
	}
	
	/**
	 * 设置中心点位置
	 * 
	 * @param pt
	 *            中心点位置 经纬度
	 */
	private void setCenterToCursor(Point pt) {
		setCenterToCursor(pt, false);
	}
	
	/**
	 * 设置中心点位置
	 * @param pt 中心点位置 经纬度
	 * @param isZoomSet 是否保留缩放中心点
	 */
	private void setCenterToCursor(Point pt, boolean isZoomSet) {
		// Keeping zoomPt lets a later zoom stay anchored on a chosen point. Otherwise any recentre
		// drops it.
		if (!isZoomSet) {
			zoomPt = null;
		}
		if (pt != null)
			MapbarJNI.getInstance(this).setCenterToCursor(pt.x, pt.y);
	}
	
	/**
	 * 设置地图级别
	 * @param zoom
	 *            地图级别
	 */
	private void setZoomLevel(int zoom) {
		DebugManager.println("MMapActivity", "[P0]setZoomLevel");
		MapbarJNI.getInstance(this).setZoomLevel(zoom);
		// The scale display is refreshed after each level change so it matches the map.
		setMapScale();
	}
	
	/**
	 * 放大<br>
	 */
	public void setZoomIn() {
		// The zoom goes through the click handler, so a disabled button blocks the zoom the same
		// way.
		if(btn_zoomin.isEnabled()) {
			this.onClick(btn_zoomin);
		}
	}
}
