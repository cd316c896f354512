/*
 * Drives the app's saved-place screens end to end under Robolectric: useful addresses, search
 * history, favourites and recorded tracks. Each test builds screens with start(), clicks their
 * lists, menus and dialogs, and follows the intents they start into the next screen. Results are
 * checked in two places: the list adapters, and the engine state read back through jni. Screens
 * hand places and tracks to each other through static ResultContainer fields, and the engine keeps
 * its lists between tests. reset() therefore runs both before and after each test, clearing that
 * shared state and destroying every screen still alive.
 */
package com.ellaza.android.navigation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.GpsInfo;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.TrackInfo;
import com.ellaza.android.gps.GpsManager;

/** Useful addresses, history, favourites and tracks, each reached as the app reaches it. */
@RunWith(RobolectricTestRunner.class)
public class MyPlacesTest {
	/**
	 * Engine coordinates are degrees times 100000, as fix() converts them, so LON is 116.3975
	 * degrees east.
	 */
	private static final int LON = 11639750, LAT = 3990850; // 天安门
	private Application app;
	private MapbarJNI jni;
	/**
	 * Every controller built by start() is kept here so reset() can take down any screen still
	 * alive.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// enter returns the engine handle the tests read and clear, and it must come before
		// reset(), which uses jni.
		jni = BehindLicence.enter(app);
		// reset() is also the @After method; calling it here clears what an earlier test left in
		// the engine and the statics.
		reset();
		// Set after reset(), since reset() nulls the car point.
		ResultContainer.mCarPoint = new Point(11640780, 3990860);
	}

	@After
	public void reset() {
		// Only screens not yet destroyed go through pause, stop and destroy, because start() may
		// already have destroyed finished ones.
		for (ActivityController<?> k : screens) {
			if (!k.get().isDestroyed()) k.pause().stop().destroy();
		}
		// Empties each stored engine list: useful addresses, then history and favourites by
		// favourite id, then tracks by file name.
		jni.clearUseFulAddrAllItems();
		for (POIObject p : jni.getHistory().getPOIs()) jni.removeHistoryItem(p.getFavID());
		for (POIObject p : jni.getFavorite().getPOIs()) jni.removeFavorite(p.getFavID());
		for (TrackInfo t : jni.getTrackList().vTrackInfos) jni.deleteTrack(t.filename);
		// Removing the route makes getDestinationNum() in usefulAddresses count only the route
		// that test builds.
		jni.removeCurrentRoute();
		// Puts the second state value back to 1, which tracks() uses for recording off; tracks()
		// sets 0 to record.
		SettingsUtils.updateState(app, 1, 1, 0);
		// These statics carry a place, car point, track or pending action between screens, so each
		// is cleared before the next test.
		ResultContainer.mPOIObject = null;
		ResultContainer.mCarPoint = null;
		ResultContainer.my_TrackInfo = null;
		ResultContainer.tmpPoiAction = -1;
		GpsInfo.bRerouteAlert = false;
	}

	/**
	 * The main looper is paused, so posted and delayed work on screens and dialogs runs only when
	 * virtual time is advanced here.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * The navigation point equals the display point, and the address is the name plus 路1号; for
	 * example 天安门 gives 天安门路1号, which usefulAddresses checks.
	 */
	private static POIObject place(String name, int lon, int lat) {
		POIObject p = new POIObject();
		p.setName(name);
		p.setAddress(name + "路1号");
		p.setLon(lon);
		p.setLat(lat);
		p.setNaviLon(lon);
		p.setNaviLat(lat);
		return p;
	}

	/** Starts a screen; finished ones are destroyed first, as Android does. */
	private <T extends Activity> T start(Class<T> c, Intent i) {
		for (ActivityController<?> k : screens) {
			if (k.get().isFinishing() && !k.get().isDestroyed()) k.pause().stop().destroy();
		}
		// get() returns the instance before onCreate, so a TabActivity can be given its content
		// view before setup() runs the lifecycle.
		ActivityController<T> k = Robolectric.buildActivity(c, i);
		if (k.get() instanceof android.app.TabActivity) {
			// the layout a TabActivity gives itself on a device (Robolectric's keeps a detached TabHost)
			k.get().setContentView(app.getResources().getIdentifier("tab_content", "layout", "android"));
		}
		// setup() takes the screen to resumed and visible, and the following 300 ms of looper time
		// lets delayed startup work finish.
		k.setup();
		screens.add(k);
		idle(300);
		return k.get();
	}

	private MMapActivity map(Intent i) {
		return start(MMapActivity.class, i);
	}

	/** The tab that UsefulActivity opens for CURRENT_ITEM, started with its tab's intent. */
	@SuppressWarnings("unchecked")
	private Activity useful(int item) throws Exception {
		// UsefulActivity picks its current tab from CURRENT_ITEM; the content intent of that tab
		// is read and its activity is started by class name, so the test gets the tab's own screen
		// to click.
		UsefulActivity u = start(UsefulActivity.class, new Intent(app, UsefulActivity.class).putExtra("CURRENT_ITEM", item));
		ShadowTabHost h = Shadow.extract(u.getTabHost());
		Intent i = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(h.getCurrentTabSpec())).getContentAsIntent();
		return start((Class<? extends Activity>) Class.forName(i.getComponent().getClassName()), i);
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Picks an item of the latest dialog's list (its item list, or a ListView set as its view). */
	private static void choose(int item) {
		// Dialogs built from an item list expose getListView(); the others carry a ListView as
		// their custom view, which is read from the shadow.
		ListView l = dialog().getListView() != null ? dialog().getListView() : (ListView) shadowOf(dialog()).getView();
		l.performItemClick(null, item, item);
		idle(100);
	}

	private static void ok() {
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
	}

	private static void tap(ListView l, int row) {
		l.performItemClick(null, row, row);
		idle(100);
	}

	/**
	 * Each adapter row here is a Map of column name to text, and key is a column such as name or
	 * addr.
	 */
	@SuppressWarnings("unchecked")
	private static String cell(ListView l, int row, String key) {
		return ((Map<String, String>) l.getAdapter().getItem(row)).get(key);
	}

	/**
	 * Each call takes the oldest started intent off the shadow's queue, so successive calls return
	 * successive screens, or null once none is left.
	 */
	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void assertCursorAt(int lon, int lat) {
		// Both sides are wrapped in android.graphics.Point so equals compares x and y and a
		// failure shows both pairs.
		assertEquals(new android.graphics.Point(lon, lat), new android.graphics.Point(jni.getCursorPoint()));
	}

	@Test
	public void usefulAddresses() throws Exception {
		// set from a place viewed on the map: operation list, "more", item 4, slot 0
		ResultContainer.mPOIObject = place("天安门", LON, LAT);
		// The map is started holding the place, and the grid item and slot then save that place
		// into useful-address slot 0.
		MMapActivity m = map(new Intent(app, MMapActivity.class).putExtra("FROM_WHERE", 28).putExtra("ACTION_FLAG", 3));
		m.findViewById(R.id.btn_operation_more).performClick();
		((GridView) m.findViewById(R.id.gv_manager_list)).performItemClick(null, 4, 4);
		choose(0);
		assertEquals(app.getString(R.string.dialog_message18), ShadowToast.getTextOfLatestToast());

		// Every slot name in this array appears as a row whether filled or not, so the row count
		// equals the array length.
		String[] slots = app.getResources().getStringArray(R.array.useful_address_list_name);
		Activity u = useful(23);
		ListView l = (ListView) u.findViewById(R.id.lv_usefuladdr_manager_list);
		assertEquals(slots.length, l.getAdapter().getCount());
		assertEquals(slots[0], cell(l, 0, "name"));
		assertEquals("天安门路1号", cell(l, 0, "addr"));
		// An unfilled slot shows an empty address rather than null.
		assertEquals("", cell(l, 1, "addr"));

		tap(l, 0); // change: rename
		// Item 1 of the row's dialog renames; the dialog's view is the EditText that takes the new
		// name, and the address stays.
		choose(1);
		((EditText) shadowOf(dialog()).getView()).setText("老家");
		ok();
		assertEquals("老家", cell(l, 0, "name"));
		assertEquals("天安门路1号", cell(l, 0, "addr"));

		tap(l, 0); // go there: the map routes to it
		choose(0);
		// The map intent carries ACTION_FLAG 1; starting the map with it gives two route points,
		// the second at the address.
		Intent toMap = next(u);
		assertEquals(MMapActivity.class.getName(), toMap.getComponent().getClassName());
		assertEquals(1, toMap.getIntExtra("ACTION_FLAG", 0));
		map(toMap);
		assertEquals(2, jni.getDestinationNum());
		assertEquals(LON, jni.getRoutePoint(1).getLon());
		assertEquals(LAT, jni.getRoutePoint(1).getLat());

		u = useful(23); // clear all: the slots come back empty with their names
		l = (ListView) u.findViewById(R.id.lv_usefuladdr_manager_list);
		// Menu item 0 clears every slot after the confirmation dialog's positive button.
		shadowOf(u).clickMenuItem(0);
		ok();
		assertEquals(slots.length, l.getAdapter().getCount());
		assertEquals(slots[0], cell(l, 0, "name"));
		assertEquals("", cell(l, 0, "addr"));
	}

	@Test
	public void history() throws Exception {
		ResultContainer.mPOIObject = place("北京西站", 11632170, 3989480);
		// Routing to the place held in ResultContainer is what puts it into history, as the single
		// row below shows.
		map(new Intent(app, MMapActivity.class).putExtra("ACTION_FLAG", 1)); // routing to it
		Activity h = useful(21);
		ListView l = (ListView) h.findViewById(R.id.lv_manager_list);
		assertEquals(1, l.getAdapter().getCount());
		assertEquals("北京西站", cell(l, 0, "name"));

		tap(l, 0); // view it on the map
		// Item 1 views the place on the map; the intent carries ACTION_FLAG 3 and FROM_WHERE 21,
		// the same number as the tab item.
		choose(1);
		Intent toMap = next(h);
		assertEquals(3, toMap.getIntExtra("ACTION_FLAG", 0));
		assertEquals(21, toMap.getIntExtra("FROM_WHERE", 0));
		map(toMap);
		assertCursorAt(11632170, 3989480);

		h = useful(21); // remove it
		l = (ListView) h.findViewById(R.id.lv_manager_list);
		tap(l, 0);
		// Item 2 removes the row; both the adapter and the engine's history list end empty.
		choose(2);
		assertEquals(0, l.getAdapter().getCount());
		assertEquals(0, jni.getHistory().getPOIs().size());
	}

	@Test
	public void historyKeepsEachNameOnceNewestFirstAndAtMostTwenty() {
		// Adds P0 to P21, each 100 units further east.
		for (int i = 0; i < 22; i++) {
			ResultContainer.addHistory(app, place("P" + i, LON + i * 100, LAT));
		}
		// Re-adding P10 moves it to the front instead of adding a copy. Newest first this gives
		// P10, P21, P20 ... P11, P9 ... P2, and with 20 the limit, P0 and P1 are gone, so index 19
		// is P2.
		ResultContainer.addHistory(app, place("P10", LON, LAT));
		List<POIObject> v = jni.getHistory().getPOIs();
		assertEquals(20, v.size());
		assertEquals("P10", v.get(0).getName());
		assertEquals("P21", v.get(1).getName());
		assertEquals("P2", v.get(19).getName()); // P0 and P1, the oldest, made room
		int tens = 0;
		for (POIObject p : v) {
			if (p.getName().equals("P10")) tens++;
		}
		assertEquals(1, tens);
	}

	@Test
	public void favourites() throws Exception {
		// saved from the map's "favourite" operation: the edit page, address tab, save
		ResultContainer.mPOIObject = place("北京饭店", 11640780, 3990860);
		// This is a TabActivity, so start() gives it the tab_content layout before its tabs are
		// built.
		DetailEditExActivity ex = start(DetailEditExActivity.class,
				new Intent(app, DetailEditExActivity.class).putExtra("FROM_WHERE", 1).putExtra("ACTION_FLAG", 1));
		ShadowTabHost h = Shadow.extract(ex.getTabHost());
		DetailEditAddressActivity ed = start(DetailEditAddressActivity.class,
				((ShadowTabHost.ShadowTabSpec) Shadow.extract(h.getCurrentTabSpec())).getContentAsIntent());
		// This menu item saves the place held in ResultContainer as a favourite.
		shadowOf(ed).clickMenuItem(R.id.detail_edit_menu_sand);
		ResultContainer.mPOIObject = null;

		Activity f = useful(28);
		ListView l = (ListView) f.findViewById(R.id.lv_my_favorites_list);
		assertEquals(1, l.getAdapter().getCount());
		assertEquals("北京饭店", cell(l, 0, "name"));
		tap(l, 0); // on the map
		// Item 0 of the row dialog shows the favourite on the map with ACTION_FLAG 3.
		choose(0);
		Intent toMap = next(f);
		assertEquals(3, toMap.getIntExtra("ACTION_FLAG", 0));
		map(toMap);
		assertCursorAt(11640780, 3990860);

		f = useful(28); // its detail page
		tap((ListView) f.findViewById(R.id.lv_my_favorites_list), 0);
		// Item 2 opens the detail page.
		choose(2);
		DetailAddressActivity d = start(DetailAddressActivity.class, next(f));
		assertEquals("北京饭店", text(d, R.id.tv_detail_name));
		// Back starts UsefulActivity again on the favourites item, 28, instead of only closing the
		// page.
		d.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null); // Back: the favourites again
		Intent back = next(d);
		assertEquals(UsefulActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(28, back.getIntExtra("CURRENT_ITEM", 0));

		f = useful(28); // manage: delete it
		// Menu item 0 opens FavoriteManagerActivity, where item 2 of a row's dialog deletes it
		// after confirmation.
		shadowOf(f).clickMenuItem(0);
		FavoriteManagerActivity fm = start(FavoriteManagerActivity.class, next(f));
		ListView fl = (ListView) fm.findViewById(R.id.lv_favorite_manager_list);
		assertEquals(1, fl.getAdapter().getCount());
		tap(fl, 0);
		choose(2);
		ok();
		assertEquals(0, fl.getAdapter().getCount());
		// With no favourites left, the manager shows its empty-list text.
		assertEquals(View.VISIBLE, fm.findViewById(R.id.tv_favorite_manager_text).getVisibility());
		assertEquals(0, jni.getFavorite().getPOIs().size());
	}

	/**
	 * Converts engine units to degrees by dividing by 100000, so 11640130 becomes 116.4013, and
	 * stamps the fix with the current wall time.
	 */
	private static Location fix(int lon, int lat) {
		Location l = new Location("gps");
		l.setLongitude(lon / 1e5);
		l.setLatitude(lat / 1e5);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	@Test
	public void tracks() throws Exception {
		// record: the track setting on, GPS fixes reach the map through GpsManager, then the setting off
		SettingsUtils.updateState(app, 1, 0, 0);
		map(new Intent(app, MMapActivity.class));
		GpsManager g = GpsManager.getInstance(app);
		// The first point is sent twice, then the car moves north-east twice.
		int[][] pts = { { LON, LAT }, { LON, LAT }, { 11640130, 3990520 }, { 11641070, 3991440 } };
		for (int[] p : pts) {
			// Fixes go through GpsManager so they reach the map the way real updates do.
			g.onLocationChanged(fix(p[0], p[1]), false);
			idle(100);
		}
		assertTrue(jni.isRecording());
		Thread.sleep(1100); // the engine stamps a track with the wall clock
		// The setting change is followed by one more fix, which lets the map see recording off and
		// end the track.
		SettingsUtils.updateState(app, 1, 1, 0);
		g.onLocationChanged(fix(11641070, 3991440), false);
		idle(100);
		assertFalse(jni.isRecording());

		Activity t = useful(29);
		ListView l = (ListView) t.findViewById(R.id.lv_manager_list);
		assertEquals(1, l.getAdapter().getCount());
		tap(l, 0); // detail
		choose(0);
		// Choosing the detail item stores the track in ResultContainer.my_TrackInfo before the
		// detail screen starts.
		TrackInfo ti = ResultContainer.my_TrackInfo;
		// The straight legs measure about 490 m and 1300 m at this latitude, about 1790 m in all,
		// inside the 1500 to 2000 bounds.
		assertTrue(ti.length > 1500 && ti.length < 2000);
		TrackDetailActivity d = start(TrackDetailActivity.class, next(t));
		assertEquals(Utils.formatKM(ti.length), text(d, R.id.tv_track_detail_length));
		assertEquals(ti.startTime, text(d, R.id.tv_track_detail_start_time));
		assertEquals(ti.endTime, text(d, R.id.tv_track_detail_end_time));
		java.text.SimpleDateFormat df = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		// The duration comes from the start and end strings in the track's own format; the earlier
		// one-second sleep keeps it above zero.
		int secs = (int) ((df.parse(ti.endTime).getTime() - df.parse(ti.startTime).getTime()) / 1000);
		assertTrue(secs > 0);
		assertEquals(Utils.formatTimeCN(secs, app), text(d, R.id.tv_track_detail_time));
		// The start name begins with the place name and is followed by digits, which the regex
		// strips from the first digit on.
		assertEquals("天安门", text(d, R.id.tv_track_detail_start_name).replaceAll("[0-9]+.*", ""));

		((CheckBox) d.findViewById(R.id.tv_show_on_map_setting)).setChecked(true); // show on the map
		// Ticking the box stores the track's file name as the one shown on the map.
		assertEquals(ti.filename, ResultContainer.getHistoryShowTrack(app));
		d.findViewById(R.id.btn_top_right).performClick();
		Intent view = next(d);
		// The map intent carries ACTION_FLAG 7, and the map centres the cursor on the middle of
		// the track's bounding box.
		assertEquals(7, view.getIntExtra("ACTION_FLAG", 0));
		map(view);
		assertCursorAt(ti.boundingBox.centerX(), ti.boundingBox.centerY());

		t = start(MyTrackActivity.class, new Intent(app, MyTrackActivity.class)); // delete
		l = (ListView) t.findViewById(R.id.lv_manager_list);
		tap(l, 0);
		choose(2);
		assertEquals(0, l.getAdapter().getCount());
		// Deleting the shown track also clears the stored show setting to an empty string.
		assertEquals("", ResultContainer.getHistoryShowTrack(app));
	}
}
