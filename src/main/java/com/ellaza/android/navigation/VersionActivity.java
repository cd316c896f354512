/*
 * Shows the software version under a custom title, with the top-right view hidden. Both the
 * title's left view and the hardware back key start MoreActivity with CURRENT_ITEM 83 and finish
 * this screen.
 */
package com.ellaza.android.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ellaza.android.navi.activity.MTitleSubActivity;

/**
 * 版本说明：显示软件版本Configs.MAPBAR_VERSION。返回个人中心。
 */
public class VersionActivity extends MTitleSubActivity {

	private static final String TAG = "VersionActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		setContentView(R.layout.layer_version);
		setCustomTitle();
		setTitle(R.string.title_version_info);
		setHideTopRightView(true);
		setTopLeftViewClick(new View.OnClickListener() {
			public void onClick(View v) {
				backActivity();
			}
		});
		TextView tv_softVersion = (TextView) findViewById(R.id.tv_softVersion);
		// The version constant passes through Tools.formatStr before it is appended to the label
		// text.
		tv_softVersion.setText(getString(R.string.view_text_version) + Tools.formatStr(Configs.MAPBAR_VERSION));
	}

	private void backActivity() {
		Intent intent = new Intent();
		intent.setClass(this, MoreActivity.class);
		intent.putExtra("CURRENT_ITEM", 83);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed, so the default finish does not run; the return target is started
			// explicitly instead.
			backActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
