/*
 * Adds a public array of value strings to a TermDataInfo entry; the constructor passes its four
 * arguments straight to the parent.
 */
package com.ellaza.android.dynamic;

import com.ellaza.android.TermDataInfo;

/**
 * 带取值列表的条目（服务器城市列表）
 */
public class MTermDataInfo extends TermDataInfo {

	public String[] values;

	public MTermDataInfo(int _arg1, int _arg2, int _arg3, String _name) {
		super(_arg1, _arg2, _arg3, _name);
	}
}
