package com.ellaza.android.navigation;

/** The map's name for the shared formatting helpers of {@link Utils}. */
public class MapNaviUtils extends Utils {
}
