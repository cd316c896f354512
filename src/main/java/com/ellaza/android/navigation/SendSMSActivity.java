/*
 * Lets the user edit a place (name, type, address, phone and extra text) and send it as an encoded
 * location SMS to up to eight comma-separated recipients, one at a time. The place comes from the
 * calling screen or from the POI saved in ResultContainer. The path runs checkInfo, then sendAll,
 * then sendSingleMsg, then the SENT broadcast in SmsReceiverBroadCast, then sendSingleMsg again,
 * until checkSendState reports the result. That chain shares sendedNum, sendErrNum, message and
 * ResultContainer.send_sms_contacts. Edits are kept in ResultContainer's static fields, so a trip
 * to contact search and back restores them.
 */
package com.ellaza.android.navigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.TermDataInfo;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.sms.LocationMessage;
import com.ellaza.sms.LocationSmsUtil;
import com.ellaza.sms.SMSReceiver;

/**
 * Implements EventDialog so the type picker can hand its choice back through returnResult; the
 * click and touch listeners serve the recipient button and the type field.
 */
public class SendSMSActivity extends MSubActivity implements EventDialog, View.OnClickListener, View.OnTouchListener {

	/**
	 * Set by checkInfo, sendAll and checkSendState just before showDialog(1), which displays it.
	 */
	private String alertWord = ""; // 显示的警告提示文本
	private Button btn_sendsms_editor_recipient;
	private EditText et_sendsms_editor_recipient;
	private EditText send_sms_editor_name;
	private EditText send_sms_editor_type;
	private EditText send_sms_editor_address;
	private EditText send_sms_editor_phone;
	private EditText send_sms_editor_extinfo;

	private CreateShortcut mCreateShortcut;
	private Dialog mDialog;

	private int sendOKNum = 0; // 短信送成功
	private int sendErrNum = 0; // 短信送失败
	/**
	 * One action string is shared by sentPI and the receiver's filter, so each send result comes
	 * back to smsReceiver.
	 */
	String SENT = "SMS_SENT"; // 消息发送常量
	/**
	 * Taken from the POI in setInfo, replaced by a picker choice in returnResult, and written back
	 * into poi before encoding.
	 */
	private int typeID = 0;
	/**
	 * Copied from the POI in setInfo; checkInfo rejects a zero in either coordinate.
	 */
	private int fav_lon;
	private int fav_lat;
	PendingIntent sentPI = null;
	PendingIntent deliveredPI = null;
	private POIObject poi = null; // 地址簿对象

	private String appTitle = "";
	/**
	 * Length of the content encoded with all text fields empty, i.e. the fixed overhead that text
	 * budgets subtract.
	 */
	private int messageLength;
	/**
	 * Refreshes the title count on every edit of the four free-text fields; the type field is set
	 * from the picker instead.
	 */
	private TextWatcher tw = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			setCurrentCount();
		}

	};
	/**
	 * Stays -1 until getTermData runs; returnResult only applies a pick when it equals
	 * GET_INFOTYPE_TERMDATA.
	 */
	private int termData_requestCode = -1;
	/**
	 * Index of the next recipient in send_sms_contacts; it advances when an invalid number is
	 * skipped or when a send result arrives.
	 */
	private int sendedNum = 0;
	/**
	 * Encoded once in sendAll and reused for every recipient and for the stored copy.
	 */
	private String message;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only hears results while this
	 * activity exists.
	 */
	public SmsReceiverBroadCast smsReceiver = new SmsReceiverBroadCast();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_sendsms_editor);

		btn_sendsms_editor_recipient = (Button) findViewById(R.id.btn_sendsms_editor_recipient);
		et_sendsms_editor_recipient = (EditText) findViewById(R.id.et_sendsms_editor_recipient);

		send_sms_editor_name = (EditText) findViewById(R.id.send_sms_editor_name);
		send_sms_editor_type = (EditText) findViewById(R.id.send_sms_editor_type);
		send_sms_editor_address = (EditText) findViewById(R.id.send_sms_editor_address);
		send_sms_editor_phone = (EditText) findViewById(R.id.send_sms_editor_phone);
		send_sms_editor_extinfo = (EditText) findViewById(R.id.send_sms_editor_extinfo);

		send_sms_editor_type.setOnClickListener(this);
		send_sms_editor_type.setOnTouchListener(this);

		send_sms_editor_name.addTextChangedListener(tw);
		send_sms_editor_address.addTextChangedListener(tw);
		send_sms_editor_phone.addTextChangedListener(tw);
		send_sms_editor_extinfo.addTextChangedListener(tw);


		// A broadcast PendingIntent carrying the SENT action, with request code 0 and no flags.
		sentPI = PendingIntent.getBroadcast(this, 0, new Intent(SENT), 0);

		// ---when the SMS has been sent---
		registerReceiver(smsReceiver, new IntentFilter(SENT));
		

		btn_sendsms_editor_recipient.setOnClickListener(this);

		appTitle = (String) getString(R.string.title_send_sms);
		
		// The recipient field is set again below from the saved postscript and any selected
		// contacts, so that later text is what appears.
		getFromWhere();
		

		//查询条数
		LocationMessage[] msgs = LocationSmsUtil.queryAllSendLocSms(this);
		// sendSmsCnt starts from the number of stored sent messages and is increased by
		// each saved message.
		if(msgs != null){
			sendSmsCnt = msgs.length;
		}else{
			sendSmsCnt = 0;
		}
		// Trailing commas are stripped from the saved recipient text before the selected contacts
		// are appended. For example, "123,456,," with contacts "789" becomes "123,456,789", while
		// a blank postscript is replaced by the contacts string.
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			String ctc = extras.getString("CONTACTS_SELECTED");
			String post = ResultContainer.send_sms_postscript != null?ResultContainer.send_sms_postscript:"";
			while(post.endsWith(",")){
				post = post.substring(0, post.length() - 1);
			}
			if(!"".equals(post.trim())){
				if(ctc != null){
					post += "," + ctc;
				}
			}else{
				post = ctc;
			}
			et_sendsms_editor_recipient.setText(post);
		}else{
			String post = ResultContainer.send_sms_postscript != null?ResultContainer.send_sms_postscript:"";
			et_sendsms_editor_recipient.setText(post);
		}
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(smsReceiver);
	}

	/**
	 * Starts at the number of stored sent location messages and rises by one for each saved
	 * result.
	 */
	int sendSmsCnt = -1;

	/**
	 * 获取来源Activity，接收Intent信息
	 */
	private void getFromWhere() {
		// With extras, the POI is chosen by FROM_WHERE; if that gives none, the saved POI is used
		// with its detail text. A missing FROM_WHERE reads as 0, which matches no case. Without
		// extras, only the saved POI is used.
		Intent mIntent = getIntent();
		if (mIntent != null) {
			Bundle mBundle = mIntent.getExtras();
			if (mBundle != null) {
				int send_from = mBundle.getInt("FROM_WHERE");
				POIObject tmpPoi = getPoi(send_from);
				if (tmpPoi != null) {
					setInfo(tmpPoi, 0);
				}else{
					setInfo(ResultContainer.send_sms_poi, 1);
				}
				setToUser(mBundle.getString("CONTACTS_SELECTED"));
				return;
			}
		}
		if (ResultContainer.send_sms_poi != null){
			setInfo(ResultContainer.send_sms_poi, 1);
		}
	}

	/**
	 * 根据来源Activity，获取POI对象
	 * 
	 * @param send_from
	 * @return
	 */
	private POIObject getPoi(int send_from) {
		POIObject mPoi = null;
		// The origin is recorded in send_sms_from_where for backActivity. For the map, the POI is
		// the one near the cursor, or a bare POI at the cursor's coordinates. The listed list
		// origins clone the shared ResultContainer.mPOIObject. Unlisted values return null and
		// leave the origin unchanged.
		switch (send_from) {
		case 1: // 地图
			ResultContainer.send_sms_from_where = send_from;
			Point ctrPt = MapbarJNI.getInstance(SendSMSActivity.this).getCursorPoint();
			mPoi = ResultContainer.getNearbyPoint(SendSMSActivity.this, ctrPt);
			if (mPoi == null) {
				Point pt = MapbarJNI.getInstance(SendSMSActivity.this).getCursorPoint();
				mPoi = new POIObject();
				mPoi.setLon(pt.x);
				mPoi.setLat(pt.y);
			}
			break;
		case 7:
		case 14:
		case 21:
		case 27:
		case 70:
			ResultContainer.send_sms_from_where = send_from;
			mPoi = POIObject.clonePOI(ResultContainer.mPOIObject);
			break;
		}
		return mPoi;
	}

	private void setToUser(String fromSearch) {
		// Null or blank input is ignored; otherwise it is appended after a comma, or replaces an
		// empty field.
		if (fromSearch != null && !"".equals(fromSearch.trim())) {
			String source = et_sendsms_editor_recipient.getText().toString();
			if (!"".equals(source)) {
				source = source + "," + fromSearch;
			} else {
				source = fromSearch;
			}
			et_sendsms_editor_recipient.setText(source);
		}
	}

	/**
	 * 设置各个信息
	 * 
	 * @param mPOIObject
	 * @param type
	 *            //0:来源页面的POI、1:已保存的POI（同时设置附加信息）
	 */
	private void setInfo(POIObject mPOIObject, int type) {
		if (mPOIObject != null) {
			poi = mPOIObject;
			// Encoding only coordinates and type, with empty texts, measures the overhead that
			// setCurrentCount and sendAll subtract.
			messageLength = MapbarJNI.getInstance(SendSMSActivity.this).encodeSMSContent(poi.getLon(), poi.getLat(), poi.getType(), null, "", null, "").length();
			fav_lon = mPOIObject.getLon();
			fav_lat = mPOIObject.getLat();
			typeID = mPOIObject.getType();
			send_sms_editor_name.setText(Utils
					.formatStr(mPOIObject.getName()));
			send_sms_editor_type.setText(Utils
					.formatStr(MapbarJNI.getInstance(SendSMSActivity.this).getTypeNameById(typeID)));
			send_sms_editor_address.setText(Utils
					.formatStr(mPOIObject.getAddress()));
			send_sms_editor_phone.setText(Utils
					.formatStr(mPOIObject.getPhone()));
			// Only a saved POI (type 1) carries its detail into the extra-info field.
			if (type == 1) {
				send_sms_editor_extinfo.setText(Utils
						.formatStr(mPOIObject.getDetail()));
			}

			// Only the first POI is kept, so the one being edited survives the round trip through
			// contact search.
			if (ResultContainer.send_sms_poi == null) {
				ResultContainer.send_sms_poi = mPOIObject;
			}
		}
		// Runs even for a null POI, so the title is always set.
		setCurrentCount();
	}

	/**
	 * 到来源Activity
	 */
	private void backActivity() {

		// Restarts the screen matching the recorded origin, then finishes; an unlisted origin
		// starts nothing but still finishes. For 70 the origin value itself is passed as
		// CURRENT_ITEM.
		switch (ResultContainer.send_sms_from_where) {
		case 1: // 地图
			Intent intentMap = new Intent();
			intentMap.setClass(SendSMSActivity.this, MMapActivity.class);
			startActivity(intentMap);
			break;

		case 7:
		case 21: // 常用地址
			Intent intentFavoriteManager = new Intent();
			intentFavoriteManager.setClass(SendSMSActivity.this,
					FavoriteManagerActivity.class);
			startActivity(intentFavoriteManager);
			break;

		case 14: // 周边检索
			Intent intentSearchNearby = new Intent();
			intentSearchNearby.setClass(SendSMSActivity.this,
					SearchNearbyActivity.class);
			intentSearchNearby.putExtra("CURRENT_ITEM", 1);
			startActivity(intentSearchNearby);
			break;
		case 27: // 地点短信
			Intent intent = new Intent();
			intent.setClass(SendSMSActivity.this,
					LocMessageShowActivity.class);
			startActivity(intent);
			break;
		case 70: // 详细信息
			Intent intentDetail = new Intent();
			intentDetail.setClass(SendSMSActivity.this,
					DetailActivity.class);
			intentDetail.putExtra("CURRENT_ITEM",
					ResultContainer.send_sms_from_where);
			startActivity(intentDetail);
			break;
		}

		ResultContainer.destroy(24);
		this.finish();
	}

	/**
	 * 校验数据
	 * 
	 * @return
	 */
	private boolean checkInfo() {
		// Checks run in this order: coordinates, point validity, recipient format, name, each
		// entry's length, then a recipient count of at most 8. The first failure sets alertWord
		// and returns false.
		if (fav_lon == 0 || fav_lat == 0) {
			alertWord = (String) getResources().getString(
					R.string.loc_message_send_state_nopoi);
			return false;
		}else if(!ResultContainer.isAvailPoint(this, new Point(fav_lon, fav_lat))){
			alertWord = (String) getResources().getString(
					R.string.dialog_message47);
			return false;
		}
		// 判断号码是否存在并且有效
		String recipient = et_sendsms_editor_recipient.getText().toString()
				.trim();
		if ("".equals(recipient.trim())
				|| !Utils.availWholePhoneNum(recipient) || recipient.length() < 3) {
			alertWord = (String) getResources().getString(
					R.string.loc_message_send_state_noadd);
			return false;
		}
		if ("".equals(send_sms_editor_name.getText().toString().trim())) {
			alertWord = (String) getResources().getString(
					R.string.loc_message_send_state_notitle);
			return false;
		}

		// String.split drops trailing empty strings, so a space is added to keep the last piece
		// and let it fail the length check. "12345," becomes "12345, ", which splits to ["12345","
		// "], and the second entry trims to length 0 and is rejected.
		if(recipient.endsWith(",")){
			recipient += " ";
		}
		String[] temp = recipient.split(",");
		for (String t : temp) {
			if (t.trim().length() < 4) {
				alertWord = (String) getResources().getString(
						R.string.loc_message_send_state_noadd);
				return false;
			}
		}

		// Stored in the shared array that sendSingleMsg and the receiver index by sendedNum.
		ResultContainer.send_sms_contacts = recipient.split(",");
		if(ResultContainer.send_sms_contacts.length > 8){
			alertWord = (String) getResources().getString(
					R.string.dialog_message40);
			return false;
		}
		return true;
	}

	private void setCurrentCount() {
		StringBuffer info = new StringBuffer();

		info.append(send_sms_editor_name.getText().toString().trim());
		info.append(send_sms_editor_address.getText().toString().trim());
		info.append(send_sms_editor_phone.getText().toString().trim());
		info.append(send_sms_editor_extinfo.getText().toString().trim());

		// Empty fields add nothing and no separators are counted. Name "Cafe" (4) plus address
		// "Main St 1" (9) with messageLength 20 gives "<title>:13 / 48".
		String theTitle = appTitle + ":" + info.length() +" / " + (68 - messageLength);
		setTitle(theTitle);
	}

	/**
	 * 全部发送
	 */
	private void sendAll() {
		sendOKNum = 0; // 短信发送成功的条数
		sendErrNum = 0; // 短信送失败
		sendedNum = 0;
		// 得到联系人信息，发送短信
		if (ResultContainer.send_sms_contacts != null) {
			// checkInfo's coordinate check means setInfo has run, so poi is set; the user's edits
			// are copied into it before encoding.
			poi.setName(send_sms_editor_name.getText().toString().trim());
			poi.setType(typeID);
			poi.setAddress(send_sms_editor_address.getText().toString().trim());
			poi.setPhone(send_sms_editor_phone.getText().toString().trim());
			poi.setDetail(send_sms_editor_extinfo.getText().toString().trim());
			
			StringBuffer info = new StringBuffer();
			if(poi.getName() != null){
				info.append(poi.getName());
			}
			// "\\" is a single backslash, which separates name, address and phone; the detail is
			// passed to the encoder separately.
			info.append("\\");
			if(poi.getAddress()!= null){
				info.append(poi.getAddress());
			}
			info.append("\\");
			if(poi.getPhone()!= null){
				info.append(poi.getPhone());
			}
			
			// 检查内容长度是否超出
			int spareCount = info.length() + poi.getDetail().length() - (70 - messageLength);
			if(spareCount > 0){
				alertWord = (String) getResources().getString(
						R.string.loc_message_send_content_spare);
				showDialog(1);
			}else{
				message = MapbarJNI.getInstance(this).encodeSMSContent(poi.getLon(), poi.getLat(), poi.getType(), null, info.toString(), null, poi.getDetail());
				// The progress dialog opens before the first send and is dismissed in
				// checkSendState once every recipient is processed.
				showDialog(0);
				sendSingleMsg();
			}
		}
	}

	/**
	 * Invalid numbers are counted as failures and skipped by recursion. A valid number is sent,
	 * and the chain pauses until the receiver's broadcast calls back in.
	 */
	private void sendSingleMsg() {
		int num = ResultContainer.send_sms_contacts.length;
		if(sendedNum < num){
			try{
				String phone = Utils
						.availPhoneNum(ResultContainer.send_sms_contacts[sendedNum]);
				if (phone == null || phone.length() < 4 || phone.length() > 16 || !Utils.availMulPhoneNum(phone)) {
					// 号码无效，计为失败并继续下一个
					sendedNum ++;
					sendErrNum ++;
					sendSingleMsg();
				} else {
					sendSMS(phone, message);
				}
				// Returning here avoids checkSendState while a send is pending; a recursive call
				// has already handled the rest.
				return;
			}catch(Exception e){
			}
		}
		
		// Reached when the index passes the end or an exception is thrown.
		checkSendState();
		
	}

	/**
	 * Stores one sent message in the outbox. state is 1 on success and 0 on failure.
	 */
	static void saveMessage(Context context, String dstMobile, String message, int state, long date) {
		LocationMessage locMessage = new LocationMessage();
		locMessage.name = SMSReceiver.getContactName(context, dstMobile);
		locMessage.num = dstMobile;
		locMessage.content = message;
		locMessage.type = 1;
		locMessage.state = state;
		locMessage.date = date;
		LocationSmsUtil.insertLocSms(context, locMessage);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.send_sms_editor_menu, menu);
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = super.onOptionsItemSelected(item);
		int itemID = item.getItemId();
		switch (itemID) {
		case R.id.send_sms_editor_menu_send: // 发送
			// A failed check shows dialog 1 with the alertWord that checkInfo set.
			if (checkInfo()) {
				sendAll();
			} else {
				showDialog(1);
			}
			break;
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to the recorded origin screen instead of only closing this one.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backActivity();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * True only when every recipient succeeded; the OK button on dialog 1 then returns to the
	 * origin, otherwise the user stays to edit.
	 */
	private boolean isSuccess=false;
	
	public void sendSMS(String phoneNumber, String message) {
		// sentPI makes the send result arrive as a SENT broadcast to smsReceiver.
		ResultContainer.send(this, phoneNumber, message, sentPI);
	}

	/**
	 * 创建发送进度及提示对话框
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result;
		// Id 1 is the alert, 0 the progress dialog, and 4 the picker dialog built by
		// showTermDataDialog.
		switch (id) {
		case 1: {
			result = new AlertDialog.Builder(this).setMessage(alertWord)
					.setPositiveButton(R.string.cmd_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Removing rather than dismissing means the next showDialog(1)
									// rebuilds the dialog with the current alertWord.
									removeDialog(1);
									if(isSuccess){
										backActivity();
									}
								}
							}).create();
			break;
		}
		case 0: {
			ProgressDialog pd = new ProgressDialog(this);
			pd
					.setMessage(getResources().getString(
							R.string.loc_message_sending));
			pd.setIndeterminate(true);
			pd.setCancelable(true);
			pd.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Search and Back are consumed so these keys don't close the progress dialog
					// during sending.
					if(keyCode == KeyEvent.KEYCODE_SEARCH){
						return true;
					}else if(keyCode == KeyEvent.KEYCODE_BACK){
						return true;
					}
					return false;
				}});
			result = pd;
			break;
		}
		case 4:
			result = mDialog;
			break;
		default:
			result = super.onCreateDialog(id);
		}
		return result;
	}

	@Override
	public void returnResult(TermDataInfo termDataInfo) {
		// Only type picks are applied (name to the field, arg3 to typeID); dialog 4 is dismissed
		// in every case.
		if (termDataInfo != null && termData_requestCode == Configs.GET_INFOTYPE_TERMDATA) { // 类别
			send_sms_editor_type.setText(termDataInfo.name);
			typeID = termDataInfo.arg3;
		}

		dismissDialog(4);
	}

	private void getTermData(int requestCode, int cityType) {
		this.termData_requestCode = requestCode;
		showTermDataDialog(cityType, false);
	}

	private void showTermDataDialog(int cityType, boolean isSearch) {
		// The helper and its dialog are built once and reused; only init and the title change per
		// call, with cityType 0 giving the city title and any other value the type title.
		if (mCreateShortcut == null) {
			mCreateShortcut = new CreateShortcut(this);
			mCreateShortcut.setEventDialog(this);
		}

		mCreateShortcut.init(cityType, isSearch);

		if (mDialog == null) {
			mDialog = mCreateShortcut.createDialog();
		}
		if (cityType == 0) {
			mDialog.setTitle(getString(R.string.termdata_city));
		} else {
			mDialog.setTitle(getString(R.string.termdata_type));
		}
		showDialog(4);
	}

	@Override
	public void onClick(View v) {
		int viewID = v.getId();
		switch (viewID) {
		case R.id.btn_sendsms_editor_recipient: // 选择联系人
			// 保存并跳转
			if (ResultContainer.send_sms_poi != null) {
				ResultContainer.send_sms_poi.setName(send_sms_editor_name.getText().toString().trim());
				ResultContainer.send_sms_poi.setType(typeID);
				ResultContainer.send_sms_poi.setAddress(send_sms_editor_address.getText().toString().trim());
				ResultContainer.send_sms_poi.setPhone(send_sms_editor_phone.getText().toString().trim());
				ResultContainer.send_sms_poi.setDetail(send_sms_editor_extinfo.getText().toString().trim());
				ResultContainer.send_sms_poi.setRegionName(et_sendsms_editor_recipient.getText().toString().trim());
			}
			ResultContainer.send_sms_postscript = et_sendsms_editor_recipient.getText().toString();
			
			Intent intentContactSearch = new Intent();
			intentContactSearch.setClass(this, ContactSearchActivity.class);
			intentContactSearch.putExtra("FROM_WHERE", 24);
			startActivity(intentContactSearch);
			this.finish();
			
			break;
		case R.id.send_sms_editor_type: // 选择类别
			getTermData(Configs.GET_INFOTYPE_TERMDATA,
					1);
			 break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_UP opens the picker, and returning true keeps the EditText from handling the
		// touch itself.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int viewID = v.getId();
			switch (viewID) {
			case R.id.send_sms_editor_type: // 选择类别
				getTermData(Configs.GET_INFOTYPE_TERMDATA,
						1);
				 break;
			}
			return true;
		}
		return false;
	}

	private void checkSendState() {
		// The result dialog appears only once every recipient is processed; the trimming below
		// runs on every call.
		if(sendedNum == ResultContainer.send_sms_contacts.length){
			dismissDialog(0);
			if(sendErrNum > 0) {
				alertWord = getResources().getString(R.string.loc_message_sending_fail) + "(" + sendErrNum +")";
				showDialog(1);
			}else{
				alertWord = getResources().getString(R.string.loc_message_sending_success);
				isSuccess = true;
				showDialog(1);
			}
		}
		
		// Stored sent messages above MAX_MESSAGE_COUNT are deleted by the excess count; with a
		// limit of 100 and 103 stored, 3 are removed.
		String where = "type='1'";
		int cnt = LocationSmsUtil.getLocSmsCount(this, where);
		
		if(cnt > Configs.MAX_MESSAGE_COUNT){
			LocationSmsUtil.deleteMultiLocSms(SendSMSActivity.this, "1", cnt - Configs.MAX_MESSAGE_COUNT);
		}
	}
	
	private class SmsReceiverBroadCast extends BroadcastReceiver{
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// The number is read at the current index before sendedNum advances; the result is 1
			// on RESULT_OK and 0 otherwise.
			String phone = Utils.availPhoneNum(ResultContainer.send_sms_contacts[sendedNum]);
			int result = 0;
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				DebugManager.println("", "send sms success!!!!");
				sendOKNum ++;
				result = 1;
				break;
			default:
				DebugManager.println("", "send sms fail!!!!");
				sendErrNum ++;
				break;
			}
			saveMessage(SendSMSActivity.this, phone, message, result, System.currentTimeMillis());
			sendSmsCnt ++;
			sendedNum ++;
			// Continues the chain with the next recipient, or ends it through checkSendState.
			sendSingleMsg();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is true only between onResume and onPause.
		ResultContainer.isEditFavoriteGet = true;

		// 将光标移动到字符串尾部
		Editable etext  = et_sendsms_editor_recipient.getText();
        int position = etext.length();
        Selection.setSelection(etext, position);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		ResultContainer.isEditFavoriteGet = false;
	}
}
