/*
 * Exposes ViewActivity.RuleDialog under its own name, adding only a constructor.
 */
package com.ellaza.android.navigation;

import android.content.Context;

/**
 * 路线规则选择对话框(即设置界面的ViewActivity.RuleDialog)
 */
public class RouteRuleDialog extends ViewActivity.RuleDialog {
	public RouteRuleDialog(Context context) {
		super(context);
	}
}
