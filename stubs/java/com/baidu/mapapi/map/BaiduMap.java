package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/**
 * Stand-in for the Baidu map controller (a renderer): keeps the overlays, the map status, the "my location"
 * data and the listeners the code gives it, and calls those listeners as the real map does (status changes
 * and the load callback on the main looper, taps and drags from its MapView). It draws nothing.
 */
public class BaiduMap {
    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    private static final float MIN_ZOOM = 3f, MAX_ZOOM = 21f;

    final MapView mapView;
    final List<Overlay> overlays = new ArrayList<Overlay>();
    LatLng target = new LatLng(39.915, 116.404);
    float zoom = 12f;
    boolean myLocationEnabled;
    MyLocationData myLocationData;
    private boolean loaded;
    private final UiSettings uiSettings = new UiSettings();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnMapLoadedCallback loadedCallback;
    private OnMapStatusChangeListener statusListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay(this);
        overlays.add(overlay);
        return overlay;
    }

    public void clear() {
        overlays.clear();
    }

    public void setMapStatus(MapStatusUpdate update) {
        apply(update);
    }

    public void animateMapStatus(MapStatusUpdate update) {
        apply(update);
    }

    public MapStatus getMapStatus() {
        LatLngBounds.Builder bound = new LatLngBounds.Builder().include(target);
        if (mapView.getWidth() > 0 && mapView.getHeight() > 0) {
            bound.include(Projection.fromScreen(0, mapView.getHeight(), target, zoom, mapView))
                    .include(Projection.fromScreen(mapView.getWidth(), 0, target, zoom, mapView));
        }
        return new MapStatus(target, zoom, bound.build());
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    /** A status update takes effect now; the listener hears of it from the main looper, as from the map engine. */
    private void apply(MapStatusUpdate update) {
        if (update.status != null) {
            if (update.status.target != null) {
                target = update.status.target;
            }
            if (!Float.isNaN(update.status.zoom)) {
                zoom = clamp(update.status.zoom);
            }
        } else {
            fitBounds(update.bounds);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (statusListener != null) {
                    MapStatus status = getMapStatus();
                    statusListener.onMapStatusChangeStart(status);
                    statusListener.onMapStatusChange(status);
                    statusListener.onMapStatusChangeFinish(status);
                }
            }
        });
    }

    /** Centres the bounds and takes the largest zoom at which they fit in the map view. */
    private void fitBounds(LatLngBounds b) {
        double west = Projection.mercX(b.southwest.longitude), east = Projection.mercX(b.northeast.longitude);
        double north = Projection.mercY(b.northeast.latitude), south = Projection.mercY(b.southwest.latitude);
        target = Projection.fromMerc((west + east) / 2, (north + south) / 2);
        double scale = Math.min(mapView.getWidth() / (east - west), mapView.getHeight() / (south - north));
        if (mapView.getWidth() > 0 && mapView.getHeight() > 0 && !Double.isInfinite(scale)) {
            zoom = clamp((float) (Math.log(scale / Projection.worldSize(0, mapView)) / Math.log(2)));
        }
    }

    private static float clamp(float z) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z));
    }

    /** Called by the MapView after its first layout; a callback set later is not called. */
    void onViewLaidOut() {
        if (loaded) {
            return;
        }
        loaded = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loadedCallback != null) {
                    loadedCallback.onMapLoaded();
                }
            }
        });
    }

    /** A tap: the topmost visible marker whose icon (bottom centre on its position) holds it, else the map. */
    void onTap(int x, int y) {
        for (int i = overlays.size() - 1; i >= 0; i--) {
            Overlay o = overlays.get(i);
            if (!(o instanceof Marker) || !o.options.visible || ((Marker) o).getIcon() == null) {
                continue;
            }
            Bitmap icon = ((Marker) o).getIcon().bitmap;
            Point p = Projection.toScreen(((Marker) o).getPosition(), target, zoom, mapView);
            if (icon != null && x >= p.x - icon.getWidth() / 2 && x <= p.x + icon.getWidth() / 2
                    && y >= p.y - icon.getHeight() && y <= p.y) {
                if (markerClickListener != null) {
                    markerClickListener.onMarkerClick((Marker) o);
                }
                return;
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(Projection.fromScreen(x, y, target, zoom, mapView));
        }
    }

    /** A drag step of (dx, dy) pixels moves the map with the finger while scroll gestures are on. */
    void onDrag(float dx, float dy, boolean first, boolean last) {
        if (!uiSettings.scrollGestures) {
            return;
        }
        target = Projection.fromScreen(mapView.getWidth() / 2.0 - dx, mapView.getHeight() / 2.0 - dy, target, zoom,
                mapView);
        if (statusListener != null) {
            MapStatus status = getMapStatus();
            if (first) {
                statusListener.onMapStatusChangeStart(status);
            }
            statusListener.onMapStatusChange(status);
            if (last) {
                statusListener.onMapStatusChangeFinish(status);
            }
        }
    }
}
