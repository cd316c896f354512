/*
 * Runs the keyword search screen for points of interest. onCreate restores the last keyword, picks
 * a city id with getCityId, shows that city's name and loads the saved history into the list. The
 * search button goes through startSearch, which saves the keyword into history and then searches
 * on a background thread under ResultContainer.lockCApi. Results are left in static
 * ResultContainer fields, and mHandler on the UI thread opens a result screen or reports that
 * nothing was found. A network variant builds a query from the city label and keyword and posts
 * message 1 or 2. Other buttons open the city chooser or an operations list, and the back key
 * returns to a screen chosen by ResultContainer.search_from_where.
 */
package com.ellaza.android.navigation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.Point;
import com.ellaza.android.SearchResult;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.navigation.datamodel.DataAnalysis;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.NaviHttpHandler;

import java.util.ArrayList;

/**
 * 关键字搜索界面
 */
public class SearchKeywordActivity extends MSubActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	
	private static final String TAG = "SearchKeywordActivity";
	private LinearLayout ll_search_keyword;
	private LinearLayout ll_search_keyword2;
	/**
	 * 搜索输入区域
	 */
	private ImageButton btn_search_keyword;
	/**
	 * 关键字输入框
	 */
	private EditText et_search_keyword_text;
	/**
	 * 历史搜索记录框
	 */
	private ListView lv_search_keyword_list;
	
	/**
	 * Set only by getCityId, and only for sources 1 and 32 when no city has been selected; it
	 * holds the cursor point the city id was derived from.
	 */
	private Point mCurCityPoint;
	/**
	 * 城市切换按钮
	 */
	private Button btn_search_keyword_city;
	
	private Button btn_clear;
	
	/**
	 * Five labels whose order doAction depends on: it compares the chosen label with indexes 0 to
	 * 4 in this order.
	 */
	private String[] operates;
	
	/**
	 * Parsed history entries backing the list adapter; onItemClick indexes it by list position,
	 * and insertHisKey reads it to rebuild the history string. It stays null until a non-empty
	 * history has been loaded.
	 */
	private String[] hisKkeyword;
	
	/**
	 * Three-entry list shown when bFullFunction is false; doActionNoChina matches against indexes
	 * 0 to 2 in this order.
	 */
	private String[] operates_no_china;
	
	/**
	 * 城市是否选择
	 */
	public static boolean isSelectedCity = false;
	
	private NaviHttpHandler http;
	
	/**
	 * Kept so the list item click handler inside showAlert can dismiss the dialog that holds it.
	 */
	private Dialog alertDialog;
	
	/**
	 * Fixed once in onCreate from getCityId; search() passes it to the native keyword search,
	 * while searchNet uses the city text on the button instead.
	 */
	private int mSearchCityId;
	
	 @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugManager.println(TAG,"====================onCreate");
        setContentView(R.layout.layer_search_keyword);
        ll_search_keyword = (LinearLayout)findViewById(R.id.ll_search_keyword);
        ll_search_keyword2 = (LinearLayout)findViewById(R.id.ll_search_keyword2);
        btn_search_keyword = (ImageButton)findViewById(R.id.btn_search_keyword);
        et_search_keyword_text = (EditText)findViewById(R.id.et_search_keyword_text);
        lv_search_keyword_list = (ListView)findViewById(R.id.lv_search_keyword_list);
        btn_search_keyword_city = (Button)findViewById(R.id.btn_search_keyword_city);
        btn_clear = (Button)findViewById(R.id.btn_clear);
        
        //设置搜索输入框增加变化监听事件
        et_search_keyword_text.addTextChangedListener(tw);
        
        btn_search_keyword.setOnClickListener(this);
        btn_search_keyword_city.setOnClickListener(this);
        btn_clear.setOnClickListener(this);
        
        // The text watcher is attached by this point, so setText already updates the button state;
        // the cursor is then moved to the end and the search button is enabled.
        if(ResultContainer.searchKey_keyword != null){
        	et_search_keyword_text.setText(ResultContainer.searchKey_keyword);
        	et_search_keyword_text.setSelection(ResultContainer.searchKey_keyword.length());
        	btn_search_keyword.setEnabled(true);
        }
        
        operates = new String[]{ 
        	    getString(R.string.title_history),
	    		getString(R.string.title_myfavorite),
	    		getString(R.string.loc_message), 
	    		getString(R.string.title_location_photo),
				getString(R.string.menu_text_cancel) };
        
        operates_no_china = new String[]{
        		 getString(R.string.title_history),
	    		getString(R.string.title_myfavorite),
	    		getString(R.string.menu_text_cancel) };
        
        // Resolved before the name is shown because getCityId reads isSelectedCity, which is
        // cleared further down.
        int mCityId = getCityId();
        mSearchCityId = mCityId;
        
        // Every branch sets the same city name; only source 1 with a selected city also moves the
        // map to that city's centre.
        if(ResultContainer.search_from_where!=-1){
			if(ResultContainer.search_from_where==1){
				if(isSelectedCity){
					btn_search_keyword_city.setText(MapbarJNI.getInstance(this).getCityNameById(mCityId));
					setCityCenter(mCityId);
				}else{
					btn_search_keyword_city.setText(MapbarJNI.getInstance(this).getCityNameById(mCityId));
				}
			}else{
				btn_search_keyword_city.setText(MapbarJNI.getInstance(this).getCityNameById(mCityId));
			}
		}else{
			btn_search_keyword_city.setText(MapbarJNI.getInstance(this).getCityNameById(mCityId));
		}
        
        
        // Cleared once the city name is shown. Later getCityId calls use the cursor's city for
        // sources 1 and 32; search() uses the city shown on the button.
        isSelectedCity = false;
        
        setHistoryKey();
        
    }
  
	/**
	 * Source values 1 and 32 take the city from the map cursor point unless a city was selected;
	 * every other source, including -1, uses ResultContainer.getLastTermData.
	 */
	private int getCityId() {
		int mCityId = 0;
		 
		if(ResultContainer.search_from_where!=-1){
			if(ResultContainer.search_from_where==1 ||
					ResultContainer.search_from_where== 32
					 ){
				if(isSelectedCity){
					mCityId = ResultContainer.getLastTermData(this);
				}else{
					mCurCityPoint = MapbarJNI.getInstance(this).getCursorPoint();
					mCityId = MapbarJNI.getInstance(this).getCityIDByPoint(mCurCityPoint.x, mCurCityPoint.y);
				}
			}else{
				mCityId = ResultContainer.getLastTermData(this);
			}
		}else{
			mCityId = ResultContainer.getLastTermData(this);
		}
		return mCityId;
	}

	/**
	 * Reads the '@'-separated history string and fills the list with it; an empty string leaves
	 * the list with no adapter.
	 */
	private void setHistoryKey() {
    	ArrayAdapter<CharSequence> adapter = null;
        String key = ResultContainer.getHistoryKeyword(this);
        if(key.length() > 0){
        	// For example "foo@@  @bar" splits into "foo", "", "  ", "bar", and the loop keeps
        	// only "foo" and "bar", since empty and whitespace-only entries are dropped.
        	hisKkeyword = key.split("@");
        	ArrayList<String> resStrs = new ArrayList<String>();
            for (int i=0; i<hisKkeyword.length; i++) {
            	if(hisKkeyword[i].length() != 0 && !hisKkeyword[i].matches("^\\s*$")){
            		resStrs.add(hisKkeyword[i]);
            	}
    		}
            // Only a non-empty filtered list replaces the split array, so the adapter and
            // hisKkeyword always hold the same array.
            if(resStrs.size() > 0){
            	hisKkeyword = resStrs.toArray(new String[resStrs.size()]);
            }
        	adapter = new ArrayAdapter<CharSequence>(this, R.layout.station_spinner_item,hisKkeyword);
        	lv_search_keyword_list.setOnItemClickListener(this);
        }
        // A null adapter leaves the list empty when no history is stored.
        lv_search_keyword_list.setAdapter(adapter);
	}
	
	@Override
	public void onClick(View view) {
		final int viewID = view.getId();
		switch (viewID) {
			case R.id.btn_clear:
			{// 显示操作列表
				// Replaces the field with the short list, so once bFullFunction is false the
				// five-entry list is not used again during this screen's lifetime.
				if (!ResultContainer.bFullFunction) {
					operates = operates_no_china;
				}
				showAlert(operates, getString(R.string.title_select_destination));
			}
			break;
			case R.id.btn_search_keyword_city:
			{// 城市切换
				getCity();
			}
			break;
			case R.id.btn_search_keyword:
			{// 搜索
				startSearch(false);
			}
			break;
			default:
		}
	}

	/**
	 * Builds the new history string with the current keyword first, followed by up to seven
	 * earlier entries, skipping any entry equal to the keyword.
	 */
	private void insertHisKey() {
        //获取搜索输入框内的关键字，并保存
        String key = ResultContainer.searchKey_keyword;
    	if(key.length() >= 0){
    		//数据保存
            StringBuffer sb = new StringBuffer();
            //始终添加新的关键字，并将历史记录值传递
            sb.append(key);
            int lastMax = 7;
            if(hisKkeyword!=null){
                for (int i=0; i<hisKkeyword.length; i++) {
                	//如果有相同的关键字存在，则不添加
                	if(i < lastMax){
                		if(hisKkeyword[i].equals(key)){
                			// A skipped duplicate widens the window by one, so seven other entries
                			// are still kept. With eight stored entries and the keyword at index
                			// 2, indexes 0 to 7 are checked and seven are appended, giving eight
                			// in total.
                			lastMax = lastMax + 1;
                		}else{
                			sb.append("@" + hisKkeyword[i]);
                		}
                	}
        		}
            }
            // Saved as one '@'-joined string, the form setHistoryKey splits again on the next
            // visit.
            ResultContainer.setHistoryKeyword(sb.toString(),this);
    	}
	}

    
    /**
     * The trimmed text becomes the shared keyword before any search and is recorded in history
     * whichever path follows; the only call shown passes false.
     */
    private void startSearch(boolean byNet) {
    	//获取搜索输入框内的关键字
    	ResultContainer.searchKey_keyword = et_search_keyword_text.getText().toString().trim();
    	//插入历史记录
    	insertHisKey();
    	//网络搜索
    	if(byNet){
    		// With the network setting at 0 and the reminder still enabled, the user must confirm
    		// first; showAlert(String) then clears alertNet and runs searchNet.
    		if(Configs.SETTINGS_NET == 0 && ResultContainer.alertNet){
    			showAlert(getString(R.string.dialog_message38));
    		}else{
    			searchNet();
    		}
    	}else{
    		//本地搜索
    		searchLocal();
    	}
	}
    
	 /**
	  * Shows progress dialog 5, whose key listener swallows back and search, then runs the native
	  * search on a worker thread.
	  */
	 private void searchLocal() {
	    	//启动线程，调用搜索
	    	showDialog(5);
	        new Thread(
	                new Runnable() {
	                    public void run() {
	                    	// The lock is held only for the native call, so other users of
	                    	// ResultContainer.lockCApi wait for the search, not for the UI update.
	                    	synchronized(ResultContainer.lockCApi){
	                    		search();
	                    	}
	                    	// Message 0 reaches mHandler, which was created as a field and so
	                    	// handles it on the activity's UI thread.
	                    	dismissDialog(5);
	                    	mHandler.sendEmptyMessage(0);
	                    }
	                }
	        ).start();
		}
    
    /**
     * 城市选择
     */
    private void getCity(){
    	// Only non-empty text overwrites the shared keyword, so onCreate can restore it when the
    	// city chooser returns here.
    	if(et_search_keyword_text.getText().toString().trim().length() > 0){
    		ResultContainer.searchKey_keyword = et_search_keyword_text.getText().toString().trim();
    	}
    	Intent intent = new Intent();
    	intent.setClass(SearchKeywordActivity.this, CityManagerActivity.class);
    	intent.putExtra("FROM_WHERE", 5);
    	startActivity(intent);
    	// This screen finishes, and the city chooser is opened with FROM_WHERE 5, the same value
    	// this screen passes to every activity it opens.
    	finish();
    }
    
    /**
	 * 搜索
	 */
	private void search(){
		// 设定兴趣点类型
		MapbarJNI.getInstance(this).setPoiType(ResultContainer.default_typeTermData.arg1,ResultContainer.default_typeTermData.arg2);
		// A null result clears search_result_vPois, and message 0 only checks it for null.
		SearchResult sr = MapbarJNI.getInstance(this).searchByKeyword(mSearchCityId,0,100,ResultContainer.searchKey_keyword,0);
		// Results are stored in a static field rather than passed back, because the result screen
		// reads them from ResultContainer.
		if(sr != null){
			ResultContainer.search_result_vPois = sr.getPOIs();
		}else{
			ResultContainer.search_result_vPois = null;
		}
	}
	
	/**
	 * 网络搜索
	 */
	private void searchNet() {
		// Progress dialog 21 lets the back key cancel the request, held in the field http.
		showDialog(21);
		StringBuffer url = new StringBuffer();
		// The city name on the button and the keyword are the two variable parts, both passed
		// through DataAnalysis.encodeUTF8 before being joined in.
		url.append("http://api.example/").append("search/?")
				.append("gb=02&")// 设置URL编码
				.append("&ch=UTF-8&")// 设置返回数据的编码形式
				.append("fd=2&")// 设置返回数据的拼接形式
				.append("pn=1&")// 设置返回的分页序号
				.append("rn=100&")// 每页的返回结果数
				.append("ct=")// 城市
				.append(DataAnalysis.encodeUTF8(btn_search_keyword_city.getText().toString()))// 设置输入城市中文名称
				.append("&q=")// 搜索关键词
				.append(DataAnalysis.encodeUTF8(ResultContainer.searchKey_keyword))// 设置搜索关键字
				.append("&tp=1");
		// Kept in a field so dialog 21's back key handler can cancel this request.
		http = new NaviHttpHandler(SearchKeywordActivity.this);
		http.setRequest(url.toString(), HttpHandler.HttpRequestType.POST);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			@Override
			public void onResponse(int responseCode, String responseStatusLine,
					byte[] data) {
				// The response is handled only when dismissProgressDialog() returns true.
				if(dismissProgressDialog()){
					if (data != null) {
						SearchResult sr = DataAnalysis.getREQ_POILIST(new String(data));
						if(sr != null){
							ResultContainer.search_result_vPois_byNet = sr.getPOIs();
						}else{
							ResultContainer.search_result_vPois_byNet = null;
						}
						// Message 1 is sent even when parsing returned null; the handler then
						// shows the no-result toast.
						mHandler.sendEmptyMessage(1);
					} else {
						// A response with no body is reported as a connection error through
						// message 2.
						mHandler.sendEmptyMessage(2);
					}
				}
			}
		});
		http.execute(url.toString());
	}
	
	/**
	 * 返回上一界面
	 */
	private void backActivity(){
		// Opens the screen matching search_from_where: 1 goes to the map, 15 to the function tab,
		// 32 to via-point planning, and any other value opens nothing. In every case results are
		// released with ResultContainer.destroy(16) and this screen finishes.
		switch (ResultContainer.search_from_where) {
		    case 1:
		    {// 如果来源于地图，返回地图界面
		        Intent intentMap = new Intent();
		        intentMap.setClass(SearchKeywordActivity.this, MMapActivity.class);
		        startActivity(intentMap);	
			}
		    break;
		    case 15:
		    {// 如果来源于功能选项卡，返回功能选项卡
		        Intent intentFunction = new Intent();
		        intentFunction.setClass(SearchKeywordActivity.this, FunctionActivity.class);
		        startActivity(intentFunction);
			}
		    break;
		    case 32:
		    {
		    	Intent inSearch = new Intent();
				inSearch.setClass(SearchKeywordActivity.this, ViaPointPlanActivity.class);
				startActivity(inSearch);
				// For source 32, the via-point type is reset to -1 unless a via point has been
				// confirmed.
				finish();
				if(!ViaPointPlanActivity.Via_Point_Ok){
					ViaPointPlanActivity.Via_Point_Type=-1;
				}
		    }
			break;
		    default:
		    {
			}
		    break;
	    }	            
		ResultContainer.destroy(16);
		finish();
	}
    /**
     * 重载物理按键响应事件，监听系统返回键
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here and routed through backActivity; other keys keep the
		// default behaviour.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backActivity();
		}else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
    
    private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 调用搜索成功
			case 0: {
				// With full functions, the missing local result leads to a dialog whose OK button
				// starts the network search; otherwise only a toast is shown.
				if(ResultContainer.search_result_vPois == null){
					if(ResultContainer.bFullFunction){
						showAlert(getString(R.string.toast_text_noresult_network));
					}else {
						Toast.makeText(SearchKeywordActivity.this,
								getString(R.string.toast_text_noresult),
								2000).show();
					}
				}else{
					Intent intentSearchResult = new Intent();
					intentSearchResult.setClass(SearchKeywordActivity.this, SearchResultActivity.class);
					intentSearchResult.putExtra("FROM_WHERE", 5);
					startActivity(intentSearchResult);
					finish();
				}
			}
				break;
				// Reports the network search: opens the network result screen when the POI list is
				// non-null, otherwise shows the same no-result toast as the local path.
				case 1 :{
					if(ResultContainer.search_result_vPois_byNet == null){
						Toast.makeText(SearchKeywordActivity.this,
								getString(R.string.toast_text_noresult),
								2000).show();
					}else{
						Intent intentSearchResult = new Intent();
						intentSearchResult.setClass(SearchKeywordActivity.this, SearchResultNetActivity.class);
						intentSearchResult.putExtra("FROM_WHERE", 5);
						startActivity(intentSearchResult);
						finish();
					}
				}
				break;
				// 连接错误
				case 2:{
					// Network request returned no data.
					Toast.makeText(SearchKeywordActivity.this,
							getString(R.string.dialog_message79),
							2000).show();
				}
				break;
				default:
					
			}
		}
	};
	
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    	// Position indexes the same array the adapter was built from, so the chosen entry is
    	// copied into the box and searched as if the search button had been tapped.
    	et_search_keyword_text.setText(hisKkeyword[position]);
    	//点击响应后，点击搜索按钮事件响应
    	onClick(btn_search_keyword);
    }
    
    /**
	 * 显示操作列表
	 * 
	 * @param operates
	 *            操作项
	 * @param title
	 *            弹出框名称
	 */
	private void showAlert(final String[] operates, String title) {
		// Shows the labels in a list dialog; a tap dismisses it and dispatches on the label text,
		// using the same bFullFunction flag that chose the array in onClick.
		ListView view = (ListView) LayoutInflater.from(this).inflate(
				R.layout.layout_useful_list, null);
		ArrayAdapter<CharSequence> adapter1 = new ArrayAdapter<CharSequence>(
				this, R.layout.useful_list_item, operates);
		view.setAdapter(adapter1);
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Dismissed first so the dialog does not stay open behind the next screen.
				alertDialog.dismiss();
				// 判断是否为完整功能版本
				if (!ResultContainer.bFullFunction) {
					doActionNoChina(operates, operates[arg2]);
				} else {
					doAction(operates, operates[arg2]);
				}
			}
		});
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setInverseBackgroundForced(true);
		dialog.setTitle(title);
		dialog.setView(view);
		alertDialog = dialog.show();
		// 设置音量键控制多媒体音量
		alertDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	private void doAction(final String[] operates, String action){
		// Matches by label text, so the first equal entry wins; the history and favourites screens
		// also get a CURRENT_ITEM of 21 or 28, and the last entry only closes the dialog.
		if (action.equals(operates[0])) {
    		// 历史目的地
    		Intent intentUseful = new Intent();
    		intentUseful.setClass(SearchKeywordActivity.this, MyHistoryDestActivity.class);
    		intentUseful.putExtra("FROM_WHERE", 5);
    		intentUseful.putExtra("CURRENT_ITEM", 21);
    		startActivity(intentUseful);
    		finish();
    	}else if (action.equals(operates[1])) {
    		// 我的收藏
    		Intent intentUseful = new Intent();
    		intentUseful.setClass(SearchKeywordActivity.this, MyFavoriteActivity.class);
    		intentUseful.putExtra("FROM_WHERE", 5);
    		intentUseful.putExtra("CURRENT_ITEM", 28);
    		startActivity(intentUseful);
    		finish();
    	} else if (action.equals(operates[2])) {
    		//定位信息查询
        	Intent intentLocMessage = new Intent();
        	intentLocMessage.setClass(SearchKeywordActivity.this, LocMessageActivity.class);
        	intentLocMessage.putExtra("FROM_WHERE", 5);
        	startActivity(intentLocMessage);
        	finish();    	
		} else if (action.equals(operates[3])) {
			// 定位图片
			Intent intentLocationPhoto = new Intent();
			intentLocationPhoto.setClass(SearchKeywordActivity.this, LocationPhotoActivity.class);
			intentLocationPhoto.putExtra("FROM_WHERE", 5);
			startActivity(intentLocationPhoto);
			finish();
		} else if (action.equals(operates[4])) {
			// 取消
		} 
	}
	
	private void doActionNoChina(final String[] operates, String action){
		// Same as doAction for the first two entries; index 2 is the cancel label and does
		// nothing.
		if (action.equals(operates[0])) {
    		// 历史目的地
    		Intent intentUseful = new Intent();
    		intentUseful.setClass(SearchKeywordActivity.this, MyHistoryDestActivity.class);
    		intentUseful.putExtra("FROM_WHERE", 5);
    		intentUseful.putExtra("CURRENT_ITEM", 21);
    		startActivity(intentUseful);
    		finish();
    	}else if (action.equals(operates[1])) {
    		// 我的收藏
    		Intent intentUseful = new Intent();
    		intentUseful.setClass(SearchKeywordActivity.this, MyFavoriteActivity.class);
    		intentUseful.putExtra("FROM_WHERE", 5);
    		intentUseful.putExtra("CURRENT_ITEM", 28);
    		startActivity(intentUseful);
    		finish();
    	} else if (action.equals(operates[2])) {
			// 取消
    	}
	}

    @Override
    protected Dialog onCreateDialog(int id) {
        // Id 5 is the local search progress dialog, whose back and search keys are consumed so it
        // stays open until the worker thread dismisses it. Id 21 is the network dialog, where back
        // cancels the request.
        switch (id) {
        	case 5 :{
        		ProgressDialog msgText = new ProgressDialog(this);
        		msgText.setMessage(getString(R.string.dialog_message2));
        		msgText.setIndeterminate(true);
        		msgText.setCancelable(true);
        		msgText.setOnKeyListener(new DialogInterface.OnKeyListener(){
        			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent evnet) {
        				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
        					return true;
        				} else if (keyCode == KeyEvent.KEYCODE_BACK) {
        					// 消耗此事件并返回true
        					return true;
        				}
        				return false;
        			}
        		});
        		return msgText;
        	}
        	case 21:{
				dialog = new ProgressDialog(this);
				dialog.setMessage(getString(R.string.dialog_message24));
				dialog.setIndeterminate(true);
				dialog.setCancelable(true);
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){  
					@Override
					public boolean onKey(DialogInterface arg0, int keyCode,
							KeyEvent evnet) {
	        				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
	        					return true;
	        				} else if (keyCode == KeyEvent.KEYCODE_BACK) {
	        					// Returning false after cancelling lets the cancelable dialog
	        					// process the back key itself.
	        					http.cancel(true);	
	        				}
	        				return false;
                	}  
            	});  
				return dialog;
			}
			default:
        		return super.onCreateDialog(id);
        }
    }

	
	/**
	 * Confirmation shown before a network search; OK clears alertNet so startSearch skips this
	 * prompt next time, while Cancel does nothing.
	 */
	private void showAlert(String string){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(string);
		alert.setPositiveButton(getString(R.string.button_text_ok), new AlertDialog.OnClickListener(){  
		    public void onClick(DialogInterface dialog, int whichButton) {
		    	ResultContainer.alertNet = false;
		    	searchNet();
		    }  
		});  
		alert.setNegativeButton(getString(R.string.button_text_cancle), null);
		alert.show();		
	}
	
	/**
	 * 横竖屏切换事件
	 */
    public void setViewOrientation(){	
        //获取界面约束布局器
    	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)btn_search_keyword_city.getLayoutParams();//按钮
    	// Called from onResume: in the vertical mode the inner layout fills the width, otherwise
    	// it wraps its content beside the city button, which fills the width in both modes.
    	LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams)ll_search_keyword2.getLayoutParams();//布局
    	//同步当前视图状态，并做相应变化
		if(ResultContainer.searchKey_isVertical){
			ll_search_keyword.setOrientation(LinearLayout.VERTICAL);
			params.width = LayoutParams.FILL_PARENT;
			params2.width = LayoutParams.FILL_PARENT;
		}else{
			ll_search_keyword.setOrientation(LinearLayout.HORIZONTAL);
			params.width = LayoutParams.FILL_PARENT;
			params2.width = LayoutParams.WRAP_CONTENT;
		}
	}
    
	/**
	 * 移动地图视图视线中心点
	 */
	private void setCityCenter(int CityId){
		Point pt = MapbarJNI.getInstance(this).getCityCenterPointById(CityId);
		// A null point or a zero coordinate leaves the map untouched; otherwise the centre is
		// stored, the map lock is released and the cursor is moved there.
		if(pt!=null&&pt.x!=0&&pt.y!=0){
			ResultContainer.ctrPoint = pt;
			ResultContainer.bLockMap = false;
			MapbarJNI.getInstance(this).setCenterToCursor(pt.x, pt.y);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		DebugManager.println(TAG,"====================onStart");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		DebugManager.println(TAG,"====================onStop");
	}
	@Override
	public void onResume() {
		super.onResume();
		DebugManager.println(TAG,"====================onResume");
		// Layout is reapplied each time the screen returns to the foreground, following
		// ResultContainer.searchKey_isVertical.
		setViewOrientation();
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		DebugManager.println(TAG,"====================onReStart");
	}
	@Override
	public void onPause() {
		super.onPause();
		DebugManager.println(TAG,"====================onPause");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugManager.println(TAG,"====================onDestroy");
	}
	
	/**
	 * 输入文本变化监听
	 */
	private TextWatcher tw = new TextWatcher(){
		@Override
		public void afterTextChanged(Editable s) {	
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void onTextChanged( CharSequence s, int start, int before, int count) {
			// The search button stays disabled while the box is empty or holds the default keyword
			// hint text.
			String txt = s.toString();
			String strDefaultKey = getString(R.string.default_text_keyword_search);
			if(txt == null || "".equals(txt) || strDefaultKey.equals(txt)){
				btn_search_keyword.setEnabled(false);
			}else{
				btn_search_keyword.setEnabled(true);
			}
		}
    };
}
