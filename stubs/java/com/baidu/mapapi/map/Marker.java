package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for a marker on the Baidu map (a renderer): keeps its position and icon.
 */
public class Marker extends Overlay {
    Marker(BaiduMap map, MarkerOptions options) {
        super(map, options);
    }

    public LatLng getPosition() {
        return ((MarkerOptions) options).position;
    }

    BitmapDescriptor getIcon() {
        return ((MarkerOptions) options).icon;
    }
}
