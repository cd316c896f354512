/*
 * Checks the search library in two ways. The searcher tests start real requests through
 * POISearcherImpl and the other searchers. Each report lands in the got map keyed by action type,
 * and failed() waits for the expected set and checks error code 500 before the empty or null
 * results are compared. The parser tests feed DataAnalysis and HttpGetResult with replies built by
 * frame(), segment() and le(), then compare the parsed objects field by field with the values put
 * in.
 */
package com.ellaza.android.search;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Point;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ellaza.android.search.bus.BusLineObject;
import com.ellaza.android.search.bus.BusSearcher;
import com.ellaza.android.search.bus.BusSearcherImpl;
import com.ellaza.android.search.bus.TransferObject;
import com.ellaza.android.search.comment.CommentObject;
import com.ellaza.android.search.comment.CommentSearcher;
import com.ellaza.android.search.comment.CommentSearcherImpl;
import com.ellaza.android.search.geocode.InverseGecodeObject;
import com.ellaza.android.search.geocode.InverseGeocodeSearcherImpl;
import com.ellaza.android.search.net.HttpGetResult;
import com.ellaza.android.search.poi.InfoTypeObject;
import com.ellaza.android.search.poi.POIObject;
import com.ellaza.android.search.poi.POISearcher;
import com.ellaza.android.search.poi.POISearcherImpl;
import com.ellaza.android.search.route.RouteObject;
import com.ellaza.android.search.route.RouteObject.SegInfo;
import com.ellaza.android.search.route.RouteSearcherImpl;
import com.ellaza.android.search.util.DataAnalysis;

/**
 * The library's server address is blank (a hidden string), so each searcher's request fails and the
 * failure reaches the listener; the parsers are run on reply frames made for them.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchLibraryTest {
	/**
	 * Integer coordinates, passed in whatever order each method's parameters ask for:
	 * searchPoiByKeyword takes LAT then LON, searchTransfer LON then LAT.
	 */
	private static final int LAT = 3990870, LON = 11639750;
	private Context ctx;
	/**
	 * One entry per action type, so a later report for the same type replaces the earlier one. A
	 * concurrent map, since the listener may be called on a thread other than the test's.
	 */
	private final Map<Integer, Object[]> got = new ConcurrentHashMap<Integer, Object[]>();
	private final SearcherListener listener = new SearcherListener() {
		public void onResult(Object result, int actionType, int errorCode) {
			// The result and the error code are kept together as a two-element array.
			got.put(actionType, new Object[] { result, errorCode });
		}
	};

	@Before
	public void context() {
		ctx = RuntimeEnvironment.getApplication();
	}

	/** waits for the listener to hear of each action; each must report the failed request (500) */
	private void failed(int... actions) throws InterruptedException {
		// Polls up to 200 × 50 ms, about 10 s, until as many distinct action types have reported
		// as were asked for. The main looper is idled so that reports posted there are delivered.
		for (int i = 0; i < 200 && got.size() < actions.length; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		for (int a : actions) {
			assertTrue("no report of " + a, got.containsKey(a));
			assertEquals(500, got.get(a)[1]);
		}
		// The exact count rules out reports of action types that were not asked for.
		assertEquals(actions.length, got.size());
	}

	private Object result(int action) {
		return got.get(action)[0];
	}

	@Test
	public void poiSearcherReportsItsFailures() throws Exception {
		POISearcher s = new POISearcherImpl(ctx);
		s.setOnResultListener(listener);
		s.searchPoiById("1001", "北京");
		s.searchPoiByKeyword("天安门", "北京", LAT, LON, 1, 10);
		s.searchNearPoiByLatLon("加油站", "北京", "3010", LAT, LON, 1, 10);
		s.searchPoiByLabel("天安门", LAT, LON);
		s.searchNearInfoType();
		s.searcherPoiCommonKeyword();
		// Six calls give six distinct action types. The lookups by id and by label report null,
		// the list searches an empty list, and the common-keyword search an empty map.
		failed(0, 1, 2, 3, 204, 205);
		assertNull(result(0));
		assertNull(result(3));
		assertEquals(Collections.emptyList(), result(1));
		assertEquals(Collections.emptyList(), result(2));
		assertEquals(Collections.emptyList(), result(204));
		assertEquals(Collections.emptyMap(), result(205));
	}

	@Test
	public void busSearcherReportsItsFailures() throws Exception {
		BusSearcher s = new BusSearcherImpl(ctx);
		s.setOnResultListener(listener);
		s.searchTransfer("北京", LON, LAT, 11632170, 3989480, 0);
		s.searchLineByKeyword("北京", "1路");
		s.searchLineDetailByLine("1路", "北京", 800, 480);
		s.searchStationByKeyword("北京", "天安门", 1, 10, 0);
		s.searchTransferDetail("&q=1路@天安门东,王府井", "天安门", "王府井", 800, 480);
		s.searchStationByKeyword("北京", "天安门");
		s.searchLineByStation("北京", "天安门东");
		s.searchStationByLine("北京", "1路");
		// Eight calls, including both forms of searchStationByKeyword, must give eight distinct
		// action types.
		failed(100, 101, 102, 103, 104, 206, 207, 208);
		for (int a : new int[] { 100, 101, 103, 206, 207, 208 }) {
			assertEquals(Collections.emptyList(), result(a));
		}
		// The two detail searches still report an object, but with no detail and no segments.
		assertNull(((BusLineObject) result(102)).getDetail());
		assertNull(((RouteObject) result(104)).getSegInfos());
	}

	@Test
	public void routeSearcherReportsItsFailure() throws Exception {
		RouteSearcherImpl s = new RouteSearcherImpl(ctx);
		s.setOnResultListener(listener);
		s.searchRoute("北京", "天安门", "北京站", LAT, LON, 3990300, 11642700, 0, 800, 480);
		failed(200);
		assertNull(result(200));
	}

	@Test
	public void inverseGeocodeSearcherReportsItsFailure() throws Exception {
		InverseGeocodeSearcherImpl s = new InverseGeocodeSearcherImpl(ctx);
		s.setOnResultListener(listener);
		s.getInverseGeocding(LAT, LON);
		failed(201);
		// The inverse geocode reports an object whose fields are left unset.
		assertNull(((InverseGecodeObject) result(201)).getPoiName());
	}

	@Test
	public void commentSearcherReportsItsFailures() throws Exception {
		CommentSearcher s = new CommentSearcherImpl(ctx);
		s.setOnResultListener(listener);
		s.getCommentList("1001", 10, 1);
		// The spaces and & in the name and text go into the request. On failure the add still
		// reports a CommentObject, with state 0.
		s.addComment("1001", "u1", 4, "imei1", "张 三", "很好 & 干净");
		s.getCommentCountAndCentByNid("1001");
		failed(202, 203, 209);
		assertEquals(Collections.emptyList(), result(202));
		assertEquals(0, ((CommentObject) result(203)).getCommentState());
		assertNull(result(209));
	}

	/** |$#|count|total|0_0|F|F names|values|#$| */
	private static String frame(int count, int total, int fields, String... values) {
		// The header carries the row count and the total count that the parsers copy into objects,
		// with 0_0 written as is. F dummy names h0, h1, … follow, then the values taken F at a
		// time as rows, so frame(2, 25, 12, …) carries 24 values.
		StringBuilder sb = new StringBuilder("|$#|" + count + "|" + total + "|0_0|" + fields + "|");
		for (int i = 0; i < fields; i++) {
			sb.append("h").append(i).append('|');
		}
		for (String v : values) {
			sb.append(v).append('|');
		}
		return sb.append("#$|").toString();
	}

	@Test
	public void poiAndStationParsers() {
		// One row of nine fields; the id and the encoded coordinate string are not read back here.
		POIObject p = DataAnalysis.getPoiByNid(frame(1, 1, 9, "1001", "天安门", "旅游景点", "东城区东长安街", "010-63095718",
				"2011-10-01", "明清皇城正门", "bbkfhlma,afhhagma", "&q=1001"));
		assertEquals(Arrays.asList("天安门", "旅游景点", "东城区东长安街", "010-63095718", "2011-10-01", "明清皇城正门", "&q=1001"),
				Arrays.asList(p.getName(), p.getType(), p.getAddress(), p.getTelephone(), p.getDate(), p.getDetail(), p.getLink()));
		// The id and city are taken from the nid= and ct= parts of the fifth field, and the
		// distance is parsed from text as a float.
		p = DataAnalysis.getPoiByLabel(frame(1, 1, 7, "天安门", "旅游景点", "东城区", "bbkfhlma,afhhagma", "x&y&nid=1001&ct=北京", "120.5", "东"));
		assertEquals(Arrays.asList("1001", "北京", "东"), Arrays.asList(p.getNid(), p.getCity(), p.getDirection()));
		assertEquals(120.5f, p.getDistance(), 0);
		// Two rows of 12. The first row's distance, direction and comment fields are empty.
		List<POIObject> l = DataAnalysis.getPoiByKeyword(frame(2, 25, 12,
				"北京站", "火车站", "毛家湾胡同", "010-51019999", "客运站", "bbknelaa,afhhafaa", "&q=1004", "", "", "", "", "1004",
				"北京西站", "火车站", "莲花池东路", "010-51826273", "客运站", "bbkfebla,afhghnga", "&q=1005", "650", "西", "4.5", "12", "1005"));
		assertEquals(2, l.size());
		assertEquals(Arrays.asList("北京站", "010-51019999", "1004", "北京西站", "西", "1005"), Arrays.asList(l.get(0).getName(),
				l.get(0).getTelephone(), l.get(0).getNid(), l.get(1).getName(), l.get(1).getDirection(), l.get(1).getNid()));
		// An empty distance field parses as 0.
		assertEquals(0f, l.get(0).getDistance(), 0);
		assertEquals(650f, l.get(1).getDistance(), 0);
		assertEquals(4.5f, l.get(1).getCommentCent(), 0);
		assertEquals(12, l.get(1).getCommentCount());
		// The header's total, 25, is copied into each row's object.
		assertEquals(25, l.get(1).getTotalCount());
		p = DataAnalysis.getStationByKeyword(frame(1, 1, 8, "天安门东", "公交站", "东长安街", "1", "bbknaeaa,afhhagaa", "&q=天安门东", "300", "北")).get(0);
		assertEquals(Arrays.asList("天安门东", "东长安街", "&q=天安门东", "北"), Arrays.asList(p.getName(), p.getAddress(), p.getLink(), p.getDirection()));
		// The fourth field, "1", becomes the station flag, and the seventh the distance.
		assertEquals(1, p.getIsStation());
		assertEquals(300f, p.getDistance(), 0);
		// The second field gives the line count, the fourth the address.
		p = DataAnalysis.getStations(frame(1, 1, 5, "天安门东", "2", "bbknaeaa,afhhagaa", "北京市", "&ct=北京市&q=天安门东")).get(0);
		assertEquals(2, p.getLineCount());
		assertEquals("北京市", p.getAddress());
		// Rows of three: name, coordinates, link.
		l = DataAnalysis.getStationByLine(frame(2, 2, 3, "天安门西", "bbkfhaaa,afhhagaa", "&q=天安门西", "天安门东", "bbknaeaa,afhhagaa", "&q=天安门东"));
		assertEquals(Arrays.asList("天安门西", "&q=天安门东"), Arrays.asList(l.get(0).getName(), l.get(1).getLink()));
	}

	@Test
	public void busParsers() {
		TransferObject t = DataAnalysis.getBusTransfer(frame(1, 1, 3, "1路->52路", "8418", "&q=1路@天安门东,西单路口东")).get(0);
		assertEquals(Arrays.asList("1路->52路", "&q=1路@天安门东,西单路口东"), Arrays.asList(t.getName(), t.getLink()));
		assertEquals(8418f, t.getDistance(), 0);
		BusLineObject b = DataAnalysis.getLineByKeyword(frame(1, 3, 4, "1路", "&ct=北京市&q=1路", "8", "21000")).get(0);
		assertEquals(Arrays.asList("1路", "&ct=北京市&q=1路"), Arrays.asList(b.getDetail(), b.getLink()));
		// Station count and length come from the third and fourth fields, and the total (3) from
		// the header.
		assertEquals(Arrays.asList(8, 21000, 3), Arrays.asList(b.getStationCount(), b.getLineLength(), b.getTotalCount()));
		// The second field, -, is not read; the third becomes the type.
		b = DataAnalysis.getLineByStation(frame(1, 1, 4, "52路", "-", "公交", "&q=52路")).get(0);
		assertEquals(Arrays.asList("52路", "公交", "&q=52路"), Arrays.asList(b.getDetail(), b.getType(), b.getLink()));
		// The coordinate string is kept as text; the last field becomes the level.
		b = DataAnalysis.getLineDetailByLine(frame(1, 1, 5, "老山公交场站-北京站口东", "11622200,3990800;11500,-100", "东行", "bbkfhaaa,afhhagaa", "12"));
		assertEquals(Arrays.asList("老山公交场站-北京站口东", "11622200,3990800;11500,-100", "东行"),
				Arrays.asList(b.getDetail(), b.getLineLatlon(), b.getTurnDetail()));
		assertEquals(12, b.getLevel());
		// The first field holds the steps separated by commas. The second holds one path piece per
		// segment separated by @, each an absolute point followed by relative steps. The third
		// names each ride as line@from,to, with ; between rides.
		RouteObject r = DataAnalysis.getTransferDetail(frame(1, 1, 5,
				"步行到天安门东站,乘坐1路坐2站,在西单路口东换乘52路坐3站,在北京西站下车,步行到终点",
				"11639750,3990870;450,-70@11640200,3990800;-1200,0;-1600,-50@11637400,3990750;-1800,-50;-3400,-1220@11632200,3989480;-30,0",
				"&q=1路@天安门东,西单路口东;52路@西单路口东,北京西站&ct=北京市", "bbkfhaaa,afhhagaa", "13"), "天安门", "北京西站");
		List<SegInfo> segs = r.getSegInfos();
		int[] actions = new int[segs.size()];
		for (int i = 0; i < actions.length; i++) {
			actions[i] = segs.get(i).getAction();
		}
		// Seven segments: a start (4) and an end (5) around the five comma-separated steps of the
		// text.
		assertArrayEquals(new int[] { 4, 1, 0, 0, 3, 1, 5 }, actions);
		assertEquals("乘坐1路坐2站", segs.get(2).getInfo());
		// Each relative step adds to the previous point: 11640200 − 1200 = 11639000, then 11639000
		// − 1600 = 11637400 and 3990800 − 50 = 3990750.
		assertEquals(Arrays.asList(new Point(11640200, 3990800), new Point(11639000, 3990800), new Point(11637400, 3990750)),
				segs.get(2).getPath());
		// A segment's action point is the first point of its path.
		assertEquals(new Point(11640200, 3990800), segs.get(2).getActPoint());
		// The end point is the last path point after its step: 11632200 − 30 = 11632170.
		assertEquals(new Point(11632170, 3989480), segs.get(6).getActPoint());
		// Line, boarding stop and alighting stop of each ride in order, taken from the third
		// field.
		assertEquals(Arrays.asList("1路", "天安门东", "西单路口东", "52路", "西单路口东", "北京西站"), r.getmRedPOIs());
		assertEquals(13, r.getMZoomLevel());
	}

	@Test
	public void geocodeCommentAndInfoTypeParsers() {
		// This reply has no total and no 0_0: its second number, 15, is the field count, followed
		// by 15 names and one row of 15 values.
		InverseGecodeObject g = DataAnalysis.getInverseGeocode("|$#|1|15|a|b|c|d|e|f|g|h|i|j|k|l|m|n|o|北京市|北京市|东城区|东|120|0|东城区|北京市|天安门|东长安街|bbkfhlma,afhhagma|东长安街|北|30|1|#$|");
		// Fields are read by position: 0 province, 1 city, 2 area, 3 POI direction, 4 distance, 8
		// POI name, 9 its address, 11 road name, 12 road direction, 13 road distance, 14 road
		// level.
		assertEquals(Arrays.asList("北京市", "北京市", "东城区", "东", "天安门", "东长安街", "东长安街", "北", "1"), Arrays.asList(g.getProvince(),
				g.getCity(), g.getArea(), g.getPoiDirection(), g.getPoiName(), g.getPoiAddress(), g.getRoadName(), g.getRoadDirection(), g.getRoadLevel()));
		assertEquals(120, g.getDistance());
		assertEquals(30, g.getRoadDistance());
		// The add-comment reply has its own layout with no total: three names and one row of
		// state, cent state and cent count.
		CommentObject c = DataAnalysis.addComment("|$#|1|0_0|3|state|cent|count|1|1|25|#$|");
		assertEquals(Arrays.asList(1, 1, 25), Arrays.asList(c.getCommentState(), c.getCentState(), c.getCentCount()));
		// Two rows of five: name, user id, cent, content and time in milliseconds. The header's
		// total, 7, becomes each comment's count.
		List<CommentObject> cl = DataAnalysis.getCommentList(frame(2, 7, 5, "张三", "u1", "4.5", "干净", "1317427200000", "李四", "u2", "3", "一般", "1317513600000"));
		assertEquals(Arrays.asList("张三", "u1", "干净", "李四"), Arrays.asList(cl.get(0).getUsername(), cl.get(0).getUid(), cl.get(0).getContent(), cl.get(1).getUsername()));
		assertEquals(4.5f, cl.get(0).getPoiCent(), 0);
		assertEquals(1317513600000L, cl.get(1).getTime());
		assertEquals(7, cl.get(1).getCount());
		c = DataAnalysis.getCommentByNid(frame(1, 1, 2, "4.5", "12"));
		assertEquals(4.5f, c.getPoiCent(), 0);
		assertEquals(12, c.getCount());
		// Children come from the second field, with @ between children and a comma between name
		// and code.
		InfoTypeObject it = DataAnalysis.getInfoTypeList(frame(1, 1, 3, "美食", "中餐,1010@快餐,1020", "1")).get(0);
		assertEquals(Arrays.asList("美食", "1", "快餐", "1020"), Arrays.asList(it.getTypeName(), it.getExpandFlag(),
				it.getChildren().get(1).getTypeName(), it.getChildren().get(1).getTypeCode()));
		// Rows of two become a map from the first field to the second.
		assertEquals("烤鸭", DataAnalysis.getCommonPoiKeyword(frame(2, 2, 2, "北京", "烤鸭", "上海", "小笼包")).get("北京"));
	}

	private static ByteBuffer le(int size) {
		// All numbers in the driving reply are little-endian.
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	/**
	 * A route segment: length, distance, dis / 10, a zero long, four single bytes (msg, heading,
	 * 0, turn), another zero long, the two names each after a length byte, then the point count,
	 * the first point and one signed byte per delta.
	 */
	private static byte[] segment(int dis, int msg, int heading, int turn, String road, String next, int lon, int lat, int... deltas)
			throws Exception {
		byte[] r = road.getBytes("UTF-8"), n = next.getBytes("UTF-8");
		// 42 fixed bytes are 2 + 4 + 4 + 8 + 4 + 8 + 1 + 1 + 2 + 4 + 4, to which the two names and
		// one byte per delta are added.
		ByteBuffer b = le(42 + r.length + n.length + deltas.length);
		// The leading short is the length of the rest of the segment (capacity − 2). The point
		// count is the first point plus one per delta pair, so four deltas give three points.
		b.putShort((short) (b.capacity() - 2)).putInt(dis).putInt(dis / 10).putLong(0).put((byte) msg).put((byte) heading).put((byte) 0)
				.put((byte) turn).putLong(0).put((byte) r.length).put(r).put((byte) n.length).put(n)
				.putShort((short) (deltas.length / 2 + 1)).putInt(lon).putInt(lat);
		for (int d : deltas) {
			b.put((byte) d);
		}
		return b.array();
	}

	@Test
	public void drivingRouteReplyIsParsed() throws Exception {
		// Deltas 10,0 then 5,-3 from the start point.
		byte[] s1 = segment(1000, 0, 2, 2, "东长安街", "王府井大街", 11639750, 3990870, 10, 0, 5, -3);
		byte[] s2 = segment(345, 3, 0, 0, "王府井大街", "", 11641000, 3991000);
		// A 37-byte header, then the two segments back to back.
		ByteBuffer b = le(37 + s1.length + s2.length);
		// Absolute puts into the header: 10 at offset 7, distance 12345 at 10, time 900 at 14, a
		// point at 26 and 30, zoom 12 at 34, and the segment count 2 at 35. All other header bytes
		// stay zero.
		b.put(7, (byte) 10).putInt(10, 12345).putInt(14, 900).putInt(26, 3990700).putInt(30, 11640000).put(34, (byte) 12).putShort(35, (short) 2);
		b.position(37);
		b.put(s1).put(s2);
		RouteObject r = HttpGetResult.getDriverResult(b.array(), "天安门", "王府井", LAT, LON, 3991000, 11641000, 0);
		// The distance comes back divided by 1000: 12345 gives 12.345.
		assertEquals(12.345, r.getDis(), 1e-9);
		assertEquals(900, r.getTime());
		// The header's zoom byte, 12, is expected back as 11.
		assertEquals(11, r.getMZoomLevel());
		assertEquals(11640000, r.getMLon());
		List<SegInfo> segs = r.getSegInfos();
		// Four segments: the start name, one per route segment, and the end name. In the text, a
		// distance of 1000 shows as 1 and one of 345 as 345.
		assertEquals(Arrays.asList("天安门", "沿东长安街向东行驶1请右转进入王府井大街", "行驶345到达目的地", "王府井"),
				Arrays.asList(segs.get(0).getInfo(), segs.get(1).getInfo(), segs.get(2).getInfo(), segs.get(3).getInfo()));
		assertEquals(Arrays.asList(4, 5), Arrays.asList(segs.get(0).getAction(), segs.get(3).getAction()));
		// Each delta byte counts ten units. 11639750 + 10×10 = 11639850 at 3990870 + 0; then +
		// 5×10 = 11639900 and 3990870 − 3×10 = 3990840, the last point of the first segment.
		assertEquals(new Point(11639900, 3990840), segs.get(1).getActPoint());
		// The line path joins the segments' points in order: three from the first segment and the
		// single start point of the second.
		assertEquals(Arrays.asList(new Point(11639750, 3990870), new Point(11639850, 3990870), new Point(11639900, 3990840),
				new Point(11641000, 3991000)), r.getLinePath());
		assertEquals(Arrays.asList("东长安街", "王府井大街"), r.getmRedPOIs());
	}
}
