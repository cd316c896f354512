/*
 * Runs a license-activation screen. The user either types an activation code, which a server
 * checks and exchanges for a license file, or buys one through a payment client; a paid purchase
 * is turned into an activation code and fed into the same check. Each network step shows a
 * cancelable progress dialog and keeps its request in the shared http field. It parses the
 * response text by string splitting and posts a numeric result code to mHandler2, which starts the
 * next step or shows an alert. A purchase runs toBuy, toPay, onResult, getActivation, register,
 * downLicense, saveLicense and then the native license check.
 */
package com.ellaza.android.navigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.alipay.client.AlipayClient;
import com.ellaza.android.alipay.client.PayResultListener;
import com.ellaza.android.navigation.datamodel.DataAnalysis;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.NaviHttpHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;

public class RegisterActivity extends Activity implements View.OnClickListener,PayResultListener {
	private static final String TAG = "RegisterActivity";
	
	/**
	 * Replaced on every network step; dismissCheckDialog reads it to decide whether a late
	 * response still counts.
	 */
	private ProgressDialog checkProgressDialog;
	
	private EditText et_cdkey, et_license;
	private TextView tv_deviceId,tv_notice;
	private Button btn_register_go, btn_tomap, btn_pay;
	/**
	 * Holds the product chooser so its item-click listener can dismiss it before starting payment.
	 */
	private Dialog alertDialog;
	private LinearLayout ll_cdkey,ll_mobilepay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		this.setContentView(R.layout.layer_register);
		
		tv_deviceId = (TextView) findViewById(R.id.tv_deviceId);
		ll_cdkey = (LinearLayout) findViewById(R.id.ll_cdkey);
		et_cdkey = (EditText) findViewById(R.id.et_cdkey);
		et_license = (EditText) findViewById(R.id.et_license);
		btn_register_go = (Button) findViewById(R.id.btn_register_go);
		btn_tomap = (Button) findViewById(R.id.btn_tomap);
		btn_tomap.setOnClickListener(this);
		
		tv_notice = (TextView) findViewById(R.id.tv_notice);
		btn_pay = (Button) findViewById(R.id.btn_pay);
		btn_pay.setOnClickListener(this);
		ll_mobilepay = (LinearLayout) findViewById(R.id.ll_mobilepay);
		
		// The expired flag only changes the notice text; the rest of the screen is built the same
		// way either way.
		boolean b = ResultContainer.bHaveExpired;
		if(b) {
			tv_notice.setText(getString(R.string.view_text_beexpired));
		} else {
			tv_notice.setText(getString(R.string.view_text_inputactivation));
		}
		
		// Instructions are built as HTML and shown in a WebView so the link and font styling
		// render; replaceFirst turns only the first newline of the service-phone text into a
		// break.
		StringBuffer sb = new StringBuffer();
		sb.append("<font size='4px'>2. "
				+ getString(R.string.view_text_computeraccess)
				+ "</font><a href='http://sn.vendor.example/moto'><font color='#2828FF' size='4px'>"
				+ "http://sn.vendor.example/moto"
				+ "</font></a><font size='4px'>"
				+ getString(R.string.view_text_buylicense)
				+ "<br/><br/>"
				+ getString(R.string.dialog_message_servicephone).replaceFirst(
						"\n", "<br/>") + "</font><br/>");
		WebView wv = new WebView(this);
		wv.setBackgroundColor(Color.parseColor("#DFE7F2"));
		wv.loadDataWithBaseURL(null, sb.toString(), "text/html", "utf-8", null);
		
		ViewGroup vg = (ViewGroup) findViewById(R.id.ll_main);
		vg.addView(wv);
		
		// Each field gets its own watcher because each watcher writes its regrouped text back into
		// one fixed field.
		et_cdkey.addTextChangedListener(tw);
		et_license.addTextChangedListener(tw2);
		btn_register_go.setOnClickListener(this);
		String diviceId = MapbarJNI.getInstance(this).getDeviceId();
		tv_deviceId.setText(diviceId);
		// The cdkey row stays visible only when the activate flag is set; otherwise only the
		// license field is offered.
		if (!ResultContainer.isLicense_activatePND) {
			ll_cdkey.setVisibility(View.GONE);
		}
	}

	/**
	 * Plain message dialog with a single dismiss button and no further action.
	 */
	private void showAlert(String word) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(word);
		builder.setNegativeButton(getString(R.string.button_text_ok),null);
		builder.show();
	}
	
	@Override
	public void onClick(View v) {
		int viewID = v.getId();
		switch (viewID) {
		// The same path is reached automatically from case 7 of mHandler2 after a purchase yields
		// an activation code.
		case R.id.btn_register_go:
			register();
			break;
		case R.id.btn_tomap:
		    ResultContainer.bContinueUse = true;
		    toDisclaimer();
			break;
		// An empty trade number means nothing has been paid in this activity yet, so a purchase
		// starts; after a successful payment the button instead retries fetching the activation
		// code for the stored trade number.
		case R.id.btn_pay:
			if(paySuccessTradeNo.length()==0){
				toBuy();
			} else {
				getActivation(paySuccessTradeNo);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Asks the server for the purchasable products and posts code 5 with a Vector of PayInfo, code
	 * 4 when the reply has no usable list, or code 2 on a non-200 reply or null body.
	 */
	private void toBuy(){
		
		showCheckDialog(getString(R.string.dialog_message77)); 
			
		// Brand and model are appended unencoded.
		String url = "http://home.vendor.example/app/?tp=115&bc="+ResultContainer.getBrand()+"&mc="+ResultContainer.getModel();
			
		http = new NaviHttpHandler(this);
		http.setRequest(url, HttpHandler.HttpRequestType.POST);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			@Override
			public void onResponse(int responseCode, String responseStatusLine, byte[] data) {
				// A false return means the dialog was already closed, for example by the back key,
				// so the response is dropped and no message is posted.
				if(dismissCheckDialog()){
					int resultCode;
					Vector<PayInfo> vPayInfo = null;
					if(responseCode == HttpsURLConnection.HTTP_OK && data!=null){
						String result = new String(data).trim();
						
						String error_id = "";
						// Fields are pulled out by splitting on the quoted key and cutting at the
						// next quote; a missing key leaves the value empty. For example, with
						// "error_id":"000","notify_url":"U" the first split gives a tail starting
						// 000", and cutting at the quote gives 000.
						String[] s = result.split("\"error_id\":\"");
						if(s.length>1){
							error_id = s[1].split("\"")[0];
						}
						
						String map_right_type = "";
						// The product list is everything between "map_right_type":[ and the first
						// ] after it, so a ] inside any value would cut the list short.
						s = result.split("\"map_right_type\":\\[");
						if(s.length>1){
							map_right_type = s[1].split("\\]")[0];
						}
						
						String notify_url = "";
						s = result.split("\"notify_url\":\"");
						if(s.length>1){
							notify_url = s[1].split("\"")[0];
						}
						
						if(error_id.equals("000")&&map_right_type.length()>0){
							vPayInfo = new Vector<PayInfo>();
							
							// Entries are separated by },{. For example,
							// [{"right_id":"1",...},{"right_id":"2",...}] yields two pieces, and
							// each is searched for its own keys.
							String[] info = map_right_type.split("\\},\\{");
							for(int i=0;i<info.length;i++){
								
								String right_id = "";
								String[] s1 = info[i].split("\"right_id\":\"");
								if(s1.length>1){
									right_id = s1[1].split("\"")[0];
								}
								
								String right_name = "";
								s1 = info[i].split("\"right_name\":\"");
								if(s1.length>1){
									right_name = s1[1].split("\"")[0];
								}
								
								String right_price = "";
								s1 = info[i].split("\"right_price\":\"");
								if(s1.length>1){
									right_price = s1[1].split("\"")[0];
								}
								
								// The notify URL gets "ri=" plus the product id appended directly.
								// For example, notify_url U and right_id 1 give Uri=1.
								PayInfo payInfo = new PayInfo(right_name, right_price,notify_url+"ri="+right_id);
								vPayInfo.addElement(payInfo);
							}
							// An empty list would need map_right_type to split into zero pieces; a
							// non-empty string always yields at least one entry, even if all its
							// fields are blank.
							if(vPayInfo.size()>0){
								resultCode = 5;//有产品信息列表，显示产品信息供选择
							}else{
								resultCode = 4;//获取产品信息失败
							}
						}else{
							resultCode = 4;//获取产品信息失败
						}
					}else{
						resultCode = 2;//获取信息失败，请稍后重试
					}
					
					// The result goes through the handler so the dialogs and payment flow start
					// from mHandler2's thread rather than the response callback.
					Message msg = mHandler2.obtainMessage();
					msg.what = resultCode;
					msg.obj = vPayInfo;
					mHandler2.sendMessage(msg);
				}
			}
		});
		http.execute(url);	
	}
	
	@Override
	public void onResult(int payResultCode, String payResultMessage,String tradeNo) {
		// Only code 9000 is treated as success; any other code shows the payment client's own
		// message.
		if(payResultCode==9000){ //支付成功
			getActivation(tradeNo);
			paySuccessTradeNo = tradeNo;
			btn_pay.setText(getString(R.string.btn_paysuccess));
		}else{
			String message = payResultMessage;
			showErrorAlert(message, null, getString(R.string.cmd_ok));
		}
	}
	/**
	 * Trade number of the last successful payment; stays empty until onResult reports success.
	 */
	private String paySuccessTradeNo = "";
	/**
	 * Fetches the activation code bought under tradeNo. Code 7 carries the code as msg.obj; a
	 * non-000 error_id or no_status, or an empty code, gives 6; a transport failure gives 2.
	 */
	private void getActivation(String tradeNo) {
		showCheckDialog(getString(R.string.dialog_message_getactivation));
		String url = "http://home.vendor.example/app/?tp=116&no="+tradeNo;
		http = new NaviHttpHandler(this);
		http.setRequest(url, HttpHandler.HttpRequestType.POST);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			@Override
			public void onResponse(int responseCode, String responseStatusLine, byte[] data) {
				if(dismissCheckDialog()){
					int resultCode;String active_code="";
					if(responseCode == HttpsURLConnection.HTTP_OK && data!=null){
						String result = new String(data).trim();

						String error_id = "";
						String[] s = result.split("\"error_id\":\"");
						if(s.length>1){
							error_id = s[1].split("\"")[0];
						}
						
						String no_status = "";
						s = result.split("\"no_status\":\"");
						if(s.length>1){
							no_status = s[1].split("\"")[0];
						}
						
						s = result.split("\"active_code\":\"");
						if(s.length>1){
							active_code = s[1].split("\"")[0];
						}
						
						// All three conditions must hold; the comparisons ignore case, unlike the
						// error_id check in toBuy.
						if(error_id.equalsIgnoreCase("000")&&no_status.equalsIgnoreCase("000")&&active_code.length()>0){
							resultCode = 7;//自动注册
						}else{
							resultCode = 6;//获取激活码失败，请稍后重试
						}
					}else{
						resultCode = 2;//获取信息失败，请稍后重试
					}
					
					Message msg = mHandler2.obtainMessage();
					msg.what = resultCode;
					msg.obj = active_code;
					mHandler2.sendMessage(msg);
				}
			}
		});
		http.execute(url);
	}
	
	/**
	 * body is the product name and total_fee its price string, both as received from the product
	 * list; the app name is passed as the subject and this activity receives the result in
	 * onResult.
	 */
	private void toPay(String body,String total_fee,String notify_url){
		AlipayClient alipayClient = new AlipayClient(RegisterActivity.this, getTradeNo(),getString(R.string.app_name),body,total_fee,notify_url);
		alipayClient.setListener(this);
		alipayClient.pay();
	}
	
	/**
	 * Builds the merchant trade number from the stored IMEI forced to exactly 14 characters, with
	 * the clock value in milliseconds in front of it.
	 */
	private String getTradeNo(){
		String tradeno = ResultContainer.mHTTPIMEI;
		int len = tradeno.length();
		// For example, a 15-character IMEI is cut to its first 14 characters, and "12345" is
		// padded to "12345000000000".
		if(len>14){
			tradeno = tradeno.substring(0, 14);
		}else if(len<14){
			StringBuffer sb = new StringBuffer(tradeno);
			for(int i=0;i<14-len;i++){
				sb.append("0");
			}
			tradeno = sb.toString();
		}
		// The number is prepended as decimal digits, so two calls in the same millisecond on one
		// device give the same trade number.
		tradeno = System.currentTimeMillis()+tradeno;
		return tradeno;
	}
	
	
	/**
	 * Regroups the cdkey text into blocks of four. For example, typing abcdefghi gives
	 * abcd-efgh-i, and the cursor moves to the end.
	 */
	private TextWatcher tw = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			String txt = s.toString();
			char[] chr = txt.replaceAll("-", "").toCharArray();
			String _txt = "";
			for(int i=0;i<chr.length;i++){
				if(i!=0&&i%4==0){//序列校验，矫正加“-”
					_txt+="-";
				}
				_txt+=chr[i];
			}
			// Calling setText fires this watcher again, but the regrouped text then equals its own
			// grouping, so the write-back happens at most once per edit.
			if(!txt.equals(_txt)){
				et_cdkey.setText(_txt);
				et_cdkey.setSelection(_txt.length());
			}
		}
		
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	/**
	 * Same grouping as tw, written back into the license field instead.
	 */
	private TextWatcher tw2 = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String txt = s.toString();
			char[] chr = txt.replaceAll("-", "").toCharArray();
			String _txt = "";
			for(int i=0;i<chr.length;i++){
				if(i!=0&&i%4==0){
					_txt+="-";
				}
				_txt+=chr[i];
			}
			if(!txt.equals(_txt)){
				et_license.setText(_txt);
				et_license.setSelection(_txt.length());
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {

		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	/**
	 * The request in flight, overwritten by each step; the progress dialog's back-key handler
	 * cancels whichever request it currently holds.
	 */
	private NaviHttpHandler http;

	/**
	 * Checks the typed activation code with the server. Code 0 carries the license download URL; 8
	 * means the status was accepted but no URL came back; 1 covers a non-000 error_id or any other
	 * card status; 2 covers transport failure.
	 */
	private void register() {
		String license = et_license.getText().toString();
		if (license.trim().length() == 0) {
				Toast.makeText(this, getString(R.string.toast_text_activationnull), Toast.LENGTH_SHORT).show();
		} else {
			license = format(license);
			
			//查询证书有效性
			String deviceId = MapbarJNI.getInstance(this).getIMEI();
			// The same IMEI value fills both the dc and di parameters; only the license is
			// URL-encoded, after format pads or cuts it to four groups of four.
			String url = "http://home.vendor.example/app/?tp=113&dc="+ deviceId +"&di="+deviceId+"&cn="+ DataAnalysis.encodeUTF8(license)+"&bc="+ResultContainer.getBrand()+"&mc="+ResultContainer.getModel();
			
			showCheckDialog(getString(R.string.dialog_message_getactivationinformation));
			http = new NaviHttpHandler(this);
			http.setRequest(url, HttpHandler.HttpRequestType.POST);
			http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
				@Override
				public void onResponse(int responseCode, String responseStatusLine, byte[] data) {
					// As in toBuy, a response that arrives after the dialog was closed is ignored.
					if(dismissCheckDialog()){
						int resultCode;String license_url = "";
						if(responseCode == HttpsURLConnection.HTTP_OK && data!=null){
							String result = new String(data).trim();

							String error_id = "";
							String[] s = result.split("\"error_id\":\"");
							if(s.length>1){
								error_id = s[1].split("\"")[0];
							}
							
							String card_status = "";
							s = result.split("\"card_status\":\"");
							if(s.length>1){
								card_status = s[1].split("\"")[0];
							}
							
							s = result.split("\"license_url\":\"");
							if(s.length>1){
								license_url = s[1].split("\"")[0];
							}
							
							// Card status 000 or 002 both count as usable, provided a download URL
							// is present.
							if(error_id.equalsIgnoreCase("000")){
								if(card_status.equalsIgnoreCase("000")||card_status.equalsIgnoreCase("002")){
									if(license_url.trim().length()>0){
										resultCode = 0;//可下载
									}else{
										resultCode = 8;//激活码已被使用，证书下载失败
									}
								}else{
									resultCode = 1;//提示获取激活码失败
								}
							}else{
								resultCode = 1;//提示获取激活码失败
							}
						}else{
							resultCode = 2;//获取信息失败，请稍后重试
						}
						
						Message msg = mHandler2.obtainMessage();
						msg.what = resultCode;
						msg.obj = license_url;
						mHandler2.sendMessage(msg);
					}
				}
			});
			http.execute(url);		
		}
	}
	
	/**
	 * Downloads the license file from the URL the server returned and posts code 3 after saving
	 * it, or 2 on failure.
	 */
	private void downLicense(String url){
		showCheckDialog(getString(R.string.dialog_message_activationcorrect));
		http = new NaviHttpHandler(this);
		http.setRequest(url.toString(), HttpHandler.HttpRequestType.POST);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			@Override
			public void onResponse(int responseCode, String responseStatusLine, byte[] data) {
				if(dismissCheckDialog()){
					int resultCode;
					if(responseCode == HttpsURLConnection.HTTP_OK && data!=null){
						// The raw body bytes are written as the license file with no check of
						// their content.
						saveLicense(data);
						resultCode = 3;
					}else{
						resultCode = 2;//获取信息失败，请稍后重试
					}
					
					Message msg = mHandler2.obtainMessage();
					msg.what = resultCode;
					mHandler2.sendMessage(msg);
				}
			}
		});
		http.execute(url);
	}
	
	/**
	 * Created as a field during activity construction, so it binds to the main thread's looper and
	 * every result code is handled on the UI thread.
	 */
	private Handler mHandler2 = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
			case 0:
				String url = (String) msg.obj;
				//下载license
				downLicense(url);
				break;
			case 1://获取激活码失败，请确认激活码是否正确
				showErrorAlert(getString(R.string.dialog_message_activationincorrect), null, getString(R.string.cmd_ok));
				break;
			case 2://获取信息失败，请稍后重试
				showErrorAlert(getString(R.string.dialog_message79), null, getString(R.string.cmd_ok));
				break;
			case 3://证书已保存，校验授权
				MapbarJNI mapbarJNI = MapbarJNI.getInstance(RegisterActivity.this);
				
				int right = mapbarJNI.checkLicense();
				// Only these return values count as activated: they clear the expired flag and
				// show a dialog whose OK button moves on to the disclaimer. Any other value shows
				// nothing.
				if (right == 0||right == 106|| right == 107 || right == 108 || right == 109) {
					ResultContainer.bHaveExpired = false;
					String message = getString(R.string.dialog_message_successfulactivation);
					showErrorAlert(message, getString(R.string.cmd_ok), null);
				}
				break;
			case 4://重试弹窗
				showErrorAlert(getString(R.string.dialog_message_getdataretry), null, getString(R.string.cmd_ok));
				break;
			// A single product is paid for at once without a chooser; several products open the
			// list dialog. A null or empty list does nothing.
			case 5:
				Vector<PayInfo> vPayInfo = (Vector<PayInfo>)msg.obj;
				if(vPayInfo!=null&&vPayInfo.size()>0){
					if(vPayInfo.size()==1){
						PayInfo info = vPayInfo.elementAt(0);
						toPay(info.right_name, info.right_price, info.notify_url);
					}else{
						showAlert(vPayInfo);
					}
				}
				break;
			case 6://提示获取激活码失败，请稍后重试
				showErrorAlert(getString(R.string.dialog_message_getactivationretry), null, getString(R.string.cmd_ok));
				break;
			// Filling the field fires tw2, so the code is regrouped before register reads and
			// formats it again.
			case 7://激活码自动填入输入框，然后自动注册。
				et_license.setText((String)msg.obj);
				onClick(btn_register_go);
				break;
			case 8:
				showErrorAlert(getString(R.string.dialog_message_activationused), null, getString(R.string.cmd_ok));
				break;
			default:
				break;
			}

		}
	};
	
	/**
	 * Creates the data directory if needed and overwrites license.dat in it with the given bytes;
	 * data must be a byte array, since it is cast without a check.
	 */
	public static void saveLicense(Object data) {
		File file = new File(Configs.MAPBAR_DATA_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(Configs.MAPBAR_DATA_PATH + "license.dat");
			out.write((byte[])data);
			out.flush();
		} catch (Exception e) {

		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}
	/**
	 * Each row reads name(price followed by the view_text_yuan string), and a row's position
	 * indexes straight back into vPayInfo.
	 */
	private void showAlert(final Vector<PayInfo> vPayInfo){
		String[] operates = new String[vPayInfo.size()];
		for(int i=0;i<vPayInfo.size();i++){
			operates[i] = vPayInfo.elementAt(i).right_name+"("+vPayInfo.elementAt(i).right_price+getString(R.string.view_text_yuan)+")";
		}
		ListView view = (ListView) LayoutInflater.from(this).inflate(R.layout.single_choice_list, null);
		ArrayAdapter<CharSequence> adapter1 = new ArrayAdapter<CharSequence>(
				this, R.layout.simple_list_item, operates);
		
		view.setAdapter(adapter1);
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				// Closes the chooser first so the payment client starts with no list dialog left
				// on screen.
				alertDialog.dismiss();
				PayInfo info = vPayInfo.elementAt(position);
				toPay(info.right_name, info.right_price, info.notify_url);
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_title_chose);
		builder.setView(view);
		alertDialog = builder.show();
	}
	/**
	 * One purchasable product: its display name, its price string and its notify URL with the
	 * product id already appended.
	 */
	private class PayInfo{
		public String right_name,right_price,notify_url;
		public PayInfo(String name,String price,String url){
			this.right_name  = name;
			this.right_price = price;
			this.notify_url = url;
		}
	}
	/**
	 * Clears the navigation-running flag, opens the disclaimer screen and finishes this one; it
	 * does not set PROCESS_IS_KILL, so this exit does not kill the process.
	 */
	private void toDisclaimer(){
		ResultContainer.bNaviRunning = false;
		//进入免责声明页面
		Intent intent = new Intent();
		intent.setClass(RegisterActivity.this, DisclaimerActivity.class);
		startActivity(intent);
		finish();
	}
	/**
	 * A button is added only for a non-empty label: the positive button leads on to the
	 * disclaimer, and the negative one just closes the dialog.
	 */
	private void showErrorAlert(String message, String positiveStr,
			String negativeStr) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_message61);
		builder.setMessage(message);
		if (positiveStr != null && positiveStr.length() > 0) {
			builder.setPositiveButton(positiveStr,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							toDisclaimer();
						}
					});
		}
		if (negativeStr != null && negativeStr.length() > 0) {
			builder.setNegativeButton(negativeStr, null);
		}
		
		// The listener returns false only for key code 23, so that key gets default handling;
		// every other key, back included, is consumed and cannot dismiss the dialog.
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == 23) {
					return false;
				}
				return true;
			}
		});
		builder.show();
	}
	/**
	 * Shows an indeterminate spinner. Pressing back cancels the current request and, because the
	 * listener returns false, also lets the dialog cancel itself, which makes the pending response
	 * be ignored.
	 */
	private void showCheckDialog(String s) {
		checkProgressDialog = new ProgressDialog(this);
		checkProgressDialog.setMessage(s);
		// 设置ProgressDialog 带进度条
		checkProgressDialog.setIndeterminate(true);
		checkProgressDialog.setCancelable(true);
		// Search is consumed so it cannot act while a request runs.
		checkProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent evnet) {
				boolean flag = false;
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {// 屏蔽Search 按钮
					flag = true;
				} else if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
					http.cancel(true);
				}
				return flag;
			}
		});
		checkProgressDialog.show();
	}
	/**
	 * Returns true only when it actually closed a showing dialog; every response handler uses this
	 * as its signal to go on.
	 */
	private boolean dismissCheckDialog() {
		boolean flag = false;
		if (checkProgressDialog != null && checkProgressDialog.isShowing()) {
			checkProgressDialog.dismiss();
			flag = true;
		}
		return flag;
	}

	/**
	 * Id 0 builds the help dialog; removeDialog(0) on OK discards it so it is built fresh on the
	 * next showDialog call instead of being reused.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.title_help));
			builder.setMessage(getString(R.string.dialog_message71));
			builder.setNegativeButton(getString(R.string.button_text_ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							removeDialog(0);
						}
					});
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}
	
	/**
	 * Normalises a code to four upper-case groups of four. For example, ab-cd becomes
	 * ABCD000000000000, then ABCD-0000-0000-0000; input longer than 16 characters after removing
	 * dashes is cut to 16.
	 */
	private String format(String s){
		try{
			s = s.replaceAll("-", "").toUpperCase();
			int len = s.length();
			if(len>16){
				s = s.substring(0, 16);
			}else if(len<16){
				StringBuffer sb = new StringBuffer(s);
				for(int i=0;i<16-len;i++){
					sb.append("0");
				}
				s = sb.toString();
			}
			s = s.substring(0, 4)+"-"+s.substring(4, 8)+"-"+s.substring(8, 12)+"-"+s.substring(12);
		}catch(Exception e){
			return s;
		}
		return s;
	}

	/**
	 * Registers through the native call instead of the server. Only non-empty inputs are
	 * formatted, so an empty cdkey or license is passed through as empty.
	 */
	private void register(String cdkeyText, String licenseText) {
		if(cdkeyText.length()>0){
			cdkeyText = format(cdkeyText);
		}
		if(licenseText.length()>0){
			licenseText = format(licenseText);
		}
		
		boolean isLicenseAvail = MapbarJNI.getInstance(this).registerLicense(cdkeyText, licenseText);
		if(isLicenseAvail){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.dialog_message70));
			builder.setNegativeButton(getString(R.string.button_text_ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Setting the kill flag before finishing makes onDestroy end the
							// process.
							Configs.PROCESS_IS_KILL = true;
							RegisterActivity.this.finish();
						}
					});
			builder.show();
		}else{
			String alertStr = getString(R.string.dialog_message69);
			showAlert(alertStr);
		}
	}

	/**
	 * Kills this app's own process, so nothing runs after it.
	 */
	private void exit() {
		int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);
	}

	/** 重寫返回键事件 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 返回键

			// The back key always leaves by ending the process through onDestroy, rather than
			// returning to an earlier screen.
			Configs.PROCESS_IS_KILL = true;
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/*** Activity Life ***/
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
		// The flag is set only by the back key and the native-registration success dialog; leaving
		// through toDisclaimer keeps the process alive.
		if (Configs.PROCESS_IS_KILL) {
			exit();
		}
	}
	
}
