package com.ellaza.android.navigation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.SearchResult;
import com.ellaza.android.aitalk.MAitalkListener;
import com.ellaza.android.aitalk.MAitalkResult;
import com.ellaza.android.aitalk.MAitalkSlot;
import com.ellaza.android.gps.GpsResultListener;
import com.ellaza.android.navi.activity.MSubActivity;

import java.io.InputStream;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

public class MMapActivity extends MSubActivity implements View.OnClickListener,GpsResultListener, MAitalkListener {
	
	/**
	 * 地图的操作类型
	 */
	public int map_action = 0;
	
	public int nFromWhere;
	
	private LayoutInflater mInflater;
	private Button btn_map_nearby;
	private Button btn_map_search;
	private ImageView btn_map_view_route;
	private MNaviImageButton btn_navi_north_icon;
	private ImageView btn_zoomin;
	private ImageView btn_zoomout;
	private CheckBox cb_hide_aitalk_confirm;
	private ListView commandList;
	private boolean bHaveRoute = false;
	private boolean bSimulationNavi = false;
	private SearchResult srUsefulAddr;
	
	private MenuInflater mMenuInflater;
	private Menu mMenu;
	private boolean bKillThread = false;
	private boolean bDo3DCtl = false;
	private boolean isRound3D = false;
	
	/**
	 * 语音操作结果回调
	 * @param result
	 */
	@Override
	public void onResult(MAitalkResult result) {
		// Results that arrive after the activity has been marked for shutdown are dropped.
		if(bKillThread)
			return;
		if(result == null || result.mSlotList.isEmpty())
		{
			Toast.makeText(this, getString(R.string.toast_text_retry), 2*1000).show();
			return;
		}
		
		// Only the first slot and its first item id are used; any other recognised items are
		// ignored.
		MAitalkSlot slot = result.mSlotList.get(0);
		int nActionCode = slot.mItemIds[0];
		
		// 模拟导航中不允许执行的操作
		if ((nActionCode == 1 || nActionCode == 2 || nActionCode == 3 || nActionCode == 4 || nActionCode == 7 || nActionCode == 8) && bSimulationNavi) {
			Toast.makeText(this, getString(R.string.toast_text_issimulation), Toast.LENGTH_SHORT).show();
			return;
		} 
		switch(nActionCode)
		{
		case 1:
			onClick(btn_map_search);
			break;
		case 2:
			onClick(btn_map_nearby);
			break;
		case 3:
			if(bHaveRoute)
				toRouteManagerActivity();
			else
				Toast.makeText(this, getString(R.string.toast_text_cannotroutemanager), 2*1000).show();
			break;
		case 4:
			if(bHaveRoute)
			{
				if(mMenuInflater != null) 
				{
					cleanMenu();
					mMenuInflater.inflate(R.menu.map_simnavi_options_menu, mMenu);
				}
				
				setOptionVisibility(View.GONE);
				map_action = 6;
				checkAction();
			}
			else
				Toast.makeText(this, getString(R.string.toast_text_noroute), 2*1000).show();
			break;
		case 5:
		case 6:
			onClick(btn_map_view_route);
			break;
		case 7:
		case 8:
			boolean isNoAddr = false;
			Vector<POIObject> vUsefulPois = srUsefulAddr.getPOIs();
			if(vUsefulPois != null && !vUsefulPois.isEmpty())
			{
				int index = 0;
				// Command 7 uses the first saved address and command 8 the second; a list with one
				// entry makes command 8 report a missing address.
				if(nActionCode == 8)
				{
					index = 1;
					if(index >= vUsefulPois.size())
					{
						isNoAddr = true;
					}
				}
				
				if(!isNoAddr)
				{
					POIObject mPoi = vUsefulPois.get(index);
					if(mPoi == null)
						isNoAddr = true;
					if(!isNoAddr && mPoi!=null)
					{
						// A zero latitude or longitude counts as an unset address, not a real
						// coordinate.
						if(mPoi.getLat() == 0 || mPoi.getLon() == 0)
							isNoAddr = true;
					}
					
					if(!isNoAddr)
					{
						map_action = 1;
						ResultContainer.mPOIObject = mPoi;
						checkAction();
					}
				}
			}
			else
				isNoAddr = true;
			
			if(isNoAddr)
				Toast.makeText(this, getString(R.string.toast_text_setaddress), 2*1000).show();
			break;
		case 9:
			// Sound is only turned on when it is off, so repeating the command does not toggle it
			// back.
			if(!ResultContainer.bSoundEnable)
				setSoundEnable(!ResultContainer.bSoundEnable);
			break;
		case 10:
			if(ResultContainer.bSoundEnable)
				setSoundEnable(!ResultContainer.bSoundEnable);
			break;
		case 11:
			Configs.PROCESS_IS_KILL = true;
			finish();
			break;
		case 12:
			onClick(btn_zoomin);
			break;
		case 13:
			onClick(btn_zoomout);
			break;
		case 14:
			SettingsUtils.updateState(MMapActivity.this,3,0,0);
			MapbarJNI.getInstance(MMapActivity.this).setDayNightMode(Configs.SETTINGS_DAYTYPE);
			refreshWithNoThread();
			break;
		case 15:
			SettingsUtils.updateState(MMapActivity.this,3,1,0);
			MapbarJNI.getInstance(MMapActivity.this).setDayNightMode(Configs.SETTINGS_DAYTYPE);
			refreshWithNoThread();
			break;
		case 16:
			// The map type is set before the north button's click handler runs, so that handler
			// sees the new value.
			Configs.SETTINGS_MAPTYPE = 0;
			onClick(btn_navi_north_icon);
			break;
		case 17:
			Configs.SETTINGS_MAPTYPE = 2;
			onClick(btn_navi_north_icon);
			break;
		case 18:
			Configs.SETTINGS_MAPTYPE = 1;
			onClick(btn_navi_north_icon);
			break;
		}
		
	}
	public void showTalkDialog()
	{
		// Shared results are cleared before leaving, and this activity finishes once the voice
		// command screen is started with FROM_WHERE 1.
		ResultContainer.destroyAll();
		Intent taskIntent = new Intent();
		taskIntent.setClass(this, VoiceCommandActivity.class);
		taskIntent.putExtra("FROM_WHERE", 1);
		startActivity(taskIntent);
		finish();
	}
	public void showAitalkDialog() 
	{
		// Simulation is paused while the dialog is open; the OK, Cancel and back-cancel paths each
		// resume it.
		if (bSimulationNavi)
		{
			pauseSimulationNavi(true);
		}
		View aitalkView = LayoutInflater.from(this).inflate(R.layout.layer_aitalk_confirm, null);
		commandList = (ListView) aitalkView.findViewById(R.id.lv_aitalk_command);
		commandList.setItemsCanFocus(false);
		StringBuffer str = new StringBuffer();
		try
		{	
			InputStream is = getAssets().open("menu.xml");
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is,"UTF-8");
			int event = parser.getEventType();
			while(event != XmlPullParser.END_DOCUMENT)
			{
				switch(event)
				{
					case XmlPullParser.START_TAG :
						if("word".equals(parser.getName()))
						{
							// Each word is appended with a trailing comma; the split below drops
							// the final empty piece. A word that contains a comma becomes several
							// list rows.
							str.append((parser.nextText()+","));
						}
						break;
				}
				event = parser.next();
			}
		}
		catch(Exception e)
		{}
		// If parsing fails, the words read so far are still shown. With no words, split gives one
		// empty row.
		ArrayAdapter<CharSequence> adapter1 = new ArrayAdapter<CharSequence>(this, R.layout.simple_list_item, (CharSequence[]) str.toString().split(","));
		commandList.setAdapter(adapter1);
		cb_hide_aitalk_confirm = (CheckBox) aitalkView.findViewById(R.id.cb_hide_aitalk_confirm);
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.title_aitalk))
				.setView(aitalkView)
				.setPositiveButton(getString(R.string.button_text_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// The "do not show again" choice is stored as setting 19 before recording
						// starts.
						if (cb_hide_aitalk_confirm.isChecked())
							SettingsUtils.updateState(MMapActivity.this, 19, 1, 0);
						setRecording(true);
						if (bSimulationNavi)
							pauseSimulationNavi(false);
					}
				})
				.setNegativeButton(getString(R.string.button_text_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which)
					{
						if (bSimulationNavi)
							pauseSimulationNavi(false);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					public void onCancel(DialogInterface dialog)
					{
						if (bSimulationNavi)
							pauseSimulationNavi(false);
					}
				});
		builder.show();
	}
	
	/**
	 * 查询点的监听器<br>
	 */
	private class MapPointListener implements View.OnClickListener{

		private POIObject mPoi;
		
		public MapPointListener(POIObject poi){
			mPoi = poi;
		}
		@Override
		public void onClick(View v) {
			// Only sources 85 and 94 react to a tap; any other value does nothing.
			switch (nFromWhere)
			{
			case 85:
				startTargetActivity(mPoi);
				finish();
				break;
			// 公交车
			case 94:
				if(ResultContainer.citybus_select_orig)
					ResultContainer.citybus_buschange_orig = mPoi;
				else
					ResultContainer.citybus_buschange_desc = mPoi;
				
				Intent intent = new Intent();
				intent.setClass(MMapActivity.this, CityBusSearchActivity.class);
				startActivity(intent);
				finish();
				break;
			}
		}
	}
	
	/**
	 * 操作列表适配器<br>
	 */
	private class OperateAdapter extends BaseAdapter{
		
		/**操作项*/
		private String[] operates;
		
		/** 操作按钮是否不可用标记*/
		private boolean[] oprBtnUnEnable;
		
		/** 图标默认隐藏标记*/
		private boolean[] divHidden;
		
		/**
		 * 默认构造方法<br>
		 * @param opr 操作项
		 * @param unEnable 操作按钮是否不可用标记
		 * @param hidden 图标默认隐藏标记
		 */
		public OperateAdapter(String[] opr, boolean[] unEnable, boolean[] hidden){
			operates = opr;
			oprBtnUnEnable = unEnable;
			divHidden = hidden;
		}
		
		/**
		 * 获得子项个数<br>
		 * @return 子项个数
		 */
		public int getCount() {
			// The two flag arrays must be at least as long as the operations array, because
			// getView indexes them by the same position.
			return operates != null ? operates.length : 0;
		}

		/**
		 * The item is its own position, matching getItemId.
		 */
		public Object getItem(int position) {
			return position;
		}

		/**
		 * 子项id, 与其位置时一一对应的<br>
		 * @return 子项id
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 获得子项的视图<br>
		 * @return 子项视图
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
		    if (convertView == null) {
		    	//加载布局视图
		    	convertView = mInflater.inflate(R.layout.gv_manager_list_item, null);
		    	// 创建缓存holder
		    	holder = new ViewHolder();
		    	// 获取缓存视图项
		    	holder.tv_operate = (TextView)convertView.findViewById(R.id.tv_operate);
		    	holder.iv_divider = (ImageView)convertView.findViewById(R.id.iv_divider);
		    	convertView.setTag(holder);
		    } else {
		    	// 直接获取缓存holder
		        holder = (ViewHolder) convertView.getTag();
		    }
		    // 设定操作项文字
		    holder.tv_operate.setText(operates[position]);
		    
		    // 设定按钮不可用
		    if(oprBtnUnEnable[position]){
		    	// A disabled row gets the grey text colour and loses its click listener.
		    	holder.tv_operate.setTextColor(getResources().getColor(R.color.selected_tab_title_color));
		    	holder.tv_operate.setOnClickListener(null);
		    }
		    // 设定图标默认隐藏
		    holder.iv_divider.setVisibility(divHidden[position] ? View.GONE : View.VISIBLE);
		    //保存位置信息
		    convertView.setId(position);
			return convertView;
		}
		
		/**
		 * item视图缓存holder<br>
		 */
	    class ViewHolder {
			/** 子项操作文字标签 */
			TextView tv_operate;
			/** 子项分隔图标 */
			ImageView iv_divider;
		}
	}

	private class TouchListener implements View.OnTouchListener {
		private int guiMark = -1;
		public TouchListener(int _guiMark) {
			guiMark = _guiMark;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// Any button other than 4 stops continuous rotation first and removes pending
				// message 4, then starts its own repeated action.
				if (guiMark != 4) {
					isRound3D = false;
					m3DCtlHandler.removeMessages(4);
					bDo3DCtl = true;
					m3DCtlHandler.sendEmptyMessage(guiMark);
				}
				break;
			case MotionEvent.ACTION_UP:
				// 标记4为持续旋转的开关，其余按下时执行、抬起时停止
				if (guiMark == 4) {
					if (isRound3D) {
						isRound3D = false;
						bDo3DCtl = false;
						m3DCtlHandler.removeMessages(guiMark);
					} else {
						isRound3D = true;
						bDo3DCtl = true;
						m3DCtlHandler.sendEmptyMessage(guiMark);
					}
				} else {
					bDo3DCtl = false;
					m3DCtlHandler.removeMessages(guiMark);
				}
				break;
			default:
				break;
			}
			// The touch is not consumed, so the view's own click handling still runs.
			return false;
		}
	}
}
