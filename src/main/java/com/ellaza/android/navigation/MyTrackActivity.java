/*
 * Lists recorded tracks from the engine's track manager, each with its name, start time and
 * length. A tapped track can open its details, be shown on the map, or be deleted. init rebuilds
 * vTracks and the rows together in onResume and after each deletion, so a row position indexes
 * vTracks. The chosen track is passed on through ResultContainer.my_TrackInfo, not through the
 * intent.
 */
package com.ellaza.android.navigation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.TrackInfo;
import com.ellaza.android.TrackManager;
import com.ellaza.android.navi.activity.MSubActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 我的足迹：已录制的轨迹列表，详情、地图查看、删除
 */
public class MyTrackActivity extends MSubActivity implements AdapterView.OnItemClickListener {
	private static final String TAG = "MyTrackActivity";
	private ListView lv_manager_list;
	private Vector<TrackInfo> vTracks;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		setContentView(R.layout.layer_manager_list);
		setTitle(R.string.title_mytrack);
		lv_manager_list = (ListView) findViewById(R.id.lv_manager_list);
		lv_manager_list.setOnItemClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		init();
	}

	private void init() {
		TrackManager tm = MapbarJNI.getInstance(this).getTrackList();
		// A null manager or null track list becomes an empty vector.
		vTracks = tm != null && tm.vTrackInfos != null ? tm.vTrackInfos : new Vector<TrackInfo>();
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		for (TrackInfo ti : vTracks) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("name", ti.name);
			row.put("info", ti.startTime + "  " + Utils.formatKM(ti.length));
			data.add(row);
		}
		lv_manager_list.setAdapter(new SimpleAdapter(this, data, android.R.layout.simple_list_item_2,
				new String[] { "name", "info" }, new int[] { android.R.id.text1, android.R.id.text2 }));
		// The empty adapter is already set when the toast appears, so the list shows as cleared.
		if (vTracks.isEmpty()) {
			Toast.makeText(this, R.string.toast_text_noresult, 2000).show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final TrackInfo track = vTracks.elementAt(position);
		String[] items = { getString(R.string.title_detail), getString(R.string.menu_text_viewmap),
				getString(R.string.button_text_delete) };
		new AlertDialog.Builder(this).setTitle(track.name)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 2) {
							MapbarJNI.getInstance(MyTrackActivity.this).deleteTrack(track.filename);
							// If the deleted file is the track stored as the history track to
							// show, that stored value is reset to an empty string.
							if (track.filename.equals(ResultContainer.getHistoryShowTrack(MyTrackActivity.this))) {
								ResultContainer.setHistoryShowTrack("", MyTrackActivity.this);
							}
							init();
							// The early return means a deletion neither sets my_TrackInfo nor
							// leaves the screen.
							return;
						}
						ResultContainer.my_TrackInfo = track;
						Intent intent = new Intent();
						if (which == 0) {
							intent.setClass(MyTrackActivity.this, TrackDetailActivity.class);
						} else {
							intent.setClass(MyTrackActivity.this, MMapActivity.class);
							// The map view gets origin 31 and action flag 7 as extras. The details
							// screen gets no extras, only the my_TrackInfo set above.
							intent.putExtra("FROM_WHERE", 31);
							intent.putExtra("ACTION_FLAG", 7);
						}
						startActivity(intent);
						finish();
					}
				}).setNegativeButton(R.string.button_text_cancel, null).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// destroy(31) runs before backUseful takes over navigation.
			ResultContainer.destroy(31);
			UsefulAddrManagerActivity.backUseful(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
