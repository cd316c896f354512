/*
 * Collects TMCDataObject entries along with a total given at construction. The page index and page
 * size are static, so all instances share them.
 */
package com.ellaza.android;

import java.util.Vector;

public class TMCDataResult {
	public static int pageIndex = 0; // 页索引

	public static int PageSize = 10; // 每页行数

	private int resultTotal = 0;
	private Vector<TMCDataObject> tmcResult;

	private TMCDataResult(int count) {
		tmcResult = new Vector<TMCDataObject>();
		// resultTotal is the count given here; addItem does not change it, so it can differ from
		// getResult().size().
		resultTotal = count;
	}

	private void addItem(String name, int id, int type, int len, int zoom,
			int ctrLon, int ctrLat) {
		TMCDataObject tmc = new TMCDataObject();
		tmc.name = name;
		// The int id widens to the long field.
		tmc.id = id;
		tmc.type = type;
		tmc.len = len;
		tmc.mZoom = zoom;
		tmc.mCtrPoint = new Point(ctrLon, ctrLat);
		tmcResult.addElement(tmc);
	}

	public Vector<TMCDataObject> getResult() {
		return tmcResult;
	}

	public int getTotal() {
		return resultTotal;
	}

}
