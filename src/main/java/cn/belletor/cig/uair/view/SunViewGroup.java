/*
 * A FrameLayout that draws a dashed half ellipse and places one icon child on it. setSunTime
 * parses both times into minutes of the day, rebuilds the labels and calls refresh. The next
 * onLayout places the icon by the share of daylight already passed, and onDraw paints the arc and
 * labels. Both run computeArc, so the icon and the arc use the same rectangle. While no times are
 * set the arc is not drawn and the icon stays invisible. The icon moves only when a layout runs,
 * such as after refresh.
 */
package cn.belletor.cig.uair.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.belletor.cig.uair.R;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 日出日落: a half arc from sunrise (left) to sunset (right) with the weather icon on it at the
 * current time; before sunrise it sits at the left end, after sunset at the right end.
 */
public class SunViewGroup extends FrameLayout {

	/**
	 * An hour of one or two digits and minutes of two, matched anywhere in the text.
	 */
	private static final Pattern TIME = Pattern.compile("(\\d{1,2}):(\\d{2})");

	private ImageView iconView;
	private String sunriseText = null;
	private String sunsetText = null;
	private int sunriseMinute;
	private int sunsetMinute;
	private float density;
	private Paint arcPaint;
	private Paint textPaint;
	private RectF arcRect = new RectF();

	public SunViewGroup(Context context) {
		super(context);
		init();
	}

	public SunViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SunViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// FrameLayout skips onDraw by default; this turns it on so the arc is painted.
		setWillNotDraw(false);
		density = getResources().getDisplayMetrics().density;
		// The icon is a fixed 28dp square, which onLayout relies on when centring it.
		int size = (int) (28 * density);
		iconView = new ImageView(getContext());
		iconView.setVisibility(View.INVISIBLE);
		addView(iconView, new LayoutParams(size, size));
		arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(1.5f * density);
		arcPaint.setColor(getResources().getColor(R.color.view_sun_arc));
		arcPaint.setPathEffect(new DashPathEffect(new float[] {4 * density, 3 * density}, 0));
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(0xFFFFFFFF);
		textPaint.setTextSize(12 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** 取文字中的 HH:mm, 返回当天的分钟数 */
	private static int parseMinute(String text) {
		Matcher m = TIME.matcher(text);
		int minute = -1;
		// The last match wins, so text with a date before the time still yields the time; "06:12"
		// gives 6*60+12 = 372.
		while (m.find()) {
			minute = Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2));
		}
		// Text with no match throws instead of passing -1 on.
		if (minute < 0) {
			throw new IllegalArgumentException("no time in " + text);
		}
		return minute;
	}

	/** 日出/日落时间, 如 "06:12" 或 "2015-06-01 06:12" */
	public void setSunTime(String sunrise, String sunset) {
		sunriseMinute = parseMinute(sunrise);
		sunsetMinute = parseMinute(sunset);
		// Labels are rebuilt from the parsed minutes, so "6:05" is shown as "06:05".
		sunriseText = String.format("%02d:%02d", sunriseMinute / 60, sunriseMinute % 60);
		sunsetText = String.format("%02d:%02d", sunsetMinute / 60, sunsetMinute % 60);
		iconView.setVisibility(View.VISIBLE);
		refresh();
	}

	public void clearSunTime() {
		// A null sunriseText is the flag that makes onLayout and onDraw skip the arc.
		sunriseText = null;
		sunsetText = null;
		iconView.setVisibility(View.INVISIBLE);
		invalidate();
	}

	public void setWeatherIcon(int resId) {
		iconView.setImageResource(resId);
	}

	/** 按当前时间重新摆放图标 */
	public void refresh() {
		requestLayout();
		invalidate();
	}

	private void computeArc() {
		float textSpace = 20 * density;
		float pad = 20 * density;
		float w = getWidth() - 2 * pad;
		// The vertical radius is at most half the width, so the arc is never taller than a half
		// circle, and it shrinks to fit between the top padding and the label strip.
		float h = Math.min(getHeight() - textSpace - pad, w / 2);
		// The rectangle's centre line is the top of the 20dp label strip, and drawing from 180
		// through 360 degrees gives only its upper half. At 120dp high and 300dp wide, w = 260 and
		// h = min(80, 130) = 80.
		arcRect.set(pad, getHeight() - textSpace - h, pad + w, getHeight() - textSpace + h);
	}

	/** 高度不固定时取 120dp */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (120 * density), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (sunriseText == null) {
			return;
		}
		computeArc();
		Calendar now = Calendar.getInstance();
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		// Share of daylight passed: sunrise 360, sunset 1080 and now 720 give 0.5. When sunset is
		// not after sunrise, the icon stays at the left end.
		float f = sunsetMinute > sunriseMinute ? (minute - sunriseMinute + 0f) / (sunsetMinute - sunriseMinute) : 0f;
		// Before sunrise the share is negative and after sunset it is above 1; clamping pins the
		// icon to the ends.
		f = Math.max(0f, Math.min(1f, f));
		// Share 0 maps to angle pi (left end), 1 to 0 (right end), and 0.5 to the top of the arc.
		double angle = Math.PI * (1 - f);
		int x = (int) (arcRect.centerX() + arcRect.width() / 2 * Math.cos(angle));
		// Screen y grows downward, so the sine is subtracted to move up.
		int y = (int) (arcRect.centerY() - arcRect.height() / 2 * Math.sin(angle));
		// Half the measured width is used on both axes, which fits the square size the icon was
		// added with.
		int half = iconView.getMeasuredWidth() / 2;
		iconView.layout(x - half, y - half, x + half, y + half);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (sunriseText == null) {
			return;
		}
		computeArc();
		canvas.drawArc(arcRect, 180, 180, false, arcPaint);
		float y = getHeight() - 4 * density;
		// The labels are centred under the two ends of the arc, 4dp above the bottom edge.
		canvas.drawText(sunriseText, arcRect.left, y, textPaint);
		canvas.drawText(sunsetText, arcRect.right, y, textPaint);
	}
}
