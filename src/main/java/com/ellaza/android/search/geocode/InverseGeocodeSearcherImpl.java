/*
 * Builds a reverse-geocoding request URL from a latitude and longitude and hands it to
 * HttpGetResult with data type 201. The parsed reply reaches the listener that was set beforehand.
 */
package com.ellaza.android.search.geocode;

import android.content.Context;

import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.net.HttpGetResult;
import com.ellaza.android.search.util.Configs;
import com.ellaza.android.search.util.Tools;

public class InverseGeocodeSearcherImpl implements InverseGeocodeSearcher {

    protected SearcherListener searcherListener;

    public InverseGeocodeSearcherImpl(Context context) {
        this.context = context;

    }

    private Context context;

    public void setOnResultListener(SearcherListener l) {
        searcherListener = l;

    }

    /**
     * 地址解析
     */
    public void getInverseGeocding(int lat, int lon) {

        // Exceptions while building or sending the request are printed and swallowed, and the
        // listener then gets no callback.
        try {
            StringBuilder url = new StringBuilder(Configs.SERVER_ADDRESS);
            // The query parameter lists the longitude before the latitude, each passed through
            // Tools.getEncryptNum.
            url.append("search/?gb=02").append("&ch=utf-8&tp=8&nq=2")
                    .append("&q=").append(Tools.getEncryptNum(lon)).append(",")
                    .append(Tools.getEncryptNum(lat));

            // The listener is captured at this point, so setOnResultListener must be called before
            // this method for a result to be delivered.
            HttpGetResult httpGet = new HttpGetResult(searcherListener, context);
            // 201: 反地址解析
            httpGet.getDataFromNet(url.toString(),
                    201, null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
