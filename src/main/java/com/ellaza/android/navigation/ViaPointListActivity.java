/*
 * Lists the current route's via points. It reads the native route points that lie between origin
 * and destination and caches them in ResultContainer.viaPoint_vPois, so a tap can find its POI by
 * list position. View hands the chosen POI to the map through ResultContainer.viaPoint_poi. Delete
 * removes the point natively and sends the map to recalculate. Either choice finishes this screen,
 * and back returns to RouteManagerExActivity.
 */
package com.ellaza.android.navigation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.navi.activity.MSubActivity;

import java.util.Vector;

/**
 * 途经点列表: 当前路线的途经点。查看 (地图 FROM_WHERE 51, ACTION_FLAG 17) 或删除后重新计算 (ACTION_FLAG 5)。
 */
public class ViaPointListActivity extends MSubActivity implements AdapterView.OnItemClickListener {
	private static final String TAG = "ViaPointListActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		setContentView(R.layout.layer_viapoint_list);
		setTitle(R.string.title_viapoint_manager);
		MapbarJNI jni = MapbarJNI.getInstance(this);
		ResultContainer.viaPoint_vPois = new Vector<POIObject>();
		Vector<String> names = new Vector<String>();
		// Route point 0 is the origin and the last one is the destination, so only indexes 1 to
		// n-2 are listed. With three points one via point shows; with two or fewer the list is
		// empty. Labels count from 1, the same as the native index.
		for (int i = 1; i < jni.getDestinationNum() - 1; i++) {
			POIObject poi = jni.getRoutePoint(i);
			ResultContainer.viaPoint_vPois.add(poi);
			names.add(getString(R.string.view_text_viapoint) + i + ": " + poi.getName());
		}
		ListView lv = (ListView) findViewById(R.id.lv_viapoint_list);
		lv.setAdapter(new ArrayAdapter<String>(this, R.layout.station_spinner_item, names));
		lv.setOnItemClickListener(this);
	}

	public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
		String[] items = { getString(R.string.button_text_view), getString(R.string.button_text_delete) };
		new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(ViaPointListActivity.this, MMapActivity.class);
				if (which == 0) {
					// The cache is filled in onCreate in the same order as the list rows, so
					// position selects the matching POI.
					ResultContainer.viaPoint_poi = ResultContainer.viaPoint_vPois.elementAt(position);
					intent.putExtra("FROM_WHERE", 51);
					intent.putExtra("ACTION_FLAG", 17);
				} else {
					// List position 0 is native route point 1, hence the offset of one.
					MapbarJNI.getInstance(ViaPointListActivity.this).removeRouteViapoint(position + 1);
					// Unlike the view branch, the delete intent carries no FROM_WHERE extra.
					intent.putExtra("ACTION_FLAG", 5);
				}
				startActivity(intent);
				finish();
			}
		}).setNegativeButton(R.string.button_text_cancel, null).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, RouteManagerExActivity.class));
			ResultContainer.destroy(32);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
