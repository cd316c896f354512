/*
 * Lets bound clients register ISmsAttention listeners through the ISmsAttentionService binder.
 * Each start command pushes one status to every listener: 2 when "sdcard_unmounted" is true, else
 * 1 when "showalert" is true, else 0.
 */
package com.ellaza.sms;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

/**
 * <b>类描述</b>
 * <p>
 * 向已注册的监听者通知短信提醒状态
 * </p>
 */
public class SmsAttentionService extends Service{
	
	/**
	 * RemoteCallbackList drops a listener when its process dies, so dead clients need no manual
	 * cleanup.
	 */
	final RemoteCallbackList<ISmsAttention> attentions = new RemoteCallbackList<ISmsAttention>();
	ISmsAttentionService.Stub attentionService = new ISmsAttentionService.Stub(){

		@Override
		public void registerAttention(ISmsAttention atta) throws RemoteException {
			attentions.register(atta);
		}

		@Override
		public void unRegisterAttention(ISmsAttention atta) throws RemoteException {
			attentions.unregister(atta);
		}
	};
	
	@Override
	public IBinder onBind(Intent arg0) {
		return attentionService;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onStart(Intent intent,int startId) {
		super.onStart(intent, startId);
		boolean isSDcardUnmounted = false;
		boolean showAlert = false;
		// A null intent or missing extras leave both flags false, so listeners receive 0.
		if(intent!=null){
			Bundle bundle = intent.getExtras();
			if(bundle!=null){
				showAlert = bundle.getBoolean("showalert");
				isSDcardUnmounted = bundle.getBoolean("sdcard_unmounted");
			}
		}
		// beginBroadcast takes a snapshot of the listeners and must be paired with
		// finishBroadcast, even when calls fail.
		int N = attentions.beginBroadcast();
		for (int i = 0; i < N; i++) {
			try {
				// The SD card state wins over the alert flag when both are set.
				if(isSDcardUnmounted)
					attentions.getBroadcastItem(i).SmsAttention(2);
				else if(showAlert)
					attentions.getBroadcastItem(i).SmsAttention(1);
				else
					attentions.getBroadcastItem(i).SmsAttention(0);
			} catch (RemoteException e) {
			}
		}
		attentions.finishBroadcast();	
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// kill unregisters every listener and makes later register calls fail.
		attentions.kill();
	}
}
