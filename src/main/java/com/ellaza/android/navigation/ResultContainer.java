/*
 * Holds app-wide state as public static fields that screens read and write to pass values to one
 * another, plus helpers that work on that state. A nine-line device record is kept in
 * other/inform.bin, with each character written as binary digits. initDeviceInformation loads the
 * stored first-use times, setGpsFirstTime adds the GPS one, and the earliest of them is written
 * back through saveDeviceInformation. Preference-backed getters and setters keep history, city and
 * flag values, while destroyAll and destroy put screen fields back to their declared defaults.
 * Static blocks load SMS and contacts classes by reflection, and the nearby, offset and
 * country-change helpers combine the static points with MapbarJNI distance and city lookups.
 */
package com.ellaza.android.navigation;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.ellaza.android.BusChangeInfo;
import com.ellaza.android.BusInfo;
import com.ellaza.android.BusLineInfo;
import com.ellaza.android.CountryInfo;
import com.ellaza.android.GpsInfo;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.NaviRealtimeData;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.SearchResult;
import com.ellaza.android.ServiceInfo;
import com.ellaza.android.TMCDataResult;
import com.ellaza.android.TermDataInfo;
import com.ellaza.android.TrackInfo;
import com.ellaza.android.dynamic.DataItem;
import com.ellaza.android.dynamic.DynamicData;
import com.ellaza.android.navigation.datamodel.MapBarHot_data;
import com.ellaza.android.navigation.datamodel.Weather_data;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * 用来存储Activity间需要传递的参数
 */
public class ResultContainer {
	/**
	 * Screen size in pixels, 0 until assigned elsewhere. setCenterOffset divides SCREEN_HEIGHT by
	 * 6, so SCREEN_HEIGHT must be set before that call, or the offset keeps only the title bar
	 * term.
	 */
	public static int SCREEN_WIDTH = 0;
    public static int SCREEN_HEIGHT = 0;
    public static int statusBarHeight = 0;
    public static int titleBarHeight = 0;
    /**
     * Last offset handed to the map view; setMapViewOffset keeps these two fields in step with the
     * value passed to MapbarJNI.
     */
    public static int MAPVIEW_OFFSET_X = 0;
    public static int MAPVIEW_OFFSET_Y = 0;
    
    public static int ACTIVITY_STATE = 0;
    
    public static POIObject mPOIObject;
    public static POIObject mTmpPoi;
    public static String myLocCity;
    public static int licenseCode;
    
    /**
     * The nearby checks fall back to this origin when there is neither a usable GPS point nor
     * mOrigPoint. setOtherCountryChange replaces it, depending on whether a fix exists.
     */
    public static Point mCarPoint; // 车的实际位置
    
    public static Point mSimCarOrig=null; //模拟前的开始点
    
    public static Point ctrPoint;
    public static POIObject mOrigPoint;
    public static POIObject mDecsPoint;
    public static Point mGPSPoint; //后去GPS的经纬度 
    
    public static String default_cityList = null;
    public static Vector<TermDataInfo> citySearch_AllCitys;
    /**
     * Default city term. getLastTermData and getHistoryCity fall back to its arg1, and
     * setOtherCountryChange replaces the whole object for the chosen city.
     */
    public static TermDataInfo default_cityTermData = new TermDataInfo(2, -1, -1, "北京市");
    public static TermDataInfo default_typeTermData = new TermDataInfo(0, 1, 0, "全部类型");
    /**
     * getFavoriteTeam returns this name both when no team is stored and when an empty string is
     * stored.
     */
    public static String default_useful_favoriteTeam = "未分组收藏";
    public static String[] highwayGuideType = { "?", "IC", "JC", "SA", "PA", "TG" };
    
    public static String mHTTPIMEI;
    public static String mHTTPIMSI;
    
    public static NaviRealtimeData curRealData;
    
  	public static boolean isDrawWmk = false;
  	public static boolean isOpenDataDownload = false;
  //是否启用惯性导航
  	public static boolean isUseInertialNavigation = false;
  	
  	public static boolean isAfterActivation = true;
  	
    public static boolean isRemindDataUpdated = false;
    // 是否启用手机地图放大动画 
    public static boolean isAnimationZoom = true;
    
    public static int[] mMapImageRGB; //存储地址的上一次的图片
    public static boolean bHaveExpired = false; //判断是否过期
    public static boolean bContinueUse = false; //判断是否继续使用
    public static boolean b25DMap = false;
    public static boolean bGPSDebug = false;
    public static int offsetDiff_on25DType = 0;
    public static boolean bHaveScanner = true;
    public static boolean bFullFunction = true;
    public static boolean bNavigationBackground = false;
    public static boolean isHomeKeyOn = false;
    
    public static float simSpeedPosition = 1.0f;
    public static int simCarRotate;
    
    // 检查数据
    public static boolean bCheckDataUpdate = false;
    public static boolean bHaveCheckDataByNet = false;
    public static boolean bCheckDataUpdateByGPSTime = false;
    
    /**
     * Shared date formats, one to the day and one to the hour.
     */
    public static SimpleDateFormat updateDateFormat =new SimpleDateFormat("yyyyMMdd");
    public static SimpleDateFormat simpleDateFormat =new SimpleDateFormat("yyyyMMddHH");
    
    public static DynamicData dynamic_data;
    public static ArrayList<DataItem> mDataItemList;
    
    // CallCenter
    public static boolean bHaveCallCenter = false;
    public static Vector<ServiceInfo> callCenterServices;
    public static int callCenterServices_current;
    public static boolean isBeNaving = false; //是否在处于导航状态 
    
    /**
     * First-use times in epoch milliseconds, taken from preferences, from inform.bin and from the
     * first GPS fix. A value of 0 means that source has none, and getMinFirstUseTime skips such
     * zeros.
     */
    private static long databaseFirstTime=0L;
    private static long localFirstTime=0L;
    private static long gpsFirstTime=0L;
    
    /**
     * Day-precision pattern used both to write the first-use time into inform.bin and to parse it
     * back. A time read from the file is therefore the start of that day in the default time zone.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    
    /**
     * Preference key under which setFirstGpsTimeToDB stores the first-use time and from which
     * getFirstGpsTimeToDB reads it.
     */
    private static String HISTORY_SUCCEEDUPLOADTIME_KEY ="history_succeeduploadtime_key";
    /**
     * Device id filled by initDeviceInformation; saveDeviceInformation writes it into two fields
     * of the record.
     */
    private static String mIMEI;
	
    /**
	 * 记录第一次收到手机GPS的时间
	 * @param gpsTime
	 */
	public static void setGpsFirstTime(Context context, long gpsTime)
	{
		
		// Only a call made while gpsFirstTime is still 0 does anything. A call passing 0 leaves
		// the field at 0, so a later call can still record a real time.
		if(gpsFirstTime == 0)
		{
			gpsFirstTime = gpsTime;
			// The file is rewritten with the earliest of the three times, which may be an older
			// stored time rather than this GPS time.
			saveFirstTimeToFile();
			long lFirst = getMinFirstUseTime();			
			// The preference is written only when the GPS time is itself the earliest. With a
			// stored 300, a local 500 and GPS 200, the minimum is 200 and the value is written;
			// with GPS 400 the minimum is 300 and nothing is written.
			if(lFirst == gpsTime)
				setFirstGpsTimeToDB(gpsFirstTime, context);
		}
		
	}
	
	/**
	 * Must run before the record is written, because it loads mIMEI and the stored times that
	 * saveDeviceInformation and setGpsFirstTime compare against.
	 */
	public static void initDeviceInformation(Context context)
	{

		 mIMEI = MapbarJNI.getInstance(context).getIMEI();
		
		
		 // Time from preferences; 0 when the key was never written.
		 databaseFirstTime = getFirstGpsTimeToDB(context);
		
		Vector<String> vLine = getLocalFileContent();
		// The ninth line (index 8) holds the time string. A file with fewer lines leaves
		// localFirstTime unchanged.
		if(vLine != null && vLine.size() >=9)
		{
			String sFirstTime = vLine.elementAt(8);
			Date time;
			try {
				// The single space written when no time was known fails to parse. The exception is
				// swallowed, so localFirstTime stays 0.
				time = dateFormat.parse(sFirstTime);
				localFirstTime = time.getTime();
			} catch (Exception e) {
							
			}
		
		}
		
		// Rewrites the record so it carries the current device strings and the earliest known
		// time.
		saveFirstTimeToFile();		
	}

	/**
	 * Reads inform.bin line by line and turns each line of space-separated binary numbers back
	 * into a string, one char per number. Returns null when the file is absent or cannot be
	 * opened, and a partly filled vector if reading stops partway.
	 */
	private static Vector<String> getLocalFileContent() {
		
		RandomAccessFile raf=null;
		Vector<String> vLine = null;
		File local = new File(Configs.MAPBAR_DATA_PATH+ "other/inform.bin");
		if(local.exists()){
			try {
				raf = new RandomAccessFile(local, "r");		
				String sLine ;
				vLine = new Vector<String>();
				// readLine maps each byte to one char. That is enough here because the file holds
				// only digits, spaces and newlines.
				while((sLine = raf.readLine()) != null){
					// split drops the empty piece after the trailing space. A line "1000001
					// 1100010 " therefore gives two pieces and two chars.
					String[] s = sLine.split(" ");
					char[] c = new char[s.length] ;
					for(int i =0; i < s.length; i ++){
						c[i] = BinstrToChar(s[i]);
					}
					vLine.add(String.valueOf(c));					

				}
			} catch (Exception e) {
			}finally{
				try {
					raf.close();
				} catch (Exception e) {}
			}
		}
		
		return vLine;
	}
	
	/**
	 * Returns the smallest nonzero of the three times, or 0 when all three are 0. Example:
	 * database 0, local 500, GPS 300. minTime first takes 500 from local, then min(500, 300) gives
	 * 300.
	 */
	private static long getMinFirstUseTime()
	{
		
			long minTime = databaseFirstTime;
			if(minTime ==0)
				minTime = localFirstTime;
			else if(localFirstTime !=0 )
				minTime = Math.min(minTime, localFirstTime);
			
			if(minTime==0)
				minTime = gpsFirstTime;
			else if(gpsFirstTime != 0)
				minTime = Math.min(minTime, gpsFirstTime);	
		
		return minTime;
	}
	
	private static void saveFirstTimeToFile()
	{
		
		// With no known time, the ninth field is a single space. initDeviceInformation later fails
		// to parse it and so treats it as no time.
		String timeStr = " ";
		long minTime = getMinFirstUseTime();
		if(minTime !=0)
			timeStr = dateFormat.format(minTime);
		
		saveDeviceInformation(timeStr);
	}
	
	/**
	 * Builds the nine-field record and merges it into the lines already on disk, writing only when
	 * a field differs or is missing. Fields at index 2 and 3 both hold mIMEI, index 4 and 5 come
	 * from getBrand and getModel, and index 8 is the given time.
	 */
	public static void saveDeviceInformation(String time)
	{
		String berderVersion = "1";
		String made = getBrand();
		String model = getModel();
		String communitId = "soft_" + getBrand() + "_"+getModel()+".1.1";
		String[] saveStr = {"nav_43_ec_3d.2010.06",communitId, mIMEI,mIMEI,made,model, "nav_43_ec_3d",berderVersion, time};
		boolean bNeedSave = false;
		
		Vector<String> vLine = getLocalFileContent();
		// No readable file: every field is new, so the whole record is written.
		if(vLine == null){		
			bNeedSave = true;
			vLine = new Vector<String>();
	        for (String line : saveStr) {
	        	vLine.addElement(line);
			}
		}else if(vLine.size() < saveStr.length)
		{
			for (int i = 0; i < saveStr.length; i++) {
				if(i < vLine.size() && !vLine.elementAt(i).equals(saveStr[i]))
				{
					vLine.set(i, saveStr[i]);
					bNeedSave = true;
				}	
			}
			
			for (int i = vLine.size(); i < saveStr.length; i++) {
				vLine.addElement(saveStr[i]);
				bNeedSave = true;
			}
		}else
		{
			for (int i = 0; i < vLine.size(); i++) {
				if(i < saveStr.length && !vLine.elementAt(i).equals(saveStr[i]))
				{
					vLine.set(i, saveStr[i]);
					bNeedSave = true;
				}	
			}
		}
		if(bNeedSave)
		{
			saveDeviceInformation(vLine);
		}
		
	}
	
	

	
	/**
	 * Replaces inform.bin with the given lines. Each char is written as its binary digits followed
	 * by a space, and each line ends with a newline, so 'A' (65) becomes "1000001 ". Nothing is
	 * written when licenseCode is 105 or other/system_ok.bin exists.
	 */
	private static void saveDeviceInformation(Vector<String> vLine)
	{
		
		if(licenseCode != 105 
				&& !(new File(Configs.MAPBAR_DATA_PATH+ "other/system_ok.bin")).exists())
		{
			File local = new File(Configs.MAPBAR_DATA_PATH+ "other/inform.bin");
			if(local.exists()){
				// The old file is removed, and the parent directory is created when missing, so
				// the output stream can open a fresh file.
				local.delete();
			}
			
			if(!local.getParentFile().exists()){
				local.getParentFile().mkdirs();
			}
			
			
			
			FileOutputStream fos = null;
			try {
				 fos = new FileOutputStream(local);
				for (String str : vLine) {
					char[] c = str.toCharArray();
					String result = "";
					for (char ch : c) {
						// toBinaryString gives no leading zeros, so lengths vary per char. The
						// space is what separates them when getLocalFileContent reads them back.
						result += Integer.toBinaryString(ch) + " ";
					}
					byte[] b = (result += "\n").getBytes();
					fos.write(b);
				}
			} catch (Exception e) {
			}finally{
				try {
					fos.flush();
					fos.close();
				} catch (Exception e) {}
			}
		}
	}
	
	/**
	 * 二进制形式的字符串转化成char
	 */
	private static char BinstrToChar(String binStr) {
		// Weights the digits from the right by powers of two: "1000001" gives (1<<6) + (1<<0) =
		// 65, which is 'A'. More than 16 digits are cut to the low 16 bits by the char cast.
		int[] temp = BinstrToIntArray(binStr);
		int sum = 0;

		for (int i = 0; i < temp.length; i++) {
			sum += temp[temp.length - 1 - i] << i;
		}

		return (char) sum;
	}
	
	/**
	 * 二进制形式的字符串转化成int[]
	 */
	private static int[] BinstrToIntArray(String binStr) {
		// Subtracting 48, the code of '0', maps '0' to 0 and '1' to 1. No other character is
		// checked.
		char[] temp = binStr.toCharArray();
		int[] result = new int[temp.length];

		for (int i = 0; i < temp.length; i++) {
			result[i] = temp[i] - 48;
		}
		return result;
	}
	
	 /**
	  * Fixed strings. They feed communitId and the brand and model fields of the record, so
	  * changing them changes the record and triggers a rewrite.
	  */
	 public static String getBrand() {
			return "moto";
	}
	
	public static String getModel() {
			return "edison";
	}
	
	private static void setFirstGpsTimeToDB(long time, Context context)
	{
		// Writes into the default shared preferences; commit writes synchronously before
		// returning.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putLong(HISTORY_SUCCEEDUPLOADTIME_KEY, time).commit();
	}
	
	private static long getFirstGpsTimeToDB(Context context)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns 0 when the key was never written, which getMinFirstUseTime treats as no time.
		return sp.getLong(HISTORY_SUCCEEDUPLOADTIME_KEY, 0);
	}
	
	/*检测GPS设备是否打开*/
    public static boolean bGpsStart = false;//存储GPS的开关。
    /**
     * Reads the allowed location providers as a comma-separated string and returns true when any
     * entry equals gps, ignoring case. "network,gps" returns true, while null or "network" returns
     * false. A true result also sets bGpsStart, which this method never sets back to false.
     */
    public static boolean isGPSOpen(Context content) {
        String gps = Settings.System.getString(content
                .getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        if (gps != null) {
            String providers[] = gps.split(",");
            if (providers == null || providers.length <= 0) {
                return false;
            } else {
                for (int i = 0; i < providers.length; i++) {
                    if (providers[i].equalsIgnoreCase("gps")) {
                    	bGpsStart = true;
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    public static boolean initJNIfinish = false;//记录JNI是否初始化完成。
    
    /**
     * Resolved once in the static block below. Each stays null if neither name loads, and send or
     * createFromPdu then end in their catch blocks.
     */
    private static Class<?> SmsManager = null;
    private static Class<?> SmsMessage = null;
    
    static {
    	try {
    		// The platform class is tried first; the gsm package name is tried only when this
    		// lookup failed.
    		SmsManager = Class.forName("android.telephony.SmsManager");
		} catch (Exception e) {
			e.printStackTrace();
		}
    	if (SmsManager == null)
    		try {
    			SmsManager = Class.forName("android.telephony.gsm.SmsManager");
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
		try {
			SmsMessage = Class.forName("android.telephony.SmsMessage");
		} catch (Exception e) {
			e.printStackTrace();
		}
    	if (SmsMessage == null)
    		try {
    			SmsMessage = Class.forName("android.telephony.gsm.SmsMessage");
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
	}
    
    /**
     * Calls the SMS manager through reflection: getDefault, then divideMessage to split the text
     * into parts, then sendMultipartTextMessage to num with a null service centre and no delivery
     * intents. The sent-intents list holds only sentPI, whatever the part count. Any failure is
     * printed and swallowed, so the caller sees no error.
     */
    public static void send(Context context, String num, String msg, PendingIntent sentPI) {
    	try {
        	Method m = SmsManager.getMethod("getDefault");
			Object obj = m.invoke(SmsManager);
    		
			Method method = obj.getClass().getMethod("divideMessage", String.class);
			ArrayList<String> messageArray = (ArrayList<String>)method.invoke(obj, msg);
			ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
			sentIntents.add(sentPI);
			method = obj.getClass().getMethod("sendMultipartTextMessage", String.class, String.class, ArrayList.class, ArrayList.class, ArrayList.class);
			method.invoke(obj, num, null, messageArray, sentIntents, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    /**
     * Parses one PDU through reflection and returns a map with messageBody, originatingAddress and
     * timestampMillis. A null body or address becomes an empty string, and the time is the decimal
     * text of getTimestampMillis. On failure the map holds only the keys put before it, possibly
     * none, so callers cannot assume all three exist.
     */
    public static HashMap<String, String> createFromPdu(byte[] message) {
    	HashMap<String, String> hm = new HashMap<String, String>();
    	try {
        	Method m = SmsMessage.getMethod("createFromPdu", byte[].class);
			// The byte array is wrapped so invoke receives it as the single argument of
			// createFromPdu.
			Object obj = m.invoke(SmsMessage, new Object[]{message});
			Method method = obj.getClass().getMethod("getMessageBody");
			String messageBody = (String)method.invoke(obj);
			messageBody = messageBody == null ? "" : messageBody;
			hm.put("messageBody", messageBody);
			method = obj.getClass().getMethod("getOriginatingAddress");
			String originatingAddress = (String) method.invoke(obj);
			originatingAddress = originatingAddress == null ? "" : originatingAddress;
			hm.put("originatingAddress", originatingAddress);
			method = obj.getClass().getMethod("getTimestampMillis");
			String timestampMillis = "" + (Long) method.invoke(obj);
			timestampMillis = timestampMillis == null ? "0" : timestampMillis;
			hm.put("timestampMillis", timestampMillis);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return hm;
	}

    /**
     * Reuses the Intent held by dynamic_data, so dynamic_data must be set; destroyAll and destroy
     * case 84 clear it. App type 1 routes to MTargetTabActivity, and any other type to
     * MTargetActivity.
     */
    public static void startTargetActivity(Context context) {
        Intent intent = dynamic_data.getIntent();
        if (dynamic_data.getAppType() == 1) {
            intent.setClass(context, MTargetTabActivity.class);
        } else {
            intent.setClass(context, MTargetActivity.class);
        }

        context.startActivity(intent);
    }
    
    public static void setActivityState(int iState){    	
    	ACTIVITY_STATE = iState;
    }
    
    public static void setHistorySimcardId(String id, Context context) {
        // Each get/set pair below stores one string under its own key in the default shared
        // preferences. The getters return null when nothing was stored.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(HISTORY_SIMCARDID_KEY, id).commit();
    }
    
    public static String getHistorySimcardId(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(HISTORY_SIMCARDID_KEY, null);
    }
    
    public static void setHistoryCallCenter(String value, Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(HISTORY_CALLCENTER_KEY, value).commit();
    }
    
    public static String getHistoryCallCenter(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(HISTORY_CALLCENTER_KEY, null);
    }
    
    public static void setHistoryShowTrack(String value, Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(HISTORY_SHOW_TRACK_KEY, value).commit();
    }
    
    public static String getHistoryShowTrack(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(HISTORY_SHOW_TRACK_KEY, null);
    }
    
    // 公交查询页面使用单独的城市记录
    public static void setLastTermData(int city, Context context) {
        // Bus station and bus line search screens keep their own last city under a separate key.
        // The choice uses the exact runtime class of the context, so a subclass counts as a
        // non-bus screen.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (!context.getClass().equals(SearchBusStationActivity.class)
                && !context.getClass().equals(SearchBusLineActivity.class)) {
            sp.edit().putInt(LAST_CITY_KEY, city).commit();
        } else {
            sp.edit().putInt(LAST_CITY_KEY_BUS, city).commit();
        }
    }
    
    public static int getLastTermData(Context context) {
        // Reads the bus key also when called from DetailActivity, although setLastTermData writes
        // the general key for it. The fallback is arg1 of the current default_cityTermData.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (!context.getClass().equals(SearchBusStationActivity.class)
                && !context.getClass().equals(SearchBusLineActivity.class)
                && !context.getClass().equals(DetailActivity.class)) {
            return sp.getInt(LAST_CITY_KEY, default_cityTermData.arg1);
        }
        return sp.getInt(LAST_CITY_KEY_BUS, default_cityTermData.arg1);
    }
    
    public static void setHistoryCity(String citys, Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The key carries Configs.SETTINGS_COUNTRY as a suffix, so each country keeps its own
        // list. setOtherCountryChange writes it as comma-separated city ids, newest first.
        sp.edit().putString(HISTORY_CITY_KEY + Configs.SETTINGS_COUNTRY, citys).commit();
    }
    
    public static String getHistoryCity(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // When nothing is stored, the default is the single id from default_cityTermData.arg1 as
        // text.
        return sp.getString(HISTORY_CITY_KEY + Configs.SETTINGS_COUNTRY, "" + default_cityTermData.arg1);
    }
    
    public static void setFavoriteTeam(String team, Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(USEFUL_FAVORITE_TEAM, team).commit();
    }
    
    public static String getFavoriteTeam(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String teams = sp.getString(USEFUL_FAVORITE_TEAM, default_useful_favoriteTeam);
        // An empty stored string also falls back to the default team name.
        return teams.equals("") ? default_useful_favoriteTeam : teams;
    }
    
    public static void setHistoryKeyword(String keyword, Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Keyed per country like the city history. The getter returns an empty string when nothing
        // is stored.
        sp.edit().putString(SEARCH_HISTORY_KEYWORD + Configs.SETTINGS_COUNTRY, keyword).commit();
    }
    
    public static String getHistoryKeyword(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(SEARCH_HISTORY_KEYWORD + Configs.SETTINGS_COUNTRY, "");
    }
    
    public static void setFirstEnterNavi(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The setter writes true and the default is false, so getFirstEnterNavi becomes true after
        // the first call and stays true.
        sp.edit().putBoolean(FIRST_ENTER_NAVI, true).commit();
    }
    
    public static boolean getFirstEnterNavi(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(FIRST_ENTER_NAVI, false);
    }
    
    public static void setFirstLaunchNavi(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Opposite sense: the default is true and the setter writes false, so getFirstLaunchNavi
        // is true until setFirstLaunchNavi has been called once.
        sp.edit().putBoolean(FIRST_LAUNCH_NAVI, false).commit();
    }
    
    public static boolean getFirstLaunchNavi(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(FIRST_LAUNCH_NAVI, true);
    }
    
    public static void saveGetMapPosition(Context context, String address, String latlon, String cityName) {
        // Writes the three values under fixed keys in one commit, so they change together.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("POI_ADDRESS", address);
        editor.putString("POI_LOCATION", latlon);
        editor.putString("POI_CITY", cityName);
        editor.commit();
    }
    
    /**
     * Preference key names. They are declared below the methods that use them, which is valid
     * because the methods read them only when called.
     */
    private static String HISTORY_SIMCARDID_KEY = "history_simcardid_key";
    private static String HISTORY_CALLCENTER_KEY = "history_callcenter_key";
    private static String HISTORY_SHOW_TRACK_KEY = "history_show_tack_key";
    public static int getWeatherFailTimes = 0;
    
    public static int CAR_OFFSET_Y = 0;
    public static String search_result_title; //搜索
    public static int[] viaPoint_marks;
    
    
    public static int mobileOperatorID = -1;
    
    
    public static boolean bNaviRunning = false;
    
    public static boolean isLicenseAvail = false;
    public static boolean bSoundEnable = true;//标示是否关闭了声音
    public static boolean isLicense_activatePND = false;
    public static boolean isVertical = true;	
    public static boolean isPhoneRuning = false;   			// 来电标识
    public static Vector<POIObject> search_result_vPois; 		// 搜索结果POI列表
    public static Vector<POIObject> search_result_vPois_byNet;  // 网络搜索POI列表
    public static int search_result_from_where = -1;   			// 从哪里进入搜索
    public static boolean search_result_beonline = false; // 是否在线
    public static Vector<POIObject> viaPoint_vPois; 	 			// 途径点列表
    public static Vector<POIObject> routeInfo_routeStep; 	 		// 导航播报信息列表 
    public static POIObject viaPoint_poi; 						// 添加的Via点
    
    
    public static boolean isSysError = false;
    public static String errFile = null;
    
    /**
     * The *_from_where fields record which screen opened another. A value of -1 means none, and
     * destroyAll and destroy restore -1.
     */
    public static int detail_frome_where = -1;
    public static int detail_edit_frome_where = -1;
    public static POIObject detail_edit_poi = null;
    public static List<String[]> detail_edit_phone = null;
    public static boolean detail_edit_option_selected = false;
    public static int detail_edit_action = -1;
    public static boolean detail_edit_from_outcall = false;
    public static boolean bIgnoreTmcFirst = true; // TMC数据更新后，是否忽略第一次的提示。
    public static boolean bNetworkFirst = true;
    
    public static int hotel_from_where = -1; // 酒店入口
    public static String hotel_serchkeyword = null; // 搜索关键字 
    public static SearchResult hotel_searchResult = null;
  	public static int hotel_star_selected = 0; //星级选项
  	public static int hotel_price_selected = 0; //价格选项
	/**
	 * Page counters start at 1 and are reset to 1, not 0.
	 */
	public static int hotel_searchPage = 1; //页码
  	public static SearchResult hotel_browseResult = null; //浏览模式结果
  	public static int hotel_area_selected = 0; //商圈选项
  	public static int hotel_browsePage = 1; //页码
  	public static String[] hotel_browse_areas = null; //商圈列表
  	public static String hotel_browse_city = null; //浏览模式城市
    
    public static int search_from_where = -1;
    public static String searchKey_keyword = null;
    public static boolean searchKey_byNet = false;
    public static boolean searchKey_isVertical = false;
    public static int talk_from_where = -1;
    public static int city_from_where = -1;
    
    private static String LAST_CITY_KEY = "last_city_key";
    private static String LAST_CITY_KEY_BUS = "last_city_key_bus"; //为了公交查询功能独立定制的
    private static String HISTORY_CITY_KEY = "history_city_key";
    private static String USEFUL_FAVORITE_TEAM = "useful_favorite_team";
    private static String SEARCH_HISTORY_KEYWORD = "search_history_keyword";  
    private static String FIRST_ENTER_NAVI = "first_enter_navi";
    private static String FIRST_LAUNCH_NAVI = "first_launch_navi";
    
    public static String searchInitials_keyword = null;
    public static TermDataInfo searchInitials_cityTermData = null;
    public static SearchResult searchInitials_SearchResult = null;
    public static int searchInitials_currentPage = 1;
    public static String searchNumber_keyword = null;
    public static TermDataInfo searchNumber_cityTermData = null;
    public static SearchResult searchNumber_SearchResult = null;
    public static int searchNumber_currentPage = 1; //第一页
    public static String searchCrossing_keyword = null;
    public static TermDataInfo searchCrossing_cityTermData = null;
    public static SearchResult searchCrossing_SearchResult = null;
    public static int searchCrossing_currentPage = 1;
    public static int function_from_where = -1;
    public static int settings_main_from_where = -1;
    public static int settings_from_where = -1;
    public static boolean settings_showDialog = false;
    public static int settings_defaultChecked = 0;
    public static int settings_parentPosition = 1;
    public static int mDetailFrom = 0;
    public static int callCenter_frome_where = -1;
    public static boolean bRegistered = false;
    
    public static boolean bShowGpsNotice = false;//是否显示GPS提示框
    /***
     * 用于判断是点击 查看中心或返回是当前位置，0为查看当前位置
     */
    public static int mDetailTarget = 0;
    
    public static int online_service_from_where = -1; //在线服务
    public static boolean mhot_init = false; //在线服务-周边热点 等待初始化
    public static Vector<MapBarHot_data> mhot_groupData = null;	//周边热点 列表数据
    public static Vector<MapBarHot_data> mhot_childData = null;
    public static TermDataInfo mhot_cityTermData = null;//加载初始时，查询的城市参数。
    public static SearchResult mhot_SearchResult = null;
    public static int mhot_currentPage = 1;
    public static String mSearch_keyword = null;
    public static TermDataInfo mSearch_cityTermData = null;//加载初始时，查询的城市参数。
    public static SearchResult mSearch_SearchResult = null;;
    public static int mSearch_currentPage = 1;
    public static String searby_nearby_keyword = null;
    public static TermDataInfo searby_nearby_cityTermData = null;
    public static SearchResult searby_nearby_SearchResult = null;;
    public static int searby_nearby_currentPage = 1;
    public static boolean goldservice_init = false;
    public static TermDataInfo goldservice_cityTermData = null;
    public static SearchResult goldservice_SearchResult = null;
    public static int goldservice_currentPage = 1;
    public static int bus_search_from_where = -1;
    public static SearchResult searchBusStops_result = null;
    public static int bus_change_search_from_where = -1;
    public static BusInfo busChangeResult = null;
    public static BusInfo.InfoItem busChangeInfo = null;
    public static TMCDataResult tmcResult = null;
    public static String tmcKeyword = null;
    public static int search_tmc_from_where = -1;
    public static Point tmc_center_point = null;
    public static int tmc_zoom_level = -1;
    
    public static int routeManager_from_where = -1;
    public static boolean bGettingWeather = false;
    public static HashMap<String, Weather_data> hm_getTheWeather = null;//天气缓存。
    public static int  searchNearby_state = -1;
    /**
     * Three slots. Resets replace them with a fresh zeroed array instead of clearing this one.
     */
    public static int[] searchNearby_typeIDs = new int[3];
    public static boolean searchNearby_isPoiList = false;
    public static Point searchNearby_center = null;
    public static int searchNearby_type = 0;
    public static POIObject searchNearBy_centerPoint;
    
    public static String searchNearBy_keyword = null;
    
    public static int routeDetail_from_where = -1;
    public static int routeAvoid_from_where = -1;
    public static int loc_message_from_where = -1;
    public static int favoriteManager_from_where = -1;
    public static int favoriteManager_detailID = -1;
    public static int favoriteManager_type = -1;
    public static int favoriteEditor_from_where = -1;
    public static int favoriteEditor_action = 1;
    
    public static boolean gpsState_bGpsRuning = false; //标示GPS的开关状态，true == 开
    
//    ****************************************中画面*********************************************************************/ 
    public static boolean bLockMap = true;
    public static int mapRotate = 0;       	// 地图是否旋转
    public static int carRotate = 90;        // 车辆方向
    public static int cursorAngle = 0;     	// 加重形状旋转角度
    public static int mapElevation = 0;    	// 地图倾角
    
//    ******************************************************POI管理******************************************************/    
    public static int tmpPoiAction = -1;
    public static boolean isOpenMenu = false;
    public static boolean alertNet = true;
    
//    *****************************
    public static int search_result_type = -1;//当前条目的类型；根据TYPE设置条目的ICON。
    public static int search_result_searchType = -1;
    public static int search_result_listPosition = -1;
    
    public static int search_result_net_from_where = -1;
    public static int search_result_listPosition_net = -1;
    
   public static int usefulAddress_from_where = -1;
   
   public static int send_sms_from_where = -1;
   public static boolean send_sms_waitingForSend = false;
   public static int send_sms_sended_number = 0;
   public static String[] send_sms_contacts = null;
   public static POIObject send_sms_poi = null;
   public static String send_sms_postscript = null;

//**************************************************************轨迹管理**************************************************************/   
  
   public static TrackInfo my_TrackInfo = null;
   
//   **********************************************************重计算途经点对象**********************************************/ 
   public static boolean viaPoint_bHaveChange = false;
   public static boolean is_Via_Point = false;//是否启用途经点。
//   **********************************************************行程详情**********************************************/ 
   public static int routeInfo_currentPosition = -1;
   
//   **********************************************************公交方案**********************************************/
   public static int busChange_searchType = 2;
   public static Vector<BusChangeInfo> busChange_info_lesschange = null;
   public static Vector<BusChangeInfo> busChange_info_fastarrive = null;
   public static Vector<BusChangeInfo> busChange_info_lessfoot = null;
   public static BusChangeInfo busChange_itemInfo = null;
   public static int busChange_itemInfo_from_where = -1;
   
   public static String searchBusStation_keyword = null;
   public static TermDataInfo searchBusStation_cityTermData = null;
   public static SearchResult searchBusStation_SearchResult = null;
   public static int searchBusStation_currentPage = 1;
   public static String searchBusLine_keyword = null;
   public static TermDataInfo searchBusLine_cityTermData = null;
   public static BusInfo searchBusLine_BusInfo = null;
   public static int searchBusLine_currentPosition = -1;
   public static int busLine_PathID = -1;
   
//   ****************************************位置说明****************************************/
   public static int location_Photo_from_where = -1;
   public static String location_Photo_messageNum = null;
   public static MiniImage location_Photo_niniImage = null;
   /**
    * Three selection slots, each -1 for nothing selected. Resets allocate a new array set to -1,
    * so code still holding the old array keeps its values.
    */
   public static int[] location_Photo_selecteds = {-1, -1, -1};
   public static int location_Photo_currentPosition = -1;
   public static int location_Photo_mms_position = -1;
   public static int location_Photo_edit_from_where = -1;
   
   public static Vector<MiniImage> location_Photo_sendImages = null;;
   public static Vector<MiniImage> location_Photo_sendImages_init = null;
   public static String location_Photo_newmsg = null;
   public static String location_Photo_msg = null;
   public static String location_mms_add = null;//这里只针对mms的发送  平台区别

    public static int busLine_from_where = -1;
    public static BusLineInfo busLine_info = null;
    public static Vector<POIObject> busLine_viaStations = null;
    //END MAPBAR POI MANAGER

   
    
    public static boolean isEditFavoriteGet = false; 
    //Coupons
    public static boolean isWheatherGet = false;
    public static boolean isCitySetGet = false;
    public static String[][] couponCityList= null; //城市显示
    public static String[] couponTypeList= null;//类别显示
    public static Vector<POIObject> couponList = null;
    public static int requestType = 0; //0-city 1-type
    public static int view_from_where = -1;
    public static int gpsview_from_where = -1;
    public static int more_from_where = -1;
    
    //contacts
    public static String contacts_searchCityName = null;
    public static String contacts_searchAddress = null; //这里也可以尝试使用POI形式：
    
    public static boolean bCheckPaidComplete = false; 
    
    //二维码扫描
    public static int scanner_from_where = -1;
    public static int scanner_searchType = 0;
    //收藏
    public static int useful_from_where = -1;
    public static String useful_myfavorite_team = null;
    
    //公交换乘搜索
    public static int citybus_from_where = -1;
    public static POIObject citybus_buschange_orig = null;
    public static POIObject citybus_buschange_desc = null;
    public static String citybus_station_keyword = null;
    public static String citybus_busline_keyword = null;
    public static boolean citybus_select_orig = false;
    
    /**
     * Filled by the static block below from ContactsContract through reflection. Each stays null
     * if its class or field cannot be found.
     */
    private static Class<?> Contacts = null;
    public static Uri CONTENT_URI = null;
    public static String DISPLAY_NAME = null;
    public static String _ID = null;
	public static String HAS_PHONE_NUMBER = null;
    private static Class<?> Phone = null;
    public static Uri P_CONTENT_URI = null;
    public static String CONTACT_ID = null;
    public static String NUMBER = null;
    
    // 通过反射读取联系人相关的常量
    static {
    	try {
    		// Nested classes are named with $ for Class.forName.
    		Contacts = Class.forName("android.provider.ContactsContract$Contacts");
		} catch (Exception e) {
			e.printStackTrace();
		}
    	if (Contacts != null) {
    		try {
    			// The field is static, so get ignores the class object passed as its argument.
    			CONTENT_URI = (Uri) Contacts.getField("CONTENT_URI").get(Contacts);
    			DISPLAY_NAME = (String) Contacts.getField("DISPLAY_NAME").get(Contacts);
    			_ID = (String) Contacts.getField("_ID").get(Contacts);
    			HAS_PHONE_NUMBER = (String) Contacts.getField("HAS_PHONE_NUMBER").get(Contacts);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	try {
    		Phone = Class.forName("android.provider.ContactsContract$CommonDataKinds$Phone");
		} catch (Exception e) {
			e.printStackTrace();
		}
    	if (Phone != null) {
    		try {
    			P_CONTENT_URI = (Uri) Phone.getField("CONTENT_URI").get(Phone);
    			CONTACT_ID = (String) Phone.getField("CONTACT_ID").get(Phone);
    			NUMBER = (String) Phone.getField("NUMBER").get(Phone);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    }
    
    
    /**
     * Zoom level stored by saveLastCenterCarPoint; -1 until then.
     */
    public static int zoomLevel = -1;
    public static Object lockCApi = new Object();
    
    /**
     * Puts the screen-to-screen fields back to their declared defaults in one pass. It covers the
     * groups that destroy clears, plus myLocCity and the contacts search fields. Map, GPS, route
     * point and settings state such as mCarPoint, mPOIObject and bLockMap is left as it is.
     */
    public static void destroyAll(){
    	contacts_searchCityName = null;
    	contacts_searchAddress = null;
    	
    	 myLocCity = null;
    	// Mapbar HOT
		    online_service_from_where = -1;
			
			mhot_init = false;                          
			mhot_cityTermData = null;   				
			mhot_groupData = null;			    
			mhot_childData = null;
			
			mhot_SearchResult = null;                     		    
			mhot_currentPage = 1;//初始值为1;
			
			mSearch_keyword  = null;
			mSearch_cityTermData = null;			
			mSearch_SearchResult = null;
			mSearch_currentPage = 1; //初始值为1;
			
			searby_nearby_keyword = null;
			searby_nearby_cityTermData = null;
			searby_nearby_SearchResult = null;
			searby_nearby_currentPage = 1; //初始值为1;
			
			goldservice_init = false;
			goldservice_cityTermData = null;
			goldservice_SearchResult = null;
			goldservice_currentPage = 1;//初始值为1;
			
			//NEARBY
			searchNearby_state = -1;
			// A new zeroed array rather than clearing the old one.
			searchNearby_typeIDs = new int[3];
			searchNearby_isPoiList = false;
			searchNearby_center = null;
			searchNearby_type = 0;
			searchNearBy_centerPoint = null;
			searchNearBy_keyword = null;
			
			//search general
			search_result_from_where = -1;
			search_result_vPois = null;
			search_result_vPois_byNet = null;
			search_result_beonline = false;
			search_result_title = null;   	
			search_result_type = -1;
			search_result_searchType = -1;
			search_result_listPosition = -1;
			search_result_listPosition_net = -1;
						
		    search_result_net_from_where = -1;
		    
		    busLine_from_where = -1;
		    busLine_info = null;
		    busLine_viaStations = null;
		    
			//Hotel
			hotel_from_where = -1;                         
			hotel_serchkeyword = null;   	    
			hotel_searchResult = null;			    
			hotel_star_selected = 0;
			hotel_price_selected = 0;			    
			hotel_searchPage = 1;
			hotel_browseResult = null;
		  	hotel_area_selected = 0;			    
		  	hotel_browsePage = 1;
		  	hotel_browse_areas = null;
		  	hotel_browse_city = null;
		  	     
		    //search  home
		    search_from_where = -1;                          
		    searchKey_keyword = null;    	    
		    searchKey_byNet = false;    	    
		    searchKey_isVertical = false;
		    
		    //searchInitials
		    searchInitials_keyword = null;
			searchInitials_cityTermData = null;
			searchInitials_SearchResult = null;
			searchInitials_currentPage = 1;
		    
		    //searchNumber
		    searchNumber_keyword = null;
			searchNumber_cityTermData = null;
			searchNumber_SearchResult = null;
			searchNumber_currentPage = 1;
		    
		    //searchCrossing
		    searchCrossing_keyword = null;
			searchCrossing_cityTermData = null;
			searchCrossing_SearchResult = null;
			searchCrossing_currentPage = 1;
			
		    function_from_where = -1;
		    	 
		    settings_main_from_where = -1;
		    settings_from_where = -1;
		    settings_showDialog = false;
		    settings_defaultChecked = 0;
		    settings_parentPosition = 1;
		    
		    detail_frome_where = -1;
		    callCenter_frome_where = -1;
		    
		    favoriteManager_from_where = -1;
		    favoriteManager_detailID = -1;
		    favoriteManager_type = -1;
		    
		    favoriteEditor_from_where = -1;
		    favoriteEditor_action = 1;
		    
		    usefulAddress_from_where = -1;
		    
		    send_sms_from_where = -1;
		   send_sms_waitingForSend = false;
		   send_sms_sended_number = 0;
		   send_sms_contacts = null;
		   send_sms_poi = null;
		   send_sms_postscript = null;
		   
		   routeManager_from_where = -1;
		   routeDetail_from_where = -1;
		   routeAvoid_from_where = -1;
		   
		   my_TrackInfo = null;
		   
		   viaPoint_vPois = null;
		   viaPoint_marks = null;
		   viaPoint_bHaveChange = false;
		   is_Via_Point = false;
		   
		   viaPoint_poi = null; //设定途径点POI对象。
		   
		   routeInfo_currentPosition = -1;
		   routeInfo_routeStep = null;
		   
		   busChange_searchType = 2;
		   
		   busChange_info_lesschange = null;
		   busChange_info_fastarrive = null;
		   busChange_info_lessfoot = null;
		   busChange_itemInfo = null;
		   busChange_itemInfo_from_where = -1;
		   
		   searchBusStation_keyword = null;
		   searchBusStation_cityTermData = null;
		   searchBusStation_SearchResult = null;
		   searchBusStation_currentPage = 1;
		   
		   searchBusLine_keyword = null;
		   searchBusLine_cityTermData = null;
		   searchBusLine_BusInfo = null;
		   searchBusLine_currentPosition = -1;
		   busLine_PathID = -1;
		   busChangeResult = null;
		   busChangeInfo = null;
		   
		   tmc_zoom_level = -1;
		   tmc_center_point = null;
		   
		   search_tmc_from_where = -1;
		   tmcResult = null;
		   tmcKeyword = null;
		   
			 location_Photo_from_where = -1;
			 location_Photo_messageNum = null;
			 location_Photo_niniImage = null;
			 location_Photo_currentPosition = -1;
			 // A fresh array, so earlier holders of the old array are unaffected.
			 location_Photo_selecteds = new int[3];
			 location_Photo_selecteds[0] = -1;
			 location_Photo_selecteds[1] = -1;
			 location_Photo_selecteds[2] = -1;
			 location_Photo_mms_position = -1;
			 location_Photo_edit_from_where = -1;
			
			 location_Photo_sendImages = null;
			 location_Photo_sendImages_init = null;
			 location_Photo_newmsg = null;
			 location_Photo_msg = null;
			 location_mms_add = null;
			 
			 couponCityList= null;
			 couponTypeList= null;
			 couponList = null;
			 requestType = 0;
			 
			 city_from_where = -1;
			 
			 view_from_where = -1;
			 gpsview_from_where = -1;
			 
			 useful_from_where = -1;
			 useful_myfavorite_team = null;
			 //编辑收藏功能
			 detail_edit_frome_where = -1;
			 detail_edit_poi = null;
			 detail_edit_phone = null;
			 detail_edit_option_selected = false;
			 detail_edit_action = -1;
			 detail_edit_from_outcall = false;
			 
			 more_from_where = -1;
	    	 dynamic_data = null;
	    	 
	    	 scanner_searchType = 0;
			 scanner_from_where = -1;
			 
			 citybus_from_where = -1;
			 citybus_buschange_orig = null;
			 citybus_buschange_desc = null;
			 citybus_station_keyword = null;
			 citybus_busline_keyword = null;
			 citybus_select_orig = false;
    }
    
    /**
     * Resets only the field group for the given screen id; ids without a case change nothing. The
     * same fields also appear in destroyAll, so a field added to a group needs resetting in both
     * places.
     */
    public static void destroy(int which_search){
    	switch(which_search){
    	case 4:
    		detail_frome_where = -1;
    		break;
    	case 7:
    		favoriteManager_from_where = -1;
    	    favoriteManager_detailID = -1;
    	    favoriteManager_type = -1;
    	    break;
    	// Clears the via points, the route info and the bus change result together.
    	case 8:
    		viaPoint_vPois = null;
    		routeManager_from_where = -1;
    		viaPoint_poi = null;
    		
    		busChangeResult = null;
    		busChangeInfo = null;
    		
    		routeInfo_currentPosition = -1;
    		routeInfo_routeStep = null;
    		break;
    	// Clears all four online-service result groups and sets each page counter back to 1.
    	case 9:
    		online_service_from_where = -1;                 
    		mhot_init = false;                          
    		mhot_cityTermData = null;   				
    		mhot_groupData = null;			    
    		mhot_childData = null;
    		mhot_SearchResult = null;                     		    
    		mhot_currentPage = 1;//初始值为1;
    		mSearch_keyword = null;
			mSearch_cityTermData = null;			
			mSearch_SearchResult = null;
			mSearch_currentPage = 1; //初始值为1;
    	    searby_nearby_keyword = null;
			searby_nearby_cityTermData = null;
			searby_nearby_SearchResult = null;
			searby_nearby_currentPage = 1; //初始值为1;
    	    goldservice_init = false;
    	    goldservice_cityTermData = null;
    	    goldservice_SearchResult = null;
    	    goldservice_currentPage = 1;
    		break;
    	case 14:
    		searchNearby_state = -1;
    		searchNearby_typeIDs = new int[3];
    		searchNearby_isPoiList = false;
    		searchNearby_center = null;
    		searchNearby_type = 0;
    		searchNearBy_centerPoint = null;
    		searchNearBy_keyword = null;
    		break;
    	case 15:
    		function_from_where = -1;
    		break;
    	case 16:
    		search_from_where = -1;                          
    		searchKey_keyword = null;    	    
    		searchKey_byNet = false;    	    
    		searchKey_isVertical = false;
    		searchInitials_keyword = null;
    		searchInitials_cityTermData = null;
    		searchInitials_SearchResult = null;
    		searchInitials_currentPage = 1;
    		searchNumber_keyword = null;
    		searchNumber_cityTermData = null;
    		searchNumber_SearchResult = null;
    		searchNumber_currentPage = 1;
    		searchCrossing_keyword = null;
    		searchCrossing_cityTermData = null;
    		searchCrossing_SearchResult = null;
    		searchCrossing_currentPage = 1;
    		break;
    	case 19:
    		settings_from_where = -1;
    		settings_showDialog = false;
    		settings_defaultChecked = 0;
    		settings_parentPosition = 1;
    		break;
    	case 22:
    		favoriteEditor_from_where = -1;
    	    favoriteEditor_action = 1;
    	    break;
    	case 23:
    		usefulAddress_from_where = -1;
    		break;
    	case 24:
    		send_sms_from_where = -1;
    	    send_sms_waitingForSend = false;
    	    send_sms_sended_number = 0;
    	    send_sms_contacts = null;
    	    send_sms_poi = null;
    	    send_sms_postscript = null;
    	    break;
    	case 25:
    		routeDetail_from_where = -1;
    		break;
    	case 26:
    		routeAvoid_from_where = -1;
    		break;
    	case 30:
    		settings_main_from_where = -1;
    		break;
    	case 31:
    		my_TrackInfo = null;
    		break;
    	case 32:
    		viaPoint_vPois = null;
			viaPoint_marks = null;
    		viaPoint_bHaveChange = false;
    		is_Via_Point = false;
    		break;
    	case 34:
    		searchBusStation_keyword = null;
    		searchBusStation_cityTermData = null;
 		   	searchBusStation_SearchResult = null;
 		   	searchBusStation_currentPage = 1;
    		searchBusLine_keyword = null;
    		searchBusLine_cityTermData = null;
    		searchBusLine_BusInfo = null;
    		searchBusLine_currentPosition = -1;
    		busLine_PathID = -1;
    		break;
		case 39:
			busChange_searchType = 2;
			busChange_info_lesschange = null;
			busChange_info_fastarrive = null;
			busChange_info_lessfoot = null;
			break;
		case 40:
			busChange_itemInfo = null;
		   	busChange_itemInfo_from_where = -1;
			break;
    	case 43:
    		location_Photo_from_where = -1;
    		location_Photo_messageNum = null;
    		location_Photo_niniImage = null;
    		location_Photo_currentPosition = -1;
    		location_Photo_selecteds = new int[3];
    		location_Photo_selecteds[0] = -1;
    		location_Photo_selecteds[1] = -1;
    		location_Photo_selecteds[2] = -1;
    		location_Photo_mms_position = -1;
    		location_Photo_edit_from_where = -1;
    		
    		 location_Photo_sendImages = null;
    		 location_Photo_sendImages_init = null;
    		 location_Photo_newmsg = null;
    		 location_Photo_msg = null;
    		 location_mms_add = null;
    		break;
    	case 52:
    		tmc_zoom_level = -1;
  		  	tmc_center_point = null;
    		search_tmc_from_where = -1;
    		tmcResult = null;
    		tmcKeyword = null;
    		break;
    	case 54:
    		couponCityList= null; //城市显示
            couponTypeList= null;//类别显示
            couponList = null;
            requestType = 0;
            break;
    	case 58:
    		hotel_from_where = -1;                         
    		hotel_serchkeyword = null;   	    
    		hotel_searchResult = null;			    
    		hotel_star_selected = 0;
    		hotel_price_selected = 0;
    		hotel_searchPage = 1;
    		hotel_browseResult = null;
    	  	hotel_area_selected = 0;			    
    	  	hotel_browsePage = 1;
    	  	hotel_browse_areas = null;
    	  	hotel_browse_city = null;
    		break;
    	case 62:
    		city_from_where = -1;
    		break;
    	case 65:
    		view_from_where = -1;
    		break;
    	case 74:
    		useful_from_where = -1;
    	    useful_myfavorite_team = null;
    	    break;
		case 75:
			detail_edit_frome_where = -1;
			detail_edit_poi = null;
			detail_edit_phone = null;
			detail_edit_option_selected = false;
			detail_edit_action = -1;
			detail_edit_from_outcall = false;
			break;
    	// Clears only the local search list and its position. The network list and search type are
    	// cleared by case 93.
    	case 80:
    		search_result_from_where = -1;
    		search_result_vPois = null;
    		search_result_type = -1;
    		search_result_listPosition = -1;
    		break;
		case 81:
			more_from_where = -1;
			break;
		case 84:
			dynamic_data = null;
			break;
		case 87:
			busLine_from_where = -1;
			busLine_info = null;
			busLine_viaStations = null;
			break;
    	case 90:
    		gpsview_from_where = -1;
    		break;
    	case 91:
    		callCenter_frome_where = -1;
    		break;
		case 92:
			scanner_searchType = 0;
			scanner_from_where = -1;
			break;
		// Also resets busLine_PathID, which case 34 resets as well.
		case 93:
			search_result_net_from_where = -1;
			search_result_vPois_byNet = null;
			search_result_searchType = -1;
			search_result_listPosition_net = -1;
			busLine_PathID = -1;
			break;
		case 94:
			citybus_from_where = -1;
			citybus_buschange_orig = null;
			citybus_buschange_desc = null;
			citybus_station_keyword = null;
			citybus_busline_keyword = null;
			citybus_select_orig = false;
			break;
		default:
			break;
    	}
    }
    /**
     * 添加对历史记录的处理，如果有名称相同的就将该条剔除
     * @param _mPOIObject
     */
    public static void addHistory(Context context, POIObject _mPOIObject) {
		// Removes at most one entry whose name equals the new name. Then, if the count is still at
		// or above Configs.HISTORY_MAX_COUNT, it removes the vector's last entry before adding.
		// With a maximum of 20, 20 entries and no match evicts one and adds one, leaving 20; with
		// a match, the count drops to 19 and nothing more is evicted.
		if (_mPOIObject != null) {
			int lon = _mPOIObject.getLon();
			int lat = _mPOIObject.getLat();
			int naviLon = _mPOIObject.getNaviLon();
			int naviLat = _mPOIObject.getNaviLat();
			int type = _mPOIObject.getType();
			String name = _mPOIObject.getName();
			String address = _mPOIObject.getAddress();
			String phone = _mPOIObject.getPhone();
			// The region name is looked up at the POI's own coordinates and the current zoom
			// level, and stored with the entry.
			String regionName = MapbarJNI.getInstance(context).getCompleteRegionName(lon, lat, MapbarJNI.getInstance(context).getZoomLevel());
			SearchResult sr = MapbarJNI.getInstance(context).getHistory();
			if (sr != null) {
				int count = sr.getTotalCount();
				Vector<POIObject> vPois = sr.getPOIs();
				if (vPois != null) {
					int size = vPois.size();
					for (int i = 0; i < size; i++) {
						POIObject mPoi = vPois.elementAt(i);
						String tempName = mPoi.getName();
						// Only the first same-name entry is removed. The comparison is exact and
						// case-sensitive.
						if (tempName.equals(name)) {
							count--;
							MapbarJNI.getInstance(context).removeHistoryItem(mPoi.getFavID());
							break;
						}
					}
					if (count >= Configs.HISTORY_MAX_COUNT) {
						POIObject mPoi = vPois.elementAt(vPois.size() - 1);
						MapbarJNI.getInstance(context).removeHistoryItem(mPoi.getFavID());
					}
				}
			}
			MapbarJNI.getInstance(context).addHistory(lon, lat, naviLon, 
    					naviLat, type, name, address, phone, regionName);
		}
	}
    
    public static POIObject getNearbyPoint(Context context, Point ctrPt) {
    	// Builds a POI for a map point in three tiers: the current mPOIObject when it lies within
    	// Configs.DISTANCE_MIN and via-point mode is off, otherwise the first nearby search
    	// result, otherwise an unnamed POI. The first two tiers move the POI to ctrPt and append
    	// the distance and the meters text to its name.
    	if (ctrPt == null) {
			return null;
		}
    	POIObject mPoi = null;
    	if (mPOIObject != null && !is_Via_Point) {
    		int dis = MapbarJNI.getInstance(context).distance(mPOIObject.getLon(), 
					mPOIObject.getLat(), ctrPt.x, ctrPt.y);
			if (dis < Configs.DISTANCE_MIN) {
				// At distance 0, the shared mPOIObject itself is returned, not a clone, so changes
				// made by the caller reach the static field.
				if(dis==0){
					mPoi = mPOIObject;
					return mPoi;
				}
				String endStr = context.getString(R.string.default_text_meters);
				// A name that already ends in the meters text is not extended again; the code
				// falls through to the nearby search instead.
				if (!mPOIObject.getName().endsWith(endStr)) {
					mPoi = POIObject.clonePOI(mPOIObject);
					mPoi.setLon(ctrPt.x);
					mPoi.setLat(ctrPt.y);
					mPoi.setNaviLon(ctrPt.x);
					mPoi.setNaviLat(ctrPt.y);
					// A ';' is added when the name ends in an ASCII or full-width digit or '+', so
					// the distance does not run into it. "Gate 3" at 15 becomes "Gate 3;15"
					// followed by the meters text.
					String name = mPoi.getName();//这个地方要判断下，如果name 的最后一个字符为0-9的话就在前加个;
					if(name.length() > 0){
						String tmp = name.substring(name.length()-1);
						String compareStr = "0123456789０１２３４５６７８９+";
						int result = compareStr.indexOf(tmp);
						if(result != -1){
							name += ";";
						}
					}
					name = name + dis + endStr;
					mPoi.setName(name);
					return mPoi;
				}
			}
    	}
		// Runs one nearby search around ctrPt in the city containing it and uses only the first
		// result.
		int cityID = MapbarJNI.getInstance(context).getCityIDByPoint(ctrPt.x, ctrPt.y);
		MapbarJNI.getInstance(context).setSingleNearbyPoiType(0, 3);
		SearchResult sr = MapbarJNI.getInstance(context).searchNearby(cityID, 
				1000, ctrPt.x, ctrPt.y, 1, 2);
		if (sr != null) {
			Vector<POIObject> vPois = sr.getPOIs();
			if (vPois != null && !vPois.isEmpty()) {
				mPoi = vPois.elementAt(0);
				int dis = MapbarJNI.getInstance(context).distance(ctrPt.x, ctrPt.y, mPoi.getLon(), mPoi.getLat());
				// A result exactly at ctrPt keeps its name; any other result gets the distance
				// suffix.
				if (dis != 0) {
					String name = mPoi.getName();//这个地方要判断下，如果name 的最后一个字符为0-9的话就在前加个;
					if(name.length() > 0){
						String tmp = name.substring(name.length()-1);
						String compareStr = "0123456789０１２３４５６７８９+";
						int result = compareStr.indexOf(tmp);
						if(result != -1){
							name += ";";
						}
					}
					name =  name + dis + context.getString(R.string.default_text_meters);
					mPoi.setName(name);
				}
				// The result's coordinates are replaced with ctrPt, so the returned POI names the
				// nearest place but sits at the requested point.
				mPoi.setLon(ctrPt.x);
				mPoi.setLat(ctrPt.y);
				mPoi.setNaviLon(ctrPt.x);
				mPoi.setNaviLat(ctrPt.y);
				return mPoi;
			}
		}
		// No result: a new POI at ctrPt named with the no-name text. Its navigation coordinates
		// are not set here.
		mPoi = new POIObject();
		mPoi.setLon(ctrPt.x);
		mPoi.setLat(ctrPt.y);
		mPoi.setName(context.getString(R.string.view_text_noname));
		return mPoi;
	}

    
    public static void setMapViewOffset(Context context, int offsetX, int offsetY) {
    	// Stores the offset and passes it to MapbarJNI, so the fields match what the view uses.
    	MAPVIEW_OFFSET_X = offsetX;
    	MAPVIEW_OFFSET_Y = offsetY;
    	MapbarJNI.getInstance(context).setViewOffset(offsetX, offsetY);
    }
    
    public static void setCenterOffset(Context context) {
    	// With the map locked and SETTINGS_MAPTYPE below 2, the centre is pushed down by a sixth
    	// of the screen minus half the bars. SCREEN_HEIGHT 800 and HEIGHT_STATEBAR_TITLEBAR 50
    	// give 133 - 25 = 108 with integer division. Every other case uses only -25 in that
    	// example.
    	if (ResultContainer.bLockMap) {
    		if (Configs.SETTINGS_MAPTYPE < 2) {
    			setMapViewOffset(context, 0, SCREEN_HEIGHT/6-Configs.HEIGHT_STATEBAR_TITLEBAR/2);
			} else {
				setMapViewOffset(context, 0, -Configs.HEIGHT_STATEBAR_TITLEBAR/2);
			}
		} else {
			setMapViewOffset(context, 0, -Configs.HEIGHT_STATEBAR_TITLEBAR/2);
		}
	}
    
    public static boolean isNearbyOrigPoint(Context context, Point pt) {
    	// Picks the origin in order: the GPS point when GPS is connected and inside the current
    	// country, else mOrigPoint, else mCarPoint. Returns true when pt is closer than
    	// Configs.DISTANCE_MIN to it, and false when either point is missing.
    	Point origPt = null;
    	if (GpsInfo.mConnected && GpsInfo.bInCurrentCountry && mGPSPoint != null) {
			origPt = mGPSPoint;
		} else if (ResultContainer.mOrigPoint != null) {
			origPt = new Point(ResultContainer.mOrigPoint.getLon(),
					ResultContainer.mOrigPoint.getLat());
		}
    	if (origPt == null) {
			origPt = ResultContainer.mCarPoint;
		}
		if (origPt != null && pt != null) {
			int dis = MapbarJNI.getInstance(context).distance(
					origPt.x, origPt.y,
					pt.x, pt.y);
			if (dis < Configs.DISTANCE_MIN) {
				return true;
			}
		}
		return false;
	}
    
    public static boolean isNearbyDestPoint(Context context, Point pt) {
		// Compares against the destination. A distance equal to DISTANCE_MIN already counts as not
		// near.
		if (ResultContainer.mDecsPoint != null && pt != null) {
			int dis = MapbarJNI.getInstance(context).distance(
					ResultContainer.mDecsPoint.getLon(),
					ResultContainer.mDecsPoint.getLat(),
					pt.x, pt.y);
			if (dis < Configs.DISTANCE_MIN) {
				return true;
			}
		}
		return false;
	}

    
    public static boolean isNearbyNaviPoint(Context context, Point pt1, Point pt2) {
		// Symmetric test between two points; null in either gives false.
		if (pt1 != null && pt2 != null) {
    		int dis = MapbarJNI.getInstance(context).distance(pt1.x,
    				pt1.y, pt2.x, pt2.y);
    		
    		if (dis < Configs.DISTANCE_MIN) {
				return true;
			}
    	}
		return false;
	}
    
    public static boolean isNearbyCarPoint(Context context, Point pt) {
    	
    	// pt must be non-null whenever mCarPoint is set, because its coordinates are read without
    	// a check.
    	if (ResultContainer.mCarPoint != null) {
    		int dis = MapbarJNI.getInstance(context).distance(
    				pt.x, pt.y, 
    				ResultContainer.mCarPoint.x, ResultContainer.mCarPoint.y);
    		
    		
    		
    		if (dis < Configs.DISTANCE_MIN) {
    			return true;
			}
		}
    	return false;
    }
    
    /**
     * 判断该点和目的点或者起点是否在一个展示范围之内，其实不能要该点
     * @param context
     * @param pt
     * @return
     */
    public static boolean isNearbyNaviPoint(Context context, Point pt) {
    	// Uses the same origin choice as isNearbyOrigPoint, then also tests the destination; being
    	// near either gives true. pt must be non-null whenever an origin or destination exists.
    	Point origPt = null;
    	if (GpsInfo.mConnected && GpsInfo.bInCurrentCountry && ResultContainer.mGPSPoint != null) {
			origPt = ResultContainer.mGPSPoint;
		} else if (ResultContainer.mOrigPoint != null) {
			origPt = new Point(ResultContainer.mOrigPoint.getLon(),
					ResultContainer.mOrigPoint.getLat());
		}
    	if (origPt == null) {
			origPt = ResultContainer.mCarPoint;
		}
		if (origPt != null) {
			int dis = MapbarJNI.getInstance(context).distance(
					pt.x, pt.y, 
					origPt.x, origPt.y);
			if (dis < Configs.DISTANCE_MIN) {
				return true;
			}
		}
		if (ResultContainer.mDecsPoint != null) {
			int dis = MapbarJNI.getInstance(context).distance(
					pt.x, pt.y, 
					ResultContainer.mDecsPoint.getLon(), ResultContainer.mDecsPoint.getLat());
			if (dis < Configs.DISTANCE_MIN) {
				return true;
			}
		}
		return false;
	}
    
    public static boolean isAvailPoint(Context context, Point pt) {
    	if (pt == null) {
			return false;
		}
    	return MapbarJNI.getInstance(context).isAvailPoint(pt.x, pt.y);
    }
    
    public static int getNearbyViaPoint(Context context, Point pt) {
    	// Scans route points 1 to num-2, skipping index 0 and the last index, and returns the
    	// first index within DISTANCE_MIN, or -1. With num 4 it checks indices 1 and 2; with num 2
    	// or less it checks none.
    	int num = MapbarJNI.getInstance(context).getDestinationNum();
    	for (int i = 1; i < num-1; i++) {
    		POIObject mPoi = MapbarJNI.getInstance(context).getRoutePoint(i);
    		if (mPoi != null) {
    			int dis = MapbarJNI.getInstance(context).distance(mPoi.getLon(), 
    					mPoi.getLat(), pt.x, pt.y);
    			if (dis < Configs.DISTANCE_MIN) {
    				return i;
    			}
    		}
		}
    	return -1;
    }
    
    public static boolean checkFreeSpaceOfSD(String path, long mustSize) {
    	// Returns true when mustSize exceeds the free space, that is when there is not enough
    	// room. Returns false when there is enough or StatFs fails. 1000 free blocks of 4096 bytes
    	// give 4,096,000, so a mustSize of 5,000,000 returns true; both factors are long, so the
    	// product stays in range.
    	try {
    		StatFs statFs = new StatFs(path);
    		long blockSize = statFs.getBlockSize();
			long availableBlocks = statFs.getAvailableBlocks();
			long freeSize = availableBlocks*blockSize;
			if (mustSize > freeSize) {
				return true;
    		}
    		return false;
		} catch (Exception e) {}
    	return false;
    }
    
	public static void setOtherCountryChange(Context context, CountryInfo ci)
	{
		// Reconfigures app state for the chosen country data in order: feature level, road-name
		// style, turn icons, traffic service, language, rotation, default city, recent-city list,
		// image directories, and finally the car and centre points. Returns at once for a null ci.
		if (ci == null) {
			return;
		}
		// Only the directory name cn gives full function. Any other sets bFullFunction false,
		// which later stops the traffic service and changes how the default city is picked.
		if (ci.mDirName != null && ci.mDirName.equals("cn")) {
			ResultContainer.bFullFunction = true;
		} else {
			ResultContainer.bFullFunction = false;
		}
		if (!ci.mDirName.equals("cn") && !ci.mDirName.equals("hk") && !ci.mDirName.equals("mo")) {
			MapbarJNI.getInstance(context).setBubbleStyleRoadName();//设置判断的参数
		}
		
		// Chooses the turn icon set by the country's traffic side.
		if (ci.isLeftHandTraffic) {
			ResParamer.turnIcons = ResParamer.turnIcons_left;
		} else {
			ResParamer.turnIcons = ResParamer.turnIcons_right;
		}
		
		if (ResultContainer.bFullFunction) {
			boolean value = TMCSettingActivity.isTmcOpen(context);
		    if(value)
		    {
		    	// CONNECT_TIME goes up once per restart. The service restarts only when it is
		    	// switched on, and is stopped outright when bFullFunction is false.
		    	TMCSettingActivity.CONNECT_TIME++;
		    	// 重新连接
        		MapbarJNI.getInstance(context).stop_TMC();
    			MapbarJNI.getInstance(context).start_TMC(value, 
    					value, 
    					TMCSettingActivity.getRefreshFrequence(context));
		    }
		} else {
			MapbarJNI.getInstance(context).stop_TMC();
		}
		
		SettingsUtils.init(context);
	    //更新SETTINGS_XXXX中的语音部分，地图方向等
	    SettingsUtils.setLanguage(context);
	    // MapbarJNI receives Configs.SETTINGS_LANGUAGE_TYPE only after SettingsUtils has run.
	    MapbarJNI.getInstance(context).setLanguage(Configs.SETTINGS_LANGUAGE_TYPE);
	    // Map type 2 forces rotation to 0, both in the field and in MapbarJNI.
	    if (Configs.SETTINGS_MAPTYPE == 2) {
	    	ResultContainer.mapRotate = 0;
		    MapbarJNI.getInstance(context).setRotate(0);
		}
	    Point pt = ResultContainer.mCarPoint;
	    int citycode;
	    // A car point with positive coordinates picks its own city; otherwise the country's
	    // default point and the world city tree decide.
	    if (pt != null && pt.x > 0 && pt.y > 0) { //按照车的位置去设置；
	    	citycode = MapbarJNI.getInstance(context).getCityIDByPoint(pt.x, pt.y);
	    } else {
	    	pt = ci.mDefaultCtrPoint;
			int rootCityId = MapbarJNI.getInstance(context).getWorldRoot();
			// Full mode takes the city after the root's first child; light mode takes the first
			// child itself.
			if (ResultContainer.bFullFunction) { //完全版
				int firstCityId = MapbarJNI.getInstance(context).getWorldFirstChild(rootCityId); //根据rootCityId获取第一个子城市ID
				citycode = MapbarJNI.getInstance(context).worldMoveNext(firstCityId);
			} else {  //LIGHT版。
				citycode = MapbarJNI.getInstance(context).getWorldFirstChild(rootCityId);
			}
	    	
	    	// A valid default point overrides that choice when it resolves to a city id of 0 or
	    	// more. Without one, the centre of the chosen city becomes pt.
	    	if (pt != null && pt.x != 0 && pt.y != 0) {
	    		int _crtyCode = MapbarJNI.getInstance(context).getCityIDByPoint(pt.x, pt.y);
	    		if (_crtyCode >= 0) {
	    			citycode = _crtyCode;
				}
	    	} else {
				pt = MapbarJNI.getInstance(context).getCityCenterPointById(citycode);
			}
	    }
	    String cityName = MapbarJNI.getInstance(context).getCityNameByCityId(citycode);
	    setLastTermData(citycode, context);
        default_cityTermData = new TermDataInfo(citycode, -1, -1, cityName);
        ResultContainer.default_cityList = cityName;
        // 更新个最近城市
        StringBuffer citys = new StringBuffer();
        // Moves citycode to the front of the recent list and drops its other copies, so stored
        // "12,5,7" with citycode 5 becomes "5,12,7,". split drops the trailing comma on the next
        // read, and each entry must parse as an integer.
        String[] vcitysStr = ResultContainer.getHistoryCity(context).split(",");
        for (String city : vcitysStr) {
			if (Integer.parseInt(city) != citycode) {
				citys.append(city + ",");
			}
		}
        String temp = citycode + "," + citys.toString();
        ResultContainer.setHistoryCity(temp, context);
		// Per-country user data lives in a subfolder named after the country directory.
		String userdataPath = Configs.MAPBAR_DATA_PATH + ci.mDirName +"/";
		MiniImageManager.deactivate();
		MiniImageManager.setImagePath(userdataPath);
		LocationPictureManager.setDirs(userdataPath);
	    // Four outcomes. Inside the country the map locks, and the car goes to the GPS fix when
	    // one exists, else to pt. Outside with a fix, the map unlocks, centres on pt and keeps the
	    // car at the fix. Outside without a fix, it locks with the car at pt.
	    if (pt != null && pt.x != 0 && pt.y != 0) {
	    	GpsInfo.bInCurrentCountry = isInCurrentCountry(context);
	    	if (GpsInfo.bInCurrentCountry) {
	    		if (GpsInfo.mConnected || GpsInfo.bCellConnected) {
	    			bLockMap = true;
	    			ResultContainer.ctrPoint = null;
	    			ResultContainer.mOrigPoint = null;
		    		ResultContainer.mCarPoint = new Point(GpsInfo.mLongitude, GpsInfo.mLatitude);
				} else {
					bLockMap = true;
					ResultContainer.ctrPoint = null;
					ResultContainer.mOrigPoint = null;
					ResultContainer.mCarPoint = pt;
	    		}
			} else {
				if (GpsInfo.mConnected || GpsInfo.bCellConnected) {
					bLockMap = false;
					ResultContainer.ctrPoint = pt;
					ResultContainer.mOrigPoint = null;
					ResultContainer.mCarPoint = new Point(GpsInfo.mLongitude, GpsInfo.mLatitude);
				} else {
					bLockMap = true;
					ResultContainer.ctrPoint = null;
					ResultContainer.mOrigPoint = null;
					ResultContainer.mCarPoint = pt;
				}
			}
	    }
	}
	
	public static void saveLastCenterCarPoint(Context context) {
		// Chooses the point to remember: the car inside the country, else mOrigPoint, else the
		// MapbarJNI cursor. A point that maps to no city is replaced by the centre of the last
		// selected city, and the current zoom level is stored in zoomLevel before
		// SettingsUtils.updateState saves the point.
		Point pt = null;
		if (GpsInfo.bInCurrentCountry) {
			pt = ResultContainer.mCarPoint;
    	} else {
    		if (ResultContainer.mOrigPoint != null) {
    			pt = ResultContainer.mOrigPoint.getPoint();
			} else {
				pt = MapbarJNI.getInstance(context).getCursorPoint();
			}
    	}
		ResultContainer.zoomLevel = MapbarJNI.getInstance(context).getZoomLevel();
		if (!isInCurrentCountry(context, pt.x, pt.y)) {
			pt = MapbarJNI.getInstance(context).getCityCenterPointById(getLastTermData(context));
		}
    	SettingsUtils.updateState(context, 7, pt.x, pt.y);
	}
	
	public static boolean isInCurrentCountry(Context context) {
		// Without a GPS or cell fix the answer is true. With one, it is false only when the fix
		// maps to no city (id -1).
		boolean bInCurrentCountry = true;
		if (GpsInfo.mConnected || GpsInfo.bCellConnected) { //联通蜂窝基站。
			if (MapbarJNI.getInstance(context).getCityIDByPoint(GpsInfo.mLongitude,GpsInfo.mLatitude) == -1) {
				bInCurrentCountry = false;
			} else {
				bInCurrentCountry = true;
			}                				
		}
		return bInCurrentCountry;
	}
	
	public static boolean isInCurrentCountry(Context context, int lon, int lat) {
		// The same city test for given coordinates, with no fix check.
		boolean bInCurrentCountry = true;
		if (MapbarJNI.getInstance(context).getCityIDByPoint(lon, lat) == -1) {
			bInCurrentCountry = false;
		} else {
			bInCurrentCountry = true;
		}                				
		return bInCurrentCountry;
	}
}
