package com.ellaza.android.navigation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.RouteResultEx;
import com.ellaza.android.SearchResult;
import com.ellaza.android.aitalk.MAitalkListener;
import com.ellaza.android.gps.GpsResultListener;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.navigation.datamodel.DataAnalysis;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.NaviHttpHandler;
import java.util.Vector;

public class MMapActivity extends MSubActivity implements View.OnClickListener, GpsResultListener, MAitalkListener {

    // handler
    private Handler mHandler;
    // map action
    public int map_action = 0;

    private boolean bHaveRoute = false;
    private boolean bSimulationNavi = false;
    private boolean bRealTimeNavi = false;
    // points
    private SearchResult srFavorite = null;
    private SearchResult srUsefulAddr = null;
    private String[] routes;
    // Internet
    private NaviHttpHandler http;
    // interface

    private ViewGroup mOverLayer;
    private ViewGroup mTipOverLayer;

    private MapView mMapView;
    private View ll_navi_car_icon_main;
    private MNaviImageView iv_navi_car_icon;

    private MNaviImageView iv_map_cursor;
    private RelativeLayout.LayoutParams cursorRL;
    private int cursor_width;
    private int cursor_height;

    private TextView tv_weather;
    private Button btn_map_route;
    private boolean bViewRoute = false;
    private boolean[] isNotAvailVias;

    private TextView ll_navi_top;
    private TextView tv_navi_totaldistance;
    private TextView tv_navi_retimes;
    private ImageView iv_navi_turntype;
    private TextView tv_navi_distanceremain;

    private View ll_navi_left;
    private LinearLayout ll_navi_highwayguide;
    private View ll_navi_midle;
    private LinearLayout ll_navi_other;
    private MNaviImageButton btn_navi_north_icon;
    private TextView tv_3d;
    private LinearLayout ll_navi_right;
    private LinearLayout ll_navi_view;
    private LinearLayout ll_navi_ad;
    // route info
    private RouteResultEx mRouteResultEx;
    private Vector<POIObject> viaPois;// 原始途经点
    private ImageButton btn_map_tmc_manager;
    private ImageView btn_map_view_route;
    private RelativeLayout rl_map_gps_stateinfo;
    private long startUnLockTime;
    private int myPointLeft;// 当前已完成路径
    private int myPointHalfWidth;
    private RelativeLayout.LayoutParams wayCurRL;// 当前已完成路径

    private RelativeLayout.LayoutParams carIconMainRL;
    private RelativeLayout.LayoutParams myCurRL;
    private boolean oldLockMap;

    /**
     * description：初始化控件
     */
    private void initView() {
        DebugManager.println("MMapActivity", "[P0]initView");
        // mapview
        mMapView = (MapView) findViewById(R.id.map_controller_mapview);
        mOverLayer = (ViewGroup) findViewById(R.id.overlayer);
        mTipOverLayer = (ViewGroup) findViewById(R.id.tipOverlayer);
        // cursor and cursor info
        ll_navi_car_icon_main = findViewById(R.id.ll_navi_car_icon_main);
        iv_navi_car_icon = (MNaviImageView) findViewById(R.id.iv_navi_car_icon);
        iv_navi_car_icon.setType(0);
        iv_navi_car_icon.setMapActivity(this);

        carIconMainRL = (RelativeLayout.LayoutParams) ll_navi_car_icon_main.getLayoutParams();
        setCarBackground();
        mMapView.setMapActivity(this);
        mMapView.setMapSize(ResultContainer.SCREEN_WIDTH, ResultContainer.SCREEN_HEIGHT);
        mMapView.setGestureDetector();
        MapbarJNI.getInstance(this).setAntialised(true);

        iv_map_cursor = (MNaviImageView) findViewById(R.id.iv_map_cursor);
        iv_map_cursor.setType(1);
        iv_map_cursor.setMapActivity(this);
        cursorRL = (RelativeLayout.LayoutParams) iv_map_cursor.getLayoutParams();
        // measure(0, 0) passes UNSPECIFIED for both sides, so the stored size is the cursor's
        // natural size before any layout pass.
        iv_map_cursor.measure(0, 0);
        cursor_width = iv_map_cursor.getMeasuredWidth();
        cursor_height = iv_map_cursor.getMeasuredHeight();
    }

    /**
     * description：TMC 连接提示
     */
    public void showTMCDialog(final String url, final int id, final String method, final byte[] postData) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String promptStr = getString(R.string.tmc_connect_prompt);
        builder.setMessage(promptStr);
        builder.setPositiveButton(getString(R.string.button_text_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

                // Each confirmation counts one more connection attempt, then sends the request
                // with the url, id, method and body passed in.
                TMCSettingActivity.CONNECT_TIME++;
                MapbarJNI.getInstance(MMapActivity.this).requestHttp(url, id, method, postData);

            }

        });
        // Cancelling with the back key and pressing the negative button turn TMC off the same way,
        // so the saved state and the button icon stay in step.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                cancleTMC();
                setTmcBtnBackground(false);
            }
        });
        builder.setNegativeButton(getString(R.string.button_text_disclaimer_cancle),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        cancleTMC();

                        setTmcBtnBackground(false);
                    }
                });
        builder.show();
    }

    /**
     * Both the open state and the prompt are stored as off. TMC is then stopped and restarted with
     * the stored open state and refresh frequency, so the engine follows the saved settings.
     */
    private void cancleTMC() {
        TMCSettingActivity.setTmcOpenState(false, MMapActivity.this);
        TMCSettingActivity.setTmcOpenPrompt(false, MMapActivity.this);
        MapbarJNI.getInstance(MMapActivity.this).stop_TMC();
        MapbarJNI.getInstance(MMapActivity.this).start_TMC(
                TMCSettingActivity.isTmcOpen(MMapActivity.this), true,
                TMCSettingActivity.getRefreshFrequence(MMapActivity.this));
    }

    /**
     * description：获得收藏点数据
     */
    private void readCollectionData() {
        DebugManager.println("MMapActivity", "[P0]readCollectionData");
        srFavorite = MapbarJNI.getInstance(this).getFavorite();
        readUsefulAdd();
    }

    /**
     * description：获得常用点
     */
    private void readUsefulAdd() {
        // Reset first, so a count of zero leaves srUsefulAddr null rather than holding an older
        // list.
        srUsefulAddr = null;
        int useFulAddrNum = MapbarJNI.getInstance(this).getUseFulAddrCount();
        if (useFulAddrNum > 0) {
            Vector<POIObject> vPois = new Vector<POIObject>();
            for (int i = 0; i < useFulAddrNum; i++) {
                POIObject mPoi = MapbarJNI.getInstance(this).getUseFulAddrItem(i);
                // A null item is replaced by an empty POIObject, so the vector size always equals
                // the count passed to SearchResult.
                if (mPoi == null) {
                    mPoi = new POIObject();
                }
                vPois.addElement(mPoi);
            }
            srUsefulAddr = new SearchResult(useFulAddrNum, vPois);
        }
    }

    /**
     * description：获得终端配置
     */
    private void readTermData() {
        DebugManager.println("MMapActivity", "[P0]readTermData");
        routes = getResources().getStringArray(R.array.settings_list_routes);
    }

    /**
     * description：初始化地图参数
     */
    private void initMapParameter() {
        DebugManager.println("MMapActivity", "[P0]initMapParameter");
        // check curr point
        if (!isAvailPoint(ResultContainer.mCarPoint)) {
            if (isAvailPoint(ResultContainer.mOrigPoint)) {
                ResultContainer.mCarPoint = ResultContainer.mOrigPoint.getPoint();
            } else {
                ResultContainer.mCarPoint = MapbarJNI.getInstance(this).getCursorPoint();

            }
        }
        // check zoom level
        if (ResultContainer.zoomLevel == -1) {
            ResultContainer.zoomLevel = MapbarJNI.getInstance(this).getZoomLevel();
        }
    }

    private boolean isAvailPoint(Point pt) {
        // A point counts as set only when both coordinates are non-zero. Null, or zero on either
        // axis, counts as unset.
        return pt == null ? false : (pt.x != 0 && pt.y != 0);
    }

    /**
     * description：初始化路径信息
     */
    private void initRouteInfo() {
        DebugManager.println("MMapActivity", "[P0]initRouteInfo");
        isNotAvailVias = new boolean[3];
        viaPois = null;
        mRouteResultEx = MapbarJNI.getInstance(this).getCurrentRoute();
        if (mRouteResultEx != null) {
            if (mRouteResultEx.startPos != null) {
                // 设计 当前位置 名字
                String name = mRouteResultEx.startPos.getName();
                String str = getString(R.string.default_text_position);
                // Only a start named with the default position text, or with an empty name, is
                // renamed to the nearest POI. The route's start object is changed in place, so
                // mOrigPoint gets the new name too. A null name, or no nearby POI, leaves the name
                // as it is.
                if (name != null && (str.equals(name) || name.equals(""))) {
                    POIObject tmpPoi = ResultContainer.getNearbyPoint(this, new Point(mRouteResultEx.startPos.getLon(),
                            mRouteResultEx.startPos.getLat()));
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
            // Without a route the destination is cleared, except for actions 10 and 5. Those
            // compute a route in checkAction and still need the chosen destination.
            if (map_action != 10 && map_action != 5) {
                ResultContainer.mDecsPoint = null;
            }
            bHaveRoute = false;
        }
        // 设计 路线的按钮显示
        if (!bHaveRoute) {// 没有路线
            // 显示 --地图浏览
            btn_map_route.setVisibility(View.GONE);
            showNaviInfo(false);
        } else { // 有路线
            // 显示 --查看路线
            btn_map_route.setVisibility(View.VISIBLE);
            // get via info
            getViaPoint();
            // show info( turn type...)
            showNaviInfo(true);
        }
    }

    /**
     * description：获得途经点数据
     */
    private void getViaPoint() {
        viaPois = null;
        int num = MapbarJNI.getInstance(this).getDestinationNum();
        // The destination list runs origin, via points, end. Via points are the entries strictly
        // between the first and last, so with num 4 the loop reads indices 1 and 2. With two or
        // fewer entries the loop never runs and viaPois stays null.
        if (num > 2) {
            viaPois = new Vector<POIObject>();
        }
        for (int i = 1; i < num - 1; i++) {
            POIObject mPoi = MapbarJNI.getInstance(this).getRoutePoint(i);
            viaPois.addElement(mPoi);
        }
    }

    /**
     * description：开始动画
     * 
     * @param animation
     */
    protected void startAnimation(AnimationDrawable animation) {
        // Starting an animation that is already running, or is null, does nothing.
        if (animation == null || animation.isRunning()) {
            return;
        }
        animation.run();
    }

    /**
     * description：停止动画
     * 
     * @param animation
     */
    protected void stopAnimation(AnimationDrawable animation) {
        // Stopping an animation that is not running, or is null, does nothing.
        if (animation == null || !animation.isRunning()) {
            return;
        }
        animation.stop();
    }

    /**
     * description：显示或隐藏导航信息
     * 
     * @param bShow
     */
    private void showNaviInfo(boolean bShow) {
        DebugManager.println("MMapActivity", "[P0]showNaviInfo");
        if (bShow && mRouteResultEx != null) {
            setViaPointInfo();
            // 真实/模拟导航判断当前是否为锁定状态
            if ((bSimulationNavi || bRealTimeNavi) && ResultContainer.bLockMap) {
                ll_navi_top.setVisibility(View.VISIBLE);
                // The left panel is shown only when no highway guide views are present, so the two
                // never appear together.
                if (ll_navi_highwayguide.getChildCount() == 0) {
                    ll_navi_left.setVisibility(View.VISIBLE);
                }
                ll_navi_midle.setVisibility(View.VISIBLE);
                ll_navi_other.setVisibility(View.VISIBLE);
                ll_navi_view.setVisibility(View.GONE);
                ll_navi_ad.setVisibility(View.GONE);
                btn_map_tmc_manager.setVisibility(View.GONE);
                rl_map_gps_stateinfo.setVisibility(View.GONE);
            }
            ll_navi_top.setText(com.ellaza.android.tools.Utils.formatStr(mRouteResultEx.endPos.getName()));
            tv_navi_totaldistance.setText(MapNaviUtils.formatKM(mRouteResultEx.nTotalDistance));
            tv_navi_retimes.setText(com.ellaza.android.tools.Utils.formatTime(mRouteResultEx.nTotalTime));
            // turnType indexes ResParamer.turnIcons, so any value outside 0..30 is forced to 0
            // before the lookup. That array needs at least 31 entries. Type 0 also leaves the
            // remaining distance blank.
            if (mRouteResultEx.turnType > 30 || mRouteResultEx.turnType < 0) {
                mRouteResultEx.turnType = 0;
            }
            iv_navi_turntype.setImageResource(ResParamer.turnIcons[mRouteResultEx.turnType]);
            if (mRouteResultEx.turnType == 0) {
                tv_navi_distanceremain.setText("");
            } else {
                tv_navi_distanceremain.setText(MapNaviUtils.formatKM(mRouteResultEx.distanceRemain));
            }
        } else {
            ll_navi_top.setVisibility(View.GONE);
            ll_navi_left.setVisibility(View.GONE);
            ll_navi_midle.setVisibility(View.GONE);
            ll_navi_other.setVisibility(View.GONE);
            // The weather panel appears only when weather text is present.
            if (tv_weather.getText().toString().length() > 0) {
                ll_navi_view.setVisibility(View.VISIBLE);
            }
            ll_navi_ad.setVisibility(View.VISIBLE);
            if (ResultContainer.bFullFunction) {
                btn_map_tmc_manager.setVisibility(View.VISIBLE);
            }
            rl_map_gps_stateinfo.setVisibility(View.VISIBLE);
        }
    }

    private void setViaPointInfo() {
        // The via progress layout is applied only when a route exists.
        if (mRouteResultEx != null) {
            myCurRL.leftMargin = myPointLeft;
            wayCurRL.width = myPointHalfWidth;
        }
    }

    private boolean isNotSetMapParameter() {
        // For these actions the center and zoom are not reset from ResultContainer, neither in
        // setMapParameter nor when the map is locked.
        return map_action == 4 || map_action == 11
                || map_action == 12 || map_action == 19
                || map_action == 18 || map_action == 20;
    }

    private void setMapParameter() {
        DebugManager.println("MMapActivity", "[P0]setMapParameter");
        if (!isNotSetMapParameter()) {
            // set center&zoom level
            if (ResultContainer.zoomLevel != -1) {
                setZoomLevel(ResultContainer.zoomLevel);
            }
            // A stored ctrPoint takes priority over the car point as the map center.
            if (ResultContainer.ctrPoint != null) {
                setCenterToCursor(ResultContainer.ctrPoint);
            } else {
                setCenter(ResultContainer.mCarPoint);
            }
        }
        // set rotate
        setRotate(ResultContainer.mapRotate);
        // set motif
        MapbarJNI.getInstance(this).setDayNightMode(Configs.SETTINGS_DAYTYPE);
        // set 3D
        if (Configs.SETTINGS_MAPTYPE == 0) {
            MapbarJNI.getInstance(this).enable3D(true);
            setElevation(ResultContainer.mapElevation);
        } else {
            MapbarJNI.getInstance(this).enable3D(false);
        }
        // set car icon
        setCarIcon();
        // set sound
        if (Configs.SETTINGS_NAVI_SOUND == 0) {
            setSoundEnable(true);
        } else {
            setSoundEnable(false);
        }
        if (Configs.SETTINGS_MAPTYPE == 2) {
            btn_navi_north_icon.setImageResource(R.drawable.me_compass);
        } else if (Configs.SETTINGS_MAPTYPE == 0) {
            btn_navi_north_icon.setImageResource(R.drawable.me_compass_3d);
            tv_3d.setVisibility(View.VISIBLE);
        } else {
            btn_navi_north_icon.setImageResource(R.drawable.compass_es0);
        }
        // set scale
        setMapScale();
        // tmc set
        setTmcBtnBackground(TMCSettingActivity.isTmcOpen(this));
        // Only language type 0 enables native TTS. Its second flag is true only for the
        // full-function build.
        if (Configs.SETTINGS_LANGUAGE_TYPE == 0) {
            if (ResultContainer.bFullFunction) {
                MapbarJNI.getInstance(this).enableNativeTTS(true, true);
            } else {
                MapbarJNI.getInstance(this).enableNativeTTS(true, false);
            }
        } else {
            MapbarJNI.getInstance(this).enableNativeTTS(false, false);
        }
    }

    private void setTmcBtnBackground(boolean bOpen) {
        if (bOpen) {
            btn_map_tmc_manager.setBackgroundResource(R.drawable.tmc_bg);
        } else {
            btn_map_tmc_manager.setBackgroundResource(R.drawable.tmc_close_bg);
        }
    }

    private void showAlert(final View view, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.button_text_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // alertNet is cleared before the same view's click is replayed, so the replayed
                // click runs with the flag off.
                ResultContainer.alertNet = false;
                MMapActivity.this.onClick(view);
            }
        });
        builder.setNegativeButton(getString(R.string.button_text_cancle), null);
        // While the dialog is showing, the volume keys adjust the music stream.
        builder.show().setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * description：检查用户操作动作
     */
    public void checkAction() {
        DebugManager.println("MMapActivity", "[P0]checkAction");
        switch (map_action) {
        case 1:// 1, Select Destination Point
            // Actions 1, 2, 5, 6 and 10 reset map_action to 0, so they run only once. The viewing
            // actions keep map_action and first save the current lock state in oldLockMap.
            map_action = 0;
            if (ResultContainer.mPOIObject != null) {
                setDecsPoint(ResultContainer.mPOIObject);
                ResultContainer.mPOIObject = null;
            }
            break;
        case 2:// 2, Select Origin Point
            map_action = 0;
            if (ResultContainer.mPOIObject != null) {
                setOrigPoint(ResultContainer.mPOIObject);
                ResultContainer.mPOIObject = null;
            }
            break;
        case 3:// 3, View Map
            viewMap();
            break;
        case 4:// 4, view route
            oldLockMap = ResultContainer.bLockMap;
            viewRoute(false);
            break;
        case 5:// 5, Calc Route
            map_action = 0;
            startRoute();
            ResultContainer.mPOIObject = null;
            break;
        case 6:// 6, Route Page
            map_action = 0;
            // The route page is reached through handler message 11 after 200 ms, not by a direct
            // call.
            mHandler.sendEmptyMessageDelayed(11, 200);
            break;
        case 7:// 7, View Track
            oldLockMap = ResultContainer.bLockMap;
            viewTrack();
            break;
        case 10:// 10, total route
            map_action = 0;
            sumRoute();
            ResultContainer.mPOIObject = null;
            break;
        case 11:// 11, bus line
            oldLockMap = ResultContainer.bLockMap;
            viewBusLine();
            break;
        case 12:// 12, bus path
            oldLockMap = ResultContainer.bLockMap;
            viewBusPath(false);
            break;
        case 16:// 16, TMC road
            oldLockMap = ResultContainer.bLockMap;
            viewTmcRoad();
            break;
        case 17:// 17, via point
            viewViaPoint();
            break;
        case 18:// 18, view route with tip
            oldLockMap = ResultContainer.bLockMap;
            viewRoute(true);
            break;
        case 19:// 19, bus path with tip
            oldLockMap = ResultContainer.bLockMap;
            viewBusPath(true);
            break;
        case 20:// 20, map point
            oldLockMap = ResultContainer.bLockMap;
            getMapPoint();
            break;
        case 21:// 21, contacts search
            contactsSearch();
            break;
        default:// 0, default action
            // 设计 Default Action
            if (Configs.SETTINGS_ROUTE != Configs.SETTINGS_ROUTE_TEMP) {
                Configs.SETTINGS_ROUTE = Configs.SETTINGS_ROUTE_TEMP;
                SettingsUtils.updateState(this, 0, Configs.SETTINGS_ROUTE_TEMP, 0);
                // 设计 路线重新计算
                if (bHaveRoute) {
                    startRoute();
                }
            }
            break;
        }
    }

    /**
     * description：联系人搜索
     */
    private void contactsSearch() {
        DebugManager.println("MMapActivity", "[P0]contactsSearch");
        // Nothing happens, and no dialog is shown, unless both the city and the address are set.
        if (ResultContainer.contacts_searchCityName != null && ResultContainer.contacts_searchAddress != null) {
            showContactsSearchDialog();
            final String address = ResultContainer.contacts_searchAddress;
            StringBuffer url = new StringBuffer();
            String urlPrefix = "http://maps-api.example/";
            url.append(urlPrefix).append("search/?gb=02&").append("&tp=1&ch=UTF-8&fd=2");
            url.append("&pn=1&rn=100");
            url.append("&ct=").append(DataAnalysis.encodeUTF8(ResultContainer.contacts_searchCityName));
            url.append("&q=").append(DataAnalysis.encodeUTF8(ResultContainer.contacts_searchAddress));
            url.append("&mg=1");

            NaviHttpHandler http = new NaviHttpHandler(this);
            http.setRequest(url.toString(), HttpHandler.HttpRequestType.POST);

            http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

                @Override
                public void onResponse(int responseCode, String responseStatusLine, byte[] data) {
                    // The response is used only when dismissProgressDialog returns true. Message
                    // 18 carries the result: 0 for no data, 1 for no matches, 2 for results. A
                    // single match becomes mPOIObject, with the returned name moved into the
                    // address and the searched address used as the name. Several matches are
                    // stored as the network result list.
                    if (dismissProgressDialog()) {
                        int resultCode = 0;
                        if (data != null) {
                            // The response bytes are decoded with the platform default charset.
                            Vector<POIObject> pois = DataAnalysis.getREQ_CONTACTS_SEARCH(new String(data));
                            if (pois != null && pois.size() > 0) {
                                if (pois.size() == 1) {
                                    POIObject poi = pois.elementAt(0);
                                    poi.setAddress(poi.getName());
                                    poi.setName(address);
                                    ResultContainer.mPOIObject = poi;
                                } else {
                                    ResultContainer.search_result_vPois_byNet = pois;
                                }
                                resultCode = 2;// 跳转搜索列表
                            } else {
                                resultCode = 1;
                            }
                        }
                        Message msg = mHandler.obtainMessage();
                        msg.what = 18;
                        msg.arg1 = resultCode;
                        mHandler.sendMessage(msg);
                    }
                }
            });
            http.execute(url.toString());
            ResultContainer.destroyAll();
        }
    }

    private void showContactsSearchDialog() {
        dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.dialog_message24));
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent evnet) {
                boolean result = false;
                // The search key is consumed while the dialog is open. The back key cancels the
                // request held in the http field and is not consumed, so the dialog still handles
                // it.
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    result = true;
                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (http != null) {
                        http.cancel(true);
                    }
                }
                return result;// 是否停止事件继续传播
            }
        });
        dialog.show();
    }

    /**
     * description：锁定屏幕时需要隐藏的隐藏的功能，解锁屏幕时需要显示图标
     * 
     * @param bLock
     */
    private void lockMap(boolean bLock) {
        DebugManager.println("MMapActivity", "[P0]lockMap");
        // Records the time of every lock or unlock, whichever way it goes.
        startUnLockTime = System.currentTimeMillis();
        if (bLock) {
            // Locking re-centers on the car unless the current action is one of those excluded by
            // isNotSetMapParameter.
            if (!isNotSetMapParameter()) {
                setCenter(ResultContainer.mCarPoint);
            }
            // 浏览路线
            btn_map_view_route.setVisibility(View.GONE);
            // map cursor
            iv_map_cursor.setVisibility(View.GONE);
            // option choose buttons
            setOptionVisibility(View.GONE);
            // 非导航状态
            if (!bSimulationNavi && !bRealTimeNavi) {
                // navi info
                ll_navi_top.setVisibility(View.GONE);
                ll_navi_left.setVisibility(View.GONE);
                ll_navi_midle.setVisibility(View.GONE);
                ll_navi_other.setVisibility(View.GONE);
                // 设计 是否高级版
                if (ResultContainer.bFullFunction) {
                    btn_map_tmc_manager.setVisibility(View.VISIBLE);
                }
                rl_map_gps_stateinfo.setVisibility(View.VISIBLE);
                // 设计 是否有天气信息
                if (tv_weather.getText().toString().length() > 0) {
                    ll_navi_view.setVisibility(View.VISIBLE);
                }
                // 显示 广告
                ll_navi_ad.setVisibility(View.VISIBLE);
            } else {
                ll_navi_top.setVisibility(View.VISIBLE);
                if (ll_navi_highwayguide.getChildCount() == 0) {
                    // 设计 是否存在高速信息数据
                    ll_navi_left.setVisibility(View.VISIBLE);
                }
                ll_navi_midle.setVisibility(View.VISIBLE);
                ll_navi_other.setVisibility(View.VISIBLE);
                btn_map_tmc_manager.setVisibility(View.GONE);
                rl_map_gps_stateinfo.setVisibility(View.GONE);
                ll_navi_view.setVisibility(View.GONE);
                ll_navi_ad.setVisibility(View.GONE);
                ll_navi_right.setVisibility(View.GONE);
                sendMsgForExpandEnable(1000);
                pauseSimNaviBackground(false);
            }
        } else {
            // 设计 解锁地图
            if (!bViewRoute) {
                btn_map_view_route.setVisibility(View.VISIBLE);
            }

            // relayout zoom buttons
            setExpandViewEnable(false);
            showExpandView(false);
            // navi info
            ll_navi_top.setVisibility(View.GONE);
            ll_navi_left.setVisibility(View.GONE);
            ll_navi_midle.setVisibility(View.GONE);
            ll_navi_other.setVisibility(View.GONE);
            // fucntion button
            if (ResultContainer.bFullFunction) {
                btn_map_tmc_manager.setVisibility(View.VISIBLE);

            }
            rl_map_gps_stateinfo.setVisibility(View.VISIBLE);
            if (bSimulationNavi || bRealTimeNavi) {
                setFunVisibility(View.VISIBLE);
            }
            if (bRealTimeNavi) {
                ll_navi_right.setVisibility(View.VISIBLE);
            }
            if (tv_weather.getText().toString().length() > 0) {
                ll_navi_view.setVisibility(View.VISIBLE);
            }
            ll_navi_ad.setVisibility(View.VISIBLE);
        }
        // The lock state is stored before the layout calls below.
        ResultContainer.bLockMap = bLock;
        setOffsetForLockMap();
        setCarBackground();
        setAutoScale(bLock);
        set3DCtlVisibility();
        setZoomAndScaleOrientation();
    }

}
