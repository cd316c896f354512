/*
 * Drives GpsManager end to end inside Robolectric. Fixes, GNSS status and sensor events go in
 * through the shadow LocationManager and SensorManager. The main looper is then idled so the work
 * they post runs, and the tests read the results back from the GpsInfo and ResultContainer
 * statics, the engine handle and the map screen's views. GpsManager, GPSDebug and those statics
 * outlive a test, so every test runs between two calls of reset, and setUp calls it only after
 * BehindLicence.enter has set the data path that reset copies. Some tests also sleep in real time,
 * since replay and the watchdog do not run on the looper alone.
 */
package com.ellaza.android.gps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellaza.android.GpsInfo;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.Point;
import com.ellaza.android.navigation.BehindLicence;
import com.ellaza.android.navigation.Configs;
import com.ellaza.android.navigation.GpsStateInfoExActivity;
import com.ellaza.android.navigation.MMapActivity;
import com.ellaza.android.navigation.R;
import com.ellaza.android.navigation.ResultContainer;
import com.ellaza.android.navigation.Utils;

/** GPS, cell location and inertial navigation, with fixes given through LocationManager. */
@RunWith(RobolectricTestRunner.class)
public class GpsManagerTest {
	/**
	 * Points in the engine's integer form, 1e-5 degrees per unit, as fix divides by 1e5: W_LON
	 * 11632200 becomes 116.322 degrees. The W pair is the route origin and the S pair its
	 * destination in the route tests.
	 */
	private static final int W_LON = 11632200, W_LAT = 3989500, S_LON = 11642700, S_LAT = 3990300;
	private Context ctx;
	private LocationManager lm;
	/**
	 * Engine handle from BehindLicence.enter, which builds the engine anew for each test; tearDown
	 * clears its route, rotation and track so the next test does not inherit them.
	 */
	private MapbarJNI jni;

	/**
	 * Stops the GPS singleton and its watchdog thread and clears the GPS statics, as a new process has them
	 * once the start has set the data path (call it after BehindLicence.enter).
	 */
	public static void reset() throws Exception {
		// The singleton lives in a private static, so it is reached by reflection. The listener is
		// removed before destroy, and the field is nulled so the next test does not see the
		// stopped manager.
		Field f = GpsManager.class.getDeclaredField("mGpsManager");
		f.setAccessible(true);
		GpsManager m = (GpsManager) f.get(null);
		if (m != null) {
			m.removeListener();
			m.destroy();
			f.set(null, null);
		}
		// isCheck and isOff are private static flags of GpsManager, so they too need reflection to
		// return to false.
		for (String name : new String[] { "isCheck", "isOff" }) {
			Field b = GpsManager.class.getDeclaredField(name);
			b.setAccessible(true);
			b.set(null, false);
		}
		// Any live thread with a frame in a nested GpsManager class (name GpsManager$...) is
		// interrupted and joined for up to 5 s, so its loop cannot write the statics cleared
		// below. The break stops at the first matching frame, so each thread is interrupted once.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement e : t.getStackTrace()) {
				if (e.getClassName().startsWith(GpsManager.class.getName() + "$")) {
					t.interrupt();
					t.join(5000);
					break;
				}
			}
		}
		// GPSDebug's singleton is dropped and its dataPath rebuilt from the current
		// Configs.MAPBAR_DATA_PATH, so a path ending in mapbar/ gives mapbar/gpsdata; this is why
		// reset must follow BehindLicence.enter.
		Field d = GPSDebug.class.getDeclaredField("mGPSDebug");
		d.setAccessible(true);
		d.set(null, null);
		d = GPSDebug.class.getDeclaredField("dataPath");
		d.setAccessible(true);
		d.set(null, Configs.MAPBAR_DATA_PATH + "gpsdata");
		Field c = MMapActivity.class.getDeclaredField("bGPSConnected");
		c.setAccessible(true);
		c.set(null, false);
		// GpsInfo defaults: the connection and alert flags are false, but bShowCellToast,
		// bFirstConnected and bInCurrentCountry are true, and the coordinates and satellite count
		// are 0 with no ID list.
		GpsInfo.mConnected = GpsInfo.bCellConnected = GpsInfo.bHaveGpsConnected = false;
		GpsInfo.bRerouteAlert = GpsInfo.bSatelliteSatus = GpsInfo.bCheckCurrentCountry = false;
		GpsInfo.bShowCellToast = GpsInfo.bFirstConnected = GpsInfo.bInCurrentCountry = true;
		GpsInfo.mNumSatellite = GpsInfo.mLongitude = GpsInfo.mLatitude = GpsInfo.rLongitude = GpsInfo.rLatitude = 0;
		GpsInfo.mSatelliteIDs = null;
		// ResultContainer's GPS fields are cleared too; inertial navigation stays off unless a
		// test turns it on before the map opens.
		ResultContainer.curRealData = null;
		ResultContainer.mGPSPoint = null;
		ResultContainer.bGPSDebug = false;
		ResultContainer.isUseInertialNavigation = false;
	}

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		jni = BehindLicence.enter(ctx);
		reset();
		// A known car position that differs from both route ends, so the first fix visibly moves
		// it.
		ResultContainer.mCarPoint = new Point(11640300, 3990600);
		lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
	}

	@After
	public void tearDown() throws Exception {
		// reset runs first so the watchdog and listener are gone before the engine is cleared.
		reset();
		jni.setMapActivity(null);
		jni.removeCurrentRoute();
		jni.setRotate(0);
		// A fix on a kept route can leave the track running, so the track is stopped only when it
		// is recording.
		if (jni.isRecording()) {
			jni.stopTrack();
		}
		ResultContainer.mOrigPoint = ResultContainer.mDecsPoint = null;
		ResultContainer.bLockMap = true;
		ResultContainer.mapRotate = 0;
		ResultContainer.carRotate = 90;
	}

	/**
	 * Moves the paused main looper's clock forward by ms, running every task posted for that time,
	 * such as the delays the manager and the map screen post.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The map screen as the start opens it; 200 ms later it becomes GpsManager's listener. */
	private MMapActivity map() {
		// setup takes the activity through create, start and resume; 300 ms of looper time covers
		// the 200 ms before it becomes the listener, with room to spare.
		MMapActivity a = Robolectric.buildActivity(MMapActivity.class, new Intent(ctx, MMapActivity.class)).setup().get();
		idle(300);
		return a;
	}

	private void fix(int lon, int lat, float speed, float bearing) {
		// Builds a GPS fix from engine units: lon 11632200 becomes 116.322 degrees. Accuracy, wall
		// time and elapsed realtime are all filled, and 600 ms of looper time after delivery lets
		// the manager and the map finish their posted work before the caller asserts.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLongitude(lon / 1e5);
		l.setLatitude(lat / 1e5);
		l.setSpeed(speed);
		l.setBearing(bearing);
		l.setAccuracy(10);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(l);
		idle(600);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void fixMovesTheCarAndStepsRealTimeNavigation() {
		// The route runs from the W point to the S point. The total is taken before any fix so the
		// remaining distance can be checked against it.
		jni.setRouteOrigDest(W_LON, W_LAT, "北京西站", S_LON, S_LAT, "北京站");
		jni.startRoute(0, 0x7FFF);
		idle(10);
		MMapActivity a = map();
		int total = jni.distance(W_LON, W_LAT, S_LON, S_LAT);
		fix(W_LON, W_LAT, 10, 90);
		// with a route set, the first fix asks whether to keep it
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.dialog_message96), shadowOf(d).getMessage().toString());
		// Accepting keeps the route; the 600 ms idle lets the kept route and the recording start
		// before the fix is checked.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(600);
		assertEquals(W_LON, GpsInfo.mLongitude);
		assertEquals(W_LAT, GpsInfo.mLatitude);
		assertTrue(jni.isRecording());
		assertEquals(R.drawable.satellite_connected,
				shadowOf(a.findViewById(R.id.btn_map_gps_stateinfo).getBackground()).getCreatedFromResId());
		// halfway: the car and the map follow, the remaining distance shrinks
		int hLon = (W_LON + S_LON) / 2, hLat = (W_LAT + S_LAT) / 2;
		fix(hLon, hLat, 10, 90);
		Point car = ResultContainer.mCarPoint;
		// The car may sit a few units off the fix, so being within 5 units (5e-5 degrees) is
		// enough; the engine cursor must match the car exactly.
		assertTrue(Math.abs(car.x - hLon) < 5 && Math.abs(car.y - hLat) < 5);
		assertEquals(car, jni.getCursorPoint());
		// The remaining distance is the total minus the part already driven, formatted as the
		// screen formats it.
		assertEquals(Utils.formatKM(total - jni.distance(W_LON, W_LAT, hLon, hLat)), text(a, R.id.tv_navi_totaldistance));
		// at the destination real-time navigation ends and the route is gone
		fix(S_LON, S_LAT, 10, 90);
		assertNull(jni.getCurrentRoute());
	}

	@Test
	public void satelliteStatusReachesTheMapsGpsState() {
		MMapActivity a = map();
		// Satellites 7 and 9 have ephemeris, almanac and used-in-fix set, while 12 has none of
		// them and a zero signal. The expected count of 2, with 9 at index 1, shows that 12 is
		// left out and the status order is kept.
		GnssStatus gs = new GnssStatus.Builder()
				.addSatellite(GnssStatus.CONSTELLATION_GPS, 7, 30f, 45f, 120f, true, true, true, false, 0f, false, 0f)
				.addSatellite(GnssStatus.CONSTELLATION_GPS, 9, 20f, 10f, 200f, true, true, true, false, 0f, false, 0f)
				.addSatellite(GnssStatus.CONSTELLATION_GPS, 12, 0f, 10f, 200f, false, false, false, false, 0f, false, 0f)
				.build();
		shadowOf(lm).simulateGnssStatus(gs);
		idle(100);
		assertEquals(2, GpsInfo.mNumSatellite);
		assertEquals(Integer.valueOf(9), GpsInfo.mSatelliteIDs.get(1));
		assertEquals("2", text(a, R.id.tv_map_gps_statenum));
		// the GPS state button opens the satellite page
		a.findViewById(R.id.btn_map_gps_stateinfo).performClick();
		// The click's started intent is only recorded, so the satellite page is built from it by
		// hand.
		Intent i = shadowOf(a).getNextStartedActivity();
		GpsStateInfoExActivity info = Robolectric.buildActivity(GpsStateInfoExActivity.class, i).setup().get();
		assertEquals(info.getString(R.string.gps_view_text_satellite) + "2", text(info, R.id.tv_gps_stateinfo_numsatellite));
	}

	@Test
	public void cellFixesPlaceTheCarWhileGpsHasNone() {
		// The network provider is on, so cell location can be asked for once GPS drops.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		MMapActivity a = map();
		fix(W_LON, W_LAT, 10, 90);
		assertTrue(GpsInfo.mConnected);
		// While GPS has a fix, no cell updates are requested.
		assertTrue(shadowOf(lm).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
		// GPS switched off: the map shows no fix and cell location takes over
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		idle(100);
		assertFalse(GpsInfo.mConnected);
		assertEquals("0", text(a, R.id.tv_map_gps_statenum));
		// A cell fix in degrees: 116.41 and 39.91 become Point(11641000, 3991000) after scaling by
		// 1e5.
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLongitude(116.41000);
		l.setLatitude(39.91000);
		l.setAccuracy(500);
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(l);
		idle(100);
		assertTrue(GpsInfo.bCellConnected);
		assertEquals(new Point(11641000, 3991000), ResultContainer.mCarPoint);
		assertEquals(new Point(11641000, 3991000), jni.getCursorPoint());
		assertEquals(a.getString(R.string.toast_text_celllocation), ShadowToast.getTextOfLatestToast());
		// The map shows a tip whose first child carries the my-location title.
		ViewGroup tips = (ViewGroup) a.findViewById(R.id.tipOverlayer);
		assertEquals(a.getString(R.string.view_text_mylocation),
				((TextView) tips.getChildAt(0).findViewById(R.id.tip_title)).getText().toString());
		// GPS back: its fix ends cell location
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		fix(S_LON, S_LAT, 10, 90);
		assertFalse(GpsInfo.bCellConnected);
		assertEquals(new Point(S_LON, S_LAT), ResultContainer.mCarPoint);
		// As at the start, no cell listener remains once GPS has a fix again.
		assertTrue(shadowOf(lm).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
	}

	@Test
	public void refusingToKeepTheRouteDeletesIt() {
		jni.setRouteOrigDest(W_LON, W_LAT, "北京西站", S_LON, S_LAT, "北京站");
		jni.startRoute(0, 0x7FFF);
		idle(10);
		MMapActivity a = map();
		// The fix is 100 units east of the origin, so the car position can be told apart from the
		// deleted origin.
		fix(W_LON + 100, W_LAT, 10, 90);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(600);
		assertNull(jni.getCurrentRoute());
		assertNull(ResultContainer.mOrigPoint);
		assertEquals(new Point(W_LON + 100, W_LAT), ResultContainer.mCarPoint);
		assertEquals(android.view.View.GONE, a.findViewById(R.id.btn_map_route).getVisibility());
	}

	@Test
	public void gpsDebugRecordsFixesAndReplaysThemInOrder() throws Exception {
		// The manager is built first so GPSDebug can replay into it later.
		GpsManager g = GpsManager.getInstance(ctx);
		// Closing before bGPSDebug goes on, and again after it goes off, bounds the record to
		// exactly the four fixes below.
		GPSDebug.close();
		ResultContainer.bGPSDebug = true;
		// Longitudes step by 300 units, so each replayed fix differs from the one before and the
		// dedup below counts each fix once.
		int[][] fixes = { { W_LON, W_LAT }, { W_LON + 300, W_LAT + 20 }, { W_LON + 600, W_LAT + 40 }, { W_LON + 900, W_LAT + 60 } };
		for (int[] f : fixes) {
			fix(f[0], f[1], 10, 90);
		}
		ResultContainer.bGPSDebug = false;
		GPSDebug.close();
		// The record's name comes from naviFile with nav.txt replaced by .txt, so a file named
		// 123nav.txt gives 123.txt, which getInstance takes as the record to replay.
		String file = new File(GPSDebug.naviFile).getName().replace("nav.txt", ".txt");
		// Zeroed so a value left from recording is not taken as the first replayed fix.
		GpsInfo.rLongitude = 0;
		GPSDebug.getInstance(g, file).init();
		List<Integer> seen = new ArrayList<Integer>();
		// Replay does not advance on the looper alone, so each round sleeps 20 ms of real time and
		// idles 20 ms of looper time. There are at most 400 rounds, about 8 s, and the loop ends
		// once four distinct longitudes are seen, skipping consecutive repeats.
		for (int k = 0; k < 400 && seen.size() < fixes.length; k++) {
			Thread.sleep(20);
			idle(20);
			if (GpsInfo.rLongitude != 0 && (seen.isEmpty() || seen.get(seen.size() - 1) != GpsInfo.rLongitude)) {
				seen.add(GpsInfo.rLongitude);
			}
		}
		List<Integer> expected = new ArrayList<Integer>();
		for (int[] f : fixes) {
			expected.add(f[0]);
		}
		assertEquals(expected, seen);
		assertEquals(fixes[3][1], GpsInfo.rLatitude);
	}

	@Test
	public void staleGpsStartsInertialNavigationAndTheWatchdogRestartsGps() throws Exception {
		SensorManager sm = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
		// Linear acceleration and orientation sensors must exist for dead reckoning to register,
		// and isUseInertialNavigation must be on before the map opens.
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION);
		shadowOf(sm).addSensor(acc);
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		ResultContainer.isUseInertialNavigation = true;
		map();
		fix(W_LON, W_LAT, 10, 90);
		// Two fixes 50 units apart, at heading 90 and 10 m/s, give dead reckoning its speed and
		// heading. The current GPS listener is kept so its replacement can be spotted.
		fix(W_LON + 50, W_LAT, 10, 90);
		LocationListener first = shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).get(0);
		// no fix for 5 s: the watchdog starts dead reckoning and restarts GPS
		boolean restarted = false;
		// Waits up to 120 rounds of 100 ms, in both real and looper time, about 12 s, for the GPS
		// listener list to hold exactly one new object.
		for (int k = 0; k < 120 && !restarted; k++) {
			Thread.sleep(100);
			idle(100);
			List<LocationListener> l = shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER);
			restarted = l.size() == 1 && l.get(0) != first;
		}
		assertTrue(restarted);
		assertFalse(shadowOf(sm).getListeners().isEmpty());
		int lon = GpsInfo.mLongitude, lat = GpsInfo.mLatitude;
		long time = GpsInfo.mTime;
		// Zero acceleration leaves the speed at the fix's 10 m/s.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc)
				.setTimestamp(1000000000L).setValues(new float[] { 0, 0, 0 }).build());
		Thread.sleep(600);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc)
				.setTimestamp(1600000000L).setValues(new float[] { 0, 0, 0 }).build());
		idle(100);
		// 10 m/s for 500 ms: the car goes on 5 units along its heading, east
		assertEquals(5, GpsInfo.mLongitude - lon, 0.8);
		assertEquals(0, GpsInfo.mLatitude - lat, 0.8);
		assertEquals(time + 500, GpsInfo.mTime);
		// the next real fix ends dead reckoning
		fix(W_LON + 200, W_LAT, 10, 90);
		assertEquals(W_LON + 200, GpsInfo.mLongitude);
		// Every sensor listener is unregistered once GPS is back.
		assertTrue(shadowOf(sm).getListeners().isEmpty());
	}
}
