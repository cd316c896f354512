/*
 * Builds search request URLs from Configs.SERVER_ADDRESS and the "search/?gb=02" path, logs each
 * one, and hands it to a fresh HttpGetResult along with the stored listener and context. Text
 * parameters go through Tools.encodeUTF8 (keywords first through Tools.characterFilter and
 * URLEncoder), and coordinates through Tools.getEncryptNum, longitude before latitude.
 * setOnResultListener must be called before searching, because each task receives the listener
 * value current when it is created.
 */
package com.ellaza.android.search.poi;

import android.content.Context;
import android.util.Log;

import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.net.HttpGetResult;
import com.ellaza.android.search.util.Configs;
import com.ellaza.android.search.util.Tools;

import java.net.URLEncoder;

public class POISearcherImpl implements POISearcher {
	/**
	 * Null until setOnResultListener runs; every search method reads it again.
	 */
	protected SearcherListener searcherListener;
	private Context context;

	public POISearcherImpl(Context context) {
		this.context = context;
	}

	@Override
	public void setOnResultListener(SearcherListener l) {
		this.searcherListener = l;
	}

	@Override
	public void searchPoiById(final String id, final String q) {

		try {

			StringBuilder sb = new StringBuilder(Configs.SERVER_ADDRESS);
			sb.append("search/?q=");
			// The id is appended as given, so it must already be valid inside a URL; only q is
			// encoded.
			sb.append(id).append("").append(Tools.encodeUTF8(q)).append("");
			Log.i("", sb.toString());

			HttpGetResult task = new HttpGetResult(searcherListener, context);
			// Each method passes its own integer as the second argument: 0 here, 3 for labels, 1
			// for keywords, 2 for nearby searches, 204 and 205 for the two parameterless queries.
			task.getDataFromNet(sb.toString(), 0, null, null);
		} catch (Exception e) {
			// Exceptions are only printed here, so the caller gets no error back from this method.
			e.printStackTrace();
		}
	}

	@Override
	public void searchPoiByLabel(final String poiName, final int lat,
			final int lon) {

		try {

			StringBuilder sb = new StringBuilder();
			sb.append(Configs.SERVER_ADDRESS).append("search/?gb=02")
					.append("");
			sb.append(Tools.encodeUTF8(poiName)).append("")
					.append(Tools.getEncryptNum(lon)).append(",")
					.append(Tools.getEncryptNum(lat)).append("");

			Log.i("searchPoiByLabel", sb.toString());
			HttpGetResult task = new HttpGetResult(searcherListener, context);
			task.getDataFromNet(sb.toString(), 3, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void searchPoiByKeyword(String keyword, String q, int mlat,
			int mlon, int pn, int pz) {
		// Empty postCode and address fail the non-empty checks in the full overload, so this form
		// adds neither parameter.
		this.searchPoiByKeyword(keyword, q, mlat, mlon, pn, pz, "", "");
	}

	@Override
	public void searchPoiByKeyword(String keyword, String q, int mlat,
			int mlon, int pn, int pz,  String postCode,
			String address) {
		try {

			// A null keyword throws inside characterFilter and lands in the catch, so no request
			// is sent. URLEncoder then encodes the '%' of any escape characterFilter added, so "#"
			// reaches the URL as "%2523".
			String sKeyword = URLEncoder.encode(
					Tools.characterFilter(keyword), "utf-8");

			if (q == null || q.equals("")) {

				q = "";
			}
			StringBuilder sb = new StringBuilder();
			sb.append(Configs.SERVER_ADDRESS).append("search/?gb=02")
					.append("");
			sb.append(sKeyword).append("").append(Tools.encodeUTF8(q))
					.append("").append(pn).append("").append(pz)
					.append("").append(Tools.getEncryptNum(mlon))
					.append(",").append(Tools.getEncryptNum(mlat))
					.append("");
			// Optional parameters are appended only when non-null and non-empty; address is
			// percent-encoded, postCode goes in as given.
			if (address != null && !address.equals(""))
				sb.append("&address=").append(Tools.encodeUTF8(address));
			if (postCode != null && !postCode.equals(""))
				sb.append("").append(postCode);

			Log.i("searchPoiByKeyword", sb.toString());

			HttpGetResult task = new HttpGetResult(searcherListener, context);
			task.getDataFromNet(sb.toString(), 1, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void searchNearPoiByLatLon(String keyword, String q, String poiId,
			int mlat, int mlon, int pn, int pz) {
		try {
			String sKeyword = URLEncoder.encode(Tools
					.characterFilter(keyword), "utf-8");

			StringBuilder sb = new StringBuilder();
			sb.append(Configs.SERVER_ADDRESS).append("search/?gb=02")
					.append("");
			// poiId goes through encodeUTF8, which yields "" for null, so the type parameter is
			// present even when empty.
			sb.append(sKeyword).append("").append(Tools.encodeUTF8(q))
					.append("&type=")
					.append(Tools.encodeUTF8(poiId));
			sb.append("").append(pn).append("").append(pz).append(
					"");
			sb.append(Tools.getEncryptNum(mlon)).append(",")
					.append(Tools.getEncryptNum(mlat)).append("");

			Log.i("searchNearPoiByLatLon", sb.toString());

			HttpGetResult task = new HttpGetResult(searcherListener, context);
			task.getDataFromNet(sb.toString(), 2, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void searchNearInfoType() {

		StringBuilder sb = new StringBuilder();
		// There is no try block here, so an exception from building or starting the task reaches
		// the caller.
		sb.append(Configs.SERVER_ADDRESS).append("search/?gb=02")
				.append("");

		Log.i("searchNearInfoType", sb.toString());
		HttpGetResult task = new HttpGetResult(searcherListener, context);
		task.getDataFromNet(sb.toString(), 204, null, null);
	}

	@Override
	public void searcherPoiCommonKeyword() {

		StringBuilder sb = new StringBuilder();
		sb.append(Configs.SERVER_ADDRESS).append("search/?gb=02")
				.append("");

		Log.i("searcherPoiCommonKeyword", sb.toString());

		HttpGetResult task = new HttpGetResult(searcherListener, context);
		task.getDataFromNet(sb.toString(), 205, null, null);
	}
}
