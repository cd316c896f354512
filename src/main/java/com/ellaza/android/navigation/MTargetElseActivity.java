/*
 * Same target screen, but it routes onward with detail 1, so default targets become
 * MTargetActivity or MTargetTabActivity.
 */
package com.ellaza.android.navigation;

import android.content.Intent;

public class MTargetElseActivity extends MTargetActivity{
	
	@Override
	public void onStartActivity(int requestCode, int resultCode, Intent data) {
		startNewActivity(requestCode, resultCode, data,1);
	}
}
