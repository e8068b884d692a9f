package net.simonvt.numberpicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Small working replacement for the simonvt NumberPicker backport: the platform NumberPicker, with a scroll
 * listener that is told of this class.
 */
public class NumberPicker extends android.widget.NumberPicker {
    public interface OnScrollListener {
        void onScrollStateChange(NumberPicker view, int scrollState);
    }

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(final OnScrollListener listener) {
        super.setOnScrollListener(listener == null ? null : new android.widget.NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(android.widget.NumberPicker view, int scrollState) {
                listener.onScrollStateChange(NumberPicker.this, scrollState);
            }
        });
    }
}
