/*
 * Carries two strings, cmrInfo and cmrGUID, set by its only constructor.
 */
package com.ellaza.android;

/**
 * 版本信息
 */
public class CmrVersionInfo {
	public String cmrInfo;
	public String cmrGUID;
	
	private CmrVersionInfo(String _cmrInfo, String _cmrGUID)
	{
		this.cmrInfo = _cmrInfo;
		this.cmrGUID = _cmrGUID;
	}
}
