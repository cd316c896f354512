/*
 * Runs the main map screen: it lays out overlay views around a MapView, passes taps, drags and
 * button presses to the MapbarJNI map engine, and redraws the engine's image buffer plus the POI,
 * flag, tip, car and cursor overlays after each change. The intent extras FROM_WHERE and
 * ACTION_FLAG pick a mode in checkAction (browse, view route, bus line or transfer, track, TMC
 * point, pick a point), and the back key returns to the screen that FROM_WHERE names. Routing,
 * simulated navigation and real-time navigation run through mHandler messages and engine callbacks
 * (sumRouteFromNav, onLocationChanged), which update static state shared through ResultContainer
 * and Configs, such as bLockMap, mCarPoint, mapRotate and zoomLevel. A locked map follows the car
 * and shows guidance panels; an unlocked map shows a cursor and an operation panel for the point
 * under it. onCreate must call initFuncView before setViewOrientation and the layout helpers,
 * because they edit the layout params that initFuncView captures.
 */
package com.ellaza.android.navigation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.ellaza.android.BusChangeInfo;
import com.ellaza.android.CountryInfo;
import com.ellaza.android.GpsInfo;
import com.ellaza.android.MRect;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.NaviRealtimeData;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.RouteResultEx;
import com.ellaza.android.SearchResult;
import com.ellaza.android.aitalk.MAitalkListener;
import com.ellaza.android.aitalk.MAitalkResult;
import com.ellaza.android.aitalk.MAitalkSlot;
import com.ellaza.android.gps.GpsManager;
import com.ellaza.android.gps.GpsResultListener;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.navigation.datamodel.DataAnalysis;
import com.ellaza.android.navigation.datamodel.Weather_data;
import com.ellaza.android.navigation.service.ServiceWebActivity;
import com.ellaza.android.net.ConnectedReceiver;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.NaviHttpHandler;
import com.ellaza.android.tools.Utils;
import com.ellaza.map.GridManager;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;
import org.xmlpull.v1.XmlPullParser;

public class MMapActivity extends MSubActivity implements View.OnClickListener,
         GpsResultListener,MAitalkListener {

    private static final String TAG = "MMapActivity";
    /**
     * Static, so it outlives a rebuild of this screen. A result code 3 location callback sets it
     * on the first fix, and any unrecognised code clears it, so the first-fix work (centering the
     * locked map and switching map mode when a route exists) runs once per fix.
     */
    private static boolean bGPSConnected = false;

    /**
     * Parent of the window's title view. It is looked up in onCreate and stays null if the lookup
     * throws, so every use checks for null first. It is hidden in landscape and in the view modes.
     */
    private View winTitle;

    /**
     * Container of the car icon. showCarPoint moves it by editing carIconMainRL margins, and
     * setCarBackground gives it a halo when the map is locked.
     */
    private View ll_navi_car_icon_main;

    // 地图是否处于可操作状态
    private boolean bViewMap, bViewRoute;

    /**
     * Holds the zoom buttons and the scale bar. zoomRL and scaleRL, its layout params, are
     * rearranged for orientation in setZoomAndScaleOrientation.
     */
    private RelativeLayout ll_navi_zoomandscale;

    /**
     * ll_navi_highwayguide gets one child per highway guide entry in setNavInfo; while it has
     * children, the left turn panel stays hidden. ll_expandview_align marks the expand view's half
     * of the screen.
     */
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
    /**
     * Panel of five 3D control icons, each driving m3DCtlHandler through a TouchListener.
     */
    private View layer_3d_ctl;

    /**
     * Camera warning icon. showCameraIcon shows it, swaps its image by camera type and sets
     * sweepAngle for the countdown ring.
     */
    private MNaviImageView iv_navi_camera_icon;
    private MNaviImageView iv_navi_car_icon;
    private MNaviImageView iv_map_cursor;
    /**
     * Marker for the raw GPS or cell fix, drawn only when ResultContainer.bGPSDebug is set.
     */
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

    /**
     * Useful-address slots read from the engine. A slot the engine returns as null is a blank
     * POIObject here, so list indices keep matching engine slot numbers.
     */
    private SearchResult srUsefulAddr;
    /**
     * Favorites read once in onCreate, drawn by showFavoritePoint and searched for a tip near the
     * cursor.
     */
    private SearchResult srFavorite;

    private LinearLayout ll_view_title;

    private TextView tv_weather;
    /**
     * Cached cursor center in screen pixels. showCursor edits the cursor margins only when this
     * changes, and a country switch zeroes it so the next call always writes.
     */
    int oldCursorTop;
    int oldCursorLeft;

    /**
     * Route currently stored in the engine, or null. initRouteInfo and the type 1 branch of
     * sumRouteFromNav reload it, and bHaveRoute follows whether it is null.
     */
    private RouteResultEx mRouteResultEx;

    /**
     * Steps walked by the prev and next buttons in a view mode: route steps, bus transfer steps or
     * bus stations. The current index lives in ResultContainer.routeInfo_currentPosition.
     */
    private Vector<POIObject> vRouteStep;
    /**
     * Via points between origin and destination, filled by getViaPoint; null when the route has
     * two points or fewer.
     */
    private Vector<POIObject> viaPois;
    /**
     * One flag per route way point, set by delViaPoint once real-time navigation has passed it.
     * The array has three entries and is recreated whenever the route is reloaded.
     */
    private boolean[] isNotAvailVias;
    /**
     * Pixel width of the progress track toward the next turn, taken from the layout width of
     * R.id.viaPointTotalX; setNavInfo moves the marker across this width.
     */
    private int viaPointTotalX;

    /**
     * When the routing watchdog thread started. The thread gives up and posts message 1 once 5000
     * ms have passed since this time.
     */
    private long startTimeRouting;
    private final long ROUTING_TIMEOUT = 5000;
    /**
     * Time of the last user interaction. lockRunnable compares it against the clock: more than
     * 5000 ms while locked hides the function bar, and more than Configs.MAP_LOCK_TIME while
     * unlocked locks the map again.
     */
    private long startUnLockTime;
    /**
     * Animation start time for moveTo, read by doMove to compute progress.
     */
    private long mStartTime;

    /**
     * Route preference names, loaded from resources in readTermData.
     */
    private String routes[];
    /**
     * Kept so showChangeCountryAlert opens no second dialog while one is showing.
     */
    private Dialog countryDialog;
    /**
     * Useful-address picker; its list click saves the choice and dismisses it.
     */
    private Dialog alertDialog;
    /**
     * Exit confirmation dialog, kept so a search result that leaves the screen can dismiss it
     * first.
     */
    private AlertDialog dxitAlertDialog;
    /**
     * Blocking progress dialog shown while the engine routes; the back and search keys cannot
     * close it.
     */
    private ProgressDialog routeProgressDialog;
    private ListView dialogList;
    /**
     * Set when the user chose to drop the via points before rerouting. If routing then fails (type
     * 4), sumRouteFromNav adds the old via points back from viaPois.
     */
    private boolean isLeaveViaTmp = false;
    /**
     * Volatile because the routing watchdog thread polls it. While it is true, touches are
     * swallowed, new routing requests are ignored and message 20 keeps polling.
     */
    private volatile boolean bWaitForRouting = false;

    /**
     * Point whose tooltip showTip draws at the next overlay redraw; null draws no tip.
     */
    private POIObject mTipPOIObject;
    /**
     * "My location" tip shown after a cell-based fix. It is cleared when the map is dragged, when
     * a GPS fix arrives, or when the car moves away from it.
     */
    private POIObject mCellTipPOIObject;
    /**
     * Tooltips go to mTipOverLayer and pins to mOverLayer; showAllPoint empties both before each
     * redraw.
     */
    private ViewGroup mTipOverLayer;
    private ViewGroup mOverLayer;
    /**
     * Click handler attached to the tip, set in point-picking mode to a MapPointListener.
     */
    private View.OnClickListener mTipListener;

    private LayoutInflater mInflater;
    private Menu mMenu;
    private MenuInflater mMenuInflater;
    /**
     * Created lazily by message 14, which onResume posts; onPause removes the listener and exit
     * destroys the manager.
     */
    private GpsManager mGpsManager;

    /**
     * Code of the calling screen from the FROM_WHERE extra. onKeyDown uses it to choose where the
     * back key goes, and several flows reset it to 0.
     */
    public int nFromWhere;

    /* 地图界面的动作类型 */
    public int map_action = 0;
    /**
     * True while the engine holds a route. It decides whether route buttons, navigation panels and
     * rerouting are offered.
     */
    private boolean bHaveRoute = false;
    /**
     * Simulation flags: bSimulationNavi is true while a simulated drive runs, and
     * bPauseSimulationNavi is the user's pause, kept apart from the brief pauses in
     * bPauseSimNaviBackground.
     */
    private boolean bSimulationNavi = false;
    private boolean bPauseSimulationNavi = false;
    /**
     * True while GPS data drives navigation along the route. It is set by startTimeNavi and
     * cleared when GPS is lost, the route is deleted or navigation ends.
     */
    private boolean bRealTimeNavi = false;

    /**
     * Left margin of the "my position" marker at the start of the progress track, read from the
     * layout; setNavInfo adds the progress in pixels to it.
     */
    private int myPointLeft;
    /**
     * Half the marker's width, used as the base width of the filled part of the track.
     */
    private int myPointHalfWidth;

    /**
     * Surface that shows the engine's RGB buffer; it also handles gestures and zoom animation and
     * calls back into this activity.
     */
    private MapView mMapView;
    /**
     * Map point held as the anchor for zooming, tilting and rotating. Null means the cursor point
     * is read again; setCenter and setCenterToCursor(pt, false) clear it.
     */
    private Point zoomPt, monitorPos;
    /**
     * Last finger position seen by move(); it is reset on ACTION_DOWN so each drag starts from its
     * own first point.
     */
    private Point privScrollPoint;

    /**
     * Vertical shift added to every overlay's top margin and subtracted again in isOutScreen, so
     * drawing and visibility tests stay in step.
     */
    private int carOffset = 0;
    /**
     * While true, showFavoritePoint leaves mTipPOIObject alone, so an explicitly chosen tip is not
     * replaced by a favorite near the cursor.
     */
    private boolean bShowTip = false;

    private ImageView icon_3d_up;
    private ImageView icon_3d_left;
    private ImageView icon_3d_center;
    private ImageView icon_3d_right;
    private ImageView icon_3d_down;

    /**
     * Contact-address search request, kept so the progress dialog's back key can cancel it.
     */
    private NaviHttpHandler http;

    // 屏幕的宽度与高度
    private int width, height;
    // 屏幕预留高度
    private int skyHeight;

    /**
     * Counts orientation changes that changed the screen size; onPause calls onDestroy once more
     * than one has happened and the process is being killed.
     */
    private int changeScreenNum = 0;
    /**
     * True when the display is narrower than it is tall. initSize sets it, and it chooses the
     * portrait or landscape layout rules.
     */
    private boolean isVertical = true;

    /**
     * When false, isSuspended reports that navigation is suspended.
     */
    private boolean enableNavi = true;
    // 是否处于记录状态
    private boolean isRecording = false;
    // 是否已经暂停记录
    private boolean isPause = false;

    /**
     * Replaces the listeners of the main buttons when the licence has expired but use continues,
     * so a press only shows a toast. onOptionsItemSelected calls it with a null view for the same
     * effect.
     */
    private View.OnClickListener lis = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Toast.makeText(MMapActivity.this, getString(R.string.toast_text_outtry),
                    Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Once set, onResult ignores voice results. It is set by clicks or the back key while
     * recording, and by onDestroy.
     */
    private boolean bKillThread = false;

    /**
     * Fade-out for the GPS notice; animationListener hides the notice when the fade ends.
     */
    private Animation notice_out;
    private Animation dialog_left,dialog_right,dialog_up,dialog_down;
    /**
     * Shared end handler for the slide animations. It matches the finished animation by identity,
     * so setOptionVisibility and setFunVisibility must store each new animation in its field
     * before starting it.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener(){

        @Override
        public void onAnimationEnd(Animation animation) {
            // The GPS notice is hidden only after the fade, so it stays visible while fading.
            if (animation == notice_out) {
                tv_gps_notice.setVisibility(View.GONE);
            } else if (animation == dialog_right) {

            } else if (animation == dialog_left) {
                // The operation panel becomes GONE only after sliding out; hiding it first would
                // cut the slide short.
                ll_map_operation.setVisibility(View.GONE);
            } else if (animation == dialog_up) {
                // The function bar has slid up: the arrow now points down, and the simulation
                // paused for the slide by setFunVisibility resumes.
                Drawable img = getResources().getDrawable(R.drawable.cur_down);
                img.setBounds(0,0,img.getMinimumWidth(),img.getMinimumHeight());
                btn_navi_currentroad.setCompoundDrawables(img, null, null, null);
                // Resuming here pairs with the pauseSimNaviBackground(true) call at the start of
                // setFunVisibility.
                pauseSimNaviBackground(false);
            } else if (animation == dialog_down) {
                // The bar has slid down: hide it, point the arrow up and resume the simulation.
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
     * Repeating 3D control loop. Each message applies one 2-unit step and sends itself again with
     * the same what, so the step repeats for as long as bDo3DCtl stays true. what 0 turns right, 2
     * and 4 turn left, 1 tilts up and 3 tilts down; TouchListener starts and stops the loop.
     */
    private Handler m3DCtlHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A message still queued after the finger lifts is dropped here, which ends the loop.
            if (bDo3DCtl) {
                // Counts as user activity, so lockRunnable does not lock the map mid-gesture.
                startUnLockTime = System.currentTimeMillis();
                // The anchor is captured once, so every step keeps the same map point under the
                // cursor.
                if (zoomPt == null) {
                    zoomPt = MapbarJNI.getInstance(MMapActivity.this)
                            .getCursorPoint();
                }
                // The case numbers are TouchListener marks: left icon 0, up 1, right 2, down 3,
                // center 4.
                int action = msg.what;
                switch (action) {
                    case 0:
                        int rotate = MapbarJNI.getInstance(MMapActivity.this).getRotate();
                        // Rotation wraps at 360: 358 becomes 360 and is kept, then 362 is past 360
                        // and becomes 0.
                        rotate = rotate + 2;
                        if (rotate > 360) {
                            rotate = 0;
                        }
                        setRotate(rotate);
                        break;
                    case 1:
                        // Tilt steps from the cached ResultContainer.mapElevation; setElevation
                        // clamps the result to the range 35 to 80.
                        int elevation = ResultContainer.mapElevation;
                        elevation = elevation + 2;
                        // For example 79 + 2 = 81 is clamped to 80, and the up-tilt button is
                        // disabled.
                        setElevation(elevation);
                        break;
                    case 2:
                        rotate = MapbarJNI.getInstance(MMapActivity.this).getRotate();
                        rotate = rotate - 2;
                        // Wraps downward: 1 - 2 = -1 becomes 360.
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
                    // what 4 is the center icon's continuous spin, which turns the same way as
                    // case 2.
                    case 4:
                        rotate = MapbarJNI.getInstance(MMapActivity.this).getRotate();
                        rotate = rotate - 2;
                        if (rotate < 0) {
                            rotate = 360;
                        }
                        setRotate(rotate);
                        break;
                }
                // Passing true keeps zoomPt, so the map stays fixed on the same point between
                // steps.
                setCenterToCursor(zoomPt, true);
                refreshWithNoThread();
                // Sending again with the same what is what makes the step repeat.
                m3DCtlHandler.sendEmptyMessage(action);
            }
        }

    };

    /** 绕一圈 */
    private boolean isRound3D = false;
    /**
     * Arc of the camera countdown ring in degrees, from 0 up to 360, set by showCameraIcon.
     */
    public int sweepAngle = 0;
    /**
     * totalCameraDis is the distance when the current camera first came into range, and
     * tmpCameraDis the last distance seen; a rise marks a new camera.
     */
    private int totalCameraDis = 0;
    private int tmpCameraDis = 0;

    /**
     * When true, a click on the north icon does nothing.
     */
    private boolean isNoCompass = false;

    /**
     * Set once a track is drawn, so onDestroy clears the track from the engine.
     */
    private boolean bViewTrack = false;

    /**
     * Keeps alert dialogs from stacking; each dialog that sets it clears it again on its buttons
     * and on cancel.
     */
    private boolean isShowDialog = false;

    /**
     * Shared negative button: it clears the dialog guard and shows the operation panel again (0 is
     * View.VISIBLE).
     */
    private DialogInterface.OnClickListener mCancleClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            isShowDialog = false;
            setOptionVisibility(0);
        }
    };

    /**
     * UI-thread message hub. what 0 reloads the route, 1 steps navigation after a routing timeout,
     * 5 deletes the route, 7 redraws, 10 enables the expand view, 11 starts simulation, 14
     * attaches GPS, 15 applies a drag step, 16 restarts GPS, 17 shows the GPS notice, 18 handles
     * the contact search result, 20 waits for routing to end, and the Configs codes drive
     * simulation and map moves.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DebugManager.println(TAG, "[P0]handleMessage");
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                case 0:
                    // what 0 rebuilds the route state from the engine and then shows the new
                    // buffer.
                    initRouteInfo();
                    refresh();
                    break;
                case 1:
                    // 单步导航
                    NaviRealtimeData nrd = MapbarJNI.getInstance(MMapActivity.this)
                            .stepRealTimeNavi();
                    // Sent by the routing watchdog after 5 s: it takes the engine's current
                    // navigation step, shows it and closes the progress dialog.
                    setNavInfo(nrd);
                    // The progress dialog cannot be closed by keys, so this is how the timed-out
                    // wait ends.
                    dissmissRouteProgress();
                    break;
                case 5:
                    deleteRoute();
                    break;
                case 7:
                    // Draws only when getMapBuffer returns 1, then repaints the overlays through
                    // moveMapBack.
                    if (MapbarJNI.getInstance(MMapActivity.this).getMapBuffer() == 1) {
                        mMapView.drawCanvas(ResultContainer.mMapImageRGB);
                        mMapView.invalidate();
                    }
                    moveMapBack();
                    break;
                case 10:
                    // A delay of 0 makes sendMsgForExpandEnable call setExpandViewEnable(true)
                    // directly instead of posting again.
                    sendMsgForExpandEnable(0);
                    break;
                case 11:
                    // Posted 200 ms after checkAction sees action 6, which gives the screen time
                    // to finish building before the simulated drive starts.
                    startSimulationNavi();
                    break;
                case 14:
                    // Posted 200 ms after each onResume. The manager is created only once, but the
                    // listener is set on every resume because onPause removes it.
                    if (mGpsManager == null) {
                        mGpsManager = GpsManager.getInstance(MMapActivity.this);
                    }
                    mGpsManager.setListener(MMapActivity.this);
                    break;
                case 15:
                     // arg1 and arg2 carry the finger movement from move(). The new center is the
                     // screen center minus that movement: on a 480x800 map a move of dx 30, dy -20
                     // gives (210, 420), and centering on the map point found there shifts the map
                     // along with the finger.
                     Point pt = new Point(msg.arg1, msg.arg2);
                    int tmpX = ResultContainer.SCREEN_WIDTH / 2 - pt.x;
                    int tmpY = ResultContainer.SCREEN_HEIGHT / 2 - pt.y;
                    // 3D outside route view converts with to2DMapPoint; 2.5D first removes its
                    // extra vertical shift, the same one showCursor applies.
                    if (Configs.SETTINGS_MAPTYPE == 0 && !bViewRoute) {
                        if (ResultContainer.b25DMap) {
                            tmpY -= ResultContainer.offsetDiff_on25DType;
                        }
                        pt = MapbarJNI.getInstance(MMapActivity.this).to2DMapPoint(tmpX, tmpY);
                    } else {
                        // Other modes convert the screen point after subtracting half the status
                        // and title bar height.
                        pt = MapbarJNI.getInstance(MMapActivity.this).toMapPoint(tmpX,
                                tmpY - Configs.HEIGHT_STATEBAR_TITLEBAR / 2);
                    }
                    // setCenterToCursor(pt) without true clears zoomPt, so the next zoom anchors
                    // on the new center.
                    setCenterToCursor(pt);
                    refreshWithNoThread();
                    break;
                /* 重启GPS */
                case 16:
                    if (mGpsManager != null) {
                        // Message 16 only acts when GPS has already been attached by message 14.
                        mGpsManager.restart();
                    }
                    break;
                /* 显示GPS提示 */
                case 17:
                    // Message 17 comes from showGpsNotice, which also clears the flag so the
                    // notice shows once.
                    new AlertDialog.Builder(MMapActivity.this)
                            .setMessage(getString(R.string.view_text_gps_notice2))
                            .setPositiveButton(getString(R.string.button_text_ok),
                                    null).show();
                    break;
                case 18:  // 处理网络请求
                    // arg1 from the contact search: 0 means no data came back, 1 an empty result,
                    // 2 results; the first two only toast.
                    if (msg.arg1 == 0) {
                        Toast.makeText(MMapActivity.this, getString(R.string.dialog_message79),2000).show();
                        return;
                    } else if(msg.arg1 == 1) {
                        Toast.makeText(MMapActivity.this, getString(R.string.toast_text_noresult),2000).show();
                         return;
                    }

                    // The point that decides the country is the first network result when there is
                    // a list, otherwise the single result in ResultContainer.mPOIObject.
                    Point tmpPt;
                    // ResultContainer.search_result_vPois_byNet is set only when the search
                    // returned more than one point.
                    if(ResultContainer.search_result_vPois_byNet!=null){
                        tmpPt = ResultContainer.search_result_vPois_byNet.elementAt(0).getPoint();

                    }else{
                        tmpPt = ResultContainer.mPOIObject.getPoint();
                    }
                    // A result in another country switches the engine's country data, then runs
                    // onCreate and onResume again to rebuild the screen on it.
                    boolean bIn = ResultContainer.isInCurrentCountry(MMapActivity.this, tmpPt.x, tmpPt.y);
                    if(!bIn){
                        ResultContainer.saveLastCenterCarPoint(MMapActivity.this);
                        // The country index is stored as setting 22 before the rebuild.
                        CountryInfo ci = MapbarJNI.getInstance(MMapActivity.this).getCountryInfoByPoint(tmpPt.x, tmpPt.y);
                        SettingsUtils.updateState(MMapActivity.this,22,ci.mIndex,0);
                        ResultContainer.setOtherCountryChange(MMapActivity.this,ci);
                        // Zeroing these caches makes the rebuilt screen lay out the car and cursor
                        // from scratch.
                        old_car_width = 0;
                        oldCursorLeft = 0;
                        oldCarLeft = 0;
                        // Calling onCreate directly rebuilds views, route state and map parameters
                        // on the already running activity.
                        onCreate(null);
                        onResume();
                    }
                    // Several results open the result list and leave this screen, closing any open
                    // exit or update dialog first; a single result is shown in place with viewMap.
                    if(ResultContainer.search_result_vPois_byNet != null) {
                        // updateDialog is not declared in this class; it is dismissed here for the
                        // same reason as the exit dialog.
                        if (dxitAlertDialog !=null && dxitAlertDialog.isShowing()) {
                            dxitAlertDialog.dismiss() ;
                        }
                        if(updateDialog != null && updateDialog.isShowing()) {
                            updateDialog.dismiss();
                        }
                        // FROM_WHERE 1 tells the list screen that it was opened from the map.
                        Intent intentSearchResult = new Intent();
                        intentSearchResult.setClass(MMapActivity.this,
                                SearchResultNetActivity.class);
                        intentSearchResult.putExtra("FROM_WHERE", 1);
                        startActivity(intentSearchResult);
                        finish();
                    }else{

                        // viewMap centers on ResultContainer.mPOIObject and shows its tip.
                        viewMap();
                    }
                    break;
                case 20:
                    // Polls every 200 ms until routing ends, then shows the operation panel;
                    // showing it during routing would offer actions that need a finished route.
                    if (bWaitForRouting) {
                        mHandler.sendEmptyMessageDelayed(
                                20, 200);
                    } else {
                        setOptionVisibility(0);
                    }
                    break;
                // One simulation tick: take the engine's next step, update the screen, then
                // schedule the next tick unless stopped or paused.
                case Configs.MSG_SIMULATION:
                    NaviRealtimeData nrd1 = MapbarJNI.getInstance(MMapActivity.this)
                            .stepSimulationNavi();
                    // stepNaviData also runs lockRunnable, so the idle function bar hides and the
                    // map locks again during a simulated drive.
                    stepNaviData(nrd1);
                    // runSimulationNavi decides whether another tick is scheduled.
                    runSimulationNavi();
                    break;
                case Configs.MSG_STOP_SIMULATION:
                    // Posted by runSimulationNavi once a stop was requested.
                    stopSimulationNavi();
                    break;
                case Configs.MSG_MAP_MOVING:
                    // One frame of the moveTo animation; doMove queues the next frame itself.
                    doMove();
                    break;
            }
        }
    };

    /* 标志当前转向图标 */
    private int curManeuver = 0;
    /**
     * turnTotalDis is the largest distance to the next turn seen since that distance last rose,
     * and tmpTurnDis the previous reading; together they give the marker's progress along the
     * track.
     */
    private int turnTotalDis = 0;
    private int tmpTurnDis = 0;

    // 标志地图锁定或释放的改变
    private boolean bLockMapUpChanged = true;
    // 结束模拟导航的标志
    private boolean bStopSimulationNavi = false;

    /**
     * Short pause of the simulation while the map is dragged, animated or a bar slides. It is
     * separate from the user's pause, so the two never undo each other.
     */
    private boolean bPauseSimNaviBackground = false;

    /**
     * True from the first step of a drag until ACTION_UP, which then redraws with antialiasing and
     * shows the panel.
     */
    private boolean bDoMove = false;

    /**
     * Set when a finger lands while a move animation runs. The finger that stops the glide is not
     * then taken as a tap; the next ACTION_UP clears it.
     */
    private boolean bCannotSingleTapUp = false;

    /**
     * True while doMove is animating toward a target. moveTo starts no second animation meanwhile,
     * and ACTION_DOWN and the view buttons cancel it.
     */
    private boolean bMovingMap = false;
    /**
     * Easing constants: viscousFluid scales progress by 8 before easing, and a normalizer of 1
     * leaves the eased value as is.
     */
    private float mViscousFluidScale = 8.0f;
    private float mViscousFluidNormalize = 1.0f;
    /**
     * One over 1150 ms, so the raw progress reaches 1 after 1150 ms; the eased value passes 0.99
     * well before that.
     */
    private float mDurationReciprocal = 1.0f / 1150;

    /**
     * mCurrDX and mCurrDY hold the map point where the animation started, and mDeltaX and mDeltaY
     * the target point, not a difference.
     */
    private int mCurrDX, mCurrDY, mDeltaX, mDeltaY;
    // 记录旧数据
    private boolean oldLockMap;
    /**
     * Simulation pause state saved when Home is pressed, so checkHomeKeyDown can restore it.
     */
    private boolean oldPauseSimulationNavi;
    /**
     * Last weather text written, so refreshWeather sets the TextView only when the text changes.
     */
    private String oldWeather;
    /**
     * Car layout as last applied; showCarPoint repositions the car only when position or size
     * differ from these.
     */
    private int oldCarWidth;
    private int oldCarHeight;
    private int oldCarTop;
    private int oldCarLeft;
    /**
     * Camera image last set; its image changes only when the engine reports a different camera id.
     */
    private int oldCameraIconId;

    /**
     * checkAction runs only on the first onResume; later resumes keep the current mode.
     */
    private boolean haveResume = false;

    /**
     * True while the expand view shares the screen. It narrows the visible map area in isOutScreen
     * and isOutTouch, and isLockMap reports false during it.
     */
    private boolean isShowExpandView;

    /**
     * Layout params are kept by reference, so editing their fields changes the live layout at the
     * next layout pass without calling setLayoutParams again.
     */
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
    /**
     * Camera id, and distance to the camera, from the latest navigation step, used by
     * showCameraIcon.
     */
    private int cameraIconId;
    /**
     * Shrinks as the camera comes closer; a rise means a new camera, which restarts the countdown
     * ring.
     */
    private int cameraDistance;
    /**
     * Current size of the car container; setCarPosition uses half of each to center it on the car
     * point.
     */
    private int car_width;
    private int car_height;
    /**
     * Last halo size applied by setCarBackground; zeroing it forces the size to be applied again.
     */
    private int old_car_width;
    private int old_car_height;
    /**
     * Natural size of the cursor image, measured once in initView and used to center it.
     */
    private int cursor_width;
    private int cursor_height;

    /**
     * Starts at -1 so the first satellite count is always written.
     */
    private int privStateNum = -1;
    /**
     * What the engine was last told about the expand view: -1 unknown, 0 enabled, 1 disabled.
     * setExpandViewEnable sends only changes.
     */
    private int expandViewEnable = -1;

    /**
     * Once set, showRerouteAlert returns at once; nothing in this class clears it, so the reroute
     * question is asked once per instance.
     */
    private boolean bShowRerouteAlert = false;

    /**
     * Also called directly with null when the country changes, so it resets the view-mode flags
     * and rereads everything rather than assuming a fresh activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugManager.println(TAG, "[P0]onCreate");
        super.onCreate(savedInstanceState);
        // A rebuild may happen while a view mode was active, so both flags start false again.
        bViewRoute = false;
        bViewMap = false;
        // setAutoScale(false) always reaches the engine, whereas enabling it only works while
        // locked and navigating.
        setAutoScale(false);
        // Registers this screen with the engine so its callbacks reach it; onPause clears the
        // registration with null.
        MapbarJNI.getInstance(this).setMapActivity(this);
        MapbarJNI.getInstance(this).enableSound(false);

        // 初始化参数
        initSize();
        // 加载主界面
        mInflater = LayoutInflater.from(this);

        // Every findViewById in the init methods below depends on this layout being set first.
        setContentView(R.layout.layer_map_controller);

        // Captures views and layout params; setViewOrientation and initView below rely on them.
        initFuncView();

        // The title view's parent is looked up so the title bar can be hidden in landscape and
        // view modes.
        final Window win = getWindow();
        // Any failure, such as a window without a title view, leaves winTitle null; later uses
        // check for that.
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

        // Only the GPS notice fade is loaded here; the slide animations are created each time they
        // run.
        initAnimation();

        // 读取收藏夹
        readCollectionData();

        // 读取足迹
        readTermData();

        /* 初始化进行路径标志位 */
        initRouteInfo();
        // Bus line, bus transfer and point-picking modes hide the engine's own route so only their
        // overlays show.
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

        // Outside the loaded country the car position is unusable on this map, so the screen
        // starts unlocked.
        if (!GpsInfo.bInCurrentCountry) {
            ResultContainer.bLockMap = false;
        }
        // 设置锁车状态
        lockMap(ResultContainer.bLockMap);

        // 第一次进入地图时，界面扩展视图是隐藏的
        if (Configs.SETTINGS_SHOW_EXPANDVIEW == 1 || Configs.SETTINGS_MAPTYPE == 0) {
            // The engine's expand view starts hidden when the setting turns it off (1) or the map
            // is in 3D (0).
            MapbarJNI.getInstance(this).showExpandView(false, 0, 0);
        }

        // Both the engine flag and the screen state start off; real-time navigation turns them on
        // later.
        setExpandViewEnable(false);
        showExpandView(false);

        // Picks the car image, halo size and satellite indicator for the current fix.
        setCarAndCell();

        // Restores any track that was on show before.
        showTrack();

        // Shows whatever the engine has rendered so far; checkAction in the first onResume then
        // applies the mode.
        refresh();

        // Counts the launch as activity, so the lock timer starts now.
        startUnLockTime = System.currentTimeMillis();

        setAppTitle();

        // Voice recognition results come back to onResult.
        MapbarJNI.getInstance(this).getMAitalkManager().setOnAitalkListener(this);

        // Without the full feature set the TMC and voice buttons are removed.
        if(!ResultContainer.bFullFunction){
            btn_map_tmc_manager.setVisibility(View.GONE);
            btn_map_aitalk.setVisibility(View.GONE);
        }
        // Sets the engine language to the saved language type.
        MapbarJNI.getInstance(this).setLanguage(Configs.SETTINGS_LANGUAGE_TYPE);

        // After expiry with continued use, every main button only shows the "out of trial" toast.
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

    /**
     * The history holds the last shown track file name; an empty value leaves the engine's track
     * display unchanged.
     */
    private void showTrack() {
        String historyShowTrack = ResultContainer.getHistoryShowTrack(this);
        if (!TextUtils.isEmpty(historyShowTrack)) {
            MapbarJNI.getInstance(this).showTrack(historyShowTrack);
        }
    }

    /**
     * Runs on each resume: the notice shows only outside view modes, with no GPS fix, while
     * ResultContainer.bShowGpsNotice is set, and clearing the flag keeps it to once.
     */
    @Override
    public void showGpsNotice() {
        // Message 17 builds the dialog through mHandler.
        if (!bViewRoute && !GpsInfo.mConnected
                && ResultContainer.bShowGpsNotice) {
            mHandler.sendEmptyMessage(17);
            ResultContainer.bShowGpsNotice = false;
        }
    }

	
	/**
	 * Writes "state temperature wind uv" separated by spaces and shows the weather panel. During
	 * navigation with a locked map the panel stays hidden, because the guidance panels use that
	 * space.
	 */
	public void refreshWeather(Weather_data weather) {
		if (weather != null) {
			// A null weather leaves the text and panel unchanged.
			StringBuffer sb = new StringBuffer();
			sb.append(weather.state);
			sb.append(" " + weather.qiwen);
			sb.append(" " + weather.fengli);
			sb.append(" " + weather.ziwaixian);
			// The text is set only when it changes, which avoids a relayout on each identical
			// update.
			if (oldWeather == null || !oldWeather.equals(sb.toString())) {
				oldWeather = sb.toString();
				tv_weather.setText(sb.toString());
			}
			// The locked navigation layout keeps the weather panel hidden; see showNaviInfo and
			// lockMap.
			if (bSimulationNavi || bRealTimeNavi) {
				if (ResultContainer.bLockMap)
					return;
			}
			// Everywhere else a non-null weather shows the panel.
			ll_navi_view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs only when weather is enabled (SETTINGS_WEATHER 1). A cached entry for the city counts
	 * only if its getTime equals the current time formatted with ResultContainer.simpleDateFormat;
	 * otherwise the panel is hidden and the engine is asked for weather for the city and that
	 * time.
	 */
	public void getWeather(Point ctrPt) {
		// Any other value of the weather setting leaves the panel untouched.
		if (Configs.SETTINGS_WEATHER == 1) {
			// The city comes from the given map point; with no city name the panel is hidden.
			int cityID = MapbarJNI.getInstance(this).getCityIDByPoint(ctrPt.x, ctrPt.y);
			String cityName = MapbarJNI.getInstance(this).getCityNameByCityId(cityID);
			if (cityName == null) {
				ll_navi_view.setVisibility(View.GONE);
			} else {
				// The cache map is created on first use and shared through ResultContainer.
				if (ResultContainer.hm_getTheWeather == null)
					ResultContainer.hm_getTheWeather = new HashMap<String, Weather_data>();
				// The cache is keyed by city name, not by city id.
				Weather_data weather = ResultContainer.hm_getTheWeather.get(cityName);
				// The cache entry's getTime string must equal this formatted current time for the
				// entry to count.
				String time = ResultContainer.simpleDateFormat.format(System.currentTimeMillis());
				// A fresh entry is shown at once; a stale or missing one is fetched.
				if (weather != null && weather.getTime.equals(time))// 如果本地有缓存
					refreshWeather(weather);
				else {
					// The panel stays hidden until weather data arrives.
					ll_navi_view.setVisibility(View.GONE);
					// The request goes out with the same time string used for the cache check.
					MapbarJNI.getInstance(this).getWeather(cityName, time);
				}
			}
		}
	}
	
	/**
	 * Only the notice fade is prepared; setFillAfter(false) returns the view to its normal look,
	 * and the listener hides it.
	 */
	private void initAnimation() {
		notice_out = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		notice_out.setFillAfter(false);
		notice_out.setAnimationListener(animationListener);
	}

	// 初始化宽高
	private boolean initSize() {
		// Reads the display size, sets isVertical and tells the engine about any change. Returns
		// true only when the size differs from ResultContainer's, which onConfigurationChanged
		// uses to skip work when only another setting changed.
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		boolean b;
		// A square display counts as landscape, since width < height fails.
		if (width < height)
			isVertical = true;
		else
			isVertical = false;
		// b表示屏幕尺寸是否发生了变化
		if (width != ResultContainer.SCREEN_WIDTH || height != ResultContainer.SCREEN_HEIGHT) {
			// Odd sizes are rounded down to even values, for example 481 becomes 480, so halving
			// gives an exact center; the local width and height keep the raw values.
			ResultContainer.SCREEN_WIDTH = (width / 2) * 2;
			ResultContainer.SCREEN_HEIGHT = (height / 2) * 2;
			// The engine's buffer is resized to the rounded size.
			MapbarJNI.getInstance(this).resetSize(ResultContainer.SCREEN_WIDTH, ResultContainer.SCREEN_HEIGHT);
			b = true;
		} else
			b = false;
		return b;
	}

	/**
	 * Places the zoom buttons and scale bar. In landscape with no guidance bar showing, the scale
	 * sits left of the zoom-out button with its bottom aligned to the buttons; otherwise it sits
	 * under the zoom-out button at the right edge.
	 */
	private void setZoomAndScaleOrientation() {
		// ll_navi_midle is GONE outside navigation, so the side-by-side arrangement applies then.
		if (!isVertical && !bViewRoute && ll_navi_midle.getVisibility() == View.GONE) {
			btn_zoomin.setImageResource(R.drawable.zoomin_land_show_background);
			btn_zoomout.setImageResource(R.drawable.zoomout_land_show_background);
			// addRule(verb, 0) below removes a rule set by the other branch, so the two branches
			// can alternate freely.
			zoomRL.bottomMargin = 0;
			scaleRL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			scaleRL.addRule(RelativeLayout.BELOW, 0);
			scaleRL.addRule(RelativeLayout.LEFT_OF, R.id.btn_zoomout);
			// measure(0, 0) passes an unspecified spec, so each view reports its natural size.
			btn_zoomin.measure(0, 0);
			btn_zoomout.measure(0, 0);
			// The scale's top margin is the two buttons' height minus its own: 60 + 60 - 30 = 90
			// puts its bottom level with the lower button.
			ll_navi_scale.measure(0, 0);
			// 横屏时比例尺与缩放按钮底部对齐
			scaleRL.topMargin = btn_zoomin.getMeasuredHeight() + btn_zoomout.getMeasuredHeight()
					- ll_navi_scale.getMeasuredHeight();
		} else {
			// Portrait and route view use the standard icons.
			btn_zoomin.setImageResource(R.drawable.zoomin_show_background);
			btn_zoomout.setImageResource(R.drawable.zoomout_show_background);
			// In portrait outside route view the buttons sit above the function bar, whose
			// measured height sets the margin.
			if (isVertical && !bViewRoute)
				zoomRL.bottomMargin = ll_map_fun.getMeasuredHeight();
			else
				zoomRL.bottomMargin = 0;
			// In route view the buttons start below the view title bar.
			if (bViewRoute)
				zoomRL.addRule(RelativeLayout.BELOW, R.id.ll_view_title);
			// Undoes the landscape rules: the scale goes right-aligned under the zoom-out button.
			scaleRL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			scaleRL.addRule(RelativeLayout.BELOW, R.id.btn_zoomout);
			scaleRL.addRule(RelativeLayout.LEFT_OF, 0);
			// Fixed 2-pixel gap under the buttons.
			scaleRL.topMargin = 2;
		}
	}

	/**
	 * Tilts the 3D map. An argument of 0 reads the current tilt from the engine; the value is
	 * clamped to 35 to 80, and at each end the button that would go past it is disabled.
	 */
	public void setElevation(int elevation) {
		// 0 works as "keep the engine's current tilt".
		if (elevation == 0)
			elevation = MapbarJNI.getInstance(this).getElevation();
		// For example 78 + 5 = 83 is stored as 80, and the zoom-in button, which raises tilt in
		// 3D, is disabled.
		if (elevation >= 80) {
			elevation = 80;
			check3DZoomBtnAvail(false, true);
		} else if (elevation <= 35) {
			elevation = 35;
			check3DZoomBtnAvail(true, false);
		} else 
			check3DZoomBtnAvail(true, true);
		// 3D always uses zoom level 1 and lets tilt do the zooming.
		setZoomLevel(1);
		ResultContainer.zoomLevel = 1;
		// Cached so the 3D handler and zoom buttons step from this value.
		ResultContainer.mapElevation = elevation;
		MapbarJNI.getInstance(this).setElevation(elevation);
		// The anchor offset depends on lock state and map type, so it is applied again after each
		// tilt change.
		setOffsetForLockMap();
		// The sky area grows and shrinks with tilt; isOutScreen, isOutTouch and the drag limit
		// read this height.
		skyHeight = MapbarJNI.getInstance(this).getSkyHeight();		
	}
	
	/**
	 * Switches layout rules between landscape and portrait. In landscape the guidance panels sit
	 * left of the right column and the bottom bar sits beside the expand view; in portrait the
	 * right column goes below the guidance bar and the bottom bar spans the width. It also resizes
	 * the engine's expand view and the 2.5D shift when the orientation changed.
	 */
	private void setViewOrientation() {
		// Landscape branch.
		if (!isVertical) {
			rightRl.addRule(RelativeLayout.BELOW, 0);
			topRl.addRule(RelativeLayout.LEFT_OF, R.id.ll_navi_right);
			midleRl.addRule(RelativeLayout.LEFT_OF, R.id.ll_navi_right);
			adRl.addRule(RelativeLayout.LEFT_OF, R.id.ll_navi_right);
			viewRl.addRule(RelativeLayout.LEFT_OF, R.id.ll_navi_right);
			bottomRl.addRule(RelativeLayout.RIGHT_OF, R.id.ll_expandview_align);
			gpsNoticeRL.addRule(RelativeLayout.RIGHT_OF, R.id.ll_expandview_align);
			
			// In landscape the expand view anchor is bottom-left, and its close button sits left
			// of it.
			alignRl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			alignRl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			expandRl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			expandRl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			expandRl.addRule(RelativeLayout.LEFT_OF, R.id.ll_expandview_align);
			
			// In landscape the bottom bar is made as wide as the display height.
			mapBottomRL.width = height;
			// The view-route button sits just above the bottom edge, as no function bar lies under
			// it in landscape.
			viewRouteRL.bottomMargin = 6;
			// Landscape hides the title bar, so the header height is only the status bar.
			if (winTitle != null) {
				winTitle.setVisibility(View.GONE);
				Configs.HEIGHT_STATEBAR_TITLEBAR = ResultContainer.statusBarHeight;
			}
			// The engine's expand view takes the left half in landscape; it is resized only when
			// the orientation really changed.
			if (isVertical != ResultContainer.isVertical) {
				MapbarJNI.getInstance(this).initExpandViewSize(ResultContainer.SCREEN_WIDTH / 2, ResultContainer.SCREEN_HEIGHT);
				ResultContainer.isVertical = isVertical;
			}
			// The 2.5D shift scales with the short side: a 480 px side gives 480 * 4 / 320 = 6 px.
			ResultContainer.offsetDiff_on25DType = Math.min(width, height) * 4/320;
		} else {
			// Portrait branch: each rule from the landscape branch is removed with 0 and the
			// portrait ones added.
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
			
			// -1 is MATCH_PARENT: the bottom bar spans the width.
			mapBottomRL.width = -1;
			// The function bar is measured so the view-route button can sit 6 px above it.
			ll_map_fun.measure(0, 0);
			// For example a 70 px function bar gives a 76 px bottom margin.
			viewRouteRL.bottomMargin = ll_map_fun.getMeasuredHeight() + 6;
			if (winTitle != null) {
				winTitle.setVisibility(View.VISIBLE);
				// The title bar height counts only in modes that keep it visible; view modes hide
				// it.
				if(!isNotSetMapParameter()){
					Configs.HEIGHT_STATEBAR_TITLEBAR = ResultContainer.statusBarHeight + ResultContainer.titleBarHeight;
				}
				else{
					Configs.HEIGHT_STATEBAR_TITLEBAR = ResultContainer.statusBarHeight;
				}
			}
			// In portrait the expand view takes the top half.
			if (isVertical != ResultContainer.isVertical) {
				MapbarJNI.getInstance(this).initExpandViewSize(ResultContainer.SCREEN_WIDTH, ResultContainer.SCREEN_HEIGHT / 2);
				ResultContainer.isVertical = isVertical;
			}
			// Portrait uses a larger 2.5D shift: a 480 px side gives 480 * 6 / 320 = 9 px.
			ResultContainer.offsetDiff_on25DType = Math.min(width, height) * 6/320;
		}
	}

	/**
	 * Finds the controls of the function and guidance bars, captures the layout params that later
	 * layout code edits, and wires click and touch listeners.
	 */
	private void initFuncView() {
		// ll_navi_top is a TextView that shows the next road or destination name.
		ll_navi_top = (TextView) findViewById(R.id.ll_navi_top);
		ll_navi_left =  findViewById(R.id.ll_navi_left);
		ll_navi_midle = findViewById(R.id.ll_navi_midle);
		tv_weather = (TextView) findViewById(R.id.tv_weather);
		iv_navi_turntype = (ImageView) findViewById(R.id.iv_navi_turntype);
		tv_navi_distanceremain = (TextView) findViewById(R.id.tv_navi_distanceremain);
		tv_navi_totaldistance = (TextView) findViewById(R.id.tv_navi_totaldistance);
		tv_navi_retimes = (TextView) findViewById(R.id.tv_navi_retimes);

		iv_navi_camera_icon = (MNaviImageView) findViewById(R.id.iv_navi_camera_icon);
		// Type codes tell MNaviImageView how to draw itself: 2 camera, 3 GPS test, 0 car, 1
		// cursor, -1 plain pin.
		iv_navi_camera_icon.setType(2);
		iv_navi_camera_icon.setMapActivity(this);
		ll_navi_highwayguide = (LinearLayout) findViewById(R.id.ll_navi_highwayguide);
		ll_navi_other = (LinearLayout) findViewById(R.id.ll_navi_other);
		btn_navi_north_icon = (MNaviImageButton) findViewById(R.id.btn_navi_north_icon);
		btn_map_gps_stateinfo = (ImageButton) findViewById(R.id.btn_map_gps_stateinfo);
		btn_map_tmc_manager = (ImageButton) findViewById(R.id.btn_map_tmc_manager);
		tv_map_scale = (TextView) findViewById(R.id.tv_map_scale);
		btn_map_view_route = (ImageView) findViewById(R.id.btn_map_view_route);
		// Captured so setViewOrientation can set its bottom margin.
		viewRouteRL = (RelativeLayout.LayoutParams) btn_map_view_route.getLayoutParams();
		btn_map_search = (Button) findViewById(R.id.btn_map_search);
		btn_map_nearby = (Button) findViewById(R.id.btn_map_nearby);
		btn_map_route = (Button) findViewById(R.id.btn_map_route);
		btn_map_service = (Button) findViewById(R.id.btn_map_service);
		btn_map_function = (Button) findViewById(R.id.btn_map_function);
		btn_map_callcenter = (ImageButton) findViewById(R.id.btn_map_callcenter);
		// Without a call center the button is collapsed to 0x0 rather than hidden, so layout rules
		// pointing at it still hold.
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
		// Opaque white title text.
		tv_view_title.setTextColor(0xffffffff);
		ll_navi_right = (LinearLayout) findViewById(R.id.ll_navi_right);
		ll_navi_zoomandscale = (RelativeLayout) findViewById(R.id.ll_navi_zoomandscale);
		// Its bottomMargin and BELOW rule change with orientation and view mode.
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
		// The progress track width and the marker start are layout widths of spacer views, so the
		// layout file sets them.
		RelativeLayout.LayoutParams viaPointTotalXRL = (RelativeLayout.LayoutParams) findViewById(R.id.viaPointTotalX).getLayoutParams();
		viaPointTotalX = viaPointTotalXRL.width;
		RelativeLayout.LayoutParams myPointRL = (RelativeLayout.LayoutParams) findViewById(R.id.myPointLeft).getLayoutParams();
		myPointLeft = myPointRL.width;
		// Half the marker's natural width is the base width of the filled track.
		iv_navi_current_point.measure(0, 0);
		myPointHalfWidth = iv_navi_current_point.getMeasuredWidth() / 2;

		btn_close_expandview = (ImageButton) findViewById(R.id.btn_close_expandview);
		ll_expandview_align = (LinearLayout) findViewById(R.id.ll_expandview_align);
		
		// These params are edited by setViewOrientation and setNavInfo.
		rightRl = (RelativeLayout.LayoutParams) ll_navi_right.getLayoutParams();
		topRl = (RelativeLayout.LayoutParams) ll_navi_top.getLayoutParams();
		midleRl = (RelativeLayout.LayoutParams) ll_navi_midle.getLayoutParams();
		adRl = (RelativeLayout.LayoutParams) ll_navi_ad.getLayoutParams();
		viewRl = (RelativeLayout.LayoutParams) ll_navi_view.getLayoutParams();
		bottomRl = (RelativeLayout.LayoutParams) ll_map_bottom.getLayoutParams();
		alignRl = (RelativeLayout.LayoutParams) ll_expandview_align.getLayoutParams();
		expandRl = (RelativeLayout.LayoutParams) btn_close_expandview.getLayoutParams();
		tv_gps_notice = (TextView) findViewById(R.id.tv_gps_notice);
		gpsNoticeRL = (RelativeLayout.LayoutParams) tv_gps_notice.getLayoutParams();
		
		
		// Type 3 marks the GPS test marker.
		iv_navi_gpstest = (MNaviImageView) findViewById(R.id.iv_navi_gpstest);
		iv_navi_gpstest.setType(3);
		iv_navi_gpstest.setMapActivity(this);
		
		// This activity handles clicks for every button below; onClick switches on the view id.
		btn_map_aitalk = (ImageButton) findViewById(R.id.btn_map_aitalk);
		btn_map_aitalk.setOnClickListener(this);
		
		// Other buttons share the same switch in onClick.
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

		// The 3D panel itself also forwards clicks to onClick.
		layer_3d_ctl = findViewById(R.id.layer_3d_ctl);
		icon_3d_center = (ImageView) findViewById(R.id.icon_3d_center);
		icon_3d_up = (ImageView) findViewById(R.id.icon_3d_up);
		icon_3d_down = (ImageView) findViewById(R.id.icon_3d_down);
		icon_3d_left = (ImageView) findViewById(R.id.icon_3d_left);
		icon_3d_right = (ImageView) findViewById(R.id.icon_3d_right);
		layer_3d_ctl.setOnClickListener(this);

		// Each icon gets its step code: center 4 (continuous spin toggle), left 0, up 1, right 2,
		// down 3.
		icon_3d_center.setOnTouchListener(new TouchListener(4));
		icon_3d_left.setOnTouchListener(new TouchListener(0));
		icon_3d_up.setOnTouchListener(new TouchListener(1));
		icon_3d_right.setOnTouchListener(new TouchListener(2));
		icon_3d_down.setOnTouchListener(new TouchListener(3));
	}

	/**
	 * Hides the 3D control panel when it does not apply (route view, non-3D map or locked map),
	 * stops any continuous spin and resets rotation unless navigating. It never shows the panel,
	 * and does nothing in 2.5D.
	 */
	private void set3DCtlVisibility() {

		// In 2.5D the panel is left as is.
		if (!ResultContainer.b25DMap) {
			if (bViewRoute)
				layer_3d_ctl.setVisibility(View.GONE);
			else if (Configs.SETTINGS_MAPTYPE > 0 || ResultContainer.bLockMap) {
				// Only a visible panel needs the spin stopped and the rotation reset.
				if (layer_3d_ctl.getVisibility() == View.VISIBLE) {
					layer_3d_ctl.setVisibility(View.GONE);
					// Removing queued what-4 messages ends the continuous spin loop.
					m3DCtlHandler.removeMessages(4);
					// During navigation the rotation follows the car and is left alone.
					if (!bSimulationNavi && !bRealTimeNavi)
						setRotate(0);
				}
			}
		}
	}

	/**
	 * Sets the engine rotation and keeps ResultContainer.mapRotate equal to it. The view modes
	 * call the engine's setRotate directly and leave the cached value as it was.
	 */
	public void setRotate(final int rotate) {
		// The cached value is restored on rebuilds and used by the road-name lookup.
		ResultContainer.mapRotate = rotate;
		MapbarJNI.getInstance(this).setRotate(rotate);
	}

	/**
	 * Sets the window title from map_action; during simulation the title is not changed.
	 */
	private void setAppTitle() {
		DebugManager.println("MMapActivity", "[P0]setAppTitle");
		// The simulation title is left as it was.
		if (!bSimulationNavi) {
			// Modes sharing a title share a case; unknown actions show the app name.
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
	
	/**
	 * Layout for the view modes: guidance panels and main controls hidden, weather panel kept when
	 * it has text, ad panel shown.
	 */
	private void setFunViewVisible() {
		ll_navi_top.setVisibility(View.GONE);
		ll_navi_left.setVisibility(View.GONE);
		ll_navi_midle.setVisibility(View.GONE);
		ll_navi_other.setVisibility(View.GONE);
	    // The weather panel appears only if weather text has been set.
	    if (tv_weather.getText().toString().length() > 0) {
			ll_navi_view.setVisibility(View.VISIBLE);
		}
		ll_navi_ad.setVisibility(View.VISIBLE);
		btn_map_callcenter.setVisibility(View.GONE);
		ll_navi_right.setVisibility(View.GONE);
		ll_map_bottom.setVisibility(View.GONE);
		btn_map_view_route.setVisibility(View.GONE);
	}

    /**
     * description：初始化控件
     */
    private void initView() {
        // Binds the map view, overlays and cursor. The map view gets the rounded screen size so
        // its buffer matches the engine's.
        DebugManager.println("MMapActivity", "[P0]initView");
        // mapview
        mMapView = (MapView) findViewById(R.id.map_controller_mapview);
        // Pins go to mOverLayer and tooltips to the separate mTipOverLayer; showAllPoint clears
        // both.
        mOverLayer = (ViewGroup) findViewById(R.id.overlayer);
        mTipOverLayer = (ViewGroup) findViewById(R.id.tipOverlayer);
        // cursor and cursor info
        ll_navi_car_icon_main = findViewById(R.id.ll_navi_car_icon_main);
        iv_navi_car_icon = (MNaviImageView) findViewById(R.id.iv_navi_car_icon);
        iv_navi_car_icon.setType(0);
        iv_navi_car_icon.setMapActivity(this);

        // Captured so the car can be moved and sized through margins and width.
        carIconMainRL = (RelativeLayout.LayoutParams) ll_navi_car_icon_main.getLayoutParams();
        // Sets the halo and size before the first showCarPoint reads car_width and car_height.
        setCarBackground();
        // The map view calls back into this activity for gestures, zoom and long press.
        mMapView.setMapActivity(this);
        mMapView.setMapSize(ResultContainer.SCREEN_WIDTH, ResultContainer.SCREEN_HEIGHT);
        mMapView.setGestureDetector();
        // Antialiased rendering by default; drags and move animations turn it off for speed and on
        // again at the end.
        MapbarJNI.getInstance(this).setAntialised(true);

        iv_map_cursor = (MNaviImageView) findViewById(R.id.iv_map_cursor);
        iv_map_cursor.setType(1);
        iv_map_cursor.setMapActivity(this);
        // The cursor is moved by editing these params in showCursor.
        cursorRL = (RelativeLayout.LayoutParams) iv_map_cursor.getLayoutParams();
        // measure(0, 0) uses an unspecified spec, so the size is the image's natural size.
        iv_map_cursor.measure(0, 0);
        cursor_width = iv_map_cursor.getMeasuredWidth();
        cursor_height = iv_map_cursor.getMeasuredHeight();
    }

    /**
     * description：TMC 连接提示
     */
    public void showTMCDialog(final String url, final int id, final String method, final byte[] postData) {
        // Asks before connecting TMC. OK counts the connection and forwards the request unchanged
        // to the engine; Cancel or Back turns TMC off and shows the closed icon.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String promptStr = getString(R.string.tmc_connect_prompt);
        builder.setMessage(promptStr);
        builder.setPositiveButton(getString(R.string.button_text_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

                // CONNECT_TIME is a static counter in TMCSettingActivity, raised on each approved
                // connection.
                TMCSettingActivity.CONNECT_TIME++;
                // Sends the engine's own pending request with the given url, id, method and body.
                MapbarJNI.getInstance(MMapActivity.this).requestHttp(url, id, method, postData);

            }

        });
        // Cancelling the dialog with Back has the same effect as the negative button.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                // Saves TMC as off, then the button shows the closed state.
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
     * Saves TMC as off with no prompt, then restarts the TMC service so it picks up the new state.
     */
    private void cancleTMC() {
        // Both the on state and the prompt flag are stored as false.
        TMCSettingActivity.setTmcOpenState(false, MMapActivity.this);
        TMCSettingActivity.setTmcOpenPrompt(false, MMapActivity.this);
        // Stop then start, because the start call reads the freshly saved off state.
        MapbarJNI.getInstance(MMapActivity.this).stop_TMC();
        // isTmcOpen now returns false, so the service restarts switched off.
        MapbarJNI.getInstance(MMapActivity.this).start_TMC(
                TMCSettingActivity.isTmcOpen(MMapActivity.this), true,
                TMCSettingActivity.getRefreshFrequence(MMapActivity.this));
    }

    /**
     * description：获得收藏点数据
     */
    private void readCollectionData() {
        DebugManager.println("MMapActivity", "[P0]readCollectionData");
        // Favorites come from the engine; the useful addresses are read right after.
        srFavorite = MapbarJNI.getInstance(this).getFavorite();
        // Both lists feed the overlays drawn in showAllPoint.
        readUsefulAdd();
    }

    /**
     * description：获得常用点
     */
    private void readUsefulAdd() {
        // Cleared first, so zero slots leaves it null and the drawing step skips it.
        srUsefulAddr = null;
        // Slots are numbered 0 to count - 1 in the engine.
        int useFulAddrNum = MapbarJNI.getInstance(this).getUseFulAddrCount();
        if (useFulAddrNum > 0) {
            Vector<POIObject> vPois = new Vector<POIObject>();
            for (int i = 0; i < useFulAddrNum; i++) {
                POIObject mPoi = MapbarJNI.getInstance(this).getUseFulAddrItem(i);
                // A missing slot becomes a blank POIObject so the index keeps matching the engine
                // slot; its zero coordinates make the drawing skip it.
                if (mPoi == null) {
                    mPoi = new POIObject();
                }
                vPois.addElement(mPoi);
            }
            // The result count is the slot count, blanks included.
            srUsefulAddr = new SearchResult(useFulAddrNum, vPois);
        }
    }

    /**
     * description：获得终端配置
     */
    private void readTermData() {
        DebugManager.println("MMapActivity", "[P0]readTermData");
        // Loaded here; this is the only read of the route preference names in the class.
        routes = getResources().getStringArray(R.array.settings_list_routes);
    }

    /**
     * description：初始化地图参数
     */
    private void initMapParameter() {
        // Makes sure a car point and zoom level exist before the map is set up. The car point
        // falls back from the saved car point to the route origin to the engine cursor; a zoom
        // level of -1 means unset and is read from the engine.
        DebugManager.println("MMapActivity", "[P0]initMapParameter");
        // check curr point
        if (!isAvailPoint(ResultContainer.mCarPoint)) {
            // A point with 0 on either axis counts as unset; see isAvailPoint.
            if (isAvailPoint(ResultContainer.mOrigPoint)) {
                ResultContainer.mCarPoint = ResultContainer.mOrigPoint.getPoint();
            } else {
                // Last resort: the engine's current cursor point.
                ResultContainer.mCarPoint = MapbarJNI.getInstance(this).getCursorPoint();

            }
        }
        // check zoom level
        if (ResultContainer.zoomLevel == -1) {
            // -1 is the "not yet known" marker for the zoom level.
            ResultContainer.zoomLevel = MapbarJNI.getInstance(this).getZoomLevel();
        }
    }

    /**
     * A coordinate of 0 on either axis counts as no point, as in isAvailPoint(POIObject).
     */
    private boolean isAvailPoint(Point pt) {
        // For example (0, 39900000) is treated as unset because x is 0.
        return pt == null ? false : (pt.x != 0 && pt.y != 0);
    }

    /**
     * description：初始化路径信息
     */
    private void initRouteInfo() {
        // Reloads the engine's route into this screen: the start gets a real name if it has the
        // default one, origin and destination are copied into ResultContainer, and the route
        // button and navigation info follow bHaveRoute.
        DebugManager.println("MMapActivity", "[P0]initRouteInfo");
        // Passed-via flags reset for the new route.
        isNotAvailVias = new boolean[3];
        viaPois = null;
        // getCurrentRoute returns null when the engine has no route.
        mRouteResultEx = MapbarJNI.getInstance(this).getCurrentRoute();
        if (mRouteResultEx != null) {
            if (mRouteResultEx.startPos != null) {
                // 设计 当前位置 名字
                String name = mRouteResultEx.startPos.getName();
                String str = getString(R.string.default_text_position);
                // A start named with the default position text or with an empty name takes the
                // name of the nearest known point, if one is found.
                if (name != null && (str.equals(name) || name.equals(""))) {
                    POIObject tmpPoi = ResultContainer.getNearbyPoint(this, new Point(mRouteResultEx.startPos.getLon(),
                            mRouteResultEx.startPos.getLat()));
                    if (tmpPoi != null) {
                        name = tmpPoi.getName();
                        mRouteResultEx.startPos.setName(name);
                    }
                }
            }
            // ResultContainer origin and destination are always the engine route's ends when a
            // route exists.
            ResultContainer.mOrigPoint = mRouteResultEx.startPos;
            ResultContainer.mDecsPoint = mRouteResultEx.endPos;
            bHaveRoute = true;
        } else {
            // Without a route the destination is dropped, except for actions 5 and 10, which are
            // about to route to it.
            if (map_action != 10 && map_action != 5) {
                ResultContainer.mDecsPoint = null;
            }
            // bHaveRoute follows the engine, not ResultContainer.
            bHaveRoute = false;
        }
        // 设计 路线的按钮显示
        if (!bHaveRoute) {// 没有路线
            // 显示 --地图浏览
            btn_map_route.setVisibility(View.GONE);
            // No route: guidance panels hidden, standard panels shown.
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
        // Reads the via points from the engine route: index 0 is the origin and num - 1 the
        // destination, so indices 1 to num - 2 are vias. With num 4, points 1 and 2 are read; with
        // num 2 or less the loop does not run and viaPois stays null.
        viaPois = null;
        // Total point count, origin and destination included.
        int num = MapbarJNI.getInstance(this).getDestinationNum();
        // The vector is created only when there is at least one via point.
        if (num > 2) {
            viaPois = new Vector<POIObject>();
        }
        // The loop bounds match the creation test, so the vector exists whenever an element is
        // added.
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
        // Null or already running animations are left alone.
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
        // Null or stopped animations are left alone.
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
        // Shows or hides route info. With a route it fills destination, total distance, time and
        // turn icon, and shows the guidance panels only while navigating locked; without one it
        // hides them and brings back the weather, ad, TMC and GPS panels.
        DebugManager.println("MMapActivity", "[P0]showNaviInfo");
        // Both a request to show and a loaded route are needed; otherwise the hide branch runs.
        if (bShow && mRouteResultEx != null) {
            setViaPointInfo();
            // 真实/模拟导航判断当前是否为锁定状态
            if ((bSimulationNavi || bRealTimeNavi) && ResultContainer.bLockMap) {
                // The guidance layout applies only when navigating with a locked map, as in
                // lockMap.
                ll_navi_top.setVisibility(View.VISIBLE);
                // The left turn panel gives way to highway guide items when there are any.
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
            // Before the first navigation step, the top bar shows the destination name.
            ll_navi_top.setText(com.ellaza.android.tools.Utils.formatStr(mRouteResultEx.endPos.getName()));
            tv_navi_totaldistance.setText(MapNaviUtils.formatKM(mRouteResultEx.nTotalDistance));
            tv_navi_retimes.setText(com.ellaza.android.tools.Utils.formatTime(mRouteResultEx.nTotalTime));
            // Turn types outside 0 to 30 are replaced with 0 so they index ResParamer.turnIcons
            // safely.
            if (mRouteResultEx.turnType > 30 || mRouteResultEx.turnType < 0) {
                mRouteResultEx.turnType = 0;
            }
            // Index 0 is the "no turn" icon.
            iv_navi_turntype.setImageResource(ResParamer.turnIcons[mRouteResultEx.turnType]);
            // With no turn there is no distance to show.
            if (mRouteResultEx.turnType == 0) {
                tv_navi_distanceremain.setText("");
            } else {
                tv_navi_distanceremain.setText(MapNaviUtils.formatKM(mRouteResultEx.distanceRemain));
            }
        } else {
            // Hide branch: all guidance panels go.
            ll_navi_top.setVisibility(View.GONE);
            ll_navi_left.setVisibility(View.GONE);
            ll_navi_midle.setVisibility(View.GONE);
            ll_navi_other.setVisibility(View.GONE);
            // The weather panel returns only when it has text.
            if (tv_weather.getText().toString().length() > 0) {
                ll_navi_view.setVisibility(View.VISIBLE);
            }
            ll_navi_ad.setVisibility(View.VISIBLE);
            // The TMC button exists only with the full feature set.
            if (ResultContainer.bFullFunction) {
                btn_map_tmc_manager.setVisibility(View.VISIBLE);
            }
            rl_map_gps_stateinfo.setVisibility(View.VISIBLE);
        }
    }

    private void setViaPointInfo() {
        // Puts the progress marker back at the start of the track for a new route.
        if (mRouteResultEx != null) {
            // leftMargin at the track start, and the filled part only half the marker wide.
            myCurRL.leftMargin = myPointLeft;
            wayCurRL.width = myPointHalfWidth;
        }
    }

    /**
     * Modes that set their own center, zoom and title layout: view route (4), bus line (11), bus
     * transfer (12, 19), route with tip (18) and map point (20). These keep the saved map
     * parameters out and keep the title bar from counting in the header height.
     */
    private boolean isNotSetMapParameter() {
        // Each listed action is one checkAction sends to a view or pick function.
        return map_action == 4 || map_action == 11
                || map_action == 12 || map_action == 19
                || map_action == 18 || map_action == 20;
    }

    private void setMapParameter() {
        // Applies saved settings to the engine on each build: center and zoom unless the mode sets
        // its own, rotation, day or night, 3D, car icon, sound, compass icon, scale, TMC state and
        // speech.
        DebugManager.println("MMapActivity", "[P0]setMapParameter");
        // Modes from isNotSetMapParameter frame their own content, so the saved center and zoom
        // are skipped.
        if (!isNotSetMapParameter()) {
            // set center&zoom level
            if (ResultContainer.zoomLevel != -1) {
                setZoomLevel(ResultContainer.zoomLevel);
            }
            // The last cursor center, saved by saveMapParameter, wins over the car point, so
            // returning to the map keeps the view the user left.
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
            // 3D mode (SETTINGS_MAPTYPE 0) also restores the cached tilt, which sets zoom level 1.
            MapbarJNI.getInstance(this).enable3D(true);
            // setElevation clamps the cached value into 35 to 80.
            setElevation(ResultContainer.mapElevation);
        } else {
            MapbarJNI.getInstance(this).enable3D(false);
        }
        // set car icon
        setCarIcon();
        // set sound
        if (Configs.SETTINGS_NAVI_SOUND == 0) {
            // Sound setting 0 means on.
            setSoundEnable(true);
        } else {
            setSoundEnable(false);
        }
        // Map type 2 uses the 2D compass, 0 the 3D compass plus the "3D" label, and any other type
        // the plain compass.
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
        // Language type 0 uses the native text-to-speech; its second flag follows the full feature
        // set.
        if (Configs.SETTINGS_LANGUAGE_TYPE == 0) {
            // The second argument to enableNativeTTS depends on the feature set.
            if (ResultContainer.bFullFunction) {
                MapbarJNI.getInstance(this).enableNativeTTS(true, true);
            } else {
                MapbarJNI.getInstance(this).enableNativeTTS(true, false);
            }
        } else {
            MapbarJNI.getInstance(this).enableNativeTTS(false, false);
        }
    }

    /**
     * Shows the open or closed TMC background to match the state.
     */
    private void setTmcBtnBackground(boolean bOpen) {
        if (bOpen) {
            btn_map_tmc_manager.setBackgroundResource(R.drawable.tmc_bg);
        } else {
            btn_map_tmc_manager.setBackgroundResource(R.drawable.tmc_close_bg);
        }
    }

    /**
     * Network warning before an action that needs the network. OK clears ResultContainer.alertNet
     * and runs the click again, which then goes past the warning; Cancel does nothing.
     */
    private void showAlert(final View view, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.button_text_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // With the flag cleared, the repeated click no longer warns.
                ResultContainer.alertNet = false;
                // Replays the original button press.
                MMapActivity.this.onClick(view);
            }
        });
        builder.setNegativeButton(getString(R.string.button_text_cancle), null);
        // The dialog's volume keys control the music stream.
        builder.show().setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * description：检查用户操作动作
     */
    public void checkAction() {
        // Runs the mode named by map_action. One-shot actions reset map_action to 0; view modes
        // keep it, because the view button and back key read it later. Several modes save the lock
        // state in oldLockMap so the back key can restore it.
        DebugManager.println("MMapActivity", "[P0]checkAction");
        // Actions not listed fall to the default case.
        switch (map_action) {
        case 1:// 1, Select Destination Point
            // Select destination: the POI handed over from another screen becomes the routing
            // target, then is consumed.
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
            // The lock state is saved before viewRoute unlocks the map.
            oldLockMap = ResultContainer.bLockMap;
            viewRoute(false);
            break;
        case 5:// 5, Calc Route
            map_action = 0;
            // Calculates the route straight away with the current points.
            startRoute();
            ResultContainer.mPOIObject = null;
            break;
        case 6:// 6, Route Page
            map_action = 0;
            // Simulation starts 200 ms later through message 11.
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
                // Adopts a route preference chosen elsewhere (stored in SETTINGS_ROUTE_TEMP),
                // saves it as setting 0 and recalculates any existing route with it.
                Configs.SETTINGS_ROUTE = Configs.SETTINGS_ROUTE_TEMP;
                // The preference is stored through SettingsUtils with key 0.
                SettingsUtils.updateState(this, 0, Configs.SETTINGS_ROUTE_TEMP, 0);
                // 设计 路线重新计算
                if (bHaveRoute) {
                    // Only an existing route is recalculated.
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
        // Looks up a contact's address through the network search with the city and address from
        // ResultContainer. The response handler turns the answer into result code 0 (no data), 1
        // (nothing found) or 2 (found) and posts message 18, which continues on the UI thread.
        DebugManager.println("MMapActivity", "[P0]contactsSearch");
        // Both the city and the address are needed; otherwise nothing happens.
        if (ResultContainer.contacts_searchCityName != null && ResultContainer.contacts_searchAddress != null) {
            showContactsSearchDialog();
            // Kept final for the response handler, which names a single result after the searched
            // address.
            final String address = ResultContainer.contacts_searchAddress;
            StringBuffer url = new StringBuffer();
            String urlPrefix = "http://maps-api.example/";
            url.append(urlPrefix).append("search/?gb=02&").append("&tp=1&ch=UTF-8&fd=2");
            url.append("&pn=1&rn=100");
            // City and address are UTF-8 encoded before going into the query.
            url.append("&ct=").append(DataAnalysis.encodeUTF8(ResultContainer.contacts_searchCityName));
            url.append("&q=").append(DataAnalysis.encodeUTF8(ResultContainer.contacts_searchAddress));
            url.append("&mg=1");

            // Stored in a field so the progress dialog's back key can cancel it.
            http = new NaviHttpHandler(this);
            // Sent as a POST with the parameters in the URL.
            http.setRequest(url.toString(), HttpHandler.HttpRequestType.POST);

            http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

                @Override
                public void onResponse(int responseCode, String responseStatusLine, byte[] data) {
                    // The result is used only when dismissProgressDialog returns true.
                    if (dismissProgressDialog()) {
                        // 0 stays when no data came back; message 18 then shows the "no data"
                        // toast.
                        int resultCode = 0;
                        if (data != null) {
                            Vector<POIObject> pois = DataAnalysis.getREQ_CONTACTS_SEARCH(new String(data));
                            if (pois != null && pois.size() > 0) {
                                // One result: its name moves into the address and the searched
                                // address becomes the name, then it is shown as the single POI.
                                if (pois.size() == 1) {
                                    POIObject poi = pois.elementAt(0);
                                    poi.setAddress(poi.getName());
                                    poi.setName(address);
                                    ResultContainer.mPOIObject = poi;
                                } else {
                                    // Several results go to the list screen through message 18.
                                    ResultContainer.search_result_vPois_byNet = pois;
                                }
                                resultCode = 2;// 跳转搜索列表
                            } else {
                                resultCode = 1;
                            }
                        }
                        // The result is passed to mHandler so the UI work runs on the main thread.
                        Message msg = mHandler.obtainMessage();
                        msg.what = 18;
                        msg.arg1 = resultCode;
                        mHandler.sendMessage(msg);
                    }
                }
            });
            // The request goes out here; the response comes back through the listener above.
            http.execute();
            // ResultContainer.destroyAll runs right after the request is sent.
            ResultContainer.destroyAll();
        }
    }

    private void showContactsSearchDialog() {
        // dialog is inherited, not declared in this class. The dialog can be cancelled; the search
        // key is swallowed, and the back key also cancels the network request.
        dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.dialog_message24));
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent evnet) {
                boolean result = false;
                // Returning true stops the search key from reaching anything else.
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    result = true;
                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back cancels the request; the dialog still closes because the key is not
                    // consumed.
                    if (http != null) {
                        http.cancel(true);
                    }
                }
                // True consumes the key; false lets the dialog handle it.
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
        // Locks the map to the car or unlocks it. Locking recenters on the car and shows either
        // the idle panels or, while navigating, the guidance panels; unlocking shows the
        // view-route button and the idle panels. ResultContainer.bLockMap is stored before the
        // helpers at the end, because they read it.
        DebugManager.println("MMapActivity", "[P0]lockMap");
        // Each change counts as user activity, so the lock timer starts again.
        startUnLockTime = System.currentTimeMillis();
        if (bLock) {
            // Modes that frame their own content are not moved to the car.
            if (!isNotSetMapParameter()) {
                // setCenter also clears zoomPt, so later zooms anchor on the car.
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
                // Not navigating: guidance panels hidden.
                ll_navi_left.setVisibility(View.GONE);
                ll_navi_midle.setVisibility(View.GONE);
                ll_navi_other.setVisibility(View.GONE);
                // 设计 是否高级版
                if (ResultContainer.bFullFunction) {
                    // The TMC button shows only with the full feature set.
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
                // Navigating: guidance panels shown, idle panels hidden.
                ll_navi_top.setVisibility(View.VISIBLE);
                // The left turn panel appears only without highway guide items.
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
                // The expand view is enabled a second later through message 10.
                sendMsgForExpandEnable(1000);
                // Locking resumes a simulation paused for a drag.
                pauseSimNaviBackground(false);
            }
        } else {
            // 设计 解锁地图
            if (!bViewRoute) {
                // In view modes the view-route button stays hidden, since their own title bar
                // offers the same action.
                btn_map_view_route.setVisibility(View.VISIBLE);
            }

            // relayout zoom buttons
            setExpandViewEnable(false);
            // Unlocking closes the expand view; showExpandView returns early while unlocked, so it
            // is closed while the flag still reads locked.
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
            // Navigating: the function bar is shown so the user can act on the unlocked map.
            if (bSimulationNavi || bRealTimeNavi) {
                setFunVisibility(View.VISIBLE);
            }
            // The right column only returns in real-time navigation; simulation keeps it hidden.
            if (bRealTimeNavi) {
                ll_navi_right.setVisibility(View.VISIBLE);
            }
            if (tv_weather.getText().toString().length() > 0) {
                ll_navi_view.setVisibility(View.VISIBLE);
            }
            ll_navi_ad.setVisibility(View.VISIBLE);
        }
        // Stored before the helpers below, which read it.
        ResultContainer.bLockMap = bLock;
        // The anchor offset, car halo, auto scale, 3D panel and zoom layout all depend on the lock
        // state.
        setOffsetForLockMap();
        setCarBackground();
        setAutoScale(bLock);
        set3DCtlVisibility();
        setZoomAndScaleOrientation();
    }

	/*
	 * 超时后隐藏功能按钮或重新锁定地图
	 */
	private void lockRunnable(){
		// Called on each navigation step. While locked, the function bar hides after more than
		// 5000 ms without interaction; while unlocked, the map locks again after
		// Configs.MAP_LOCK_TIME. For example, 6000 ms after the last touch on a locked map, the
		// bar slides away.
		DebugManager.println("MMapActivity", "[P0]lockRunnable");
		// Nothing happens while a single POI is being viewed, so the map does not jump back to the
		// car.
		if (!bViewMap) {
			if (ResultContainer.bLockMap) {
				// 5000 ms is fixed here, separate from the configurable lock time.
				if (System.currentTimeMillis() - startUnLockTime > 5000) {
					setFunVisibility(View.GONE);
				}
			} else {
				// MAP_LOCK_TIME is compared in milliseconds, like startUnLockTime.
				if (System.currentTimeMillis() - startUnLockTime > Configs.MAP_LOCK_TIME) {
					lockMap(true);
				}
			}
		}
	}

	private void showAllPoint() {
		// Rebuilds every overlay from scratch after the map moved. Views added later draw on top,
		// and showFavoritePoint runs before showTip because it may pick the tip target.
		DebugManager.println("MMapActivity", "[P0]showAllPoint");
		// Both layers are emptied each time, so pins never pile up.
		mOverLayer.removeAllViews();
		mTipOverLayer.removeAllViews();
		// Must come before showTip; it may set mTipPOIObject.
		showFavoritePoint();
		showUsefulAddrPoint();
		showPoint();
		showOrigDescPoint();
		showMonitorPoint();
		showViaPoint();
		showTip();
		showCellTip();
		// The car, cursor and GPS marker are fixed views that are only moved, not added.
		showCarPoint();
		showCursor();
		showGpsTest();
	}

	private void showUsefulAddrPoint() {
		// Draws one icon per useful address with usable coordinates inside the visible area,
		// centered on the point.
		DebugManager.println("MMapActivity", "[P0]showUsefulAddrPoint");
		if (srUsefulAddr == null) {
			return;
		}
		// A missing or empty list draws nothing.
		Vector<POIObject> vUsefulPois = srUsefulAddr.getPOIs();
		if (vUsefulPois == null || vUsefulPois.isEmpty()) {
			return ;
		}
		// Blank slots are skipped by the coordinate test below.
		int size = vUsefulPois.size();
		for (int i = 0; i < size; i++) {
			POIObject mPoi = vUsefulPois.elementAt(i);
			// Slots left at 0,0 are skipped.
			if (!isAvailPoint(mPoi)) {
				// 判断点是否有效
				continue;
			}
			// Map coordinates are converted to screen pixels for the current view.
			Point mPoint = MapbarJNI.getInstance(this).toImagePoint(mPoi.getLon(), mPoi.getLat());
			// Points outside the visible area, including the sky and expand view halves, are not
			// drawn.
			if (isOutScreen(mPoint)) {
				// 判断点是否在景中
				continue;
			}
			// 画点
			MNaviImageView iv_poi = new MNaviImageView(MMapActivity.this);
			iv_poi.setType(-1);
			// Slot 0 gets the home icon, slot 1 the company icon, and any other slot the general
			// icon.
			iv_poi.setImageResource(formatIconID(mPoi.getFavID()));
			iv_poi.measure(0, 0);
			int poi_width = iv_poi.getMeasuredWidth();
			int poi_height = iv_poi.getMeasuredHeight();

			RelativeLayout.LayoutParams ml = new RelativeLayout.LayoutParams(poi_width, poi_height);
			// Centered: for a 24x24 icon at (200, 300), left 188 and top 288 plus carOffset.
			ml.leftMargin = mPoint.x - poi_width / 2;
			ml.topMargin = mPoint.y - poi_height / 2 + carOffset;
			iv_poi.setLayoutParams(ml);
			mOverLayer.addView(iv_poi);
		}
	}

	private void showFavoritePoint() {
		// Draws each visible favorite and, unless a tip was chosen, picks a favorite within 15 px
		// of the cursor as the tip. If several are that close, the last one in the list wins; if
		// none is, the tip target is left null.
		DebugManager.println("MMapActivity", "[P0]showFavoritePoint");
		POIObject tmpPoi = null;
		if (srFavorite == null) {
			return ;
		}
		Vector<POIObject> vFavoritePois = srFavorite.getPOIs();
		if (vFavoritePois == null || vFavoritePois.isEmpty()) {
			return ;
		}

		// The size is read once, before the loop.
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
			
			// With bShowTip set the tip was chosen on purpose and is left alone.
			if (!bShowTip) {
				// 判断选中点
				// 显示气泡
				mTipPOIObject = null;
				// Half-width of the square hit area around the cursor in pixels.
				int tmpRec = 15;
				// The cursor's map point is converted to screen pixels so it can be compared with
				// the favorite's.
				Point ctrPt = MapbarJNI.getInstance(this).getCursorPoint();
				Point tmpPt = MapbarJNI.getInstance(this).toImagePoint(ctrPt.x, ctrPt.y);
				int tmpX = tmpPt.x, tmpY = tmpPt.y;
				// Strict box test: cursor at (240, 400) and favorite at (250, 390) differ by 10 on
				// each axis, under 15, so it is picked; a difference of exactly 15 is not.
				if (tmpX - tmpRec < mPoint.x && tmpY - tmpRec < mPoint.y && tmpX + tmpRec > mPoint.x && tmpY + tmpRec > mPoint.y) {
					tmpPoi = mPoi;
				}
			}
		}
		// Only a hit replaces the target; otherwise mTipPOIObject stays as cleared inside the
		// loop.
		if (tmpPoi != null) {
			mTipPOIObject = tmpPoi;
		}
	}

	/*
	 * 显示选中的点
	 */
	private void showPoint() {
		// Draws a star on the POI handed over from another screen, if it is not a favorite and not
		// a via point.
		DebugManager.println("MMapActivity", "[P0]showPoint");
		// A favID of -1 marks a point that is not stored as a favorite.
		if (ResultContainer.mPOIObject!=null 
				&& ResultContainer.mPOIObject.getFavID() == -1 
				&&!ResultContainer.is_Via_Point) {
			Point mPoint = MapbarJNI.getInstance(this).toImagePoint(
					ResultContainer.mPOIObject.getLon(), ResultContainer.mPOIObject.getLat());
			// Off-screen points get no star.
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
		// mMenu and mMenuInflater are set together, so testing the inflater also guards mMenu.
		if (mMenuInflater != null) {
			// Emptying the menu lets the caller inflate a different menu resource.
			mMenu.clear();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is kept so route views, simulation and the pause item can change it later.
		mMenu = menu;
		// Kept so other methods can inflate a menu into mMenu again.
		mMenuInflater = getMenuInflater();
		// A view mode keeps the menu empty, as cleanMenu leaves it on entering one.
		if (bSimulationNavi) {
			// The simulation menu also gets its pause item title and icon right away.
			mMenuInflater.inflate(R.menu.map_simnavi_options_menu, mMenu);
			setPauseSimMenu();
		} else if (!bViewRoute) {
			mMenuInflater.inflate(R.menu.main_options_menu, mMenu);
		}
		// True makes the menu show.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The items do what the buttons of the same name do, with the same expiry toast.
		if (ResultContainer.bHaveExpired && ResultContainer.bContinueUse) {
			// Same expired-licence toast as the buttons.
			lis.onClick(null);
			return true;
		}
		// Each item replays the matching button's click, which keeps the behaviour in one place.
		switch (item.getItemId()) {
		// Search and simulation pause share btn_map_search, whose click pauses while simulating.
		case R.id.main_options_menu_search:
		// onClick branches on bSimulationNavi, so the same button serves both items.
		case R.id.main_options_simnavi_pause:
			onClick(btn_map_search);
			break;
		case R.id.main_options_menu_nearby:
			onClick(btn_map_nearby);
			break;
		case R.id.main_options_menu_route:
		// Route and speed share btn_map_route, which opens the speed list while simulating.
		case R.id.main_options_simnavi_setspeed:
			onClick(btn_map_route);
			break;
		case R.id.main_options_menu_service:
			onClick(btn_map_service);
			break;
		case R.id.main_options_menu_fun:
			onClick(btn_map_function);
			break;
		case R.id.main_options_menu_set:
			// Settings: shared results are cleared before leaving.
			ResultContainer.destroyAll();
			Intent intentView = new Intent(this, ViewActivity.class);
			intentView.putExtra("FROM_WHERE", 1);
			startActivity(intentView);
			finish();
			break;
		}
		return true;
	}

	/**
	 * 显示出发地和目的地
	 */
	private void showOrigDescPoint() {
		// Draws the start flag and the end flag. The start flag shows when positioning is by cell
		// or abroad, or with no fix and an origin away from the car, or in a view mode with route
		// or bus data; the end flag shows whenever a destination or bus data exists. Map point
		// mode (20) draws neither.
		DebugManager.println("MMapActivity", "[P0]showOrigDescPoint");
		// Picking a point needs a clean map.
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
			// When a start flag shows, the source is picked below, and later assignments win.
			Point orig = null;
			// Order of preference: bus transfer first, then bus line, then route origin.
			if(ResultContainer.mOrigPoint!=null)
			orig = ResultContainer.mOrigPoint.getPoint();
			// A bus line starts at the first vertex of its polyline.
			if(ResultContainer.busLine_info!=null)
				orig = (Point) ResultContainer.busLine_info.getLatlons().elementAt(0);
			// A bus transfer starts at its own origin.
			if(ResultContainer.busChange_itemInfo!=null)
				orig = ResultContainer.busChange_itemInfo.getOrig().getPoint();
			// A start point with 0 on either axis is not drawn.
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
					// The flag pole stands on the point: left shifted by a fifth of the width, top
					// by the full height. A 30x40 flag at (200, 300) gets left 194 and top 260.
					ml.leftMargin = mPoint.x - poi_width / 5;
					// Bottom-anchored so the pole's foot marks the point.
					ml.topMargin = mPoint.y - poi_height + carOffset;
					iv_poi.setLayoutParams(ml);
					mOverLayer.addView(iv_poi);
				}
			}
		}
		// End flag: destination, bus line or bus transfer, with the same preference order as the
		// start flag.
		if (ResultContainer.mDecsPoint != null 
				|| ResultContainer.busLine_info!=null
				|| ResultContainer.busChange_itemInfo!=null) {
			Point decs = null;
			if(ResultContainer.mDecsPoint!=null)
				decs = ResultContainer.mDecsPoint.getPoint();
			// A bus line ends at its last vertex.
			if(ResultContainer.busLine_info!=null)
				decs = (Point) ResultContainer.busLine_info.getLatlons().elementAt(
						ResultContainer.busLine_info.getLatlons().size()-1);
			if(ResultContainer.busChange_itemInfo!=null)
				decs = ResultContainer.busChange_itemInfo.getDecs().getPoint();
			// An end point with 0 on either axis is not drawn.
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
		// During navigation draws the next speed camera as an eye pin and updates the camera
		// countdown icon; with no camera the icon is hidden. Setting 1 turns camera display off.
		DebugManager.println("MMapActivity", "[P0]showMonitorPoint");
		// SETTINGS_CAMERA 1 disables camera display.
		if (Configs.SETTINGS_CAMERA == 1) {
			return ;
		}
		// Cameras show only during simulated or real-time navigation.
		if (bSimulationNavi || bRealTimeNavi) {
			// A position with 0 on either axis means no camera ahead.
			if (monitorPos != null && monitorPos.x != 0 && monitorPos.y != 0) {
				// The countdown icon updates even when the camera itself is off screen.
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
					ml.topMargin = mPoint.y - poi_height + carOffset;
					iv_poi.setLayoutParams(ml);
					mOverLayer.addView(iv_poi);
				}
			}else {
				// No camera ahead: the icon is hidden if it was showing.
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

		// Shows the camera icon, sets sweepAngle from how much of the approach is done, and
		// changes the image when the camera type changes.
		if (iv_navi_camera_icon.getVisibility() == View.GONE) {
			iv_navi_camera_icon.setVisibility(View.VISIBLE);
		}
		// A rise in distance means a new camera, and its distance becomes the full span.
		if (cameraDistance > tmpCameraDis) {
			totalCameraDis = cameraDistance; // 区间测速最大距离
		}
		// Saved for the next comparison.
		tmpCameraDis = cameraDistance; // 当前距离
		int tmp = 0;
		// Avoids division by zero before any camera was seen.
		if(totalCameraDis > 0){
			// Share of the approach done, in degrees: full span 800 m and 200 m left gives (800 -
			// 200) * 360 / 800 = 270.
			tmp =(totalCameraDis - cameraDistance) * 360 / totalCameraDis;
		}
		sweepAngle = tmp;
		// The image is set only when the camera type changes.
		if (oldCameraIconId != cameraIconId) {
			iv_navi_camera_icon.setImageResource(ResParamer.cameraIcons[cameraIconId]);
			oldCameraIconId = cameraIconId;
		}
	}

	/**
	 * Shows the current tip target with its click listener and no animation.
	 */
	private void showTip() {
		showTip(mTipPOIObject, null, mTipListener, 0);
	}

	/**
	 * Draws a tooltip with the POI's name and address, or its coupon title for type 1, centered
	 * above the point. Points within 31 px of the right edge get no tip; a tip that would run off
	 * the right edge is narrowed to twice the room left and dropped if that is 20 px or less.
	 */
	private void showTip(POIObject mPoi, Animation animation, View.OnClickListener listener, int type) {
		if (mPoi == null) {
			return;
		}
		// A null POI returns earlier, so this conversion always has a point.
		Point mPoint = MapbarJNI.getInstance(this).toImagePoint(mPoi.getLon(), mPoi.getLat());
		// The 31 px margin keeps tips away from the right edge.
		if (!isOutScreen(mPoint) && mPoint.x <= width - 31) {
			View tipView = mInflater.inflate(R.layout.layer_tooltip, null);
			String address = mPoi.getAddress();
			// Type 1 shows the coupon title in place of the address.
			if (type == 1) {
				address = mPoi.couponTitle;
			}
			TextView tv_title = (TextView) tipView.findViewById(R.id.tip_title);
			tv_title.setText(mPoi.getName());
			TextView tv_addr = (TextView) tipView.findViewById(R.id.tip_address);
			// An empty address hides the second line.
			if (address.length() > 0) {
				tv_addr.setText(address);
			} else {
				tv_addr.setVisibility(View.GONE);
			}
			// Measured with the text set, so the size fits the content.
			tipView.measure(0, 0);
			int tip_width = tipView.getMeasuredWidth();
			int tip_height = tipView.getMeasuredHeight();
			// For example width 480, point x 400, tip 200 wide: 100 + 400 > 480, so the width
			// becomes (480 - 400) * 2 = 160 and the tip stays centered.
			if (tip_width / 2 + mPoint.x > width) {
				// Twice the room to the right keeps the narrowed tip centered on the point.
				tip_width = (width - mPoint.x) * 2;
				// A tip 20 px wide or less would be unreadable, so none is drawn.
				if (tip_width <= 20) {
					return;
				}
			}
			RelativeLayout.LayoutParams ml1 = new RelativeLayout.LayoutParams(tip_width, tip_height);
			// The tip's bottom edge sits on the point.
			ml1.leftMargin = mPoint.x - tip_width / 2;
			// carOffset keeps tips in step with the pins.
			ml1.topMargin = mPoint.y - tip_height + carOffset;
			tipView.setLayoutParams(ml1);

			mTipOverLayer.addView(tipView);
			// The caller's animation, if any, plays on the new tip.
			if (animation != null) {
				tipView.startAnimation(animation);
			}
			if (listener != null) {
				tipView.setOnClickListener(listener);
			}

		}
	}

	private void showCellTip() {
		// Shows the "my location" tip for a cell-based fix.
		showCellTip(mCellTipPOIObject);
	}

	/**
	 * Like showTip without a listener, animation or narrowing of the address; it always shows the
	 * address line.
	 */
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
		// Places the car. Locked: at the screen center plus the map anchor offset; unlocked: at
		// the car's projected position; with no car point: at the screen center. It moves the view
		// only when the position or size changed.
		DebugManager.println("MMapActivity", "[P0]showCarPoint");
		// Route views hide the car.
		if (bViewRoute) {
			return;
		}
		// Can be null before any fix.
		Point pt = ResultContainer.mCarPoint;
		int carLeft, carTop;
		if (pt != null) {
			// Unlocked: the car is where the map puts it.
			if (!ResultContainer.bLockMap) {
				pt = MapbarJNI.
				getInstance(this).toImagePoint(pt.x, pt.y);
				carLeft = pt.x;
				carTop = pt.y;
			} else {
				// Locked: the engine keeps the car at the anchor, which is the center moved by the
				// offset that setOffsetForLockMap set.
				carLeft = width / 2 + ResultContainer.MAPVIEW_OFFSET_X;
				carTop = height / 2 + ResultContainer.MAPVIEW_OFFSET_Y;
			}
		} else {
			// No car point yet: screen center.
			carLeft = width / 2;
			carTop = height / 2;
		}
		// Compared with the cached layout, so unchanged frames cost nothing.
		if (carLeft != oldCarLeft || carTop != oldCarTop || car_width != oldCarWidth || car_height != oldCarHeight) {
			setCarPosition(carLeft, carTop);
			oldCarLeft = carLeft;
			oldCarTop = carTop;
			oldCarWidth = car_width;
			oldCarHeight = car_height;
		}
	}

	private void setCarPosition(int carLeft, int carTop) {
		// Positions the car container centered on the given pixel. In free 3D the car is hidden
		// when a point a quarter of its height above the center is outside the visible area, such
		// as in the sky.
		DebugManager.println("MMapActivity", "[P0]setCarPosition");
		// Only free 3D outside route view has a sky that can hide the car.
		if (Configs.SETTINGS_MAPTYPE == 0 
				&& !bViewRoute 
				&& !ResultContainer.b25DMap) {
			// Tests a point slightly above the car's center against the visible area.
			if (isOutScreen(new Point(carLeft, carTop - car_height / 4))) {
				setCarVisibility(View.GONE);
			} else {
				setCarVisibility(View.VISIBLE);
			}
		} else {
			setCarVisibility(View.VISIBLE);
		}
		
		// Centered: a 40x40 car at (240, 500) gets left 220 and top 480 plus carOffset.
		carIconMainRL.leftMargin = carLeft - car_width / 2;
		carIconMainRL.topMargin = carTop - car_height / 2 + carOffset;
	}

	/**
	 * 显示GPS点
	 */
	private void showGpsTest() {
		// GPS debug marker: hidden first, then shown centered on the raw fix if one exists and is
		// on screen.
		if(ResultContainer.bGPSDebug){
			iv_navi_gpstest.setVisibility(View.GONE);
			// GPS or cell fix only.
			if (GpsInfo.mConnected || GpsInfo.bCellConnected) {
				// Raw fix coordinates, not the map-matched car point.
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
		// Refreshes the center address, then, while unlocked, places the cursor at the screen
		// center (shifted for the mode) and hides it within 20 px of the car; otherwise its angle
		// toward the car is stored for drawing.
		DebugManager.println("MMapActivity", "[P0]showCursor");
		// Navigating locked: no cursor and no address update.
		if ((bSimulationNavi || bRealTimeNavi) && ResultContainer.bLockMap) {
			return;
		} else {
			setCtrPointAddr(true);
		}
		// Locked: the address is updated but no cursor is shown.
		if(ResultContainer.bLockMap) {
			return;
		}
		Point pt = ResultContainer.mCarPoint;
		if(null == pt) {
			return;
		}
		// In 2D the cursor sits half the header height above the center: a 50 px header gives -25.
		int tmp = -Configs.HEIGHT_STATEBAR_TITLEBAR / 2;
		// In 3D outside route view it follows the map anchor offset instead.
		if(Configs.SETTINGS_MAPTYPE == 0 && !bViewRoute) 
		{
			tmp = ResultContainer.MAPVIEW_OFFSET_Y;
		} 
		// 2.5D shifts it up by the 2.5D offset.
		if(ResultContainer.b25DMap){
			tmp -= ResultContainer.offsetDiff_on25DType;
		}
		// For example on a 480x800 screen with tmp -25, the cursor center is (240, 375).
		int cursorLeft = width / 2, cursorTop = height / 2 + tmp;
		// Margins change only when the center moved.
		if (cursorLeft != oldCursorLeft || cursorTop != oldCursorTop) {
			oldCursorLeft = cursorLeft;
			oldCursorTop = cursorTop;
			cursorRL.leftMargin = cursorLeft - cursor_width / 2;
			cursorRL.topMargin = cursorTop - cursor_height / 2;
		}
		// The car's screen position, compared with the cursor center next.
		pt = MapbarJNI.getInstance(this).toImagePoint(pt.x, pt.y);
		Point pt1 = new Point(cursorLeft, cursorTop);
		// Differences from cursor to car on each axis.
		double x1 = (pt.x - pt1.x), y1 = (pt.y - pt1.y);
		// Strictly within 20 px on both axes the car and cursor overlap, so the cursor hides.
		if (-20 < x1 && 20 > x1 && -20 < y1 && 20 > y1) {
			iv_map_cursor.setVisibility(View.GONE);
		} else {
			iv_map_cursor.setVisibility(View.VISIBLE);
			// /得到光标的角度
			int angle = (int) GridManager.toAngle(pt1.x, pt1.y, pt.x, pt.y);
			ResultContainer.cursorAngle = angle;
		}
	}

	/**
	 * Half the cursor's natural width.
	 */
	public int getCursorHalf() {
		return cursor_width / 2;
	}

	/**
	 * Point at distance r to the right of pt, with the slope from Math.sin(angle) taking angle in
	 * radians: x = x1 + r / sqrt(1 + s * s) and y = y1 - (x - x1) * s. For angle 0, s is 0 and the
	 * result is (x1 + r, y1).
	 */
	public Point toAngle(Point pt, int angle, int r) {
		// s is the sine of the raw angle, used as a slope.
		double dt = Math.sin(angle), x, y;
		double x1 = pt.x, y1 = pt.y;
		// x is never left of x1, since the square root is not negative.
		x = Math.sqrt((r * r * 1.0) / ((dt * dt + 1))) + x1;
		y = y1 - (x - x1) * dt;
		return new Point((int) x, (int) y);
	}

	// 保存地图参数

	private void saveMapParameter() {
		// Saves the cursor center, zoom and rotation so setMapParameter can restore the view after
		// leaving and coming back.
		ResultContainer.ctrPoint = MapbarJNI.getInstance(this).getCursorPoint();
		ResultContainer.zoomLevel = MapbarJNI.getInstance(this).getZoomLevel();
		ResultContainer.mapRotate = MapbarJNI.getInstance(this).getRotate();
	}
	
	/**
	 * 显示途径点
	 */
	private void showViaPoint() {
		// Draws a pin for each via point on screen, bottom-anchored on the point; skipped when
		// picking a point.
		if (map_action == 20) {
			return;
		}
		// Needs a route and at least one via point.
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
					iv_poi.measure(0, 0);
					int iv_width = iv_poi.getMeasuredWidth();
					int iv_height = iv_poi.getMeasuredHeight();
					RelativeLayout.LayoutParams ml = new RelativeLayout.LayoutParams(iv_width, iv_height);
					ml.leftMargin = mPoint.x - iv_width / 2;
					// Bottom-anchored like the flags, centered horizontally.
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
		// Leaves a view mode and restores the normal map screen. If Home was pressed during
		// simulation, the simulation is stopped first.
		if(ResultContainer.isHomeKeyOn) {
			ResultContainer.isHomeKeyOn = false;
			bPauseSimulationNavi = true;
			bStopSimulationNavi = false;
			stopSimulationNavi();
		}
		// Only a view mode needs restoring.
		if (bViewRoute) {
			bViewRoute = false;
			nFromWhere = 0;
			map_action = 0;
			ResultContainer.busLine_info = null;
			ResultContainer.busChange_itemInfo = null;
			
			// 3D comes back if the map type is 3D; the view modes had turned it off.
			if (Configs.SETTINGS_MAPTYPE == 0) {
				MapbarJNI.getInstance(this).enable3D(true);
			} else {
				MapbarJNI.getInstance(this).enable3D(false);
			}
			// The normal options menu returns.
			if (mMenuInflater != null) {
				cleanMenu();
				mMenuInflater.inflate(R.menu.main_options_menu, mMenu);
			}
			// Shows the route again, which bus and pick modes had hidden.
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
			this.btn_map_view_route.setVisibility(View.VISIBLE);
			// Redraws the engine buffer and overlays in the restored layout.
			refreshWithNoThread();
		}
	}
	
	/**
	 * 获取查路是否已经准备好
	 * @return
	 */
	public boolean isViewRoute() {
		// True while a view mode is active.
		return bViewRoute;
	}
	
	/**
	 * 查看路线 <br>
	 * @param isNVt
	 *            是否显示路径详细信息窗口
	 */
	private void viewRoute(boolean isNVt) {
		// Enters route view: 2D, north up, unlocked, zoomed to the route bounds. With isNVt it
		// jumps to the current step's tip; otherwise it centers on the bounds and starts before
		// the first step.
		DebugManager.println("MMapActivity", "[P0]viewRoute");
		// Only from the normal screen; the view button clears bViewRoute before calling again.
		if (!bViewRoute) {
			setCarVisibility(View.GONE);
			// Route view is always a flat, north-up 2D map.
			MapbarJNI.getInstance(this).enable3D(false);
			MapbarJNI.getInstance(this).setRotate(0);
			// The map anchor goes back to half the header height above the center, as in unlocked
			// 2D.
			ResultContainer.setMapViewOffset(this, 0,
					-Configs.HEIGHT_STATEBAR_TITLEBAR / 2);
			// View modes have no options menu.
			cleanMenu();
			// Set before lockMap(false), so lockMap leaves the view-route button hidden.
			bViewRoute = true;
			// Unlocks so the car does not pull the map back.
			lockMap(false);
			setFunViewVisible();
			// The engine's route view mode, then the bounds of the whole route.
			MapbarJNI.getInstance(this).viewRoute();
			// The route's bounds give the zoom level and the center.
			MRect mRect = MapbarJNI.getInstance(this).getRouteBound();
			int zoom = MapbarJNI.getInstance(this).caluScaleLevel(mRect.mLeft,
					mRect.mTop, mRect.mRight, mRect.mBottom);
			// caluScaleLevel picks the level that fits the bounds.
			setZoomLevel(zoom);
			// Keeps the previous steps if no route steps were handed over.
			if (ResultContainer.routeInfo_routeStep != null)
				vRouteStep = ResultContainer.routeInfo_routeStep;

			ll_prev_next.setVisibility(View.VISIBLE);
			ll_view_title.setVisibility(View.VISIBLE);
			this.tv_view_title.setText(R.string.title_view_route_map);
			if (winTitle != null) {
				this.winTitle.setVisibility(View.GONE);
			}
			// isNVt: the step tip is the target, which also centers the map.
			if (isNVt) {
				showRouteInfoTip(false);
			} else {
				// Bounds center: left 100 and right 300 give 200; the same for top and bottom.
				int ctrLon = (mRect.mLeft + mRect.mRight) / 2;
				int ctrLat = (mRect.mTop + mRect.mBottom) / 2;
				setCenterToCursor(new Point(ctrLon, ctrLat));
				bShowTip = false;
				mTipPOIObject = null;
				refreshWithNoThread();
				setCtrPointAddr();
				// -1 means before the first step, so next goes to step 0 and prev stays disabled.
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
		// Enters bus transfer view: 2D, north up, unlocked, zoomed to the box around the origin,
		// every transfer polyline and the destination, then like viewRoute for the tip or the
		// center.
		DebugManager.println("MMapActivity", "[P0]viewBusLine");
		// Needs transfer data; without it nothing happens.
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
			// The bounds start at 0 and are set from the first point in the loop below.
			int ctrLon = 0, ctrLat = 0;
			int mLeft = 0, mTop = 0, mRight = 0, mBottom = 0;
			// Points in order: origin, each transfer leg's vertices, destination.
			Vector<Point> points = new Vector<Point>();
			BusChangeInfo bus = ResultContainer.busChange_itemInfo;
			// The origin is the first point; the loop below starts its bounds there.
			points.add(bus.getOrig().getPoint());
			// 换乘步骤
			for (Vector<Point> point : bus.getLatlon()) {
				points.addAll(point);
			}
			points.add(bus.getDecs().getPoint());
			// 计算地图范围
			for (int j = 0; j < points.size(); j++) {
				Point p = points.elementAt(j);
				if (j == 0) {
					mLeft = p.x;
					mTop = p.y;
					mRight = p.x;
					mBottom = p.y;
				} else {
					mLeft = Math.min(mLeft, p.x);
					// Top is the largest y and bottom the smallest, so y grows upward.
					mTop = Math.max(mTop, p.y);
					mRight = Math.max(mRight, p.x);
					mBottom = Math.min(mBottom, p.y);
				}
			}
			// caluScaleLevel takes left, top, right, bottom in that order.
			int zoom = MapbarJNI.getInstance(this).caluScaleLevel(mLeft, mTop,
					mRight, mBottom);
			setZoomLevel(zoom);
			// The prev and next buttons walk the transfer steps.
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
		// Shows the tip for the current step and moves the map there. The index is first clamped
		// into 0 to size - 1, for example 7 with 5 steps becomes 4; isMove animates the move,
		// otherwise the map jumps. The view and prev/next buttons are then updated.
		if (ResultContainer.routeInfo_currentPosition < 0)
			ResultContainer.routeInfo_currentPosition = 0;
		// Clamped after the decrement or increment from the prev or next button.
		if (ResultContainer.routeInfo_currentPosition >= vRouteStep.size())
			ResultContainer.routeInfo_currentPosition = vRouteStep.size() - 1;
		// The step's POI becomes the tip target.
		POIObject poi = vRouteStep.elementAt(ResultContainer.routeInfo_currentPosition);
		bShowTip = true;
		mTipPOIObject = poi;
		showTip();
		// Clearing bMovingMap first lets moveTo start a new animation even if one was running.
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
	
	/**
	 * Prev is disabled at or before the first step; next is disabled at the last step or when
	 * there are no steps. From the start value -1, prev is off and next is on.
	 */
	private void setPrevNextBtnVisible() {
		// 0 and -1 both disable prev.
		if (ResultContainer.routeInfo_currentPosition <= 0) {
			btn_prev.setEnabled(false);
		} else {
			btn_prev.setEnabled(true);
		}
		// Next stays enabled at any index other than the last.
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
		// The view button exists only in view modes.
		if (bViewRoute) {
			btn_view.setEnabled(isEnable);
		}
	}
	
	/**
	 * 查看公交车线路 <br>
	 */
	private void viewBusLine() {
		// Enters bus line view: 2D, north up, unlocked, zoomed and centered on the line's bounds,
		// with stations as steps and no tip.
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
			// The line polyline; its first and last vertices also give the start and end flags.
			Vector<Point> points = ResultContainer.busLine_info.getLatlons();
			Point p;
			for (int j = 0; j < points.size(); j++) {
				p = points.elementAt(j);
				if (j == 0) {
					mLeft = p.x;
					mTop = p.y;
					mRight = p.x;
					mBottom = p.y;
				} else {
					mLeft = Math.min(mLeft, p.x);
					mTop = Math.max(mTop, p.y);
					mRight = Math.max(mRight, p.x);
					mBottom = Math.min(mBottom, p.y);
				}
			}
			int zoom = MapbarJNI.getInstance(this).caluScaleLevel(mLeft, mTop,
					mRight, mBottom);
			// Bounds center, as in viewBusPath.
			ctrLon = (mLeft + mRight) / 2;
			ctrLat = (mTop + mBottom) / 2;
			setZoomLevel(zoom);
			setCenterToCursor(new Point(ctrLon, ctrLat));
			bShowTip = false;
			mTipPOIObject = null;
			refreshWithNoThread();
			setCtrPointAddr();
			// Stations serve as the prev and next steps.
			vRouteStep = ResultContainer.busLine_viaStations;
			// Starts before the first station.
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
		// Shows a recorded track and frames it one zoom level closer than the fit, unless already
		// at the closest level. The map is unlocked but the normal screen stays, since bViewRoute
		// is not set.
		DebugManager.println("MMapActivity", "[P0]viewTrack");
		// Skipped inside a view mode.
		if (ResultContainer.my_TrackInfo != null && !bViewRoute) {
			lockMap(false);// 取消绑定车标
			MapbarJNI.getInstance(this).showTrack(
					ResultContainer.my_TrackInfo.filename);
			// The bounding box is stored with the track info.
			Rect mRect = ResultContainer.my_TrackInfo.boundingBox;
			int zoom = MapbarJNI.getInstance(this).caluScaleLevel(mRect.left,
					mRect.top, mRect.right, mRect.bottom);
			int ctrLon = (mRect.left + mRect.right) / 2;
			int ctrLat = (mRect.top + mRect.bottom) / 2;
			// One level closer than the fit, except at MAP_ZOOM_MAX, so the track fills more of
			// the screen.
			if (zoom != Configs.MAP_ZOOM_MAX) {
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
		// Enters TMC view on a traffic point: 2D, north up, unlocked, with the title bar and no
		// view button, zoomed to the handed-over level when it lies within 0 to 11.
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
			// Levels outside 0 to 11 keep the current zoom.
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
		// Enters point-picking mode centered on the last chosen city; taps then show a tip whose
		// click returns the point (see showGetMapPositionTip).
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
			// The last chosen city id, saved by setDefaultCity.
			int cityID = ResultContainer.getLastTermData(this);
			Point pt = MapbarJNI.getInstance(this).getCityCenterPointById(
					cityID);
			// A center with 0 on either axis is ignored.
			if (pt != null && pt.x != 0 && pt.y != 0) {
				setCenterToCursor(pt);
				refreshWithNoThread();
				setCtrPointAddr();
			}
			// Toast telling the user to tap the map.
			Toast.makeText(this, getString(R.string.toast_text_getcenterpoint),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 显示地图<br>
	 */
	public void viewMap() {
		// Centers on the handed-over POI with its tip, unlocked. bViewMap stops lockRunnable from
		// locking the map again while it is viewed.
		DebugManager.println("MMapActivity", "[P0]viewMap");
		// Unlocks first, whether or not there is a POI.
		lockMap(false);
		if (ResultContainer.mPOIObject != null) {
			// Cleared again by the view button or a finished routing.
			bViewMap = true;
			bShowTip = true;
			mTipPOIObject = ResultContainer.mPOIObject;
			int lon = ResultContainer.mPOIObject.getLon();
			int lat = ResultContainer.mPOIObject.getLat();
			setCenterToCursor(new Point(lon, lat));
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
		// Only the container is toggled; the halo and icon stay set.
		DebugManager.println("MMapActivity", "[P0]setCarVisibility");
		this.ll_navi_car_icon_main.setVisibility(visi);
	}
	
	/**
	 * 设置信号强度图标和星卫状态图标/颜色<br>
	 */
	private void setCarAndCell() {
		// Updates the satellite indicator for GPS versus cell positioning, then the car icon and
		// halo.
		DebugManager.println("MMapActivity", "[P0]setCarVisibility");
		// The satellite count hides during cell positioning outside simulation.
		if (GpsInfo.bCellConnected && !bSimulationNavi) {
			if (Configs.SETTINGS_COUNTRY != 0)
				this.btn_map_gps_stateinfo
						.setBackgroundResource(R.drawable.satellite_oversea_bg);
			this.tv_map_gps_statenum.setVisibility(View.GONE);
		} else {
			if (Configs.SETTINGS_COUNTRY != 0)
				this.btn_map_gps_stateinfo
						.setBackgroundResource(R.drawable.satellite_oversea_bg);
			this.tv_map_gps_statenum.setVisibility(View.VISIBLE);
		}

		// The icon and halo both depend on fix type and map type.
		setCarIcon();
		setCarBackground();
	}
	
	/**
	 * 设置车标图标
	 */
	private void setCarIcon() {
		// Picks the car image: 3D or flat, and a GPS variant when a real fix drives it.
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
		// The halo background shows only while locked; its size is worked out in every case. Cell
		// positioning outside simulation shrinks it to 60%, for example 50x50 to 30x30.
		if (ResultContainer.bLockMap) {
			if (Configs.SETTINGS_MAPTYPE == 0) {
				ll_navi_car_icon_main.setBackgroundResource(R.drawable.car_halos1);
			} else {
				ll_navi_car_icon_main.setBackgroundResource(R.drawable.ic_car_halos);
			}
		} else {
			ll_navi_car_icon_main.setBackgroundResource(R.drawable.me_empdfty);
		}
		// The drawable is loaded only to read its natural size.
		Drawable drawable = null;
		if (Configs.SETTINGS_MAPTYPE == 0) {
			drawable = getResources().getDrawable(R.drawable.car_halos1);
		} else {
			drawable = getResources().getDrawable(R.drawable.ic_car_halos);
		}
		int newWidth = 0, newHeight = 0;
		// Cell fixes are less precise, and the smaller car reflects that.
		if (GpsInfo.bCellConnected && !bSimulationNavi) {
			if (drawable != null) {
				newWidth = (int) ((drawable.getIntrinsicWidth()) * (0.6));
				newHeight = (int) ((drawable.getIntrinsicHeight()) * (0.6));
			}
		} else {
			if (drawable != null) {
				newWidth = drawable.getIntrinsicWidth();
				newHeight = drawable.getIntrinsicHeight();
			}
		}
		// The layout is touched only when the size changes.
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
		// A null POI, or one with 0 on either axis, counts as unusable.
		DebugManager.println("MMapActivity", "[P0]isAvailPoint");
		if (mPoi == null)
			return false;
		// Same rule as isAvailPoint(Point).
		return mPoi.getLon() != 0 && mPoi.getLat() != 0;
	}
	
	/**
	 * 判断该点是不是在屏幕显示范围内</br>
	 * @param pt
	 *            点位置 象素坐标
	 * @return true 不在 false 在
	 */
	public boolean isOutScreen(Point pt) {
		// True when a screen point lies outside the visible map area. The area loses the expand
		// view's half plus 20 px when that view shows, and the sky when in free 3D; carOffset is
		// taken off y so overlays line up. For example, portrait 800 px with the expand view has
		// top 800 / 2 + 20 = 420.
		DebugManager.println("MMapActivity", "[P0]isOutScreen");
		if (pt == null) {
			return true;
		}
		int left = 0, top = 0;
		int right = width;
		int bottom = height;
		// The expand view takes the top half in portrait and the left half in landscape.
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
		// In free 3D the sky band at the top holds no map.
		if (Configs.SETTINGS_MAPTYPE == 0 && !bViewRoute
				&& (!ResultContainer.b25DMap))// 有效地图区域
			top += skyHeight;
		// The right and bottom edges themselves count as inside.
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
		// Slot 0 is home and slot 1 company; any other id, including -1, gets the general icon.
		DebugManager.println("MMapActivity", "[P0]formatIconID");
		// Nested choice: 0 home, 1 company, else general.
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
		// Puts a map point at the engine's center and clears the zoom anchor; the cursor variant
		// below places the point under the cursor instead.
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
		// Puts a map point under the cursor. zoomPt is kept only when isZoomSet is true, as the 3D
		// steps need; a null point changes nothing.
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
		// Keeps the scale label in step with the level.
		DebugManager.println("MMapActivity", "[P0]setZoomLevel");
		MapbarJNI.getInstance(this).setZoomLevel(zoom);
		setMapScale();
	}
	
	/**
	 * 放大<br>
	 */
	public void setZoomIn() {
		// Zoom-in request from outside this class; ignored while the button is disabled.
		if(btn_zoomin.isEnabled()) {
			this.onClick(btn_zoomin);
		}
	}

	/**
	 * flag 0 is the zoom-in button, 1 zoom-out, and any other value only refreshes the buttons,
	 * scale and overlays. In free 3D the buttons change tilt by 5; otherwise they step the zoom
	 * level by 1, where a lower level is more detailed, and animate if enabled.
	 */
	private void setZoom(int flag) {
		DebugManager.println("MMapActivity", "[P0]setZoom");
		// Zoom in.
		if (flag == 0) {
			startUnLockTime = System.currentTimeMillis();
			// The first zoom keeps the current center as anchor, so repeated taps zoom on the same
			// spot.
			if (zoomPt == null)
				zoomPt = MapbarJNI.getInstance(this).getCursorPoint();
			// Free 3D zooms by tilting: for example 60 becomes 65.
			if (Configs.SETTINGS_MAPTYPE == 0 && !bViewRoute
					&& !ResultContainer.b25DMap) {
				int elevation = ResultContainer.mapElevation;
				elevation += 5;

				// setElevation clamps the result and updates the buttons.
				setElevation(elevation);
				setCenterToCursor(zoomPt, true);

				refreshWithNoThread();
			} else {
				int curZm = MapbarJNI.getInstance(this).getZoomLevel();
				// While an animated zoom is running, steps start from its target so quick taps add
				// up.
				if (mMapView.isZooming()) {
					curZm = mMapView.getZoomToLevel();
				}
				// Buttons are checked for the level about to be reached.
				checkZoomBtnAvail(curZm - 1);
				// Level 0 is the lowest, so no step goes below it.
				if (curZm > 0) {
					// Animated zoom goes through MapView; the plain path sets the level and
					// redraws.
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
				// Level 11 is the highest for zooming out.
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
			// Refresh only, used after orientation changes and the first navigation step.
			checkZoomBtnAvail();
			setMapScale();

			showAllPoint();
		}
	}

	/**
	 * MapView reports a zoom change. Outside free 3D this updates the buttons for pinch zooms, the
	 * scale label and the center address, and turns auto scale on, which takes effect only while
	 * locked and navigating.
	 */
	public void onMapZoomChanged(int curZoom, int newScale,
			boolean bMultiTouchZoom) {
		// Free 3D handles zoom through tilt, so it ignores this.
		if (Configs.SETTINGS_MAPTYPE != 0 || bViewRoute
				|| ResultContainer.b25DMap) {
			// Button zooms have already checked their limits; pinch zooms have not.
			if (bMultiTouchZoom) {
				checkZoomBtnAvail(curZoom);
			}

			// replaceFirst removes the first ".0", so a text like "2.0km" becomes "2km".
			tv_map_scale.setText(com.ellaza.android.tools.Utils.formatKMen(newScale).replaceFirst("\\.0",
					""));

			setBtnViewVisible(true);
			setCtrPointAddr();
			// setAutoScale(true) only reaches the engine while locked and navigating.
			setAutoScale(true);
		}
	}

	/**
	 * Updates the zoom buttons from the engine level, except in free 3D, where tilt limits decide.
	 */
	private void checkZoomBtnAvail() {
		if (Configs.SETTINGS_MAPTYPE != 0 || bViewRoute
				|| ResultContainer.b25DMap) {
			int curZoom = MapbarJNI.getInstance(this).getZoomLevel();
			checkZoomBtnAvail(curZoom);
		}
	}

	/**
	 * Note the crossing: bZoomIn decides the zoom-out button and bZoomOut the zoom-in button. At
	 * MAP_ZOOM_MAX the zoom-out button turns off; at MAP_ZOOM_MIN the zoom-in button does.
	 */
	private void checkZoomBtnAvail(int curZoom) {
		boolean bZoomIn = true;
		// At or past the largest level nothing is left to zoom out to.
		if (curZoom >= Configs.MAP_ZOOM_MAX) {
			bZoomIn = false;
		}

		boolean bZoomOut = true;
		if (curZoom <= Configs.MAP_ZOOM_MIN) {
			bZoomOut = false;
		}

		// Focusable follows enabled, so key navigation skips disabled buttons.
		btn_zoomout.setEnabled(bZoomIn);
		btn_zoomout.setFocusable(bZoomIn);

		btn_zoomin.setEnabled(bZoomOut);
		btn_zoomin.setFocusable(bZoomOut);
	}

	/**
	 * Same crossing as checkZoomBtnAvail(int): bZoomIn drives the zoom-out button.
	 */
	private void check3DZoomBtnAvail(boolean bZoomOut, boolean bZoomIn) {
		btn_zoomout.setEnabled(bZoomIn);
		btn_zoomout.setFocusable(bZoomIn);

		btn_zoomin.setEnabled(bZoomOut);
		btn_zoomin.setFocusable(bZoomOut);
	}

	private void setMapScale() {
		DebugManager.println("MMapActivity", "[P0]setMapScale");
		// Reads the engine scale and writes the same shortened text as onMapZoomChanged.
		int scale = MapbarJNI.getInstance(this).getScale();
		tv_map_scale.setText(com.ellaza.android.tools.Utils.formatKMen(scale).replaceFirst("\\.0", ""));
	}

	/**
	 * Sets sound on or off, saves setting 11 only when it changed (0 on, 1 off), and passes it to
	 * the engine unless a phone call is in progress.
	 */
	private void setSoundEnable(boolean bEnable) {
		DebugManager.println("MMapActivity", "[P0]setSoundEnable");
		// The shared flag is what the volume keys and voice commands test.
		ResultContainer.bSoundEnable = bEnable;
		// Maps true to 0 and false to 1, the stored form.
		int i = bEnable ? 0 : 1;
		// Saves only real changes.
		if (Configs.SETTINGS_NAVI_SOUND != i) {
			SettingsUtils.updateState(this, 11, i, 0);
		}
		// During a call the engine's sound is left alone.
		if (ResultContainer.isPhoneRuning == false) {
			MapbarJNI.getInstance(this).enableSound(ResultContainer.bSoundEnable);
		}
	}

	/**
	 * Hands the engine buffer to MapView through setBitmap when getMapBuffer returns 1, with no
	 * overlay work.
	 */
	public void refresh() {
		DebugManager.println("MMapActivity", "[P0]refresh");
		// getMapBuffer fills ResultContainer.mMapImageRGB.
		if (MapbarJNI.getInstance(this).getMapBuffer() == 1) {
			mMapView.setBitmap(ResultContainer.mMapImageRGB);
		}
	}

	/**
	 * Auto-scale step: outside navigation the saved level is applied again before redrawing.
	 */
	public void autoScaleRefresh() {
		if (!bRealTimeNavi && !bSimulationNavi) {
			setZoomLevel(ResultContainer.zoomLevel);
			refreshWithNoThread();
		} else {
			refreshWithNoThread();
		}
	}
	
	/**
	 * Synchronous redraw: fills the buffer, draws it, invalidates and rebuilds every overlay.
	 * Unlike refresh it ignores getMapBuffer's return value and always draws.
	 */
	public void refreshWithNoThread() {
		// The return value is ignored here.
		MapbarJNI.getInstance(this).getMapBuffer();
		mMapView.drawCanvas(ResultContainer.mMapImageRGB);
		mMapView.invalidate();
		// moveMapBack rebuilds all overlays for the new view.
		moveMapBack();
	}

	/**
	 * Releases process-wide resources: GPS, any running track recording, the wake lock, logging,
	 * image cache, network receiver and grid data. The car and center are saved first so the next
	 * launch can restore them. Only onDestroy calls it, when the process is to be killed.
	 */
	private void exit() {
		DebugManager.println("MMapActivity", "[P0]exit");

		if (mGpsManager != null) {
			mGpsManager.destroy();
		}
		// A running recording is stopped so the track file is closed.
		boolean isRecording = MapbarJNI.getInstance(this).isRecording();
		if (isRecording) {
			MapbarJNI.getInstance(this).stopTrack();
		}
		// Saved before the engine is torn down.
		ResultContainer.saveLastCenterCarPoint(this);

		// The wake lock taken for navigation is released.
		SettingsUtils.releaseWakelock();

		DebugManager.close();

		MiniImageManager.deactivate();
        ConnectedReceiver.getInstance(this).destroy();
        GridManager.getInstance(this).destroy();
	}

	/**
	 * Moves the map anchor below the screen center so more road lies ahead: locked maps and
	 * non-north-up types outside route view get a positive offset, everything else half the header
	 * height upward. Portrait 3D uses a fifth of the height; other cases a sixth.
	 */
	private void setOffsetForLockMap() {
		// Applies when not in route view and either locked or map type other than 1.
		if (bViewRoute == false
				&& (ResultContainer.bLockMap || Configs.SETTINGS_MAPTYPE != 1)) {
			// Types 0 and 1 get a forward offset; type 2 keeps the plain one.
			if (Configs.SETTINGS_MAPTYPE < 2) {
				// Portrait 3D case.
				if (Configs.SETTINGS_MAPTYPE == 0 && isVertical) {
					// For SCREEN_HEIGHT 800 and a 50 px header: 800 / 5 - 25 = 135.
					int offset = ResultContainer.SCREEN_HEIGHT / 5 - Configs.HEIGHT_STATEBAR_TITLEBAR / 2;
					
					// Free 3D is nudged up by 10 px on screens whose long side is 960 and by 4 px
					// elsewhere, so 135 becomes 131 on an 800 px screen.
					if (Configs.SETTINGS_MAPTYPE == 0 && !bViewRoute && !ResultContainer.b25DMap) {
						// 960 is compared against the longer side of the raw display size.
						if (Math.max(width, height) == 960) {
							offset = offset - 10;
						} else {
							offset = offset - 4;
						}
					}
					ResultContainer.setMapViewOffset(this, 0, offset);
				} else {
					// Landscape or type 1: 480 / 6 - 25 = 55 for a 480 px height, plus 8 in free
					// 3D.
					int offset = ResultContainer.SCREEN_HEIGHT / 6 - Configs.HEIGHT_STATEBAR_TITLEBAR / 2;
					
					if (Configs.SETTINGS_MAPTYPE == 0 && !bViewRoute && !ResultContainer.b25DMap) {
						offset = offset + 8;
					}
					ResultContainer.setMapViewOffset(this, 0, offset);
				}
			} else {
				// Map type 2 uses only the header correction.
				ResultContainer.setMapViewOffset(this, 0, -Configs.HEIGHT_STATEBAR_TITLEBAR / 2);
			}
		} else {
			ResultContainer.setMapViewOffset(this, 0, -Configs.HEIGHT_STATEBAR_TITLEBAR / 2);
		}
	}

	/**
	 * True only while locked with the expand view closed.
	 */
	public boolean isLockMap() {
		DebugManager.println("MMapActivity", "[P0]isLockMap");
		// The expand view counts as not locked for callers.
		return ResultContainer.bLockMap && !isShowExpandView ? true : false;
	}

	/**
	 * Sets a new route start. With a GPS fix in this country the start is the GPS position and the
	 * call does nothing. Invalid points, points at the destination or at a via point get an alert;
	 * with no destination the point becomes the origin and the map centers on it, otherwise a
	 * reroute with tmpPoiAction 2 begins.
	 */
	public void setOrigPoint(POIObject poi) {
		DebugManager.println("MMapActivity", "[P0]setOrigPoint");
		// The GPS position is the start while a fix exists here.
		if (GpsInfo.mConnected == true && GpsInfo.bInCurrentCountry == true) {
			return;
		} else {

			// Checked in this order: validity, then nearness to the destination, then nearness to
			// a via point.
			if (ResultContainer.isAvailPoint(MMapActivity.this, poi.getPoint()) == false) {
				showAlert(getString(R.string.dialog_message35));
			} else if (ResultContainer.isNearbyDestPoint(MMapActivity.this, poi.getPoint()) == true) {
				showAlert(getString(R.string.dialog_message34));
			} else {
				// -1 means no via point nearby; any other value is the number used in the alert.
				int tmp = ResultContainer.getNearbyViaPoint(MMapActivity.this, poi.getPoint());
				if (tmp != -1) {
					showAlert(getString(R.string.dialog_message36) + tmp + getString(R.string.dialog_message37));
				} else {
					// No destination yet: only the origin is stored.
					if (ResultContainer.mDecsPoint == null) {
						// Without a real GPS fix in this country the car is moved to the chosen
						// start.
						if (GpsInfo.bInCurrentCountry && !GpsInfo.bCellConnected) {
							ResultContainer.mCarPoint = poi.getPoint();
						}
						ResultContainer.mOrigPoint = poi;
						// With cell or foreign positioning the map stays unlocked on the point;
						// otherwise it locks with the car placed there.
						if (GpsInfo.bCellConnected || !GpsInfo.bInCurrentCountry) {
							setCenterToCursor(poi.getPoint());
							lockMap(false);
						} else {
							setCenter(poi.getPoint());
							lockMap(true);
						}
						refreshWithNoThread();
						setCtrPointAddr();
						// Message 20 brings the operation panel back once any routing has ended.
						mHandler.sendEmptyMessageDelayed(20, 200);
					} else {
						// With a destination, routing is needed: action 2 tells dialogViaRemain
						// and sumRouteFromNav that the origin changed.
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
		// Sets the destination and ends any handed-over mode, so later resumes treat the map as
		// plain.
		setDecsPoint(poi);

		// Clearing the mode means the back key leads to the exit dialog.
		nFromWhere = 0;
		map_action = 0;
	}

	/**
	 * Sets a new destination after the same checks as setOrigPoint (valid, away from origin and
	 * via points), then starts a reroute with tmpPoiAction 1.
	 */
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
				// Action 1 marks a destination change for the dialog and the result handler.
				ResultContainer.tmpPoiAction = 1;
				ResultContainer.mTmpPoi = poi;

				sumRoute();
			}
		}
	}

	/**
	 * Simple alert guarded by isShowDialog; OK brings the operation panel back.
	 */
	private void showAlert(String word) {
		// A second alert while one is open is dropped.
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

	/**
	 * Refresh hook named for callers after a move; it only redraws the overlays.
	 */
	public void moveMapBack() {
		DebugManager.println("MMapActivity", "[P0]moveMapBack");
		showAllPoint();
	}

	/**
	 * Converts an accuracy in meters to a radius in pixels: half the accuracy times 35 divided by
	 * the engine scale, in integer math. Accuracy 100 at scale 500 gives 50 * 35 / 500 = 3 (1750 /
	 * 500 truncated), returned as 3.0.
	 */
	public float metersToEquatorPixels(int accuracy) {
		int scale = MapbarJNI.getInstance(this).getScale();
		// Half the accuracy is the radius.
		int m = accuracy / 2;

		// Integer division happens before the conversion to float.
		float px = (m * 35) / (scale);

		return px;
	}

	/**
	 * Engine routing and navigation status. 3 and 4 end a routing request (4 puts the old points
	 * back); 1 reloads the route and steps navigation; 5 just ends the wait; 6 ends real-time
	 * navigation; 2 is ignored; any other value starts the wait with a 5 s watchdog.
	 */
	public void sumRouteFromNav(int type) {
		// Type 2 needs no action.
		if (type == 2) {
			// nothing to do for this result type
		} else if (type == 3 || type == 4) {
			// Ends the wait first, so the watchdog thread exits.
			bWaitForRouting = false;
			// Avoided roads are cleared after every routing result of type 3 or 4.
			MapbarJNI.getInstance(this).clearAllAvoidance();
			dissmissRouteProgress();

			if (type == 3) {
				// tmpPoiAction says what changed: 1 destination, 2 or 5 origin, 13 added via, 14
				// replaced last via.
				switch (ResultContainer.tmpPoiAction) {
				case 1: {
					// The new destination is shown unlocked and added to history.
					Point pt = new Point(ResultContainer.mTmpPoi.getLon(), ResultContainer.mTmpPoi.getLat());
					// Only a successful destination change is recorded in history.
					ResultContainer.addHistory(this, ResultContainer.mTmpPoi);
					lockMap(false);
					setCenterToCursor(pt);
					setCtrPointAddr();
					break;
				}
				// New origin: the car moves there only with no real GPS fix in this country, and
				// the map locks only in that case.
				case 2:
				case 5: {
					Point pt = new Point(ResultContainer.mTmpPoi.getLon(), ResultContainer.mTmpPoi.getLat());
					// Same rule as setOrigPoint.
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
				// Via point: the map centers on the last via, index count - 2.
				case 13:
				case 14: {
					// Needs more than two points for a via to exist.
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

				// Any POI being viewed is done with now, and the lock timer starts again.
				if (bViewMap) {
					bViewMap = false;
					startUnLockTime = System.currentTimeMillis();
				}
			} else if (type == 4) {
				// routing failed: restore the previous route points
				switch (ResultContainer.tmpPoiAction) {
				// Failed destination change: the previous destination is written back into the
				// last slot.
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
				// Failed origin change: slot 0 gets the previous origin back.
				case 2:
					if (ResultContainer.mOrigPoint != null
							&& MapbarJNI.getInstance(this).getDestinationNum() > 1) {
						MapbarJNI.getInstance(this).updateRoutePoint(0,
								ResultContainer.mOrigPoint.getLon(), ResultContainer.mOrigPoint.getLat(),
								com.ellaza.android.tools.Utils.formatStr(ResultContainer.mOrigPoint.getName()));
					}
					break;
				// Failed add: the via just appended, at count - 2, is removed.
				case 13: {
					int viaNum = MapbarJNI.getInstance(this).getDestinationNum();
					if (viaNum > 2) {
						MapbarJNI.getInstance(this).removeRouteViapoint(viaNum - 2);
					}
					break;
				}
				// Failed replace: mTmpPoi holds the old last via, saved by dialogViapointShow,
				// which goes back in.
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

				// If the user had dropped the via points, they are appended again from viaPois,
				// which still holds the old list.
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

			// Pending state is cleared after every type 3 or 4 result, success or failure.
			isLeaveViaTmp = false;
			ResultContainer.tmpPoiAction = -1;
			ResultContainer.mTmpPoi = null;
			// Reloads the route after the change or the restore.
			initRouteInfo();
			setZoomLevel(ResultContainer.zoomLevel);
			refreshWithNoThread();
			// The operation panel returns once routing is done.
			setOptionVisibility(0);
		} else if (type == 6) {
			// The engine reports navigation over.
			endRealTimeNavi();
		} else if (type == 1) {
			// Type 1: routing for navigation finished; the route is reloaded and a first
			// navigation step is shown.
			bWaitForRouting = false;
			dissmissRouteProgress();

			// Same reset as initRouteInfo.
			isNotAvailVias = new boolean[3];
			viaPois = null;

			// May be null, which clears origin, destination and bHaveRoute.
			mRouteResultEx = MapbarJNI.getInstance(this).getCurrentRoute();
			if (mRouteResultEx != null) {
				if (mRouteResultEx.startPos != null) {
					String name = mRouteResultEx.startPos.getName();
					String str = getString(R.string.default_text_position);
					// A start named with the default position text, or with an empty name, is renamed
					// after the nearest known point, if one is found.
					if (name != null && (str.equals(name) || name.equals(""))) {
						POIObject tmpPoi = ResultContainer.getNearbyPoint(this, new Point(
								mRouteResultEx.startPos.getLon(), mRouteResultEx.startPos.getLat()));
						if (tmpPoi != null) {
							name = tmpPoi.getName();
							mRouteResultEx.startPos.setName(name);
						}
					}
				}

				// Origin and destination always mirror the engine route.
				ResultContainer.mOrigPoint = mRouteResultEx.startPos;
				ResultContainer.mDecsPoint = mRouteResultEx.endPos;
				bHaveRoute = true;
			} else {
				// No route: origin and destination are cleared as well.
				ResultContainer.mOrigPoint = null;
				ResultContainer.mDecsPoint = null;
				bHaveRoute = false;
			}

			// The current step gives a first car position and heading.
			NaviRealtimeData mNaviRealtimeData = MapbarJNI.getInstance(this).stepRealTimeNavi();
			if (mNaviRealtimeData != null) {
				// car position not set: fall back to the GPS point and bearing
				if (mNaviRealtimeData.carPos.x == 0 || mNaviRealtimeData.carPos.y == 0) {
					// Bearing to map angle: 300 becomes 390, then 30 after the wrap.
					int rotate = 90 + GpsInfo.mBearing;
					if (rotate >= 360) {
						rotate = rotate - 360;
					}
					// Without an engine position the GPS point is used.
					mNaviRealtimeData.carPos = ResultContainer.mGPSPoint;
					mNaviRealtimeData.carOri = rotate;
				}
				// Shows the step and locks or hides the bar as for any step.
				stepNaviData(mNaviRealtimeData);
			}

			// Via points are read again for the new route.
			getViaPoint();

			showNaviInfo(true);
			// -1 makes the first real maneuver schedule the expand view.
			curManeuver = -1;
		} else if (type == 5) {
			// Wait ended with no other change.
			bWaitForRouting = false;
			dissmissRouteProgress();
		} else {
			// Starts waiting only once; repeated calls while waiting do nothing.
			if (bWaitForRouting == false) {
				setExpandViewEnable(false);
				showExpandView(false);

				// Start time for the watchdog.
				startTimeRouting = System.currentTimeMillis();

				showRouteProgress();
				bWaitForRouting = true;
				// Watchdog thread: checks every 200 ms; after 5000 ms it clears the wait itself
				// and posts message 1. If a result clears the flag first, the loop ends without
				// posting.
				new Thread(new Runnable() {
					public void run() {
						while (bWaitForRouting) {
							// Same 5000 ms as ROUTING_TIMEOUT.
							if (System.currentTimeMillis() - startTimeRouting > 5000) {
								bWaitForRouting = false;
								// Message 1 moves the timeout handling back to the UI thread.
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

	/**
	 * Starts a reroute once no other routing is running. With a pending point change (tmpPoiAction
	 * not -1) that point must exist; with none, a route must exist. dialogViaRemain then asks
	 * about via points and routes.
	 */
	public void sumRoute() {
		DebugManager.println("MMapActivity", "[P0]sumRoute");
		// Leaving the handed-over mode.
		nFromWhere = 0;
		if (bWaitForRouting == false) {
			// The condition picks its test from whether a point change is pending.
			if (ResultContainer.tmpPoiAction != -1 ? ResultContainer.mTmpPoi != null
					: bHaveRoute) {
				dialogViaRemain();
			}
		}
	}

	/**
	 * Asks the engine to route with the current preference and shows the blocking progress dialog;
	 * ignored while already waiting. The map view is saved first so it can be restored later.
	 */
	private void startRoute() {
		if (bWaitForRouting == false) {
			// Marks the preference as applied, so checkAction's default case does not route again.
			Configs.SETTINGS_ROUTE_TEMP = Configs.SETTINGS_ROUTE;
			// Saves center, zoom and rotation from before routing.
			saveMapParameter();

			// The second argument is the fixed value 0x7FFF.
			MapbarJNI.getInstance(this).startRoute(Configs.SETTINGS_ROUTE, 0x7FFF);
			showRouteProgress();

			// The result arrives later through sumRouteFromNav.
			bWaitForRouting = true;
		}
	}

	private void setCtrPointAddr() {
		// The no-argument form passes false.
		setCtrPointAddr(false);
	}

	private void getFromWhere() {
		// Reads FROM_WHERE and ACTION_FLAG; both 0 means a plain launch, so a POI left from
		// earlier is dropped.
		DebugManager.println("MMapActivity", "[P0]getFromWhere");
		Intent tmpIntent = getIntent();
		
		if (tmpIntent != null) {
			Bundle extras = tmpIntent.getExtras();
			if (extras != null) {
				nFromWhere = extras.getInt("FROM_WHERE");
				map_action = extras.getInt("ACTION_FLAG");
				// A plain launch should not show a stale point.
				if (nFromWhere == 0 && map_action == 0) {
					ResultContainer.mPOIObject = null;
				}
			}
		}
	}
	
	/**
	 * Updates the center label. Only with bSet true and no view mode: in free 3D it shows the road
	 * name under the center if there is one; otherwise the region name at a detail level picked
	 * from the scale. The center is zoomPt if set, else the cursor point.
	 */
	private void setCtrPointAddr(boolean bSet) {
		DebugManager.println("MMapActivity", "[P0]setCtrPointAddr");
		// With bSet false, or in a view mode, nothing changes.
		if (bSet && !bViewRoute) {
			Point ctrPt;
			// The zoom anchor counts as the center while it is set.
			if(zoomPt == null){
				ctrPt = MapbarJNI.getInstance(this).getCursorPoint();
			}else{
				ctrPt = zoomPt;
			}
			// Weather is fetched only with the full feature set; otherwise its text is hidden.
			if(ResultContainer.bFullFunction){
				getWeather(ctrPt);
			}else{
				tv_weather.setVisibility(View.GONE);
			}
			// Road names are looked up only in free 3D.
			if(Configs.SETTINGS_MAPTYPE == 0 && !bViewRoute && !ResultContainer.b25DMap){
				// Heading for the lookup: rotation 120 gives 90 - 120 = -30, wrapped to 330.
				int angle = 90 - ResultContainer.mapRotate;
				if(angle < 0) angle += 360;
				// A non-empty road name is shown and the region lookup is skipped.
				String roadName = MapbarJNI.getInstance(this).getRoadNamebyLoc(ctrPt.x, ctrPt.y, angle);
				if(roadName != null && roadName.length()>0){
					btn_navi_currentroad.setText(roadName);
					return;
				}
			}
			
			// The scale decides how coarse a region name to show.
			int scale = MapbarJNI.getInstance(this).getScale();
			
			int level;
			// Scale above 300000 gives level 3, above 6000 level 2, else level 1: 10000 gives 2.
			if(scale>300000){
				level = 3;
			}else if(scale>6000){
				level = 2;
			}else{
				level = 1;
			}
			// A null region shows the "no name" text.
			String district = MapbarJNI.getInstance(this).getCompleteRegionName(ctrPt.x, ctrPt.y,level);
			if(district == null)
				district = this.getString(R.string.view_text_noname);
			btn_navi_currentroad.setText(district);
			getWeather(ctrPt);
		}
	}
	
	/**
	 * Removes the engine route; if that succeeds, real-time navigation stops, route state is
	 * reloaded and navigation is allowed again.
	 */
	private void deleteRoute(){
		// The local state changes only when the engine really removed the route.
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
		// Marks as passed every way point whose route distance is at or below the distance
		// travelled; points already marked are skipped. Travelled 5000 m against a way point at
		// 4200 m marks it.
		if(mRouteResultEx != null){
			int size = mRouteResultEx.vWayPoints.size();
			for(int i=0;i<size;i++){
				// Marked points are not tested again.
				if(isNotAvailVias[i]){
					continue;
				}
				RouteResultEx.RouteWayPoint mRouteWayPoint = mRouteResultEx.vWayPoints.elementAt(i);
				// Compares distance along the route, not straight-line distance.
				if(distance >= mRouteWayPoint.distance){
					isNotAvailVias[i] = true;
				}
			}
		}		
	}
	
	/**
	 * The title bar is shown or hidden only in portrait; landscape keeps it hidden.
	 */
	private void setWinTitleVisi(int visibility){
		if(isVertical && winTitle!=null)
			winTitle.setVisibility(visibility);
	}
	
	/**
	 * Exposes whether the expand view shares the screen.
	 */
	public boolean isShowExpandView(){
		return isShowExpandView;
	}
	
	/**
	 * 是否显示扩展视图
	 * @param bShow=true显示扩展视图;bShow=false不显示扩展视图.
	 */
	private void showExpandView(boolean bShow){
		// Does nothing unless locked and the expand view setting allows it (not 1).
		if (!ResultContainer.bLockMap || Configs.SETTINGS_SHOW_EXPANDVIEW==1) {
			return;
		}
		// The flag is stored even in 3D, where nothing is shown below.
		isShowExpandView = bShow;
		Window win = getWindow();
		if(bShow){
			// 3D has no expand view layout.
			if(Configs.SETTINGS_MAPTYPE == 0){
				return;
			}
			// Full screen gives the two halves more room.
			win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setWinTitleVisi(View.GONE);
			// Landscape: the map anchor moves right by a quarter of the width so the map uses the
			// right half; for 800x480 that is 200, with 480 / 6 = 80 down for types 0 and 1.
			if(!isVertical){
				if(Configs.SETTINGS_MAPTYPE<2){
					ResultContainer.setMapViewOffset(this, ResultContainer.SCREEN_WIDTH / 4, ResultContainer.SCREEN_HEIGHT / 6);
				}else{
					ResultContainer.setMapViewOffset(this, ResultContainer.SCREEN_WIDTH / 4, 0);
				}
			}else{
				// Portrait: the anchor moves down by a quarter of the height, less half the
				// header.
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
			// Closing: back out of full screen, title back, normal anchor.
			win.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setWinTitleVisi(View.VISIBLE);
			// Puts back the normal lock offset.
			setOffsetForLockMap();
			// Panels are restored only when a route exists.
			if(bHaveRoute){
				if(bSimulationNavi){
					ll_navi_right.setVisibility(View.GONE);
				}
				ll_navi_zoomandscale.setVisibility(View.VISIBLE);
				if(!bSimulationNavi){
					btn_map_callcenter.setVisibility(View.VISIBLE);
					ll_navi_right.setVisibility(View.VISIBLE);
				}
				// Navigating: guidance panels as in lockMap; the right column stays hidden.
				if(bSimulationNavi || bRealTimeNavi){
					ll_navi_top.setVisibility(View.VISIBLE);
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
					if(tv_weather.getText().toString().length()>0){
						ll_navi_view.setVisibility(View.VISIBLE);
					}
					ll_navi_ad.setVisibility(View.VISIBLE);
					ll_navi_right.setVisibility(View.VISIBLE);
				}
			}
			// The close button and alignment view leave in every case.
			btn_close_expandview.setVisibility(View.GONE);
			ll_expandview_align.setVisibility(View.GONE);
		}	
	}
	
	/**
	 * 根据实时导航数据刷新界面
	 * @param _mNaviRealtimeData 实时导航数据信息
	 */
	private void setNavInfo(NaviRealtimeData _mNaviRealtimeData){
		// Applies one navigation step. Steps with a null payload, zero total distance or zero
		// suggested speed are ignored. It works out remaining distance and time, updates turn
		// info, progress, highway guidance, camera and car, opens or closes the expand view as the
		// engine asks, and ends navigation when the remaining distance reaches 0.
		DebugManager.println("MMapActivity", "[P0]setNavInfo");
		// These zero values mark a step with no usable data.
		if(_mNaviRealtimeData == null || 
				_mNaviRealtimeData.totalDistance == 0 || 
				_mNaviRealtimeData.suggestedSpeed == 0)
			return;
		// Remaining distance = route total minus distance travelled.
		int reDis = _mNaviRealtimeData.totalDistance - _mNaviRealtimeData.distance;// 剩余距离
		// Distance to the next maneuver; 0 or less means none is ahead.
		int turnDis = _mNaviRealtimeData.turnInfos.distanceRemain;
		if(turnDis>0){
			// A new maneuver id schedules the expand view 600 ms later.
			if(_mNaviRealtimeData.turnInfos.idExit != curManeuver){
				sendMsgForExpandEnable(600);
			}
			curManeuver = _mNaviRealtimeData.turnInfos.idExit;	
		}else{
			curManeuver = -1;
		}

		// The engine decides when the junction view should show.
		boolean isShowExView = _mNaviRealtimeData.isShowExpandView;

		
		// 标记已经过的途径点
		if(bRealTimeNavi)
			delViaPoint(_mNaviRealtimeData.distance);
		
		// Expand view wanted: it is opened if not already open; real-time navigation also hides
		// the right column, zoom and operation panel.
		if (isShowExView) {
			if (!isShowExpandView && !bPauseSimulationNavi)// 模拟导航暂停时不自动显示扩展视图
			{
				isShowExpandView = true;
				showExpandView(true);
			}
			// Real-time navigation makes room for the junction view.
			if(bRealTimeNavi){
				ll_navi_right.setVisibility(View.GONE);
				ll_navi_zoomandscale.setVisibility(View.GONE);
				setOptionVisibility(View.GONE);
			}
		} else {
			// Expand view not wanted: it is closed and the normal panels are updated.
			if (isShowExpandView) {
				isShowExpandView = false;
				showExpandView(false);
			}
			// The suggested speed is read, then replaced by distance bands: above 50000 m 28,
			// above 10000 m 20, else 14.
			int speed = _mNaviRealtimeData.suggestedSpeed / 128;
			// The bands are checked in descending order.
			if (reDis > 50000) {
				speed = 4 * 7;
			} else if (reDis > 10000) {
				speed = 4 * 5;
			} else {
				speed = 14;
			}
			// Remaining time = distance / (band speed * simulation factor): 30000 m at factor 1
			// gives 30000 / 20 = 1500; at 0.5 it gives 3000.
			int reTime = Math.round(reDis / (speed * ResultContainer.simSpeedPosition));
			//如果锁地图则刷新当前道路
			if(ResultContainer.bLockMap){
				// The current road shows only on a locked map; an empty name falls back to the
				// nearest known point, or blank.
				String curRoad = _mNaviRealtimeData.roadName;
				// Empty or missing names use the fallback.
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
			// The top bar shows the next road, or the destination name when none is given.
			String nextRoad = _mNaviRealtimeData.turnInfos.nextRoadName;
			if (com.ellaza.android.tools.Utils.isStrAvail(nextRoad)) {
				ll_navi_top.setText(_mNaviRealtimeData.turnInfos.nextRoadName);
			} else {
				ll_navi_top.setText(com.ellaza.android.tools.Utils.formatStr(mRouteResultEx.endPos
						.getName()));
			}
			// Progress along the track: a rise in distance restarts it. With a start of 400 m, 100
			// m left and a 200 px track, tmpX = 200 * 300 / 400 = 150.
			if (turnDis > tmpTurnDis) {
				turnTotalDis = turnDis;
			}
			// Saved for the next rise test.
			tmpTurnDis = turnDis;
			// 0 until a maneuver distance exists.
			int tmpX = 0;
			if(turnTotalDis>0)
				tmpX = viaPointTotalX * (turnTotalDis - turnDis) / turnTotalDis;
			// The marker moves right and the filled part grows by the same amount.
			myCurRL.leftMargin = myPointLeft + tmpX;
			wayCurRL.width = myPointHalfWidth + tmpX;
			tv_navi_totaldistance.setText(MapNaviUtils.formatKM(reDis));
			tv_navi_retimes.setText(com.ellaza.android.tools.Utils.formatTime(reTime));
			// Types above 30 become 0 below; negative values are not checked here.
			int turnType = _mNaviRealtimeData.turnInfos.turnType;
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
        // Camera data for showMonitorPoint and showCameraIcon, set even while the expand view
        // shows.
        monitorPos  = _mNaviRealtimeData.turnInfos.monitorPos;
        cameraIconId  = _mNaviRealtimeData.turnInfos.cameraIconId;
        cameraDistance  = _mNaviRealtimeData.turnInfos.cameraDistance;
		// Updates the car position and rotation for this step.
		setTurnImage(_mNaviRealtimeData);
		//生成高速路口指引
		ll_navi_highwayguide.removeAllViews();
		// Highway guide items are rebuilt each step from the step's list.
		Vector<NaviRealtimeData.NaviHighwayGuideInfo> vHighwayGuideInfo = _mNaviRealtimeData.vHighwayGuideInfo;
		// With items the left turn panel hides; without them, on a locked map with the expand view
		// closed, the panel returns at the left edge.
		if(vHighwayGuideInfo != null && !vHighwayGuideInfo.isEmpty()){
			ll_navi_left.setVisibility(View.GONE);
			// Items are added from last to first, so the last entry is on the left.
			int start = vHighwayGuideInfo.size() - 1;
			// i counts down, so index 0 is added last.
			for(int i=start;i>=0;i--){
				NaviRealtimeData.NaviHighwayGuideInfo info = vHighwayGuideInfo.elementAt(i);
				// Only the first item added (i == start) sets the middle panel's left margin.
				ll_navi_highwayguide.addView(createHighwayGuideItemView(info.type,info.distance,info.name,i,(i==start)));
			}
		}else if(ResultContainer.bLockMap && !isShowExpandView){
			midleRl.leftMargin = 0;
			ll_navi_left.setVisibility(View.VISIBLE);
		}
		

		// Remaining distance 0 means arrival: the active navigation ends.
		if (reDis == 0) {
			if(bSimulationNavi){
				endSimulationNavi();
			}else if(bRealTimeNavi){
				endRealTimeNavi();
			}
		}
	}
	
	private View createHighwayGuideItemView(int type,int distance,String name,int i,boolean bLeftMargin){
		// Builds one highway guide item. Text shrinks by 2 per index and the width gains 30 px
		// minus 10 per index: index 0 uses size 19 and +30, index 2 size 15 and +10. Only the part
		// of the name before the first ";" is shown.
		View view = mInflater.inflate(R.layout.layer_highwayguide_item, null);
		// textSize = 19 - 2i.
		int textSize = 19-i*2;
		((TextView) view.findViewById(R.id.tv_type)).setText(ResultContainer.highwayGuideType[type]);
		((TextView) view.findViewById(R.id.tv_type)).setTextSize(textSize);
		((TextView) view.findViewById(R.id.tv_name)).setText(name.split(";")[0]);
		((TextView) view.findViewById(R.id.tv_name)).setTextSize(textSize);
		((TextView) view.findViewById(R.id.tv_distance)).setText(MapNaviUtils
							.formatKM(distance));
		((TextView) view.findViewById(R.id.tv_distance)).setTextSize(textSize);
		// Measured with its text to get the natural width.
		view.measure(0, 0);
		// Extra padding shrinks for later entries.
		int width  = view.getMeasuredWidth()+30-i*10;
		int height = view.getMeasuredHeight();
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(width,height);
		view.setLayoutParams(ll);
		// The first item added pushes the middle panel right by its own width.
		if(bLeftMargin)
			midleRl.leftMargin = width;
		return view;
	}
	
	/**
	 * False after a locked step turned the map toward the car's heading, true after an unlocked
	 * step.
	 */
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
		// Applies the car position and heading from a step. Locked: the map turns so the car
		// points up (mapRotate = 90 - heading, wrapped into 0 to 359) and centers on the car.
		// Unlocked: the car icon turns instead, and the car and cursor are repositioned.
		if(_mNaviRealtimeData == null)
			return;
		DebugManager.println("MMapActivity", "[P0]setTurnImage");
		// The step's car position becomes the shared car point.
		ResultContainer.mCarPoint = _mNaviRealtimeData.carPos;
		// Locked branch.
		if (ResultContainer.bLockMap) {
			// Map type 2 keeps the map still and turns only the car.
			if (Configs.SETTINGS_MAPTYPE == 2) {
				ResultContainer.carRotate = _mNaviRealtimeData.carOri;
			} else {
				// Heading 30 gives rotation 60; heading 120 gives -30, wrapped to 330.
				ResultContainer.mapRotate = 90 - _mNaviRealtimeData.carOri;
				// Negative results wrap by adding 360.
				ResultContainer.mapRotate = ResultContainer.mapRotate < 0 ? ResultContainer.mapRotate + 360
								: ResultContainer.mapRotate;
				// The 3D icon index uses rotation + heading, which comes to 90 or 450, so the car
				// is drawn pointing up.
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
				// Simulation turns the map at once; real GPS turns it with inertia.
				if(bSimulationNavi){
					setRotate(ResultContainer.mapRotate);
				}else{
					MapbarJNI.getInstance(this).setRotateWithInertia(ResultContainer.mapRotate);
				}
				// Marks the map as turned toward the heading.
				bLockMapUpChanged = false;
			}
			// Locked: centered on the car.
			setCenter(ResultContainer.mCarPoint);
		} else {
			// Unlocked branch.
			if (Configs.SETTINGS_MAPTYPE == 2) {
				ResultContainer.carRotate = _mNaviRealtimeData.carOri;
			} else {
				// Car angle = map rotation + heading, wrapped when above 360: 300 + 100 = 400
				// becomes 40.
				ResultContainer.carRotate = MapbarJNI.getInstance(this).getRotate() + _mNaviRealtimeData.carOri;
				// Exactly 360 is kept as is.
				ResultContainer.carRotate = ResultContainer.carRotate > 360 ? ResultContainer.carRotate - 360
								: ResultContainer.carRotate;
				// Marks the map as north-based again.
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
			// Unlocked: the car and cursor are placed for the new position.
			showCarPoint();
			showCursor();
		}
	}
	
	/**
	 * Starts real-time navigation: auto scale on, sound on unless a call is active, and the
	 * guidance layout when locked.
	 */
	private void startTimeNavi() {
		DebugManager.println("MMapActivity", "[P0]startTimeNavi");
		// -1 lets the first maneuver schedule the expand view.
		curManeuver = -1;
		// 开启自动缩放
		setAutoScale(true);
		// Sound stays off during a phone call.
		if(!ResultContainer.isPhoneRuning){
			MapbarJNI.getInstance(this).enableSound(ResultContainer.bSoundEnable);
		}
		bRealTimeNavi = true;
		// The guidance panels show only on a locked map.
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
		// Ends real-time navigation: locks on the car, closes the expand view, removes the route,
		// turns auto scale off, resets rotation and redraws.
		DebugManager.println("MMapActivity", "[P0]endRealTimeNavi");
		// 重新锁住地图
		lockMap(true);
		// Cleared after lockMap(true), which therefore still builds the navigating layout; the
		// layout is then corrected as the expand view closes.
		bRealTimeNavi = false;
		isShowExpandView = false;
		showExpandView(false);
		setExpandViewEnable(false);
		// Removes the route so navigation does not restart.
		MapbarJNI.getInstance(this).removeCurrentRoute();
		initRouteInfo();
		setCtrPointAddr();
		// 关闭自动缩放
		setAutoScale(false);
		// 设置旋转角度为0
		setRotate(0);
		// Redraw, scale and buttons follow the reset.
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
		// Labels the speed button with the current speed and icon. Factors map to list index: 5 to
		// 0, 3 to 1, 2 to 2, 1 to 3, 0.5 to 4. Slow-down is disabled at 0.5 and speed-up at 5.
		startUnLockTime = System.currentTimeMillis();
		String[] speeds = getResources().getStringArray(R.array.simulation_speeds);
		Drawable img = null;
		// Default index 3, the 1x entry.
		int selectedIndex = 3;
		// Exact float comparisons work because the factor only takes these values.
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
		// The bottom buttons double as simulation controls: nearby slows down, service speeds up.
		btn_map_nearby.setEnabled(ResultContainer.simSpeedPosition > 0.5);
		btn_map_service.setEnabled(ResultContainer.simSpeedPosition<5.0);

		// Text and icon of the route button show the speed.
		btn_map_route.setText(speeds[selectedIndex]);
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		btn_map_route.setCompoundDrawables(null, img, null, null);
	}
	
	/**<b>function:</b>设置暂停模拟图标
	 * @return void
	 */
	private void setSimPauseIcon(){
		// The search button shows "resume" while paused and "pause" while running.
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


	/**
	 * Relabels the five bottom buttons: pause, slower, speed, faster and end while simulating;
	 * search, nearby, route, service and functions otherwise. onClick checks bSimulationNavi to
	 * pick the matching action.
	 */
	private void setSimulationIcon() {
		// Simulation labels and icons.
		if (bSimulationNavi){
			btn_map_service.setVisibility(View.VISIBLE);
			btn_map_service.setEnabled(true);
			setSimPauseIcon();
			btn_map_nearby.setText(R.string.button_text_slowdown);
			setSimSpeedIcon();
			btn_map_service.setText(R.string.button_text_speedup);
			btn_map_function.setText(R.string.button_text_end);
			Drawable img = getResources().getDrawable(R.drawable.sim_less);
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			btn_map_nearby.setCompoundDrawables(null, img, null, null);
			img = getResources().getDrawable(R.drawable.sim_add);
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			btn_map_service.setCompoundDrawables(null, img, null, null);
			img = getResources().getDrawable(R.drawable.sim_end);
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			btn_map_function.setCompoundDrawables(null, img, null, null);
		}else{
			// Without the full feature set, service and voice are hidden when not simulating.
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
		// Steps the simulation factor through 0.5, 1, 2, 3, 5. Up: 0.5 + 1 = 1.5 becomes 1; 3 + 1
		// = 4 becomes 5; 5 + 1 caps at 5. Down: 5 - 1 = 4 becomes 3; 1 - 1 = 0 becomes 0.5; 0.5 -
		// 1 stays 0.5. The engine gets the factor times 100.
		if (bSpeedUp){
			// Speed up by one step.
			ResultContainer.simSpeedPosition+=1.0f;
			// 1.5 only arises from 0.5, whose next step is 1.
			if (ResultContainer.simSpeedPosition==1.5f){
				ResultContainer.simSpeedPosition = 1.0f;
			}else if (ResultContainer.simSpeedPosition==4.0f){
				ResultContainer.simSpeedPosition+=1.0f;
			}
			// Never above 5.
			if (ResultContainer.simSpeedPosition>5.0f){
				ResultContainer.simSpeedPosition = 5.0f;
			}
		}else{
			// Slow down by one step.
			ResultContainer.simSpeedPosition-=1.0f;
			// 0 only arises from 1, whose next step down is 0.5.
			if (ResultContainer.simSpeedPosition==0.0f){
				ResultContainer.simSpeedPosition = 0.5f;
			}else if(ResultContainer.simSpeedPosition==4.0f){
				ResultContainer.simSpeedPosition-=1.0f;
			}
			// Below 0 only from 0.5, which stays at 0.5.
			if (ResultContainer.simSpeedPosition<0.0f){
				ResultContainer.simSpeedPosition = 0.5f;
			}
		}
		
		
		// For example factor 2 gives 200.
		MapbarJNI.getInstance(this).setSimSpeed((int) (ResultContainer.simSpeedPosition*100));
		
		setSimSpeedIcon();
	}
	
	



	/**
	 * 开始模拟导航
	 */
	private void startSimulationNavi() {
		// Starts a simulated drive from the route origin at factor 1. The car position and
		// rotation are saved so stopSimulationNavi can restore them; the map locks and ticks begin
		// through runSimulationNavi.
		DebugManager.println("MMapActivity", "[P0]startSimulationNavi");
		// Only one simulation at a time.
		if (!bSimulationNavi) {
			setCarVisibility(View.VISIBLE);
			// Saves the view to restore afterwards.
			saveMapParameter();
			// Every simulation starts at 1x, 100 for the engine.
			ResultContainer.simSpeedPosition = 1.0f;
			MapbarJNI.getInstance(this).setSimSpeed(100);
			curManeuver = -1;
			setAutoScale(true);
			setRotate(0);
			// Saved so the car goes back here afterwards, if no GPS fix replaces it.
			ResultContainer.mSimCarOrig = ResultContainer.mCarPoint;
			ResultContainer.simCarRotate = ResultContainer.carRotate;
			// The car jumps to the route origin; mOrigPoint must be set.
			ResultContainer.mCarPoint = new Point(ResultContainer.mOrigPoint
					.getLon(), ResultContainer.mOrigPoint.getLat());
			
			// Flags are set before lockMap so it picks the navigation layout.
			bSimulationNavi = true;
			bRealTimeNavi = false;

			// Locking after the flags shows the guidance panels.
			lockMap(true);
			// The engine starts stepping; ticks ask it for steps.
			MapbarJNI.getInstance(this).startSimulationNavi();
			ll_navi_right.setVisibility(View.GONE);
			ll_map_operation.setVisibility(View.GONE);
			// Schedules the first tick.
			runSimulationNavi();
			setSimulationIcon();
			setCarIcon();
		}
	}


	private void runSimulationNavi() {
		// Only while a simulation runs.
		if (bSimulationNavi) {
			// A pending stop is handled once. Setting the pause flag keeps later calls from
			// scheduling MSG_SIMULATION again, and MSG_STOP_SIMULATION carries the stop.
			if (bStopSimulationNavi) {
				// 结束模拟导航
				bPauseSimulationNavi = true;// 设置停止模拟导航模式
				bStopSimulationNavi = false;
				mHandler.sendEmptyMessage(Configs.MSG_STOP_SIMULATION);
			} else if (!bPauseSimulationNavi) {
				// Removing first keeps at most one MSG_SIMULATION pending, so repeated calls do not
				// speed up the tick.
				mHandler.removeMessages(Configs.MSG_SIMULATION);
				// Free 3D ticks every 200 ms; other modes every 100 ms.
				if (Configs.SETTINGS_MAPTYPE == 0 && !bViewRoute &&
						!ResultContainer.b25DMap) {
					mHandler.sendEmptyMessageDelayed(Configs.MSG_SIMULATION, 200);
				} else {
					mHandler.sendEmptyMessageDelayed(Configs.MSG_SIMULATION, 100);
				}
			}
		}
	}

	
	
	
	
	
	
	/**
	 * Resets the compass image and the car angle to 0, then picks the car icon again.
	 */
	private void initTurnImage() {
		DebugManager.println("MMapActivity", "[P0]initTurnImage");
		if (Configs.SETTINGS_MAPTYPE == 2) {
			btn_navi_north_icon.setImageResource(R.drawable.me_compass);
		} else {
			btn_navi_north_icon.setImageResource(R.drawable.compass_es0);
		}
		// Car angle 0 for the next session.
		ResultContainer.carRotate = 0;
		setCarIcon();
	}
	
	/**
	 * Turning auto scale on reaches the engine only while locked and navigating; turning it off
	 * always does.
	 */
	private void setAutoScale(boolean auto){
		// Enable path.
		if (auto){
			// Locked and navigating is required.
			if (ResultContainer.bLockMap&&(bSimulationNavi||bRealTimeNavi)){
				MapbarJNI.getInstance(this).setAutoScale(auto);
			}
		}else{
			// Off is always passed.
			MapbarJNI.getInstance(this).setAutoScale(auto);	
		}
	}
	
	
	/**
	 * 停止模拟导航
	 */
	private void stopSimulationNavi() {
		// Ends the simulated drive and rebuilds the normal screen. Without a GPS fix, or abroad,
		// the car and rotation go back to their state before the simulation. The simulation flags
		// are cleared before lockMap so it builds the non-navigating layout.
		ResultContainer.curRealData = null;
		// The paused step is dropped first, then the engine stops.
		MapbarJNI.getInstance(this).endSimulationNavi();

		btn_navi_north_icon.setVisibility(View.VISIBLE);
		btn_map_aitalk.setVisibility(View.VISIBLE);
		// With no fix the saved car is all that is known.
		if (GpsInfo.mConnected == false) {
			ResultContainer.carRotate = ResultContainer.simCarRotate;
			ResultContainer.mCarPoint = ResultContainer.mSimCarOrig;
		}
		// Abroad the saved car is used as well.
		if (GpsInfo.bInCurrentCountry == false) {
			ResultContainer.carRotate = ResultContainer.simCarRotate;
			ResultContainer.mCarPoint = ResultContainer.mSimCarOrig;
		}
		// In this country the map centers on the car; abroad it centers the cursor on the route
		// origin.
		if (GpsInfo.bInCurrentCountry){
			setCenter(ResultContainer.mCarPoint);
		}else{
			setCenterToCursor(ResultContainer.mOrigPoint.getPoint());
		}
		setCtrPointAddr();
		setCarIcon();
		// Types 0 and 1 show the plain compass; type 2 keeps its own.
		if(Configs.SETTINGS_MAPTYPE < 2){
		btn_navi_north_icon
				.setImageResource(R.drawable.compass_es0);
		}
		setAutoScale(false);
		setZoomLevel(ResultContainer.zoomLevel);// 停止地图自动缩放后初始化缩放级数
		// Back to the normal menu.
		if (mMenuInflater != null) {
			cleanMenu();
			mMenuInflater.inflate(R.menu.main_options_menu, mMenu);
		}
		// A stop message still queued is dropped, so stop does not run twice.
		mHandler.removeMessages(Configs.MSG_STOP_SIMULATION);
		// Cleared before lockMap, as noted above.
		bSimulationNavi = false;
		bPauseSimulationNavi = false;
		// Locked only in this country.
		lockMap(GpsInfo.bInCurrentCountry);
		isShowExpandView = false;
		showExpandView(false);
		setExpandViewEnable(false);
		// Abroad the rotation resets too.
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
	/**
	 * Pauses or resumes the engine simulation. Pausing keeps the current step in
	 * ResultContainer.curRealData for redraws while paused and for onResume; resuming clears it
	 * and schedules a tick.
	 */
	private void pauseSimulationNavi(boolean bPause) {
		DebugManager.println("MMapActivity", "[P0]pauseSimulationNavi");
		// Counts as activity.
		startUnLockTime = System.currentTimeMillis();
		// The user's pause flag.
		bPauseSimulationNavi = bPause;
		if (bPause) {
			MapbarJNI.getInstance(this).pauseSimulationNavi();
			// The step is captured once per pause.
			if (ResultContainer.curRealData == null) {
				ResultContainer.curRealData = MapbarJNI.getInstance(this)
						.stepSimulationNavi();
			}
		} else {
			ResultContainer.curRealData = null;
			MapbarJNI.getInstance(this).playSimulationNavi();
		}
		// The menu item reflects the new state.
		setPauseSimMenu();
		// Resuming needs a tick scheduled again.
		if (!bPauseSimulationNavi) {
			runSimulationNavi();
		}
	}

	/**
	 * Sets the pause item's title and icon; a null menu means onCreateOptionsMenu has not run yet.
	 */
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
		// Short pause for drags, moves and bar slides. It acts only while a simulation runs and
		// the user has not paused it, and only when the requested state differs from the current
		// one.
		if (bSimulationNavi) {// 正在模拟导航
			if (!bPauseSimulationNavi) {// 没有暂停
				if (bPauseSimNaviBackground != bPause) {// 暂停状态需要变化
					// Records the short pause so a second request with the same value does
					// nothing.
					bPauseSimNaviBackground = bPause;
					// Removing pending ticks avoids stepping while paused and a doubled tick on
					// resume.
					mHandler.removeMessages(Configs.MSG_SIMULATION);
					if (bPause) {
						MapbarJNI.getInstance(this).pauseSimulationNavi();
					} else {
						MapbarJNI.getInstance(this).playSimulationNavi();
						// Resuming sends one tick at once.
						mHandler.sendEmptyMessage(Configs.MSG_SIMULATION);
					}
				}
			}
		}
	}

	
	/**
	 * Asks for the simulation to stop. A running simulation sees bStopSimulationNavi at its next
	 * tick; a paused one has no tick pending, so runSimulationNavi is called here.
	 */
	private void endSimulationNavi() {
		DebugManager.println("MMapActivity", "[P0]endSimulationNavi");
		// Auto scale off right away.
		setAutoScale(false);
		// Read by runSimulationNavi.
		bStopSimulationNavi = true;
		// A paused simulation gets the stop posted from here.
		if (bPauseSimulationNavi){
			runSimulationNavi();
		}
		// Back to the default mode.
		map_action = 0;
	}
	/**
	 * Asks to replace the last via point when the via list is full. OK keeps the old point in
	 * mTmpPoi with tmpPoiAction 14, writes the new point into slot count - 2 and reroutes; a
	 * failed routing writes the old point back.
	 */
	private void dialogViapointShow(final POIObject mPoi) {
		// Guarded by isShowDialog like the other dialogs.
		if (!isShowDialog) {
			isShowDialog = true;
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.dialog_message25));
            builder.setPositiveButton(
                    getString(R.string.button_text_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                        	isShowDialog = false;
                        	// Total points, origin and destination included.
                        	int tmp = MapbarJNI.getInstance(MMapActivity.this).getDestinationNum();
                        	// Needs at least one via point.
                        	if (tmp > 2){
                        		// Action 14 tells sumRouteFromNav to restore this via on failure.
                        		ResultContainer.tmpPoiAction = 14;
                        		ResultContainer.mTmpPoi = MapbarJNI.getInstance(MMapActivity.this)
        						.getRoutePoint(tmp - 2);// 原目的地点
                        		
                        		// Navigation coordinates are written into the last via slot.
                        		MapbarJNI.getInstance(MMapActivity.this)
        						.updateRoutePoint(tmp - 2, mPoi.getNaviLon(),
        								mPoi.getNaviLat(), Utils
        										.formatStr(mPoi.getName()));
                        		// startRoute itself checks for a running routing.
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
	
	/**
	 * Before rerouting, asks whether to keep the via points. Keep: only the changed end (last slot
	 * for action 1, slot 0 for action 2) is rewritten. Drop: setRouteOrigDest rebuilds a two-point
	 * route and isLeaveViaTmp lets a failure add the vias back. With no vias it sets the route
	 * ends directly and routes.
	 */
	private void dialogViaRemain() {
		// Final so the dialog buttons can use it.
		final int viaNum = MapbarJNI.getInstance(this).getDestinationNum();
		// More than two points means via points exist.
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
								// Keep: action 1 rewrites the destination slot at viaNum - 1;
								// action 2 rewrites slot 0.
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
								// The guard is cleared before routing starts.
								isShowDialog = false;
								startRoute();
							}
						});
				builder.setNegativeButton(
						getString(R.string.button_text_notremain), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Lets a failed routing add the dropped vias back.
								isLeaveViaTmp = true;

								// Drop: the route becomes origin to new destination, new origin to
								// destination, or the current two ends.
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
									// No pending change: a plain two-point route from the current
									// ends.
									MapbarJNI.getInstance(MMapActivity.this)
									.setRouteOrigDest(ResultContainer.mOrigPoint.getNaviLon(),
											ResultContainer.mOrigPoint.getNaviLat(),
											Utils.formatStr(ResultContainer.mOrigPoint.getName()), 
										ResultContainer.mDecsPoint.getNaviLon(), 
										ResultContainer.mDecsPoint.getNaviLat(), 
										Utils.formatStr(ResultContainer.mDecsPoint.getName()));
								}
								// Cleared before routing.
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
				// No stored origin: the nearest known point to the GPS fix, else to the car.
				if (mPoi == null) {
					// GPS first, if there is a fix.
					if (GpsInfo.mConnected && ResultContainer.mGPSPoint != null) {
						mPoi = ResultContainer.getNearbyPoint(this,
								ResultContainer.mGPSPoint);
					}
					// Car point as the fallback.
					if (mPoi == null) {
						mPoi = ResultContainer
								.getNearbyPoint(this, ResultContainer.mCarPoint);
					}
				}
				
				// With no usable origin, nothing is routed.
				if (mPoi == null) {
					return;
				}
				// New destination from the chosen origin.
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
			// Also runs when no point change is pending, which recalculates the same two ends.
			startRoute();
		}
	}
	
	
	
	/**
	 * Adds a via point after validity and nearness checks. A full via list asks to replace the
	 * last one; otherwise it appends with tmpPoiAction 13 and reroutes.
	 */
	private void setViaPoint(POIObject poi) {
		// Invalid point.
		if (!ResultContainer.isAvailPoint(this, poi.getPoint())) {
			showAlert(getString(R.string.dialog_message35));
		} else if (ResultContainer.isNearbyNaviPoint(this,
				poi.getPoint())) {
			showAlert(getString(R.string.dialog_message34));
		} else {
			int tmp = ResultContainer.getNearbyViaPoint(this,
					poi.getPoint());
			// Too close to an existing via; the alert names its number.
			if (tmp != -1) {
				showAlert(getString(R.string.dialog_message36)
						+ tmp
						+ getString(R.string.dialog_message37));
				return;
			}
			
			// The engine reports whether more vias fit.
			if (MapbarJNI.getInstance(this).isViapointFull()) {
				dialogViapointShow(poi);
			} else {
				// Action 13 removes the appended via on failure.
				ResultContainer.tmpPoiAction = 13;
				// Appended before routing; routing then includes it.
				MapbarJNI.getInstance(this).addRouteViapoint(
						poi.getNaviLon(), poi.getNaviLat(),
						Utils.formatStr(poi.getName()));
				startRoute();
			}
		}
	}

	/**
	 * Blocking progress dialog while routing. A new one is made only when none is showing; the
	 * back and search keys are swallowed, so dissmissRouteProgress is the way to close it.
	 */
	private void showRouteProgress() {
		// Avoids stacking dialogs on repeated requests.
		if (routeProgressDialog == null || !routeProgressDialog.isShowing()) {
			routeProgressDialog = new ProgressDialog(this);
			routeProgressDialog.setMessage(getString(R.string.dialog_message4));
			routeProgressDialog.setIndeterminate(true);
			// Cancelable, but the key listener below consumes back.
			routeProgressDialog.setCancelable(true);
			// Key listener that keeps the dialog up.
			routeProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent evnet) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {// 屏蔽Search按钮键
						return true;
					} else if (keyCode == KeyEvent.KEYCODE_BACK) {
						// Back is consumed too, so the dialog stays.
						return true;
					}
					return false;
				}
			});

			routeProgressDialog.show();
		}
	}

	/**
	 * Closes the routing dialog if it is showing.
	 */
	private void dissmissRouteProgress() {
		if (routeProgressDialog != null && routeProgressDialog.isShowing()) {
			routeProgressDialog.dismiss();
		}
	}

	
	/**
	 * Route preference dialog shown before routing to a destination when SETTINGS_ROUTE_DEFAULT is
	 * 0. Confirming sets the destination; cancelling shows the operation panel again.
	 */
	private void showRouteRuleDialog(final POIObject poi) {
		RouteRuleDialog dia = new RouteRuleDialog(this);
		// Confirming goes on to setDecs.
		dia.setPositiveButtonObserver(new RouteRuleDialog.IObserver() {

			@Override
			public void update() {
				setDecs(poi);
			}
		});
		// Cancelling restores the panel that doOperate had hidden.
		dia.setNegativeeButtonObserver(new RouteRuleDialog.IObserver() {

			@Override
			public void update() {
				setOptionVisibility(View.VISIBLE);
			}
		});
		dia.openDialog();
	}
	
	/**
	 * True for touches the map should ignore: in the expand view's half, in the title bar, in the
	 * 3D sky, or below the map. In portrait with the expand view on an 800 px screen, any y below
	 * 400 is ignored.
	 */
	private boolean isOutTouch(int x, int y) {
		// The local width and height below hide the fields of the same names.
		if (isShowExpandView) {
			// Zero limits when the view is closed.
			int width = 0;
			int height = 0;
			if (isVertical) {
				height = ResultContainer.SCREEN_HEIGHT / 2;
			} else {
				width = ResultContainer.SCREEN_WIDTH / 2;
			}
			if (x < width || y < height) {
				return true;
			}
		}
		// Title and status bar.
		if (y < Configs.HEIGHT_STATEBAR_TITLEBAR){
        	return true;
        }
		// Free 3D: the sky band below the header.
		if (Configs.SETTINGS_MAPTYPE == 0 &&
				!bViewRoute && !ResultContainer.b25DMap){
			if (y < skyHeight + Configs.HEIGHT_STATEBAR_TITLEBAR){
				return true;
			}
		}
		// Touches past the map's height.
		if (y >= ResultContainer.SCREEN_HEIGHT) {
			return true;
		}
		
		return false;
	}

    /**
     * Click on the tip in pick mode: FROM_WHERE 85 hands the point to the requesting screen, 94
     * fills the bus search origin or destination; both leave the map.
     */
    private class MapPointListener implements View.OnClickListener {
        /**
         * The picked point, fixed when the tip is made.
         */
        private POIObject mPoi;

        public MapPointListener(POIObject poi) {
            mPoi = poi;
        }

        @Override
        public void onClick(View v) {
            // Other callers do nothing on click.
            switch (nFromWhere) {
            // Saves the point for the target screen and leaves.
            case 85:
                startTargetActivity(mPoi);
                finish();
                break;
            // citybus_select_orig picks which bus search end receives the point.
            case 94:
                if (ResultContainer.citybus_select_orig) {
                    // 选择起点
                    ResultContainer.citybus_buschange_orig = mPoi;
                } else {
                    // 选择终点
                    ResultContainer.citybus_buschange_desc = mPoi;
                }
                Intent intent = new Intent();
                intent.setClass(MMapActivity.this, CityBusSearchActivity.class);
                startActivity(intent);
                finish();
                break;
            }
        }
    }

    /**
     * Map touch handling. Touches are swallowed while routing, MapView sees every event first and
     * owns multi-touch; a finger landing during a glide stops it, and a lift after a drag or
     * stopped glide ends the drag and restores full quality.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction without masking, so only plain down and up match below.
        final int action = event.getAction();
        // Any touch restarts the lock timer.
        startUnLockTime = System.currentTimeMillis();
        // The map is frozen while the engine routes.
        if (bWaitForRouting) { return true; }

        // MapView also gets the zoom anchor for pinch zooms.
        mMapView.setTouchEvent(event, zoomPt);
        // Pinch gestures stay with MapView.
        if (mMapView.isMultiTouch()) { return true; }

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // A finger during a glide stops it and marks the next tap to be ignored.
            if (bMovingMap) {
                bMovingMap = false;
                bCannotSingleTapUp = true;
            }
            // A new drag measures from its own first point.
            privScrollPoint = null;
            bDoMove = false;
            break;
        case MotionEvent.ACTION_UP:
            // Ends a drag or a stopped glide, but not while a glide is still running.
            if ((bDoMove || bCannotSingleTapUp) && !bMovingMap) {
                if (bDoMove) {
                    bDoMove = false;
                }
                if (bCannotSingleTapUp) {
                    bCannotSingleTapUp = false;
                }
                // Full-quality redraw, center address, buttons, panel and simulation restored.
                MapbarJNI jni = MapbarJNI.getInstance(this);
                jni.setAntialised(true);
                refreshWithNoThread();
                setCtrPointAddr();
                setBtnViewVisible(true);
                mMapView.setLongpressEnabled(true);
                setOptionVisibility(View.VISIBLE);
                pauseSimNaviBackground(false);
            }
            break;
        }

        // The default handling still runs.
        return super.onTouchEvent(event);
    }

    // 点击
    public void moveTo(MotionEvent e1) {
        // A tap that stopped a glide moves nothing.
        if (bCannotSingleTapUp) { return; }
        // Tap position in view pixels.
        int x = (int) e1.getX();
        int y = (int) e1.getY();

        // 排除地图上的按钮点击事件
        if (isOutTouch(x, y)) { return; }
        // 显示获取地图中点Tip
        showGetMapPositionTip(new Point(x, y));

        if (ResultContainer.bLockMap) {
            lockMap(false);
        }
        // Screen y includes the header, which the engine's map point does not.
        int tmp = Configs.HEIGHT_STATEBAR_TITLEBAR;
        // The tapped map point becomes the animation target.
        Point pt = MapbarJNI.getInstance(this).toMapPoint(x, y - tmp);
        moveTo(pt);
    }

    // 滑动
    public void moveTo(MotionEvent e1, MotionEvent e2) {
        // Fling from e1 to e2. Movements of 25 px or less are ignored; larger ones move the map by
        // the same screen distance, with the vertical part limited in free 3D.
        int x1 = (int) e1.getX();
        int y1 = (int) e1.getY();
        int x2 = (int) e2.getX();
        int y2 = (int) e2.getY();
        // Any fling unlocks.
        if (ResultContainer.bLockMap) {
            lockMap(false);
        }
        // Finger movement in pixels.
        int dx = x2 - x1;
        int dy = y2 - y1;
        // 忽略过小的滑动
        if (Math.abs(dx) > 25 || Math.abs(dy) > 25) {
            int tmp;
            Point pt;
            // Free 3D: the target is capped so it stays inside the drawn ground.
            if (Configs.SETTINGS_MAPTYPE == 0
                    && !bViewRoute) {
                // 限制纵向位移,避免超出可视区域
                int limit = skyHeight + ResultContainer.MAPVIEW_OFFSET_Y
                        + 2 * Configs.HEIGHT_STATEBAR_TITLEBAR + 20;
                // Limit = sky + anchor offset + twice the header + 20. With sky 100, offset 131
                // and header 50 it is 351; on an 800 px screen dy 500 becomes 449, then 449 * 40 /
                // elevation 60 = 299, and the smaller value wins.
                if (dy + limit > height) {
                    dy = height - limit;
                    // The tilt divides the cap, so steeper views allow more movement.
                    tmp = (dy * 40) / ResultContainer.mapElevation;
                    if (tmp < dy) {
                        dy = tmp;
                    }
                }
                // Target screen point opposite the movement from the center.
                x1 = ResultContainer.SCREEN_WIDTH / 2 - dx;
                y1 = ResultContainer.SCREEN_HEIGHT / 2 - dy;
                // to2DMapPoint2 converts through the 3D projection.
                pt = MapbarJNI.getInstance(this).to2DMapPoint2(x1, y1);
            } else {
                x1 = ResultContainer.SCREEN_WIDTH / 2 - dx;
                y1 = ResultContainer.SCREEN_HEIGHT / 2 - dy;

                // The header is taken off as in the tap case.
                tmp = Configs.HEIGHT_STATEBAR_TITLEBAR;
                pt = MapbarJNI.getInstance(this).toMapPoint(x1, y1 - tmp);
            }
            moveTo(pt);
        }
    }

    /**
     * Drag step from the map's scroll callback. Movement is measured from the previous step, steps
     * under 1.5 px are ignored, the first real step unlocks and lowers quality, and each step is
     * sent as message 15 with dx and dy.
     */
    public void move(MotionEvent e1, MotionEvent e2) {
        // The first step of a drag starts from the gesture's down point.
        if (privScrollPoint == null) {
            privScrollPoint = new Point((int) e1.getX(), (int) e1.getY());
        }
        // Delta since the previous step, not since the start.
        int dx = (int) e2.getX() - privScrollPoint.x;
        int dy = (int) e2.getY() - privScrollPoint.y;
        // The next step measures from here.
        privScrollPoint = new Point((int) e2.getX(), (int) e2.getY());
        // 位移过小时不移动
        if (Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2)) < 1.5) {
            return;
        }

        // Dragging always unlocks.
        if (ResultContainer.bLockMap) {
            lockMap(false);
        }
        // The cell tip would be stale after the move.
        if (mCellTipPOIObject != null) {
            mCellTipPOIObject = null;
        }
        // Quality drop, long-press off and panel hide happen once per drag.
        if (!bDoMove) {
            MapbarJNI jni = MapbarJNI.getInstance(this);
            jni.setAntialised(false);
            mMapView.setLongpressEnabled(false);
            setOptionVisibility(View.GONE);
            pauseSimNaviBackground(true);
            bDoMove = true;
        }
        // Message 15 applies the shift on the UI thread.
        Message msg = mHandler.obtainMessage();
        msg.what = 15;
        msg.arg1 = dx;
        msg.arg2 = dy;
        mHandler.sendMessage(msg);
    }

    private void moveTo(Point pt) {
        // Starts an eased glide from the cursor point to pt over the doMove frames; a call while
        // one runs is ignored.
        DebugManager.println("MMapActivity", "[P0]moveTo");

        // Only one glide at a time.
        if (!bMovingMap) {
            bMovingMap = true;
            // Start point read from the engine.
            Point cp = MapbarJNI.getInstance(this).getCursorPoint();
            mCurrDX = cp.x;
            mCurrDY = cp.y;
            // Target point, despite the field names.
            mDeltaX = pt.x;
            mDeltaY = pt.y;
            // Animation clock time, matching doMove.
            mStartTime = AnimationUtils.currentAnimationTimeMillis();
            MapbarJNI.getInstance(this).setAntialised(false);
           
            setOptionVisibility(View.GONE);
            pauseSimNaviBackground(true);

            // Exactly one frame message is queued.
            mHandler.removeMessages(Configs.MSG_MAP_MOVING);
            mHandler.sendEmptyMessage(Configs.MSG_MAP_MOVING);
        }
    }

    private void doMove() {
        // Frames after a glide was cancelled do nothing.
        if (bMovingMap) {
            // Milliseconds since the start.
            int timePassed = (int) (AnimationUtils.currentAnimationTimeMillis() - mStartTime);
            // Raw progress = elapsed / 1150.
            float progress = timePassed * mDurationReciprocal;
            // Eased; the glide ends once the eased value passes 0.99, about 740 ms in.
            progress = viscousFluid(progress);
            // Last frame: center on the target, then restore quality, address, buttons, panel and
            // simulation.
            if (progress > 0.99) {
                Point pt = new Point(mDeltaX, mDeltaY);
                setCenterToCursor(pt);
                mMapView.setLongpressEnabled(true);
                MapbarJNI.getInstance(this).setAntialised(true);
                refreshWithNoThread();
                setCtrPointAddr();
                setBtnViewVisible(true);
                bMovingMap = false;
                mCurrDX = 0;
                mCurrDY = 0;

                setOptionVisibility(View.VISIBLE);
                pauseSimNaviBackground(false);
            } else {
                // In between, the center is interpolated in map coordinates: progress 0.5 from x
                // 1000 to 2000 gives 1500.
                int dx = (int) (mCurrDX + ((mDeltaX - mCurrDX) * progress));
                int dy = (int) (mCurrDY + ((mDeltaY - mCurrDY) * progress));
                Point pt = new Point(dx, dy);
                setCenterToCursor(pt);
                refreshWithNoThread();

                // Clearing pending MSG_MAP_MOVING messages first keeps at most one queued, so
                // frames are not doubled.
                mHandler.removeMessages(Configs.MSG_MAP_MOVING);
                mHandler.sendEmptyMessage(Configs.MSG_MAP_MOVING);
            }
        }

    }

    private void showGetMapPositionTip(Point pt) {
        // Only in point-picking mode: shows a tip for the nearest known point under the tap, with
        // a listener that returns it.
        if (map_action == 20) {
            int tmp = Configs.HEIGHT_STATEBAR_TITLEBAR;
            // Screen y minus the header gives the map point.
            POIObject mPoi = ResultContainer.getNearbyPoint(MMapActivity.this,
                    MapbarJNI.getInstance(MMapActivity.this).toMapPoint(pt.x,
                            pt.y - tmp));
            // The address line is replaced by the "tap to pick" text.
            mPoi.setAddress(getString(R.string.view_text_getmappoint));
            bShowTip = true;
            mTipPOIObject = mPoi;
            // A tip click returns this point.
            mTipListener = new MapPointListener(mPoi);
            showTip();
        }
    }

    private void startTargetActivity(POIObject mPoi) {
        // Saves the point's name, encoded coordinates and city before returning to the requesting
        // screen; a null point just returns.
        if (mPoi != null) {
            final MapbarJNI jni = MapbarJNI.getInstance(this);
            String address = mPoi.getName();
            // Coordinates are encoded with DataAnalysis.getEncryptNum before saving.
            String latlon = DataAnalysis.getEncryptNum(mPoi.getLon()) + ","
                    + DataAnalysis.getEncryptNum(mPoi.getLat());
            int cityID = jni.getCityIDByPoint(mPoi.getLon(), mPoi.getLat());
            String cityName = jni.getCityNameByCityId(cityID);
            // Stored for the target screen.
            ResultContainer.saveGetMapPosition(this, address, latlon, cityName);
        }
        // Returns even when no point was picked.
        ResultContainer.startTargetActivity(MMapActivity.this);
    }

    private float viscousFluid(float x) {
        // Easing curve: scaled x = 8 * progress. Below 1 it is x - (1 - e^-x); from 1 up it is 1/e
        // + (1 - 1/e)(1 - e^(1-x)). At 575 ms, x = 4 gives about 0.368 + 0.632 * 0.950 = 0.969.
        DebugManager.println("MMapActivity", "[P0]viscousFluid");
        // Scale 8 compresses the curve into the first part of 1150 ms.
        x *= mViscousFluidScale;
        float r;
        // Starts slowly, then rises to meet the tail at x = 1.
        if (x < 1.0f) {
            r = x - (1.0f - (float) Math.exp(-x));
        } else {
            float start = 0.36787945f; // 1/e == exp(-1)
            r = start + (1.0f - start) * (1.0f - (float) Math.exp(1.0f - x));
        }
        // The normalizer is 1, so the value is unchanged.
        r *= mViscousFluidNormalize;
        return r;

    }

    /**
     * 长按地图时移动到该点
     */
    public void onMapLongPress(MotionEvent event) {
        // Long press moves the map to the pressed point, unless routing is running or the press is
        // outside the map area.
        int x = (int) event.getX();
        int y = (int) event.getY();

        // 排除地图上的按钮长按事件
        if (bWaitForRouting || isOutTouch(x, y)) {
            return;
        }

        if (ResultContainer.bLockMap) {
            lockMap(false);
        }
        // Header removed as for taps.
        int tmp = Configs.HEIGHT_STATEBAR_TITLEBAR;
        Point pt = MapbarJNI.getInstance(this).toMapPoint(x, y - tmp);
        moveTo(pt);

    }

    private void toRouteManagerActivity() {
        // Opens route management and leaves the map.
        ResultContainer.destroyAll();
        Intent intentRouteManager = new Intent();
        intentRouteManager.setClass(this, RouteManagerExActivity.class);
        intentRouteManager.putExtra("FROM_WHERE", 1);
        startActivity(intentRouteManager);
        finish();
    }

    /**
     * 监听Home键按下
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A Home key event puts the simulation into its Home pause.
        if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
            onHomeKeyDown();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys turn sound back on, search opens search (not during simulation), back ends a
        // simulation or goes to the screen named by nFromWhere, and menu toggles the function bar.
        DebugManager.println("MMapActivity", "[P0]onKeyDown");
        Intent intent;
        // Volume keys also pass through to the system below.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // A volume press unmutes; it never mutes.
            if (!ResultContainer.bSoundEnable) {
                setSoundEnable(!ResultContainer.bSoundEnable);
            }
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            if (!bSimulationNavi) {
                onClick(btn_map_search);
            } else {
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back during simulation ends the simulation and stays on the map.
            if (bSimulationNavi) {
                endSimulationNavi();
                return true;
            }
            // Leaving a view mode brings back the lock state saved on entry.
            if (bViewRoute) {
                ResultContainer.bLockMap = oldLockMap;
            }
            // Back while recording stops voice results.
            if (isRecording) {
                bKillThread = true;
            }
            // Each case opens the screen that launched the map and finishes this one.
            switch (nFromWhere) {
            case 14:
                intent = new Intent();
                intent.setClass(this, SearchNearbyActivity.class);
                intent.putExtra("CURRENT_ITEM", 1);
                startActivity(intent);
                finish();
                break;
            case 73:
                Intent intentRouteManager = new Intent();
                intentRouteManager.setClass(this, RouteManagerExActivity.class);
                intentRouteManager.putExtra("CURRENT_ITEM", nFromWhere);
                startActivity(intentRouteManager);
                finish();
                break;
            case 20:
                Intent intentFavoriteManager = new Intent();
                intentFavoriteManager.setClass(this,
                        FavoriteManagerActivity.class);
                startActivity(intentFavoriteManager);
                finish();
                break;
            case 31:
                Intent intentTrackDetail = new Intent();
                intentTrackDetail.setClass(this, TrackDetailActivity.class);
                startActivity(intentTrackDetail);
                finish();
                break;
            case 52:
                Intent intentTmc = new Intent();
                intentTmc.setClass(this, TMCManagerActivity.class);
                intentTmc.putExtra("CURRENT_ITEM", 49);
                startActivity(intentTmc);
                finish();
                break;
            case 70:
                Intent intentDetail = new Intent();
                intentDetail.setClass(this, DetailAddressActivity.class);
                intentDetail.putExtra("CURRENT_ITEM", nFromWhere);
                startActivity(intentDetail);
                finish();
                break;
            case 21:
            case 28:
                Intent intentHistory = new Intent();
                intentHistory.setClass(this, UsefulActivity.class);
                intentHistory.putExtra("CURRENT_ITEM", nFromWhere);
                startActivity(intentHistory);
                finish();
                break;
            // 途经点规划
            case 32:
                Intent intentVia = new Intent();
                intentVia.setClass(this, ViaPointPlanActivity.class);
                intentVia.putExtra("CURRENT_ITEM", nFromWhere);
                startActivity(intentVia);
                finish();
                break;
            // 途经点列表
            case 51:
                Intent intentViaPointList = new Intent();
                intentViaPointList.setClass(this, ViaPointListActivity.class);
                startActivity(intentViaPointList);
                finish();
                break;
            // 公交换乘
            case 40:
                Intent intentBusChange = new Intent();
                intentBusChange.setClass(this, BusChangeDetailActivity.class);
                startActivity(intentBusChange);
                finish();
                break;

            // 公交换乘查询
            case 94:
                Intent intentCityBus = new Intent();
                intentCityBus.setClass(this, CityBusSearchActivity.class);
                startActivity(intentCityBus);
                finish();
                break;

            // 公交线路
            case 88:
                Intent intentBusLine = new Intent();
                intentBusLine.setClass(this, BusLineActivity.class);
                intentBusLine.putExtra("CURRENT_ITEM", nFromWhere);
                startActivity(intentBusLine);
                finish();
                break;
                
			// 服务网络
			case 9:
				Intent intentService = new Intent();
				intentService.setClass(this, ServiceWebActivity.class);
				startActivity(intentService);
				finish();
				break;
			case 27:
				Intent intentLoc = new Intent();
				intentLoc.setClass(this, LocMessageShowActivity.class);
				startActivity(intentLoc);
				finish();
				break;
			case 43: {
				Intent intent2 = new Intent();
				intent2.setClass(this, ViewPhotoActivity.class);
				startActivity(intent2);
				finish();
			}
				break;
            // 从地图返回路径规划列表
            case 25:
                Intent intentRouteInfo = new Intent();
                intentRouteInfo.setClass(this, RouteInfoExActivity.class);
                intentRouteInfo.putExtra("CURRENT_ITEM", nFromWhere);
                startActivity(intentRouteInfo);
                finish();
                break;
            // Pick mode: back returns with no point.
            case 85:
                startTargetActivity(null);
                finish();
                break;
            // Launched from nowhere specific: ask to exit.
            default:
                dialogShow(getString(R.string.dialog_message26));
                break;
            }
            // Back is always consumed here.
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Menu counts as activity and toggles the function bar.
            startUnLockTime = System.currentTimeMillis();

            // Toggled by the bar's current state.
            if (ll_map_fun.getVisibility() == View.VISIBLE) {
                setFunVisibility(View.GONE);
            } else {
                setFunVisibility(View.VISIBLE);
            }
        }
        DebugManager.println("MMapActivity", "[P1]onKeyDown");
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 提示是否退出程序
     * 
     * @param alertWord
     */
    private void dialogShow(String alertWord) {
        // Exit confirmation; OK marks the process to be killed, so onDestroy runs exit, then
        // finishes.
        if (!isShowDialog) {
            isShowDialog = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(alertWord);
            builder.setPositiveButton(getString(R.string.button_text_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            isShowDialog = false;
                            // Read by onPause and onDestroy.
                            Configs.PROCESS_IS_KILL = true;
                            finish();
                        }
                    });
            builder.setNegativeButton(getString(R.string.button_text_disclaimer_cancle),
                    mCancleClick);

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    isShowDialog = false;
                }
            });
            // The search key is swallowed.
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            // Kept so a search result that leaves the screen can dismiss it.
            dxitAlertDialog = builder.show();
        }

    }

    /**
     * 显示速度对话框的列表
     */
    private void dialogSpeed() {
        // Single-choice speed list; OK applies the chosen factor and leaves the pause state as the
        // user's isPause says.
        if (!isShowDialog) {
            isShowDialog = true;
            String[] speeds = this.getResources()
                    .getStringArray(R.array.simulation_speeds);
            if (speeds != null) {
                // Same index mapping as setSimSpeedIcon: 5x 0, 3x 1, 2x 2, 1x 3, 0.5x 4.
                int currentSelected = 3;
                if (ResultContainer.simSpeedPosition == 0.5) {
                    currentSelected = 4; // 0.5
                } else if (ResultContainer.simSpeedPosition == 2.0f) {
                    currentSelected = 2; // 2
                } else if (ResultContainer.simSpeedPosition == 3.0f) {
                    currentSelected = 1; // 3
                } else if (ResultContainer.simSpeedPosition == 5.0f) {
                    currentSelected = 0; // 5
                }
                // Single choice, with focus left on the list itself.
                final ListView list = (ListView) LayoutInflater.from(this).inflate(
                        R.layout.single_choice_list, null);
                list.setItemsCanFocus(false);
                list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

                ArrayAdapter<CharSequence> adapter1 = new ArrayAdapter<CharSequence>(this,
                        R.layout.speed_item_single_choice, speeds);
                list.setAdapter(adapter1);
                // Pre-selects the current speed.
                list.setItemChecked(currentSelected, true);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setInverseBackgroundForced(true);
                builder.setTitle(getString(R.string.dialog_title2));
                builder.setView(list);
                builder.setPositiveButton(getString(R.string.button_text_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                isShowDialog = false;
                                // Checked index back to factor.
                                int selectedIndex = list.getCheckedItemPosition();
                                switch (selectedIndex) {
                                case 0:
                                    ResultContainer.simSpeedPosition = 5;
                                    break;
                                case 1:
                                    ResultContainer.simSpeedPosition = 3.0f;
                                    break;
                                case 2:
                                    ResultContainer.simSpeedPosition = 2.0f;
                                    break;
                                case 3:
                                    ResultContainer.simSpeedPosition = 1.0f;
                                    break;
                                case 4:
                                    ResultContainer.simSpeedPosition = 0.5f;
                                    break;
                                }
                                // Engine speed = factor * 100.
                                MapbarJNI
                                        .getInstance(MMapActivity.this)
                                        .setSimSpeed(
                                                (int) (ResultContainer.simSpeedPosition * 100));
                                setSimSpeedIcon();
                                // The route button paused the simulation to open this list; it
                                // resumes unless the user had paused it.
                                if (isPause) {
                                    pauseSimulationNavi(true);
                                } else {
                                    pauseSimulationNavi(false);
                                }
                            }
                        });
                builder.setNegativeButton(getString(R.string.button_text_disclaimer_cancle),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                isShowDialog = false;
                                if (isPause) {
                                    pauseSimulationNavi(true);
                                } else {
                                    pauseSimulationNavi(false);
                                }
                            }
                        });

                // Cancel always resumes.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        isShowDialog = false;
                        // Cancelling ignores isPause, unlike the buttons.
                        pauseSimulationNavi(false);
                    }
                });
                builder.show();
            }
        }
    }

	// !!---------------------------Layout Element---------------------------

	/**
	 * Lets the user pick a useful-address slot in which to store the given POI.
	 */
	private void showAlert(final POIObject mPoi) {
		// Default slot names from resources.
		String[] usefulName = getResources().getStringArray(R.array.useful_address_list_name);
	
		// The engine may hold fewer slots than there are names.
		int nCount = MapbarJNI.getInstance(this).getUseFulAddrCount();
		// Makes every slot exist with a name, and shows custom names for slots from index 2 on.
		for (int i = 0; i < usefulName.length; i++) {
			// Missing slots are created empty with their default name.
			if (i >= nCount) {
				// create the missing slot with its default name
				MapbarJNI.getInstance(this).addUseFulAddrItem(0, 0, 0, 0, 0, usefulName[i], "", "", "");
			}
			// Read after any creation, so the slot exists.
			String addrName = MapbarJNI.getInstance(this).getUseFulAddrItem(i).getName();
			// A blank name is reset to the default.
			if (addrName == null || addrName.trim().length() == 0) {
				MapbarJNI.getInstance(this).updateUseFulAddrItem(i, 0, 0, 0, 0, 0, usefulName[i], "", "", "");
			} else {
				// Slots 0 and 1 keep their fixed labels; later slots show a custom name unless it
				// is one of the three listed defaults.
				if (i > 1) {
					String arr[] = { "\u5730\u57401", "\u5730\u57402", "\u5730\u57403" };
					// The listed strings count as default names.
					if (!Arrays.asList(arr).contains(addrName)) {
						usefulName[i] = addrName;
					}
				}
			}
		}

		// Shows the names in a list dialog.
		ListView lvUsefulArray = (ListView) mInflater.inflate(R.layout.layout_useful_list, null);
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(MMapActivity.this, R.layout.useful_list_item, usefulName);
		lvUsefulArray.setAdapter(adapter);
		// Picking a slot saves the POI there and closes the dialog.
		lvUsefulArray.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				saveUsefulAddress(position, mPoi);
				// alertDialog is set by build.show() below, before any click can arrive.
				alertDialog.dismiss();
			}

		});

		AlertDialog.Builder build = new AlertDialog.Builder(MMapActivity.this);
		build.setInverseBackgroundForced(true);
		build.setTitle(R.string.dialog_title_chose);
		build.setView(lvUsefulArray);
		// Cancelling brings the operation panel back.
		build.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				MMapActivity.this.setOptionVisibility(View.VISIBLE);
			}
		});
		// Stored for the list click to dismiss.
		alertDialog = build.show();
		alertDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Saves the POI into the chosen slot, asking first if the slot already holds a location.
	 */
	private void saveUsefulAddress(int nID, final POIObject mPoi) {
		// The chosen slot as the engine holds it.
		POIObject mPoiOld = MapbarJNI.getInstance(this).getUseFulAddrItem(nID);
		// The POI takes the slot's id and name, so updateUseFulAddrItem writes into that slot.
		mPoi.setFavID(mPoiOld.getFavID());

		mPoi.setName(mPoiOld.getName());
		// A slot with coordinates already holds a place, so overwriting needs confirmation.
		if (mPoiOld.getLon() != 0 && mPoiOld.getLat() != 0) {
			AlertDialog.Builder build = new AlertDialog.Builder(this);
			build.setMessage(R.string.dialog_message17);
			build.setPositiveButton(R.string.button_text_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					saveIt(mPoi);
				}
			});
			build.setNegativeButton(R.string.button_text_cancle, null);
			build.show();
		} else {
			saveIt(mPoi);
		}
	}

	private void saveIt(POIObject mPoi) {
		// Writes the POI into its slot; the result picks the "new" or "updated" message.
		boolean bIsNewly = MapbarJNI.getInstance(this).updateUseFulAddrItem(mPoi.getFavID(), mPoi.getLon(), mPoi.getLat(), mPoi.getNaviLon(), mPoi.getNaviLat(), mPoi.getType(), mPoi.getName(), mPoi.getAddress(), "", "");
		String strMsg = "";
		// True shows the first message.
		if (bIsNewly) {
			strMsg = getString(R.string.dialog_message18);
		} else {
			strMsg = getString(R.string.dialog_message19);
		}
		Toast.makeText(MMapActivity.this, strMsg, 2000).show();
		// Reloads the slots so the new icon is drawn, then shows the operation panel again.
		readUsefulAdd();
		refresh();
		setOptionVisibility(View.VISIBLE);
	}

	/**
	 * Fills the operation list shown for the point under the cursor.
	 * @param bFull whether all operations are shown or only the first three
	 */
	private void setOptionGridView(final boolean bFull, final POIObject mPoi) {
		// Fills the operation grid for a point. Items follow map_list_manager (without its last
		// item when not full featured); collapsed shows 3, expanded all. Per item: 0 destination,
		// 1 favorite, 2 origin, 3 via; each is disabled when its rule fails, and every item is
		// disabled for points outside the country. The more button toggles between the two views.
		LinearLayout.LayoutParams rl;
		GridView gv_manager_list = (GridView) findViewById(R.id.gv_manager_list);
		rl = (LinearLayout.LayoutParams) gv_manager_list.getLayoutParams();

		String operatesAll[];
		String operates[];
		boolean oprBtnUnEnable[];
		boolean unDivHeight[];

		ImageButton btn_operation_more = (ImageButton) findViewById(R.id.btn_operation_more);

		// Without the full feature set the last operation is left out.
		if (!ResultContainer.bFullFunction) {
			// Copies all but the last entry.
			operatesAll = new String[getResources().getStringArray(R.array.map_list_manager).length - 1];
			System.arraycopy(getResources().getStringArray(R.array.map_list_manager), 0, operatesAll, 0, getResources().getStringArray(R.array.map_list_manager).length - 1);
		} else {
			operatesAll = getResources().getStringArray(R.array.map_list_manager);
		}
		int length;
		// Expanded: all items, and the more button points back.
		if (bFull) {
			length = operatesAll.length;
			if (!isVertical) {
				btn_operation_more.setImageResource(R.drawable.more_left);
			} else {
				btn_operation_more.setImageResource(R.drawable.more_top);
			}
		} else {
			// Collapsed: the first three.
			length = 3;
			if (!isVertical) {
				btn_operation_more.setImageResource(R.drawable.more_right);
			} else {
				btn_operation_more.setImageResource(R.drawable.more_bottom);
			}
		}

		operates = new String[length];
		oprBtnUnEnable = new boolean[length];
		unDivHeight = new boolean[length];

		// Nearness to the origin, destination or any via point decides what can be set.
		boolean isNearCar = ResultContainer.isNearbyOrigPoint(this, mPoi.getPoint());
		boolean isNearDecs = ResultContainer.isNearbyDestPoint(this, mPoi.getPoint());
		boolean isNearVia = false;
		if (ResultContainer.getNearbyViaPoint(this, mPoi.getPoint()) == -1) {
			isNearVia = false;
		} else {
			isNearVia = true;
		}

		// Index 0 destination: disabled without an origin and a fix here, or near origin or via.
		// Index 1 favorite: disabled outside the country. Index 2 origin: disabled with a GPS fix
		// here, or near destination or via. Index 3 via: disabled without a destination, or near
		// any route point.
		for (int i = 0; i < length; i++) {
			operates[i] = operatesAll[i];
			// && binds tighter than ||: no origin and no fix here, or near car, or near via.
			if (i == 0 && (ResultContainer.mOrigPoint == null && !GpsInfo.bInCurrentCountry || isNearCar || isNearVia))
				oprBtnUnEnable[i] = true;
			else if (i == 1 && !ResultContainer.isInCurrentCountry(this, mPoi.getLon(), mPoi.getLat()))
				oprBtnUnEnable[i] = true;
			else if (i == 2 && (GpsInfo.mConnected && GpsInfo.bInCurrentCountry || isNearDecs || isNearVia))
				oprBtnUnEnable[i] = true;
			else if (i == 3 && (ResultContainer.mDecsPoint == null || isNearCar || isNearDecs || isNearVia))
				oprBtnUnEnable[i] = true;

			// Outside the country every item is disabled.
			if (!ResultContainer.isInCurrentCountry(this, mPoi.getLon(), mPoi.getLat()))
				oprBtnUnEnable[i] = true;
		}

		// The last item has no divider.
		unDivHeight[unDivHeight.length - 1] = true;
		// Landscape expanded uses two columns at 200/320 of the short side (300 px for 480) and
		// also hides divider 4.
		if (!isVertical && bFull) {
			gv_manager_list.setNumColumns(2);
			// 480 * 200 / 320 = 300.
			rl.width = Math.min(width, height) * 200 / 320;
			// Index 4 assumes the expanded list has at least five items.
			unDivHeight[4] = true;
		} else {
			gv_manager_list.setNumColumns(1);
			rl.width = Math.min(width, height) * 100 / 320;
		}
		// The adapter greys out disabled items.
		gv_manager_list.setAdapter(new OperateAdapter(operates, oprBtnUnEnable, unDivHeight));
		gv_manager_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				doOperate(arg2, mPoi);
			}
		});
		// The more button rebuilds the grid with the other view.
		btn_operation_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setOptionGridView(!bFull, mPoi);
			}
		});
	}

	private void doOperate(int nID, final POIObject mPoi) {
		// Runs an operation: 0 destination (through the route rule dialog if the default is
		// unset), 1 edit as favorite, 2 origin, 3 via, 4 save as useful address, 5 send by
		// message. Route changes are ignored while routing.
		setOptionVisibility(View.GONE);
		// The panel hides first; the dialogs show it again on cancel.
		switch (nID) {
		case 0:
			// No routing changes during routing.
			if (!bWaitForRouting) {
				// Setting 0 asks for the route rule first.
				if (Configs.SETTINGS_ROUTE_DEFAULT == 0) {
					showRouteRuleDialog(mPoi);
				} else {
					setDecs(mPoi);
				}
			}
			break;
		case 1:
			// Handed to the edit screen through ResultContainer.mPOIObject.
			ResultContainer.mPOIObject = mPoi;
			Intent intentFavoriteEdit = new Intent();
			intentFavoriteEdit.setClass(this, DetailEditExActivity.class);
	        intentFavoriteEdit.putExtra("FROM_WHERE", 1);
			intentFavoriteEdit.putExtra("ACTION_FLAG", 1);
			startActivity(intentFavoriteEdit);
			// Leaves the map.
			finish();
			break;

		case 2:
			if (!bWaitForRouting) {
				// The map mode ends after any point change.
				setOrigPoint(mPoi);
				nFromWhere = 0;
				map_action = 0;
			}
			break;
		case 3:
			if (!bWaitForRouting) {
				// Via point.
				setViaPoint(mPoi);
				nFromWhere = 0;
				map_action = 0;
			}
			break;
		case 4:
			// Save as useful address.
			showAlert(mPoi);
			break;
		case 5:
			// Same edit screen with action 3.
			ResultContainer.mPOIObject = mPoi;
			Intent intentSendSMS = new Intent();
			intentSendSMS.setClass(this, DetailEditExActivity.class);
	        intentSendSMS.putExtra("FROM_WHERE", 1);
			intentSendSMS.putExtra("ACTION_FLAG", 3);
			startActivity(intentSendSMS);
			finish();
			break;
		}
	}

	/**
	 * @description shows or hides the operation panel with a slide animation
	 */
	private void setOptionVisibility(int visibility) {
		// Shows or hides the operation panel, sliding it from the left over 100 ms. Ignored after
		// expiry, in view modes, during simulation and while locked. When shown it is rebuilt for
		// the known point nearest the cursor.
		if (ResultContainer.bHaveExpired && ResultContainer.bContinueUse) {
			return;
		}
		if (bViewRoute)
			return;
		if (bSimulationNavi) {
			return;
		}
		if (ResultContainer.bLockMap)
			return;
		// The point under the cursor picks the available operations.
		Point pt = MapbarJNI.getInstance(this).getCursorPoint();
		// The nearest known point to the cursor is the operation target.
		POIObject mPoi = ResultContainer.getNearbyPoint(this, pt);
		// Already in the wanted state: a visible panel is refreshed, a hidden one left alone.
		if (ll_map_operation.getVisibility() == visibility) {
			if (visibility == View.VISIBLE) {
				setOptionGridView(false, mPoi);
			}
		} else {
			// Made visible before the slide so it can be seen moving in.
			if (visibility == View.VISIBLE) {
				setOptionGridView(false, mPoi);
				ll_map_operation.setVisibility(View.VISIBLE);
			}

			// Measured for the slide distance.
			ll_map_operation.measure(0, 0);
			int measuredWidth = ll_map_operation.getMeasuredWidth();
			// Cancels a slide still running so the new one starts clean.
			ll_map_operation.clearAnimation();
			if (visibility == View.VISIBLE) {
				// Slides in from its own width to the left; a new animation each time, stored
				// before start, for the listener's identity check.
				dialog_right = new TranslateAnimation(Animation.ABSOLUTE, -measuredWidth, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
				dialog_right.setDuration(100);
				dialog_right.setAnimationListener(animationListener);
				ll_map_operation.startAnimation(dialog_right);
			} else {
				// Slides out to the left; the listener hides it at the end.
				dialog_left = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, -measuredWidth, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
				dialog_left.setDuration(100);
				dialog_left.setAnimationListener(animationListener);
				ll_map_operation.startAnimation(dialog_left);
			}

		}
	}
	
	/**
	 * @description shows or hides the function bar with a slide animation
	 */
	private void setFunVisibility(int visibility) {
		// Shows or hides the function bar with a 100 ms vertical slide. Ignored in view modes,
		// when already in that state, or while a slide is running; the simulation pauses for the
		// slide and the listener resumes it.
		if (bViewRoute)
			return;
		// A running animation blocks a second one.
		if (ll_map_fun.getVisibility() != visibility && ll_map_bottom.getAnimation() == null) {
			// Paused for the slide; resumed in animationListener.
			pauseSimNaviBackground(true);
			if (visibility == View.VISIBLE) {
				ll_map_fun.setVisibility(View.VISIBLE);
			} 

			// The bar's height is the slide distance.
			ll_map_fun.measure(0, 0);
			int measuredHeight = ll_map_fun.getMeasuredHeight();
			ll_map_bottom.clearAnimation();
			if (visibility == View.VISIBLE) {
				// Slides up from its height below.
				dialog_up = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, measuredHeight, Animation.RELATIVE_TO_SELF, 0);
				dialog_up.setDuration(100);
				dialog_up.setAnimationListener(animationListener);
				ll_map_bottom.startAnimation(dialog_up);
			} else {
				// Slides down by its height; the listener then hides it.
				dialog_down = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, measuredHeight);
				dialog_down.setDuration(100);
				dialog_down.setAnimationListener(animationListener);
				ll_map_bottom.startAnimation(dialog_down);
			}

		}
	}

	@Override
	public void onClick(View v) {
		// Every button and the 3D panel go through this switch, and voice commands and menu items
		// call it with the matching button.
		DebugManager.println(MMapActivity.class.getSimpleName(), "[P0]onClick");
		// Any click while recording stops voice results.
		if (isRecording)
			bKillThread = true;
		// Views are told apart by id.
		int viewId = v.getId();
		switch (viewId) {
		case R.id.btn_close_expandview:
			// Closing the junction view also disables it in the engine.
			setExpandViewEnable(false);
			showExpandView(false);
			refreshWithNoThread();
			break;
		case R.id.iv_navi_turntype:
			// Tapping the turn icon repeats the last voice prompt.
			MapbarJNI.getInstance(this).replaySound();
			break;
		case R.id.btn_navi_north_icon:// switches the map display mode
			// Map type cycles: 3D (0) saves 2, type 2 saves 1, type 1 saves 0, each stored through
			// SettingsUtils with key 2. Voice commands and the first GPS fix set
			// Configs.SETTINGS_MAPTYPE before calling, to choose the branch.
			if (isNoCompass)
				return;
			// Branch on the current type.
			switch (Configs.SETTINGS_MAPTYPE) {
			case 0:
				// Center read before the mode change, so the same spot stays under the cursor.
				Point ctrPt = MapbarJNI.getInstance(this).getCursorPoint();
				MapbarJNI.getInstance(this).enable3D(false);
				// Stores 2 as the new type.
				SettingsUtils.updateState(this, 2, 2, 0);

				set3DCtlVisibility();
				setCarBackground();
				setOffsetForLockMap();

				// Car angle so its heading survives the reset to north up: rotation 60 gives 30.
				int tmpRotate = 90 - MapbarJNI.getInstance(this).getRotate();
				if (tmpRotate < 0)
					tmpRotate += 360;
				// Set before the car icon is picked.
				ResultContainer.carRotate = tmpRotate;
				setCarIcon();
				// The map goes north up.
				setRotate(0);
				btn_navi_north_icon.setImageResource(R.drawable.me_compass);
				tv_3d.setVisibility(View.GONE);
				setCenterToCursor(ctrPt);
				// Junction view enabled in a second unless the simulation is paused.
				if (!bPauseSimulationNavi)
					sendMsgForExpandEnable(1000);
				checkZoomBtnAvail();
				refreshWithNoThread();
				// The address is left alone while navigating locked.
				if(!((bSimulationNavi || bRealTimeNavi)&& ResultContainer.bLockMap)){
					setCtrPointAddr();
				}
				break;
			// Type 1 to 3D: the junction view closes, since 3D has none.
			case 1:
				Point ctrPt1 = MapbarJNI.getInstance(this).getCursorPoint();
				// 3D on, then the stored tilt below.
				MapbarJNI.getInstance(this).enable3D(true);
				setExpandViewEnable(false);
				showExpandView(false);
				// Stores 0.
				SettingsUtils.updateState(this, 2, 0, 0);
				set3DCtlVisibility();
				setCarBackground();
				setOffsetForLockMap();
				setCarIcon();
				btn_navi_north_icon.setImageResource(R.drawable.me_compass_3d);
				tv_3d.setVisibility(View.VISIBLE);
				setCenterToCursor(ctrPt1);
				// Applies the tilt clamp and zoom level 1.
				setElevation(ResultContainer.mapElevation);
				refreshWithNoThread();
				break;
			// Type 2: car-up turning.
			case 2:
				Point ctrPt2 = MapbarJNI.getInstance(this).getCursorPoint();
				MapbarJNI.getInstance(this).enable3D(false);
				// Stores 1.
				SettingsUtils.updateState(this, 2, 1, 0);
				set3DCtlVisibility();
				setCarBackground();
				setOffsetForLockMap();
				setCarIcon();

				// In this country the map turns so the car points up: car angle 30 gives map
				// rotation 60, and the car then points at 90.
				if (GpsInfo.bInCurrentCountry) {
					// 90 minus the car angle, wrapped.
					int tmpRotate1 = 90 - ResultContainer.carRotate;
					if (tmpRotate1 < 0)
						tmpRotate1 += 360;
					// Set straight on the engine, with the cache updated by hand.
					ResultContainer.mapRotate = tmpRotate1;
					ResultContainer.carRotate = 90;
					MapbarJNI.getInstance(this).setRotate(ResultContainer.mapRotate);
				}

				btn_navi_north_icon.setImageResource(R.drawable.compass_es0);
				tv_3d.setVisibility(View.GONE);
				setCenterToCursor(ctrPt2);
				if (!bPauseSimulationNavi)
					sendMsgForExpandEnable(1000);
				refreshWithNoThread();
				break;
			default:
				break;
			}
			// A paused simulation redraws its saved step in the new mode.
			if (bSimulationNavi) {
				if (bPauseSimulationNavi) {
					// redraw the paused simulation step in the new mode
					if (ResultContainer.curRealData != null)
						stepNaviData(ResultContainer.curRealData);
				}
			}
			break;
		case R.id.btn_map_gps_stateinfo:
			// Opens the GPS status screen and leaves.
			ResultContainer.destroyAll();
			Intent intentGPSStateInfo = new Intent();
			intentGPSStateInfo.setClass(this, GpsStateInfoExActivity.class);
			intentGPSStateInfo.putExtra("FROM_WHERE", 1);
			startActivity(intentGPSStateInfo);
			finish();
			break;
		case R.id.btn_map_tmc_manager:// toggles TMC
			// TMC toggle: when turning on with network use off (SETTINGS_NET 0) and the warning
			// pending, the warning shows first; OK there clicks again.
			boolean tmcState = !TMCSettingActivity.isTmcOpen(this);
			// The warning shows only when turning on.
			if (tmcState && Configs.SETTINGS_NET == 0 && ResultContainer.alertNet) {
				showAlert(v, getString(R.string.dialog_message55));
				break;
			} else if (tmcState) {
				// Connections are counted only when turning on.
				TMCSettingActivity.CONNECT_TIME++;
			}
			TMCSettingActivity.setTmcOpenState(tmcState, this);
			TMCSettingActivity.setTmcOpenPrompt(tmcState, this);
			MapbarJNI.getInstance(MMapActivity.this).stop_TMC();
			// Restarts the TMC service in the new state.
			MapbarJNI.getInstance(MMapActivity.this).start_TMC(tmcState, tmcState, TMCSettingActivity.getRefreshFrequence(this));
			setTmcBtnBackground(tmcState);
			refreshWithNoThread();
			break;
		case R.id.btn_map_aitalk:
			// Voice setting 0 opens the voice screen; otherwise recording starts here.
			if (Configs.SETTINGS_AITALK == 0) {
				showTalkDialog();
			} else {
				setRecording(true);
			}
			break;
		case R.id.btn_navi_currentroad:
			// Tapping the road name shows or hides the function bar.
			startUnLockTime = System.currentTimeMillis();
			setFunVisibility(ll_map_fun.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.btn_map_search:// pause/resume while simulating, search otherwise
			// During simulation this is the pause button.
			if (bSimulationNavi) {
				// isPause is the user's choice; the speed dialog reads it.
				isPause = !isPause;
				pauseSimulationNavi(!bPauseSimulationNavi);
				setSimPauseIcon();
			} else {
				ResultContainer.destroyAll();
				Intent intentSearch = new Intent();
				intentSearch.setClass(this, SearchActivity.class);
				intentSearch.putExtra("FROM_WHERE", 1);
				startActivity(intentSearch);
				finish();
			}
			break;
		case R.id.btn_map_nearby:// slow down while simulating, nearby search otherwise
			// Slower during simulation, nearby search otherwise.
			if (bSimulationNavi) {
				setSimSpeedUp(false);
			} else {
				ResultContainer.destroyAll();
				Intent intentSearchNearby = new Intent();
				intentSearchNearby.setClass(this, SearchNearbyAroundActivity.class);
				startActivity(intentSearchNearby);
				finish();
			}

			break;
		case R.id.btn_map_route:
			// Speed list during simulation, paused while it shows.
			if (bSimulationNavi) {
				pauseSimulationNavi(true);
				dialogSpeed();
			} else if (bHaveRoute) {
				toRouteManagerActivity();
			} else {
				Toast.makeText(MMapActivity.this, getString(R.string.toast_text_cannotroutemanager), 0).show();
			}
			break;
		case R.id.btn_map_service:// speed up while simulating, services otherwise
			// Faster during simulation, services otherwise.
			if (bSimulationNavi) {
				setSimSpeedUp(true);
			} else {
				ResultContainer.destroyAll();
				Intent intentMore = new Intent();
				intentMore.setClass(this, ServiceWebActivity.class);
				intentMore.putExtra("FROM_WHERE", 1);
				startActivity(intentMore);
				finish();
			}

			break;
		case R.id.btn_map_function:// end simulation while simulating, functions otherwise
			// End during simulation, functions otherwise.
			if (bSimulationNavi) {
				endSimulationNavi();
			} else {
				ResultContainer.destroyAll();
				Intent intentFunction = new Intent();
				intentFunction.setClass(this, SoftFunctionActivity.class);
				intentFunction.putExtra("FROM_WHERE", 1);
				startActivity(intentFunction);
				finish();
			}

			break;
		case R.id.btn_zoomin:
			// Manual zoom turns auto scale off.
			setAutoScale(false);
			setZoom(0);
			break;
		case R.id.btn_zoomout:
			setAutoScale(false);
			setZoom(1);
			break;
		case R.id.btn_map_callcenter:
			ResultContainer.destroyAll();
			Intent intentCallCenter = new Intent();
			intentCallCenter.setClass(this, CallCenterActivity.class);
			intentCallCenter.putExtra("FROM_WHERE", 1);
			startActivity(intentCallCenter);
			finish();
			break;
		case R.id.btn_map_view_route:
		case R.id.btn_view:
			// Cancels any glide before the view changes.
			bMovingMap = false;
			// In a view mode this resets the mode's framing: bViewRoute is cleared so the view
			// function runs again.
			if (bViewRoute) {
				setBtnViewVisible(false);
				// map_action decides which framing to rebuild.
				switch (map_action) {
				case 7:
					// Each view function requires bViewRoute false.
					bViewRoute = false;
					viewTrack();
					break;
				case 11:
					bViewRoute = false;
					viewBusLine();
					break;
				case 12:
					bViewRoute = false;
					viewBusPath(false);
					break;
				case 16:
					bViewRoute = false;
					viewTmcRoad();
					break;
				case 18:
					bViewRoute = false;
					viewRoute(false);
					break;
				case 19:
					bViewRoute = false;
					viewBusPath(false);
					break;
				// Default: plain route view.
				default:
					bViewRoute = false;
					viewRoute(false);
					break;
				}

				refreshWithNoThread();
				setMapScale();
				checkZoomBtnAvail();
			} else {
				// Abroad with no simulation, the country switch is offered instead.
				if (!GpsInfo.bInCurrentCountry && !bSimulationNavi) {
					showChangeCountryAlert();
					return;
				} else {
					// Back to the car: the POI view ends and the map locks.
					bViewMap = false;
					lockMap(true);
					refreshWithNoThread();
					setCtrPointAddr();
				}
			}
			break;
		case R.id.ib_view_back:
			// The title bar's back arrow behaves like the back key.
			onKeyDown(KeyEvent.KEYCODE_BACK, null);
			break;
		case R.id.btn_prev:
			// Prev and next step, then clamped in showRouteInfoTip.
			ResultContainer.routeInfo_currentPosition--;
			showRouteInfoTip(true);
			break;
		case R.id.btn_next:
			ResultContainer.routeInfo_currentPosition++;
			showRouteInfoTip(true);
			break;
		}
		DebugManager.println(MMapActivity.class.getSimpleName(), "[P1]onClick");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Rebuilds the layout after rotation while keeping zoom and center. It returns early if
		// the size did not change, redoes the orientation rules, panels and map size, and
		// re-enters any view mode through checkAction.
		SettingsUtils.setLanguage(this);
		DebugManager.println("MMapActivity", "[P0]onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
		// Zoom and center are read before the size changes.
		int tmpZoom = MapbarJNI.getInstance(this).getZoomLevel();
		Point ctrPt = MapbarJNI.getInstance(this).getCursorPoint();
		// Only a real size change needs a rebuild.
		if (!initSize())
			return;

		// Grid rebuilt for the new width.
		POIObject mPoi = ResultContainer.getNearbyPoint(MMapActivity.this,ctrPt);
		setOptionGridView(false, mPoi);

		// Counted for onPause.
		changeScreenNum++;

		setViewOrientation();
		// Idle route info is refreshed; during navigation the next step does it.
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

		// The old buffer is released before the new size is set.
		mMapView.recycle();
		mMapView.setMapSize(ResultContainer.SCREEN_WIDTH, ResultContainer.SCREEN_HEIGHT);
		MapbarJNI.getInstance(this).setAntialised(true);
		setOffsetForLockMap();
		if (Configs.SETTINGS_MAPTYPE == 0) {
			MapbarJNI.getInstance(this).enable3D(true);
		} else {
			MapbarJNI.getInstance(this).enable3D(false);
		}

		// Restores the zoom and center read at the start.
		setZoomLevel(tmpZoom);
		setCenterToCursor(ctrPt);
		// Re-applies the lock layout.
		lockMap(ResultContainer.bLockMap);
		if (bRealTimeNavi || bSimulationNavi) {
			showExpandView(false);
			setExpandViewEnable(false);
		}
		// View modes are re-entered so their framing fits the new size.
		if (bViewRoute) {
			bViewRoute = false;
			checkAction();
		}
		// The sky height changes with the screen.
		skyHeight = MapbarJNI.getInstance(this).getSkyHeight();
		setRotate(ResultContainer.mapRotate);
		refreshWithNoThread();
		setZoom(3);
	}

	private void viewViaPoint() {
		// Shows a via point with its tip, unlocked.
		DebugManager.println("MMapActivity", "[P0]viewViaPoint");
		// Unlocks before centering.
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
		// The old zoom anchor is not trusted after a pause.
		zoomPt = null;

		// Undoes the null set in onPause.
		MapbarJNI.getInstance(this).setMapActivity(this);
		// Message 14 attaches GPS.
		mHandler.sendEmptyMessageDelayed(14, 200);

		// A step saved while paused is shown once.
		if (ResultContainer.curRealData != null) {
			NaviRealtimeData mNaviRealtimeData = ResultContainer.curRealData;
			stepRealTimeNavi(mNaviRealtimeData);
			ResultContainer.curRealData = null;
		}

		// The mode runs only once per instance.
		if (!haveResume) {
			haveResume = true;

			// POI type filter from the default terminal data.
			MapbarJNI.getInstance(this).setPoiType(
					ResultContainer.default_typeTermData.arg1,
					ResultContainer.default_typeTermData.arg2);
			checkAction();
		}
		// Service is shown only with the full feature set.
		if(!ResultContainer.bFullFunction){
			btn_map_service.setEnabled(false);
			btn_map_service.setVisibility(View.GONE);
		}else{
			btn_map_service.setVisibility(View.VISIBLE);
			btn_map_service.setEnabled(true);
		}
		// GPS notice, Home-key restore and zoom buttons.
		showGpsNotice();
		checkHomeKeyDown();
		checkZoomBtnAvail();
		// checkError, a superclass method, runs after super.onResume.
		super.onResume();
		checkError();
		// Satellite count when the status is known; a negative count shows 0.
		if (GpsInfo.bSatelliteSatus)
			setGPSstateNum(GpsInfo.mNumSatellite > 0 ? GpsInfo.mNumSatellite : 0);
		// The address updates only outside view and POI modes.
		if(!bViewRoute && !bViewMap){
			setCtrPointAddr();
		}
		if(ResultContainer.isRemindDataUpdated)
			MapbarJNI.getInstance(this).checkDataUpdateByNet();
		// Message 20 shows the operation panel once no routing is running.
		mHandler.sendEmptyMessageDelayed(20,200);
		// Returning from the voice screen starts recording.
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
		// Saves the view unless a view mode framed it, detaches GPS and the engine callbacks, and
		// pauses any simulation as for Home.
		super.onPause();
		DebugManager.println("MMapActivity", "=====================onPause");
		// View modes are not saved.
		if (!isNotSetMapParameter())
			saveMapParameter();
		// The listener is attached again on resume.
		if (mGpsManager != null)
			mGpsManager.removeListener();
		// Engine callbacks stop reaching this screen.
		MapbarJNI.getInstance(this).setMapActivity(null);

		// Pauses the simulation and closes the expand view.
		onHomeKeyDown();

		// When exiting after more than one rotation, onDestroy is called here.
		if (Configs.PROCESS_IS_KILL && changeScreenNum > 1)
			onDestroy();
	}

	@Override
	public void onDestroy() {
		// Stops the spin loop, releases the map buffer, clears pending route changes and the
		// handed-over POI, hides any track, closes the expand view in real-time navigation, and
		// runs exit when the process is being killed.
		DebugManager.println("MMapActivity", "=====================onDestroy");
		// Ends the continuous 3D spin.
		m3DCtlHandler.removeMessages(4);
		// The progress dialog is dropped with the screen.
		routeProgressDialog = null;
		mMapView.recycle();
		ResultContainer.tmpPoiAction = -1;
		ResultContainer.mTmpPoi = null;
		// Screen 70 keeps its POI for the return trip.
		if (nFromWhere != 70) {
			ResultContainer.mPOIObject = null;
		}
		bKillThread = true;
		// Hides the track this screen showed.
		if(bViewTrack)
			MapbarJNI.getInstance(this).showTrack("");
		// Closes the junction view in navigation.
		if (bRealTimeNavi) {
			if (isShowExpandView) {
				isShowExpandView = false;
				showExpandView(false);
				setExpandViewEnable(false);

			}
		}
		// exit releases process-wide resources.
		if (Configs.PROCESS_IS_KILL) {
			exit();
		}
		super.onDestroy();
	}

	private void setGPSstateNum(int num) {
		// Writes the count only when it changes.
		if (num != privStateNum) {
			tv_map_gps_statenum.setText(String.valueOf(num));
			privStateNum = num;
		}
	}

	private void setExpandViewEnable(boolean enable) {
		// Enables or disables the engine's junction view, but only while locked, with the setting
		// not 1, outside 3D and when the value changed.
		if (ResultContainer.bLockMap
				&& Configs.SETTINGS_SHOW_EXPANDVIEW != 1
				&& Configs.SETTINGS_MAPTYPE != 0
				&& expandViewEnable != (enable ? 0 : 1)) {
			// 0 enabled, 1 disabled.
			expandViewEnable = (enable ? 0 : 1);
			MapbarJNI.getInstance(this).showExpandView(enable, 0, 0);
		}
	}

	private void sendMsgForExpandEnable(int delayedTime) {
		// Positive delays go through message 10; 0 or less applies at once.
		if (delayedTime > 0)
			mHandler.sendEmptyMessageDelayed(10, delayedTime);
		else
			setExpandViewEnable(true);
	}

	@Override
	public boolean isHaveRoute() {
		// Whether a route exists.
		return bHaveRoute;
	}

	@Override
	public void showRerouteAlert() {
		// Asked at most once per instance.
		if (bShowRerouteAlert) return;
		bShowRerouteAlert = true;
		// With no route there is nothing to ask, so rerouting is simply allowed.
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
							// Allows rerouting and replays the last location so the GPS manager
							// acts on it.
							GpsInfo.bRerouteAlert = true;
							mGpsManager.onLocationChanged(mGpsManager.mLocation,mGpsManager.bCellLocation);
						}

					});
			builder.setNegativeButton(getString(R.string.button_text_cancle),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Declines: the route is deleted, then the location is replayed the
							// same way.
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
		// One country dialog at a time.
		if (countryDialog == null || !countryDialog.isShowing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.dialog_message115));
			builder.setPositiveButton(getString(R.string.button_text_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// OK: saves the car and switches to the country of the GPS position.
							ResultContainer
									.saveLastCenterCarPoint(MMapActivity.this);
							CountryInfo ci = MapbarJNI.getInstance(
									MMapActivity.this).getCountryInfoByPoint(
									GpsInfo.mLongitude, GpsInfo.mLatitude);
							// No country at that position: a toast with an empty name.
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
								// The country index is saved as setting 22.
								SettingsUtils.updateState(MMapActivity.this,
										22,
										ci.mIndex, 0);
								ResultContainer.setOtherCountryChange(
										MMapActivity.this, ci);
								// With the disclaimer hidden (setting 1), the screen rebuilds in
								// place and locks.
								if (Configs.SETTINGS_HIDE_DISCLAIMER == 1) {
									// Caches zeroed for the rebuild, as in message 18.
									old_car_width = 0;
									oldCursorLeft = 0;
									oldCarLeft = 0;
									onCreate(null);
									onResume();
									lockMap(true);
									GpsInfo.bInCurrentCountry = true;
									mGpsManager.onLocationChanged(mGpsManager.mLocation,mGpsManager.bCellLocation);
								} else {
									// Otherwise the disclaimer screen comes first, launched with
									// FROM_WHERE 65.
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
							// Cancel: stays on this map unlocked.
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
		// Engine request to show the map unlocked with fresh car and panel.
		lockMap(false);
		setCarAndCell();
        refreshWithNoThread();
        setOptionVisibility(View.VISIBLE);
    }

	@Override
	public void onLocationChanged(int resultCode,final NaviRealtimeData _mNaviRealtimeData) {
		// Location updates from the GPS manager. 3 is a GPS fix here, 4 a satellite count, 5 a
		// cell fix, and anything else means no fix, which also stops real-time navigation.
		DebugManager.println("MMapActivity","[P0]onLocationChanged");
		// Branch on the result code.
		switch (resultCode) {
		case 3:
			// Fixes abroad are ignored.
			if (GpsInfo.bInCurrentCountry) {
				if (mCellTipPOIObject != null) {
					mCellTipPOIObject = null;
				}
				setCarAndCell();
				// First fix: center the locked map, and with a route go to car-up mode.
				if (!bGPSConnected) {
					bGPSConnected = true;
					if (ResultContainer.bLockMap) {
						setCenter(ResultContainer.mCarPoint);
						refreshWithNoThread();
					}
					// Forces the type 2 branch of the north-icon click, which turns the map so the
					// car points up.
					if (bHaveRoute
							&& Configs.SETTINGS_MAPTYPE != 1) {
						// Set just for the click below.
						Configs.SETTINGS_MAPTYPE = 2;
						onClick(btn_navi_north_icon);
					}
				}
				setDefaultCity();
				setGPSstateNum(GpsInfo.mNumSatellite);
				// Drives navigation with this fix.
				stepRealTimeNavi(_mNaviRealtimeData);
				if (Configs.SETTINGS_COUNTRY != 0)
					btn_map_gps_stateinfo.setBackgroundResource(R.drawable.satellite_oversea_bg);
				else
					btn_map_gps_stateinfo.setBackgroundResource(R.drawable.satellite_connected);
				tv_map_gps_statenum.setTextColor(Color.RED);
			}
			break;
		// Satellite count only.
		case 4:
			// GPS刷新卫星状态
			setGPSstateNum(GpsInfo.mNumSatellite);
			break;
		// Cell fix in this country.
		case 5:
			if (GpsInfo.bInCurrentCountry) {
				if (mCellTipPOIObject != null) {
					// The cell tip is dropped when the car moved away from it.
					if (mCellTipPOIObject.getLon() != ResultContainer.mCarPoint.x
							|| mCellTipPOIObject.getLat() != ResultContainer.mCarPoint.y)
						mCellTipPOIObject = null;
				}
				// The first cell fix shows a toast and a "my location" tip with its accuracy.
				if (GpsInfo.bShowCellToast) {
					GpsInfo.bShowCellToast = false;
					Toast.makeText(this,
							getString(R.string.toast_text_celllocation),
							Toast.LENGTH_LONG).show();
					// Tip at the car point.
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
		// No fix: indicator greyed; a route in real time returns to the idle layout.
		default:
			if (bGPSConnected)
				bGPSConnected = false;
			setCarAndCell();
			// Real-time navigation stops without GPS.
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
		// On the first fix after start: stores the car's city and moves it to the front of the
		// city history. History "12,5,7" with city 5 becomes "5,12,7,".
		if (GpsInfo.bFirstConnected) {
			GpsInfo.bFirstConnected = false;
			// The car point from the new fix.
			Point pt = ResultContainer.mCarPoint;
			int cityID = MapbarJNI.getInstance(this).getCityIDByPoint(pt.x, pt.y);
			// Stored as the last chosen city.
			ResultContainer.setLastTermData(cityID, this);
			ResultContainer.default_cityList = MapbarJNI.getInstance(this).getCityNameByCityId(cityID);

			// Move the current city to the front of the history list.
			StringBuffer citys = new StringBuffer();
			// The history is a comma-separated list of city ids.
			for (String city : ResultContainer.getHistoryCity(this).split(",")) {
				if (Integer.parseInt(city) != cityID)
					citys.append(city + ",");
			}
			// Current city first, then the rest in their old order.
			ResultContainer.setHistoryCity(cityID + "," + citys.toString(),this);
		}
	}

	@Override
	public boolean isSuspended() {
		// True in view modes, during simulation, or when navigation is off.
		DebugManager.println("MMapActivity", "=================isSuspended");
		// Any of the three conditions suspends.
		return bViewRoute || bSimulationNavi || !enableNavi;
	}

	private void stepNaviData(final NaviRealtimeData _mNaviRealtimeData) {
		// One navigation step: lock timer, step data, redraw, and outside free 3D the scale and
		// zoom buttons.
		lockRunnable();
		
		// setNavInfo updates the panels and car.
		setNavInfo(_mNaviRealtimeData);
		refreshWithNoThread();
		// Free 3D zooms by tilt, so the scale is skipped there.
		if (Configs.SETTINGS_MAPTYPE != 0 || bViewRoute
				|| ResultContainer.b25DMap) {
			setMapScale();
			checkZoomBtnAvail();
		}
	}

	private void stepRealTimeNavi(final NaviRealtimeData _mNaviRealtimeData) {
		// With a route, the first fix starts navigation and only redraws; later fixes are full
		// steps. Without a route only the car moves.
		DebugManager.println("MMapActivity", "[P0]stepRealTimeNavi");
		// With a route.
		if (bHaveRoute) {
			if (_mNaviRealtimeData != null) {
				// First fix: start navigation.
				if (!bRealTimeNavi) {
					startTimeNavi();
					MapbarJNI.getInstance(this).getMapBuffer();
					mMapView.drawCanvas(ResultContainer.mMapImageRGB);
					mMapView.invalidate();
					// setZoom(3) only refreshes buttons, scale and overlays.
					setZoom(3);
				} else
					stepNaviData(_mNaviRealtimeData);
			}
		} else {
			// No route: just the car.
			if (_mNaviRealtimeData != null) {
				setTurnImage(_mNaviRealtimeData);
				refreshWithNoThread();
			}
		}
	}

	public void onHomeKeyDown() {
		// During simulation, Home saves the pause state, pauses and closes the expand view;
		// checkHomeKeyDown restores it.
		if (bSimulationNavi) {
			ResultContainer.isHomeKeyOn = true;
			// Saved for checkHomeKeyDown.
			oldPauseSimulationNavi = bPauseSimulationNavi;
			pauseSimulationNavi(true);
			setExpandViewEnable(false);
			showExpandView(false);
		}
	}

	public void exitWithSimulation() {
		// Ends a simulation silently.
		if (bSimulationNavi) {
			// Sound off first, so stopping makes no prompt.
			setSoundEnable(false);
			stopSimulationNavi();
		}

	}

	public void checkHomeKeyDown() {
		// After Home during simulation: marks the simulation running again and restores the saved
		// pause, unless a dialog is open.
		if (!bViewRoute && ResultContainer.isHomeKeyOn) {
			ResultContainer.isHomeKeyOn = false;
			// The flags are set back because this screen may have been rebuilt.
			bSimulationNavi = true;
			bRealTimeNavi = false;
			// With a dialog open the simulation stays paused.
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
		// Starts or stops voice recognition only on a change; the grammar is rebuilt first.
		if (isRecording != record) {
			// Grammar built before either start or stop.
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
		// Message 785 resets the recording state and button.
		switch (msg) {
		// The only message handled.
		case 785:
			isRecording = false;
			btn_map_aitalk.setBackgroundResource(R.drawable.aitalk_default_bg);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 语音操作结果回调
	 * @param result
	 */
	@Override
	public void onResult(MAitalkResult result) {
		// Results after a stop are ignored.
		if(bKillThread)
			return;
		// An empty result asks the user to retry.
		if(result == null || result.mSlotList.isEmpty())
		{
			Toast.makeText(this, getString(R.string.toast_text_retry), 2*1000).show();
			return;
		}
		
		// The action code is the first item id of the first slot.
		MAitalkSlot slot = result.mSlotList.get(0);
		// Codes 1 to 18 map to actions below.
		int nActionCode = slot.mItemIds[0];
		
		// 模拟导航中不允许执行的操作
		if ((nActionCode == 1 || nActionCode == 2 || nActionCode == 3 || nActionCode == 4 || nActionCode == 7 || nActionCode == 8) && bSimulationNavi) {
			Toast.makeText(this, getString(R.string.toast_text_issimulation), Toast.LENGTH_SHORT).show();
			return;
		} 
		// 1 search, 2 nearby, 3 route manager, 4 simulate, 5 and 6 back to car or view, 7 and 8 go
		// home or to work, 9 and 10 sound, 11 exit, 12 and 13 zoom, 14 and 15 day and night, 16 to
		// 18 map type.
		switch(nActionCode)
		{
		// Most codes replay the matching button.
		case 1:
			onClick(btn_map_search);
			break;
		case 2:
			onClick(btn_map_nearby);
			break;
		case 3:
			// Route management needs a route.
			if(bHaveRoute)
				toRouteManagerActivity();
			else
				Toast.makeText(this, getString(R.string.toast_text_cannotroutemanager), 2*1000).show();
			break;
		case 4:
			// Simulation: menu swapped and action 6 run through checkAction.
			if(bHaveRoute)
			{
				if(mMenuInflater != null) 
				{
					cleanMenu();
					mMenuInflater.inflate(R.menu.map_simnavi_options_menu, mMenu);
				}
				
				setOptionVisibility(View.GONE);
				// Action 6 starts simulation 200 ms later.
				map_action = 6;
				checkAction();
			}
			else
				Toast.makeText(this, getString(R.string.toast_text_noroute), 2*1000).show();
			break;
		case 5:
		case 6:
			onClick(btn_map_view_route);
			break;
		case 7:
		case 8:
			// Code 7 uses slot 0 and code 8 slot 1 as the destination.
			boolean isNoAddr = false;
			Vector<POIObject> vUsefulPois = srUsefulAddr != null ? srUsefulAddr.getPOIs() : null;
			if(vUsefulPois != null && !vUsefulPois.isEmpty())
			{
				// Slot index for the chosen code.
				int index = 0;
				if(nActionCode == 8)
				{
					index = 1;
					if(index >= vUsefulPois.size())
					{
						isNoAddr = true;
					}
				}
				
				if(!isNoAddr)
				{
					POIObject mPoi = vUsefulPois.get(index);
					if(mPoi == null)
						isNoAddr = true;
					if(!isNoAddr && mPoi!=null)
					{
						// Slots with 0 coordinates count as unset.
						if(mPoi.getLat() == 0 || mPoi.getLon() == 0)
							isNoAddr = true;
					}
					
					if(!isNoAddr)
					{
						// Routes to the slot like a chosen destination.
						map_action = 1;
						ResultContainer.mPOIObject = mPoi;
						checkAction();
					}
				}
			}
			else
				isNoAddr = true;
			
			if(isNoAddr)
				Toast.makeText(this, getString(R.string.toast_text_setaddress), 2*1000).show();
			break;
		// Only turns sound on.
		case 9:
			if(!ResultContainer.bSoundEnable)
				setSoundEnable(!ResultContainer.bSoundEnable);
			break;
		case 10:
			if(ResultContainer.bSoundEnable)
				setSoundEnable(!ResultContainer.bSoundEnable);
			break;
		// Exits the app.
		case 11:
			Configs.PROCESS_IS_KILL = true;
			finish();
			break;
		// Voice zoom through the buttons.
		case 12:
			onClick(btn_zoomin);
			break;
		// Zoom out.
		case 13:
			onClick(btn_zoomout);
			break;
		case 14:
			// Day mode stored as setting 3 value 0, then applied.
			SettingsUtils.updateState(MMapActivity.this,3,0,0);
			MapbarJNI.getInstance(MMapActivity.this).setDayNightMode(Configs.SETTINGS_DAYTYPE);
			refreshWithNoThread();
			break;
		case 15:
			SettingsUtils.updateState(MMapActivity.this,3,1,0);
			MapbarJNI.getInstance(MMapActivity.this).setDayNightMode(Configs.SETTINGS_DAYTYPE);
			refreshWithNoThread();
			break;
		// The current type picks the branch, so each code sets the type before the click.
		case 16:
			Configs.SETTINGS_MAPTYPE = 0;
			onClick(btn_navi_north_icon);
			break;
		case 17:
			Configs.SETTINGS_MAPTYPE = 2;
			onClick(btn_navi_north_icon);
			break;
		case 18:
			Configs.SETTINGS_MAPTYPE = 1;
			onClick(btn_navi_north_icon);
			break;
		}
		
	}
	/**
	 * Opens the voice command screen and leaves the map.
	 */
	public void showTalkDialog()
	{
		ResultContainer.destroyAll();
		Intent taskIntent = new Intent();
		taskIntent.setClass(this, VoiceCommandActivity.class);
		taskIntent.putExtra("FROM_WHERE", 1);
		startActivity(taskIntent);
		finish();
	}
	/**
	 * Shows the voice command list, read from "word" tags of the menu.xml asset; OK starts
	 * recording and can hide the dialog in future. A simulation is paused while it shows.
	 */
	public void showAitalkDialog() 
	{
		// Paused while the dialog is open.
		if (bSimulationNavi)
		{
			pauseSimulationNavi(true);
		}
		// Dialog layout holding the list and the checkbox.
		View aitalkView = LayoutInflater.from(this).inflate(R.layout.layer_aitalk_confirm, null);
		commandList = (ListView) aitalkView.findViewById(R.id.lv_aitalk_command);
		commandList.setItemsCanFocus(false);
		StringBuffer str = new StringBuffer();
		InputStream is = null;
		try
		{	
			is = getAssets().open("menu.xml");
			// Pull parser over the asset as UTF-8.
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is,"UTF-8");
			int event = parser.getEventType();
			// Every "word" tag's text is appended with a trailing comma.
			while(event != XmlPullParser.END_DOCUMENT)
			{
				switch(event)
				{
					case XmlPullParser.START_TAG :
						// Only "word" tags count.
						if("word".equals(parser.getName()))
						{
							str.append((parser.nextText()+","));
						}
						break;
				}
				event = parser.next();
			}
		}
		catch(Exception e)
		{}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch(Exception e)
				{}
			}
		}
		// Splitting on commas turns the text into one list item per word.
		ArrayAdapter<CharSequence> adapter1 = new ArrayAdapter<CharSequence>(this, R.layout.simple_list_item, (CharSequence[]) str.toString().split(","));
		commandList.setAdapter(adapter1);
		// Checked: the confirm dialog is skipped next time (setting 19).
		cb_hide_aitalk_confirm = (CheckBox) aitalkView.findViewById(R.id.cb_hide_aitalk_confirm);
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.title_aitalk))
				.setView(aitalkView)
				.setPositiveButton(getString(R.string.button_text_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// Saves setting 19 as 1.
						if (cb_hide_aitalk_confirm.isChecked())
							SettingsUtils.updateState(MMapActivity.this, 19, 1, 0);
						setRecording(true);
						if (bSimulationNavi)
							pauseSimulationNavi(false);
					}
				})
				.setNegativeButton(getString(R.string.button_text_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which)
					{
						if (bSimulationNavi)
							pauseSimulationNavi(false);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					public void onCancel(DialogInterface dialog)
					{
						if (bSimulationNavi)
							pauseSimulationNavi(false);
					}
				});
		builder.show();
	}
	
	/**
	 * 操作列表适配器<br>
	 */
	private class OperateAdapter extends BaseAdapter{
		
		/**操作项*/
		private String[] operates;
		
		/** 操作按钮是否不可用标记*/
		private boolean[] oprBtnUnEnable;
		
		/** 图标默认隐藏标记*/
		private boolean[] divHidden;
		
		/**
		 * 默认构造方法<br>
		 * @param opr 操作项
		 * @param unEnable 操作按钮是否不可用标记
		 * @param hidden 图标默认隐藏标记
		 */
		public OperateAdapter(String[] opr, boolean[] unEnable, boolean[] hidden){
			// Grid adapter: operation names with a disabled flag and a hidden-divider flag for
			// each position.
			operates = opr;
			oprBtnUnEnable = unEnable;
			divHidden = hidden;
		}
		
		/**
		 * 获得子项个数<br>
		 * @return 子项个数
		 */
		public int getCount() {
			// A null array counts as empty.
			return operates != null ? operates.length : 0;
		}

		/**
		 * Items are identified by position.
		 */
		public Object getItem(int position) {
			return position;
		}

		/**
		 * 子项id, 与其位置时一一对应的<br>
		 * @return 子项id
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 获得子项的视图<br>
		 * @return 子项视图
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses views through a holder; disabled items get the grey color and lose their
			// click listener, and the divider follows the hidden flag.
			ViewHolder holder;
		    // A new view is inflated only when none can be reused.
		    if (convertView == null) {
		    	//加载布局视图
		    	convertView = mInflater.inflate(R.layout.gv_manager_list_item, null);
		    	// 创建缓存holder
		    	holder = new ViewHolder();
		    	// 获取缓存视图项
		    	holder.tv_operate = (TextView)convertView.findViewById(R.id.tv_operate);
		    	holder.iv_divider = (ImageView)convertView.findViewById(R.id.iv_divider);
		    	// Holder cached on the view.
		    	convertView.setTag(holder);
		    } else {
		    	// 直接获取缓存holder
		        holder = (ViewHolder) convertView.getTag();
		    }
		    // 设定操作项文字
		    holder.tv_operate.setText(operates[position]);
		    
		    // 设定按钮不可用
		    if(oprBtnUnEnable[position]){
		    	// Grey text marks a disabled operation.
		    	holder.tv_operate.setTextColor(getResources().getColor(R.color.selected_tab_title_color));
		    	holder.tv_operate.setOnClickListener(null);
		    }
		    // 设定图标默认隐藏
		    holder.iv_divider.setVisibility(divHidden[position] ? View.GONE : View.VISIBLE);
		    //保存位置信息
		    convertView.setId(position);
			return convertView;
		}
		
		/**
		 * item视图缓存holder<br>
		 */
	    class ViewHolder {
			/** 子项操作文字标签 */
			TextView tv_operate;
			/** 子项分隔图标 */
			ImageView iv_divider;
		}
	}

	/**
	 * Touch handler for one 3D icon. Marks 0 to 3 step while pressed: down starts the loop and up
	 * stops it. Mark 4 toggles a continuous spin on each lift.
	 */
	private class TouchListener implements View.OnTouchListener {
		/**
		 * Step code sent to m3DCtlHandler.
		 */
		private int guiMark = -1;
		public TouchListener(int _guiMark) {
			guiMark = _guiMark;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// getAction without masking; only plain down and up are handled.
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// Press starts stepping; any spin already running stops.
				if (guiMark != 4) {
					isRound3D = false;
					m3DCtlHandler.removeMessages(4);
					bDo3DCtl = true;
					// The handler repeats this message until bDo3DCtl is cleared.
					m3DCtlHandler.sendEmptyMessage(guiMark);
				}
				break;
			case MotionEvent.ACTION_UP:
				// 标记4为持续旋转的开关，其余按下时执行、抬起时停止
				if (guiMark == 4) {
					// A second lift on the center icon stops the spin.
					if (isRound3D) {
						isRound3D = false;
						bDo3DCtl = false;
						m3DCtlHandler.removeMessages(guiMark);
					} else {
						isRound3D = true;
						bDo3DCtl = true;
						m3DCtlHandler.sendEmptyMessage(guiMark);
					}
				} else {
					// Lifting any other icon stops its step.
					bDo3DCtl = false;
					m3DCtlHandler.removeMessages(guiMark);
				}
				break;
			default:
				break;
			}
			// False leaves the event for the view's own handling.
			return false;
		}
	}
}
