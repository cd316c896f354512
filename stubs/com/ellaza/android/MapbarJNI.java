// Stand-in for the native navigation engine (libmapbar via JNI), which cannot be had here: keeps what the
// app sets, computes distances, projections, cities, searches and straight-line routes over a small data
// set of its own (with a few traffic events, loaded while traffic is on, and a weather table), calls the
// map back where the engine would, hands a new intent to the running app on as the start would, draws
// nothing, plays nothing, and its licence answers always refuse.
package com.ellaza.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.ellaza.android.aitalk.MAitalkManager;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.navigation.DetailEditActivity;
import com.ellaza.android.navigation.LocMessageActivity;
import com.ellaza.android.navigation.MMapActivity;
import com.ellaza.android.navigation.ResultContainer;
import com.ellaza.android.navigation.datamodel.Weather_data;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Vector;
import java.util.zip.CRC32;

public class MapbarJNI {
	// country: index|defaultLanguage|geodetic|leftHand|name|dir|lon|lat|worldRoot|minLon|minLat|maxLon|maxLat
	private static final String[] COUNTRIES = {
		"0|0|0|0|中国|cn|11639118|3990675|0|7300000|1800000|13500000|5400000",
		"1|0|0|1|新加坡|sg|10385190|129040|100|10360000|115000|10410000|148000" };
	// languages of each country: index:type:name
	private static final String[][] LANGUAGES = { { "0:0:简体中文", "1:1:English" }, { "0:1:English", "1:0:简体中文" } };
	// world tree: id|parent|lon|lat|name|english name|data file (cities have a data file)
	private static final String[] WORLD = {
		"0|-1|11639118|3990675|中国|China|", "1|0|11639118|3990675|全国|All China|",
		"2|0|11639118|3990675|北京市|Beijing|beijing", "3|0|12147370|3123040|上海市|Shanghai|shanghai",
		"4|0|11326400|2312900|广东省|Guangdong|", "5|4|11326400|2312900|广州市|Guangzhou|guangzhou",
		"6|4|11405800|2254300|深圳市|Shenzhen|shenzhen", "7|0|11879600|3206000|江苏省|Jiangsu|",
		"8|7|11879600|3206000|南京市|Nanjing|nanjing", "9|7|12062000|3131000|苏州市|Suzhou|suzhou",
		"100|-1|10385190|129040|新加坡|Singapore|", "101|100|10385190|129040|新加坡|Singapore|singapore" };
	// POI types: code|parent code|name|english name (a parent code of 0 marks a top-level category)
	private static final String[] TYPES = {
		"1000|0|餐饮|Food", "1010|1000|中餐|Chinese food", "1020|1000|快餐|Fast food",
		"2000|0|住宿|Lodging", "2010|2000|宾馆酒店|Hotel",
		"3000|0|汽车服务|Car service", "3010|3000|加油站|Gas station", "3020|3000|停车场|Parking",
		"4000|0|医疗|Medical", "4010|4000|医院|Hospital",
		"5000|0|交通设施|Transport", "5010|5000|火车站|Railway station", "5020|5000|机场|Airport",
		"5030|5000|路口|Crossing",
		"6000|0|购物|Shopping", "6010|6000|商场|Mall", "7000|0|旅游景点|Sights", "7010|7000|风景名胜|Scenic spot" };
	// POIs: type|lon|lat|name|address|phone|initials
	private static final String[] POIS = {
		"7010|11639750|3990870|天安门|北京市东城区东长安街|010-00000101|tam",
		"5010|11642700|3990300|北京站|北京市东城区毛家湾胡同甲13号|010-00000102|bjz",
		"5010|11632200|3989500|北京西站|北京市丰台区莲花池东路118号|010-00000103|bjxz",
		"6010|11641100|3991400|王府井百货大楼|北京市东城区王府井大街255号|010-00000104|wfjbhdl",
		"1010|11639800|3989700|全聚德烤鸭店|北京市东城区前门大街30号|010-00000105|qjdkyd",
		"4010|11641800|3991300|北京协和医院|北京市东城区帅府园1号|010-00000106|bjxhyy",
		"3010|11643700|3990700|中国石化建国门加油站|北京市东城区建国门内大街|010-00000107|zgshjgmjyz",
		"2010|11640800|3990900|北京饭店|北京市东城区东长安街33号|010-00000108|bjfd",
		"1020|11641300|3991000|麦当劳王府井店|北京市东城区王府井大街|010-00000109|mdlwfjd",
		"3020|11640300|3990600|东长安街停车场|北京市东城区东长安街|010-00000110|dcajtcc",
		"5030|11641050|3990830|东长安街与王府井大街交叉口|北京市东城区||dcajywfjdjjck",
		"5020|11660600|4007900|北京首都国际机场|北京市顺义区|010-00000111|bjsdgjjc",
		"5010|12145500|3124900|上海火车站|上海市静安区秣陵路303号|021-00000201|shhcz",
		"7010|12149950|3123970|东方明珠|上海市浦东新区世纪大道1号|021-00000202|dfmz",
		"6010|12147700|3123700|南京路步行街|上海市黄浦区南京东路|021-00000203|njlbxj",
		"2010|12148800|3124000|和平饭店|上海市黄浦区南京东路20号|021-00000204|hpfd",
		"5030|12148000|3123500|南京东路与河南中路交叉口|上海市黄浦区||njdlyhnzljck",
		"5010|11325700|2314900|广州火车站|广州市越秀区环市西路159号|020-00000301|gzhcz",
		"7010|11332400|2310600|广州塔|广州市海珠区阅江西路222号|020-00000302|gzt",
		"1010|11326500|2312600|陶陶居|广州市荔湾区第十甫路20号|020-00000303|ttj",
		"5010|11411800|2253200|深圳站|深圳市罗湖区建设路1003号|0755-00000401|szz",
		"7010|11397300|2254000|世界之窗|深圳市南山区深南大道9037号|0755-00000402|sjzc",
		"5010|11879700|3210600|南京站|南京市玄武区龙蟠路111号|025-00000501|njz",
		"7010|11878800|3202000|夫子庙|南京市秦淮区贡院街|025-00000502|fzm",
		"5010|12061000|3132900|苏州站|苏州市姑苏区苏站路|0512-00000601|szz",
		"7010|12062800|3132500|拙政园|苏州市姑苏区东北街178号|0512-00000602|zzy",
		"2010|10386100|128300|滨海湾金沙酒店|10 Bayfront Avenue|65-00000701|bhwjsjd",
		"5020|10398900|135900|樟宜机场|Airport Boulevard|65-00000702|zyjc" };
	// metres shown by the 35-pixel scale bar at zoom levels 0 (closest) .. 11
	private static final int[] SCALES = { 10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 20000, 50000, 200000 };
	private static final int SCALE_BAR_PX = 35;
	private static final int MAX_ROUTE_POINTS = 5; // origin, 3 via points, destination
	private static final int ROUTE_KMH = 50;
	// traffic events: road|type (tmc_type and tmc_speed index)|length in metres|zoom|centre lon|centre lat
	private static final String[] TMC_EVENTS = {
		"东长安街|3|1200|3|11640500|3990750", "王府井大街|2|600|2|11641100|3991300", "莲花池东路|1|900|3|11632500|3989600",
		"南京东路|3|800|2|12147700|3123700", "世纪大道|2|1500|4|12150600|3123300" };
	private static final String TMC_URL = "tmc";
	private static final int TMC_REQUEST = 1;
	// weather: city id (WORLD)|state|temperature|wind|UV index
	private static final String[] WEATHER = { "2|晴|-6~4℃|北风3级|弱", "3|多云|3~9℃|东北风2级|中等",
		"5|小雨|14~20℃|南风2级|弱", "6|晴|16~23℃|东风2级|强", "8|阴|0~7℃|西北风3级|弱", "9|多云|1~8℃|北风2级|弱" };

	private static MapbarJNI sInstance;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Context mContext;
	private MSubActivity mSubActivity;
	private MMapActivity mMapActivity;
	private MAitalkManager mAitalkManager;
	private int mWidth, mHeight, mOffsetX, mOffsetY;
	private int mCountry = 0, mLanguageType = 0;
	private int mCenterX = 11639118, mCenterY = 3990675, mZoom = 4, mRotate = 0, mElevation = 50;
	private boolean mRunning = true, mSound = true, mRecording = false, mRunBackGround = false;
	private int mPoiTypeId = 0, mPoiTypeOffset = 1, mNearbyTypeId = 0, mNearbyTypeOffset = 1;
	private final ArrayList<POIObject> mUseful = new ArrayList<POIObject>();
	private final ArrayList<POIObject> mHistory = new ArrayList<POIObject>();
	private final ArrayList<POIObject> mFavorite = new ArrayList<POIObject>();
	private int mNextUserId = 1;
	private final ArrayList<TrackInfo> mTracks = new ArrayList<TrackInfo>();
	private final ArrayList<Point> mTrackPoints = new ArrayList<Point>();
	private long mTrackStart;
	private final ArrayList<POIObject> mRoutePoints = new ArrayList<POIObject>();
	private int[] mRouteLegs; // leg lengths in metres of the current route, null without a route
	private final ArrayList<POIObject> mRouted = new ArrayList<POIObject>(); // the points mRouteLegs were computed over
	private int mRouteTotal;
	private boolean mSimPaused;
	private final ArrayList<String[]> mTmc = new ArrayList<String[]>(); // traffic events loaded, empty while traffic is off
	private int mSimDistance, mSimSpeed = 100;

	public static synchronized MapbarJNI getInstance(Context ctx) {
		if (sInstance == null) {
			sInstance = new MapbarJNI();
			MediaPlayerHandle.getInstance().setMapbarJNI(sInstance);
		}
		if (sInstance.mContext == null && ctx != null) {
			sInstance.mContext = ctx.getApplicationContext();
		}
		return sInstance;
	}

	// ---- built the way a native caller builds them: private constructors and adders
	private static Object make(Class<?> c, Object... args) {
		try {
			for (Constructor<?> k : c.getDeclaredConstructors()) {
				if (k.getParameterTypes().length == args.length) {
					k.setAccessible(true);
					return k.newInstance(args);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		throw new RuntimeException("no constructor " + c);
	}

	private static void call(Object o, String name, Object... args) {
		try {
			for (Method m : o.getClass().getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
					m.setAccessible(true);
					m.invoke(o, args);
					return;
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		throw new RuntimeException("no method " + name);
	}

	private static POIObject poi(int type, int lon, int lat, int naviLon, int naviLat, String name, String address,
			String phone, int favId, String region, String detail) {
		return (POIObject) make(POIObject.class, type, lon, lat, naviLon, naviLat, name, address, phone, favId, region,
				detail);
	}

	private static POIObject copy(POIObject p) {
		return POIObject.clonePOI(p);
	}

	private static String[] fields(String row) {
		return row.split("\\|", -1);
	}

	private static int parseInt(String s) {
		return Integer.parseInt(s);
	}

	// ---- lifecycle, licence, device
	public synchronized int init(Object unused, int w, int h, String dataPath, int countryId, int languageIndex) {
		mWidth = w;
		mHeight = h;
		if (countryId >= 0 && countryId < COUNTRIES.length) {
			setCurrentCountry(countryId);
		}
		String[] langs = LANGUAGES[mCountry];
		if (languageIndex >= 0 && languageIndex < langs.length) {
			mLanguageType = parseInt(langs[languageIndex].split(":")[1]);
		}
		// no licence can be found here: 105 while the map data is missing, else "no valid licence"
		return new File(dataPath == null ? "" : dataPath, "packet.dat").exists() ? 104 : 105;
	}

	public int checkLicense() {
		return 104;
	}

	public boolean registerLicense(String cdkey, String license) {
		return false;
	}

	public String getDeviceId() {
		return getIMEI();
	}

	public String getIMEI() {
		String id = mContext == null ? null
				: Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null || id.length() == 0 ? "000000000000000" : id;
	}

	public void destroyApp() {
		if (mSubActivity != null) mSubActivity.finish();
		if (mMapActivity != null) mMapActivity.finish();
	}

	public synchronized void setRuning(boolean running) {
		mRunning = running;
	}

	// hands a new intent to the running app on as DisclaimerActivity's start does: true when its screen is to finish
	public boolean isOnNewIntentFinish(Intent intent, Activity activity) {
		if (intent == null) return false;
		int action = intent.getBooleanExtra("showSmsList", false) ? 4 : intent.getIntExtra("adaction", 0);
		Intent to = new Intent();
		if (action == 1 || action == 2 || action == 5) {
			to.setClass(activity, MMapActivity.class).putExtra("ACTION_FLAG", action == 1 ? 3 : action == 2 ? 1 : 21);
		} else if (action == 3) {
			to.setClass(activity, DetailEditActivity.class).putExtra("FROM_WHERE", 1).putExtra("ACTION_FLAG", 1);
		} else if (action == 4) {
			to.setClass(activity, LocMessageActivity.class).putExtra("FROM_WHERE", 1);
		} else {
			return false;
		}
		activity.startActivity(to);
		return true;
	}

	public synchronized void setMSubActivity(MSubActivity a) {
		mSubActivity = a;
	}

	public synchronized void setMapActivity(MMapActivity a) {
		mMapActivity = a;
	}

	// ---- map view and projection (the map image stays blank)
	public synchronized void initMap(int[] buf, int w, int h) {
		mWidth = w;
		mHeight = h;
	}

	public int getMapBuffer() {
		return 1;
	}

	public synchronized void resetSize(int w, int h) {
		mWidth = w;
		mHeight = h;
	}

	public synchronized void setViewOffset(int dx, int dy) {
		mOffsetX = dx;
		mOffsetY = dy;
	}

	public void setAntialised(boolean b) {
	}

	public synchronized Point getCursorPoint() {
		return new Point(mCenterX, mCenterY);
	}

	public synchronized void setCenter(int lon, int lat) {
		mCenterX = lon;
		mCenterY = lat;
	}

	public void setCenterToCursor(int lon, int lat) {
		setCenter(lon, lat);
	}

	public synchronized void setZoomLevel(int level) {
		mZoom = Math.max(0, Math.min(SCALES.length - 1, level));
	}

	public synchronized int getZoomLevel() {
		return mZoom;
	}

	public synchronized int getScale() {
		return SCALES[mZoom];
	}

	public void setScale(int factor) {
	}

	public synchronized int caluScaleLevel(int left, int top, int right, int bottom) {
		int lat = (top + bottom) / 2;
		int wm = distance(left, lat, right, lat), hm = distance(left, top, left, bottom);
		for (int z = 0; z < SCALES.length; z++) {
			double px = (double) SCALES[z] / SCALE_BAR_PX;
			if (wm / px <= width() * 0.9 && hm / px <= height() * 0.9) return z;
		}
		return SCALES.length - 1;
	}

	public synchronized void setRotate(int deg) {
		mRotate = deg >= 0 && deg <= 360 ? deg : ((deg % 360) + 360) % 360;
	}

	public void setRotateWithInertia(int deg) {
		setRotate(deg);
	}

	public synchronized int getRotate() {
		return mRotate;
	}

	public void enable3D(boolean b) {
	}

	public synchronized void setElevation(int deg) {
		mElevation = deg;
	}

	public synchronized int getElevation() {
		return mElevation;
	}

	public int getSkyHeight() {
		return 0;
	}

	public void setDayNightMode(int mode) {
	}

	public void setAutoScale(boolean b) {
	}

	private int width() {
		return mWidth > 0 ? mWidth : 480;
	}

	private int height() {
		return mHeight > 0 ? mHeight : 800;
	}

	// metres per 1/100000 degree east and north at the map centre
	private double metresPerUnitEast() {
		return 1.1132 * Math.cos(Math.toRadians(mCenterY / 1e5));
	}

	public synchronized Point toImagePoint(int lon, int lat) {
		double ppm = (double) SCALE_BAR_PX / SCALES[mZoom], a = Math.toRadians(mRotate);
		double dx = (lon - mCenterX) * metresPerUnitEast() * ppm, dy = -(lat - mCenterY) * 1.1132 * ppm;
		double rx = dx * Math.cos(a) - dy * Math.sin(a), ry = dx * Math.sin(a) + dy * Math.cos(a);
		return new Point((int) Math.round(width() / 2 + mOffsetX + rx), (int) Math.round(height() / 2 + mOffsetY + ry));
	}

	public Point getImagePoint(Point p) {
		return toImagePoint(p.x, p.y);
	}

	public synchronized Point toMapPoint(int x, int y) {
		double mpp = (double) SCALES[mZoom] / SCALE_BAR_PX, a = Math.toRadians(mRotate);
		double rx = x - width() / 2 - mOffsetX, ry = y - height() / 2 - mOffsetY;
		double dx = rx * Math.cos(a) + ry * Math.sin(a), dy = -rx * Math.sin(a) + ry * Math.cos(a);
		return new Point((int) Math.round(mCenterX + dx * mpp / metresPerUnitEast()), (int) Math.round(mCenterY - dy * mpp / 1.1132));
	}

	public Point to2DMapPoint(int x, int y) {
		return toMapPoint(x, y);
	}

	public Point to2DMapPoint2(int x, int y) {
		return toMapPoint(x, y);
	}

	public void initExpandViewSize(int w, int h) {
	}

	public void showExpandView(boolean show, int x, int y) {
	}

	public void showRoute(boolean b) {
	}

	public void viewRoute() {
	}

	public void showTrack(String file) {
	}

	public void showBusLine(int index) {
	}

	public void setBubbleStyleRoadName() {
	}

	public void setTrafficDirection(boolean leftHand) {
	}

	public void setMonitorenable(boolean b) {
	}

	// ---- geography
	public int distance(int lon1, int lat1, int lon2, int lat2) {
		if (lon1 == lon2 && lat1 == lat2) return 0;
		double p1 = Math.toRadians(lat1 / 1e5), p2 = Math.toRadians(lat2 / 1e5);
		double dp = p2 - p1, dl = Math.toRadians((lon2 - lon1) / 1e5);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
	}

	private static String[] world(int id) {
		for (String row : WORLD) {
			String[] w = fields(row);
			if (parseInt(w[0]) == id) return w;
		}
		return null;
	}

	private static boolean inCountry(int country, int lon, int lat) {
		String[] c = fields(COUNTRIES[country]);
		return lon >= parseInt(c[9]) && lat >= parseInt(c[10]) && lon <= parseInt(c[11]) && lat <= parseInt(c[12]);
	}

	private static int countryOfNode(String[] w) {
		while (parseInt(w[1]) != -1) w = world(parseInt(w[1]));
		for (int c = 0; c < COUNTRIES.length; c++) {
			if (parseInt(fields(COUNTRIES[c])[8]) == parseInt(w[0])) return c;
		}
		return -1;
	}

	// nearest city (a node with a data file) of the given country, -1 outside it
	private static int cityOf(int country, int lon, int lat) {
		if (!inCountry(country, lon, lat)) return -1;
		int best = -1;
		double bestD = Double.MAX_VALUE;
		for (String row : WORLD) {
			String[] w = fields(row);
			if (w[6].length() == 0 || countryOfNode(w) != country) continue;
			double dx = (parseInt(w[2]) - lon) * Math.cos(Math.toRadians(lat / 1e5)), dy = parseInt(w[3]) - lat;
			if (dx * dx + dy * dy < bestD) {
				bestD = dx * dx + dy * dy;
				best = parseInt(w[0]);
			}
		}
		return best;
	}

	private String nodeName(String[] w) {
		return mLanguageType == 1 ? w[5] : w[4];
	}

	public synchronized int getCityIDByPoint(int lon, int lat) {
		return cityOf(mCountry, lon, lat);
	}

	public synchronized String getCityNameByCityId(int cityId) {
		String[] w = world(cityId);
		return w == null ? null : nodeName(w);
	}

	public String getCityNameById(int cityId) {
		return getCityNameByCityId(cityId);
	}

	public Point getCityCenterPointById(int cityId) {
		String[] w = world(cityId);
		return w == null ? new Point(0, 0) : new Point(parseInt(w[2]), parseInt(w[3]));
	}

	public synchronized String getCompleteRegionName(int lon, int lat, int zoom) {
		String[] w = world(cityOf(mCountry, lon, lat));
		if (w == null) return null;
		String[] parent = world(parseInt(w[1]));
		return (parent != null && parseInt(parent[1]) != -1 ? nodeName(parent) : "") + nodeName(w);
	}

	public String getRoadNamebyLoc(int lon, int lat, int angle) {
		return null;
	}

	public synchronized boolean isAvailPoint(int lon, int lat) {
		return cityOf(mCountry, lon, lat) != -1;
	}

	public Point gpsToMapPoint(int lon, int lat) {
		return new Point(lon, lat);
	}

	public SegmentGrabInfo getSegmentGrabInfo(int lon, int lat) {
		return null;
	}

	public CountryContainer getCountryContainer() {
		CountryContainer cc = (CountryContainer) make(CountryContainer.class);
		for (String row : COUNTRIES) {
			String[] c = fields(row);
			call(cc, "addItem", parseInt(c[0]), parseInt(c[1]), parseInt(c[2]), "1".equals(c[3]), c[4], c[5], parseInt(c[6]), parseInt(c[7]));
		}
		return cc;
	}

	public synchronized int getCurrentCountryIndex() {
		return mCountry;
	}

	public synchronized boolean setCurrentCountry(int id) {
		if (id < 0 || id >= COUNTRIES.length) return false;
		mCountry = id;
		String[] c = fields(COUNTRIES[id]);
		mCenterX = parseInt(c[6]);
		mCenterY = parseInt(c[7]);
		return true;
	}

	public boolean checkCountryData(int id) {
		return id >= 0 && id < COUNTRIES.length;
	}

	public String getCountryDir(int id) {
		return id >= 0 && id < COUNTRIES.length ? fields(COUNTRIES[id])[5] : null;
	}

	public CountryInfo getCountryInfoByPoint(int lon, int lat) {
		for (int c = 0; c < COUNTRIES.length; c++) {
			if (inCountry(c, lon, lat)) return getCountryContainer().getCountryInfo(c);
		}
		return null;
	}

	public synchronized LanguageContainer getLanguage() {
		LanguageContainer lc = (LanguageContainer) make(LanguageContainer.class);
		for (String l : LANGUAGES[mCountry]) {
			String[] p = l.split(":");
			call(lc, "addItem", parseInt(p[0]), parseInt(p[1]), p[2]);
		}
		return lc;
	}

	public synchronized void setLanguage(int type) {
		mLanguageType = type;
	}

	public synchronized int getWorldRoot() {
		return parseInt(fields(COUNTRIES[mCountry])[8]);
	}

	private static ArrayList<Integer> children(int node) {
		ArrayList<Integer> r = new ArrayList<Integer>();
		for (String row : WORLD) {
			String[] w = fields(row);
			if (parseInt(w[1]) == node) r.add(parseInt(w[0]));
		}
		return r;
	}

	public int getWorldFirstChild(int node) {
		ArrayList<Integer> c = children(node);
		return c.isEmpty() ? -1 : c.get(0);
	}

	public int worldMoveNext(int node) {
		String[] w = world(node);
		if (w == null) return -1;
		ArrayList<Integer> c = children(parseInt(w[1]));
		int k = c.indexOf(node);
		return k + 1 < c.size() ? c.get(k + 1) : -1;
	}

	public synchronized CityContainer getWorldManager(int node) {
		CityContainer cc = (CityContainer) make(CityContainer.class);
		for (int id : children(node)) {
			String[] w = world(id);
			if (w[6].length() == 0) {
				call(cc, "addItem", id, nodeName(w));
			} else {
				call(cc, "addItemElse", id, parseInt(w[2]), parseInt(w[3]), nodeName(w));
			}
		}
		return cc;
	}

	public CityContainer getWorldItem(int node, String name) {
		return getWorldManager(node);
	}

	public String getWorldFileName(int node) {
		String[] w = world(node);
		return w == null || w[6].length() == 0 ? null : w[6];
	}

	public boolean checkWorldDataByFile(String file) {
		return true;
	}

	// ---- POI types and search
	private String typeName(String[] t) {
		return mLanguageType == 1 ? t[3] : t[2];
	}

	private static int span(int code) {
		for (String row : TYPES) {
			String[] t = fields(row);
			if (parseInt(t[1]) == code) return 1000;
		}
		return 1;
	}

	public synchronized PoiTypeObject getBigPoiType(boolean normal) {
		PoiTypeObject o = (PoiTypeObject) make(PoiTypeObject.class, 0);
		if (normal) o.addItem(mLanguageType == 1 ? "All types" : "全部类型", 0, 0, 1);
		for (String row : TYPES) {
			String[] t = fields(row);
			if (parseInt(t[1]) == 0) o.addItem(typeName(t), parseInt(t[0]), parseInt(t[0]), span(parseInt(t[0])));
		}
		return o;
	}

	public synchronized PoiTypeObject getSmallPoiType(int big, int forFavorite) {
		PoiTypeObject o = (PoiTypeObject) make(PoiTypeObject.class, 0);
		for (String row : TYPES) {
			String[] t = fields(row);
			if (parseInt(t[1]) == big && big != 0) o.addItem(typeName(t), parseInt(t[0]), parseInt(t[0]), 1);
		}
		return o;
	}

	public synchronized String getTypeNameById(int typeId) {
		for (String row : TYPES) {
			String[] t = fields(row);
			if (parseInt(t[0]) == typeId) return typeName(t);
		}
		return "";
	}

	public synchronized void setPoiType(int typeId, int offset) {
		mPoiTypeId = typeId;
		mPoiTypeOffset = offset;
	}

	public synchronized void setSingleNearbyPoiType(int a, int b) {
		mNearbyTypeId = a;
		mNearbyTypeOffset = b;
	}

	private static boolean typeMatch(int code, int typeId, int offset) {
		return typeId <= 0 || (code >= typeId && code < typeId + Math.max(offset, 1));
	}

	// keyword match: mode 0 name, 1 phone number, 2 name initials
	private static boolean keyMatch(String[] p, String key, int mode) {
		if (key == null || key.trim().length() == 0) return true;
		key = key.trim();
		if (mode == 1) return p[5].contains(key);
		if (mode == 2) return p[6].contains(key.toLowerCase());
		return p[3].contains(key);
	}

	// like the engine: no result for nothing found
	private SearchResult result(ArrayList<String[]> found, int start, int count) {
		if (found.isEmpty()) return null;
		SearchResult sr = (SearchResult) make(SearchResult.class, found.size());
		for (int k = Math.max(start, 0); k < found.size() && k < start + count; k++) {
			String[] p = found.get(k);
			int lon = parseInt(p[1]), lat = parseInt(p[2]);
			call(sr, "addItem", parseInt(p[0]), lon, lat, lon, lat, p[3], p[4], p[5], 0,
					getCompleteRegionName(lon, lat, mZoom), getTypeNameById(parseInt(p[0])), "", "", "");
		}
		return sr;
	}

	private ArrayList<String[]> find(int cityId, String key, int mode, int typeId, int offset) {
		ArrayList<String[]> r = new ArrayList<String[]>();
		String[] city = world(cityId);
		boolean all = city == null || city[6].length() == 0;
		for (String row : POIS) {
			String[] p = fields(row);
			int c = cityOf(mCountry, parseInt(p[1]), parseInt(p[2]));
			if (c == -1 || (!all && c != cityId)) continue;
			if (typeMatch(parseInt(p[0]), typeId, offset) && keyMatch(p, key, mode)) r.add(p);
		}
		return r;
	}

	private void byDistance(ArrayList<String[]> l, final int lon, final int lat, int radius) {
		for (int k = l.size() - 1; k >= 0; k--) {
			if (distance(lon, lat, parseInt(l.get(k)[1]), parseInt(l.get(k)[2])) > radius) l.remove(k);
		}
		java.util.Collections.sort(l, new java.util.Comparator<String[]>() {
			public int compare(String[] a, String[] b) {
				return distance(lon, lat, parseInt(a[1]), parseInt(a[2])) - distance(lon, lat, parseInt(b[1]), parseInt(b[2]));
			}
		});
	}

	public synchronized SearchResult searchByKeyword(int cityId, int start, int count, String keyword, int mode) {
		return result(find(cityId, keyword, mode, mPoiTypeId, mPoiTypeOffset), start, count);
	}

	public synchronized SearchResult searchIntersection(int cityId, int start, int count, String keyword, int mode) {
		ArrayList<String[]> r = find(cityId, null, 0, 5030, 1);
		String[] parts = keyword == null ? new String[0] : keyword.trim().split("[\\s,，/&与和]+");
		for (int k = r.size() - 1; k >= 0; k--) {
			for (String part : parts) {
				if (!r.get(k)[3].contains(part)) {
					r.remove(k);
					break;
				}
			}
		}
		return result(r, start, count);
	}

	public synchronized SearchResult searchNearby(int cityId, int radius, int lon, int lat, int a, int b) {
		ArrayList<String[]> r = find(-1, null, 0, mNearbyTypeId, mNearbyTypeOffset);
		byDistance(r, lon, lat, radius);
		return result(r, 0, r.size());
	}

	public synchronized SearchResult searchNearbyKeyword(int radius, int lon, int lat, int start, int count, int a,
			String keyword) {
		ArrayList<String[]> r = find(-1, keyword, 0, mPoiTypeId, mPoiTypeOffset);
		byDistance(r, lon, lat, radius);
		return result(r, start, count);
	}

	// ---- user data: useful addresses (favID = slot), history and favourites (favID = own id)
	public synchronized int getUseFulAddrCount() {
		return mUseful.size();
	}

	public synchronized void addUseFulAddrItem(int lon, int lat, int naviLon, int naviLat, int type, String name,
			String address, String phone, String detail) {
		mUseful.add(poi(type, lon, lat, naviLon, naviLat, name, address, phone, mUseful.size(), "", detail));
	}

	public synchronized POIObject getUseFulAddrItem(int index) {
		return index >= 0 && index < mUseful.size() ? copy(mUseful.get(index)) : null;
	}

	public synchronized boolean updateUseFulAddrItem(int favId, int lon, int lat, int naviLon, int naviLat, int type,
			String name, String address, String phone, String detail) {
		if (favId < 0 || favId >= mUseful.size()) return false;
		mUseful.set(favId, poi(type, lon, lat, naviLon, naviLat, name, address, phone, favId, "", detail));
		return true;
	}

	public synchronized void clearUseFulAddrAllItems() {
		mUseful.clear();
	}

	public synchronized void addHistory(int lon, int lat, int naviLon, int naviLat, int type, String name,
			String address, String phone, String regionName) {
		mHistory.add(0, poi(type, lon, lat, naviLon, naviLat, name, address, phone, mNextUserId++, regionName, ""));
	}

	private static SearchResult list(ArrayList<POIObject> l) {
		Vector<POIObject> v = new Vector<POIObject>();
		for (POIObject p : l) v.add(copy(p));
		return new SearchResult(v.size(), v);
	}

	private static void remove(ArrayList<POIObject> l, int favId) {
		for (int k = 0; k < l.size(); k++) {
			if (l.get(k).getFavID() == favId) {
				l.remove(k);
				return;
			}
		}
	}

	public synchronized SearchResult getHistory() {
		return list(mHistory);
	}

	public synchronized void removeHistoryItem(int favId) {
		remove(mHistory, favId);
	}

	public synchronized SearchResult getFavorite() {
		return list(mFavorite);
	}

	// adds a favourite for the favourite screens (same shape as the useful-address adder); returns the new id
	public synchronized int addFavorite(int lon, int lat, int naviLon, int naviLat, int type, String name,
			String address, String phone, String detail) {
		mFavorite.add(0, poi(type, lon, lat, naviLon, naviLat, name, address, phone, mNextUserId, "", detail));
		return mNextUserId++;
	}

	public synchronized void removeFavorite(int favId) {
		remove(mFavorite, favId);
	}

	// ---- routing (straight legs between the route points) and guidance
	private static POIObject routePoint(int lon, int lat, String name) {
		return poi(0, lon, lat, lon, lat, name, "", "", 0, "", "");
	}

	public synchronized void setRouteOrigDest(int oLon, int oLat, String oName, int dLon, int dLat, String dName) {
		mRoutePoints.clear();
		mRoutePoints.add(routePoint(oLon, oLat, oName));
		mRoutePoints.add(routePoint(dLon, dLat, dName));
	}

	public synchronized void updateRoutePoint(int index, int lon, int lat, String name) {
		if (index >= 0 && index < mRoutePoints.size()) mRoutePoints.set(index, routePoint(lon, lat, name));
	}

	public synchronized void addRouteViapoint(int lon, int lat, String name) {
		if (mRoutePoints.size() >= 2 && !isViapointFull()) {
			mRoutePoints.add(mRoutePoints.size() - 1, routePoint(lon, lat, name));
		}
	}

	public synchronized void removeRouteViapoint(int index) {
		if (index > 0 && index < mRoutePoints.size() - 1) mRoutePoints.remove(index);
	}

	public synchronized boolean isViapointFull() {
		return mRoutePoints.size() >= MAX_ROUTE_POINTS;
	}

	public synchronized int getDestinationNum() {
		return mRoutePoints.size();
	}

	public synchronized POIObject getRoutePoint(int index) {
		return index >= 0 && index < mRoutePoints.size() ? copy(mRoutePoints.get(index)) : null;
	}

	// computes the route over the set points, then reports it to the map screen on the UI thread:
	// 3 after a point change the map is waiting for, 1 for a plain (re)calculation, 4 on failure
	public void startRoute(int routeType, int flags) {
		boolean ok;
		synchronized (this) {
			ok = mRoutePoints.size() >= 2;
			for (POIObject p : mRoutePoints) {
				ok &= p.getLon() != 0 && p.getLat() != 0;
			}
			if (ok) {
				mRouteLegs = new int[mRoutePoints.size() - 1];
				mRouteTotal = 0;
				for (int k = 0; k < mRouteLegs.length; k++) {
					POIObject a = mRoutePoints.get(k), b = mRoutePoints.get(k + 1);
					mRouteLegs[k] = distance(a.getLon(), a.getLat(), b.getLon(), b.getLat());
					mRouteTotal += mRouteLegs[k];
				}
				mSimDistance = 0;
				mRouted.clear();
				mRouted.addAll(mRoutePoints);
			}
		}
		final int type = !ok ? 4 : ResultContainer.tmpPoiAction != -1 ? 3 : 1;
		mHandler.post(new Runnable() {
			public void run() {
				MMapActivity map = mMapActivity;
				if (map != null) map.sumRouteFromNav(type);
			}
		});
	}

	private int routeTime(int metres) {
		return metres * 36 / (ROUTE_KMH * 10);
	}

	public synchronized RouteResultEx getCurrentRoute() {
		if (mRouteLegs == null) return null;
		POIObject s = mRouted.get(0), e = mRouted.get(mRouted.size() - 1);
		RouteResultEx r = (RouteResultEx) make(RouteResultEx.class, mRouteTotal, routeTime(mRouteTotal), s.getLon(),
				s.getLat(), s.getName(), e.getLon(), e.getLat(), e.getName(), mRouteLegs[0], 1);
		int d = 0;
		for (int k = 1; k < mRouted.size() - 1; k++) {
			d += mRouteLegs[k - 1];
			call(r, "addWayPoint", mRouted.get(k).getLon(), mRouted.get(k).getLat(), d, k - 1);
		}
		return r;
	}

	public synchronized RouteInfo getRouteInfo(int mode) {
		if (mRouteLegs == null) return null;
		RouteInfo ri = (RouteInfo) make(RouteInfo.class, 0, mRouteTotal, routeTime(mRouteTotal));
		for (int k = 0; mode == 1 && k < mRouteLegs.length; k++) {
			POIObject b = mRouted.get(k + 1);
			String name = com.ellaza.android.tools.Utils.formatStr(b.getName());
			boolean last = k == mRouteLegs.length - 1;
			call(ri, "addItem", k, 1, (mLanguageType == 1 ? "To " : "前往") + name,
					mLanguageType == 1 ? (last ? "Arrive" : "Via") : (last ? "到达终点" : "经过途经点"), mRouteLegs[k],
					b.getLon(), b.getLat());
		}
		return ri;
	}

	public synchronized MRect getRouteBound() {
		MRect r = new MRect();
		if (mRouted.isEmpty()) return r;
		r.mLeft = r.mBottom = Integer.MAX_VALUE;
		r.mRight = r.mTop = Integer.MIN_VALUE;
		for (POIObject p : mRouted) {
			r.mLeft = Math.min(r.mLeft, p.getLon());
			r.mRight = Math.max(r.mRight, p.getLon());
			r.mBottom = Math.min(r.mBottom, p.getLat());
			r.mTop = Math.max(r.mTop, p.getLat());
		}
		return r;
	}

	public synchronized boolean removeCurrentRoute() {
		boolean had = mRouteLegs != null || !mRoutePoints.isEmpty();
		mRouteLegs = null;
		mRoutePoints.clear();
		mRouted.clear();
		mSimDistance = 0;
		return had;
	}

	public void clearAllAvoidance() {
	}

	// guidance record for a car that has travelled d metres along the current route
	private NaviRealtimeData naviAt(int d, int deviation) {
		d = Math.max(0, Math.min(mRouteTotal, d));
		int k = 0, before = 0;
		while (k < mRouteLegs.length - 1 && before + mRouteLegs[k] < d) {
			before += mRouteLegs[k++];
		}
		POIObject a = mRouted.get(k), b = mRouted.get(k + 1);
		double t = mRouteLegs[k] == 0 ? 1 : (double) (d - before) / mRouteLegs[k];
		int x = (int) Math.round(a.getLon() + (b.getLon() - a.getLon()) * t);
		int y = (int) Math.round(a.getLat() + (b.getLat() - a.getLat()) * t);
		double bearing = Math.toDegrees(Math.atan2((b.getLon() - a.getLon()) * Math.cos(Math.toRadians(y / 1e5)),
				b.getLat() - a.getLat()));
		int ori = ((int) Math.round(bearing) + 90 + 720) % 360;
		NaviRealtimeData n = (NaviRealtimeData) make(NaviRealtimeData.class, x, y, ori, ori * 256 / 360, ROUTE_KMH,
				ROUTE_KMH * 128, "", 0, mRouteTotal, d, mRouteLegs[k], mRouteLegs.length - k, deviation, false);
		call(n, "addTurnInfo", k, b.getName(), 0, mRouteLegs[k], before + mRouteLegs[k] - d, 0, 1, k, 0, 0, 0, 0);
		return n;
	}

	public synchronized NaviRealtimeData stepRealTimeNavi() {
		int lon = GpsInfo.mLongitude, lat = GpsInfo.mLatitude;
		if (mRecording && lon != 0 && lat != 0) mTrackPoints.add(new Point(lon, lat));
		if (mRouteLegs == null) {
			NaviRealtimeData n = new NaviRealtimeData();
			n.carPos = new Point(lon, lat);
			n.carOri = (GpsInfo.mBearing + 90) % 360;
			n.speed = (int) (GpsInfo.mSpeed * 3.6f);
			return n;
		}
		// project the fix on the nearest leg
		int bestD = 0, before = 0;
		double best = Double.MAX_VALUE, c = Math.cos(Math.toRadians(lat / 1e5));
		for (int k = 0; k < mRouteLegs.length; k++) {
			POIObject a = mRouted.get(k), b = mRouted.get(k + 1);
			double vx = (b.getLon() - a.getLon()) * c, vy = b.getLat() - a.getLat();
			double wx = (lon - a.getLon()) * c, wy = lat - a.getLat(), len2 = vx * vx + vy * vy;
			double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, (wx * vx + wy * vy) / len2));
			double ex = wx - t * vx, ey = wy - t * vy;
			if (ex * ex + ey * ey < best) {
				best = ex * ex + ey * ey;
				bestD = before + (int) Math.round(t * mRouteLegs[k]);
			}
			before += mRouteLegs[k];
		}
		POIObject dest = mRouted.get(mRouted.size() - 1);
		if (distance(lon, lat, dest.getLon(), dest.getLat()) < 30) bestD = mRouteTotal;
		NaviRealtimeData n = naviAt(bestD, (int) Math.round(Math.sqrt(best) * 1.1132));
		n.speed = (int) (GpsInfo.mSpeed * 3.6f);
		return n;
	}

	public synchronized void startSimulationNavi() {
		mSimDistance = 0;
		mSimPaused = false;
	}

	// one step is one simulated second at ROUTE_KMH, scaled by the simulation speed in percent
	public synchronized NaviRealtimeData stepSimulationNavi() {
		if (mRouteLegs == null) return null;
		if (!mSimPaused) mSimDistance = Math.min(mRouteTotal, mSimDistance + ROUTE_KMH * 10 * mSimSpeed / 3600);
		return naviAt(mSimDistance, 0);
	}

	public synchronized void pauseSimulationNavi() {
		mSimPaused = true;
	}

	public synchronized void playSimulationNavi() {
		mSimPaused = false;
	}

	public synchronized void endSimulationNavi() {
		mSimDistance = 0;
		mSimPaused = false;
	}

	public synchronized void setSimSpeed(int percent) {
		mSimSpeed = percent;
	}

	public void unConnectGpsDevice() {
	}

	// ---- tracks, TMC, weather, sound, voice, updates (no server: nothing new), SMS
	// a track is recorded from the GPS fixes seen by stepRealTimeNavi between beginTrack and stopTrack
	public synchronized void beginTrack() {
		mRecording = true;
		mTrackPoints.clear();
		mTrackStart = System.currentTimeMillis();
	}

	public synchronized void stopTrack() {
		mRecording = false;
		if (mTrackPoints.isEmpty()) return;
		int len = 0, l = Integer.MAX_VALUE, t = Integer.MIN_VALUE, r = Integer.MIN_VALUE, b = Integer.MAX_VALUE;
		Point s = mTrackPoints.get(0), e = mTrackPoints.get(mTrackPoints.size() - 1), last = s;
		for (Point p : mTrackPoints) {
			len += distance(last.x, last.y, p.x, p.y);
			last = p;
			l = Math.min(l, p.x);
			r = Math.max(r, p.x);
			t = Math.max(t, p.y);
			b = Math.min(b, p.y);
		}
		java.text.SimpleDateFormat df = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss"); // as TrackDetailActivity reads it (Date.parse)
		String start = df.format(new java.util.Date(mTrackStart));
		mTracks.add(0, new TrackInfo(start, df.format(new java.util.Date(System.currentTimeMillis())), start, "track" + mNextUserId++ + ".trk",
				s.x, s.y, e.x, e.y, len, l, t, r, b));
		mTrackPoints.clear();
	}

	public synchronized TrackManager getTrackList() {
		TrackManager tm = (TrackManager) make(TrackManager.class, mTracks.size());
		for (TrackInfo ti : mTracks) {
			call(tm, "addItem", ti.startTime, ti.endTime, ti.name, ti.filename, ti.startPos.x, ti.startPos.y,
					ti.endPos.x, ti.endPos.y, ti.length, ti.boundingBox.left, ti.boundingBox.top,
					ti.boundingBox.right, ti.boundingBox.bottom);
		}
		return tm;
	}

	public synchronized void deleteTrack(String filename) {
		for (int k = 0; k < mTracks.size(); k++) {
			if (mTracks.get(k).filename.equals(filename)) {
				mTracks.remove(k);
				return;
			}
		}
	}

	public synchronized boolean isRecording() {
		return mRecording;
	}

	public void initTMC(boolean open, boolean b, int freq) {
	}

	// traffic on: the map screen's connect prompt asks first (its OK sends requestHttp), without one the events load at once
	public void start_TMC(boolean open, boolean b, int freq) {
		if (!open) return;
		final MMapActivity map = mMapActivity;
		if (map == null) {
			requestHttp(TMC_URL, TMC_REQUEST, "GET", null);
			return;
		}
		mHandler.post(new Runnable() {
			public void run() {
				map.showTMCDialog(TMC_URL, TMC_REQUEST, "GET", null);
			}
		});
	}

	public synchronized void stop_TMC() {
		mTmc.clear();
	}

	// the loaded events whose road name holds the keyword, a page of them
	public synchronized TMCDataResult searchTMC(String keyword, int pageIndex, int pageSize) {
		ArrayList<String[]> found = new ArrayList<String[]>();
		for (String[] e : mTmc) {
			if (keyword == null || e[0].contains(keyword.trim())) found.add(e);
		}
		TMCDataResult r = (TMCDataResult) make(TMCDataResult.class, found.size());
		for (int k = Math.max(pageIndex, 0) * pageSize; k < found.size() && k < (pageIndex + 1) * pageSize; k++) {
			String[] e = found.get(k);
			call(r, "addItem", e[0], k, parseInt(e[1]), parseInt(e[2]), parseInt(e[3]), parseInt(e[4]), parseInt(e[5]));
		}
		return r;
	}

	// the traffic request that the connect prompt sends: loads the engine's own traffic events
	public synchronized void requestHttp(String url, int id, String method, byte[] postData) {
		if (id != TMC_REQUEST) return;
		mTmc.clear();
		for (String row : TMC_EVENTS) mTmc.add(fields(row));
	}

	// a city of the weather table is answered through the map's refreshWeather on the UI thread and kept in its cache
	public void getWeather(final String cityName, String time) {
		for (String row : WEATHER) {
			String[] w = fields(row), node = world(parseInt(w[0]));
			if (!node[4].equals(cityName) && !node[5].equals(cityName)) continue;
			final Weather_data d = new Weather_data();
			d.city = cityName;
			d.getTime = time;
			d.state = w[1];
			d.qiwen = w[2];
			d.fengli = w[3];
			d.ziwaixian = w[4];
			mHandler.post(new Runnable() {
				public void run() {
					ResultContainer.hm_getTheWeather.put(cityName, d);
					MMapActivity map = mMapActivity;
					if (map != null) map.refreshWeather(d);
				}
			});
			return;
		}
	}

	public synchronized void enableSound(boolean b) {
		mSound = b;
	}

	public void enableNativeTTS(boolean useTts, boolean full) {
	}

	public void replaySound() {
	}

	public void stopPlaySound() {
	}

	public void playSoundCallBack() {
	}

	public synchronized MAitalkManager getMAitalkManager() {
		if (mAitalkManager == null) mAitalkManager = new MAitalkManager();
		return mAitalkManager;
	}

	public void buildAitalkGrammar() {
	}

	public void deleteMAitalkFiles() {
	}

	public void checkDataUpdateByNet() {
	}

	public void checkDataUpdateByGPSTime(long t) {
	}

	public void downApk() {
	}

	public void cancleDown(boolean b) {
	}

	public int getSoftSize() {
		return 1;
	}

	public synchronized void setRunBackGround(boolean b) {
		mRunBackGround = b;
	}

	public synchronized boolean isRunBackGround() {
		return mRunBackGround;
	}

	public void showSMSAlert() {
	}

	private static String smsText(String s) {
		return s == null ? "" : s.replace(',', '，').replace('|', '｜');
	}

	// "[图吧服务],lon,lat,name,type,address,phone,detail|crc": coordinates in the letter code of
	// DataAnalysis.getEncryptNum, crc = CRC32 (hex) of the part before '|' as MUtils.checkCRC checks it
	public String encodeSMSContent(int lon, int lat, int type, String a, String info, String b, String detail) {
		String[] p = (info == null ? "" : info).split("\\\\", -1);
		StringBuilder sb = new StringBuilder("[图吧服务],");
		sb.append(com.ellaza.android.navigation.datamodel.DataAnalysis.getEncryptNum(lon)).append(',');
		sb.append(com.ellaza.android.navigation.datamodel.DataAnalysis.getEncryptNum(lat)).append(',');
		sb.append(smsText(p[0])).append(',').append(type).append(',');
		sb.append(smsText(p.length > 1 ? p[1] : "")).append(',').append(smsText(p.length > 2 ? p[2] : ""));
		sb.append(',').append(smsText(detail));
		CRC32 crc = new CRC32();
		try {
			crc.update(sb.toString().getBytes("UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return sb.append('|').append(Long.toHexString(crc.getValue())).toString();
	}
}
