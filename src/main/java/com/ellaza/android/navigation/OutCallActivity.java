/*
 * Acts as an entry point for outside intents and chooses its work from the URI scheme. A
 * nav:getDeviceInfo request only logs device facts. A contacts data URI, or a geo query without
 * coordinates, becomes an address search. An abcall URI opens the dialer. Any other scheme is
 * split on commas into a POIObject. Results reach the navigation screens through static
 * ResultContainer fields, while toNavi carries only the action number in the "adaction" extra.
 * Each normal path finishes the activity, and onDestroy then calls exit, which may kill the
 * process.
 */
package com.ellaza.android.navigation;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OutCallActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent == null || intent.getData() == null) {
            finish();
            return;
        }
        Uri uri = intent.getData();
        String scheme = uri.getScheme();
        String data = uri.getSchemeSpecificPart();
        POIObject poi = null;
        int action = 0;
        if (data == null || data.length() == 0) {
            finish();
            return;
        }
        if (scheme.equals("nav")) {
            // Only the exact text getDeviceInfo takes this branch; any other nav: data falls
            // through to the comma parsing below with action 2.
            if (data.equals("getDeviceInfo")) {
                // 获取手机ID
                String DeviceId = MapbarJNI.getInstance(this).getIMEI();
                Log.d("mapbar", "DeviceId:" + DeviceId);
                // 获取屏幕信息
                WindowManager winManager = getWindowManager();
                Display display = winManager.getDefaultDisplay();
                int width = display.getWidth();
                int height = display.getHeight();
                String model = null;
                // Buckets by the shorter screen side: 240x320 gives 240, below 320, so android001;
                // 320x480 gives 320, so android002; 480x800 gives 480, so android003.
                if (Math.min(width, height) < 320) {
                    model = "android001";
                } else if (Math.min(width, height) >= 480) {
                    model = "android003";
                } else {
                    model = "android002";
                }
                Log.d("mapbar", "Model:" + model);

                // 获取SD卡空闲空间
                File path = Environment.getExternalStorageDirectory();
                if (path.exists() && path.canRead()) {
                    try {
                        StatFs stat = new StatFs(path.getPath());
                        long blockSize = stat.getBlockSize();
                        long availableBlocks = stat.getAvailableBlocks();
                        // Both factors are longs, so the product is computed in 64 bits: 1,000,000
                        // free blocks of 4096 bytes gives 4,096,000,000, past the int range.
                        long FreeSize = availableBlocks * blockSize;
                        Log.d("mapbar", "FreeSize:" + FreeSize);
                    } catch (Exception e) {
                        Log.d("mapbar", "FreeSize:unknow");
                    }
                } else {
                    Log.d("mapbar", "FreeSize:unknow");
                }

                finish();
                return;
            }
        }

        if (scheme.equals("content")) {
            if (uri.getHost().equals("com.android.contacts")) {
                // Only contact URIs whose path contains data/ go to parseContact; any other
                // content URI, or one with no usable address, reaches the finish below and never
                // the branches after it.
                if (uri.getPath().indexOf("data/") != -1) {
                    String[] address = parseContact(uri);
                    if (address != null) {
                        // parseContact returns city first and street second; a missing city, or
                        // one of at most one character after trimming, widens the search to 全国.
                        if (address[0] == null || address[0].trim().length() <= 1) {
                            ResultContainer.contacts_searchCityName = "全国";
                        } else {
                            ResultContainer.contacts_searchCityName = address[0];
                        }
                        ResultContainer.contacts_searchAddress = address[1];
                        action = 5;
                        toNavi(action);
                        return;
                    }
                }
            }
            finish();
            return;
        }
        if (scheme.equals("geo")) {
            // Matches lat,lon?q=lat,lon(name): for 0,0?q=31.2,121.5(Home) groups 3, 4 and 5 are
            // 31.2, 121.5 and Home, so data becomes 31.2,121.5,Home and is parsed below as a
            // point.
            Pattern mPattern = Pattern.compile("^(.*?),(.*?)\\?q=(.*?),(.*?)\\((.*?)\\)$");
            Matcher mMatcher = mPattern.matcher(data);
            if (mMatcher.find()) {
                data = mMatcher.group(3) + "," + mMatcher.group(4) + "," + mMatcher.group(5);
            } else {
                // split takes a regex, so the question mark is escaped; 0,0?q=Main Street becomes
                // a nationwide search for Main Street, while data without a non-empty query part
                // falls through unchanged as plain coordinates.
                String newStr = "\\?q=";
                String[] str = data.split(newStr);
                if (str.length > 1 && str[1].length() > 0) {
                    ResultContainer.contacts_searchCityName = "全国";
                    ResultContainer.contacts_searchAddress = str[1];
                    toNavi(5);
                    return;
                }
            }
        }
        if (scheme.equals("abcall")) {
            String phoneNum = data;
            Intent mIntent = null;
            mIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
            startActivity(mIntent);

            finish();
        } else {
            // Fields are read by position as latitude, longitude, name and address; an unknown
            // scheme keeps action 0 but is still parsed and sent to toNavi.
            String[] lotLatValue = data.split(",");
            if (scheme.equals("abgeo")) {
                action = 1;
            } else if (scheme.equals("abdest")) {
                action = 2;
            } else if (scheme.equals("abfavor")) {
                action = 3;
            } else if (scheme.equals("nav")) {
                action = 2;
                // nav data with three or more fields arrives reversed, so Park,116.4,39.9 becomes
                // lat 39.9, lon 116.4, name Park; the address is blanked and any fourth field is
                // dropped.
                if (lotLatValue.length > 2) {
                    String[] value = new String[4];
                    value[0] = lotLatValue[2];
                    value[1] = lotLatValue[1];
                    value[2] = lotLatValue[0];
                    value[3] = "";
                    lotLatValue = value;
                }
            } else if (scheme.equals("geo")) {
                action = 1;
                // geo data keeps its order but is cut to three fields plus an empty address, so a
                // name containing commas keeps only its first part.
                if (lotLatValue.length > 2) {
                    String[] value = new String[4];
                    value[0] = lotLatValue[0];
                    value[1] = lotLatValue[1];
                    value[2] = lotLatValue[2];
                    value[3] = "";
                    lotLatValue = value;
                }
            }
            poi = new POIObject();
            try {
                if (lotLatValue.length > 0) {
                    // Degrees are scaled by 100000 and the cast truncates toward zero: 39.909236
                    // becomes 3990923.
                    poi.setLat((int) (Double.parseDouble(lotLatValue[0]) * 100000));
                }
                if (lotLatValue.length > 1) {
                    poi.setLon((int) (Double.parseDouble(lotLatValue[1]) * 100000));
                }
                if (lotLatValue.length > 2) {
                    poi.setName(lotLatValue[2]);
                }
                if (lotLatValue.length > 3) {
                    poi.setAddress(lotLatValue[3]);
                }
            } catch (Exception e) {
                finish();
                return;
            }
            ResultContainer.mPOIObject = poi;

            toNavi(action);
        }
    }

    /**
     * Walks up to 10 running tasks and reuses the first whose top activity belongs to this
     * package, is not this class, and is found while ResultContainer.bNaviRunning is true;
     * otherwise it starts DisclaimerActivity. Either way the action goes in adaction and this
     * activity finishes.
     */
    private void toNavi(int action) {
        String pName = getPackageName();
        String aName = getClass().getName();

        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = manager.getRunningTasks(10);
        if (taskList != null && taskList.size() > 0) {
            for (int i = 0; i < taskList.size(); i++) {
                ActivityManager.RunningTaskInfo task = taskList.get(i);
                String topActivity = task.topActivity.getClassName();
                if (topActivity.startsWith(pName) && !topActivity.equals(aName)) {
                    // 已运行
                    if (ResultContainer.bNaviRunning) {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.ACTION_VIEW);
                        intent.setComponent(task.topActivity);
                        intent.putExtra("adaction", action);
                        startActivity(intent);
                        finish();
                        return;
                    }

                }
            }
        }
        // 尚未运行
        Intent intentMap = new Intent();
        intentMap.setClass(OutCallActivity.this, DisclaimerActivity.class);
        intentMap.putExtra("adaction", action);
        startActivity(intentMap);
        finish();
    }

    /**
     * Returns {city, street} from columns data7 and data4 of the first row where either passes
     * Utils.isStrAvail. It returns null when there are no rows, none qualify, or any step throws,
     * for example on a missing column whose index is -1. The cursor is closed in every case.
     */
    private String[] parseContact(Uri uri) {
        Cursor cursor = null;
        try {
            String where = null;
            cursor = getContentResolver().query(uri, null, where, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                // 街道地址列与城市列
                int PROJECTION_ADDRESS = cursor.getColumnIndex("data4");
                int PROJECTION_CITY = cursor.getColumnIndex("data7");
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    String address = cursor.getString(PROJECTION_ADDRESS);
                    String city = cursor.getString(PROJECTION_CITY);
                    if (Utils.isStrAvail(address) || Utils.isStrAvail(city)) {
                        return new String[]{city, address};
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    /**
     * Uses the same ten-task scan as toNavi and returns early only when bNaviRunning is set while
     * another activity of this app tops a task; otherwise it kills this app's process from a new
     * thread, ending every component in it.
     */
    private void exit() {
        String pName = getPackageName();
        String aName = getClass().getName();
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = manager.getRunningTasks(10);
        if (taskList != null && taskList.size() > 0) {
            for (int i = 0; i < taskList.size(); i++) {
                ActivityManager.RunningTaskInfo task = taskList.get(i);
                String topActivity = task.topActivity.getClassName();
                if (topActivity.startsWith(pName) && !topActivity.equals(aName)) {
                    if (ResultContainer.bNaviRunning) {
                        return;
                    }

                }
            }
        }
        // 退出App
        new Thread() {
            public void run() {
                try {
                    int pid = android.os.Process.myPid();
                    android.os.Process.killProcess(pid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
        return;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        exit();
    }
}
