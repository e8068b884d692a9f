package cn.belletor.cig.uair.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.belletor.cig.uair.R;

/**
 * 毛玻璃层: a frosted wash over the page behind it; the page raises its alpha as the user
 * scrolls down.
 */
public class BlurFrameLayout extends FrameLayout {

	public BlurFrameLayout(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public BlurFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public BlurFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(getResources().getColor(R.color.view_blur));
		super.onDraw(canvas);
	}
}
