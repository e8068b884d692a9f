package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's gesture settings (a renderer): keeps the switches the code sets.
 */
public class UiSettings {
    boolean scrollGestures = true;
    boolean rotateGestures = true;
    boolean overlookingGestures = true;

    public void setAllGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
        rotateGestures = enabled;
        overlookingGestures = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
        overlookingGestures = enabled;
    }
}
