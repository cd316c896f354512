/*
 * Collects cities as TermDataInfo records in a Vector, in the order they are added, and reports
 * them with a count. addItem stores -1 for both coordinates, while addItemElse keeps the given
 * longitude and latitude.
 */
package com.ellaza.android;

import java.util.Vector;

public class CityContainer {
	
	private Vector<TermDataInfo> vContainer;
	
	private CityContainer() {
		vContainer = new Vector<TermDataInfo>();
	}
	
	private void addItem(int worldID, String cityName) {
		// Only an exact match on one of the four listed names gains the "市" suffix, so a name that
		// already ends in it is left alone and a null name is stored as null.
		if(cityName != null 
				&& (cityName.equals("北京") 
						|| cityName.equals("上海")
						|| cityName.equals("重庆")
						|| cityName.equals("天津"))) {
			cityName = cityName + "市"; 
		}
		
		vContainer.addElement(new TermDataInfo(worldID, -1, -1, cityName));
	}

    private void addItemElse(int worldID, int lon, int lat, String cityName) {
        if (cityName != null
                && (cityName.equals("北京") || cityName.equals("上海")
                        || cityName.equals("重庆") || cityName.equals("天津"))) {
            cityName = cityName + "市";
        }

        vContainer.addElement(new TermDataInfo(worldID, lon, lat, cityName));
    }
	
	/**
	 * @return 返回城市个数
	 */
	public int getTotalCount() {
		if(vContainer == null || vContainer.isEmpty()) {
			return 0;
		}
		
		return vContainer.size();
	}

	/**
	 * @return 返回城市信息
	 */
	public Vector<TermDataInfo> getContainer() {
		return vContainer;
	}
	
}
