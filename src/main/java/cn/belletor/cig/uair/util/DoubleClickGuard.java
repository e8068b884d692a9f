/*
 * Reports a call as a double click when it comes within 500 ms of the previous call; every call
 * resets the static timestamp shared by all callers.
 */
package cn.belletor.cig.uair.util;

public class DoubleClickGuard {
    private static long lastClickTime = 0;

    public static boolean isDoubleClick() {
        long currentTime = System.currentTimeMillis();
        boolean doubleClick = false;
        if (currentTime - lastClickTime < 500) {
            doubleClick = true;
        }
        lastClickTime = currentTime;
        return doubleClick;
    }
}
