/*
 * Starts the app as the launcher does, with DisclaimerActivity built from the package's launch
 * intent. The tests check each branch of the start: the first-run disclaimer, missing data,
 * licence refusal, GPS off, SMS registration, the splash without the disclaimer and full storage.
 * setUp fixes the storage state, free space, location providers and SIM and device IDs, so each
 * branch depends only on what its test changes. The start overwrites statics such as the data
 * path, the IDs and the screen size, so setUp saves them and tearDown puts them back. reset clears
 * the start's flags before each launch.
 */
package com.ellaza.android.navigation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.android.internal.telephony.ISms;

/** The start: DisclaimerActivity launched as the launcher does, up to the engine's licence answer. */
@RunWith(RobolectricTestRunner.class)
public class DisclaimerActivityTest {
	/**
	 * The path the start keeps when no data is found on external storage; its free space is
	 * registered so the storage check can pass or fail.
	 */
	private static final String DEFAULT_DATA_PATH = "/sdcard/mapbar/";
	private Application app;
	private String dataPath, imei, imsi;
	private int operator, width, height;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Saved before the start overwrites them, so tearDown can restore them.
		dataPath = Configs.MAPBAR_DATA_PATH;
		imei = ResultContainer.mHTTPIMEI;
		imsi = ResultContainer.mHTTPIMSI;
		operator = ResultContainer.mobileOperatorID;
		width = ResultContainer.SCREEN_WIDTH;
		height = ResultContainer.SCREEN_HEIGHT;
		reset();
		// Drops the engine singleton so this launch initialises a new one.
		BehindLicence.freshEngine();
		Configs.MAPBAR_DATA_PATH = DEFAULT_DATA_PATH;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// registerStats takes total, free and available blocks: 1 << 20 = 1048576 blocks with 1 <<
		// 19 = 524288 free, half the card, which is enough for the start. fullStorage lowers the
		// free blocks to 100.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		ShadowStatFs.registerStats(DEFAULT_DATA_PATH, 1 << 20, 1 << 19, 1 << 19);
		setGps("gps,network");
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// SIM operator 46001 leads the start to mobileOperatorID 1, and the device and subscriber
		// IDs become mHTTPIMEI and mHTTPIMSI, as missingData checks. The permission lets the app
		// read them.
		shadowOf(tm).setSimOperator("46001");
		shadowOf(tm).setDeviceId("860000000000001");
		shadowOf(tm).setSubscriberId("460010000000001");
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
	}

	@After
	public void tearDown() {
		reset();
		// Clears TelephonyManager's static sISms so an SMS service looked up in one test is not
		// reused in the next.
		ReflectionHelpers.setStaticField(TelephonyManager.class, "sISms", null);
		Configs.MAPBAR_DATA_PATH = dataPath;
		ResultContainer.mHTTPIMEI = imei;
		ResultContainer.mHTTPIMSI = imsi;
		ResultContainer.mobileOperatorID = operator;
		ResultContainer.SCREEN_WIDTH = width;
		ResultContainer.SCREEN_HEIGHT = height;
	}

	/**
	 * Flags the start sets, put back so a second launch within one test begins like the first.
	 */
	private static void reset() {
		ResultContainer.bNaviRunning = false;
		ResultContainer.isLicenseAvail = false;
		ResultContainer.licenseCode = 0;
		ResultContainer.initJNIfinish = false;
		ResultContainer.bHaveCallCenter = false;
		Configs.PROCESS_IS_KILL = false;
		Configs.SETTINGS_HIDE_DISCLAIMER = 0;
	}

	/** The app reads the providers through Settings.System, which Android forwards to Secure. */
	private void setGps(String providers) {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, providers);
		Settings.System.putString(app.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, providers);
	}

	private ActivityController<DisclaimerActivity> launch() {
		// The manifest's launcher entry must be DisclaimerActivity. setup runs create, start and
		// resume, and one second of looper time lets the delayed start steps and the engine's
		// answer arrive.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(DisclaimerActivity.class.getName(), launcher.getComponent().getClassName());
		ActivityController<DisclaimerActivity> c = Robolectric.buildActivity(DisclaimerActivity.class, launcher).setup();
		idle();
		return c;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
	}

	private static AlertDialog dialog() {
		// The newest dialog must exist and still be showing.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(d);
		assertTrue(d.isShowing());
		return d;
	}

	private String text(DisclaimerActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void firstRunShowsDisclaimerAcceptStoresItAndGoesOnCancelEnds() {
		// There is no first_enter_navi preference yet, so the disclaimer has no hide box and the
		// engine has not started.
		DisclaimerActivity a = launch().get();
		assertEquals(app.getString(R.string.title_disclaimer), text(a, R.id.tv_disclaimer_title));
		assertEquals(app.getString(R.string.app_alert), text(a, R.id.tv_disclaimer_content));
		assertEquals(app.getString(R.string.button_text_accept), text(a, R.id.btn_disclaimer_accept));
		assertEquals(app.getString(R.string.button_text_exit_dis), text(a, R.id.btn_disclaimer_cancle));
		assertEquals(View.GONE, a.findViewById(R.id.cb_hide_disclaimer).getVisibility());
		assertFalse(ResultContainer.initJNIfinish);

		// Accept stores first_enter_navi as true before anything else is checked.
		a.findViewById(R.id.btn_disclaimer_accept).performClick();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("first_enter_navi", false));
		assertTrue(ResultContainer.getFirstEnterNavi(app));
		// the next-run start follows: the disclaimer with its "hide" box, then init2 and the engine's answer
		assertEquals(View.VISIBLE, a.findViewById(R.id.cb_hide_disclaimer).getVisibility());
		idle();
		assertTrue(ResultContainer.initJNIfinish);
		assertEquals(105, ResultContainer.licenseCode);

		// With preferences and flags cleared, the second launch is a first run again; Cancel
		// finishes and marks the process for killing without storing the preference.
		PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
		reset();
		DisclaimerActivity b = launch().get();
		b.findViewById(R.id.btn_disclaimer_cancle).performClick();
		assertTrue(b.isFinishing());
		assertTrue(Configs.PROCESS_IS_KILL);
		assertFalse(ResultContainer.getFirstEnterNavi(app));
	}

	@Test
	public void missingDataAnswers105NoDataDialogWithExitOnly() {
		// setFirstEnterNavi skips the first-run disclaimer. Nothing lies at the default path, so
		// the start keeps that path and the engine answers 105.
		ResultContainer.setFirstEnterNavi(app);
		DisclaimerActivity a = launch().get();
		assertEquals(105, ResultContainer.licenseCode);
		assertEquals(DEFAULT_DATA_PATH, Configs.MAPBAR_DATA_PATH);
		assertEquals(1, ResultContainer.mobileOperatorID);
		assertEquals("860000000000001", ResultContainer.mHTTPIMEI);
		assertEquals("460010000000001", ResultContainer.mHTTPIMSI);
		AlertDialog d = dialog();
		assertEquals(app.getString(R.string.dialog_message_nodata) + app.getString(R.string.dialog_message_servicephone),
				shadowOf(d).getMessage().toString());
		// The no-data dialog hides its positive button. Its only way out is Exit, which finishes
		// without opening another screen and leaves the licence unavailable.
		assertEquals(View.GONE, d.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
		assertEquals(app.getString(R.string.button_text_exit_dis), d.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(a.isFinishing());
		assertTrue(Configs.PROCESS_IS_KILL);
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(ResultContainer.isLicenseAvail);
	}

	@Test
	public void dataPresentAnswersLicenceRefusalWhoseCloseEndsTheApp() throws Exception {
		// A packet.dat in the mapbar folder on external storage makes the start use that folder,
		// with a trailing slash. The engine then answers 104, and other/inform.bin appears in the
		// folder.
		File mapbar = new File(Environment.getExternalStorageDirectory(), "mapbar");
		mapbar.mkdirs();
		new File(mapbar, "packet.dat").createNewFile();
		ResultContainer.setFirstEnterNavi(app);
		ActivityController<DisclaimerActivity> c = launch();
		DisclaimerActivity a = c.get();
		assertEquals(mapbar.getPath() + "/", Configs.MAPBAR_DATA_PATH);
		assertEquals(104, ResultContainer.licenseCode);
		assertTrue(new File(mapbar, "other/inform.bin").exists());
		AlertDialog d = dialog();
		assertEquals(app.getString(R.string.dialog_message_licenseerror), shadowOf(d).getMessage().toString());
		// the disclaimer's Accept does not pass the refusal
		a.findViewById(R.id.btn_disclaimer_accept).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());

		assertEquals(app.getString(R.string.button_text_close), d.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		// Close finishes the activity, and destroying the activity afterwards kills the process.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(a.isFinishing());
		assertFalse(ResultContainer.isLicenseAvail);
		c.pause().stop().destroy();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void gpsOffShowsOpenGpsAlertAndBothAnswersGoOn() {
		ResultContainer.setFirstEnterNavi(app);
		// Only the network provider is allowed, so the open-GPS alert comes before the engine
		// starts. Its positive answer opens location settings, and resuming after them goes on to
		// the engine's answer.
		setGps("network");
		ActivityController<DisclaimerActivity> c = launch();
		DisclaimerActivity a = c.get();
		AlertDialog d = dialog();
		assertEquals(app.getString(R.string.dialog_message61), shadowOf(d).getTitle().toString());
		assertEquals(app.getString(R.string.dialog_message48), shadowOf(d).getMessage().toString());
		assertFalse(ResultContainer.initJNIfinish);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
		c.pause().resume();
		idle();
		assertEquals(105, ResultContainer.licenseCode);

		// After a negative answer the start goes on without settings, shows the disclaimer and
		// still reaches 105.
		reset();
		ActivityController<DisclaimerActivity> c2 = launch();
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertNotNull(c2.get().findViewById(R.id.btn_disclaimer_accept));
		idle();
		assertEquals(105, ResultContainer.licenseCode);
	}

	@Test
	public void newSimSendsRegisteredSmsToTheCallCentreOnce() {
		ResultContainer.setFirstEnterNavi(app);
		// A call centre is expected and its number is stored, so the launch has a place to send
		// the registration message.
		ResultContainer.bHaveCallCenter = true;
		ResultContainer.setHistoryCallCenter("10660000", app);
		// a phone that sends SMS: Robolectric has no SMS service behind SmsManager.divideMessage
		ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
			public int getPreferredSmsSubscription() {
				return 1;
			}

			public IBinder asBinder() {
				return new Binder();
			}
		});
		launch();
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// The message goes to the stored number, its first part is X followed by the IMEI, and the
		// IMSI is stored as the known SIM.
		ShadowSmsManager.TextMultipartParams p = sms.getLastSentMultipartTextMessageParams();
		assertEquals("10660000", p.getDestinationAddress());
		assertEquals("X860000000000001", p.getParts().get(0));
		assertEquals("460010000000001", ResultContainer.getHistorySimcardId(app));

		// The next launch uses the same SIM, so no message is sent.
		sms.clearLastSentMultipartTextMessageParams();
		reset();
		ResultContainer.bHaveCallCenter = true;
		launch();
		assertNull(sms.getLastSentMultipartTextMessageParams());
	}

	@Test
	public void splashByHideSettingOrActionExtraStillMeetsTheEngineAnswer() {
		ResultContainer.setFirstEnterNavi(app);
		// With the state that updateState(app, 12, 1, 0) sets, the launch shows no disclaimer
		// button yet still reaches 105 and a dialog.
		SettingsUtils.updateState(app, 12, 1, 0);
		DisclaimerActivity a = launch().get();
		assertNull(a.findViewById(R.id.btn_disclaimer_accept));
		assertEquals(105, ResultContainer.licenseCode);
		dialog();

		// With the setting put back to 0, the adaction extra 2 alone leads to the same layout, and
		// the dialog's negative answer finishes without opening another screen.
		SettingsUtils.updateState(app, 12, 0, 0);
		reset();
		Intent out = new Intent(app, DisclaimerActivity.class).putExtra("adaction", 2);
		DisclaimerActivity b = Robolectric.buildActivity(DisclaimerActivity.class, out).setup().get();
		idle();
		assertNull(b.findViewById(R.id.btn_disclaimer_accept));
		assertEquals(105, ResultContainer.licenseCode);
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertNull(shadowOf(b).getNextStartedActivity());
		assertTrue(b.isFinishing());
	}

	@Test
	public void fullStorageEndsTheStartBeforeTheEngine() {
		ResultContainer.setFirstEnterNavi(app);
		// Only 100 free and available blocks are left at the data path, far below the 524288 set
		// in setUp. The start therefore shows check_sdcard_size_fail before the engine starts, and
		// the dialog's positive answer finishes and marks the process for killing.
		ShadowStatFs.registerStats(DEFAULT_DATA_PATH, 1 << 20, 100, 100);
		DisclaimerActivity a = launch().get();
		AlertDialog d = dialog();
		assertEquals(app.getString(R.string.check_sdcard_size_fail), shadowOf(d).getMessage().toString());
		assertFalse(ResultContainer.initJNIfinish);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(a.isFinishing());
		assertTrue(Configs.PROCESS_IS_KILL);
	}
}
