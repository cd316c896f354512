/*
 * Builds a read-only legend screen that lists map icons next to their descriptions. init fills two
 * static parallel lists of resource ids, and adds two extra rows when
 * ResultContainer.bFullFunction is set. onCreate builds the lists, reads the caller code from the
 * intent, sets up the title bar and binds an adapter that reads both lists by row position. The
 * back key and the title bar's left view both go through backActivity, which picks the next screen
 * from the caller code.
 */
package com.ellaza.android.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.navi.activity.MTitleSubActivity;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends MTitleSubActivity {
	private static final String TAG = "HelpActivity";
	/**
	 * icons and descs are parallel: row i shows icons[i] beside descs[i], so both lists must be
	 * filled in the same order and to the same length. init replaces both lists on every onCreate.
	 */
	private static List<Integer> icons;
	private static List<Integer> descs;

	/**
	 * Stays -1 when the intent has no extras; otherwise it takes the FROM_WHERE extra, which
	 * Bundle.getInt returns as 0 when the key is absent.
	 */
	private int from_where = -1;

	private ListView lv;

	public void init() {
		icons = new ArrayList<Integer>();
		descs = new ArrayList<Integer>();
		icons.add(Integer.valueOf(R.drawable.help_list_orig));
		icons.add(Integer.valueOf(R.drawable.help_list_desc));
		icons.add(Integer.valueOf(R.drawable.help_list_compass));
		icons.add(Integer.valueOf(R.drawable.help_list_gps));
		// The two optional rows go in at positions 4 and 5, so the list has 18 rows with the flag
		// set and 16 without it.
		if (ResultContainer.bFullFunction) {
			icons.add(Integer.valueOf(R.drawable.help_list_tmc));
			icons.add(Integer.valueOf(R.drawable.help_list_voice));
		}
		icons.add(Integer.valueOf(R.drawable.help_list_car));
		icons.add(Integer.valueOf(R.drawable.help_list_zoomin));
		icons.add(Integer.valueOf(R.drawable.help_list_zoomout));
		icons.add(Integer.valueOf(R.drawable.help_list_scale));
		icons.add(Integer.valueOf(R.drawable.help_list_turn));
		icons.add(Integer.valueOf(R.drawable.help_list_camera));
		icons.add(Integer.valueOf(R.drawable.help_list_speed19));
		icons.add(Integer.valueOf(R.drawable.help_list_speed21));
		icons.add(Integer.valueOf(R.drawable.help_list_speed25));
		icons.add(Integer.valueOf(R.drawable.help_list_speed20));
		icons.add(Integer.valueOf(R.drawable.help_list_speed23));
		icons.add(Integer.valueOf(R.drawable.help_list_speed22));
		
		

		descs.add(Integer.valueOf(R.string.view_text_help_orig));
		descs.add(Integer.valueOf(R.string.view_text_help_decs));
		descs.add(Integer.valueOf(R.string.view_text_help_compass));
		descs.add(Integer.valueOf(R.string.view_text_help_gps));
		// This repeats the flag check used for icons so the lists stay aligned; changing one block
		// without the other shifts every later description by two rows.
		if (ResultContainer.bFullFunction) {
			descs.add(Integer.valueOf(R.string.view_text_help_tmc));
			descs.add(Integer.valueOf(R.string.title_aitalk));
		}
		descs.add(Integer.valueOf(R.string.view_text_help_myposition));
		descs.add(Integer.valueOf(R.string.view_text_zoomout));
		descs.add(Integer.valueOf(R.string.view_text_zoomin));
		descs.add(Integer.valueOf(R.string.view_text_help_scale));

		descs.add(Integer.valueOf(R.string.view_text_help_turntips));
		descs.add(Integer.valueOf(R.string.view_text_help_electroniceye));
		descs.add(Integer.valueOf(R.string.view_text_speedlimit));
		descs.add(Integer.valueOf(R.string.view_text_trafficlights));
		descs.add(Integer.valueOf(R.string.view_text_tunnel));
		descs.add(Integer.valueOf(R.string.view_text_camaras));
		descs.add(Integer.valueOf(R.string.view_text_tollstation));
		descs.add(Integer.valueOf(R.string.view_text_restarea));
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		// Must run before initView, because the adapter's getCount reads icons.size().
		init();
		setContentView(R.layout.layout_lengend);
		getFormWhere();
		setMyTitle();
		initView();
	}

	private void initView() {
		lv = (ListView) findViewById(R.id.lv_lengend);
		// Rows are display-only; together with the adapter's isEnabled returning false, nothing in
		// the list can be focused, selected or clicked.
		lv.setItemsCanFocus(false);
		lv.setAdapter(new ListViewAdapter());

		lv.setClickable(false);
		lv.setLongClickable(false);
	}

	private void setMyTitle() {
		setCustomTitle();
		setTitle(getResources().getString(R.string.title_help_Legend));
		setHideTopRightView(true);
		setTopLeftViewClick(new View.OnClickListener() {
			public void onClick(View v) {
				backActivity();
			}
		});
	}

	private void getFormWhere() {
		Intent tmpIntent = getIntent();
		if (tmpIntent != null) {
			Bundle extras = tmpIntent.getExtras();
			if (extras != null)
				from_where = extras.getInt("FROM_WHERE");
		}
	}

	/**
	 * A caller code of 99 returns to SoftHelpActivity. Any other value, including -1 or 0 from a
	 * missing extra, opens ViewActivity with CURRENT_ITEM 66 and FROM_WHERE 97. finish closes this
	 * screen in both cases.
	 */
	private void backActivity() {
		switch (this.from_where) {
		case 99:
			Intent functionIntent = new Intent();
			functionIntent.setClass(this, SoftHelpActivity.class);
			startActivity(functionIntent);
			finish();
			break;
		default:
			Intent intentView = new Intent();
			intentView.setClass(this, ViewActivity.class);
			intentView.putExtra("CURRENT_ITEM", 66);
			intentView.putExtra("FROM_WHERE", 97);
			startActivity(intentView);
			finish();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
		// Returning true consumes the back key, so the superclass does not handle it as well.
		if (keyCode == 4) {
			backActivity();
			bRet = true;
		} else {
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}

	public void onStart() {
		super.onStart();
		DebugManager.println(TAG, "====================onStart");
	}

	public void onStop() {
		super.onStop();
		DebugManager.println(TAG, "====================onStop");
	}

	public void onResume() {
		super.onResume();
		DebugManager.println(TAG, "====================onResume");
	}

	public void onRestart() {
		super.onRestart();
		DebugManager.println(TAG, "====================onReStart");
	}

	public void onPause() {
		super.onPause();
		DebugManager.println(TAG, "====================onPause");
	}

	public void onDestroy() {
		super.onDestroy();
		DebugManager.println(TAG, "====================onDestroy");
	}

	private class ListViewAdapter extends BaseAdapter {
		private ListViewAdapter() {
		}

		/**
		 * Every row reports disabled, which stops selection highlighting and click handling for
		 * each item.
		 */
		public boolean isEnabled(int position) {
			return false;
		}

		public int getCount() {
			// The row count comes from icons alone, so descs must hold at least as many entries
			// for getView to find a description for each row.
			return HelpActivity.icons.size();
		}

		public Object getItem(int pos) {
			return Integer.valueOf(pos);
		}

		public long getItemId(int pos) {
			return pos;
		}

		public View getView(int position, View convertView, ViewGroup vg) {
			LinearLayout item = null;
			Tags tags = null;
			// A new row is inflated only when there is no recycled view, and its child views are
			// cached in Tags so that reused rows skip findViewById.
			if (convertView == null) {
				item = (LinearLayout) LayoutInflater
						.from(HelpActivity.this)
						.inflate(R.layout.list_legend_item, null);
				tags = new Tags();
				tags.iv = ((ImageView) item
						.findViewById(R.id.iv_legend_item));
				tags.tv = ((TextView) item
						.findViewById(R.id.tv_legend_item));

				item.setTag(tags);
			} else {
				item = (LinearLayout) convertView;
				tags = (Tags) convertView.getTag();
			}
			// The image and text are set on every call, because a recycled row still shows the
			// content of the position it last displayed.
			tags.iv.setImageResource(((Integer) HelpActivity.icons
					.get(position)).intValue());
			tags.tv.setText(((Integer) HelpActivity.descs.get(position))
					.intValue());

			return item;
		}

		class Tags {
			public ImageView iv;
			public View pad;
			public TextView tv;

			Tags() {
			}
		}
	}
}
