/*
 * Draws a chart of integer values over y-axis gridlines. setData stores the labels and values,
 * setViewStyle chooses bars or a solid or dashed line, and both trigger a redraw. onDraw maps the
 * first and last y labels to the bottom and top of the plot area and draws each label with a
 * gridline. It then centres each value in an equal-width slot along x. Bars are coloured by the
 * grade band of their raw value, and the line styles join the non-negative values into one path
 * with a dot at each point.
 */
package cn.belletor.cig.uair.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import cn.belletor.cig.uair.R;

/**
 * 历史/预测图表: y 轴刻度, x 轴标签, 数值画成柱状 (Bar, 默认), 实线 (FullLine) 或虚线 (DashLine).
 * Bars take the AQI grade colour of their value. Negative values (no data) are left out.
 */
public class ChartView extends View {

	public static enum Viewstyle {Bar, FullLine, DashLine};

	/**
	 * These are the inclusive upper bounds of each grade: 50 is grade 0, 51 is grade 1, and
	 * anything above 300 is grade 5. That is why GRADE_COLORS needs one more entry than
	 * GRADE_LIMITS.
	 */
	private static final int[] GRADE_LIMITS = {50, 100, 150, 200, 300};
	private static final int[] GRADE_COLORS = {R.color.grade_one, R.color.grade_two, R.color.grade_three,
			R.color.grade_four, R.color.grade_five, R.color.grade_six};

	private String[] xLabels = new String[0];
	private String[] yLabels = new String[0];
	private int[] values = new int[0];
	private Viewstyle style = Viewstyle.Bar;

	private float density;
	private Paint axisPaint;
	private Paint textPaint;
	private Paint linePaint;
	private Paint fillPaint;
	private Path path = new Path();

	public ChartView(Context context) {
		super(context);
		init();
	}

	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		density = getResources().getDisplayMetrics().density;
		axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		axisPaint.setColor(getResources().getColor(R.color.view_chart_axis));
		axisPaint.setStrokeWidth(density);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(getResources().getColor(R.color.view_chart_axis));
		textPaint.setTextSize(10 * density);
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(2 * density);
		linePaint.setColor(getResources().getColor(R.color.view_chart_line));
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	/**
	 * @param xLabels one label per value
	 * @param yLabels axis labels from the bottom up; the first and last give the value range
	 * @param values  the values
	 */
	public void setData(String[] xLabels, String[] yLabels, int[] values) {
		this.xLabels = xLabels == null ? new String[0] : xLabels;
		this.yLabels = yLabels == null ? new String[0] : yLabels;
		this.values = values == null ? new int[0] : values;
		invalidate();
	}

	public void setViewStyle(Viewstyle style) {
		this.style = style;
		// Only DashLine gets a dash pattern (6dp on, 4dp off). Switching to another style clears
		// it, and Bar does not use linePaint for the values.
		linePaint.setPathEffect(Viewstyle.DashLine.equals(style)
				? new DashPathEffect(new float[] {6 * density, 4 * density}, 0) : null);
		invalidate();
	}

	/**
	 * A null or non-numeric label makes trim or parseFloat throw, and the fallback is returned
	 * instead.
	 */
	private static float parse(String s, float fallback) {
		try {
			return Float.parseFloat(s.trim());
		} catch (Exception e) {
			return fallback;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// The width takes the default size for the parent's spec. The height asks for 180dp,
		// limited by the parent's spec.
		setMeasuredDimension(width, resolveSize((int) (180 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The plot area leaves 35dp on the left for y labels and 20dp at the bottom for x labels.
		float left = 35 * density;
		float right = getWidth() - 10 * density;
		float top = 10 * density;
		float bottom = getHeight() - 20 * density;
		float yMin = yLabels.length > 0 ? parse(yLabels[0], 0) : 0;
		float yMax = yLabels.length > 0 ? parse(yLabels[yLabels.length - 1], 100) : 100;
		// This keeps the divisor in the y mapping non-zero; for example, labels "0" and "0" become
		// a range of 0 to 1.
		if (yMax <= yMin) {
			yMax = yMin + 1;
		}
		// y 轴刻度
		textPaint.setTextAlign(Paint.Align.RIGHT);
		for (int i = 0; i < yLabels.length; i++) {
			// Labels are spaced evenly whatever their text says; with 5 labels, label i sits i/4
			// of the way up.
			float y = yLabels.length == 1 ? bottom : bottom - (bottom - top) * i / (yLabels.length - 1);
			canvas.drawText(yLabels[i], left - 4 * density, y + 4 * density, textPaint);
			canvas.drawLine(left, y, right, y, axisPaint);
		}
		canvas.drawLine(left, top, left, bottom, axisPaint);
		int n = values.length;
		if (n == 0) {
			return;
		}
		float step = (right - left) / n;
		// x 轴标签, 太密时隔几个画一个
		textPaint.setTextAlign(Paint.Align.CENTER);
		float labelWidth = textPaint.measureText("00:00") + 4 * density;
		// For example, a 30px label width and a 12px step give every = 3, so only labels 0, 3, 6
		// and so on are drawn.
		int every = Math.max(1, (int) Math.ceil(labelWidth / step));
		for (int i = 0; i < n && i < xLabels.length; i += every) {
			canvas.drawText(xLabels[i] == null ? "" : xLabels[i], left + step * (i + 0.5f), getHeight() - 5 * density, textPaint);
		}
		path.reset();
		boolean started = false;
		for (int i = 0; i < n; i++) {
			if (values[i] < 0) {
				continue;
			}
			// Values above yMax are clipped to the top edge of the plot area.
			float v = Math.min(values[i], yMax);
			float x = left + step * (i + 0.5f);
			float y = bottom - (bottom - top) * (v - yMin) / (yMax - yMin);
			if (Viewstyle.Bar.equals(style)) {
				int grade = 0;
				// The grade uses the unclipped value, so a clipped bar still gets the colour of
				// its true value.
				while (grade < GRADE_LIMITS.length && values[i] > GRADE_LIMITS[grade]) {
					grade++;
				}
				fillPaint.setColor(getResources().getColor(GRADE_COLORS[grade]));
				// Each bar is 60% of its slot width, centred in the slot, and runs down to the
				// bottom axis.
				canvas.drawRect(x - step * 0.3f, y, x + step * 0.3f, bottom, fillPaint);
			} else {
				// Skipped negative values do not break the path, so the line runs straight across
				// a gap.
				if (started) {
					path.lineTo(x, y);
				} else {
					path.moveTo(x, y);
					started = true;
				}
				// The dots use the line's colour.
				fillPaint.setColor(linePaint.getColor());
				canvas.drawCircle(x, y, 2.5f * density, fillPaint);
			}
		}
		if (started) {
			canvas.drawPath(path, linePaint);
		}
	}
}
