package cn.belletor.cig.uair.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that is as tall as all its rows, up to maxHeight, so that it can sit inside a
 * ScrollView.
 */
public class AutoHeightListView extends ListView {

	private int maxHeight = Integer.MAX_VALUE >> 2;

	public AutoHeightListView(Context context) {
		super(context);
	}

	public AutoHeightListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoHeightListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 最大高度 (px) */
	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
	}
}
