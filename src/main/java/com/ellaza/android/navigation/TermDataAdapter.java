/*
 * Fills a two-level expandable list from the native map library. Groups are either every map
 * region under the world root or the large POI categories, and children are the entries under one
 * chosen group. init must run first to fill the group vector. performAction then loads the
 * children of a single group and records it in currentGroup, and the count and name lookups report
 * children only for that group. The list widget calls the BaseExpandableListAdapter overrides to
 * size and draw rows. Callers use getValue to get the chosen TermDataInfo, which for map regions
 * also has its bEffective flag refreshed.
 */
package com.ellaza.android.navigation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaza.android.CityContainer;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.PoiTypeObject;
import com.ellaza.android.TermDataInfo;

import java.util.Vector;

public class TermDataAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Group rows; null until init finds a container.
	 */
	private Vector<TermDataInfo> vContainer;
	/**
	 * Children of currentGroup only; replaced on every performAction call.
	 */
	private Vector<TermDataInfo> vChildContainer;
	/**
	 * Group whose children are loaded; -1 means none yet, and a failed performAction leaves it
	 * unchanged.
	 */
	private int currentGroup = -1;
	/**
	 * 0 selects map regions and any other value selects POI categories; it also decides which
	 * lookups performAction and getValue make.
	 */
	private int termdata_type = 0;
	/**
	 * In region mode false drops the first region; in POI mode it is handed to getBigPoiType.
	 */
	private boolean termdata_normal = true;

	public TermDataAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * @param nType
	 *            类型 0:所有地图 1：poi类型
	 */
	public void init(int nType, boolean normal) {
		termdata_type = nType;
		termdata_normal = normal;
		// In region mode the groups are the children of the world root; when normal is false the
		// first entry is removed from the returned vector before use.
		if (termdata_type == 0) {// 0:所有地图
			int worldID = MapbarJNI.getInstance(mContext).getWorldRoot();
			CityContainer mCityContainer = MapbarJNI.getInstance(mContext).getWorldManager(worldID);
			// When the lookup returns null, vContainer keeps whatever it held before.
			if (mCityContainer != null) {
				vContainer = mCityContainer.getContainer();
				if (!normal && vContainer != null && !vContainer.isEmpty()) {
					vContainer.remove(0);
				}
			}
		} else {
			// In POI mode the normal flag is passed through to choose the set of large categories.
			PoiTypeObject mBigPoiTypeObject = MapbarJNI.getInstance(mContext).getBigPoiType(
					termdata_normal);
			if (mBigPoiTypeObject != null) {
				vContainer = mBigPoiTypeObject.getTypes();
			}
		}
	}

	/**
	 * Returns the group's name, or null when there are no groups or the position is past the end.
	 */
	private String getGroupName(int groupPosition) {
		if (vContainer != null) {
			int size = vContainer.size();
			if (groupPosition < size) {
				TermDataInfo mTermDataInfo = vContainer.elementAt(groupPosition);
				return mTermDataInfo.name;
			}
		}
		return null;
	}

	/**
	 * Returns null for any group other than currentGroup, so a child list loaded for one group is
	 * never named under another.
	 */
	private String getChildName(int groupPosition, int childPosition) {
		if (vChildContainer != null) {
			if (groupPosition == currentGroup) {
				int childSize = vChildContainer.size();
				if (childPosition < childSize) {
					TermDataInfo mTermDataInfo = vChildContainer.elementAt(childPosition);
					return mTermDataInfo.name;
				}
			}
		}
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getChildName(groupPosition, childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Only the group loaded by performAction reports children; every other group reports zero, so
	 * expanding it shows nothing until performAction succeeds for it.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		int childCount = 0;
		if (vChildContainer != null && groupPosition == currentGroup) {
			childCount = vChildContainer.size();
		}
		return childCount;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		ViewHolder holder;
		// There is no bounds or null check here; the widget asks only for positions below
		// getChildrenCount, which is zero unless vChildContainer holds children.
		TermDataInfo mTermDataInfo = vChildContainer.elementAt(childPosition);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.expandablelist_children_item, null);
			holder = new ViewHolder();
			holder.item_text = (TextView) convertView.findViewById(R.id.expandablelist_text);
			holder.parent_item_text = (TextView) convertView
					.findViewById(R.id.expandablelist_parent_text);
			holder.icon = (ImageView) convertView.findViewById(R.id.expandablelist_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.item_text.setText(mTermDataInfo.name);
		// Child rows always show the next-indicator image.
		holder.icon.setImageResource(R.drawable.button_indicator_next);
		holder.icon.setTag("IMAGE_VIEW");
		return convertView;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getGroupName(groupPosition);
	}

	@Override
	public int getGroupCount() {
		int groupsSize = 0;
		if (vContainer != null) {
			groupsSize = vContainer.size();
		}
		return groupsSize;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		// Like getChildView, this relies on the widget asking only for positions below
		// getGroupCount.
		TermDataInfo mTermDataInfo = vContainer.elementAt(groupPosition);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.expandablelist_groups_item, null);
			holder = new ViewHolder();
			holder.item_text = (TextView) convertView.findViewById(R.id.expandablelist_text);
			holder.parent_item_text = (TextView) convertView
					.findViewById(R.id.expandablelist_parent_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String groupName = mTermDataInfo.name;
		holder.item_text.setText(groupName);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Loads the children of one group and returns true only when a non-empty list was found, and
	 * in that case currentGroup becomes groupPosition. In region mode it first calls
	 * getWorldManager with the entry's arg1. Only when ResultContainer.isCitySetGet is set does it
	 * fall back to getWorldItem with arg1 and name. In POI mode it calls getSmallPoiType with 1
	 * when editing favourites and 0 otherwise.
	 */
	public boolean performAction(int groupPosition) {
		// Cleared first so a failed load leaves no children from an earlier group; even a non-null
		// empty result keeps getChildrenCount at zero.
		vChildContainer = null;
		// Requires init to have filled vContainer and groupPosition to be in range.
		TermDataInfo mTermDataInfo = vContainer.elementAt(groupPosition);
		if (termdata_type == 0) {
			CityContainer mCityContainer = MapbarJNI.getInstance(mContext).getWorldManager(
					mTermDataInfo.arg1);
			if (mCityContainer != null) {
				vChildContainer = mCityContainer.getContainer();
				if (vChildContainer != null) {
					if (!vChildContainer.isEmpty()) {
						currentGroup = groupPosition;
						return true;
					}
				}
			}

			if (ResultContainer.isCitySetGet) {
				CityContainer mCityContainerNoWorldManager = MapbarJNI.getInstance(mContext)
						.getWorldItem(mTermDataInfo.arg1, mTermDataInfo.name);
				if (mCityContainerNoWorldManager != null) {
					vChildContainer = mCityContainerNoWorldManager.getContainer();
					if (vChildContainer != null) {
						if (!vChildContainer.isEmpty()) {
							currentGroup = groupPosition;
							return true;
						}
					}
				}
			}
		} else {
			PoiTypeObject mSmallPoiTypeObject;
			if (ResultContainer.isEditFavoriteGet) {
				mSmallPoiTypeObject = MapbarJNI.getInstance(mContext).getSmallPoiType(
						mTermDataInfo.arg1, 1);
			} else {
				mSmallPoiTypeObject = MapbarJNI.getInstance(mContext).getSmallPoiType(
						mTermDataInfo.arg1, 0);
			}
			if (mSmallPoiTypeObject != null) {
				vChildContainer = mSmallPoiTypeObject.getTypes();
				if (vChildContainer != null) {
					if (!vChildContainer.isEmpty()) {
						currentGroup = groupPosition;
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Looks up a child of the loaded group and returns null when nothing is loaded or the index is
	 * too large; groupPosition is not read, so the child always comes from the last performAction
	 * result.
	 */
	public TermDataInfo getValue(int groupPosition, int childPosition) {
		TermDataInfo mTermDataInfo = null;
		if (vChildContainer != null) {
			if (childPosition < vChildContainer.size()) {
				mTermDataInfo = vChildContainer.elementAt(childPosition);
				// In region mode, outside a weather query, bEffective on the stored item is
				// overwritten with the result of checkWorldDataByFile on the region's file name
				// plus ".ped". When getWorldFileName returns null, the flag keeps its old value.
				if (!ResultContainer.isWheatherGet) {// 说明不是天气查询的地点
					if (mTermDataInfo != null) {
						if (termdata_type == 0) {// 是所有地图
							String filename = MapbarJNI.getInstance(mContext).getWorldFileName(
									mTermDataInfo.arg1);
							if (filename != null) {
								boolean bHaveData = MapbarJNI.getInstance(mContext)
										.checkWorldDataByFile(filename + ".ped");
								mTermDataInfo.bEffective = bHaveData;
							}
						}
					}
				}
			}
		}
		return mTermDataInfo;
	}

	/**
	 * Applies the same lookup and flag refresh as the two-argument form to a group entry, so a
	 * region can be picked without opening it.
	 */
	public TermDataInfo getValue(int groupPosition) {
		TermDataInfo mTermDataInfo = null;
		if (vContainer != null) {
			if (groupPosition < vContainer.size()) {
				mTermDataInfo = vContainer.elementAt(groupPosition);
				if (!ResultContainer.isWheatherGet) {// 说明不是天气查询的地点
					if (mTermDataInfo != null) {
						if (termdata_type == 0) {// 是所有地图
							String filename = MapbarJNI.getInstance(mContext).getWorldFileName(
									mTermDataInfo.arg1);
							if (filename != null) {
								boolean bHaveData = MapbarJNI.getInstance(mContext)
										.checkWorldDataByFile(filename + ".ped");
								mTermDataInfo.bEffective = bHaveData;
							}
						}
					}
				}
			}
		}
		return mTermDataInfo;
	}

	/**
	 * Caches a row's views in its tag so recycled rows skip findViewById; group rows leave icon
	 * unset.
	 */
	private class ViewHolder {
		TextView item_text;
		TextView parent_item_text;
		ImageView icon;
	}
}
