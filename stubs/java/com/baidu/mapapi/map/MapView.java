package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for the Baidu map view (a renderer): an empty view that layouts can hold. It draws nothing;
 * it owns the BaiduMap, tells it its first layout (map loaded), and hands it taps and drags.
 */
public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Empty in this stub, while Baidu's MapView pauses and resumes its map rendering along with
     * the activity.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }

    /**
     * This and the next two setters are empty here, and this map draws no zoom buttons, scale bar
     * or logo; Baidu's MapView shows, hides or moves them.
     */
    public void showZoomControls(boolean show) {
    }

    public void showScaleControl(boolean show) {
    }

    public void setLogoPosition(LogoPosition position) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (right > left && bottom > top) {
            map.onViewLaidOut();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = lastX = event.getX();
            downY = lastY = event.getY();
            dragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            boolean first = !dragging && Math.hypot(event.getX() - downX, event.getY() - downY)
                    > ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (first || dragging) {
                dragging = true;
                map.onDrag(event.getX() - lastX, event.getY() - lastY, first, false);
                lastX = event.getX();
                lastY = event.getY();
            }
            break;
        case MotionEvent.ACTION_UP:
            if (dragging) {
                map.onDrag(0, 0, false, true);
            } else {
                map.onTap((int) event.getX(), (int) event.getY());
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            if (dragging) {
                map.onDrag(0, 0, false, true);
            }
            break;
        }
        return true;
    }
}
