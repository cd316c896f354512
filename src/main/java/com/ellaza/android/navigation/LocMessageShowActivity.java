/*
 * Displays one location message with its sender or recipient, its time, and the place decoded into
 * a POI, and marks a received message as read. The message id comes from the intent or, when
 * absent, from the last id kept in a static field. The menu hands the POI to the map, detail or
 * SMS pages with origin 27, or deletes the message. Deletion and Back return to the message list.
 */
package com.ellaza.android.navigation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.POIObject;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.sms.LocationMessage;
import com.ellaza.sms.LocationSmsUtil;

/**
 * 一条位置短信：发件人/收件人、时间、地点；地图查看、设为目的地、详情、转发、删除
 */
public class LocMessageShowActivity extends MSubActivity {
	private static final String TAG = "LocMessageShowActivity";
	private static final int MENU_MAP = 0;
	private static final int MENU_DEST = 1;
	private static final int MENU_DETAIL = 2;
	private static final int MENU_FORWARD = 3;
	private static final int MENU_DELETE = 4;
	/** 从地图、发送页返回时无extras，沿用上次的消息 */
	private static int sId = -1;
	private LocationMessage message;
	private POIObject poi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		setContentView(R.layout.qw_loc_message_show);
		setTitle(R.string.title_view_message);
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("id")) {
			sId = extras.getInt("id");
		}
		// If no record comes back for the id, a toast shows and the page returns to the list
		// before any view is filled.
		message = LocationSmsUtil.querySmsByID(this, sId);
		if (message == null) {
			Toast.makeText(this, R.string.loc_message_load_by_id_fail, 2000).show();
			backActivity();
			return;
		}
		// Only received messages (type 0) whose state is not already 1 are updated, so reopening a
		// read message writes nothing.
		if (message.type == 0 && message.state != 1) {
			LocationSmsUtil.updateSmsState(this, message.id);
		}
		poi = LocationSmsUtil.getPOIFromMessage(message);
		// The header shows "name number" when a name is stored, otherwise just the number.
		String who = message.name != null && message.name.length() > 0 ? message.name + " "
				+ message.num : message.num;
		((TextView) findViewById(R.id.tv_locmegNum)).setText(who);
		((TextView) findViewById(R.id.tv_locmegDate)).setText(Utils.getTime(message.date));
		((TextView) findViewById(R.id.tv_location_name)).setText(Utils.formatStr(poi.getName()));
		((TextView) findViewById(R.id.tv_location_addr)).setText(Utils.formatStr(poi.getAddress()));
		((TextView) findViewById(R.id.tv_locmegContent)).setText(Utils.formatStr(poi.getPhone()));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean r = super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_MAP, 0, R.string.loc_message_2_map);
		menu.add(0, MENU_DEST, 0, R.string.loc_message_be_endPT);
		menu.add(0, MENU_DETAIL, 0, R.string.title_detail);
		menu.add(0, MENU_FORWARD, 0, R.string.loc_message_forward);
		menu.add(0, MENU_DELETE, 0, R.string.loc_message_delete).setIcon(R.drawable.me_toolbar_del);
		return r;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_MAP:
		case MENU_DEST:
			// Both items open the map with origin 27; view mode is 3 and set-as-destination is 1.
			UsefulAddrManagerActivity.toMap(this, poi, 27, item.getItemId() == MENU_MAP ? 3 : 1);
			break;
		case MENU_DETAIL: {
			ResultContainer.mPOIObject = poi;
			Intent intent = new Intent(this, DetailAddressActivity.class);
			intent.putExtra("FROM_WHERE", 27);
			startActivity(intent);
			finish();
		}
			break;
		case MENU_FORWARD: {
			// Same handoff as forwarding a favorite: the POI goes through ResultContainer and
			// origin 27 is passed with the intent.
			ResultContainer.destroy(24);
			ResultContainer.mPOIObject = poi;
			Intent intent = new Intent(this, SendSMSActivity.class);
			intent.putExtra("FROM_WHERE", 27);
			startActivity(intent);
			finish();
		}
			break;
		case MENU_DELETE:
			new AlertDialog.Builder(this).setMessage(R.string.dialog_message21)
					.setPositiveButton(R.string.button_text_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Deletes by the loaded message's id, then returns to the list, which
							// reloads its box on resume.
							LocationSmsUtil.deleteSmsByID(LocMessageShowActivity.this, message.id);
							backActivity();
						}
					}).setNegativeButton(R.string.button_text_cancel, null).show();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void backActivity() {
		// The list opens without FROM_WHERE, so it keeps its current box and origin.
		startActivity(new Intent(this, LocMessageActivity.class));
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
