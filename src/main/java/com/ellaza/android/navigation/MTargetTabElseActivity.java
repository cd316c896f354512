/*
 * Tab host whose tabs run MTargetElseActivity instead of MTargetActivity.
 */
package com.ellaza.android.navigation;

import android.content.Intent;

public class MTargetTabElseActivity extends MTargetTabActivity {
	
	@Override
	public Intent obtainItemIntent() {
		return new Intent(this, MTargetElseActivity.class);
	}
}
