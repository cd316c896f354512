package com.ellaza.android.navigation;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ellaza.stub.WebServerStandIn;

/**
 * Starts the app as the launcher does and shows the screen it reaches (not a test: run by name).
 * mvn -B -o -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dsecond=true] [-Dpacket=true] [-Dgpsoff=true]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		WebServerStandIn.start();
		try {
			run();
		} finally {
			WebServerStandIn.stop();
		}
	}

	private void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// the phone: storage mounted with free space, GPS on (unless -Dgpsoff), a SIM card
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File sd = Environment.getExternalStorageDirectory();
		// Stats are registered for both the storage File and the literal "/sdcard" path, so a
		// lookup by either path finds them: 1<<20 = 1048576 blocks in all, 1<<19 = 524288 free and
		// available, half the card.
		ShadowStatFs.registerStats(sd, 1 << 20, 1 << 19, 1 << 19);
		ShadowStatFs.registerStats("/sdcard", 1 << 20, 1 << 19, 1 << 19);
		// Boolean.getBoolean is true only for -Dpacket=true, which leaves an empty
		// mapbar/packet.dat on the card before launch.
		if (Boolean.getBoolean("packet")) {
			new File(sd, "mapbar").mkdirs();
			new File(sd, "mapbar/packet.dat").createNewFile();
		}
		if (Boolean.getBoolean("second")) {
			ResultContainer.setFirstEnterNavi(app);
		}
		// the app reads the providers through Settings.System (Android forwards it to Secure; Robolectric keeps them apart)
		String providers = Boolean.getBoolean("gpsoff") ? "network" : "gps,network";
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, providers);
		Settings.System.putString(app.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, providers);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimOperator("46000");
		shadowOf(tm).setDeviceId("860000000000001");
		shadowOf(tm).setSubscriberId("460000000000001");
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass throws ClassCastException if the launcher component is not an Activity.
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup takes the activity through create, start and resume, and idleFor then runs
		// main-looper work posted up to three seconds ahead.
		Activity a = Robolectric.buildActivity(cls, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);

		System.out.println("== launched " + launch.getComponent().getShortClassName() + " by " + launch.getAction()
				+ " " + launch.getCategories());
		// peekNextStartedActivity leaves the intent in the queue; null means the launch started
		// nothing.
		Intent next = shadowOf(a).peekNextStartedActivity();
		if (next != null) {
			System.out.println("== started " + next + " " + next.getExtras());
		}
		System.out.println("== screen: " + a.getClass().getSimpleName() + (a.isFinishing() ? " (finishing)" : ""));
		System.out.println("title: " + a.getTitle());
		if (ResultContainer.initJNIfinish) {
			System.out.println("(engine init answered " + ResultContainer.licenseCode + ", data path " + Configs.MAPBAR_DATA_PATH + ")");
		}
		View root = a.getWindow().getDecorView();
		printTexts(root);
		// The latest dialog may already be dismissed; it is dropped then, so neither the printout
		// nor the image shows a closed dialog.
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && !d.isShowing()) {
			d = null;
		}
		if (d instanceof AlertDialog) {
			AlertDialog ad = (AlertDialog) d;
			ShadowAlertDialog s = shadowOf(ad);
			System.out.println("== dialog");
			System.out.println("title: " + s.getTitle());
			System.out.println("message: " + s.getMessage());
			// Buttons print in positive, neutral, negative order, and unset or hidden ones are
			// skipped.
			for (int b : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE }) {
				Button btn = ad.getButton(b);
				if (btn != null && btn.getVisibility() == View.VISIBLE) {
					System.out.println("button: " + btn.getText());
				}
			}
		} else if (d != null) {
			System.out.println("== dialog");
			printTexts(d.getWindow().getDecorView());
		}

		// Math.max(1, ...) keeps createBitmap from getting a zero size when the decor view was
		// never laid out.
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		c.drawColor(Color.BLACK);
		root.draw(c);
		if (d != null) {
			View dv = d.getWindow().getDecorView();
			// 0x99000000 is translucent black that dims the screen under the dialog. The translate
			// then centres the dialog: a 480x800 bitmap and a 400x300 dialog give an offset of
			// (40, 250).
			c.drawColor(0x99000000);
			c.translate((bmp.getWidth() - dv.getWidth()) / 2f, (bmp.getHeight() - dv.getHeight()) / 2f);
			dv.draw(c);
		}
		// The path is relative to the working directory, so the target folder must exist there or
		// FileOutputStream throws.
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== saved " + png.getAbsolutePath() + " (" + bmp.getWidth() + "x" + bmp.getHeight() + ")");
	}

	/**
	 * A view that is not shown is skipped with its whole subtree. CompoundButton is tested before
	 * Button because it is a Button subclass, so checkboxes get their own prefix. Empty texts are
	 * not printed, but their children are still visited.
	 */
	private static void printTexts(View v) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println((v instanceof CompoundButton ? "checkbox: " : v instanceof Button ? "button: " : "text: ")
					+ ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				printTexts(g.getChildAt(i));
			}
		}
	}
}
