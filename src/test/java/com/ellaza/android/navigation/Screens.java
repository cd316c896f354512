package com.ellaza.android.navigation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Steps of the screen tests: start a screen by its intent, follow the screen it starts, wait for background replies. */
public final class Screens {

	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent in) throws Exception {
		return (T) Robolectric.buildActivity((Class<T>) Class.forName(in.getComponent().getClassName()), in).setup().get();
	}

	public static <T extends Activity> T start(Class<T> c, Intent in) {
		return Robolectric.buildActivity(c, in.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
	}

	/** the intent of the next screen the activity starts, waiting up to 10 s for it */
	public static Intent next(Activity a) throws InterruptedException {
		final Intent[] in = new Intent[1];
		waitFor(() -> (in[0] = shadowOf(a).getNextStartedActivity()) != null);
		return in[0];
	}

	/** starts the screen the activity starts next */
	public static <T extends Activity> T follow(Activity a) throws Exception {
		Intent in = next(a);
		if (in == null) {
			throw new AssertionError(a.getClass().getSimpleName() + " started no screen");
		}
		return start(in);
	}

	/** starts the current tab of a tab host by its intent (Robolectric starts no tab content) */
	public static <T extends Activity> T tab(TabActivity host) throws Exception {
		return start(shadowOf(shadowOf(host.getTabHost()).getCurrentTabSpec()).getContentAsIntent());
	}

	/** clicks a row of a list the way a tap does */
	public static void clickRow(Activity a, int listId, int row) {
		ListView lv = (ListView) a.findViewById(listId);
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** the texts of one view id in the rows of a list (the list itself for array rows) */
	public static java.util.List<String> rows(Activity a, int listId, int textId) {
		ListView lv = (ListView) a.findViewById(listId);
		java.util.List<String> l = new java.util.ArrayList<String>();
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			android.view.View v = lv.getAdapter().getView(i, null, lv);
			l.add(((android.widget.TextView) (textId == 0 ? v : v.findViewById(textId))).getText().toString());
		}
		return l;
	}

	/** clicks a button of the latest dialog */
	public static void press(int which) {
		dialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** the view a dialog was built with (setView) */
	@SuppressWarnings("unchecked")
	public static <T extends android.view.View> T dialogView() {
		return (T) ((android.view.ViewGroup) dialog().findViewById(android.R.id.custom)).getChildAt(0);
	}

	public static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private Screens() {
	}
}
