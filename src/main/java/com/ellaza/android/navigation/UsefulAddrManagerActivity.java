/*
 * Manages the user's fixed address slots. On every resume, init pads the native store up to the
 * number of default slot names from resources, then lists each slot's name and address. Tapping a
 * filled slot offers navigate, rename or clear. Rename and clear both write the whole slot back
 * through save, which calls init again so the list matches the native store. The static toMap and
 * backUseful helpers pass a POI or a return target to other screens through ResultContainer
 * statics and finish the calling activity.
 */
package com.ellaza.android.navigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.navi.activity.MSubActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 常用地址（家、公司、地址1..3）：列表、导航前往、改名、清除、全部清除
 */
public class UsefulAddrManagerActivity extends MSubActivity implements
		AdapterView.OnItemClickListener {
	private static final String TAG = "UsefulAddrManagerActivity";
	private static final int MENU_CLEARALL = 0;
	private ListView lv_usefuladdr_manager_list;
	/**
	 * Filled in init from the resource array, so defName can only be used after onResume has run
	 * at least once.
	 */
	private String[] defNames;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		setContentView(R.layout.layer_usefuladdr_main);
		setTitle(R.string.title_usefuladdr_manager);
		lv_usefuladdr_manager_list = (ListView) findViewById(R.id.lv_usefuladdr_manager_list);
		lv_usefuladdr_manager_list.setOnItemClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is rebuilt on every resume, not once in onCreate, so slots changed on another
		// screen show up when the user returns.
		init();
	}

	/** 补齐缺少的地址槽后显示各槽名称和地址 */
	private void init() {
		MapbarJNI jni = MapbarJNI.getInstance(this);
		defNames = getResources().getStringArray(R.array.useful_address_list_name);
		int count = jni.getUseFulAddrCount();
		// Only missing slots are appended. With three stored items and five default names, indexes
		// 3 and 4 are added with zero coordinates and their default names. If the store already
		// holds as many items as there are names, or more, nothing is added.
		for (int i = count; i < defNames.length; i++) {
			jni.addUseFulAddrItem(0, 0, 0, 0, 0, defNames[i], "", "", "");
		}
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		// The count is read again instead of reusing count, because the padding loop above may
		// have grown the store.
		for (int i = 0; i < jni.getUseFulAddrCount(); i++) {
			POIObject poi = jni.getUseFulAddrItem(i);
			Map<String, String> row = new HashMap<String, String>();
			row.put("name", poi.getName());
			// An unset slot shows an empty address line, whatever text the store holds for it.
			row.put("addr", isEmpty(poi) ? "" : Utils.formatStr(poi.getAddress()));
			data.add(row);
		}
		lv_usefuladdr_manager_list.setAdapter(new SimpleAdapter(this, data,
				android.R.layout.simple_list_item_2, new String[] { "name", "addr" }, new int[] {
						android.R.id.text1, android.R.id.text2 }));
	}

	/**
	 * A slot counts as unset when either coordinate is zero; the padding in init writes zero for
	 * both.
	 */
	private static boolean isEmpty(POIObject poi) {
		return poi.getLon() == 0 || poi.getLat() == 0;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// The list position is used directly as the native slot index, because init adds one row
		// per stored item, in store order, with no filtering.
		final POIObject poi = MapbarJNI.getInstance(this).getUseFulAddrItem(position);
		if (isEmpty(poi)) {
			Toast.makeText(this, R.string.toast_text_setaddress, 2000).show();
			return;
		}
		String[] items = { getString(R.string.button_text_navi), getString(R.string.button_text_rename),
				getString(R.string.button_text_delete) };
		new AlertDialog.Builder(this).setTitle(poi.getName())
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							toMap(UsefulAddrManagerActivity.this, poi, 23, 1);
						} else if (which == 1) {
							rename(position, poi);
						} else {
							// Clearing overwrites the slot with a new POIObject and puts back the
							// slot's default name.
							save(position, new POIObject(), defName(position));
						}
					}
				}).setNegativeButton(R.string.button_text_cancel, null).show();
	}

	private String defName(int index) {
		// A slot beyond the end of the resource array, which is possible when the store holds more
		// items than there are defaults, gets an empty name.
		return index < defNames.length ? defNames[index] : "";
	}

	private void rename(final int index, final POIObject poi) {
		final EditText et = new EditText(this);
		et.setText(poi.getName());
		new AlertDialog.Builder(this).setTitle(R.string.button_text_rename).setView(et)
				.setPositiveButton(R.string.button_text_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The input is trimmed, so a name made only of spaces is rejected with a
						// toast instead of being saved.
						String name = et.getText().toString().trim();
						if (name.length() == 0) {
							Toast.makeText(UsefulAddrManagerActivity.this,
									R.string.toast_text_usefuladdr_name_null, 2000).show();
						} else {
							save(index, poi, name);
						}
					}
				}).setNegativeButton(R.string.button_text_cancel, null).show();
	}

	private void save(int index, POIObject poi, String name) {
		// Every field of poi is written back, so a rename keeps the coordinates and only replaces
		// the name. Address, phone and detail pass through Utils.formatStr first.
		boolean ok = MapbarJNI.getInstance(this).updateUseFulAddrItem(index, poi.getLon(),
				poi.getLat(), poi.getNaviLon(), poi.getNaviLat(), poi.getType(), name,
				Utils.formatStr(poi.getAddress()), Utils.formatStr(poi.getPhone()),
				Utils.formatStr(poi.getDetail()));
		Toast.makeText(this, ok ? R.string.dialog_message18 : R.string.dialog_message19, 2000).show();
		// The list is reloaded from the store whether the update succeeded or not.
		init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean r = super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_CLEARALL, 0, R.string.menu_text_clearall);
		return r;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Clear-all runs only after the user confirms. If the store then holds fewer items than
		// there are default names, init pads it again with default slots.
		if (item.getItemId() == MENU_CLEARALL) {
			new AlertDialog.Builder(this).setMessage(R.string.dialog_message21)
					.setPositiveButton(R.string.button_text_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							MapbarJNI.getInstance(UsefulAddrManagerActivity.this).clearUseFulAddrAllItems();
							init();
						}
					}).setNegativeButton(R.string.button_text_cancel, null).show();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed and routed through backUseful instead of the default finish, so the
			// screen it returns to depends on useful_from_where.
			backUseful(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 到地图：action 1 设为目的地，3 查看该点
	 */
	static void toMap(Activity activity, POIObject poi, int fromWhere, int action) {
		// The POI travels in a static field, not in the intent, so MMapActivity must read
		// ResultContainer.mPOIObject. Finishing here keeps the caller off the back stack.
		ResultContainer.mPOIObject = poi;
		Intent intent = new Intent(activity, MMapActivity.class);
		intent.putExtra("FROM_WHERE", fromWhere);
		intent.putExtra("ACTION_FLAG", action);
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * 常用地址/历史/收藏/足迹页的返回：来自搜索(5)回到搜索页，其余回到地图
	 */
	static void backUseful(Activity activity) {
		Intent intent = new Intent();
		if (ResultContainer.useful_from_where == 5) {
			intent.setClass(activity, SearchActivity.class);
			intent.putExtra("CURRENT_ITEM", 5);
		} else {
			intent.setClass(activity, MMapActivity.class);
		}
		activity.startActivity(intent);
		ResultContainer.destroy(74);
		activity.finish();
	}
}
