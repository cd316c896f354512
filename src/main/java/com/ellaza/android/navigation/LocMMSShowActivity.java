/*
 * Shows one location multimedia message: the contact number, a text, and a grid of image
 * thumbnails. With an "add" extra it shows a draft rebuilt from ResultContainer without loading
 * anything. Otherwise it loads the message whose "id" extra is given. loadData downloads the body
 * when the message state is 0, marks it 2 and calls itself again. In states 1 and 2 it unpacks the
 * images on a worker thread into ResultContainer, marks the message 1 and posts message 0 or 1 to
 * handler. The adapter, menu and grid clicks all read the shared ResultContainer fields, so those
 * must be filled before the grid is bound.
 */
package com.ellaza.android.navigation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.NaviHttpHandler;
import com.ellaza.sms.LocationMessage;
import com.ellaza.sms.LocationSmsUtil;

import java.io.File;
import java.util.Vector;

public class LocMMSShowActivity extends MSubActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = "LocMMSShowActivity";

	private TextView et_photo_contact;
	private TextView et_photo_content;

	private GridView gv_sendphoto_selected_grid;
	private LayoutInflater mInflater;

	/**
	 * 该消息ID
	 */
	int id = -1;

	File[] pics = null;

	/**
	 * Set either from the "add" path or by loadData; handler, the options menu and grid clicks
	 * read its num field.
	 */
	private LocationMessage message;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		mInflater = LayoutInflater.from(this);
		setContentView(R.layout.layer_sendphoto_view);

		gv_sendphoto_selected_grid = (GridView) findViewById(R.id.gv_sendphoto_selected_grid);
		gv_sendphoto_selected_grid.setOnItemClickListener(this);

		et_photo_contact = (TextView) findViewById(R.id.et_photo_contact);
		et_photo_content = (TextView) findViewById(R.id.et_photo_content);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String add = bundle.getString("add");
			if (add != null) {
				// Builds a new Vector holding the same MiniImage objects, so adding to or removing
				// from sendImages leaves the _init list as it was.
				ResultContainer.location_Photo_sendImages = new Vector<MiniImage>();
				for (MiniImage mi : ResultContainer.location_Photo_sendImages_init) {
					ResultContainer.location_Photo_sendImages.add(mi);
				}
				message = new LocationMessage();
				message.num = add;
				et_photo_contact.setText(add);
				et_photo_content.setText(ResultContainer.location_Photo_msg);
				gv_sendphoto_selected_grid
						.setAdapter(new EfficientAdapter(this));
				// The draft path returns before reading "id", so no progress dialog or database
				// query happens.
				return;
			}

			// Bundle.getInt returns 0 when "id" is absent, and that 0 is passed on to the query.
			id = bundle.getInt("id");
			loadData(id);
		}
	}

	private void loadData(int id) {
		// The progress dialog 5 opened here is closed by handler in both case 0 and case 1.
		showDialog(5);
		LocationMessage mms = LocationSmsUtil.querySmsByID(this, id);
		// If no stored message has this id, the error path closes the progress dialog and shows
		// warning 9.
		if (mms == null) {
			handler.sendEmptyMessage(1);
			return;
		}
		message = mms;
		// Worked example: in a body "ab[MMMS]XYZ", indexOf returns 2, and adding the 6-character
		// marker length gives 8, so substring yields "XYZ".
		if (message.state == 0) {
			// the download URL follows the "[MMMS]" marker in the message body
			String url = message.content.substring(message.content
					.indexOf("[MMMS]")
					+ 6);

			getNewLocationMMS(message.id, url);
		} else if (message.state == 2
				|| message.state == 1) {
			// The archive is unpacked off the UI thread. handler was created on the UI thread, so
			// its messages carry the result back there.
			new Thread() {
				public void run() {
					Vector<MiniImage> tmp = LocationPictureManager
							.getMimiImageListFromZip(message.other);
					// Assigned even when null; the adapter's getCount treats null as zero items.
					ResultContainer.location_Photo_sendImages = tmp;
					// Keeps a second list of the same images, which the "add" entry path later
					// copies to rebuild the draft.
					ResultContainer.location_Photo_sendImages_init = new Vector<MiniImage>();
					if (tmp != null) {
						for (MiniImage mi : tmp) {
							ResultContainer.location_Photo_sendImages_init
									.add(mi);
						}
						// The optional ps.txt in mmsTempDir holds the message text. When the file
						// is absent, location_Photo_msg keeps its previous value; when it exists
						// but reads back null, the load fails.
						File ps = new File(LocationPictureManager.mmsTempDir
								+ "ps.txt");
						if (ps.exists()) {
							String pstxt = Utils.getStringFromTXTFile(ps);
							if (pstxt == null) {
								handler.sendEmptyMessage(1);
								return;
							}
							ResultContainer.location_Photo_msg = pstxt;
						}

						// Only states 1 and 2 reach this branch, so this turns a downloaded
						// message (2) into a read one (1).
						if (message.state == 0
								|| message.state == 2) {
							LocationSmsUtil.updateSmsState(
									LocMMSShowActivity.this, message.id,
									1);
						}
						handler.sendEmptyMessage(0);
					} else {
						handler.sendEmptyMessage(1);
					}
				}
			}.start();
		}
	}

	/**
	 * Posts to url. A null body or a failed save to storage ends in the error path. Otherwise the
	 * stored URI is saved and the state set to 2, and loadData runs again, now taking the
	 * unpacking branch.
	 */
	private void getNewLocationMMS(final int id, String url) {
		NaviHttpHandler http = new NaviHttpHandler(this);
		http.setRequest(url, HttpHandler.HttpRequestType.POST);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			@Override
			public void onResponse(int responseCode, String responseStatusLine,
					byte[] data) {
				if (data == null) {
					handler.sendEmptyMessage(1);
					return;
				}
				String uri = LocationPictureManager.saveMMS2SD(data);
				if (uri == null) {
					handler.sendEmptyMessage(1);
					return;
				}
				LocationSmsUtil.updateSmsURI(LocMMSShowActivity.this, id, uri);
				LocationSmsUtil.updateSmsState(LocMMSShowActivity.this, id,
						2);
				// the response arrives on the worker thread; the dialogs need the UI thread
				runOnUiThread(new Runnable() {
					public void run() {
						loadData(id);
					}
				});
			}
		});
		http.execute(url);
	}

	/**
	 * what 0 fills the views from message and ResultContainer; what 1 shows the failure dialog.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int action = msg.what;
			switch (action) {
			case 0: // 显示数据
				et_photo_contact.setText(message.num);

				et_photo_content.setText(ResultContainer.location_Photo_msg);
				gv_sendphoto_selected_grid
						.setAdapter(new EfficientAdapter(LocMMSShowActivity.this));
				dismissDialog(5);
				break;
			case 1: // 错误信息显示
				loadMMSFail();
				break;
			}
		}
	};

	/**
	 * Closes the progress dialog before showing warning dialog 9.
	 */
	private void loadMMSFail() {
		dismissDialog(5);
		showDialog(9);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean b = super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.mms_menu, menu);
		return b;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each menu item does the same thing. It clears the editor's shared draft fields and then
		// opens SendPhotoEditorActivity for the same number with FROM_WHERE 46, so the editor does
		// not pick up an earlier draft.
		boolean b = super.onOptionsItemSelected(item);

		ResultContainer.location_mms_add = null;
		ResultContainer.location_Photo_newmsg = null;
		ResultContainer.location_Photo_edit_from_where = -1;

		Intent intentSendPhotoEditor = new Intent();
		intentSendPhotoEditor.setClass(this, SendPhotoEditorActivity.class);
		intentSendPhotoEditor.putExtra("FROM_WHERE",
				46);
		intentSendPhotoEditor.putExtra("add", message.num);
		startActivity(intentSendPhotoEditor);
		finish();
		return b;
	}

	public void onClick(View v) {

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 5:
			ProgressDialog dialogLoading = new ProgressDialog(this);
			dialogLoading.setTitle(getString(R.string.dialog_title1));
			dialogLoading.setMessage(getString(R.string.dialog_message68));
			dialogLoading.setIndeterminate(true);
			// The dialog is cancelable, but the key listener below consumes the search and back
			// keys, so neither key closes it.
			dialogLoading.setCancelable(true);
			dialogLoading.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent evnet) {
					if (keyCode == 84) // no search
						return true;
					if (keyCode == 4) // back key
						return true;
					return false;
				}
			});
			dialog = dialogLoading;
			break;
		// Dialogs 9 and 10 are plain warnings whose OK button only closes them.
		case 9:
			dialog = new AlertDialog.Builder(this).setTitle(
					R.string.dialog_title_warn).setMessage(
					getString(R.string.dialog_message59)).setPositiveButton(
					R.string.cmd_ok, null).create();
			break;

		case 10:
			dialog = new AlertDialog.Builder(this).setTitle(
					R.string.dialog_title_warn).setMessage(
					getString(R.string.dialog_message60)).setPositiveButton(
					R.string.cmd_ok, null).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	private class EfficientAdapter extends BaseAdapter implements
			View.OnClickListener {
		public EfficientAdapter(Context context) {
		}

		/**
		 * Returns 0 while the image list is still null, for example before the worker thread has
		 * filled it.
		 */
		public int getCount() {
			int count = 0;
			if (ResultContainer.location_Photo_sendImages != null) {
				count = ResultContainer.location_Photo_sendImages.size();
			}
			return count;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// A view is inflated only when none is recycled, and its image views are cached in
				// a ViewHolder tag.
				convertView = mInflater.inflate(R.layout.photo_item, null);

				holder = new ViewHolder();
				holder.icon1 = (ImageView) convertView
						.findViewById(R.id.iv_photo);
				holder.icon2 = (ImageView) convertView
						.findViewById(R.id.iv_photo_action);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Any position beyond the list gets the placeholder thumbnail that
			// MiniImageManager.miniThumbData gives for a null argument.
			if (position < ResultContainer.location_Photo_sendImages.size()) {
				MiniImage mMiniImage = ResultContainer.location_Photo_sendImages
						.elementAt(position);
				holder.icon1.setImageBitmap(mMiniImage.getMiniBitmap());
			} else {
				holder.icon1.setImageBitmap(MiniImageManager
						.miniThumbData(LocMMSShowActivity.this, null));
			}
			return convertView;
		}

		class ViewHolder {
			ImageView icon1;
			ImageView icon2;
		}

		public void onClick(View view) {
		}
	}

	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// Taps beyond the image list are ignored. The chosen image is handed to ViewPhotoActivity
		// through ResultContainer.location_Photo_niniImage, together with FROM_WHERE 46 and the
		// contact number.
		if (position < ResultContainer.location_Photo_sendImages.size()) {
			ResultContainer.location_Photo_niniImage = ResultContainer.location_Photo_sendImages
					.elementAt(position);

			Intent intentViewPhoto = new Intent();
			intentViewPhoto.setClass(this, ViewPhotoActivity.class);
			intentViewPhoto.putExtra("FROM_WHERE",
					46);
			intentViewPhoto.putExtra("add", message.num);
			startActivity(intentViewPhoto);
			finish();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the inbox and closes this screen; the key event still goes on to the
		// superclass afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(this, LocMMSInboxActivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
