/*
 * Help menu that lists the legend and voice command pages. The chosen page opens with origin 99,
 * and back returns to the function list.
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

/**
 * 软件帮助：图例说明、语音命令。打开的页面以FROM_WHERE 99返回本页；本页返回功能列表。
 */
public class SoftHelpActivity extends MSubActivity implements AdapterView.OnItemClickListener {

	private static final String TAG = "SoftHelpActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		setContentView(R.layout.layer_function);
		setTitle(R.string.title_help);
		ListView lv_function_list = (ListView) findViewById(R.id.lv_function_list);
		lv_function_list.setAdapter(new ArrayAdapter<CharSequence>(this, R.layout.station_spinner_item,
				getResources().getStringArray(R.array.help_list_name)));
		lv_function_list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> adv, View view, int position, long id) {
		Intent intent = new Intent();
		// Positions follow R.array.help_list_name. Any other position returns early, so this page
		// finishes only when one of the two pages opens.
		switch (position) {
		case 0:// 图例说明
			intent.setClass(this, HelpActivity.class);
			break;
		case 1:// 语音命令
			intent.setClass(this, VoiceCommandActivity.class);
			break;
		default:
			return;
		}
		intent.putExtra("FROM_WHERE", 99);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back goes to SoftFunctionActivity rather than to the page that opened this one.
			Intent intent = new Intent();
			intent.setClass(this, SoftFunctionActivity.class);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
