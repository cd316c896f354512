/*
 * Each test builds its inputs, drives one helper through Android APIs backed by Robolectric
 * shadows, and checks the outcome. Tests whose callbacks are posted to the main thread idle its
 * looper before asserting. The HTTP test instead waits on latches, because its answer arrives on
 * another thread. Several tests write static Configs and ResultContainer fields directly.
 */
package com.ellaza.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.ellaza.android.gps.AndroidLocationHandler;
import com.ellaza.android.ins.Distance;
import com.ellaza.android.ins.INSCallback;
import com.ellaza.android.ins.InertialNavigationSystem;
import com.ellaza.android.ins.Speed;
import com.ellaza.android.gps.LocationHandlerListener;
import com.ellaza.android.location.CellLocationProvider;
import com.ellaza.android.navigation.Configs;
import com.ellaza.android.navigation.ResultContainer;
import com.ellaza.android.navigation.SettingsUtils;
import com.ellaza.android.navigation.StandInRelay;
import com.ellaza.android.navigation.download.ZipUtil;
import com.ellaza.android.navigation.service.DialogUtil;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.cache.HttpDataCache;
import com.ellaza.android.tools.ByteArrayUtil;
import com.ellaza.android.tools.Utils;
import com.ellaza.stub.WebServerStandIn;

/** The rules of the shared helpers, and the GPS status, cell and inertial parts. */
@RunWith(RobolectricTestRunner.class)
public class CoreHelpersTest {

	private Context ctx = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		// Runs after every test, including the tests that never start WebServerStandIn.
		WebServerStandIn.stop();
	}

	@Test
	public void updateStateSetsAndKeepsEachSetting() {
		SettingsUtils.updateState(ctx, 22, 0, 0);
		SettingsUtils.updateState(ctx, 2, 1, 0);
		SettingsUtils.updateState(ctx, 19, 1, 0);
		SettingsUtils.updateState(ctx, 7, 11639118, 3990675);
		assertEquals(1, Configs.SETTINGS_MAPTYPE);
		assertEquals(1, Configs.SETTINGS_AITALK);
		// Zeroing the statics before init shows that the values come back from storage rather than
		// from memory.
		Configs.SETTINGS_MAPTYPE = 0;
		Configs.SETTINGS_AITALK = 0;
		SettingsUtils.init(ctx);
		assertEquals(1, Configs.SETTINGS_MAPTYPE);
		assertEquals(1, Configs.SETTINGS_AITALK);
		assertEquals(11639118, ResultContainer.mCarPoint.x);
		assertEquals(3990675, ResultContainer.mCarPoint.y);
		assertEquals(0, Configs.SETTINGS_TRACK);
		// the last point is kept per country
		SettingsUtils.updateState(ctx, 22, 1, 0);
		SettingsUtils.init(ctx);
		assertEquals(1, Configs.SETTINGS_COUNTRY);
		assertNull(ResultContainer.mCarPoint);
		SettingsUtils.updateState(ctx, 22, 0, 0);
		SettingsUtils.init(ctx);
		assertEquals(3990675, ResultContainer.mCarPoint.y);
	}

	@Test
	public void cacheReturnsWhatWasSaved() {
		// getInstance returns the shared cache for this directory path.
		HttpDataCache cache = HttpDataCache.getInstance(new File(ctx.getCacheDir(), "net"));
		// No file exists yet for the URL, so the first load must be null. loadData returns Object,
		// hence the cast on the next check.
		assertNull(cache.loadData("http://a.example/?q=1"));
		cache.saveData("http://a.example/?q=1", new byte[] { 1, 2, 3 });
		assertArrayEquals(new byte[] { 1, 2, 3 }, (byte[]) cache.loadData("http://a.example/?q=1"));
	}

	static class TestHandler extends HttpHandler {
		/**
		 * volatile, so the test thread sees the write whichever thread calls onCancelled.
		 */
		volatile boolean cancelled;

		TestHandler(Context context) {
			super("TestTask", context);
		}

		@Override
		protected void onCancelled() {
			cancelled = true;
			super.onCancelled();
		}

		public String getSoftVersion() { return "V1"; }
		public String getPlatform() { return "Android"; }
		public String getProduct() { return "Navi"; }
		public String getMapTag() { return "mapbar"; }
		public String getIMEI() { return "imei"; }
		public String getIMSI() { return "imsi"; }
	}

	@Test
	public void httpBaseAnswersAndReportsCancel() throws Exception {
		WebServerStandIn.start();
		final String[] got = new String[1];
		final int[] code = new int[1];
		final CountDownLatch done = new CountDownLatch(1);
		TestHandler h = new TestHandler(ctx);
		h.setRequest("http://home.vendor.example/app/?tp=115&bc=moto&mc=edison", HttpHandler.HttpRequestType.POST);
		h.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			public void onResponse(int ret, String re, byte[] data) {
				code[0] = ret;
				got[0] = data == null ? null : new String(data);
				done.countDown();
			}
		});
		h.execute();
		// The answer arrives on another thread, so the test waits up to 20 seconds on the latch
		// before reading code and got.
		assertTrue(done.await(20, TimeUnit.SECONDS));
		assertEquals(200, code[0]);
		assertTrue(got[0].startsWith("{\"error_id\":\"000\",\"notify_url\":"));

		// the stand-in's answer is held back (after its first byte) until the request is cancelled
		StandInRelay relay = new StandInRelay(1, 1);
		final CountDownLatch answered = new CountDownLatch(1);
		TestHandler h2 = new TestHandler(ctx);
		h2.setRequest("http://home.vendor.example/app/?tp=115&bc=moto&mc=edison", HttpHandler.HttpRequestType.POST);
		h2.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			public void onResponse(int ret, String re, byte[] data) {
				answered.countDown();
			}
		});
		h2.execute();
		// cancel must return true and must already have called onCancelled when it returns,
		// because h2.cancelled is read with no wait.
		assertTrue(h2.cancel(true));
		assertTrue(h2.cancelled);
		relay.close();
		// After the relay closes, no answer may reach the listener within 3 seconds; a cancelled
		// request must stay silent.
		assertFalse(answered.await(3, TimeUnit.SECONDS));
	}

	@Test
	public void byteOrderRoundTrips() {
		// to4bytes(-5) gives FB FF FF FF. byte2Int starts from the top FF as -1 and shifts the
		// lower bytes in, ending at 0xFFFFFFFB, which is -5.
		assertEquals(-5, ByteArrayUtil.byte2Int(ByteArrayUtil.to4bytes(-5)));
		assertEquals(123456789, ByteArrayUtil.byte2Int(ByteArrayUtil.to4bytes(123456789)));
		// Two bytes FE FF: the signed top byte gives -1, then (-1 << 8) | 0xFE = -2.
		assertEquals(-2, ByteArrayUtil.byte2Int(new byte[] { (byte) 0xFE, (byte) 0xFF }));
		// off 1 and len 2 read {2, 1} and skip the 9: 1 * 256 + 2 = 258.
		assertEquals(258, com.ellaza.android.search.util.ByteArrayUtil.toInt(new byte[] { 9, 2, 1 }, 1, 2));
	}

	@Test
	public void crcOfShareMessage() throws Exception {
		String body = "[图吧服务],aabbeefn,aaffnnmm,天安门,0,,";
		CRC32 c = new CRC32();
		// The expected check value is the CRC32 of the UTF-8 bytes, written as lowercase hex by
		// Long.toHexString, which drops leading zeros.
		c.update(body.getBytes("UTF-8"));
		assertTrue(MUtils.checkCRC(body, Long.toHexString(c.getValue())));
		// One extra character in the body must make the same check value fail.
		assertFalse(MUtils.checkCRC(body + "x", Long.toHexString(c.getValue())));
	}

	@Test
	public void formats() {
		assertEquals("850米", Utils.formatKM(850));
		// 1500 is at least 1000, so the English suffix is km.
		assertEquals("1.5km", Utils.formatKMen(1500));
		// 3900 s rounds up to 65 minutes, which is one hour and 5 minutes.
		assertEquals("1:05", Utils.formatTime(3900));
		// The literal text "null" formats to an empty string.
		assertEquals("", Utils.formatStr("null"));
		// A blank string fails because isStrAvail trims before checking the length.
		assertFalse(Utils.isStrAvail(" "));
		assertEquals(11639118, com.ellaza.android.navigation.Utils.getLocationNum("bbkfhbbg"));
		// The dash and the space are removed, leaving only digits.
		assertEquals("13800138000", com.ellaza.android.navigation.Utils.availPhoneNum("138-0013 8000"));
	}

	@Test
	public void zipIsUnpacked() throws Exception {
		File zip = new File(ctx.getCacheDir(), "t.zip");
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
		// The entry sits in a subdirectory with no directory entry of its own, so the length check
		// needs upZipFile to create that directory. The 4 bytes are the length of "data".
		zos.putNextEntry(new ZipEntry("mapbar/packet.dat"));
		zos.write("data".getBytes());
		zos.close();
		File dest = new File(ctx.getCacheDir(), "out");
		ZipUtil.upZipFile(zip, dest.getPath() + "/", null);
		assertEquals(4, new File(dest, "mapbar/packet.dat").length());
	}

	@Test
	public void settingsApplyToTheScreen() {
		Configs.SETTINGS_LANGUAGE_TYPE = 1;
		// Language type 1 must set English and 0 must set Chinese on the application context's
		// configuration.
		SettingsUtils.setLanguage(ctx);
		assertEquals("en", ctx.getResources().getConfiguration().locale.getLanguage());
		Configs.SETTINGS_LANGUAGE_TYPE = 0;
		SettingsUtils.setLanguage(ctx);
		assertEquals("zh", ctx.getResources().getConfiguration().locale.getLanguage());
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		SettingsUtils.updateState(a, 15, 1, 0);
		SettingsUtils.setRequestedOrientation(a);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		SettingsUtils.startWakelock(ctx);
		// getLatestWakeLock returns the most recently created lock, so this checks the lock
		// startWakelock made.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		SettingsUtils.releaseWakelock();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void dialogListReportsTheButton() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		final int[] got = { 0, 0 };
		DialogUtil.dialogList(a, "t", new String[] { "m" }, "yes", "no", null, new DialogUtil.DialogOnClickListener() {
			public void onDialogClick(DialogInterface dialog, int whichButton, int source) {
				got[0] = whichButton;
				got[1] = source;
			}
		});
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs anything the click posted before the listener values are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(DialogInterface.BUTTON_POSITIVE, got[0]);
		assertEquals(-1, got[1]);
	}

	@Test
	public void inertialNavigationReportsMoving() {
		SensorManager sm = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION);
		// The sensor is added before InertialNavigationSystem is created and enabled, so it
		// already exists whenever the system looks for it.
		shadowOf(sm).addSensor(acc);
		final double[] got = { -1, -1 };
		InertialNavigationSystem ins = new InertialNavigationSystem(ctx);
		ins.setInsCallback(new INSCallback() {
			public void onMoving(Speed speed, Distance distance, float bearing, long timeStamp) {
				got[0] = speed.getSpeed();
				got[1] = distance.getDistance();
			}
		});
		ins.enable();
		// Two readings one second apart, since timestamps are in nanoseconds, each with 2 m/s²
		// along y.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc)
				.setTimestamp(1000000000L).setValues(new float[] { 0, 2, 0 }).build());
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc)
				.setTimestamp(2000000000L).setValues(new float[] { 0, 2, 0 }).build());
		// Expected values: speed 2 m/s² × 1 s = 2 m/s, and distance is that speed × 1 s = 2 m.
		assertEquals(2.0, got[0], 1e-6);
		assertEquals(2.0, got[1], 1e-6);
		ins.disable();
	}

	/**
	 * Keeps whatever it was last handed, so the test can read it after the looper runs.
	 */
	static class Listener implements LocationHandlerListener {
		GpsStatus status;
		Location loc;
		boolean cell;

		public void onLocationChanged(Location l, boolean bFromGPS) { loc = l; cell = bFromGPS; }
		public void destroyInertial() {}
		public void setSatelliteSatus(GpsStatus s) { status = s; }
		public void onProviderDisabled() {}
	}

	@Test
	public void satelliteStatusReachesTheListener() {
		Listener l = new Listener();
		AndroidLocationHandler h = new AndroidLocationHandler(ctx, l);
		assertTrue(h.init());
		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		// Two GPS satellites, ids 7 and 9, built with the newer GnssStatus API, while the listener
		// receives the older GpsStatus type.
		GnssStatus gs = new GnssStatus.Builder()
				.addSatellite(GnssStatus.CONSTELLATION_GPS, 7, 30f, 45f, 120f, true, true, true, false, 0f, false, 0f)
				.addSatellite(GnssStatus.CONSTELLATION_GPS, 9, 20f, 10f, 200f, true, true, true, false, 0f, false, 0f)
				.build();
		shadowOf(lm).simulateGnssStatus(gs);
		// Callbacks posted to the main looper run here, before l.status is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(l.status);
		int n = 0;
		// getSatellites returns an Iterable, so the count comes from a loop rather than a size
		// call.
		for (android.location.GpsSatellite s : l.status.getSatellites()) {
			n++;
		}
		assertEquals(2, n);
		h.destroy();
	}

	@Test
	public void cellFixReachesTheListener() {
		final Location[] got = new Location[1];
		CellLocationProvider p = new CellLocationProvider(ctx);
		p.addLocationListener(new LocationListener() {
			public void onLocationChanged(Location loc) { got[0] = loc; }
			public void onProviderDisabled(String provider) {}
			public void onProviderEnabled(String provider) {}
			public void onStatusChanged(String provider, int status, Bundle extras) {}
		});
		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		// The network provider is already enabled when enableLocation runs.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		p.enableLocation();
		Location loc = new Location(LocationManager.NETWORK_PROVIDER);
		loc.setLongitude(116.39118);
		loc.setLatitude(39.90675);
		// The simulated fix comes from the network provider. Idling the main looper lets it reach
		// the listener before got[0] is checked.
		shadowOf(lm).simulateLocation(loc);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(got[0]);
		p.disableLocation();
	}
}
