package com.ellaza.android.navigation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.ellaza.android.GpsInfo;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.aitalk.MAitalkListener;
import com.ellaza.android.gps.GpsResultListener;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.navigation.service.ServiceWebActivity;
import java.util.Arrays;

public class MMapActivity extends MSubActivity implements View.OnClickListener, GpsResultListener, MAitalkListener {

	private int width, height;

	private boolean bWaitForRouting = false;
	public int map_action = 0;

	private boolean bHaveRoute = false;
	private boolean bSimulationNavi = false;
	private boolean bPauseSimulationNavi = false;
	private boolean bRealTimeNavi = false;

	private boolean isVertical = true;
	private boolean isRecording = false;
	private boolean isPause = false;
	private boolean bKillThread = false;

	private boolean isNoCompass = false;
	private long startUnLockTime;
	public int nFromWhere;
	private Animation dialog_right;
	private Animation dialog_left;
	private Animation dialog_down;
	private Animation dialog_up;
	private LayoutInflater mInflater;

	private boolean bViewRoute;
	private boolean bViewMap;
	private boolean bMovingMap;

	private Dialog alertDialog;
	// !!---------------------------Layout Element---------------------------
	private LinearLayout ll_map_bottom;
	private LinearLayout ll_map_fun;
	private LinearLayout ll_map_operation;

	private MNaviImageButton btn_navi_north_icon;

	private TextView tv_3d;

	// !!---------------------------Layout Element---------------------------

	/**
	 * Lets the user pick a useful-address slot in which to store the given POI.
	 */
	private void showAlert(final POIObject mPoi) {
		String[] usefulName = getResources().getStringArray(R.array.useful_address_list_name);
	
		// The native store must hold one slot per name in the resource array; missing trailing
		// slots are created here with their default name and no location.
		int nCount = MapbarJNI.getInstance(this).getUseFulAddrCount();
		for (int i = 0; i < usefulName.length; i++) {
			if (i >= nCount) {
				// create the missing slot with its default name
				MapbarJNI.getInstance(this).addUseFulAddrItem(0, 0, 0, 0, 0, usefulName[i], "", "", "");
			}
			String addrName = MapbarJNI.getInstance(this).getUseFulAddrItem(i).getName();
			// A blank stored name is reset to the slot's default label, so the list never shows an
			// empty row.
			if (addrName == null || addrName.trim().length() == 0) {
				MapbarJNI.getInstance(this).updateUseFulAddrItem(i, 0, 0, 0, 0, 0, usefulName[i], "", "", "");
			} else {
				// Only slots from index 2 on may show a user-chosen name; the first two always
				// keep their resource label. A stored name that is one of the placeholder names in
				// arr keeps the default label too.
				if (i > 1) {
					String arr[] = { "\u5730\u57401", "\u5730\u57402", "\u5730\u57403" };
					if (!Arrays.asList(arr).contains(addrName)) {
						usefulName[i] = addrName;
					}
				}
			}
		}

		ListView lvUsefulArray = (ListView) mInflater.inflate(R.layout.layout_useful_list, null);
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(MMapActivity.this, R.layout.useful_list_item, usefulName);
		lvUsefulArray.setAdapter(adapter);
		lvUsefulArray.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				saveUsefulAddress(position, mPoi);
				alertDialog.dismiss();
			}

		});

		AlertDialog.Builder build = new AlertDialog.Builder(MMapActivity.this);
		build.setInverseBackgroundForced(true);
		build.setTitle(R.string.dialog_title_chose);
		build.setView(lvUsefulArray);
		build.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				MMapActivity.this.setOptionVisibility(View.VISIBLE);
			}
		});
		// alertDialog must be assigned before any list item can be clicked, because the item
		// listener dismisses it through this field.
		alertDialog = build.show();
		// Volume keys adjust the music stream while the dialog is up.
		alertDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Saves the POI into the chosen slot, asking first if the slot already holds a location.
	 */
	private void saveUsefulAddress(int nID, final POIObject mPoi) {
		POIObject mPoiOld = MapbarJNI.getInstance(this).getUseFulAddrItem(nID);
		// The POI takes over the slot's favorite ID and name, so the update writes into that slot
		// and keeps the slot's label instead of the POI's own name.
		mPoi.setFavID(mPoiOld.getFavID());

		mPoi.setName(mPoiOld.getName());
		// A slot counts as occupied only when both longitude and latitude are non-zero; only then
		// is overwriting confirmed first.
		if (mPoiOld.getLon() != 0 && mPoiOld.getLat() != 0) {
			AlertDialog.Builder build = new AlertDialog.Builder(this);
			build.setMessage(R.string.dialog_message17);
			build.setPositiveButton(R.string.button_text_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					saveIt(mPoi);
				}
			});
			build.setNegativeButton(R.string.button_text_cancle, null);
			build.show();
		} else {
			saveIt(mPoi);
		}
	}

	private void saveIt(POIObject mPoi) {
		// A true result selects the "newly saved" message and false the other; either way the
		// useful-address list is reloaded and the panel shown again.
		boolean bIsNewly = MapbarJNI.getInstance(this).updateUseFulAddrItem(mPoi.getFavID(), mPoi.getLon(), mPoi.getLat(), mPoi.getNaviLon(), mPoi.getNaviLat(), mPoi.getType(), mPoi.getName(), mPoi.getAddress(), "", "");
		String strMsg = "";
		if (bIsNewly) {
			strMsg = getString(R.string.dialog_message18);
		} else {
			strMsg = getString(R.string.dialog_message19);
		}
		Toast.makeText(MMapActivity.this, strMsg, 2000).show();
		readUsefulAdd();
		refresh();
		setOptionVisibility(View.VISIBLE);
	}

	/**
	 * Fills the operation list shown for the point under the cursor.
	 * @param bFull whether all operations are shown or only the first three
	 */
	private void setOptionGridView(final boolean bFull, final POIObject mPoi) {
		LinearLayout.LayoutParams rl;
		GridView gv_manager_list = (GridView) findViewById(R.id.gv_manager_list);
		rl = (LinearLayout.LayoutParams) gv_manager_list.getLayoutParams();

		String operatesAll[];
		String operates[];
		boolean oprBtnUnEnable[];
		boolean unDivHeight[];

		ImageButton btn_operation_more = (ImageButton) findViewById(R.id.btn_operation_more);

		// Without the full function set, the last entry of map_list_manager is dropped.
		if (!ResultContainer.bFullFunction) {
			operatesAll = new String[getResources().getStringArray(R.array.map_list_manager).length - 1];
			System.arraycopy(getResources().getStringArray(R.array.map_list_manager), 0, operatesAll, 0, getResources().getStringArray(R.array.map_list_manager).length - 1);
		} else {
			operatesAll = getResources().getStringArray(R.array.map_list_manager);
		}
		int length;
		if (bFull) {
			length = operatesAll.length;
			if (!isVertical) {
				btn_operation_more.setImageResource(R.drawable.more_left);
			} else {
				btn_operation_more.setImageResource(R.drawable.more_top);
			}
		} else {
			// The collapsed list shows the first three operations, so the operation array needs at
			// least three entries.
			length = 3;
			if (!isVertical) {
				btn_operation_more.setImageResource(R.drawable.more_right);
			} else {
				btn_operation_more.setImageResource(R.drawable.more_bottom);
			}
		}

		operates = new String[length];
		oprBtnUnEnable = new boolean[length];
		unDivHeight = new boolean[length];

		boolean isNearCar = ResultContainer.isNearbyOrigPoint(this, mPoi.getPoint());
		boolean isNearDecs = ResultContainer.isNearbyDestPoint(this, mPoi.getPoint());
		boolean isNearVia = false;
		if (ResultContainer.getNearbyViaPoint(this, mPoi.getPoint()) == -1) {
			isNearVia = false;
		} else {
			isNearVia = true;
		}

		// Indexes follow the map_list_manager order and match the cases in doOperate; 4 and 5 get
		// no rule of their own here.
		for (int i = 0; i < length; i++) {
			operates[i] = operatesAll[i];
			if (i == 0 && (ResultContainer.mOrigPoint == null && !GpsInfo.bInCurrentCountry || isNearCar || isNearVia))
				oprBtnUnEnable[i] = true;
			else if (i == 1 && !ResultContainer.isInCurrentCountry(this, mPoi.getLon(), mPoi.getLat()))
				oprBtnUnEnable[i] = true;
			else if (i == 2 && (GpsInfo.mConnected && GpsInfo.bInCurrentCountry || isNearDecs || isNearVia))
				oprBtnUnEnable[i] = true;
			else if (i == 3 && (ResultContainer.mDecsPoint == null || isNearCar || isNearDecs || isNearVia))
				oprBtnUnEnable[i] = true;

			// Every operation is disabled when the POI lies outside the current country, whatever
			// the earlier checks decided.
			if (!ResultContainer.isInCurrentCountry(this, mPoi.getLon(), mPoi.getLat()))
				oprBtnUnEnable[i] = true;
		}

		// The last item is always flagged; in two-column landscape index 4 is flagged too, so that
		// layout needs at least five operations.
		unDivHeight[unDivHeight.length - 1] = true;
		if (!isVertical && bFull) {
			gv_manager_list.setNumColumns(2);
			// Width scales from the shorter screen side, e.g. 480 * 200 / 320 = 300 px for two
			// columns, or 480 * 100 / 320 = 150 px for one.
			rl.width = Math.min(width, height) * 200 / 320;
			unDivHeight[4] = true;
		} else {
			gv_manager_list.setNumColumns(1);
			rl.width = Math.min(width, height) * 100 / 320;
		}
		gv_manager_list.setAdapter(new OperateAdapter(operates, oprBtnUnEnable, unDivHeight));
		gv_manager_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				doOperate(arg2, mPoi);
			}
		});
		btn_operation_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The more button rebuilds the list in the opposite mode, so repeated taps toggle
				// between three and all operations.
				setOptionGridView(!bFull, mPoi);
			}
		});
	}

	private void doOperate(int nID, final POIObject mPoi) {
		// The panel is hidden before any operation runs, including those that leave this activity.
		setOptionVisibility(View.GONE);
		switch (nID) {
		case 0:
			// Route, origin and via changes are ignored while a routing request is pending.
			if (!bWaitForRouting) {
				if (Configs.SETTINGS_ROUTE_DEFAULT == 0) {
					showRouteRuleDialog(mPoi);
				} else {
					setDecs(mPoi);
				}
			}
			break;
		case 1:
			ResultContainer.mPOIObject = mPoi;
			Intent intentFavoriteEdit = new Intent();
			intentFavoriteEdit.setClass(this, DetailEditExActivity.class);
	        intentFavoriteEdit.putExtra("FROM_WHERE", 1);
			intentFavoriteEdit.putExtra("ACTION_FLAG", 1);
			startActivity(intentFavoriteEdit);
			finish();
			break;

		case 2:
			if (!bWaitForRouting) {
				setOrigPoint(mPoi);
				nFromWhere = 0;
				map_action = 0;
			}
			break;
		case 3:
			if (!bWaitForRouting) {
				setViaPoint(mPoi);
				nFromWhere = 0;
				map_action = 0;
			}
			break;
		case 4:
			showAlert(mPoi);
			break;
		case 5:
			ResultContainer.mPOIObject = mPoi;
			Intent intentSendSMS = new Intent();
			intentSendSMS.setClass(this, DetailEditExActivity.class);
	        intentSendSMS.putExtra("FROM_WHERE", 1);
			intentSendSMS.putExtra("ACTION_FLAG", 3);
			startActivity(intentSendSMS);
			finish();
			break;
		}
	}

	/**
	 * @description shows or hides the operation panel with a slide animation
	 */
	private void setOptionVisibility(int visibility) {
		// The panel is never shown or hidden while viewing a route, simulating, with the map
		// locked, or when an expired copy is still in use.
		if (ResultContainer.bHaveExpired && ResultContainer.bContinueUse) {
			return;
		}
		if (bViewRoute)
			return;
		if (bSimulationNavi) {
			return;
		}
		if (ResultContainer.bLockMap)
			return;
		Point pt = MapbarJNI.getInstance(this).getCursorPoint();
		POIObject mPoi = ResultContainer.getNearbyPoint(this, pt);
		// Already in the requested state: a visible panel is only refilled, since the cursor may
		// now sit on another point.
		if (ll_map_operation.getVisibility() == visibility) {
			if (visibility == View.VISIBLE) {
				setOptionGridView(false, mPoi);
			}
		} else {
			if (visibility == View.VISIBLE) {
				setOptionGridView(false, mPoi);
				// The panel must be visible before it is measured and animated; this method never
				// sets it GONE itself.
				ll_map_operation.setVisibility(View.VISIBLE);
			}

			// measure(0, 0) gives the natural width; the panel slides in from -width to 0, or out
			// from 0 to -width.
			ll_map_operation.measure(0, 0);
			int measuredWidth = ll_map_operation.getMeasuredWidth();
			ll_map_operation.clearAnimation();
			if (visibility == View.VISIBLE) {
				dialog_right = new TranslateAnimation(Animation.ABSOLUTE, -measuredWidth, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
				dialog_right.setDuration(100);
				dialog_right.setAnimationListener(animationListener);
				ll_map_operation.startAnimation(dialog_right);
			} else {
				dialog_left = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, -measuredWidth, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
				dialog_left.setDuration(100);
				dialog_left.setAnimationListener(animationListener);
				ll_map_operation.startAnimation(dialog_left);
			}

		}
	}
	
	/**
	 * @description shows or hides the function bar with a slide animation
	 */
	private void setFunVisibility(int visibility) {
		if (bViewRoute)
			return;
		// A toggle is ignored while the bottom bar still has an animation, so rapid taps cannot
		// stack slides.
		if (ll_map_fun.getVisibility() != visibility && ll_map_bottom.getAnimation() == null) {
			pauseSimNaviBackground(true);
			if (visibility == View.VISIBLE) {
				ll_map_fun.setVisibility(View.VISIBLE);
			} 

			ll_map_fun.measure(0, 0);
			int measuredHeight = ll_map_fun.getMeasuredHeight();
			ll_map_bottom.clearAnimation();
			if (visibility == View.VISIBLE) {
				dialog_up = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, measuredHeight, Animation.RELATIVE_TO_SELF, 0);
				dialog_up.setDuration(100);
				dialog_up.setAnimationListener(animationListener);
				ll_map_bottom.startAnimation(dialog_up);
			} else {
				dialog_down = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, measuredHeight);
				dialog_down.setDuration(100);
				dialog_down.setAnimationListener(animationListener);
				ll_map_bottom.startAnimation(dialog_down);
			}

		}
	}

	@Override
	public void onClick(View v) {
		DebugManager.println(MMapActivity.class.getSimpleName(), "[P0]onClick");
		// Any click during recording sets the kill flag for the recording thread.
		if (isRecording)
			bKillThread = true;
		int viewId = v.getId();
		switch (viewId) {
		case R.id.btn_close_expandview:
			setExpandViewEnable(false);
			showExpandView(false);
			refreshWithNoThread();
			break;
		case R.id.iv_navi_turntype:
			MapbarJNI.getInstance(this).replaySound();
			break;
		case R.id.btn_navi_north_icon:// switches the map display mode
			// This return skips the closing debug print.
			if (isNoCompass)
				return;
			switch (Configs.SETTINGS_MAPTYPE) {
			case 0:
				// The cursor point is read before the mode switch so the map can be recentred on
				// it afterwards.
				Point ctrPt = MapbarJNI.getInstance(this).getCursorPoint();
				MapbarJNI.getInstance(this).enable3D(false);
				SettingsUtils.updateState(this, 2, 2, 0);

				set3DCtlVisibility();
				setCarBackground();
				setOffsetForLockMap();

				// Converts map rotation into car heading kept in [0, 360), e.g. rotation 120 gives
				// 90 - 120 = -30, wrapped to 330.
				int tmpRotate = 90 - MapbarJNI.getInstance(this).getRotate();
				if (tmpRotate < 0)
					tmpRotate += 360;
				ResultContainer.carRotate = tmpRotate;
				setCarIcon();
				setRotate(0);
				btn_navi_north_icon.setImageResource(R.drawable.me_compass);
				tv_3d.setVisibility(View.GONE);
				setCenterToCursor(ctrPt);
				if (!bPauseSimulationNavi)
					sendMsgForExpandEnable(1000);
				checkZoomBtnAvail();
				refreshWithNoThread();
				if(!((bSimulationNavi || bRealTimeNavi)&& ResultContainer.bLockMap)){
					setCtrPointAddr();
				}
				break;
			case 1:
				Point ctrPt1 = MapbarJNI.getInstance(this).getCursorPoint();
				MapbarJNI.getInstance(this).enable3D(true);
				setExpandViewEnable(false);
				showExpandView(false);
				SettingsUtils.updateState(this, 2, 0, 0);
				set3DCtlVisibility();
				setCarBackground();
				setOffsetForLockMap();
				setCarIcon();
				btn_navi_north_icon.setImageResource(R.drawable.me_compass_3d);
				tv_3d.setVisibility(View.VISIBLE);
				setCenterToCursor(ctrPt1);
				setElevation(ResultContainer.mapElevation);
				refreshWithNoThread();
				break;
			case 2:
				Point ctrPt2 = MapbarJNI.getInstance(this).getCursorPoint();
				MapbarJNI.getInstance(this).enable3D(false);
				SettingsUtils.updateState(this, 2, 1, 0);
				set3DCtlVisibility();
				setCarBackground();
				setOffsetForLockMap();
				setCarIcon();

				if (GpsInfo.bInCurrentCountry) {
					// Car heading becomes map rotation and the car icon is reset to 90, e.g.
					// heading 200 gives -110, wrapped to 250; skipped outside the current country.
					int tmpRotate1 = 90 - ResultContainer.carRotate;
					if (tmpRotate1 < 0)
						tmpRotate1 += 360;
					ResultContainer.mapRotate = tmpRotate1;
					ResultContainer.carRotate = 90;
					MapbarJNI.getInstance(this).setRotate(ResultContainer.mapRotate);
				}

				btn_navi_north_icon.setImageResource(R.drawable.compass_es0);
				tv_3d.setVisibility(View.GONE);
				setCenterToCursor(ctrPt2);
				if (!bPauseSimulationNavi)
					sendMsgForExpandEnable(1000);
				refreshWithNoThread();
				break;
			default:
				break;
			}
			// A paused simulation step is redrawn so the new map mode shows at once.
			if (bSimulationNavi) {
				if (bPauseSimulationNavi) {
					// redraw the paused simulation step in the new mode
					if (ResultContainer.curRealData != null)
						stepNaviData(ResultContainer.curRealData);
				}
			}
			break;
		case R.id.btn_map_gps_stateinfo:
			ResultContainer.destroyAll();
			Intent intentGPSStateInfo = new Intent();
			intentGPSStateInfo.setClass(this, GpsStateInfoExActivity.class);
			intentGPSStateInfo.putExtra("FROM_WHERE", 1);
			startActivity(intentGPSStateInfo);
			finish();
			break;
		case R.id.btn_map_tmc_manager:// toggles TMC
			boolean tmcState = !TMCSettingActivity.isTmcOpen(this);
			// Turning TMC on with SETTINGS_NET 0 and the network alert enabled only shows the
			// alert; the TMC state is left unchanged.
			if (tmcState && Configs.SETTINGS_NET == 0 && ResultContainer.alertNet) {
				showAlert(v, getString(R.string.dialog_message55));
				break;
			} else if (tmcState) {
				// CONNECT_TIME counts each switch-on, not each toggle.
				TMCSettingActivity.CONNECT_TIME++;
			}
			TMCSettingActivity.setTmcOpenState(tmcState, this);
			TMCSettingActivity.setTmcOpenPrompt(tmcState, this);
			// TMC is stopped and restarted so the new state and refresh frequency take effect.
			MapbarJNI.getInstance(MMapActivity.this).stop_TMC();
			MapbarJNI.getInstance(MMapActivity.this).start_TMC(tmcState, tmcState, TMCSettingActivity.getRefreshFrequence(this));
			setTmcBtnBackground(tmcState);
			refreshWithNoThread();
			break;
		case R.id.btn_map_aitalk:
			if (Configs.SETTINGS_AITALK == 0) {
				showTalkDialog();
			} else {
				setRecording(true);
			}
			break;
		case R.id.btn_navi_currentroad:
			startUnLockTime = System.currentTimeMillis();
			setFunVisibility(ll_map_fun.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.btn_map_search:// pause/resume while simulating, search otherwise
			if (bSimulationNavi) {
				// isPause and the simulation pause state flip together here.
				isPause = !isPause;
				pauseSimulationNavi(!bPauseSimulationNavi);
				setSimPauseIcon();
			} else {
				ResultContainer.destroyAll();
				Intent intentSearch = new Intent();
				intentSearch.setClass(this, SearchActivity.class);
				intentSearch.putExtra("FROM_WHERE", 1);
				startActivity(intentSearch);
				finish();
			}
			break;
		case R.id.btn_map_nearby:// slow down while simulating, nearby search otherwise
			if (bSimulationNavi) {
				setSimSpeedUp(false);
			} else {
				ResultContainer.destroyAll();
				Intent intentSearchNearby = new Intent();
				intentSearchNearby.setClass(this, SearchNearbyAroundActivity.class);
				startActivity(intentSearchNearby);
				finish();
			}

			break;
		case R.id.btn_map_route:
			if (bSimulationNavi) {
				// The simulation is paused before the speed dialog opens.
				pauseSimulationNavi(true);
				dialogSpeed();
			} else if (bHaveRoute) {
				toRouteManagerActivity();
			} else {
				Toast.makeText(MMapActivity.this, getString(R.string.toast_text_cannotroutemanager), 0).show();
			}
			break;
		case R.id.btn_map_service:// speed up while simulating, services otherwise
			if (bSimulationNavi) {
				setSimSpeedUp(true);
			} else {
				ResultContainer.destroyAll();
				Intent intentMore = new Intent();
				intentMore.setClass(this, ServiceWebActivity.class);
				intentMore.putExtra("FROM_WHERE", 1);
				startActivity(intentMore);
				finish();
			}

			break;
		case R.id.btn_map_function:// end simulation while simulating, functions otherwise
			if (bSimulationNavi) {
				endSimulationNavi();
			} else {
				ResultContainer.destroyAll();
				Intent intentFunction = new Intent();
				intentFunction.setClass(this, SoftFunctionActivity.class);
				intentFunction.putExtra("FROM_WHERE", 1);
				startActivity(intentFunction);
				finish();
			}

			break;
		case R.id.btn_zoomin:
			// Any manual zoom turns auto scale off.
			setAutoScale(false);
			setZoom(0);
			break;
		case R.id.btn_zoomout:
			setAutoScale(false);
			setZoom(1);
			break;
		case R.id.btn_map_callcenter:
			ResultContainer.destroyAll();
			Intent intentCallCenter = new Intent();
			intentCallCenter.setClass(this, CallCenterActivity.class);
			intentCallCenter.putExtra("FROM_WHERE", 1);
			startActivity(intentCallCenter);
			finish();
			break;
		case R.id.btn_map_view_route:
		case R.id.btn_view:
			bMovingMap = false;
			// bViewRoute is cleared before each view call; map_action picks which item is redrawn,
			// and any other value redraws the route.
			if (bViewRoute) {
				setBtnViewVisible(false);
				switch (map_action) {
				case 7:
					bViewRoute = false;
					viewTrack();
					break;
				case 11:
					bViewRoute = false;
					viewBusLine();
					break;
				case 12:
					bViewRoute = false;
					viewBusPath(false);
					break;
				case 16:
					bViewRoute = false;
					viewTmcRoad();
					break;
				case 18:
					bViewRoute = false;
					viewRoute(false);
					break;
				case 19:
					bViewRoute = false;
					viewBusPath(false);
					break;
				default:
					bViewRoute = false;
					viewRoute(false);
					break;
				}

				refreshWithNoThread();
				setMapScale();
				checkZoomBtnAvail();
			} else {
				// Outside the current country, outside simulation, the country alert is shown and
				// the method returns early without the closing debug print.
				if (!GpsInfo.bInCurrentCountry && !bSimulationNavi) {
					showChangeCountryAlert();
					return;
				} else {
					bViewMap = false;
					lockMap(true);
					refreshWithNoThread();
					setCtrPointAddr();
				}
			}
			break;
		case R.id.ib_view_back:
			onKeyDown(KeyEvent.KEYCODE_BACK, null);
			break;
		case R.id.btn_prev:
			// The route info index is moved here without a range check.
			ResultContainer.routeInfo_currentPosition--;
			showRouteInfoTip(true);
			break;
		case R.id.btn_next:
			ResultContainer.routeInfo_currentPosition++;
			showRouteInfoTip(true);
			break;
		}
		DebugManager.println(MMapActivity.class.getSimpleName(), "[P1]onClick");
	}
}
