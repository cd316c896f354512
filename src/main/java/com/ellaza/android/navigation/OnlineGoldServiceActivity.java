/*
 * Shows a list of places found by a remote search for the city typed in a text field, and opens a
 * detail screen for a tapped entry. onCreate either redraws the list from results already held in
 * ResultContainer or fetches new ones. Picking a city through dialog 4 also fetches again.
 * loadData may ask the user to confirm network use before startLoadData builds a request URL,
 * shows progress dialog 5 and posts the outcome to mHandler. mHandler fills the list for flag 0 or
 * starts DetailAddressActivity for flag 1. Search results, the page number and the chosen place
 * live in static ResultContainer fields shared with other screens.
 */
package com.ellaza.android.navigation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.ellaza.android.POIObject;
import com.ellaza.android.TermDataInfo;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.navigation.datamodel.DataAnalysis;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.NaviHttpHandler;

import java.util.Vector;

/**
 * 在线金牌服务查询
 */
public class OnlineGoldServiceActivity extends MSubActivity implements EventDialog, AdapterView.OnItemClickListener,
        View.OnClickListener, View.OnTouchListener {
    
    /**
     * Absolute index into the result POIs of the tapped row, set in onItemClick and read by
     * startLoadData when dataFlag is 1; it is -1 until a row is tapped.
     */
    private int currentPosition = -1; // 当前查看的POI序列

    private ListView lv_online_msearch_list;

    private EditText tv_online_msearch_city;

    private static final String TAG = "OnlineGoldServiceActivity";

    /**
     * Toast text for an empty or failed response, read from resources in onCreate before any load
     * can finish.
     */
    private String strNoResult = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DebugManager.println(TAG, "====================onCreate");
        setContentView(R.layout.layer_online_gold_service);

        lv_online_msearch_list = (ListView) this.findViewById(R.id.lv_online_msearch_list);
        tv_online_msearch_city = (EditText) this.findViewById(R.id.tv_online_msearch_city);

        lv_online_msearch_list.setOnItemClickListener(this);
        tv_online_msearch_city.setOnClickListener(this);
        tv_online_msearch_city.setOnTouchListener(this);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        // Restores the last used city from the default shared preferences, falling back to a fixed
        // default city when none is stored.
        tv_online_msearch_city.setText(sp.getString(OnlineCityList.goldCityListLastUsed, "北京市"));
        strNoResult = getString(R.string.toast_text_noresult);

        // goldservice_init is set once a load starts, so returning to this screen shows the stored
        // results without a new request.
        if (ResultContainer.goldservice_init) {
            setList(1);
        } else {
            loadData(0);
        }
    }

    @Override
    public void onClick(View widget) {
        // Dialog id 4 is the city list built in onCreateDialog.
        showDialog(4);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean flag = false;
        int action = event.getAction();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            break;
        case MotionEvent.ACTION_MOVE:
            break;
        // Only ACTION_UP consumes the touch and opens the city dialog; down and move return false
        // and pass on.
        case MotionEvent.ACTION_UP:
            int viewID = v.getId();

            flag = true;
            switch (viewID) {
            case R.id.tv_online_msearch_city:
                showDialog(4);
                break;
            }
            break;
        }

        return flag;
    }

    /**
     * 城市选择结果回调
     */
    @Override
    public void returnResult(TermDataInfo termDataInfo) {
        // A null result keeps the old city text, but the dialog is still closed and the search
        // reloaded.
        if (termDataInfo != null) {
            ResultContainer.goldservice_cityTermData = termDataInfo;
            tv_online_msearch_city.setText(termDataInfo.name);
        }
        dismissDialog(4);
        loadData(0);
    }

    private void loadData(final int dataFlag) {
        // When the net setting is 0 and the alert flag is still set, the user must confirm before
        // any request; Cancel leaves the screen unchanged.
        if (Configs.SETTINGS_NET == 0 && ResultContainer.alertNet) {
            showAlert(getString(R.string.dialog_message38), dataFlag);
        } else {
            ResultContainer.goldservice_init = true;
            startLoadData(dataFlag);
        }
    }

    private void showAlert(String word, final int dataFlag) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(word);
        builder.setPositiveButton(getString(R.string.button_text_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Clearing alertNet makes later loads skip this confirmation.
                ResultContainer.alertNet = false;
                ResultContainer.goldservice_init = true;
                startLoadData(dataFlag);
            }
        });
        builder.setNegativeButton(getString(R.string.button_text_disclaimer_cancle), null);
        builder.show();
    }

    /**
     * http数据访问
     */
    private void startLoadData(final int dataFlag) {
        showDialog(5);
        final StringBuffer url = new StringBuffer();

        // Flag 0 builds a city search with the encoded field text as ct. Any other flag builds a
        // detail request from the link of the POI at currentPosition.
        if (dataFlag == 0) {
            url.append("http://wireless.navi.example/").append("search/?gb=02&").append(
			"&ch=utf-8&tp=1_4&rn=100&ct="
			+ DataAnalysis
			.encodeUTF8(tv_online_msearch_city.getText().toString()));
        } else {
            // Without stored results, a POI vector or an in-range currentPosition, no request is
            // sent.
            if (ResultContainer.goldservice_SearchResult == null) {
                return;
            }
            Vector<POIObject> vPois = ResultContainer.goldservice_SearchResult.getPOIs();
            if (vPois != null) {
                if (currentPosition < vPois.size()) {
                    url.append("http://wireless.navi.example/").append("search/?gb=02&").append(
                    "&fd=2&ch=utf-8&rn=100&tp=3").append(
                            DataAnalysis.encodeUTF8(vPois.elementAt(currentPosition).getLink()));
                } else {
                    return;
                }
            } else {
                return;
            }
        }

        NaviHttpHandler http = new NaviHttpHandler(this);

        // The full query is carried in the URL even though the request type is POST.
        http.setRequest(url.toString(), HttpHandler.HttpRequestType.POST);
        http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

            public void onResponse(int responseCode, String responseStatusLine, byte[] data) {
                // resultCode 1 means success; null data or a failed parse turns it into 0.
                int resultCode = 1;
                if (data != null) {
                    if (dataFlag == 0) {
                        // A new city search always restarts at page 1 and replaces the stored
                        // results.
                        ResultContainer.goldservice_currentPage = 1;
                        ResultContainer.goldservice_SearchResult = null;
                        ResultContainer.goldservice_SearchResult = DataAnalysis
                                .getREQ_POI_SIMPLES(new String(data));

                        if (ResultContainer.goldservice_SearchResult == null) {
                            resultCode = 0;
                        }
                    } else {
                        Vector<POIObject> result = DataAnalysis.getREQ_POI_DETAIL(new String(data));
                        if (result == null || result.isEmpty()) {
                            resultCode = 0;
                        } else {
                            // Only the first POI of the detail response is kept, in the shared
                            // field that the detail screen is opened to show.
                            ResultContainer.mPOIObject = result.elementAt(0);
                        }
                    }
                } else {
                    resultCode = 0;
                }

                // The outcome goes through mHandler with the flag in arg1 and the result code in
                // arg2. The handler was created with the activity, so the list and navigation
                // updates run on its thread.
                Message msg = mHandler.obtainMessage();
                msg.arg1 = dataFlag;
                msg.arg2 = resultCode;
                mHandler.sendMessage(msg);
                dismissDialog(5);
            }
        });
        http.execute(url.toString());
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int action = msg.arg1;
            int resultCode = msg.arg2;
            // The failure toast shows for either flag; a failed flag 0 load still rebuilds the
            // list, which comes out empty when the results are null.
            if (resultCode == 0) {
                Toast.makeText(OnlineGoldServiceActivity.this, strNoResult, 2000).show();
            }
            // A successful detail load opens DetailAddressActivity with FROM_WHERE 13 and finishes
            // this screen; a failed one stays here.
            if (action == 1) {
                if (resultCode == 1) {
                    // detail
                    Intent intentDetail = new Intent();
                    intentDetail.setClass(OnlineGoldServiceActivity.this, DetailAddressActivity.class);
                    intentDetail.putExtra("FROM_WHERE", 13);
                    startActivity(intentDetail);
                    OnlineGoldServiceActivity.this.finish();
                }
            } else {
                setList(action);
            }
        }
    };

    /**
     * The list always reflects the shared result state; a null adapter leaves the list empty.
     */
    private void setList(int dataFlag) {
        lv_online_msearch_list.setAdapter(createAdapter());
    }

    /**
     * Builds numbered labels for the current page of 100 POIs. For example, 230 POIs on page 3
     * give startNum 200 and endNum clipped to 230, so 30 rows labelled 1 to 30.
     */
    private ArrayAdapter<CharSequence> createAdapter() {
        ArrayAdapter<CharSequence> adapter = null;
        // Missing results also reset the page to 1 so that the next result set starts at its first
        // page.
        if (ResultContainer.goldservice_SearchResult == null) {
            ResultContainer.goldservice_currentPage = 1;
            return adapter;
        }
        Vector<POIObject> vPois = ResultContainer.goldservice_SearchResult.getPOIs();
        if (vPois != null) {
            if (!vPois.isEmpty()) {
                int count = vPois.size();
                int startNum = (ResultContainer.goldservice_currentPage - 1) * 100;
                int endNum = ResultContainer.goldservice_currentPage * 100;
                if (endNum > count) {
                    endNum = count;
                }
                String[] strs = new String[endNum - startNum];
                for (int i = startNum; i < endNum; i++) {
                    POIObject mPoi = vPois.elementAt(i);
                    strs[i - startNum] = (i - startNum + 1) + ". " + mPoi.getName();
                }

                adapter = new ArrayAdapter<CharSequence>(this, R.layout.station_spinner_item, strs);
            }
        }
        return adapter;
    }

    /**
     * Back goes to MoreActivity with CURRENT_ITEM 83, finishes this screen, and calls
     * ResultContainer.destroy(9) after starting that activity.
     */
    private void backActivity() {
        Intent intentMore = new Intent();
        intentMore.setClass(OnlineGoldServiceActivity.this, MoreActivity.class);
        intentMore.putExtra("CURRENT_ITEM", 83);
        startActivity(intentMore);
        this.finish();
        ResultContainer.destroy(9);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case 4:
            // This activity is passed as the EventDialog, so the chosen city comes back through
            // returnResult.
            OnlineCityList cityList = new OnlineCityList(this, 1);
            cityList.setEventDialog(this);
            dialog = cityList;
            break;
        case 5:
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.dialog_message24));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
            // The search and back keys are swallowed so they cannot close the progress dialog
            // while a request runs; it is closed when the response arrives.
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                        return true;
                    }

                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
            dialog = progressDialog;
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;

        }
        return dialog;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // The back key is replaced by the explicit navigation in backActivity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backActivity();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Rows are numbered within a page, so the page offset is added; position 5 on page 2 gives
        // index 105.
        currentPosition = ((ResultContainer.goldservice_currentPage - 1) * 100) + position;
        loadData(1);
    }// end onItemClick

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

}
