package com.ellaza.android.navigation;

import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.Point;
import com.ellaza.android.aitalk.MAitalkListener;
import com.ellaza.android.gps.GpsResultListener;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.navigation.datamodel.Weather_data;
import java.util.HashMap;

public class MMapActivity extends MSubActivity implements View.OnClickListener,
		GpsResultListener, MAitalkListener {

	public int map_action = 0;

	private RelativeLayout.LayoutParams zoomRL, scaleRL;
	private RelativeLayout.LayoutParams bottomRl, adRl, viewRl, midleRl, rightRl, topRl, mapBottomRL, alignRl,
			expandRl, gpsNoticeRL;
	private RelativeLayout.LayoutParams myCurRL, wayCurRL, viewRouteRL;
	private TextView ll_navi_top;
	private TextView tv_weather;

	private ImageView iv_navi_turntype;
	private TextView tv_navi_distanceremain, tv_navi_totaldistance,
			tv_navi_retimes;
	private ImageView iv_navi_current_point, iv_navi_current_way;
	private MNaviImageView iv_navi_camera_icon;
	MNaviImageView iv_navi_gpstest;
	private LinearLayout ll_map_fun, ll_navi_highwayguide, ll_navi_other, ll_map_operation, ll_map_bottom;
	private RelativeLayout ll_navi_zoomandscale, rl_map_gps_stateinfo;
	private LinearLayout ll_navi_ad, ll_navi_view, ll_navi_right;
	private View ll_navi_left, ll_navi_midle;
	private LinearLayout ll_expandview_align; 
	private MNaviImageButton btn_navi_north_icon;
	private ImageButton btn_close_expandview, btn_map_aitalk;
	private ImageButton btn_map_gps_stateinfo, btn_map_tmc_manager,btn_map_callcenter;
	private Button btn_map_search, btn_map_nearby, btn_map_route, btn_map_service, btn_map_function;
	private Button btn_navi_currentroad;
	private ImageView  btn_zoomin, btn_zoomout;
	private ImageView btn_map_view_route;
	private Button btn_prev, btn_next, btn_view;
	private TextView tv_map_scale;
	private TextView tv_map_gps_statenum;
	private boolean bSimulationNavi = false;
	private boolean bRealTimeNavi = false;
	private LinearLayout ll_prev_next, ll_view_title, ll_navi_scale;
	private ImageButton iv_view_back;
	private TextView tv_view_title,tv_gps_notice;  
	private View layer_3d_ctl;
	private ImageView icon_3d_center, icon_3d_up, icon_3d_down, icon_3d_left,
			icon_3d_right;
	
	private TextView tv_3d;
	private View winTitle;

	private int myPointLeft, myPointHalfWidth;
	private int viaPointTotalX;
	private boolean bViewRoute;
	private int width, height;
	private boolean isVertical = true;
	
	public void refreshWeather(Weather_data weather) {
		if (weather != null) {
			StringBuffer sb = new StringBuffer();
			sb.append(weather.state);
			sb.append(" " + weather.qiwen);
			sb.append(" " + weather.fengli);
			sb.append(" " + weather.ziwaixian);
			// The text is state, temperature, wind and UV joined by spaces, and is set only when
			// it changed.
			if (oldWeather == null || !oldWeather.equals(sb.toString())) {
				oldWeather = sb.toString();
				tv_weather.setText(sb.toString());
			}
			// During simulated or real-time navigation with the map locked, the text is updated
			// but the panel is left as it is.
			if (bSimulationNavi || bRealTimeNavi) {
				if (ResultContainer.bLockMap)
					return;
			}
			ll_navi_view.setVisibility(View.VISIBLE);
		}
	}

	private String oldWeather;
	private int skyHeight;

	/**
	 * Does nothing unless the weather setting is 1.
	 */
	public void getWeather(Point ctrPt) {
		if (Configs.SETTINGS_WEATHER == 1) {
			int cityID = MapbarJNI.getInstance(this).getCityIDByPoint(ctrPt.x, ctrPt.y);
			String cityName = MapbarJNI.getInstance(this).getCityNameByCityId(cityID);
			// A point with no city name hides the weather panel.
			if (cityName == null) {
				ll_navi_view.setVisibility(View.GONE);
			} else {
				if (ResultContainer.hm_getTheWeather == null)
					ResultContainer.hm_getTheWeather = new HashMap<String, Weather_data>();
				Weather_data weather = ResultContainer.hm_getTheWeather.get(cityName);
				String time = ResultContainer.simpleDateFormat.format(System.currentTimeMillis());
				// Cached weather is used only if it was fetched for the same formatted time;
				// otherwise the panel is hidden and the native layer is asked for that city and
				// time.
				if (weather != null && weather.getTime.equals(time))// 如果本地有缓存
					refreshWeather(weather);
				else {
					ll_navi_view.setVisibility(View.GONE);
					MapbarJNI.getInstance(this).getWeather(cityName, time);
				}
			}
		}
	}
	
	private void initAnimation() {
		notice_out = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		// Without fill-after, the view goes back to its normal look when the fade ends.
		notice_out.setFillAfter(false);
		notice_out.setAnimationListener(animationListener);
	}

	private Animation notice_out;

	// 初始化宽高
	private boolean initSize() {
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		boolean b;
		if (width < height)
			isVertical = true;
		else
			isVertical = false;
		// b表示屏幕尺寸是否发生了变化
		if (width != ResultContainer.SCREEN_WIDTH || height != ResultContainer.SCREEN_HEIGHT) {
			// Both sizes are rounded down to even numbers before reaching the native map, e.g.
			// 481x801 becomes 480x800.
			ResultContainer.SCREEN_WIDTH = (width / 2) * 2;
			ResultContainer.SCREEN_HEIGHT = (height / 2) * 2;
			MapbarJNI.getInstance(this).resetSize(ResultContainer.SCREEN_WIDTH, ResultContainer.SCREEN_HEIGHT);
			b = true;
		} else
			b = false;
		return b;
	}

	private void setZoomAndScaleOrientation() {
		if (!isVertical && !bViewRoute && ll_navi_midle.getVisibility() == View.GONE) {
			btn_zoomin.setImageResource(R.drawable.zoomin_land_show_background);
			btn_zoomout.setImageResource(R.drawable.zoomout_land_show_background);
			zoomRL.bottomMargin = 0;
			// A rule given as 0 is removed, so the portrait placement is cleared before the
			// landscape one is set.
			scaleRL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			scaleRL.addRule(RelativeLayout.BELOW, 0);
			scaleRL.addRule(RelativeLayout.LEFT_OF, R.id.btn_zoomout);
			// measure(0, 0) gives each view its natural size before layout so the margin below can
			// use it.
			btn_zoomin.measure(0, 0);
			btn_zoomout.measure(0, 0);
			ll_navi_scale.measure(0, 0);
			// 横屏时比例尺与缩放按钮底部对齐
			scaleRL.topMargin = btn_zoomin.getMeasuredHeight() + btn_zoomout.getMeasuredHeight()
					- ll_navi_scale.getMeasuredHeight();
		} else {
			btn_zoomin.setImageResource(R.drawable.zoomin_show_background);
			btn_zoomout.setImageResource(R.drawable.zoomout_show_background);
			if (isVertical && !bViewRoute)
				zoomRL.bottomMargin = ll_map_fun.getMeasuredHeight();
			else
				zoomRL.bottomMargin = 0;
			if (bViewRoute)
				zoomRL.addRule(RelativeLayout.BELOW, R.id.ll_view_title);
			scaleRL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			scaleRL.addRule(RelativeLayout.BELOW, R.id.btn_zoomout);
			scaleRL.addRule(RelativeLayout.LEFT_OF, 0);
			scaleRL.topMargin = 2;
		}
	}

	public void setElevation(int elevation) {
		// Zero means keep the map's current elevation, which is then clamped like any other value.
		if (elevation == 0)
			elevation = MapbarJNI.getInstance(this).getElevation();
		// Elevation is kept between 35 and 80; at either limit one of the two 3D zoom buttons is
		// turned off.
		if (elevation >= 80) {
			elevation = 80;
			check3DZoomBtnAvail(false, true);
		} else if (elevation <= 35) {
			elevation = 35;
			check3DZoomBtnAvail(true, false);
		} else 
			check3DZoomBtnAvail(true, true);
		// Changing elevation always puts the zoom level back to 1, in the view and in
		// ResultContainer.
		setZoomLevel(1);
		ResultContainer.zoomLevel = 1;
		ResultContainer.mapElevation = elevation;
		MapbarJNI.getInstance(this).setElevation(elevation);
		setOffsetForLockMap();
		// Sky height is read only after the new elevation has been given to the native map.
		skyHeight = MapbarJNI.getInstance(this).getSkyHeight();		
	}
	
	private void setViewOrientation() {
		if (!isVertical) {
			rightRl.addRule(RelativeLayout.BELOW, 0);
			topRl.addRule(RelativeLayout.LEFT_OF, R.id.ll_navi_right);
			midleRl.addRule(RelativeLayout.LEFT_OF, R.id.ll_navi_right);
			adRl.addRule(RelativeLayout.LEFT_OF, R.id.ll_navi_right);
			viewRl.addRule(RelativeLayout.LEFT_OF, R.id.ll_navi_right);
			bottomRl.addRule(RelativeLayout.RIGHT_OF, R.id.ll_expandview_align);
			gpsNoticeRL.addRule(RelativeLayout.RIGHT_OF, R.id.ll_expandview_align);
			
			alignRl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			alignRl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			expandRl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			expandRl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			expandRl.addRule(RelativeLayout.LEFT_OF, R.id.ll_expandview_align);
			
			// In landscape the bottom bar is as wide as the screen height.
			mapBottomRL.width = height;
			viewRouteRL.bottomMargin = 6;
			// In landscape the window title is hidden, so only the status bar counts toward the
			// top offset.
			if (winTitle != null) {
				winTitle.setVisibility(View.GONE);
				Configs.HEIGHT_STATEBAR_TITLEBAR = ResultContainer.statusBarHeight;
			}
			// The expand view is sized again only when the orientation differs from the stored
			// one; landscape gives it half the width.
			if (isVertical != ResultContainer.isVertical) {
				MapbarJNI.getInstance(this).initExpandViewSize(ResultContainer.SCREEN_WIDTH / 2, ResultContainer.SCREEN_HEIGHT);
				ResultContainer.isVertical = isVertical;
			}
			// Integer math multiplies before dividing, so a 480x800 screen gives 480*4/320 = 6 in
			// landscape and 480*6/320 = 9 in portrait.
			ResultContainer.offsetDiff_on25DType = Math.min(width, height) * 4/320;
		} else {
			rightRl.addRule(RelativeLayout.BELOW, R.id.ll_navi_midle);
			topRl.addRule(RelativeLayout.LEFT_OF, 0);
			midleRl.addRule(RelativeLayout.LEFT_OF, 0);
			adRl.addRule(RelativeLayout.LEFT_OF, 0);
			viewRl.addRule(RelativeLayout.LEFT_OF, 0);
			bottomRl.addRule(RelativeLayout.RIGHT_OF, 0);
			gpsNoticeRL.addRule(RelativeLayout.RIGHT_OF, 0);
			
			alignRl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			alignRl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			expandRl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			expandRl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			expandRl.addRule(RelativeLayout.ABOVE, R.id.ll_expandview_align);
			
			mapBottomRL.width = -1;
			ll_map_fun.measure(0, 0);
			viewRouteRL.bottomMargin = ll_map_fun.getMeasuredHeight() + 6;
			if (winTitle != null) {
				winTitle.setVisibility(View.VISIBLE);
				if(!isNotSetMapParameter()){
					Configs.HEIGHT_STATEBAR_TITLEBAR = ResultContainer.statusBarHeight + ResultContainer.titleBarHeight;
				}
				else{
					Configs.HEIGHT_STATEBAR_TITLEBAR = ResultContainer.statusBarHeight;
				}
			}
			if (isVertical != ResultContainer.isVertical) {
				MapbarJNI.getInstance(this).initExpandViewSize(ResultContainer.SCREEN_WIDTH, ResultContainer.SCREEN_HEIGHT / 2);
				ResultContainer.isVertical = isVertical;
			}
			ResultContainer.offsetDiff_on25DType = Math.min(width, height) * 6/320;
		}
	}

	private void initFuncView() {
		ll_navi_top = (TextView) findViewById(R.id.ll_navi_top);
		ll_navi_left =  findViewById(R.id.ll_navi_left);
		ll_navi_midle = findViewById(R.id.ll_navi_midle);
		tv_weather = (TextView) findViewById(R.id.tv_weather);
		iv_navi_turntype = (ImageView) findViewById(R.id.iv_navi_turntype);
		tv_navi_distanceremain = (TextView) findViewById(R.id.tv_navi_distanceremain);
		tv_navi_totaldistance = (TextView) findViewById(R.id.tv_navi_totaldistance);
		tv_navi_retimes = (TextView) findViewById(R.id.tv_navi_retimes);

		iv_navi_camera_icon = (MNaviImageView) findViewById(R.id.iv_navi_camera_icon);
		iv_navi_camera_icon.setType(2);
		iv_navi_camera_icon.setMapActivity(this);
		ll_navi_highwayguide = (LinearLayout) findViewById(R.id.ll_navi_highwayguide);
		ll_navi_other = (LinearLayout) findViewById(R.id.ll_navi_other);
		btn_navi_north_icon = (MNaviImageButton) findViewById(R.id.btn_navi_north_icon);
		btn_map_gps_stateinfo = (ImageButton) findViewById(R.id.btn_map_gps_stateinfo);
		btn_map_tmc_manager = (ImageButton) findViewById(R.id.btn_map_tmc_manager);
		tv_map_scale = (TextView) findViewById(R.id.tv_map_scale);
		btn_map_view_route = (ImageView) findViewById(R.id.btn_map_view_route);
		// These layout params are changed in place later by setViewOrientation and
		// setZoomAndScaleOrientation, so they must be read here first.
		viewRouteRL = (RelativeLayout.LayoutParams) btn_map_view_route.getLayoutParams();
		btn_map_search = (Button) findViewById(R.id.btn_map_search);
		btn_map_nearby = (Button) findViewById(R.id.btn_map_nearby);
		btn_map_route = (Button) findViewById(R.id.btn_map_route);
		btn_map_service = (Button) findViewById(R.id.btn_map_service);
		btn_map_function = (Button) findViewById(R.id.btn_map_function);
		btn_map_callcenter = (ImageButton) findViewById(R.id.btn_map_callcenter);
		// Without a call center the button gets a 0x0 size instead of being removed, so its
		// listener and the later setVisibility calls still work.
		if(!ResultContainer.bHaveCallCenter){
			RelativeLayout.LayoutParams r = new RelativeLayout.LayoutParams(0, 0);
			btn_map_callcenter.setLayoutParams(r);
			
		}
		btn_zoomout = (ImageView) findViewById(R.id.btn_zoomout);
		btn_zoomin = (ImageView) findViewById(R.id.btn_zoomin);
		ll_navi_scale = (LinearLayout) findViewById(R.id.ll_navi_scale);
		scaleRL = (RelativeLayout.LayoutParams) ll_navi_scale.getLayoutParams();
		btn_navi_currentroad = (Button) findViewById(R.id.btn_navi_currentroad);
		tv_3d = (TextView) findViewById(R.id.tv_3d);
		tv_map_gps_statenum = (TextView) findViewById(R.id.tv_map_gps_statenum);
		ll_prev_next = (LinearLayout) findViewById(R.id.ll_prev_next);
		ll_view_title = (LinearLayout) findViewById(R.id.ll_view_title);
		btn_prev = (Button) findViewById(R.id.btn_prev);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_view = (Button) findViewById(R.id.btn_view);
		iv_view_back = (ImageButton) findViewById(R.id.ib_view_back);
		tv_view_title = (TextView) findViewById(R.id.tv_view_title);
		tv_view_title.setTextColor(0xffffffff);
		ll_navi_right = (LinearLayout) findViewById(R.id.ll_navi_right);
		ll_navi_zoomandscale = (RelativeLayout) findViewById(R.id.ll_navi_zoomandscale);
		zoomRL = (RelativeLayout.LayoutParams) ll_navi_zoomandscale.getLayoutParams();

		ll_map_bottom = (LinearLayout) findViewById(R.id.ll_map_bottom);
		mapBottomRL = (RelativeLayout.LayoutParams) ll_map_bottom.getLayoutParams();
		ll_map_fun = (LinearLayout) findViewById(R.id.ll_map_fun);
		ll_map_operation = (LinearLayout) findViewById(R.id.ll_map_operation);
		btn_navi_currentroad = (Button) findViewById(R.id.btn_navi_currentroad);
		rl_map_gps_stateinfo = (RelativeLayout) findViewById(R.id.rl_map_gps_stateinfo);
		// ad区域
		ll_navi_ad = (LinearLayout) findViewById(R.id.ll_navi_ad);
		ll_navi_view = (LinearLayout) findViewById(R.id.ll_navi_view);
		iv_navi_current_point = (ImageView) findViewById(R.id.iv_navi_current_point);
		myCurRL = (RelativeLayout.LayoutParams) iv_navi_current_point.getLayoutParams();
		iv_navi_current_way = (ImageView) findViewById(R.id.iv_navi_current_way);
		wayCurRL = (RelativeLayout.LayoutParams) iv_navi_current_way.getLayoutParams();
		// viaPointTotalX and myPointLeft come from the widths of layout placeholder views.
		RelativeLayout.LayoutParams viaPointTotalXRL = (RelativeLayout.LayoutParams) findViewById(R.id.viaPointTotalX).getLayoutParams();
		viaPointTotalX = viaPointTotalXRL.width;
		RelativeLayout.LayoutParams myPointRL = (RelativeLayout.LayoutParams) findViewById(R.id.myPointLeft).getLayoutParams();
		myPointLeft = myPointRL.width;
		iv_navi_current_point.measure(0, 0);
		// Half the natural width of the position marker, e.g. 40 px gives 20.
		myPointHalfWidth = iv_navi_current_point.getMeasuredWidth() / 2;

		btn_close_expandview = (ImageButton) findViewById(R.id.btn_close_expandview);
		ll_expandview_align = (LinearLayout) findViewById(R.id.ll_expandview_align);
		
		rightRl = (RelativeLayout.LayoutParams) ll_navi_right.getLayoutParams();
		topRl = (RelativeLayout.LayoutParams) ll_navi_top.getLayoutParams();
		midleRl = (RelativeLayout.LayoutParams) ll_navi_midle.getLayoutParams();
		adRl = (RelativeLayout.LayoutParams) ll_navi_ad.getLayoutParams();
		viewRl = (RelativeLayout.LayoutParams) ll_navi_view.getLayoutParams();
		// bottomRl and mapBottomRL come from the same view, so setting width and RIGHT_OF in
		// setViewOrientation changes one set of params.
		bottomRl = (RelativeLayout.LayoutParams) ll_map_bottom.getLayoutParams();
		alignRl = (RelativeLayout.LayoutParams) ll_expandview_align.getLayoutParams();
		expandRl = (RelativeLayout.LayoutParams) btn_close_expandview.getLayoutParams();
		tv_gps_notice = (TextView) findViewById(R.id.tv_gps_notice);
		gpsNoticeRL = (RelativeLayout.LayoutParams) tv_gps_notice.getLayoutParams();
		
		
		iv_navi_gpstest = (MNaviImageView) findViewById(R.id.iv_navi_gpstest);
		iv_navi_gpstest.setType(3);
		iv_navi_gpstest.setMapActivity(this);
		
		btn_map_aitalk = (ImageButton) findViewById(R.id.btn_map_aitalk);
		btn_map_aitalk.setOnClickListener(this);
		
		btn_close_expandview.setOnClickListener(this);
		btn_navi_north_icon.setOnClickListener(this);
		btn_map_gps_stateinfo.setOnClickListener(this);
		btn_map_tmc_manager.setOnClickListener(this);
		btn_map_view_route.setOnClickListener(this);
		btn_map_search.setOnClickListener(this);
		btn_map_nearby.setOnClickListener(this);
		btn_map_route.setOnClickListener(this);
		btn_map_service.setOnClickListener(this);
		btn_map_function.setOnClickListener(this);
		btn_map_callcenter.setOnClickListener(this);
		btn_zoomout.setOnClickListener(this);
		btn_zoomin.setOnClickListener(this);
		btn_prev.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		btn_view.setOnClickListener(this);
		iv_navi_turntype.setOnClickListener(this);
		btn_navi_currentroad.setOnClickListener(this);
		iv_view_back.setOnClickListener(this);

		layer_3d_ctl = findViewById(R.id.layer_3d_ctl);
		icon_3d_center = (ImageView) findViewById(R.id.icon_3d_center);
		icon_3d_up = (ImageView) findViewById(R.id.icon_3d_up);
		icon_3d_down = (ImageView) findViewById(R.id.icon_3d_down);
		icon_3d_left = (ImageView) findViewById(R.id.icon_3d_left);
		icon_3d_right = (ImageView) findViewById(R.id.icon_3d_right);
		layer_3d_ctl.setOnClickListener(this);

		// Index 0 to 3 goes left, up, right, down, and 4 is the center.
		icon_3d_center.setOnTouchListener(new TouchListener(4));
		icon_3d_left.setOnTouchListener(new TouchListener(0));
		icon_3d_up.setOnTouchListener(new TouchListener(1));
		icon_3d_right.setOnTouchListener(new TouchListener(2));
		icon_3d_down.setOnTouchListener(new TouchListener(3));
	}

	private void set3DCtlVisibility() {

		// Only the non-2.5D map hides the 3D control.
		if (!ResultContainer.b25DMap) {
			if (bViewRoute)
				layer_3d_ctl.setVisibility(View.GONE);
			else if (Configs.SETTINGS_MAPTYPE > 0 || ResultContainer.bLockMap) {
				if (layer_3d_ctl.getVisibility() == View.VISIBLE) {
					layer_3d_ctl.setVisibility(View.GONE);
					// Dropping message 4 keeps a pending message from acting on the hidden
					// control.
					m3DCtlHandler.removeMessages(4);
					// Rotation goes back to 0 only when no navigation is running.
					if (!bSimulationNavi && !bRealTimeNavi)
						setRotate(0);
				}
			}
		}
	}

	public void setRotate(final int rotate) {
		ResultContainer.mapRotate = rotate;
		MapbarJNI.getInstance(this).setRotate(rotate);
	}

	private void setAppTitle() {
		DebugManager.println("MMapActivity", "[P0]setAppTitle");
		// During simulated navigation the title stays as it is.
		if (!bSimulationNavi) {
			// map_action 0, or any value not listed, shows the app name.
			switch (map_action) {
			case 3:// 浏览地图
			case 17:// 浏览地图
				setTitle(R.string.title_view_map);
				break;
			case 4:// 查看路线
				setTitle(R.string.title_view_route_map);
				break;
			case 6:// 模拟导航
				setTitle(R.string.title_simulation);
				break;
			case 7:// 查看轨迹
				setTitle(R.string.title_view_track_map);
				break;
			case 11:// 公交搜索查看线路
				setTitle(R.string.title_bus_search_line);
				break;
			case 12:
			case 19:
				setTitle(R.string.title_bus_search_transfer);
				break;
			case 20: // 呼叫中心
				setTitle(R.string.title_service_getcenter);
				break;
			default:
				setTitle(R.string.app_name);
				break;
			}
			DebugManager.println("MMapActivity", "[P1]setAppTitle");
		}
	}
	
	private void setFunViewVisible() {
		ll_navi_top.setVisibility(View.GONE);
		ll_navi_left.setVisibility(View.GONE);
		ll_navi_midle.setVisibility(View.GONE);
		ll_navi_other.setVisibility(View.GONE);
	    // The weather panel is shown only once there is weather text.
	    if (tv_weather.getText().toString().length() > 0) {
			ll_navi_view.setVisibility(View.VISIBLE);
		}
		ll_navi_ad.setVisibility(View.VISIBLE);
		btn_map_callcenter.setVisibility(View.GONE);
		ll_navi_right.setVisibility(View.GONE);
		ll_map_bottom.setVisibility(View.GONE);
		btn_map_view_route.setVisibility(View.GONE);
	}
}
