/*
 * Edits the TMC switch and refresh interval, stored in default SharedPreferences; the static
 * getters and setters let other code read or change them without this page. Each change saved here
 * stops and restarts TMC through MapbarJNI with the current switch and interval. Switching on
 * while SETTINGS_NET is 0 asks for confirmation until one is accepted, tracked in
 * ResultContainer.alertNet.
 */
package com.ellaza.android.navigation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.navi.activity.MTitleSubActivity;

/**
 * 交通路况(TMC)设置: 开关与刷新频率，保存在SharedPreferences
 */
public class TMCSettingActivity extends MTitleSubActivity {
	/** 连接TMC的次数 */
	public static int CONNECT_TIME = 0;

	/**
	 * Within this class the prompt flag is written with the same value as the switch.
	 */
	private static final String TMC_OPEN_KEY = "TMC_OPEN";
	private static final String TMC_PROMPT_KEY = "TMC_PROMPT";
	private static final String TMC_FREQUENCE_KEY = "TMC_FREQUENCE";
	/** 刷新频率(分钟)，与R.array.tmc_frequences对应 */
	private static final int[] FREQUENCES = { 5, 10, 15, 30 };

	private CheckBox cb_tmc_open;

	public static boolean isTmcOpen(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(TMC_OPEN_KEY, false);
	}

	public static void setTmcOpenState(boolean open, Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(TMC_OPEN_KEY, open).commit();
	}

	public static void setTmcOpenPrompt(boolean prompt, Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(TMC_PROMPT_KEY, prompt).commit();
	}

	public static int getRefreshFrequence(Context context) {
		// Returns minutes, or 5 (FREQUENCES[0]) when nothing is stored. A FREQUENCES index equals
		// the spinner position.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(TMC_FREQUENCE_KEY, FREQUENCES[0]);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_tmc_setting);
		setCustomTitle();
		setTitle(R.string.title_tmc);
		setHideTopRightView(true);
		setTopLeftViewClick(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		cb_tmc_open = (CheckBox) findViewById(R.id.cb_tmc_open);
		cb_tmc_open.setChecked(isTmcOpen(this));
		cb_tmc_open.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// 未联网时先提示
				if (isChecked && Configs.SETTINGS_NET == 0 && ResultContainer.alertNet) {
					// Cancelling the alert unchecks the box, which runs this listener again with
					// false and saves the switch off.
					showAlert();
				} else {
					setTmcOpen(isChecked);
				}
			}
		});

		Spinner sp_tmc_frequence = (Spinner) findViewById(R.id.sp_tmc_frequence);
		sp_tmc_frequence.setAdapter(ArrayAdapter.createFromResource(this, R.array.tmc_frequences,
				android.R.layout.simple_spinner_item));
		int frequence = getRefreshFrequence(this);
		// A stored value not in FREQUENCES leaves the spinner at its first entry; e.g. a stored 10
		// selects position 1.
		for (int i = 0; i < FREQUENCES.length; i++) {
			if (FREQUENCES[i] == frequence) {
				sp_tmc_frequence.setSelection(i);
			}
		}
		sp_tmc_frequence.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The comparison keeps the selection the spinner reports at start-up from
				// restarting TMC when the value is unchanged. A new value is saved first, and then
				// TMC restarts with the stored switch state.
				if (FREQUENCES[position] != getRefreshFrequence(TMCSettingActivity.this)) {
					PreferenceManager.getDefaultSharedPreferences(TMCSettingActivity.this).edit()
							.putInt(TMC_FREQUENCE_KEY, FREQUENCES[position]).commit();
					setTmcOpen(isTmcOpen(TMCSettingActivity.this));
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/** 保存开关并按新设置重新连接TMC */
	private void setTmcOpen(boolean open) {
		// CONNECT_TIME counts switch-on calls in this process. The old TMC session is stopped
		// before start_TMC gets the switch value for both flags and the saved interval.
		if (open) {
			CONNECT_TIME++;
		}
		setTmcOpenState(open, this);
		setTmcOpenPrompt(open, this);
		MapbarJNI.getInstance(this).stop_TMC();
		MapbarJNI.getInstance(this).start_TMC(open, open, getRefreshFrequence(this));
	}

	private void showAlert() {
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setMessage(R.string.dialog_message55);
		build.setCancelable(false);
		build.setPositiveButton(R.string.button_text_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Clearing alertNet means later switch-ons skip the prompt.
				ResultContainer.alertNet = false;
				setTmcOpen(true);
			}
		});
		build.setNegativeButton(R.string.button_text_cancle, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				cb_tmc_open.setChecked(false);
			}
		});
		build.show();
	}
}
