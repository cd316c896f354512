/*
 * Supplies HttpHandler with fixed platform and product strings, the version from Configs, the tag
 * from MapTags and the IMEI and IMSI from ResultContainer. It also holds the server address and
 * path constants that callers combine into request URLs.
 */
package com.ellaza.android.net;

import android.content.Context;

import com.ellaza.android.location.MapTags;
import com.ellaza.android.navigation.Configs;
import com.ellaza.android.navigation.ResultContainer;

public class NaviHttpHandler extends HttpHandler {
	// 服务器地址
	public static final String SERVER_ADDRESS = "http://wireless.service.example/";
	
	// 检测数据更新
	public static final String UPDATE_ADDRESS_APP = "http://datamobile.service.example/map/android/update/getAppList.jsp?prj=";
	public static final String UPDATE_ADDRESS = "http://192.168.1.144:8080/android/getApk.jsp";
	// 检测数据更新
	public static final String CHECK_DATA_UPDATE_URL = "http://market.pay.service.example/app/?tp=100";
	
	// 上传首次使用
	public static final String UPLOAD_FIRSTTIME_URL = "http://admin.pay.service.example/mis/ActivationAction.do?method=addRecord&device_type=mobile";
	//验证软件是否有效
	public static final String CHECK_LICENSE_URL="http://home.service.example/app/?";
	
	/**
	 * Each path ends in '&' so query parameters can be appended directly.
	 */
	public static final String HOT_SEARCH = "search/?gb=02&";
	public static final String CELLID_LOCATION = "position/?gb=02&";
	public static final String DRIVER_SEARCH = "route/?gb=02&";
	public static final String BUS_SEARCH = "bus/?gb=02&";
	
	public static final String SEND_MMS_URL = SERVER_ADDRESS
			+ "space/?ch=UTF-8&tp=15_1";
	
	private static final String TASK_TAG = "NaviTask";
	private Context mContext;
	/**
	 * Uses the fixed task name for the parent task.
	 */
	public NaviHttpHandler(Context context) {
		this(TASK_TAG, context);
	}
	
	public NaviHttpHandler(String name, Context context) {
		super(name, context);
		this.mContext = context;
	}


	@Override
	public String getSoftVersion() {
		return Configs.MAPBAR_VERSION;
	}

	@Override
	public String getPlatform() {
		return "Android";
	}

	@Override
	public String getProduct() {
		return "Navi";
	}

	@Override
	public String getMapTag() {
		// setParameter calls this for every request and adds the maptag header only when the
		// result is non-blank.
		return MapTags.pop(mContext);
	}

	@Override
	public String getIMEI() {
		// Each call reads the current value, but the user-agent string keeps whatever was read
		// when it was first built.
		return ResultContainer.mHTTPIMEI;
	}

	@Override
	public String getIMSI() {
		return ResultContainer.mHTTPIMSI;
	}

}
