package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's projection (a renderer): Web Mercator between coordinates and map view
 * pixels. The world is 256 * 2^zoom dp wide and the map's centre is at the middle of the view.
 */
public class Projection {
    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    public Point toScreenLocation(LatLng point) {
        return toScreen(point, map.target, map.zoom, map.mapView);
    }

    public LatLng fromScreenLocation(Point point) {
        return fromScreen(point.x, point.y, map.target, map.zoom, map.mapView);
    }

    static double worldSize(float zoom, MapView view) {
        return 256 * Math.pow(2, zoom) * view.getResources().getDisplayMetrics().density;
    }

    /** Longitude as a fraction of the world's width, 0 at -180 degrees. */
    static double mercX(double lng) {
        return (lng + 180) / 360;
    }

    /** Latitude as a fraction of the world's height, 0 at the top. */
    static double mercY(double lat) {
        double r = Math.toRadians(lat);
        return (1 - Math.log(Math.tan(Math.PI / 4 + r / 2)) / Math.PI) / 2;
    }

    static Point toScreen(LatLng p, LatLng centre, float zoom, MapView view) {
        double w = worldSize(zoom, view);
        double x = (mercX(p.longitude) - mercX(centre.longitude)) * w + view.getWidth() / 2.0;
        double y = (mercY(p.latitude) - mercY(centre.latitude)) * w + view.getHeight() / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    static LatLng fromScreen(double x, double y, LatLng centre, float zoom, MapView view) {
        double w = worldSize(zoom, view);
        double mx = mercX(centre.longitude) + (x - view.getWidth() / 2.0) / w;
        double my = mercY(centre.latitude) + (y - view.getHeight() / 2.0) / w;
        return fromMerc(mx, my);
    }

    static LatLng fromMerc(double mx, double my) {
        double lat = Math.toDegrees(2 * Math.atan(Math.exp(Math.PI * (1 - 2 * my))) - Math.PI / 2);
        return new LatLng(lat, mx * 360 - 180);
    }
}
