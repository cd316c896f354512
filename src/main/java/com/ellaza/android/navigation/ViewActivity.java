/*
 * Builds and drives a settings screen. init reads the current values from Configs, the TMC state
 * and the native engine, fills vDatas with one title/detail row per setting, and DetailAdapter
 * draws each row with a button that calls changeSettings. changeSettings shifts the button's row
 * position into a fixed logical index (0 city, 1 TMC, 2 weather, 3 country, 4 language, 5 route, 6
 * to 10 the other choices), then toggles TMC or weather in place or opens the city screen, the
 * route rule dialog or the shared single-choice dialog. getCurrentArrs must run before setList and
 * before OK is pressed, since it sets settingsType and ResultContainer.settings_defaultChecked,
 * which setList and the OK handler read. Choices are stored through SettingsUtils.updateState,
 * after which init rebuilds the list; the pending-dialog state lives in the static ResultContainer
 * fields settings_showDialog and settings_parentPosition.
 */
package com.ellaza.android.navigation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.CountryContainer;
import com.ellaza.android.CountryInfo;
import com.ellaza.android.LanguageContainer;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.Point;
import com.ellaza.android.navi.activity.MTitleSubActivity;

import java.io.File;
import java.util.Vector;

/**
 * 更多setting页面
 */
public class ViewActivity extends MTitleSubActivity {
	private static final String TAG = "ViewActivity";
	private ListView lv_settings_list;
	/**
	 * Rows of the list in display order, rebuilt by every init, so a row's position shifts when
	 * optional rows are absent.
	 */
	private Vector<DataItem> vDatas = null;
	private LayoutInflater mInflater;
	/**
	 * Each option array keeps its title at index 0 and the option labels from index 1 on, so
	 * option n is shown as arr[n + 1].
	 */
	private String[] tmcs;
	private String[] weathers;
	private String[] routes;
	private String[] mapviews;
	private String[] days;
	private String[] looks;
	private String[] expands;
	private String[] aitalkAlert;
	private String[] languages;
	private String[] countries;
	/**
	 * Refilled from the native engine in each init; the shared dialog's option index is used
	 * directly as an index into mCountryContainer.
	 */
	private LanguageContainer mLanguageContainer;
	private CountryContainer mCountryContainer;
	/**
	 * Suffix appended to a route label for the even route codes 0, 2 and 4 (see getRouteDefault).
	 */
	private String avoidCharges;
	/**
	 * oldItemId listview选中的选项（多加了几个选项）
	 */
	int oldItemId = -1;
	/**
	 * Setting code passed to SettingsUtils.updateState by the shared dialog's OK handler;
	 * getCurrentArrs sets it for the row that opened the dialog (22 country, 23 language, 0 route,
	 * 3 day/night, 2 map, 5 camera, 13 expand view, 19 aitalk).
	 */
	private int settingsType = 1;
	/**
	 * True while the country (or language) row is hidden because the engine lists at most one
	 * entry; changeSettings uses both flags to skip the hidden logical indexes 3 and 4.
	 */
	private boolean isOneCountry = true;
	private boolean isOneLanguage = true;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		setContentView(R.layout.layer_settings_list);// 设置布局
		setTitle(R.string.title_settings);
		setPageTitle();
		getFromWhere();
		mInflater = LayoutInflater.from(this);
		// The list is filled later, by init from onResume, not here.
		lv_settings_list = (ListView) findViewById(R.id.lv_settings_list);
	}


	/**
	 * Returns the label of option position from an array whose index 0 is the title: position 0 on
	 * {title, on, off} gives "on". A position at or past the option count falls back to the first
	 * option (position 5 there also gives "on"), and a null or title-only array gives an empty
	 * string.
	 */
	private String getDefaultDis(String[] arrs, int position) {
		if (arrs != null && arrs.length >= 2) {
			return position < arrs.length - 1 ? arrs[position + 1] : arrs[1];
		}
		return "";
	}

	/**
	 * 初始化数据
	 */
	private void init() {
		// Runs on every onResume and after each confirmed choice, so the rows are recreated from
		// the current stored values each time.
		vDatas = new Vector<DataItem>();
		// The current-city row shows the name of the city that contains the engine's cursor point;
		// that name is also kept in ResultContainer.default_cityList.
		Point mCurCityPoint = MapbarJNI.getInstance(this).getCursorPoint();
		int mCityId = MapbarJNI.getInstance(this).getCityIDByPoint(mCurCityPoint.x, mCurCityPoint.y);
		ResultContainer.default_cityList = MapbarJNI.getInstance(this).getCityNameById(mCityId);

		tmcs = getResources().getStringArray(R.array.settings_list_tmcs);
		weathers = getResources().getStringArray(R.array.settings_list_weathers);
		// 当前城市
		vDatas.addElement(new DataItem(false, getString(R.string.view_text_currentcity), ResultContainer.default_cityList));
		// The TMC and weather rows exist only in the full-function build; option 1 is the on label
		// and option 2 the off label, so isTmcOpen true maps to position 0, i.e. tmcs[1].
		if (ResultContainer.bFullFunction) {
			vDatas.addElement(new DataItem(false, tmcs[0], getDefaultDis(tmcs,
					TMCSettingActivity.isTmcOpen(this) ? 0 : 1)));
		}

		if (ResultContainer.bFullFunction) {
			vDatas.addElement(new DataItem(false, weathers[0],
					getDefaultDis(weathers, Configs.SETTINGS_WEATHER == 1 ? 0 : 1)));
		}

		routes = getResources().getStringArray(R.array.settings_list_routes);
		mapviews = getResources().getStringArray(R.array.settings_list_mapviews);
		days = getResources().getStringArray(R.array.settings_list_days);
		looks = getResources().getStringArray(R.array.settings_list_looks);
		expands = getResources().getStringArray(R.array.settings_list_expand);
		aitalkAlert = getResources().getStringArray(R.array.settings_list_aitalk);

		avoidCharges = getResources().getString(R.string.view_text_avoidcharges);

		mLanguageContainer = MapbarJNI.getInstance(this).getLanguage();
		if (mLanguageContainer != null) {
			if (mLanguageContainer.getTotalCount() > 0) {
				// One slot more than the engine's count so the title can sit at index 0; three
				// languages give a four-entry array.
				languages = new String[mLanguageContainer.getTotalCount() + 1];
				languages[0] = getResources().getString(R.string.setting_Language);
				int i = 1;
				for (LanguageContainer.LanguageInfo li : mLanguageContainer.getContainer()) {
					languages[i++] = li.getName();
				}
			}
		}
		mCountryContainer = MapbarJNI.getInstance(this).getCountryContainer();
		if (mCountryContainer != null) {
			if (mCountryContainer.getTotalCount() > 0) {
				countries = new String[mCountryContainer.getTotalCount() + 1];
				countries[0] = getResources().getString(R.string.view_text_select_country);
				int i = 1;
				for (CountryInfo ci : mCountryContainer.getContainer()) {
					countries[i++] = ci.mName;
				}
			}
		}

		if (countries != null) {
			// More than two entries means the title plus at least two countries; only then is the
			// row shown and isOneCountry cleared. The language block below follows the same rule.
			if (countries.length > 2) {
				isOneCountry = false;
				vDatas.addElement(new DataItem(false, countries[0], getDefaultDis(countries, Configs.SETTINGS_COUNTRY)));
			}

		}
		if (languages != null) {
			if (languages.length > 2) {
				isOneLanguage = false;
				vDatas.addElement(new DataItem(false, languages[0], getDefaultDis(languages, Configs.SETTINGS_LANGUAGE)));
			}
		}
		// The remaining rows are always present in this order, which the logical indexes 5 to 9
		// (10 for aitalk) in changeSettings and getCurrentArrs assume.
		vDatas.addElement(new DataItem(false, routes[0], getRouteDefault()));
		vDatas.addElement(new DataItem(false, days[0], getDefaultDis(days, Configs.SETTINGS_DAYTYPE)));
		vDatas.addElement(new DataItem(false, mapviews[0], getDefaultDis(mapviews, Configs.SETTINGS_MAPTYPE)));
		vDatas.addElement(new DataItem(false, looks[0], getDefaultDis(looks, Configs.SETTINGS_CAMERA)));
		vDatas.addElement(new DataItem(false, expands[0], getDefaultDis(expands, Configs.SETTINGS_SHOW_EXPANDVIEW)));
		if (ResultContainer.bFullFunction) {
			// 车辆监控辅助设置
			vDatas.addElement(new DataItem(false, aitalkAlert[0], getDefaultDis(aitalkAlert, Configs.SETTINGS_AITALK)));
		}



		// A new adapter is set each time so the list redraws from the fresh vDatas.
		lv_settings_list.setAdapter(new DetailAdapter());
		// When a choice dialog was marked pending, the dialog is rebuilt and refilled for the row
		// stored in settings_parentPosition.
		if (ResultContainer.settings_showDialog) {
			initDialog();
			currentArrs = getCurrentArrs(ResultContainer.settings_parentPosition);
			setList(currentArrs);
		}
	}

	// ItemAdapt适配器调用
	private class DataItem {
		/**
		 * Rows whose isHeader is true are reported as disabled by DetailAdapter.isEnabled; init
		 * creates every row with false.
		 */
		public boolean isHeader = false; // 是否为Header
		public String title = "";
		public String detail = "";

		public DataItem(boolean _isHeader, String _title, String _detail) {
			isHeader = _isHeader;
			title = _title;
			detail = _detail;
		}
	}

	/**
	 * Option array, title at index 0, of the row whose dialog is open; the OK handlers use it to
	 * show the new label.
	 */
	private String[] currentArrs;
	/**
	 * Row view holding the button last pressed, set by changeSettings.
	 */
	private View viewCur;

	/**
	 * 调用操作选项的窗口
	 */
	private void initDialog() {
		// Built only once; onCreateDialog returns this same instance for showDialog(0). Later
		// calls keep it and only reset the button texts, for example after a language change
		// reloads the strings; the list contents are replaced separately by setList.
		if (mDialog == null) {
			dialogList = (ListView) LayoutInflater.from(this).inflate(
					R.layout.single_choice_list, null);
			dialogList.setItemsCanFocus(false);
			dialogList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			mDialog = new AlertDialog.Builder(this)
					.setView(dialogList)
					.setInverseBackgroundForced(true)
					.setPositiveButton(
							getString(R.string.button_text_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Zero-based option index without the title; tmpValue n
									// corresponds to currentArrs[n + 1].
									int tmpValue = dialogList
											.getCheckedItemPosition();
									// For code 5, license codes 106 to 109 show an error with the
									// code and app version and return before anything is stored or
									// the list is rebuilt; otherwise option 0 turns monitoring on
									// in the engine.
									if (settingsType == 5) {
										if (ResultContainer.licenseCode == 106
												|| ResultContainer.licenseCode == 107
												|| ResultContainer.licenseCode == 108
												|| ResultContainer.licenseCode == 109) {
											String errcode = new StringBuilder(
													getString(R.string.default_text_errorcode))
													.append(ResultContainer.licenseCode)
													.toString();
											String version = new StringBuilder(
													getString(R.string.view_text_version))
													.append(Configs.MAPBAR_VERSION)
													.toString();
											showCmrErrorAlert(new StringBuilder(
													errcode)
													.append(getString(R.string.dialog_message105))
													.append(version)
													.append(getString(R.string.default_text_contactus))
													.toString());
											return;
										} else {
											MapbarJNI.getInstance(ViewActivity.this).setMonitorenable(tmpValue == 0);
										}
									}
									// For a country choice the last car center point is saved
									// before updateState stores the new value.
									if (settingsType == 22) {
										ResultContainer.saveLastCenterCarPoint(ViewActivity.this);
									}
									// Stores the chosen option index under the current setting
									// code; the blocks below react to the change afterwards.
									SettingsUtils.updateState(ViewActivity.this, settingsType, tmpValue, 0);
									// Setting code 15 also applies the screen orientation right
									// after it is stored.
									if (settingsType == 15) {
										SettingsUtils.setRequestedOrientation(ViewActivity.this);
									}
									// A language that differs from the value captured by
									// getCurrentArrs also stores the language's type as setting
									// 24, applies it to the app and the engine, then restarts this
									// screen with CLEAR_TOP.
									if (settingsType == 23) {
										if (ResultContainer.settings_defaultChecked != tmpValue) {
											// Looked up after updateState has run, at index
											// Configs.SETTINGS_LANGUAGE in the engine's language
											// list.
											LanguageContainer.LanguageInfo li = MapbarJNI.getInstance(ViewActivity.this).getLanguage().getContainer()
													.get(Configs.SETTINGS_LANGUAGE);
											if (li != null) {
												SettingsUtils.updateState(ViewActivity.this, 24, li.getType(), 0);
											}
											SettingsUtils.setLanguage(ViewActivity.this);
											MapbarJNI.getInstance(ViewActivity.this).setLanguage(Configs.SETTINGS_LANGUAGE_TYPE);
											Intent intent = new Intent();
											intent.setClass(ViewActivity.this, ViewActivity.this.getClass());
											// 语言变更后重新打开本页面, 并清除栈中其上的Activity
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
								                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);
										}
									}
									// A changed country is first checked for installed map data;
									// tmpValue indexes the country container directly.
									if (settingsType == 22) {
										if (ResultContainer.settings_defaultChecked != tmpValue) {
											if (mCountryContainer != null && mCountryContainer.getTotalCount() > 0) {
												CountryInfo ci = mCountryContainer.getCountryInfo(tmpValue);
												boolean bCountryDataAvailable = MapbarJNI.getInstance(ViewActivity.this)
														.checkCountryData(ci.mIndex);
												// Without data a toast names the country and the
												// previous value from settings_defaultChecked is
												// stored again, then the handler returns without
												// rebuilding the list.
												if (!bCountryDataAvailable) {
													Toast.makeText(
															ViewActivity.this,
															String.format(getResources()
																	.getString(R.string.toast_text_country_notavailable),
																	ci.mName), Toast.LENGTH_SHORT).show();
													SettingsUtils.updateState(ViewActivity.this,
															settingsType, ResultContainer.settings_defaultChecked, 0);
													return;
												}
												// 支持多国版
												boolean success = MapbarJNI.getInstance(ViewActivity.this)
														.setCurrentCountry(ci.mIndex);
												// On a successful switch the cached POI is cleared,
												// the driving side follows the country, and the
												// screen leaves through backActivity with
												// view_from_where forced to 1, so it goes to the map
												// or the disclaimer screen.
												if (success) {
													ResultContainer.mPOIObject = null;
													MapbarJNI.getInstance(ViewActivity.this).setTrafficDirection(ci.isLeftHandTraffic);// 多国版要设置驾驶方向
													ResultContainer.setOtherCountryChange(ViewActivity.this, ci);
													ResultContainer.view_from_where = 1;
													backActivity();
												}

											}
										}
									}
									// Shows the chosen label at once in the row whose view id
									// equals settings_parentPosition (getView sets each row's id
									// to its position) and in its vDatas entry; option 2 of
									// {title, a, b, c} shows "c".
									if (currentArrs != null
											&& tmpValue < (currentArrs.length - 1)) {
										View view = lv_settings_list
												.findViewById(ResultContainer.settings_parentPosition);
										if (view != null) {
											TextView tvTmp = (TextView) view
													.findViewById(R.id.text2);
											if (tvTmp != null) {
												tvTmp.setText(currentArrs[tmpValue + 1]);
												vDatas.elementAt(ResultContainer.settings_parentPosition).detail = currentArrs[tmpValue + 1];
											}
										}
									}
									// The dialog is no longer pending; init then rebuilds every
									// row from the stored values.
									ResultContainer.settings_showDialog = false;
									//更新数据
									init();
									lv_settings_list.requestLayout();
								}
							})
					.setNegativeButton(
							getString(R.string.button_text_disclaimer_cancle),
							null)
					.create();
		} else {
			// AlertDialog buttons exist only after the dialog has been created, hence the null
			// checks.
			if (((AlertDialog)mDialog).getButton(DialogInterface.BUTTON_POSITIVE) != null) {
				((AlertDialog)mDialog).getButton(DialogInterface.BUTTON_POSITIVE)
						.setText(getString(R.string.button_text_ok));
			}
			if (((AlertDialog)mDialog).getButton(DialogInterface.BUTTON_NEGATIVE) != null) {
				((AlertDialog)mDialog).getButton(DialogInterface.BUTTON_NEGATIVE)
						.setText(getString(R.string.button_text_disclaimer_cancle));
			}
		}
	}

	private Dialog mDialog;
	private ListView dialogList;
	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 0 is the shared single-choice dialog; initDialog must have built it before
		// showDialog(0), otherwise null is returned.
		if (id == 0) {
			return mDialog;
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Views of the dialog built by routeDialog; setDefaultRouteMode does nothing until they exist.
	 */
	private ListView dialogRouteList;
	private CheckBox cb_route_mode_other;
	private CheckBox cb_route_mode_default;

	/**
	 * 显示cmr连接失败原因
	 */
	private void showCmrErrorAlert(String word) {
		// Title and close button only; the message is the full text built by the caller.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_message61);
		builder.setMessage(word);
		builder.setPositiveButton(R.string.button_text_close, null);
		builder.show();
	}

	/**
	 * Maps a logical row index to its option array and, as side effects, sets settingsType and
	 * ResultContainer.settings_defaultChecked to that row's setting code and current value. Index
	 * 3 is country, 4 language, 5 route, and so on up to 10 for aitalk.
	 */
	private String[] getCurrentArrs(int position) {
		String[] arrs = null;
		switch (position - 3) {
		case 0: // 国别
			settingsType = 22;
			ResultContainer.settings_defaultChecked = Configs.SETTINGS_COUNTRY;
			arrs = countries;
			break;
		case 1: // 语言
			settingsType = 23;
			ResultContainer.settings_defaultChecked = Configs.SETTINGS_LANGUAGE;
			arrs = languages;
			break;
		case 2: // Route 路线
			settingsType = 0;
			ResultContainer.settings_defaultChecked = Configs.SETTINGS_ROUTE_TEMP;
			arrs = routes;
			break;
		case 3: // 日夜间
			settingsType = 3;
			ResultContainer.settings_defaultChecked = Configs.SETTINGS_DAYTYPE;
			arrs = days;
			break;
		case 4: // 地图模式
			settingsType = 2;
			ResultContainer.settings_defaultChecked = Configs.SETTINGS_MAPTYPE;
			arrs = mapviews;
			break;
		case 5: // Camera 车头
			settingsType = 5;
			ResultContainer.settings_defaultChecked = Configs.SETTINGS_CAMERA;
			arrs = looks;
			break;
		case 6: // 改善视图
			settingsType = 13;
			ResultContainer.settings_defaultChecked = Configs.SETTINGS_SHOW_EXPANDVIEW;
			arrs = expands;
			break;
		case 7:
			settingsType = 19;
			ResultContainer.settings_defaultChecked = Configs.SETTINGS_AITALK;
			arrs = aitalkAlert;
			break;
		// Indexes outside 3 to 10 return null and leave settingsType and settings_defaultChecked
		// unchanged; setList then does nothing.
		default:
			break;
		}
		return arrs;
	}

	/**
	 * 设置list和alter标题
	 * @param arrs
	 */
	private void setList(String[] arrs) {
		// Needs mDialog from initDialog and settings_defaultChecked from getCurrentArrs. Titles
		// the dialog with arrs[0] and lists the rest, each with two leading spaces: {T, A, B}
		// lists "  A" and "  B", and option index settings_defaultChecked is checked.
		if (arrs != null) {
			mDialog.setTitle(arrs[0]);
			String[] strs = new String[arrs.length - 1];
			for (int i = 1; i < arrs.length; i++) {
				strs[i - 1] = "  " + arrs[i];
			}
			ArrayAdapter<CharSequence> adapter1;
			adapter1 = new ArrayAdapter<CharSequence>(this, R.layout.simple_list_item_single_choice, strs);
			dialogList.setAdapter(adapter1);
			dialogList.setItemChecked(ResultContainer.settings_defaultChecked, true);
		}
	}
	
	/**
	 * Maps route code SETTINGS_ROUTE_TEMP to its label: codes 0/1 use routes[1], 2/3 routes[2],
	 * 4/5 routes[3], and the even codes also get the avoidCharges suffix. Code 3 gives routes[2]
	 * alone; any other code gives the title routes[0] with no suffix.
	 */
	private String getRouteDefault() {

		int selectIndex = 0;
		String tmp = "";
		switch (Configs.SETTINGS_ROUTE_TEMP) {

		case 0: // 计划路径【开高速和收费站】
			selectIndex = 1;
			tmp = avoidCharges;
			break;
		case 1: // 计划路径【开高速和收费站】(临时)
			selectIndex = 1;
			break;

		case 2: // 计划路径【不上高速, 绕开收费站】
			selectIndex = 2;
			tmp = avoidCharges;
			break;

		case 3: // 计划路径【不走高速, 绕开收费站】
			selectIndex = 2;
			break;
		case 4: // 计划路径【不上高速, 收费站随意】
			selectIndex = 3;
			tmp = avoidCharges;
			break;
		case 5: // 计划路径【不走高速, 收费站随意】
			selectIndex = 3;
			break;
		}
		return new StringBuilder(routes[selectIndex]).append(tmp).toString();
	}
	
	/**
	 * Inverse of the route encoding: list row = code / 2 and the "other" box is checked for even
	 * codes, so code 4 selects row 2 with the box checked. The "default" box mirrors
	 * SETTINGS_ROUTE_DEFAULT == 1; a code outside 0 to 5 selects row 0 and leaves the "other" box
	 * as it was.
	 */
	private void setDefaultRouteMode() {
		if (cb_route_mode_other != null && dialogRouteList != null) {
			int selectIndex = 0;
			switch (Configs.SETTINGS_ROUTE_TEMP) {
			case 0: // 计划路径【开高速和收费站】
				selectIndex = 0;
				cb_route_mode_other.setChecked(true);
				break;
			case 1: // 计划路径【开高速和收费站】(临时)
				selectIndex = 0;
				cb_route_mode_other.setChecked(false);
				break;

			case 2: // 计划路径【不上高速, 绕开收费站】
				selectIndex = 1;
				cb_route_mode_other.setChecked(true);
				break;

			case 3: // 计划路径【不走高速, 绕开收费站】
				selectIndex = 1;
				cb_route_mode_other.setChecked(false);
				break;
			case 4: // 计划路径【不上高速, 收费站随意】
				selectIndex = 2;
				cb_route_mode_other.setChecked(true);
				break;
			case 5: // 计划路径【不走高速, 收费站随意】
				selectIndex = 2;
				cb_route_mode_other.setChecked(false);
				break;
			}
			if (Configs.SETTINGS_ROUTE_DEFAULT == 1) {//是否记住
				cb_route_mode_default.setChecked(true);
			} else {
				cb_route_mode_default.setChecked(false);
			}
			if (!dialogRouteList.isItemChecked(selectIndex)) {
				dialogRouteList.setItemChecked(selectIndex, true);
			}
			dialogRouteList.requestLayout();
		}

	}
	/**
	 * 显示路线规划方式选择对话框
	 */
	private void routeDialog() {
		// Builds a route dialog from fresh views on each call and preselects it from
		// SETTINGS_ROUTE_TEMP; the option list is the routes resource without its title.
		View modeView = LayoutInflater.from(this).inflate(R.layout.layer_routemode, null);
		dialogRouteList = (ListView) modeView.findViewById(R.id.lv_route_mode);
		dialogRouteList.setItemsCanFocus(false);
		dialogRouteList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		cb_route_mode_other = (CheckBox) modeView.findViewById(R.id.cb_route_mode_other);
		cb_route_mode_default = (CheckBox) modeView.findViewById(R.id.cb_route_mode_default);
		String[] routes = getResources().getStringArray(R.array.settings_list_routes);
		String[] strs = new String[routes.length - 1];
		for (int i = 1; i < routes.length; i++) {
			strs[i - 1] = routes[i];
		}
		ArrayAdapter<CharSequence> adapter1;
		adapter1 = new ArrayAdapter<CharSequence>(this, R.layout.simple_list_item_single_choice, strs);
		dialogRouteList.setAdapter(adapter1);
		setDefaultRouteMode();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(routes[0]);
		builder.setView(modeView);
		builder.setInverseBackgroundForced(true);
		builder.setPositiveButton(getString(R.string.button_text_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Encodes the pick as code = 2 * row + (box checked ? 0 : 1): row 1 with the box
				// unchecked gives 3. Any row other than 0 or 1 falls into the last branch;
				// showValue keeps the raw row for the label.
				int tmpValue = dialogRouteList.getCheckedItemPosition();
				int showValue = tmpValue;
				String tmp = "";
				if (tmpValue == 0) {//上高速
					if (cb_route_mode_other.isChecked()) {
						tmpValue = 0;
						tmp = avoidCharges;
					} else {
						tmpValue = 1;
					}
				} else if (tmpValue == 1) {//不上高速
					if (cb_route_mode_other.isChecked()) {
						tmpValue = 2;
						tmp = avoidCharges;
					} else {
						tmpValue = 3;
					}

				} else {//不走高速
					if (cb_route_mode_other.isChecked()) {
						tmpValue = 4;
						tmp = avoidCharges;
					} else {
						tmpValue = 5;
					}
				}
				int routedefault;
				if (cb_route_mode_default.isChecked()) {
					routedefault = 1;
				} else {
					routedefault = 0;
				}
				
				// The remember-choice flag is stored as setting 16 only when it changed.
				if (Configs.SETTINGS_ROUTE_DEFAULT != routedefault) {
					SettingsUtils.updateState(ViewActivity.this, 16,
							routedefault, 0);
                  
				}
				// A new route code updates the row text from the row label plus suffix and is kept
				// only in SETTINGS_ROUTE_TEMP; no updateState call is made for the route itself.
				if (Configs.SETTINGS_ROUTE_TEMP != tmpValue) {
					View view = lv_settings_list
							.findViewById(ResultContainer.settings_parentPosition);
					if (view != null) {
						TextView tvTmp = (TextView) view
								.findViewById(R.id.text2);
						if (tvTmp != null) {
							tvTmp.setText(currentArrs[showValue + 1]+tmp);
						}
					}
					Configs.SETTINGS_ROUTE_TEMP = tmpValue;
				}
			}
		});
		builder.setNegativeButton(getString(R.string.button_text_disclaimer_cancle), null);
		builder.show();
	}

	/**
	 * Turns a row button press into an action. The button's id is its row position, and the steps
	 * below shift it into the fixed logical index of the full layout before dispatching.
	 */
	private void changeSettings(View view) {
		int id = view.getId(); // listview 里面的item的id每个item从0开始比如 0-5
		oldItemId = id;
		// findViewById on the button's parent must find text2, the row's value label; tmp keeps
		// its text unless a toggle below replaces it.
		viewCur = (View) view.getParent();
		TextView text2 = ((TextView) viewCur.findViewById(R.id.text2));
		String tmp = text2.getText().toString();
		((Button) view).getText().toString();
		// Without the TMC and weather rows, every row after the city moves up by two, so position
		// 1 becomes 3.
		if (!ResultContainer.bFullFunction) { // 简单版没有TMC和天气两项
			if(id > 0)
				id+=2;				
		}
		// Hidden country and language rows are then skipped: with both hidden add 2, with only the
		// language row shown add 1, with only the country row shown add 1 for rows after it (id
		// above 3). In the full build with one country, position 3 (language) becomes 4 and
		// position 4 (route) becomes 5.
		if((ResultContainer.bFullFunction && id > 2) ||(!ResultContainer.bFullFunction && id > 0 )){
			if(isOneCountry&&isOneLanguage){
			    id+=2;	
			}
			else if(isOneCountry||(isOneLanguage&&id>3)){
			    id+=1;	
			}
    	}
		// Logical 5 is route: getCurrentArrs sets code 0 and currentArrs, and the route rule
		// dialog is shown instead of the shared list dialog. The full build stores the logical
		// index in settings_parentPosition, the simple build the raw row position.
		if (id == 5) { // Route 路线规划
			if (!ResultContainer.bFullFunction) {
				ResultContainer.settings_parentPosition = oldItemId;
			} else {
				ResultContainer.settings_parentPosition = id;
			}
			ResultContainer.settings_showDialog = true;
			currentArrs = getCurrentArrs(id);
			showRouteDialog();
		} else if (id > 2) {
			// Other choice rows, with the same settings_parentPosition rule: the shared dialog is
			// created if needed, refilled for this row and shown as managed dialog 0.
			if (!ResultContainer.bFullFunction) {
				ResultContainer.settings_parentPosition = oldItemId;
			} else {
				ResultContainer.settings_parentPosition = id;
			}
			ResultContainer.settings_showDialog = true;
			initDialog();
			currentArrs = getCurrentArrs(id);
			setList(currentArrs);
			showDialog(0);
		} else {
			// Indexes 0 to 2 act directly: 0 opens the city manager and closes this screen; 1 and
			// 2 toggle TMC and weather and write the new label into the row.
			switch (id) { // 当前城市, TMC, 天气
			case 0:
				Intent intent = new Intent();
				intent.setClass(this, CityManagerActivity.class);
				intent.putExtra("FROM_WHERE", 66);
				startActivity(intent);
				finish();
				return;
			case 1: // TMC
				// value is the new TMC state, the opposite of the current one. Turning it on while
				// Configs.SETTINGS_NET is 0 and alertNet is set only shows a prompt; its OK clears
				// alertNet and calls this method again, which then proceeds.
				boolean value = !TMCSettingActivity.isTmcOpen(this); // 取反
				// 判断是否已联网,未联网则显示提示面板

				if (value && Configs.SETTINGS_NET == 0 && ResultContainer.alertNet) {
					showAlert(view, getString(R.string.dialog_message55));
					return;
				}
				if (value) {
					TMCSettingActivity.CONNECT_TIME++;
				}
				TMCSettingActivity.setTmcOpenState(value, this);
				TMCSettingActivity.setTmcOpenPrompt(value, this);
				// The TMC service is stopped and restarted with the new state and the stored
				// refresh frequency; the row then shows tmcs[1] for on or tmcs[2] for off.
				MapbarJNI.getInstance(this).stop_TMC();
				MapbarJNI.getInstance(this).start_TMC(value,
						value, TMCSettingActivity.getRefreshFrequence(this));
				if (value)
					tmp = tmcs[1];
				else
					tmp = tmcs[2];
				break;
			case 2: // 天气
				// Weather toggles between 0 and 1 under setting 17, with the same network prompt
				// when switching on; 1 shows weathers[1], 0 shows weathers[2].
				int value2 = Configs.SETTINGS_WEATHER == 0 ? 1 : 0;

				// 判断是否已联网,未联网则显示提示面板
				if (value2 == 1 && Configs.SETTINGS_NET == 0 && ResultContainer.alertNet) {
					showAlert(view, getString(R.string.dialog_message56));
					return;
				}

				SettingsUtils.updateState(this, 17, value2, 0);
				if (value2 == 0)
					tmp = weathers[2];
				else
					tmp = weathers[1];
				break;
			}
			((TextView) viewCur.findViewById(R.id.text2)).setText(tmp);
				
		}
	}

	/**
	 * Shows the route rule dialog; its OK observer re-runs init so the route row picks up the new
	 * code.
	 */
	private void showRouteDialog() {
		RouteRuleDialog dia = new RouteRuleDialog(this);
		dia.setTitle(R.string.view_text_routeplan);
		dia.setPositiveButtonObserver(new RouteRuleDialog.IObserver() {

			@Override
			public void update() {
				init();
				lv_settings_list.requestLayout();
			}
		});
		dia.openDialog();
	}

	/**
	 * 非法网络提示
	 */
	private void showAlert(final View view, String strDialog) {
		// On OK, alertNet is cleared first and changeSettings runs again with the same button
		// view, so the second pass skips the prompt; Cancel leaves the setting unchanged. The
		// volume keys control the music stream while it is shown.
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setMessage(strDialog);
		build.setPositiveButton(getString(R.string.button_text_ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						ResultContainer.alertNet = false;
						changeSettings(view);
					}
				});
		build.setNegativeButton(getString(R.string.button_text_cancle), null);
		build.show().setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * 获取当前激活的activity 怎么跳转回去去都在这里
	 */
	private void getFromWhere() {
		// Records where the screen was opened from in ResultContainer.view_from_where; a missing
		// or zero FROM_WHERE extra keeps the earlier value.
		Intent tmpIntent = getIntent();
		if (tmpIntent != null) {
			Bundle extras = tmpIntent.getExtras();
			if (extras != null) {
				extras.getInt("CURRENT_ITEM");
				int tmp = extras.getInt("FROM_WHERE");
				if (tmp != 0) {
					ResultContainer.view_from_where = tmp;
				}
			}
		}
	}

	/**
	 * Leaves the screen according to view_from_where: 1 goes to the map or, unless the disclaimer
	 * is hidden, to the disclaimer screen; 97 goes to SoftFunctionActivity. Any other value does
	 * nothing, so the screen stays open.
	 */
	private void backActivity() {
		switch (ResultContainer.view_from_where) {
		case 1:
			// Before the map is reopened, sound output is stopped and the temporary wav and mp3
			// files under mapbar/sound on external storage are deleted if present.
			ResultContainer.destroy(65);
			// 停止播放
			MapbarJNI.getInstance(ViewActivity.this).enableSound(false);
			MapbarJNI.getInstance(ViewActivity.this).setRuning(false);
			MapbarJNI.getInstance(ViewActivity.this).stopPlaySound();
			// 清除音效文件
			File file = Environment.getExternalStorageDirectory();
			File wavFile = new File(file.getAbsolutePath() + "/mapbar/sound/temp.wav");
			if (wavFile.exists()) {
				wavFile.delete();
			}
			File mp3File = new File(file.getAbsolutePath() + "/mapbar/sound/temp.mp3");
			if (mp3File.exists()) {
				mp3File.delete();
			}
			Intent intent = new Intent();
			if (Configs.SETTINGS_HIDE_DISCLAIMER == 1) {
				intent.setClass(this, MMapActivity.class);
			} else {
				intent.setClass(this, DisclaimerActivity.class);
				// 免责界面从决定返回再回到免责界面的判断标记
				intent.putExtra("FROM_WHERE", 65);
			}
			startActivity(intent);
			finish();
			break;
		case 97:
			ResultContainer.destroy(65);
			Intent functionIntent = new Intent();
			functionIntent.setClass(this, SoftFunctionActivity.class);
			startActivity(functionIntent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back is always consumed here, even when backActivity has no target for the current
		// view_from_where.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backActivity();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onStart(){
		super.onStart();
		DebugManager.println(TAG, "====================onStart");
	}
	@Override
	public void onStop(){
		super.onStop();
		DebugManager.println(TAG, "====================onStop");
	}
	

	
	@Override
	public void onResume(){
		super.onResume();
		setTitle(getString(R.string.title_settings)); // 设置该页面的标题
		DebugManager.println(TAG, "====================onResume");
		// The stored language type is pushed to the engine before init reads city, country and
		// language names from it.
		MapbarJNI.getInstance(ViewActivity.this).setLanguage(Configs.SETTINGS_LANGUAGE_TYPE);
		init();
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		DebugManager.println(TAG, "====================onReStart");
	}

	@Override
	public void onPause() {
		super.onPause();
		DebugManager.println(TAG, "====================onPause");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugManager.println(TAG, "====================onDestroy");
	}

	private void setPageTitle() {
	// The top-left view leaves the same way as Back, through backActivity; the top-right view is
	// hidden.
	setCustomTitle();
	setTitle(getString(R.string.title_settings)); // 设置该页面的标题
	setHideTopRightView(true);
	
	//自定义左上角 监听click
	setTopLeftViewClick(new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
			backActivity();
			}
		});
	}


	/**
	 * Draws vDatas rows; each row's view id and its button's id are set to the row position, which
	 * changeSettings and the dialog handlers rely on.
	 */
	private class DetailAdapter extends BaseAdapter {
		public DetailAdapter() {
		}

		@Override
		public int getCount() {
			int count = 0;
			if (vDatas != null)
				count = vDatas.size();
			return count;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the DataItem.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			DataItem mDataItem = vDatas.elementAt(position);
			return !mDataItem.isHeader;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DataItem mDataItem = vDatas.elementAt(position);
			ViewHolder holder;
			// Row views are recycled through a ViewHolder; the ids and click listener are
			// reassigned on every bind because a recycled view may have shown another row.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_softsettings_item, null);
				holder = new ViewHolder();
				holder.item_button1 = (Button) convertView.findViewById(R.id.button1);
				holder.item_text1 = (TextView) convertView.findViewById(R.id.text1);
				holder.item_text2 = (TextView) convertView.findViewById(R.id.text2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.item_text1.setText(mDataItem.title);
			holder.item_text2.setText(mDataItem.detail);
			holder.item_button1.setId(position);
			holder.item_button1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
				    changeSettings(view);
				}

			});
			convertView.setId(position);
			return convertView;
		}

		class ViewHolder {// 布局view
			TextView item_text1;
			TextView item_text2;
			Button item_button1;
		}
	}



	/** Route rule dialog; RouteRuleDialog is its name for the other screens. */
	static class RuleDialog {
		/**
		 * Callback for the dialog buttons; the positive one runs after the route values have been
		 * stored.
		 */
		interface IObserver {
			void update();
		}

		/**
		 * Either observer may be left null; the button handlers check before calling.
		 */
		private IObserver mPositiveObserver, mNegativeObserver;
		private AlertDialog.Builder mBuilder;
		private Context mContext;
		private String[] routes;
		private ListView dialogList;
		private int selected_radio_index;
		private CheckBox cb_route_mode_other;
		private CheckBox cb_route_mode_default;
		/**
		 * All views and button handlers are built here, so the preselection reflects the stored
		 * route at construction, not when openDialog is called.
		 */
		public RuleDialog(Context context) {
			mContext = context;
			mBuilder = new AlertDialog.Builder(mContext);
			initView();
		}

		public void setPositiveButtonObserver(IObserver observer) {
			mPositiveObserver = observer;
		}

		public void setNegativeeButtonObserver(IObserver observer) {
			mNegativeObserver = observer;
		}

		/**
		 * AlertDialog.Builder.show creates and shows a new dialog on each call from the same
		 * builder.
		 */
		public void openDialog() {
			mBuilder.show();
		}

		/**
		 * Inflates the route layout, fills the list from the routes resource without its title,
		 * preselects from Configs.SETTINGS_ROUTE and wires both buttons; the title defaults to
		 * routes[0] and setTitle may replace it before opening.
		 */
		private void initView() {
			View modeView = LayoutInflater.from(mContext).inflate(R.layout.layer_routemode, null);
			routes = mContext.getResources().getStringArray(R.array.settings_list_routes);
			dialogList = (ListView) modeView.findViewById(R.id.lv_route_mode);
			dialogList.setItemsCanFocus(false);
			dialogList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			cb_route_mode_other = (CheckBox) modeView.findViewById(R.id.cb_route_mode_other);
			cb_route_mode_default = (CheckBox) modeView.findViewById(R.id.cb_route_mode_default);
			String[] strs = new String[routes.length - 1];
			for (int i = 1; i < routes.length; i++) {
				strs[i - 1] = routes[i];
			}
			ArrayAdapter<CharSequence> adapter1;
			adapter1 = new ArrayAdapter<CharSequence>(mContext, R.layout.simple_list_item_single_choice, strs);
			dialogList.setAdapter(adapter1);
			setDefaultRouteMode();
			mBuilder.setView(modeView);
			mBuilder.setPositiveButton(mContext.getString(R.string.button_text_ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// Same encoding as routeDialog: code = 2 * row + (box checked ? 0 :
							// 1), so row 2 with the box checked gives 4.
							selected_radio_index = dialogList.getCheckedItemPosition();
							if (selected_radio_index == 0) {
								if (cb_route_mode_other.isChecked()) {
									selected_radio_index = 0;
								} else {
									selected_radio_index = 1;
								}
							} else if (selected_radio_index == 1) {
								if (cb_route_mode_other.isChecked()) {
									selected_radio_index = 2;
								} else {
									selected_radio_index = 3;
								}

							} else {
								if (cb_route_mode_other.isChecked()) {
									selected_radio_index = 4;
								} else {
									selected_radio_index = 5;
								}
							}
							// The route is stored as setting 0 only when it differs from
							// SETTINGS_ROUTE, and the remember flag as setting 16 only when it
							// changed; SETTINGS_ROUTE_TEMP is set in every case before the
							// observer runs.
							if (Configs.SETTINGS_ROUTE != selected_radio_index) {
								SettingsUtils.updateState(mContext, 0, selected_radio_index, 0);
							}
							int routedefault;
							if(cb_route_mode_default.isChecked()){
							    routedefault = 1;
							}else{
								routedefault = 0;
							}
							if(Configs.SETTINGS_ROUTE_DEFAULT != routedefault){
							    SettingsUtils.updateState(mContext, 16,routedefault, 0);  
							}
							Configs.SETTINGS_ROUTE_TEMP = selected_radio_index;
							if (mPositiveObserver != null) {
								mPositiveObserver.update();
							}
						}
					});
			mBuilder.setNegativeButton(mContext.getString(R.string.button_text_disclaimer_cancle),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							if (mNegativeObserver != null) {
								mNegativeObserver.update();
							}
						}
					});
			setTitle(routes[0]);
		}

		/**
		 * Preselects from the stored Configs.SETTINGS_ROUTE rather than the temporary code: row =
		 * code / 2, the "other" box checked for even codes, the "default" box from
		 * SETTINGS_ROUTE_DEFAULT.
		 */
		private void setDefaultRouteMode() {
			if (cb_route_mode_other != null && dialogList != null) {
				int selectIndex = 0;
				switch (Configs.SETTINGS_ROUTE) {
				case 0: // 计划路径【开高速和收费站】
					selectIndex = 0;
					cb_route_mode_other.setChecked(true);
					break;
				case 1: // 计划路径【开高速和收费站】(临时)
					selectIndex = 0;
					cb_route_mode_other.setChecked(false);
					break;
				
				case 2: // 计划路径【不上高速, 绕开收费站】
					selectIndex = 1;
					cb_route_mode_other.setChecked(true);
					break;

				case 3: // 计划路径【不走高速, 绕开收费站】
					selectIndex = 1;
					cb_route_mode_other.setChecked(false);
					break;
				case 4: // 计划路径【不上高速, 收费站随意】
					selectIndex = 2;
					cb_route_mode_other.setChecked(true);
					break;
				case 5: // 计划路径【不走高速, 收费站随意】
					selectIndex = 2;
					cb_route_mode_other.setChecked(false);
					break;
				}
				if(Configs.SETTINGS_ROUTE_DEFAULT == 1){
					cb_route_mode_default.setChecked(true);
				}else{
					cb_route_mode_default.setChecked(false);
				}
				if (!dialogList.isItemChecked(selectIndex)) {
					dialogList.setItemChecked(selectIndex, true);
				}
				dialogList.requestLayout();
			}

		}
		
		/**
		 * Both overloads only change the builder, so they take effect on the next openDialog.
		 */
		public void setTitle(CharSequence title) {
			mBuilder.setTitle(title);
		}

		public void setTitle(int title) {
			mBuilder.setTitle(title);
		}

	}

	/**
	 * Ordinals match the logical row indexes used by changeSettings and getCurrentArrs:
	 * currentCity is 0, Route 5 and AiTalk 10.
	 */
	public enum SettingType {
		currentCity, // 当前城市
		TMC,
		Weather,
		Region,
		Language,
		Route,
		DayAndNight,
		MapShow,
		Camera,
		ExpandView,
		AiTalk
	}
}
