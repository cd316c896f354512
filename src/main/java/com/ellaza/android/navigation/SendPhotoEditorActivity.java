/*
 * Lets the user pick up to three local thumbnails, enter a recipient number and text, and send
 * them as one zip by HTTP POST. images comes from MiniImageManager, and selects is a parallel flag
 * array indexed by grid position. selected() turns the flags into the chosen images in grid order,
 * for both the limit check and the send. send validates the number and photos, shows a progress
 * dialog and handles the reply on the UI thread. Leaving, by the back key or after success, goes
 * to a page chosen by fromWhere.
 */
package com.ellaza.android.navigation;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.NaviHttpHandler;

import java.util.Vector;

/**
 * 编辑并发送位置彩信：收件人、文字、从相册选最多3张照片，打包上传到彩信服务器
 */
public class SendPhotoEditorActivity extends MSubActivity implements AdapterView.OnItemClickListener {
	private static final String TAG = "SendPhotoEditorActivity";
	private static final int MAX_PHOTO = 3;
	private static final int MENU_SEND = 0;
	private EditText et_photo_contact;
	private EditText et_photo_content;
	private GridView gv_sendphoto_selected_grid;
	private Vector<MiniImage> images;
	/**
	 * Same length as images and indexed like the grid; sized once in onCreate.
	 */
	private boolean[] selects;
	private int fromWhere = 0;
	/**
	 * Recipient passed in by the caller, handed back when returning to LocMMSShowActivity.
	 */
	private String add = null;
	private ProgressDialog progress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		setContentView(R.layout.layer_sendphoto_editor);
		setTitle(R.string.title_send_photo);
		et_photo_contact = (EditText) findViewById(R.id.et_photo_contact);
		et_photo_content = (EditText) findViewById(R.id.et_photo_content);
		gv_sendphoto_selected_grid = (GridView) findViewById(R.id.gv_sendphoto_selected_grid);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			fromWhere = extras.getInt("FROM_WHERE");
			add = extras.getString("add");
			if (add != null) {
				et_photo_contact.setText(add);
			}
		}
		images = MiniImageManager.getAllMiniImages();
		if (images == null) {
			// A null image list becomes empty, so selects has length 0 and the grid shows nothing.
			images = new Vector<MiniImage>();
		}
		selects = new boolean[images.size()];
		gv_sendphoto_selected_grid.setAdapter(new PhotoAdapter());
		gv_sendphoto_selected_grid.setOnItemClickListener(this);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only adding a photo is limited. With 3 selected, tapping a fourth shows a toast, while
		// tapping a selected one still clears it.
		if (!selects[position] && selected().size() >= MAX_PHOTO) {
			Toast.makeText(this, R.string.loc_message_send_photo_is_enough, 2000).show();
			return;
		}
		// After the flag flips, the adapter is notified so the check icons redraw.
		selects[position] = !selects[position];
		((BaseAdapter) gv_sendphoto_selected_grid.getAdapter()).notifyDataSetChanged();
	}

	private Vector<MiniImage> selected() {
		Vector<MiniImage> v = new Vector<MiniImage>();
		for (int i = 0; i < selects.length; i++) {
			if (selects[i]) {
				v.addElement(images.elementAt(i));
			}
		}
		return v;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean r = super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_SEND, 0, R.string.menu_text_photo_send);
		return r;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_SEND) {
			send();
		}
		return super.onOptionsItemSelected(item);
	}

	private void send() {
		String num = et_photo_contact.getText().toString().trim();
		// Numbers shorter than 3 characters are rejected before availWholePhoneNum is asked.
		if (num.length() < 3 || !Utils.availWholePhoneNum(num)) {
			Toast.makeText(this, R.string.loc_message_send_state_noadd, 2000).show();
			return;
		}
		Vector<MiniImage> photos = selected();
		if (photos.isEmpty()) {
			Toast.makeText(this, R.string.loc_message_send_content_nophoto, 2000).show();
			return;
		}
		byte[] zip;
		try {
			// Any exception while building the zip ends the send with the failure toast and no
			// request.
			zip = LocationPictureManager.makeMMSZip(photos, et_photo_content.getText().toString());
		} catch (Exception e) {
			Toast.makeText(this, R.string.loc_mms_sending_fail, 2000).show();
			return;
		}
		progress = ProgressDialog.show(this, null, getString(R.string.loc_message_MMS_sending), true);
		NaviHttpHandler http = new NaviHttpHandler(this);
		http.setRequest(NaviHttpHandler.SEND_MMS_URL, HttpHandler.HttpRequestType.POST);
		// 收件人号码放在MapbarSpace头中，照片和文字为post数据
		http.setMapbarSapce(num);
		http.setPostData(zip);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			// Dialog and toast work is posted with runOnUiThread, so it runs on the UI thread
			// whatever thread delivers the reply. Success needs status 200 and non-null data; on
			// failure the page stays open with its selections.
			public void onResponse(final int ret, String re, final byte[] data) {
				runOnUiThread(new Runnable() {
					public void run() {
						progress.dismiss();
						boolean ok = ret == 200 && data != null;
						Toast.makeText(SendPhotoEditorActivity.this, ok ? R.string.loc_mms_sending_success
								: R.string.loc_mms_sending_fail, 2000).show();
						if (ok) {
							backActivity();
						}
					}
				});
			}
		});
		http.execute();
	}

	private void backActivity() {
		Intent intent = new Intent();
		// Origin 46 returns to LocMMSShowActivity with the recipient; every other origin returns
		// to LocationPhotoActivity.
		if (fromWhere == 46) {
			intent.setClass(this, LocMMSShowActivity.class);
			intent.putExtra("add", add);
		} else {
			intent.setClass(this, LocationPhotoActivity.class);
		}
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

	private class PhotoAdapter extends BaseAdapter {
		public int getCount() {
			return images.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Each cell shows the thumbnail and a check icon chosen from selects for its position.
			if (convertView == null) {
				convertView = LayoutInflater.from(SendPhotoEditorActivity.this).inflate(
						R.layout.photo_item, null);
			}
			((ImageView) convertView.findViewById(R.id.iv_photo)).setImageBitmap(images.elementAt(
					position).getMiniBitmap());
			((ImageView) convertView.findViewById(R.id.iv_photo_action))
					.setImageResource(selects[position] ? R.drawable.btn_check_on : R.drawable.btn_check_off);
			return convertView;
		}
	}
}
