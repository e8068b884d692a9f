/*
 * Holds the heat map for one moment, a publish time and an array of grid cells, and renders it
 * into a blurred bitmap for the map overlay. getHeatMap is the entry point. It allocates the
 * shared mPixels buffer; then, for each cell, convertLatLngToScreenRect turns the cell's grid ID
 * into a screen rectangle through the map Projection, and drawRect paints that rectangle into
 * mPixels in a colour chosen by getColorByPollution. The pixels are then written back to the
 * bitmap and blurred. drawRect works only after getHeatMap has allocated mPixels, and each render
 * replaces that buffer. getBoundary separately computes the geographic box that covers every cell.
 */
package cn.belletor.cig.uair.entity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import cn.belletor.cig.uair.app.UAirApplication;
import cn.belletor.cig.uair.util.Boundary;
import cn.belletor.cig.uair.util.FastBlur;
import cn.belletor.cig.uair.util.SpatialUtil;

import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 热力图根实体类<br>
 * 包含了该时间包含的热力图
 */
public class XHeatMapEntity implements Serializable {

    /**
     * 生成该热力图的时间
     */
    @SerializedName("Time")
    private String publishTime;
    /**
     * 该时刻的热力图网格点
     */
    @SerializedName("List")
    private XHeatMapGridItem[] heatMapGridItems;

    /**
     * Stores the given array itself, not a copy. XHeatMapHistoryEntity builds entities this way,
     * while Gson-built ones get their fields from the "Time" and "List" keys.
     */
    public XHeatMapEntity(String time, XHeatMapGridItem[] items) {
        publishTime = time;
        heatMapGridItems = items;
    }

    /**
     * 根据经纬度把各个边界转换成屏幕坐标
     *
     * @param heat       当前网格元素
     * @param projection 把经纬度转化为像素的类
     * @return
     */
    private Rect convertLatLngToScreenRect(XHeatMapGridItem heat, Projection projection) {
        Rect rect = new Rect();
        String id = heat.getGridId();
        // The top-left corner pairs the cell's maximum latitude with its minimum longitude,
        // because screen y grows downward while latitude grows northward; the bottom-right uses
        // the minimum latitude and maximum longitude. The resulting rect is in projected screen
        // coordinates, and drawRect subtracts the bitmap origin later.
        Point leftTop = projection.toScreenLocation(new LatLng(SpatialUtil.bisectBounds(id).maxLat, SpatialUtil.bisectBounds(id).minLng));
        Point rightBottom = projection.toScreenLocation(new LatLng(SpatialUtil.bisectBounds(id).minLat, SpatialUtil.bisectBounds(id).maxLng));
        rect.left = leftTop.x;
        rect.top = leftTop.y;
        rect.right = rightBottom.x;
        rect.bottom = rightBottom.y;
        return rect;
    }

    /**
     * 填充内存中的一个数组，以便最终填充背景
     *
     * @param originX 图像左上角的x点
     * @param originY 图像左上角的Y点
     * @param width   图像的宽度
     * @param rect    当前网格的矩形信息
     * @param color   当前网格的污染物数值，据此决定颜色
     */
    private void drawRect(int originX, int originY, int width, Rect rect, int color) {
        // The color argument is the cell's raw pollutant value and is mapped to a colour per
        // pixel. Both bounds are inclusive, so a rect with left 100 and right 110 fills 11
        // columns; with originX 95, i runs from 5 to 15 in bitmap coordinates.
        for (int i = rect.left - originX; i <= rect.right - originX; i++) {
            for (int j = rect.top - originY; j <= rect.bottom - originY; j++) {
                // Row-major index into the width-wide buffer: pixel i = 5, j = 2 in a 200-wide
                // bitmap lands at 2*200+5 = 405. Testing i against the width keeps a cell that
                // hangs off the left or right edge from wrapping into a neighbouring row, and the
                // index tests drop rows above or below the bitmap.
                int index = j * width + i;
                //防止越界
                if (i >= 0 && i < width && index < mPixels.length && index >= 0)
                    mPixels[index] = getColorByPollution(color);
            }
        }
    }

    /**
     * @param aqi 当前的AQI值
     * @return
     */
    private int getColorByPollution(int aqi) {
        // Maps a value to an opaque colour band. Zero or less is transparent, which includes the
        // -1 that getPollutantValue returns for an unknown pollutant. After that, 1–50, 51–100,
        // 101–150, 151–200, 201–300 and above 300 each get their own colour; for example, 120
        // yields argb(255, 223, 159, 98). The same breakpoints apply to whichever pollutant is
        // rendered, not only to AQI.
        int color;
        if (aqi <= 0)
            color = Color.TRANSPARENT;
        else if (aqi <= 50)
            color = Color.argb(255, 140, 168, 96);
        else if (aqi > 50 && aqi <= 100)
            color = Color.argb(255, 216, 194, 95);
        else if (aqi > 100 && aqi <= 150)
            color = Color.argb(255, 223, 159, 98);
        else if (aqi > 150 && aqi <= 200)
            color = Color.argb(255, 190, 105, 101);
        else if (aqi > 200 && aqi <= 300)
            color = Color.argb(255, 171, 109, 145);
        else
            color = Color.argb(255, 159, 104, 78);
        return color;
    }

    /**
     * 存储像素数组
     */
    private int[] mPixels = null;

    /**
     * 获取某个时刻热力图的边界
     *
     * @return
     */
    public Boundary getBoundary() {
        // All four bounds stay 0 when there are no cells, so an empty entity yields a zero
        // boundary rather than null.
        double minLat = 0, maxLat = 0, minLng = 0, maxLng = 0;
        if (heatMapGridItems != null && heatMapGridItems.length != 0) {
            // The box is seeded from the first cell's bounds rather than 0; starting from 0 would
            // pin the minimums at 0 for positive coordinates. Each cell then widens the box: cells
            // spanning latitudes 30–31 and 31–32 give minLat 30 and maxLat 32.
            minLat = SpatialUtil.bisectBounds(heatMapGridItems[0].getGridId()).minLat;
            maxLat = SpatialUtil.bisectBounds(heatMapGridItems[0].getGridId()).maxLat;
            minLng = SpatialUtil.bisectBounds(heatMapGridItems[0].getGridId()).minLng;
            maxLng = SpatialUtil.bisectBounds(heatMapGridItems[0].getGridId()).maxLng;
            for (XHeatMapGridItem items : heatMapGridItems) {
                String id = items.getGridId();
                if (SpatialUtil.bisectBounds(items.getGridId()).minLat < minLat) {
                    minLat = SpatialUtil.bisectBounds(id).minLat;
                }
                if (SpatialUtil.bisectBounds(items.getGridId()).maxLat > maxLat) {
                    maxLat = SpatialUtil.bisectBounds(id).maxLat;
                }
                if (SpatialUtil.bisectBounds(items.getGridId()).minLng < minLng) {
                    minLng = SpatialUtil.bisectBounds(id).minLng;
                }
                if (SpatialUtil.bisectBounds(items.getGridId()).maxLng > maxLng) {
                    maxLng = SpatialUtil.bisectBounds(id).maxLng;
                }
            }
        }
        Boundary boundary = new Boundary(minLat, maxLat, minLng, maxLng);
        return boundary;
    }

    /**
     * 生成热力图的图像对象
     *
     * @param mHeatMapWidth  热力图的宽度
     * @param mHeatMapHeight 热力图的高度
     * @param leftLatLngX    图像左上角的屏幕坐标X
     * @param leftLatLngY    图像左上角的屏幕坐标Y
     * @param pollutant      当前污染物
     * @param projection     把经纬度转换为像素
     * @return
     */
    public Bitmap getHeatMap(int mHeatMapWidth, int mHeatMapHeight, int leftLatLngX, int leftLatLngY, String pollutant, Projection projection) {
        // Stays null, and mPixels is left untouched, when either dimension is 0 or negative, since
        // createBitmap needs positive sizes.
        Bitmap mHeatMap = null;
        if (mHeatMapHeight > 0 && mHeatMapWidth > 0) {
            mHeatMap = Bitmap.createBitmap(mHeatMapWidth, mHeatMapHeight, Bitmap.Config.ARGB_8888);
            Canvas mHeatMapCanvas = new Canvas(mHeatMap);
            Paint mPaint = new Paint();
            //填充颜色（背景色）
            mPaint.setStyle(Paint.Style.FILL);
            int backGroundColor = Color.TRANSPARENT;
            mPaint.setColor(backGroundColor);
            mHeatMapCanvas.drawRect(0, 0, mHeatMapWidth, mHeatMapHeight, mPaint);
            //创建像素数组来填充每个位图中的像素
            mPixels = new int[mHeatMapWidth * mHeatMapHeight];
            // A new width*height buffer replaces any earlier one and is loaded with the
            // transparent background, so drawRect overwrites only the pixels that a cell covers.
            mHeatMap.getPixels(mPixels, 0, mHeatMapWidth, 0, 0, mHeatMapWidth, mHeatMapHeight);
            for (XHeatMapGridItem item : heatMapGridItems) {
                // The origin passed in is the screen position of the bitmap's top-left corner, so
                // each projected cell rect is shifted into bitmap coordinates, and a later cell
                // overwrites an earlier one where they overlap. getPollutantValue parses the
                // cell's string here, so a missing or non-numeric value throws out of getHeatMap.
                drawRect(leftLatLngX, leftLatLngY, mHeatMapWidth, convertLatLngToScreenRect(item, projection), item.getPollutantValue(pollutant));
            }
            // The buffer has to go back into the bitmap before blurring, because both blur paths
            // read from the bitmap.
            mHeatMap.setPixels(mPixels, 0, mHeatMapWidth, 0, 0, mHeatMapWidth, mHeatMapHeight);
            int buildVersion = Build.VERSION.SDK_INT;
            // Above SDK level 17 the RenderScript intrinsic blurs with radius 7, using the same
            // allocation as both input and output; the result is copied back into mHeatMap before
            // the context is destroyed, so copyTo must come first.
            if (buildVersion > 17) {
                RenderScript rs = RenderScript.create(UAirApplication.getContext());
                Allocation overlayAlloc = Allocation.createFromBitmap(rs, mHeatMap);
                ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, overlayAlloc.getElement());
                blur.setInput(overlayAlloc);
                blur.setRadius(7);
                blur.forEach(overlayAlloc);
                overlayAlloc.copyTo(mHeatMap);
                // 摧毁RenderScript上下文释放资源
                rs.destroy();
            } else {
                // Otherwise FastBlur is applied with the same radius, and mHeatMap is reassigned
                // to its return value, which is what the method returns.
                mHeatMap = FastBlur.blur(mHeatMap, 7, false);
            }
        }
        return mHeatMap;
    }

    public XHeatMapGridItem[] getHeatMapGridItems() {
        return heatMapGridItems;
    }

    public String getPublishTime() {
        return publishTime;
    }
}
