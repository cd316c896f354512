/*
 * Shows the track held in ResultContainer.my_TrackInfo: its name, the nearest named places at
 * start and end, start and end times, length and elapsed time. A checkbox stores this track as the
 * one to show on the map. onCreate binds the text views and then calls init, which reads the
 * shared track; when that is null every field stays empty. The title bar's right button opens the
 * map screen, and the left button, like the back key, returns to the track list. Both finish this
 * activity.
 */
package com.ellaza.android.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.navi.activity.MTitleSubActivity;

import java.util.Date;

public class TrackDetailActivity extends MTitleSubActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {
	private static final String TAG = "TrackDetailActivity";
	private TextView tv_track_detail_name;
	private TextView tv_track_detail_start_name;
	private TextView tv_track_detail_start_time;
	private TextView tv_track_detail_end_name;
	private TextView tv_track_detail_end_time;
	private TextView tv_track_detail_time;
	private TextView tv_track_detail_length;
	private Button btn_track_viewmap;
	/**
	 * Bound inside init, so it stays null when no track is set.
	 */
	private CheckBox tv_show_on_map_setting;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		setContentView(R.layout.layer_track_detail);
		setMyTitle();
		tv_track_detail_name = (TextView) findViewById(R.id.tv_track_detail_name);
		tv_track_detail_start_name = (TextView) findViewById(R.id.tv_track_detail_start_name);
		tv_track_detail_start_time = (TextView) findViewById(R.id.tv_track_detail_start_time);
		tv_track_detail_end_name = (TextView) findViewById(R.id.tv_track_detail_end_name);
		tv_track_detail_end_time = (TextView) findViewById(R.id.tv_track_detail_end_time);
		tv_track_detail_time = (TextView) findViewById(R.id.tv_track_detail_time);
		tv_track_detail_length = (TextView) findViewById(R.id.tv_track_detail_length);
		MapbarJNI.getInstance(this).showTrack("");
		init();
	}

	private void init() {
		if (ResultContainer.my_TrackInfo != null) {
			tv_track_detail_name.setText(ResultContainer.my_TrackInfo.name);
			String startName = null;
			String endName = null;
			// Start and end names come from the POI nearest each recorded position, falling back
			// to a "no info" string when the lookup returns null.
			POIObject mStartPoi = ResultContainer.getNearbyPoint(this,
					ResultContainer.my_TrackInfo.startPos);
			if (mStartPoi != null) {
				startName = mStartPoi.getName();
			} else {
				startName = getString(R.string.view_text_noinfo);
			}
			POIObject mEndPoi = ResultContainer.getNearbyPoint(this,
					ResultContainer.my_TrackInfo.endPos);
			if (mEndPoi != null) {
				endName = mEndPoi.getName();
			} else {
				endName = getString(R.string.view_text_noinfo);
			}
			tv_track_detail_start_name.setText(startName);
			tv_track_detail_end_name.setText(endName);
			tv_track_detail_start_time.setText(ResultContainer.my_TrackInfo.startTime);
			tv_track_detail_end_time.setText(ResultContainer.my_TrackInfo.endTime);
			tv_track_detail_length.setText(Utils.formatKM(ResultContainer.my_TrackInfo.length));

			// Date.parse turns each time string into milliseconds; the difference divided by 1000
			// gives seconds, so a 90,000 ms span is passed as 90.
			long time =
					Date.parse(ResultContainer.my_TrackInfo.endTime)
					- Date.parse(ResultContainer.my_TrackInfo.startTime);
			tv_track_detail_time.setText(Utils.formatTimeCN((int) (time / 1000),this));

			tv_show_on_map_setting = (CheckBox)findViewById(R.id.tv_show_on_map_setting);
			String historyShowTrackName = ResultContainer.getHistoryShowTrack(this);
			// The box starts checked only when the stored track file name equals this track's.
			// setChecked runs before the listener is attached, so this initial state writes
			// nothing back.
			if (historyShowTrackName != null && ResultContainer.my_TrackInfo.filename.equals(historyShowTrackName)) {
				tv_show_on_map_setting.setChecked(true);
			}
			tv_show_on_map_setting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Checking stores this track's file name; unchecking stores an empty string in
					// its place.
					if (isChecked) {
						ResultContainer.setHistoryShowTrack(ResultContainer.my_TrackInfo.filename, TrackDetailActivity.this);
					} else {
						ResultContainer.setHistoryShowTrack("", TrackDetailActivity.this);
					}
				}
			});
		}
	}

	private void setMyTitle() {
		setCustomTitle();
		setTitle(R.string.title_track_detail);
		setTopRightViewTitle(getResources().getString(R.string.button_text_view));
		setTopRightViewClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Does nothing when no track is loaded; otherwise it opens MMapActivity with the
				// FROM_WHERE and ACTION_FLAG extras and closes this screen.
				if (ResultContainer.my_TrackInfo != null) {
					Intent intentMap = new Intent();
					intentMap.setClass(TrackDetailActivity.this, MMapActivity.class);
					intentMap.putExtra("FROM_WHERE", 31);
					intentMap.putExtra("ACTION_FLAG", 7);
					startActivity(intentMap);
					finish();
				}
			}
		});

		setTopLeftViewClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backActivity();
			}
		});
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Goes back by starting MyTrackActivity explicitly and then finishing this screen.
	 */
	private void backActivity() {
		Intent intentTrack = new Intent();
		intentTrack.setClass(this, MyTrackActivity.class);
		startActivity(intentTrack);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isReturn = false;
		switch (keyCode) {
		// Back is consumed here and routed through backActivity; all other keys go to the
		// superclass.
		case KeyEvent.KEYCODE_BACK: {
			backActivity();
			isReturn = true;
		}
			break;
		default: {
			isReturn = super.onKeyDown(keyCode, event);
		}
			break;
		}
		return isReturn;
	}

	/**
	 * The lifecycle overrides from here on only log through DebugManager.
	 */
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

	/**
	 * Ignores which button was checked; it passes 1 when Configs.SETTINGS_TRACK is 0 and 0
	 * otherwise to SettingsUtils.updateState.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// 切换轨迹显示状态
		SettingsUtils.updateState(this, 1, Configs.SETTINGS_TRACK == 0 ? 1 : 0, 0);
	}
}
