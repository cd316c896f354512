package com.ellaza.android.navigation;

import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.ellaza.android.GpsInfo;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.SearchResult;
import com.ellaza.android.aitalk.MAitalkListener;
import com.ellaza.android.gps.GpsResultListener;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.map.GridManager;
import java.util.Vector;

public class MMapActivity extends MSubActivity implements                                                        
		View.OnClickListener,GpsResultListener,
		MAitalkListener
{

	// map mode
	public int map_action = 0;
	
	// camera icon id
	private int cameraIconId = 0;
	private int oldCameraIconId = 0;
	private int cameraDistance = 0;
	private int totalCameraDis = 0; // 区间测速的总距离
	private int tmpCameraDis = 0; // 前一个摄像距离

	private POIObject mTipPOIObject;
	private POIObject mCellTipPOIObject;
	private View.OnClickListener mTipListener;

	private LayoutInflater mInflater;
	private Menu mMenu;
	private MenuInflater mMenuInflater;
	private boolean bViewMap;
	private boolean bViewRoute;
	private int width,height;
	private long startUnLockTime;
	private SearchResult srFavorite;
	
	private Point monitorPos;	// 电子眼监控点
	//点位置
	int oldCursorLeft, oldCursorTop;
	private int oldCarTop, oldCarLeft, oldCarWidth, oldCarHeight;
	private int cursor_width, cursor_height;
	private RelativeLayout.LayoutParams carIconMainRL;
	private int car_width,car_height;
	private RelativeLayout.LayoutParams cursorRL;
	private SearchResult srUsefulAddr;
	private boolean bSimulationNavi = false;
	private boolean bRealTimeNavi = false;
	private int carOffset = 0;
	private boolean bShowTip = false;
	/**
	 * 摄象头图标
	 */
	private MNaviImageView iv_navi_camera_icon;
	/**
	 * 摄象头的旋转角度
	 */
	public int sweepAngle = 0;
	MNaviImageView iv_navi_gpstest;
	private MNaviImageView iv_map_cursor;
	private ViewGroup mTipOverLayer;
	private ViewGroup mOverLayer;

	/*
	 * 超时后隐藏功能按钮或重新锁定地图
	 */
	private void lockRunnable(){
		DebugManager.println("MMapActivity", "[P0]lockRunnable");
		if (!bViewMap) {
			if (ResultContainer.bLockMap) {
				// With the map locked, the function buttons hide 5 s after unlocking. With it
				// unlocked, the map locks again after 10 s. Nothing happens while bViewMap is set.
				if (System.currentTimeMillis() - startUnLockTime > 5000) {
					setFunVisibility(View.GONE);
				}
			} else {
				if (System.currentTimeMillis() - startUnLockTime > 10000) {
					lockMap(true);
				}
			}
		}
	}

	private void showAllPoint() {
		DebugManager.println("MMapActivity", "[P0]showAllPoint");
		// Every show method below adds new views on each call, so both layers must be emptied
		// first or icons would pile up. Call order sets drawing order, since later views sit on
		// top, which keeps tips above points.
		mOverLayer.removeAllViews();
		mTipOverLayer.removeAllViews();
		showFavoritePoint();
		showUsefulAddrPoint();
		showPoint();
		showOrigDescPoint();
		showMonitorPoint();
		showViaPoint();
		showTip();
		showCellTip();
		showCarPoint();
		showCursor();
		showGpsTest();
	}

	private void showUsefulAddrPoint() {
		DebugManager.println("MMapActivity", "[P0]showUsefulAddrPoint");
		if (srUsefulAddr == null) {
			return;
		}
		Vector<POIObject> vUsefulPois = srUsefulAddr.getPOIs();
		if (vUsefulPois == null || vUsefulPois.isEmpty()) {
			return ;
		}
		int size = vUsefulPois.size();
		for (int i = 0; i < size; i++) {
			POIObject mPoi = vUsefulPois.elementAt(i);
			if (!isAvailPoint(mPoi)) {
				// 判断点是否有效
				continue;
			}
			Point mPoint = MapbarJNI.getInstance(this).toImagePoint(mPoi.getLon(), mPoi.getLat());
			if (isOutScreen(mPoint)) {
				// 判断点是否在景中
				continue;
			}
			// 画点
			MNaviImageView iv_poi = new MNaviImageView(MMapActivity.this);
			iv_poi.setType(-1);
			iv_poi.setImageResource(formatIconID(mPoi.getFavID()));
			iv_poi.measure(0, 0);
			int poi_width = iv_poi.getMeasuredWidth();
			int poi_height = iv_poi.getMeasuredHeight();

			RelativeLayout.LayoutParams ml = new RelativeLayout.LayoutParams(poi_width, poi_height);
			// The icon is centred on the point. carOffset shifts every overlay vertically by the
			// same amount.
			ml.leftMargin = mPoint.x - poi_width / 2;
			ml.topMargin = mPoint.y - poi_height / 2 + carOffset;
			iv_poi.setLayoutParams(ml);
			mOverLayer.addView(iv_poi);
		}
	}

	private void showFavoritePoint() {
		DebugManager.println("MMapActivity", "[P0]showFavoritePoint");
		POIObject tmpPoi = null;
		if (srFavorite == null) {
			return ;
		}
		Vector<POIObject> vFavoritePois = srFavorite.getPOIs();
		if (vFavoritePois == null || vFavoritePois.isEmpty()) {
			return ;
		}

		for (int i = 0, size = vFavoritePois.size(); i < size; i++) {
			POIObject mPoi = vFavoritePois.elementAt(i);
			if (!isAvailPoint(mPoi)) {
				// 判断点是否有效
				continue;
			}
			Point mPoint = MapbarJNI.getInstance(this).toImagePoint(mPoi.getLon(), mPoi.getLat());
			if (isOutScreen(mPoint)) {
				// 判断点是否在景中
				continue;
			}
			// 画点
			MNaviImageView iv_poi = new MNaviImageView(this);
			iv_poi.setType(-1);
			iv_poi.setImageResource(R.drawable.me_myfav_icon);
			iv_poi.measure(0, 0);
			int poi_width = iv_poi.getMeasuredWidth();
			int poi_height = iv_poi.getMeasuredHeight();

			RelativeLayout.LayoutParams ml = new RelativeLayout.LayoutParams(poi_width, poi_height);
			ml.leftMargin = mPoint.x - poi_width / 2;
			ml.topMargin = mPoint.y - poi_height / 2 + carOffset;
			iv_poi.setLayoutParams(ml);
			mOverLayer.addView(iv_poi);
			
			if (!bShowTip) {
				// 判断选中点
				// 显示气泡
				mTipPOIObject = null;
				int tmpRec = 15;
				Point ctrPt = MapbarJNI.getInstance(this).getCursorPoint();
				Point tmpPt = MapbarJNI.getInstance(this).toImagePoint(ctrPt.x, ctrPt.y);
				int tmpX = tmpPt.x, tmpY = tmpPt.y;
				// The point counts as selected only if it lies strictly within 15 px of the cursor
				// on both axes. The loop keeps going, so the last matching favorite wins.
				// mTipPOIObject is cleared only when a favorite is drawn while bShowTip is false.
				if (tmpX - tmpRec < mPoint.x && tmpY - tmpRec < mPoint.y && tmpX + tmpRec > mPoint.x && tmpY + tmpRec > mPoint.y) {
					tmpPoi = mPoi;
				}
			}
		}
		if (tmpPoi != null) {
			mTipPOIObject = tmpPoi;
		}
	}

	/*
	 * 显示选中的点
	 */
	private void showPoint() {
		DebugManager.println("MMapActivity", "[P0]showPoint");
		if (ResultContainer.mPOIObject!=null 
				&& ResultContainer.mPOIObject.getFavID() == -1 
				&&!ResultContainer.is_Via_Point) {
			Point mPoint = MapbarJNI.getInstance(this).toImagePoint(
					ResultContainer.mPOIObject.getLon(), ResultContainer.mPOIObject.getLat());
			if(!isOutScreen(mPoint)){
				MNaviImageView iv_poi = new MNaviImageView(this);
				iv_poi.setType(-1);
				iv_poi.setImageResource(R.drawable.star_on);
				iv_poi.measure(0, 0);
				int poi_width = iv_poi.getMeasuredWidth();
				int poi_height = iv_poi.getMeasuredHeight();
				RelativeLayout.LayoutParams ml = new RelativeLayout.LayoutParams(poi_width, poi_height);
				ml.leftMargin = mPoint.x - poi_width / 2;
				ml.topMargin = mPoint.y - poi_height / 2 + carOffset;
				iv_poi.setLayoutParams(ml);
				mOverLayer.addView(iv_poi);
			}
		}
	}

	/**
	 * 用于清除菜单
	 */
	private void cleanMenu() {
		if (mMenuInflater != null) {
			mMenu.clear();
		}
	}

	/**
	 * 显示出发地和目的地
	 */
	private void showOrigDescPoint() {
		DebugManager.println("MMapActivity", "[P0]showOrigDescPoint");
		if (map_action == 20) {
			return;
		}
		/*
		 * 如果不是国内的GPS点(出发点和GPS点相同的情况不在此限制)画起点图标
		 */
		if (((GpsInfo.bCellConnected || !GpsInfo.bInCurrentCountry) 
				&& !bSimulationNavi /* 基站连接，不能在同一个国家 */
				&& ResultContainer.mOrigPoint != null) // 出发点存在
				|| (!bSimulationNavi
				&& !GpsInfo.bCellConnected
				&& !GpsInfo.mConnected 
				&& ResultContainer.mOrigPoint != null 
				&& ResultContainer.mCarPoint != null 
				&& (ResultContainer.mOrigPoint.getLon() != ResultContainer.mCarPoint.x || ResultContainer.mOrigPoint
								.getLat() != ResultContainer.mCarPoint.y)) // 出发点和GPS点不相同(非模拟导航)
				|| (bViewRoute && (ResultContainer.mOrigPoint != null
						|| ResultContainer.busLine_info!=null
						|| ResultContainer.busChange_itemInfo!=null))
		) {// 出发点存在
			Point orig = null;
			if(ResultContainer.mOrigPoint!=null)
			orig = ResultContainer.mOrigPoint.getPoint();
			// Later sources override earlier ones: the first point of a bus line replaces
			// mOrigPoint, and transfer info replaces both.
			if(ResultContainer.busLine_info!=null)
				orig = (Point) ResultContainer.busLine_info.getLatlons().elementAt(0);
			if(ResultContainer.busChange_itemInfo!=null)
				orig = ResultContainer.busChange_itemInfo.getOrig().getPoint();
			// A zero on either axis is treated as no point, and no flag is drawn.
			if (orig.x != 0 && orig.y != 0) {
				Point mPoint = MapbarJNI.getInstance(this).toImagePoint(orig.x, orig.y);
				if(!isOutScreen(mPoint)){
					MNaviImageView iv_poi = new MNaviImageView(this);
					iv_poi.setType(-1);
					iv_poi.setImageResource(R.drawable.ic_small_flag_orig);
					iv_poi.setId(R.drawable.ic_small_flag_orig);
					iv_poi.measure(0, 0);
					int poi_width = iv_poi.getMeasuredWidth();
					int poi_height = iv_poi.getMeasuredHeight();
					RelativeLayout.LayoutParams ml = new RelativeLayout.LayoutParams(poi_width, poi_height);
					// Flags are anchored near the pole: the bottom sits on the point and the left
					// edge is one fifth of the width to its left.
					ml.leftMargin = mPoint.x - poi_width / 5;
					ml.topMargin = mPoint.y - poi_height + carOffset;
					iv_poi.setLayoutParams(ml);
					mOverLayer.addView(iv_poi);
				}
			}
		}
		if (ResultContainer.mDecsPoint != null 
				|| ResultContainer.busLine_info!=null
				|| ResultContainer.busChange_itemInfo!=null) {
			Point decs = null;
			if(ResultContainer.mDecsPoint!=null)
				decs = ResultContainer.mDecsPoint.getPoint();
			if(ResultContainer.busLine_info!=null)
				decs = (Point) ResultContainer.busLine_info.getLatlons().elementAt(
						ResultContainer.busLine_info.getLatlons().size()-1);
			if(ResultContainer.busChange_itemInfo!=null)
				decs = ResultContainer.busChange_itemInfo.getDecs().getPoint();
			if (decs.x != 0 && decs.y != 0) {
				Point mPoint = MapbarJNI.getInstance(this).toImagePoint(decs.x, decs.y);
				if(!isOutScreen(mPoint)){ // 没有越出景区
					MNaviImageView iv_poi = new MNaviImageView(this);
					iv_poi.setType(-1);
					iv_poi.setImageResource(R.drawable.ic_small_flag_desc);
					iv_poi.setId(R.drawable.ic_small_flag_desc);
					iv_poi.measure(0, 0);
					int poi_width = iv_poi.getMeasuredWidth();
					int poi_height = iv_poi.getMeasuredHeight();
					RelativeLayout.LayoutParams ml = new RelativeLayout.LayoutParams(poi_width, poi_height);
					ml.leftMargin = mPoint.x - poi_width / 5;
					ml.topMargin = mPoint.y - poi_height + carOffset;
					iv_poi.setLayoutParams(ml);
					mOverLayer.addView(iv_poi);
				}
			}
		}
	}

	/**
	 * 显示电子眼
	 */
	private void showMonitorPoint() {
		DebugManager.println("MMapActivity", "[P0]showMonitorPoint");
		// When SETTINGS_CAMERA is 1 nothing here runs, so the camera icon keeps whatever
		// visibility it had.
		if (Configs.SETTINGS_CAMERA == 1) {
			return ;
		}
		if (bSimulationNavi || bRealTimeNavi) {
			if (monitorPos != null && monitorPos.x != 0 && monitorPos.y != 0) {
				showCameraIcon();
				Point mPoint = MapbarJNI.getInstance(this).toImagePoint(monitorPos.x, monitorPos.y);
				// 判断点是否在景中
				if (!isOutScreen(mPoint)) {
					MNaviImageView iv_poi = new MNaviImageView(this);
					iv_poi.setType(-1);
					iv_poi.setImageResource(R.drawable.ic_small_eye);
					iv_poi.measure(0, 0);
					int poi_width = iv_poi.getMeasuredWidth();
					int poi_height = iv_poi.getMeasuredHeight();
					RelativeLayout.LayoutParams ml = new RelativeLayout.LayoutParams(poi_width, poi_height);
					ml.leftMargin = mPoint.x - poi_width / 2;
					// The eye icon's bottom centre sits on the point.
					ml.topMargin = mPoint.y - poi_height + carOffset;
					iv_poi.setLayoutParams(ml);
					mOverLayer.addView(iv_poi);
				}
			}else {
				if (iv_navi_camera_icon.getVisibility() == View.VISIBLE) {// 隐藏摄象头图标
					iv_navi_camera_icon.setVisibility(View.GONE);
				}
			}

		} 
	}

	/**
	 * 显示摄象头图标并计算旋转角度
	 */
	private void showCameraIcon() {

		if (iv_navi_camera_icon.getVisibility() == View.GONE) {
			iv_navi_camera_icon.setVisibility(View.VISIBLE);
		}
		// A reading larger than the previous one is taken as the start of a new section, so the
		// total restarts from it. Otherwise the total keeps the section's starting distance.
		if (cameraDistance > tmpCameraDis) {
			totalCameraDis = cameraDistance; // 区间测速最大距离
		}
		tmpCameraDis = cameraDistance; // 当前距离
		int tmp = 0;
		if(totalCameraDis > 0){
			// Sweep grows from 0 toward 360 as the remaining distance shrinks. For example, total
			// 500 and current 125 give (500 - 125) * 360 / 500 = 270. Multiplying before dividing
			// keeps integer precision, and the total > 0 check avoids dividing by zero.
			tmp =(totalCameraDis - cameraDistance) * 360 / totalCameraDis;
		}
		sweepAngle = tmp;
		// The image reloads only when the id changes. cameraIconId indexes ResParamer.cameraIcons,
		// so it must stay within that array.
		if (oldCameraIconId != cameraIconId) {
			iv_navi_camera_icon.setImageResource(ResParamer.cameraIcons[cameraIconId]);
			oldCameraIconId = cameraIconId;
		}
	}

	private void showTip() {
		showTip(mTipPOIObject, null, mTipListener, 0);
	}

	private void showTip(POIObject mPoi, Animation animation, View.OnClickListener listener, int type) {
		if (mPoi == null) {
			return;
		}
		Point mPoint = MapbarJNI.getInstance(this).toImagePoint(mPoi.getLon(), mPoi.getLat());
		// Tips are shown only for points at least 31 px from the right edge.
		if (!isOutScreen(mPoint) && mPoint.x <= width - 31) {
			View tipView = mInflater.inflate(R.layout.layer_tooltip, null);
			String address = mPoi.getAddress();
			// Type 1 shows couponTitle in the address line. An empty address hides the line
			// instead.
			if (type == 1) {
				address = mPoi.couponTitle;
			}
			TextView tv_title = (TextView) tipView.findViewById(R.id.tip_title);
			tv_title.setText(mPoi.getName());
			TextView tv_addr = (TextView) tipView.findViewById(R.id.tip_address);
			if (address.length() > 0) {
				tv_addr.setText(address);
			} else {
				tv_addr.setVisibility(View.GONE);
			}
			tipView.measure(0, 0);
			int tip_width = tipView.getMeasuredWidth();
			int tip_height = tipView.getMeasuredHeight();
			if (tip_width / 2 + mPoint.x > width) {
				// The tip is centred on the point, so if it would pass the right edge it is
				// narrowed to end exactly at the edge. For example, width 480 and x 400 give a
				// width of 160 and a left margin of 320. A tip 20 px wide or less is not shown.
				tip_width = (width - mPoint.x) * 2;
				if (tip_width <= 20) {
					return;
				}
			}
			RelativeLayout.LayoutParams ml1 = new RelativeLayout.LayoutParams(tip_width, tip_height);
			ml1.leftMargin = mPoint.x - tip_width / 2;
			ml1.topMargin = mPoint.y - tip_height + carOffset;
			tipView.setLayoutParams(ml1);

			mTipOverLayer.addView(tipView);
			if (animation != null) {
				tipView.startAnimation(animation);
			}
			if (listener != null) {
				tipView.setOnClickListener(listener);
			}

		}
	}

	private void showCellTip() {
		showCellTip(mCellTipPOIObject);
	}

	private void showCellTip(POIObject mPoi) {
		if (mPoi == null) {
			return;
		}
		Point mPoint = MapbarJNI.getInstance(this).toImagePoint(mPoi.getLon(), mPoi.getLat());
		if (!isOutScreen(mPoint) && mPoint.x <= width - 31) {
			View tipView = mInflater.inflate(R.layout.layer_tooltip, null);
			TextView tv_title = (TextView) tipView.findViewById(R.id.tip_title);
			tv_title.setText(mPoi.getName());
			TextView tv_addr = (TextView) tipView.findViewById(R.id.tip_address);
			tv_addr.setText(mPoi.getAddress());
			tipView.measure(0, 0);
			int tip_width = tipView.getMeasuredWidth();
			int tip_height = tipView.getMeasuredHeight();
			if (tip_width / 2 + mPoint.x > width) {
				tip_width = (width - mPoint.x) * 2;
				if (tip_width <= 20) {
					return;
				}
			}
			RelativeLayout.LayoutParams ml1 = new RelativeLayout.LayoutParams(tip_width, tip_height);
			ml1.leftMargin = mPoint.x - tip_width / 2;
			ml1.topMargin = mPoint.y - tip_height + carOffset;
			tipView.setLayoutParams(ml1);
			mTipOverLayer.addView(tipView);
		}
	}

	/**
	 * 显示车标
	 */
	private void showCarPoint() {
		DebugManager.println("MMapActivity", "[P0]showCarPoint");
		if (bViewRoute) {
			return;
		}
		Point pt = ResultContainer.mCarPoint;
		int carLeft, carTop;
		if (pt != null) {
			if (!ResultContainer.bLockMap) {
				pt = MapbarJNI.
				getInstance(this).toImagePoint(pt.x, pt.y);
				carLeft = pt.x;
				carTop = pt.y;
			} else {
				// On a locked map the car stays at screen centre plus the map view offset. With no
				// car point, it sits at plain centre.
				carLeft = width / 2 + ResultContainer.MAPVIEW_OFFSET_X;
				carTop = height / 2 + ResultContainer.MAPVIEW_OFFSET_Y;
			}
		} else {
			carLeft = width / 2;
			carTop = height / 2;
		}
		// The car is repositioned only when its position or icon size has changed since the last
		// call.
		if (carLeft != oldCarLeft || carTop != oldCarTop || car_width != oldCarWidth || car_height != oldCarHeight) {
			setCarPosition(carLeft, carTop);
			oldCarLeft = carLeft;
			oldCarTop = carTop;
			oldCarWidth = car_width;
			oldCarHeight = car_height;
		}
	}

	private void setCarPosition(int carLeft, int carTop) {
		DebugManager.println("MMapActivity", "[P0]setCarPosition");
		if (Configs.SETTINGS_MAPTYPE == 0 
				&& !bViewRoute 
				&& !ResultContainer.b25DMap) {
			// Visibility is tested a quarter of the icon height above its centre.
			if (isOutScreen(new Point(carLeft, carTop - car_height / 4))) {
				setCarVisibility(View.GONE);
			} else {
				setCarVisibility(View.VISIBLE);
			}
		} else {
			setCarVisibility(View.VISIBLE);
		}
		
		carIconMainRL.leftMargin = carLeft - car_width / 2;
		carIconMainRL.topMargin = carTop - car_height / 2 + carOffset;
	}

	/**
	 * 显示GPS点
	 */
	private void showGpsTest() {
		if(ResultContainer.bGPSDebug){
			// The test marker is hidden first and shown again only when GPS or cell is connected
			// and the point is on screen. Its existing layout params are changed in place.
			iv_navi_gpstest.setVisibility(View.GONE);
			if (GpsInfo.mConnected || GpsInfo.bCellConnected) {
				Point pt = MapbarJNI.getInstance(this).getImagePoint(new Point(GpsInfo.mLongitude, GpsInfo.mLatitude));
				if (!isOutScreen(pt)) {
					iv_navi_gpstest.setVisibility(View.VISIBLE);
					iv_navi_gpstest.measure(0, 0);
					int gpstest_width = iv_navi_gpstest.getMeasuredWidth();
					int gpstest_height = iv_navi_gpstest.getMeasuredHeight();
					RelativeLayout.LayoutParams gpstestRL = (RelativeLayout.LayoutParams) iv_navi_gpstest.getLayoutParams();
					gpstestRL.leftMargin = pt.x - gpstest_width / 2;
					gpstestRL.topMargin = pt.y - gpstest_height / 2 + carOffset;
				}
			}
		}
	}

	/*
	 * 光标 
	 */
	private void showCursor() {
		DebugManager.println("MMapActivity", "[P0]showCursor");
		// While navigating with the map locked, the cursor is left untouched. In every other case
		// setCtrPointAddr runs, even when the lock check below then returns.
		if ((bSimulationNavi || bRealTimeNavi) && ResultContainer.bLockMap) {
			return;
		} else {
			setCtrPointAddr(true);
		}
		if(ResultContainer.bLockMap) {
			return;
		}
		Point pt = ResultContainer.mCarPoint;
		if(null == pt) {
			return;
		}
		// The default puts the cursor half the status and title bar height above centre. The 2D
		// map outside route view uses MAPVIEW_OFFSET_Y instead, and the 2.5D map shifts it
		// further.
		int tmp = -Configs.HEIGHT_STATEBAR_TITLEBAR / 2;
		if(Configs.SETTINGS_MAPTYPE == 0 && !bViewRoute) 
		{
			tmp = ResultContainer.MAPVIEW_OFFSET_Y;
		} 
		if(ResultContainer.b25DMap){
			tmp -= ResultContainer.offsetDiff_on25DType;
		}
		int cursorLeft = width / 2, cursorTop = height / 2 + tmp;
		// Margins are rewritten only when the cursor centre moves.
		if (cursorLeft != oldCursorLeft || cursorTop != oldCursorTop) {
			oldCursorLeft = cursorLeft;
			oldCursorTop = cursorTop;
			cursorRL.leftMargin = cursorLeft - cursor_width / 2;
			cursorRL.topMargin = cursorTop - cursor_height / 2;
		}
		pt = MapbarJNI.getInstance(this).toImagePoint(pt.x, pt.y);
		Point pt1 = new Point(cursorLeft, cursorTop);
		double x1 = (pt.x - pt1.x), y1 = (pt.y - pt1.y);
		// The cursor hides when the car is within 20 px of it on both axes. Otherwise the angle
		// from cursor to car is stored for later use.
		if (-20 < x1 && 20 > x1 && -20 < y1 && 20 > y1) {
			iv_map_cursor.setVisibility(View.GONE);
		} else {
			iv_map_cursor.setVisibility(View.VISIBLE);
			// /得到光标的角度
			int angle = (int) GridManager.toAngle(pt1.x, pt1.y, pt.x, pt.y);
			ResultContainer.cursorAngle = angle;
		}
	}

	public int getCursorHalf() {
		return cursor_width / 2;
	}

	/**
	 * Returns the point at distance r from pt, to its right, along a line of slope -sin(angle) in
	 * screen coordinates. For example, angle 0 gives (pt.x + r, pt.y).
	 */
	public Point toAngle(Point pt, int angle, int r) {
		double dt = Math.sin(angle), x, y;
		double x1 = pt.x, y1 = pt.y;
		x = Math.sqrt((r * r * 1.0) / ((dt * dt + 1))) + x1;
		y = y1 - (x - x1) * dt;
		return new Point((int) x, (int) y);
	}

	// 保存地图参数

	private void saveMapParameter() {
		ResultContainer.ctrPoint = MapbarJNI.getInstance(this).getCursorPoint();
		ResultContainer.zoomLevel = MapbarJNI.getInstance(this).getZoomLevel();
		ResultContainer.mapRotate = MapbarJNI.getInstance(this).getRotate();
	}
}
