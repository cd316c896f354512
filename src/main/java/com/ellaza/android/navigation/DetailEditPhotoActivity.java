/*
 * Shows the photo at the shared ResultContainer.detail_edit_poi path as one tab of
 * DetailEditActivity. Tapping the image opens LocationPhotoActivity with FROM_WHERE 78 and
 * finishes this tab. Each resume recycles the previous bitmap and decodes the file again at full
 * size, and onDestroy releases the last one. The menu can clear the path, and back navigation
 * matches the introduction editor: the target comes from detail_edit_frome_where, then
 * ResultContainer.destroy(75) is called.
 */
package com.ellaza.android.navigation;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.ellaza.android.POIObject;
import com.ellaza.android.navi.activity.MSubActivity;

public class DetailEditPhotoActivity extends MSubActivity implements View.OnClickListener {
	private static final String TAG = "DetailEditPhotoActivity";
	private ImageView iv_photo;
	/**
	 * The only bitmap this activity decodes; recycle() releases it before each new decode and on
	 * destroy.
	 */
	private Bitmap mBitmap;
	/**
	 * Null until onCreateOptionsMenu has run; setMenu checks this before retitling.
	 */
	private Menu mMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_detail_photo_editor);
	}

	@Override
	public void onClick(View v) {
		Intent intentLocationPhoto = new Intent();
		intentLocationPhoto.setClass(DetailEditPhotoActivity.this, LocationPhotoActivity.class);
		// 78 is the same number that DetailEditActivity's switch maps to this third tab.
		intentLocationPhoto.putExtra("FROM_WHERE", 78);
		startActivity(intentLocationPhoto);
		finish();
	}

	/**
	 * 設定照片內容
	 */
	private void setInfo() {
		// Looked up here rather than in onCreate, so the view and its click listener are set again
		// on every resume.
		iv_photo = (ImageView) findViewById(R.id.iv_photo);
		iv_photo.setOnClickListener(this);
		// The introduction tab shares this lazy creation, so the first tab to resume creates the
		// object.
		if (ResultContainer.detail_edit_poi == null) {
			ResultContainer.detail_edit_poi = POIObject
					.clonePOI(ResultContainer.mPOIObject);
		}
		// A null or empty path skips decoding, leaving the view with its current image.
		if (ResultContainer.detail_edit_poi.getPhotoPath() != null
				&& ResultContainer.detail_edit_poi.getPhotoPath().length() != 0) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// A sample size of 1 decodes the file at full resolution.
			opts.inSampleSize = 1;
			recycle();
			mBitmap = BitmapFactory.decodeFile(
					ResultContainer.detail_edit_poi.getPhotoPath(), opts);
			iv_photo.setImageBitmap(mBitmap);
		}
	}

	/**
	 * 回收圖片資源
	 */
	private void recycle(){
		if(mBitmap != null){
			mBitmap.recycle();
			mBitmap = null;
		}
	}
	
	/**
	 * 返回到不同的頁面
	 */
	private void backActivity() {
		switch (ResultContainer.detail_edit_frome_where) {
		case 1:
			Intent intentMMap = new Intent();
			intentMMap.setClass(DetailEditPhotoActivity.this, MMapActivity.class);
			startActivity(intentMMap);
			finish();
			break;
		case 70:
			Intent intentDetail = new Intent();
			intentDetail.setClass(DetailEditPhotoActivity.this, DetailAddressActivity.class);
			startActivity(intentDetail);
			finish();
			break;
		case 85:
			ResultContainer.startTargetActivity(DetailEditPhotoActivity.this);
			finish();
			break;
		default:
			break;
		}

		ResultContainer.destroy(75);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handler = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backActivity();
			handler = true;
		} else {
			handler = super.onKeyDown(keyCode, event);
		}
		return handler;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean handler = super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.detail_edit_menu, menu);
		mMenu = menu;
		setMenu();
		// The delete-photo item is made visible only in this tab, even though the menu resource is
		// shared with the introduction editor.
		menu.findItem(R.id.detail_edit_menu_delphoto).setVisible(true);
		return handler;
	}

	/**
	 * 設定Menu選項
	 */
	private void setMenu() {
		if (mMenu != null) {
			switch (ResultContainer.detail_edit_action) {
			case 1:
			case 2:
				mMenu.findItem(R.id.detail_edit_menu_sand).setTitle(
						getString(R.string.menu_text_save));
				break;
			case 3:
				mMenu.findItem(R.id.detail_edit_menu_sand).setTitle(
						getString(R.string.menu_text_send));
				break;
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handler = super.onOptionsItemSelected(item);
		int itemID = item.getItemId();
		switch (itemID) {
		case R.id.detail_edit_menu_sand:
			DetailEditActivity.setTab();
			break;
		case R.id.detail_edit_menu_delphoto:
			// Only the path and the displayed image change; the decoded bitmap is kept until the
			// next resume or onDestroy recycles it.
			ResultContainer.detail_edit_poi.setPhotoPath(null);
			iv_photo.setImageResource(R.drawable.no_photo);
			break;
		}
		return handler;
	}

	@Override
	public void onStart() {
		super.onStart();
		DebugManager.println(TAG, "====================onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		DebugManager.println(TAG, "====================onStop");
	}

	@Override
	public void onResume() {
		super.onResume();
		DebugManager.println(TAG, "====================onResume");
		// Decoding on each resume picks up a photo path set by LocationPhotoActivity or another
		// tab.
		setInfo();
		setMenu();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		DebugManager.println(TAG, "====================onReStart");
	}

	@Override
	public void onPause() {
		super.onPause();
		DebugManager.println(TAG, "====================onPause");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugManager.println(TAG, "====================onDestroy");
		// Releases the bitmap that the last resume decoded.
		recycle();
	}
}
