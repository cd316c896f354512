/*
 * Edits a working copy of the route's points in the static Via_Points list: the first entry is the
 * origin, the last is the destination, and the ones between are via points. Adding or changing a
 * point records the target slot in the static Via_Point_* fields and opens SearchActivity with
 * FROM_WHERE 32, and this screen finishes. The chosen result is placed into Via_Points before this
 * screen is created again; onCreate then drops any slot still null. recalcRoute sends the list to
 * the native engine, clears Via_Points and opens the map with ACTION_FLAG 5. Because the state
 * lives in statics, it survives this activity being finished and recreated between searches.
 */
package com.ellaza.android.navigation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.navi.activity.MSubActivity;

import java.util.Vector;

/**
 * 途经点规划: 编辑起点、途经点、终点 (Via_Points), 通过搜索替换或添加一点 (search_from_where 32), 再重新计算路线。
 */
public class ViaPointPlanActivity extends MSubActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = "ViaPointPlanActivity";
	/** 正在搜索的点: -1 无, 0 起点, 1 终点, 2 途经点, 3 已选定 */
	public static int Via_Point_Type = -1;
	/** 搜索结果已写入 Via_Points */
	public static boolean Via_Point_Ok = false;
	/** 正在搜索的途经点在 Via_Points 中的序号 */
	public static int Via_Point_Index = -1;
	/** 起点、途经点、终点 */
	public static Vector<POIObject> Via_Points = null;
	private ListView lv_viapoint_plan_list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		setContentView(R.layout.layer_viapoint_planning);
		setTitle(R.string.title_viapoint_manager);
		// The list is reloaded from the native route only on first entry or when started with
		// ACTION_FLAG 5. Otherwise the edits made before a search are kept.
		if (Via_Points == null || getIntent().getIntExtra("ACTION_FLAG", 0) == 5) {
			MapbarJNI jni = MapbarJNI.getInstance(this);
			Via_Points = new Vector<POIObject>();
			for (int i = 0; i < jni.getDestinationNum(); i++) {
				Via_Points.add(jni.getRoutePoint(i));
			}
		}
		// 搜索结束 (选定或放弃) 后, 去掉未填的途经点
		Via_Point_Type = -1;
		Via_Point_Ok = false;
		// Each remove(null) call removes a single null, so the loop repeats until none are left. A
		// via slot added for a search the user abandoned disappears here.
		while (Via_Points.remove(null)) {
		}
		lv_viapoint_plan_list = (ListView) findViewById(R.id.lv_viapoint_plan_list);
		lv_viapoint_plan_list.setAdapter(new PointAdapter());
		lv_viapoint_plan_list.setOnItemClickListener(this);
		findViewById(R.id.btn_action).setOnClickListener(this);
		findViewById(R.id.btn_route_rule).setOnClickListener(this);
		findViewById(R.id.btn_recal_route).setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_action:// 添加途经点
			MapbarJNI jni = MapbarJNI.getInstance(this);
			// Adding needs both origin and destination to be present. When the engine reports via
			// points full, adding is still allowed if Via_Points holds fewer points than the
			// native route, for example after a point was deleted here.
			if (Via_Points.size() < 2 || (jni.isViapointFull() && Via_Points.size() >= jni.getDestinationNum())) {
				Toast.makeText(this, getString(R.string.toast_text_viapoint_full), 2000).show();
				return;
			}
			// The null placeholder goes just before the destination. [A, B] becomes [A, null, B],
			// and the search targets index 1, which is size - 2.
			Via_Points.add(Via_Points.size() - 1, null);
			searchPoint(2, Via_Points.size() - 2);
			break;
		case R.id.btn_route_rule:
			RouteRuleDialog dia = new RouteRuleDialog(this);
			dia.setPositiveButtonObserver(new RouteRuleDialog.IObserver() {
				public void update() {
					recalcRoute();
				}
			});
			dia.openDialog();
			break;
		default:
			recalcRoute();
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// Only rows strictly between the first and the last are via points. Origin and destination
		// get only the change option, so which == 1 can only come from a via row.
		final boolean isVia = position > 0 && position < Via_Points.size() - 1;
		String[] items = isVia ? new String[] { getString(R.string.button_text_change), getString(R.string.button_text_delete) }
				: new String[] { getString(R.string.button_text_change) };
		new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == 1) {
					// The deletion is local until recalcRoute runs. The adapter reads Via_Points
					// directly, so notifying it is enough to redraw the list.
					Via_Points.remove(position);
					((BaseAdapter) lv_viapoint_plan_list.getAdapter()).notifyDataSetChanged();
				} else {
					// The type is 0 for the origin, 2 for a via point and 1 for the destination,
					// matching the codes documented on Via_Point_Type.
					searchPoint(position == 0 ? 0 : (isVia ? 2 : 1), position);
				}
			}
		}).setNegativeButton(R.string.button_text_cancel, null).show();
	}

	/**
	 * 经搜索选点, 结果由 SearchResultActivity 写入 Via_Points[index]。
	 */
	private void searchPoint(int type, int index) {
		Via_Point_Type = type;
		Via_Point_Index = index;
		Via_Point_Ok = false;
		Intent intent = new Intent(this, SearchActivity.class);
		intent.putExtra("FROM_WHERE", 32);
		startActivity(intent);
		finish();
	}

	/**
	 * 以 Via_Points 设定路线各点, 由地图重新计算 (ACTION_FLAG 5)。
	 */
	private void recalcRoute() {
		MapbarJNI jni = MapbarJNI.getInstance(this);
		// With fewer than two points, the native route is left unchanged, but the map is still
		// opened with ACTION_FLAG 5.
		if (Via_Points.size() >= 2) {
			POIObject orig = Via_Points.firstElement();
			POIObject decs = Via_Points.lastElement();
			// The route is built from navigation coordinates (getNaviLon and getNaviLat), not
			// display coordinates. Names pass through formatStr.
			jni.setRouteOrigDest(orig.getNaviLon(), orig.getNaviLat(), com.ellaza.android.tools.Utils.formatStr(orig.getName()),
					decs.getNaviLon(), decs.getNaviLat(), com.ellaza.android.tools.Utils.formatStr(decs.getName()));
			// Via points are added in list order until the engine reports full; any left after
			// that are not sent.
			for (int i = 1; i < Via_Points.size() - 1 && !jni.isViapointFull(); i++) {
				POIObject poi = Via_Points.elementAt(i);
				jni.addRouteViapoint(poi.getNaviLon(), poi.getNaviLat(), com.ellaza.android.tools.Utils.formatStr(poi.getName()));
			}
			ResultContainer.mOrigPoint = orig;
			ResultContainer.mDecsPoint = decs;
		}
		// Clearing the list makes the next entry reload it from the native route.
		Via_Points = null;
		Intent intent = new Intent(this, MMapActivity.class);
		intent.putExtra("ACTION_FLAG", 5);
		startActivity(intent);
		ResultContainer.destroy(32);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Via_Points = null;
			// Back discards the local edits. It opens the route manager only if the native route
			// still has at least an origin and a destination; otherwise it opens the map.
			boolean haveRoute = MapbarJNI.getInstance(this).getDestinationNum() >= 2;
			startActivity(new Intent(this, haveRoute ? RouteManagerExActivity.class : MMapActivity.class));
			ResultContainer.destroy(32);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Serves rows straight from the static Via_Points list. Items are just their positions, and
	 * the count is 0 while the list is null.
	 */
	private class PointAdapter extends BaseAdapter {
		public int getCount() {
			return Via_Points == null ? 0 : Via_Points.size();
		}
		public Object getItem(int position) {
			return position;
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ViaPointPlanActivity.this).inflate(R.layout.list_spinner_item, null);
				// The icon is hidden only when a row is first inflated; recycled rows keep it
				// hidden.
				convertView.findViewById(R.id.icon1).setVisibility(View.GONE);
			}
			// Position 0 is labelled as the origin and the last position as the destination. Any
			// other row is labelled "via point" plus its position, so row 2 of 4 reads as via
			// point 2.
			String label = position == 0 ? getString(R.string.button_text_orig)
					: position == Via_Points.size() - 1 ? getString(R.string.button_text_desc)
							: getString(R.string.view_text_viapoint) + position;
			((TextView) convertView.findViewById(R.id.text1)).setText(label);
			((TextView) convertView.findViewById(R.id.text2)).setText(Via_Points.elementAt(position).getName());
			return convertView;
		}
	}
}
