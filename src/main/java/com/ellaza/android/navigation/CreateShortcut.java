/*
 * Shows a city or POI-type list from TermDataAdapter in a dialog and reports the tapped entry
 * through EventDialog. Call setEventDialog and init, then createDialog; the same instance can be
 * set up again with init. A group with children expands and closes the others; a group without
 * children is itself the result.
 */
package com.ellaza.android.navigation;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * 城市/POI类别选择对话框，选择结果通过EventDialog返回
 */
public class CreateShortcut implements ExpandableListView.OnGroupClickListener,
		ExpandableListView.OnChildClickListener {
	private Context mContext;
	private EventDialog mEventDialog;
	private TermDataAdapter mAdapter;
	private ExpandableListView mList;

	public CreateShortcut(Context context) {
		mContext = context;
		mAdapter = new TermDataAdapter(context);
	}

	public void setEventDialog(EventDialog eventDialog) {
		mEventDialog = eventDialog;
	}

	/**
	 * @param cityType 0:城市 1:POI类别
	 * @param isSearch 搜索时保留"全部"一项
	 */
	public void init(int cityType, boolean isSearch) {
		// If the dialog already exists, its groups are collapsed and the list is refreshed, so
		// reusing it with new data doesn't keep old groups open.
		mAdapter.init(cityType, isSearch);
		if (mList != null) {
			for (int i = 0; i < mAdapter.getGroupCount(); i++) {
				mList.collapseGroup(i);
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	public Dialog createDialog() {
		mList = new ExpandableListView(mContext);
		mList.setAdapter(mAdapter);
		mList.setOnGroupClickListener(this);
		mList.setOnChildClickListener(this);
		Dialog dialog = new Dialog(mContext);
		dialog.setContentView(mList);
		return dialog;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// Returning false for an open group lets the list run its default collapse.
		if (parent.isGroupExpanded(groupPosition)) {
			return false;
		}
		// 有子项则展开，否则直接返回该项
		if (mAdapter.performAction(groupPosition)) {
			// Other groups are collapsed, so only one group is open at a time.
			for (int i = 0; i < mAdapter.getGroupCount(); i++) {
				if (i != groupPosition) {
					parent.collapseGroup(i);
				}
			}
			return false;
		}
		// With no EventDialog set, the tap is consumed but nothing is reported.
		if (mEventDialog != null) {
			mEventDialog.returnResult(mAdapter.getValue(groupPosition));
		}
		return true;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
			int childPosition, long id) {
		if (mEventDialog != null) {
			mEventDialog.returnResult(mAdapter.getValue(groupPosition, childPosition));
		}
		return true;
	}
}
