/*
 * Shows a list of personal-centre entries built from three parallel resource arrays of titles,
 * descriptions and icons, and sends taps to other screens. Each handled tap starts its target
 * screen and finishes this activity. The back key returns to the map only when
 * ResultContainer.more_from_where is 1, and in every case it calls ResultContainer.destroy(81)
 * before finishing. The lifecycle overrides only log through DebugManager.
 */
package com.ellaza.android.navigation;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.navi.activity.MSubActivity;

import java.util.Vector;

public class PersonalCentreActivity extends MSubActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = "PersonalCentreActivity";
    /**
     * Filled once by init and read by DetailAdapter by list position, so row order is the order of
     * the resource arrays.
     */
    private Vector<DataItem> vDatas;
    private ListView lv_function_list;
    private LayoutInflater mInflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugManager.println(TAG, "====================onCreate");
        setContentView(R.layout.layer_function);

        mInflater = LayoutInflater.from(this);
        lv_function_list = (ListView) findViewById(R.id.lv_function_list);
        // init needs the inflater and list view set first, since it attaches an adapter whose
        // getView uses mInflater.
        init();
    }

    private void init() {
        String[] title = getResources().getStringArray(R.array.personalcentre_list_name);
        String[] detail = getResources().getStringArray(R.array.personalcentre_list_description);
        TypedArray iconArray = getResources().obtainTypedArray(R.array.personalcentre_list_icon);

        vDatas = new Vector<DataItem>();
        // The loop length comes from title; detail must have at least as many entries or this
        // throws, while a missing icon entry yields resource id 0.
        for (int i = 0; i < title.length; i++) {
            String t = title[i];
            String d = detail[i];
            int res = iconArray.getResourceId(i, 0);
            vDatas.addElement(new DataItem(false, t, res, d));
        }
        // The ids are already copied into DataItems, so the typed array can go back to the system.
        iconArray.recycle();
        lv_function_list.setAdapter(new DetailAdapter());
        lv_function_list.setOnItemClickListener(this);
    }

    private void backActivity() {
        Intent intentMap = null;
        // Only origin 1 starts the map screen; for any other value this method just finishes.
        switch (ResultContainer.more_from_where) {
            case 1:
                intentMap = new Intent();
                intentMap.setClass(PersonalCentreActivity.this, MMapActivity.class);
                startActivity(intentMap);
                break;
        }
        ResultContainer.destroy(81);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the key, so the default back handling does not also run.
            backActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(AdapterView<?> adv, View view, int position, long id) {
        // Positions follow the string-array order, so reordering those resources changes which
        // screen each row opens; position 0 and positions past 4 do nothing.
        switch (position) {
            case 1:// 我的足迹
                Intent intentMyTrack = new Intent();
                intentMyTrack.setClass(PersonalCentreActivity.this, MyTrackActivity.class);
                startActivity(intentMyTrack);
                finish();
                break;
            case 2:// 金牌服务
                // Only the gold service path calls destroy(9) first, and only its intent carries
                // FROM_WHERE, set to 83.
                ResultContainer.destroy(9);
                Intent intentOnlineGoldService = new Intent();
                intentOnlineGoldService.setClass(PersonalCentreActivity.this, OnlineGoldServiceActivity.class);
                intentOnlineGoldService.putExtra("FROM_WHERE", 83);
                startActivity(intentOnlineGoldService);
                finish();
                break;
            case 3:// 帮助
                Intent intentHelp = new Intent();
                intentHelp.setClass(PersonalCentreActivity.this, HelpActivity.class);
                startActivity(intentHelp);
                finish();
                break;
            case 4:// 版本说明
                Intent intentVersion = new Intent();
                intentVersion.setClass(PersonalCentreActivity.this, VersionActivity.class);
                startActivity(intentVersion);
                finish();
                break;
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

    // DataItem的每一项为一条记录，作为内部类
    private class DataItem {
        public boolean isHeader = false;
        public String title = "";
        public String detail = "";
        public Drawable iconImage;
        public int icon;
        public int offset;

        // 拥有4个基本属性（是否为标题、标题、图片和备注信息）的结构
        public DataItem(boolean _isHeader, String _title, int _icon, String _detail) {
            isHeader = _isHeader;
            title = _title;
            icon = _icon;
            detail = _detail;
        }

        public void setDrawable(Drawable draw) {
            iconImage = draw;
        }

        public void setOffset(int ofs) {
            offset = ofs;
        }
    }

    // 实现BaseAdapter，作为构造listView的适配器
    private class DetailAdapter extends BaseAdapter {
        public DetailAdapter() {

        }

        /**
         * Reports 0 until init has built vDatas.
         */
        public int getCount() {
            int count = 0;
            if (vDatas != null) {
                count = vDatas.size();
            }
            return count;
        }

        /**
         * Returns the position, not the DataItem, so getItemAtPosition on the list gives an
         * Integer.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            DataItem mDataItem = vDatas.elementAt(position);
            ViewHolder holder;
            // A row view is inflated only when none is offered for reuse; its child views are
            // cached in a ViewHolder tag so recycled rows skip findViewById.
            if (convertView == null) {
                // Inflating with a null parent ignores the root layout parameters declared in the
                // XML.
                convertView = mInflater.inflate(R.layout.list_spinner_item, null);
                holder = new ViewHolder();
                holder.icon1 = (ImageView) convertView.findViewById(R.id.icon1);
                holder.item_text1 = (TextView) convertView.findViewById(R.id.text1);
                holder.item_text2 = (TextView) convertView.findViewById(R.id.text2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.item_text1.setText(mDataItem.title);
            holder.item_text2.setText(mDataItem.detail);
            holder.icon1.setImageResource(mDataItem.icon);

            // The id follows the current position and changes whenever the view is recycled for
            // another row.
            convertView.setId(position);
            return convertView;
        }

        class ViewHolder {
            TextView item_text1;
            TextView item_text2;
            ImageView icon1;
        }
    }
}
