package com.wangjie.refreshableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Small working replacement for the RefreshableView library's scroll view: a ScrollView that reports each
 * scroll change to its listener.
 */
public class NestScrollView extends ScrollView {
    public interface OnScrollListener {
        void onScrollChanged(int x, int y, int oldX, int oldY);
    }

    private OnScrollListener onScrollListener;

    public NestScrollView(Context context) {
        super(context);
    }

    public NestScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (onScrollListener != null) {
            onScrollListener.onScrollChanged(x, y, oldX, oldY);
        }
    }
}
