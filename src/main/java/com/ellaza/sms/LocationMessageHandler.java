/*
 * Activity that sends one text message as soon as it is created, taking the number and text from
 * the "num" and "content" intent extras. onCreate blurs the window behind it. init then creates
 * sent and delivered PendingIntents and registers one receiver for both broadcast actions, before
 * send hands the message and the sent intent to ResultContainer.send. The receiver is unregistered
 * through destroy in onDestroy.
 */
package com.ellaza.sms;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.WindowManager;

import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.navigation.DebugManager;
import com.ellaza.android.navigation.ResultContainer;

public class LocationMessageHandler extends MSubActivity {
	private static String TAG = LocationMessageHandler.class.getSimpleName();
	private static String SENT = "SMS_SENT";
	private static String DELIVERED = "SMS_DELIVERED";
	PendingIntent sentPI = null;
	PendingIntent deliveredPI = null;
	private SmsReceiverBroadCast smsReceiver = new SmsReceiverBroadCast();
	
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    DebugManager.println(TAG,"---onCreate");
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, 
	    		WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
	    // init must run before send, because send passes sentPI, which stays null until init
	    // creates it.
	    init();
	    Intent intent=this.getIntent();
	    String num=intent.getStringExtra("num");
	    String content=intent.getStringExtra("content");
	    // If either extra is missing, nothing is sent and the activity only shows.
	    if(null!=num&&null!=content){
	    	send(num,content);
	    }
	}
	
	public void onDestroy() {
	    destroy();
	    super.onDestroy();
		DebugManager.println(TAG,"---onCreate");
	}

	public void onPause() {
		super.onPause();
		DebugManager.println(TAG,"---onCreate");
	}


	public void onResume() {
		super.onResume();
		DebugManager.println(TAG,"---onCreate");
	}

	public void onStart() {
		super.onStart();
		DebugManager.println(TAG,"---onCreate");
	}
	
	public void onStop() {
		super.onStop();
		DebugManager.println(TAG,"---onCreate");
	}
	/**
	 * 广播接收器
	 * 
	 */
	private class SmsReceiverBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context _context, Intent _intent) {
			// getResultCode carries the outcome set for the broadcast; each case here only breaks,
			// so no outcome changes any state.
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				break;
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				break;
			case SmsManager.RESULT_ERROR_NO_SERVICE:
				break;
			case SmsManager.RESULT_ERROR_NULL_PDU:
				break;
			case SmsManager.RESULT_ERROR_RADIO_OFF:
				break;
			}
		}
	}
	private void init(){
		// With request code 0 and flags 0, a later getBroadcast with an equal Intent returns the
		// existing PendingIntent rather than a new one.
		sentPI = PendingIntent.getBroadcast(this, 0, new Intent(SENT), 0); 
        deliveredPI = PendingIntent.getBroadcast(this, 0, new Intent(DELIVERED), 0);	
        registerReceiver(smsReceiver, new IntentFilter(SENT));
		registerReceiver(smsReceiver, new IntentFilter(DELIVERED));
	}
	
	public void send(String num,String content){	
        ResultContainer.send(LocationMessageHandler.this, num, content, sentPI);
	}
	public void destroy(){
		// One call removes the receiver for both filters registered in init, since both belong to
		// the same receiver object.
		unregisterReceiver(smsReceiver);
	}
}
