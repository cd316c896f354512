package com.ellaza.android.navigation;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.ellaza.android.GpsInfo;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.NaviRealtimeData;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.RouteResultEx;
import com.ellaza.android.aitalk.MAitalkListener;
import com.ellaza.android.gps.GpsResultListener;
import com.ellaza.android.navi.activity.MSubActivity;
import java.util.Vector;

public class MMapActivity extends MSubActivity implements View.OnClickListener, GpsResultListener, MAitalkListener{
	private boolean bViewRoute; // 当前是否在选择视图，选择视图无地名显示
	private boolean bHaveRoute = false; // 当前是否有路径规划
	private boolean bSimulationNavi = false; //当前是否模拟导航
	private boolean bPauseSimulationNavi = false; // 模拟导航是否暂停
	private boolean bRealTimeNavi = false; // 当前是否实时导航
	private boolean isVertical = true; // 当前屏幕方向 true为竖屏
	private boolean enableNavi = true;
	private long startUnLockTime; // 设置模拟速度图标时记录的时间
	private boolean isNotAvailVias[]; // 标记途径点是否已经过
	private int curManeuver; // 记录当前路口ID，路口变化时才重新允许显示扩展视图
	private int viaPointTotalX; // 路口进度条的总横向距离
    private int cameraDistance;
    private Point monitorPos;
    private int cameraIconId;
	
	private Button btn_map_route;
	private Button btn_map_service;
	private Button btn_map_search;
	private Button btn_map_nearby;

	private ImageButton btn_map_tmc_manager;
	private ImageButton btn_map_callcenter;

	private RelativeLayout rl_map_gps_stateinfo;
	private RelativeLayout ll_navi_zoomandscale;

	private LinearLayout ll_navi_view;
	private LinearLayout ll_navi_other;
	private LinearLayout ll_navi_ad;
	private LinearLayout ll_navi_right;
	private LinearLayout ll_expandview_align;
	private TextView tv_weather;
	private TextView ll_navi_top;
	private View ll_navi_left;
	private LinearLayout ll_navi_highwayguide;
	private View ll_navi_midle;
	private TextView tv_navi_totaldistance;
	private TextView tv_navi_retimes;
	private ImageView iv_navi_turntype;
	private TextView tv_navi_distanceremain;
	private MNaviImageView iv_navi_car_icon;
	private ImageButton btn_close_expandview;
	private Button btn_navi_currentroad;
	private RelativeLayout.LayoutParams myCurRL;
    private RelativeLayout.LayoutParams wayCurRL;
    private RelativeLayout.LayoutParams midleRl;
    private int myPointLeft;// 距离左右两边的距离（相对于路口）
    private int myPointHalfWidth;// 路口宽度（我点所占位置的一半）
    private boolean isShowExpandView;
    private RouteResultEx mRouteResultEx;
    private int turnTotalDis;
    private int tmpTurnDis;
	private Point zoomPt;
	private LayoutInflater mInflater;
	private View winTitle;
    private boolean bLockMapUpChanged;
	
	private void setCtrPointAddr(boolean bSet) {
		DebugManager.println("MMapActivity", "[P0]setCtrPointAddr");
		if (bSet && !bViewRoute) {
			Point ctrPt;
			// A set zoomPt takes priority over the cursor point.
			if(zoomPt == null){
				ctrPt = MapbarJNI.getInstance(this).getCursorPoint();
			}else{
				ctrPt = zoomPt;
			}
			if(ResultContainer.bFullFunction){
				getWeather(ctrPt);
			}else{
				tv_weather.setVisibility(View.GONE);
			}
			if(Configs.SETTINGS_MAPTYPE == 0 && !bViewRoute && !ResultContainer.b25DMap){
				// The angle is wrapped once. Example: mapRotate 120 gives -30, which becomes 330.
				int angle = 90 - ResultContainer.mapRotate;
				if(angle < 0) angle += 360;
				String roadName = MapbarJNI.getInstance(this).getRoadNamebyLoc(ctrPt.x, ctrPt.y, angle);
				if(roadName != null && roadName.length()>0){
					btn_navi_currentroad.setText(roadName);
					// A found road name replaces the region name and skips the weather lookup
					// below.
					return;
				}
			}
			
			int scale = MapbarJNI.getInstance(this).getScale();
			
			int level;
			// Example: scale 10000 is above 6000 but not above 300000, so level 2.
			if(scale>300000){
				level = 3;
			}else if(scale>6000){
				level = 2;
			}else{
				level = 1;
			}
			String district = MapbarJNI.getInstance(this).getCompleteRegionName(ctrPt.x, ctrPt.y,level);
			if(district == null)
				district = this.getString(R.string.view_text_noname);
			btn_navi_currentroad.setText(district);
			getWeather(ctrPt);
		}
	}
	
	private void deleteRoute(){
		// State is reset only when the route was actually removed.
		if(MapbarJNI.getInstance(this).removeCurrentRoute()){
			bRealTimeNavi = false;
			initRouteInfo();
			
			enableNavi = true;
			refreshWithNoThread();
		}
	}
	
	/**
	 * 标记不可用途径点
	 */
	private void delViaPoint(int distance){
		if(mRouteResultEx != null){
			int size = mRouteResultEx.vWayPoints.size();
			// isNotAvailVias needs at least as many entries as vWayPoints. A marked waypoint stays
			// marked.
			for(int i=0;i<size;i++){
				if(isNotAvailVias[i]){
					continue;
				}
				RouteResultEx.RouteWayPoint mRouteWayPoint = mRouteResultEx.vWayPoints.elementAt(i);
				// A waypoint counts as passed once the distance travelled reaches its route
				// distance.
				if(distance >= mRouteWayPoint.distance){
					isNotAvailVias[i] = true;
				}
			}
		}		
	}
	
	private void setWinTitleVisi(int visibility){
		// The title bar is hidden or shown only in portrait.
		if(isVertical && winTitle!=null)
			winTitle.setVisibility(visibility);
	}
	
	public boolean isShowExpandView(){
		return isShowExpandView;
	}
	
	/**
	 * 是否显示扩展视图
	 * @param bShow=true显示扩展视图;bShow=false不显示扩展视图.
	 */
	private void showExpandView(boolean bShow){
		// Returns before the flag is stored, so callers set isShowExpandView themselves to keep it
		// in step.
		if (!ResultContainer.bLockMap || Configs.SETTINGS_SHOW_EXPANDVIEW==1) {
			return;
		}
		isShowExpandView = bShow;
		Window win = getWindow();
		if(bShow){
			if(Configs.SETTINGS_MAPTYPE == 0){
				return;
			}
			win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setWinTitleVisi(View.GONE);
			if(!isVertical){
				if(Configs.SETTINGS_MAPTYPE<2){
					ResultContainer.setMapViewOffset(this, ResultContainer.SCREEN_WIDTH / 4, ResultContainer.SCREEN_HEIGHT / 6);
				}else{
					ResultContainer.setMapViewOffset(this, ResultContainer.SCREEN_WIDTH / 4, 0);
				}
			}else{
				// Portrait shifts down a quarter of the screen height, minus half the status and
				// title bar height.
				ResultContainer.setMapViewOffset(this, 0, -Configs.HEIGHT_STATEBAR_TITLEBAR/2+ResultContainer.SCREEN_HEIGHT / 4);
			}
			ll_navi_top.setVisibility(View.GONE);
			ll_navi_left.setVisibility(View.GONE);
			ll_navi_midle.setVisibility(View.GONE);
			ll_navi_other.setVisibility(View.GONE);
			ll_navi_view.setVisibility(View.GONE);
			ll_navi_ad.setVisibility(View.GONE);
			ll_navi_right.setVisibility(View.GONE);
			ll_navi_zoomandscale.setVisibility(View.GONE);
			btn_map_callcenter.setVisibility(View.GONE);
			
			btn_close_expandview.setVisibility(View.VISIBLE);
			ll_expandview_align.setVisibility(View.VISIBLE);
		}else{
			win.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setWinTitleVisi(View.VISIBLE);
			setOffsetForLockMap();
			if(bHaveRoute){
				if(bSimulationNavi){
					ll_navi_right.setVisibility(View.GONE);
				}
				ll_navi_zoomandscale.setVisibility(View.VISIBLE);
				if(!bSimulationNavi){
					btn_map_callcenter.setVisibility(View.VISIBLE);
					ll_navi_right.setVisibility(View.VISIBLE);
				}
				if(bSimulationNavi || bRealTimeNavi){
					ll_navi_top.setVisibility(View.VISIBLE);
					// The left panel is restored only when no highway guide items are shown.
					if(ll_navi_highwayguide.getChildCount() == 0){
						ll_navi_left.setVisibility(View.VISIBLE);
					}
					ll_navi_midle.setVisibility(View.VISIBLE);
					ll_navi_other.setVisibility(View.VISIBLE);
					ll_navi_view.setVisibility(View.GONE);
					ll_navi_ad.setVisibility(View.GONE);
					ll_navi_right.setVisibility(View.GONE);
				}else{
					ll_navi_top.setVisibility(View.GONE);
					ll_navi_left.setVisibility(View.GONE);
					ll_navi_midle.setVisibility(View.GONE);
					ll_navi_other.setVisibility(View.GONE);
					// The view panel is shown only when weather text exists.
					if(tv_weather.getText().toString().length()>0){
						ll_navi_view.setVisibility(View.VISIBLE);
					}
					ll_navi_ad.setVisibility(View.VISIBLE);
					ll_navi_right.setVisibility(View.VISIBLE);
				}
			}
			btn_close_expandview.setVisibility(View.GONE);
			ll_expandview_align.setVisibility(View.GONE);
		}	
	}
	
	/**
	 * 根据实时导航数据刷新界面
	 * @param _mNaviRealtimeData 实时导航数据信息
	 */
	private void setNavInfo(NaviRealtimeData _mNaviRealtimeData){
		DebugManager.println("MMapActivity", "[P0]setNavInfo");
		// A null record, or a zero total distance or suggested speed, skips the whole update,
		// including the arrival check at the end.
		if(_mNaviRealtimeData == null || 
				_mNaviRealtimeData.totalDistance == 0 || 
				_mNaviRealtimeData.suggestedSpeed == 0)
			return;
		int reDis = _mNaviRealtimeData.totalDistance - _mNaviRealtimeData.distance;// 剩余距离
		int turnDis = _mNaviRealtimeData.turnInfos.distanceRemain;
		if(turnDis>0){
			// sendMsgForExpandEnable is sent only when the exit ID changes, so one maneuver allows
			// the expand view once. Without a turn ahead, -1 makes the next turn count as new.
			if(_mNaviRealtimeData.turnInfos.idExit != curManeuver){
				sendMsgForExpandEnable(600);
			}
			curManeuver = _mNaviRealtimeData.turnInfos.idExit;	
		}else{
			curManeuver = -1;
		}

		boolean isShowExView = _mNaviRealtimeData.isShowExpandView;

		
		// 标记已经过的途径点
		if(bRealTimeNavi)
			delViaPoint(_mNaviRealtimeData.distance);
		
		if (isShowExView) {
			if (!isShowExpandView && !bPauseSimulationNavi)// 模拟导航暂停时不自动显示扩展视图
			{
				isShowExpandView = true;
				showExpandView(true);
			}
			if(bRealTimeNavi){
				ll_navi_right.setVisibility(View.GONE);
				ll_navi_zoomandscale.setVisibility(View.GONE);
				setOptionVisibility(View.GONE);
			}
		} else {
			if (isShowExpandView) {
				isShowExpandView = false;
				showExpandView(false);
			}
			// This value is always replaced by the remaining-distance bands below. Example: with
			// reDis 60000, speed is 28, and at simSpeedPosition 1.0 reTime is round(60000/28.0) =
			// 2143.
			int speed = _mNaviRealtimeData.suggestedSpeed / 128;
			if (reDis > 50000) {
				speed = 4 * 7;
			} else if (reDis > 10000) {
				speed = 4 * 5;
			} else {
				speed = 14;
			}
			int reTime = Math.round(reDis / (speed * ResultContainer.simSpeedPosition));
			//如果锁地图则刷新当前道路
			if(ResultContainer.bLockMap){
				String curRoad = _mNaviRealtimeData.roadName;
				if (!com.ellaza.android.tools.Utils.isStrAvail(curRoad)) {
					Point tmpPt = _mNaviRealtimeData.carPos;
					if(tmpPt == null)
						tmpPt = ResultContainer.mCarPoint;
					POIObject tmpPoi = ResultContainer.getNearbyPoint(this, tmpPt);
					if (tmpPoi == null) {
						curRoad = "";
					} else {
						curRoad = tmpPoi.getName();
					}
					btn_navi_currentroad.setText(curRoad);
				} else {
					btn_navi_currentroad.setText(curRoad);
				}
			}
			String nextRoad = _mNaviRealtimeData.turnInfos.nextRoadName;
			if (com.ellaza.android.tools.Utils.isStrAvail(nextRoad)) {
				ll_navi_top.setText(_mNaviRealtimeData.turnInfos.nextRoadName);
			} else {
				// Without a next road name the destination name is shown, so mRouteResultEx must
				// be set during navigation.
				ll_navi_top.setText(com.ellaza.android.tools.Utils.formatStr(mRouteResultEx.endPos
						.getName()));
			}
			// A jump up in turnDis marks a new maneuver, so its starting distance becomes the full
			// length of the progress bar.
			if (turnDis > tmpTurnDis) {
				turnTotalDis = turnDis;
			}
			tmpTurnDis = turnDis;
			int tmpX = 0;
			if(turnTotalDis>0)
				tmpX = viaPointTotalX * (turnTotalDis - turnDis) / turnTotalDis;
			myCurRL.leftMargin = myPointLeft + tmpX;
			wayCurRL.width = myPointHalfWidth + tmpX;
			tv_navi_totaldistance.setText(MapNaviUtils.formatKM(reDis));
			tv_navi_retimes.setText(com.ellaza.android.tools.Utils.formatTime(reTime));
			int turnType = _mNaviRealtimeData.turnInfos.turnType;
			// Turn types above 30 use icon 0 and show no distance text.
			if(turnType > 30){//超出范围的路口类型按0处理
				turnType = 0;
			}
			iv_navi_turntype.setImageResource(ResParamer.turnIcons[turnType]);
			if(turnType == 0){
				tv_navi_distanceremain.setText("");
			}else{
				tv_navi_distanceremain.setText(MapNaviUtils
						.formatKM(turnDis));
			}
			
		}
        monitorPos  = _mNaviRealtimeData.turnInfos.monitorPos;
        cameraIconId  = _mNaviRealtimeData.turnInfos.cameraIconId;
        cameraDistance  = _mNaviRealtimeData.turnInfos.cameraDistance;
		setTurnImage(_mNaviRealtimeData);
		//生成高速路口指引
		ll_navi_highwayguide.removeAllViews();
		Vector<NaviRealtimeData.NaviHighwayGuideInfo> vHighwayGuideInfo = _mNaviRealtimeData.vHighwayGuideInfo;
		if(vHighwayGuideInfo != null && !vHighwayGuideInfo.isEmpty()){
			// The left panel stays hidden while highway guide items exist; showExpandView(false)
			// checks the child count for the same reason.
			ll_navi_left.setVisibility(View.GONE);
			int start = vHighwayGuideInfo.size() - 1;
			for(int i=start;i>=0;i--){
				NaviRealtimeData.NaviHighwayGuideInfo info = vHighwayGuideInfo.elementAt(i);
				ll_navi_highwayguide.addView(createHighwayGuideItemView(info.type,info.distance,info.name,i,(i==start)));
			}
		}else if(ResultContainer.bLockMap && !isShowExpandView){
			midleRl.leftMargin = 0;
			ll_navi_left.setVisibility(View.VISIBLE);
		}
		

		// Remaining distance 0 means arrival. Only the active mode, simulation or real time, is
		// ended.
		if (reDis == 0) {
			if(bSimulationNavi){
				endSimulationNavi();
			}else if(bRealTimeNavi){
				endRealTimeNavi();
			}
		}
	}
	
	private View createHighwayGuideItemView(int type,int distance,String name,int i,boolean bLeftMargin){
		View view = mInflater.inflate(R.layout.layer_highwayguide_item, null);
		// Items further along get smaller: i=0 gives size 19 and width +30, i=2 gives size 15 and
		// width +10.
		int textSize = 19-i*2;
		((TextView) view.findViewById(R.id.tv_type)).setText(ResultContainer.highwayGuideType[type]);
		((TextView) view.findViewById(R.id.tv_type)).setTextSize(textSize);
		((TextView) view.findViewById(R.id.tv_name)).setText(name.split(";")[0]);
		((TextView) view.findViewById(R.id.tv_name)).setTextSize(textSize);
		((TextView) view.findViewById(R.id.tv_distance)).setText(MapNaviUtils
							.formatKM(distance));
		((TextView) view.findViewById(R.id.tv_distance)).setTextSize(textSize);
		// Measuring with 0 (UNSPECIFIED) gives the natural size before layout, so the width is
		// known before the item is added.
		view.measure(0, 0);
		int width  = view.getMeasuredWidth()+30-i*10;
		int height = view.getMeasuredHeight();
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(width,height);
		view.setLayoutParams(ll);
		if(bLeftMargin)
			midleRl.leftMargin = width;
		return view;
	}
	
	public boolean isLockMapUpChanged(){
		return bLockMapUpChanged;
	}
	
	/**
	 * 根据实时导航数据刷新车辆角度和位置<br/>
	 * - 锁地图时，地图旋转角度 = 90 - 车辆角度<br/>
	 * - 不锁地图时，汽车角度 = 地图旋转角度 + 车辆角度<br/>
	 * @param _mNaviRealtimeData 实时导航数据信息
	 */
	private void setTurnImage(NaviRealtimeData _mNaviRealtimeData){
		if(_mNaviRealtimeData == null)
			return;
		DebugManager.println("MMapActivity", "[P0]setTurnImage");
		ResultContainer.mCarPoint = _mNaviRealtimeData.carPos;
		if (ResultContainer.bLockMap) {
			if (Configs.SETTINGS_MAPTYPE == 2) {
				ResultContainer.carRotate = _mNaviRealtimeData.carOri;
			} else {
				// After wrapping, mapRotate + carOri is always 90 or 450. Example: carOri 120
				// gives mapRotate 330.
				ResultContainer.mapRotate = 90 - _mNaviRealtimeData.carOri;
				ResultContainer.mapRotate = ResultContainer.mapRotate < 0 ? ResultContainer.mapRotate + 360
								: ResultContainer.mapRotate;
				if (Configs.SETTINGS_MAPTYPE == 0) {
					// 采用3d车图标
					if (GpsInfo.mConnected && !bSimulationNavi) {
						iv_navi_car_icon.setImageResource(ResParamer.car3DGpsIcons[com.ellaza.android.tools.Utils
								.angle2ImageID(ResultContainer.mapRotate
										+ _mNaviRealtimeData.carOri)]);
					} else {
						iv_navi_car_icon.setImageResource(ResParamer.car3DIcons[com.ellaza.android.tools.Utils
								.angle2ImageID(ResultContainer.mapRotate
										+ _mNaviRealtimeData.carOri)]);
					}
				}
				// Simulation sets the rotation directly, while real-time navigation turns with
				// inertia.
				if(bSimulationNavi){
					setRotate(ResultContainer.mapRotate);
				}else{
					MapbarJNI.getInstance(this).setRotateWithInertia(ResultContainer.mapRotate);
				}
				bLockMapUpChanged = false;
			}
			setCenter(ResultContainer.mCarPoint);
		} else {
			if (Configs.SETTINGS_MAPTYPE == 2) {
				ResultContainer.carRotate = _mNaviRealtimeData.carOri;
			} else {
				// Only one 360 is taken off, and only above 360. Example: rotate 300 + carOri 100
				// = 400, which becomes 40.
				ResultContainer.carRotate = MapbarJNI.getInstance(this).getRotate() + _mNaviRealtimeData.carOri;
				ResultContainer.carRotate = ResultContainer.carRotate > 360 ? ResultContainer.carRotate - 360
								: ResultContainer.carRotate;
				bLockMapUpChanged = true;
				if (Configs.SETTINGS_MAPTYPE == 0) {
					// 采用3d车图标
					if (GpsInfo.mConnected && !bSimulationNavi) {
						iv_navi_car_icon.setImageResource(ResParamer.car3DGpsIcons[com.ellaza.android.tools.Utils
								.angle2ImageID(ResultContainer.carRotate)]);
					} else {
						iv_navi_car_icon.setImageResource(ResParamer.car3DIcons[com.ellaza.android.tools.Utils
								.angle2ImageID(ResultContainer.carRotate)]);
					}
				}
			}
			showCarPoint();
			showCursor();
		}
	}
	
	private void startTimeNavi() {
		DebugManager.println("MMapActivity", "[P0]startTimeNavi");
		// -1 makes the first maneuver count as a change, which enables the expand view.
		curManeuver = -1;
		// 开启自动缩放
		setAutoScale(true);
		// Sound is not switched on during a phone call.
		if(!ResultContainer.isPhoneRuning){
			MapbarJNI.getInstance(this).enableSound(ResultContainer.bSoundEnable);
		}
		bRealTimeNavi = true;
		if(ResultContainer.bLockMap){
			ll_navi_top.setVisibility(View.VISIBLE);
			ll_navi_left.setVisibility(View.VISIBLE);
			ll_navi_midle.setVisibility(View.VISIBLE);
			ll_navi_other.setVisibility(View.VISIBLE);
			ll_navi_view.setVisibility(View.GONE);
			ll_navi_ad.setVisibility(View.GONE);
			btn_map_tmc_manager.setVisibility(View.GONE);
			rl_map_gps_stateinfo.setVisibility(View.GONE);
			ll_navi_right.setVisibility(View.GONE);
		}
	}
	
	/**<b>function:</b>结束实时导航
	 */
	private void endRealTimeNavi() {
		DebugManager.println("MMapActivity", "[P0]endRealTimeNavi");
		// 重新锁住地图
		lockMap(true);
		bRealTimeNavi = false;
		// The flag is cleared here because showExpandView may return before updating it.
		isShowExpandView = false;
		showExpandView(false);
		setExpandViewEnable(false);
		MapbarJNI.getInstance(this).removeCurrentRoute();
		initRouteInfo();
		setCtrPointAddr();
		// 关闭自动缩放
		setAutoScale(false);
		// 设置旋转角度为0
		setRotate(0);
		refresh();
		setMapScale();
		checkZoomBtnAvail();
		//清除路口提示图片
		initTurnImage();
	}
	
	/**<b>function:</b>设置模拟速度图标
	 * @return void
	 */
	private void setSimSpeedIcon(){
		startUnLockTime = System.currentTimeMillis();
		String[] speeds = getResources().getStringArray(R.array.simulation_speeds);
		Drawable img = null;
		int selectedIndex = 3;
		// simSpeedPosition must be one of 0.5, 1, 2, 3 or 5; any other value leaves img null.
		// Index 0 is the fastest entry, so simulation_speeds needs five items.
		if (ResultContainer.simSpeedPosition == 0.5) {
			selectedIndex = 4;
			img = getResources().getDrawable(R.drawable.sim_05px);
		} else if (ResultContainer.simSpeedPosition == 1.0) {
			selectedIndex = 3;
			img = getResources().getDrawable(R.drawable.sim_1px);

		} else if (ResultContainer.simSpeedPosition == 2.0) {
			selectedIndex = 2;
			img = getResources().getDrawable(R.drawable.sim_2px);

		} else if (ResultContainer.simSpeedPosition == 3.0) {
			selectedIndex = 1;
			img = getResources().getDrawable(R.drawable.sim_3px);

		} else if (ResultContainer.simSpeedPosition == 5.0) {
			selectedIndex = 0;
			img = getResources().getDrawable(R.drawable.sim_5px);

		}
		// The two step buttons are disabled at the slowest and fastest speeds.
		btn_map_nearby.setEnabled(ResultContainer.simSpeedPosition > 0.5);
		btn_map_service.setEnabled(ResultContainer.simSpeedPosition<5.0);

		btn_map_route.setText(speeds[selectedIndex]);
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		btn_map_route.setCompoundDrawables(null, img, null, null);
	}
	
	/**<b>function:</b>设置暂停模拟图标
	 * @return void
	 */
	private void setSimPauseIcon(){
		if(bPauseSimulationNavi){
			btn_map_search.setText(R.string.button_text_resume);
			Drawable img = getResources().getDrawable(R.drawable.sim_start);
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			btn_map_search.setCompoundDrawables(null, img, null, null);
		} else {
			btn_map_search.setText(R.string.button_text_pause);
			Drawable img = getResources().getDrawable(R.drawable.sim_stop);
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			btn_map_search.setCompoundDrawables(null, img, null, null);
		}
	}
}
