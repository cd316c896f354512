/*
 * Shows GPS fix state, satellite count, speed, clock time and accuracy, read from the static
 * GpsInfo fields. A handler message re-posts itself every second while the page is resumed, and
 * each run redraws all five rows. Back, from the key or the title's left view, returns according
 * to the recorded origin.
 */
package com.ellaza.android.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ellaza.android.GpsInfo;
import com.ellaza.android.navi.activity.MTitleSubActivity;

/**
 * GPS状态信息: 定位状态、卫星数、速度、时间、精度，每秒刷新
 */
public class GpsStateInfoExActivity extends MTitleSubActivity {
	private TextView tv_gps_stateinfo_state, tv_gps_stateinfo_numsatellite, tv_gps_stateinfo_speed,
			tv_gps_stateinfo_time, tv_gps_stateinfo_accuracy;

	/**
	 * Each handled message refreshes the screen and queues the next one 1000 ms later, forming a
	 * loop that only removeMessages(0) in onPause stops.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			refresh();
			sendEmptyMessageDelayed(0, 1000);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_gps_stateinfo_ex);
		setCustomTitle();
		setTitle(R.string.title_gps_view);
		setHideTopRightView(true);
		setTopLeftViewClick(new View.OnClickListener() {
			public void onClick(View v) {
				backActivity();
			}
		});
		int fromWhere = getIntent().getIntExtra("FROM_WHERE", 0);
		// Kept only when nonzero, so a later start without FROM_WHERE does not overwrite the
		// origin.
		if (fromWhere != 0) {
			ResultContainer.gpsview_from_where = fromWhere;
		}
		tv_gps_stateinfo_state = (TextView) findViewById(R.id.tv_gps_stateinfo_state);
		tv_gps_stateinfo_numsatellite = (TextView) findViewById(R.id.tv_gps_stateinfo_numsatellite);
		tv_gps_stateinfo_speed = (TextView) findViewById(R.id.tv_gps_stateinfo_speed);
		tv_gps_stateinfo_time = (TextView) findViewById(R.id.tv_gps_stateinfo_time);
		tv_gps_stateinfo_accuracy = (TextView) findViewById(R.id.tv_gps_stateinfo_accuracy);
	}

	private void refresh() {
		tv_gps_stateinfo_state.setText(getString(R.string.gps_view_text_state)
				+ getString(GpsInfo.mConnected ? R.string.gps_text_connected : R.string.gps_text_connectting));
		tv_gps_stateinfo_numsatellite.setText(getString(R.string.gps_view_text_satellite) + GpsInfo.mNumSatellite);
		// Speed, time and accuracy stay "--" until GpsInfo reports a connection; satellite count
		// is shown either way.
		String speed = "--", time = "--", accuracy = "--";
		// Speed example: mSpeed 1280 gives 1280 * 3.6 / 128 = 36, shown as "36km/h".
		if (GpsInfo.mConnected) {
			// mSpeed是米/秒乘128
			speed = Math.round(GpsInfo.mSpeed * 3.6f / 128) + "km/h";
			time = String.format("%02d:%02d:%02d", GpsInfo.mHour, GpsInfo.mMinute, GpsInfo.mSecond);
			accuracy = GpsInfo.mAccuracy + "m";
		}
		tv_gps_stateinfo_speed.setText(getString(R.string.gps_view_text_speed) + speed);
		tv_gps_stateinfo_time.setText(getString(R.string.gps_view_text_time) + time);
		tv_gps_stateinfo_accuracy.setText(getString(R.string.gps_view_text_accuracy) + accuracy);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sends the first message at once so the screen fills without waiting one second.
		mHandler.sendEmptyMessage(0);
	}

	@Override
	public void onPause() {
		mHandler.removeMessages(0);
		super.onPause();
	}

	private void backActivity() {
		// Only origin 1 opens the map; any other value just finishes this page.
		switch (ResultContainer.gpsview_from_where) {
		case 1:
			Intent intent = new Intent();
			intent.setClass(this, MMapActivity.class);
			startActivity(intent);
			break;
		}
		ResultContainer.destroy(Configs.ISTATE_GPSVIEW);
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
