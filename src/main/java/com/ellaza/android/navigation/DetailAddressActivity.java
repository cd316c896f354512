/*
 * Shows the details of the POI held in ResultContainer.mPOIObject and offers dialing, setting it
 * as destination, viewing it on the map, reading its coupon, and (from the menu) adding it to
 * favourites, setting it as start, or sending it by SMS. The fields are filled in onResume, so the
 * page reflects the shared POI each time it comes to the front. Every action starts another screen
 * and finishes this one. Screens meant to come back here receive FROM_WHERE 70. The page's own
 * source is kept in ResultContainer.detail_frome_where, and backActivity uses it to choose the
 * screen to return to.
 */
package com.ellaza.android.navigation;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaza.android.POIObject;
import com.ellaza.android.navi.activity.MTitleSubActivity;

/**
 * POI详情：显示ResultContainer.mPOIObject的名称、类型、地址、电话、介绍和照片，
 * 可拨打电话、设为终点、查看地图、查看优惠；菜单可收藏、设为起点、发送短信。
 * 返回按FROM_WHERE（存于ResultContainer.detail_frome_where）。
 */
public class DetailAddressActivity extends MTitleSubActivity implements View.OnClickListener {

	private static final String TAG = "DetailAddressActivity";
	/** 介绍全文，DetailDetailsAddressActivity显示 */
	public static String detail_more = "";
	/** 介绍超过此长度时只显示开头，其余点击“更多”查看 */
	private static final int DETAIL_LENGTH = 50;

	private TextView tv_detail_name;
	private TextView tv_detail_typename;
	private TextView tv_detail_address;
	private TextView tv_detail_phone;
	private TextView tv_detail_detail;
	private TextView view_text_more;
	private ImageView iv_detail_photo;
	private Button btn_detail_call;
	private Button btn_detail_coupon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		setContentView(R.layout.layer_detailaddress);
		setCustomTitle();
		setTitle(R.string.title_detail);
		setTopLeftViewClick(new View.OnClickListener() {
			public void onClick(View v) {
				backActivity();
			}
		});
		setHideTopRightView(true);
		// The source is read before any back navigation can happen, so backActivity sees the
		// current caller.
		getFromWhere();

		tv_detail_name = (TextView) findViewById(R.id.tv_detail_name);
		tv_detail_typename = (TextView) findViewById(R.id.tv_detail_typename);
		tv_detail_address = (TextView) findViewById(R.id.tv_detail_address);
		tv_detail_phone = (TextView) findViewById(R.id.tv_detail_phone);
		tv_detail_detail = (TextView) findViewById(R.id.tv_detail_detail);
		view_text_more = (TextView) findViewById(R.id.view_text_more);
		iv_detail_photo = (ImageView) findViewById(R.id.iv_detail_photo);
		btn_detail_call = (Button) findViewById(R.id.btn_detail_call);
		btn_detail_coupon = (Button) findViewById(R.id.btn_detail_coupon);
		view_text_more.setOnClickListener(this);
		btn_detail_call.setOnClickListener(this);
		btn_detail_coupon.setOnClickListener(this);
		findViewById(R.id.btn_detail_setdecs).setOnClickListener(this);
		findViewById(R.id.btn_detail_showmap).setOnClickListener(this);
	}

	private void getFromWhere() {
		Intent tmpIntent = getIntent();
		if (tmpIntent != null) {
			Bundle extras = tmpIntent.getExtras();
			if (extras != null) {
				// 没有FROM_WHERE（如从地图返回，只带CURRENT_ITEM）时保留原来的来源
				int tmp = extras.getInt("FROM_WHERE");
				if (tmp != 0) {
					ResultContainer.detail_frome_where = tmp;
				}
			}
		}
	}

	/**
	 * Does nothing when no POI is set, leaving the views as laid out.
	 */
	private void setPoiInfo() {
		POIObject poi = ResultContainer.mPOIObject;
		if (poi == null) {
			return;
		}
		tv_detail_name.setText(Tools.formatStr(poi.getName()));
		tv_detail_typename.setText(poi.getTypeName());
		tv_detail_address.setText(Tools.formatStr(poi.getAddress()));
		tv_detail_phone.setText(poi.getPhone());
		// The call button shows only when there is a phone number to dial.
		btn_detail_call.setVisibility(poi.getPhone().length() > 0 ? View.VISIBLE : View.GONE);
		detail_more = Tools.formatStr(poi.getDetail());
		// The intro is cut at DETAIL_LENGTH: an 80-character text shows its first 50 characters
		// plus "..." and the "more" link; a text of exactly 50 characters shows in full with no
		// link.
		if (detail_more.length() > DETAIL_LENGTH) {
			tv_detail_detail.setText(detail_more.substring(0, DETAIL_LENGTH) + "...");
			view_text_more.setVisibility(View.VISIBLE);
		} else {
			tv_detail_detail.setText(detail_more);
			view_text_more.setVisibility(View.GONE);
		}
		// The coupon button shows only when the POI has a coupon title.
		btn_detail_coupon.setVisibility(poi.couponTitle.length() > 0 ? View.VISIBLE : View.GONE);
		String path = poi.getPhotoPath();
		if (path != null && path.length() > 0) {
			// Decodes the photo from its file path each time the page resumes.
			iv_detail_photo.setImageBitmap(BitmapFactory.decodeFile(path));
			iv_detail_photo.setVisibility(View.VISIBLE);
		} else {
			iv_detail_photo.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// With no POI set, every click is ignored.
		POIObject poi = ResultContainer.mPOIObject;
		if (poi == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.view_text_more:
			Intent intentMore = new Intent();
			intentMore.setClass(this, DetailDetailsAddressActivity.class);
			startActivity(intentMore);
			// The full intro is read from the static detail_more set in setPoiInfo, so no data is
			// passed in the intent.
			finish();
			break;
		case R.id.btn_detail_call:
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + poi.getPhone())));
			break;
		case R.id.btn_detail_setdecs:
			toMap(1);
			break;
		case R.id.btn_detail_showmap:
			toMap(3);
			break;
		case R.id.btn_detail_coupon:
			new AlertDialog.Builder(this).setTitle(poi.couponTitle)
					.setMessage(poi.getCouponDetail(this) + Tools.formatStr(poi.couponContent))
					.setPositiveButton(R.string.button_text_ok, null).show();
			break;
		}
	}

	/**
	 * 1 设为终点, 2 设为起点, 3 查看地图；查看地图后返回本页（CURRENT_ITEM 70）
	 */
	private void toMap(int action) {
		Intent intentMap = new Intent();
		intentMap.setClass(this, MMapActivity.class);
		// Only "view map" passes FROM_WHERE 70, so the map can come back to this page; actions 1
		// and 2 carry only ACTION_FLAG.
		if (action == 3) {
			intentMap.putExtra("FROM_WHERE", 70);
		}
		intentMap.putExtra("ACTION_FLAG", action);
		startActivity(intentMap);
		finish();
	}

	/**
	 * 1 收藏, 3 发送短信；编辑页返回时回到本页（FROM_WHERE 70）
	 */
	private void toEdit(int action) {
		Intent intentEdit = new Intent();
		intentEdit.setClass(this, DetailEditActivity.class);
		// FROM_WHERE 70 tells the edit page to come back here when it finishes.
		intentEdit.putExtra("FROM_WHERE", 70);
		intentEdit.putExtra("ACTION_FLAG", action);
		startActivity(intentEdit);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean handler = super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.favorite_detail_menu, menu);
		return handler;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The menu actions run only when a POI is set; otherwise the item is passed to the
		// superclass.
		if (ResultContainer.mPOIObject != null) {
			switch (item.getItemId()) {
			case R.id.favorite_detail_menu_edit:
				toEdit(1);
				return true;
			case R.id.favorite_detail_menu_orig:
				toMap(2);
				return true;
			case R.id.favorite_detail_menu_contacts:
				toEdit(3);
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	private void backActivity() {
		Intent intent = new Intent();
		// Each recorded source maps to its own screen, some with a CURRENT_ITEM extra. An unknown
		// or unset source falls back to the map.
		switch (ResultContainer.detail_frome_where) {
		case 13:
			intent.setClass(this, OnlineGoldServiceActivity.class);
			break;
		case 27:
			// LocMessageShowActivity沿用上次的消息
			intent.setClass(this, LocMessageShowActivity.class);
			break;
		case 28:
			intent.setClass(this, UsefulActivity.class);
			intent.putExtra("CURRENT_ITEM", 28);
			break;
		case 43:
			intent.setClass(this, LocationPhotoActivity.class);
			break;
		case 54:
			// 回到优惠券列表，而不是再次打开详情
			ResultContainer.requestType = 2;
			intent.setClass(this, CouponActivity.class);
			break;
		case 59:
		case 60:
			intent.setClass(this, OnlineHotelBookActivity.class);
			// Sources 59 and 60 share one screen, and the source number itself goes on as
			// CURRENT_ITEM.
			intent.putExtra("CURRENT_ITEM", ResultContainer.detail_frome_where);
			break;
		case 80:
			intent.setClass(this, SearchResultActivity.class);
			break;
		case 85:
			// For source 85, ResultContainer.startTargetActivity opens the next screen itself, so
			// no intent is started here.
			intent = null;
			ResultContainer.startTargetActivity(this);
			break;
		case 89:
			intent.setClass(this, BusLineActivity.class);
			intent.putExtra("CURRENT_ITEM", 89);
			break;
		case 92:
			intent.setClass(this, MRealityActivity.class);
			break;
		case 93:
			intent.setClass(this, SearchResultNetActivity.class);
			break;
		default:
			intent.setClass(this, MMapActivity.class);
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
		// Cleanup runs after the next screen is started and before this page finishes, for every
		// source.
		ResultContainer.destroy(4);
		finish();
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
	public void onResume() {
		super.onResume();
		DebugManager.println(TAG, "====================onResume");
		setPoiInfo();
	}
}
