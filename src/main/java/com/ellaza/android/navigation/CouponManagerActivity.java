/*
 * Coupon settings screen, built in code on top of the default shared preferences, holding a
 * toggle, a count, a range, a category and a content flag. While the screen is visible, every
 * preference change calls initCouponSetting, which reads all five values and pushes them to
 * GridManager. The category choices come from a comma-separated list stored earlier by
 * initCouponType. Other code can call initCouponSetting on its own to apply saved values without
 * opening the screen.
 */
package com.ellaza.android.navigation;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.ellaza.map.GridManager;

/**
 * 优惠券设置：地图上是否提示周边优惠券、提示个数、范围、类别、是否显示内容。
 * 设置存于默认设置，由initCouponSetting交给GridManager。
 */
public class CouponManagerActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	private static final String KEY_TOGGLE = "coupon_prompt_toggle";
	private static final String KEY_COUNT = "coupon_prompt_count";
	private static final String KEY_RANGE = "coupon_prompt_range";
	private static final String KEY_TYPE = "coupon_prompt_type";
	private static final String KEY_CONTENT = "coupon_prompt_content";
	private static final String KEY_ALL_TYPES = "coupon_all_types";

	/**
	 * 保存服务器提供的全部优惠券类别（逗号分隔），作为类别设置的选项
	 */
	public static void initCouponType(Context context, String types) {
		// commit writes the list at once, so a settings screen opened afterwards sees the new
		// categories.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_ALL_TYPES, types).commit();
	}

	/**
	 * 把优惠券设置交给GridManager
	 */
	public static void initCouponSetting(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		GridManager gridManager = GridManager.getInstance(context);
		// ListPreference stores its values as strings, hence the parseInt. The defaults "10" and
		// "1000" match the screen's defaults, so values not yet saved apply the same way.
		gridManager.setCouponShow(Integer.parseInt(sp.getString(KEY_COUNT, "10")),
				Integer.parseInt(sp.getString(KEY_RANGE, "1000")), sp.getString(KEY_TYPE, ""));
		gridManager.showCoupon(sp.getBoolean(KEY_TOGGLE, false));
		// The content checkbox is mapped to 1 when checked and 0 when not.
		gridManager.setShowType(sp.getBoolean(KEY_CONTENT, true) ? 1 : 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.menu_coupon_setting);
		PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);

		CheckBoxPreference toggle = new CheckBoxPreference(this);
		toggle.setKey(KEY_TOGGLE);
		toggle.setTitle(R.string.preference_coupon_prompt_toggle_title);
		toggle.setDefaultValue(false);
		screen.addPreference(toggle);

		ListPreference count = new ListPreference(this);
		count.setKey(KEY_COUNT);
		count.setTitle(R.string.preference_coupon_prompt_count_title);
		count.setEntries(R.array.coupon_count_entries_list_preference);
		count.setEntryValues(R.array.coupon_count_entryvalues_list_preference);
		count.setDefaultValue("10");
		screen.addPreference(count);

		ListPreference range = new ListPreference(this);
		range.setKey(KEY_RANGE);
		range.setTitle(R.string.preference_coupon_prompt_range_title);
		range.setEntries(R.array.coupon_range_entries_list_preference);
		range.setEntryValues(R.array.coupon_range_entryvalues_list_preference);
		range.setDefaultValue("1000");
		screen.addPreference(range);

		// 类别：全部（不限）及服务器提供的类别
		String all = PreferenceManager.getDefaultSharedPreferences(this).getString(KEY_ALL_TYPES, "");
		// Splitting an empty string would give one empty element, so an empty list is turned into
		// no categories rather than a blank choice.
		String[] types = all.length() == 0 ? new String[0] : all.split(",");
		// Slot 0 is the "all" choice with an empty value; for example the list "food,hotel" gives
		// entries [all, food, hotel] and values ["", food, hotel].
		String[] entries = new String[types.length + 1];
		String[] values = new String[types.length + 1];
		entries[0] = getString(R.string.preference_coupon_prompt_type_1);
		values[0] = "";
		System.arraycopy(types, 0, entries, 1, types.length);
		System.arraycopy(types, 0, values, 1, types.length);
		ListPreference type = new ListPreference(this);
		type.setKey(KEY_TYPE);
		type.setTitle(R.string.preference_coupon_prompt_type_title);
		type.setEntries(entries);
		type.setEntryValues(values);
		type.setDefaultValue("");
		screen.addPreference(type);

		CheckBoxPreference content = new CheckBoxPreference(this);
		content.setKey(KEY_CONTENT);
		content.setTitle(R.string.preference_coupon_prompt_content_title);
		content.setDefaultValue(true);
		screen.addPreference(content);

		setPreferenceScreen(screen);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Any key change re-applies all coupon settings, not only the one that changed.
		initCouponSetting(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The listener is registered only while the screen is in front and removed in onPause, so
		// changes made elsewhere don't fire it.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}
}
