/*
 * Runs the navigation app's launch screen, which shows the disclaimer, checks storage and the
 * licence, and then starts the right follow-on screen. onCreate either shows a one-time
 * disclaimer, brings an already-running task of this package to the front, or goes on to init.
 * init, either directly or after the GPS prompt, posts a message whose handler runs init2 for
 * storage, device, native engine and licence checks. When the licence is usable, initView runs
 * initParameter and sends the user to the map, another screen, or the data download. Network
 * licence checks report back through mHandler2, which turns each result code into a dialog or into
 * the next request. State passes through static fields of ResultContainer and Configs, and
 * Configs.PROCESS_IS_KILL makes onDestroy end the whole process.
 */
package com.ellaza.android.navigation;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.android.CountryInfo;
import com.ellaza.android.GpsInfo;
import com.ellaza.android.LanguageContainer;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.MediaPlayerHandle;
import com.ellaza.android.POIObject;
import com.ellaza.android.navigation.download.NaviDataDownload;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.NaviHttpHandler;
import com.ellaza.sms.SMSReceiver;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Launch activity that is also the click listener for the disclaimer's accept and cancel buttons.
 */
public class DisclaimerActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "DisclaimerActivity";
    private Button btn_disclaimer_accept;
    private Button btn_disclaimer_cancle;
    private CheckBox cb_hide_disclaimer;
    /**
     * Kept so the accept button on the one-time disclaimer can run onCreate again with the same
     * bundle.
     */
    private Bundle _savedInstanceState;
    /**
     * Startup action read from the launch intent: 4 when the "sms" extra is true, otherwise the
     * "adaction" extra. It stays 0 when there are no extras. initView routes on it.
     */
    private int action = 0;
    /**
     * A false value means the one-time disclaimer has not yet been accepted. onCreate reads it and
     * onClick checks it.
     */
    private boolean bFirstEnterNavi = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugManager.println(TAG, "====================onCreate");
        // If the package lookup throws, Configs.MAPBAR_VERSION keeps its previous value and
        // startup carries on.
        try {
            PackageInfo pinfo =
                    this.getPackageManager().getPackageInfo("com.ellaza.android.navigation",
                            16384);
            // The version shown in licence error messages is the package version name with a
            // leading "V".
            Configs.MAPBAR_VERSION = "V" + pinfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        this._savedInstanceState = savedInstanceState;
        setTitle(getString(R.string.app_name));


        // This stored flag picks between the one-time disclaimer and the normal startup path.
        bFirstEnterNavi = ResultContainer.getFirstEnterNavi(DisclaimerActivity.this);
        // One-time disclaimer: only the text and two buttons are set up here, and the hide
        // checkbox is hidden. Accepting saves the flag and runs onCreate again.
        if (!bFirstEnterNavi) {
            setContentView(R.layout.layer_disclaimer);
            TextView tv_disclaimer_content = (TextView)findViewById(R.id.tv_disclaimer_content);
            tv_disclaimer_content.setText(getResources().getString(R.string.app_alert));
            btn_disclaimer_accept = (Button)findViewById(R.id.btn_disclaimer_accept);
            btn_disclaimer_accept.setText(getResources().getString(R.string.button_text_accept));
            btn_disclaimer_cancle = (Button)findViewById(R.id.btn_disclaimer_cancle);
            btn_disclaimer_cancle.setText(getResources().getString(R.string.button_text_exit_dis));
            cb_hide_disclaimer = (CheckBox)findViewById(R.id.cb_hide_disclaimer);
            cb_hide_disclaimer.setVisibility(View.GONE);
            tv_disclaimer_content.setLineSpacing(5F, 1F);
            btn_disclaimer_accept.setOnClickListener(this);
            btn_disclaimer_cancle.setOnClickListener(this);
            ((TextView)findViewById(R.id.tv_disclaimer_title)).setText(R.string.title_disclaimer);
            // Marks navigation as running before the second pass through onCreate.
            ResultContainer.bNaviRunning = true;
        } else {
            ResultContainer.isBeNaving = false;
            setVolumeControlStream(AudioManager.STREAM_MUSIC);

            if (getIntent() != null) {
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    // Bundle.getInt gives 0 when the key is missing, so only an explicit 65 takes
                    // this short path. That path shows the disclaimer and plays the welcome sound
                    // without running any setup or licence checks.
                    int FROM_WHERE = bundle.getInt("FROM_WHERE");
                    if (FROM_WHERE == 65) {
                        setContentView(R.layout.layer_disclaimer);
                        btn_disclaimer_accept = (Button)findViewById(R.id.btn_disclaimer_accept);
                        btn_disclaimer_cancle = (Button)findViewById(R.id.btn_disclaimer_cancle);
                        cb_hide_disclaimer = (CheckBox)findViewById(R.id.cb_hide_disclaimer);
                        btn_disclaimer_accept.setOnClickListener(this);
                        btn_disclaimer_cancle.setOnClickListener(this);
                        playWelcomeSound();
                        // Sound in the native engine is switched off right after the welcome sound
                        // starts, on this path only.
                        MapbarJNI.getInstance(this).enableSound(false);
                        return;
                    }
                }
            }
            SettingsUtils.init(this);

            SettingsUtils.setLanguage(this);
            setTitle(getString(R.string.app_name));

            // If navigation is already marked as running, another task rooted in this package is
            // reused instead of starting again.
            if (ResultContainer.bNaviRunning) {
                ActivityManager am = (ActivityManager)getSystemService("activity");
                // At most 10 tasks are inspected. For example, a task whose base activity is the
                // map activity of this package matches and is relaunched, while a task based on
                // this class is skipped.
                List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(10);
                if (taskList != null) {
                    if (taskList.size() > 0) {
                        String packageName = getPackageName();
                        String className = getClass().getName();
                        for (int i = 0; i < taskList.size(); i++) {
                            ActivityManager.RunningTaskInfo task = taskList.get(i);
                            String appName = task.baseActivity.getClassName();
                            if (appName.startsWith(packageName) && !appName.equals(className)) {
                                Intent intent = new Intent("android.intent.action.MAIN");
                                intent.addCategory("android.intent.action.VIEW");
                                intent.setComponent(task.baseActivity);
                                // CLEAR_TOP together with SINGLE_TOP returns to the existing base
                                // activity instead of stacking a new copy. This activity then
                                // finishes so it does not stay behind it.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                                return;
                            }
                        }
                    }
                }
            }
            // Set only after the task scan, so this launch counts as the running instance from
            // here on.
            ResultContainer.bNaviRunning = true;
            // With GPS off, the prompt decides when init runs: Cancel calls it at once, and OK
            // calls it from onResume after returning from the location settings.
            if (ResultContainer.isGPSOpen(this)) {
                init();
            } else {
                showOpenGpsAlert();
            }
        }
    }

    /**
     * Reads the startup action, shows either a splash image or the disclaimer, and posts message 0
     * so mHandler runs init2 later on the main thread. The view set here can therefore be drawn
     * before the heavy checks start.
     */
    private void init() {
        SettingsUtils.setLanguage(this);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // The SMS flag wins. Only when it is false is "adaction" consulted.
                if (bundle.getBoolean("sms"))
                {
                    action = 4;
                } else {
                    action = 0;
                }
                // Once the SMS flag has been checked, this test only passes on the non-SMS branch.
                if (action == 0) {
                    action = bundle.getInt("adaction");
                }
            }
        }
        // A saved hide setting or any positive action skips the disclaimer text and shows the
        // full-screen start image instead.
        if (Configs.SETTINGS_HIDE_DISCLAIMER == 1 || action > 0) {
            ImageView iv = new ImageView(DisclaimerActivity.this);
            iv.setBackgroundResource(R.drawable.start);
            ViewGroup.LayoutParams params =
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.FILL_PARENT);
            addContentView(iv, params);
            // Splash path: init2 runs after 100 ms.
            mHandler.sendEmptyMessageDelayed(0, 100);
        } else {
            setContentView(R.layout.layer_disclaimer);
            btn_disclaimer_accept = (Button)findViewById(R.id.btn_disclaimer_accept);
            btn_disclaimer_cancle = (Button)findViewById(R.id.btn_disclaimer_cancle);
            cb_hide_disclaimer = (CheckBox)findViewById(R.id.cb_hide_disclaimer);
            btn_disclaimer_accept.setOnClickListener(this);
            btn_disclaimer_cancle.setOnClickListener(this);
            // Disclaimer path: init2 runs after 200 ms, and the user then proceeds with the accept
            // button.
            mHandler.sendEmptyMessageDelayed(0, 200);
        }
    }

    /**
     * Startup checks in order: storage, first-launch cleanup, SIM and device identifiers, screen
     * size, native engine start, then licence handling. Each step that fails shows a dialog and
     * leaves the flow to its buttons.
     */
    private void init2() {
        // checkSDcard has already shown the failure alert when it returns true, so nothing else
        // runs.
        if (checkSDcard()) {
            return;
        }
        // Only on the very first launch are those native files deleted and the first-launch flag
        // stored.
        if (ResultContainer.getFirstLaunchNavi(DisclaimerActivity.this)) {
            MapbarJNI.getInstance(this).deleteMAitalkFiles();
            ResultContainer.setFirstLaunchNavi(DisclaimerActivity.this);
        }

        // The parent of userdata/update.bin is the userdata folder, so this removes
        // MAPBAR_DATA_PATH + "userdata/temp.apk" if it is left over.
        File apkFile = new File(new File(Configs.MAPBAR_DATA_PATH + "userdata/update.bin")
                .getParent() + "/temp.apk");
        if (apkFile.exists()) {
            apkFile.delete();
        }

        // The operator is read only when the SIM is ready. Otherwise
        // ResultContainer.mobileOperatorID keeps its previous value.
        TelephonyManager telMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (telMgr.getSimState() == TelephonyManager.SIM_STATE_READY) {
            String operatorID = telMgr.getSimOperator();

            // Three listed codes give 0, one gives 1, and any other non-empty code gives 2.
            if (operatorID != null && !operatorID.equals("")) {
                if (operatorID.equals("46000") || operatorID.equals("46002")
                        || operatorID.equals("45412")) {
                    ResultContainer.mobileOperatorID = 0;
                } else if (operatorID.equals("46001")) {
                    ResultContainer.mobileOperatorID = 1;
                } else {
                    ResultContainer.mobileOperatorID = 2;
                }
            }
        }

        // A null IMSI is stored as an empty string. Any exception here is ignored and leaves the
        // previous values in place.
        try {
            ResultContainer.mHTTPIMEI = telMgr.getDeviceId();
            String imsi = telMgr.getSubscriberId();
            ResultContainer.mHTTPIMSI = imsi == null ? "" : imsi;
        } catch (Exception e) {
        }

        // A registration SMS is sent only when the current IMSI differs from the stored one, so it
        // goes once per SIM card. The stored ID is updated right after sending.
        if (ResultContainer.bHaveCallCenter) {
            try {
                {
                    String deviceId = "X" + telMgr.getDeviceId();
                    String imsi = telMgr.getSubscriberId();
                    if (imsi != null) {
                        String id = ResultContainer.getHistorySimcardId(DisclaimerActivity.this);
                        if (id == null || !id.equals(imsi)) {
                            CallCenterActivity.sendRegisteredSMS(DisclaimerActivity.this, deviceId);
                            ResultContainer.setHistorySimcardId(imsi, DisclaimerActivity.this);
                        }
                    }
                }

            } catch (Exception e) {
            }
        }

        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // Dividing and multiplying by 2 rounds each size down to an even number. For example, 481
        // becomes 480.
        ResultContainer.SCREEN_WIDTH = (display.getWidth()) / 2 * 2;
        ResultContainer.SCREEN_HEIGHT = (display.getHeight()) / 2 * 2;

        // Must run after the screen size is set, because initJNI passes SCREEN_WIDTH and
        // SCREEN_HEIGHT to the native init. The returned code drives the switch below.
        ResultContainer.licenseCode = initJNI();

        ResultContainer.initDeviceInformation(this);

        // Code 105 enters this block even when the licence is marked available, so it always gets
        // the no-data dialog.
        if (!ResultContainer.isLicenseAvail || ResultContainer.licenseCode == 105) {
            // Before activation, code 111 is handled as 104, so no network check is made.
            if (!ResultContainer.isAfterActivation && ResultContainer.licenseCode == 111) {
                ResultContainer.licenseCode = 104;
            }
            String errcode = getString(R.string.default_text_errorcode) + (ResultContainer.licenseCode);
            String version = getString(R.string.view_text_version) + Configs.MAPBAR_VERSION;
            // Any code not listed leaves isLicenseAvail unchanged, so only an already-available
            // licence reaches initView.
            switch (ResultContainer.licenseCode) {
                case 0:
                    ResultContainer.isLicenseAvail = true;
                    break;
                case 101:
                case 102:
                case 110:
                    errcode += getString(R.string.dialog_message104) + version +
                            getString(R.string.default_text_contactus);
                    showErrorAlert(errcode);
                    break;
                case 103:
                    errcode += getString(R.string.dialog_message106) + version +
                            getString(R.string.default_text_contactus);
                    showErrorAlert(errcode);
                    break;
                case 104:
                    if (ResultContainer.isAfterActivation) {
                        showErrorAlert(getString(R.string.dialog_message_licenseerror));
                    } else {
                        errcode += getString(R.string.dialog_message103) + version +
                                getString(R.string.default_text_contactus);
                        showErrorAlert(errcode);
                    }
                    break;
                case 105:
                    // With data download enabled, the positive button calls initView, which starts
                    // the data download because licenseCode is still 105. Otherwise only the exit
                    // button is offered.
                    if (ResultContainer.isOpenDataDownload) {
                        String string = getString(R.string.dialog_message_nodata) +
                                getString(R.string.dialog_message_servicephone);
                        showErrorAlert(string, getString(R.string.dis_download_data),
                                getString(R.string.button_text_exit_dis));
                    } else {
                        String string = getString(R.string.dialog_message_nodata) +
                                getString(R.string.dialog_message_servicephone);
                        showErrorAlert(string, null, getString(R.string.button_text_exit_dis));
                    }
                    // Returns instead of breaking so that initView below is not reached. The
                    // dialog's buttons decide the next step.
                    return;
                case 106:
                case 107:
                case 108:
                case 109:
                    // Codes 106 to 109 switch off the camera setting. The close button of the
                    // one-argument alert still lets the app continue for these codes.
                    Configs.SETTINGS_CAMERA = 1;
                    errcode += getString(R.string.dialog_message105) + version +
                            getString(R.string.default_text_contactus);
                    showErrorAlert(errcode);
                    break;
                case 111:
                    // The outcome arrives later through mHandler2.
                    checkByNet();
                    break;
                case 112:
                    errcode += getString(R.string.dialog_message102) + version +
                            getString(R.string.default_text_contactus);
                    showErrorAlert(errcode);
                    break;
            }
        }
        // Also true when the licence was already available on entry, so no dialog is shown and
        // startup goes straight on.
        if (ResultContainer.isLicenseAvail) {
            initView();
        }
    }

    /**
     * Progress dialog shared by the information check and the licence download. dismissCheckDialog
     * uses whether it is still showing to decide if a response should be handled.
     */
    private ProgressDialog checkProgressDialog;
    /**
     * Holds the latest request so the back key in the progress dialog can cancel it.
     */
    private NaviHttpHandler http;
    /**
     * Empty while the information check is the current stage, and set from that check's response.
     * The back-key handler uses its length to choose which retry dialog to show.
     */
    private String license_url = "";

    /**
     * Sends the device ID, brand and model by POST and turns the reply into a result code 0 to 4
     * for mHandler2. The free_day value goes in arg1 and the description in obj.
     */
    private void checkByNet() {
        showCheckDialog(getString(R.string.dialog_message_getinformation));
        String deviceId = MapbarJNI.getInstance(this).getIMEI();
        String url =
                "http://navhome.example/app/?tp=114" + "&dc=" + deviceId + "&di=" + deviceId +
                        "&bc=" + ResultContainer.getBrand() + "&mc=" + ResultContainer.getModel();

        http = new NaviHttpHandler(DisclaimerActivity.this);
        http.setRequest(url.toString(), HttpHandler.HttpRequestType.POST);
        http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

            @Override
            public void onResponse(int responseCode, String responseStatusLine, byte[] data) {
                // If the user already dismissed the dialog with the back key, the request was
                // abandoned, so the late response is dropped.
                if (!dismissCheckDialog()) {
                    return;
                }
                int resultCode = -1;
                String description = "";
                int free_day = 0;
                if (responseCode == 200 && data != null) {
                    // The response is read field by field from its JSON text
                    String result = new String(data).trim();
                    String error_id = "";
                    String is_in_free = "";
                    String[] tmp;

                    // Each field is the text after its quoted key up to the next quote. For
                    // example, "free_day":"15" gives 15. A missing key leaves the default.
                    tmp = result.split("\"description\":\"");
                    if (tmp.length > 1) {
                        description = tmp[1].split("\"")[0];
                    }

                    tmp = result.split("\"error_id\":\"");
                    if (tmp.length > 1) {
                        error_id = tmp[1].split("\"")[0];
                    }

                    tmp = result.split("\"is_in_free\":\"");
                    if (tmp.length > 1) {
                        is_in_free = tmp[1].split("\"")[0];
                    }

                    tmp = result.split("\"free_day\":\"");
                    // An empty free_day is skipped. A value that is not a number would make
                    // parseInt throw inside this callback.
                    if (tmp.length > 1 && tmp[1].split("\"")[0].length() > 0) {
                        free_day = Integer.parseInt(tmp[1].split("\"")[0]);
                    }

                    // Cleared before parsing so that a reply without license_url leaves the
                    // information stage active.
                    license_url = "";
                    tmp = result.split("\"license_url\":\"");
                    if (tmp.length > 1) {
                        license_url = tmp[1].split("\"")[0];
                    }

                    // error_id "000" with is_in_free "000" gives 0, the trial dialog. "002"
                    // together with a licence URL gives 4, the licence download. Any other
                    // is_in_free gives 1, expired. Any other error_id gives 2, and no usable reply
                    // gives 3.
                    if (error_id.equals("000")) {
                        if (is_in_free.equals("000")) {
                            resultCode = 0;
                        } else if (is_in_free.equals("002") && license_url.length() > 0) {
                            resultCode = 4;
                        } else {
                            resultCode = 1;
                        }
                    } else {
                        resultCode = 2;
                    }
                } else {
                    resultCode = 3;
                }
                // The result goes to mHandler2, whose switch shows the matching dialog or starts
                // the download.
                Message msg = mHandler2.obtainMessage();
                msg.what = resultCode;
                msg.arg1 = free_day;
                msg.obj = description;
                mHandler2.sendMessage(msg);
            }
        });
        http.execute(url);
    }

    /**
     * Fetches the licence from license_url. A 200 reply with data is saved and reported as 6 so
     * the native check runs. Anything else is reported as 5, which shows the retry alert.
     */
    private void downLicense() {
        showCheckDialog(getString(R.string.dialog_message_getlicense));

        http = new NaviHttpHandler(DisclaimerActivity.this);
        http.setRequest(license_url, HttpHandler.HttpRequestType.POST);
        http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

            @Override
            public void onResponse(int responseCode, String responseStatusLine, byte[] data) {
                if (!dismissCheckDialog()) {
                    return;
                }
                int resultCode = -1;
                if (responseCode == 200 && data != null) {
                    RegisterActivity.saveLicense(data);
                    resultCode = 6;
                } else {
                    resultCode = 5;
                }
                Message msg = mHandler2.obtainMessage();
                msg.what = resultCode;
                mHandler2.sendMessage(msg);
            }
        });
        http.execute(license_url);
    }

    /**
     * Retry repeats only the licence download, not the information check. Exit marks the process
     * to be killed and finishes.
     */
    private void showDownLicenseErrorAlert(String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(DisclaimerActivity.this);
        alert.setTitle(R.string.dialog_message61);
        alert.setMessage(message);
        alert.setPositiveButton(getString(R.string.dialog_btn_retry),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        downLicense();
                    }
                });
        alert.setNegativeButton(getString(R.string.button_text_exit_dis),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Configs.PROCESS_IS_KILL = true;
                        finish();
                    }
                });
        // Consumes every key except DPAD_CENTER, so the back key cannot close the dialog without
        // choosing a button.
        alert.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    return false;
                }
                return true;
            }
        });
        alert.show();
    }

    /**
     * Creates a new progress dialog each time. The back key dismisses it, cancels the request and
     * shows a retry dialog for whichever stage was running.
     */
    private void showCheckDialog(String message) {
        checkProgressDialog = new ProgressDialog(DisclaimerActivity.this);
        checkProgressDialog.setMessage(message);
        checkProgressDialog.setIndeterminate(true);
        checkProgressDialog.setCancelable(true);
        checkProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean value = false;
                // The search key is consumed so it does nothing while the check is running.
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    value = true;
                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissCheckDialog();
                    http.cancel(true);
                    // An empty license_url means the information check was cancelled, so its retry
                    // dialog is shown. Otherwise the licence download was cancelled.
                    if (license_url.length() == 0) {
                        showErrorAlert(getString(R.string.dialog_message_trycanceled),
                                getString(R.string.dialog_btn_retry),
                                getString(R.string.button_text_exit_dis));
                    } else {
                        showDownLicenseErrorAlert(getString(R.string.dialog_message_licensecanceled));
                    }
                }
                return value;
            }
        });
        checkProgressDialog.show();
    }

    /**
     * Returns true only if this call closed a showing dialog. The response callbacks use this to
     * ignore replies after a back-key cancel.
     */
    private boolean dismissCheckDialog() {
        if (checkProgressDialog != null && checkProgressDialog.isShowing()) {
            checkProgressDialog.dismiss();
            return true;
        }
        return false;
    }

    /**
     * The action of each button depends on its label. The positive button retries the check when
     * it reads retry, and otherwise marks the licence available and calls initView. The negative
     * button opens registration when it reads activation, and otherwise exits. A null or empty
     * label leaves that button out.
     */
    private void showErrorAlert(String message, final String positiveStr, final String negativeStr) {
        AlertDialog.Builder alert = new AlertDialog.Builder(DisclaimerActivity.this);
        alert.setTitle(R.string.dialog_message61);
        alert.setMessage(message);
        if(positiveStr!=null && positiveStr.length()>0) {
            alert.setPositiveButton(positiveStr, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (positiveStr.equals(getString(R.string.dialog_btn_retry))) {
                        checkByNet();
                    } else {
                        // For the no-data dialog of code 105, this path reaches initView, which
                        // then starts the data download.
                        ResultContainer.isLicenseAvail = true;
                        initView();
                    }
                }
            });
        }
        if(negativeStr!=null && negativeStr.length()>0) {
            alert.setNegativeButton(negativeStr, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (negativeStr.equals(getString(R.string.dialog_btn_activation))) {
                        toRegiste();
                    } else {
                        Configs.PROCESS_IS_KILL = true;
                        finish();
                    }
                }
            });
        }
        // As in the other alerts, only DPAD_CENTER gets through, so the back key cannot close the
        // dialog.
        alert.setOnKeyListener(new DialogInterface.OnKeyListener() {

            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    return false;
                }
                return true;
            }
        });
        alert.show();
    }

    /**
     * Opens the registration screen and finishes this activity, without setting the process-kill
     * flag.
     */
    private void toRegiste() {
        Intent intentRegister = new Intent();
        intentRegister.setClass(this, RegisterActivity.class);
        startActivity(intentRegister);
        finish();
    }

    private void CatchLogError(Context context)
    {
        Process process = null;
        BufferedReader bufferedReader = null;
        String error = "";
        try {
            String packageName = context.getPackageName();
            String log = "";
            boolean ifOurs = false;
            boolean ifException = false;
            List<String> commandLine = new ArrayList<String>();
            commandLine.add("logcat");
            commandLine.add("-d");
            commandLine.add("-v");
            commandLine.add("time");
            commandLine.add("-s");
            commandLine.add("AndroidRuntime:E");
            commandLine.add("DEBUG:I");
            process = Runtime.getRuntime().exec(commandLine.toArray(new String[commandLine.size()]));
            bufferedReader =
                    new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            String line = bufferedReader.readLine();
            while (line != null) {
                if (line.indexOf("thread attach failed") < 0)
                {
                    log += line + '\n';
                }
                if (!ifException &&
                        (line.toLowerCase().indexOf("exception") >= 0 || line.toLowerCase()
                                .indexOf(">>> " + packageName.toLowerCase() + " <<<") >= 0))
                {
                    ifException = true;
                }
                if (!ifOurs &&
                        (line.indexOf(packageName) >= 0))
                {
                    ifOurs = true;
                }

                line = bufferedReader.readLine();
            }
            if (log.length() > 0 && ifException && ifOurs)
            {
                error = log;
            }
            Runtime.getRuntime().exec("logcat -c");
        } catch (Exception e) {
        }

        if (error.length() > 0) {
            DebugManager.println("[w]", error);
        }
    }

    /**
     * Single-button alert. Its close button continues into the app for codes 106 to 109 and exits
     * for all other codes.
     */
    private void showErrorAlert(String word) {
        AlertDialog.Builder alert = new AlertDialog.Builder(DisclaimerActivity.this);
        alert.setTitle(R.string.dialog_message61);
        alert.setMessage(word);
        alert.setPositiveButton(R.string.button_text_close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (ResultContainer.licenseCode == 106 || ResultContainer.licenseCode == 107
                        || ResultContainer.licenseCode == 108 || ResultContainer.licenseCode == 109) {
                    ResultContainer.isLicenseAvail = true;
                    initView();
                } else {
                    Configs.PROCESS_IS_KILL = true;
                    finish();
                }
            }
        });
        alert.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    return false;
                }
                return true;
            }
        });
        alert.show();
    }

    /**
     * Code 105 goes to the data download screen. Any other code sets up the map state, plays the
     * welcome sound and routes on action. Without a matching action and with the disclaimer not
     * hidden, it stays on screen for the accept button.
     */
    private void initView() {
        if (ResultContainer.licenseCode == 105) {
            // Clearing the kill flag keeps onDestroy from ending the process, which the download
            // screen started here needs.
            Configs.PROCESS_IS_KILL = false;
            Intent intent = new Intent();
            intent.setClass(DisclaimerActivity.this, NaviDataDownload.class);
            intent.putExtra("FROM_WHERE", 0);
            startActivity(intent);
            finish();
        } else {
            initParameter();

            playWelcomeSound();
            // Each handled action opens its screen and finishes this one. Actions 1, 2 and 5 open
            // the map with ACTION_FLAG 3, 1 and 21, action 3 opens the detail editor, and action
            // 4, the SMS case, opens the location message screen.
            switch (action) {
                case 1: {
                    Intent intentMap = new Intent();
                    intentMap.setClass(DisclaimerActivity.this, MMapActivity.class);
                    intentMap.putExtra("ACTION_FLAG", 3);
                    startActivity(intentMap);
                    finish();
                }
                    break;
                case 2: {
                    Intent intentMap = new Intent();
                    intentMap.setClass(DisclaimerActivity.this, MMapActivity.class);
                    intentMap.putExtra("ACTION_FLAG", 1);
                    startActivity(intentMap);
                    finish();
                }
                    break;
                case 3: {
                    Intent intentFavoriteEdit = new Intent();
                    intentFavoriteEdit.setClass(DisclaimerActivity.this, DetailEditActivity.class);
                    intentFavoriteEdit.putExtra("FROM_WHERE", 1);
                    intentFavoriteEdit.putExtra("ACTION_FLAG", 1);
                    startActivity(intentFavoriteEdit);
                    finish();
                }
                    break;
                case 4: {
                    Intent intentLocMessage = new Intent();
                    intentLocMessage.setClass(DisclaimerActivity.this, LocMessageActivity.class);
                    intentLocMessage.putExtra("FROM_WHERE", 1);
                    startActivity(intentLocMessage);
                    finish();
                }
                    break;
                case 5:
                {
                    Intent intentMap = new Intent();
                    intentMap.setClass(DisclaimerActivity.this, MMapActivity.class);
                    intentMap.putExtra("ACTION_FLAG", 21);
                    startActivity(intentMap);
                    finish();
                }
                    break;
                default: {
                    if (Configs.SETTINGS_HIDE_DISCLAIMER == 1) {
                        Intent intentMap = new Intent();
                        intentMap.setClass(DisclaimerActivity.this, MMapActivity.class);
                        startActivity(intentMap);
                        finish();
                    }
                }
                    break;
            }
        }
    }

    /**
     * Accept either completes the one-time disclaimer or opens the map. Cancel exits the process
     * through onDestroy.
     */
    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        switch (viewID) {
            case R.id.btn_disclaimer_accept:
                // On the one-time disclaimer, the flag is saved first, so the repeated onCreate
                // reads it as set and takes the normal startup path.
                if (!bFirstEnterNavi) {
                    ResultContainer.setFirstEnterNavi(DisclaimerActivity.this);
                    onCreate(_savedInstanceState);
                } else {
                    // Accept does nothing until the licence checks have marked the licence
                    // available.
                    if (ResultContainer.isLicenseAvail) {
                        // When the hide box is ticked, a setting is stored so that later launches
                        // show the splash instead of this text.
                        if (cb_hide_disclaimer.isChecked()) {
                            SettingsUtils.updateState(this, 12, 1, 0);
                        }

                        Intent intentMap = new Intent();
                        intentMap.setClass(DisclaimerActivity.this, MMapActivity.class);
                        startActivity(intentMap);
                        finish();
                    }
                }
                break;
            case R.id.btn_disclaimer_cancle:
                Configs.PROCESS_IS_KILL = true;
                finish();
                break;
        }
    }

    /**
     * Returns true after showing an alert when no data location is found, or when
     * ResultContainer.checkFreeSpaceOfSD returns true for a 5 * 1024 * 1024 = 5,242,880 byte
     * threshold.
     */
    private boolean checkSDcard() {
        if (!checkDataPath()) {
            showErrorAlert(getString(R.string.check_sdcard_fail));
            return true;
        }
        else if (ResultContainer.checkFreeSpaceOfSD(Configs.MAPBAR_DATA_PATH, 5 * 1024 * 1024))
        {
            showErrorAlert(getString(R.string.check_sdcard_size_fail));
            return true;
        }
        return false;
    }

    // Looks for the map data in the known storage locations
    private boolean checkDataPath() {
        try {
            File _testfile = null;

            // Fixed locations are tried in order, and the first that holds packet.dat sets
            // MAPBAR_DATA_PATH, ending with a slash.
            _testfile = new File("/sdcard-ext/mapbar/packet.dat");
            if (_testfile.exists()) {
                Configs.MAPBAR_DATA_PATH = "/sdcard-ext/mapbar/";
                return true;
            }
            _testfile = new File("/mnt/sdcard-ext/mapbar/packet.dat");
            if (_testfile.exists()) {
                Configs.MAPBAR_DATA_PATH = "/mnt/sdcard-ext/mapbar/";
                return true;
            }
            _testfile = new File("/sdcard/mapbar/packet.dat");
            if (_testfile.exists()) {
                Configs.MAPBAR_DATA_PATH = "/sdcard/mapbar/";
                return true;
            }
            _testfile = new File("/mnt/sdcard/mapbar/packet.dat");
            if (_testfile.exists()) {
                Configs.MAPBAR_DATA_PATH = "/mnt/sdcard/mapbar/";
                return true;
            }
            _testfile = new File("/sdcard/sd/mapbar/packet.dat");
            if (_testfile.exists()) {
                Configs.MAPBAR_DATA_PATH = "/sdcard/sd/mapbar/";
                return true;
            }
            _testfile = new File("/sdcard/external/mapbar/packet.dat");
            if (_testfile.exists()) {
                Configs.MAPBAR_DATA_PATH = "/sdcard/external/mapbar/";
                return true;
            }
            _testfile = new File("/flash/mapbar/packet.dat");
            if (_testfile.exists()) {
                Configs.MAPBAR_DATA_PATH = "/flash/mapbar/";
                return true;
            }
            // Next, the platform external storage directory is tried. Its mapbar folder becomes
            // the data path if packet.dat is there.
            _testfile = Environment.getExternalStorageDirectory();

            String _abspath = _testfile.getAbsolutePath();
            _abspath += "/mapbar/packet.dat";
            _testfile = new File(_abspath);
            if (_testfile.exists()) {
                Configs.MAPBAR_DATA_PATH = _testfile.getParent();
                Configs.MAPBAR_DATA_PATH += "/";
                return true;
            }
            // A readable storage root is also accepted without packet.dat. MAPBAR_DATA_PATH then
            // keeps its previous value.
            _testfile = Environment.getExternalStorageDirectory();
            if (_testfile.exists() && _testfile.canRead()) {
                return true;
            }
            _testfile = new File("/sdcard-ext/");
            if (_testfile.exists() && _testfile.canRead()) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Starts the native engine with the even screen size, data path, country and language
     * settings, and returns its licence code for init2.
     */
    private int initJNI() {
        // The flag is set before the native init is called.
        ResultContainer.initJNIfinish = true;
        int right =
                MapbarJNI
                        .getInstance(this)
                        .init(null, ResultContainer.SCREEN_WIDTH,
                                ResultContainer.SCREEN_HEIGHT, Configs.MAPBAR_DATA_PATH,
                                Configs.SETTINGS_COUNTRY, Configs.SETTINGS_LANGUAGE );
        MapbarJNI.getInstance(this).gpsToMapPoint(0, 0);
        return right;
    }

    /**
     * Prepares the native map for use: language, country-specific behaviour, the screen buffer,
     * the useful-address list, storage folders, traffic data and window measurements. It finishes
     * the activity if the screen buffer cannot be allocated.
     */
    private void initParameter() {
        SMSReceiver.cancelSMSNotify(DisclaimerActivity.this);

        MapbarJNI.getInstance(this).setLanguage(Configs.SETTINGS_LANGUAGE_TYPE);

        CountryInfo ci =
                MapbarJNI.getInstance(this).getCountryContainer()
                        .getCountryInfo(MapbarJNI.getInstance(this).getCurrentCountryIndex());

        // Only the "cn" country directory turns on full functions.
        if (ci.mDirName != null && ci.mDirName.equals("cn")) {
            ResultContainer.bFullFunction = true;
        } else {
            ResultContainer.bFullFunction = false;
        }

        // Countries other than cn, hk and mo, or a missing directory name, use bubble-style road
        // names.
        if (ci.mDirName == null
                || !(ci.mDirName.equals("cn") || ci.mDirName.equals("hk") || ci.mDirName.equals("mo"))) {
            MapbarJNI.getInstance(this).setBubbleStyleRoadName();
        }

        // The turn icon set and the native traffic direction both follow the country's left-hand
        // traffic flag.
        if (ci.isLeftHandTraffic) {
            ResParamer.turnIcons = ResParamer.turnIcons_left;
        } else {
            ResParamer.turnIcons = ResParamer.turnIcons_right;
        }
        MapbarJNI.getInstance(this).setTrafficDirection(ci.isLeftHandTraffic);

        LanguageContainer.LanguageInfo li =
                (LanguageContainer.LanguageInfo)MapbarJNI.getInstance(DisclaimerActivity.this).getLanguage()
                        .getContainer().get(Configs.SETTINGS_LANGUAGE);
        // If the stored language type does not match the language entry, the setting is updated
        // and applied, and the native language is set again.
        if (li != null && li.getType() != Configs.SETTINGS_LANGUAGE_TYPE) {
            SettingsUtils.updateState(DisclaimerActivity.this, 24, li.getType(), 0);
            SettingsUtils.setLanguage(DisclaimerActivity.this);
            MapbarJNI.getInstance(this).setLanguage(Configs.SETTINGS_LANGUAGE_TYPE);
        }

        ResultContainer.setActivityState(0);

        GpsInfo.mConnectTime = System.currentTimeMillis();

        try {
            // One int per pixel. For example, 480 x 800 gives 384,000 ints, about 1.5 MB. If that
            // memory is missing, the process is marked to be killed and startup stops.
            ResultContainer.mMapImageRGB =
                    new int[ResultContainer.SCREEN_WIDTH * ResultContainer.SCREEN_HEIGHT];
        } catch (OutOfMemoryError e) {
            Configs.PROCESS_IS_KILL = true;
            finish();
            return;
        }
        MapbarJNI.getInstance(this).initMap(ResultContainer.mMapImageRGB,
                ResultContainer.SCREEN_WIDTH, ResultContainer.SCREEN_HEIGHT);

        // Must run after initMap, because it reads and fills the native useful-address list.
        checkUseFulAddr();

        // Images and location pictures use the current country's folder under the data path.
        String userdataPath =
                Configs.MAPBAR_DATA_PATH
                        + MapbarJNI.getInstance(this).getCountryDir(Configs.SETTINGS_COUNTRY)
                        + "/";
        MiniImageManager.setImagePath(userdataPath);
        LocationPictureManager.setDirs(userdataPath);

        MapbarJNI.getInstance(this).initTMC(TMCSettingActivity.isTmcOpen(this), true,
                TMCSettingActivity.getRefreshFrequence(this));
        // mHandler sizes the expand view 2 seconds later.
        mHandler.sendEmptyMessageDelayed(1, 2000);
        if (Configs.SETTINGS_SHOW_EXPANDVIEW == 1)
        {
            MapbarJNI.getInstance(this).showExpandView(false, 0, 0);
        }

        if (Configs.SETTINGS_CAMERA == 1)
        {
            MapbarJNI.getInstance(this).setMonitorenable(false);
        }

        ResultContainer.setCenterOffset(this);

        SettingsUtils.updateConfiguration(this);

        CouponManagerActivity.initCouponSetting(this);

        // A SETTINGS_LIGHT of 0 keeps the screen awake.
        if (Configs.SETTINGS_LIGHT == 0) {
            SettingsUtils.startWakelock(this);
        }

        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        // An empty TextView is added only so that, once it is laid out, the window's visible frame
        // and content top can be measured.
        mTextView = new TextView(this);
        this.addContentView(mTextView, lp);
        // Posting waits until the view is attached and laid out. Reading the frame earlier could
        // give zero values.
        mTextView.post(new Runnable()
        {
            public void run() {
                setStatusTitleBarHeight();
            }
        });

    }



    private TextView mTextView;

    /**
     * The status bar height is the top of the visible frame. The title bar height is the content
     * view top minus that value. For example, a frame top of 25 and a content top of 75 give 50.
     */
    private void setStatusTitleBarHeight() {
        int statusBarHeight;
        int titleBarHeight;
        final Rect rect = new Rect();
        Window window = getWindow();
        mTextView.getWindowVisibleDisplayFrame(rect);
        statusBarHeight = rect.top;
        ResultContainer.statusBarHeight = statusBarHeight;
        int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        titleBarHeight = contentViewTop - statusBarHeight;
        ResultContainer.titleBarHeight = titleBarHeight;
    }

    /**
     * Makes sure the native useful-address list has one entry per name in the resource array. An
     * empty list, or one with a null item, is cleared and refilled. Otherwise only the missing
     * trailing entries are added.
     */
    private void checkUseFulAddr() {
        boolean bCheckUsefulAddr = false;
        int usefulAddrCount = MapbarJNI.getInstance(this).getUseFulAddrCount();
        if (usefulAddrCount == 0)
        {
            bCheckUsefulAddr = true;
        }

        // Finding any null item clears the whole list and triggers a full refill.
        for (int i = 0; i < usefulAddrCount; i++) {
            POIObject mPoi = MapbarJNI.getInstance(this).getUseFulAddrItem(i);
            if (mPoi == null) {
                bCheckUsefulAddr = true;
                MapbarJNI.getInstance(this).clearUseFulAddrAllItems();
                break;
            }
        }

        String[] names = getResources().getStringArray(R.array.useful_address_list_name);
        // All entries are added with zero coordinates and the value 10000. Only the name changes
        // from one entry to the next.
        if (bCheckUsefulAddr) {
            if (names != null) {
                int num = names.length;
                for (int i = 0; i < num; i++) {
                    MapbarJNI.getInstance(this).addUseFulAddrItem(0, 0, 0, 0, 10000, names[i], "",
                            "", "");
                }
            }
        } else {
            // For example, 3 stored entries and 5 names add names[3] and names[4]. If there are as
            // many stored entries as names or more, nothing is added.
            for (int i = usefulAddrCount; i < names.length; i++) {
                MapbarJNI.getInstance(this).addUseFulAddrItem(0, 0, 0, 0, 10000, names[i], "", "",
                        "");
            }
        }
    }

    /**
     * Set when the user goes to the location settings, so that onResume runs init once on return.
     */
    private boolean bHaveShowOpenGps = false;

    /**
     * Asks the user to turn on GPS. Either button leads to init, OK after the settings screen and
     * Cancel at once.
     */
    private void showOpenGpsAlert() {

        AlertDialog.Builder alert = new AlertDialog.Builder(DisclaimerActivity.this);
        alert.setTitle(R.string.dialog_message61);
        alert.setMessage(getString(R.string.dialog_message48));
        alert.setPositiveButton(getString(R.string.cmd_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        bHaveShowOpenGps = true;
                        Intent intentSettings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        intentSettings.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intentSettings);
                    }
                });
        alert.setNegativeButton(getString(R.string.cmd_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        init();
                    }
                });
        // Consumes every key, including DPAD_CENTER, so the dialog can only be closed with its
        // buttons.
        alert.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        alert.show();

    }

    /**
     * Builds the path data path + "sound/wlcm_" + the language suffix + extension, and plays the
     * file on a background thread when it exists. Nothing plays during a phone call or when
     * SETTINGS_NAVI_SOUND is not 0.
     */
    private void playWelcomeSound() {
        if (!ResultContainer.isPhoneRuning) {
            String soundPath = Configs.MAPBAR_DATA_PATH + "sound/wlcm_";
            // A language type beyond the suffix table adds no suffix, giving "wlcm_" plus the
            // extension.
            if (Configs.SETTINGS_LANGUAGE_TYPE < Configs.WELCOME_SOUND_PATH.length) {
                soundPath += Configs.WELCOME_SOUND_PATH[Configs.SETTINGS_LANGUAGE_TYPE];
            }
            // Language type 0 uses .wav, and every other type uses .mp3.
            if (Configs.SETTINGS_LANGUAGE_TYPE == 0) {
                soundPath += ".wav";
            } else {
                soundPath += ".mp3";
            }
            final String file = soundPath;
            if (Configs.SETTINGS_NAVI_SOUND == 0) {
                // The file check and the start of playback run off the main thread.
                new Thread() {
                    public void run() {
                        File f = new File(file);
                        if (f.exists()) {
                            MediaPlayerHandle.isPlayWelcome = true;
                            MediaPlayerHandle.getInstance().playWelcome(file);
                        }
                    }
                }.start();

            }
        }
    }

    /**
     * Ends the whole process, not just this activity. onDestroy calls it when PROCESS_IS_KILL is
     * set.
     */
    private void exit() {
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
    }

    /**
     * Back always exits the app through the kill flag instead of simply finishing this activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Configs.PROCESS_IS_KILL = true;
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        super.onStart();
        DebugManager.println(TAG, "====================onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        DebugManager.println(TAG, "====================onStop");
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugManager.println(TAG, "====================onResume");
        // Runs init only once after returning from the location settings, because the flag is
        // cleared first.
        if (bHaveShowOpenGps) {
            bHaveShowOpenGps = false;
            init();
        }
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
        // Any exit path that set the flag ends the process here, after the activity is destroyed.
        if (Configs.PROCESS_IS_KILL) {
            exit();
        }
    }

    /**
     * Delayed startup steps on the main thread: message 0 runs init2, and message 1 sizes the
     * expand view.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    init2();
                    break;
                case 1:
                    // In landscape the expand view takes half the width, and in portrait half the
                    // height. For example, 800 x 480 gives 400 x 480.
                    if (ResultContainer.SCREEN_WIDTH > ResultContainer.SCREEN_HEIGHT) {
                        MapbarJNI.getInstance(DisclaimerActivity.this).initExpandViewSize(
                                ResultContainer.SCREEN_WIDTH / 2, ResultContainer.SCREEN_HEIGHT);
                    } else {
                        MapbarJNI.getInstance(DisclaimerActivity.this).initExpandViewSize(
                                ResultContainer.SCREEN_WIDTH, ResultContainer.SCREEN_HEIGHT / 2);
                    }
                    break;
            }
        }
    };

    /**
     * Turns each network result code into its next step on the thread that created the handler.
     * Codes 0 to 3 show dialogs, 4 downloads the licence, 5 offers a retry and 6 checks the saved
     * licence.
     */
    private Handler mHandler2 = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Trial case: the remaining free days from arg1 are put into the message. Its
                // buttons continue the trial, which marks the licence available, or open
                // registration.
                case 0:
                    String message = String
                            .format(getString(R.string.dialog_message_intry),
                                    Integer.valueOf(msg.arg1));
                    showErrorAlert(message,getString(R.string.dialog_btn_continuetotry),
                            getString(R.string.dialog_btn_activation));
                    break;
                // Expired case: both expiry flags are set before the same continue-or-activate
                // choice is offered.
                case 1:
                    ResultContainer.bHaveExpired = true;
                    ResultContainer.bContinueUse = true;
                    showErrorAlert(
                                    getString(R.string.dialog_message_expired),
                                    getString(R.string.dialog_btn_continuetotry),
                                    getString(R.string.dialog_btn_activation));
                    break;
                case 2:
                    String message2 = String
                            .format(getString(R.string.dialog_message_getdatafail),
                                    (String)msg.obj);
                    showErrorAlert(message2,getString(R.string.dialog_btn_retry),
                            getString(R.string.button_text_exit_dis));
                    break;
                case 3:
                    showErrorAlert(getString(R.string.dialog_message79),getString(R.string.dialog_btn_retry),
                            getString(R.string.button_text_exit_dis));
                    break;
                // A licence URL was supplied, so the second request starts at once.
                case 4:
                    downLicense();
                    break;
                case 5:
                    showDownLicenseErrorAlert(getString(R.string.dialog_message79));
                    break;
                // Only native check codes 0 and 106 to 109 continue into the app. Any other code
                // leaves the screen as it is.
                case 6:
                    int code = MapbarJNI.getInstance(DisclaimerActivity.this).checkLicense();
                    if (code == 0 || code == 106 || code == 107
                            || code == 108 || code == 109) {
                        ResultContainer.isLicenseAvail = true;
                        initView();
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
