/*
 * Lists the steps of the current route, read from the native library under
 * ResultContainer.lockCApi, through an inner adapter that shows a turn icon, numbered text and
 * formatted distance for each step. Tapping a step builds one POI per step, stores that list and
 * the tapped position in ResultContainer, and opens MMapActivity. When the screen is reopened,
 * routeInfo_currentPosition scrolls the list back to the last tapped step. Back returns to
 * RouteManagerExActivity and clears state with destroy(25).
 */
package com.ellaza.android.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.RouteInfo;
import com.ellaza.android.navi.activity.MSubActivity;

import java.util.Vector;

/**
 * 路线详情: 当前路线的各步 (getRouteInfo(1))。点击一步在地图上显示 (FROM_WHERE 25, ACTION_FLAG 18)。
 */
public class RouteInfoExActivity extends MSubActivity implements AdapterView.OnItemClickListener {
	private static final String TAG = "RouteInfoExActivity";
	/**
	 * Starts empty so that the adapter still works when no route info is available.
	 */
	private Vector<RouteInfo.InfoItem> vRouteInfos = new Vector<RouteInfo.InfoItem>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		setContentView(R.layout.layer_routeinfo_list_ex);
		setTitle(R.string.title_route_detail);
		RouteInfo mRouteInfo;
		// Native calls are serialized on the lockCApi object that other screens also use.
		synchronized (ResultContainer.lockCApi) {
			mRouteInfo = MapbarJNI.getInstance(this).getRouteInfo(1);
		}
		if (mRouteInfo != null && mRouteInfo.vRouteInfos != null) {
			vRouteInfos = mRouteInfo.vRouteInfos;
		}
		ListView lv = (ListView) findViewById(R.id.lv_routeinfo_list_ex);
		lv.setAdapter(new StepAdapter());
		lv.setOnItemClickListener(this);
		// The bounds check ignores a stale position; for example, position 12 on a 10-step route
		// is not selected.
		if (ResultContainer.routeInfo_currentPosition >= 0 && ResultContainer.routeInfo_currentPosition < vRouteInfos.size()) {
			lv.setSelection(ResultContainer.routeInfo_currentPosition);
		}
	}

	/**
	 * 每一步的位置取前一步的终点, 第一步取起点 (同 RouteManagerExActivity 的路线预览)。
	 */
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Vector<POIObject> vRouteStep = new Vector<POIObject>();
		// Start point for step 0; if it is null, step 0 keeps the POI's default coordinates.
		POIObject orig = MapbarJNI.getInstance(this).getRoutePoint(0);
		for (int i = 0; i < vRouteInfos.size(); i++) {
			POIObject poi = new POIObject();
			poi.setName(vRouteInfos.elementAt(i).segInfo);
			// Step i is placed at the end point of step i-1; for example, step 2 uses
			// vRouteInfos[1].point.
			if (i > 0) {
				poi.setLon(vRouteInfos.elementAt(i - 1).point.x);
				poi.setLat(vRouteInfos.elementAt(i - 1).point.y);
			} else if (orig != null) {
				poi.setLon(orig.getLon());
				poi.setLat(orig.getLat());
			}
			vRouteStep.addElement(poi);
		}
		// All steps and the tapped index are stored in ResultContainer before MMapActivity starts.
		ResultContainer.routeInfo_routeStep = vRouteStep;
		ResultContainer.routeInfo_currentPosition = position;
		Intent intent = new Intent(this, MMapActivity.class);
		intent.putExtra("FROM_WHERE", 25);
		intent.putExtra("ACTION_FLAG", 18);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, RouteManagerExActivity.class);
			intent.putExtra("CURRENT_ITEM", 73);
			startActivity(intent);
			ResultContainer.destroy(25);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class StepAdapter extends BaseAdapter {
		public int getCount() {
			return vRouteInfos.size();
		}
		public Object getItem(int position) {
			// Returns the position itself; nothing in this class reads items back through the
			// adapter.
			return position;
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when no recycled row is offered.
			if (convertView == null) {
				convertView = LayoutInflater.from(RouteInfoExActivity.this).inflate(R.layout.list_spinner_item, null);
			}
			RouteInfo.InfoItem item = vRouteInfos.elementAt(position);
			ImageView icon = (ImageView) convertView.findViewById(R.id.icon1);
			// An icon is set only for actions that index into ResParamer.turnIcons.
			if (item.action >= 0 && item.action < ResParamer.turnIcons.length) {
				icon.setImageResource(ResParamer.turnIcons[item.action]);
			}
			((TextView) convertView.findViewById(R.id.text1)).setText((position + 1) + "." + item.segInfo);
			((TextView) convertView.findViewById(R.id.text2)).setText(com.ellaza.android.tools.Utils.formatKM(item.distance));
			return convertView;
		}
	}
}
