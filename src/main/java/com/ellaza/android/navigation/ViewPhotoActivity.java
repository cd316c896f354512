/*
 * Shows one location photo taken from ResultContainer.location_Photo_niniImage, reduced when it is
 * decoded. Menu items show its place on the map or set that place as the destination. The source
 * screen is kept in static fields, so back still returns correctly when this activity is started
 * again without extras. If no image is set, onCreate goes straight back.
 */
package com.ellaza.android.navigation;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.navi.activity.MSubActivity;

/**
 * 查看一张位置照片（ResultContainer.location_Photo_niniImage）及其拍摄地点
 */
public class ViewPhotoActivity extends MSubActivity {
	private static final String TAG = "ViewPhotoActivity";
	private static final int MENU_MAP = 0;
	private static final int MENU_DEST = 1;
	/** 从地图返回时无extras，沿用上次的来源 */
	private static int sFromWhere = 0;
	/**
	 * Passed back to LocMMSShowActivity as the "add" extra when that screen is the back target.
	 */
	private static String sAdd = null;
	private MiniImage mImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		setContentView(R.layout.layer_viewimage);
		setTitle(R.string.title_view_location_photo);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			sFromWhere = extras.getInt("FROM_WHERE");
			sAdd = extras.getString("add");
		}
		// When the static image is null, onCreate returns at once, and the menu handler does
		// nothing because mImage stays null.
		mImage = ResultContainer.location_Photo_niniImage;
		if (mImage == null) {
			backActivity();
			return;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// This first decode, with inJustDecodeBounds set, only fills outWidth and outHeight; no
		// pixels are loaded.
		BitmapFactory.decodeFile(mImage.getOrigImageName(), opts);
		// The sample size is the longer side divided by 1024, truncated, and at least 1. A
		// 3000x2000 photo gives 2; anything under 2048 pixels on its longer side gives 1.
		opts.inSampleSize = Math.max(1, Math.max(opts.outWidth, opts.outHeight) / 1024);
		opts.inJustDecodeBounds = false;
		((ImageView) findViewById(R.id.iv_current_image)).setImageBitmap(BitmapFactory.decodeFile(
				mImage.getOrigImageName(), opts));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean r = super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_MAP, 0, R.string.menu_text_viewmap);
		menu.add(0, MENU_DEST, 0, R.string.menu_text_setdest);
		return r;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (mImage != null && (item.getItemId() == MENU_MAP || item.getItemId() == MENU_DEST)) {
			// The map receives the known point nearest to the photo's coordinates, with the photo
			// path attached.
			POIObject poi = ResultContainer.getNearbyPoint(this, new Point(mImage.getLongitude(),
					mImage.getLatitude()));
			poi.setPhotoPath(mImage.getOrigImageName());
			// toMap is shared with the address screen here, using from-where 43. MENU_MAP maps to
			// action 3 and MENU_DEST to action 1.
			UsefulAddrManagerActivity.toMap(this, poi, 43, item.getItemId() == MENU_MAP ? 3 : 1);
		}
		return super.onOptionsItemSelected(item);
	}

	private void backActivity() {
		Intent intent = new Intent();
		// The back target comes from sFromWhere, so it still works after the map relaunches this
		// screen without extras.
		if (sFromWhere == 46) {
			intent.setClass(this, LocMMSShowActivity.class);
			intent.putExtra("add", sAdd);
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
}
