/*
 * Hosts the target-search screen on top of the dynamic navigation base activity. It supplies that
 * base with resources, map and location values, POI objects and network hooks, mostly read from or
 * written to the static ResultContainer state. When the base hands back an Intent through
 * onStartActivity, startNewActivity reads its flags, points it at the matching screen, starts it
 * and finishes this one. It also shows two list dialogs: a titled list of strings built by
 * showDailog, and a useful-address picker built by showAlert, whose choice copies the current
 * ResultContainer POI into a native useful-address slot. checkNear blocks map actions on points
 * near the destination or a via point.
 */
package com.ellaza.android.navigation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.GpsInfo;
import com.ellaza.android.MPoiObject;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.dynamic.DynamicData;
import com.ellaza.android.dynamic.MDynamicNaviActivity;
import com.ellaza.android.navigation.datamodel.DataAnalysis;
import com.ellaza.android.net.NaviHttpHandler;

public class MTargetActivity extends MDynamicNaviActivity {
	

	/**
	 * Title for dialog 0. showDailog stores it before showDialog, so both onCreateDialog and
	 * onPrepareDialog read the latest value.
	 */
	private String title;
	/**
	 * List view reused by every showDailog call; it is inflated once, gets a new adapter each
	 * time, and is the content view of dialog 0.
	 */
	private ListView dgListView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public void cleanDynamicData() {
	}

	@Override
	public NaviHttpHandler createHttpConnection() {
		return new NaviHttpHandler(this);
	}

	@Override
	public int getCancleResId() {

		return R.string.button_text_disclaimer_cancle;
	}

	@Override
	public int getEditTextResId() {

		return R.layout.edit_text_editable_false;
	}

	@Override
	public int getEmptyDrawableResId() {

		return R.drawable.empty;
	}

	@Override
	public String getEncryptNum(int number) {

		return DataAnalysis.getEncryptNum(number);
	}

	@Override
	public int getListIconId() {

		return -1;
	}
	
	@Override
	public int getLocalData(int index){
		// Returns the stored mobile operator id for every index.
		return ResultContainer.mobileOperatorID;
	}

	@Override
	public int getLocationNum(String name) {

		return DataAnalysis.getLocationNum(name);
	}

	@Override
	public int getMapCtrLat() {

		// Falls back to a fixed default centre when no centre point is stored; y is used as
		// latitude here and x as longitude in getMapCtrLng.
		return (ResultContainer.ctrPoint != null ? ResultContainer.ctrPoint.y
				: 3990675);
	}

	@Override
	public int getMapCtrLng() {

		return (ResultContainer.ctrPoint != null ? ResultContainer.ctrPoint.x
				: 11639118);
	}

	@Override
	public String getMyLocCity() {
		// Resolves the city lazily from the city id returned by getLastTermData and caches it in
		// the shared container, so later calls and setMyLocCity share one value.
		if (ResultContainer.myLocCity == null) {
			ResultContainer.myLocCity = MapbarJNI.getInstance(this)
					.getCityNameByCityId(
							ResultContainer.getLastTermData(this));
		}
		return ResultContainer.myLocCity;
	}

	@Override
	public int getMyLocLatitude() {

		// Reports 0 unless the GPS fix or the cell fix is connected.
		return GpsInfo.mConnected || GpsInfo.bCellConnected ? GpsInfo.mLatitude
				: 0;
	}

	@Override
	public int getMyLocLongitude() {

		return GpsInfo.mConnected || GpsInfo.bCellConnected ? GpsInfo.mLongitude
				: 0;
	}

	@Override
	public int getWebViewResId() {

		return R.layout.webview;
	}

	@Override
	public MPoiObject obtainLocalPoiObject() {
		// Replaces the shared current POI, which checkNear and saveUsefulAddress read later;
		// obtainPOIObject instead returns a detached object.
		ResultContainer.mPOIObject = new POIObject();
		return ResultContainer.mPOIObject;
	}

	@Override
	public MPoiObject obtainPOIObject() {
		return new POIObject();
	}

	@Override
	public boolean onAlertForNet() {

		// Asks only while the network setting is 0 and startConnectForNet has not yet cleared the
		// flag.
		return Configs.SETTINGS_NET == 0 && ResultContainer.alertNet;
	}

	@Override
	public void onSaveDynamicData(DynamicData dynamic_data) {
		ResultContainer.dynamic_data = dynamic_data;
	}

	@Override
	public void selectPhone(int arg0) {
	}

	@Override
	public void setDetailTarget(int target) {
		ResultContainer.mDetailTarget = target;

	}

	@Override
	public void setMyLocCity(String name) {
		ResultContainer.myLocCity = name;
	}

	@Override
	public void showDailog(String title, String[] arrs) {
		this.title = title;
		if(dgListView == null){
			
			dgListView = (ListView) View.inflate(this, R.layout.dialog_list, null);
			
		}
		
		// The adapter is replaced on each call so the rows follow arrs. showDialog(0) builds the
		// dialog only the first time, and after that onPrepareDialog refreshes the title.
		dgListView.setAdapter(new ResultAdapter(this, arrs));
		showDialog(0);
	}
	
	@Override
	public Dialog onCreateDialog(int id) {
		AlertDialog alertDialog = null;
		switch (id) {
		case 0:
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(dgListView);
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					
					// Consumes the search key so it has no effect while the list dialog is open.
					if(keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					}
					return false;
				}
			});
			builder.setTitle(title);
			builder.setNegativeButton(getString(R.string.shut_tmc), null);
			alertDialog = builder.create();
			break;

		default:
			break;
		}
		// Returns null for any id other than 0.
		return alertDialog;
	}

	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 0) {
			// Needed because the managed dialog is created only once; without this, later calls
			// would keep the first title.
			dialog.setTitle(title);
		}
	}
	
	@Override
	public boolean startConnectForNet() {
		// Clears the flag so onAlertForNet stops asking; this method always returns false.
		ResultContainer.alertNet = false;
		return false;
	}

	@Override
	public void onFinishAndBack() {
		// Opens the more-services screen and finishes this one, so this screen is not left on the
		// back stack.
		Intent intentMore = new Intent();
		intentMore.setClass(this, MoreServicesActivity.class);
		startActivity(intentMore);
		finish();

	}

	@Override
	public String getAppPM() {
		return "maps";
	}
	
	@Override
	public void onStartActivity(int requestCode, int resultCode, Intent data) {
		startNewActivity(requestCode, resultCode, data, 0);
	}

	/**
	 * Routes the Intent by its ACTIVITY_FLAG extra and tags most targets with FROM_WHERE 85, then
	 * starts it and finishes; a null Intent or null extras does nothing. Some branches return
	 * without launching anything: a connected GPS, a point near the route, or the useful-address
	 * picker. For example, flag 12 with ACTION_TYPE 12 and no nearby point opens MMapActivity with
	 * ACTION_FLAG 1.
	 */
	public void startNewActivity(int requestCode, int resultCode, Intent data,int detail) {
		if (data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				int activityFlag = bundle.getInt("ACTIVITY_FLAG");
				switch (activityFlag) {
				case 10: {
					// Clears the saved map position before opening city management.
					ResultContainer.saveGetMapPosition(this, null, null, null);
					data.setClass(this, CityManagerActivity.class);
					data.putExtra("FROM_WHERE", 85);
				}break;
				case 11: {
					data.setClass(this, DetailAddressActivity.class);
					data.putExtra("FROM_WHERE", 85);
				}break;
				case 12:
					int actionType = data.getExtras().getInt("ACTION_TYPE");
					switch (actionType) {
					case 10:
						data.setClass(this, MMapActivity.class);
						data.putExtra("FROM_WHERE", 85);
						data.putExtra("ACTION_FLAG", 20);
						break;
					case 11:
						// While GPS is connected, this action only shows a toast and launches
						// nothing.
						if (GpsInfo.mConnected) {
							Toast
									.makeText(
											this,
											getString(R.string.toast_text_gpsconnectedsetorig),
											2000)
									.show();
							return;
						} else {
							// When checkNear returns true it has already shown its toast, so
							// nothing is launched.
							if (checkNear())
								return;
							data.setClass(this, MMapActivity.class);
							data.putExtra("FROM_WHERE", 85);
							data.putExtra("ACTION_FLAG", 2);
						}
						break;
					case 12:
						if (checkNear())
							return;
						data.setClass(this, MMapActivity.class);
						data.putExtra("FROM_WHERE", 85);
						data.putExtra("ACTION_FLAG", 1);
						break;
					case 16:
						data.setClass(this, DetailEditActivity.class);
						data.putExtra("FROM_WHERE", 85);
						data.putExtra("ACTION_FLAG", 3);
						break;
					case 17:
						data.setClass(this, DetailEditActivity.class);
						data.putExtra("FROM_WHERE", 85);
						data.putExtra("ACTION_FLAG", 1);
						break;
					case 15: {
						// Opens the useful-address picker instead of another screen.
						showAlert();
						return;
					}
					case 18:
						data.setClass(this, MMapActivity.class);
						data.putExtra("FROM_WHERE", 85);
						data.putExtra("ACTION_FLAG", 3);
						break;
					// Unknown action types still start the Intent, aimed at whatever component it
					// already names.
					default:
						break;
					}
					break;
				case 15:
					// Keeps the Intent's existing target; only the source tag is added.
					data.putExtra("FROM_WHERE", 85);
					break;
				case 16:
					data.setClass(this, ContactSearchActivity.class);
					data.putExtra("FROM_WHERE", 85);
					break;
				default:
					// Picks the next screen, where ACTIVITY_TYPE 1 means a tabbed one. This class
					// passes detail 0 and goes to the Else variants, while MTargetElseActivity
					// passes 1 and goes back to this class or MTargetTabActivity, so the two
					// alternate.
					int type = bundle
							.getInt("ACTIVITY_TYPE");
					if (type == 1) {
						if(detail == 0)
							data.setClass(this, MTargetTabElseActivity.class);
						else
							data.setClass(this, MTargetTabActivity.class);
					} else {
						if(detail == 0)
							data.setClass(this, MTargetElseActivity.class);
						else
							data.setClass(this, MTargetActivity.class);
					}
					break;
				}
				// Finishing right after the launch removes this screen from the back stack.
				startActivity(data);
				finish();
			}
		}
	}

	/**
	 * Adapter for the rows of dialog 0, where each string becomes one row with two text views.
	 */
	private class ResultAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private String[] arrs;

		public ResultAdapter(Context context, String[] arrs) {

			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
			this.arrs = arrs;
		}

		@Override
		public int getCount() {
			// A null arrs gives zero rows.
			int count = 0;
			if (arrs != null && !"".equals(arrs))
				count = arrs.length;
			return count;
		}

		@Override
		public Object getItem(int position) {

			// Items are just their positions; the strings are read only in getView.
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls
			// to findViewById() on each row.
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is
			// no need
			// to re-inflate it. We only inflate a new View when the
			// convertView
			// supplied
			// by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.dialog_list_h_item,
						null);

				// Creates a ViewHolder and store references to the two
				// children
				// views
				// we want to bind data to.
				holder = new ViewHolder();
				holder.text1 = (TextView) convertView.findViewById(R.id.text1);
				holder.text2 = (TextView) convertView.findViewById(R.id.text2);

				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the
				// TextViews.
				holder = (ViewHolder) convertView.getTag();
			}

			if (arrs != null && !"".equals(arrs)) {
				if (arrs[position].indexOf(":") != -1) {
					// "type:value" entries are shown as label and value
					String[] strs = arrs[position].split("\\:");
					String type = com.ellaza.android.tools.Utils.formatStr(strs[0]);
					// Worked example: "Tel:123" shows "Tel：" and "123". "Tel:" splits into one
					// part, so the value is empty. Text after a second colon is not shown.
					String value = strs.length > 1 ? com.ellaza.android.tools.Utils.formatStr(strs[1]) : "";
					holder.text1.setText(type + "\uff1a");
					holder.text2.setText(value);
				} else {
					holder.text1.setText(arrs[position]);
					holder.text2.setText("");
				}
			}
			convertView.setId(position);
			return convertView;
		}

		class ViewHolder {
			TextView text1;
			TextView text2;
		}
	}

	/**
	 * 判断是否接近某些引导点
	 * */

	private boolean checkNear() {
		// Starts as true, meaning the caller must stop. It becomes false only when the point is
		// near neither the destination nor any via point, and each blocking case shows a toast.
		boolean result = true;
		Point pt = ResultContainer.mPOIObject.getPoint();
		if (ResultContainer.isNearbyDestPoint(this, pt)) {
			Toast.makeText(this,
					getString(R.string.dialog_message34), 2000)
					.show();
		} else {

			// -1 means no via point is near; any other number is placed between two message
			// strings.
			int _seriously = ResultContainer.getNearbyViaPoint(this, pt);

			if (_seriously != -1) {
				String msg = getString(R.string.dialog_message36)
						+ _seriously + getString(R.string.dialog_message37);
				Toast.makeText(this, msg, 2000).show();
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Holds the picker shown by showAlert so that its item listener can dismiss it.
	 */
	private Dialog alertDialog;

	/**
	 * Builds and shows the useful-address picker, with one row per name in the resource array.
	 */
	private void showAlert() {
		ListView userAddrListView = (ListView) LayoutInflater.from(this)
				.inflate(R.layout.single_choice_list, null);
		String[] strArray = getResources().getStringArray(
				R.array.useful_address_list_name);
		int addressCount = MapbarJNI.getInstance(this).getUseFulAddrCount();

		// Create the missing useful-address slots, then show their current names
		for (int i = 0; i < strArray.length; i++) {
			// Added slots get zero coordinates, which saveUsefulAddress treats as empty, so
			// getUseFulAddrItem(i) exists for every row.
			if (i >= addressCount) {
				MapbarJNI.getInstance(this).addUseFulAddrItem(0, 0, 0, 0, 0,
						strArray[i], "", "", "");
			}
			strArray[i] = MapbarJNI.getInstance(this).getUseFulAddrItem(i)
					.getName();
		}

		ArrayAdapter<CharSequence> usefulAddrAdapter = new ArrayAdapter<CharSequence>(
				this, R.layout.simple_list_item, strArray);

		userAddrListView.setAdapter(usefulAddrAdapter);
		userAddrListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Saves into the tapped slot, then closes the picker; an overwrite prompt
						// may follow.
						saveUsefulAddress(position);
						alertDialog.dismiss();
					}

				});
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_title_chose);
		builder.setView(userAddrListView);
		alertDialog = builder.show();

	}

	private void saveUsefulAddress(int index) {
		// Does nothing when there is no current POI.
		if (ResultContainer.mPOIObject != null) {
			POIObject favPoi = MapbarJNI.getInstance(this).getUseFulAddrItem(
					index);
			// The copy takes the slot's id and name, so the native update targets that slot and
			// keeps its label.
			final POIObject mPoi = POIObject
					.clonePOI(ResultContainer.mPOIObject);
			mPoi.setFavID(favPoi.getFavID());
			mPoi.setName(favPoi.getName());

			// A zero longitude or latitude counts as an empty slot, which is saved without asking.
			if (favPoi.getLon() == 0 || favPoi.getLat() == 0) {
				saveIt(mPoi);
			} else {

				// The slot already holds an address; ask before overwriting it
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.dialog_message17);
				builder.setPositiveButton(R.string.button_text_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								saveIt(mPoi);
							}
						});
				builder.setNegativeButton(R.string.button_text_cancle, null);
				builder.show();
			}
		}
	}

	private void saveIt(POIObject mPoi) {

		// The two trailing fields are passed empty, and the returned flag picks the success or
		// failure toast.
		boolean bUpdate = MapbarJNI.getInstance(this).updateUseFulAddrItem(
				mPoi.getFavID(), mPoi.getLon(), mPoi.getLat(),
				mPoi.getNaviLon(), mPoi.getNaviLat(), mPoi.getType(),
				mPoi.getName(), mPoi.getAddress(), "", "");

		String alertWord = null;
		if (bUpdate) {
			alertWord = getString(R.string.dialog_message18);
		} else {
			alertWord = getString(R.string.dialog_message19);
		}

		Toast.makeText(this, alertWord, 2000).show();
	}

	@Override
	public String getServerAddr() {
		return "http://wireless.navserver.example/";
	}
	
	@Override
	public void debugout(String args){
		System.out.println(args);
	}
	
	@Override
	public android.content.Context getContext(){
		return this;
	}
	
	

	@Override
	public int getCityLatitude() {
		// Centre of the city whose id comes from getLastTermData; y holds latitude, as in
		// getMapCtrLat.
		Point pt = MapbarJNI.getInstance(this).getCityCenterPointById(ResultContainer.getLastTermData(this));
		return pt.y;
	}
	
	
	@Override
	public int getCityLongitude() {
		Point pt = MapbarJNI.getInstance(this).getCityCenterPointById(ResultContainer.getLastTermData(this));
		return pt.x;
	}
}
