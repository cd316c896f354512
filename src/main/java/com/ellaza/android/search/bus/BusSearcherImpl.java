/*
 * Builds HTTP GET URLs for bus queries on Configs.SERVER_ADDRESS and hands each one to a new
 * HttpGetResult, together with the current listener and a SearcherListener action code. Every
 * search follows the same path: it filters and encodes the input, appends query parameters, logs
 * the URL and calls getDataFromNet. Results reach the caller only through the listener. The
 * listener field is read when each HttpGetResult is built, so setOnResultListener must run before
 * a search to affect it. Exceptions while building or starting a request are caught and printed,
 * and this class then makes no callback.
 */
package com.ellaza.android.search.bus;

import android.content.Context;
import android.util.Log;

import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.net.HttpGetResult;
import com.ellaza.android.search.util.Configs;
import com.ellaza.android.search.util.Tools;

import java.net.URLEncoder;

public class BusSearcherImpl implements BusSearcher {

	/**
	 * Null until setOnResultListener is called; each search passes whatever value it holds at that
	 * moment.
	 */
	protected SearcherListener searcherListener;
	private Context context;

	/**
	 * The context is only stored and handed to every HttpGetResult.
	 */
	public BusSearcherImpl(Context context) {
		this.context = context;
	}

	@Override
	public void setOnResultListener(SearcherListener searcherListener) {
		this.searcherListener = searcherListener;
	}

	@Override
	public void searchTransfer(String ct, int x1, int y1, int x2, int y2, int type) {
		try {
			StringBuilder sb = new StringBuilder();
			// In q, each point puts y before x, as y1,x1;y2,x2, and each number passes through
			// Tools.getEncryptNum. The type argument goes in as ltp and the city ct through
			// Tools.encodeUTF8.
			sb.append(Configs.SERVER_ADDRESS).append("bus/?gb=02").append("&ltp=").append(type).append("&ct=")
					.append(Tools.encodeUTF8(ct)).append("&q=").append(Tools.getEncryptNum(y1)).append(",")
					.append(Tools.getEncryptNum(x1)).append(";").append(Tools.getEncryptNum(y2)).append(",")
					.append(Tools.getEncryptNum(x2)).append("&tp=7_1&mapbar=3.6T&ch=UTF-8&st=1");
			// The full URL, including query text and coordinates, goes to the Android log at info
			// level.
			Log.i("searchTransfer", sb.toString());
			HttpGetResult get = new HttpGetResult(searcherListener, context);
			// The two trailing nulls mean no extra names go with this request; only
			// searchTransferDetail passes real values there.
			get.getDataFromNet(sb.toString(), SearcherListener.SEARCH_TRANSFER, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void searchLineDetailByLine(String line, String ct, int mapHeight, int mapWidth) {
		try {
			// Free text goes through Tools.characterFilter and then URLEncoder with UTF-8, while
			// the city ct goes through Tools.encodeUTF8; mapHeight and mapWidth are sent as he and
			// wi.
			String temp = URLEncoder.encode(Tools.characterFilter(line), "utf-8");
			StringBuilder sb = new StringBuilder();
			sb.append(Configs.SERVER_ADDRESS).append("bus/?gb=02").append("&q=").append(temp).append("&ct=")
					.append(Tools.encodeUTF8(ct)).append("&he=").append(mapHeight).append("&wi=").append(mapWidth)
					.append("&tp=7_5&mapbar=3.6T&ch=UTF-8&st=1");
			Log.i("searchLineDetailByLine", sb.toString());
			HttpGetResult get = new HttpGetResult(searcherListener, context);
			get.getDataFromNet(sb.toString(), SearcherListener.SEARCH_LINE_DETAIL_BY_LINE_NAME, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void searchLineByKeyword(String ct, String keyword) {
		try {
			String temp = URLEncoder.encode(Tools.characterFilter(keyword), "utf-8");
			StringBuilder sb = new StringBuilder();
			// Unlike the other bus queries in this class, this URL carries no gb=02 parameter.
			sb.append(Configs.SERVER_ADDRESS).append("bus/?q=").append(temp).append("&ct=").append(Tools.encodeUTF8(ct))
					.append("&tp=7_4&st=1&ch=UTF-8");
			Log.i("searchLineByKeyword", sb.toString());
			HttpGetResult get = new HttpGetResult(searcherListener, context);
			get.getDataFromNet(sb.toString(), SearcherListener.SEARCH_LINE_BY_KEYWORD, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void searchTransferDetail(String link, String origName, String destName, int mapHeight, int mapWidth) {
		try {
			StringBuilder sb = new StringBuilder();
			// After Tools.encodeUTF8, the link string is appended right after the wi value with no
			// parameter name of its own, and no st=1 is added.
			sb.append(Configs.SERVER_ADDRESS).append("bus/?gb=02").append("&itl=1").append("&he=").append(mapHeight)
					.append("&wi=").append(mapWidth).append(Tools.encodeUTF8(link)).append("&tp=7_2&mapbar=3.6T&ch=UTF-8");
			Log.i("searchTransferDetail", sb.toString());
			HttpGetResult get = new HttpGetResult(searcherListener, context);
			// origName and destName go to getDataFromNet with the request; this is the only call
			// in this class that passes them.
			get.getDataFromNet(sb.toString(), SearcherListener.SEARCH_TRANSFER_DETAIL, origName, destName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void searchStationByKeyword(String ct, String keyword, int pageIndex, int pageCount, int poiType) {
		try {
			String temp = URLEncoder.encode(Tools.characterFilter(keyword), "utf-8");
			StringBuilder sb = new StringBuilder();
			// This overload queries the search/ path with paging: pn takes pageIndex, rn takes
			// pageCount and type takes poiType, and its result is tagged
			// SEARCH_STATION_BY_KEYWORD.
			sb.append(Configs.SERVER_ADDRESS).append("search/?gb=02").append("&pn=").append(pageIndex).append("&rn=")
					.append(pageCount).append("&ct=").append(Tools.encodeUTF8(ct)).append("&q=").append(temp)
					.append("&type=").append(poiType).append("&tp=1_12&ch=UTF-8&fd=2");
			Log.i("searchStationByKeyword", sb.toString());
			HttpGetResult get = new HttpGetResult(searcherListener, context);
			get.getDataFromNet(sb.toString(), SearcherListener.SEARCH_STATION_BY_KEYWORD, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void searchStationByKeyword(String ct, String keyword) {
		try {
			String temp = URLEncoder.encode(Tools.characterFilter(keyword), "utf-8");
			StringBuilder sb = new StringBuilder();
			// The two-argument overload uses the bus/ path without paging and tags its result
			// SEARCH_STATIONS, so a listener tells the two overloads apart by action code.
			sb.append(Configs.SERVER_ADDRESS).append("bus/?gb=02").append("&ct=").append(Tools.encodeUTF8(ct)).append("&q=")
					.append(temp).append("&tp=7_7&ch=UTF-8");
			Log.i("searchStationByKeyword", sb.toString());
			HttpGetResult get = new HttpGetResult(searcherListener, context);
			get.getDataFromNet(sb.toString(), SearcherListener.SEARCH_STATIONS, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void searchLineByStation(String ct, String station) {
		try {
			String temp = URLEncoder.encode(Tools.characterFilter(station), "utf-8");
			StringBuilder sb = new StringBuilder();
			// This URL has the same shape as the one in searchStationByLine; the two differ only
			// in the tp value and the action code.
			sb.append(Configs.SERVER_ADDRESS).append("bus/?gb=02").append("&ct=").append(Tools.encodeUTF8(ct)).append("&q=")
					.append(temp).append("&tp=7_8&ch=UTF-8");
			Log.i("searchLineByStation", sb.toString());
			HttpGetResult get = new HttpGetResult(searcherListener, context);
			get.getDataFromNet(sb.toString(), SearcherListener.SEARCH_LINE_BY_STATION, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void searchStationByLine(String ct, String line) {
		try {
			String temp = URLEncoder.encode(Tools.characterFilter(line), "utf-8");
			StringBuilder sb = new StringBuilder();
			sb.append(Configs.SERVER_ADDRESS).append("bus/?gb=02").append("&ct=").append(Tools.encodeUTF8(ct)).append("&q=")
					.append(temp).append("&tp=7_3&ch=UTF-8");
			Log.i("searchStationByLine", sb.toString());
			HttpGetResult get = new HttpGetResult(searcherListener, context);
			get.getDataFromNet(sb.toString(), SearcherListener.SEARCH_STATION_BY_LINE, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
