package com.ellaza.android.gps;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.ellaza.android.GpsInfo;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.NaviRealtimeData;
import com.ellaza.android.Point;
import com.ellaza.android.SegmentGrabInfo;
import com.ellaza.android.ins.Distance;
import com.ellaza.android.ins.INSCallback;
import com.ellaza.android.ins.InertialNavigationSystem;
import com.ellaza.android.ins.Speed;
import com.ellaza.android.navigation.Configs;
import com.ellaza.android.navigation.DebugManager;
import com.ellaza.android.navigation.ResultContainer;
import com.ellaza.android.navigation.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class GpsManager implements LocationHandlerListener {
    private static final String TAG = "GpsManager";
    public static final int GPS_CONNECTION_FAILED = 0; 

    public static final int GPS_CONNECTION_SUCCESSFUL = 1;

    public static final int GPS_RESULT_UNAVAILABLE = 2; 

    public static final int GPS_RESULT_AVAILABLE = 3; 

    public static final int GPS_UPDATE_SATELLITE = 4; 
    

    public static final int GPS_RESULT_AVAILABLE_CELL = 5; 


    private static GpsManager mGpsManager;
    private LocationHandler mLocationHandler = null;
    private static GpsResultListener mGpsResultListener;
    private Location lastLocation;
    private Point mCarPoint;

    // 检测GPS设备是否变化
    private static boolean isCheck = false;
    private static final int checkGpsTime = 20000;
    private long curPointTime = 0;

    // gps重启时间间隔
    private static final int checkGpsRestartTimes[] = {
            60000, 240000, 600000, 1800000, 1800000
    };
    private int gpsRestartTimes = 0;

    private boolean bInertialNavi = false;
    private InertialNavigationSystem inertialNavigationSystem;
    private boolean bToggleGPS = false;
    private long privTime = 0;

    public boolean     bCellLocation;

    public Location     mLocation;

    private static boolean isOff = false;

    private Context mContext;
    // 车辆方向
    private int mRotate = 0;

    private INSCallback insCallback = new INSCallback() {
        @Override
        public void onMoving(Speed speed, Distance distance, float bearing,
                long timeStamp) {
            if (lastLocation != null && mCarPoint != null
                    && inertialNavigationSystem != null) {
                int lon, lat;

                // The first callback only starts the 500 ms window.
                if (privTime == 0) {
                    privTime = System.currentTimeMillis();
                }

                if (distance.getDistance() < Double.MAX_VALUE) {
                    distance.getDistance();
                }
                long time = System.currentTimeMillis();
                int interval = 500;
                if (time - privTime >= interval) {
                    double preMeter_speed = lastLocation.getSpeed();

                    // 按时间间隔计算移动距离
                    double meter_speed = interval * preMeter_speed / 1000;
                    float speedFloat = (float) preMeter_speed;

                    // mRotate is a screen angle in degrees, where 0 moves along x (longitude) and
                    // 90 along y (latitude). cos and sin split the step between the two axes.
                    lon = mCarPoint.x
                            + (int) Math.round(Math.cos(3.141592653589793 * mRotate
                                    / 180)
                                    * meter_speed);
                    lat = mCarPoint.y
                            + (int) Math.round(Math.sin(3.141592653589793 * mRotate
                                    / 180)
                                    * meter_speed);

                    // Snaps the estimated point to a road segment when one is found, and adopts
                    // that segment's direction so the next step follows the road.
                    SegmentGrabInfo segmentInfo = MapbarJNI.getInstance(
                            mContext).getSegmentGrabInfo(lon, lat);
                    if (segmentInfo != null) {
                        lon = segmentInfo.intersection.x;
                        lat = segmentInfo.intersection.y;
                        mRotate = segmentInfo.intersectionDir;
                    }

                    // Points are in 1E5 units, so 11639000 is stored as 116.39. The time advances
                    // by exactly the 500 ms interval, however late the callback ran.
                    lastLocation.setLongitude((double) lon / 1E5);
                    lastLocation.setLatitude((double) lat / 1E5);
                    lastLocation.setSpeed(speedFloat);
                    lastLocation.setTime(lastLocation.getTime() + (long)interval);

                    // Routes the estimate through the same path as a real GPS fix. setGpsInfo then
                    // keeps it as lastLocation and refreshes curPointTime, which holds off the 20
                    // second disconnect check.
                    onLocationChanged(lastLocation, false);
                    privTime = time;

                    if (inertialNavigationSystem != null) {
                        // Resets the inertial system after each applied step.
                        inertialNavigationSystem.reset();
                    }
                }
            }
        }
    };

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case Configs.MSG_LOCATION:
                NaviRealtimeData mNaviRealtimeData;
                int carRotate;
                // Every successful branch below breaks out of the switch. Reaching the lines after
                // the synchronized block means setGpsInfo failed.
                if (setGpsInfo(mLocation, bCellLocation)) {
                    synchronized (ResultContainer.lockCApi) {
                        // The country test runs once per connection; MSG_GPS_UNCONNECTION and
                        // stopCellLocation clear the flag. While the listener is suspended, the
                        // test is deferred.
                        if (!GpsInfo.bCheckCurrentCountry) {
                            if (mGpsResultListener != null && mGpsResultListener.isSuspended()) {
                                mGpsResultListener.onLocationChanged(GPS_UPDATE_SATELLITE, null);
                                break;
                            }
                            
                            GpsInfo.bCheckCurrentCountry = true;
                            GpsInfo.bInCurrentCountry = ResultContainer
                                    .isInCurrentCountry(mContext);
                            if (!GpsInfo.bInCurrentCountry) {
                                if (mGpsResultListener != null) {
                                    ResultContainer.mCarPoint = new Point(
                                            GpsInfo.mLongitude,
                                            GpsInfo.mLatitude);
                                    mGpsResultListener.refreshMap();
                                }
                            }
                        }

                        // Outside the current country there is no navigation step. Only the car
                        // point is updated, plus the rotation for GPS fixes.
                        if (!GpsInfo.bInCurrentCountry) { // 不在当前国家
                            if (mGpsResultListener != null && mGpsResultListener.isSuspended()) {
                                mGpsResultListener.onLocationChanged(GPS_UPDATE_SATELLITE, null);
                                break;
                            }
                            
                            // 出国状态
                            ResultContainer.mCarPoint = new Point(
                                    GpsInfo.mLongitude, GpsInfo.mLatitude);
                            if (!bCellLocation) {
                                // GPS
                                carRotate = GpsInfo.mBearing + 90;
                                if (carRotate >= 360) {
                                    carRotate -= 360;
                                }
                                ResultContainer.carRotate = carRotate;
                                if (mGpsResultListener != null) {
                                    mGpsResultListener.onLocationChanged(GPS_UPDATE_SATELLITE, null);
                                }
                            }
                            break;
                        }

                        // Cell fixes are reported separately and never reach track recording or
                        // the navigation step.
                        if (bCellLocation) { // 基站定位
                            if (mGpsResultListener != null) {
                                if (mGpsResultListener.isSuspended()) {
                                    mGpsResultListener.onLocationChanged(
                                            GPS_UPDATE_SATELLITE, null);
                                    break;
                                }
                                ResultContainer.mCarPoint = new Point(
                                        GpsInfo.mLongitude, GpsInfo.mLatitude);
                                mGpsResultListener
                                        .onLocationChanged(GPS_RESULT_AVAILABLE_CELL, null);
                            }
                            break;
                        }

                        recordTrack();

                        if (mGpsResultListener != null) {
                            ResultContainer.curRealData = null;
                            if (mGpsResultListener.isSuspended()) {
                                mGpsResultListener.onLocationChanged(
                                        GPS_UPDATE_SATELLITE, null);
                                break;
                            }
                        }

                        // Every out-of-country path broke above, so bInCurrentCountry is always
                        // true here and only bRerouteAlert decides.
                        if (GpsInfo.bInCurrentCountry
                                && !GpsInfo.bRerouteAlert) {
                            // 定位点在当前国内且需要转化
                            if (mGpsResultListener != null) {
                                mGpsResultListener.showRerouteAlert();
                            }
                            break;
                        } else {
                            ResultContainer.mGPSPoint = new Point(
                                    GpsInfo.mLongitude, GpsInfo.mLatitude);

                            carRotate = 0;
                            mNaviRealtimeData = MapbarJNI.getInstance(mContext)
                                    .stepRealTimeNavi();
                            if (mNaviRealtimeData != null) {
                                // A zero x or y means navigation produced no car position. The raw
                                // GPS point and bearing are used instead and written back into the
                                // data handed to the listener.
                                if ((mNaviRealtimeData.carPos.x != 0)
                                        && (mNaviRealtimeData.carPos.y != 0)) {
                                    ResultContainer.mCarPoint = mNaviRealtimeData.carPos;
                                    ResultContainer.carRotate = mNaviRealtimeData.carOri;
                                    // mRotate drives dead reckoning. The navigation heading only
                                    // seeds it while it is still 0.
                                    if (mRotate == 0) {
                                        mRotate = mNaviRealtimeData.carOri - 90;
                                    }
                                    mCarPoint = mNaviRealtimeData.carPos;
                                } else {
                                    carRotate = GpsInfo.mBearing + 90;
                                    if (carRotate >= 360) {
                                        carRotate -= 360;
                                    }
                                    ResultContainer.mCarPoint = ResultContainer.mGPSPoint;
                                    ResultContainer.carRotate = carRotate;
                                    mNaviRealtimeData.carPos = ResultContainer.mGPSPoint;
                                    mNaviRealtimeData.carOri = carRotate;
                                    mRotate = GpsInfo.mBearing;
                                    mCarPoint = ResultContainer.mGPSPoint;
                                }

                                // With the map unlocked and map type below 2, the car rotation is
                                // made relative to the map rotation, so 300 + 90 gives 30.
                                if (!ResultContainer.bLockMap
                                        && Configs.SETTINGS_MAPTYPE < 2) {
                                    // 地图未锁定
                                    carRotate = MapbarJNI.getInstance(mContext)
                                            .getRotate()
                                            + mNaviRealtimeData.carOri;
                                    if (carRotate > 360) {
                                        carRotate -= 360;
                                    }
                                    ResultContainer.carRotate = carRotate;
                                }
                            }
                        }

                        // Realtime data goes to the listener when there is one; otherwise it is
                        // kept in curRealData. It is null if the navigation step returned nothing.
                        if (mGpsResultListener != null) {
                            mGpsResultListener.onLocationChanged(
                                    GPS_RESULT_AVAILABLE, mNaviRealtimeData);
                        } else {
                            ResultContainer.curRealData = mNaviRealtimeData;
                        }
                        break;
                    }
                }
                ResultContainer.curRealData = null;
                if (mGpsResultListener != null) {
                    mGpsResultListener.onLocationChanged(GPS_RESULT_UNAVAILABLE, null);
                }
                break;

            case Configs.MSG_GPS_UNCONNECTION:  
                DebugManager.println(TAG, "====================" + "MSG_GPS_UNCONNECTION" + "====================");
                // Acts only on a connected state, so repeated posts do nothing.
                if (GpsInfo.mConnected) {
                    ResultContainer.curRealData = null;
                    GpsInfo.bSatelliteSatus = false;
                    GpsInfo.mNumSatellite = 0;
                    GpsInfo.mConnected = false; // GPS断开连接
                    GpsInfo.bCellConnected = false;
                    GpsInfo.bCheckCurrentCountry = false;

                    // Out of the country, the car point falls back to the original point or the
                    // map cursor. The country flag is then reset so the next fix tests again.
                    if (!GpsInfo.bInCurrentCountry) {
                        // gps有错时，将定位点切换到地图屏幕中心点
                        Point temPoint = null;
                        if (ResultContainer.mOrigPoint != null) {
                            temPoint = ResultContainer.mOrigPoint.getPoint();
                        } else {
                            temPoint = MapbarJNI.getInstance(mContext)
                                    .getCursorPoint();
                        }
                        ResultContainer.mCarPoint = temPoint;
                    }
                    GpsInfo.bInCurrentCountry = true;
                    GpsInfo.bShowCellToast = true;
                    // Must follow clearing mConnected, because startCellLocation only starts cell
                    // location while GPS is not connected.
                    startCellLocation(); // 开启基站定位
                    // Start time for the next mConnectedTime, measured in setGpsInfo.
                    GpsInfo.mConnectTime = System.currentTimeMillis();

                    synchronized (ResultContainer.lockCApi) {
                        MapbarJNI.getInstance(mContext).unConnectGpsDevice(); // Gps断开
                    }
                    if (mGpsResultListener != null) {
                        mGpsResultListener.onLocationChanged(GPS_RESULT_UNAVAILABLE, null);
                    }
                }
                break;

            case Configs.MSG_GPS_RESTART:
                if (mGpsManager != null) {
                    mGpsManager.restart();
                }

                // Shown after the third timed restart. The flag keeps the notice pending when the
                // listener is suspended.
                if (gpsRestartTimes == 3) {
                    // 显示提醒对话框
                    ResultContainer.bShowGpsNotice = true;
                    if (mGpsResultListener != null
                            && !mGpsResultListener.isSuspended()) {
                        mGpsResultListener.showGpsNotice();
                    }
                }
                break;

            case Configs.MSG_GPSSTATUS:
                setSate();
                break;
            default:
                break;
            }
        }
    };

    private GpsManager(Context mContext) {
        this.mContext = mContext;
        init();
    }

    private float privBearing = 0;
    private int   privLatitude = 0;
    private int   privLongitude = 0;
    private void initInertial() {
        if (ResultContainer.isUseInertialNavigation) {
            bInertialNavi = true;
            if (inertialNavigationSystem == null) {
                DebugManager.println(TAG, "====================" + "initInertial()" + "==================");
                inertialNavigationSystem = new InertialNavigationSystem(mContext);
                inertialNavigationSystem.setInsCallback(insCallback);
                inertialNavigationSystem.enable();
            }
        }
    }

    @Override
    public void destroyInertial() {
        if (ResultContainer.isUseInertialNavigation) {
            bInertialNavi = false;
            if (inertialNavigationSystem != null) {
                DebugManager.println(TAG, "====================" + "destroyInertial()" + "==================");
                inertialNavigationSystem.disable();
                inertialNavigationSystem = null;
            }
        }
    }

    /**
     * The context from the first call is kept. Later calls re-run init only after destroy() or
     * enabledGPS(true).
     */
    public static GpsManager getInstance(Context mContext) {
        if (mGpsManager == null) {
            mGpsManager = new GpsManager(mContext);
        } else {
            if (isOff) {
                isOff = false;
                mGpsManager.init();
            }
        }
        return mGpsManager;
    }

    /**
     * 初始化
     */
    private void init() {
        mLocationHandler = new AndroidLocationHandler(mContext, this);

        if (mLocationHandler.init()) {
            if (mGpsResultListener != null) {
                mGpsResultListener.onLocationChanged(GPS_CONNECTION_SUCCESSFUL, null);
            }
            GpsInfo.mGpsInit = true;
        } else {
            if (mGpsResultListener != null) {
                mGpsResultListener.onLocationChanged(GPS_CONNECTION_FAILED, null);
            }

            GpsInfo.mGpsInit = false;
            // A failed init leaves isOff set, so the next getInstance tries again.
            destroy();
        }

        // isCheck is only ever set to true, so this watchdog thread starts once and keeps running
        // through restart() and destroy().
        if (!isCheck) { // 启动check
            isCheck = true;
            curPointTime = System.currentTimeMillis();
            runCheck();
        }
    }

    /**
     * Only records the request; getInstance acts on it.
     */
    public void enabledGPS(boolean bOff) {
        DebugManager.println(TAG, "====================" + "enabledGPS" + "=" + bOff);
        isOff = bOff;
    }

    /**
     * 重启
     */
    public void restart() {
        DebugManager.println(TAG, "====================" + "restart()" + "==================");

        destroy();
        // init runs here, so the next getInstance must not run it again over this handler.
        isOff = false;
        init();
    }

    /**
     * 销毁
     */
    public void destroy() {
        DebugManager.println(TAG, "====================" + "destroy()" + "==================");

        endRunCheck();
        if (mLocationHandler != null) {
            mLocationHandler.stopCheckDevice(); // 停止gps设备变化检测
            mLocationHandler.stopRun(false);
            mLocationHandler.destroy();
            mLocationHandler = null;
        }
        endRunCheck();
        // Marks the manager for re-initialisation by the next getInstance.
        isOff = true;
    }

    public void setListener(GpsResultListener mGpsResultListener) {
        DebugManager.println(TAG, "====================" + "setListener()" + "==================");
        // The listener is static and shared by every caller.
        GpsManager.mGpsResultListener = mGpsResultListener;
    }

    public void removeListener() {
        DebugManager.println(TAG, "====================" + "removeListener()" + "==================");
        GpsManager.mGpsResultListener = null;
    }

    /**
     * GPS定位数据刷新
     * 
     * @param loc
     *            GPS定位数据
     * @param bCellLoc
     *            基站状态
     * @return void
     */
    @Override
    public void onLocationChanged(Location loc, boolean bCellLoc) {
        DebugManager.println(TAG, "====================" + "onLocationChanged()" + "==================");
        if (ResultContainer.bGPSDebug) {
            GPSDebug.writeGPSdata(loc);
        }
        
        mLocation = loc;
        
        bCellLocation = bCellLoc;
        
        DebugManager.println(TAG, "====================" + "bCellLoc" + "=" + bCellLoc + " " + loc);
        // Coalesces bursts of fixes. The handler reads mLocation when it runs, so only the newest
        // fix is processed.
        mHandler.removeMessages(Configs.MSG_LOCATION);
        mHandler.sendEmptyMessage(Configs.MSG_LOCATION);
    }

    /**
     * 停止基站定位
     * 
     * @return void
     */
    public void stopCellLocation() {
        if (mLocationHandler != null) {
            mLocationHandler.stopCellLocation();
            if (GpsInfo.bCellConnected) { // 基站定位连接状态改变
                GpsInfo.bCellConnected = false;
                GpsInfo.bShowCellToast = true; // 重置在定位点toast
                if (!GpsInfo.mConnected) { // gps断开时,重置检测定位点标志
                    GpsInfo.bCheckCurrentCountry = false;
                    GpsInfo.bInCurrentCountry = true;
                }
            }
        }
    }

    /**
     * 开启基站定位
     * 
     * @return void
     */
    public void startCellLocation() {
        if (Configs.SETTINGS_CELLLOCATION == 0 && mLocationHandler != null
                && !GpsInfo.bCellConnected) { // 基站定位开关处于打开状态
            if (!GpsInfo.mConnected) { // gps未连接时
                mLocationHandler.startCellLocation();
            }
        }
    }

    /**
     * 结束gps定位监测
     * 
     * @return void
     */
    private void endRunCheck() {
    }

    @Override
    public void onProviderDisabled() {
        // 判断是否是在切换GPS
        if (bToggleGPS) {
            bToggleGPS = false;
        } else {
            mHandler.removeMessages(Configs.MSG_GPS_UNCONNECTION);
            mHandler.sendEmptyMessage(Configs.MSG_GPS_UNCONNECTION);
        }
    }

    private void runCheck() {
        Thread thread = new Thread() {
            public void run() {
                long tmp;
                while (GpsManager.isCheck) {
                    tmp = System.currentTimeMillis();
                    // 20秒内没有数据刷新，断开连接
                    if (GpsInfo.mConnected) {
                        if (tmp - curPointTime > checkGpsTime) { // gps未连接
                            // GPS是否关闭
                            mHandler.removeMessages(Configs.MSG_GPS_UNCONNECTION);
                            mHandler.sendEmptyMessage(Configs.MSG_GPS_UNCONNECTION);
                            curPointTime = tmp;
                            gpsRestartTimes = 0;
                        }
                        
                        // 开启惯性导航
                        if (tmp - curPointTime >= 5000 && tmp - curPointTime < 7000) { // 如果连续5秒钟没有gps刷新
                            initInertial();
                            if (isGPSOpen()) {
                                bToggleGPS = true;
                                toggleGPS();
                                // Each call flips the setting, so two calls turn GPS off and back
                                // on.
                                toggleGPS();
                            }
                            mHandler.removeMessages(Configs.MSG_GPS_RESTART);
                            mHandler.sendEmptyMessageDelayed(Configs.MSG_GPS_RESTART, 500);
                        }
                    } else {
                        // While unconnected, restarts back off to 60 s, 4 min, 10 min, 30 min,
                        // then every 30 min.
                        if (tmp - curPointTime > checkGpsRestartTimes[gpsRestartTimes]) {
                            // 重启GPS设备
                            mHandler.removeMessages(Configs.MSG_GPS_RESTART);
                            mHandler.sendEmptyMessage(Configs.MSG_GPS_RESTART);
                            curPointTime = tmp;
                            // The index stops at the last entry (4) and is reset to 0 only when a
                            // connected GPS times out.
                            gpsRestartTimes = gpsRestartTimes < checkGpsRestartTimes.length - 1 ? ++gpsRestartTimes
                                    : checkGpsRestartTimes.length - 1;
                        }
                    }

                    try {
                        sleep(2000);
                    } catch (Exception e) {
                    }
                }
            }
        };

        thread.start();
    }

    /**
     * GPS是否开启
     */
    private boolean isGPSOpen() {
        // Checks only the "gps" provider.
        return Settings.Secure.isLocationProviderEnabled(
                mContext.getContentResolver(), "gps");
    }

    /**
     * 通过系统设置小部件切换GPS开关
     */
    private void toggleGPS() {
        Intent intent = new Intent();
        intent.setClassName("com.android.settings",
                "com.android.settings.widget.SettingsAppWidgetProvider");
        intent.addCategory("android.intent.category.ALTERNATIVE");
        intent.setData(Uri.parse("custom:3"));
        try {
            PendingIntent.getBroadcast(mContext, 0, intent, 0).send();
        } catch (Exception e) {
            bToggleGPS = false;
        }
    }

    private void recordTrack() {

        boolean isRecord = MapbarJNI.getInstance(mContext).isRecording();

        // Track setting 0 starts recording, 1 stops it, and other values leave it unchanged.
        if ((Configs.SETTINGS_TRACK == 0)) {

            if (!isRecord) { // 关闭状态
                MapbarJNI.getInstance(mContext).beginTrack();
            }
        } else if (Configs.SETTINGS_TRACK == 1) { // 轨迹开关关闭
            if (isRecord) { // 开启状态
                MapbarJNI.getInstance(mContext).stopTrack();
            }
        }
    }

    /**
     * 设置GPS位置信息
     * 
     * @param loc
     *            GPS定位数据
     * @param bCellLocation
     *            基站状态
     * @return boolean 成功返回－true；失败返回－false
     */
    private synchronized boolean setGpsInfo(Location loc, boolean bCellLocation) {
        boolean bSuccess = false;
        int carRotate;
        try {
            // A null fix clears the position fields and counts as a failure. bCellConnected is
            // left as it was.
            if (loc == null) {
                GpsInfo.mConnected = false; // GPS断开
                GpsInfo.mLatitude = 0; // 纬度
                GpsInfo.mLongitude = 0; // 经度
                GpsInfo.mHasAltitude = false; // 是否有地面高度
                GpsInfo.mAltitude = 0; // 地面高度
                GpsInfo.mHasSpeed = false; // 是否有速度
                GpsInfo.mSpeed = 0; // 速度
                GpsInfo.mHasBearing = false; // 是否有行车方向
                GpsInfo.mBearing = 0; // 行车方向
                GpsInfo.mHasAccuracy = false; // 是否有Accuracy
                GpsInfo.mAccuracy = 0; // Accuracy

                return false;
            }

            bSuccess = false;
            // Connection time is measured only on the change from disconnected to connected.
            if (!GpsInfo.mConnected) {
                GpsInfo.mConnectedTime = System.currentTimeMillis()
                        - GpsInfo.mConnectTime; // gps连接用时
            }
            GpsInfo.mConnected = bCellLocation == true ? false : true; // 基站定位，则
                                                                       // GPS断开
            GpsInfo.bCellConnected = bCellLocation; // 基站连接

            // A GPS fix ends cell location.
            if (!bCellLocation) { // GPS定位时
                stopCellLocation();
            }

            // Degrees are scaled to 1E5 integers, so 39.90923 becomes 3990923. A fix with either
            // value 0 is rejected after the connection flags above are already set.
            int latitude = (int) Math.round(loc.getLatitude() * 1E5);
            int longitude = (int) Math.round(loc.getLongitude() * 1E5);
            if (latitude == 0 || longitude == 0) {
                return false;
            }

            if (bCellLocation) {
                GpsInfo.mLatitude = latitude;
                GpsInfo.mLongitude = longitude;
            } else {
                // 存储最后一个GPS
                lastLocation = loc;

                // With inertial navigation on, the scaled coordinates are stored without
                // gpsToMapPoint.
                if (bInertialNavi) {
                    GpsInfo.mLatitude = latitude;
                    GpsInfo.mLongitude = longitude;
                } else {
                    Point point = MapbarJNI.getInstance(mContext)
                            .gpsToMapPoint(longitude, latitude);
                    GpsInfo.mLatitude = point.y; // 纬度
                    GpsInfo.mLongitude = point.x; // 经度
                }

                GpsInfo.bHaveGpsConnected = true;
                // Only GPS fixes refresh the watchdog timer.
                curPointTime = System.currentTimeMillis();
            }

            float speed = loc.getSpeed();
            GpsInfo.rLatitude = latitude; // 本次纬度
            GpsInfo.rLongitude = longitude; // 本次经度
            GpsInfo.mHasAltitude = loc.hasAltitude(); // 是否有地面高度
            GpsInfo.mAltitude = (int) loc.getAltitude(); // 地面高度
            GpsInfo.mHasSpeed = loc.hasSpeed(); // 是否有速度
            // Speed in m/s scaled by 128, so 10 m/s gives 1280.
            GpsInfo.mSpeed = 128 * speed; // 速度
            GpsInfo.mHasBearing = loc.hasBearing(); // 是否有行车方向

            float bearing = loc.getBearing();

            if (!bCellLocation) {

                // 获取到历史数据，所以本次值暂时用上次的
                if (speed == 0.0f && bearing == 0.0f) {
                    if (privBearing != 0) {
                        bearing = privBearing;
                    }
                    
                    if (privLatitude != 0) {
                        GpsInfo.mLatitude = privLatitude;
                    }
                    
                    if (privLongitude != 0) {
                        GpsInfo.mLongitude = privLongitude;
                    }
                } else {
                    privBearing = bearing;
                    privLatitude =  GpsInfo.mLatitude;
                    privLongitude =  GpsInfo.mLongitude;
                }
            } else {
                privBearing = 0;
                privLatitude = 0;
                privLongitude = 0;
            }

            // 转换为屏幕角度
            carRotate = 90 - Math.round(bearing);
            if (carRotate < 0) {
                carRotate += 360;
            }
            GpsInfo.mBearing = carRotate; // 行车方向

            GpsInfo.mHasAccuracy = loc.hasAccuracy(); // 是否有Accuracy
            // Accuracy is doubled and never below 80: 25 m gives 80, 60 m gives 120.
            carRotate = Math.round(loc.getAccuracy() * 2);
            if (carRotate == 0) {
                carRotate = 40;
            }
            if (carRotate <= 80) {
                carRotate = 80;
            }
            GpsInfo.mAccuracy = carRotate; // Accuracy
            GpsInfo.mTime = loc.getTime(); // 时间

            Calendar calendar = Utils.formatDate(loc.getTime());
            GpsInfo.mYear = calendar.get(Calendar.YEAR); // 年
            // Calendar months start at 0.
            GpsInfo.mMonth = calendar.get(Calendar.MONTH) + 1; // 月
            GpsInfo.mDay = calendar.get(Calendar.DAY_OF_MONTH); // 日
            GpsInfo.mHour = calendar.get(Calendar.HOUR_OF_DAY); // 时
            GpsInfo.mMinute = calendar.get(Calendar.MINUTE); // 分
            GpsInfo.mSecond = calendar.get(Calendar.SECOND); // 秒

            // gps刷新成功处理
            ResultContainer.setGpsFirstTime(mContext, loc.getTime());
            if (ResultContainer.isRemindDataUpdated) {
                MapbarJNI.getInstance(mContext).checkDataUpdateByGPSTime(
                        loc.getTime());
            }

            bSuccess = true;
        } catch (Exception e) {
        }

        return bSuccess;
    }

    /** 最近一次卫星状态 */
    GpsStatus mGps;

    @Override
    public void setSatelliteSatus(GpsStatus gps) {
        if (!GpsInfo.mConnected) {
            // Satellite updates refresh curPointTime while unconnected, so a receiver that is
            // still searching postpones the timed restarts.
            curPointTime = System.currentTimeMillis();
        }
        mGps = gps;
        mHandler.removeMessages(Configs.MSG_GPSSTATUS);
        mHandler.sendEmptyMessage(Configs.MSG_GPSSTATUS);
    }

    private synchronized void setSate() {
        GpsSatellite tmpSatellite;
        // Stays false when no status has arrived.
        GpsInfo.bSatelliteSatus = false;

        if (mGps != null) {
            GpsInfo.bSatelliteSatus = true;

            Iterable<GpsSatellite> satellites = mGps.getSatellites();
            Iterator<GpsSatellite> iter = satellites.iterator();

            GpsInfo.mSatelliteIDs = new ArrayList<Integer>(); // 卫星ID
            GpsInfo.mSignalStrengths = new ArrayList<Integer>(); // 卫星接受到的信号强度
            GpsInfo.mAzimuths = new ArrayList<Integer>(); // 卫星方位角
            GpsInfo.mElevationAngles = new ArrayList<Integer>(); // 卫星仰角

            // New lists replace the old ones. At most 24 satellites with an SNR of at least 1
            // after truncation are kept.
            while (iter.hasNext() && GpsInfo.mSatelliteIDs.size() < 24) {
                tmpSatellite = iter.next();

                if ((int) tmpSatellite.getSnr() > 0) {
                    GpsInfo.mSatelliteIDs.add(tmpSatellite.getPrn()); // 卫星ID
                    GpsInfo.mSignalStrengths
                            .add((int) tmpSatellite.getSnr());
                    GpsInfo.mAzimuths
                            .add((int) tmpSatellite.getAzimuth());
                    GpsInfo.mElevationAngles.add((int) tmpSatellite
                            .getElevation());
                }
            }
            GpsInfo.mNumSatellite = GpsInfo.mSatelliteIDs.size(); // 更新卫星数量

            if (mGpsResultListener != null) {
                mGpsResultListener.onLocationChanged(
                        GPS_UPDATE_SATELLITE, null);
            }
        }
    }
}
