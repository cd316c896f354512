/*
 * Drives the route screens under Robolectric against the engine handle that BehindLicence.enter
 * returns. Each test follows the same path: set an origin, a destination and any via points on the
 * engine, have it compute the route, open the route manager, then follow the screens it starts
 * with the Screens helpers. The expected texts are built from values read back from the engine,
 * such as the total distance and time. Before each test, the engine route and the static fields of
 * ResultContainer, ViaPointPlanActivity and the stored settings are reset, because these statics
 * outlive any one activity and test.
 */
package com.ellaza.android.navigation;

import static com.ellaza.android.navigation.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.tools.Utils;

/** Route summary, steps, via points, simulate/preview/delete, route rule. */
@RunWith(RobolectricTestRunner.class)
public class RouteScreensTest {
	/**
	 * Engine handle, fetched again before every test, so no test relies on the handle an earlier
	 * test held.
	 */
	private MapbarJNI jni;

	@Before
	public void enter() {
		jni = BehindLicence.enter(RuntimeEnvironment.getApplication());
		jni.setCenter(11639118, 3990675);
		// Removes any route left by an earlier test, so each test's route holds only the points it
		// sets.
		jni.removeCurrentRoute();
		ResultContainer.destroyAll();
		// These statics are shared by every activity in the process, so the via-point and POI
		// action state is put back by hand.
		ResultContainer.tmpPoiAction = -1;
		ViaPointPlanActivity.Via_Points = null;
		ViaPointPlanActivity.Via_Point_Type = -1;
		ViaPointPlanActivity.Via_Point_Ok = false;
		// Resets the stored settings state with zeros before each test.
		SettingsUtils.updateState(RuntimeEnvironment.getApplication(), 0, 0, 0);
	}

	private POIObject place(String name) {
		// Takes the first hit of an engine keyword search; a name with no hit throws
		// IndexOutOfBoundsException from get(0).
		return jni.searchByKeyword(2, 0, 1, name, 0).getPOIs().get(0);
	}

	/** the route the map computes after its origin, destination (and via points) are set */
	private void route(String... names) {
		// The first name is the origin and the last is the destination; with ("A", "B", "C") the
		// loop runs only for i = 1, so B becomes the single via point.
		POIObject o = place(names[0]), d = place(names[names.length - 1]);
		jni.setRouteOrigDest(o.getLon(), o.getLat(), o.getName(), d.getLon(), d.getLat(), d.getName());
		for (int i = 1; i < names.length - 1; i++) {
			// place is called twice for each via point, and both calls take the first hit of the
			// same search.
			jni.addRouteViapoint(place(names[i]).getLon(), place(names[i]).getLat(), names[i]);
		}
		// The route manager labels and the delete test read these fields, so they are set
		// alongside the engine points.
		ResultContainer.mOrigPoint = o;
		ResultContainer.mDecsPoint = d;
		recalculated();
	}

	/** what the map does for ACTION_FLAG 5: the engine computes the route of the set points */
	private void recalculated() {
		// Computes the route with the rule currently in Configs.SETTINGS_ROUTE, so a rule stored
		// by the rule dialog takes effect here; idling the main looper then runs anything posted
		// back to it.
		jni.startRoute(Configs.SETTINGS_ROUTE, 0x7FFF);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private RouteManagerExActivity manager() {
		// Every route manager in these tests is opened with FROM_WHERE 1.
		return start(RouteManagerExActivity.class, new Intent().putExtra("FROM_WHERE", 1));
	}

	/** the via point labels and names the route manager lists */
	private static String vias(RouteManagerExActivity rm) {
		// Each row's first child is the label and its second is the name, and each pair is
		// followed by ';', giving for example "途经点1: 北京饭店;".
		LinearLayout ll = (LinearLayout) rm.findViewById(R.id.ll_via_layout);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ll.getChildCount(); i++) {
			LinearLayout row = (LinearLayout) ll.getChildAt(i);
			sb.append(((TextView) row.getChildAt(0)).getText()).append(((TextView) row.getChildAt(1)).getText()).append(';');
		}
		return sb.toString();
	}

	@Test
	public void summaryOfTheEngineRoute() throws Exception {
		route("天安门", "北京饭店", "北京站");
		RouteManagerExActivity rm = manager();
		int total = jni.getRouteInfo(0).nTotalDistance;
		// Only this line pins the engine data; the text assertions below are derived from the same
		// total.
		assertEquals(2649, total);
		assertEquals("总距离：" + Utils.formatKM(total), text(rm, R.id.tv_routeinfo_totaldis_ex));
		assertEquals("预计时间：" + Utils.formatTime(jni.getRouteInfo(0).nTotalTime), text(rm, R.id.tv_routeinfo_time_ex));
		assertEquals("天安门", text(rm, R.id.tv_routeinfo_orig_ex));
		assertEquals("北京站", text(rm, R.id.tv_routeinfo_decs_ex));
		assertEquals("途经点1: 北京饭店;", vias(rm));
		assertEquals("计算方式：推荐路线", text(rm, R.id.tv_routeinfo_calc_rouler));
	}

	@Test
	public void stepsListAndAStepOnTheMap() throws Exception {
		route("天安门", "北京饭店", "北京站");
		RouteManagerExActivity rm = manager();
		rm.findViewById(R.id.btn_routereset_detail_ex).performClick();
		RouteInfoExActivity steps = follow(rm);
		// Two steps for one via point: one to the via point and one to the destination.
		assertEquals(Arrays.asList("1.前往北京饭店", "2.前往北京站"), rows(steps, R.id.lv_routeinfo_list_ex, R.id.text1));
		// Row 1 is the second step; clicking it starts the map with ACTION_FLAG 18 and stores the
		// index and step list in ResultContainer.
		clickRow(steps, R.id.lv_routeinfo_list_ex, 1);
		Intent in = next(steps);
		assertEquals(MMapActivity.class.getName(), in.getComponent().getClassName());
		assertEquals(18, in.getIntExtra("ACTION_FLAG", 0));
		assertEquals(1, ResultContainer.routeInfo_currentPosition);
		POIObject step = ResultContainer.routeInfo_routeStep.get(1);
		assertEquals(place("北京饭店").getLon(), step.getLon());
		assertEquals(place("北京饭店").getLat(), step.getLat());
	}

	/** adds a via point through the search, from the plan screen the add button leaves */
	private ViaPointPlanActivity addVia(ViaPointPlanActivity plan, String name) throws Exception {
		// Expects the plan screen's add button to have been pressed already, because next takes
		// the screen that press started; the returned plan screen is a new instance, and callers
		// must go on with it.
		SearchKeywordActivity kw = tab(start(next(plan)));
		((EditText) kw.findViewById(R.id.et_search_keyword_text)).setText(name);
		kw.findViewById(R.id.btn_search_keyword).performClick();
		SearchResultActivity res = follow(kw);
		clickRow(res, R.id.lv_search_result_manager_list, 0);
		return follow(res);
	}

	@Test
	public void viaPointsAddedReplacedRemovedUpToTheLimitThenRecalculated() throws Exception {
		route("天安门", "北京饭店", "王府井百货大楼", "北京站");
		RouteManagerExActivity rm = manager();
		rm.findViewById(R.id.btn_recalc_route).performClick();
		ViaPointPlanActivity plan = follow(rm);
		// The plan list shows the origin, the via points and then the destination, and a new via
		// point is inserted before the destination.
		assertEquals(Arrays.asList("天安门", "北京饭店", "王府井百货大楼", "北京站"), rows(plan, R.id.lv_viapoint_plan_list, R.id.text2));
		plan.findViewById(R.id.btn_action).performClick();
		plan = addVia(plan, "北京协和医院");
		assertEquals(Arrays.asList("天安门", "北京饭店", "王府井百货大楼", "北京协和医院", "北京站"), rows(plan, R.id.lv_viapoint_plan_list, R.id.text2));
		clickRow(plan, R.id.lv_viapoint_plan_list, 1);
		// Item 1 of the row's dialog removes that via point, so the list shrinks by one.
		shadowOf(dialog()).clickOnItem(1);
		assertEquals(Arrays.asList("天安门", "王府井百货大楼", "北京协和医院", "北京站"), rows(plan, R.id.lv_viapoint_plan_list, R.id.text2));
		clickRow(plan, R.id.lv_viapoint_plan_list, 1);
		// Item 0 lets the next search replace that row; the entry then takes the name of the first
		// hit, not the keyword typed.
		shadowOf(dialog()).clickOnItem(0);
		plan = addVia(plan, "麦当劳");
		assertEquals(Arrays.asList("天安门", "麦当劳王府井店", "北京协和医院", "北京站"), rows(plan, R.id.lv_viapoint_plan_list, R.id.text2));
		plan.findViewById(R.id.btn_action).performClick();
		plan = addVia(plan, "全聚德");
		plan.findViewById(R.id.btn_recal_route).performClick();
		// ACTION_FLAG 5 is what recalculated() carries out on the engine in this test.
		assertEquals(5, next(plan).getIntExtra("ACTION_FLAG", 0));
		recalculated();
		// Three via points fill the engine's via list, so the next add is refused.
		assertTrue(jni.isViapointFull());
		rm = manager();
		assertEquals("途经点1: 麦当劳王府井店;途经点2: 北京协和医院;途经点3: 全聚德烤鸭店;", vias(rm));
		assertEquals("总距离：" + Utils.formatKM(jni.getRouteInfo(0).nTotalDistance), text(rm, R.id.tv_routeinfo_totaldis_ex));
		rm.findViewById(R.id.btn_recalc_route).performClick();
		plan = follow(rm);
		plan.findViewById(R.id.btn_action).performClick();
		// When full, the add button shows a toast and starts no screen.
		assertEquals(plan.getString(R.string.toast_text_viapoint_full), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(plan).getNextStartedActivity());
	}

	@Test
	public void simulatePreviewAndDelete() throws Exception {
		route("天安门", "北京饭店", "北京站");
		RouteManagerExActivity rm = manager();
		rm.findViewById(R.id.btn_routeinfo_simnavi_ex).performClick();
		assertEquals(6, next(rm).getIntExtra("ACTION_FLAG", 0));
		// Built through a controller so it can be paused, stopped and destroyed; the CURRENT_ITEM
		// 73 passed in comes back as the FROM_WHERE of the preview.
		ActivityController<RouteManagerExActivity> c = Robolectric.buildActivity(RouteManagerExActivity.class,
				new Intent().putExtra("CURRENT_ITEM", 73)).setup();
		c.get().findViewById(R.id.btn_routeinfo_viewroute_ex).performClick();
		Intent in = next(c.get());
		assertEquals(73, in.getIntExtra("FROM_WHERE", 0));
		assertEquals(4, in.getIntExtra("ACTION_FLAG", 0));
		c.pause().stop().destroy();
		// Read after the screen is destroyed: the step list stays in ResultContainer, with its
		// first step at the origin.
		assertEquals(2, ResultContainer.routeInfo_routeStep.size());
		assertEquals(ResultContainer.mOrigPoint.getLon(), ResultContainer.routeInfo_routeStep.get(0).getLon());
		rm = manager();
		rm.findViewById(R.id.btn_routeinfo_delroute_ex).performClick();
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, jni.getDestinationNum());
		// After the delete is confirmed, the engine has no destination and no route, and the
		// origin field is cleared.
		assertNull(jni.getRouteInfo(0));
		assertNull(ResultContainer.mOrigPoint);
		assertEquals(MMapActivity.class.getName(), next(rm).getComponent().getClassName());
	}

	@Test
	public void routeRuleChangedThenRecalculated() throws Exception {
		route("天安门", "北京站");
		RouteManagerExActivity rm = manager();
		rm.findViewById(R.id.btn_recalc_route).performClick();
		ViaPointPlanActivity plan = follow(rm);
		plan.findViewById(R.id.btn_route_rule).performClick();
		ListView modes = (ListView) dialog().findViewById(R.id.lv_route_mode);
		// Checked index 2 is stored as 4 in Configs.SETTINGS_ROUTE, and the manager then shows
		// that rule after the recalculation.
		modes.setItemChecked(2, true);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(4, Configs.SETTINGS_ROUTE);
		assertEquals(5, next(plan).getIntExtra("ACTION_FLAG", 0));
		recalculated();
		assertEquals("计算方式：最短路线", text(manager(), R.id.tv_routeinfo_calc_rouler));
	}
}
