/*
 * Shows the inbox of location messages returned by LocationSmsUtil.queryAllInLocMms. onResume
 * queries again on each resume and binds a new adapter, or shows a toast when there are none.
 * Tapping a row opens LocMMSShowActivity with that message's id and closes the inbox. The options
 * menu's single item opens LocMessageManagerActivity only when messages exist. Back always returns
 * to LocationPhotoActivity.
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

public class LocMMSInboxActivity extends MSubActivity implements
		AdapterView.OnItemClickListener {

	private static String TAG = "LocMMSInboxActivity";
	public static int MAX_MESSAGE_COUNT = 20;
	private static int FIRST_ITEM = 0;

	ListView lv_function_list = null;
	/**
	 * Filled in onResume. Both the adapter and onItemClick use the list position as an index into
	 * this array, so row i always means messages[i].
	 */
	private LocationMessage[] messages = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_function);
		lv_function_list = (ListView) findViewById(R.id.lv_function_list);
		lv_function_list.setOnItemClickListener(this);
		setTitle(R.string.loc_mms_inbox);
	}

	@Override
	public void onResume() {
		DebugManager.println(TAG, "-------onResume------------");
		messages = null;
		// The query runs again on every resume, so name, date and read-state changes stored
		// elsewhere show up when the screen returns.
		messages = LocationSmsUtil.queryAllInLocMms(this);
		// When the result is null or empty, no adapter is bound in this call and only the toast
		// tells the user.
		if (messages == null || messages.length == 0) {
			Toast alert = Toast.makeText(this, R.string.loc_message_inbox_is_empty, 2000);
			alert.show();
		}else {
			lv_function_list.setAdapter(new MyListAdapter(this));
		}
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		DebugManager.println(TAG, "-------onStop------------");
	}

	public void onItemClick(AdapterView<?> l, View arg1, int position, long arg3) {
		// Only the id is passed on; LocMMSShowActivity loads the message itself with that id.
		LocationMessage locM = messages[position];
		Intent intent = new Intent();
		intent.setClass(this, LocMMSShowActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("id", locM.id);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean r = super.onCreateOptionsMenu(menu);
		menu.add(0, FIRST_ITEM, 0, R.string.loc_message_delete).setIcon(
				R.drawable.me_toolbar_del);
		return r;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean r = super.onOptionsItemSelected(item);
		// Only FIRST_ITEM is handled here; the superclass result is returned unchanged either way.
		if (item.getItemId() == FIRST_ITEM) {
			if (messages == null || messages.length == 0) {
				Toast toast = Toast.makeText(this, R.string.loc_message_inbox_is_empty, 2000);
				toast.show();
			}else {
				Intent intent = new Intent();
				intent.setClass(this, LocMessageManagerActivity.class);
				Bundle bundle = new Bundle();
				// Passes type 2 and FROM_WHERE 47 to the manager screen, which reads them on its
				// side.
				bundle.putInt("type", 2);
				bundle.putInt("FROM_WHERE", 47);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		}
		return r;
	}

	private class MyListAdapter extends BaseAdapter {

		Context mContext = null;

		public MyListAdapter(Context _context) {
			mContext = _context;
		}

		public int getCount() {
			// Reads the field at call time, so it counts whatever array onResume last stored.
			return messages.length;
		}

		public boolean areAllItemsEnabled() {
			return false;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call and ignores convertView, so rows are never
			// recycled.
			View item = LayoutInflater.from(mContext).inflate(
					R.layout.qw_message_item, parent, false);
			TextView name = (TextView) item.findViewById(R.id.locMeg_name);
			TextView time = (TextView) item.findViewById(R.id.locMeg_time);

			LocationMessage message = messages[position];
			if (message == null) {
				item = null;
			} else {
				// Shows the stored contact name when it is present and not empty; otherwise it
				// shows the sender number.
				if (message.name != null && !message.name.equals("")) {
					name.setText(message.name);
				} else {
					name.setText(message.num);
				}
				time.setText(Utils.getTime(messages[position].date));

				ImageView statu = (ImageView) item
						.findViewById(R.id.locMeg_statu);
				// states 0 and 2 are shown as unread, state 1 as read
				if (message.state == 0
						|| message.state == 2) {
					statu.setImageResource(R.drawable.ic_sms_reply);
					name.setTextColor(Color.BLACK);
					name.setTypeface(null, Typeface.BOLD);
					time.setTextColor(Color.BLACK);
					name.setTypeface(null, Typeface.BOLD);
				} else if (message.state == 1) {
					statu.setImageResource(R.drawable.ic_sms_mark_as_read);
					name.setTextColor(Color.GRAY);
					name.setTypeface(null, Typeface.NORMAL);
					time.setTextColor(Color.GRAY);
					name.setTypeface(null, Typeface.NORMAL);
				}
			}
			return item;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backActivity();
			bRet = true;
		} else {
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}

	/**
	 * The target is always LocationPhotoActivity, whichever screen opened the inbox.
	 */
	private void backActivity() {
		Intent intentMap = new Intent();
		intentMap.setClass(this, LocationPhotoActivity.class);
		startActivity(intentMap);
		finish();
	}
}
