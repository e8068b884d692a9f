/*
 * Draws a solid rectangle of one colour whose size is set in dp through setWidth and setHeight.
 * onMeasure reports that size in pixels and ignores the parent's measure specs, and onDraw fills
 * the same area from the top-left corner. Width and height start at zero, so the view has no size
 * until both are set.
 */
package cn.belletor.cig.uair.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class ColorRectView extends View {

	private int color;
	private int width;
	private int height;
	private Paint paint;
	private Context context;

	public ColorRectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public ColorRectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public ColorRectView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	/**
	 * A new Rect is allocated on every draw, and the lint annotation silences the warning about
	 * it.
	 */
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(color);
		canvas.drawRect(new Rect(0, 0, dpToPx(this.context, width),
				dpToPx(this.context, height)), paint);
	}

	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel: 7 dp at density 1.5 gives 10.5 +
	 * 0.5 = 11 px.
	 */
	public int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(dpToPx(this.context, width),
				dpToPx(context, height));
	}

	public int getColor() {
		return color;
	}

	/**
	 * The setters only store values, which take effect at the next measure or draw pass.
	 */
	public void setColor(int color) {
		this.color = color;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	private void init() {
		this.color = Color.parseColor("#8ca761");
		this.paint = new Paint();
		this.paint.setStyle(Paint.Style.FILL);
		this.paint.setAntiAlias(true);
		this.paint.setColor(this.color);
	}

}
