/*
 * Central table of the navigation app's shared codes, limits and settings, kept as static fields
 * that other classes read directly because the class has no methods. The final ints group into
 * screen-state codes (ISTATE_), dialog ids (DIALOG_), map command codes (MAP_) and message codes
 * (MSG_), and the final strings are lookup keys. The non-final statics start at the defaults
 * written here, and any class in the process can overwrite them. Static initializers run top to
 * bottom, so MAPBAR_APP_PATH is fixed from MAPBAR_DATA_PATH's starting value when the class loads.
 */
package com.ellaza.android.navigation;

/**
 * 基础数据类
 */
public class Configs {

	/**
	 * Written as 10000 with no unit. The same value is used by HIDE_FUNCVIEW_TIME, MAP_LOCK_TIME
	 * and DELAY_MAP_LOCK_TIME, so changing one does not change the others.
	 */
	public static final long GPS_UNCONNECTED_TIME = 10000;	// GPS超时时间
	
	/**
	 * Screen-state codes run from here to ISTATE_SOFT_HELP_INFO. Together with the two FLAG_ codes
	 * further down, they cover 0 through 99 with no two sharing a value. Because the declarations
	 * are not in numeric order, a new code is only certain to be unique if it starts at 100.
	 */
	public static final int ISTATE_DISCLAIMER = 0; // 免责声明

	public static final int ISTATE_MAPCONTROLLER = 1; // 地图控制器

	public static final int ISTATE_SEARCH_MENU = 2; // 搜索菜单

	public static final int ISTATE_INITIALS = 3; // 字母列表

	public static final int ISTATE_POI_DETAIL = 4; // POI详情

	public static final int ISTATE_SEARCH_KEYWORD = 5; // 参数关键字

	public static final int ISTATE_STATUSBAR = 6; // 云服务

	public static final int ISTATE_FAVORITE = 7; // 我的收藏

	public static final int ISTATE_ROUTE_MANAGER = 8; // 路线管理

	public static final int ISTATE_ONLINE_SERVICE = 9; // 在线服务

	public static final int ISTATE_ONLINE_SERVICE_MHOT = 10; // 在线服务[附近热点]

	public static final int ISTATE_ONLINE_SERVICE_MSEARCH = 11; // 在线服务[网上搜索]

	public static final int ISTATE_ONLINE_SERVICE_SEARCH_NEARBY = 12; // 在线服务[联网搜索附近]

	public static final int ISTATE_ONLINE_SERVICE_GOLD_SERVICE = 13; // 在线服务[黄金一小时]

	public static final int ISTATE_SEARCH_NEARBY = 14; // 近处搜索

	public static final int ISTATE_FUNCTION = 15; // 直达型

	/**
	 * Unlike its neighbours, this code has no comment. Its value 16 still sits inside the unbroken
	 * 0 to 99 run.
	 */
	public static final int ISTATE_SEARCH = 16;

	public static final int ISTATE_SEARCH_NUMBER = 17; // 门牌搜索

	public static final int ISTATE_SEARCH_CROSSING = 18; // 交叉路口

	public static final int ISTATE_SETTINGS = 19; // 设置

	public static final int ISTATE_FAVORITE_MANAGER_DETAIL = 20; // 收藏管理详情

	public static final int ISTATE_HISTORY = 21; // 搜索历史

	public static final int ISTATE_FAVORITE_EDITOR = 22; // 收藏编辑

	public static final int ISTATE_USEFUL_ADDRESS = 23; // 常用地址

	public static final int ISTATE_SEND_SMS = 24; // 发送位置信息

	public static final int ISTATE_ROUTE_DETAIL = 25; // 路线方案详情

	public static final int ISTATE_ROUTE_AVOID = 26; // 避让设置详情

	public static final int ISTATE_LOCATION_MESSAGE_DETAIL = 27; // 位置短信详情
	
	public static final int ISTATE_MY_FAVORITE = 28; // 我的收藏列表
	
	public static final int ISTATE_MY_TRACK = 29; // 我的轨迹
	
	public static final int ISTATE_SETTINGS_MAIN = 30; // 请空视窗返回导航首页界面所用
	
	public static final int ISTATE_MY_TRACK_INFO = 31; //轨迹属性显示框
	
	public static final int ISTATE_VIAPOINT_MANAGER = 32; // 途经点管理

	public static final int ISTATE_HOME_MENU = 33;
	
	public static final int ISTATE_SAERCH_BUS = 34; // 搜索公交
	
	public static final int ISTATE_SAERCH_BUS_STATIONS = 35; // 搜索公交站台
	
	public static final int ISTATE_SAERCH_BUS_LINES = 36; //搜索公交线路
	
	public static final int ISTATE_SAERCH_BUS_LINES_VIASATION = 37; //搜索公交线路途经站
	
	public static final int ISTATE_BUS_LINES_DETAIL = 38; //搜索公交线路信息

	public static final int ISTATE_BUS_CHANGE = 39; // 公交换乘方案
	
	public static final int ISTATE_BUS_CHANGE_DETAIL = 40; // 公交换乘方案详情
	
	public static final int ISTATE_LOC_MESSAGE_INBOX = 41;//收件箱
	
	public static final int ISTATE_LOC_MESSAGE_OUTBOX = 42;//发件箱
	
	public static final int ISTATE_LOCATION_PHOTO = 43; // 位置拍照
	public static final int ISTATE_SEND_PHOTO = 44; // 发送照片
	public static final int ISTATE_CAPTURE_PHOTO = 45; // 现场拍照
	public static final int ISTATE_SMS_PHOTO = 46; //短信图片
	public static final int ISTATE_LOC_MMS_INBOX = 47; //彩信收件箱
	public static final int ISTATE_TMC_SETTING = 48; // 交通播报没置
	public static final int ISTATE_TMC_SEARCH = 49; // 交通播报查询
	public static final int ISTATE_TMC_CITY_OPEN = 50; // 交通播报城市开通选择
	public static final int ISTATE_VIEW_VIAPOINT = 51; //请空视窗返回途经点管理
	public static final int ISTATE_SEARCH_TMC = 52; //TMC数据查询
	public static final int ISTATE_CONTACT = 53; //联系人
	public static final int ISTATE_COUPON = 54; //优惠券
	public static final int ISTATE_COUPON_ROUND = 55; //优惠券周边
	public static final int ISTATE_COUPON_SETTING = 56; //优惠券设置
	public static final int ISTATE_MORESERVICES = 57; //更多
	public static final int ISTATE_HOTELBOOK = 58; //酒店预定
	public static final int ISTATE_HOTEL_SEARCH = 59; //酒店数据查询
	public static final int ISTATE_HOTEL_BROWSE = 60; //酒店详情
	public static final int ISTATE_TARGET_ACTIVITY = 61; //目标activity,用于刷新
	public static final int ISTATE_CITY = 62; //城市切换
	public static final int ISTATE_CITY_HISTORY = 63; //城市切换 热门城市 历史城市
	public static final int ISTATE_CITY_ALL = 64; //全部城市
	public static final int ISTATE_VIEW = 65; //遮罩视窗
	public static final int ISTATE_VIEW_STATUS = 66; //路况播报显示框
	public static final int ISTATE_VIEW_SET = 67; //请空视窗返回设置显示框回调用
	public static final int ISTATE_VIEW_MESSAGE = 68; //清空视窗返回短信
	public static final int ISTATE_DETAIL = 69; //poi详情界面
	public static final int ISTATE_DETAIL_ADDRESS = 70; //poi详情地址详情
	public static final int ISTATE_DETAIL_DESCRIPTION = 71; //poi详情描述详情
	/**
	 * Values 72 to 77 are declared out of order: 74, 73, 72, 76, 75, 77. Read the numbers and not
	 * the position when checking for clashes.
	 */
	public static final int ISTATE_USEFUL = 74; //常用地址
	public static final int ISTATE_ROUTE_RESET = 73; //回到首页， 初始化路线
	public static final int ISTATE_DETAIL_REVIEW = 72; //POI详情[发表点评]
	public static final int ISTATE_DETAIL_EDIT_ADDRESS = 76; //userPOI详情修改地址[修改]
	public static final int ISTATE_DETAIL_EDIT = 75; //userPOI详情修改
	public static final int ISTATE_DETAIL_EDIT_DESCRIPTION = 77; //修改Detail项：描述
	public static final int ISTATE_DETAIL_EDIT_PHOTO = 78; // 修改Detail项：照片
	public static final int ISTATE_DETAIL_PHOTO = 79; //POI详情[详情照片]
	public static final int ISTATE_SEARCH_RESULT = 80; //poi列表界面
	public static final int ISTATE_SCANNER = 92; //快速扫描界面
	public static final int ISTATE_SEARCH_RESULT_NET = 93; //网络搜索
	public static final int ISTATE_CITYBUS_SEARCH = 94; //城市间公交查询界面
	/**
	 * This code and ISTATE_BUS_CHANGE_LESSFOOT carry the same comment as ISTATE_BUS_CHANGE but
	 * keep distinct values 95, 96 and 39. A switch on the state can therefore tell the three
	 * apart.
	 */
	public static final int ISTATE_BUS_CHANGE_FASTARRIVE = 95; // 公交换乘方案
	public static final int ISTATE_BUS_CHANGE_LESSFOOT = 96; // 公交换乘方案
	public static final int ISTATE_FUNCTION1 = 97; // 直达型新界面
	public static final int ISTATE_DETAIL_EDIT_ADDRESS_Ex = 98; // 地址扩充编辑界面
	public static final int ISTATE_SOFT_HELP_INFO = 99; // 软件帮助
	/**
	 * Codes 81 to 91 are declared after 99. FLAG_MORESERVICE_ACTIVITY (84) and
	 * FLAG_DYNAMIC_ACTIVITY (85) take numbers from the same run as the ISTATE_ codes.
	 */
	final static public int ISTATE_MORE = 81; // more
	final static public int ISTATE_MORE_LIFESERVICES = 82; // more->生活服务
	final static public int ISTATE_MORE_PERSONALCENTRE = 83; // more->个人中心
	final static public int FLAG_MORESERVICE_ACTIVITY = 84; // 更多服务的Activity的标示
	final static public int FLAG_DYNAMIC_ACTIVITY = 85; // 周边动态的Activity的标示
	
	final static public int ISTATE_CITY_SEARCH = 86; //城市间公交查询界面
	final static public int ISTATE_BUSLINE = 87; //城市间公交线路查询界面
	final static public int ISTATE_BUSLINE_DETIAL = 88; //城市间公交线路详情
	final static public int ISTATE_BUSLINE_VIASTATION = 89; //城市间公交途经站
	final static public int ISTATE_GPSVIEW = 90; //gps信号弱界面
	final static public int ISTATE_CALLCENTER = 91;//客户服务中心

	public static final String MAPBAR_CHARSET = "UTF-8";

	/**
	 * This field has no initializer, so it stays null until some other code assigns it. Anything
	 * reading it before then gets null.
	 */
	public static String MAPBAR_VERSION;

	/**
	 * This field is not final, so it can be reassigned at run time. MAPBAR_APP_PATH was already
	 * built from the starting value and will not follow the change.
	 */
	public static String MAPBAR_DATA_PATH = "/sdcard/mapbar/";

	public static final String MAPBAR_UPDATE_FILE = "userdata/update.bin";

	public static final String MAPBAR_SMS = "[图吧服务]";

	/**
	 * This limit is mutable, unlike HISTORY_MAX_COUNT and FAVORITE_MAX_COUNT, which are final.
	 */
	public static int MAX_MESSAGE_COUNT = 128;

	public static int HEIGHT_STATEBAR_TITLEBAR = 70;

	public static final int HIDE_FUNCVIEW_TIME = 10000;

	/**
	 * Dialog ids run 1 to 28 without gaps, so a new dialog takes 29. They overlap numerically with
	 * the INFO_EDIT_ and MAP_ codes, so only compare them with other DIALOG_ ids.
	 */
	public static final int DIALOG_ROUTING_PROGRESS = 1;

	public static final int DIALOG_DELETE_ROUTE = 2;

	public static final int DIALOG_SIMUTATION_SPEED = 3;

	public static final int DIALOG_CREATE_SHORTCUT = 4;

	public static final int DIALOG_LOADING = 5;

	public static final int DIALOG_ALERT = 6;

	public static final int DIALOG_ROUTE_TYPE_SETTINGS = 7;

	public static final int DIALOG_DELETE_LOCSMS = 8;

	public static final int DIALOG_DOWNLOADING_FAIL = 9;

	public static final int DIALOG_DATA_ANALYSIS_FAIL = 10;

	public static final int DIALOG_CHECK_SDCARD_FAIL = 11;

	public static final int DIALOG_CONNECTING_NET = 12;

	public static final int DIALOG_REFRESH_CITY_LIST = 13;

	public static final int DIALOG_OPEN_TMC_CITY = 14;

	public static final int DIALOG_REFRESH_CITY_LIST_SUCCESS = 15;

	public static final int DIALOG_REFRESH_CITY_LIST_FAIL = 16;

	public static final int DIALOG_OPEN_TMC_CITY_SUCCESS = 17;

	public static final int DIALOG_OPEN_TMC_CITY_FAIL = 18;

	public static final int DIALOG_OPENING_TMC_CITY = 19;

	public static final int DIALOG_SDCARD_SIZE_FAIL = 20;

	public static final int DIALOG_NETWORK_SEARCH = 21;

	public static final int DIALOG_NETWORK_UPDATE = 22;

	public static final int DIALOG_LOCAL_INSTALL = 23;
	
	public static final int DIALOG_FINISHLOAD_INSTALL = 24;
	
	public static final int DIALOG_NETWORK_WAITING = 25;
	
	public static final int DIALOG_SOFT_ISLATEST = 26;
	
	public static final int DIALOG_WEATHER_UPDATE = 27;
	
	public static final int DIALOG_DATA_UPDATE = 28;

	
	public static final int INFO_EDIT_ADD = 1; //添加收藏
	
	public static final int INFO_EDIT_UPDATE = 2; //编辑收藏
	
	public static final int INFO_EDIT_SEND = 3; //发送位置信息

	public static final long MAP_LOCK_TIME = 10000; // 锁屏时间

	public static final long DELAY_MAP_LOCK_TIME = 10000; // 锁屏Thread延时时间

	/**
	 * The product 24*60*60*1000 is computed in int arithmetic as 86,400,000, which fits below the
	 * int limit, and is then widened to long. A larger multiplier, such as 30 days, would overflow
	 * before widening unless one operand is written as a long literal.
	 */
	public static final long COUPON_UPDATE_TIME = 24 * 60 * 60 * 1000;
	
	public static final long INITIALS_CLICK_TIME = 1000;

	/**
	 * Map command codes. 1 to 14 are contiguous, no command uses 15, and the sequence resumes at
	 * 16.
	 */
	public static final int MAP_SET_DECS = 1;

	public static final int MAP_SET_ORIG = 2;

	public static final int MAP_SHOW = 3; // 现实地图

	public static final int MAP_VIEW_ALL_ROUTE = 4; // 显示所有路线方案

	public static final int MAP_ROUTTING_AVOID = 5;

	public static final int MAP_SIMULATION_NAVI = 6; // 开始模拟导航

	public static final int MAP_VIEW_TRACK = 7; // 显示轨迹

	public static final int MAP_REFRESH = 8; // 刷新地图

	public static final int MAP_REMOVE_ROUTE = 9; // 清除所有路线覆盖图、通道和图标(轨迹)

	public static final int MAP_SET_DECS_WITHOUT_VIA = 10; // 显示所有路线方案(无途经点)

	public static final int MAP_VIEW_BUSLINE = 11;

	public static final int MAP_VIEW_BUSPATH = 12; // 显示公交详情信息

	public static final int MAP_ADD_VIAPOINT = 13; // 添加途经点地图更换标志图片

	public static final int MAP_CHANGE_VIAPOINT = 14; // 修改途经点地图更换标志图片
	
	/**
	 * The zoom bounds are a range, 0 to 11 inclusive by their names, and not commands.
	 * MAP_ZOOM_MAX shares the value 11 with MAP_VIEW_BUSLINE.
	 */
	public static final int MAP_ZOOM_MIN = 0; // 地图更换比例尺_MIN

	public static final int MAP_ZOOM_MAX = 11; // 地图更换比例尺_MAX

	public static final int MAP_VIEW_TMC_ROAD = 16; // 地图显示TMC路线
	
	public static final int MAP_VIEW_VIA_POINT = 17;
	
	public static final int MAP_VIEW_ROUTE_INFO = 18;
	
	public static final int MAP_VIEW_BUSCHANGE_INFO= 19;

	public static final int MAP_VIEW_GET_MAPPOINT = 20;
	
	public static final int MAP_CONTACTS_SEARCH = 21;
	
	/**
	 * This is a threshold and not a command code, even though it carries the MAP_ prefix.
	 */
	public static final int MAP_MOVING_MIN = 25; // 监听拖动动作变量最小值
	
	/**
	 * Message codes run 1001 to 1010, well clear of the MAP_ values (0 to 25) and the dialog ids.
	 */
	public static final int MSG_SIMULATION = 1001; // 模拟导航

	public static final int MSG_LOCATION = 1002; // 大头针

	public static final int MSG_JNI_NATIVE = 1003; // 本地版本号

	public static final int MSG_STOP_SIMULATION = 1004; // 停止模拟导航

	public static final int MSG_MAP_MOVING = 1005; // 拖动地图

	public static final int MSG_GPS_UNCONNECTION = 1006; // GPS超时
	
	public static final int MSG_REFRESH_GPSSTATE = 1007;

	public static final int MSG_JNI_NATIVE_NET = 1008; // 从网络判断版本
	
	public static final int MSG_GPSSTATUS = 1009;
	
	public static final int MSG_GPS_RESTART = 1010;

	/**
	 * This is 10000, the same number as the timeouts above, but it is a type marker and not a
	 * duration.
	 */
	public static final int POI_FROMNET_TYPE = 10000;

	/**
	 * The MARK_ strings act as keys for passing values between components. Each key needs distinct
	 * text, or one value would overwrite another stored under the same key.
	 */
	public static final String MARK_FROM = "FROM_WHERE";

	public static final String MARK_APP_ID = "APP_ID";
	
	public static final int MYFAVORITE_TEAM_MAXNUM = 10;

	/**
	 * This cap is 256, the same as FAVORITE_MAX_COUNT, while MYFAVORITE_TEAM_MAXNUM caps the
	 * number of groups at 10.
	 */
	public static final int MYFAVORITE_TEAM_ITEM_MAXNUM = 256;
	
	public static final String MARK_INIT_OFFSET = "INIT_OFFSET";

	public static final String MARK_VIEWDATA_OFFSET = "VIEW_DATA_OFFSET";

	public static final String MARK_ACTIONDATA_OFFSET = "ACTION_DATA_OFFSET";
	
	public static final String MARK_UPDATEPARAMS_OFFSET = "UPDATE_PARAMS_OFFSET";

	public static final String MARK_ACTION = "ACTION_FLAG";

	public static final String MARK_TYPE = "ISTATE_TYPE";

	public static final String MARK_APP_FILEPATH = "APP_FILE_PATH";

	public static final String MARK_RETURN_APP_ID = "RETURN_APP_ID";

	public static final String ACTIVITY_RETURN_VALUE = "ACTIVITY_RETURN_VALUE";

	public static final String MARK_CURRENT_TAB = "CURRENT_TAB";
	
	public static final String MARK_CURRENT_ITEM = "CURRENT_ITEM";

	/**
	 * This is a literal city-name string. Matching against it depends on the exact characters,
	 * including the trailing 市.
	 */
	public static final String DEFAULT_CITY = "北京市";
	
	public static final int HISTORY_MAX_COUNT = 20;
	
	public static final int FAVORITE_MAX_COUNT = 256;

	/**
	 * The product 3*60*1000 equals 180,000, which is three minutes if read as milliseconds. The
	 * value is typed int, not long like the other durations.
	 */
	public static final int HIDE_GPSNOTICE_TIME = 3 * 60 * 1000;
	
	public static final int LIST_ROWNUMBER = 100; //行高
	
	/**
	 * Twenty opaque colours (top byte 0xFF); entries 10 to 19 repeat entries 0 to 9 exactly. The
	 * array reference is final, but the elements can still be reassigned by any class.
	 */
	public static final int COLORS[] = { 0xFFFFFF00, 0xFFFF8000, 0xFFFF00FF, 0xFF0080FF,
			0xFF8000FF, 0xFF80FFFF, 0xFF808000, 0xFF008040, 0xFF8080FF,
			0xFF80FF00, 0xFFFFFF00, 0xFFFF8000, 0xFFFF00FF, 0xFF0080FF,
			0xFF8000FF, 0xFF80FFFF, 0xFF808000, 0xFF008040, 0xFF8080FF,
			0xFF80FF00 }; // 路线颜色

	/**
	 * The coupon keys below follow the same rule as the other MARK_ keys: each string must stay
	 * unique. MARK_COUPON_TYPES uses text that differs from its field name.
	 */
	public static final String MARK_COUPON_CONTENT = "COUPON_CONTENT";
	/**优惠券有效时间*/
	public static final String MARK_COUPON_RANGE = "COUPON_RANGE";
	/**有效张数*/
	public static final String MARK_COUPON_COUNT = "COUPON_COUNT";
	/**周边打开*/
	public static final String MARK_COUPON_OPEN = "COUPON_OPEN";
	/**优惠券类型*/
	public static final String MARK_COUPON_TYPES = "COUPON_ALL_TYPES";
	/**优惠券更新时间*/
	public static final String MARK_COUPON_LAST_UPDATE = "COUPON_LAST_UPDATE";
	/**优惠券显示类型*/
	public static final String MARK_COUPON_SHOW_TYPE = "COUPON_SHOW_TYPE";
	
	public static int DISTANCE_MIN = 100;
	
	/**
	 * This flag starts false whenever the class is loaded. A fresh process therefore always sees
	 * false until some code sets it.
	 */
	public static boolean PROCESS_IS_KILL = false;
	
	public static boolean IS_INIT_COUPON_TYPES = false;
	
	/**
	 * Concatenation gives "/sdcard/mapbar/app", with no trailing separator. Since MAPBAR_DATA_PATH
	 * is declared above, it is already initialised at this point, and reordering the two
	 * declarations would change the result.
	 */
	public static String MAPBAR_APP_PATH = new StringBuilder(Configs.MAPBAR_DATA_PATH).append("app").toString();;

	/**
	 * SETTINGS_ROUTE and SETTINGS_ROUTE_TEMP start with the same value 1, while
	 * SETTINGS_ROUTE_DEFAULT starts at 0. All three are mutable shared state.
	 */
	public static int SETTINGS_ROUTE = 1; // 默认路线方案为最快捷

	public static int SETTINGS_ROUTE_TEMP = 1; // 默认路线方案为最快捷(记录临时变量)
	
	public static int SETTINGS_ROUTE_DEFAULT = 0; // 默认路线方案

	public static int SETTINGS_TRACK = 1; // 默认录制轨迹开启

	public static final int GETTHEWEATHER_MAXFAILTIMES = 3;

	/**
	 * This is the only final value among the SETTINGS_ group, so it cannot be changed at run time.
	 */
	public static final int SETTINGS_CITY = 15;
	
	public static int SETTINGS_MAPTYPE = 2; // 地图类型

	public static int SETTINGS_DAYTYPE = 2;

	/**
	 * Here 0 and 1 both mean enabled, according to the comment, so a check for "off" must test for
	 * 2 specifically and not for non-zero.
	 */
	public static int SETTINGS_LIGHT = 0; // 屏幕亮度自适应 0 默认开启，1 开启，2 关闭

	public static int SETTINGS_CAMERA = 0;

	public static int SETTINGS_SOUND = 0;

	public static int SETTINGS_SHOW_EXPANDVIEW = 0; // 关闭提示框

	public static int SETTINGS_NET = 0; // 是否自动更新数据

	public static int SETTINGS_NAVI_SOUND = 0; // 语音导航提示

	public static int SETTINGS_HIDE_DISCLAIMER = 0; // 隐藏版权信息

	public static int SETTINGS_SCREEN_CUTMODE = 0;

	public static int SETTINGS_SCREEN_MODE = 2; // 屏幕

	public static int SETTINGS_WEATHER = 0;

	public static int SETTINGS_CELLLOCATION = 0;

	public static int SETTINGS_AITALK = 0;

	public static int SETTINGS_DATAUPDATE = 0;

	public static int SETTINGS_CMRUPDATE = 0;

	public static int SETTINGS_COUNTRY = 0; // 国家(默认中国)

	public static int SETTINGS_LANGUAGE = 0; // 语言

	public static int SETTINGS_LANGUAGE_TYPE = 0;

	public static int GET_CITY_TERMDATA = 7;

	public static int GET_INFOTYPE_TERMDATA = 9;

	public static String MAPBAR_APP_SUFFIX = ".atb";
	
	/**
	 * Both arrays have 11 entries. Matching positions pair a sound folder with a locale code, for
	 * example "ptb" with "pt" at index 3. "en" appears at both index 1 and index 2, so a reverse
	 * lookup from locale to index is ambiguous. Keeping the two arrays the same length keeps any
	 * shared index in range for both.
	 */
	public final static String[] WELCOME_SOUND_PATH = { "chs", "enu", "eng",
			"ptb", "msl", "ukr", "rus", "tha", "ind", "esn", "ar" };

	public final static String[] LANGUAGE_LOCALE = { "zh", "en", "en", "pt",
			"ms", "uk", "ru", "th","in", "es", "ar" };

}
