/*
 * Walks the bus screens as a user would. Text goes into EditTexts, buttons and list rows are
 * clicked, and each started intent is followed to the next screen through the Screens helpers. The
 * tests wait until search results land in ResultContainer before reading list rows. The web server
 * is started once for the class and stopped after it, and each test begins behind the licence with
 * a fixed map centre and no result objects. Extras such as CURRENT_ITEM, FROM_WHERE and
 * ACTION_FLAG are checked as numbers, since they decide which page opens, as the 95 and 96 cases
 * show.
 */
package com.ellaza.android.navigation;

import static com.ellaza.android.navigation.Screens.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ellaza.android.MapbarJNI;
import com.ellaza.stub.WebServerStandIn;

/** Transfers, line search, station search, bus city. */
@RunWith(RobolectricTestRunner.class)
public class BusScreensTest {
	private Context ctx;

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
		MapbarJNI jni = BehindLicence.enter(ctx);
		// setCenter comes after enter, since enter builds the engine anew.
		jni.setCenter(11639118, 3990675);
		ResultContainer.destroyAll();
		ResultContainer.mPOIObject = null;
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private CityBusSearchActivity cityBus() {
		// Opens the bus search screen with FROM_WHERE 15; later the tests reopen it with an empty
		// intent, and it still keeps the typed and picked places.
		return start(CityBusSearchActivity.class, new Intent().putExtra("FROM_WHERE", 15));
	}

	/** from the bus search screen, a line (1) or station (2) search by name, online */
	private SearchResultNetActivity busSearch(int button, String key) throws Exception {
		// button picks the kind of search; the keyword is typed on the screen it opens, and the
		// result screen that follows is returned.
		CityBusSearchActivity cb = cityBus();
		cb.findViewById(button).performClick();
		SearchBusLineActivity s = follow(cb);
		((EditText) s.findViewById(R.id.et_busline_keyword)).setText(key);
		s.findViewById(R.id.btn_busline_search).performClick();
		return follow(s);
	}

	@Test
	public void transferPlansByFastestAndLeastWalkingWithDetailOnTheMap() throws Exception {
		CityBusSearchActivity cb = cityBus();
		((EditText) cb.findViewById(R.id.et_orig_keyword)).setText("天安门");
		((EditText) cb.findViewById(R.id.et_desc_keyword)).setText("北京西站");
		cb.findViewById(R.id.btn_buschange).performClick();
		Intent in = next(cb);
		// The transfer search asks for CURRENT_ITEM 39, and tab returns the page that fills
		// busChange_info_lesschange.
		assertEquals(39, in.getIntExtra("CURRENT_ITEM", 0));
		BusChangeActivity fewest = tab(start(in));
		// Results arrive off the main thread, so each list is read only after its ResultContainer
		// field is set.
		waitFor(() -> ResultContainer.busChange_info_lesschange != null);
		assertEquals(Arrays.asList("1.52路", "2.1路", "3.1路→52路", "4.52路→1路"), rows(fewest, R.id.lv_bus_change_list, R.id.text1));
		// The same screen opened with CURRENT_ITEM 95 gives the fast-arrival page, and 96 gives
		// the least-walking page; each fills its own result field.
		BusChangeActivity fastest = tab(start(BusSearchActivity.class, new Intent().putExtra("CURRENT_ITEM", 95)));
		assertTrue(fastest instanceof BusChangeFastArriveActivity);
		waitFor(() -> ResultContainer.busChange_info_fastarrive != null);
		assertEquals(Arrays.asList("1.52路", "2.1路→52路", "3.1路", "4.52路→1路"), rows(fastest, R.id.lv_bus_change_list, R.id.text1));
		BusChangeActivity leastWalk = tab(start(BusSearchActivity.class, new Intent().putExtra("CURRENT_ITEM", 96)));
		waitFor(() -> ResultContainer.busChange_info_lessfoot != null);
		assertEquals(Arrays.asList("1.52路", "2.1路→52路", "3.1路", "4.52路→1路"), rows(leastWalk, R.id.lv_bus_change_list, R.id.text1));
		// Row 1 is 2.1路→52路; its detail lists six steps, and two coordinates are kept in
		// busChange_itemInfo.
		clickRow(leastWalk, R.id.lv_bus_change_list, 1);
		BusChangeDetailActivity detail = follow(leastWalk);
		assertEquals("天安门", text(detail, R.id.tv_bus_change_orig));
		assertEquals("北京西站", text(detail, R.id.tv_bus_change_decs));
		assertEquals(Arrays.asList("1.步行到天安门东站", "2.乘坐1路", "3.坐2站,至西单路口东", "4.换乘52路", "5.坐3站,至北京西站", "6.步行到终点"),
				rows(detail, R.id.lv_bus_change_list, 0));
		assertEquals(2, ResultContainer.busChange_itemInfo.getLatlon().size());
		detail.findViewById(R.id.btn_bus_change_view).performClick();
		in = next(detail);
		assertEquals(MMapActivity.class.getName(), in.getComponent().getClassName());
		assertEquals(40, in.getIntExtra("FROM_WHERE", 0));
		assertEquals(12, in.getIntExtra("ACTION_FLAG", 0));
		// Reopened with an empty intent, the detail still has its rows, so it reads the plan from
		// busChange_itemInfo. Row 3, the transfer step, asks the map for ACTION_FLAG 19 and
		// records position 3.
		detail = start(BusChangeDetailActivity.class, new Intent());
		clickRow(detail, R.id.lv_bus_change_list, 3);
		assertEquals(19, next(detail).getIntExtra("ACTION_FLAG", 0));
		assertEquals(3, ResultContainer.routeInfo_currentPosition);

		// the destination typed, the origin picked on the map: the typed place is still there, the plans run to it
		cb = cityBus();
		((EditText) cb.findViewById(R.id.et_desc_keyword)).setText("北京站");
		cb.findViewById(R.id.btn_orig_other).performClick();
		assertEquals(20, next(cb).getIntExtra("ACTION_FLAG", 0));
		// The map's answer is written straight into citybus_buschange_orig, as a nearby point for
		// the picked location that ACTION_FLAG 20 asked for.
		ResultContainer.citybus_buschange_orig = ResultContainer.getNearbyPoint(ctx, new com.ellaza.android.Point(11639750, 3990850)); // the map's pick
		cb = start(CityBusSearchActivity.class, new Intent());
		assertEquals("北京站", text(cb, R.id.et_desc_keyword));
		cb.findViewById(R.id.btn_buschange).performClick();
		fewest = tab(start(next(cb)));
		waitFor(() -> ResultContainer.busChange_info_lesschange != null);
		clickRow(fewest, R.id.lv_bus_change_list, 0);
		assertEquals("北京站", text(follow(fewest), R.id.tv_bus_change_decs));
	}

	@Test
	public void lineSearchedByNameListsItsStationsAndShowsOnTheMap() throws Exception {
		// One line is found; opening it asks for CURRENT_ITEM 88, and the detail shows the line's
		// two ends and its 8 stations.
		SearchResultNetActivity lines = busSearch(R.id.btn_busline_search, "1路");
		assertEquals(Arrays.asList("1.1路"), rows(lines, R.id.lv_search_result_manager_list, R.id.text1));
		clickRow(lines, R.id.lv_search_result_manager_list, 0);
		Intent in = next(lines);
		assertEquals(88, in.getIntExtra("CURRENT_ITEM", 0));
		BusLineDetailActivity detail = tab(start(in));
		assertEquals("1路", text(detail, R.id.tv_detail_name));
		assertEquals("老山公交场站-北京站口东\n8站", text(detail, R.id.tv_detail_introduction));
		detail.findViewById(R.id.btn_detail_view).performClick();
		in = next(detail);
		assertEquals(88, in.getIntExtra("FROM_WHERE", 0));
		assertEquals(11, in.getIntExtra("ACTION_FLAG", 0));
		// Showing the line on the map sets the 8 stations and the line's coordinates, which run
		// from x 11622200 to 11643000.
		assertEquals(8, ResultContainer.busLine_viaStations.size());
		assertEquals(11622200, ResultContainer.busLine_info.getLatlons().firstElement().x);
		assertEquals(11643000, ResultContainer.busLine_info.getLatlons().lastElement().x);
		// CURRENT_ITEM 89 opens the station list page; the back key returns to the result list
		// with its rows unchanged.
		ViaStationListActivity stations = tab(start(BusLineActivity.class, new Intent().putExtra("CURRENT_ITEM", 89)));
		assertEquals("8.北京站口东", rows(stations, R.id.lv_favorite_manager_list, R.id.text1).get(7));
		stations.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		lines = follow(stations);
		assertEquals(Arrays.asList("1.1路"), rows(lines, R.id.lv_search_result_manager_list, R.id.text1));
	}

	@Test
	public void stationSearchAndTheLinesThroughIt() throws Exception {
		SearchResultNetActivity found = busSearch(R.id.btn_station_search, "天安门");
		assertEquals(Arrays.asList("1.天安门西", "2.天安门东"), rows(found, R.id.lv_search_result_manager_list, R.id.text1));
		// A row's text2 names the city and the number of lines through the station.
		assertEquals("北京市(2条线路)", rows(found, R.id.lv_search_result_manager_list, R.id.text2).get(1));
		clickRow(found, R.id.lv_search_result_manager_list, 1);
		Intent in = next(found);
		assertEquals(89, in.getIntExtra("CURRENT_ITEM", 0));
		// Opening a station writes the lines through it, comma-separated, into mPOIObject's
		// address, and the station page then offers them in a dialog.
		assertEquals("1路,52路", ResultContainer.mPOIObject.getAddress());
		ViaStationListActivity stations = tab(start(in));
		android.widget.ListView choice = dialogView();
		assertEquals(2, choice.getCount());
		// Choosing the second line loads its stations; the list is read only after
		// busLine_viaStations is set.
		choice.performItemClick(null, 1, 1);
		waitFor(() -> ResultContainer.busLine_viaStations != null);
		assertEquals(Arrays.asList("1.北京西站", "2.军事博物馆", "3.复兴门内", "4.西单路口东", "5.天安门东", "6.建国门内"),
				rows(stations, R.id.lv_favorite_manager_list, R.id.text1));
	}

	@Test
	public void busCityChangedIsSearchedAndKeptApart() throws Exception {
		CityBusSearchActivity cb = cityBus();
		cb.findViewById(R.id.btn_busline_search).performClick();
		SearchBusLineActivity s = follow(cb);
		assertEquals("北京市", ((Button) s.findViewById(R.id.btn_search_city)).getText().toString());
		s.findViewById(R.id.btn_search_city).performClick();
		ExpandableListView el = dialogView();
		int sh = -1;
		// Scans every group for 上海市; the last match wins, and sh stays -1 if no group matches.
		for (int g = 0; g < el.getExpandableListAdapter().getGroupCount(); g++) {
			sh = "上海市".equals(el.getExpandableListAdapter().getGroup(g)) ? g : sh;
		}
		el.performItemClick(null, sh, sh);
		assertEquals("上海市", ((Button) s.findViewById(R.id.btn_search_city)).getText().toString());
		// After the change getLastTermData returns 2, and the search that follows runs in that
		// city, which searchBusLine_cityTermData keeps.
		assertEquals(2, ResultContainer.getLastTermData(ctx));
		((EditText) s.findViewById(R.id.et_busline_keyword)).setText("20路");
		s.findViewById(R.id.btn_busline_search).performClick();
		SearchResultNetActivity lines = follow(s);
		assertEquals(Arrays.asList("1.20路"), rows(lines, R.id.lv_search_result_manager_list, R.id.text1));
		assertEquals("上海市", ResultContainer.searchBusLine_cityTermData.name);
	}
}
