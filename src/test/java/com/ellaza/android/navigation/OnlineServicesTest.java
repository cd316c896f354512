/*
 * Checks the online screens against WebServerStandIn, which is started once for the whole class:
 * gold service, hotel search and browse, coupons, the service web page with its JavaScript bridge,
 * and search suggestions. Helpers from Screens start screens, read list rows as strings, click
 * rows, wait for asynchronous loads with await, and follow Back to the screen it opens. The chosen
 * place reaches the next screen through ResultContainer.mPOIObject. tearDown resets that field and
 * destroys ResultContainer's shared state and the GridManager singleton, so cached lists and grids
 * do not carry into the next test.
 */
package com.ellaza.android.navigation;

import static com.ellaza.android.navigation.Screens.await;
import static com.ellaza.android.navigation.Screens.back;
import static com.ellaza.android.navigation.Screens.click;
import static com.ellaza.android.navigation.Screens.clickAndWait;
import static com.ellaza.android.navigation.Screens.cls;
import static com.ellaza.android.navigation.Screens.content;
import static com.ellaza.android.navigation.Screens.list;
import static com.ellaza.android.navigation.Screens.rows;
import static com.ellaza.android.navigation.Screens.start;
import static com.ellaza.android.navigation.Screens.tabs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.navigation.datamodel.DataAnalysis;
import com.ellaza.android.navigation.service.MapbarJavaScript;
import com.ellaza.android.navigation.service.ServiceWebActivity;
import com.ellaza.android.navigation.service.SuggestionProviderConfigs;
import com.ellaza.android.navigation.service.SuggestionProviderUtil;
import com.ellaza.map.GridManager;
import com.ellaza.stub.WebServerStandIn;

/** Gold service, hotels, coupons, web services, search suggestions, against the web server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnlineServicesTest {
	private Application app;

	@BeforeClass
	public static void server() throws Exception {
		// One server serves every test in the class and is stopped after the last one.
		WebServerStandIn.start();
	}

	@AfterClass
	public static void stopServer() {
		WebServerStandIn.stop();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		BehindLicence.enter(app);
		ResultContainer.alertNet = false;
	}

	@After
	public void tearDown() {
		// ResultContainer and GridManager are process-wide, so both are destroyed after each test.
		ResultContainer.destroyAll();
		ResultContainer.alertNet = true;
		ResultContainer.mPOIObject = null;
		GridManager.getInstance(app).destroy();
	}

	/** opens the city dialog of a screen (its field's click) and picks a city from the stand-in's list */
	private static void chooseCity(Activity a, int field, String city) throws Exception {
		a.findViewById(field).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The city list sits inside the dialog's decor view, and click selects the row with this
		// text.
		click(a, list(d.getWindow().getDecorView()), city);
		// The city choice posts its work to the main looper, which is run here.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void goldServiceCityListDetailAndGoThere() throws Exception {
		Activity gold = start(OnlineGoldServiceActivity.class, new Intent().putExtra("FROM_WHERE", 83));
		assertEquals("[1. 北京饭店, 2. 金牌汽车维修中心(朝阳店), 3. 星级洗车(东城店)]", rows(gold).toString());
		chooseCity(gold, R.id.tv_online_msearch_city, "上海市");
		assertEquals("上海市", ((EditText) gold.findViewById(R.id.tv_online_msearch_city)).getText().toString());
		// A new city reloads the list asynchronously, so the test waits until the first row
		// changes.
		await(() -> rows(gold).get(0).equals("1. 和平饭店"));
		assertEquals("[1. 和平饭店, 2. 金牌汽车服务中心(浦东)]", rows(gold).toString());
		// The chosen city is saved in default shared preferences under goldCityListLastUsed.
		assertEquals("上海市", PreferenceManager.getDefaultSharedPreferences(app).getString(OnlineCityList.goldCityListLastUsed, null));

		// clickAndWait returns the intent the row starts once its detail has loaded.
		Intent detail = clickAndWait(gold, "2. 金牌汽车服务中心(浦东)");
		assertEquals("DetailAddressActivity", cls(detail));
		assertEquals(13, detail.getIntExtra("FROM_WHERE", 0));
		Activity d = start(DetailAddressActivity.class, detail);
		assertEquals("金牌汽车服务中心(浦东)", ((TextView) d.findViewById(R.id.tv_detail_name)).getText().toString());
		d.findViewById(R.id.btn_detail_call).performClick();
		assertEquals("tel:021-58880000", shadowOf(d).getNextStartedActivity().getDataString());
		d.findViewById(R.id.btn_detail_setdecs).performClick();
		// Setting the destination starts the map with ACTION_FLAG 1 and leaves the place in
		// ResultContainer, at longitude 12152000, that is 121.52 degrees.
		assertEquals(1, shadowOf(d).getNextStartedActivity().getIntExtra("ACTION_FLAG", 0));
		assertEquals(12152000, ResultContainer.mPOIObject.getLon());
		assertEquals("OnlineGoldServiceActivity", cls(back(start(DetailAddressActivity.class, new Intent()))));
		// This start has no extras, yet Back still carries 83, the FROM_WHERE of the first start.
		Intent more = back(start(OnlineGoldServiceActivity.class, new Intent()));
		assertEquals("MoreActivity", cls(more));
		assertEquals(83, more.getIntExtra("CURRENT_ITEM", 0));
	}

	@Test
	public void hotelSearchAndBrowseTabs() throws Exception {
		TabHost host = start(OnlineHotelBookActivity.class, new Intent().putExtra("FROM_WHERE", 84).putExtra("CURRENT_ITEM", 60)).getTabHost();
		// CURRENT_ITEM 60 makes tab 1 the current tab.
		assertEquals(1, host.getCurrentTab());
		List<TabHost.TabSpec> tabs = tabs(start(OnlineHotelBookActivity.class, new Intent()));
		// content gives the intent of the search tab, which is started as its own screen.
		Activity search = start(OnlineHotelSearchActivity.class, content(tabs.get(0)));
		((EditText) search.findViewById(R.id.et_hotel_search_text)).setText("饭店");
		search.findViewById(R.id.btn_hotel_search_go).performClick();
		assertEquals("[1. 北京饭店]", rows(search).toString());
		Intent detail = click(search, "1. 北京饭店");
		assertEquals("DetailAddressActivity", cls(detail));
		assertEquals("010-65137766", ResultContainer.mPOIObject.getPhone());
		// Back from a hotel's detail goes to the tab host with CURRENT_ITEM 59.
		Intent toTab = back(start(DetailAddressActivity.class, detail));
		assertEquals("OnlineHotelBookActivity", cls(toTab));
		assertEquals(59, toTab.getIntExtra("CURRENT_ITEM", 0));

		Activity browse = start(OnlineHotelBrowseActivity.class, content(tabs.get(1)));
		// Browse rows show the name and the address on two lines.
		assertEquals("[1. 北京饭店\n东城区东长安街33号, 2. 国贸大酒店\n朝阳区建国门外大街1号]", rows(browse).toString());
		chooseCity(browse, R.id.et_hotel_browse_city, "上海市");
		await(() -> rows(browse).get(0).startsWith("1. 和平饭店"));
		assertEquals("[1. 和平饭店\n黄浦区南京东路20号]", rows(browse).toString());
		assertEquals(60, click(browse, "1. 和平饭店\n黄浦区南京东路20号").getIntExtra("FROM_WHERE", 0));
		assertEquals("MoreActivity", cls(back(start(OnlineHotelBrowseActivity.class, new Intent()))));
	}

	@Test
	public void couponsCityTypeListDetailSettingsAndGridCoupons() throws Exception {
		Activity c = start(CouponActivity.class, new Intent());
		assertEquals("[北京市, 上海市]", rows(c).toString());
		click(c, "北京市");
		// The list drills down from city to type to coupons, and Back climbs one level at a time.
		assertEquals("[餐饮, 购物, 汽车]", rows(c).toString());
		click(c, "餐饮");
		await(() -> rows(c).get(0).startsWith("1."));
		assertEquals("[1.全聚德(前门店), 2.东来顺(王府井店)]", rows(c).toString());
		Intent detail = clickAndWait(c, "2.东来顺(王府井店)");
		assertEquals("DetailActivity", cls(detail));
		assertEquals("涮肉满100减20", ResultContainer.mPOIObject.couponTitle);
		assertEquals(11641000, ResultContainer.mPOIObject.getLon());
		Activity d = start(DetailActivity.class, detail);
		assertEquals(android.view.View.VISIBLE, d.findViewById(R.id.btn_detail_coupon).getVisibility());
		assertEquals("CouponActivity", cls(back(d)));
		// A new CouponActivity reopens at the last level shown, the coupon list.
		Activity c2 = start(CouponActivity.class, new Intent());
		assertEquals("[1.全聚德(前门店), 2.东来顺(王府井店)]", rows(c2).toString());
		// Two Backs climb from coupons to types to cities, and a third leaves the screen for
		// FunctionActivity.
		back(c2);
		back(c2);
		assertEquals("[北京市, 上海市]", rows(c2).toString());
		assertEquals("FunctionActivity", cls(back(c2)));

		// the coupon settings (menu of the coupon screen) go to the map's coupon layer
		shadowOf(c2).clickMenuItem(R.id.coupon_menu_set);
		Intent set = shadowOf(c2).getNextStartedActivity();
		assertEquals("CouponManagerActivity", cls(set));
		PreferenceActivity m = start(CouponManagerActivity.class, set);
		ListPreference type = (ListPreference) m.findPreference("coupon_prompt_type");
		// The first entry's label comes from resources, and the other three are coupon types.
		assertEquals("[全部, 餐饮, 购物, 汽车]".replace("全部", m.getString(R.string.preference_coupon_prompt_type_1)),
				java.util.Arrays.toString(type.getEntries()));
		type.setValue("购物");
		((ListPreference) m.findPreference("coupon_prompt_range")).setValue("2000");
		((CheckBoxPreference) m.findPreference("coupon_prompt_toggle")).setChecked(true);

		// coupons near the car: the first look asks the stand-in for the grids (tp=17_7), the next one has them
		final GridManager grids = GridManager.getInstance(app);
		final Point car = new Point(11640000, 3991000);
		// The first call finds no grids and starts fetching them, so it returns null, and await
		// polls until they have arrived.
		assertNull(grids.getRoundCoupons(car, 0));
		await(() -> grids.getRoundCoupons(car, 0) != null);
		Vector<POIObject> near = grids.getRoundCoupons(car, 0);
		assertEquals(1, near.size());
		assertEquals("王府井百货大楼", near.get(0).getName());
		assertEquals("购物满300减50", near.get(0).couponTitle);
		// heading east, the coupon to the north-east is ahead and gets the tip
		assertTrue(near.get(0).isShowTip);
	}

	@Test
	public void serviceWebPageAndItsJavaScriptBridge() throws Exception {
		// The controller is kept so the screen can be paused and resumed later.
		ActivityController<ServiceWebActivity> ctl = Robolectric.buildActivity(ServiceWebActivity.class,
				new Intent().putExtra("FROM_WHERE", 1)).setup();
		ServiceWebActivity web = ctl.get();
		WebView wv = (WebView) web.findViewById(R.id.wv_myWebView);
		String page = shadowOf(wv).getLastLoadedUrl();
		// The page is the service home with query parameters; the check passes page as the message
		// so a failure shows the actual URL.
		assertTrue(page, page.startsWith("http://life.ellaza.com/1_2_1/0_0/nav?at="));
		// Robolectric's WebView loads nothing, so the page-start callback is fired by hand to give
		// the bridge the page.
		shadowOf(wv).getWebViewClient().onPageStarted(wv, page, null);
		// The bridge is registered on the WebView under the name mapbar.
		final MapbarJavaScript js = (MapbarJavaScript) shadowOf(wv).getJavascriptInterface("mapbar");

		// the page asks where the car is: the inverse geocoder's server is hidden, so it answers with no place
		js.getPosition();
		await(() -> shadowOf(wv).getLastLoadedUrl().startsWith("javascript:"));
		// The answer is a javascript: URL calling setposition with a null place name.
		assertEquals("javascript:setposition('null" + web.getString(R.string.map_layout_search_autoruntextview_near) + "',',','null')",
				shadowOf(wv).getLastLoadedUrl());
		// another city: the page reloads with it when the screen comes back
		js.setCity("上海市");
		// The pause and resume reload the page with &c= and the UTF-8 encoded city appended.
		ctl.pause().resume();
		assertEquals(page + "&c=" + com.ellaza.android.navigation.download.StringUtil.encodeUTF8("上海市"), shadowOf(wv).getLastLoadedUrl());
		js.call("021-61386888");
		assertEquals("tel:021-61386888", shadowOf(web).getNextStartedActivity().getDataString());
		// Back goes to the page's own back when it asks for it
		js.setUseAndroidGoBack(1);
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("javascript:KEYCODE_GOBACK()", shadowOf(wv).getLastLoadedUrl());
		// useAndroidGoBack is static, so it is put back to 0 so that later Backs act normally.
		MapbarJavaScript.useAndroidGoBack = 0;
		// a place of the page set as destination reaches the map
		js.setDestination("和平饭店", DataAnalysis.getEncryptNum(12149000) + "," + DataAnalysis.getEncryptNum(3124030));
		Intent map = shadowOf(web).getNextStartedActivity();
		assertEquals("MMapActivity", cls(map));
		assertEquals(1, map.getIntExtra("ACTION_FLAG", 0));
		assertEquals(12149000, ResultContainer.mPOIObject.getLon());
		assertEquals(3124030, ResultContainer.mPOIObject.getLat());
		js.goBack();
		// goBack posts its work to the main looper, and that work starts the map.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("MMapActivity", cls(shadowOf(web).getNextStartedActivity()));
	}

	@Test
	public void suggestionProviderStoresAndReturnsRecentQueries() {
		int kw = SuggestionProviderConfigs.SUGGESTION_TYPE_SEARCH_KEYWORD;
		SuggestionProviderUtil.insertSuggestion(app, "天安门", kw, "");
		SuggestionProviderUtil.insertSuggestion(app, "王府井", kw, "");
		// The round-search entry is kept apart from keyword entries, so it never shows in the
		// keyword lists below.
		SuggestionProviderUtil.insertSuggestion(app, "北京站", SuggestionProviderConfigs.SUGGESTION_TYPE_SEARCH_ROUND, "");
		assertEquals("[王府井, 天安门]", SuggestionProviderUtil.getAlls(app, null, kw).toString());
		// Inserting an existing query moves it to the front without adding a copy.
		SuggestionProviderUtil.insertSuggestion(app, "天安门", kw, "");
		assertEquals("[天安门, 王府井]", SuggestionProviderUtil.getAlls(app, null, kw).toString());
		// A filter matches anywhere in the query, so 井 keeps only 王府井.
		assertEquals("[王府井]", SuggestionProviderUtil.getAlls(app, "井", kw).toString());
		SuggestionProviderUtil.deleteSuggestion(app, "王府井", kw, "");
		assertEquals("[天安门]", SuggestionProviderUtil.getAlls(app, null, kw).toString());
	}
}
