/*
 * Supplies the fixed task tag and the client identity values that HttpHandler asks for when
 * HttpGetResult sends requests.
 */
package com.ellaza.android.search.net;

import android.content.Context;

import com.ellaza.android.net.HttpHandler;

public class MapHttpHandler extends HttpHandler {

    private static final String TASK_TAG = "NetTestTask";

    public MapHttpHandler(Context context) {
        super(TASK_TAG, context);
    }

    @Override
    public String getIMEI() {
        // The IMEI, IMSI, platform and product values end in Math.random(), so each call returns a
        // different string; only the map tag and version are constant.
        return "getIMEI" + Math.random();
    }

    @Override
    public String getIMSI() {
        return "getIMSI" + Math.random();
    }

    @Override
    public String getMapTag() {
        return "mapbar";
    }

    @Override
    public String getPlatform() {
        return "Android" + Math.random();
    }

    @Override
    public String getProduct() {
        return "MapbarMap" + Math.random();
    }

    @Override
    public String getSoftVersion() {
        return "test1.0";
    }

};
