/*
 * Runs the app's location-message features end to end under Robolectric: picking a contact and
 * sending a place by SMS, receiving it back through the SMS_RECEIVED broadcast, and the message
 * lists. It also covers MMS photo messages from the server, place photos, contact postal
 * addresses, intents reaching the running app and the attention service. A content provider on the
 * contacts authority serves two fixed contacts, and pdu() builds incoming messages.
 * ShadowSmsManager records what is sent, so a test can fire its SENT intent with a chosen result.
 * Screens are started one after another from the intents the previous one recorded, and start()
 * keeps their controllers so tearDown can destroy them and reset the shared static state.
 */
package com.ellaza.sms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.GpsInfo;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.navigation.*;
import com.ellaza.android.navigation.download.DataObject;
import com.ellaza.android.navigation.download.DownLoadObject;
import com.ellaza.android.navigation.download.DownloadThreads;
import com.ellaza.stub.WebServerStandIn;

/** Location messages by SMS and MMS, place photos, contacts, the attention service. */
@RunWith(RobolectricTestRunner.class)
public class LocationMessagesTest {
	/** The phone's contacts (authority com.android.contacts): name, number, city, street; postal rows by index. */
	public static class Contacts extends ContentProvider {
		/**
		 * 李四 has no city or street, so only 张三 has a postal address.
		 */
		static final String[][] ROWS = { { "张三", "13800138000", "北京", "王府井大街255号" }, { "李四", "13911112222", "", "" } };

		public boolean onCreate() { return true; }

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// A URI ending in phones serves names and numbers under display_name and data1. Any
			// other URI is read as a postal row whose last segment is the row index, with street
			// and city under data4 and data7, the platform's contacts column names for these
			// fields.
			boolean phones = "phones".equals(uri.getLastPathSegment());
			MatrixCursor c = new MatrixCursor(phones ? new String[] { "display_name", "data1" } : new String[] { "data4", "data7" });
			for (int i = 0; i < ROWS.length; i++) {
				// With selection args only the contact whose number equals the first arg is
				// returned; without them, every contact.
				if (phones && (args == null || args[0].equals(ROWS[i][1]))) {
					c.addRow(new Object[] { ROWS[i][0], ROWS[i][1] });
				} else if (!phones && uri.getLastPathSegment().equals(String.valueOf(i))) {
					c.addRow(new Object[] { ROWS[i][3], ROWS[i][2] });
				}
			}
			return c;
		}

		/**
		 * The provider only reads; its write methods change nothing.
		 */
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	private static final int LON = 11641070, LAT = 3991440; // 王府井百货大楼
	private Application app;
	private MapbarJNI jni;
	/**
	 * Every controller from start(), plus the maps a test builds itself, so tearDown can destroy
	 * those still alive.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@BeforeClass
	public static void server() throws Exception {
		WebServerStandIn.start();
	}

	@AfterClass
	public static void stopServer() {
		WebServerStandIn.stop();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The returned engine object is used to encode expected SMS texts and to read the map
		// cursor.
		jni = BehindLicence.enter(app);
		// Registers Contacts on the platform contacts authority so the screens' contact queries
		// reach it.
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		// Robolectric has no ISms service, which SmsManager.getDefault() asks for its subscription
		// (divideMessage): the phone's default SMS subscription is 1 here.
		ReflectionHelpers.setField(SmsManager.getDefault(), "mSubId", 1);
		((ShadowSmsManager) Shadow.extract(SmsManager.getDefault())).clearLastSentMultipartTextMessageParams();
		// Gives every data source plain media info, so a MediaPlayer set up by a screen accepts
		// it.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
	}

	@After
	public void tearDown() {
		for (ActivityController<?> k : screens) {
			// Screens already destroyed by start() are skipped.
			if (!k.get().isDestroyed()) k.pause().stop().destroy();
		}
		// Puts the default SmsManager's subscription back to the platform default.
		ReflectionHelpers.setField(SmsManager.getDefault(), "mSubId", SubscriptionManager.DEFAULT_SUBSCRIPTION_ID);
		ResultContainer.destroy(24);
		// Static place and contact-search fields, the GPS flag and the image manager are shared by
		// the screens and would otherwise leak into the next test.
		ResultContainer.mPOIObject = null;
		ResultContainer.detail_edit_poi = null;
		ResultContainer.contacts_searchCityName = null;
		ResultContainer.contacts_searchAddress = null;
		GpsInfo.mConnected = false;
		MiniImageManager.deactivate();
	}

	private static void idle(long ms) {
		// Runs the main-looper work due within the given time, advancing its clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Starts a screen; finished ones are destroyed first, as Android does. */
	private <T extends Activity> T start(Class<T> c, Intent i) {
		for (ActivityController<?> k : screens) {
			// Destroys the screens that finished, as the platform would once the next one is up,
			// so their onDestroy runs before the new screen starts.
			if (k.get().isFinishing() && !k.get().isDestroyed()) k.pause().stop().destroy();
		}
		ActivityController<T> k = Robolectric.buildActivity(c, i).setup();
		screens.add(k);
		// 300 ms lets delayed work posted by the new screen run.
		idle(300);
		return k.get();
	}

	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits (up to 10 s) for a background request that posts back to the main looper. */
	private static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
		// Up to 200 rounds of 50 ms. On timeout it returns quietly, and the caller's checks then
		// fail.
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
			idle(50);
		}
	}

	private static String dialogMessage() {
		// String.valueOf turns a missing message into the text null instead of throwing.
		return String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
	}

	private static void ok() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
	}

	/**
	 * The place every send test uses; its navigation point equals its own point.
	 */
	private static POIObject place() {
		POIObject p = new POIObject();
		p.setName("王府井百货大楼");
		p.setAddress("王府井大街255号");
		p.setType(0);
		p.setLon(LON);
		p.setLat(LAT);
		p.setNaviLon(LON);
		p.setNaviLat(LAT);
		return p;
	}

	/** SendSMSActivity as the favourite manager opens it (FROM_WHERE 7, the place in mPOIObject). */
	private SendSMSActivity sendSms() {
		// The shared place is reset before this one is put into mPOIObject for the screen to read.
		ResultContainer.destroy(24);
		ResultContainer.mPOIObject = place();
		return start(SendSMSActivity.class, new Intent(app, SendSMSActivity.class).putExtra("FROM_WHERE", 7));
	}

	private static ShadowSmsManager.TextMultipartParams lastSms() {
		// Null until a multipart text is sent, since setUp cleared the last one.
		return ((ShadowSmsManager) Shadow.extract(SmsManager.getDefault())).getLastSentMultipartTextMessageParams();
	}

	/** A GSM SMS-DELIVER PDU, UCS-2, from +86<num>. */
	static byte[] pdu(String num, String body) throws Exception {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		String d = "86" + num;
		// No service centre (length 0), first octet 0x04 for a deliver, then the sender's length
		// in digits and 0x91 for an international number.
		o.write(new byte[] { 0x00, 0x04, (byte) d.length(), (byte) 0x91 });
		// Digits are packed two per byte, low nibble first, with an odd count padded by F. For
		// 13800138000, d = 8613800138000 (13 digits, the length byte), written as 68 31 08 10 83
		// 00 F0.
		if (d.length() % 2 == 1) d += "F";
		for (int i = 0; i < d.length(); i += 2) {
			o.write(Integer.parseInt("" + d.charAt(i + 1) + d.charAt(i), 16));
		}
		// Protocol id 0, data coding 0x08 for UCS-2, then a seven-byte timestamp.
		o.write(new byte[] { 0x00, 0x08, 0x11, 0x10, 0x20, 0x01, 0x00, 0x00, 0x23 });
		byte[] ud = body.getBytes("UTF-16BE");
		// The user-data length is the byte count of the UTF-16BE body; write(int) keeps only its
		// low byte.
		o.write(ud.length);
		o.write(ud);
		return o.toByteArray();
	}

	private void receive(String num, String body) throws Exception {
		// Sent as an ordered broadcast, so receivers run in priority order.
		app.sendOrderedBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus",
				new Object[] { pdu(num, body) }), null);
		idle(100);
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void placeSentBySmsComesBackAsAStoredMessage() throws Exception {
		// opened with no place at all, the contact picker still opens
		SendSMSActivity none = start(SendSMSActivity.class, new Intent(app, SendSMSActivity.class));
		// Even without a place, the recipient button opens ContactSearchActivity.
		none.findViewById(R.id.btn_sendsms_editor_recipient).performClick();
		assertEquals(ContactSearchActivity.class.getName(), next(none).getComponent().getClassName());
		// the number is picked from the contacts
		SendSMSActivity s = sendSms();
		assertEquals("王府井百货大楼", text(s, R.id.send_sms_editor_name));
		s.findViewById(R.id.btn_sendsms_editor_recipient).performClick();
		ContactSearchActivity cs = start(ContactSearchActivity.class, next(s));
		ListView cl = (ListView) cs.findViewById(R.id.lv_contactor_list);
		// With no selection args the provider returns both contacts.
		assertEquals(2, cl.getAdapter().getCount());
		// Row 0 is 张三; the select menu item returns to the sender with that number filled in.
		cl.performItemClick(null, 0, 0);
		shadowOf(cs).clickMenuItem(R.id.contactor_list_menu_select);
		s = start(SendSMSActivity.class, next(cs));
		assertEquals("13800138000", text(s, R.id.et_sendsms_editor_recipient));

		// sent as one SMS with the engine's text, stored as sent once SENT reports OK
		shadowOf(s).clickMenuItem(R.id.send_sms_editor_menu_send);
		ShadowSmsManager.TextMultipartParams sms = lastSms();
		// The expected text comes from the engine itself: the place's name and address, each
		// followed by a backslash.
		String body = jni.encodeSMSContent(LON, LAT, 0, null, "王府井百货大楼\\王府井大街255号\\", null, "");
		assertEquals("13800138000", sms.getDestinationAddress());
		assertEquals(1, sms.getParts().size());
		assertEquals(body, sms.getParts().get(0));
		// Firing the recorded SENT intent with RESULT_OK is how the screen learns the send
		// succeeded. It then shows the success dialog and stores the message with state 1.
		sms.getSentIntents().get(0).send(app, Activity.RESULT_OK, null);
		idle(100);
		assertEquals(app.getString(R.string.loc_message_sending_success), dialogMessage());
		LocationMessage[] out = LocationSmsUtil.queryAllSendLocSms(app);
		assertEquals(1, out.length);
		// The stored name is looked up from the number through Contacts.
		assertEquals("13800138000||张三||" + body, out[0].num + "||" + out[0].name + "||" + out[0].content);
		assertEquals(1, out[0].state);

		// the same text received back: stored (unread, from the contact) and notified, and handed on
		// to the apps that may read SMS themselves, and to no other
		final List<String> heard = new ArrayList<String>();
		// Two packages ask for RECEIVE_SMS, but only the one ending in map has it granted. Each
		// registers for MAPBAR_SMS_SERVICE_NAVI under its own package context.
		for (final String pkg : new String[] { "com.example.map", "com.example.other" }) {
			android.content.pm.PackageInfo pi = new android.content.pm.PackageInfo();
			pi.packageName = pkg;
			pi.requestedPermissions = new String[] { android.Manifest.permission.RECEIVE_SMS };
			pi.requestedPermissionsFlags = new int[] { pkg.endsWith("map") ? android.content.pm.PackageInfo.REQUESTED_PERMISSION_GRANTED : 0 };
			shadowOf(app.getPackageManager()).installPackage(pi);
			app.createPackageContext(pkg, 0).registerReceiver(new android.content.BroadcastReceiver() {
				public void onReceive(Context c, Intent i) {
					heard.add(pkg);
				}
			}, new android.content.IntentFilter(SMSReceiver.MAPBAR_SMS_SERVICE_NAVI));
		}
		receive("13800138000", body);
		// Only the package holding the permission is handed the message.
		assertEquals(java.util.Arrays.asList("com.example.map"), heard);
		LocationMessage[] in = LocationSmsUtil.queryAllInLocSms(app);
		assertEquals(1, in.length);
		assertEquals("13800138000||张三||" + body, in[0].num + "||" + in[0].name + "||" + in[0].content);
		assertEquals(0, in[0].type);
		// A received message is stored with type 0 and state 2; the state becomes 1 once the
		// message is shown below.
		assertEquals(2, in[0].state);
		assertEquals(1, notifications().size());
		// The notification's tap intent opens DisclaimerActivity with the sms extra set.
		Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
		assertEquals(DisclaimerActivity.class.getName(), tap.getComponent().getClassName());
		assertTrue(tap.getBooleanExtra("sms", false));
		POIObject got = LocationSmsUtil.getPOIFromMessage(in[0]);
		// The place decoded from the stored text matches what was sent.
		assertEquals(LON + "," + LAT + " 王府井百货大楼", got.getLon() + "," + got.getLat() + " " + got.getName());

		// the message list as the notification's way opens it: the message, its place on the map
		LocMessageActivity list = start(LocMessageActivity.class, new Intent(app, LocMessageActivity.class).putExtra("FROM_WHERE", 1));
		// Row 0 is the received message; clicking it opens its show screen.
		ListView ml = (ListView) list.findViewById(R.id.lv_function_list);
		assertEquals(1, ml.getAdapter().getCount());
		ml.performItemClick(null, 0, 0);
		LocMessageShowActivity show = start(LocMessageShowActivity.class, next(list));
		assertEquals("王府井百货大楼", text(show, R.id.tv_location_name));
		assertEquals(1, LocationSmsUtil.querySmsByID(app, in[0].id).state);
		// Menu item 0 sends the map ACTION_FLAG 3, and the map built from that intent puts its
		// cursor on the place.
		shadowOf(show).clickMenuItem(0);
		Intent toMap = next(show);
		assertEquals(3, toMap.getIntExtra("ACTION_FLAG", 0));
		start(MMapActivity.class, toMap);
		assertEquals(new android.graphics.Point(LON, LAT), new android.graphics.Point(jni.getCursorPoint()));
	}

	@Test
	public void sendRefusesBadNumbersAndStoresAFailedSend() throws Exception {
		SendSMSActivity s = sendSms();
		EditText to = (EditText) s.findViewById(R.id.et_sendsms_editor_recipient);
		// Two digits are not a number: the no-address dialog shows.
		to.setText("12");
		shadowOf(s).clickMenuItem(R.id.send_sms_editor_menu_send);
		assertEquals(app.getString(R.string.loc_message_send_state_noadd), dialogMessage());
		ok();
		// Nine numbers are too many, so dialog_message40 shows. lastSms() is still null, so
		// neither attempt reached SmsManager.
		to.setText("13911112221,13911112222,13911112223,13911112224,13911112225,13911112226,13911112227,13911112228,13911112229");
		shadowOf(s).clickMenuItem(R.id.send_sms_editor_menu_send);
		assertEquals(app.getString(R.string.dialog_message40), dialogMessage());
		ok();
		assertNull(lastSms());

		to.setText("13911112222"); // typed; the network refuses it
		shadowOf(s).clickMenuItem(R.id.send_sms_editor_menu_send);
		// RESULT_ERROR_GENERIC_FAILURE is 1, so the failure dialog ends in (1), and the message is
		// stored with state 0.
		lastSms().getSentIntents().get(0).send(app, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
		idle(100);
		assertEquals(app.getString(R.string.loc_message_sending_fail) + "(1)", dialogMessage());
		LocationMessage[] out = LocationSmsUtil.queryAllSendLocSms(app);
		assertEquals(1, out.length);
		assertEquals("13911112222", out[0].num);
		assertEquals(0, out[0].state);

		// the editor that the map and the target page open to send a place (ACTION_FLAG 3) does the same
		start(DetailEditExActivity.class, new Intent(app, DetailEditExActivity.class).putExtra("FROM_WHERE", 1).putExtra("ACTION_FLAG", 3));
		// The edit screen was opened first with ACTION_FLAG 3, so the address editor started after
		// it sends a place.
		DetailEditAddressActivity ed = start(DetailEditAddressActivity.class, new Intent(app, DetailEditAddressActivity.class));
		to = (EditText) ed.findViewById(R.id.et_editor_recipient);
		// No digits at all is refused the same way.
		to.setText("--");
		shadowOf(ed).clickMenuItem(R.id.detail_edit_menu_sand);
		assertEquals(app.getString(R.string.loc_message_send_state_noadd), dialogMessage());
		ok();
		// The dashes are dropped before sending: 138-0013-8000 goes out as 13800138000.
		to.setText("138-0013-8000");
		shadowOf(ed).clickMenuItem(R.id.detail_edit_menu_sand);
		assertEquals("13800138000", lastSms().getDestinationAddress());
		lastSms().getSentIntents().get(0).send(app, Activity.RESULT_OK, null);
		idle(100);
		// After a successful send this editor goes on to the map.
		assertEquals(MMapActivity.class.getName(), next(ed).getComponent().getClassName());
		LocMessageActivity list = start(LocMessageActivity.class, new Intent(app, LocMessageActivity.class).putExtra("FROM_WHERE", 1));
		shadowOf(list).clickMenuItem(1); // the outbox: the contact's name, sent
		ListView ol = (ListView) list.findViewById(R.id.lv_function_list);
		// Both sends, the failed one and the sent one, are in the outbox. The first row is named
		// 张三 because its number is a contact's.
		assertEquals(2, ol.getAdapter().getCount());
		assertEquals("张三", ((TextView) ol.getAdapter().getView(0, null, ol).findViewById(R.id.locMeg_name)).getText().toString());
		// Index 0 is the later, successful send, with state 1.
		assertEquals(1, LocationSmsUtil.queryAllSendLocSms(app)[0].state);
	}

	@Test
	public void plainAndForgedSmsAreLeftAlone() throws Exception {
		// the phone's own inbox, which hears the SMS after this app, still gets both
		final List<Intent> inbox = new ArrayList<Intent>();
		android.content.IntentFilter f = new android.content.IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		// Priority -1 runs after the app's receiver in the ordered broadcast, so it shows whether
		// the app let the message through.
		f.setPriority(-1);
		app.registerReceiver(new android.content.BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				inbox.add(i);
			}
		}, f);
		receive("13911112222", "今晚一起吃饭");
		String body = jni.encodeSMSContent(LON, LAT, 0, null, "王府井百货大楼\\\\", null, "");
		// An encoded place whose text has been altered afterwards.
		receive("13911112222", body.replace("王府井", "西单"));
		// Neither message is stored or notified, and both still reach the lower-priority receiver.
		assertEquals(0, LocationSmsUtil.queryAllLocSms(app).length);
		assertEquals(0, notifications().size());
		assertEquals(2, inbox.size());
	}

	@Test
	public void messageListOpensDetailAndDeletes() throws Exception {
		receive("13911112222", jni.encodeSMSContent(LON, LAT, 0, null, "王府井百货大楼\\\\", null, ""));
		receive("13911112222", jni.encodeSMSContent(11639750, 3990850, 0, null, "天安门\\\\", null, ""));
		LocMessageActivity list = start(LocMessageActivity.class, new Intent(app, LocMessageActivity.class).putExtra("FROM_WHERE", 1));
		ListView ml = (ListView) list.findViewById(R.id.lv_function_list);
		assertEquals(2, ml.getAdapter().getCount());
		// Row 1 is opened, and menu item 2 of its show screen opens the target page.
		ml.performItemClick(null, 1, 1);
		LocMessageShowActivity show = start(LocMessageShowActivity.class, next(list));
		shadowOf(show).clickMenuItem(2); // its target page
		DetailAddressActivity d = start(DetailAddressActivity.class, next(show));
		assertEquals(text(show, R.id.tv_location_name), text(d, R.id.tv_detail_name));
		// Back from the target page leads back to a show screen with the same name.
		d.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null); // Back: the same message
		Intent back = next(d);
		assertEquals(LocMessageShowActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(text(show, R.id.tv_location_name), text(start(LocMessageShowActivity.class, back), R.id.tv_location_name));

		// Opened without FROM_WHERE this time.
		list = start(LocMessageActivity.class, new Intent(app, LocMessageActivity.class));
		shadowOf(list).clickMenuItem(3); // delete: all of the inbox
		LocMessageManagerActivity mg = start(LocMessageManagerActivity.class, next(list));
		// Menu items 0 and 1 of the manager, then the confirmation, empty the inbox.
		shadowOf(mg).clickMenuItem(0);
		shadowOf(mg).clickMenuItem(1);
		ok();
		list = start(LocMessageActivity.class, next(mg));
		assertEquals(0, ((ListView) list.findViewById(R.id.lv_function_list)).getAdapter().getCount());
		assertEquals(0, LocationSmsUtil.queryAllLocSms(app).length);
	}

	@Test
	public void mmsInboxShowsThePhotosFromTheServer() throws Exception {
		// A text carrying an MMS link; it is stored as an incoming MMS, not as a location SMS.
		receive("13911112222", "[图吧服务]http://wap.example/m1[MMMS]http://wireless.service.example/space/?ch=UTF-8&tp=15_2&id=m1");
		LocMMSInboxActivity inbox = start(LocMMSInboxActivity.class, new Intent(app, LocMMSInboxActivity.class));
		ListView l = (ListView) inbox.findViewById(R.id.lv_function_list);
		assertEquals(1, l.getAdapter().getCount());
		l.performItemClick(null, 0, 0);
		final LocMMSShowActivity show = start(LocMMSShowActivity.class, next(inbox));
		final GridView g = (GridView) show.findViewById(R.id.gv_sendphoto_selected_grid);
		// The photos load in the background; await gives them up to 10 s.
		await(() -> g.getAdapter() != null);
		assertEquals(2, g.getAdapter().getCount());
		assertEquals("我在天安门,照片里是附近的地方", text(show, R.id.et_photo_content));
		LocationMessage m = LocationSmsUtil.queryAllInLocMms(app)[0];
		// Viewing sets the state to 1, and its other field names a file that now exists.
		assertEquals(1, m.state);
		assertTrue(new File(m.other).isFile());

		g.performItemClick(null, 0, 0); // one photo, and its place on the map
		ViewPhotoActivity v = start(ViewPhotoActivity.class, next(show));
		// Menu item 0 of the photo view sends the map ACTION_FLAG 3 and puts the photo's own point
		// from the server, not the sender's, into mPOIObject.
		shadowOf(v).clickMenuItem(0);
		assertEquals(3, next(v).getIntExtra("ACTION_FLAG", 0));
		assertEquals(11639750, ResultContainer.mPOIObject.getLon());
		assertEquals(3990850, ResultContainer.mPOIObject.getLat());
	}

	@Test
	public void placePhotoTakenViewedAndAttached() throws Exception {
		// A GPS fix at the place, read from GpsInfo's static fields; the new photo's file name
		// starts with these coordinates.
		GpsInfo.mConnected = true;
		GpsInfo.mLongitude = LON;
		GpsInfo.mLatitude = LAT;
		LocationPhotoActivity lp = start(LocationPhotoActivity.class, new Intent(app, LocationPhotoActivity.class).putExtra("FROM_WHERE", 1));
		GridView g = (GridView) lp.findViewById(R.id.gv_photo_grid);
		int before = g.getAdapter().getCount();
		// Grid item 0 takes a photo.
		g.performItemClick(null, 0, 0); // take one
		CameraActivity cam = start(CameraActivity.class, next(lp));
		cam.findViewById(R.id.btn_ok).performClick();
		lp = start(LocationPhotoActivity.class, next(cam));
		g = (GridView) lp.findViewById(R.id.gv_photo_grid);
		// One more item after the camera's OK.
		assertEquals(before + 1, g.getAdapter().getCount());
		// Image 0 of MiniImageManager is the newest photo, shown at grid position 1.
		String photo = MiniImageManager.getMiniImage(0).getOrigImageName();
		assertTrue(new File(photo).getName().startsWith(LON + "_" + LAT + "_"));

		g.performItemClick(g.getAdapter().getView(1, null, g), 1, 1); // view it with its place
		Intent d = next(lp);
		assertEquals(DetailAddressActivity.class.getName(), d.getComponent().getClassName());
		// Clicking it opens its detail page, with the photo path and point put into mPOIObject.
		assertEquals(photo, ResultContainer.mPOIObject.getPhotoPath());
		assertEquals(LON, ResultContainer.mPOIObject.getLon());

		ResultContainer.mPOIObject = place(); // attach it to a place being edited (its photo tab)
		ResultContainer.detail_edit_poi = null;
		DetailEditPhotoActivity ed = start(DetailEditPhotoActivity.class, new Intent(app, DetailEditPhotoActivity.class));
		ed.findViewById(R.id.iv_photo).performClick();
		lp = start(LocationPhotoActivity.class, next(ed));
		g = (GridView) lp.findViewById(R.id.gv_photo_grid);
		// Opened from the photo tab, the same click attaches the photo to detail_edit_poi instead,
		// and the edit screen is asked for item 78.
		g.performItemClick(g.getAdapter().getView(1, null, g), 1, 1);
		assertEquals(photo, ResultContainer.detail_edit_poi.getPhotoPath());
		assertEquals(78, next(lp).getIntExtra("CURRENT_ITEM", 0));
	}

	@Test
	public void contactsSearchedByNameAndByPostalAddress() throws Exception {
		ContactSearchActivity cs = start(ContactSearchActivity.class, new Intent(app, ContactSearchActivity.class).putExtra("FROM_WHERE", 24));
		((EditText) cs.findViewById(R.id.et_contact_list_input)).setText("李");
		// Typing 李 filters the list down to 李四.
		ListView l = (ListView) cs.findViewById(R.id.lv_contactor_list);
		assertEquals(1, l.getAdapter().getCount());
		assertEquals("李四", ((TextView) l.getAdapter().getView(0, null, l).findViewById(R.id.locMeg_name)).getText());

		// a contact's postal address opened in the app: the start (action 5) opens the map with ACTION_FLAG 21
		OutCallActivity oc = start(OutCallActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.android.contacts/data/0")));
		// Postal row 0 is 张三's address; OutCallActivity forwards it to the disclaimer with
		// adaction 5.
		Intent di = next(oc);
		assertEquals(DisclaimerActivity.class.getName(), di.getComponent().getClassName());
		assertEquals(5, di.getIntExtra("adaction", 0));
		final MMapActivity m = start(MMapActivity.class, new Intent(app, MMapActivity.class).putExtra("ACTION_FLAG", 21));
		// Waits until the map's dialog is gone or was never shown.
		await(() -> m.dialog == null || !m.dialog.isShowing());
		idle(300);
		assertEquals(new android.graphics.Point(LON, LAT), new android.graphics.Point(jni.getCursorPoint()));
		// The contact's street becomes the place name.
		assertEquals("王府井大街255号", ResultContainer.mPOIObject.getName());
		assertEquals("王府井百货大楼", ResultContainer.mPOIObject.getAddress());
	}

	private ActivityManager.RunningTaskInfo task(String top) {
		// Only topActivity is set, which is all the task check needs here.
		ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
		t.topActivity = new ComponentName(app, top);
		return t;
	}

	@Test
	public void newIntentsToTheRunningAppOpenTheirScreen() throws Exception {
		// the app runs behind another one, its map on top of its task
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(
				java.util.Arrays.asList(task("org.other.Main"), task(MMapActivity.class.getName())));
		// Built directly rather than through start(), so it can receive newIntent; it is added to
		// screens for tearDown.
		ActivityController<MMapActivity> map = Robolectric.buildActivity(MMapActivity.class).setup();
		screens.add(map);
		// a location SMS: its notification's tap reaches the map, which opens the message list
		receive("13911112222", jni.encodeSMSContent(LON, LAT, 0, null, "王府井百货大楼\\", null, ""));
		// The notification's tap intent, delivered to the running map, finishes it and opens the
		// message list.
		map.newIntent(shadowOf(notifications().get(0).contentIntent).getSavedIntent());
		idle(300);
		assertTrue(map.get().isFinishing());
		LocMessageActivity list = start(LocMessageActivity.class, next(map.get()));
		assertEquals(1, ((ListView) list.findViewById(R.id.lv_function_list)).getAdapter().getCount());
		// a geo: link opened while the map shows: the map puts the cursor on its place
		map = Robolectric.buildActivity(MMapActivity.class).setup();
		screens.add(map);
		// The geo: degrees 39.91440 and 116.41070 are expected back as 3991440 and 11641070,
		// degrees × 100,000.
		OutCallActivity oc = start(OutCallActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:39.91440,116.41070,王府井")));
		map.newIntent(next(oc));
		idle(300);
		Intent to = next(map.get());
		// The map hands the place on with ACTION_FLAG 3, and a new map built from that intent
		// moves the cursor there.
		assertEquals(3, to.getIntExtra("ACTION_FLAG", 0));
		Robolectric.buildActivity(MMapActivity.class, to).setup();
		idle(300);
		assertEquals(new android.graphics.Point(LON, LAT), new android.graphics.Point(jni.getCursorPoint()));
	}

	@Test
	public void attentionServiceHearsAFinishedDownload() throws Exception {
		MMapActivity m = start(MMapActivity.class, new Intent(app, MMapActivity.class));
		// One download entry for 北京 holding a single file.
		DownLoadObject f = new DownLoadObject();
		f.setDownloadUrl("http://data.navi.example/base.zip");
		f.setDirPath(app.getFilesDir().getPath());
		f.setFileName("base.zip");
		DataObject o = new DataObject();
		o.setProvinceName("北京");
		o.setDownLoadList(new ArrayList<DownLoadObject>(java.util.Collections.singletonList(f)));
		// run() on the test thread, not start(), so the download is finished before the next line.
		new DownloadThreads(m, null, o).run();
		// A finished download starts SmsAttentionService.
		Intent si = shadowOf(app).getNextStartedService();
		assertEquals(SmsAttentionService.class.getName(), si.getComponent().getClassName());

		final int[] heard = { -1 };
		ServiceController<SmsAttentionService> sc = Robolectric.buildService(SmsAttentionService.class, si).create();
		// Binds through the AIDL stub and registers a callback that records the number it hears.
		ISmsAttentionService.Stub.asInterface(sc.get().onBind(si)).registerAttention(new ISmsAttention.Stub() {
			public void SmsAttention(int n) {
				heard[0] = n;
			}
		});
		// The start command reports 1 to the registered callback.
		sc.startCommand(0, 1);
		assertEquals(1, heard[0]);
		sc.destroy();
	}
}
