package com.baidu.mapapi.map;

/**
 * Stand-in for an overlay on the Baidu map (a renderer): kept by its BaiduMap until removed or cleared.
 */
public class Overlay {
    final BaiduMap map;
    final OverlayOptions options;

    Overlay(BaiduMap map, OverlayOptions options) {
        this.map = map;
        this.options = options;
    }

    public void remove() {
        map.overlays.remove(this);
    }
}
