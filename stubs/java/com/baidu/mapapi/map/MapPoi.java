package com.baidu.mapapi.map;

/**
 * Stand-in for a Baidu map point of interest (a renderer): the stand-in map has no POIs to tap, so none is
 * ever made.
 */
public final class MapPoi {
    private MapPoi() {
    }
}
