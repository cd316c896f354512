/*
 * Sends comment requests (list, add, and count with score) as GET URLs on the search/ path of
 * Configs.SERVER_ADDRESS. Each goes through a new HttpGetResult that is given the current listener
 * and a SearcherListener action code. Results come back only through the listener, so
 * setOnResultListener should run before any request.
 */
package com.ellaza.android.search.comment;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.net.HttpGetResult;
import com.ellaza.android.search.util.Configs;
import com.ellaza.android.search.util.Tools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CommentSearcherImpl implements CommentSearcher {
	protected SearcherListener searcherListener;
	private Context context;

	public CommentSearcherImpl(Context context) {
		this.context = context;
	}

	@Override
	public void setOnResultListener(SearcherListener listener) {
		this.searcherListener = listener;
	}

	@Override
	public void getCommentList(String nid, int pageCount, int pageIndex) {
		try {
			StringBuffer url = new StringBuffer();
			// nid is appended as given, without encoding.
			url.append(Configs.SERVER_ADDRESS).append("search/?gb=02")
					.append("&tp=41_1&ch=UTF-8").append("&q=").append(nid);
			// A pageIndex of 0 means no paging: rn=300&pn=1 is sent and pageCount is ignored. For
			// example, (nid, 20, 0) gives rn=300&pn=1, while (nid, 20, 2) gives rn=20&pn=2.
			if (pageIndex != 0) {
				url.append("&rn=").append(pageCount).append("&pn=")
						.append(pageIndex);
			} else {
				url.append("&rn=300").append("&pn=1");
			}
			Log.i("getCommentList", url.toString());
			HttpGetResult get = new HttpGetResult(searcherListener, context);
			get.getDataFromNet(url.toString(),
					SearcherListener.SEARCH_COMMENT, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void addComment(String nid, String uid, float grade, String imei,
			String un, String remark) {
		// Unlike the other methods, this one has no surrounding try, so an exception from
		// characterFilter or from the request reaches the caller. If UTF-8 encoding fails, the
		// filtered but unencoded remark is sent.
		remark = Tools.characterFilter(remark);
		try {
			remark = URLEncoder.encode(remark, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		StringBuffer url = new StringBuffer();
		url.append(Configs.SERVER_ADDRESS).append("search/?gb=02")
				.append("&tp=41_2&ch=UTF-8");
		if (!TextUtils.isEmpty(nid)) {
			url.append("&nid=").append(nid);
		}
		// scr is always sent, with the float written by StringBuffer, so 4f becomes "4.0" and 4.5f
		// becomes "4.5". The other fields are added only when they are non-empty.
		url.append("&scr=").append(grade);
		if (!TextUtils.isEmpty(uid)) {
			url.append("&uid=").append(uid);
		}
		if (!TextUtils.isEmpty(imei)) {
			url.append("&imei=").append(imei);
		}
		if (!TextUtils.isEmpty(un)) {
			// Only un is encoded here; nid, uid and imei go in as given.
			url.append("&un=").append(Tools.encodeUTF8(un));
		}
		if (!TextUtils.isEmpty(remark)) {
			url.append("&con=").append(remark);
		}
		Log.i("addComment", url.toString());
		HttpGetResult get = new HttpGetResult(searcherListener, context);
		get.getDataFromNet(url.toString(), SearcherListener.ADD_COMMENT, null,
				null);
	}

	@Override
	public void getCommentCountAndCentByNid(String nid) {
		try {
			StringBuffer url = new StringBuffer();
			url.append(Configs.SERVER_ADDRESS).append("search/?gb=02")
					.append("&tp=41_5&ch=UTF-8").append("&q=").append(nid);
			Log.i("getCommentCountAndCentByNid", url.toString());
			HttpGetResult get = new HttpGetResult(searcherListener, context);
			get.getDataFromNet(url.toString(),
					SearcherListener.SEARCH_COMMENT_COUNT_AND_CENT, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
