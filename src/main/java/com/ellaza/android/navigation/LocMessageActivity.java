/*
 * Lists location messages from either the inbox or the sent box and opens one on tap. Which box is
 * shown lives in a static field, so it survives this page being finished and restarted from the
 * show, delete or MMS pages. The options menu switches box, jumps to the MMS inbox, or hands the
 * current box type to the batch-delete page. Back returns to search or the map, depending on the
 * recorded origin.
 */
package com.ellaza.android.navigation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.sms.LocationMessage;
import com.ellaza.sms.LocationSmsUtil;

/**
 * 位置短信：收件箱/发件箱列表，打开一条，删除，进入彩信收件箱
 */
public class LocMessageActivity extends MSubActivity implements AdapterView.OnItemClickListener {
	private static final String TAG = "LocMessageActivity";
	private static final int MENU_INBOX = 0;
	private static final int MENU_OUTBOX = 1;
	private static final int MENU_MMS = 2;
	private static final int MENU_DELETE = 3;
	/** 当前显示的箱：0收件箱 1发件箱（即短信类型） */
	private static int box = 0;
	private ListView lv_function_list;
	/**
	 * Messages currently shown; rows map to it by index, and it is never null after load.
	 */
	private LocationMessage[] messages;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		setContentView(R.layout.layer_function);
		Bundle extras = getIntent().getExtras();
		// Only an entry with a nonzero FROM_WHERE resets to the inbox; returns from child pages
		// carry no origin and keep the last box.
		if (extras != null && extras.getInt("FROM_WHERE") != 0) {
			ResultContainer.loc_message_from_where = extras.getInt("FROM_WHERE");
			box = 0;
		}
		lv_function_list = (ListView) findViewById(R.id.lv_function_list);
		lv_function_list.setOnItemClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		load();
	}

	private void load() {
		setTitle(box == 0 ? R.string.loc_message_inbox : R.string.loc_message_outbox);
		// Box 0 queries received messages and box 1 sent ones; a null result becomes an empty
		// array so the adapter and the delete check can use it.
		messages = box == 0 ? LocationSmsUtil.queryAllInLocSms(this) : LocationSmsUtil
				.queryAllSendLocSms(this);
		if (messages == null) {
			messages = new LocationMessage[0];
		}
		lv_function_list.setAdapter(new MessageAdapter(this, messages));
		if (messages.length == 0) {
			Toast.makeText(this, box == 0 ? R.string.loc_message_inbox_is_empty
					: R.string.loc_message_outbox_is_empty, 2000).show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, LocMessageShowActivity.class);
		// Only the message id is passed; the show page loads the record itself.
		intent.putExtra("id", messages[position].id);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean r = super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_INBOX, 0, R.string.loc_message_inbox);
		menu.add(0, MENU_OUTBOX, 0, R.string.loc_message_outbox);
		menu.add(0, MENU_MMS, 0, R.string.loc_mms_inbox);
		menu.add(0, MENU_DELETE, 0, R.string.loc_message_delete).setIcon(R.drawable.me_toolbar_del);
		return r;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_INBOX:
		case MENU_OUTBOX:
			box = item.getItemId() == MENU_INBOX ? 0 : 1;
			load();
			break;
		case MENU_MMS:
			startActivity(new Intent(this, LocMMSInboxActivity.class));
			finish();
			break;
		case MENU_DELETE:
			// The delete page opens only when the current box has messages; its type extra is the
			// box value, 0 or 1.
			if (messages.length > 0) {
				Intent intent = new Intent(this, LocMessageManagerActivity.class);
				intent.putExtra("type", box);
				startActivity(intent);
				finish();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			// Origin 5 returns to the search page at item 5; anything else, including -1, opens
			// the map.
			if (ResultContainer.loc_message_from_where == 5) {
				intent.setClass(this, SearchActivity.class);
				intent.putExtra("CURRENT_ITEM", 5);
			} else {
				intent.setClass(this, MMapActivity.class);
			}
			startActivity(intent);
			// Reset to -1 so a later entry that sets no origin falls back to the map.
			ResultContainer.loc_message_from_where = -1;
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 一行：联系人名（无则号码）、时间；收到的未读(状态0/2)加粗
	 */
	static class MessageAdapter extends BaseAdapter {
		private Context mContext;
		private LocationMessage[] mMessages;

		MessageAdapter(Context context, LocationMessage[] messages) {
			mContext = context;
			mMessages = messages;
		}

		public int getCount() {
			return mMessages.length;
		}

		public Object getItem(int position) {
			return mMessages[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on each call and convertView is not reused, so styling from an
			// earlier row never carries over.
			View item = LayoutInflater.from(mContext).inflate(R.layout.qw_message_item, parent, false);
			TextView name = (TextView) item.findViewById(R.id.locMeg_name);
			TextView time = (TextView) item.findViewById(R.id.locMeg_time);
			ImageView statu = (ImageView) item.findViewById(R.id.locMeg_statu);
			LocationMessage message = mMessages[position];
			name.setText(message.name != null && message.name.length() > 0 ? message.name : message.num);
			time.setText(Utils.getTime(message.date));
			// Sent messages (type 1) keep the layout's default icon and font; other types get the
			// read or unread styling.
			if (message.type != 1) {
				boolean unread = message.state == 0 || message.state == 2;
				statu.setImageResource(unread ? R.drawable.ic_sms_reply : R.drawable.ic_sms_mark_as_read);
				name.setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);
				name.setTextColor(unread ? Color.BLACK : Color.GRAY);
			}
			return item;
		}
	}
}
