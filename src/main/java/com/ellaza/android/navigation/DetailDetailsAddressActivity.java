/*
 * Shows a read-only details page whose single text view is filled, on every resume, from the
 * static DetailAddressActivity.detail_more, but only while ResultContainer.mPOIObject is set. The
 * title bar gets a fixed title, a hidden right-hand view and a left-hand button. That button and
 * the back key both start DetailAddressActivity explicitly and finish this screen, instead of
 * relying on the back stack.
 */
package com.ellaza.android.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ellaza.android.navi.activity.MTitleSubActivity;

public class DetailDetailsAddressActivity extends MTitleSubActivity {

	private static final String TAG = "DetailDetailsAddressActivity";
	/**
	 * Looked up in onCreate and written in setPoiInfo from onResume, so the lifecycle order
	 * guarantees it is set before use.
	 */
	private TextView tv_more_detail;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		setContentView(R.layout.layer_detailaddress_details);
		setPageTitle();
		tv_more_detail = (TextView) findViewById(R.id.tv_more_detail);
	}

	private void setPageTitle() {
		setCustomTitle();
		setTitle(getResources().getString(R.string.title_Profile_details));
		setTopLeftViewClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backActivity();
			}
		});
		setHideTopRightView(true);
	}

	private void setPoiInfo() {

		// With no POI held, the view keeps whatever text it already had.
		if (ResultContainer.mPOIObject != null) {
			tv_more_detail.setText(DetailAddressActivity.detail_more);
		}

	}

	/**
	 * Returns by launching DetailAddressActivity as a fresh screen and then finishing this one, so
	 * this page is left off the stack.
	 */
	private void backActivity() {
		Intent intent = new Intent();
		intent.setClass(DetailDetailsAddressActivity.this,
				DetailAddressActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a held back key triggers the return, and the event is still
		// passed on to super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			backActivity();
		}
		return super.onKeyDown(keyCode, event);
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
		// Refreshing here rather than only in onCreate makes the text follow the static values
		// each time the page comes back to the front.
		setPoiInfo();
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
	}
}
