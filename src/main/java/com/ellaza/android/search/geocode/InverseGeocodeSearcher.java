/*
 * Declares reverse geocoding: register a result listener, then request the address for integer
 * latitude and longitude.
 */
package com.ellaza.android.search.geocode;

import com.ellaza.android.search.SearcherListener;

/**
 * 逆地址解析接口
 */
public interface InverseGeocodeSearcher {
    
    public void setOnResultListener(SearcherListener l);
    

    
    /**
     * 获取地址解析信息
     * 
     * @param lat
     * @param lon
     */
    public void getInverseGeocding(int lat, int lon);
}
