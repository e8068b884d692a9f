/*
 * Draws a twelve-point hourly forecast strip, with a time label, a point on a temperature line, a
 * weather icon and a temperature text for each hour. Each setData overload copies one source
 * format into the hourWeathers list, and setHourWeathers then finds the minimum, maximum and
 * pixels per degree and posts a redraw. onDraw draws only when exactly twelve entries are present;
 * it recomputes the point positions with computeLayout and paints column by column. The measured
 * width is fixed at two item widths per hour, and the height comes from the dimension resources
 * read in init.
 */
package cn.belletor.cig.uair.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.entity.HourWeather;
import cn.belletor.cig.uair.entity.SWA_HourWeatherInfo;
import cn.belletor.cig.uair.entity.SWA_WeatherEntity;
import cn.belletor.cig.uair.entity.XWeatherForecast12h;
import cn.belletor.cig.uair.entity.XWeatherForecastHour;

import java.util.ArrayList;
import java.util.List;

public class HourWeatherView extends View {

    Context context;

    private Paint textPaint;

    private Paint circlePaint;

    private Paint linePaint;

    private int viewWidth;

    private int viewHeight;

    private int imageSize;

    private int pointRadius;

    private int lineWidth;

    private int itemWidth;

    private int lineHeight;

    private int textSize;

    private int timeTextTop;

    private int timeTextBottom;

    private float textHeight;

    private float bitmapY;

    private int lineViewBottom;

    private int imageViewBottom;

    private int tempTextBottom;

    /**
     * Centre x of each of the twelve columns, filled by computeLayout before every draw.
     */
    private int[] xPositions = new int[12];

    /**
     * Y of each temperature point; warmer hours get smaller values and so sit nearer the top.
     */
    private float[] yPositions = new float[12];

    private List<HourWeather> hourWeathers;

    private int minTemperature;

    private int maxTemperature;

    /**
     * Pixel step per degree from an integer division of lineHeight by the temperature range, so
     * any remainder is dropped.
     */
    private int pixelsPerDegree;

    private Point displaySize;

    public HourWeatherView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public HourWeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Decodes the drawable and scales it to an imageSize square; onDraw calls this for each hour
     * on every draw.
     */
    private Bitmap loadBitmap(int weatherPhenomenaId) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), weatherPhenomenaId);
        bitmap = Bitmap.createScaledBitmap(bitmap, imageSize, imageSize, true);
        return bitmap;
    }

    /**
     * Reads all spacing from dimension resources and stacks the rows from top to bottom: time
     * text, the line area of lineHeight, the icon at bitmapY, then the temperature text.
     * viewHeight is their sum and is what onMeasure reports.
     */
    private void init() {
        Resources resources = context.getResources();

        imageSize = resources.getDimensionPixelSize(R.dimen.viewhourWeather_imageSize);

        pointRadius = resources.getDimensionPixelSize(R.dimen.viewhourWeather_point_radius);

        lineWidth = resources.getDimensionPixelSize(R.dimen.viewhourWeather_lineWidth);

        textSize = resources.getDimensionPixelSize(R.dimen.viewhourWeather_textSize);

        itemWidth = resources.getDimensionPixelSize(R.dimen.viewhourWeather_itemWidth);

        lineHeight = resources.getDimensionPixelSize(R.dimen.viewhourWeather_lineHeight);

        timeTextTop = resources.getDimensionPixelSize(R.dimen.viewhourWeather_timeText_top);

        timeTextBottom = resources.getDimensionPixelSize(R.dimen.viewhourWeather_timeText_bottom);

        lineViewBottom = resources.getDimensionPixelSize(R.dimen.viewhourWeather_lineView_bottom);

        imageViewBottom = resources.getDimensionPixelSize(R.dimen.viewhourWeather_imageView_bottom);

        tempTextBottom = resources.getDimensionPixelSize(R.dimen.viewhourWeather_tempText_bottom);
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStrokeWidth(1);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setColor(context.getResources().getColor(R.color.hour_tempe));

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(context.getResources().getColor(R.color.hour_tempe));

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.BLACK);

        hourWeathers = new ArrayList<HourWeather>();

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Full line height from the top to the bottom of the font metrics, used as the height of
        // both text rows.
        textHeight = fontMetrics.bottom - fontMetrics.top;

        bitmapY = timeTextTop + textHeight + timeTextBottom + lineHeight + lineViewBottom;
        viewHeight = (int)(bitmapY + imageSize + imageViewBottom + textHeight + tempTextBottom);

        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

        displaySize = new Point();
        wm.getDefaultDisplay().getSize(displaySize);
    }

    /**
     * Places column i at itemWidth*(2i+1), so columns sit at 1, 3, 5 and so on item widths,
     * centred in slots two items wide; e.g. itemWidth 40 gives x 40, 120, ..., 920 in a view 960
     * wide. Each y starts at the bottom of the line area (time row plus lineHeight) and rises by
     * pixelsPerDegree for every degree above the minimum, so the coldest hour sits lowest.
     */
    private void computeLayout(int w, int h) {
        viewHeight = h;
        for (int i = 0; i < xPositions.length; i++) {
            xPositions[i] = itemWidth * (2 * i + 1);
            HourWeather item = hourWeathers.get(i);
            yPositions[i] = (textHeight + timeTextTop
                             + timeTextBottom + lineHeight - ((item.getTemperatureInt() - minTemperature) * pixelsPerDegree));
        }
    }

    // Shortens the segment (x1, y1)-(x2, y2) by the given distance at both ends.
    private float[] insetSegment(float x1, float y1, float x2, float y2, float distance) {
        // Moves each end toward the other by distance along the segment, so the line stops at the
        // edge of each point's circle; e.g. from (0,0) to (30,40) with distance 5 the length is
        // 50, the scale 0.1, and the result (3,4)-(27,36). Neighbouring columns always differ in
        // x, so onDraw never passes a zero length.
        float[] out = new float[4];

        float x3, y3, x4, y4;
        float dy = y2 - y1;
        float dx = x2 - x1;
        double lineLength = Math.sqrt(dx * dx + dy * dy);

        double scale = distance / lineLength;

        double offsetX = scale * dx;
        double offsetY = scale * dy;
        x3 = (float)(x1 + offsetX);
        y3 = (float)(y1 + offsetY);
        x4 = (float)(x2 - offsetX);
        y4 = (float)(y2 - offsetY);

        out[0] = x3;
        out[1] = y3;
        out[2] = x4;
        out[3] = y4;

        return out;
    }

    /**
     * Scans all entries for the lowest and highest integer temperature, then sizes pixelsPerDegree
     * so that range spans lineHeight; e.g. lineHeight 100 with 18 to 26 degrees gives 100/8 = 12.
     * When every hour has the same temperature the step keeps its earlier value, but each offset
     * from the minimum is zero, so all points share one height. postInvalidate queues the redraw,
     * so this also works off the UI thread.
     */
    private void setHourWeathers(List<HourWeather> hourWeathers) {
        this.hourWeathers = hourWeathers;

        if ((this.hourWeathers != null) && (this.hourWeathers.size() > 0)) {
            maxTemperature = this.hourWeathers.get(0).getTemperatureInt();
            minTemperature = this.hourWeathers.get(0).getTemperatureInt();

            for (int i = 0; i < this.hourWeathers.size(); i++) {
                int temper = this.hourWeathers.get(i).getTemperatureInt();
                if (temper > maxTemperature) {
                    maxTemperature = temper;
                }
                if (temper < minTemperature) {
                    minTemperature = temper;
                }
            }
        }

        if (minTemperature != maxTemperature) {
            pixelsPerDegree = lineHeight / (maxTemperature - minTemperature);
        }

        this.postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Any count other than twelve would not match the fixed twelve-slot position arrays, so
        // nothing is drawn.
        if ((hourWeathers == null) || (hourWeathers.size() != 12)) {
            return;
        }

        computeLayout(getWidth(), getHeight());

        float[] out;

        int pointCount = hourWeathers.size();

        for (int i = 0; i < pointCount; i++) {
            HourWeather item = hourWeathers.get(i);

            // The time and temperature rows share one text paint, so its colour is set before each
            // row and put back to black at the end of the column.
            textPaint.setColor(context.getResources().getColor(R.color.hour_time));
            canvas.drawText(item.getTime(), xPositions[i], timeTextTop + textHeight, textPaint);

            // Each segment joins this point to the next, so the last point gets only its circle.
            if (i < pointCount - 1) {
                out = insetSegment(xPositions[i], yPositions[i], xPositions[i + 1],
                    yPositions[i + 1],
                    pointRadius);
                canvas.drawLine(out[0], out[1], out[2], out[3], linePaint);
            }

            // Even-indexed points are drawn filled and odd ones as outlines, so the markers
            // alternate along the line.
            if ((i % 2) == 0) {
                circlePaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(xPositions[i], yPositions[i], pointRadius, circlePaint);
            }
            else {
                circlePaint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(xPositions[i], yPositions[i], pointRadius, circlePaint);
            }

            Bitmap bitmap = loadBitmap(item.getWeatherPhenomenaImage().intValue());
            // The icon is centred on the column with its top at bitmapY.
            canvas.drawBitmap(bitmap, xPositions[i] - (bitmap.getWidth() / 2), bitmapY, null);

            textPaint.setColor(context.getResources().getColor(R.color.hour_tempe));
            // The temperature baseline sits imageViewBottom below the icon, 2 px right of the
            // column centre.
            canvas.drawText(item.getTemperatureInt() + "°", xPositions[i] + 2, bitmapY
                                                                               + bitmap.getHeight() + imageViewBottom, textPaint);

            textPaint.setColor(Color.BLACK);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is always 24 item widths (twelve slots, each two items wide) and both measure
        // specs are ignored, so the parent cannot change it. viewHeight is the value from init
        // until computeLayout sets it to the height the view was drawn at.
        viewWidth = itemWidth * 12 * 2;

        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * Only an array of exactly twelve hours is accepted; anything else returns early and keeps the
     * earlier data on screen. Unlike the other overload, this one sets no time on the entries.
     */
    public void setData(SWA_WeatherEntity sWAWeatherInfo) {
        if (sWAWeatherInfo == null) {
            return;
        }

        SWA_HourWeatherInfo[] hourInfos = sWAWeatherInfo.getHourWeathers();
        if (hourInfos == null || hourInfos.length != 12) {
            return;
        }

        // The list is cleared and refilled in place, so setHourWeathers receives the same list
        // instance this view already holds.
        hourWeathers.clear();

        for (int i = 0; i < hourInfos.length; i++) {
            SWA_HourWeatherInfo hourInfo = hourInfos[i];

            HourWeather tmpHourWeather = new HourWeather();

            tmpHourWeather.setOrder(i);
            tmpHourWeather.setTemperature(hourInfo.getTemperature());
            tmpHourWeather.setWeatherPhenomenaId(hourInfo.getWeatherPhenomenonNo());

            hourWeathers.add(tmpHourWeather);
        }

        this.setHourWeathers(hourWeathers);
    }

    /**
     * Same as the other overload, but it also copies each hour's forecast time, which onDraw
     * prints in the top row.
     */
    public void setData(XWeatherForecast12h xWeatherForecast12h) {
        if (xWeatherForecast12h == null) {
            return;
        }

        XWeatherForecastHour[] hourInfos = xWeatherForecast12h.getHourWeathers();
        if (hourInfos == null || hourInfos.length != 12) {
            return;
        }

        hourWeathers.clear();

        for (int i = 0; i < hourInfos.length; i++) {
            XWeatherForecastHour hourInfo = hourInfos[i];

            HourWeather tmpHourWeather = new HourWeather();

            tmpHourWeather.setOrder(i);
            tmpHourWeather.setTemperature(hourInfo.getTemperature());
            tmpHourWeather.setWeatherPhenomenaId(hourInfo.getWeatherPhenomenonNo());
            tmpHourWeather.setTime(hourInfo.getForecastTime());

            hourWeathers.add(tmpHourWeather);
        }

        this.setHourWeathers(hourWeathers);
    }
}
