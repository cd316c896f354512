/*
 * Lists the engine's favourite places and offers three actions for a tapped entry: view on map,
 * set as destination, or details. The list is re-read in onResume, and vPois keeps the same order
 * as the adapter rows, so a row position indexes it directly. The static getFavorites and
 * favoriteAdapter helpers build the data and its two-line rows. The menu leads to the manager
 * screen, and Back is handled by UsefulAddrManagerActivity.backUseful.
 */
package com.ellaza.android.navigation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
 * 我的收藏：列表，地图查看/设为目的地/详情，进入收藏管理
 */
public class MyFavoriteActivity extends MSubActivity implements AdapterView.OnItemClickListener {
	private static final String TAG = "MyFavoriteActivity";
	private static final int MENU_MANAGER = 0;
	private ListView lv_my_favorites_list;
	private Vector<POIObject> vPois;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		setContentView(R.layout.my_favorites_list);
		setTitle(R.string.title_myfavorite);
		Bundle extras = getIntent().getExtras();
		// A zero or absent FROM_WHERE keeps the previously stored useful_from_where.
		if (extras != null && extras.getInt("FROM_WHERE") != 0) {
			ResultContainer.useful_from_where = extras.getInt("FROM_WHERE");
		}
		lv_my_favorites_list = (ListView) findViewById(R.id.lv_my_favorites_list);
		lv_my_favorites_list.setOnItemClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		vPois = getFavorites(this);
		lv_my_favorites_list.setAdapter(favoriteAdapter(this, vPois));
		if (vPois.isEmpty()) {
			// The empty adapter is set before the toast, so the list is cleared even when nothing
			// is found.
			Toast.makeText(this, R.string.toast_text_noresult, 2000).show();
		}
	}

	static Vector<POIObject> getFavorites(android.content.Context context) {
		SearchResult sr = MapbarJNI.getInstance(context).getFavorite();
		// A null result or null list from the engine gives an empty vector, so onResume and
		// onItemClick can index it without null checks.
		return sr != null && sr.getPOIs() != null ? sr.getPOIs() : new Vector<POIObject>();
	}

	/** 名称 + 地址两行 */
	static SimpleAdapter favoriteAdapter(android.content.Context context, Vector<POIObject> pois) {
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		for (POIObject poi : pois) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("name", poi.getName());
			row.put("addr", Utils.formatStr(poi.getAddress()));
			data.add(row);
		}
		return new SimpleAdapter(context, data, android.R.layout.simple_list_item_2, new String[] {
				"name", "addr" }, new int[] { android.R.id.text1, android.R.id.text2 });
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final POIObject poi = vPois.elementAt(position);
		String[] items = { getString(R.string.menu_text_viewmap), getString(R.string.menu_text_setdest),
				getString(R.string.title_detail) };
		new AlertDialog.Builder(this).setTitle(poi.getName())
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Item 2 opens details with the POI stored in mPOIObject. Items 0 and 1 go
						// to toMap with origin 28, passing 3 for view on map and 1 for set
						// destination, the same pairing the history screen uses.
						if (which == 2) {
							ResultContainer.mPOIObject = poi;
							Intent intent = new Intent(MyFavoriteActivity.this, DetailAddressActivity.class);
							intent.putExtra("FROM_WHERE", 28);
							startActivity(intent);
							finish();
						} else {
							UsefulAddrManagerActivity.toMap(MyFavoriteActivity.this, poi, 28,
									which == 0 ? 3 : 1);
						}
					}
				}).setNegativeButton(R.string.button_text_cancel, null).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean r = super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_MANAGER, 0, R.string.menu_text_manager);
		return r;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_MANAGER) {
			startActivity(new Intent(this, FavoriteManagerActivity.class));
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here, so the base class never handles it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UsefulAddrManagerActivity.backUseful(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
