package com.ellaza.android.navigation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.aitalk.MAitalkListener;
import com.ellaza.android.gps.GpsResultListener;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.navigation.datamodel.DataAnalysis;
import com.ellaza.android.navigation.service.ServiceWebActivity;

public class MMapActivity extends MSubActivity implements View.OnClickListener,
        GpsResultListener, MAitalkListener {

    private Button btn_map_search;

    private LinearLayout ll_map_fun;

    private MapView mMapView;

    private Point privScrollPoint;

    private boolean bWaitForRouting = false;

    private long startUnLockTime;

    public int map_action = 0;

    private POIObject mTipPOIObject, mCellTipPOIObject;

    private View.OnClickListener mTipListener;

    private boolean bSimulationNavi = false;

    private boolean bShowTip = false;

    public int nFromWhere;

    private int skyHeight, height;

    private long mStartTime;

    /** 移动的起始X坐标 */
    private int mCurrDX;

    /** 移动的起始Y坐标 */
    private int mCurrDY;

    /** 移动的目标X坐标 */
    private int mDeltaX;

    /** 移动的目标Y坐标 */
    private int mDeltaY;

    /**
     * True while the animated centre move started by moveTo(Point) is running.
     */
    private boolean bMovingMap;

    private float mViscousFluidScale;

    private float mViscousFluidNormalize;

    private float mDurationReciprocal;

    private Point zoomPt;

    private boolean isRecording = false;

    private boolean isPause = false;

    private boolean bKillThread = false;

    private boolean bDoMove;

    private boolean bViewRoute;

    private boolean oldLockMap;

    private AlertDialog dxitAlertDialog;

    private boolean isShowDialog = false;

    private DialogInterface.OnClickListener mCancleClick;

    /**
     * Set when a touch-down stops the animation; cleared on the matching touch-up.
     */
    private boolean bCannotSingleTapUp;

    private Handler mHandler;

    private class MapPointListener implements View.OnClickListener {
        private POIObject mPoi;

        public MapPointListener(POIObject poi) {
            mPoi = poi;
        }

        @Override
        public void onClick(View v) {
            // Only callers 85 and 94 react to a tip click; any other nFromWhere does nothing.
            switch (nFromWhere) {
            case 85:
                startTargetActivity(mPoi);
                finish();
                break;
            case 94:
                // citybus_select_orig decides whether the picked point becomes the start or the
                // destination.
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

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        // The unlock timer restarts on every touch, even those swallowed while routing.
        startUnLockTime = System.currentTimeMillis();
        if (bWaitForRouting) { return true; }

        mMapView.setTouchEvent(event, zoomPt);
        // Multi-touch gestures are consumed here and never reach the single-touch handling below.
        if (mMapView.isMultiTouch()) { return true; }

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // A touch-down during the animation stops it; doMove does nothing once bMovingMap is
            // false. bCannotSingleTapUp then keeps the tap that ends this touch from starting
            // another move.
            if (bMovingMap) {
                bMovingMap = false;
                bCannotSingleTapUp = true;
            }
            // Reset so the first scroll of this touch measures from the down position (e1) in
            // move().
            privScrollPoint = null;
            bDoMove = false;
            break;
        case MotionEvent.ACTION_UP:
            // This restores what a drag or a cancelled animation switched off. It is skipped while
            // an animation runs, because doMove restores these itself when it ends.
            if ((bDoMove || bCannotSingleTapUp) && !bMovingMap) {
                if (bDoMove) {
                    bDoMove = false;
                }
                if (bCannotSingleTapUp) {
                    bCannotSingleTapUp = false;
                }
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

        return super.onTouchEvent(event);
    }

    // 点击
    public void moveTo(MotionEvent e1) {
        // A tap that only stopped a running animation does not move the map.
        if (bCannotSingleTapUp) { return; }
        int x = (int) e1.getX();
        int y = (int) e1.getY();

        // 排除地图上的按钮点击事件
        if (isOutTouch(x, y)) { return; }
        // 显示获取地图中点Tip
        showGetMapPositionTip(new Point(x, y));

        if (ResultContainer.bLockMap) {
            lockMap(false);
        }
        int tmp = Configs.HEIGHT_STATEBAR_TITLEBAR;
        // Screen y is shifted up by the status/title bar height before it is converted to a map
        // point.
        Point pt = MapbarJNI.getInstance(this).toMapPoint(x, y - tmp);
        moveTo(pt);
    }

    // 滑动
    public void moveTo(MotionEvent e1, MotionEvent e2) {
        int x1 = (int) e1.getX();
        int y1 = (int) e1.getY();
        int x2 = (int) e2.getX();
        int y2 = (int) e2.getY();
        if (ResultContainer.bLockMap) {
            lockMap(false);
        }
        int dx = x2 - x1;
        int dy = y2 - y1;
        // 忽略过小的滑动
        if (Math.abs(dx) > 25 || Math.abs(dy) > 25) {
            int tmp;
            Point pt;
            if (Configs.SETTINGS_MAPTYPE == 0
                    && !bViewRoute) {
                // 限制纵向位移,避免超出可视区域
                int limit = skyHeight + ResultContainer.MAPVIEW_OFFSET_Y
                        + 2 * Configs.HEIGHT_STATEBAR_TITLEBAR + 20;
                // In map type 0, when not viewing a route, the vertical drag is clamped so that dy
                // + limit stays within height. It is then reduced further by the elevation factor,
                // and the smaller value is kept. For example, height 800, limit 300 and dy 600
                // give dy 500; with mapElevation 50, 500*40/50 = 400 is used. Integer division
                // requires mapElevation to be non-zero.
                if (dy + limit > height) {
                    dy = height - limit;
                    tmp = (dy * 40) / ResultContainer.mapElevation;
                    if (tmp < dy) {
                        dy = tmp;
                    }
                }
                // The new centre is the screen centre moved against the drag. For example, width
                // 480 and dx 100 give x1 = 240 - 100 = 140.
                x1 = ResultContainer.SCREEN_WIDTH / 2 - dx;
                y1 = ResultContainer.SCREEN_HEIGHT / 2 - dy;
                // This path converts with to2DMapPoint2 and without the title-bar offset. The
                // other path subtracts HEIGHT_STATEBAR_TITLEBAR and uses toMapPoint.
                pt = MapbarJNI.getInstance(this).to2DMapPoint2(x1, y1);
            } else {
                x1 = ResultContainer.SCREEN_WIDTH / 2 - dx;
                y1 = ResultContainer.SCREEN_HEIGHT / 2 - dy;

                tmp = Configs.HEIGHT_STATEBAR_TITLEBAR;
                pt = MapbarJNI.getInstance(this).toMapPoint(x1, y1 - tmp);
            }
            moveTo(pt);
        }
    }

    public void move(MotionEvent e1, MotionEvent e2) {
        if (privScrollPoint == null) {
            privScrollPoint = new Point((int) e1.getX(), (int) e1.getY());
        }
        int dx = (int) e2.getX() - privScrollPoint.x;
        int dy = (int) e2.getY() - privScrollPoint.y;
        privScrollPoint = new Point((int) e2.getX(), (int) e2.getY());
        // 位移过小时不移动
        if (Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2)) < 1.5) {
            return;
        }

        if (ResultContainer.bLockMap) {
            lockMap(false);
        }
        if (mCellTipPOIObject != null) {
            mCellTipPOIObject = null;
        }
        // The first real step of a drag turns off antialiasing, long press, the option bar and
        // background simulation. ACTION_UP in onTouchEvent turns them back on.
        if (!bDoMove) {
            MapbarJNI jni = MapbarJNI.getInstance(this);
            jni.setAntialised(false);
            mMapView.setLongpressEnabled(false);
            setOptionVisibility(View.GONE);
            pauseSimNaviBackground(true);
            bDoMove = true;
        }
        // The step is passed as message 15 with dx in arg1 and dy in arg2.
        Message msg = mHandler.obtainMessage();
        msg.what = 15;
        msg.arg1 = dx;
        msg.arg2 = dy;
        mHandler.sendMessage(msg);
    }

    private void moveTo(Point pt) {
        DebugManager.println("MMapActivity", "[P0]moveTo");

        // A new target is ignored while an animation is running. The start is taken from the
        // current cursor point, not from the previous target.
        if (!bMovingMap) {
            bMovingMap = true;
            Point cp = MapbarJNI.getInstance(this).getCursorPoint();
            mCurrDX = cp.x;
            mCurrDY = cp.y;
            mDeltaX = pt.x;
            mDeltaY = pt.y;
            mStartTime = AnimationUtils.currentAnimationTimeMillis();
            MapbarJNI.getInstance(this).setAntialised(false);
           
            setOptionVisibility(View.GONE);
            pauseSimNaviBackground(true);

            mHandler.removeMessages(1005);
            mHandler.sendEmptyMessage(1005);
        }
    }

    private void doMove() {
        if (bMovingMap) {
            int timePassed = (int) (AnimationUtils.currentAnimationTimeMillis() - mStartTime);
            // Linear progress before easing. For example, if mDurationReciprocal is 1/250, then
            // 125 ms after start gives 0.5.
            float progress = timePassed * mDurationReciprocal;
            progress = viscousFluid(progress);
            // The animation ends once eased progress passes 0.99. The centre is then set exactly
            // to the target rather than the last interpolated point, and everything switched off
            // in moveTo(Point) is switched back on.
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
                // Linear interpolation from start to target. For example, start 100, target 300
                // and progress 0.25 give 150.
                int dx = (int) (mCurrDX + ((mDeltaX - mCurrDX) * progress));
                int dy = (int) (mCurrDY + ((mDeltaY - mCurrDY) * progress));
                Point pt = new Point(dx, dy);
                setCenterToCursor(pt);
                refreshWithNoThread();

                // Clearing pending 1005 messages first keeps at most one queued, so frames are not
                // doubled.
                mHandler.removeMessages(1005);
                mHandler.sendEmptyMessage(1005);
            }
        }

    }

    private void showGetMapPositionTip(Point pt) {
        // The tip is shown only when map_action is 20.
        if (map_action == 20) {
            int tmp = Configs.HEIGHT_STATEBAR_TITLEBAR;
            POIObject mPoi = ResultContainer.getNearbyPoint(MMapActivity.this,
                    MapbarJNI.getInstance(MMapActivity.this).toMapPoint(pt.x,
                            pt.y - tmp));
            // The address of the nearby point is replaced by a fixed label before it is shown in
            // the tip.
            mPoi.setAddress(getString(R.string.view_text_getmappoint));
            bShowTip = true;
            mTipPOIObject = mPoi;
            mTipListener = new MapPointListener(mPoi);
            showTip();
        }
    }

    private void startTargetActivity(POIObject mPoi) {
        // With a null POI nothing is saved, but the target activity is still started. The back key
        // relies on this in case 85.
        if (mPoi != null) {
            final MapbarJNI jni = MapbarJNI.getInstance(this);
            String address = mPoi.getName();
            // Coordinates are stored in longitude, latitude order.
            String latlon = DataAnalysis.getEncryptNum(mPoi.getLon()) + ","
                    + DataAnalysis.getEncryptNum(mPoi.getLat());
            int cityID = jni.getCityIDByPoint(mPoi.getLon(), mPoi.getLat());
            String cityName = jni.getCityNameByCityId(cityID);
            ResultContainer.saveGetMapPosition(this, address, latlon, cityName);
        }
        ResultContainer.startTargetActivity(MMapActivity.this);
    }

    /**
     * Easing curve applied to the linear progress. Both branches give 1/e when the scaled x is
     * exactly 1 (1 - (1 - e^-1) on the left, start + 0 on the right), so the curve has no jump
     * where they meet. The result is multiplied by mViscousFluidNormalize.
     */
    private float viscousFluid(float x) {
        DebugManager.println("MMapActivity", "[P0]viscousFluid");
        x *= mViscousFluidScale;
        float r;
        if (x < 1.0f) {
            r = x - (1.0f - (float) Math.exp(-x));
        } else {
            float start = 0.36787945f; // 1/e == exp(-1)
            r = start + (1.0f - start) * (1.0f - (float) Math.exp(1.0f - x));
        }
        r *= mViscousFluidNormalize;
        return r;

    }

    /**
     * 长按地图时移动到该点
     */
    public void onMapLongPress(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // 排除地图上的按钮长按事件
        if (bWaitForRouting || isOutTouch(x, y)) {
            return;
        }

        if (ResultContainer.bLockMap) {
            lockMap(false);
        }
        int tmp = Configs.HEIGHT_STATEBAR_TITLEBAR;
        Point pt = MapbarJNI.getInstance(this).toMapPoint(x, y - tmp);
        moveTo(pt);

    }

    private void toRouteManagerActivity() {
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
        // The home key is only reported here and is still passed on to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
            onHomeKeyDown();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DebugManager.println("MMapActivity", "[P0]onKeyDown");
        Intent intent;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // The volume keys can only turn sound on, never off. Key handling still goes on to
            // super.
            if (!ResultContainer.bSoundEnable) {
                setSoundEnable(!ResultContainer.bSoundEnable);
            }
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            // During simulation the search key is consumed and does nothing.
            if (!bSimulationNavi) {
                onClick(btn_map_search);
            } else {
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // During simulation, back only ends the simulation and stays on the map.
            if (bSimulationNavi) {
                endSimulationNavi();
                return true;
            }
            // Restores the lock state that was saved in oldLockMap before the route was viewed.
            if (bViewRoute) {
                ResultContainer.bLockMap = oldLockMap;
            }
            if (isRecording) {
                bKillThread = true;
            }
            // Back returns to the screen given by nFromWhere. Any unlisted value asks whether to
            // exit instead. Outside simulation, back is always consumed.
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
            case 85:
                startTargetActivity(null);
                finish();
                break;
            default:
                dialogShow(getString(R.string.dialog_message26));
                break;
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The menu key also restarts the unlock timer before toggling the function panel.
            startUnLockTime = System.currentTimeMillis();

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
        // isShowDialog stops a second dialog from stacking on an open one. OK and cancel clear it.
        if (!isShowDialog) {
            isShowDialog = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(alertWord);
            builder.setPositiveButton(getString(R.string.button_text_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            isShowDialog = false;
                            // OK marks the process to be killed, then closes this activity.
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
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // The search key is swallowed while the exit dialog is open.
                    if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            dxitAlertDialog = builder.show();
        }

    }

    /**
     * 显示速度对话框的列表
     */
    private void dialogSpeed() {
        if (!isShowDialog) {
            isShowDialog = true;
            String[] speeds = this.getResources()
                    .getStringArray(R.array.simulation_speeds);
            if (speeds != null) {
                // Maps the current speed to its list row: 5→0, 3→1, 2→2, 0.5→4. Any other value,
                // including 1, selects row 3.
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
                final ListView list = (ListView) LayoutInflater.from(this).inflate(
                        R.layout.single_choice_list, null);
                list.setItemsCanFocus(false);
                list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

                ArrayAdapter<CharSequence> adapter1 = new ArrayAdapter<CharSequence>(this,
                        R.layout.speed_item_single_choice, speeds);
                list.setAdapter(adapter1);
                list.setItemChecked(currentSelected, true);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setInverseBackgroundForced(true);
                builder.setTitle(getString(R.string.dialog_title2));
                builder.setView(list);
                builder.setPositiveButton(getString(R.string.button_text_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                isShowDialog = false;
                                int selectedIndex = list.getCheckedItemPosition();
                                // Maps the row back to a speed. If no row is checked, the speed is
                                // left unchanged.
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
                                // The native speed is the factor times 100. For example, 0.5 is
                                // sent as 50.
                                MapbarJNI
                                        .getInstance(MMapActivity.this)
                                        .setSimSpeed(
                                                (int) (ResultContainer.simSpeedPosition * 100));
                                setSimSpeedIcon();
                                // The OK and Cancel buttons keep the simulation paused if it was
                                // paused before.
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

                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        isShowDialog = false;
                        // Dismissing the dialog without a button always resumes the simulation,
                        // whatever isPause was.
                        pauseSimulationNavi(false);
                    }
                });
                builder.show();
            }
        }
    }
}
