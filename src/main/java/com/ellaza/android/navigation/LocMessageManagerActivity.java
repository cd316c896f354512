/*
 * Shows one message list as multiple-choice rows and deletes the checked records after a
 * confirmation. The type extra picks the list at creation, the list view keeps the check marks,
 * and deletion maps checked positions back to message ids by index. Afterwards, or on Back, it
 * reopens the MMS inbox or the message list according to FROM_WHERE.
 */
package com.ellaza.android.navigation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.sms.LocationMessage;
import com.ellaza.sms.LocationSmsUtil;

import java.io.File;

/**
 * 批量删除某一类型（0收件箱 1发件箱 2彩信）的位置消息
 */
public class LocMessageManagerActivity extends MSubActivity {
	private static final String TAG = "LocMessageManagerActivity";
	private static final int MENU_SELECTALL = 0;
	private static final int MENU_DELETE = 1;
	private ListView lv_function_list;
	private LocationMessage[] messages;
	/**
	 * Selects the query: 2 for received MMS, 1 for sent messages, anything else for received
	 * messages.
	 */
	private int type = 0;
	/**
	 * Only 47 sends Back to the MMS inbox; a missing extra reads as 0 and leads to the message
	 * list.
	 */
	private int fromWhere = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		setContentView(R.layout.layer_function);
		setTitle(R.string.loc_message_delete);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			type = extras.getInt("type");
			fromWhere = extras.getInt("FROM_WHERE");
		}
		lv_function_list = (ListView) findViewById(R.id.lv_function_list);
		lv_function_list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		messages = type == 2 ? LocationSmsUtil.queryAllInLocMms(this) : type == 1 ? LocationSmsUtil
				.queryAllSendLocSms(this) : LocationSmsUtil.queryAllInLocSms(this);
		if (messages == null) {
			messages = new LocationMessage[0];
		}
		String[] rows = new String[messages.length];
		for (int i = 0; i < messages.length; i++) {
			LocationMessage m = messages[i];
			// Each row is the contact name, or the number when no name is stored, then two spaces
			// and the formatted time.
			rows[i] = (m.name != null && m.name.length() > 0 ? m.name : m.num) + "  "
					+ Utils.getTime(m.date);
		}
		lv_function_list.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, rows));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean r = super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_SELECTALL, 0, R.string.menu_text_selectall);
		menu.add(0, MENU_DELETE, 0, R.string.loc_message_delete).setIcon(R.drawable.me_toolbar_del);
		return r;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_SELECTALL) {
			for (int i = 0; i < messages.length; i++) {
				lv_function_list.setItemChecked(i, true);
			}
		} else if (item.getItemId() == MENU_DELETE) {
			deleteAlert();
		}
		return super.onOptionsItemSelected(item);
	}

	private void deleteAlert() {
		// Makes two passes over the checked positions: the first counts them to size ids, the
		// second fills it. For example, rows 1 and 3 checked give ids {messages[1].id,
		// messages[3].id}.
		SparseBooleanArray checked = lv_function_list.getCheckedItemPositions();
		int n = 0;
		for (int i = 0; i < messages.length; i++) {
			if (checked.get(i)) {
				n++;
			}
		}
		// With nothing checked, only a toast shows and no dialog opens.
		if (n == 0) {
			Toast.makeText(this, R.string.toast_text_select, 2000).show();
			return;
		}
		final int[] ids = new int[n];
		n = 0;
		for (int i = 0; i < messages.length; i++) {
			if (checked.get(i)) {
				ids[n++] = messages[i].id;
			}
		}
		new AlertDialog.Builder(this).setMessage(R.string.dialog_message21)
				.setPositiveButton(R.string.button_text_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Attachment files are removed before the records while their paths in
						// other are still in memory; ids is final, so the listener sees the
						// selection taken when the dialog opened.
						for (LocationMessage m : messages) {
							for (int id : ids) {
								// 彩信附件随记录删除
								if (m.id == id && m.other != null && m.other.length() > 0) {
									new File(m.other).delete();
								}
							}
						}
						LocationSmsUtil.deleteSmsByIDS(LocMessageManagerActivity.this, ids);
						backActivity();
					}
				}).setNegativeButton(R.string.button_text_cancel, null).show();
	}

	private void backActivity() {
		Intent intent = new Intent();
		intent.setClass(this, fromWhere == 47 ? LocMMSInboxActivity.class : LocMessageActivity.class);
		startActivity(intent);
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
