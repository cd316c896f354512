package com.ellaza.android.navigation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;

/** Starting screens as the code starts them and reading their lists, for the screen tests. */
final class Screens {
	static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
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
