package com.ellaza.android.navigation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;

/** Steps of the screen tests: start a screen by its intent, follow the screen it starts, wait for background replies, read lists and tabs. */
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

	/** runs the main looper until the condition holds, waiting for background loads (up to 10 s) */
	static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** the rows of a list once its background load has filled it */
	static List<String> rows(final ListView lv) throws Exception {
		await(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null && lv.getAdapter().getCount() > 0;
			}
		});
		List<String> l = new ArrayList<String>();
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			l.add(String.valueOf(lv.getAdapter().getItem(i)));
		}
		return l;
	}

	static List<String> rows(Activity a) throws Exception {
		return rows(list(a.getWindow().getDecorView()));
	}

	/** clicks the row of a list that reads row; returns the screen it started (or null) */
	static Intent click(Activity a, ListView lv, String row) throws Exception {
		int i = rows(lv).indexOf(row);
		assertTrue(row + " in " + rows(lv), i >= 0);
		lv.performItemClick(null, i, i);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(a).getNextStartedActivity();
	}

	static Intent click(Activity a, String row) throws Exception {
		return click(a, list(a.getWindow().getDecorView()), row);
	}

	/** clicks a row whose screen starts after a background load; returns that screen */
	static Intent clickAndWait(final Activity a, String row) throws Exception {
		Intent i = click(a, row);
		await(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(a).peekNextStartedActivity() != null;
			}
		});
		return i != null ? i : shadowOf(a).getNextStartedActivity();
	}

	static Intent back(Activity a) {
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return shadowOf(a).getNextStartedActivity();
	}

	static String cls(Intent i) {
		return i == null ? null : i.getComponent().getClassName().replace("com.ellaza.android.navigation.", "");
	}

	/** the tabs of a tab screen (Robolectric starts no tab content: each is started on its own) */
	static List<TabHost.TabSpec> tabs(TabActivity a) {
		List<TabHost.TabSpec> l = new ArrayList<TabHost.TabSpec>();
		ShadowTabHost host = Shadow.extract(a.getTabHost());
		for (int i = 0; i < 10; i++) {
			TabHost.TabSpec s = host.getSpecByTag("tab" + i);
			if (s != null) l.add(s);
		}
		return l;
	}

	static String label(TabHost.TabSpec s) {
		return ((ShadowTabHost.ShadowTabSpec) Shadow.extract(s)).getIndicatorLabel();
	}

	static Intent content(TabHost.TabSpec s) {
		return ((ShadowTabHost.ShadowTabSpec) Shadow.extract(s)).getContentAsIntent();
	}
}
