/*
 * Hosts two tabs, one running OnlineHotelSearchActivity and one running OnlineHotelBrowseActivity,
 * and picks the starting tab from the launching intent. getFromWhere runs before the tabs are
 * built because it sets itemState. A CURRENT_ITEM of 60 selects the second tab and any other value
 * selects the first. A nonzero FROM_WHERE extra is stored in ResultContainer.hotel_from_where.
 * isWheatherGet is true while this screen is resumed and false once it pauses.
 */
package com.ellaza.android.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.ellaza.android.navi.activity.MTabActivity;

/**
 * 酒店ActivityGroup。
 */
public class OnlineHotelBookActivity extends MTabActivity {

    /**
     * Stays -1 when the intent has no extras, which selects the first tab.
     */
    private int itemState = -1;

    private static final String TAG = "HotelBookActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugManager.println(TAG, "====================onCreate");

        getFromWhere();

        setTitle(R.string.title_hotelbook);

        // Hotel 搜索模块模块
        Intent intentSearchKeyword = getIntent(this, OnlineHotelSearchActivity.class);
        Intent intentSearchInitials = getIntent(this, OnlineHotelBrowseActivity.class);

        int currentTab = 0;

        if (itemState != -1) {
            switch (itemState) {
            case 59:
                currentTab = 0;
                break;
            case 60:
                currentTab = 1;
                break;
            }

        } else {
            currentTab = 0;
        }

        TabHost tabHost = this.getTabHost();

        /** 测量所有tab的子视图 */
        tabHost.setMeasureAllChildren(true);

        tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(getString(R.string.title_hotelbook_search),
                getResources().getDrawable(R.drawable.ic_detail_url)).setContent(intentSearchKeyword));

        tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(getString(R.string.title_hotelbook_browse),
                getResources().getDrawable(R.drawable.ic_detail_url)).setContent(intentSearchInitials));

        tabHost.setCurrentTab(currentTab);

    }

    private void getFromWhere() {
        Bundle bundle = null;
        int tmp = -1;
        Intent tmpIntent = getIntent();

        if (tmpIntent != null) {
            bundle = tmpIntent.getExtras();
            if (bundle != null) {
                // getInt returns 0 for a missing key, so an absent CURRENT_ITEM selects the first
                // tab. A FROM_WHERE of 0 counts as absent and keeps the stored value.
                tmp = bundle.getInt("CURRENT_ITEM");
                itemState = tmp;
                tmp = bundle.getInt("FROM_WHERE");
                if (tmp != 0) {
                    ResultContainer.hotel_from_where = tmp;
                }
            }
        }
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
    public void onRestart() {
        super.onRestart();
        DebugManager.println(TAG, "====================onReStart");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugManager.println(TAG, "====================onDestroy");
    }

    @Override
    public void onPause() {
        super.onPause();
        ResultContainer.isWheatherGet = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        ResultContainer.isWheatherGet = true;
    }
}
