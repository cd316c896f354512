/*
 * Lists the engine's destination history. A tapped entry can be set as destination, viewed on the
 * map or deleted, and a menu option clears the whole list. init rebuilds vPois and the adapter
 * together, so a row position indexes vPois, and it runs in onResume and after each deletion.
 * Deletion removes items by their favourite ID through the engine and then re-reads the list
 * instead of editing vPois.
 */
package com.ellaza.android.navigation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.SearchResult;
import com.ellaza.android.navi.activity.MSubActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 历史目的地：列表、设为目的地、地图查看、删除、全部清除
 */
public class MyHistoryDestActivity extends MSubActivity implements AdapterView.OnItemClickListener {
	private static final String TAG = "MyHistoryDestActivity";
	private static final int MENU_CLEARALL = 0;
	private ListView lv_manager_list;
	private Vector<POIObject> vPois;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		setContentView(R.layout.layer_manager_list);
		setTitle(R.string.title_history);
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.getInt("FROM_WHERE") != 0) {
			ResultContainer.useful_from_where = extras.getInt("FROM_WHERE");
		}
		lv_manager_list = (ListView) findViewById(R.id.lv_manager_list);
		lv_manager_list.setOnItemClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		init();
	}

	private void init() {
		SearchResult sr = MapbarJNI.getInstance(this).getHistory();
		// Missing history gives an empty vector, so the isEmpty checks and position lookups need
		// no null test.
		vPois = sr != null && sr.getPOIs() != null ? sr.getPOIs() : new Vector<POIObject>();
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		for (POIObject poi : vPois) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("name", poi.getName());
			String addr = Utils.formatStr(poi.getAddress());
			// When the formatted address is empty, the second line shows the region name instead.
			row.put("addr", addr.length() > 0 ? addr : Utils.formatStr(poi.getRegionName()));
			data.add(row);
		}
		lv_manager_list.setAdapter(new SimpleAdapter(this, data, android.R.layout.simple_list_item_2,
				new String[] { "name", "addr" }, new int[] { android.R.id.text1, android.R.id.text2 }));
		if (vPois.isEmpty()) {
			Toast.makeText(this, R.string.toast_text_noresult, 2000).show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final POIObject poi = vPois.elementAt(position);
		String[] items = { getString(R.string.menu_text_setdest), getString(R.string.menu_text_viewmap),
				getString(R.string.button_text_delete) };
		new AlertDialog.Builder(this).setTitle(poi.getName())
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The item order differs from the favourites screen. Here 0 is set
						// destination (passes 1) and 1 is view on map (passes 3), both with origin
						// 21.
						if (which == 2) {
							MapbarJNI.getInstance(MyHistoryDestActivity.this).removeHistoryItem(poi.getFavID());
							init();
						} else {
							UsefulAddrManagerActivity.toMap(MyHistoryDestActivity.this, poi, 21,
									which == 0 ? 1 : 3);
						}
					}
				}).setNegativeButton(R.string.button_text_cancel, null).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean r = super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_CLEARALL, 0, R.string.menu_text_clearall);
		return r;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Clear all does nothing on an empty list. Otherwise it asks first, then removes each
		// loaded item by ID and reloads.
		if (item.getItemId() == MENU_CLEARALL && !vPois.isEmpty()) {
			new AlertDialog.Builder(this).setMessage(R.string.dialog_message21)
					.setPositiveButton(R.string.button_text_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// init runs only after the loop, so vPois is not replaced while it is
							// being iterated.
							for (POIObject poi : vPois) {
								MapbarJNI.getInstance(MyHistoryDestActivity.this).removeHistoryItem(poi.getFavID());
							}
							init();
						}
					}).setNegativeButton(R.string.button_text_cancel, null).show();
		}
		// The base class still receives every menu selection.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UsefulAddrManagerActivity.backUseful(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
