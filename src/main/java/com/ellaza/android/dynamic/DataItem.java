/*
 * Holds one record of a service page and turns a pipe-separated server reply into a list of
 * records. parse reads the record count and the per-record field count from the header, then skips
 * the header row of field names. It copies up to eight positional fields per record, and field
 * returns an empty string for any field that is absent.
 */
package com.ellaza.android.dynamic;

import java.util.Vector;

/**
 * 动态页面的一条记录。服务器返回 "|$#|count|total|n_m|F|表头...|记录...|#$|"，
 * 每条记录的字段：名称、类型、地址、电话、详情、坐标(加密经度,加密纬度)、链接、应用类型。
 */
public class DataItem {

	public String name = "";
	public String typeName = "";
	public String address = "";
	public String phone = "";
	public String detail = "";
	public String location = "";
	public String link = "";
	public int appType = 0;

	/**
	 * 解析服务器数据，格式不对时返回null
	 */
	public static Vector<DataItem> parse(String res) {
		try {
			String[] infos = res.trim().split("\\|");
			// The reply must start with a pipe, so the split yields an empty first element and the
			// marker lands at index 1.
			if (infos.length < 7 || !"$#".equals(infos[1])) {
				return null;
			}
			int count = Integer.parseInt(infos[2]);
			int num = Integer.parseInt(infos[5]);
			Vector<DataItem> items = new Vector<DataItem>();
			for (int i = 0; i < count; i++) {
				// Records follow a header row of num names that starts at index 6. With num 8,
				// record 0 spans indices 14 to 21 and record 1 spans 22 to 29.
				int start = 6 + num * (i + 1);
				DataItem item = new DataItem();
				item.name = field(infos, start, num, 0);
				item.typeName = field(infos, start, num, 1);
				item.address = field(infos, start, num, 2);
				item.phone = field(infos, start, num, 3);
				item.detail = field(infos, start, num, 4);
				item.location = field(infos, start, num, 5);
				item.link = field(infos, start, num, 6);
				String type = field(infos, start, num, 7);
				// A non-numeric app type, count or field count throws, so the whole parse returns
				// null rather than a partial list.
				item.appType = type.length() > 0 ? Integer.parseInt(type) : 0;
				items.addElement(item);
			}
			return items;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns an empty string when the record has fewer than index + 1 fields or the reply was cut
	 * short.
	 */
	private static String field(String[] infos, int start, int num, int index) {
		if (index < num && start + index < infos.length) {
			return infos[start + index];
		}
		return "";
	}
}
