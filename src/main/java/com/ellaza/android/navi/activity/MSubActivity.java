/*
 * Base activity for the navigation screens that ties the Android lifecycle to the shared MapbarJNI
 * engine, GPS, wakelock and notification state held in ResultContainer and Configs. onStart and
 * onStop register and drop a receiver that pauses or resumes the engine as the screen turns off or
 * on, and finishes the activity on media eject. onResume restarts the engine; onPause stops it and
 * posts an ongoing notification when another app comes to the front. Fatal conditions go through
 * endAppRun and an error alert that sets Configs.PROCESS_IS_KILL, so onDestroy then ends the
 * process through exit. It also builds the software-update dialogs: a prompt, download progress
 * fed by freshLoadProcess, and a signature-checked APK install.
 */
package com.ellaza.android.navi.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ellaza.android.GpsInfo;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.gps.GpsManager;
import com.ellaza.android.navigation.Configs;
import com.ellaza.android.navigation.DebugManager;
import com.ellaza.android.navigation.DisclaimerActivity;
import com.ellaza.android.navigation.MMapActivity;
import com.ellaza.android.navigation.MiniImageManager;
import com.ellaza.android.navigation.R;
import com.ellaza.android.navigation.ResultContainer;
import com.ellaza.android.navigation.SettingsUtils;
import com.ellaza.android.net.ConnectedReceiver;
import com.ellaza.android.tools.ByteArrayUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class MSubActivity extends Activity {
	private static final String APP_PACKAGE = "com.ellaza.android.navigation";
	private static final String TAG = "MSubActivity";
	/**
	 * Progress dialog that subclasses assign; the two helpers below report or dismiss it only when
	 * it is non-null and showing.
	 */
	public ProgressDialog dialog;
	/**
	 * Non-null exactly while the receiver is registered, so registerScreenReceive and
	 * unregisterScreenReceive use it to avoid registering or unregistering twice.
	 */
	private ScreenControlReceiverBroadCast screenReceiver = null;
	private static final String PACKAGE = "com.ellaza.android.navigation";
	/**
	 * Set when Home is pressed in the map screen and cleared by the next onResume, so the storage
	 * check runs once per return.
	 */
	private boolean checkFreeSpace = false;
	private static final int NOTIFY_ID = 1001;
	public AlertDialog updateDialog;

	/**
	 * Receives the intents that onNewIntent posts after a delay, and finishes this activity when
	 * MapbarJNI says so.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (MapbarJNI.getInstance(MSubActivity.this).isOnNewIntentFinish(
					(Intent) msg.obj, MSubActivity.this)) {
				finish();
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		// Without a running navigation session the disclaimer is started and the process is killed
		// at once, so none of the setup below runs in that case.
		if (!ResultContainer.bNaviRunning) {
			Intent intent = new Intent();
			intent.setClass(this, DisclaimerActivity.class);
			startActivity(intent);
			int pid = android.os.Process.myPid();
			android.os.Process.killProcess(pid);
		}
		// Configuration, orientation and language are applied here before any subclass builds its
		// views.
		com.ellaza.android.navigation.SettingsUtils.updateConfiguration(this);
		com.ellaza.android.navigation.SettingsUtils.setRequestedOrientation(this);
		com.ellaza.android.navigation.SettingsUtils.setLanguage(this);

		// Hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	public boolean isNotProgressDialogDismiss() {
		if (dialog != null && dialog.isShowing()) {
			return true;
		}
		return false;
	}

	public boolean dismissProgressDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			return true;
		}
		return false;
	}

	public void onConfigurationChanged(Configuration newConfig) {
		// Any font scale other than 1.0 is reset to 1.0 before being passed on, so the user's font
		// size does not change layouts; the language is reapplied on every change.
		if (newConfig.fontScale != 1.0f) {
			com.ellaza.android.navigation.SettingsUtils.updateConfiguration(this);
			newConfig.fontScale = 1.0f;
		}
		com.ellaza.android.navigation.SettingsUtils.setLanguage(this);
		super.onConfigurationChanged(newConfig);
	}

	private void initGPS() {
		// Creates the GpsManager singleton only while GpsInfo.mGpsInit is false, so repeated
		// resume or screen-on calls do not build it again.
		if (false == GpsInfo.mGpsInit) {
			GpsManager.getInstance(this);
		}
	}

	public void onStart() {
		super.onStart();
		DebugManager.println(TAG, "====================onStart");
		// The receiver is registered from onStart to onStop, so screen and eject events are
		// handled only while this activity is visible.
		registerScreenReceive();
	}

	public void onStop() {
		super.onStop();
		DebugManager.println(TAG, "====================onStop");
		unregisterScreenReceive();
	}

	@Override
	public void onResume() {
		super.onResume();
		DebugManager.println(TAG, "====================onResume");
		if (checkFreeSpace) {
			checkFreeSpace = false;
			// When this check on Configs.MAPBAR_DATA_PATH with 2 * 1024 * 1024 returns true,
			// services are shut down and a blocking error is shown whose button finishes with
			// PROCESS_IS_KILL set.
			if (ResultContainer.checkFreeSpaceOfSD(Configs.MAPBAR_DATA_PATH, 2 * 1024 * 1024)) {
				endAppRun();// 结束一些程序的运行
				String message = this.getString(R.string.check_sdcard_size_fail);
				showErrorAlert(this, message);
			}
		}
		// Restarts the engine and wakelock, then removes the notification that onPause may have
		// posted.
		startApp();
		cancelNotify(this);
		// Undoes what onPause did when the app went to the background: sound comes back only if no
		// phone call is running and sound is enabled, and the flag is cleared either way.
		if (ResultContainer.bNavigationBackground) {
			if (!ResultContainer.isPhoneRuning && ResultContainer.bSoundEnable) {
				MapbarJNI.getInstance(this).enableSound(true);
			}
			ResultContainer.bNavigationBackground = false;
		}
		// Attaches this activity to the engine; onPause detaches it with null on every pause.
		MapbarJNI.getInstance(this).setMSubActivity(this);
	}

	public void onRestart() {
		com.ellaza.android.navigation.SettingsUtils.setLanguage(this);
		super.onRestart();
		DebugManager.println(TAG, "====================onReStart");
	}

	@Override
	public void onPause() {
		super.onPause();
		DebugManager.println(TAG, "====================onPause");
		// Runs only when the front task's top activity is outside the app package or is
		// SysErrDialogActivity, that is, when the user left the app rather than moved between its
		// screens.
		if (!checkAppRuning()) {
			stopApp();
			ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			// Scans up to 10 running tasks for the first whose top activity is in the app package;
			// the notification points back to it, sound is muted and the background flag is set
			// for onResume to undo. If none matches, nothing is posted.
			List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(10);
			if (taskList != null && taskList.size() > 0) {
				for (int i = 0; i < taskList.size(); i++) {
					ActivityManager.RunningTaskInfo task = taskList.get(i);
					if (task.topActivity.getClassName().startsWith(APP_PACKAGE)) {
						showNotification(NOTIFY_ID, task.topActivity);
						if (ResultContainer.bSoundEnable) {
							MapbarJNI.getInstance(this).enableSound(false);
						}
						ResultContainer.bNavigationBackground = true;
						break;
					}
				}
			}
		}
		MapbarJNI.getInstance(this).setMSubActivity(null);
	}

	/**
	 * Posts an ongoing notification that reopens the given activity when tapped; NEW_TASK with
	 * SINGLE_TOP and CLEAR_TOP brings the existing instance forward instead of stacking a new one.
	 * cancelNotify removes it by NOTIFY_ID, so callers must pass that same ID.
	 */
	private void showNotification(int notify_id, ComponentName component) {
		Notification notification = new Notification(R.drawable.mapbar, getResources().getString(
				R.string.app_name), System.currentTimeMillis());
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.ACTION_VIEW);
		intent.setComponent(component);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
		notification.setLatestEventInfo(this, getString(R.string.app_name),
				getString(R.string.app_running), contentIntent);
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manager.notify(notify_id, notification);
	}

	private void cancelNotify(Context context) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(NOTIFICATION_SERVICE);
		manager.cancel(NOTIFY_ID);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugManager.println(TAG, "====================onDestroy");
		unregisterScreenReceive();
		// In this class PROCESS_IS_KILL is set by the error alert and the media-eject branch just
		// before finish, so those paths end with the engine or process torn down.
		if (Configs.PROCESS_IS_KILL) {
			exit();
		}
	}

	/**
	 * A second call does nothing because the field is nulled after unregistering; both onStop and
	 * onDestroy call this.
	 */
	public void unregisterScreenReceive() {
		if (screenReceiver != null) {
			unregisterReceiver(screenReceiver);
			screenReceiver = null;
		}
	}

	public void registerScreenReceive() {
		if (screenReceiver == null) {
			screenReceiver = new ScreenControlReceiverBroadCast();
			// One receiver instance is registered for three filters, and a single
			// unregisterReceiver removes all of them. The eject filter needs the file data scheme,
			// because media broadcasts carry file URIs and would not match without it.
			this.registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
			this.registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
			IntentFilter mIntentFilter = new IntentFilter(Intent.ACTION_MEDIA_EJECT);// SDCARD退出
			mIntentFilter.addDataScheme("file");
			this.registerReceiver(screenReceiver, mIntentFilter);
		}
	}

	/**
	 * Screen off releases the wakelock, pauses the engine and runs the map screen's Home handling;
	 * screen on resumes engine and GPS, lets the map check its Home state and retakes the
	 * wakelock; media eject removes the notification and finishes with PROCESS_IS_KILL set.
	 */
	private class ScreenControlReceiverBroadCast extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				com.ellaza.android.navigation.SettingsUtils.releaseWakelock();
				if (MapbarJNI.getInstance(MSubActivity.this) != null) {
					MapbarJNI.getInstance(MSubActivity.this).setRuning(false);
					if (MSubActivity.this instanceof MMapActivity) {
						MMapActivity mMapActivity = (MMapActivity) MSubActivity.this;
						mMapActivity.onHomeKeyDown();
					}
				}
			} else {
				if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
					if (MapbarJNI.getInstance(MSubActivity.this) != null) {
						MapbarJNI.getInstance(MSubActivity.this).setRuning(true);
						initGPS();
						if (MSubActivity.this instanceof MMapActivity) {
							MMapActivity mMapActivity = (MMapActivity) MSubActivity.this;
							mMapActivity.checkHomeKeyDown();
						}
					}
					wakelock();
				}

				else if (intent.getAction().equals(Intent.ACTION_MEDIA_EJECT)) {
					cancelNotify(MSubActivity.this);
					Configs.PROCESS_IS_KILL = true;
					MSubActivity.this.finish();
				}
			}
		}
	}

	/**
	 * Looks only at the top activity of the most recent task. SysErrDialogActivity counts as not
	 * running so that onPause stops the engine behind it; any exception, such as an empty task
	 * list, also gives false.
	 */
	private boolean checkAppRuning() {
		try {
			ActivityManager am = (ActivityManager) MSubActivity.this
					.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.RunningTaskInfo cinfo = am.getRunningTasks(1).get(0);
			String appName = cinfo.topActivity.getClassName();
			if (appName.equals("com.ellaza.android.navigation.SysErrDialogActivity")) {
				return false;
			}
			if (appName.startsWith(PACKAGE)) {
				return true;
			}
		} catch (Exception e) {

		}
		return false;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Outside the map screen, Home opens the map, calls ResultContainer.destroyAll, finishes
		// and consumes the key; inside the map screen the key passes on and flags a storage check
		// for the next onResume.
		if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
			if (!(MSubActivity.this instanceof MMapActivity)) {
				Intent intentMap = new Intent();
				intentMap.setClass(MSubActivity.this, MMapActivity.class);
				startActivity(intentMap);
				ResultContainer.destroyAll();
				finish();
				return true;
			} else {
				checkFreeSpace = true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	private void stopApp() {
		if (MapbarJNI.getInstance(this) != null) {
			MapbarJNI.getInstance(this).setRuning(false);
		}
		// The wakelock is kept while ResultContainer.isPhoneRuning is true.
		if (!ResultContainer.isPhoneRuning) {
			com.ellaza.android.navigation.SettingsUtils.releaseWakelock();
		}
	}

	private void startApp() {
		if (MapbarJNI.getInstance(this) != null) {
			MapbarJNI.getInstance(this).setRuning(true);
			initGPS();
		}
		wakelock();
	}

	public void wakelock() {
		// The wakelock is taken only when Configs.SETTINGS_LIGHT is 0; any other value skips it.
		if (Configs.SETTINGS_LIGHT == 0) {
			com.ellaza.android.navigation.SettingsUtils.startWakelock(this);
		}
	}

	protected void onNewIntent(Intent intent) {
		DebugManager.println(TAG, "====================onNewIntent");
		Message msg = mHandler.obtainMessage();
		msg.obj = intent;
		// The intent is handed to mHandler with a 200 ms delay, and the finish decision is taken
		// there rather than inside onNewIntent.
		mHandler.sendMessageDelayed(msg, 200);
	}

	/**
	 * For subclasses: when ResultContainer.isSysError is set, shuts services down and shows
	 * dialog_message42 formatted with ResultContainer.errFile.
	 */
	public void checkError() {
		if (ResultContainer.isSysError) {
			endAppRun();// 结束一些程序的运行
			String message = String.format(getString(R.string.dialog_message42),
					ResultContainer.errFile);
			showErrorAlert(this, message);
		}
	}

	/**
	 * Both the OK button and cancellation set PROCESS_IS_KILL and finish, which makes onDestroy
	 * end the process. The key listener consumes every key, so hardware keys cannot dismiss the
	 * alert.
	 */
	private void showErrorAlert(Context context, String message) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setMessage(message);
		dialog.setPositiveButton(context.getString(R.string.button_text_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						Configs.PROCESS_IS_KILL = true;
						finish();
					}
				});
		
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface arg0) {
				Configs.PROCESS_IS_KILL = true;
				finish();
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
				return true;
			}
		});
		dialog.show();
	}

	/**
	 * Stops map simulation when this is the map screen, then shuts down GPS, wakelock, debug
	 * logging, mini images and the connectivity receiver, and stops track recording if one is
	 * running.
	 */
	private void endAppRun() {
		if (MSubActivity.this instanceof MMapActivity) {
			MMapActivity mMapActivity = (MMapActivity) MSubActivity.this;
			mMapActivity.exitWithSimulation();
		}
		GpsManager.getInstance(this).destroy();
		com.ellaza.android.navigation.SettingsUtils.releaseWakelock();// 释放电源锁
		DebugManager.close(); // debug日志结束
		MiniImageManager.deactivate();
		ConnectedReceiver.getInstance(this).destroy();
		if (MapbarJNI.getInstance(this) != null) {
			boolean isRecording = MapbarJNI.getInstance(this).isRecording();
			if (isRecording) {
				MapbarJNI.getInstance(this).stopTrack();
			}
		}
	}

	private void exit() {
		// Prefers the engine's destroyApp; with no engine instance it kills the current process
		// directly.
		if (MapbarJNI.getInstance(this) != null) {
			MapbarJNI.getInstance(this).destroyApp();
		} else {
			int pid = android.os.Process.myPid();
			android.os.Process.killProcess(pid);
		}
	}

	/**
	 * Content view of dialog 25, assigned when that dialog is created and updated by
	 * freshLoadProcess.
	 */
	private View dialogView;

	public void freshLoadProcess(int curSize) {
		// Skipped before dialog 25 exists or after the user moved the download to the background.
		if (dialogView != null && !MapbarJNI.getInstance(this).isRunBackGround()) {
			int percent = 0;
			try {
				// Widening to long keeps curSize * 100 from overflowing int; for example 512000 of
				// 2048000 bytes gives 25% and the label 512KB / 2048KB. A zero size throws, is
				// caught, and leaves the views unchanged.
				percent = (int) ((long) curSize * 100 / MapbarJNI.getInstance(this).getSoftSize());
				ProgressBar progressHorizontal = (ProgressBar) dialogView
						.findViewById(R.id.progress_horizontal);
				TextView progress_number = (TextView) dialogView.findViewById(R.id.progress_number);
				TextView progress_percent = (TextView) dialogView
						.findViewById(R.id.progress_percent);
				progressHorizontal.setProgress(percent);
				progress_number.setText((curSize / 1000) + "KB / " + MapbarJNI.getInstance(this).getSoftSize() / 1000 + "KB");
				progress_percent.setText(String.valueOf(percent) + "%");
			} catch (Exception e) {

			}
		}
	}

	private void installApk() {
		if (new File(Configs.MAPBAR_DATA_PATH + "userdata/update.bin").exists()) {
			File apkFile = new File(new File(Configs.MAPBAR_DATA_PATH + "userdata/update.bin")
					.getParent() + "/temp.apk");
			// A leftover temp.apk is deleted first so the copy starts from an empty file.
			if (apkFile.exists()) {
				apkFile.delete();
			}
			FileInputStream fis = null;
			FileOutputStream fos = null;
			try {
				fis = new FileInputStream(Configs.MAPBAR_DATA_PATH + "userdata/update.bin");
				// 获得第一段头的长度
				byte[] buffer = new byte[2];
				// update.bin begins with a two-byte length decoded by ByteArrayUtil.byte2Int and
				// then a header of that many bytes; both are read past, and everything after the
				// header is copied to temp.apk beside update.bin.
				fis.read(buffer);
				int fieldLength = ByteArrayUtil.byte2Int(buffer);
				// 获得标头数据
				buffer = new byte[fieldLength];
				fis.read(buffer);
				fos = new FileOutputStream(apkFile);
				byte[] buf = new byte[1000];
				int numread;
				while ((numread = fis.read(buf)) > 0) {
					fos.write(buf, 0, numread);
				}
			} catch (IOException e) {
			} finally {
				try {
					if (fis != null) {
						fis.close();
					}
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {

				}
			}
			// The installer opens only if the copied archive passes matchesInstalledPackage; the
			// activity then finishes and exit tears down the engine or process.
			if (apkFile.exists() && matchesInstalledPackage(apkFile)) {
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(android.content.Intent.ACTION_VIEW);
				String type = "application/vnd.android.package-archive";
				intent.setDataAndType(Uri.fromFile(apkFile), type);
				startActivity(intent);
				finish();
				exit();
			}
		}
	}

	/**
	 * Returns true only when the archive's package name equals this app's and its signature array
	 * equals the installed one element by element; a null archive or signature array, or any
	 * exception, gives false.
	 */
	private boolean matchesInstalledPackage(File apkFile) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return installed.signatures != null
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 9: { // 更新提示
			return new AlertDialog.Builder(this).setMessage(getString(R.string.tv_text_updatedialog))
					.setPositiveButton(android.R.string.ok, null).create();
		}
		case 22: { // 下载新版本
			return new AlertDialog.Builder(this).setMessage(getString(R.string.dialog_message73))
					.setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							showDialog(25);
							MapbarJNI.getInstance(MSubActivity.this).downApk();
						}
					}).setNegativeButton(android.R.string.cancel, new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {

						}
					}).create();
		}

		case 23:
			return new AlertDialog.Builder(this).setMessage(getString(R.string.dialog_message74))
					.setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							installApk();
						}
					}).setNegativeButton(android.R.string.cancel, new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					}).create();
		case 24:
			return new AlertDialog.Builder(this).setMessage(getString(R.string.dialog_message75))
					.setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							installApk();
						}
					}).setNegativeButton(android.R.string.cancel, new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					}).create();
		case 25: { // 下载进度
			LayoutInflater mInflater = LayoutInflater.from(this);
			// The view is kept so freshLoadProcess can update it; the positive button moves the
			// download to the background, which stops those updates, and the negative button
			// cancels the download.
			dialogView = mInflater.inflate(R.layout.layer_progressbar, null);
			return new AlertDialog.Builder(this)
			.setView(dialogView)
			.setTitle(getString(R.string.title_download))
			.setPositiveButton(getString(R.string.button_text_downloadbackgroud), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					MapbarJNI.getInstance(MSubActivity.this).setRunBackGround(true);
				}
			}).setOnKeyListener(new DialogInterface.OnKeyListener() {
                
                // Consumes every key so Back cannot dismiss the progress dialog.
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent arg2) {
                    return true;
                }
            })
			.setNegativeButton(getString(R.string.cmd_cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					MapbarJNI mapbarJNI = MapbarJNI.getInstance(MSubActivity.this);
					mapbarJNI.cancleDown(true);
				}
			}).create();

		}
		case 26: // 已是最新版本
			return new AlertDialog.Builder(this).setMessage(getString(R.string.tv_text_softislatest))
					.setPositiveButton(android.R.string.ok, null).create();
		default:
			return super.onCreateDialog(id);
		}

	}

	public void showDataUpdateDialog(String message, final int type) {
		LayoutInflater mInflater = LayoutInflater.from(this);
		View view = mInflater.inflate(R.layout.layer_dataupdate_dialog, null);
		TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
		tv_message.setText(message);
		final CheckBox cb_hide = (CheckBox) view.findViewById(R.id.cb_hide);
		// Type 0 selects the half hide label and state 20; any other value selects the full label
		// and state 21.
		if (type == 0) {
			cb_hide.setText(R.string.view_text_hideupdate_half);
		} else {
			cb_hide.setText(R.string.view_text_hideupdate);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_message61);
		builder.setView(view);
		builder.setPositiveButton(getString(R.string.button_text_ok),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						int set_type = 20;
						if (type == 0) {
							set_type = 20;
						} else {
							set_type = 21;
						}
						// With the hide box checked, the current date formatted by
						// ResultContainer.updateDateFormat and parsed as an int is stored,
						// otherwise 0; parseInt throws unless the format yields only digits.
						int time = Integer.parseInt(ResultContainer.updateDateFormat
								.format((Long) System.currentTimeMillis()));
						SettingsUtils.updateState(MSubActivity.this, set_type,
								cb_hide.isChecked() ? time : 0, 0);
					}
				});
		// The shown dialog is kept in the public updateDialog field, and its volume keys are
		// pointed at the music stream as well.
		updateDialog = builder.show();
		updateDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
}
