/*
 * Holds a count and a list of bus route entries; each entry added keeps its segment number, title,
 * detail text and transfer count, in the order it was added.
 */
package com.ellaza.android;

import java.util.Vector;

public class BusInfo {

	public class InfoItem {
		public int segNo;
		public String title;
		public String detail;
		public int transferNum;

		public InfoItem(int _segNo, String _title, String _detail, int _transferNum) {
			this.segNo = _segNo;
			this.title = _title;
			this.detail = _detail;
			this.transferNum = _transferNum;
		}		
	}
	
	/**
	 * Set only by the constructor; addItem does not change it, so it can differ from
	 * vBusInfos.size().
	 */
	public int totalCount;
	public Vector<InfoItem> vBusInfos = new Vector<InfoItem>();
	
	private BusInfo(int _totalCount) {
		this.totalCount = _totalCount;
	}
	
	private void addItem(int _segNo, String _title, String _detail, int _transferNum) {
		vBusInfos.addElement(new InfoItem(_segNo, _title, _detail, _transferNum));
	}
	
}
