package com.ellaza.android.search.bus;

import com.ellaza.android.search.SearcherListener;

/**
 * 
 * 城市公交搜索
 * 
 */
public interface BusSearcher {

	/**
	 * 设置搜索结果监听器
	 * @param listener
	 */
	public void setOnResultListener(SearcherListener listener);

	/**
	 * 公交换乘线路查询
	 * @param ct
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 */
	public void searchTransfer(String ct, int x1, int y1, int x2, int y2, int linktype);

	/**
	 * 根据公车路线名称查询路线详细信息
	 * @param line
	 * @param ct
	 * @param mapHeight
	 * @param mapWidth
	 */
	public void searchLineDetailByLine(String line, String ct, int mapHeight, int mapWidth);

	/**
	 * 关键词查询公交路线
	 * @param ct
	 * @param keyword
	 */
	public void searchLineByKeyword(String ct, String keyword);

	/**
	 * 查询公车换乘详细信息
	 * @param link
	 * @param origName
	 * @param destName
	 * @param mapHeight
	 * @param mapWidth
	 */
	public void searchTransferDetail(String link, String origName, String destName, int mapHeight, int mapWidth);

	/**
	 * 关键词查询公车站点
	 * @param ct
	 * @param keyword
	 * @param pageIndex
	 * @param pageCount
	 * @param poiType
	 */
	public void searchStationByKeyword(String ct, String keyword, int pageIndex, int pageCount, int poiType);
	
	/**
	 * 查询公车站点
	 * @param ct
	 * @param keyword
	 */
	public void searchStationByKeyword(String ct, String keyword);
	
	/**
	 * Looks up the lines passing the named station in city ct. The result reaches the listener
	 * given to setOnResultListener.
	 */
	public void searchLineByStation(String ct, String station);

	/**
	 * Looks up the stations along the named line in city ct. The result arrives through the same
	 * listener.
	 */
	public void searchStationByLine(String ct, String line);

}
