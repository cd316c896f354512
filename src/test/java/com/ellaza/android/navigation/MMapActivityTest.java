/*
 * Tests the map activity under Robolectric. Each test fills the static fields of ResultContainer
 * and Configs with what a sending screen would leave, opens MMapActivity with an intent carrying
 * FROM_WHERE and ACTION_FLAG, moves the main looper on, and checks the map engine's state (cursor,
 * zoom, rotation, route) and the views. setUp takes the engine handle from BehindLicence.enter and
 * places the car at CAR. tearDown puts the engine and the static fields back to fixed values so
 * that one test's changes do not reach the next. Posted main-thread work runs only as the idle and
 * step helpers move the looper.
 */
package com.ellaza.android.navigation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Vector;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.ellaza.android.BusChangeInfo;
import com.ellaza.android.BusLineInfo;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.TrackInfo;
import com.ellaza.android.aitalk.MAitalkResult;
import com.ellaza.android.aitalk.MAitalkSlot;
import com.ellaza.android.dynamic.DynamicData;
import com.ellaza.android.gps.GpsManagerTest;
import com.ellaza.android.navigation.service.ServiceWebActivity;
import com.ellaza.stub.WebServerStandIn;

/** The map screen's jobs, each started by the intent its sender builds, behind the licence. */
@RunWith(RobolectricTestRunner.class)
public class MMapActivityTest {
	/**
	 * Car position set before every test; its x and y are used as longitude and latitude, as in
	 * the updateRoutePoint call and the poi("车", CAR.x, CAR.y) built from it.
	 */
	private static final Point CAR = new Point(11640300, 3990600);
	/**
	 * WEST's longitude is below STATION's, which the simulation test's bounds check depends on;
	 * fitted views are expected to centre on the integer midpoint of the two longitudes.
	 */
	private final POIObject WEST = poi("北京西站", 11632200, 3989500), STATION = poi("北京站", 11642700, 3990300);
	private Context ctx;
	private MapbarJNI jni;
	/**
	 * Controller of the activity opened most recently; open and the via-point test replace it, so
	 * the voice test's lifecycle calls act on the last one only.
	 */
	private ActivityController<MMapActivity> ctl;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		// Every engine assertion reads this handle, and tearDown restores its state.
		jni = BehindLicence.enter(ctx);
		// Called in both setUp and tearDown, so GPS state is reset at both ends of a test.
		GpsManagerTest.reset();
		// Open with action 0 is expected to centre the map here, as the first test checks.
		ResultContainer.mCarPoint = CAR;
	}

	@After
	public void tearDown() throws Exception {
		GpsManagerTest.reset();
		// Detaches the activity from the engine before the next test builds a new one.
		jni.setMapActivity(null);
		// Restores the engine: no route, no saved addresses (the voice test adds one), zoom 4,
		// north rotation, elevation 50.
		jni.removeCurrentRoute();
		jni.clearUseFulAddrAllItems();
		jni.setZoomLevel(4);
		jni.setRotate(0);
		jni.setElevation(50);
		// The values written from here on are the starting state the tests assume, for example
		// bLockMap true and isAnimationZoom true; tests that change them rely on this reset.
		ResultContainer.destroyAll();
		ResultContainer.mPOIObject = ResultContainer.mTmpPoi = ResultContainer.mOrigPoint = ResultContainer.mDecsPoint = null;
		ResultContainer.ctrPoint = ResultContainer.mGPSPoint = null;
		// Minus one marks "none" for tmpPoiAction, zoomLevel and routeInfo_currentPosition; the
		// step views set routeInfo_currentPosition before opening.
		ResultContainer.tmpPoiAction = -1;
		ResultContainer.bLockMap = ResultContainer.alertNet = ResultContainer.isAnimationZoom = true;
		ResultContainer.mapRotate = ResultContainer.mapElevation = 0;
		ResultContainer.carRotate = 90;
		ResultContainer.zoomLevel = -1;
		ResultContainer.routeInfo_currentPosition = -1;
		// The simulation test expects one button press to take this from 1.0 to 2.0.
		ResultContainer.simSpeedPosition = 1.0f;
		ResultContainer.bShowGpsNotice = ResultContainer.isHomeKeyOn = ResultContainer.bHaveCallCenter = false;
		ResultContainer.tmcKeyword = null;
		// Counter of traffic-server connections; the notice test expects it to count up from zero
		// to 1 and then 2.
		TMCSettingActivity.CONNECT_TIME = 0;
		Configs.PROCESS_IS_KILL = false;
	}

	@AfterClass
	public static void stopServer() {
		// The web server is started inside the contacts test and stopped once, after every test in
		// the class.
		WebServerStandIn.stop();
	}

	/**
	 * Builds a fresh activity for each call. setup() runs create through resume, then 300 ms of
	 * looper time lets the start-up work posted during those steps run. Activities opened earlier
	 * are not destroyed.
	 */
	private MMapActivity open(int from, int action) {
		Intent i = new Intent(ctx, MMapActivity.class);
		i.putExtra("FROM_WHERE", from);
		i.putExtra("ACTION_FLAG", action);
		ctl = Robolectric.buildActivity(MMapActivity.class, i).setup();
		idle(300);
		return ctl.get();
	}

	private static void idle(long ms) {
		// Moves the main looper's clock forward by ms and runs every task that falls due in that
		// window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs tasks one by one with the clock moving, for loops that post again with no delay. */
	private static void step(int tasks) {
		// Each round moves the clock 20 ms before it runs one task, so time-based animations see
		// time pass; step(100) covers 2000 ms.
		for (int k = 0; k < tasks; k++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(20));
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	private static String text(android.app.Activity a, int id) {
		// The view must be a TextView, or the cast throws.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static POIObject poi(String name, int lon, int lat) {
		POIObject p = new POIObject();
		p.setName(name);
		// Empty address so tip and list views have a non-null string.
		p.setAddress("");
		p.setLon(lon);
		p.setLat(lat);
		return p;
	}

	private static Class<?> next(MMapActivity a) {
		// getNextStartedActivity removes the intent it returns, so each started screen can be read
		// only once; the result is null when nothing was started.
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : shadowOf(i).getIntentClass();
	}

	private String scale() {
		// Formats the engine's current scale and removes the first ".0", so "5.0" becomes "5", to
		// match the scale label.
		return com.ellaza.android.tools.Utils.formatKMen(jni.getScale()).replaceFirst("\\.0", "");
	}

	private static String tip(MMapActivity a) {
		// The tip is the first child of the overlay layer; the method fails if no tip is shown.
		View tip = ((ViewGroup) a.findViewById(R.id.tipOverlayer)).getChildAt(0);
		return ((TextView) tip.findViewById(R.id.tip_title)).getText().toString();
	}

	private static String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no dialog was shown or the latest one was dismissed, so tests can tell
		// "no prompt" from a message.
		return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
	}

	private static void click(int button) {
		// A dialog must be showing. The 10 ms idle runs what the button's handler posts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle(10);
	}

	/** The route from the West station to the Beijing station, as the route planning screen leaves it. */
	private void route() {
		// The 0x7FFF argument is passed through unchanged.
		jni.setRouteOrigDest(WEST.getLon(), WEST.getLat(), WEST.getName(), STATION.getLon(), STATION.getLat(), STATION.getName());
		jni.startRoute(0, 0x7FFF);
		idle(10);
		// The origin and destination fields are set after the route is computed; opened screens
		// read them from here.
		ResultContainer.mOrigPoint = WEST;
		ResultContainer.mDecsPoint = STATION;
	}

	private int routeLength() {
		// Straight engine distance between the two stations; after action 5 or action 1, the
		// total-distance label is expected to show this value formatted.
		return jni.distance(WEST.getLon(), WEST.getLat(), STATION.getLon(), STATION.getLat());
	}

	private static void motion(MMapActivity a, int action, int x, int y) {
		// Down time and event time are both the current uptime, so the gesture timing follows the
		// looper clock that idle and step move.
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	@Test
	public void opensOnTheCarZoomsRotatesAndSwitchesModes() {
		// Action 0 with origin 0 is the plain map.
		MMapActivity a = open(0, 0);
		assertEquals(CAR, jni.getCursorPoint());
		// The level before any zoom; zooming in is expected to lower it by one.
		int z = jni.getZoomLevel();
		assertEquals(scale(), text(a, R.id.tv_map_scale));
		// the zoom animates while the map view is drawn
		a.findViewById(R.id.btn_zoomin).performClick();
		// While the zoom animates, each draw of the map view after 20 ms of idle lets it move on;
		// 40 rounds give 800 ms.
		View map = a.findViewById(R.id.map_controller_mapview);
		Canvas c = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.RGB_565));
		for (int k = 0; k < 40; k++) {
			idle(20);
			map.draw(c);
		}
		idle(20);
		assertEquals(z - 1, jni.getZoomLevel());
		assertEquals(scale(), text(a, R.id.tv_map_scale));
		// With the animation off, each zoom-out applies at once. Two clicks from z - 1 end at z +
		// 1.
		ResultContainer.isAnimationZoom = false;
		a.findViewById(R.id.btn_zoomout).performClick();
		a.findViewById(R.id.btn_zoomout).performClick();
		assertEquals(z + 1, jni.getZoomLevel());
		assertEquals(scale(), text(a, R.id.tv_map_scale));
		// north-up (2) -> heading-up (1) -> 3D (0) -> north-up
		View north = a.findViewById(R.id.btn_navi_north_icon);
		// With carRotate 60, heading-up is expected to set rotation 30, and north-up to set it
		// back to 0.
		ResultContainer.carRotate = 60;
		north.performClick();
		assertEquals(1, Configs.SETTINGS_MAPTYPE);
		assertEquals(30, jni.getRotate());
		north.performClick();
		assertEquals(0, Configs.SETTINGS_MAPTYPE);
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_3d).getVisibility());
		// In 3D mode the zoom-in button tilts the map by 5 instead of changing the zoom level.
		int elevation = ResultContainer.mapElevation;
		a.findViewById(R.id.btn_zoomin).performClick();
		assertEquals(elevation + 5, ResultContainer.mapElevation);
		north.performClick();
		assertEquals(2, Configs.SETTINGS_MAPTYPE);
		assertEquals(0, jni.getRotate());
		assertEquals(View.GONE, a.findViewById(R.id.tv_3d).getVisibility());
	}

	@Test
	public void padRotatesAndTiltsThe3DMapWhileHeld() {
		// Opens in 3D mode with the map unlocked, so the rotate/tilt pad is expected to be
		// visible.
		Configs.SETTINGS_MAPTYPE = 0;
		ResultContainer.bLockMap = false;
		MMapActivity a = open(0, 0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.layer_3d_ctl).getVisibility());
		View left = a.findViewById(R.id.icon_3d_left), up = a.findViewById(R.id.icon_3d_up);
		left.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Five tasks while the button is held. Rotation grows in steps of 2, so at least three
		// steps (6) are expected.
		step(5);
		left.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		int rotate = jni.getRotate();
		assertTrue(rotate >= 6 && rotate % 2 == 0);
		// After the release, further tasks must not change the rotation, which shows that the
		// repeating task stopped.
		step(5);
		assertEquals(rotate, jni.getRotate());
		// from north the right button turns the map on past 360: 358, 356, ...
		jni.setRotate(0);
		View right = a.findViewById(R.id.icon_3d_right);
		right.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		step(5);
		right.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		// Starting from 0, each step subtracts 2 and wraps below 360, so after a few steps the
		// value lies between 340 and 358 and is even.
		assertTrue(jni.getRotate() >= 340 && jni.getRotate() < 360 && jni.getRotate() % 2 == 0);
		int elevation = ResultContainer.mapElevation;
		up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		step(5);
		up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		// Tilting also moves in steps of 2, so the elevation gain is even.
		assertTrue(jni.getElevation() > elevation && (jni.getElevation() - elevation) % 2 == 0);
	}

	@Test
	public void computesTheRouteBetweenTwoSetPointsAndRecomputesIt() {
		// as ViaPointPlanActivity.recalcRoute leaves it
		jni.setRouteOrigDest(WEST.getLon(), WEST.getLat(), WEST.getName(), STATION.getLon(), STATION.getLat(), STATION.getName());
		ResultContainer.mOrigPoint = WEST;
		ResultContainer.mDecsPoint = STATION;
		// Action 5 is expected to route between the two points set above. The top bar shows the
		// destination name, and the distance label uses this package's Utils.formatKM rather than
		// the tools one.
		MMapActivity a = open(0, 5);
		assertEquals("北京站", text(a, R.id.ll_navi_top));
		assertEquals(Utils.formatKM(routeLength()), text(a, R.id.tv_navi_totaldistance));
		// The time label comes from the engine route's nTotalTime, formatted by the tools Utils.
		assertEquals(com.ellaza.android.tools.Utils.formatTime(jni.getCurrentRoute().nTotalTime), text(a, R.id.tv_navi_retimes));
		// 10: the whole route again, after its destination was moved
		jni.updateRoutePoint(1, CAR.x, CAR.y, "车");
		ResultContainer.mDecsPoint = poi("车", CAR.x, CAR.y);
		a = open(0, 10);
		assertEquals(Utils.formatKM(jni.distance(WEST.getLon(), WEST.getLat(), CAR.x, CAR.y)),
				text(a, R.id.tv_navi_totaldistance));
		assertEquals("车", text(a, R.id.ll_navi_top));
		// two via points added on the plan screen, then recalculated: the route runs through all four points
		ViaPointPlanActivity plan = Robolectric.buildActivity(ViaPointPlanActivity.class, new Intent().putExtra("ACTION_FLAG", 5)).setup().get();
		ViaPointPlanActivity.Via_Points.add(1, jni.searchByKeyword(2, 0, 1, "天安门", 0).getPOIs().get(0));
		ViaPointPlanActivity.Via_Points.add(2, jni.searchByKeyword(2, 0, 1, "王府井百货", 0).getPOIs().get(0));
		int legs = 0;
		// Adds up three legs over four points, using each point's navigation coordinates; the
		// recalculated route's total is expected to equal this sum.
		for (int k = 1; k < 4; k++) {
			POIObject p = ViaPointPlanActivity.Via_Points.get(k - 1), q = ViaPointPlanActivity.Via_Points.get(k);
			legs += jni.distance(p.getNaviLon(), p.getNaviLat(), q.getNaviLon(), q.getNaviLat());
		}
		plan.findViewById(R.id.btn_recal_route).performClick();
		// The map is built from the intent the plan screen started, so it opens exactly as that
		// screen asked.
		ctl = Robolectric.buildActivity(MMapActivity.class, shadowOf(plan).getNextStartedActivity()).setup();
		idle(300);
		assertEquals(2, jni.getCurrentRoute().vWayPoints.size());
		assertEquals(Utils.formatKM(legs), text(ctl.get(), R.id.tv_navi_totaldistance));
	}

	@Test
	public void setsOriginThenDestinationAndRoutesBetweenThem() {
		ResultContainer.mPOIObject = WEST;
		// Action 2 takes mPOIObject as the origin, moving both the car point and the cursor to
		// WEST.
		open(85, 2);
		assertEquals(WEST.getPoint(), ResultContainer.mCarPoint);
		assertEquals(WEST.getPoint(), jni.getCursorPoint());
		ResultContainer.mPOIObject = STATION;
		// Action 1 then takes the next mPOIObject as the destination, routes from the origin, and
		// records the destination first in history.
		MMapActivity a = open(85, 1);
		assertEquals("北京站", text(a, R.id.ll_navi_top));
		assertEquals(Utils.formatKM(routeLength()), text(a, R.id.tv_navi_totaldistance));
		assertEquals(STATION.getPoint(), jni.getCursorPoint());
		assertEquals("北京站", jni.getHistory().getPOIs().get(0).getName());
	}

	@Test
	public void simulationStepsAlongTheRouteToTheDestination() {
		route();
		// Action 6 starts the simulation on the route set by route(); while it runs, the function
		// button reads "end".
		MMapActivity a = open(0, 6);
		assertEquals(a.getString(R.string.button_text_end), text(a, R.id.btn_map_function));
		idle(1000);
		Point p1 = ResultContainer.mCarPoint;
		// After one simulated second the car lies strictly between the two stations' longitudes.
		assertTrue(p1.x > WEST.getLon() && p1.x < STATION.getLon());
		// pause holds the car, resume and speed up move it on
		a.findViewById(R.id.btn_map_search).performClick();
		idle(1000);
		Point p2 = ResultContainer.mCarPoint;
		idle(1000);
		assertEquals(p2, ResultContainer.mCarPoint);
		a.findViewById(R.id.btn_map_search).performClick();
		// The service button speeds the simulation up, doubling simSpeedPosition from its reset
		// value of 1.0.
		a.findViewById(R.id.btn_map_service).performClick();
		assertEquals(2.0f, ResultContainer.simSpeedPosition, 0);
		boolean arrived = false;
		// Runs one task at a time, at most 5000, until the function button stops reading "end".
		// Arrival is sampled on each task because, once the simulation ends, the car is expected
		// back at CAR.
		for (int k = 0; k < 5000 && a.getString(R.string.button_text_end).equals(text(a, R.id.btn_map_function)); k++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			arrived |= STATION.getPoint().equals(ResultContainer.mCarPoint);
		}
		assertTrue(arrived);
		assertEquals(a.getString(R.string.title_function), text(a, R.id.btn_map_function));
		assertEquals(CAR, ResultContainer.mCarPoint);
	}

	@Test
	public void viewActionsShowTheirPlaceOnTheMap() {
		// 3: a POI from a list, with its tip
		ResultContainer.mPOIObject = STATION;
		// Action 3 from origin 14 centres on mPOIObject and opens its tip.
		MMapActivity a = open(14, 3);
		assertEquals(STATION.getPoint(), jni.getCursorPoint());
		assertEquals("北京站", tip(a));
		// Back returns to the screen it came from
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back from origin 14 is expected to start SearchNearbyActivity.
		assertEquals(SearchNearbyActivity.class, next(a));
		// 4: the route overview, then its steps with Next/Prev
		route();
		Vector<POIObject> steps = new Vector<POIObject>();
		steps.add(poi("出发", WEST.getLon(), WEST.getLat()));
		steps.add(poi("到达", STATION.getLon(), STATION.getLat()));
		ResultContainer.routeInfo_routeStep = steps;
		// Action 4 opens the route overview centred on the midpoint. Prev is disabled there, and
		// each Next moves to the following step, with step(100) giving the move time to finish.
		a = open(73, 4);
		assertEquals((WEST.getLon() + STATION.getLon()) / 2, jni.getCursorPoint().x);
		assertFalse(a.findViewById(R.id.btn_prev).isEnabled());
		a.findViewById(R.id.btn_next).performClick();
		step(100);
		assertEquals(WEST.getPoint(), jni.getCursorPoint());
		a.findViewById(R.id.btn_next).performClick();
		step(100);
		assertEquals(STATION.getPoint(), jni.getCursorPoint());
		// Next is disabled on the last step.
		assertFalse(a.findViewById(R.id.btn_next).isEnabled());
		// 16: a TMC road at its zoom
		ResultContainer.tmc_center_point = CAR;
		ResultContainer.tmc_zoom_level = 2;
		ResultContainer.tmcKeyword = "长安街";
		// Action 16 from origin 52 matches the intent the traffic list builds in the traffic test
		// below.
		a = open(52, 16);
		assertEquals(CAR, jni.getCursorPoint());
		assertEquals(2, jni.getZoomLevel());
		a.findViewById(R.id.ib_view_back).performClick();
		Intent back = shadowOf(a).getNextStartedActivity();
		// Building the traffic screen from the back intent shows the keyword that was held in
		// tmcKeyword.
		TMCManagerActivity tmc = Robolectric.buildActivity(TMCManagerActivity.class, back).setup().get();
		assertEquals("长安街", text(tmc, R.id.et_tmc_keyword));
		// 17: a via point
		ResultContainer.viaPoint_poi = WEST;
		open(51, 17);
		assertEquals(WEST.getPoint(), jni.getCursorPoint());
		// 7: a recorded track, fitted
		jni.beginTrack();
		// The track is built from the two stations' coordinates and the route length; the fitted
		// view is expected to centre on the midpoint longitude.
		ResultContainer.my_TrackInfo = new TrackInfo("a", "b", "c", "t.trk", WEST.getLon(), WEST.getLat(),
				STATION.getLon(), STATION.getLat(), routeLength(), WEST.getLon(), STATION.getLat(), STATION.getLon(), WEST.getLat());
		open(31, 7);
		assertEquals((WEST.getLon() + STATION.getLon()) / 2, jni.getCursorPoint().x);
	}

	@Test
	public void busAndRouteStepViewsFitThePathAndShowTheStep() {
		// Middle station at the midpoint longitude; the transfer view is expected to open on it
		// when the current position is 1.
		POIObject mid = poi("中间站", (WEST.getLon() + STATION.getLon()) / 2, WEST.getLat());
		Vector<POIObject> stations = new Vector<POIObject>();
		stations.add(WEST);
		stations.add(mid);
		stations.add(STATION);
		Vector<Point> line = new Vector<Point>();
		line.add(WEST.getPoint());
		line.add(STATION.getPoint());
		int ctrLon = (WEST.getLon() + STATION.getLon()) / 2;
		// 11: a bus line with its stations
		BusLineInfo bus = new BusLineInfo();
		bus.setLatlons(line);
		ResultContainer.busLine_info = bus;
		ResultContainer.busLine_viaStations = stations;
		// Action 11 shows a bus line under the bus-search title, centred on its path; the first
		// Next moves to the first station.
		MMapActivity a = open(88, 11);
		assertEquals(a.getString(R.string.title_bus_search_line), text(a, R.id.tv_view_title));
		assertEquals(ctrLon, jni.getCursorPoint().x);
		a.findViewById(R.id.btn_next).performClick();
		step(100);
		assertEquals(WEST.getPoint(), jni.getCursorPoint());
		// 12 and 19: a bus transfer, 19 opening on its step
		BusChangeInfo change = new BusChangeInfo();
		change.setOrig(WEST);
		change.setDecs(STATION);
		Vector<Vector<Point>> legs = new Vector<Vector<Point>>();
		legs.add(line);
		change.setLatlon(legs);
		change.setTransferStep(stations);
		ResultContainer.busChange_itemInfo = change;
		// Action 12 fits the whole transfer path.
		a = open(40, 12);
		assertEquals(ctrLon, jni.getCursorPoint().x);
		ResultContainer.routeInfo_currentPosition = 1;
		// Action 19 opens on the step at routeInfo_currentPosition, here stations[1].
		a = open(40, 19);
		assertEquals(mid.getPoint(), jni.getCursorPoint());
		// 18: a route step picked in the route list
		route();
		ResultContainer.routeInfo_routeStep = stations;
		// Index 2 of the steps is STATION, so action 18 centres there and the tip shows its name.
		ResultContainer.routeInfo_currentPosition = 2;
		a = open(25, 18);
		assertEquals(STATION.getPoint(), jni.getCursorPoint());
		assertEquals("北京站", tip(a));
	}

	@Test
	public void contactsAddressIsSearchedOnTheWebServer() throws Exception {
		// Starts the web server that answers the address searches below.
		WebServerStandIn.start();
		ResultContainer.contacts_searchCityName = "北京";
		ResultContainer.contacts_searchAddress = "帅府园1号";
		MMapActivity a = open(0, 21);
		// Alternates a real sleep with looper idling, up to 200 rounds, until the search result is
		// set.
		for (int k = 0; k < 200 && ResultContainer.mPOIObject == null; k++) {
			Thread.sleep(50);
			idle(50);
		}
		idle(100);
		POIObject p = ResultContainer.mPOIObject;
		assertEquals("帅府园1号", p.getName());
		assertEquals("北京协和医院", p.getAddress());
		assertEquals(p.getPoint(), jni.getCursorPoint());
		assertEquals("帅府园1号", tip(a));
		// several places: the result list opens
		ResultContainer.mPOIObject = null;
		ResultContainer.contacts_searchCityName = "北京";
		ResultContainer.contacts_searchAddress = "东长安街";
		a = open(0, 21);
		Class<?> started = null;
		for (int k = 0; k < 200 && started == null; k++) {
			Thread.sleep(50);
			idle(50);
			started = next(a);
		}
		// With several places found, the network result list opens and is filled with more than
		// one POI.
		assertEquals(SearchResultNetActivity.class, started);
		assertTrue(ResultContainer.search_result_vPois_byNet.size() > 1);
		// nothing found: a toast, the map stays
		ResultContainer.search_result_vPois_byNet = null;
		ResultContainer.contacts_searchCityName = "北京";
		ResultContainer.contacts_searchAddress = "无此地址";
		a = open(0, 21);
		String toast = null;
		for (int k = 0; k < 200 && toast == null; k++) {
			Thread.sleep(50);
			idle(50);
			toast = ShadowToast.getTextOfLatestToast();
		}
		assertEquals(a.getString(R.string.toast_text_noresult), toast);
		// With nothing found, a toast appears and the map is not closed.
		assertFalse(a.isFinishing());
	}

	@Test
	public void pointPickedOnTheMapGoesBackToTheTargetPage() {
		// Action 20 from origin 85 picks a point for a target page; dynamic_data must be present
		// for that page.
		ResultContainer.dynamic_data = new DynamicData(new Intent(), 0);
		MMapActivity a = open(85, 20);
		int x = ResultContainer.SCREEN_WIDTH / 2 + 30, y = ResultContainer.SCREEN_HEIGHT / 2;
		// long press: the map moves to the place under the finger
		Point target = jni.toMapPoint(x, y - Configs.HEIGHT_STATEBAR_TITLEBAR);
		motion(a, MotionEvent.ACTION_DOWN, x, y);
		// 800 ms between down and up makes the press a long press; step(100) lets the map finish
		// moving to the point.
		idle(800);
		motion(a, MotionEvent.ACTION_UP, x, y);
		step(100);
		assertEquals(target, jni.getCursorPoint());
		// tap: the tip names the place, its click hands it to the target page
		motion(a, MotionEvent.ACTION_DOWN, x, y);
		motion(a, MotionEvent.ACTION_UP, x, y);
		idle(400);
		step(100);
		View tip = ((ViewGroup) a.findViewById(R.id.tipOverlayer)).getChildAt(0);
		assertEquals(a.getString(R.string.view_text_getmappoint),
				((TextView) tip.findViewById(R.id.tip_address)).getText().toString());
		String name = ((TextView) tip.findViewById(R.id.tip_title)).getText().toString();
		tip.performClick();
		assertEquals(MTargetActivity.class, next(a));
		// Clicking the tip stores its title under POI_ADDRESS in the default preferences, starts
		// the target page, and finishes the map.
		assertEquals(name, PreferenceManager.getDefaultSharedPreferences(ctx).getString("POI_ADDRESS", null));
		assertTrue(a.isFinishing());
	}

	@Test
	public void longPressOffersThePlaceAndGoesThere() {
		// Unlocked map, as in a browsed map, before the long press.
		ResultContainer.bLockMap = false;
		MMapActivity a = open(0, 0);
		int x = ResultContainer.SCREEN_WIDTH / 2 + 40, y = ResultContainer.SCREEN_HEIGHT / 3;
		Point target = jni.toMapPoint(x, y - Configs.HEIGHT_STATEBAR_TITLEBAR);
		motion(a, MotionEvent.ACTION_DOWN, x, y);
		idle(800);
		motion(a, MotionEvent.ACTION_UP, x, y);
		step(100);
		assertEquals(target, jni.getCursorPoint());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_map_operation).getVisibility());
		GridView g = (GridView) a.findViewById(R.id.gv_manager_list);
		// The operation panel offers three actions. With route default 1, the first action is
		// expected to compute a route to the pressed point.
		assertEquals(3, g.getAdapter().getCount());
		Configs.SETTINGS_ROUTE_DEFAULT = 1;
		g.performItemClick(null, 0, 0);
		idle(100);
		assertNotNull(jni.getCurrentRoute());
	}

	@Test
	public void bottomBarAndSidePanelOpenTheirScreens() {
		ResultContainer.bHaveCallCenter = true;
		// ids and screens are parallel: the button at each index is expected to start the screen
		// at the same index and finish the map. The call-centre button is enabled through
		// bHaveCallCenter, and route() sets up a route first.
		int[] ids = { R.id.btn_map_search, R.id.btn_map_nearby, R.id.btn_map_service, R.id.btn_map_function,
				R.id.btn_map_callcenter, R.id.btn_map_gps_stateinfo, R.id.btn_map_aitalk, R.id.btn_map_route };
		Class<?>[] screens = { SearchActivity.class, SearchNearbyAroundActivity.class, ServiceWebActivity.class,
				SoftFunctionActivity.class, CallCenterActivity.class, GpsStateInfoExActivity.class,
				VoiceCommandActivity.class, RouteManagerExActivity.class };
		route();
		for (int k = 0; k < ids.length; k++) {
			MMapActivity a = open(0, 0);
			a.findViewById(ids[k]).performClick();
			assertEquals(screens[k], next(a));
			assertTrue(a.isFinishing());
		}
		// the TMC button switches traffic on, the view-route button locks the map on the car
		MMapActivity a = open(0, 0);
		// alertNet is cleared so the button switches traffic on without asking; with it set, the
		// notice test shows that a prompt appears first.
		ResultContainer.alertNet = false;
		a.findViewById(R.id.btn_map_tmc_manager).performClick();
		assertTrue(TMCSettingActivity.isTmcOpen(a));
		ResultContainer.bLockMap = false;
		// Moves the map away from the car so the view-route button is seen to lock it and recentre
		// on CAR.
		jni.setCenter(WEST.getLon(), WEST.getLat());
		a.findViewById(R.id.btn_map_view_route).performClick();
		assertTrue(ResultContainer.bLockMap);
		assertEquals(CAR, jni.getCursorPoint());
	}

	@Test
	public void trafficOnListsARoadsEventsAndOpensTheMapOnOne() {
		MMapActivity a = open(0, 0);
		// With alertNet cleared, the TMC button here is expected to ask for connection through the
		// traffic-server prompt, and OK turns traffic on.
		ResultContainer.alertNet = false;
		a.findViewById(R.id.btn_map_tmc_manager).performClick();
		idle(10);
		assertEquals(a.getString(R.string.tmc_connect_prompt), dialogMessage());
		click(DialogInterface.BUTTON_POSITIVE);
		TMCManagerActivity tmc = Robolectric.buildActivity(TMCManagerActivity.class).setup().get();
		android.widget.ListView list = (android.widget.ListView) tmc.findViewById(R.id.lv_tmc_list);
		tmcSearch(tmc, "长安街");
		assertEquals(1, list.getAdapter().getCount());
		// One event line for the road, formatted as road, type and state separated by two spaces.
		assertEquals("东长安街  管制  拥堵", list.getAdapter().getItem(0));
		list.performItemClick(null, 0, 0);
		Intent in = shadowOf(tmc).getNextStartedActivity();
		assertEquals(52, in.getIntExtra("FROM_WHERE", 0));
		assertEquals(16, in.getIntExtra("ACTION_FLAG", 0));
		// Picking the event stores its centre and zoom and starts the map with origin 52 and
		// action 16.
		assertEquals(new Point(11640500, 3990750), ResultContainer.tmc_center_point);
		assertEquals(3, ResultContainer.tmc_zoom_level);
		tmcSearch(tmc, "长城路");
		assertEquals(tmc.getString(R.string.toast_text_noresult), ShadowToast.getTextOfLatestToast());
		// traffic off: nothing is found any more
		a.findViewById(R.id.btn_map_tmc_manager).performClick();
		// Clears earlier toasts so the check below sees only the toast from this search.
		ShadowToast.reset();
		tmcSearch(tmc, "长安街");
		assertEquals(tmc.getString(R.string.toast_text_noresult), ShadowToast.getTextOfLatestToast());
	}

	private static void tmcSearch(TMCManagerActivity tmc, String road) {
		((TextView) tmc.findViewById(R.id.et_tmc_keyword)).setText(road);
		tmc.findViewById(R.id.btn_tmc_search).performClick();
	}

	@Test
	public void weatherPanelShowsTheWeatherOfTheCityUnderTheMap() {
		// Changes one setting through SettingsUtils before the map opens; the weather line is then
		// expected to show.
		SettingsUtils.updateState(ctx, 17, 1, 0);
		ResultContainer.bLockMap = ResultContainer.isAnimationZoom = false; // the map is browsed
		MMapActivity a = open(0, 0);
		// With animation off the zoom applies at once, and the weather line is expected to show
		// the city under the map.
		a.findViewById(R.id.btn_zoomin).performClick();
		idle(10);
		assertEquals("晴 -6~4℃ 北风3级 弱", text(a, R.id.tv_weather));
		ResultContainer.mPOIObject = poi("东方明珠", 12149950, 3123970); // a place in Shanghai shown
		// Opening on a POI in another city changes the weather line to that city's.
		a = open(14, 3);
		assertEquals("多云 3~9℃ 东北风2级 中等", text(a, R.id.tv_weather));
	}

	/** The menu key's panel: Android creates the options menu and hands it the item picked. */
	private static void menu(MMapActivity a, int item) {
		a.getWindow().performPanelIdentifierAction(android.view.Window.FEATURE_OPTIONS_PANEL, item, 0);
		idle(10);
	}

	@Test
	public void optionsMenuItemsAct() {
		MMapActivity a = open(0, 0);
		// The settings item starts ViewActivity and the function item starts SoftFunctionActivity;
		// each check uses a freshly opened map.
		menu(a, R.id.main_options_menu_set);
		assertEquals(ViewActivity.class, next(a));
		a = open(0, 0);
		menu(a, R.id.main_options_menu_fun);
		assertEquals(SoftFunctionActivity.class, next(a));
		// during simulation the menu pauses it
		route();
		a = open(0, 6);
		// During simulation the pause item stops the car, and the search button then offers
		// resume.
		menu(a, R.id.main_options_simnavi_pause);
		Point p = ResultContainer.mCarPoint;
		idle(1000);
		assertEquals(p, ResultContainer.mCarPoint);
		assertEquals(a.getString(R.string.button_text_resume), text(a, R.id.btn_map_search));
	}

	private static MAitalkResult said(int command) {
		// A recognition result with one slot holding one command id. In this test 12 zooms in, 16
		// sets north-up, 7 routes to the saved "家" address, 4 starts simulation, 1 is refused
		// while simulating, and 11 exits.
		MAitalkResult r = new MAitalkResult();
		MAitalkSlot s = new MAitalkSlot();
		s.mItemIds = new int[] { command };
		r.mSlotList.add(s);
		return r;
	}

	@Test
	public void voiceCommandsRunTheirAction() {
		// Saves the address that command 7 routes to; tearDown clears it again.
		jni.addUseFulAddrItem(STATION.getLon(), STATION.getLat(), STATION.getLon(), STATION.getLat(), 0, "家", "", "", "");
		ResultContainer.isAnimationZoom = false;
		// Voice control is switched on before the map opens.
		Configs.SETTINGS_AITALK = 1;
		MMapActivity a = open(0, 0);
		// recording: the stand-in recogniser hears nothing
		View talk = a.findViewById(R.id.btn_map_aitalk);
		talk.performClick();
		// Pressing the voice button shows the recording background; after the recogniser reports
		// nothing, it is back to the default background with a retry toast.
		assertEquals(R.drawable.aitalk_start_bg, shadowOf(talk.getBackground()).getCreatedFromResId());
		idle(10);
		assertEquals(R.drawable.aitalk_default_bg, shadowOf(talk.getBackground()).getCreatedFromResId());
		assertEquals(a.getString(R.string.toast_text_retry), ShadowToast.getTextOfLatestToast());
		int z = jni.getZoomLevel();
		a.onResult(said(12));
		assertEquals(z - 1, jni.getZoomLevel());
		a.onResult(said(16));
		assertEquals(2, Configs.SETTINGS_MAPTYPE);
		a.onResult(said(7));
		idle(100);
		assertEquals("家", text(a, R.id.ll_navi_top));
		a.onResult(said(4));
		idle(300);
		assertEquals(a.getString(R.string.button_text_end), text(a, R.id.btn_map_function));
		a.onResult(said(1));
		assertEquals(a.getString(R.string.toast_text_issimulation), ShadowToast.getTextOfLatestToast());
		// "exit": the map closes the app and keeps the last car point
		a.onResult(said(11));
		assertTrue(a.isFinishing());
		Point car = ResultContainer.mCarPoint;
		// Runs the rest of the lifecycle after finish; SettingsUtils.init then reloads the
		// settings, and the car point is expected to be unchanged.
		ctl.pause().stop().destroy();
		SettingsUtils.init(ctx);
		assertEquals(car, ResultContainer.mCarPoint);
	}

	@Test
	public void voiceCommandForAnAddressNotSetAsksForIt() {
		Configs.SETTINGS_AITALK = 1;
		MMapActivity a = open(0, 0);
		// Without a saved address, command 7 only shows a toast asking for one.
		a.onResult(said(7));
		assertEquals(a.getString(R.string.toast_text_setaddress), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void gpsNoticeTmcPromptAndAlertsAreShown() {
		// With the flag set, the notice is shown once on opening and the flag is cleared.
		ResultContainer.bShowGpsNotice = true;
		MMapActivity a = open(0, 0);
		assertEquals(a.getString(R.string.view_text_gps_notice2), dialogMessage());
		assertFalse(ResultContainer.bShowGpsNotice);
		// the engine asks before it connects to the traffic server
		a.showTMCDialog("http://tmc.example/", 1, "GET", null);
		assertEquals(a.getString(R.string.tmc_connect_prompt), dialogMessage());
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, TMCSettingActivity.CONNECT_TIME);
		// With traffic already on, Cancel on the same prompt is expected to turn it off.
		TMCSettingActivity.setTmcOpenState(true, a);
		a.showTMCDialog("http://tmc.example/", 1, "GET", null);
		click(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(TMCSettingActivity.isTmcOpen(a));
		// without network setting, switching TMC on asks first, OK goes on
		a.findViewById(R.id.btn_map_tmc_manager).performClick();
		assertEquals(a.getString(R.string.dialog_message55), dialogMessage());
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(TMCSettingActivity.isTmcOpen(a));
		assertEquals(2, TMCSettingActivity.CONNECT_TIME);
		// a destination outside the map data
		ResultContainer.mPOIObject = poi("远方", 100, 100);
		a = open(85, 1);
		assertEquals(a.getString(R.string.dialog_message35), dialogMessage());
	}
}
