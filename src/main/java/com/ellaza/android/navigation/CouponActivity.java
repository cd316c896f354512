/*
 * Drives a four-level coupon browser whose current level lives in the shared
 * ResultContainer.requestType: 0 lists cities, 1 lists coupon types for the chosen city, 2 lists
 * coupons for that city and type, and 3 opens one coupon's detail. Each resume or row click goes
 * through loadData and startLoadData. These either redisplay lists already cached in
 * ResultContainer or build a request URL and fetch it with NaviHttpHandler. The response listener
 * parses the reply into ResultContainer and posts a message to mHandler, which then calls setList
 * or showDetail. Row clicks move one level down, and the back key moves one level up or leaves the
 * screen.
 */
package com.ellaza.android.navigation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.ellaza.android.POIObject;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.navigation.datamodel.DataAnalysis;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.NaviHttpHandler;

/**
 * @ClassName: CouponActivity
 * @Description: 电子凭条界面
 */
public class CouponActivity extends MSubActivity implements
		AdapterView.OnItemClickListener {
	// 输出时用的标签
	private static final String TAG = "CouponCityActivity";

	// List列表组件
	private ListView lv_coupon_list;
	// 初始选定城市编号
	private static int citySelected = -1;
	// List列表当前选定项目的编号
	private static int currentPosition = -1;

	// 列表无数据时的提示
	private String strNoResult = "";

	MenuInflater mMenuInflater = null;

	Menu mMenu = null;

	/**
	 * 异步处理消息句柄
	 */
	private Handler mHandler = new Handler() {
		/**
		 * @Title: handleMessage 
		 * @Description: 异步处理信息
		 * @param msg 异步信息
		 */

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// arg2 carries the listener's postResult: 1 for a usable response, 0 for no response
			// or a failed parse.
			int postResult = msg.arg2;
			// A failed or empty result only adds a toast; the list is still refreshed below unless
			// this is the detail level.
			if (postResult == 0) {
				// 各种搜索结果为空的提示
				Toast toast = Toast.makeText(CouponActivity.this, strNoResult,
						2000);
				toast.show();
			}
			// At the detail level only a success opens DetailActivity; on failure the current
			// screen is left unchanged.
			if (ResultContainer.requestType == 3) {
				if (postResult == 1) {
					showDetail();
				}
			} else {
				// setList copes with null data by clearing the adapter, so it runs whether or not
				// the request succeeded.
				setList();
			}
		}
	};

	/**
	 * @Title: onCreate 
	 * @Description: 初期化
	 * @param icicle Bundle对象
	 */

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		DebugManager.println(TAG, "====================onCreate");
		// 初期化标题栏的文字
		this.getWindow().setTitle(
				getText(R.string.coupon_title));
		// 设置内容
		this.setContentView(R.layout.layer_function);

		lv_coupon_list = (ListView) findViewById(R.id.lv_function_list);
		lv_coupon_list.setOnItemClickListener(this);

		// 列表无数据时的提示
		strNoResult = getString(R.string.toast_text_noresult);
	}

	/**
	 * @Title: loadData 
	 * @Description: 装载数据
	 */

	private void loadData() {
		// 网络不可用时提示用户
		if (Configs.SETTINGS_NET == 0
				&& ResultContainer.alertNet) {
			// Shown when the net setting is 0 and the alert has not yet been accepted with OK;
			// loading waits for the user's answer.
			showAlert(getString(R.string.dialog_message38));

		} else {
			startLoadData();
		}

	}

	/**
	 * @Title: showAlert 
	 * @Description: 提示无网络
	 * @param word 提示信息
	 */

	private void showAlert(String word) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(word);
		builder.setPositiveButton(getString(R.string.button_text_ok),
				new DialogInterface.OnClickListener() {
					/**
					 * @Title: onClick 
					 * @Description: 点击相应回应
					 * @param dialog 弹出的dialog
					 * @param whichButton 点击的位置
					 */

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

						// 不再提示用户网络不可用
						ResultContainer.alertNet = false;

						// 开始装载数据
						startLoadData();
					}
				});

		// Cancel has no listener, so the dialog closes and nothing is loaded.
		builder.setNegativeButton(getString(R.string.button_text_disclaimer_cancle),null);
		builder.show();
	}

	/**
	 * @Title: startLoadData 
	 * @Description: 开始在线访问数据
	 */

	private void startLoadData() {
		// temp stays empty when the needed data is already cached; the length check at the end
		// chooses between fetching and redisplaying.
		StringBuffer temp = new StringBuffer();
		// 请求电子凭条城市声明时
		if (ResultContainer.requestType == 0) {
			// 本地不存在请求电子凭条城市声明时
			if (ResultContainer.couponCityList == null
					|| ResultContainer.couponCityList.length == 0) {
				// The city request is built only while no cities are cached.
				temp.append("http://api.navi.example/").append(
						"search/?gb=02&").append(
						"&ch=utf-8&pn=1&rn=300&tp=11_7&st=pro");
			}
		} else if (ResultContainer.requestType == 1) {
			// 本地不存在电子凭条类型
			if (ResultContainer.couponTypeList == null
					|| ResultContainer.couponTypeList.length == 0) {
				// 提示
				Toast.makeText(this, getString(R.string.toast_text_coupon_notype),
						3000).show();
				// Level 1 has no request of its own. With no types the level steps back to 0 and
				// returns before setList, so the city list stays on screen.
				ResultContainer.requestType--;
				return;
			}
		} else if (ResultContainer.requestType == 2) {
			// 本地不存在请求电子凭条列表情报时
			if (ResultContainer.couponList == null
					|| ResultContainer.couponList.size() == 0) {
				// The query takes the city name at index citySelected and the type at
				// currentPosition, which here is the type row clicked at level 1; DataAnalysis
				// UTF-8 encodes both.
				temp.append("http://api.navi.example/").append(
						"search/?gb=02&").append(
						"&ch=utf-8&pn=1&rn=100&tp=1_7&ct=").append(
								DataAnalysis
										.encodeUTF8(ResultContainer.couponCityList[0][citySelected]))
						.append("&ptp=").append(DataAnalysis.encodeUTF8("&ctp="))
						.append(
								DataAnalysis
										.encodeUTF8(ResultContainer.couponTypeList[currentPosition]));
			}
		} else if (ResultContainer.requestType == 3) {
			// 本地不存在请求电子凭条详细情报时
			POIObject tmpPOIObject = ResultContainer.couponList
					.elementAt(currentPosition);
			// 判断是否已经装载电子凭条详细内容
			String strDescription = tmpPOIObject.couponTitle;
			// A title shorter than three characters is taken to mean the detail has not been
			// fetched; the request carries the coupon's getLink() value and mobileOperatorID.
			if (strDescription == null || strDescription.length() < 3) {
				temp.append("http://api.navi.example/").append(
						"search/?gb=02&").append("&ch=utf-8&tp=3_7&q=")
						.append(tmpPOIObject.getLink())
						.append("&sp=")
						.append(ResultContainer.mobileOperatorID);
			} else {
				ResultContainer.mPOIObject = ResultContainer.couponList
						.elementAt(currentPosition);
				// A cached detail opens DetailActivity directly, with no request.
				showDetail();
			}
		}

		// Every built URL is far longer than ten characters, so a shorter temp means there is
		// nothing to fetch and cached data is shown. After the cached detail path temp is also
		// empty; setList matches no branch at level 3 and sets a null adapter.
		if (temp.length() < 10) {
			setList();
		} else {
			getData(temp.toString());
		}

	}

	/**
	 * @Title: getData 
	 * @Description: 获取数据
	 * @param dataURL 获取数据网址
	 */

	private void getData(String dataURL) {
		// Dialog 5 is the progress dialog from onCreateDialog; the response listener dismisses it
		// before posting the result.
		showDialog(5);
		// 对象变量
		NaviHttpHandler naviHttpHandler = new NaviHttpHandler(this);
		naviHttpHandler.setRequest(dataURL,
				HttpHandler.HttpRequestType.POST);
		naviHttpHandler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			/**
			 * @Title: onResponse 
			 * @Description: 异步请求变动
			 * @param state 请求状态标志
			 * @param statusLine 请求连接状态
			 * @param responseData 请求响应数据
			 */

			@Override
			public void onResponse(int state, String statusLine,
					byte[] responseData) {
				// Starts as success, and only a null response, a null city parse or a null detail
				// parse turn it to 0. A level-2 parse is stored as is, and setList handles a null
				// list.
				int postResult = 1;
				if (responseData != null) {
					// 请求类型为请求电子凭条城市声明时
					if (ResultContainer.requestType == 0) {
						ResultContainer.couponCityList = null;
						ResultContainer.couponCityList = DataAnalysis
								.getREQ_COUPON_CITY(responseData);
						if (ResultContainer.couponCityList == null) {
							postResult = 0;
						}
					} else if (ResultContainer.requestType == 2) {
						// 请求类型为请求电子凭条列表情报时
						ResultContainer.couponList = DataAnalysis
								.getREQ_POI_SIMPLE(responseData);
					} else if (ResultContainer.requestType == 3) {
						// 请求类型为请求电子凭条详细情报时
						POIObject tmpObject = DataAnalysis
								.getREQ_COUPON_DETAIL(responseData);
						if (tmpObject == null) {
							postResult = 0;
						} else {
							ResultContainer.mPOIObject = tmpObject;
							// The fetched detail replaces the summary entry in couponList, so the
							// next visit finds a title and skips the request.
							ResultContainer.couponList.setElementAt(tmpObject,
									currentPosition);
						}
					}
				} else {
					postResult = 0;
				}

				// 关闭对话框
				Message msg = mHandler.obtainMessage();
				msg.arg2 = postResult;
				CouponActivity.this.dismissDialog(5);
				// The result is handed to mHandler, so the list and screen changes run in
				// handleMessage on the looper the Handler was bound to when the activity was
				// built.
				mHandler.sendMessage(msg);
			}
		});
		naviHttpHandler.execute(dataURL);
	}

	/**
	 * @Title: showDetail 
	 * @Description: 显示电子凭条详细信息
	 */

	private void showDetail() {
		// 从电子凭条列表中转入
		ResultContainer.mPOIObject = ResultContainer.couponList
				.elementAt(currentPosition);
		// 查看地点详细信息。
		Intent intentDetail = new Intent();
		// The detail always comes from couponList at currentPosition and overwrites mPOIObject; 54
		// is passed as FROM_WHERE, and this screen finishes.
		intentDetail.setClass(this, DetailActivity.class);
		// 当前页面的说明
		intentDetail.putExtra("FROM_WHERE", 54);
		startActivity(intentDetail);
		finish();
	}

	/**
	 * @Title: setList 
	 * @Description: 将返回或事先保存的结果显示出来
	 */
	private void setList() {
		// 将解析数据结果填入List列表
		ArrayAdapter<CharSequence> templist = null;
		// 决定装载的是哪个列表
		if (ResultContainer.requestType == 0) {
			// 请求类型为请求电子凭条城市声明时
			if (ResultContainer.couponCityList == null) {
				// Each level shows its cached data, or clears the list when that data is null.
				lv_coupon_list.setAdapter(null);
				return;
			}
			// The first city's type string is passed to CouponManagerActivity.initCouponType
			// before the cities are listed.
			CouponManagerActivity.initCouponType(this,
					ResultContainer.couponCityList[1][0]);
			// Row i shows couponCityList[0][i]; couponCityList[1][i] holds that city's
			// comma-separated types, which onItemClick splits.
			templist = new ArrayAdapter<CharSequence>(this,
					R.layout.station_spinner_item,
					ResultContainer.couponCityList[0]);
		} else if (ResultContainer.requestType == 1) {
			// 请求类型为请求电子凭条类型声明时
			if (ResultContainer.couponTypeList == null) {
				lv_coupon_list.setAdapter(null);
				return;
			}
			templist = new ArrayAdapter<CharSequence>(this,
					R.layout.station_spinner_item,
					ResultContainer.couponTypeList);
		} else if (ResultContainer.requestType == 2) {
			// 请求类型为请求电子凭条列表情报时
			if (ResultContainer.couponList == null) {
				lv_coupon_list.setAdapter(null);
				return;
			}
			String[] _tempList = new String[ResultContainer.couponList.size()];
			for (int i = 0; i < ResultContainer.couponList.size(); i++) {
				// Rows are numbered from 1, giving labels like "1.Name", "2.Name".
				_tempList[i] = (i + 1) + "."
						+ ResultContainer.couponList.elementAt(i).getName();
			}
			templist = new ArrayAdapter<CharSequence>(this,
					R.layout.station_spinner_item, _tempList);
		}
		// templist stays null at level 3, which clears the list.
		lv_coupon_list.setAdapter(templist);
	}

	/**
	 * @Title: onStart 
	 * @Description: Activity启动时输出日志
	 */

	@Override
	public void onStart() {
		super.onStart();
		DebugManager.println(TAG, "====================onStart");
	}

	/**
	 * @Title: onStop 
	 * @Description: Activity停止时输出日志
	 */

	@Override
	public void onStop() {
		super.onStop();
		DebugManager.println(TAG, "====================onStop");
	}

	/**
	 * @Title: onResume 
	 * @Description: 复原这个Activity对用户可见，并装载数据
	 */

	@Override
	public void onResume() {
		super.onResume();
		DebugManager.println(TAG, "====================onResume");
		// 装载数据
		loadData();
	}

	/**
	 * @Title: onRestart 
	 * @Description: 重新启动这个Activity时输出日志
	 */

	@Override
	public void onRestart() {
		super.onRestart();
		DebugManager.println(TAG, "====================onReStart");
	}

	/**
	 * @Title: onPause 
	 * @Description: Activity暂停时输出日志
	 */

	@Override
	public void onPause() {
		super.onPause();
		DebugManager.println(TAG, "====================onPause");
	}

	/**
	 * @Title: onDestroy 
	 * @Description: Activity销毁时输出日志
	 */

	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugManager.println(TAG, "====================onDestroy");
	}

	/**
	 * @Title: onItemClick 
	 * @Description: 请求详细地址电子凭条
	 * @param adapter 响应事件发生的窗口
	 * @param view 界面中控件的引用
	 * @param position 选中行号
	 * @param id 选中行的项目编号
	 */

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// 将项目编号存入静态变量
		currentPosition = position;
		// 请求类型为请求电子凭条城市声明时
		if (ResultContainer.requestType == 0) {
			// 将项目编号存入静态变量
			citySelected = position;
			// 获取当前城市电子凭条类型列表
			ResultContainer.couponTypeList = getTypes(ResultContainer.couponCityList[1][citySelected]);
		}

		// 请求类型自增
		if (ResultContainer.requestType < 3) {
			// Each click records currentPosition, and at level 0 also citySelected and that city's
			// types. The level then moves down by one but stops at 3, where a click loads the
			// chosen coupon's detail.
			ResultContainer.requestType++;
		}
		// 装载数据
		loadData();
	}

	/**
	 * @Title: onKeyDown 
	 * @Description: 监听当前用户按下“返回”键
	 * @param keyCode 被按下键的键盘码
	 * @param event 与KeyDown事件相关的KeyEvent对象
	 */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// 按下返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is always consumed and handed to backActivity.
			backActivity();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * @Title: backActivity 
	 * @Description: 返回上级
	 */

	private void backActivity() {
		// 请求类型不为0时返回上一级页面
		if (ResultContainer.requestType > 0) {
			// 清空存储的电子凭条列表内容
			if (ResultContainer.requestType == 2) {
				// Leaving the coupon list drops it, so the next city or type choice triggers a
				// fresh request instead of reusing the old list.
				ResultContainer.couponList = null;
			}
			// Going from 3 back to 2 redisplays the coupon list still cached there, with no
			// request.
			ResultContainer.requestType--;
			loadData();
		} else {
			// 返回上一级页面
			Intent intentFunction = new Intent();
			intentFunction.setClass(this, FunctionActivity.class);
			startActivity(intentFunction);
			// Before leaving, ResultContainer.destroy is called with 54, the same value showDetail
			// sends as FROM_WHERE.
			ResultContainer.destroy(54);
			finish();
		}
	}

	/**
	 * @Title: onCreateDialog 
	 * @Description: 创建Dialog效果
	 * @param id Dialog的ID，这里和Activity通用
	 */

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// 获取数据时的对话框
		case 5:

			// 创建进度条对话框
			final ProgressDialog loadingDialog = new ProgressDialog(this);

			// 标题
			loadingDialog.setTitle(getString(R.string.dialog_title1));
			// 内容
			loadingDialog.setMessage(getString(R.string.dialog_message24));
			// 设定为不确定进度
			loadingDialog.setIndeterminate(true);
			// Although cancelable, the key listener below swallows back and search, so the dialog
			// stays until dismissDialog(5) in the response listener.
			loadingDialog.setCancelable(true);
			// 读取数据时屏蔽搜索键和返回键
			loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				/**
				 * @Title: onKey 
				 * @Description: 屏蔽搜索键和返回键
				 * @param dialog 当前dialog
				 * @param keyCode 被按下键的键盘码
				 * @param event 按键事件
				 */

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					}
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					}
					return false;
				}
			});

			dialog = loadingDialog;
			break;
		case 9:
			// Dialog 9 offers a retry through loadData or, on cancel, the same one-level step back
			// as the back key.
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.dialog_title_warn)
					.setMessage(
							getString(R.string.online_search_fail_and_refresh))
					.setPositiveButton(R.string.cmd_ok,
							new DialogInterface.OnClickListener() {
								/**
								 * @Title: onClick 
								 * @Description: 选定数据，重新获取数据
								 * @param dialog dialog选择切换
								 * @param whichButton 选定事件
								 */

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {

									loadData();
								}
							})
					.setNegativeButton(R.string.cmd_cancel,
							new DialogInterface.OnClickListener() {
								/**
								 * @Title: onClick 
								 * @Description: 不选定数据，直接点击取消
								 * @param dialog dialog选择切换
								 * @param which 点击事件
								 */

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									backActivity();
								}
							}).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * @Title: onCreateOptionsMenu 
	 * @Description: 创建Menu
	 * @param menu 将要创建的Menu
	 */

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean flag = super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.coupon_menu, menu);
		return flag;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// 优惠券设置
		if (item.getItemId() == R.id.coupon_menu_set) {
			// The settings screen opens on top; this activity is not finished.
			startActivity(new Intent(this, CouponManagerActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * @Title: getTypes 
	 * @Description: 服务器端数据转化为当前查询得到的可用的电子凭条种类
	 * @param res 服务器存储的可用的电子凭条种类
	 * @return String[] 查询得到的可用的电子凭条种类
	 */

	private String[] getTypes(String res) {
		// For example, "A,B,C" becomes {"A","B","C"}; res must not be null, and an empty string
		// gives one empty entry.
		String[] sArray = res.split(",");
		return sArray;
	}

}
