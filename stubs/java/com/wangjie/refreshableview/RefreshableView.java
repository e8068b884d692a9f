package com.wangjie.refreshableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Small working replacement for the RefreshableView library: a vertical LinearLayout whose helper's header
 * sits hidden above the content. Pulling down while the content is scrolled to its top brings the header in
 * (at half the finger's distance); past the header's height the pull is "arrived", and letting go there
 * starts a refresh, which lasts until onCompleteRefresh().
 */
public class RefreshableView extends LinearLayout {
    public static final int STATE_REFRESH_NORMAL = 33;
    public static final int STATE_REFRESH_NOT_ARRIVED = 34;
    public static final int STATE_REFRESH_ARRIVED = 35;
    public static final int STATE_REFRESHING = 36;

    private RefreshableHelper refreshableHelper;
    private View headerView;
    private int refreshHeight;
    private int state = STATE_REFRESH_NORMAL;
    private float downY;

    public RefreshableView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setRefreshableHelper(RefreshableHelper helper) {
        refreshableHelper = helper;
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = helper.onInitRefreshHeaderView();
        headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        refreshHeight = headerView.getMeasuredHeight();
        helper.onInitRefreshHeight(refreshHeight);
        addView(headerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, refreshHeight));
        pull(0);
    }

    public void onCompleteRefresh() {
        pull(0);
        setState(STATE_REFRESH_NORMAL);
    }

    /** Shows the given number of header pixels. */
    private void pull(int shown) {
        if (headerView != null) {
            ((LayoutParams) headerView.getLayoutParams()).topMargin = shown - refreshHeight;
            headerView.requestLayout();
        }
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            if (refreshableHelper != null) {
                refreshableHelper.onRefreshStateChanged(headerView, newState);
            }
        }
    }

    private boolean contentAtTop() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && child.canScrollVertically(-1)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return headerView != null && state != STATE_REFRESHING && contentAtTop()
                    && ev.getY() - downY > ViewConfiguration.get(getContext()).getScaledTouchSlop();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (headerView == null || state == STATE_REFRESHING) {
            return false;
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downY = ev.getY();
            return true;
        case MotionEvent.ACTION_MOVE:
            int shown = (int) Math.max(0, (ev.getY() - downY) / 2);
            pull(shown);
            setState(shown >= refreshHeight ? STATE_REFRESH_ARRIVED : STATE_REFRESH_NOT_ARRIVED);
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (state == STATE_REFRESH_ARRIVED) {
                pull(refreshHeight);
                setState(STATE_REFRESHING);
            } else {
                pull(0);
                setState(STATE_REFRESH_NORMAL);
            }
            return true;
        }
        return false;
    }
}
