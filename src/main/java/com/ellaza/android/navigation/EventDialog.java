/*
 * Callback through which a selection dialog hands its chosen TermDataInfo back to the caller.
 */
package com.ellaza.android.navigation;

import com.ellaza.android.TermDataInfo;

/**
 * 城市/类别选择对话框的结果回调
 */
public interface EventDialog {
	void returnResult(TermDataInfo termDataInfo);
}
