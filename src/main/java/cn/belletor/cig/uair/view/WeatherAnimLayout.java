/*
 * A FrameLayout that draws over itself from a phenomena code: first a translucent wash for fog,
 * haze or dust, then clouds, rain or snow. The moving layers share 40 positions kept as fractions
 * of width and height. Each onDraw moves the positions it used, and while something moves it posts
 * the next frame after 40ms, about 25 frames a second. A code found in several lists draws each
 * matching layer; "06" is in both rain and snow.
 */
package cn.belletor.cig.uair.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.belletor.cig.uair.app.AppSettings;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * 天气动画: by the weather phenomena number ("00" 晴 .. "53" 霾) draws falling rain or snow,
 * drifting clouds, or a fog, haze or dust wash. With animations switched off (AppSettings) the
 * scene stands still.
 */
public class WeatherAnimLayout extends FrameLayout {

	private static final List<String> RAIN = Arrays.asList("03", "04", "05", "06", "07", "08", "09", "10",
			"11", "12", "19", "21", "22", "23", "24", "25");
	private static final List<String> SNOW = Arrays.asList("06", "13", "14", "15", "16", "17", "26", "27", "28");
	private static final List<String> CLOUD = Arrays.asList("01", "02");
	private static final List<String> FOG = Arrays.asList("18", "32", "49", "57", "58");
	private static final List<String> HAZE = Arrays.asList("53", "54", "55", "56");
	private static final List<String> DUST = Arrays.asList("20", "29", "30", "31");

	/**
	 * Number of stored positions: clouds use the first four, rain all 40, snow 20 pairs.
	 */
	private static final int COUNT = 40;

	private String phenomena = "";
	private float[] xs = new float[COUNT];
	private float[] ys = new float[COUNT];
	/**
	 * A fixed seed gives every instance the same starting layout of drops and clouds.
	 */
	private Random random = new Random(7);
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float density;

	public WeatherAnimLayout(Context context) {
		super(context);
		init();
	}

	public WeatherAnimLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WeatherAnimLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setWillNotDraw(false);
		density = getResources().getDisplayMetrics().density;
		for (int i = 0; i < COUNT; i++) {
			// Values in [0, 1) are scaled by the current size at draw time, so the pattern follows
			// any resize.
			xs[i] = random.nextFloat();
			ys[i] = random.nextFloat();
		}
	}

	/** 天气现象编号, 如 "07" 小雨 */
	public void setWeatherPhenomena(String phenomena) {
		// An empty code matches no list, so nothing is drawn and no next frame is posted.
		this.phenomena = phenomena == null ? "" : phenomena;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		boolean moving = false;
		// The three washes exclude one another; the first list holding the code wins.
		if (FOG.contains(phenomena)) {
			canvas.drawColor(Color.argb(90, 220, 220, 220));
		} else if (HAZE.contains(phenomena)) {
			canvas.drawColor(Color.argb(90, 150, 120, 80));
		} else if (DUST.contains(phenomena)) {
			canvas.drawColor(Color.argb(90, 200, 160, 90));
		}
		if (CLOUD.contains(phenomena)) {
			paint.setColor(Color.argb(110, 255, 255, 255));
			for (int i = 0; i < 4; i++) {
				float cx = xs[i] * w;
				float cy = (0.1f + ys[i] * 0.3f) * h;
				canvas.drawOval(cx - 60 * density, cy - 20 * density, cx + 60 * density, cy + 20 * density, paint);
				// A cloud moves right by 0.1% of the width per frame and wraps at 1.2 rather than
				// 1. So it leaves the right edge before restarting with its centre on the left
				// edge, about 1200 frames a lap.
				xs[i] = (xs[i] + 0.001f) % 1.2f;
			}
			moving = true;
		}
		if (RAIN.contains(phenomena)) {
			paint.setColor(Color.argb(150, 255, 255, 255));
			paint.setStrokeWidth(1.5f * density);
			for (int i = 0; i < COUNT; i++) {
				float x = xs[i] * w;
				float y = ys[i] * h;
				canvas.drawLine(x, y, x - 3 * density, y + 15 * density, paint);
				// Each drop falls 3% of the height per frame and starts again from the top after
				// passing the bottom.
				ys[i] = (ys[i] + 0.03f) % 1f;
			}
			moving = true;
		}
		if (SNOW.contains(phenomena)) {
			paint.setColor(Color.argb(200, 255, 255, 255));
			for (int i = 0; i < COUNT; i += 2) {
				// Snow pairs the x of each even slot with the y of the following slot; when rain
				// also runs, those y values move by both steps.
				canvas.drawCircle(xs[i] * w, ys[(i + 1) % COUNT] * h, 3 * density, paint);
				ys[(i + 1) % COUNT] = (ys[(i + 1) % COUNT] + 0.005f) % 1f;
			}
			moving = true;
		}
		// 动画开关关闭时画面静止
		if (moving && AppSettings.isOpenAnim() && getWindowVisibility() == VISIBLE) {
			postInvalidateDelayed(40);
		}
	}
}
