/*
 * Draws a row of dots, one per page, centred in the view, and paints the dot at currentItem in the
 * "on" colour. setTotalCount and setSpacing change the view's size and so request a new layout,
 * while setCurrentItem only needs a redraw. onMeasure and onDraw both use contentWidth, so the
 * measured size and the drawn row agree.
 */
package cn.belletor.cig.uair.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.belletor.cig.uair.R;

/**
 * ViewPager 的页码圆点: one dot per page, the current page's dot filled.
 */
public class CirclePageIndicator extends View {

	private int totalCount = 0;
	private int currentItem = 0;
	private float radius;
	private float spacing;
	private Paint onPaint;
	private Paint offPaint;

	public CirclePageIndicator(Context context) {
		super(context);
		init();
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		radius = 3 * density;
		spacing = 5 * density;
		onPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		onPaint.setColor(getResources().getColor(R.color.view_indicator_on));
		offPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		offPaint.setColor(getResources().getColor(R.color.view_indicator_off));
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
		requestLayout();
		invalidate();
	}

	public void setCurrentItem(int currentItem) {
		this.currentItem = currentItem;
		invalidate();
	}

	/** 圆点间距 (px) */
	public void setSpacing(float spacing) {
		this.spacing = spacing;
		requestLayout();
		invalidate();
	}

	private float contentWidth() {
		// For example, 3 dots at density 2 (radius 6, spacing 10) give 3*12 + 2*10 = 56 px. A zero
		// or negative count gives 0.
		return totalCount <= 0 ? 0 : totalCount * radius * 2 + (totalCount - 1) * spacing;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) Math.ceil(contentWidth()) + getPaddingLeft() + getPaddingRight();
		// The height is one dot diameter plus vertical padding; resolveSize then limits it by the
		// parent's spec.
		int height = (int) Math.ceil(radius * 2) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// x starts at the first dot's centre, placed so that the whole row is centred in the full
		// view width.
		float x = (getWidth() - contentWidth()) / 2 + radius;
		float y = getHeight() / 2f;
		for (int i = 0; i < totalCount; i++) {
			// A currentItem outside 0..totalCount-1 leaves every dot in the off colour.
			canvas.drawCircle(x, y, radius, i == currentItem ? onPaint : offPaint);
			x += radius * 2 + spacing;
		}
	}
}
