/*
 * Shows the steps of the current transfer plan from ResultContainer.busChange_itemInfo, with
 * origin, destination, summary and distance in the header. The button opens the whole route on the
 * map, and tapping a step opens that step; both go through viewMap with a different ACTION_FLAG.
 * Back, or an absent plan, returns to BusSearchActivity on the tab that matches the stored search
 * type.
 */
package com.ellaza.android.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.BusChangeInfo;
import com.ellaza.android.navi.activity.MSubActivity;

/**
 * 换乘方案详情: busChange_itemInfo 的各段步骤。查看全程 (ACTION_FLAG 12) 或某一步 (ACTION_FLAG 19) 在地图上显示。
 */
public class BusChangeDetailActivity extends MSubActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = "BusChangeDetailActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		setContentView(R.layout.bus_change_detail);
		setTitle(R.string.title_bus_transfer_info);
		BusChangeInfo bus = ResultContainer.busChange_itemInfo;
		// With no plan there is nothing to show, so the page leaves at once and skips the view
		// setup.
		if (bus == null) {
			backActivity();
			return;
		}
		((TextView) findViewById(R.id.tv_bus_change_orig)).setText(bus.getOrig().getName());
		((TextView) findViewById(R.id.tv_bus_change_decs)).setText(bus.getDecs().getName());
		((TextView) findViewById(R.id.tv_bus_change_distance)).setText(bus.getShortInfo() + "  "
				+ com.ellaza.android.tools.Utils.formatKM((int) bus.getDistance()));
		// Rows are numbered from 1, so step 0 is shown as "1." followed by its name.
		String[] steps = new String[bus.getTransferStep().size()];
		for (int i = 0; i < steps.length; i++) {
			steps[i] = (i + 1) + "." + bus.getTransferStep().elementAt(i).getName();
		}
		ListView lv = (ListView) findViewById(R.id.lv_bus_change_list);
		lv.setAdapter(new ArrayAdapter<String>(this, R.layout.station_spinner_item, steps));
		lv.setOnItemClickListener(this);
		findViewById(R.id.btn_bus_change_view).setOnClickListener(this);
	}

	public void onClick(View v) {
		viewMap(12);
	}

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The tapped step index is stored in ResultContainer before the map is opened with flag
		// 19.
		ResultContainer.routeInfo_currentPosition = position;
		viewMap(19);
	}

	private void viewMap(int action) {
		Intent intent = new Intent(this, MMapActivity.class);
		intent.putExtra("FROM_WHERE", 40);
		intent.putExtra("ACTION_FLAG", action);
		startActivity(intent);
		// This page finishes after opening the map, so it does not stay in the back stack.
		finish();
	}

	private void backActivity() {
		int[] items = { 39, 95, 96 };
		Intent intent = new Intent(this, BusSearchActivity.class);
		// The stored search type picks the tab: 0, 1 and 2 map to 39, 95 and 96, and the modulo
		// keeps larger values within the array.
		intent.putExtra("CURRENT_ITEM", items[ResultContainer.busChange_searchType % 3]);
		startActivity(intent);
		// Clears stored state with destroy(40) before finishing.
		ResultContainer.destroy(40);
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
