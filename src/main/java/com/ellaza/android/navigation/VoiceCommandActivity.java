/*
 * Explains voice commands and stores whether the voice-confirmation prompt should stay hidden.
 * onCreate sets the title, reads FROM_WHERE from the intent and then wires the views. The OK
 * button, the title's left view and Back all lead to backActivity. For 99 it opens the help
 * screen; for 1 it opens the map and sets the static Form_Talk flag. Any other value leaves this
 * screen open.
 */
package com.ellaza.android.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.ellaza.android.navi.activity.MTitleSubActivity;

/**
 * @ClassName: VoiceCommandActivity 
 * @Description:  语音命令Activity
 */
public class VoiceCommandActivity extends MTitleSubActivity {
	/**
	 * Set to true just before the map is opened from here; nothing in this class resets it.
	 */
	public static boolean Form_Talk = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_voice_command);
		setMyTitle();
		getFromWhere();	
		initView();
	}	
	
	private Button btn_voice_accept;
	private Button btn_voice_cancle;
	private CheckBox cb_hide_aitalk_confirm;
	private void initView(){
		btn_voice_accept = (Button) findViewById(R.id.btn_voice_accept);
		btn_voice_accept.setText(R.string.cmd_ok);
		btn_voice_cancle = (Button) findViewById(R.id.btn_voice_cancle);
		btn_voice_cancle.setVisibility(View.GONE);

		cb_hide_aitalk_confirm = (CheckBox) findViewById(R.id.cb_hide_talk_confirm);
		// The checkbox starts checked only when Configs.SETTINGS_AITALK is 1.
		if (Configs.SETTINGS_AITALK == 1) {
			cb_hide_aitalk_confirm.setChecked(true);
		}
		btn_voice_accept.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Stores setting 19 as 1 when the box is checked and 0 otherwise, then leaves the
				// screen.
				if(cb_hide_aitalk_confirm.isChecked()){
					SettingsUtils.updateState(VoiceCommandActivity.this,
							19,
							1, 0);
				}else{
					SettingsUtils.updateState(VoiceCommandActivity.this,
							19,
							0, 0);
				}
				backActivity();
			}
		});
		
	}
	
	private void setMyTitle(){
		setCustomTitle();
		setTitle(R.string.title_voice_command);
		setHideTopRightView(true);
		setTopLeftViewClick(new View.OnClickListener() {
			
			public void onClick(View v) {
				backActivity();
			}
		});
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean condition = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backActivity();			
			condition = true;
		} else {
			condition = super.onKeyDown(keyCode, event);
		}

		return condition;
	}	
	/**
	 * 入口
	 */
	private int from_where = -1;
	/**
	 * Bundle.getInt yields 0 when the key is absent, so from_where stays -1 only when the intent
	 * has no extras at all.
	 */
	private void getFromWhere() {
		Intent tmpIntent = getIntent();
		if (tmpIntent != null) {
			Bundle bundle = tmpIntent.getExtras();
			if (bundle != null) {
				from_where = bundle.getInt("FROM_WHERE");			
			}
		}
	}
	/**
	 * There is no default case, so an unmatched from_where leaves the activity running.
	 */
	private void backActivity(){
		switch(from_where ){
		//导航帮助
		case 99: {
	       Intent functionIntent = new Intent();
		   functionIntent.setClass(this,SoftHelpActivity.class);
		   startActivity(functionIntent);
		   finish();
			break;
		}
		case 1:{
			Intent intentMap = new Intent();
			intentMap.setClass(this, MMapActivity.class);
			Form_Talk = true;
			startActivity(intentMap);
			finish();
			break;
		}
		}
	}
}
