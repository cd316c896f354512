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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ellaza.android.GpsInfo;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.stub.WebServerStandIn;

/** The target page of a place, its details and the place editor. */
@RunWith(RobolectricTestRunner.class)
public class TargetPageTest {
	/**
	 * Set anew in each setUp. Tests use it to compute distances and to read the route, favourites
	 * and useful addresses the screens write.
	 */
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
		jni = BehindLicence.enter(RuntimeEnvironment.getApplication());
		// alertNet is false during each test and set back to true in tearDown; the GPS fix flag
		// starts false in every test.
		ResultContainer.alertNet = false;
		ResultContainer.ctrPoint = null;
		GpsInfo.mConnected = false;
	}

	@After
	public void tearDown() {
		// Clears the shared place and dynamic data that pages leave in ResultContainer statics,
		// and restores the flags changed in setUp.
		ResultContainer.destroyAll();
		ResultContainer.destroy(75);
		ResultContainer.mPOIObject = null;
		ResultContainer.dynamic_data = null;
		ResultContainer.alertNet = true;
		GpsInfo.mConnected = false;
	}

	/** More services -> the stand-in's "周边加油站" service: its one place is the target page */
	private Activity stationPage() throws Exception {
		Intent t = click(start(MoreServicesActivity.class, new Intent()), "周边加油站");
		assertEquals("MTargetActivity", cls(t));
		return start(MTargetActivity.class, t);
	}

	@Test
	public void targetPageShowsPlaceAndSetsItAsDestination() throws Exception {
		// A GPS fix at lon 11639750 / lat 3990850, while the station lies at 11641790 / 3990950.
		// The distance row is reduced to its digits and must be within d/50 of jni.distance: for d
		// = 1750 the limit is 35, so 1716..1784 passes.
		GpsInfo.mConnected = true;
		GpsInfo.mLongitude = 11639750;
		GpsInfo.mLatitude = 3990850;
		Activity page = stationPage();
		List<String> rows = rows(page);
		ListView lv = list(page.getWindow().getDecorView());
		// The place name is not a list row: it is the first child of the list's parent view.
		assertEquals("中石化加油站(东单)", ((TextView) ((ViewGroup) lv.getParent()).getChildAt(0)).getText().toString());
		assertEquals("地址：东城区东单北大街", rows.get(1));
		assertEquals("电话：010-65250120", rows.get(2));
		int d = jni.distance(11639750, 3990850, 11641790, 3990950);
		int shown = Integer.parseInt(rows.get(3).replaceAll("[^0-9]", ""));
		assertTrue(rows.get(3) + " vs " + d, rows.get(3).startsWith("距离：") && Math.abs(shown - d) < d / 50);

		GpsInfo.mConnected = false;
		Intent map = click(page, "设为终点");
		assertEquals("MMapActivity", cls(map));
		assertEquals(1, map.getIntExtra("ACTION_FLAG", 0));
		assertEquals(85, map.getIntExtra("FROM_WHERE", 0));
		start(MMapActivity.class, map);
		// After MMapActivity starts, one second of looper time lets its posted work run. The place
		// is then read back as the last route point, at index getDestinationNum() - 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		POIObject dest = jni.getRoutePoint(jni.getDestinationNum() - 1);
		assertEquals("中石化加油站(东单)", dest.getName());
		assertEquals(11641790, dest.getLon());
		assertEquals(3990950, dest.getLat());
	}

	@Test
	public void tabAndElseVariantsAlternate() throws Exception {
		Intent t = click(start(MoreServicesActivity.class, new Intent()), "周边生活");
		assertEquals("MTargetTabActivity", cls(t));
		List<TabHost.TabSpec> tabs = tabs(start(MTargetTabActivity.class, t));
		assertEquals(2, tabs.size());
		assertEquals("酒店", label(tabs.get(0)));
		assertEquals("医院", label(tabs.get(1)));
		assertEquals("MTargetActivity", cls(content(tabs.get(0))));
		assertTrue(rows(start(MTargetActivity.class, content(tabs.get(0)))).contains("地址：东城区东长安街33号"));

		// a list page (the service list, tp=0): detail 0 leads to the Else classes, detail 1 back
		Intent services = new Intent().putExtra("LINK", "&tp=0");
		assertEquals("MTargetElseActivity", cls(click(start(MTargetActivity.class, services), "1. 周边加油站")));
		Intent tabElse = click(start(MTargetActivity.class, services), "3. 周边生活");
		assertEquals("MTargetTabElseActivity", cls(tabElse));
		assertEquals("MTargetElseActivity", cls(content(tabs(start(MTargetTabElseActivity.class, tabElse)).get(1))));
		assertEquals("MTargetActivity", cls(click(start(MTargetElseActivity.class, services), "1. 周边加油站")));
		assertEquals("MTargetTabActivity", cls(click(start(MTargetElseActivity.class, services), "3. 周边生活")));
	}

	@Test
	public void placeDetailsShowThePlaceAndGoBack() throws Exception {
		Intent detail = click(stationPage(), "详细信息");
		assertEquals("DetailAddressActivity", cls(detail));
		String more = "24小时营业，便利店、洗车、自助加油，可开发票，支持银行卡及加油卡付款，停车场可停大型车辆，附近有公交站。";
		// The detail is set on the place object the click left in ResultContainer.mPOIObject,
		// before the details page starts, so the page has a longer text to offer.
		ResultContainer.mPOIObject.setDetail(more);
		Activity details = start(DetailAddressActivity.class, detail);
		assertEquals("中石化加油站(东单)", ((TextView) details.findViewById(R.id.tv_detail_name)).getText().toString());
		assertEquals("010-65250120", ((TextView) details.findViewById(R.id.tv_detail_phone)).getText().toString());
		// With a detail present the more view is visible; clicking it starts
		// DetailDetailsAddressActivity, which shows that exact text.
		assertEquals(View.VISIBLE, details.findViewById(R.id.view_text_more).getVisibility());
		details.findViewById(R.id.view_text_more).performClick();
		Activity text = start(DetailDetailsAddressActivity.class, shadowOf(details).getNextStartedActivity());
		assertEquals(more, ((TextView) text.findViewById(R.id.tv_more_detail)).getText().toString());
		Intent toDetails = back(text);
		assertEquals("DetailAddressActivity", cls(toDetails));
		Intent target = back(start(DetailAddressActivity.class, toDetails));
		assertEquals("MTargetActivity", cls(target));
		// Back from details returns to the target page with the same LINK query the service used:
		// tp=2, m=5000, q=加油站.
		assertEquals("&tp=2&m=5000&q=加油站", target.getStringExtra("LINK"));

		// DetailActivity (coupon details, FROM_WHERE 54) is the same page and goes back to the coupons
		Activity coupon = start(DetailActivity.class, new Intent().putExtra("FROM_WHERE", 54));
		assertEquals("中石化加油站(东单)", ((TextView) coupon.findViewById(R.id.tv_detail_name)).getText().toString());
		assertEquals("CouponActivity", cls(back(coupon)));
	}

	@Test
	public void placeEditorSavesIntoFavouritesAndGoesBack() throws Exception {
		// 收藏 opens the editor with ACTION_FLAG 1, which this test follows through to a saved
		// favourite.
		Intent edit = click(stationPage(), "收藏");
		assertEquals("DetailEditActivity", cls(edit));
		assertEquals(1, edit.getIntExtra("ACTION_FLAG", 0));
		List<TabHost.TabSpec> tabs = tabs(start(DetailEditActivity.class, edit));
		assertEquals(3, tabs.size());

		Activity address = start(DetailEditAddressActivity.class, content(tabs.get(0)));
		EditText name = (EditText) address.findViewById(R.id.et_editor_name);
		assertEquals("中石化加油站(东单)", name.getText().toString());
		name.setText("我的加油站");
		Activity intro = start(DetailEditIntroductionActivity.class, content(tabs.get(1)));
		EditText text = (EditText) intro.findViewById(R.id.et_editor_extinfo);
		TextView counter = (TextView) intro.findViewById(R.id.tv_editor_num);
		text.setText("每周六洗车");
		// The counter counts characters: 每周六洗车 is 5 of the 400.
		assertEquals("(5/400)", counter.getText().toString());
		// new char[450] is 450 NUL characters, each replaced by 字. Setting that text leaves the
		// counter at (400/400).
		text.setText(new String(new char[450]).replace('\0', '字'));
		assertEquals("(400/400)", counter.getText().toString());
		text.setText("每周六洗车");

		// save: the introduction tab hands it to the address tab, which saves on resume
		shadowOf(intro).clickMenuItem(R.id.detail_edit_menu_sand);
		assertTrue(ResultContainer.detail_edit_option_selected);
		// A fresh address tab built from the same tab intent runs through resume, which is where
		// the save happens. Afterwards the edited name and introduction are the first favourite,
		// with the place's coordinates, detail_edit_poi is cleared, and the target page is started
		// again.
		Robolectric.buildActivity(DetailEditAddressActivity.class, content(tabs.get(0))).setup();
		POIObject saved = jni.getFavorite().getPOIs().get(0);
		assertEquals("我的加油站", saved.getName());
		assertEquals("每周六洗车", saved.getDetail());
		assertEquals(11641790, saved.getLon());
		assertNull(ResultContainer.detail_edit_poi);
		assertEquals("MTargetActivity", cls(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));

		// Back by FROM_WHERE: 70 the place details, 1 the map
		ResultContainer.mPOIObject = saved;
		start(DetailEditActivity.class, new Intent().putExtra("FROM_WHERE", 70));
		// FROM_WHERE is taken from the DetailEditActivity started just before, and back from any
		// editor tab follows it.
		assertEquals("DetailAddressActivity", cls(back(start(DetailEditPhotoActivity.class, new Intent()))));
		start(DetailEditActivity.class, new Intent().putExtra("FROM_WHERE", 1));
		assertEquals("MMapActivity", cls(back(start(DetailEditIntroductionActivity.class, new Intent()))));
	}

	@Test
	public void eachActionGoesWhereStartNewActivitySendsIt() throws Exception {
		// Each row gives a label, the class it must start and its ACTION_FLAG. Every row must also
		// carry FROM_WHERE 85, like 设为终点. The label is the assertion message, so a failure names
		// the row.
		String[][] go = { { "设为起点", "MMapActivity", "2" }, { "查看地图", "MMapActivity", "3" },
				{ "发送短信", "DetailEditActivity", "3" }, { "选择联系人", "ContactSearchActivity", "0" } };
		for (String[] g : go) {
			Intent next = click(stationPage(), g[0]);
			assertEquals(g[0], g[1], cls(next));
			assertEquals(g[0], Integer.parseInt(g[2]), next.getIntExtra("ACTION_FLAG", 0));
			assertEquals(85, next.getIntExtra("FROM_WHERE", 0));
		}
		// the numbers chosen with 选择联系人 come back to the place's page as its 联系人 row
		Robolectric.setupContentProvider(com.ellaza.sms.LocationMessagesTest.Contacts.class, "com.android.contacts");
		Activity contacts = start(ContactSearchActivity.class, click(stationPage(), "选择联系人"));
		((ListView) contacts.findViewById(R.id.lv_contactor_list)).performItemClick(null, 0, 0);
		shadowOf(contacts).clickMenuItem(R.id.contactor_list_menu_select);
		Intent back = shadowOf(contacts).getNextStartedActivity();
		assertEquals("MTargetActivity", cls(back));
		assertTrue(rows(start(MTargetActivity.class, back)).contains("联系人：13800138000,"));
		// with a GPS fix the origin is the car: only a toast
		GpsInfo.mConnected = true;
		Activity page = stationPage();
		assertNull(click(page, "设为起点"));
		assertEquals(page.getString(R.string.toast_text_gpsconnectedsetorig), ShadowToast.getTextOfLatestToast());
		GpsInfo.mConnected = false;

		// save as a useful address: pick slot 2, the place is stored there and read back
		jni.clearUseFulAddrAllItems();
		page = stationPage();
		assertNull(click(page, "存为常用地址"));
		AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ListView slots = list(chooser.getWindow().getDecorView());
		assertEquals("地址1", slots.getAdapter().getItem(2));
		slots.performItemClick(null, 2, 2);
		POIObject slot = jni.getUseFulAddrItem(2);
		assertEquals("地址1", slot.getName());
		assertEquals(11641790, slot.getLon());
		assertEquals(3990950, slot.getLat());
		assertEquals(page.getString(R.string.dialog_message18), ShadowToast.getTextOfLatestToast());
	}
}
