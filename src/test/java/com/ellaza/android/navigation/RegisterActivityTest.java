/*
 * Runs RegisterActivity against WebServerStandIn while StandInRelay records the HTTP requests the
 * screen sends. The tests check the screen's text, how a typed code is formatted and sent, the
 * refusal and payment dialogs, and that nothing is saved. Each test types or taps, then answer()
 * runs the main looper until an alert that is not the progress dialog is showing. setUp saves
 * Configs.MAPBAR_DATA_PATH, and tearDown restores it along with the static flags, since they are
 * shared across tests.
 */
package com.ellaza.android.navigation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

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

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.MapbarJNI;
import com.ellaza.stub.WebServerStandIn;

/** Registration: the activation code and the purchase are sent to the web server stand-in, which refuses. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
	private Application app;
	private String dataPath;
	/**
	 * requests() returns the text of the requests it has relayed, which the tests search for paths
	 * and parameters.
	 */
	private StandInRelay relay;
	private RegisterActivity a;

	@BeforeClass
	public static void startServer() throws Exception {
		WebServerStandIn.start();
	}

	@AfterClass
	public static void stopServer() {
		WebServerStandIn.stop();
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Saved so tearDown can restore the data path however the screen changes it.
		dataPath = Configs.MAPBAR_DATA_PATH;
		BehindLicence.enter(app);
		relay = new StandInRelay(0, 0);
		// as DisclaimerActivity leaves it from the phone's TelephonyManager
		ResultContainer.mHTTPIMEI = "860000000000001";
		a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		relay.close();
		ResultContainer.bNaviRunning = false;
		ResultContainer.mHTTPIMEI = null;
		Configs.PROCESS_IS_KILL = false;
		Configs.MAPBAR_DATA_PATH = dataPath;
	}

	/** Waits for the answer dialog that follows the progress dialog. */
	private AlertDialog answer() throws Exception {
		// Up to 200 rounds of 50 ms, about ten seconds, for the server's answer to reach the main
		// looper.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog is itself an AlertDialog, so it is skipped while it still waits.
			if (d != null && !(d instanceof ProgressDialog) && d.isShowing()) {
				return d;
			}
			Thread.sleep(50);
		}
		fail("no answer");
		return null;
	}

	private String register(String typed) throws Exception {
		// Reset so the previous answer dialog is not taken for this one.
		ShadowAlertDialog.reset();
		EditText et = (EditText) a.findViewById(R.id.et_license);
		et.setText(typed);
		a.findViewById(R.id.btn_register_go).performClick();
		return shadowOf(answer()).getMessage().toString();
	}

	private String sentCode() {
		// The code follows the last &cn= and ends at the next &.
		String[] r = relay.requests().split("&cn=");
		return r[r.length - 1].split("&")[0];
	}

	@Test
	public void showsTheDeviceIdAndTheRefusalOfATypedCode() throws Exception {
		assertEquals(MapbarJNI.getInstance(app).getDeviceId(), ((TextView) a.findViewById(R.id.tv_deviceId)).getText().toString());
		assertEquals(app.getString(R.string.view_text_inputactivation), ((TextView) a.findViewById(R.id.tv_notice)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.ll_cdkey).getVisibility());

		String imei = MapbarJNI.getInstance(app).getIMEI();
		assertEquals(app.getString(R.string.dialog_message_activationincorrect), register("abcd1234efgh5678"));
		// The field is reformatted into dashed groups of four, and the request sends the code in
		// upper case.
		assertEquals("abcd-1234-efgh-5678", ((EditText) a.findViewById(R.id.et_license)).getText().toString());
		assertTrue(relay.requests().contains("POST http://home.vendor.example/app/?tp=113&dc=" + imei + "&di=" + imei
				+ "&cn=ABCD-1234-EFGH-5678&bc=moto&mc=edison HTTP/1.1"));
		// the licence stays refused: nothing saved, no way on
		assertFalse(new File(Configs.MAPBAR_DATA_PATH, "license.dat").exists());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void emptyCodeIsAskedForAndOthersAreSentInFourGroupsOfFour() throws Exception {
		a.findViewById(R.id.btn_register_go).performClick();
		// An empty code only brings a toast, and no request is made.
		assertEquals(app.getString(R.string.toast_text_activationnull), ShadowToast.getTextOfLatestToast());
		assertEquals("", relay.requests());

		assertEquals(app.getString(R.string.dialog_message_activationincorrect), register("ab-12c"));
		// Dashes are dropped, letters are uppercased, and the code is padded with zeros to 16:
		// ab-12c becomes AB12C, then AB12-C000-0000-0000.
		assertEquals("AB12-C000-0000-0000", sentCode());
		register("1234567890abcdefXYZ");
		// Nineteen characters are cut to the first 16, so XYZ is never sent.
		assertEquals("1234-5678-90AB-CDEF", sentCode());
	}

	@Test
	public void payListsTheProductsAndReportsThePaymentNotMade() throws Exception {
		TextView pay = (TextView) a.findViewById(R.id.btn_pay);
		String payText = pay.getText().toString();
		pay.performClick();
		// The product list arrives as a dialog whose view is a ListView.
		AlertDialog list = answer();
		ListView lv = (ListView) shadowOf(list).getView();
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("导航软件一年授权(30元)", lv.getAdapter().getItem(0).toString());
		assertEquals("导航软件永久授权(98元)", lv.getAdapter().getItem(1).toString());
		assertTrue(relay.requests().contains("POST http://home.vendor.example/app/?tp=115&bc=moto&mc=edison HTTP/1.1"));

		// Picking the second product ends with a not-paid message; the list closes, the pay button
		// keeps its text, and no tp=116 request is sent.
		shadowOf(lv).performItemClick(1);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("支付未完成", shadowOf(d).getMessage().toString());
		assertFalse(list.isShowing());
		assertEquals(payText, pay.getText().toString());
		assertFalse(relay.requests().contains("tp=116"));
	}
}
