package com.ellaza.android.search.route;

/**
 * 驾车/步行路线描述用的文字表与图标号
 */
public class RouteInfo {

	/** 方向(按方向序号0-7, 从北顺时针) */
	private static final String[] mHeading = { "北", "东北", "东", "东南", "南", "西南", "西", "西北" };

	/** 转向(按转向序号) */
	public static String[] mTurnType = { "直行", "右前方转弯", "右转", "右后方转弯", "掉头", "左后方转弯", "左转", "左前方转弯" };

	/** 提示类型(按类型序号), 3为到达终点, 不加转向提示 */
	public static String[] mMsgType = { "进入", "进入环岛", "到达途经点", "到达目的地" };

	public static String getHeading(int heading) {
		return mHeading[(heading % 8 + 8) % 8];
	}

	/** 路段图标号: 0乘车 1步行 3下车 4起点 5终点, 驾车路段为6+转向序号 */
	public static int getTurnImage(int msgType, int turnType) {
		return msgType == 3 ? 5 : 6 + turnType;
	}
}
