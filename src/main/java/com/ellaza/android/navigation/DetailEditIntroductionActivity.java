/*
 * Edits the introduction text of the POI being edited, as one tab inside DetailEditActivity. All
 * tabs share ResultContainer.detail_edit_poi: whichever tab resumes first creates it from
 * mPOIObject, and this tab writes the text back into it on every change. The menu title depends on
 * ResultContainer.detail_edit_action. The back key leaves for the screen chosen by
 * detail_edit_frome_where and then calls ResultContainer.destroy(75).
 */
package com.ellaza.android.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.ellaza.android.POIObject;
import com.ellaza.android.navi.activity.MSubActivity;

public class DetailEditIntroductionActivity extends MSubActivity {

	private static final String TAG = "DetailEditIntroductionActivity";
	/**
	 * Used only as the limit shown in the counter: for example, 12 typed characters display as
	 * "(12/400)".
	 */
	public static final int EDITTEXT_MAXLENGTH = 400;
	private EditText et_editor_extinfo;
	private TextView tv_editor_num;
	private TextView tv_detail_info;
	/**
	 * Kept so that setMenu can retitle the item again on resume; it stays null until
	 * onCreateOptionsMenu has run.
	 */
	private Menu mMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_detail_introduction_editor);
		et_editor_extinfo = (EditText) findViewById(R.id.et_editor_extinfo);
		tv_detail_info = (TextView) findViewById(R.id.tv_detail_info);
		tv_editor_num = (TextView) findViewById(R.id.tv_editor_num);
		
		// action 3: error report
		if(ResultContainer.detail_edit_action != 3){
			tv_detail_info.setText(R.string.view_text_detailintro);
		}
	}
	
	private void setCurrentCount(){
		tv_editor_num.setText("("+et_editor_extinfo.getText().toString().length()+"/"+EDITTEXT_MAXLENGTH+")");
	}
	
	private void setInfo(){
		if(ResultContainer.detail_edit_poi == null){
			// The photo tab uses the same lazy creation, so the first tab to resume creates the
			// object and the other reuses it.
			ResultContainer.detail_edit_poi = POIObject.clonePOI(ResultContainer.mPOIObject);
		}
		// The listener is detached while the stored text is loaded, so filling the field does not
		// trigger onTextChanged and write the same text straight back.
		et_editor_extinfo.removeTextChangedListener( tw );
		et_editor_extinfo.setText(ResultContainer.detail_edit_poi.getDetail());
		et_editor_extinfo.addTextChangedListener( tw );
		setCurrentCount();
	}
	
	private void saveInfo(){
		if(ResultContainer.detail_edit_poi != null){
			ResultContainer.detail_edit_poi.setDetail(et_editor_extinfo.getText().toString());
		}
	}
	
	private void backActivity(){
		// return to the screen this editor was opened from
		switch(ResultContainer.detail_edit_frome_where){
			// A source value other than 1, 70 or 85 neither navigates nor finishes, but the
			// destroy call below still runs.
			case 1:
					Intent intentMMap = new Intent();
					intentMMap.setClass(DetailEditIntroductionActivity.this, MMapActivity.class);
					startActivity(intentMMap);
					finish();
					break;
			case 70:
					Intent intentDetail = new Intent();
					intentDetail.setClass(DetailEditIntroductionActivity.this, DetailAddressActivity.class);
					startActivity(intentDetail);
					finish();
					break;
			case 85:
					ResultContainer.startTargetActivity(DetailEditIntroductionActivity.this);
					finish();
					break;
			default:
					break;
		}
		
		// Runs for every source value, after any screen change above.
		ResultContainer.destroy(75);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handler = false;
		// The back key is always consumed (true is returned) and never reaches super; every repeat
		// of a held key calls backActivity again.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backActivity();
			handler = true;
		} else {
			handler = super.onKeyDown(keyCode, event);
		}
		return handler;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean handler = super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.detail_edit_menu, menu);
		mMenu = menu;
		setMenu();
		return handler;
	}
	
	private void setMenu(){
		if(mMenu != null){		
			// Any action code other than 1, 2 or 3 leaves the item with its inflated title.
			switch(ResultContainer.detail_edit_action){
			  case 1 :
			  case 2 :
				  mMenu.findItem(R.id.detail_edit_menu_sand).setTitle(getString(R.string.menu_text_save));
				  break;
			  case 3:
			  	  mMenu.findItem(R.id.detail_edit_menu_sand).setTitle(getString(R.string.menu_text_send));
			  	  break;
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Super runs first, and its result is returned whether or not the item was handled here.
		boolean handler = super.onOptionsItemSelected(item);
		int itemID = item.getItemId();
		switch(itemID){
			 // Nothing is stored at this point; the text is already in detail_edit_poi, so the
			 // item only switches the host to tab 0 and sets its flag.
			 case R.id.detail_edit_menu_sand:
				 DetailEditActivity.setTab();
				 break;
		}
		return handler;
	}
	
	private TextWatcher tw = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable editable) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Saving on every change keeps detail_edit_poi current without any explicit save step.
			saveInfo();
			setCurrentCount();
		}
	};
	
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
		// Reloading on each resume shows the shared POI's current text, and setMenu applies a
		// title for an action code that may have changed.
		setInfo();
		setMenu();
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
}
