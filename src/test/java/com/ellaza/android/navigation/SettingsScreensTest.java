/*
 * Tests the settings screen, help, the personal centre, the function and more-services lists,
 * OutCallActivity's URI handling and MSubActivity's update and error dialogs. Tests start screens
 * through the Screens helpers and read where Back or a click goes from the intent the screen
 * starts, by its short class name. Many settings live in static Configs fields; several tests
 * reset these and call SettingsUtils.init to show that a value was stored and reloaded, not just
 * held in memory. Statics changed by the tests, including the default city that a country switch
 * overwrites, are put back in tearDown.
 */
package com.ellaza.android.navigation;

import static com.ellaza.android.navigation.Screens.back;
import static com.ellaza.android.navigation.Screens.click;
import static com.ellaza.android.navigation.Screens.cls;
import static com.ellaza.android.navigation.Screens.content;
import static com.ellaza.android.navigation.Screens.label;
import static com.ellaza.android.navigation.Screens.list;
import static com.ellaza.android.navigation.Screens.rows;
import static com.ellaza.android.navigation.Screens.start;
import static com.ellaza.android.navigation.Screens.tabs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.TermDataInfo;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.stub.WebServerStandIn;

/** Settings, help, personal centre, the function list, OutCallActivity URIs, MSubActivity's dialogs. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
	private Application app;
	private MapbarJNI jni;

	@BeforeClass
	public static void server() throws Exception {
		WebServerStandIn.start();
	}

	@AfterClass
	public static void stopServer() {
		WebServerStandIn.stop();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		jni = BehindLicence.enter(app);
		// These tests run with alertNet off, and tearDown turns it back on.
		ResultContainer.alertNet = false;
		defaultCity = ResultContainer.default_cityTermData;
	}

	@After
	public void tearDown() {
		// Resets the static screen state after each test, so a FROM_WHERE or function flag set
		// here does not carry into the next test.
		ResultContainer.destroyAll();
		ResultContainer.alertNet = true;
		ResultContainer.view_from_where = -1;
		ResultContainer.more_from_where = -1;
		ResultContainer.bFullFunction = true;
		ResultContainer.default_cityTermData = defaultCity; // a country switch sets it
	}

	/**
	 * The default city saved in setUp, before any country switch can overwrite it.
	 */
	private TermDataInfo defaultCity;

	/** the settings rows: title -> value */
	private static List<String> settings(ViewActivity v) {
		ListView lv = (ListView) v.findViewById(R.id.lv_settings_list);
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			l.add(((TextView) row.findViewById(R.id.text1)).getText() + "=" + ((TextView) row.findViewById(R.id.text2)).getText());
		}
		return l;
	}

	static void press(AlertDialog d) {
		// The main looper is idled after the click, so work the button posts runs before the next
		// assertion.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** presses the button of settings row i; with choice >= 0 picks that option in the dialog it opens and confirms */
	private static void change(ViewActivity v, int i, int choice) {
		ListView lv = (ListView) v.findViewById(R.id.lv_settings_list);
		ViewGroup row = (ViewGroup) lv.getAdapter().getView(i, null, lv);
		row.getChildAt(1).performClick();
		if (choice >= 0) {
			// The latest dialog is cast to AlertDialog, so a row that opens another kind of dialog
			// throws ClassCastException here.
			AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			list(d.getWindow().getDecorView()).setItemChecked(choice, true);
			press(d);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void settingsRowsChangeTheirValuesAndKeepThemForTheNextStart() throws Exception {
		// FROM_WHERE 97 is the entry the first Back test shows returning to SoftFunctionActivity.
		ViewActivity v = start(ViewActivity.class, new Intent().putExtra("FROM_WHERE", 97));
		assertEquals("[当前城市=北京市, 实时路况=关闭, 天气预报=关闭, 国家=中国, 语言=简体中文, 路线规划=推荐路线, 昼夜模式=自动, "
				+ "地图模式=2D正北朝上, 电子眼提示=开启, 路口放大图=开启, 语音识别确认=开启]", settings(v).toString());
		change(v, 1, -1); // TMC and weather toggle
		change(v, 2, -1);
		change(v, 6, 1); // night
		change(v, 7, 0); // 3D
		change(v, 8, 1); // camera alerts off
		change(v, 9, 1); // no junction view
		change(v, 10, 1); // no voice confirm
		change(v, 5, -1); // route rule dialog: shortest, avoiding tolls
		AlertDialog route = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Checking index 2 together with the other-option box gives the shortest-route label with
		// the avoid-charges text appended.
		list(route.getWindow().getDecorView()).setItemChecked(2, true);
		((CheckBox) route.findViewById(R.id.cb_route_mode_other)).setChecked(true);
		press(route);
		String changed = "[当前城市=北京市, 实时路况=开启, 天气预报=开启, 国家=中国, 语言=简体中文, 路线规划=最短路线" + v.getString(R.string.view_text_avoidcharges)
				+ ", 昼夜模式=黑夜, 地图模式=3D视图, 电子眼提示=关闭, 路口放大图=关闭, 语音识别确认=关闭]";
		assertEquals(changed, settings(v).toString());
		// TMC is read back from a preference, not from a Configs field.
		assertTrue(TMCSettingActivity.isTmcOpen(app));

		// kept for the next start: a fresh start reads them back (the TMC state is a preference)
		Configs.SETTINGS_DAYTYPE = Configs.SETTINGS_MAPTYPE = Configs.SETTINGS_CAMERA = Configs.SETTINGS_ROUTE = -1;
		Configs.SETTINGS_WEATHER = Configs.SETTINGS_SHOW_EXPANDVIEW = Configs.SETTINGS_AITALK = -1;
		SettingsUtils.init(app);
		assertEquals(changed, settings(start(ViewActivity.class, new Intent())).toString());
		assertEquals(4, Configs.SETTINGS_ROUTE);

		// in force on the map: the 3D map shows its 3D label
		Activity map = start(MMapActivity.class, new Intent());
		// The stored 3D choice shows the 3D label when the map starts.
		assertEquals(View.VISIBLE, map.findViewById(R.id.tv_3d).getVisibility());

		// the language row: English city names from the engine, the settings screen reopens
		v = start(ViewActivity.class, new Intent());
		// Option 1 of the language row sets the language type to 1, restarts ViewActivity and
		// shows the city name from the engine in the new language.
		change(v, 4, 1);
		assertEquals(1, Configs.SETTINGS_LANGUAGE_TYPE);
		assertEquals("ViewActivity", cls(shadowOf(v).getNextStartedActivity()));
		assertEquals("当前城市=Beijing", settings(v).get(0));
		// the city row opens the city list, which comes back here
		change(v, 0, -1);
		Intent city = shadowOf(v).getNextStartedActivity();
		assertEquals("CityManagerActivity", cls(city));
		// The city list is opened with FROM_WHERE 66.
		assertEquals(66, city.getIntExtra("FROM_WHERE", 0));
	}

	@Test
	public void settingsBackByViewFromWhereAndCountrySwitch() throws Exception {
		// Opened with FROM_WHERE 97, Back returns to the function list.
		assertEquals("SoftFunctionActivity", cls(back(start(ViewActivity.class, new Intent().putExtra("FROM_WHERE", 97)))));
		// the map's menu opens the settings with FROM_WHERE 1: Back leaves for the start screen
		Activity map = start(MMapActivity.class, new Intent());
		shadowOf(map).clickMenuItem(R.id.main_options_menu_set);
		Intent set = shadowOf(map).getNextStartedActivity();
		assertEquals(1, set.getIntExtra("FROM_WHERE", 0));
		// Opened from the map menu with FROM_WHERE 1, Back starts DisclaimerActivity with
		// FROM_WHERE 65.
		Intent out = back(start(ViewActivity.class, set));
		assertEquals("DisclaimerActivity", cls(out));
		assertEquals(65, out.getIntExtra("FROM_WHERE", 0));
		// no FROM_WHERE given after a reset: Back stays
		ResultContainer.view_from_where = -1;
		assertNull(back(start(ViewActivity.class, new Intent())));

		// another country: the engine switches and the settings go back to the start
		ViewActivity v = start(ViewActivity.class, new Intent().putExtra("FROM_WHERE", 97));
		// Option 1 of the country row switches the engine country to index 1, stores it, starts
		// DisclaimerActivity and finishes the settings screen.
		change(v, 3, 1);
		assertEquals(1, jni.getCurrentCountryIndex());
		assertEquals(1, Configs.SETTINGS_COUNTRY);
		assertEquals("DisclaimerActivity", cls(shadowOf(v).getNextStartedActivity()));
		assertTrue(v.isFinishing());
	}

	@Test
	public void voiceCommandSettingAndItsHelp() throws Exception {
		Activity help = start(SoftHelpActivity.class, new Intent());
		// The help list has two rows, and clicking one returns the intent it started.
		assertEquals("[图例说明, 语音命令]", rows(help).toString());
		Intent voice = click(help, "语音命令");
		assertEquals("VoiceCommandActivity", cls(voice));
		Activity v = start(VoiceCommandActivity.class, voice);
		CheckBox hide = (CheckBox) v.findViewById(R.id.cb_hide_talk_confirm);
		// Unchecked at first; accepting with the box checked stores 1 and returns to help.
		assertFalse(hide.isChecked());
		hide.setChecked(true);
		v.findViewById(R.id.btn_voice_accept).performClick();
		assertEquals(1, Configs.SETTINGS_AITALK);
		assertEquals("SoftHelpActivity", cls(shadowOf(v).getNextStartedActivity()));
		Configs.SETTINGS_AITALK = 0;
		// Reloading after setting 0 gives back 1, so the choice was stored.
		SettingsUtils.init(app);
		assertEquals(1, Configs.SETTINGS_AITALK);
		// from the map's voice button (FROM_WHERE 1): back to the map, which then records
		VoiceCommandActivity.Form_Talk = false;
		v = start(VoiceCommandActivity.class, new Intent().putExtra("FROM_WHERE", 1));
		assertTrue(((CheckBox) v.findViewById(R.id.cb_hide_talk_confirm)).isChecked());
		v.findViewById(R.id.btn_voice_accept).performClick();
		assertEquals("MMapActivity", cls(shadowOf(v).getNextStartedActivity()));
		// Accepting when opened from the map starts the map and sets Form_Talk.
		assertTrue(VoiceCommandActivity.Form_Talk);
		VoiceCommandActivity.Form_Talk = false;
		assertEquals("SoftFunctionActivity", cls(back(help)));
	}

	@Test
	public void helpLegendAndItsBack() throws Exception {
		Intent legend = click(start(SoftHelpActivity.class, new Intent()), "图例说明");
		// The legend is opened with FROM_WHERE 99 and lists 18 items, the first being the origin
		// entry.
		assertEquals(99, legend.getIntExtra("FROM_WHERE", 0));
		Activity h = start(HelpActivity.class, legend);
		ListView lv = (ListView) h.findViewById(R.id.lv_lengend);
		assertEquals(18, lv.getAdapter().getCount());
		View first = lv.getAdapter().getView(0, null, lv);
		assertEquals(h.getString(R.string.view_text_help_orig), ((TextView) first.findViewById(R.id.tv_legend_item)).getText().toString());
		assertEquals("SoftHelpActivity", cls(back(h)));
		// opened from the personal centre (no FROM_WHERE): Back goes to the settings, which return to the function list
		Intent set = back(start(HelpActivity.class, new Intent()));
		assertEquals("ViewActivity", cls(set));
		assertEquals("SoftFunctionActivity", cls(back(start(ViewActivity.class, set))));
	}

	@Test
	public void personalCentreRowsOpenTheirScreens() throws Exception {
		// The version field is built from the package versionName with a "V" prefix, and the
		// version screen shows it after its label.
		Configs.MAPBAR_VERSION = "V" + app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		// tabs finds specs tagged "tab0" to "tab9"; CURRENT_ITEM 83 is passed when the more screen
		// opens, and tab 1 is the personal centre.
		List<TabHost.TabSpec> more = tabs(start(MoreActivity.class, new Intent().putExtra("CURRENT_ITEM", 83)));
		assertEquals("个人中心", label(more.get(1)));
		Intent pc = content(more.get(1));
		assertEquals("PersonalCentreActivity", cls(pc));
		String[][] go = { { "我的足迹", "MyTrackActivity" }, { "金牌服务", "OnlineGoldServiceActivity" }, { "帮助", "HelpActivity" },
				{ "版本说明", "VersionActivity" } };
		for (String[] g : go) {
			// A new personal centre is started for each row, because reading the next started
			// activity consumes it.
			Activity p = start(PersonalCentreActivity.class, pc);
			ListView lv = list(p.getWindow().getDecorView());
			// The row index comes from the string array the list is built from; a missing name
			// gives -1.
			int i = java.util.Arrays.asList(p.getResources().getStringArray(R.array.personalcentre_list_name)).indexOf(g[0]);
			lv.performItemClick(null, i, i);
			assertEquals(g[0], g[1], cls(shadowOf(p).getNextStartedActivity()));
		}
		Activity version = start(VersionActivity.class, new Intent());
		assertEquals(version.getString(R.string.view_text_version) + "V1.0",
				((TextView) version.findViewById(R.id.tv_softVersion)).getText().toString());
		Intent toMore = back(version);
		assertEquals("MoreActivity", cls(toMore));
		// Back from the version screen returns CURRENT_ITEM 83, which reopens the more screen on
		// tab 1.
		assertEquals(83, toMore.getIntExtra("CURRENT_ITEM", 0));
		assertEquals(1, start(MoreActivity.class, toMore).getTabHost().getCurrentTab());
	}

	@Test
	public void functionListAndMoreEntriesOpenTheirScreens() throws Exception {
		String[][] go = { { "设置", "ViewActivity" }, { "地图数据管理", "download.NaviDataDownload" }, { "位置拍照", "LocationPhotoActivity" },
				{ "更多服务", "MoreActivity" }, { "帮助", "SoftHelpActivity" } };
		for (String[] g : go) {
			// Each entry is clicked on a new function list, and its target is started to check
			// that it opens.
			Intent next = click(start(SoftFunctionActivity.class, new Intent()), g[0]);
			assertEquals(g[0], g[1], cls(next));
			start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		}
		List<TabHost.TabSpec> more = tabs(start(MoreActivity.class, new Intent().putExtra("FROM_WHERE", 1)));
		assertEquals("MoreServicesActivity", cls(content(more.get(0))));
		Activity services = start(MoreServicesActivity.class, content(more.get(0)));
		Intent hotel = click(services, "酒店预订");
		assertEquals("OnlineHotelBookActivity", cls(hotel));
		// Hotel booking is opened with FROM_WHERE 84.
		assertEquals(84, hotel.getIntExtra("FROM_WHERE", 0));
		assertEquals("service.ServiceWebActivity", cls(click(start(MoreServicesActivity.class, new Intent()), "生活服务")));
		// Back of the more screens: to the map when opened from it
		assertEquals("MMapActivity", cls(back(start(MoreServicesActivity.class, new Intent()))));
		assertEquals("SoftFunctionActivity", cls(back(start(SoftHelpActivity.class, new Intent()))));
		assertEquals("MMapActivity", cls(back(start(SoftFunctionActivity.class, new Intent()))));
	}

	/** OutCallActivity started by a URI, as Android starts it; returns the screen it started */
	private Intent outCall(String uri) {
		// Only create is run; every URI handled here is expected to finish the activity at once,
		// and the returned intent is null when nothing was started.
		Activity a = Robolectric.buildActivity(OutCallActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).create().get();
		assertTrue(uri, a.isFinishing());
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void outCallUrisStartTheAppWithTheirActionAndPlace() throws Exception {
		// geo: view the point; the start passes it to the map (behind the licence: as DisclaimerActivity does for adaction 1)
		Intent start = outCall("geo:39.90625,116.40625");
		assertEquals("DisclaimerActivity", cls(start));
		assertEquals(1, start.getIntExtra("adaction", 0));
		assertEquals(11640625, ResultContainer.mPOIObject.getLon());
		assertEquals(3990625, ResultContainer.mPOIObject.getLat());
		// ACTION_FLAG 3 moves the map cursor to the stored place.
		start(MMapActivity.class, new Intent().putExtra("ACTION_FLAG", 3));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(11640625, jni.getCursorPoint().x);
		assertEquals(3990625, jni.getCursorPoint().y);

		// the other schemes: action and place
		String[][] uris = { { "geo:0,0?q=31.25,121.5(东方明珠)", "1", "东方明珠", "12150000" }, { "abgeo:39.875,116.375,天安门,长安街", "1", "天安门", "11637500" },
				{ "abdest:31.25,121.5,外滩", "2", "外滩", "12150000" }, { "abfavor:23.125,113.25,广州塔", "3", "广州塔", "11325000" },
				{ "nav:北京站,116.4375,39.90625", "2", "北京站", "11643750" } };
		for (String[] u : uris) {
			// Cleared before each URI, so a place left by the previous URI cannot pass the checks.
			ResultContainer.mPOIObject = null;
			start = outCall(u[0]);
			assertEquals(u[0], Integer.parseInt(u[1]), start.getIntExtra("adaction", 0));
			assertEquals(u[0], u[2], ResultContainer.mPOIObject.getName());
			assertEquals(u[0], Integer.parseInt(u[3]), ResultContainer.mPOIObject.getLon());
		}
		// a free-text geo query and a contact's postal address: the map searches the address (adaction 5)
		assertEquals(5, outCall("geo:0,0?q=王府井大街").getIntExtra("adaction", 0));
		assertEquals("王府井大街", ResultContainer.contacts_searchAddress);
		// A contacts provider that answers every query with one row: data4 holds the street and
		// data7 the city.
		MatrixCursor c = new MatrixCursor(new String[] { "data4", "data7" });
		c.addRow(new Object[] { "东长安街33号", "北京市" });
		final MatrixCursor rows = c;
		ContentProvider contacts = new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return rows; }
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		};
		ProviderInfo info = new ProviderInfo();
		info.authority = "com.android.contacts";
		contacts.attachInfo(app, info);
		// Registered under the contacts authority, so the content URI below reaches this provider.
		ShadowContentResolver.registerProviderInternal("com.android.contacts", contacts);
		assertEquals(5, outCall("content://com.android.contacts/data/7").getIntExtra("adaction", 0));
		assertEquals("北京市", ResultContainer.contacts_searchCityName);
		assertEquals("东长安街33号", ResultContainer.contacts_searchAddress);
		ResultContainer.mPOIObject = null;
		// ACTION_FLAG 21 searches the stored contact address, and the wait lasts until the search
		// sets the chosen place.
		start(MMapActivity.class, new Intent().putExtra("ACTION_FLAG", 21));
		Screens.await(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return ResultContainer.mPOIObject != null;
			}
		});
		assertEquals("北京饭店", ResultContainer.mPOIObject.getAddress());
		assertEquals(11640780, ResultContainer.mPOIObject.getLon());
		// abcall: the dialer; malformed: nothing starts
		Intent dial = outCall("abcall:01065137766");
		// abcall starts the dialer with a tel: URI built from the number.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:01065137766", dial.getDataString());
		// Malformed coordinates, an empty abdest and a nav URI with no coordinates start nothing.
		assertNull(outCall("geo:北纬39度,东经116度"));
		assertNull(outCall("abdest:"));
		assertNull(outCall("nav:getDeviceInfo"));
	}

	@Test
	public void mSubActivityUpdateAndErrorDialogs() throws Exception {
		// SoftFunctionActivity is used as an MSubActivity, as the casts below need.
		Activity a = start(SoftFunctionActivity.class, new Intent());
		// software update offer -> download progress
		a.showDialog(22);
		AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(a.getString(R.string.dialog_message73), shadowOf(offer).getMessage().toString());
		// Confirming dialog 22 opens the download dialog, and confirming that one sets the engine
		// to run in the background, which is then turned off again.
		press(offer);
		AlertDialog progress = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(a.getString(R.string.title_download), shadowOf(progress).getTitle().toString());
		press(progress);
		assertTrue(jni.isRunBackGround());
		jni.setRunBackGround(false);
		a.showDialog(26);
		assertEquals(a.getString(R.string.tv_text_softislatest), shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());

		// data update offer: "don't remind" keeps today's date for the next start
		((MSubActivity) a).showDataUpdateDialog("地图数据有更新", 0);
		AlertDialog data = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("地图数据有更新", ((TextView) data.findViewById(R.id.tv_message)).getText().toString());
		((CheckBox) data.findViewById(R.id.cb_hide)).setChecked(true);
		// Checking "don't remind" stores today's date in the date format ResultContainer uses,
		// parsed as an int.
		press(data);
		int today = Integer.parseInt(ResultContainer.updateDateFormat.format(System.currentTimeMillis()));
		Configs.SETTINGS_DATAUPDATE = 0;
		SettingsUtils.init(app);
		assertEquals(today, Configs.SETTINGS_DATAUPDATE);

		// fatal error: OK ends the app
		ResultContainer.isSysError = true;
		ResultContainer.errFile = "beijing.dat";
		// The statics are reset in finally, so a failed assertion cannot leave the error state set
		// for later tests.
		try {
			((MSubActivity) a).checkError();
			AlertDialog err = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertEquals(String.format(a.getString(R.string.dialog_message42), "beijing.dat"), shadowOf(err).getMessage().toString());
			press(err);
			// Confirming the error dialog sets the kill flag and finishes the activity.
			assertTrue(Configs.PROCESS_IS_KILL);
			assertTrue(a.isFinishing());
		} finally {
			ResultContainer.isSysError = false;
			ResultContainer.errFile = null;
			Configs.PROCESS_IS_KILL = false;
		}
	}
}
