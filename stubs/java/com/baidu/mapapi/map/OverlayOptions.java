package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's overlay description (a renderer): what an overlay is made from.
 */
public abstract class OverlayOptions {
    boolean visible = true;

    Overlay createOverlay(BaiduMap map) {
        return new Overlay(map, this);
    }
}
