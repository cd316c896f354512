/*
 * Tabbed host in which each tab runs an MTargetActivity. It sizes the tab widgets to the screen
 * once after creation and recolours the tab titles whenever the tab changes.
 */
package com.ellaza.android.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabWidget;

import com.ellaza.android.dynamic.MDynamicNaviTabActivity;

public class MTargetTabActivity extends MDynamicNaviTabActivity{
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTabHeight();
	}	

	@Override
	public void onTabChanged(String tabName){
		super.onTabChanged(tabName);
		setTabTitleColor();
	}
	
	@Override
	public Intent obtainItemIntent() {
		return new Intent(this, MTargetActivity.class);
	}
	
	private void setTabHeight(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		TabWidget tw = getTabHost().getTabWidget();
		for(int i = 0; i < tw.getChildCount(); i ++){
			View relLayout = tw.getChildAt(i);
			if(!isExistIcon()){
				// Without icons, a tab is one tenth of the longer screen side: an 800 px side
				// gives 80 px.
				relLayout.getLayoutParams().height = Math.max(dm.widthPixels, dm.heightPixels) / 10;
			}else{
				ImageView view = (ImageView) relLayout.findViewById(android.R.id.icon);
				if(view != null){
					// Icons become squares of 32 px per 320 px of the shorter side, so a 480 px
					// wide screen gives 48 px.
					int w = (Math.min(dm.widthPixels, dm.heightPixels) * 32) / 320;
					view.getLayoutParams().height = w;
					view.getLayoutParams().width = w;
				}
			}
		}
	}
}
