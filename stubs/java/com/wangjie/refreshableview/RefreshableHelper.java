package com.wangjie.refreshableview;

import android.view.View;

/**
 * Small working replacement for the RefreshableView library's helper: supplies the header view and hears the
 * pull states (RefreshableView.STATE_*).
 */
public interface RefreshableHelper {
    View onInitRefreshHeaderView();

    /** Told the header's own height; false keeps it as the height to pull for a refresh. */
    boolean onInitRefreshHeight(int originRefreshHeight);

    void onRefreshStateChanged(View headerView, int newStatus);
}
