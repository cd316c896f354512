package com.ellaza.android.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.ellaza.android.GpsInfo;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.stub.WebServerStandIn;

/** Issue 8: the target page of a place, its details and the place editor. */
@RunWith(RobolectricTestRunner.class)
public class TargetPageTest {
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
		ResultContainer.alertNet = false;
		ResultContainer.destroyAll();
		ResultContainer.ctrPoint = null;
		GpsInfo.mConnected = false;
	}

	@After
	public void tearDown() {
		ResultContainer.destroyAll();
		ResultContainer.destroy(75);
		ResultContainer.mPOIObject = null;
		ResultContainer.dynamic_data = null;
		GpsInfo.mConnected = false;
	}

	static ListView list(View v) {
		if (v instanceof ListView) return (ListView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = list(((ViewGroup) v).getChildAt(i));
				if (l != null) return l;
			}
		}
		return null;
	}

	/** the rows of the screen's list, once its background load has filled it (up to 10 s) */
	static List<String> rows(Activity a) throws InterruptedException {
		ListView lv = list(a.getWindow().getDecorView());
		for (int i = 0; i < 200 && (lv.getAdapter() == null || lv.getAdapter().getCount() == 0); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		List<String> l = new ArrayList<String>();
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			l.add(String.valueOf(lv.getAdapter().getItem(i)));
		}
		return l;
	}

	static Intent click(Activity a, String row) throws InterruptedException {
		int i = rows(a).indexOf(row);
		assertTrue(row + " in " + rows(a), i >= 0);
		list(a.getWindow().getDecorView()).performItemClick(null, i, i);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(a).getNextStartedActivity();
	}

	static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
	}

	/** More services -> the stand-in's "周边加油站" service: its one place is the target page */
	private Activity stationPage() throws InterruptedException {
		Activity more = start(MoreServicesActivity.class, new Intent());
		Intent t = click(more, "周边加油站");
		assertEquals(MTargetActivity.class.getName(), t.getComponent().getClassName());
		return start(MTargetActivity.class, t);
	}

	@Test
	public void targetPageShowsPlaceAndSetsItAsDestination() throws Exception {
		GpsInfo.mConnected = true;
		GpsInfo.mLongitude = 11639750;
		GpsInfo.mLatitude = 3990850;
		Activity page = stationPage();
		List<String> rows = rows(page);
		assertEquals("中石化加油站(东单)", ((TextView) ((ViewGroup) list(page.getWindow().getDecorView()).getParent()).getChildAt(0)).getText().toString());
		assertTrue(rows.toString(), rows.contains("地址：东城区东单北大街") && rows.contains("电话：010-65250120"));
		int d = jni.distance(11639750, 3990850, 11641790, 3990950);
		String dis = rows.get(3);
		int shown = Integer.parseInt(dis.substring(3, dis.length() - 1));
		assertTrue(dis + " vs " + d, dis.startsWith("距离：") && Math.abs(shown - d) < d / 50);

		GpsInfo.mConnected = false;
		Intent map = click(page, "设为终点");
		assertEquals(MMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(1, map.getIntExtra("ACTION_FLAG", 0));
		assertEquals(85, map.getIntExtra("FROM_WHERE", 0));
		start(MMapActivity.class, map);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		POIObject dest = jni.getRoutePoint(jni.getDestinationNum() - 1);
		assertEquals("中石化加油站(东单)", dest.getName());
		assertEquals(11641790, dest.getLon());
		assertEquals(3990950, dest.getLat());
	}

	@Test
	public void tabAndElseVariantsAlternate() throws Exception {
		Activity more = start(MoreServicesActivity.class, new Intent());
		Intent t = click(more, "周边生活");
		assertEquals(MTargetTabActivity.class.getName(), t.getComponent().getClassName());
		TabActivityHolder tabs = new TabActivityHolder(start(MTargetTabActivity.class, t));
		assertEquals("[酒店, 医院]", tabs.labels().toString());
		Intent hotels = tabs.content(0);
		assertEquals(MTargetActivity.class.getName(), hotels.getComponent().getClassName());
		List<String> rows = rows(start(MTargetActivity.class, hotels));
		assertTrue(rows.toString(), rows.contains("地址：东城区东长安街33号"));

		// a list page (the service list, tp=0): detail 0 leads to the Else classes, detail 1 back
		Intent services = new Intent().putExtra("LINK", "&tp=0");
		Activity plain = start(MTargetActivity.class, services);
		assertEquals(MTargetElseActivity.class.getName(), click(plain, "1. 周边加油站").getComponent().getClassName());
		plain = start(MTargetActivity.class, services);
		Intent tabElse = click(plain, "3. 周边生活");
		assertEquals(MTargetTabElseActivity.class.getName(), tabElse.getComponent().getClassName());
		assertEquals(MTargetElseActivity.class.getName(),
				new TabActivityHolder(start(MTargetTabElseActivity.class, tabElse)).content(1).getComponent().getClassName());
		Activity other = start(MTargetElseActivity.class, services);
		assertEquals(MTargetActivity.class.getName(), click(other, "1. 周边加油站").getComponent().getClassName());
		other = start(MTargetElseActivity.class, services);
		assertEquals(MTargetTabActivity.class.getName(), click(other, "3. 周边生活").getComponent().getClassName());
	}

	static class TabActivityHolder {
		final TabHost host;
		int first;

		TabActivityHolder(android.app.TabActivity a) {
			first = a instanceof DetailEditActivity ? 1 : 0;
			host = a.getTabHost();
			TabWidget tw = host.getTabWidget();
			assertTrue(tw != null);
		}

		List<String> labels() {
			List<String> l = new ArrayList<String>();
			for (int i = 0; i < 10 && spec(i) != null; i++) {
				l.add(((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec(i))).getIndicatorLabel());
			}
			return l;
		}

		TabHost.TabSpec spec(int i) {
			return ((ShadowTabHost) Shadow.extract(host)).getSpecByTag("tab" + (i + first));
		}

		Intent content(int i) {
			return ((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec(i))).getContentAsIntent();
		}
	}

	@Test
	public void placeDetailsShowThePlaceAndGoBack() throws Exception {
		Activity page = stationPage();
		Intent detail = click(page, "详细信息");
		assertEquals(DetailAddressActivity.class.getName(), detail.getComponent().getClassName());
		String more = "24小时营业，便利店、洗车、自助加油，可开发票，支持银行卡及加油卡付款，停车场可停大型车辆，附近有公交站。";
		ResultContainer.mPOIObject.setDetail(more);
		Activity details = start(DetailAddressActivity.class, detail);
		assertEquals("中石化加油站(东单)", ((TextView) details.findViewById(R.id.tv_detail_name)).getText().toString());
		assertEquals("010-65250120", ((TextView) details.findViewById(R.id.tv_detail_phone)).getText().toString());
		assertEquals(View.VISIBLE, details.findViewById(R.id.view_text_more).getVisibility());
		details.findViewById(R.id.view_text_more).performClick();
		Intent all = shadowOf(details).getNextStartedActivity();
		Activity text = start(DetailDetailsAddressActivity.class, all);
		assertEquals(more, ((TextView) text.findViewById(R.id.tv_more_detail)).getText().toString());
		text.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent back = shadowOf(text).getNextStartedActivity();
		assertEquals(DetailAddressActivity.class.getName(), back.getComponent().getClassName());

		details = start(DetailAddressActivity.class, back);
		details.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent target = shadowOf(details).getNextStartedActivity();
		assertEquals(MTargetActivity.class.getName(), target.getComponent().getClassName());
		assertEquals("&tp=2&m=5000&q=加油站", target.getStringExtra("LINK"));

		// DetailActivity (coupon details, FROM_WHERE 54) is the same page and goes back to the coupons
		Activity coupon = start(DetailActivity.class, new Intent().putExtra("FROM_WHERE", 54));
		assertEquals("中石化加油站(东单)", ((TextView) coupon.findViewById(R.id.tv_detail_name)).getText().toString());
		coupon.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(CouponActivity.class.getName(), shadowOf(coupon).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void placeEditorSavesIntoFavouritesAndGoesBack() throws Exception {
		Activity page = stationPage();
		Intent edit = click(page, "收藏");
		assertEquals(DetailEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(1, edit.getIntExtra("ACTION_FLAG", 0));
		DetailEditActivity host = start(DetailEditActivity.class, edit);
		TabActivityHolder tabs = new TabActivityHolder(host);
		assertEquals(3, tabs.labels().size());

		Activity address = start(DetailEditAddressActivity.class, tabs.content(0));
		EditText name = (EditText) address.findViewById(R.id.et_editor_name);
		assertEquals("中石化加油站(东单)", name.getText().toString());
		name.setText("我的加油站");
		Activity intro = start(DetailEditIntroductionActivity.class, tabs.content(1));
		EditText text = (EditText) intro.findViewById(R.id.et_editor_extinfo);
		text.setText("每周六洗车");
		assertEquals("(5/400)", ((TextView) intro.findViewById(R.id.tv_editor_num)).getText().toString());
		StringBuilder longText = new StringBuilder();
		for (int i = 0; i < 45; i++) longText.append("一二三四五六七八九十");
		text.setText(longText);
		assertEquals("(400/400)", ((TextView) intro.findViewById(R.id.tv_editor_num)).getText().toString());
		text.setText("每周六洗车");

		// save: the introduction tab hands it to the address tab, which saves on resume
		shadowOf(intro).clickMenuItem(R.id.detail_edit_menu_sand);
		assertTrue(ResultContainer.detail_edit_option_selected);
		Robolectric.buildActivity(DetailEditAddressActivity.class, tabs.content(0)).setup();
		POIObject saved = jni.getFavorite().getPOIs().get(0);
		assertEquals("我的加油站", saved.getName());
		assertEquals("每周六洗车", saved.getDetail());
		assertEquals(11641790, saved.getLon());
		assertNull(ResultContainer.detail_edit_poi);
		Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MTargetActivity.class.getName(), back.getComponent().getClassName());

		// Back by FROM_WHERE: 70 the place details, 1 the map
		ResultContainer.mPOIObject = saved;
		for (int from : new int[] { 70, 1 }) {
			start(DetailEditActivity.class, new Intent().putExtra("FROM_WHERE", from).putExtra("ACTION_FLAG", 1));
			Activity photo = start(DetailEditPhotoActivity.class, new Intent());
			photo.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertEquals((from == 1 ? MMapActivity.class : DetailAddressActivity.class).getName(),
					shadowOf(photo).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void eachActionGoesWhereStartNewActivitySendsIt() throws Exception {
		String[][] go = { { "设为起点", "MMapActivity", "2" }, { "查看地图", "MMapActivity", "3" },
				{ "发送短信", "DetailEditActivity", "3" }, { "选择联系人", "ContactSearchActivity", "0" } };
		for (String[] g : go) {
			Intent next = click(stationPage(), g[0]);
			assertEquals(g[0], "com.ellaza.android.navigation." + g[1], next.getComponent().getClassName());
			assertEquals(g[0], Integer.parseInt(g[2]), next.getIntExtra("ACTION_FLAG", 0));
			assertEquals(85, next.getIntExtra("FROM_WHERE", 0));
		}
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
