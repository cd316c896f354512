/*
 * Builds a route URL from Configs.SERVER_ADDRESS and "route/?gb=02" with priority, encoded city,
 * encoded origin and destination coordinates and tile size, then starts an HttpGetResult with
 * request code 200.
 */
package com.ellaza.android.search.route;

import android.content.Context;
import android.util.Log;

import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.net.HttpGetResult;
import com.ellaza.android.search.util.Configs;
import com.ellaza.android.search.util.Tools;

public class RouteSearcherImpl implements RouteSearcher {

	protected SearcherListener searcherListener;
	private Context context;

	public RouteSearcherImpl(Context context) {
		this.context = context;
	}

	@Override
	public void setOnResultListener(SearcherListener l) {
		this.searcherListener = l;
	}

	@Override
	public void searchRoute(final String city, String origName,
			String destName, int oriLat, int oriLon, int dstLat, int dstLon,
			int priority, int tileHeight, int tileWidth) {

		try {

			StringBuilder sb = new StringBuilder();
			sb.append(Configs.SERVER_ADDRESS).append("route/?gb=02").append(
					"");
			sb.append(priority).append("").append(Tools.encodeUTF8(city))
					.append("");
			// Each point is longitude then latitude joined by a comma, and the two points are
			// joined by ';'.
			sb.append(Tools.getEncryptNum(oriLon)).append(",").append(Tools.getEncryptNum(oriLat))
					.append(";").append(Tools.getEncryptNum(dstLon));
			sb.append(",").append(Tools.getEncryptNum(dstLat)).append("").append(tileHeight).append("")
					.append(tileWidth);

			Log.i("searchRoute", sb.toString());

			// Unlike the POI searches, the task also receives both names and the raw, unencoded
			// coordinates and priority; the listener must be set beforehand because its current
			// value is passed here.
			HttpGetResult task = new HttpGetResult(searcherListener, origName,
					destName, oriLat, oriLon, dstLat, dstLon, priority, context);
			task.getDataFromNet(sb.toString(), 200,
					null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
