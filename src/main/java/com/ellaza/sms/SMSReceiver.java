/*
 * Handles boot and incoming-message broadcasts. On boot, if no task of the app is found and unread
 * location messages are stored, it posts a notification. For any other action, it joins the
 * message bodies from the "pdus" extra. If the body starts with the service prefix and is either a
 * link or passes the CRC check, it stops delivery of the original broadcast, re-sends the PDUs,
 * plays a sound, stores the message, trims old ones, and then alerts in-app or posts a
 * notification. Unless an in-app alert or notification returns early, every path ends in exit(),
 * which may kill the process.
 */
package com.ellaza.sms;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.Contacts;

import com.ellaza.android.MUtils;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.navigation.Configs;
import com.ellaza.android.navigation.DisclaimerActivity;
import com.ellaza.android.navigation.R;
import com.ellaza.android.navigation.ResultContainer;

import java.util.HashMap;
import java.util.List;

/**
 * <b>类描述 </b>
 * <p>
 * 对应地图的短消息广播接收器
 * </p>
 * <b>使用方法</b>
 * <p>
 * 在manifest中添加 &lt;receiver
 * android:name=".SMSReceiver"&gt;<br>
 * &lt;intent-filter&gt;<br>
 * &lt;action android:name="android.provider.SMS_RECEIVED" /&gt;<br>
 * &lt;/intent-filter&gt;<br>
 * &lt;/receiver&gt;<br>
 * 并添加 &lt;uses-permission
 * android:name="android.permission.RECEIVE_SMS" /&gt;
 * </p>
 */

public class SMSReceiver extends BroadcastReceiver {

    /**
     * Action used when forwarding the PDUs; receivers must hold RECEIVE_SMS to get it.
     */
    public static final String MAPBAR_SMS_SERVICE_NAVI = "mapbar.sms.intent.NAVI_TO_MAP";
    /**
     * When a broadcast arrives with this action, the abort and re-send step is skipped, so
     * forwarded PDUs are not sent out again.
     */
    public static final String MAPBAR_SMS_SERVICE_MAP = "mapbar.sms.intent.MAP_TO_NAVI";
    /**
     * Both notify methods and cancelSMSNotify share this id, so each new notification replaces the
     * previous one.
     */
    public static final int NOTIFY_ID = 1001;
    /**
     * A task counts as the app's own when its top activity class name starts with this prefix.
     */
    private final static String PACKAGE = "com.ellaza.android.navigation";
    /**
     * Set at the start of each onReceive; the notify methods read their strings through it.
     */
    private Context mContext = null;
    /** 是否已检查过本程序是否在运行 */
    private boolean isChecked = false;

    // 发广播给地图: only apps that may receive SMS themselves hear the message
    private void sendBroadcastToMap(Context context, Object[] objects) {
        Intent mIntent = new Intent(MAPBAR_SMS_SERVICE_NAVI);
        // The same "pdus" key is read in onReceive, so a forwarded broadcast is parsed the same
        // way as the original.
        mIntent.putExtra("pdus", objects);
        context.sendBroadcast(mIntent, android.Manifest.permission.RECEIVE_SMS);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            // Any failure while checking stored messages is ignored, and control still reaches
            // exit().
            try {
                if (!isAppRuning(context)) {
                    LocationMessage[] messages = LocationSmsUtil
                            .queryUnreadLocSms(context);
                    //有未读短信，则载入DisclaimerActivity，以实现生成notify
                    if (messages != null && messages.length > 0) {
                        LocSMSNotified(context, DisclaimerActivity.class);
                    }
                }
            } catch (Exception e) {
            }
        } else {
            // Becomes true only after a message is stored; it gates trimming and alerting below.
            boolean haveNewLocSms = false;

            // The bodies of all PDUs are concatenated in order into one text.
            StringBuffer messageBody = new StringBuffer();
            String originatingAddress = "";
            String address;
            Long timestampMillis = 0L;
            // An empty default means a missing bundle skips the loop; a null "pdus" value is
            // caught by the null check below.
            Object[] messages = new Object[0];
            String body;
            String time;

            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                messages = (Object[]) bundle.get("pdus");
            }
            if (messages != null) {
                for (int n = 0; n < messages.length; n++) {
                	HashMap<String, String> hm = ResultContainer
                            .createFromPdu((byte[]) messages[n]);
                	time = hm.get("timestampMillis");
                	// A missing time, address or body in any PDU discards the whole accumulated
                	// body and stops the loop, so a partly read message never passes the prefix
                	// check.
                	if (time == null) {
                        messageBody = new StringBuffer();
                        break;
                    }

                    address = hm.get("originatingAddress");
                    if (address == null) {
                        messageBody = new StringBuffer();
                        break;
                    }

                    body = hm.get("messageBody");
                    if (body == null) {
                        messageBody = new StringBuffer();
                        break;
                    }

                    // Time and address are overwritten on each pass, so the values of the last PDU
                    // are kept.
                    timestampMillis = Long.parseLong(time);
                    originatingAddress = address;
                    messageBody.append(body);
                }
            }
            
            boolean flag = false;
            // Bodies without the prefix are not stored; they only reach exit().
            if (messageBody.toString().startsWith("[图吧服务]")) {
                // The link form is accepted without any CRC check.
                if (messageBody.toString().startsWith("[图吧服务]http://")) {
                    flag = true;
                } else {
                    // 地图分享功能，通过比较CRC判断是否是正确的短消息
                    String[] bodys = messageBody.toString().split("\\|");
                    if (bodys.length > 1
                            && MUtils.checkCRC(bodys[0], bodys[1])) {
                        flag = true;
                    }
                }

                if (flag) {
                    // abortBroadcast keeps lower-priority receivers from seeing the original
                    // message, and the PDUs are forwarded on the NAVI action instead.
                    if (!intent.getAction().equals(MAPBAR_SMS_SERVICE_MAP)) {
                        abortBroadcast();
                        sendBroadcastToMap(context, messages);
                    }
                    // Sound failures are only printed; storing and alerting still go ahead.
                    try {
                        // 播放提示音
                        MediaPlayer mClickSound = new MediaPlayer();
                        AssetFileDescriptor afd = context.getResources()
                                .openRawResourceFd(R.raw.sms_receiver);
                        mClickSound.setDataSource(afd.getFileDescriptor(),
                                afd.getStartOffset(), afd.getLength());
                        afd.close();
                        // The player is released only when playback completes.
                        mClickSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                            }
                        });
                        // Plays on the system stream, so the system volume controls it.
                        mClickSound.setAudioStreamType(AudioManager.STREAM_SYSTEM);
                        mClickSound.prepare();
                        mClickSound.seekTo(0);
                        mClickSound.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    LocationMessage locSms = new LocationMessage();
                    String string = originatingAddress;
                    // If "+86" appears anywhere in the number, the first three characters are
                    // dropped: "+86123" becomes "123".
                    if (string.indexOf("+86") != -1) {
                        locSms.num = string.substring(3);
                    } else {
                        locSms.num = string;
                    }

                    // Looked up with the shortened number; name stays null when no contact
                    // matches.
                    locSms.name = getContactName(context, locSms.num);
                    locSms.content = messageBody.toString();
                    locSms.date = timestampMillis;
                    // The link form gets state 0 and the CRC form gets state 2; only state 0 is
                    // counted by the trimming below.
                    if (messageBody.toString().startsWith("[图吧服务]http://")) {
                        locSms.state = 0;
                    } else {
                        locSms.state = 2;
                    }
                    // 带"[MMMS]"下载地址的是位置彩信（彩信收件箱读type 2）
                    locSms.type = messageBody.indexOf("[MMMS]") != -1 ? 2 : 0;

                    // The message is stored before any alert, so the list opened from the alert
                    // already contains it.
                    LocationSmsUtil.insertLocSms(context, locSms);
                    haveNewLocSms = true;
                }
            }
            
            // 以下是对短信处理
            if (haveNewLocSms) {
                // Counts only link-form messages of type 0; if the limit were 20 and cnt 23,
                // deleteMultiLocSms is asked to remove 3.
                String where = "state='0' AND type='0'";
                int cnt = LocationSmsUtil.getLocSmsCount(context,
                        where);
                if (cnt > Configs.MAX_MESSAGE_COUNT) {
                    LocationSmsUtil.deleteMultiLocSms(context,
                            "0", cnt
                                    - Configs.MAX_MESSAGE_COUNT);
                }
                
                // 是否有任务栈
                ActivityManager am = (ActivityManager) context
                        .getSystemService(Context.ACTIVITY_SERVICE);
                // At most 10 tasks are returned, most recent first, so index 0 is the foreground
                // task.
                List<ActivityManager.RunningTaskInfo> tasks = am
                        .getRunningTasks(10);
                if (tasks != null && tasks.size() > 0) {
                    // 遍历activity
                    for (int i = 0; i < tasks.size(); i++) {
                        ActivityManager.RunningTaskInfo task = tasks.get(i);
                        // 判断是本程序的栈
                        if (task.topActivity.getClassName().startsWith(
                                PACKAGE)) {
                            // 导航正在运行时，位于前台则直接提示，否则发通知
                            if (ResultContainer.bNaviRunning) {
                                // If the app's task is in front, an in-app alert is shown;
                                // otherwise the notification reopens that task's top activity. The
                                // return skips exit(), so the process stays alive.
                                if (i == 0) {
                                    MapbarJNI.getInstance(context).showSMSAlert();
                                } else {
                                    LocSMSNotified(context, task.topActivity);
                                }
                                return;
                            }
                        }
                    }
                }
                // Reached when no app task is found or navigation is not running; the notification
                // opens the disclaimer screen.
                LocSMSNotified(context, DisclaimerActivity.class);
            }
        }
        // 结束接收器所在进程
        exit();
    }
    
    
    /**
     * 检查程序是否在前台或者后台运行
     * @param mContext
     * @return
     * <br>即使是后台运行，但是也不代表是kill过后的
     */
    private boolean isAppRuning(Context mContext) {
        ActivityManager am = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am
                .getRunningTasks(10);
        if (tasks != null && tasks.size() > 0) {
            // 遍历activity
            for (int i = 0; i < tasks.size(); i++) {
                // Returns on the first task whose top activity is in the app's package; no tasks
                // or a null list gives false.
                ActivityManager.RunningTaskInfo task = tasks.get(i);
                // 判断是本程序的栈
                if (task.topActivity.getClassName().startsWith(
                        PACKAGE)) {
                    // 找到了本程序的栈
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds a VIEW intent to an already running activity, with "showSmsList" set so that screen
     * can show the list.
     */
    private void LocSMSNotified(Context context, ComponentName frontActivity) {
        Intent intent;
        intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.ACTION_VIEW);
        intent.setComponent(frontActivity);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("showSmsList", true);

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Cancelling first removes the earlier notification before the new one is posted under the
        // same id.
        notificationManager.cancel(NOTIFY_ID);
        // With request code 0 and flags 0, an existing PendingIntent for an equal intent is
        // reused, and extras are not compared when matching.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                intent, 0);

        Notification notification = new Notification(R.drawable.ic_sms_reply,
                mContext.getResources().getString(R.string.get_new_loc_message),
                System.currentTimeMillis());
        notification.setLatestEventInfo(context, mContext.getResources()
                .getString(R.string.app_name), mContext.getResources()
                .getString(R.string.get_new_loc_message), contentIntent);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        // Waits 100 ms, vibrates 250 ms, pauses 100 ms, then vibrates 500 ms.
        notification.vibrate = new long[] { 100, 250, 100, 500 };
        notificationManager.notify(NOTIFY_ID, notification);
    }

    /**
     * Starts the given class fresh with the "sms" extra; it is used on boot and when no running
     * navigation task is found.
     */
    private void LocSMSNotified(Context context, Class cls) {
        Intent intent;
        intent = new Intent(context, cls);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("sms", true);

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFY_ID);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                intent, 0);

        Notification notification = new Notification(R.drawable.ic_sms_reply,
                mContext.getResources().getString(R.string.get_new_loc_message),
                System.currentTimeMillis());
        notification.setLatestEventInfo(context, mContext.getResources()
                .getString(R.string.app_name), mContext.getResources()
                .getString(R.string.get_new_loc_message), contentIntent);
        // Plain assignment leaves only the auto-cancel flag, so this notification is not ongoing,
        // unlike the other variant.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.vibrate = new long[] { 100, 250, 100, 500 };
        notificationManager.notify(NOTIFY_ID, notification);
    }

    /**
     * Removes whichever notification is shown, since both variants post under NOTIFY_ID.
     */
    public static void cancelSMSNotify(Context context) {

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFY_ID);

    }
    
   


    /**
     * 根据电话号码取得联系人姓名
     * */
    public static String getContactName(Context context, String phoneNum) {
        String name = null;
        Cursor personCursor = null;
        try {
            // The older Contacts.Phones provider is used when either ResultContainer URI is null;
            // otherwise the URIs and columns held in ResultContainer are queried.
            if (ResultContainer.CONTENT_URI == null
                    || ResultContainer.P_CONTENT_URI == null) {
                personCursor = context.getContentResolver().query(
                        Contacts.Phones.CONTENT_URI,
                        new String[] { Contacts.Phones.NAME },
                        Contacts.Phones.NUMBER + "=?",
                        new String[] { phoneNum }, Contacts.Phones.NAME);
                // Rows are sorted by name, so the first name in order is returned when several
                // contacts share the number.
                if (personCursor != null && personCursor.getCount() > 0) {
                    personCursor.moveToFirst();
                    name = personCursor.getString(0);
                }
            } else {
                personCursor = context.getContentResolver().query(
                        ResultContainer.P_CONTENT_URI, null,
                        ResultContainer.NUMBER + " = ?",
                        new String[] { phoneNum }, null);
                if (personCursor != null && personCursor.getCount() > 0) {
                    personCursor.moveToFirst();
                    // 取得联系人名字
                    int nameIndex = personCursor
                            .getColumnIndex(ResultContainer.DISPLAY_NAME);
                    // If the name column is absent, the index is -1, getString throws, and the
                    // catch returns null.
                    name = personCursor.getString(nameIndex);
                }
            }
        } catch (Exception e) {
            // Any query failure yields null; the finally block still closes the cursor.
            return name;
        } finally {
            if (personCursor != null) {
                personCursor.close();
            }
        }
        return name;
    }
    
    private void exit() {
        // The task scan runs only on the first call for this instance; once isChecked is set,
        // later calls kill the process without checking.
        if (!isChecked) {
            ActivityManager am = (ActivityManager) mContext
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am
                    .getRunningTasks(10);
            // 检查本程序是否在运行
            isChecked = true;
            if (tasks != null && tasks.size() > 0) {
                // 遍历activity
                for (int i = 0; i < tasks.size(); i++) {
                    ActivityManager.RunningTaskInfo task = tasks.get(i);
                    // 发现本程序的activity
                    if (task.topActivity.getClassName().startsWith(PACKAGE)) {
                        return;
                    }
                }
            }
        }
        // killProcess on the own pid ends the whole process, including this receiver; failures are
        // only printed.
        new Thread() {
            @Override
            public void run() {
                try {
                    int myPid = android.os.Process.myPid();
                    android.os.Process.killProcess(myPid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
