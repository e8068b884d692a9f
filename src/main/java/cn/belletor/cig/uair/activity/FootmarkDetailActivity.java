/*
 * Shows one footmark record on a map together with its PM2.5 details. startActivity packs the
 * record into an Intent under "item", and init reads it back and fills the header and text views.
 * Based on footmarkType, init then draws either a start marker and an end marker joined by a line
 * (IN_THE_WAY) or a single marker (STAY or CURRENT). In the line case, once the map has loaded, a
 * MyHandler message loop checks whether both ends are on screen and zooms out by half a level
 * every 200 ms until they are. The drawing code and that check share mStartPoint and mEndPoint,
 * and the map view and handler follow the activity lifecycle.
 */
package cn.belletor.cig.uair.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.entity.FootmarkEntity;
import cn.belletor.cig.uair.util.AqiUtils;
import cn.belletor.cig.uair.view.PM25TableLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.iaf.framework.activity.BaseActivity;
import net.iaf.framework.util.LogUtil;

/***
 * 足迹
 */
public class FootmarkDetailActivity extends BaseActivity {
    /**
     * The what-code of the zoom-check message; MyHandler both handles this message and posts it
     * again.
     */
    private final static int MSG_CHECK_MAP_ZOOM_LEVEL = 600;

    private FootmarkEntity mFootmarkEntity;

    private TextView mTitleText;
    private MapView mMapView;
    private BaiduMap mBaiduMap;

    private LinearLayout mPM25DetailsLayout;
    private TextView mInhalePm25View;
    private TextView mContentText;
    private TextView mPM25DetailsText;

    private PM25TableLayout mPm25TableLayout;

    private Handler mHandler;

    /**
     * The starting zoom for the first map view; the fit loop only lowers the zoom from here.
     */
    private float mMapZoomSize = 16.0F;

    /**
     * The converted trip ends, set only by drawPointsLineInMap. While either is null,
     * isAllPointInScreen returns true, so the zoom loop stops after its first check.
     */
    private LatLng mStartPoint = null;
    private LatLng mEndPoint = null;

    private static final String mPageName = "FootPrint/DetailPoint";

    /**
     * Closes the screen; its public signature taking a View matches what a layout click attribute
     * calls.
     */
    public void onBackClick(View v) {
        finish();
    }

    /**
     * Entry point for other screens: the record travels as a Serializable extra named "item", and
     * init reads it back with the same key.
     */
    public static void startActivity(Context from, FootmarkEntity item){
        Intent intent = new Intent(from, FootmarkDetailActivity.class);
        intent.putExtra("item", item);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_footmark_detail);
        init();
    }

    private void init(){
        // The handler is bound to the main looper, so zoom-check messages run on the UI thread,
        // where the map calls are made.
        mHandler = new MyHandler(getMainLooper());
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mFootmarkEntity = (FootmarkEntity) bundle.getSerializable("item");
        }
        // mFootmarkEntity stays null when the Intent has no extras, and the lines below
        // dereference it, so callers must supply the record through startActivity.
        LogUtil.e("footmarkDetails--" + mFootmarkEntity);

        mTitleText = (TextView) findViewById(R.id.txt_comm_title);
        mMapView = (MapView) findViewById(R.id.view_mapview);
        mPM25DetailsLayout = (LinearLayout) findViewById(R.id.layout_pm25Details);
        mInhalePm25View = (TextView) findViewById(R.id.text_inhale);
        mContentText = (TextView) findViewById(R.id.text_content);
        mPM25DetailsText = (TextView) findViewById(R.id.text_pm25Details);
        mPm25TableLayout = (PM25TableLayout) findViewById(R.id.layout_pmTable);

        mBaiduMap = mMapView.getMap();

        mTitleText.setText(mFootmarkEntity.typeName);
        // Only IN_THE_WAY records get the PM2.5 block and the line. STAY and CURRENT records get a
        // single marker, and any other type leaves the map without overlays.
        if(FootmarkEntity.FootmarkType.IN_THE_WAY.equals(mFootmarkEntity.footmarkType)){
            // The details block is hidden when the inhaled amount is zero or less; for example,
            // 0.0 hides it and 12.5 shows it.
            if(mFootmarkEntity.getPm25Inhale()<=0.0){
                mPM25DetailsLayout.setVisibility(View.GONE);
            }else{
                mPM25DetailsLayout.setVisibility(View.VISIBLE);
            }

            mInhalePm25View.setText(mFootmarkEntity.getPm25InhaleStr());
            // The colour comes from the inhaled value truncated to an int; for example, 35.8
            // becomes 35 before the lookup.
            mInhalePm25View.setTextColor(AqiUtils.getAqiColor((int)mFootmarkEntity.inhalePM25));

            mContentText.setText(mFootmarkEntity.getContent());
            // The same formatted amount string fills both the large number above and this
            // sentence.
            mPM25DetailsText.setText(String.format("预计PM2.5吸入量为%s微克。", mFootmarkEntity.getPm25InhaleStr()));
            mPm25TableLayout.setData(mFootmarkEntity);

            drawPointsLineInMap(mFootmarkEntity);
        }else if(FootmarkEntity.FootmarkType.STAY.equals(mFootmarkEntity.footmarkType)
                || FootmarkEntity.FootmarkType.CURRENT.equals(mFootmarkEntity.footmarkType)){
            //静止和当前
            mPM25DetailsLayout.setVisibility(View.GONE);
            drawPointInMap(mFootmarkEntity);
        }
    }

    /**
     * For a single-location record: parses the start coordinates, converts them, centres the map
     * on them at mMapZoomSize, and adds the start marker. No zoom check is started.
     */
    private void drawPointInMap(FootmarkEntity footmarkData) {
        if(footmarkData!=null) {
            mBaiduMap.setMyLocationEnabled(true);
            LatLng point = null;
            try {
                // A missing or non-numeric coordinate makes the parse throw; the method then
                // returns and leaves the map without a marker.
                point = new LatLng(Double.valueOf(footmarkData.startLatitude), Double.valueOf(footmarkData.startLongitude));
            }catch (Exception ex){
                return;
            }

            LatLng srcSP = new LatLng(point.latitude, point.longitude);
            // The raw record coordinates are converted from the COMMON type into the map's
            // coordinate system before the marker is positioned.
            CoordinateConverter converter = new CoordinateConverter();
            converter.from(CoordinateConverter.CoordType.COMMON);
            converter.coord(new LatLng(srcSP.latitude, srcSP.longitude));
            point = converter.convert();

            MapStatusUpdate status = MapStatusUpdateFactory.newMapStatus(new com.baidu.mapapi.map.MapStatus.Builder().target(point).
                    zoom(mMapZoomSize).build());

            mBaiduMap.setMapStatus(status);

            BitmapDescriptor startBitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_loc_start);
            MarkerOptions startOption = new MarkerOptions().icon(startBitmap).position(point);
            mBaiduMap.addOverlay(startOption);
        }
    }

    private void drawPointsLineInMap(FootmarkEntity footmarkData){
        if(footmarkData!=null) {
            mBaiduMap.setMyLocationEnabled(true);
            try {
                // Both ends are parsed before anything is drawn, so a bad value draws nothing. If
                // only the end fails, mStartPoint is already set but mEndPoint stays null.
                mStartPoint = new LatLng(Double.valueOf(footmarkData.startLatitude), Double.valueOf(footmarkData.startLongitude));
                mEndPoint = new LatLng(Double.valueOf(footmarkData.endLatitude), Double.valueOf(footmarkData.endLongitude));
            }catch (Exception ex){
                return;
            }
            // A single converter is reused: coord, then convert, once for each point, start first.
            // The converted values overwrite the fields.
            CoordinateConverter converter = new CoordinateConverter();
            converter.from(CoordinateConverter.CoordType.COMMON);
            converter.coord(mStartPoint);
            mStartPoint = converter.convert();

            converter.coord(mEndPoint);
            mEndPoint = converter.convert();

            List<LatLng> points = new ArrayList<LatLng>();
            points.add(mStartPoint);
            points.add(mEndPoint);

            //画线
            LatLng centerPoint = new LatLng((mStartPoint.latitude+mEndPoint.latitude)/2,
                    (mStartPoint.longitude+mEndPoint.longitude)/2);

            // The map is centred on the plain midpoint; for example, start (30.0, 120.0) and end
            // (30.2, 120.4) give (30.1, 120.2) at zoom 16.
            MapStatusUpdate status = MapStatusUpdateFactory.newMapStatus(new com.baidu.mapapi.map.MapStatus.Builder().target(centerPoint).
                    zoom(mMapZoomSize).build());
            mBaiduMap.setMapStatus(status);

            BitmapDescriptor startBitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_loc_start);
            BitmapDescriptor endBitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_loc_end);
            MarkerOptions startOption = new MarkerOptions().icon(startBitmap).position(mStartPoint).visible(true);
            MarkerOptions endOption = new MarkerOptions().icon(endBitmap).position(mEndPoint).visible(true);
            // The line runs straight from start to end, in a colour taken from resources.
            PolylineOptions lineOption = new PolylineOptions().points(points).color(getResources().getColor(R.color.footmarkDetails_map_line)).visible(true);

            // Both markers and the line are added together, after the map has been centred.
            mBaiduMap.addOverlay(startOption);
            mBaiduMap.addOverlay(endOption);
            mBaiduMap.addOverlay(lineOption);

            // Fitting begins only after the map reports it has loaded, with the first check posted
            // 200 ms later.
            mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                FootmarkDetailActivity.this.mHandler.sendEmptyMessageDelayed(MSG_CHECK_MAP_ZOOM_LEVEL, 200);
                }
            });
        }
    }

    /**
     * Runs the zoom-to-fit loop on the main thread; each message triggers one check and, when
     * needed, one zoom step.
     */
    private class MyHandler extends Handler{

        public MyHandler(Looper looper){
            super(looper);
        }

        @Override
        public void handleMessage(Message msg){
            switch (msg.what){
                case MSG_CHECK_MAP_ZOOM_LEVEL:
                    // When both ends are visible, the loop ends here and no further message is
                    // posted.
                    boolean b = isAllPointInScreen();
                    if(!b){
                        //不在所见范围内
                        MapStatus status = FootmarkDetailActivity.this.mBaiduMap.getMapStatus();
                        // The new status sets only the zoom, half a level below the current one,
                        // for example 16.0 to 15.5 to 15.0. The check is posted again 200 ms later
                        // until both points fit.
                        MapStatusUpdate status1 = MapStatusUpdateFactory.newMapStatus(new com.baidu.mapapi.map.MapStatus.Builder().
                                zoom(status.zoom-0.5F).build());
                        FootmarkDetailActivity.this.mBaiduMap.setMapStatus(status1);
                        FootmarkDetailActivity.this.mHandler.sendEmptyMessageDelayed(MSG_CHECK_MAP_ZOOM_LEVEL, 200);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Converts the view's bottom-left and top-right pixels to coordinates and tests whether the
     * box spanned by the two ends lies within them.
     */
    private boolean isAllPointInScreen(){
        boolean r = true;
        Projection pro = mBaiduMap.getProjection();
        LatLng leftBottom = pro.fromScreenLocation(new Point(0, mMapView.getHeight()));
        LatLng rightTop = pro.fromScreenLocation(new Point(mMapView.getWidth(), 0));
        if(mStartPoint!=null && mEndPoint!=null) {
            // Using min and max makes the test independent of which end lies further north or
            // east.
            double maxLat = Math.max(mStartPoint.latitude, mEndPoint.latitude);
            double maxLng = Math.max(mStartPoint.longitude, mEndPoint.longitude);
            double minLat = Math.min(mStartPoint.latitude, mEndPoint.latitude);
            double minLng = Math.min(mStartPoint.longitude, mEndPoint.longitude);
            // Example: screen corners (29.9, 119.9) and (30.3, 120.5) enclose the ends (30.0,
            // 120.0) and (30.2, 120.4), so the result is true.
            if (minLat >= leftBottom.latitude
                    && minLng >= leftBottom.longitude
                    && maxLat <= rightTop.latitude
                    && maxLng <= rightTop.longitude) {
                r = true;
            }else{
                r = false;
            }
        }
        return r;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(FootmarkDetailActivity.mPageName);
        MobclickAgent.onPause(this);
        // The map view's pause and resume are forwarded from the activity's own lifecycle calls.
        mMapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(FootmarkDetailActivity.mPageName);
        MobclickAgent.onResume(this);
        mMapView.onResume();
    }

    @Override
    public void onDestroy() {
        // Pending zoom checks are removed before the map view is destroyed, so no queued message
        // reaches the map afterwards.
        mHandler.removeMessages(MSG_CHECK_MAP_ZOOM_LEVEL);
        mMapView.onDestroy();
        super.onDestroy();
    }
}
