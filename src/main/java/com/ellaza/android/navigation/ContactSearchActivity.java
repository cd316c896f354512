/*
 * Lets the user pick phone contacts by keyword and hands the picks back to whichever screen opened
 * it. The whole contact list is read once from the contacts provider into contactsAll. Every
 * keystroke or delete-button press refilters it into contacts, which the adapter draws with one
 * checkbox per row. The list runs in multiple-choice mode, and the menu's select item gathers the
 * checked rows. backActivity then routes them by from_where, either into ResultContainer fields or
 * as a comma-joined number string in an Intent extra.
 */
package com.ellaza.android.navigation;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.navi.activity.MSubActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: ContactSearchActivity
 * @Description: 按名称搜索联系人TAB
 */
public class ContactSearchActivity extends MSubActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	// 内容
	private ListView lv_contactor_list;
	// 关键字输入框
	private EditText et_contact_list_input;
	// 删除按键
	private ImageButton btn_contact_list_backsingle;
	// 联系人数据
	private List<String[]> contacts;
	// 全部联系人
	private List<String[]> contactsAll;
	// 搜索关键字框数据改变
	private TextWatcher tw = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		/**
		 * 搜索关键字框字符数据改变，则更新列表
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Fires on every edit, including the programmatic setText in onClick, so the shown
			// list follows the box's current text.
			updateList(s.toString());
		}

	};
	// 来自哪里
	private int from_where = -1;
	// 字段
	private String projection[] = {
			// Android.provider a.k.a. the contact provider
			android.provider.Contacts.Phones._ID, // this is the row id, useful
													// for joins. not shown in
													// GUI
			android.provider.Contacts.Phones.NAME, // this is the name
			android.provider.Contacts.Phones.NUMBER, };

	/**
	 * @Title: onCreate 
	 * @Description: 用于第一次创建的时候调用
	 * @param savedInstanceState 接收一个包含此前UI状态的bundle对象作为参数
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layer_contact_list);

		// 接收活动
		getFromWhere();

		// 联系人列表
		lv_contactor_list = (ListView) findViewById(R.id.lv_contactor_list);
		// 关键字输入框
		et_contact_list_input = (EditText) findViewById(R.id.et_contact_list_input);
		// 删除按键
		btn_contact_list_backsingle = (ImageButton) findViewById(R.id.btn_contact_list_backsingle);
		// 搜索关键字框数据改变
		et_contact_list_input.addTextChangedListener(tw);
		// 设置List是否需要获取焦点
		lv_contactor_list.setItemsCanFocus(false);
		// 列表多选
		lv_contactor_list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// Row taps toggle the checks through CHOICE_MODE_MULTIPLE; the listener itself does
		// nothing, and the checked positions are read later in onOptionsItemSelected.
		lv_contactor_list.setOnItemClickListener(this);
		// 监听按键
		btn_contact_list_backsingle.setOnClickListener(this);
		// 加载数据
		updateList(et_contact_list_input.getText().toString());
	}

	/**
	 * @Title: getFromWhere 
	 * @Description: 接收活动
	 */

	private void getFromWhere() {
		Intent tmpIntent = getIntent();
		if (tmpIntent != null) {
			Bundle tmpBundle = tmpIntent.getExtras();
			if (tmpBundle != null) {
				// Bundle.getInt returns 0 for a missing key, so 0 is treated as absent and
				// from_where keeps -1, which matches no case in backActivity.
				int tmpInt = tmpBundle.getInt("FROM_WHERE");
				if (tmpInt != 0) {
					from_where = tmpInt;
				}
			}
		}
	}

	/**
	 * @Title: updateList 
	 * @Description: 更新针对keywords的联系人信息
	 * @param keywords 搜索关键字
	 */

	private void updateList(String keywords) {
		// 如果还是没有加载过，则加载所有联系人数据
		if (contactsAll == null) {
			// contactsAll is created before the query, so even a failed or empty load leaves it
			// non-null and the provider is queried at most once per activity instance.
			contactsAll = new ArrayList<String[]>();
			// 获取所有联系人姓名和电话数据
			selectFromContacts();
		}
		// 重新建立当前显示联系人信息
		contacts = new ArrayList<String[]>();
		// 根据关键字过滤
		if (contactsAll != null && !contactsAll.isEmpty()) {
			for (String[] strings : contactsAll) {
				// Only two-element rows with a non-null name and number take part; the cursor can
				// hand back null strings, and such rows are dropped from every filter result.
				if (strings != null && strings.length == 2 && strings[0] != null
						&& strings[1] != null) {
					// Case-sensitive substring match on the name or the number. An empty keyword
					// matches every row because indexOf of an empty string returns 0. For keyword
					// "13", the row {"Li", "13800"} is kept through its number.
					if (strings[0].indexOf(keywords) != -1
							|| strings[1].indexOf(keywords) != -1) {
						contacts.add(strings);
					}
				}
			}
		}
		// 显示
		if (!contacts.isEmpty()) {
			// A new adapter is built on each refilter, and it reads the contacts field directly,
			// so contacts must not be replaced without setting a new adapter.
			lv_contactor_list.setAdapter(new MyListAdapter(this));
		} else {
			// With no matches the list is cleared and a toast is shown; this also happens on the
			// first load when the provider returned no rows.
			lv_contactor_list.setAdapter(null);
			Toast toast01 = Toast.makeText(this,
					getString(R.string.toast_text_nocontact),
					2000);
			toast01.show();
		}
	}

	/**
	 * @Title: selectFromContacts 
	 * @Description: 获取所有联系人姓名和电话数据
	 */

	private void selectFromContacts() {
		Cursor people=null;
		try{
		// Which query runs depends on whether ResultContainer holds the newer contact URIs; both
		// paths fill contactsAll with {name, number} pairs.
		if (ResultContainer.CONTENT_URI != null
				&& ResultContainer.P_CONTENT_URI != null) {
			// 获取联系人姓名和电话,API2.0以上
			people = getContentResolver().query(
					ResultContainer.P_CONTENT_URI,
					null,
					null,
					null,
					ResultContainer.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
			// getCount() > 0 guards moveToFirst, so the do-while never reads from an empty cursor.
			if (people != null && people.getCount() > 0) {
				// 循环取出联系人姓名
				people.moveToFirst();
				String name, number;
				do {
					name = people.getString(people
							.getColumnIndex(ResultContainer.DISPLAY_NAME));
					number = people.getString(people
							.getColumnIndex(ResultContainer.NUMBER));
					// 添加至查询结果
					contactsAll.add(new String[] { name, number });
				} while (people.moveToNext());
			}
		} else {
			// 获取联系人姓名和电话
			people = getContentResolver().query(
					android.provider.Contacts.Phones.CONTENT_URI, projection,
					null, null,
					android.provider.Contacts.PeopleColumns.NAME);
			// Only this branch registers the cursor with the activity; the finally block
			// unregisters and closes whichever cursor was opened.
			startManagingCursor(people);
			if (people != null && people.getCount() > 0) {
				// 循环取出联系人姓名
				people.moveToFirst();
				String name, number;
				do {
					name = people.getString(people
							.getColumnIndex(android.provider.Contacts.PeopleColumns.NAME));
					number = people.getString(people
							.getColumnIndex(android.provider.Contacts.PhonesColumns.NUMBER));
					contactsAll.add(new String[] { name, number });
				} while (people.moveToNext());
			}
		}
		}catch(Exception e){
			// A failure partway through keeps the rows already added and drops the rest; finally
			// still closes the cursor.
			return;
		}finally{
			if(people!=null){
				stopManagingCursor(people);
				people.close();
			}
			
		}
	}

	/**
	 * @ClassName: MyListAdapter
	 * @Description: 定制联系人列表显示
	 */
	private class MyListAdapter extends BaseAdapter {
		Context mContext = null;

		/**
		 * @Title: MyListAdapter 
		 * @Description: 构造函数
		 * @param _context 设置mContext
		 */

		public MyListAdapter(Context _context) {
			mContext = _context;
		}

		@Override
		public int getCount() {
			// Size follows the current filtered contacts list, not contactsAll.
			return contacts.size();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public Object getItem(int position) {
			// The row position serves as both item and id; callers map it back through
			// contacts.get(position).
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on each call and convertView is ignored, so no state from a
			// recycled row carries over.
			LayoutInflater _LayoutInflater = LayoutInflater.from(mContext);
			// 加载列表定制项目
			View view = _LayoutInflater.inflate(
					R.layout.qw_locsms_item_check, parent, false);
			// 选择框
			CheckBox checkbox = (CheckBox) view.findViewById(R.id.Text1);
			// The checkbox mirrors the ListView's own checked state for this position, which is
			// the state onOptionsItemSelected reads.
			checkbox.setChecked(lv_contactor_list.isItemChecked(position));
			// 名称
			TextView tv_name = (TextView) view.findViewById(R.id.locMeg_name);
			// 电话
			TextView tv_time = (TextView) view.findViewById(R.id.locMeg_time);

			// 当前获取出来的联系人
			String[] contact = contacts.get(position);
			String name;
			if (contact == null) {
				view = null;
			} else {
				// A missing or empty name falls back to a localized placeholder string; the number
				// is shown as stored.
				if (contact[0] == null || contact[0].length() == 0) {
					name = getString(R.string.view_text_stranger);
				} else {
					name = contact[0];
				}
				// 设置颜色
				int highlightColor = mContext.getResources().getColor(R.color.hightlight);
				tv_name.setTextColor(highlightColor);
				tv_name.setText(name);
				// 此处显示电话号码
				tv_time.setTextColor(highlightColor);
				tv_time.setText(contact[1]);
				// 隐藏状态图片
				ImageView iv = (ImageView) view.findViewById(R.id.locMeg_statu);
				iv.setVisibility(View.GONE);
			}
			return view;
		}
	}

	/**
	 * @Title: onKeyDown 
	 * @Description: 按键返回和退出选择
	 * @param keyCode 被按下键的键盘码
	 * @param event 与KeyDown事件相关的KeyEvent对象
	 */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// 按下“返回”键后不带选择结果返回
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back passes null, so every case skips adding selections. When from_where matches no
			// case, the key is still consumed and the screen stays open.
			backActivity(null);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * @Title: backActivity 
	 * @Description: 根据活动情形，返回到原来的活动
	 * @param selectedContacts 当前选择的联系人信息
	 */

	private void backActivity(List<String[]> selectedContacts) {
		// 根据来源返回
		switch (from_where) {
		// Appends the chosen rows to the shared ResultContainer.detail_edit_phone list, creating
		// it on first use, then opens DetailEditActivity and closes this screen.
		case 76:
			// 将选择的联系人加入电话列表
			if (selectedContacts != null) {
				if (ResultContainer.detail_edit_phone == null) {
					ResultContainer.detail_edit_phone = new ArrayList<String[]>();
				}
				ResultContainer.detail_edit_phone
						.addAll(selectedContacts);
			}
			// 返回
			Intent intentET010 = new Intent();
			intentET010.setClass(this, DetailEditActivity.class);
			startActivity(intentET010);
			finish();
			break;
		// Same merge as case 76, plus the detail_edit_option_selected flag; DetailEditExActivity
		// is opened with CURRENT_ITEM 53.
		case 98:
			// 将选择的联系人加入电话列表
			if (selectedContacts != null) {
				if (ResultContainer.detail_edit_phone == null) {
					ResultContainer.detail_edit_phone = new ArrayList<String[]>();
				}
				ResultContainer.detail_edit_phone
						.addAll(selectedContacts);
			}
			// 标记已完成选择
			ResultContainer.detail_edit_option_selected = true;
			// 返回
			Intent intentET020 = new Intent();
			intentET020.setClass(this, DetailEditExActivity.class);
			intentET020.putExtra("CURRENT_ITEM", 53);
			startActivity(intentET020);
			finish();
			break;
		// The joined numbers are attached as ACTIVITY_RETURN_VALUE to the Intent held in
		// ResultContainer.dynamic_data, and ResultContainer.startTargetActivity then launches the
		// next screen.
		case 85:
			// 返回
			StringBuffer sb = new StringBuffer();
			// 将所选电话号码以逗号连接
			if (selectedContacts != null) {
				for (String[] strings : selectedContacts) {
					// Each number is followed by a comma, so "111" and "222" become "111,222,"
					// with a trailing comma; on back the value is an empty string.
					sb.append(strings[1]).append(",");
				}
			}
			// 获取源Intent
			Intent intent38 = ResultContainer.dynamic_data.getIntent();
			// 添加内容
			intent38.putExtra("ACTIVITY_RETURN_VALUE",
					sb.toString());
			// 启动目标活动
			ResultContainer.startTargetActivity(ContactSearchActivity.this);
			// 退出
			finish();
			break;
		case 24:
			// 返回发送短信页，所选号码以逗号连接放入CONTACTS_SELECTED
			Intent intentSms = new Intent();
			intentSms.setClass(this, SendSMSActivity.class);
			intentSms.putExtra("FROM_WHERE", 24);
			if (selectedContacts != null) {
				StringBuffer nums = new StringBuffer();
				for (String[] strings : selectedContacts) {
					// A comma goes only before the second and later numbers, so "111" and "222"
					// become "111,222"; on back no CONTACTS_SELECTED extra is set.
					nums.append(nums.length() > 0 ? "," : "").append(strings[1]);
				}
				intentSms.putExtra("CONTACTS_SELECTED", nums.toString());
			}
			startActivity(intentSms);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * @Title: onCreateOptionsMenu 
	 * @Description: 创建Menu
	 * @param menu 将要创建的Menu
	 */

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean flag = super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.contactor_list_menu, menu);
		return flag;
	}

	/**
	 * @Title: onOptionsItemSelected 
	 * @Description: 点击Menu反应
	 * @param item 选择属性
	 */

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The superclass result is what this method returns, whichever case runs.
		boolean flag = super.onOptionsItemSelected(item);
		int id = item.getItemId();
		switch (id) {
		case R.id.contactor_list_menu_select:
			// 联系人
			List<String[]> selectedContacts = new ArrayList<String[]>();
			if (contacts != null) {
				for (int i = 0; i < contacts.size(); i++) {
					// Positions index the filtered contacts list, because the adapter's rows come
					// from it.
					if (lv_contactor_list.isItemChecked(i)) {
						selectedContacts.add(contacts.get(i));
					}
				}
			}
			// 如有选择则返回
			if (selectedContacts != null && selectedContacts.size() > 0) {
				// Only a non-empty selection leaves the screen; otherwise a toast asks the user to
				// pick a contact.
				backActivity(selectedContacts);
			} else {
				Toast toast = Toast
						.makeText(
								ContactSearchActivity.this,
								ContactSearchActivity.this
										.getString(R.string.toast_text_selectcontact),
								2000);
				toast.show();
			}
			break;
		default:
			break;
		}
		return flag;
	}

	/**
	 * @Title: onItemClick 
	 * @Description: 联系人列表项点击，不做处理
	 * @param adapter 响应事件发生的窗口
	 * @param view 界面中控件的引用
	 * @param currentPosition 在数据位置中的索引
	 * @param id 选中行的项目编号
	 */

	@Override
	public void onItemClick(AdapterView<?> adapter, View view,
			int currentPosition, long id) {

	}

	/**
	 * @Title: onClick 
	 * @Description: 删除联系人筛选信息
	 * @param view 点击的view
	 */

	@Override
	public void onClick(View view) {
		// 删除联系人过滤信息，更新列表
		String ky = et_contact_list_input.getText().toString();
		// 有关键字信息
		if (!"".equals(ky)) {
			int kyLength = ky.length();
			if (kyLength == 0) {
				return;
			}
			// Removes one trailing character and puts the cursor at the end. setText already fires
			// the watcher, so the list is refiltered there and again by the explicit call below.
			ky = ky.substring(0, kyLength - 1);
			et_contact_list_input.setText(ky);
			et_contact_list_input.setSelection(ky.length());
			updateList(ky);
		}
	}

}
