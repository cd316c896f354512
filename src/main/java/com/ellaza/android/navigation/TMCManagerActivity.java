/*
 * Searches traffic (TMC) records by road name through MapbarJNI and lists them. A tap stores the
 * record's centre and zoom in ResultContainer and opens the map. Keyword and result are kept in
 * ResultContainer, so onCreate refills the field and list from them. The settings button opens
 * TMCSettingActivity without finishing this page.
 */
package com.ellaza.android.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.TMCDataObject;
import com.ellaza.android.TMCDataResult;
import com.ellaza.android.navi.activity.MTitleSubActivity;

import java.util.Vector;

/**
 * 交通路况查询: 按道路名查询TMC路况，点击在地图上显示该路段(FROM_WHERE 52, ACTION_FLAG 16)；
 * 右上按钮进入TMC设置。查询词和结果留在ResultContainer，从地图返回时(CURRENT_ITEM 49)仍显示。
 */
public class TMCManagerActivity extends MTitleSubActivity {
	private EditText et_tmc_keyword;
	private ListView lv_tmc_list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_tmc_search);
		setCustomTitle();
		setTitle(R.string.title_tmc);
		setTopRightViewTitle(R.string.title_settings);
		setTopRightViewClick(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TMCManagerActivity.this, TMCSettingActivity.class);
				startActivity(intent);
			}
		});
		et_tmc_keyword = (EditText) findViewById(R.id.et_tmc_keyword);
		lv_tmc_list = (ListView) findViewById(R.id.lv_tmc_list);
		findViewById(R.id.btn_tmc_search).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Keyword and result are stored before display; page index and size come from
				// static TMCDataResult fields.
				ResultContainer.tmcKeyword = et_tmc_keyword.getText().toString().trim();
				ResultContainer.tmcResult = MapbarJNI.getInstance(TMCManagerActivity.this).searchTMC(
						ResultContainer.tmcKeyword, TMCDataResult.pageIndex, TMCDataResult.PageSize);
				// A null or empty result shows a toast, and showResult still runs, clearing the
				// list.
				if (ResultContainer.tmcResult == null || ResultContainer.tmcResult.getResult().isEmpty()) {
					Toast.makeText(TMCManagerActivity.this, R.string.toast_text_noresult, Toast.LENGTH_SHORT).show();
				}
				showResult();
			}
		});
		lv_tmc_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes getResult() directly, matching the order in which
				// showResult built the rows.
				TMCDataObject tmc = ResultContainer.tmcResult.getResult().elementAt(position);
				ResultContainer.tmc_center_point = tmc.mCtrPoint;
				ResultContainer.tmc_zoom_level = tmc.mZoom;
				Intent intent = new Intent();
				intent.setClass(TMCManagerActivity.this, MMapActivity.class);
				intent.putExtra("FROM_WHERE", Configs.ISTATE_SEARCH_TMC);
				intent.putExtra("ACTION_FLAG", Configs.MAP_VIEW_TMC_ROAD);
				startActivity(intent);
				finish();
			}
		});
		if (ResultContainer.tmcKeyword != null) {
			et_tmc_keyword.setText(ResultContainer.tmcKeyword);
		}
		showResult();
	}

	private void showResult() {
		// Rows are rebuilt from the stored result on each call, and a null result gives an empty
		// list. Each row is the name, type and speed text separated by two spaces.
		Vector<String> items = new Vector<String>();
		if (ResultContainer.tmcResult != null) {
			for (TMCDataObject tmc : ResultContainer.tmcResult.getResult()) {
				items.add(tmc.name + "  " + TMCDataObject.getType(tmc.type, this) + "  "
						+ TMCDataObject.getSpeed(tmc.type, this));
			}
		}
		lv_tmc_list.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_list_item, items));
	}
}
