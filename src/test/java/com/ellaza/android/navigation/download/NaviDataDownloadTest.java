/*
 * Drives the map-data download screen under Robolectric against a locally started web server. Each
 * test opens the screen, either from the function list or through the disclaimer when data is
 * missing. It reads the list back as text rows, clicks row buttons and answers dialogs, then
 * checks files under the data folder and the entry flags that DownLoadManager keeps.
 * DownLoadManager's lists and several ResultContainer and Configs flags are static, so setUp and
 * tearDown clear or restore them around every test, and downloads are stopped before the lists go.
 * Downloads run on their own threads, so waitFor polls a condition while idling the main looper,
 * letting their posted updates reach the screen.
 */
package com.ellaza.android.navigation.download;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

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
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.navigation.BehindLicence;
import com.ellaza.android.navigation.Configs;
import com.ellaza.android.navigation.DisclaimerActivity;
import com.ellaza.android.navigation.R;
import com.ellaza.android.navigation.ResultContainer;
import com.ellaza.android.navigation.SoftFunctionActivity;
import com.ellaza.android.navigation.StandInRelay;
import com.ellaza.stub.WebServerStandIn;

/** Map-data download against the web server stand-in's catalogue. */
@RunWith(RobolectricTestRunner.class)
public class NaviDataDownloadTest {
	/**
	 * Fetched directly by served() so the downloaded beijing.dat can be compared byte for byte
	 * with what the server sends.
	 */
	private static final String BEIJING_DAT = "http://data.example/map/navigation/2010winter/data/beijing/beijing.dat";
	private Application app;
	/**
	 * The data path as it was before the test; tearDown writes it back into the static
	 * Configs.MAPBAR_DATA_PATH, which a test may have changed.
	 */
	private String dataPath;
	private ListView list;
	/**
	 * Set only by the tests that need one; tearDown closes it when it is non-null.
	 */
	private StandInRelay relay;

	/**
	 * The server is started once for the class, before any screen asks for the catalogue, and
	 * stopped after the last test.
	 */
	@BeforeClass
	public static void startServer() throws IOException {
		WebServerStandIn.start();
	}

	@AfterClass
	public static void stopServer() {
		WebServerStandIn.stop();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		dataPath = Configs.MAPBAR_DATA_PATH;
		BehindLicence.enter(app);
		// Registers StatFs figures for the data folder: 1 << 20 = 1,048,576 blocks in all, with 1
		// << 19 = 524,288 free and available. Any StatFs query the screen makes on that path sees
		// these values.
		ShadowStatFs.registerStats(Configs.MAPBAR_DATA_PATH, 1 << 20, 1 << 19, 1 << 19);
		// The manager's lists are static and outlive each test, so they are nulled here as well as
		// in tearDown; no list from an earlier test carries over.
		clearLists();
	}

	@After
	public void tearDown() throws Exception {
		// Stops the download threads before the lists they update are cleared below.
		DownLoadManager.stopAllDownload();
		if (relay != null) {
			relay.close();
		}
		clearLists();
		// Each static flag a test may set is put back, so every test starts from the same state
		// whatever order the tests run in.
		DownLoadManager.setmNaviActivity(null);
		ResultContainer.bNaviRunning = false;
		ResultContainer.isLicenseAvail = false;
		ResultContainer.isOpenDataDownload = false;
		ResultContainer.licenseCode = 0;
		Configs.PROCESS_IS_KILL = false;
		Configs.MAPBAR_DATA_PATH = dataPath;
	}

	private static void clearLists() {
		DownLoadManager.setmServerList(null);
		DownLoadManager.setmLocalList(null);
	}

	/** The screen as the function list opens it (FROM_WHERE 97), once its list is shown. */
	private NaviDataDownload openFromFunctionList() throws Exception {
		// setup() runs the activity through create, start and resume, so the list view exists
		// before the click.
		SoftFunctionActivity f = Robolectric.buildActivity(SoftFunctionActivity.class).setup().get();
		// Row 1 of the function list starts the download screen. The started intent is read back
		// below, not launched by Robolectric.
		shadowOf((ListView) f.findViewById(R.id.lv_function_list)).performItemClick(1);
		return open(shadowOf(f).getNextStartedActivity());
	}

	private NaviDataDownload open(Intent intent) throws Exception {
		// Fails early if the intent is for some other screen.
		assertEquals(NaviDataDownload.class.getName(), intent.getComponent().getClassName());
		NaviDataDownload a = Robolectric.buildActivity(NaviDataDownload.class, intent).setup().get();
		list = (ListView) a.findViewById(R.id.lv_rsf_list);
		// The adapter is set only once the catalogue has arrived, so the screen is polled until it
		// appears.
		waitFor(() -> list.getAdapter() != null);
		return a;
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		// At most 200 rounds of 50 ms, about 10 s. Each round idles the main looper so results
		// that background threads post there run before the next check.
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails if the condition still does not hold after the last round; the final idle runs
		// anything the last update posted.
		assertTrue(done.call());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The rows as shown: a header, or "name (size) button". */
	private List<String> rows() {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A fresh view is built for each position, with no view to reuse, so the text reflects
			// the adapter's current data.
			View v = list.getAdapter().getView(i, null, list);
			Button b = (Button) v.findViewById(R.id.btn_action);
			String s = text(v, R.id.text1);
			// Header rows have no action button and give just their title. Entry rows give name,
			// size text and button label, e.g. 北京市 (6.0KB) 下载.
			l.add(b == null ? s : s + " " + text(v, R.id.text2) + " " + b.getText());
		}
		return l;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private void click(String name) {
		shadowOf(Looper.getMainLooper()).idle();
		// Child views exist only after the list is populated, so this comes before the search.
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			// Only rows with a button are matched, so a header with the same text is never
			// clicked; the first matching row wins.
			if (v.findViewById(R.id.btn_action) != null && name.equals(text(v, R.id.text1))) {
				v.findViewById(R.id.btn_action).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("no row " + name);
	}

	private static DataObject entry(String name) {
		for (DataObject o : DownLoadManager.getmLocalList()) {
			if (name.equals(o.getProvinceName())) {
				return o;
			}
		}
		// Null when the name is not in the local list; a waitFor lambda calling a getter on it
		// would then throw.
		return null;
	}

	private static AlertDialog answer(int button) {
		// Always acts on the most recent dialog, so it must be called right after the click that
		// opens it; the dialog is returned for reading its message.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return d;
	}

	private static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	private static byte[] served(String url) throws IOException {
		// Opens a separate connection to the server, outside the screen's download code, to get
		// the reference bytes.
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		in.transferTo(o);
		in.close();
		return o.toByteArray();
	}

	private String s(int id) {
		return app.getString(id);
	}

	@Test
	public void listsTheServedCatalogueAndBackReturnsToTheFunctionList() throws Exception {
		NaviDataDownload a = openFromFunctionList();
		// The list starts with the header for data still to download. Entries follow in the served
		// order, each with its size and a download button.
		assertEquals(Arrays.asList(s(R.string.rsf_more_download_data), "基础资源 (25.4MB) 下载", "北京市 (6.0KB) 下载",
				"河北省 (6.0KB) 下载", "上海市 (4.0KB) 下载"), rows());
		// Back, on a screen opened from the function list, starts that list again and finishes
		// this screen.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(SoftFunctionActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void downloadsAnEntryIntoTheDataFolderAndDeletesIt() throws Exception {
		openFromFunctionList();
		click("北京市");
		// The download runs on another thread; the entry's flag turns to FLAG_DOWNLOADED once its
		// files are written.
		waitFor(() -> entry("北京市").getFlag() == DataObject.FLAG_DOWNLOADED);
		File dir = new File(Configs.MAPBAR_DATA_PATH, "cn/beijing");
		assertArrayEquals(served(BEIJING_DAT), Files.readAllBytes(new File(dir, "beijing.dat").toPath()));
		// The entry's second file, beijing_poi.dat, is expected at 2048 bytes.
		assertEquals(2048, new File(dir, "beijing_poi.dat").length());
		// A finished entry moves under its own header at the top of the list, and its button now
		// reads 删除.
		assertEquals(Arrays.asList(s(R.string.rsf_finished_download_data), "北京市 (6.0KB) 删除", s(R.string.rsf_more_download_data),
				"基础资源 (25.4MB) 下载", "河北省 (6.0KB) 下载", "上海市 (4.0KB) 下载"), rows());

		click("北京市");
		// Clicking a finished entry asks to delete it; the positive answer removes its whole
		// folder.
		assertEquals("确定删除北京市的数据吗？", message(answer(DialogInterface.BUTTON_POSITIVE)));
		assertFalse(dir.exists());
		// After deletion the entry returns to the to-download group, but at its end after 上海市
		// rather than in its served place.
		assertEquals(Arrays.asList(s(R.string.rsf_more_download_data), "基础资源 (25.4MB) 下载", "河北省 (6.0KB) 下载",
				"上海市 (4.0KB) 下载", "北京市 (6.0KB) 下载"), rows());
	}

	@Test
	public void pausedDownloadResumesWithRange() throws Exception {
		openFromFunctionList();
		relay = new StandInRelay(1, 1000);
		click("北京市");
		File f = new File(Configs.MAPBAR_DATA_PATH, "cn/beijing/beijing.dat");
		// Waits for the first 1000 bytes. The row then shows 0.9KB: 1000 / 1024 = 0.976 is cut to
		// one decimal, not rounded up.
		waitFor(() -> f.length() == 1000);
		// The thread of the first attempt is kept so it can be joined once the relay lets it go.
		Thread paused = entry("北京市").getThread();
		assertEquals("北京市 (0.9KB / 6.0KB) 取消", rows().get(1));
		// Clicking a downloading entry pauses it at once and asks whether to cancel. The negative
		// answer keeps the entry, and it then downloads to the end.
		click("北京市");
		assertEquals(DataObject.FLAG_PAUSE, entry("北京市").getFlag());
		assertEquals("确定取消下载北京市吗？", message(answer(DialogInterface.BUTTON_NEGATIVE)));
		waitFor(() -> entry("北京市").getFlag() == DataObject.FLAG_DOWNLOADED);
		// Released only after the entry is complete, so the paused thread can end; join waits up
		// to 5 s for it.
		relay.release.countDown();
		paused.join(5000);
		// Counts the range header in the recorded requests, matched without regard to case: n
		// matches split the text into n + 1 pieces. Exactly one request resumed from byte 1000.
		assertEquals(1, relay.requests().split("(?i)range: bytes=1000-").length - 1);
		// The resumed file must equal the served one byte for byte, so nothing was written twice
		// or skipped where the two parts meet.
		assertArrayEquals(served(BEIJING_DAT), Files.readAllBytes(f.toPath()));
		assertEquals(2048, new File(f.getParentFile(), "beijing_poi.dat").length());
		assertEquals("北京市 (6.0KB) 删除", rows().get(1));
	}

	@Test
	public void atMostThreeAtOnceAndACancelledPartialOneIsDeleted() throws Exception {
		openFromFunctionList();
		relay = new StandInRelay(4, 100);
		click("北京市");
		click("河北省");
		click("上海市");
		// Three entries are started; 100 bytes of shanghai.dat on disk shows that the third has
		// begun.
		waitFor(() -> new File(Configs.MAPBAR_DATA_PATH, "cn/shanghai/shanghai.dat").length() == 100);
		click("基础资源");
		// A fourth click beyond three running downloads only queues: a toast says so and the entry
		// is FLAG_WAITING.
		assertEquals("最多下载任务数为3个,基础资源下载处于等待中", ShadowToast.getTextOfLatestToast());
		assertEquals(DataObject.FLAG_WAITING, entry("基础资源").getFlag());
		// Threads are collected now, while the entries still hold them, so each can be joined at
		// the end.
		List<Thread> threads = new ArrayList<Thread>();
		for (DataObject o : DownLoadManager.getmLocalList()) {
			if (o.getThread() != null) {
				threads.add(o.getThread());
			}
		}

		click("北京市");
		// The positive answer cancels 北京市, and its slot goes to the waiting entry, which turns
		// FLAG_DOWNLOADING.
		assertEquals("确定取消下载北京市吗？", message(answer(DialogInterface.BUTTON_POSITIVE)));
		assertEquals(DataObject.FLAG_DOWNLOADING, entry("基础资源").getFlag());
		threads.add(entry("基础资源").getThread());
		// The cancelled 北京市 moves to the end of the to-download group with a download button. The
		// running three sit under the finished header, each showing 0.0KB progress.
		assertEquals(Arrays.asList(s(R.string.rsf_finished_download_data), "河北省 (0.0KB / 6.0KB) 取消", "上海市 (0.0KB / 4.0KB) 取消",
				"基础资源 (0.0KB / 25.4MB) 取消", s(R.string.rsf_more_download_data), "北京市 (6.0KB) 下载"), rows());
		// Stops all downloads before the relay is released, then joins each thread for up to 5 s.
		DownLoadManager.stopAllDownload();
		relay.release.countDown();
		for (Thread t : threads) {
			t.join(5000);
		}
		// The folder of the partly downloaded, cancelled entry has been deleted.
		assertFalse(new File(Configs.MAPBAR_DATA_PATH, "cn/beijing").exists());
	}

	@Test
	public void baseResourcesAreUnzippedIntoTheDataFolder() throws Exception {
		openFromFunctionList();
		click("基础资源");
		File packet = new File(Configs.MAPBAR_DATA_PATH, "packet.dat");
		// Done when the result dialog shows and packet.dat exists in the data folder.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && packet.exists());
		assertTrue(packet.length() > 0);
		AlertDialog d = answer(DialogInterface.BUTTON_POSITIVE);
		// The dialog lists the success message as its first item.
		assertEquals(s(R.string.map_layout_rsf_alert_download_all_success), shadowOf(d).getItems()[0]);
		// The downloaded archive is removed once it has been unpacked.
		assertFalse(new File(Configs.MAPBAR_DATA_PATH, "mapbar.zip").exists());
	}

	@Test
	public void startWithoutDataOpensTheDownloadWhenAllowedAndBackAsksToQuit() throws Exception {
		// Navigation not running, data download allowed and first entry recorded, with GPS listed
		// as an allowed location provider, is the state in which the disclaimer offers the
		// download.
		ResultContainer.bNaviRunning = false;
		ResultContainer.isOpenDataDownload = true;
		ResultContainer.setFirstEnterNavi(app);
		Settings.System.putString(app.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "gps");
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		DisclaimerActivity d = Robolectric.buildActivity(DisclaimerActivity.class, launcher).setup().get();
		// Advances the main looper by one second so the disclaimer's delayed work runs.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		// 105 is the licence code expected when data is missing; the dialog's positive button then
		// offers the download.
		assertEquals(105, ResultContainer.licenseCode);
		assertEquals(s(R.string.dis_download_data), ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText());
		answer(DialogInterface.BUTTON_POSITIVE);
		Intent next = shadowOf(d).getNextStartedActivity();
		// Opened this way, the screen gets FROM_WHERE 0 instead of the function list's value.
		assertEquals(0, next.getIntExtra("FROM_WHERE", -1));
		NaviDataDownload a = open(next);
		// One header plus the four served entries.
		assertEquals(5, rows().size());

		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back here asks to quit instead of returning. Confirming finishes the screen and clears
		// the server list.
		assertEquals(s(R.string.dialog_message26), message(answer(DialogInterface.BUTTON_POSITIVE)));
		assertTrue(a.isFinishing());
		assertNull(DownLoadManager.getmServerList());
	}
}
