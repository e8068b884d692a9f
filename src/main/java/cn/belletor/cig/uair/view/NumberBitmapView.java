/*
 * A view that turns its current mode into a list of strings and lays them out left to right, each
 * in a box boxWidth wide with a 4dp gap after it. onMeasure and onDraw both call items() and
 * boxWidth, so the measured width and the drawn positions follow the same arithmetic. Setters that
 * can change the list request a new layout as well as a redraw.
 */
package cn.belletor.cig.uair.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 限行尾号: draws the restricted plate numbers each in its own box, or 单号/双号, or a plain text.
 */
public class NumberBitmapView extends View {

	/** ODD_EVEN 单双号限行, NUMBERS 尾号限行, TEXT 文字 */
	public static enum DisplayType {ODD_EVEN, NUMBERS, TEXT};

	private DisplayType displayType = DisplayType.TEXT;
	private boolean odd = true;
	/**
	 * The list given to setNumbers is kept as the same object, so later changes to it show up at
	 * the next measure or draw.
	 */
	private List<Integer> numbers = new ArrayList<Integer>();
	private String text = "";

	private Paint boxPaint;
	private Paint textPaint;
	private float density;
	private RectF rect = new RectF();

	public NumberBitmapView(Context context) {
		super(context);
		init();
	}

	public NumberBitmapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public NumberBitmapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// All sizes below are dp times the display density; at density 2 the 14dp text is 28
		// pixels.
		density = getResources().getDisplayMetrics().density;
		boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		boxPaint.setStyle(Paint.Style.STROKE);
		boxPaint.setStrokeWidth(1.5f * density);
		boxPaint.setColor(Color.WHITE);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(14 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setDisplayType(DisplayType type) {
		this.displayType = type;
		requestLayout();
		invalidate();
	}

	/** true 单号, false 双号 */
	public void setOddOrEven(boolean odd) {
		// Only redraws; no new layout is requested, because the list still holds one item.
		this.odd = odd;
		invalidate();
	}

	public void setNumbers(List<Integer> numbers) {
		this.numbers = numbers == null ? new ArrayList<Integer>() : numbers;
		requestLayout();
		invalidate();
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		requestLayout();
		invalidate();
	}

	private String[] items() {
		if (DisplayType.ODD_EVEN.equals(displayType)) {
			return new String[] {odd ? "单号" : "双号"};
		}
		if (DisplayType.NUMBERS.equals(displayType)) {
			String[] items = new String[numbers.size()];
			for (int i = 0; i < items.length; i++) {
				// Each number becomes its own box, so [3, 8] gives the items "3" and "8".
				items[i] = String.valueOf(numbers.get(i));
			}
			return items;
		}
		return new String[] {text};
	}

	private float boxWidth(String item) {
		// 10dp is added to the text width, leaving 5dp on each side because the text is drawn
		// centred.
		return textPaint.measureText(item) + 10 * density;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float width = getPaddingLeft() + getPaddingRight();
		for (String item : items()) {
			// Example at density 1: two items each measuring 8px of text give (8+10+4)*2 = 44px
			// plus horizontal padding; the trailing 4dp gap is counted too.
			width += boxWidth(item) + 4 * density;
		}
		// Height is the text size plus 10dp, 24dp with the 14dp text, before padding; resolveSize
		// lets an exact parent size or a smaller limit win.
		int height = (int) (textPaint.getTextSize() + 10 * density) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize((int) width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// TEXT mode keeps the same widths and spacing but draws no boxes.
		boolean boxed = !DisplayType.TEXT.equals(displayType);
		float x = getPaddingLeft();
		// Box edges sit 1dp inside the padding at top and bottom, so the centred 1.5dp stroke
		// stays inside the view.
		float top = getPaddingTop() + density;
		float bottom = getHeight() - getPaddingBottom() - density;
		// Centres the text vertically: ascent is negative, so subtracting the mean of descent and
		// ascent lowers the baseline from the box middle by half the glyph height.
		float baseline = (top + bottom) / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
		for (String item : items()) {
			float w = boxWidth(item);
			if (boxed) {
				rect.set(x, top, x + w, bottom);
				canvas.drawRoundRect(rect, 3 * density, 3 * density, boxPaint);
			}
			canvas.drawText(item, x + w / 2, baseline, textPaint);
			x += w + 4 * density;
		}
	}
}
