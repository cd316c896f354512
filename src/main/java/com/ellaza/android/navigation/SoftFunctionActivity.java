/*
 * Shows the function list and opens the chosen page, finishing itself; the back key returns to the
 * map.
 */
package com.ellaza.android.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.navigation.download.NaviDataDownload;

/**
 * 功能列表（直达型新界面）：设置、地图数据、位置拍照、更多服务、帮助。
 * 打开的页面以FROM_WHERE 97返回本页；本页返回地图。
 */
public class SoftFunctionActivity extends MSubActivity implements AdapterView.OnItemClickListener {

	private static final String TAG = "SoftFunctionActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		setContentView(R.layout.layer_function);
		setTitle(R.string.title_function);
		ListView lv_function_list = (ListView) findViewById(R.id.lv_function_list);
		lv_function_list.setAdapter(new ArrayAdapter<CharSequence>(this, R.layout.station_spinner_item,
				getResources().getStringArray(R.array.function_list_name1)));
		lv_function_list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> adv, View view, int position, long id) {
		// Positions follow the order of R.array.function_list_name1. Settings, map data and
		// location photo get origin 97, more services gets origin 1, and help gets none. Positions
		// past 4 return without leaving the page.
		Intent intent = new Intent();
		switch (position) {
		case 0:// 设置
			intent.setClass(this, ViewActivity.class);
			intent.putExtra("FROM_WHERE", 97);
			break;
		case 1:// 地图数据
			intent.setClass(this, NaviDataDownload.class);
			intent.putExtra("FROM_WHERE", 97);
			break;
		case 2:// 位置拍照
			intent.setClass(this, LocationPhotoActivity.class);
			intent.putExtra("FROM_WHERE", 97);
			break;
		case 3:// 更多服务：返回时回到地图
			intent.setClass(this, MoreActivity.class);
			intent.putExtra("FROM_WHERE", 1);
			break;
		case 4:// 帮助
			intent.setClass(this, SoftHelpActivity.class);
			break;
		default:
			return;
		}
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back opens the map however this page was reached.
			Intent intentMap = new Intent();
			intentMap.setClass(this, MMapActivity.class);
			startActivity(intentMap);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
