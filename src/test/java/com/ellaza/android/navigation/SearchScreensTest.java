/*
 * Exercises the search screens: keyword search, the result list and its filters, online and nearby
 * search, city choice, the function list and the compass-driven reality view. The search screens
 * sit in tabs, so keywordScreen starts the tab host and then its current tab; search types a key,
 * clicks the search button and follows the screen that starts. Results are read as row texts
 * through Screens.rows and compared with names, distances and the FROM_WHERE codes the screens
 * pass on. The web server is started once for the class, and the statics that screens read and
 * write are reset before each test.
 */
package com.ellaza.android.navigation;

import static com.ellaza.android.navigation.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import com.ellaza.android.MapbarJNI;
import com.ellaza.stub.WebServerStandIn;

/** Keyword search, result list, online search, nearby, city choice, function list, reality view. */
@RunWith(RobolectricTestRunner.class)
public class SearchScreensTest {
	private Context ctx;
	private MapbarJNI jni;

	/**
	 * Starts once before any test of the class and stops after the last one, so every test runs
	 * while it is up.
	 */
	@BeforeClass
	public static void server() throws Exception {
		WebServerStandIn.start();
	}

	@AfterClass
	public static void stopServer() {
		WebServerStandIn.stop();
	}

	@Before
	public void enter() {
		ctx = RuntimeEnvironment.getApplication();
		jni = BehindLicence.enter(ctx);
		jni.setCenter(11639118, 3990675);
		ResultContainer.destroyAll();
		// The no-result test expects its confirmation to turn this flag off, so it starts each
		// test turned on.
		ResultContainer.alertNet = true;
		ResultContainer.bFullFunction = true;
		// Cleared so assertions on the chosen place see only the current test's choice.
		ResultContainer.mPOIObject = null;
		ViaPointPlanActivity.Via_Point_Type = -1;
		ViaPointPlanActivity.Via_Point_Ok = false;
		ViaPointPlanActivity.Via_Points = null;
		// A static that keeps its value across screens, so it is cleared before each test.
		SearchKeywordActivity.isSelectedCity = false;
	}

	private SearchKeywordActivity keywordScreen(int from) throws Exception {
		// The FROM_WHERE given here goes to the tab host; the current tab is then started and cast
		// to SearchKeywordActivity, and a different tab type would throw ClassCastException.
		return tab(start(SearchActivity.class, new Intent().putExtra("FROM_WHERE", from)));
	}

	/**
	 * The result type is inferred at each call site from an unchecked cast inside follow.
	 */
	private static <T extends android.app.Activity> T search(SearchKeywordActivity kw, String key) throws Exception {
		((EditText) kw.findViewById(R.id.et_search_keyword_text)).setText(key);
		kw.findViewById(R.id.btn_search_keyword).performClick();
		return follow(kw);
	}

	@Test
	public void keywordSearchFindsEnginePlacesAndKeepsHistory() throws Exception {
		SearchKeywordActivity kw = keywordScreen(1);
		EditText et = (EditText) kw.findViewById(R.id.et_search_keyword_text);
		et.setText("x");
		et.setText("");
		// Typing and then clearing the key leaves the search button disabled, so empty input
		// cannot start a search.
		assertFalse(kw.findViewById(R.id.btn_search_keyword).isEnabled());
		// The key is padded with spaces; the history rows read later show it without them.
		SearchResultActivity res = search(kw, " 北京 ");
		// The result screen receives FROM_WHERE 5, whatever FROM_WHERE the keyword screen was
		// opened with.
		assertEquals(5, res.getIntent().getIntExtra("FROM_WHERE", 0));
		assertEquals(Arrays.asList("1.北京站", "2.北京西站", "3.北京协和医院", "4.北京饭店", "5.北京首都国际机场"),
				rows(res, R.id.lv_search_result_manager_list, R.id.text1));
		search(keywordScreen(1), "天安门");
		// The history is kept newest first and joined by '@'; running the older key again from the
		// history moves it to the front, as the last assertion shows.
		assertEquals("天安门@北京", ResultContainer.getHistoryKeyword(ctx));
		kw = keywordScreen(1);
		// textId 0 reads each history row view itself as the text.
		assertEquals(Arrays.asList("天安门", "北京"), rows(kw, R.id.lv_search_keyword_list, 0));
		clickRow(kw, R.id.lv_search_keyword_list, 1);
		res = follow(kw);
		assertEquals("北京", ResultContainer.searchKey_keyword);
		assertEquals(5, rows(res, R.id.lv_search_result_manager_list, R.id.text1).size());
		assertEquals("北京@天安门", ResultContainer.getHistoryKeyword(ctx));
	}

	@Test
	public void noLocalResultOffersTheOnlineSearch() throws Exception {
		// the places of an earlier search are not shown for this one
		search(keywordScreen(1), "北京");
		SearchKeywordActivity kw = keywordScreen(1);
		((EditText) kw.findViewById(R.id.et_search_keyword_text)).setText("博物馆");
		kw.findViewById(R.id.btn_search_keyword).performClick();
		// The search runs in the background behind a progress dialog, so this waits for the next
		// dialog that is not a progress dialog.
		waitFor(() -> dialog() != null && !(dialog() instanceof android.app.ProgressDialog));
		assertEquals(kw.getString(R.string.toast_text_noresult_network), shadowOf(dialog()).getMessage());
		// Confirming turns alertNet off and starts the online result screen.
		press(AlertDialog.BUTTON_POSITIVE);
		assertFalse(ResultContainer.alertNet);
		SearchResultNetActivity net = follow(kw);
		assertEquals(Arrays.asList("1.中国国家博物馆"), rows(net, R.id.lv_search_result_manager_list, R.id.text1));
	}

	@Test
	public void resultListChoosingAndFilterMenu() throws Exception {
		SearchResultActivity res = search(keywordScreen(1), "北京");
		// RoboMenu lets the options menu be built and its items selected without a shown menu.
		android.view.Menu menu = new org.robolectric.fakes.RoboMenu(res);
		assertTrue(res.onCreateOptionsMenu(menu));
		res.onOptionsItemSelected(menu.findItem(R.id.search_result_manager_nearby));
		// The nearby filter keeps three of the five results in a new order, and the wait lasts
		// until the nearby centre is set and the list has three rows.
		waitFor(() -> ResultContainer.searchNearby_center != null && rows(res, R.id.lv_search_result_manager_list, R.id.text1).size() == 3);
		assertEquals(Arrays.asList("1.北京饭店", "2.北京协和医院", "3.北京站"), rows(res, R.id.lv_search_result_manager_list, R.id.text1));
		com.ellaza.android.POIObject first = ResultContainer.search_result_vPois.firstElement();
		// The third text of a row is the distance from the map centre set in enter to that place.
		assertEquals(com.ellaza.android.tools.Utils.formatKMen(jni.distance(11639118, 3990675, first.getLon(), first.getLat())),
				rows(res, R.id.lv_search_result_manager_list, R.id.text3).get(0));
		res.onOptionsItemSelected(menu.findItem(R.id.search_result_manager_number));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The number filter finds nothing: a toast appears, search_result_type stays 0 and the
		// three rows are kept.
		assertEquals(res.getString(R.string.toast_text_noresult), ShadowToast.getTextOfLatestToast());
		assertEquals(0, ResultContainer.search_result_type);
		assertEquals(3, ResultContainer.search_result_vPois.size());
		clickRow(res, R.id.lv_search_result_manager_list, 2);
		Intent in = next(res);
		assertEquals(DetailAddressActivity.class.getName(), in.getComponent().getClassName());
		// Row 2 opens the details with FROM_WHERE 80, and the clicked place becomes the chosen
		// POI.
		assertEquals(80, in.getIntExtra("FROM_WHERE", 0));
		assertEquals("北京站", ResultContainer.mPOIObject.getName());
	}

	@Test
	public void viaPointChosenFromResultsIsChecked() throws Exception {
		// Slot 1 is left null for the search to fill, between an origin and a destination that are
		// already set.
		ViaPointPlanActivity.Via_Points = new java.util.Vector<com.ellaza.android.POIObject>(Arrays.asList(
				jni.searchByKeyword(2, 0, 1, "天安门", 0).getPOIs().get(0), null, jni.searchByKeyword(2, 0, 1, "北京站", 0).getPOIs().get(0)));
		ViaPointPlanActivity.Via_Point_Type = 2;
		ViaPointPlanActivity.Via_Point_Index = 1;
		SearchResultActivity res = search(keywordScreen(32), "北京");
		clickRow(res, R.id.lv_search_result_manager_list, 0);
		// Row 0 is the same place as the destination already in slot 2, so a dialog appears and
		// slot 1 stays empty.
		assertEquals(res.getString(R.string.dialog_message34), shadowOf(dialog()).getMessage());
		assertNull(ViaPointPlanActivity.Via_Points.get(1));
		assertFalse(ViaPointPlanActivity.Via_Point_Ok);
		press(AlertDialog.BUTTON_NEGATIVE);
		clickRow(res, R.id.lv_search_result_manager_list, 1);
		assertEquals("北京西站", ViaPointPlanActivity.Via_Points.get(1).getName());
		assertTrue(ViaPointPlanActivity.Via_Point_Ok);
		// A place chosen for the empty slot sets Via_Point_Ok and moves the type from 2 to 3
		// before the plan screen starts.
		assertEquals(3, ViaPointPlanActivity.Via_Point_Type);
		assertEquals(ViaPointPlanActivity.class.getName(), next(res).getComponent().getClassName());
	}

	@Test
	public void onlineSearchByKeywordAndNearby() throws Exception {
		SearchResultActivity res = search(keywordScreen(1), "北京");
		res.findViewById(R.id.tv_net_search_btn).performClick();
		// The online search button asks for confirmation before it starts the online result
		// screen.
		assertEquals(res.getString(R.string.dialog_message38), shadowOf(dialog()).getMessage());
		press(AlertDialog.BUTTON_POSITIVE);
		SearchResultNetActivity net = follow(res);
		assertEquals(Arrays.asList("1.北京站", "2.北京西站", "3.北京饭店", "4.北京协和医院"),
				rows(net, R.id.lv_search_result_manager_list, R.id.text1));
		// The third text of an online row holds the place's phone number.
		assertEquals("010-51019999", rows(net, R.id.lv_search_result_manager_list, R.id.text3).get(0));
		clickRow(net, R.id.lv_search_result_manager_list, 0); // a place's details: Back comes back to the list
		// Back from the details returns an intent to the online list, and a list restarted from
		// that intent shows the same first row.
		Intent toList = back(follow(net));
		assertEquals("SearchResultNetActivity", cls(toList));
		assertEquals("1.北京站", rows(start(SearchResultNetActivity.class, toList), R.id.lv_search_result_manager_list, R.id.text1).get(0));
		// Cleared so the nearby search starts without the keyword results.
		ResultContainer.destroyAll();
		SearchNearbyAroundActivity around = start(SearchNearbyAroundActivity.class, new Intent());
		((EditText) around.findViewById(R.id.et_search_nearby_text)).setText("加油站");
		around.findViewById(R.id.btn_search_nearby_go).performClick();
		res = follow(around);
		assertEquals(Arrays.asList("1.中国石化建国门加油站"), rows(res, R.id.lv_search_result_manager_list, R.id.text1));
		res.findViewById(R.id.tv_net_search_btn).performClick();
		net = follow(res);
		assertEquals(Arrays.asList("1.中石化加油站(东单)"), rows(net, R.id.lv_search_result_manager_list, R.id.text1));
		// Back from the online list returns to the local result list.
		net.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(SearchResultActivity.class.getName(), next(net).getComponent().getClassName());
	}

	@Test
	public void nearbyByTypeAroundTheCar() throws Exception {
		ResultContainer.bLockMap = true;
		// The nearby screen is opened with the map locked and this car position set; the distances
		// expected below belong to this setup.
		ResultContainer.mCarPoint = new com.ellaza.android.Point(11639750, 3990870);
		SearchNearbyAroundActivity around = start(SearchNearbyAroundActivity.class, new Intent());
		assertEquals("交通设施", rows(around, R.id.lv_search_nearby_typelist, 0).get(5));
		clickRow(around, R.id.lv_search_nearby_typelist, 5);
		SearchNearbyActivity near = follow(around);
		java.util.List<String> found = rows(near, R.id.lv_search_nearby_list, 0);
		// Each row holds the index, the name and the distance, separated by two spaces.
		assertEquals(Arrays.asList("1.东长安街与王府井大街交叉口  1.1公里", "2.北京站  2.6公里"), found);
		clickRow(near, R.id.lv_search_nearby_list, 1);
		Intent in = next(near);
		assertEquals(MMapActivity.class.getName(), in.getComponent().getClassName());
		assertEquals(14, in.getIntExtra("FROM_WHERE", 0));
		// Choosing a nearby place starts the map with FROM_WHERE 14 and ACTION_FLAG 3, and stores
		// the place as the chosen POI.
		assertEquals(3, in.getIntExtra("ACTION_FLAG", 0));
		assertEquals("北京站", ResultContainer.mPOIObject.getName());
		// Restarted with CURRENT_ITEM 1, the nearby screen shows the same rows again.
		near = start(SearchNearbyActivity.class, new Intent().putExtra("CURRENT_ITEM", 1));
		assertEquals(found, rows(near, R.id.lv_search_nearby_list, 0));
	}

	@Test
	public void cityChosenIsUsedByTheNextSearch() throws Exception {
		SearchKeywordActivity kw = keywordScreen(15);
		((EditText) kw.findViewById(R.id.et_search_keyword_text)).setText("火车站");
		kw.findViewById(R.id.btn_search_keyword_city).performClick();
		CityManagerActivity cities = follow(kw);
		// The city screen is opened with FROM_WHERE 5, whatever the keyword screen received.
		assertEquals(5, cities.getIntent().getIntExtra("FROM_WHERE", 0));
		ExpandableListView el = (ExpandableListView) cities.findViewById(R.id.el_termdata_city_list_main);
		int sh = -1;
		for (int g = 0; g < el.getExpandableListAdapter().getGroupCount(); g++) {
			// sh stays -1 when no group matches, and getGroupId(-1) below then fails.
			sh = "上海市".equals(el.getExpandableListAdapter().getGroup(g)) ? g : sh;
		}
		el.performItemClick(null, sh, el.getExpandableListAdapter().getGroupId(sh));
		assertEquals(3, ResultContainer.getLastTermData(ctx));
		// The chosen city's index comes first in the stored history.
		assertEquals("3,2", ResultContainer.getHistoryCity(ctx));
		Intent in = next(cities);
		// The city screen returns to the search with CURRENT_ITEM 5; the restarted keyword tab
		// shows the chosen city and still holds the typed key.
		assertEquals(5, in.getIntExtra("CURRENT_ITEM", 0));
		kw = tab(start(in));
		assertEquals("上海市", ((android.widget.Button) kw.findViewById(R.id.btn_search_keyword_city)).getText().toString());
		assertEquals("火车站", ((EditText) kw.findViewById(R.id.et_search_keyword_text)).getText().toString());
		kw.findViewById(R.id.btn_search_keyword).performClick();
		assertEquals(Arrays.asList("1.上海火车站"), rows(follow(kw), R.id.lv_search_result_manager_list, R.id.text1));
	}

	@Test
	public void functionListOpensAFunctionThatComesBack() throws Exception {
		FunctionActivity fn = start(FunctionActivity.class, new Intent());
		assertEquals(Arrays.asList("关键字搜索", "周边搜索", "公交查询", "优惠券", "实景"), rows(fn, R.id.lv_function_list, 0));
		clickRow(fn, R.id.lv_function_list, 0);
		Intent in = next(fn);
		assertEquals(15, in.getIntExtra("FROM_WHERE", 0));
		SearchKeywordActivity kw = tab(start(in));
		// Opening the keyword search from the function list stores its FROM_WHERE of 15, and Back
		// from it returns to the function list.
		assertEquals(15, ResultContainer.search_from_where);
		kw.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(FunctionActivity.class.getName(), next(kw).getComponent().getClassName());
	}

	@Test
	public void realityViewShowsPlacesAheadByTheCompass() throws Exception {
		SensorManager sm = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
		Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		// An orientation sensor is registered so the reality view has a compass to listen to.
		shadowOf(sm).addSensor(compass);
		ResultContainer.mCarPoint = new com.ellaza.android.Point(11640300, 3990400);
		MRealityActivity real = start(MRealityActivity.class, new Intent().putExtra("FROM_WHERE", 15));
		// Before any sensor event, the list shows one place as seen from the car position set
		// above.
		assertEquals(Arrays.asList("东长安街停车场  222米"), rows(real, R.id.lv_scanner_result_list, 0));
		// held in landscape the view faces 90 degrees past the compass azimuth, 270 once turned over
		real.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(compass).setValues(new float[] { 315, 0, 0 }).build());
		// Azimuth 315 plus 90 is 405, which is 45 degrees, so the view faces that way.
		assertEquals(Arrays.asList("北京饭店  701米", "东长安街与王府井大街交叉口  799米"), rows(real, R.id.lv_scanner_result_list, 0));
		// Azimuth 90 plus 90 faces 180 degrees and shows a different place.
		real.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(compass).setValues(new float[] { 90, 0, 0 }).build());
		assertEquals(Arrays.asList("全聚德烤鸭店  888米"), rows(real, R.id.lv_scanner_result_list, 0));
		// The third value of -40 is the turned-over case: 135 plus 270 is 405, again 45 degrees,
		// so the list matches the one at azimuth 315.
		real.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(compass).setValues(new float[] { 135, 0, -40 }).build());
		assertEquals(Arrays.asList("北京饭店  701米", "东长安街与王府井大街交叉口  799米"), rows(real, R.id.lv_scanner_result_list, 0));
		clickRow(real, R.id.lv_scanner_result_list, 0); // its details: Back comes back to this view
		assertEquals("MRealityActivity", cls(back(follow(real))));
		// The title opens the full result list: search_result_from_where becomes 92, and the rows
		// carry the rotate image.
		real.findViewById(R.id.tv_scanner_title).performClick();
		SearchResultActivity more = follow(real);
		assertEquals(92, ResultContainer.search_result_from_where);
		assertEquals(more.getString(R.string.view_text_moreresult), ((android.widget.TextView) more.findViewById(R.id.tv_main_title)).getText().toString());
		assertNotNull(((android.widget.ImageView) ((ListView) more.findViewById(R.id.lv_search_result_manager_list)).getAdapter()
				.getView(0, null, null).findViewById(R.id.iv_rotate)).getDrawable());
	}
}
