package com.ellaza.android.navigation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.ellaza.android.CountryInfo;
import com.ellaza.android.GpsInfo;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.NaviRealtimeData;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.RouteResultEx;
import com.ellaza.android.SearchResult;
import com.ellaza.android.aitalk.MAitalkListener;
import com.ellaza.android.gps.GpsManager;
import com.ellaza.android.gps.GpsResultListener;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.net.NaviHttpHandler;
import java.util.Vector;

public class MMapActivity extends MSubActivity implements View.OnClickListener,
         GpsResultListener,MAitalkListener {

    private static final String TAG = "MMapActivity";
    /**
     * Static, so it is shared by every instance of this activity.
     */
    private static boolean bGPSConnected = false;

    private View winTitle;

    private View ll_navi_car_icon_main;

    // 地图是否处于可操作状态
    private boolean bViewMap, bViewRoute;

    private RelativeLayout ll_navi_zoomandscale;

    private LinearLayout ll_navi_highwayguide, ll_expandview_align;

    private LinearLayout ll_map_bottom;
    private LinearLayout ll_map_fun;
    private LinearLayout ll_map_operation;
    private LinearLayout ll_navi_ad;
    private View ll_navi_left;
    private View ll_navi_midle;
    private LinearLayout ll_navi_other;
    private LinearLayout ll_navi_right;
    private LinearLayout ll_navi_scale;
    private TextView ll_navi_top;
    private LinearLayout ll_navi_view;
    private LinearLayout ll_prev_next;
    private RelativeLayout rl_map_gps_stateinfo;
    private View layer_3d_ctl;

    private MNaviImageView iv_navi_camera_icon;
    private MNaviImageView iv_navi_car_icon;
    private MNaviImageView iv_map_cursor;
    MNaviImageView iv_navi_gpstest;
    private ImageView iv_navi_current_point;
    private ImageView iv_navi_current_way;
    private ImageView iv_navi_turntype;
    private ImageButton iv_view_back;
    private TextView tv_view_title;

    private ImageButton btn_map_aitalk;
    private ImageButton btn_map_callcenter;
    private Button btn_map_function;
    private ImageButton btn_map_gps_stateinfo;
    private Button btn_map_nearby;
    private Button btn_map_route;
    private Button btn_map_search;
    private Button btn_map_service;
    private ImageButton btn_map_tmc_manager;
    private ImageView btn_map_view_route;
    private Button btn_navi_currentroad;
    private MNaviImageButton btn_navi_north_icon;
    private Button btn_next;
    private Button btn_prev;
    private Button btn_view;
    private ImageView btn_zoomin;
    private ImageView btn_zoomout;

    private CheckBox cb_hide_aitalk_confirm;
    private CheckBox cb_route_mode_default;
    private CheckBox cb_route_mode_other;
    private ListView commandList;

    private TextView tv_3d;
    private TextView tv_gps_notice;
    private TextView tv_map_gps_statenum;
    private TextView tv_map_scale;
    private TextView tv_navi_distanceremain;
    private TextView tv_navi_retimes;
    private TextView tv_navi_totaldistance;

    private SearchResult srUsefulAddr;
    private SearchResult srFavorite;

    private LinearLayout ll_view_title;

    private TextView tv_weather;
    int oldCursorTop;
    int oldCursorLeft;

    private RouteResultEx mRouteResultEx;

    private Vector<POIObject> vRouteStep;
    private Vector<POIObject> viaPois;
    private boolean[] isNotAvailVias;
    private int viaPointTotalX;

    private long startTimeRouting;
    private final long ROUTING_TIMEOUT = 5000;
    private long startUnLockTime;
    private long mStartTime;

    private String routes[];
    private Dialog countryDialog;
    private Dialog alertDialog;
    private AlertDialog dxitAlertDialog;
    private ProgressDialog routeProgressDialog;
    private ListView dialogList;
    private boolean isLeaveViaTmp = false;
    private boolean bWaitForRouting = false;

    private POIObject mTipPOIObject;
    private POIObject mCellTipPOIObject;
    private ViewGroup mTipOverLayer;
    private ViewGroup mOverLayer;
    private View.OnClickListener mTipListener;

    private LayoutInflater mInflater;
    private Menu mMenu;
    private MenuInflater mMenuInflater;
    private GpsManager mGpsManager;

    public int nFromWhere;

    /* 地图界面的动作类型 */
    public int map_action = 0;
    private boolean bHaveRoute = false;
    private boolean bSimulationNavi = false;
    private boolean bPauseSimulationNavi = false;
    private boolean bRealTimeNavi = false;

    private int myPointLeft;
    private int myPointHalfWidth;

    private MapView mMapView;
    private Point zoomPt, monitorPos;
    private Point privScrollPoint;

    private int carOffset = 0;
    private boolean bShowTip = false;

    private ImageView icon_3d_up;
    private ImageView icon_3d_left;
    private ImageView icon_3d_center;
    private ImageView icon_3d_right;
    private ImageView icon_3d_down;

    private NaviHttpHandler http;

    // 屏幕的宽度与高度
    private int width, height;
    // 屏幕预留高度
    private int skyHeight;

    private int changeScreenNum = 0;
    private boolean isVertical = true;

    private boolean enableNavi = true;
    // 是否处于记录状态
    private boolean isRecording = false;
    // 是否已经暂停记录
    private boolean isPause = false;

    /**
     * This replaces the normal click handling with a toast. onCreate attaches it to the main
     * buttons when the app has expired but use is allowed to continue.
     */
    private View.OnClickListener lis = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Toast.makeText(MMapActivity.this, getString(R.string.toast_text_outtry),
                    Toast.LENGTH_SHORT).show();
        }
    };

    private boolean bKillThread = false;

    private Animation notice_out;
    private Animation dialog_left,dialog_right,dialog_up,dialog_down;
    /**
     * Only the ends of the notice, left, up and down animations do anything. The up and down ends
     * swap the current-road arrow and resume simulated navigation that was paused in the
     * background.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener(){

        @Override
        public void onAnimationEnd(Animation animation) {
            if (animation == notice_out) {
                tv_gps_notice.setVisibility(View.GONE);
            } else if (animation == dialog_right) {

            } else if (animation == dialog_left) {
                ll_map_operation.setVisibility(View.GONE);
            } else if (animation == dialog_up) {
                Drawable img = getResources().getDrawable(R.drawable.cur_down);
                img.setBounds(0,0,img.getMinimumWidth(),img.getMinimumHeight());
                btn_navi_currentroad.setCompoundDrawables(img, null, null, null);
                pauseSimNaviBackground(false);
            } else if (animation == dialog_down) {
                ll_map_fun.setVisibility(View.GONE);
                Drawable img = getResources().getDrawable(R.drawable.cur_up);
                img.setBounds(0,0,img.getMinimumWidth(),img.getMinimumHeight());
                btn_navi_currentroad.setCompoundDrawables(img, null, null, null);
                pauseSimNaviBackground(false);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    };

    /* 3D控制的标志位 */
    private boolean bDo3DCtl = false;

    /**
     * Each handled message re-posts the same action to this handler, so one message starts a
     * continuous rotate or tilt loop. The loop stops only when bDo3DCtl is false by the time the
     * next message arrives. The unlock timer is reset on every step.
     */
    private Handler m3DCtlHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (bDo3DCtl) {
                startUnLockTime = System.currentTimeMillis();
                // The zoom point is read from the cursor only once per loop and kept after that,
                // so every step re-centres on the same point.
                if (zoomPt == null) {
                    zoomPt = MapbarJNI.getInstance(MMapActivity.this)
                            .getCursorPoint();
                }
                int action = msg.what;
                switch (action) {
                    case 0:
                        int rotate = MapbarJNI.getInstance(MMapActivity.this).getRotate();
                        // Rotation grows by 2 per step. A value above 360 wraps to 0, but exactly
                        // 360 is kept: 358 gives 360, and 359 gives 361, which becomes 0.
                        rotate = rotate + 2;
                        if (rotate > 360) {
                            rotate = 0;
                        }
                        setRotate(rotate);
                        break;
                    case 1:
                        int elevation = ResultContainer.mapElevation;
                        // Elevation is read from ResultContainer and moved by 2 per step. No range
                        // check is done here before it is passed to setElevation.
                        elevation = elevation + 2;
                        setElevation(elevation);
                        break;
                    case 2:
                        rotate = MapbarJNI.getInstance(MMapActivity.this).getRotate();
                        // Rotation shrinks by 2 per step. Below 0 it wraps to 360: 1 gives -1,
                        // which becomes 360. Cases 2 and 4 do the same thing.
                        rotate = rotate - 2;
                        if (rotate < 0) {
                            rotate = 360;
                        }
                        setRotate(rotate);
                        break;
                    case 3:
                        elevation = ResultContainer.mapElevation;
                        elevation = elevation - 2;
                        setElevation(elevation);
                        break;
                    case 4:
                        rotate = MapbarJNI.getInstance(MMapActivity.this).getRotate();
                        rotate = rotate - 2;
                        if (rotate < 0) {
                            rotate = 360;
                        }
                        setRotate(rotate);
                        break;
                }
                setCenterToCursor(zoomPt, true);
                refreshWithNoThread();
                m3DCtlHandler.sendEmptyMessage(action);
            }
        }

    };

    /** 绕一圈 */
    private boolean isRound3D = false;
    public int sweepAngle = 0;
    private int totalCameraDis = 0;
    private int tmpCameraDis = 0;

    private boolean isNoCompass = false;

    private boolean bViewTrack = false;

    private boolean isShowDialog = false;

    private DialogInterface.OnClickListener mCancleClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            // Cancelling clears the dialog flag and restores the option bar.
            isShowDialog = false;
            setOptionVisibility(0);
        }
    };

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DebugManager.println(TAG, "[P0]handleMessage");
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                case 0:
                    initRouteInfo();
                    refresh();
                    break;
                case 1:
                    // 单步导航
                    NaviRealtimeData nrd = MapbarJNI.getInstance(MMapActivity.this)
                            .stepRealTimeNavi();
                    setNavInfo(nrd);
                    dissmissRouteProgress();
                    break;
                case 5:
                    deleteRoute();
                    break;
                case 7:
                    // The view is redrawn from the shared RGB image only when getMapBuffer()
                    // returns 1. moveMapBack runs in either case.
                    if (MapbarJNI.getInstance(MMapActivity.this).getMapBuffer() == 1) {
                        mMapView.drawCanvas(ResultContainer.mMapImageRGB);
                        mMapView.invalidate();
                    }
                    moveMapBack();
                    break;
                case 10:
                    sendMsgForExpandEnable(0);
                    break;
                case 11:
                    startSimulationNavi();
                    break;
                case 14:
                    // The GpsManager is created only when first needed. Case 16 restarts it only
                    // if this case has already created it.
                    if (mGpsManager == null) {
                        mGpsManager = GpsManager.getInstance(MMapActivity.this);
                    }
                    mGpsManager.setListener(MMapActivity.this);
                    break;
                case 15:
                     // arg1 and arg2 carry a screen point. It is turned into an offset from the
                     // screen centre: on a 480-wide screen, x = 100 gives tmpX = 240 - 100 = 140.
                     Point pt = new Point(msg.arg1, msg.arg2);
                    int tmpX = ResultContainer.SCREEN_WIDTH / 2 - pt.x;
                    int tmpY = ResultContainer.SCREEN_HEIGHT / 2 - pt.y;
                    // Map type 0 outside route view uses the 2D conversion, shifted further when
                    // the 2.5D map is on. Every other case converts with half the status and title
                    // bar height taken off.
                    if (Configs.SETTINGS_MAPTYPE == 0 && !bViewRoute) {
                        if (ResultContainer.b25DMap) {
                            tmpY -= ResultContainer.offsetDiff_on25DType;
                        }
                        pt = MapbarJNI.getInstance(MMapActivity.this).to2DMapPoint(tmpX, tmpY);
                    } else {
                        pt = MapbarJNI.getInstance(MMapActivity.this).toMapPoint(tmpX,
                                tmpY - Configs.HEIGHT_STATEBAR_TITLEBAR / 2);
                    }
                    setCenterToCursor(pt);
                    refreshWithNoThread();
                    break;
                /* 重启GPS */
                case 16:
                    if (mGpsManager != null) {
                        mGpsManager.restart();
                    }
                    break;
                /* 显示GPS提示 */
                case 17:
                    new AlertDialog.Builder(MMapActivity.this)
                            .setMessage(getString(R.string.view_text_gps_notice2))
                            .setPositiveButton(getString(R.string.button_text_ok),
                                    null).show();
                    break;
                case 18:  // 处理网络请求
                    // arg1 values 0 and 1 only show a toast and leave the handler. Any other value
                    // means a result is ready.
                    if (msg.arg1 == 0) {
                        Toast.makeText(MMapActivity.this, getString(R.string.dialog_message79),2000).show();
                        return;
                    } else if(msg.arg1 == 1) {
                        Toast.makeText(MMapActivity.this, getString(R.string.toast_text_noresult),2000).show();
                         return;
                    }

                    Point tmpPt;
                    // When the network result list is set, its first element is used, so the list
                    // must hold at least one entry. Otherwise the single POI in ResultContainer is
                    // used.
                    if(ResultContainer.search_result_vPois_byNet!=null){
                        tmpPt = ResultContainer.search_result_vPois_byNet.elementAt(0).getPoint();

                    }else{
                        tmpPt = ResultContainer.mPOIObject.getPoint();
                    }
                    boolean bIn = ResultContainer.isInCurrentCountry(MMapActivity.this, tmpPt.x, tmpPt.y);
                    // A point outside the current country switches the active country and rebuilds
                    // the whole screen by calling onCreate(null) and onResume() directly. The
                    // cached car and cursor sizes and positions are cleared first, so the rebuild
                    // starts from zero.
                    if(!bIn){
                        ResultContainer.saveLastCenterCarPoint(MMapActivity.this);
                        CountryInfo ci = MapbarJNI.getInstance(MMapActivity.this).getCountryInfoByPoint(tmpPt.x, tmpPt.y);
                        SettingsUtils.updateState(MMapActivity.this,22,ci.mIndex,0);
                        ResultContainer.setOtherCountryChange(MMapActivity.this,ci);
                        old_car_width = 0;
                        oldCursorLeft = 0;
                        oldCarLeft = 0;
                        onCreate(null);
                        onResume();
                    }
                    if(ResultContainer.search_result_vPois_byNet != null) {
                        // Open dialogs are dismissed before finish(), because Android reports a
                        // leaked window when an activity finishes while one of its dialogs is
                        // still showing.
                        if (dxitAlertDialog !=null && dxitAlertDialog.isShowing()) {
                            dxitAlertDialog.dismiss() ;
                        }
                        if(updateDialog != null && updateDialog.isShowing()) {
                            updateDialog.dismiss();
                        }
                        Intent intentSearchResult = new Intent();
                        intentSearchResult.setClass(MMapActivity.this,
                                SearchResultNetActivity.class);
                        intentSearchResult.putExtra("FROM_WHERE", 1);
                        startActivity(intentSearchResult);
                        finish();
                    }else{

                        viewMap();
                    }
                    break;
                case 20:
                    // This polls every 200 ms while a route is still being computed, with no upper
                    // limit. Options are restored only once bWaitForRouting is false.
                    if (bWaitForRouting) {
                        mHandler.sendEmptyMessageDelayed(
                                20, 200);
                    } else {
                        setOptionVisibility(0);
                    }
                    break;
                case 1001:
                    // Each simulation step feeds its data to the UI and then calls
                    // runSimulationNavi, which keeps the simulation going.
                    NaviRealtimeData nrd1 = MapbarJNI.getInstance(MMapActivity.this)
                            .stepSimulationNavi();
                    stepNaviData(nrd1);
                    runSimulationNavi();
                    break;
                case 1004:
                    stopSimulationNavi();
                    break;
                case 1005:
                    doMove();
                    break;
            }
        }
    };

    /* 标志当前转向图标 */
    private int curManeuver = 0;
    private int turnTotalDis = 0;
    private int tmpTurnDis = 0;

    // 标志地图锁定或释放的改变
    private boolean bLockMapUpChanged = true;
    // 结束模拟导航的标志
    private boolean bStopSimulationNavi = false;

    private boolean bPauseSimNaviBackground = false;

    private boolean bDoMove = false;

    private boolean bCannotSingleTapUp = false;

    private boolean bMovingMap = false;
    private float mViscousFluidScale = 8.0f;
    private float mViscousFluidNormalize = 1.0f;
    private float mDurationReciprocal = 1.0f / 1150;

    private int mCurrDX, mCurrDY, mDeltaX, mDeltaY;
    // 记录旧数据
    private boolean oldLockMap;
    private boolean oldPauseSimulationNavi;
    private String oldWeather;
    private int oldCarWidth;
    private int oldCarHeight;
    private int oldCarTop;
    private int oldCarLeft;
    private int oldCameraIconId;

    private boolean haveResume = false;

    private boolean isShowExpandView;

    private RelativeLayout.LayoutParams carIconMainRL;
    private RelativeLayout.LayoutParams cursorRL;
    private RelativeLayout.LayoutParams scaleRL, wayCurRL;
    private RelativeLayout.LayoutParams zoomRL;
    private RelativeLayout.LayoutParams mapBottomRL;
    private RelativeLayout.LayoutParams adRl;
    private RelativeLayout.LayoutParams alignRl;
    private RelativeLayout.LayoutParams bottomRl;
    private RelativeLayout.LayoutParams expandRl;
    private RelativeLayout.LayoutParams gpsNoticeRL;
    private RelativeLayout.LayoutParams midleRl;
    private RelativeLayout.LayoutParams myCurRL;
    private RelativeLayout.LayoutParams rightRl;
    private RelativeLayout.LayoutParams topRl;
    private RelativeLayout.LayoutParams viewRl;
    private RelativeLayout.LayoutParams viewRouteRL;

    private ImageButton btn_close_expandview;
    private int cameraIconId;
    private int cameraDistance;
    private int car_width;
    private int car_height;
    private int old_car_width;
    private int old_car_height;
    private int cursor_width;
    private int cursor_height;

    private int privStateNum = -1;
    private int expandViewEnable = -1;

    private boolean bShowRerouteAlert = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugManager.println(TAG, "[P0]onCreate");
        super.onCreate(savedInstanceState);
        bViewRoute = false;
        bViewMap = false;
        setAutoScale(false);
        MapbarJNI.getInstance(this).setMapActivity(this);
        MapbarJNI.getInstance(this).enableSound(false);

        // 初始化参数
        initSize();
        // 加载主界面
        mInflater = LayoutInflater.from(this);

        // The layout must be set before initFuncView and initView, because views can only be found
        // after setContentView.
        setContentView(R.layout.layer_map_controller);

        initFuncView();

        final Window win = getWindow();
        // The title bar's parent is looked up through the decor view. If the lookup fails, the
        // exception is swallowed and winTitle stays null.
        try {
            winTitle = (View)win.getDecorView().findViewById(android.R.id.title).getParent();
        } catch (Exception e) {
        }

        // 获取参数
        getFromWhere();

        // 更新菜单界面的方向
        setViewOrientation();

        // 初始view控件
        initView();

        initAnimation();

        // 读取收藏夹
        readCollectionData();

        // 读取足迹
        readTermData();

        /* 初始化进行路径标志位 */
        initRouteInfo();
        // map_action values 11, 12, 19 and 20 open the map with the route hidden. Every other
        // value shows it.
        if (map_action == 11
                || map_action == 12
                || map_action == 19
                || map_action == 20) {
            MapbarJNI.getInstance(this).showRoute(false);
        } else {
            MapbarJNI.getInstance(this).showRoute(true);
        }

        // 初始化地图参数，包括地图中心点与地图图层等
        initMapParameter();

        // 设置地图参数值
        setMapParameter();

        // Outside the current country the map is always unlocked, whatever was saved, before
        // lockMap applies the state.
        if (!GpsInfo.bInCurrentCountry) {
            ResultContainer.bLockMap = false;
        }
        // 设置锁车状态
        lockMap(ResultContainer.bLockMap);

        // 第一次进入地图时，界面扩展视图是隐藏的
        if (Configs.SETTINGS_SHOW_EXPANDVIEW == 1 || Configs.SETTINGS_MAPTYPE == 0) {
            MapbarJNI.getInstance(this).showExpandView(false, 0, 0);
        }

        setExpandViewEnable(false);
        showExpandView(false);

        setCarAndCell();

        showTrack();

        refresh();

        startUnLockTime = System.currentTimeMillis();

        setAppTitle();

        MapbarJNI.getInstance(this).getMAitalkManager().setOnAitalkListener(this);

        // Without full function, the TMC and voice buttons are removed from the layout, although
        // they may still receive the expiry listener below.
        if(!ResultContainer.bFullFunction){
            btn_map_tmc_manager.setVisibility(View.GONE);
            btn_map_aitalk.setVisibility(View.GONE);
        }
        MapbarJNI.getInstance(this).setLanguage(Configs.SETTINGS_LANGUAGE_TYPE);

        // These calls come last, so they replace any click listener bound to the same buttons
        // earlier in onCreate. A View holds only one click listener.
        if(ResultContainer.bHaveExpired && ResultContainer.bContinueUse){
            btn_map_aitalk.setOnClickListener(lis);
            btn_map_tmc_manager.setOnClickListener(lis);
            btn_navi_north_icon.setOnClickListener(lis);
            btn_map_gps_stateinfo.setOnClickListener(lis);
            btn_map_search.setOnClickListener(lis);
            btn_map_nearby.setOnClickListener(lis);
            btn_navi_currentroad.setOnClickListener(lis);
            btn_map_service.setOnClickListener(lis);
            btn_map_function.setOnClickListener(lis);
            btn_map_route.setOnClickListener(lis);
        }

    }

    private void showTrack() {
        String historyShowTrack = ResultContainer.getHistoryShowTrack(this);
        // A track is drawn only when a non-empty history string is stored.
        if (!TextUtils.isEmpty(historyShowTrack)) {
            MapbarJNI.getInstance(this).showTrack(historyShowTrack);
        }
    }

    @Override
    public void showGpsNotice() {
        // The notice is shown at most once: the flag is cleared right after posting. It is also
        // skipped in route view or while GPS is connected.
        if (!bViewRoute && !GpsInfo.mConnected
                && ResultContainer.bShowGpsNotice) {
            // Posting to mHandler builds the dialog on the thread that owns the handler, not on
            // the caller's thread.
            mHandler.sendEmptyMessage(17);
            ResultContainer.bShowGpsNotice = false;
        }
    }
}
