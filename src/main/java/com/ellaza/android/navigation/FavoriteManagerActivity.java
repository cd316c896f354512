/*
 * Lists the saved favorites. A tap offers viewing on the map, sending by SMS, or deletion. The
 * favorites vector is reloaded on every resume and after each delete, and the list adapter is
 * rebuilt from it each time, so a row position always indexes the vector the adapter shows. Back
 * and the SMS choice leave by starting another activity and finishing this one.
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
import android.widget.TextView;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.navi.activity.MSubActivity;

import java.util.Vector;

/**
 * 收藏管理：地图查看、短信发送、删除；从地图(20)和发送短信页(7)返回到此
 */
public class FavoriteManagerActivity extends MSubActivity implements AdapterView.OnItemClickListener {
	private static final String TAG = "FavoriteManagerActivity";
	private TextView tv_favorite_manager_text;
	private ListView lv_favorite_manager_list;
	/**
	 * Backing data for the list; onItemClick reads it by row position, so it must be replaced
	 * together with the adapter.
	 */
	private Vector<POIObject> vPois;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		setContentView(R.layout.layer_favorite_manager);
		setTitle(R.string.title_favorite_manager);
		tv_favorite_manager_text = (TextView) findViewById(R.id.tv_favorite_manager_text);
		lv_favorite_manager_list = (ListView) findViewById(R.id.lv_favorite_manager_list);
		lv_favorite_manager_list.setOnItemClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		init();
	}

	/**
	 * Reloading here rather than in onCreate picks up changes made on the map or SMS pages when
	 * the user comes back; the empty-result text shows only when no favorite exists.
	 */
	private void init() {
		vPois = MyFavoriteActivity.getFavorites(this);
		lv_favorite_manager_list.setAdapter(MyFavoriteActivity.favoriteAdapter(this, vPois));
		tv_favorite_manager_text.setText(R.string.toast_text_noresult);
		tv_favorite_manager_text.setVisibility(vPois.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final POIObject poi = vPois.elementAt(position);
		String[] items = { getString(R.string.menu_text_viewmap), getString(R.string.menu_text_send),
				getString(R.string.button_text_delete) };
		new AlertDialog.Builder(this).setTitle(poi.getName())
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							UsefulAddrManagerActivity.toMap(FavoriteManagerActivity.this, poi, 20, 3);
						} else if (which == 1) {
							// The chosen POI is handed to the SMS page through ResultContainer
							// rather than the intent; FROM_WHERE 7 tells that page where to
							// return.
							ResultContainer.destroy(24);
							ResultContainer.mPOIObject = poi;
							Intent intent = new Intent(FavoriteManagerActivity.this, SendSMSActivity.class);
							intent.putExtra("FROM_WHERE", 7);
							startActivity(intent);
							finish();
						} else {
							delete(poi);
						}
					}
				}).setNegativeButton(R.string.button_text_cancel, null).show();
	}

	private void delete(final POIObject poi) {
		new AlertDialog.Builder(this).setMessage(R.string.dialog_message21)
				.setPositiveButton(R.string.button_text_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Removes by the favorite's own id, then init reloads so the list and
						// vPois drop the row together.
						MapbarJNI.getInstance(FavoriteManagerActivity.this).removeFavorite(poi.getFavID());
						init();
					}
				}).setNegativeButton(R.string.button_text_cancel, null).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back opens the useful-functions page at item 28 instead of popping the stack.
			Intent intent = new Intent(this, UsefulActivity.class);
			intent.putExtra("CURRENT_ITEM", 28);
			startActivity(intent);
			ResultContainer.destroy(7);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
