/*
 * Base tab container that installs the tab layout, keeps tab title colours in step with the
 * selected tab, and on small displays hides tab icons and resizes tabs. onResume reapplies colours
 * and sizes, while tab changes reapply colours through the listener set in onCreate. New intents
 * are handed to MapbarJNI after a 200 ms delay and may finish the activity.
 */
package com.ellaza.android.navi.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.dynamic.MDynamicNaviTabActivity;
import com.ellaza.android.navigation.DebugManager;
import com.ellaza.android.navigation.R;
import com.ellaza.android.navigation.SettingsUtils;

public class MTabActivity extends TabActivity implements
                                              TabHost.OnTabChangeListener {
    private static final String TAG = "MTabActivity";
    
    /**
     * Receives delayed intents from onNewIntent and finishes when MapbarJNI says so.
     */
    private Handler mHandler=new Handler(){
        public void handleMessage(Message msg) {
        	super.handleMessage(msg);
        	if(MapbarJNI.getInstance(MTabActivity.this).isOnNewIntentFinish((Intent)msg.obj,MTabActivity.this)){
        		finish();
        	}
        };
    };
    
    @Override 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_host); // TabActivity's own tab layout, which Robolectric's TabActivity does not set
        // MDynamicNaviTabActivity gets no change listener, so its titles are recoloured only on
        // resume.
        if (!(this instanceof MDynamicNaviTabActivity)) {
            TabHost mTabHost = getTabHost();
            mTabHost.setOnTabChangedListener(this);
        }
        SettingsUtils.setLanguage(this);
    } 

    public void onResume() {
        super.onResume();
        setTabTitleColor();
        setTabHight();
    }
    
    private void setTabHight() {
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        // Applies only when the shorter side is below 320 px: icons are hidden and each tab is a
        // tenth of the longer side tall, e.g. 240x400 gives 40.
        if (Math.min(width, height) < 320) {
            TabWidget tw = getTabHost().getTabWidget();
            for (int i = 0; i < tw.getTabCount(); i++) {
                View relLayout = tw.getChildTabViewAt(i);
                if (relLayout != null) {
                    ImageView view = (ImageView) relLayout.findViewById(android.R.id.icon);
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    relLayout.getLayoutParams().height =  Math.max(width, height) / 10;
                    TextView text = (TextView) relLayout.findViewById(android.R.id.title);
                    if (text != null) {
                        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) text
                                .getLayoutParams();
                        // A value of 0 removes the bottom alignment, so the title is centred
                        // vertically instead.
                        rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                        rl.addRule(RelativeLayout.CENTER_VERTICAL);
                    }
                }
            }
        }
    }

    public void onTabChanged(String tabId) {
        setTabTitleColor();
    }

    /**
     * The current tab's title gets selected_tab_title_color and every other tab gets
     * tab_title_color.
     */
    protected void setTabTitleColor() {
        TabWidget tw = getTabHost().getTabWidget();
        for (int i = 0; i < tw.getTabCount(); i++) {
            View relLayout = tw.getChildTabViewAt(i);
            if (relLayout != null) {
                TextView tv = (TextView) relLayout.findViewById(android.R.id.title);
                if (i == getTabHost().getCurrentTab()) {
                    tv.setTextColor(getResources().getColorStateList(
                            R.color.selected_tab_title_color));
                } else {
                    tv.setTextColor(getResources().getColorStateList(
                            R.color.tab_title_color));
                }
            }
        }
    }

    /**
     * Builds an intent for a tab's content that always carries noService set to true.
     */
    public Intent getIntent(Context context, Class c) {
        Intent intent = new Intent(context, c);
        intent.putExtra("noService", true);
        return intent;
    }
    
    @Override
	protected void onNewIntent(Intent intent) {
		DebugManager.println(TAG, "====================onNewIntent");
		// Same delayed hand-off as in MSubActivity: the finish decision is made in mHandler 200 ms
		// later.
		Message msg = mHandler.obtainMessage();
        msg.obj = intent;
        mHandler.sendMessageDelayed(msg, 200);
	}
}
