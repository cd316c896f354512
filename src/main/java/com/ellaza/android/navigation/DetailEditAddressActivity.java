/*
 * Edit tab for the POI in ResultContainer.detail_edit_poi: it loads the name, address and phone
 * into text fields and writes every edit straight back to that object. The menu runs the pending
 * action: 1 saves the POI as a favourite, 3 encodes it and texts it to the numbers in the
 * recipient field. A send result is received by a broadcast receiver registered for the whole life
 * of the activity. It counts down the messages still pending and returns to the source page once
 * all have reported. The source page comes from ResultContainer.detail_edit_frome_where.
 */
package com.ellaza.android.navigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.navi.activity.MSubActivity;

/**
 * 编辑POI的地址页（DetailEditActivity的第一个Tab）：编辑ResultContainer.detail_edit_poi的
 * 名称、地址、电话；detail_edit_option_selected时执行detail_edit_action：1 收藏，3 发送短信。
 */
public class DetailEditAddressActivity extends MSubActivity implements View.OnClickListener {

	private static final String TAG = "DetailEditAddressActivity";
	private EditText et_editor_name;
	private EditText et_editor_address;
	private EditText et_editor_phone;
	private EditText et_editor_recipient;
	private Menu mMenu;
	/** 填入文字时不回写 */
	private boolean bSetting = false;
	private static final String SENT = "EDITOR_SMS_SENT";
	/** 尚未返回发送结果的短信数，全部返回后回到来源页 */
	private int sending = 0;
	/** 每条短信的发送结果（号码、内容在Intent中）存入发件箱 */
	private BroadcastReceiver sentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			SendSMSActivity.saveMessage(context, intent.getStringExtra("num"), intent.getStringExtra("message"),
					getResultCode() == Activity.RESULT_OK ? 1 : 0, System.currentTimeMillis());
			// The count drops on every reported result, success or failure. When the last one
			// arrives, the page goes back.
			if (--sending == 0) {
				backActivity();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		setContentView(R.layout.layer_detail_address_editor);
		et_editor_name = (EditText) findViewById(R.id.et_editor_name);
		et_editor_address = (EditText) findViewById(R.id.et_editor_address);
		et_editor_phone = (EditText) findViewById(R.id.et_editor_phone);
		et_editor_recipient = (EditText) findViewById(R.id.et_editor_recipient);
		findViewById(R.id.btn_editor_recipient).setOnClickListener(this);
		// 收件人只在发送时显示
		if (ResultContainer.detail_edit_action != 3) {
			findViewById(R.id.ll_editor_sendsms).setVisibility(View.GONE);
		}
		et_editor_name.addTextChangedListener(tw);
		et_editor_address.addTextChangedListener(tw);
		et_editor_phone.addTextChangedListener(tw);
		// Registered in onCreate and unregistered in onDestroy, so results still arrive while the
		// page is paused.
		registerReceiver(sentReceiver, new IntentFilter(SENT));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(sentReceiver);
	}

	private void setInfo() {
		// A missing POI is created from a copy of mPOIObject when one exists, else as an empty
		// POIObject, so the fields and saveInfo always have an object to work on.
		if (ResultContainer.detail_edit_poi == null) {
			// 没有当前POI时（如外部调用直接收藏）新建一个
			ResultContainer.detail_edit_poi = ResultContainer.mPOIObject != null ? POIObject
					.clonePOI(ResultContainer.mPOIObject) : new POIObject();
		}
		POIObject poi = ResultContainer.detail_edit_poi;
		// setText fires the TextWatcher. Without bSetting, setting the name would call saveInfo
		// while the address field is still empty and overwrite the POI's address before it is
		// read.
		bSetting = true;
		et_editor_name.setText(Tools.formatStr(poi.getName()));
		et_editor_address.setText(Tools.formatStr(poi.getAddress()));
		et_editor_phone.setText(poi.getPhone());
		bSetting = false;
		if (ResultContainer.detail_edit_phone != null) {
			StringBuffer sb = new StringBuffer();
			// Element 1 of each picked contact is used as the number. Two contacts give "n1,n2",
			// which performOption splits again.
			for (String[] contact : ResultContainer.detail_edit_phone) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(contact[1]);
			}
			et_editor_recipient.setText(sb.toString());
		}
	}

	private void saveInfo() {
		POIObject poi = ResultContainer.detail_edit_poi;
		if (poi != null && !bSetting) {
			poi.setName(et_editor_name.getText().toString().trim());
			poi.setAddress(et_editor_address.getText().toString().trim());
			poi.setPhone(et_editor_phone.getText().toString().trim());
		}
	}

	/**
	 * 执行保存或发送，完成后返回
	 */
	private void performOption() {
		// The flag is cleared first, so a later onResume doesn't run the same action again.
		ResultContainer.detail_edit_option_selected = false;
		saveInfo();
		POIObject poi = ResultContainer.detail_edit_poi;
		MapbarJNI jni = MapbarJNI.getInstance(this);
		switch (ResultContainer.detail_edit_action) {
		case 1:
			jni.addFavorite(poi.getLon(), poi.getLat(), poi.getNaviLon(), poi.getNaviLat(), poi.getType(),
					poi.getName(), poi.getAddress(), poi.getPhone(), Tools.formatStr(poi.getDetail()));
			Toast.makeText(this, R.string.dialog_message18, Toast.LENGTH_SHORT).show();
			break;
		case 3:
			// Numbers may be split by ASCII commas or semicolons or by full-width commas: "a,b，c"
			// gives three entries, and blank entries are skipped below.
			String[] nums = et_editor_recipient.getText().toString().split("[,;，]");
			for (String num : nums) {
				// Every number is checked before any is sent, so one bad entry stops the whole
				// send.
				if (num.trim().length() > 0 && Utils.availPhoneNum(num) == null) {
					// 与SendSMSActivity相同：号码无效时不发送
					new AlertDialog.Builder(this).setMessage(R.string.loc_message_send_state_noadd)
							.setPositiveButton(R.string.cmd_ok, null).show();
					return;
				}
			}
			StringBuffer info = new StringBuffer();
			// Name, address and phone are joined with backslashes into the text passed to
			// encodeSMSContent.
			info.append(poi.getName()).append("\\").append(poi.getAddress()).append("\\").append(poi.getPhone());
			String message = jni.encodeSMSContent(poi.getLon(), poi.getLat(), poi.getType(), null,
					info.toString(), null, Tools.formatStr(poi.getDetail()));
			for (int i = 0; i < nums.length; i++) {
				String phone = Utils.availPhoneNum(nums[i]);
				if (phone != null) {
					Intent sent = new Intent(SENT).putExtra("num", phone).putExtra("message", message);
					ResultContainer.send(this, phone, message,
							PendingIntent.getBroadcast(this, i, sent, PendingIntent.FLAG_UPDATE_CURRENT));
					sending++;
				}
			}
			if (sending == 0) {
				// 没有收件人：先选择联系人
				Toast.makeText(this, R.string.toast_text_nocontact, Toast.LENGTH_SHORT).show();
			}
			// 发送结果全部返回后回到来源页
			return;
		default:
			return;
		}
		// Only the favourite action reaches here; sending returns early and goes back from the
		// receiver.
		backActivity();
	}

	@Override
	public void onClick(View v) {
		// 联系人选择后回到编辑页：扩充编辑页为98，否则为76
		saveInfo();
		Intent intent = new Intent();
		intent.setClass(this, ContactSearchActivity.class);
		// The source number depends on whether the host activity is DetailEditExActivity, so the
		// contact picker can return to the right editor.
		intent.putExtra("FROM_WHERE", getParent() instanceof DetailEditExActivity ? 98 : 76);
		startActivity(intent);
		finish();
	}

	private void backActivity() {
		// A source other than 1, 70 or 85 starts nothing and leaves the activity open, but the
		// cleanup below still runs.
		switch (ResultContainer.detail_edit_frome_where) {
		case 1:
			Intent intentMMap = new Intent();
			intentMMap.setClass(this, MMapActivity.class);
			startActivity(intentMMap);
			finish();
			break;
		case 70:
			Intent intentDetail = new Intent();
			intentDetail.setClass(this, DetailAddressActivity.class);
			startActivity(intentDetail);
			finish();
			break;
		case 85:
			ResultContainer.startTargetActivity(this);
			finish();
			break;
		}
		ResultContainer.destroy(75);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean handler = super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.detail_edit_menu, menu);
		mMenu = menu;
		setMenu();
		return handler;
	}

	private void setMenu() {
		if (mMenu != null) {
			// The one menu item is titled "send" for action 3 and "save" for any other action.
			mMenu.findItem(R.id.detail_edit_menu_sand).setTitle(
					ResultContainer.detail_edit_action == 3 ? R.string.menu_text_send : R.string.menu_text_save);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.detail_edit_menu_sand) {
			// 本页即地址页，直接执行
			performOption();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private TextWatcher tw = new TextWatcher() {
		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Every keystroke writes all three fields back to the POI, unless setInfo is filling
			// them.
			saveInfo();
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		DebugManager.println(TAG, "====================onResume");
		setInfo();
		setMenu();
		// A pending action flagged in ResultContainer runs only after setInfo has loaded the
		// fields, so performOption reads the current values.
		if (ResultContainer.detail_edit_option_selected) {
			performOption();
		}
	}
}
