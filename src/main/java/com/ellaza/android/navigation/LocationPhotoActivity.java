/*
 * Shows the stored location photos as a thumbnail grid and lets the user open a photo, take a new
 * one, or pick photos and delete them. Thumbnails come from MiniImageManager. In normal mode the
 * grid is shifted by one cell so that position 0 is the camera entry. In manage mode positions map
 * straight to images, and bSelects holds one check flag per image. Navigation state is shared
 * through static ResultContainer fields: the caller code read by getFromWhere decides where
 * backActivity returns, and a chosen photo path is written into a POI before leaving. init must
 * run again whenever the mode or the image list changes, so that the flags and the adapter match
 * the current list.
 */
package com.ellaza.android.navigation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.ellaza.android.GpsInfo;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.navi.activity.MTitleSubActivity;

import java.io.File;

public class LocationPhotoActivity extends MTitleSubActivity implements
		AdapterView.OnItemClickListener {
	private static final String TAG = "LocationPhotoActivity";
	private LayoutInflater mInflater;
	private GridView gv_photo_grid;
	/**
	 * True while the grid is in manage (delete) mode. It switches the adapter between offset and
	 * direct indexing, and changes what back and the top-right button do.
	 */
	private boolean bManager = false;
	/**
	 * One flag per thumbnail, indexed like MiniImageManager's list. init recreates it all-false,
	 * so every mode change or reload clears the selection.
	 */
	private boolean bSelects[];
	private Menu mMenu;
	private MenuInflater mMenuInflater;
	/**
	 * Message 1 is posted by deleteSelected when nothing was ticked. Handling it here shows the
	 * toast on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Toast.makeText(LocationPhotoActivity.this,
						getString(R.string.toast_text_select), 2000).show();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println("LocationPhotoActivity",
				"====================onCreate");
		getFromWhere();
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// The display rotation chooses the column count: rotation 1 gives four columns, any other
		// value gives three.
		int orientation = display.getOrientation();
		mInflater = LayoutInflater.from(this);
		this.setContentView(R.layout.layer_location_photo_grid);
		gv_photo_grid = (GridView) findViewById(R.id.gv_photo_grid);
		if (orientation == 1) {
			gv_photo_grid.setNumColumns(4);
		} else {
			gv_photo_grid.setNumColumns(3);
		}
		setMyTitle();
		// init needs gv_photo_grid, so it must run after the grid is looked up above.
		init();
	}

	private void setMyTitle() {
		setCustomTitle();
		setTopRightViewTitle(getResources().getString(
				R.string.button_text_edit));
		setTitle(R.string.title_location_photo);
		// The first tap enters manage mode and rebuilds the grid with checkboxes. A later tap
		// while still in manage mode asks to delete the ticked photos.
		setTopRightViewClick(new View.OnClickListener() {

			public void onClick(View v) {
				if (!bManager) {
					bManager = true;
					setTopRightViewTitle(getResources().getString(
							R.string.button_text_delete));
					init();
				} else {
					deleteAlert();
				}
			}
		});
		setTopLeftViewClick(new View.OnClickListener() {
			public void onClick(View v) {
				backActivity();
			}
		});
	}

	private void getFromWhere() {
		Intent tmpIntent = getIntent();
		if (tmpIntent != null) {
			Bundle extras = tmpIntent.getExtras();
			if (extras != null) {
				// The code is kept in ResultContainer so that backActivity and onItemClick can
				// read it later. A missing extra makes getInt return 0, which matches no case in
				// backActivity's switch.
				ResultContainer.location_Photo_from_where = extras.getInt("FROM_WHERE");
			}
		}
	}

	/**
	 * If getAllMiniImages is null nothing is rebuilt, and the previous adapter and flags stay.
	 * With zero images, manage mode is forced off and the top-right button is hidden, so only the
	 * camera cell remains.
	 */
	private void init() {
		if(MiniImageManager.getAllMiniImages() != null) {
			bSelects = new boolean[MiniImageManager.getAllMiniImages().size()];
			gv_photo_grid.setAdapter(new EfficientAdapter(this));
			gv_photo_grid.setOnItemClickListener(this);
			if (bSelects.length == 0) {
				bManager = false;
				setTopRightViewTitle(getResources().getString(
						R.string.button_text_edit));
				setHideTopRightView(true);
			}
		}
	}

	/**
	 * In manage mode, back only leaves manage mode and redraws the grid. Otherwise it opens the
	 * screen that matches the stored caller code and finishes. Codes not listed open nothing but
	 * still finish this screen.
	 */
	private void backActivity() {
		if (bManager) {
			bManager = false;
			setTopRightViewTitle(getResources().getString(R.string.button_text_edit));
			init();
		} else {
			// An empty flag array means the last init found no images, so any photo path set
			// earlier on the POI being edited is cleared.
			if(bSelects != null && bSelects.length == 0){
				if(ResultContainer.detail_edit_poi != null)
				ResultContainer.detail_edit_poi.setPhotoPath("");
			}
			// return to the screen that opened this one
			switch (ResultContainer.location_Photo_from_where) {
			case 1:
				Intent intentMap = new Intent();
				intentMap.setClass(LocationPhotoActivity.this,
						MMapActivity.class);
				startActivity(intentMap);
				break;
			case 5:
				Intent intentSearchKeyword = new Intent();
				intentSearchKeyword.setClass(LocationPhotoActivity.this,
						SearchActivity.class);
				intentSearchKeyword.putExtra("CURRENT_ITEM", 5);
				startActivity(intentSearchKeyword);
				break;

			case 14:
				Intent functionIntent = new Intent();
				functionIntent.setClass(LocationPhotoActivity.this,
						SearchNearbyAroundActivity.class);
				startActivity(functionIntent);
				break;
			case 78:
				Intent intentDetailEdit = new Intent();
				intentDetailEdit.setClass(LocationPhotoActivity.this,DetailEditExActivity.class);
				intentDetailEdit.putExtra("CURRENT_ITEM", 78);
				startActivity(intentDetailEdit);
				finish();
				break;
			case 45:
				Intent intentMore = new Intent();
				intentMore.setClass(LocationPhotoActivity.this,
						SoftFunctionActivity.class);
				startActivity(intentMore);
				break;
			case 97:
				Intent functionIntent1 = new Intent();
				functionIntent1.setClass(LocationPhotoActivity.this,
						SoftFunctionActivity.class);
				startActivity(functionIntent1);
				finish();
				break;
			}
			// 43 is also the FROM_WHERE code this screen sends when it opens
			// DetailAddressActivity.
			ResultContainer.destroy(43);
			finish();
		}
	}

	/**
	 * The back key goes through backActivity, so in manage mode it first returns to normal mode
	 * instead of closing.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			backActivity();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Only the column count is recomputed on rotation. The adapter and bSelects are kept, so
	 * ticked photos stay ticked.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DebugManager.println("LocationPhotoActivity",
				"====================onConfigurationChanged");
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		if (display.getOrientation() == 1) {
			gv_photo_grid.setNumColumns(4);
		} else {
			gv_photo_grid.setNumColumns(3);
		}
	}

	/**
	 * Items are plain positions, and the thumbnail list is read from MiniImageManager on every
	 * call. As a result, the cell count follows the current list and bManager.
	 */
	private class EfficientAdapter extends BaseAdapter {
		public EfficientAdapter(Context context) {
		}

		/**
		 * For example, 5 images give 6 cells in normal mode and 5 in manage mode.
		 */
		public int getCount() {
			int count = 0;
			if(MiniImageManager.getAllMiniImages() != null){
				count = MiniImageManager.getAllMiniImages().size();
			}
			// outside manage mode the first cell is the "take photo" entry
			if (!bManager)
				count = count + 1;
			return count;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled cells keep their ViewHolder in the tag, so the two image views are looked up
		 * only once per inflated cell.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.photo_item, null);
				holder = new ViewHolder();
				holder.icon1 = (ImageView) convertView
						.findViewById(R.id.iv_photo);
				holder.icon2 = (ImageView) convertView
						.findViewById(R.id.iv_photo_action);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// In manage mode the position indexes the image list directly, and the check icon
			// mirrors bSelects at that index.
			if (bManager) {
				MiniImage mMiniImage = (MiniImage) MiniImageManager.getAllMiniImages().elementAt(position);
				holder.icon1.setImageBitmap(mMiniImage.getMiniBitmap());
				holder.icon2.setVisibility(View.VISIBLE);
				if (bSelects[position]) {
					holder.icon2.setImageResource(R.drawable.btn_check_on);
				} else {
					holder.icon2.setImageResource(R.drawable.btn_check_off);
				}
			} else {

				if (position == 0) {
					holder.icon1.setImageResource(R.drawable.no_photo);
				} else {
					// The camera cell shifts every image by one, so cell 3 shows image 2.
					MiniImage mMiniImage = (MiniImage) MiniImageManager.getAllMiniImages().elementAt(position -1);
					holder.icon1.setImageBitmap(mMiniImage.getMiniBitmap());
				}
				holder.icon2.setVisibility(View.GONE);
			}
			// The position is used as the view id so that selectall can find cells with
			// findViewById(i). Only cells that currently exist carry such an id.
			convertView.setId(position);

			return convertView;
		}

		class ViewHolder {
			ImageView icon1;
			ImageView icon2;
		}

	}

	/**
	 * In manage mode a tap toggles that photo's flag and icon in place, without rebuilding the
	 * grid. In normal mode cell 0 opens the camera only when GPS or cell positioning is connected,
	 * and any other cell selects image position - 1.
	 */
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		if (bManager) {
			boolean bSelect;
			ImageView v2 = (ImageView) v.findViewById(R.id.iv_photo_action);
			// The flag changes only when the tapped cell has the check view.
			if (v2 != null) {
				bSelect = bSelects[position];
				bSelect = !bSelect;
				if (bSelect)
					v2.setImageResource(R.drawable.btn_check_on);
				else
					v2.setImageResource(R.drawable.btn_check_off);
				bSelects[position] = bSelect;
			}
		} else {
			if (position == 0) {
				if(!GpsInfo.mConnected && !GpsInfo.bCellConnected){
					Toast.makeText(LocationPhotoActivity.this,getString(R.string.dialog_message32), 2000).show();
				} else {
					Intent intent = new Intent();
					intent.setClass(LocationPhotoActivity.this,CameraActivity.class);
					startActivity(intent);
					finish();
				}
			} else {
				// The chosen index and thumbnail are stored in ResultContainer for the screens
				// opened next.
				ResultContainer.location_Photo_currentPosition = position - 1;
				ResultContainer.location_Photo_niniImage = MiniImageManager.getMiniImage(position - 1);
				if(ResultContainer.location_Photo_niniImage != null){
					// When the screen came from the detail editor (78), the photo's original path
					// is written into the edited POI. If no edited POI exists yet, one is first
					// cloned from mPOIObject. backActivity then reopens the editor.
					if(ResultContainer.location_Photo_from_where == 78){
						if(ResultContainer.detail_edit_poi == null){
							ResultContainer.detail_edit_poi = POIObject.clonePOI(ResultContainer.mPOIObject);
						}
						ResultContainer.detail_edit_poi.setPhotoPath(MiniImageManager.getMiniImage(position - 1).getOrigImageName());
						backActivity();
					} else {
						// Otherwise a nearby POI is looked up from the photo's coordinates, with
						// longitude passed first. The photo is attached to it, and the detail
						// screen opens with FROM_WHERE 43.
						ResultContainer.mPOIObject = ResultContainer.getNearbyPoint(this, new Point(ResultContainer.location_Photo_niniImage.getLongitude(),ResultContainer.location_Photo_niniImage.getLatitude()));
						ResultContainer.mPOIObject.setPhotoPath(ResultContainer.location_Photo_niniImage.getOrigImageName());
						Intent intentViewPhoto = new Intent();
						intentViewPhoto.setClass(this, DetailAddressActivity.class);
						intentViewPhoto.putExtra("FROM_WHERE", 43);
						intentViewPhoto.putExtra("CURRENT_ITEM", 79);
						startActivity(intentViewPhoto);
						finish();
					}
				}
			}
		}
	}

	/**
	 * Confirming shows progress dialog 5 and runs deleteSelected on a new thread.
	 */
	private void showDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(LocationPhotoActivity.this);
		builder.setMessage(getString(R.string.loc_message_delete_nophoto));
		builder.setPositiveButton(getString(R.string.button_text_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						showDialog(5);
						new Thread() {
							public void run() {
								deleteSelected();
							}
						}.start();
					}
				});
		builder.setNegativeButton(getString(R.string.button_text_cancle), null);
		builder.show();
	}

	/**
	 * The prompt appears only when the flag array still matches the list size and the list is not
	 * empty. On confirm, deletion runs on the UI thread and init rebuilds the grid from the new
	 * list while manage mode stays on.
	 */
	private void deleteAlert() {
		if(bSelects == null || MiniImageManager.getAllMiniImages() == null){
			return;
		}
		if ((bSelects.length == MiniImageManager.getAllMiniImages().size())
				&& MiniImageManager.getAllMiniImages().size() != 0) {

			AlertDialog.Builder builder = new AlertDialog.Builder(
					LocationPhotoActivity.this);
			builder.setMessage(getString(R.string.dialog_message21));
			builder.setPositiveButton(getString(R.string.button_text_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int witchDialog) {
							deleteSelected();
							init();
						}
					});
			builder.setNegativeButton(getString(R.string.button_text_cancel),
					null);
			builder.show();
		}
	}

	/**
	 * Each ticked flag deletes that image's original file. The size check keeps index i pointing
	 * at the same image the flags were built for. After any deletion MiniImageManager.deactivate
	 * is called, and if the list is then empty the thumbnail data is removed and deactivate is
	 * called again.
	 */
	private void deleteSelected() {
		if(bSelects == null || MiniImageManager.getAllMiniImages() == null){
			return;
		}
		if(bSelects.length == MiniImageManager.getAllMiniImages().size()){
		boolean bHaveDel=false;
		for (int i = 0; i < bSelects.length; i++) {
			if (bSelects[i]) {
				MiniImage mMiniImage = (MiniImage) MiniImageManager.getAllMiniImages().elementAt(i);
				File mFile = new File(mMiniImage.getOrigImageName());
				mFile.delete();
				bHaveDel=true;

			}
		}
		if(bHaveDel){
			MiniImageManager.deactivate();
			if(MiniImageManager.getAllMiniImages().size()==0){
				MiniImageManager.deleteMiniThumbData();
				MiniImageManager.deactivate();
			}
			mHandler.sendEmptyMessage(0);
		}else{
			mHandler.sendEmptyMessage(1);
		}
		}
	}

	/**
	 * Id 5 is the indeterminate progress dialog shown while deleting. Its key listener consumes
	 * the search and back keys, so those keys do not dismiss it even though it is marked
	 * cancelable.
	 */
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = null;
		switch (id) {
		case 5:
			dialog = new ProgressDialog(this);
			dialog.setMessage(this.getString(R.string.dialog_message95));
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent evnet) {
					return (keyCode == KeyEvent.KEYCODE_SEARCH) ? true
							: (keyCode == KeyEvent.KEYCODE_BACK) ? true : false;
				}
			});
			break;
		}
		return dialog;
	}

	/**
	 * Sets every flag and updates the check icon of each cell found through the ids set in
	 * getView. Cells not currently built only get the flag, and show it when getView draws them
	 * again.
	 */
	private void selectall(boolean bSelect) {
		for (int i = 0; i < bSelects.length; i++) {
			View view = gv_photo_grid.findViewById(i);
			if(view != null){
				ImageView imageView = (ImageView) view.findViewById(R.id.iv_photo_action);
				if(imageView != null){
					if (bSelect)
						imageView.setImageResource(R.drawable.btn_check_on);
					else
						imageView.setImageResource(R.drawable.btn_check_off);
				}
			}
			bSelects[i] = bSelect;
		}
	}

	/**
	 * The lifecycle callbacks from here down only log their stage through DebugManager after
	 * calling the superclass.
	 */
	public void onStart() {
		super.onStart();
		DebugManager.println("LocationPhotoActivity",
				"====================onStart");
	}

	public void onStop() {
		super.onStop();
		DebugManager
				.println("LocationPhotoActivity", "====================onStop");
	}

	public void onResume() {
		super.onResume();
		DebugManager.println("LocationPhotoActivity",
				"====================onResume");
	}

	public void onRestart() {
		super.onRestart();
		DebugManager.println("LocationPhotoActivity",
				"====================onReStart");
	}

	public void onPause() {
		super.onPause();
		DebugManager
				.println("LocationPhotoActivity", "====================onPause");
	}

	public void onDestroy() {
		super.onDestroy();
		DebugManager.println("LocationPhotoActivity",
				"====================onDestroy");
	}
}
