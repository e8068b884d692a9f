/*
 * Shows the air-quality detail page for one city area: the current AQI with six pollutant readings
 * graded by colour, a history chart, a forecast value chart, a list of forecast ranges and
 * next-day pollutant values. onCreate builds the data sources and lists, and onCreateView binds
 * the views in initView and then calls getAirQualityData. That method draws from a direct weather
 * result and from the cached near-hours data, and starts a reload answered by XUpdateView when the
 * repository marks the area expired. The field mPollutant picks which pollutant the charts and
 * range rows show; the seven-title selector strip changes it through PM25Titlepoint, the selected
 * index 0 to 6, and PM25TitlePositionPoint, the first of the three titles in view, and each change
 * calls getAirQualityData again so every chart is rebuilt for the new key.
 */
package cn.belletor.cig.uair.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.controller.AirQualityRepository;
import cn.belletor.cig.uair.controller.WeatherAreaIdApi;
import cn.belletor.cig.uair.app.CityAreaCache;
import cn.belletor.cig.uair.app.AppSettings;
import cn.belletor.cig.uair.entity.AirQualityData;
import cn.belletor.cig.uair.entity.CityArea;
import cn.belletor.cig.uair.entity.XAirQuality;
import cn.belletor.cig.uair.entity.XAirQualityNearHoursEntity;
import cn.belletor.cig.uair.entity.XAirQualityNearHoursResult;
import cn.belletor.cig.uair.entity.XAirQualityRangePrediction;
import cn.belletor.cig.uair.entity.XAirQualityRangePredictionHashMap;
import cn.belletor.cig.uair.entity.XAirQualityValuePrediction;
import cn.belletor.cig.uair.entity.XDailyAQIPrediction;
import cn.belletor.cig.uair.entity.XWeatherAreaIdResult;
import cn.belletor.cig.uair.entity.XWeatherEntity;
import cn.belletor.cig.uair.util.AqiUtils;
import cn.belletor.cig.uair.view.AutoHeightListView;
import cn.belletor.cig.uair.view.ChartView;

import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.iaf.framework.app.BaseFragment;
import net.iaf.framework.request.AsyncRequest;
import net.iaf.framework.util.LogUtil;
import net.iaf.framework.exception.IException;

/**
 * onCreate must run before onCreateView, because initView clears and fills lists that onCreate
 * creates; setCity must only be called once the views are bound, since it writes into them.
 */
public class AQIDetailFragment extends BaseFragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Page name given to the analytics agent in both onResume and onPause, so the start and end
     * events pair up under one name.
     */
    private static String mPageName = "Home/AQIDetail";
    public static String KEY_AQI_ENTITY = "aqi_entity";
    private String mParam1;


    private String mParam2;


    private String latitude;
    private String longitude;
    /**
     * Holds the history chart; each redraw empties it and then adds one new ChartView, so it never
     * holds more than one chart.
     */
    private LinearLayout container_ago;
    /**
     * Same role as container_ago, for the forecast value chart.
     */
    private LinearLayout container_feature;
    /**
     * Made visible in XUpdateAirQualityHistoryView once history data is drawn; nothing in this
     * class hides it again.
     */
    private LinearLayout lay_ago_24;
    /**
     * The forecast value, forecast range and next-day sections; each is made visible by its own
     * update method, and only when that part of the data is present.
     */
    private LinearLayout lay_future_6;
    private LinearLayout lay_future_48;
    private LinearLayout lay_feature_to;

    private TextView txt_CO_value;
    private TextView txt_CO_value_to;
    private TextView txt_NO2_value;
    private TextView txt_NO2_value_to;
    private TextView txt_O3_value;
    private TextView txt_O3_value_to;
    private TextView txt_pm10_value;
    private TextView txt_pm10_value_to;
    private TextView txt_pm25_value_to;
    private TextView txt_pm25_value;
    private TextView txt_SO2_value;
    private TextView txt_SO2_value_to;
    private TextView txt_update_time;
    private int count = 0;
    /**
     * Area whose data is shown. initView picks it from CityAreaCache at MainFragment's current
     * index, and setCity replaces it; getAirQualityData reads its area id, so it must be set
     * before any load.
     */
    private CityArea mCityArea;
    private ImageView mLocationImage;
    private TextView txt_address;
    private TextView txt_air_value;
    private TextView txt_air_des;
    private TextView txt_tips;

    private TextView txt_attention;

    /**
     * Source of the near-hours data: cached results per area id, an expiry check, and the
     * asynchronous load whose result arrives in XUpdateView.
     */
    private AirQualityRepository mAirQualityNearHoursController;
    /**
     * Returns a weather result for an area id directly and also takes XUpdateCurrentView as its
     * callback; the current readings come from the air quality inside the weather entity.
     */
    private WeatherAreaIdApi mWeatherByAreaIDController;
    /**
     * Entity of the last successful reload, stored by XUpdateView before it draws.
     */
    private XAirQualityNearHoursEntity mAirQualityNearHoursEntity;

    private AutoHeightListView list_feature;
    private AutoHeightListView list_grade;

    //PM25
    private LinearLayout txt_pm25_title;
    //点击的进度
    private int PM25Titlepoint;
    //箭头位置
    private int PM25TitlePositionPoint;
    //污染物指示布局
    private List<LinearLayout> mPM25Titles;
    /**
     * The seven selector titles, in the order UpdatePollutant uses: AQI, PM25, PM10, NO2, CO, O3,
     * SO2. Their click handlers in initView set the matching key directly rather than through
     * UpdatePollutant.
     */
    private LinearLayout txt_pm25_title1;
    private LinearLayout txt_pm25_title2;
    private LinearLayout txt_pm25_title3;
    private LinearLayout txt_pm25_title4;
    private LinearLayout txt_pm25_title5;
    private LinearLayout txt_pm25_title6;
    private LinearLayout txt_pm25_title7;
    /**
     * One arrow per slot of the three-title window; drawArrow shows only the arrow under the
     * selected title.
     */
    private ImageView arrow_left;
    private ImageView arrow_middle;
    private ImageView arrow_right;

    /**
     * Text lines of all seven titles, ten in total because titles 4, 6 and 7 have two lines each;
     * setTitleColor greys every entry before darkening the lines of the selected title.
     */
    private List<TextView> mPM25TitlesTextList;

    private TextView txt_pm25_title1_txt1;
    private TextView txt_pm25_title2_txt1;
    private TextView txt_pm25_title3_txt1;
    private TextView txt_pm25_title4_txt1;
    private TextView txt_pm25_title4_txt2;
    private TextView txt_pm25_title5_txt1;
    private TextView txt_pm25_title6_txt1;
    private TextView txt_pm25_title6_txt2;
    private TextView txt_pm25_title7_txt1;
    private TextView txt_pm25_title7_txt2;

    /**
     * Pollutant key shared by the chart builders and by the range adapter, which looks it up in
     * each prediction's map. It starts as AQI to match the initial selection index 0.
     */
    private String mPollutant = "AQI";
    private List<AirQualityData> AQIHistory24HourList;
    private ImageView left_img;
    private ImageView right_img;


    /**
     * Backing list of mAirQualityRangePredictionAdapter. It is created once in onCreate and
     * afterwards only cleared and refilled, and the adapter reads this field on each call, so it
     * sees the current rows.
     */
    private List<XAirQualityRangePredictionHashMap> mAirQualityRangePredictionHashMaps;
    private AirQualityRangePredictionAdapter mAirQualityRangePredictionAdapter;
    private GradeColorListAdapter mGradeColorListAdapter;

    private ScrollView scroll_data;
    private TextView txt_no_trend;
    private TextView txt_comm_title;
    private String mDataUpdateTime = "--:--";

    /**
     * Maps a selector index to the pollutant key in the same order as the titles, so index 4 gives
     * CO; any index outside 0 to 6 falls back to AQI. The arrow handlers call it after moving
     * PM25Titlepoint.
     */
    private void UpdatePollutant(int i) {
        switch (i) {
            case 0: {
                mPollutant = "AQI";
            }
            break;
            case 1: {
                mPollutant = "PM25";
            }
            break;
            case 2: {
                mPollutant = "PM10";
            }
            break;
            case 3: {
                mPollutant = "NO2";
            }
            break;
            case 4: {
                mPollutant = "CO";
            }
            break;
            case 5: {
                mPollutant = "O3";
            }
            break;
            case 6: {
                mPollutant = "SO2";
            }
            break;
            default: {
                mPollutant = "AQI";
            }
            break;
        }
    }

    /**
     * A null array leaves the previous rows in place. Otherwise the rows are rebuilt from scratch,
     * one wrapper per prediction, and the adapter is told to redraw; an empty array yields an
     * empty list while the section still becomes visible.
     */
    private void XUpdateAirQualityFutureRangeView(XAirQualityRangePrediction[] xAirQualityRangePredictionArray) {
        if (xAirQualityRangePredictionArray != null) {
            // Clearing first keeps rows from an earlier load from adding up with the new ones.
            mAirQualityRangePredictionHashMaps.clear();
            for (int i = 0; i < xAirQualityRangePredictionArray.length; i++) {
                XAirQualityRangePredictionHashMap predictionHashMap = new XAirQualityRangePredictionHashMap(xAirQualityRangePredictionArray[i]);
                mAirQualityRangePredictionHashMaps.add(predictionHashMap);
            }
            lay_future_48.setVisibility(View.VISIBLE);
            mAirQualityRangePredictionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a fresh ChartView each time, with x labels from the forecast hours, a y scale sized
     * to the largest value of mPollutant, and one point per prediction. A value that fails to
     * parse throws inside the builders, before the container is emptied, so the old chart stays;
     * both callers catch and log it.
     */
    private void XUpdateAirQualityFutureValueView(XAirQualityValuePrediction[] xAirQualityValuePredictionArray) {
        lay_future_6.setVisibility(View.VISIBLE);
        ChartView cv = new ChartView(getActivity());
        cv.setData(getAirQualityFutureXScale(xAirQualityValuePredictionArray), getAirQualityFutureYScale(xAirQualityValuePredictionArray, mPollutant), getAirQualityFutureData(xAirQualityValuePredictionArray, mPollutant));
        container_feature.removeAllViews();
        container_feature.addView(cv);
    }

    /**
     * Same steps as the forecast chart, but for past readings read through getPollutantValue,
     * drawn in the FullLine style, with x labels cut down to hours and minutes.
     */
    private void XUpdateAirQualityHistoryView(XAirQuality[] xAirQualityArray) {
        lay_ago_24.setVisibility(View.VISIBLE);
        ChartView cv = new ChartView(getActivity());
        cv.setData(getAirQualityHistoryXScale(xAirQualityArray), getAirQualityHistoryYScale(xAirQualityArray, mPollutant), getAirQualityHistoryData(xAirQualityArray, mPollutant));
        cv.setViewStyle(ChartView.Viewstyle.FullLine);
        container_ago.removeAllViews();
        container_ago.addView(cv);
    }

    /**
     * Every step shares one try: texts are set for all six values first, then the grade colours,
     * so a value that fails stops its own colouring and that of every value after it, and the
     * error is only logged. CO is parsed as a decimal and rounded, so 0.6 colours as 1 and 2.5 as
     * 3.
     */
    private void XUpdateAirQualityNextDayView(XDailyAQIPrediction xDailyAQIPrediction) {
        lay_feature_to.setVisibility(View.VISIBLE);
        try {

            txt_pm25_value_to.setText(AqiUtils.formatAqiString(xDailyAQIPrediction.getPm25()));
            txt_pm10_value_to.setText(AqiUtils.formatAqiString(xDailyAQIPrediction.getPm10()));
            txt_NO2_value_to.setText(AqiUtils.formatAqiString(xDailyAQIPrediction.getNo2()));
            txt_CO_value_to.setText(AqiUtils.formatAqiString(xDailyAQIPrediction.getCo()));
            txt_O3_value_to.setText(AqiUtils.formatAqiString(xDailyAQIPrediction.getO3()));
            txt_SO2_value_to.setText(AqiUtils.formatAqiString(xDailyAQIPrediction.getSo2()));

            // The same bands as the current readings apply; a predicted 120, for example, lies
            // above 100 and at most 150 and gets grade_three.
            setGradeBackgroundColor(txt_pm25_value_to, Integer.parseInt(xDailyAQIPrediction.getPm25()));
            setGradeBackgroundColor(txt_pm10_value_to, Integer.parseInt(xDailyAQIPrediction.getPm10()));
            setGradeBackgroundColor(txt_NO2_value_to, Integer.parseInt(xDailyAQIPrediction.getNo2()));
            setGradeBackgroundColor(txt_CO_value_to, (int) Math.round(Double.parseDouble(xDailyAQIPrediction.getCo())));
            setGradeBackgroundColor(txt_O3_value_to, Integer.parseInt(xDailyAQIPrediction.getO3()));
            setGradeBackgroundColor(txt_SO2_value_to, Integer.parseInt(xDailyAQIPrediction.getSo2()));
        } catch (Exception e) {
            LogUtil.debug(e.toString());
        }
    }

    /**
     * Does nothing for a null entity. Otherwise it shows the selector strip, then draws each part
     * only when present, in this order: history chart, forecast values, forecast ranges, next-day
     * values. An exception in an earlier part skips the later ones, because the callers catch it
     * outside this method.
     */
    private void XUpdateAirQualityView(XAirQualityNearHoursEntity mXAirQualityNearHoursEntity) {
        if (mXAirQualityNearHoursEntity != null) {
            txt_pm25_title.setVisibility(View.VISIBLE);
            if (mXAirQualityNearHoursEntity.getHistoryAirQualities() != null) {
                XUpdateAirQualityHistoryView(mXAirQualityNearHoursEntity.getHistoryAirQualities());
            }
            if (mXAirQualityNearHoursEntity.getAirQualityPrediction() != null) {
                if (mXAirQualityNearHoursEntity.getAirQualityPrediction().getAirQualityValuePredictions() != null) {
                    XUpdateAirQualityFutureValueView(mXAirQualityNearHoursEntity.getAirQualityPrediction().getAirQualityValuePredictions());
                }
                if (mXAirQualityNearHoursEntity.getAirQualityPrediction().getAirQualityRangePredictions() != null) {
                    XUpdateAirQualityFutureRangeView(mXAirQualityNearHoursEntity.getAirQualityPrediction().getAirQualityRangePredictions());
                }
            }
            if (mXAirQualityNearHoursEntity.getDailyAQIPrediction() != null) {
                XUpdateAirQualityNextDayView(mXAirQualityNearHoursEntity.getDailyAQIPrediction());
            }
        }
    }

    /**
     * Every value starts at -1, the marker for missing. The parses run in order inside one try, so
     * a failure stops at that value: if pm10 fails, aqi and pm25 keep their numbers while pm10,
     * no2, co, o3 and so2 stay -1. A null argument leaves all seven at -1. CO is rounded from a
     * decimal string, so 1.4 becomes 1.
     */
    private void XUpdateCurrentAirQualityView(XAirQuality mXAirQuality) {
        int aqi = -1;
        int so2 = -1;
        int co = -1;
        int pm25 = -1;
        int pm10 = -1;
        int no2 = -1;
        int o3 = -1;
        try {
            aqi = Integer.parseInt(mXAirQuality.getAqi());
            pm25 = Integer.parseInt(mXAirQuality.getPm25());
            pm10 = Integer.parseInt(mXAirQuality.getPm10());
            no2 = Integer.parseInt(mXAirQuality.getNo2());
            co = (int) Math.round(Double.parseDouble(mXAirQuality.getCo()));
            o3 = Integer.parseInt(mXAirQuality.getO3());
            so2 = Integer.parseInt(mXAirQuality.getSo2());
        } catch (Exception e) {
            Log.d("AQIDetailFragment", e.toString());
        }
        // Colours are applied before the texts. A missing -1 falls in the lowest band of
        // setGradeBackgroundColor and setBacgroundColorAndText, while setTips has its own case for -1. For
        // the pollutants, the gray text set below marks the missing value.
        setTextColor(txt_air_value, aqi);
        setGradeBackgroundColor(txt_pm25_value, pm25);
        setGradeBackgroundColor(txt_pm10_value, pm10);
        setGradeBackgroundColor(txt_NO2_value, no2);
        setGradeBackgroundColor(txt_CO_value, co);
        setGradeBackgroundColor(txt_O3_value, o3);
        setGradeBackgroundColor(txt_SO2_value, so2);
        setBacgroundColorAndText(txt_air_des, aqi);
        setTips(txt_tips, aqi);
        // The time comes from AppSettings, and TextUtils.isEmpty treats both null and the empty
        // string as missing, which shows the --:-- placeholder. getAirQualityData may overwrite
        // this label right after with the update time of the cached near-hours result.
        String updatetime = AppSettings.getAqiLatestTime();
        if (!TextUtils.isEmpty(updatetime)) {
            txt_update_time.setText("更新自" + updatetime);
        } else {
            txt_update_time.setText("更新自--:--");
        }

        // AQI shows -- when missing; otherwise AqiUtils.formatAqi formats the number.
        if (aqi == -1) {
            txt_air_value.setText("--");
        } else {
            txt_air_value.setText(AqiUtils.formatAqi(aqi));
        }
        // Each pollutant block touches only its own view, so their order does not matter; a
        // missing value gets -- in gray.
        if (pm25 == -1) {
            txt_pm25_value.setText("--");
            txt_pm25_value.setTextColor(getResources().getColor(R.color.gray));
        } else {
            txt_pm25_value.setText(AqiUtils.formatAqi(pm25));
        }
        if (pm10 == -1) {
            txt_pm10_value.setText("--");
            txt_pm10_value.setTextColor(getResources().getColor(R.color.gray));
        } else {
            txt_pm10_value.setText(AqiUtils.formatAqi(pm10));
        }
        if (no2 == -1) {
            txt_NO2_value.setText("--");
            txt_NO2_value.setTextColor(getResources().getColor(R.color.gray));
        } else {
            txt_NO2_value.setText(AqiUtils.formatAqi(no2));
        }
        if (o3 == -1) {
            txt_O3_value.setText("--");
            txt_O3_value.setTextColor(getResources().getColor(R.color.gray));
        } else {
            txt_O3_value.setText(AqiUtils.formatAqi(o3));
        }
        if (so2 == -1) {
            txt_SO2_value.setText("--");
            txt_SO2_value.setTextColor(getResources().getColor(R.color.gray));
        } else {
            txt_SO2_value.setText(AqiUtils.formatAqi(so2));
        }
        if (co == -1) {
            txt_CO_value.setText("--");
            txt_CO_value.setTextColor(getResources().getColor(R.color.gray));
        } else {
            txt_CO_value.setText(AqiUtils.formatAqi(co));
        }

    }

    /**
     * The offset of the selected index from the window start picks the arrow: 0 left, 1 middle, 2
     * right. With the window at 2 and index 3 the offset is 1, so the middle arrow shows. Any
     * other offset leaves the arrows as they were.
     */
    private void drawArrow(int point) {
        int old = point - PM25TitlePositionPoint;
        if (old == 0) {
            arrow_left.setVisibility(View.VISIBLE);
            arrow_middle.setVisibility(View.GONE);
            arrow_right.setVisibility(View.GONE);
        }
        if (old == 1) {
            arrow_left.setVisibility(View.GONE);
            arrow_middle.setVisibility(View.VISIBLE);
            arrow_right.setVisibility(View.GONE);
        }
        if (old == 2) {
            arrow_left.setVisibility(View.GONE);
            arrow_middle.setVisibility(View.GONE);
            arrow_right.setVisibility(View.VISIBLE);
        }

        // Stored before setTitleColor runs, because that method reads PM25Titlepoint to choose
        // which title to darken.
        PM25Titlepoint = point;
        setTitleColor();
    }

    /**
     * Needs mCityArea set; a null area id skips everything. It first draws the current readings
     * from the direct return of fetchWeatherAreaId, then draws the cached near-hours data, and
     * only afterwards checks expiry. Each drawing step catches and logs its own errors, so a
     * failure in one does not stop the other.
     */
    private void getAirQualityData() {
        String areaID = mCityArea.getAreaid();
        if (areaID != null) {
            // XUpdateCurrentView handles the result passed to the callback; a non-null direct
            // return is drawn here at once.
            XWeatherAreaIdResult mXWeatherAreaIdResult = mWeatherByAreaIDController.fetchWeatherAreaId(new XUpdateCurrentView(), areaID);
            if (mXWeatherAreaIdResult != null) {
                try {
                    XAirQuality mXAirQuality = mXWeatherAreaIdResult.getWeatherEntity().getAirQuality();
                    XUpdateCurrentAirQualityView(mXAirQuality);
                } catch (Exception e) {
                    Log.e("AQIDetailFragment", e.toString());
                }
            }
            // A null cached result skips this drawing step entirely.
            XAirQualityNearHoursResult mXAirQualityNearHoursResult = mAirQualityNearHoursController.getCachedAirQuality(areaID);
            if (mXAirQualityNearHoursResult != null) {
                XAirQualityNearHoursEntity mXAirQualityNearHoursEntity = mXAirQualityNearHoursResult.getPollutionNearHoursEntity();
                try {
                    // The cached result's update time replaces the label set from AppSettings just
                    // before; the charts are drawn after it inside the same try, so a chart error
                    // does not undo the label.
                    txt_update_time.setText("更新自" + mXAirQualityNearHoursResult.getUpdateTime());
                    XUpdateAirQualityView(mXAirQualityNearHoursEntity);
                } catch (Exception e) {
                    LogUtil.error(e.toString());
                }
            }
            // A reload through XUpdateView starts only when the repository reports the entry for
            // this area missing or expired.
            if (mAirQualityNearHoursController.isAirQualityExpired(areaID)) {
                mAirQualityNearHoursController.refreshAirQuality();
                mAirQualityNearHoursController.loadAirQuality(new XUpdateView(), areaID);
            }
        }
    }

    /**
     * One value per prediction for the given key, in array order, matching the labels from
     * getAirQualityFutureXScale. CO is rounded from its decimal string, an unknown key gives all
     * zeros, and a value that fails to parse throws NumberFormatException to the caller.
     */
    private int[] getAirQualityFutureData(XAirQualityValuePrediction[] xAirQualityValuePredictionArray, String point) {
        int[] ab = new int[xAirQualityValuePredictionArray.length];
        for (int i = 0; i < xAirQualityValuePredictionArray.length; i++) {
            switch (point) {
                case "AQI": {
                    ab[i] = Integer.parseInt(xAirQualityValuePredictionArray[i].getAqi());
                }
                break;
                case "PM25": {
                    ab[i] = Integer.parseInt(xAirQualityValuePredictionArray[i].getPm25());
                }
                break;
                case "PM10": {
                    ab[i] = Integer.parseInt(xAirQualityValuePredictionArray[i].getPm10());
                }
                break;
                case "NO2": {
                    ab[i] = Integer.parseInt(xAirQualityValuePredictionArray[i].getNo2());
                }
                break;
                case "SO2": {
                    ab[i] = Integer.parseInt(xAirQualityValuePredictionArray[i].getSo2());
                }
                break;
                case "CO": {
                    ab[i] = (int) Math.round(Double.parseDouble(xAirQualityValuePredictionArray[i].getCo()));
                }
                break;
                case "O3": {
                    ab[i] = Integer.parseInt(xAirQualityValuePredictionArray[i].getO3());
                }
                break;
                default: {
                    ab[i] = 0;
                }
                break;
            }
        }
        return ab;
    }

    /**
     * The forecast hour strings are used as labels without change, one per prediction, so the
     * labels match the data array in length.
     */
    private String[] getAirQualityFutureXScale(XAirQualityValuePrediction[] xAirQualityValuePredictionArray) {
        String[] xAixsList = new String[xAirQualityValuePredictionArray.length];
        for (int i = 0; i < xAirQualityValuePredictionArray.length; i++) {
            xAixsList[i] = xAirQualityValuePredictionArray[i].getFutureHour();
        }
        return xAixsList;
    }

    /**
     * Takes the largest value of the key over all predictions, starting from 0, so all-negative
     * values or an unknown key give 0 and the smallest scale. With values 80, 130 and 95 the
     * maximum is 130 and the labels become 0, 50, 100, 150.
     */
    private String[] getAirQualityFutureYScale(XAirQualityValuePrediction[] xAirQualityValuePredictionArray, String point) {
        int yMax = 0;
        switch (point) {
            case "AQI": {
                for (int i = 0; i < xAirQualityValuePredictionArray.length; i++) {
                    if (yMax < Integer.parseInt(xAirQualityValuePredictionArray[i].getAqi())) {
                        yMax = Integer.parseInt(xAirQualityValuePredictionArray[i].getAqi());
                    }
                }
            }
            break;
            case "PM25": {
                for (int i = 0; i < xAirQualityValuePredictionArray.length; i++) {
                    if (yMax < Integer.parseInt(xAirQualityValuePredictionArray[i].getPm25())) {
                        yMax = Integer.parseInt(xAirQualityValuePredictionArray[i].getPm25());
                    }
                }
            }
            break;
            case "PM10": {
                for (int i = 0; i < xAirQualityValuePredictionArray.length; i++) {
                    if (yMax < Integer.parseInt(xAirQualityValuePredictionArray[i].getPm10())) {
                        yMax = Integer.parseInt(xAirQualityValuePredictionArray[i].getPm10());
                    }
                }
            }
            break;
            case "NO2": {
                for (int i = 0; i < xAirQualityValuePredictionArray.length; i++) {
                    if (yMax < Integer.parseInt(xAirQualityValuePredictionArray[i].getNo2())) {
                        yMax = Integer.parseInt(xAirQualityValuePredictionArray[i].getNo2());
                    }
                }
            }
            break;
            case "SO2": {
                for (int i = 0; i < xAirQualityValuePredictionArray.length; i++) {
                    if (yMax < Integer.parseInt(xAirQualityValuePredictionArray[i].getSo2())) {
                        yMax = Integer.parseInt(xAirQualityValuePredictionArray[i].getSo2());
                    }
                }
            }
            break;
            case "CO": {
                for (int i = 0; i < xAirQualityValuePredictionArray.length; i++) {
                    if (yMax < (int) Math.round(Double.parseDouble(xAirQualityValuePredictionArray[i].getCo()))) {
                        yMax = (int) Math.round(Double.parseDouble(xAirQualityValuePredictionArray[i].getCo()));
                    }
                }
            }
            break;
            case "O3": {
                for (int i = 0; i < xAirQualityValuePredictionArray.length; i++) {
                    if (yMax < Integer.parseInt(xAirQualityValuePredictionArray[i].getO3())) {
                        yMax = Integer.parseInt(xAirQualityValuePredictionArray[i].getO3());
                    }
                }
            }
            break;
        }
        // A new list each call, since getYScale appends to whatever list it is given.
        List<String> ab = new ArrayList<>();
        String[] yAixsList = getYScale(ab, yMax);
        return yAixsList;
    }

    /**
     * k always equals j, so the values land in the same order as the publish-time labels.
     */
    private int[] getAirQualityHistoryData(XAirQuality[] xAirQualityArray, String point) {
        int[] ab = new int[xAirQualityArray.length];
        int k = 0;
        for (int j = 0; j < xAirQualityArray.length; j++) {
            ab[k] = xAirQualityArray[j].getPollutantValue(point);
            k++;
        }
        return ab;
    }

    /**
     * Each publish time is parsed with the full date and time pattern and reprinted as HH:mm, so a
     * reading published at 14:00:00 gets the label 14:00. A time that does not parse leaves an
     * empty label, which keeps the labels the same length as the data.
     */
    private String[] getAirQualityHistoryXScale(XAirQuality[] xAirQualityArray) {
        String[] xAixsList = new String[xAirQualityArray.length];
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat format1 = new SimpleDateFormat("HH:mm");

        for (int j = 0; j < xAirQualityArray.length; j++) {
            String timestamp = "";
            Date d;
            try {
                d = format.parse(xAirQualityArray[j].getPublishTime());
                timestamp = format1.format(d);
            } catch (Exception e) {
                e.printStackTrace();
            }
            xAixsList[j] = timestamp;
        }

        return xAixsList;
    }

    /**
     * Same maximum search as the forecast scale, over getPollutantValue of each reading; an empty
     * array leaves the maximum at 0.
     */
    private String[] getAirQualityHistoryYScale(XAirQuality[] xAirQualityArray, String point) {
        int yMax = 0;
        for (int j = 0; j < xAirQualityArray.length; j++) {
            if (yMax < xAirQualityArray[j].getPollutantValue(point)) {
                yMax = xAirQualityArray[j].getPollutantValue(point);
            }
        }
        List<String> ab = new ArrayList<>();
        String[] yAixsList = getYScale(ab, yMax);
        return yAixsList;
    }

    // Y axis labels in steps of 50, up to the step that covers yMax (at most 500)
    private String[] getYScale(List<String> ab, int yMax) {
        ab.add("0");
        ab.add("50");
        ab.add("100");
        if (yMax > 100) {
            if (yMax > 100 && yMax <= 150) {
                ab.add("150");
            } else if (yMax > 150 && yMax <= 200) {
                ab.add("150");
                ab.add("200");
            } else if (yMax > 200 && yMax <= 300) {
                ab.add("150");
                ab.add("200");
                ab.add("250");
                ab.add("300");
            } else if (yMax > 300 && yMax <= 350) {
                ab.add("150");
                ab.add("200");
                ab.add("250");
                ab.add("300");
                ab.add("350");
            } else if (yMax > 350 && yMax <= 400) {
                ab.add("150");
                ab.add("200");
                ab.add("250");
                ab.add("300");
                ab.add("350");
                ab.add("400");
            } else if (yMax > 400 && yMax <= 450) {
                ab.add("150");
                ab.add("200");
                ab.add("250");
                ab.add("300");
                ab.add("350");
                ab.add("400");
                ab.add("450");
            } else {
                ab.add("150");
                ab.add("200");
                ab.add("250");
                ab.add("300");
                ab.add("350");
                ab.add("400");
                ab.add("450");
                ab.add("500");
            }
        }
        return listToArray(ab);

    }

    /**
     * Requires CityAreaCache to hold an entry at MainFragment's current index, and onCreate to
     * have made the title lists. It binds every view, wires the title and arrow clicks, attaches
     * both list adapters and ends by filling the address line.
     */
    private void initView(View view) {
        int curIndex = MainFragment.getCurrentItem();
        mCityArea = CityAreaCache.getInstance().getCityAreas().get(curIndex);

        mLocationImage = (ImageView) view.findViewById(R.id.image_locatioin);
        // The location icon shows only for the located city; setCurrentData sets the same state
        // again at the end of this method.
        mLocationImage.setVisibility(mCityArea.isLocateCity() ? View.VISIBLE : View.GONE);
        txt_address = (TextView) view.findViewById(R.id.txt_address);
        txt_update_time = (TextView) view.findViewById(R.id.txt_update_time);
        txt_air_value = (TextView) view.findViewById(R.id.txt_air_value);
        txt_pm25_value = (TextView) view.findViewById(R.id.txt_pm25_value);
        // Each value view, current and next-day, draws its number in fake bold.
        txt_pm25_value.getPaint().setFakeBoldText(true);
        txt_pm10_value = (TextView) view.findViewById(R.id.txt_pm10_value);
        txt_pm10_value.getPaint().setFakeBoldText(true);
        txt_NO2_value = (TextView) view.findViewById(R.id.txt_NO2_value);
        txt_NO2_value.getPaint().setFakeBoldText(true);
        txt_CO_value = (TextView) view.findViewById(R.id.txt_co_value);
        txt_CO_value.getPaint().setFakeBoldText(true);
        txt_O3_value = (TextView) view.findViewById(R.id.txt_o3_value);
        txt_O3_value.getPaint().setFakeBoldText(true);
        txt_SO2_value = (TextView) view.findViewById(R.id.txt_SO2_value);
        txt_SO2_value.getPaint().setFakeBoldText(true);
        txt_pm25_value_to = (TextView) view.findViewById(R.id.txt_pm25_value_to);
        txt_pm25_value_to.getPaint().setFakeBoldText(true);
        txt_pm10_value_to = (TextView) view.findViewById(R.id.txt_pm10_value_to);
        txt_pm10_value_to.getPaint().setFakeBoldText(true);
        txt_NO2_value_to = (TextView) view.findViewById(R.id.txt_NO2_value_to);
        txt_NO2_value_to.getPaint().setFakeBoldText(true);
        txt_CO_value_to = (TextView) view.findViewById(R.id.txt_co_value_to);
        txt_CO_value_to.getPaint().setFakeBoldText(true);
        txt_O3_value_to = (TextView) view.findViewById(R.id.txt_o3_value_to);
        txt_O3_value_to.getPaint().setFakeBoldText(true);
        txt_SO2_value_to = (TextView) view.findViewById(R.id.txt_SO2_value_to);
        txt_SO2_value_to.getPaint().setFakeBoldText(true);

        //污染物指示布局
        txt_pm25_title = (LinearLayout) view.findViewById(R.id.txt_pm25_title);
        // The selector strip stays hidden until XUpdateAirQualityView receives a non-null entity.
        txt_pm25_title.setVisibility(View.GONE);
        txt_pm25_title1 = (LinearLayout) view.findViewById(R.id.txt_pm25_title1);
        txt_pm25_title2 = (LinearLayout) view.findViewById(R.id.txt_pm25_title2);
        txt_pm25_title3 = (LinearLayout) view.findViewById(R.id.txt_pm25_title3);
        txt_pm25_title4 = (LinearLayout) view.findViewById(R.id.txt_pm25_title4);
        txt_pm25_title5 = (LinearLayout) view.findViewById(R.id.txt_pm25_title5);
        txt_pm25_title6 = (LinearLayout) view.findViewById(R.id.txt_pm25_title6);
        txt_pm25_title7 = (LinearLayout) view.findViewById(R.id.txt_pm25_title7);
        // Title taps set the key and selection directly and leave PM25TitlePositionPoint alone, so
        // drawArrow measures the tapped index against the current window. The first title also
        // sets PM25Titlepoint itself, which drawArrow then sets to the same value.
        txt_pm25_title1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PM25Titlepoint = 0;
                mPollutant = "AQI";
                drawArrow(0);

                // Reloads from the cache so that every chart and range row is rebuilt for the new
                // key.
                getAirQualityData();
            }
        });
        txt_pm25_title2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPollutant = "PM25";
                drawArrow(1);
                getAirQualityData();
            }
        });
        txt_pm25_title3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPollutant = "PM10";
                drawArrow(2);
                getAirQualityData();

            }
        });
        txt_pm25_title4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPollutant = "NO2";
                drawArrow(3);
                getAirQualityData();

            }
        });
        txt_pm25_title5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPollutant = "CO";
                drawArrow(4);
                getAirQualityData();

            }
        });
        txt_pm25_title6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPollutant = "O3";
                drawArrow(5);
                getAirQualityData();

            }
        });

        txt_pm25_title7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPollutant = "SO2";
                drawArrow(6);
                getAirQualityData();

            }
        });

        //textView
        txt_pm25_title1_txt1 = (TextView) view.findViewById(R.id.txt_pm25_title1_txt1);
        txt_pm25_title2_txt1 = (TextView) view.findViewById(R.id.txt_pm25_title2_txt1);
        txt_pm25_title3_txt1 = (TextView) view.findViewById(R.id.txt_pm25_title3_txt1);
        txt_pm25_title4_txt1 = (TextView) view.findViewById(R.id.txt_pm25_title4_txt1);
        txt_pm25_title4_txt2 = (TextView) view.findViewById(R.id.txt_pm25_title4_txt2);
        txt_pm25_title5_txt1 = (TextView) view.findViewById(R.id.txt_pm25_title5_txt1);
        txt_pm25_title6_txt1 = (TextView) view.findViewById(R.id.txt_pm25_title6_txt1);
        txt_pm25_title6_txt2 = (TextView) view.findViewById(R.id.txt_pm25_title6_txt2);
        txt_pm25_title7_txt1 = (TextView) view.findViewById(R.id.txt_pm25_title7_txt1);
        txt_pm25_title7_txt2 = (TextView) view.findViewById(R.id.txt_pm25_title7_txt2);

        // Cleared first, so that inflating the view again does not leave views from the old layout
        // in the lists.
        mPM25Titles.clear();
        mPM25TitlesTextList.clear();
        mPM25Titles.add(txt_pm25_title1);
        mPM25Titles.add(txt_pm25_title2);
        mPM25Titles.add(txt_pm25_title3);
        mPM25Titles.add(txt_pm25_title4);
        mPM25Titles.add(txt_pm25_title5);
        mPM25Titles.add(txt_pm25_title6);
        mPM25Titles.add(txt_pm25_title7);

        // This order matters only for the greying loop in setTitleColor, which reaches the
        // selected title's lines through their own fields.
        mPM25TitlesTextList.add(txt_pm25_title1_txt1);
        mPM25TitlesTextList.add(txt_pm25_title2_txt1);
        mPM25TitlesTextList.add(txt_pm25_title3_txt1);
        mPM25TitlesTextList.add(txt_pm25_title4_txt1);
        mPM25TitlesTextList.add(txt_pm25_title4_txt2);
        mPM25TitlesTextList.add(txt_pm25_title5_txt1);
        mPM25TitlesTextList.add(txt_pm25_title6_txt1);
        mPM25TitlesTextList.add(txt_pm25_title6_txt2);
        mPM25TitlesTextList.add(txt_pm25_title7_txt1);
        mPM25TitlesTextList.add(txt_pm25_title7_txt2);

        left_img = (ImageView) view.findViewById(R.id.left_img);
        right_img = (ImageView) view.findViewById(R.id.right_img);

        arrow_left = (ImageView) view.findViewById(R.id.arrow_left);
        arrow_right = (ImageView) view.findViewById(R.id.arrow_right);
        arrow_middle = (ImageView) view.findViewById(R.id.arrow_middle);


        // Moves the selection one step left, stopping at 0. When the selection moves just left of
        // the window, the window moves left too: with window 2 and selection 2, one tap gives
        // selection 1 and window 1, so titles 1 to 3 show and the rest are hidden, and drawArrow's
        // offset of 0 picks the left arrow. The key is then updated and the data reloaded.
        left_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PM25Titlepoint > 0) {
                    PM25Titlepoint = --PM25Titlepoint;
                }
                // shift the three visible titles one step left
                if (PM25TitlePositionPoint == PM25Titlepoint + 1) {
                    if (PM25Titlepoint < 0) {

                    } else {
                        PM25TitlePositionPoint = --PM25TitlePositionPoint;
                        for (int i = 0; i < 7; i++) {
                            mPM25Titles.get(i).setVisibility(View.GONE);
                        }
                        for (int i = PM25TitlePositionPoint; i < PM25TitlePositionPoint + 3; i++) {
                            mPM25Titles.get(i).setVisibility(View.VISIBLE);
                        }
                    }
                }
                UpdatePollutant(PM25Titlepoint);
                drawArrow(PM25Titlepoint);
                getAirQualityData();
            }
        });
        // Moves the selection one step right, stopping at 6. When it reaches the slot just past
        // the window, the window moves right: with window 0 and selection 2, one tap gives
        // selection 3 and window 1, showing titles 1 to 3, and an offset of 2 picks the right
        // arrow. The window start reaches at most 4, so the visibility loop stays inside the seven
        // titles.
        right_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PM25Titlepoint < 6) {
                    PM25Titlepoint = ++PM25Titlepoint;
                }
                // shift the three visible titles one step right
                if (PM25TitlePositionPoint + 3 == PM25Titlepoint) {
                    if (PM25Titlepoint >= 7) {

                    } else {
                        PM25TitlePositionPoint = ++PM25TitlePositionPoint;
                        for (int i = 0; i < 7; i++) {
                            mPM25Titles.get(i).setVisibility(View.GONE);
                        }
                        for (int i = PM25TitlePositionPoint; i < PM25TitlePositionPoint + 3; i++) {
                            mPM25Titles.get(i).setVisibility(View.VISIBLE);
                        }
                    }
                }
                UpdatePollutant(PM25Titlepoint);
                drawArrow(PM25Titlepoint);
                getAirQualityData();
            }
        });

        lay_ago_24 = (LinearLayout) view.findViewById(R.id.lay_ago_24);
        lay_future_6 = (LinearLayout) view.findViewById(R.id.lay_feature_6);
        lay_future_48 = (LinearLayout) view.findViewById(R.id.lay_feature_48);
        lay_feature_to = (LinearLayout) view.findViewById(R.id.lay_feature_to);
        list_feature = (AutoHeightListView) view.findViewById(R.id.list_feature);
        list_grade = (AutoHeightListView) view.findViewById(R.id.list_grade);
        list_feature.setMaxHeight(1000);
        list_grade.setMaxHeight(1000);
        // Both adapters are created here; the range adapter reads the prediction list that
        // onCreate made.
        mAirQualityRangePredictionAdapter = new AirQualityRangePredictionAdapter(getActivity());
        mGradeColorListAdapter = new GradeColorListAdapter(getActivity());
        list_feature.setAdapter(mAirQualityRangePredictionAdapter);
        list_grade.setAdapter(mGradeColorListAdapter);

        container_ago = (LinearLayout) view.findViewById(R.id.container_ago);
        container_feature = (LinearLayout) view.findViewById(R.id.container_feature);

        scroll_data = (ScrollView) view.findViewById(R.id.scroll_data);
        scroll_data.scrollTo(0, 0);
        scroll_data.smoothScrollTo(0, 0);

        txt_comm_title = (TextView) view.findViewById(R.id.txt_comm_title);
        txt_comm_title.setText("未来气质");

        txt_attention = (TextView) view.findViewById(R.id.txt_attention);
        txt_air_des = (TextView) view.findViewById(R.id.txt_air_des);
        txt_tips = (TextView) view.findViewById(R.id.txt_tips);
        txt_no_trend = (TextView) view.findViewById(R.id.txt_no_trend);

        // Fills the address line now that mCityArea and the views are set.
        setCurrentData();

    }

    /**
     * Copies the labels in order into a new array of the same size.
     */
    private String[] listToArray(List<String> ab) {
        String[] aa = new String[ab.size()];
        for (int i = 0; i < ab.size(); i++) {
            aa[i] = ab.get(i);
        }
        return aa;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment AQIDetailFragment.
     */
    public static AQIDetailFragment newInstance(String param1, String param2) {
        AQIDetailFragment fragment = new AQIDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same bands as setTextColor, each paired with a background drawable and a grade word. With
     * 151 the value is above 150 and at most 200, so level 4 is used; any value above 300 gets
     * level 6.
     */
    private void setBacgroundColorAndText(TextView txt_air_des, int num) {

        if (num <= 50) {
            txt_air_des.setBackgroundResource(R.drawable.bg_aqi_level_1);
            txt_air_des.setText("优");
        } else if (num > 50 && num <= 100) {
            txt_air_des.setBackgroundResource(R.drawable.bg_aqi_level_2);
            txt_air_des.setText("良");
        } else if (num > 100 && num <= 150) {
            txt_air_des.setBackgroundResource(R.drawable.bg_aqi_level_3);
            txt_air_des.setText("轻度污染");
        } else if (num > 150 && num <= 200) {
            txt_air_des.setBackgroundResource(R.drawable.bg_aqi_level_4);
            txt_air_des.setText("中度污染");
        } else if (num > 200 && num <= 300) {
            txt_air_des.setBackgroundResource(R.drawable.bg_aqi_level_5);
            txt_air_des.setText("重度污染");
        } else {
            txt_air_des.setBackgroundResource(R.drawable.bg_aqi_level_6);
            txt_air_des.setText("危险");
        }
    }

    /**
     * A located city shows the current address from AppSettings with the location icon; any other
     * area shows its city name and hides the icon. The views must already be bound, so it runs at
     * the end of initView and from setCity.
     */
    private void setCurrentData() {
        if (mCityArea.isLocateCity()) {
            txt_address.setText("" + AppSettings.getCurrentAddress());
            mLocationImage.setVisibility(View.VISIBLE);

        } else {
            txt_address.setText("" + mCityArea.getCityname());
            mLocationImage.setVisibility(View.GONE);
        }
    }

    /**
     * Keep these band limits in step with setGradeBackgroundColor, setBacgroundColorAndText and setTips,
     * which all split at 50, 100, 150, 200 and 300.
     */
    private void setTextColor(TextView txt_air_value, int num) {
        if (num <= 50) {
            txt_air_value.setTextColor(getResources().getColor(R.color.grade_one));
        } else if (num > 50 && num <= 100) {
            txt_air_value.setTextColor(getResources().getColor(R.color.grade_two));
        } else if (num > 100 && num <= 150) {
            txt_air_value.setTextColor(getResources().getColor(R.color.grade_three));
        } else if (num > 150 && num <= 200) {
            txt_air_value.setTextColor(getResources().getColor(R.color.grade_four));
        } else if (num > 200 && num <= 300) {
            txt_air_value.setTextColor(getResources().getColor(R.color.grade_five));
        } else {
            txt_air_value.setTextColor(getResources().getColor(R.color.grade_six));
        }
    }

    /**
     * -1 is checked first so that missing data gets its own tip; any other value, negatives
     * included, uses the same bands as the colour methods, with everything above 300 in the last
     * tip.
     */
    private void setTips(TextView txt_tips, int num) {

        if (num == -1) {
            txt_tips.setText(getString(R.string.aqi_tips_0));
        } else if (num <= 50) {
            txt_tips.setText(getString(R.string.aqi_tips_1));
        } else if (num > 50 && num <= 100) {
            txt_tips.setText(getString(R.string.aqi_tips_2));
        } else if (num > 100 && num <= 150) {
            txt_tips.setText(getString(R.string.aqi_tips_3));
        } else if (num > 150 && num <= 200) {
            txt_tips.setText(getString(R.string.aqi_tips_4));
        } else if (num > 200 && num <= 300) {
            txt_tips.setText(getString(R.string.aqi_tips_5));
        } else {
            txt_tips.setText(getString(R.string.aqi_tips_6));
        }
    }

    /**
     * Greys all ten text lines and restores both arrow images, then darkens the selected title and
     * hides the arrow that would lead past an end: the left one at index 0, the right one at 6.
     * INVISIBLE keeps their space in the layout, so the strip does not shift.
     */
    private void setTitleColor() {

        for (TextView mtextView : mPM25TitlesTextList) {
            mtextView.setTextColor(0xff7e7e7e);
        }

        left_img.setVisibility(View.VISIBLE);
        right_img.setVisibility(View.VISIBLE);
        if (PM25Titlepoint == 0) {
            txt_pm25_title1_txt1.setTextColor(0xff2a2a2a);
            left_img.setVisibility(View.INVISIBLE);
        }

        if (PM25Titlepoint == 1) {
            txt_pm25_title2_txt1.setTextColor(0xff2a2a2a);
        }
        if (PM25Titlepoint == 2) {
            txt_pm25_title3_txt1.setTextColor(0xff2a2a2a);
        }
        if (PM25Titlepoint == 3) {
            txt_pm25_title4_txt1.setTextColor(0xff2a2a2a);
            txt_pm25_title4_txt2.setTextColor(0xff2a2a2a);

        }
        if (PM25Titlepoint == 4) {
            txt_pm25_title5_txt1.setTextColor(0xff2a2a2a);
        }
        if (PM25Titlepoint == 5) {
            txt_pm25_title6_txt1.setTextColor(0xff2a2a2a);
            txt_pm25_title6_txt2.setTextColor(0xff2a2a2a);
        }

        if (PM25Titlepoint == 6) {
            txt_pm25_title7_txt1.setTextColor(0xff2a2a2a);
            txt_pm25_title7_txt2.setTextColor(0xff2a2a2a);
            right_img.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Creates the data sources and the lists that the views and the range adapter depend on, and
     * sets both selection and window to 0. It runs before onCreateView, where initView fills these
     * lists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        mAirQualityNearHoursController = new AirQualityRepository();
        mWeatherByAreaIDController = new WeatherAreaIdApi();
        mPM25Titles = new ArrayList<>();
        mPM25TitlesTextList = new ArrayList<>();
        PM25Titlepoint = 0;
        PM25TitlePositionPoint = 0;
        AQIHistory24HourList = new ArrayList<>();
        mAirQualityRangePredictionHashMaps = new ArrayList<>();
    }

    /**
     * initView must run before getAirQualityData: it sets mCityArea and binds the views that the
     * load writes into.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_aqidetail, container, false);
        initView(view);
        getAirQualityData();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Ends the analytics page view that onResume started under the same name.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
    }

    /**
     * For use after the view exists: it changes the area, rewrites the address line and redraws
     * all data for the new area with the current pollutant key.
     */
    public void setCity(CityArea mcityArea) {
        this.mCityArea = mcityArea;
        setCurrentData();
        getAirQualityData();
    }

    /**
     * Public so that the range adapter can colour its cells. The bands match setTextColor: 75 gets
     * grade_two, 301 or more gets grade_six, and -1 gets grade_one.
     */
    public void setGradeBackgroundColor(TextView mTextView, int num) {

        if (num <= 50) {
            mTextView.setBackgroundColor(getResources().getColor(R.color.grade_one));
        } else if (num > 50 && num <= 100) {
            mTextView.setBackgroundColor(getResources().getColor(R.color.grade_two));
        } else if (num > 100 && num <= 150) {
            mTextView.setBackgroundColor(getResources().getColor(R.color.grade_three));
        } else if (num > 150 && num <= 200) {
            mTextView.setBackgroundColor(getResources().getColor(R.color.grade_four));
        } else if (num > 200 && num <= 300) {
            mTextView.setBackgroundColor(getResources().getColor(R.color.grade_five));
        } else {
            mTextView.setBackgroundColor(getResources().getColor(R.color.grade_six));
        }

    }

    /**
     * This class is not static because its rows read the fragment's mPollutant, its prediction
     * list and setGradeBackgroundColor.
     */
    public class AirQualityRangePredictionAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public AirQualityRangePredictionAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The row count follows the shared prediction list, so notifyDataSetChanged after a
            // refill shows the new number of rows.
            return mAirQualityRangePredictionHashMaps.size();
        }


        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than a prediction.
            return position;
        }


        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // A row view is inflated once and its five text views are kept in a Holder tag, so
            // recycled rows skip the findViewById lookups.
            if (convertView == null) {
                holder = new Holder();
                convertView = inflater.inflate(R.layout.air_quality_item, null);
                holder.txt_date = (TextView) convertView.findViewById(R.id.txt_date);
                holder.txt_hig = (TextView) convertView.findViewById(R.id.txt_hig);
                holder.txt_highest = (TextView) convertView.findViewById(R.id.txt_highest);
                holder.txt_lowest = (TextView) convertView.findViewById(R.id.txt_lowest);
                holder.txt_low = (TextView) convertView.findViewById(R.id.txt_low);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            XAirQualityRangePredictionHashMap mXAirQualityRangePredictionHashMap = mAirQualityRangePredictionHashMaps.get(position);
            String startHour = mXAirQualityRangePredictionHashMap.getStartHour();
            // Only the exact string 7 is padded to 07; every other hour is shown as received.
            if (startHour.equals("7")) {
                startHour = "07";
            }
            String endHour = mXAirQualityRangePredictionHashMap.getEndHour();
            holder.txt_date.setText(startHour + "-" + endHour + " :");
            holder.txt_hig.setText("最高");

            // The prediction's map must hold an entry for the current mPollutant key, with integer
            // strings for both ends; both cells are then coloured with the same bands as the other
            // readings.
            int maxValue = Integer.parseInt(mXAirQualityRangePredictionHashMap.getPollutantHashMap().get(mPollutant).getMaxValue());
            int minValue = Integer.parseInt(mXAirQualityRangePredictionHashMap.getPollutantHashMap().get(mPollutant).getMinValue());
            holder.txt_highest.setText(AqiUtils.formatAqi(maxValue));
            holder.txt_low.setText("最低");
            holder.txt_lowest.setText(AqiUtils.formatAqi(minValue));

            setGradeBackgroundColor(holder.txt_highest, maxValue);
            setGradeBackgroundColor(holder.txt_lowest, minValue);
            return convertView;
        }

        class Holder {
            TextView txt_date;
            TextView txt_hig;
            TextView txt_lowest;
            TextView txt_highest;
            TextView txt_low;
        }
    }

    /**
     * Static because it uses no fragment state: it has a single row whose grade cell gets the
     * grade_one colour, and the position plays no part in it.
     */
    public static class GradeColorListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public GradeColorListAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return 1;
        }


        @Override
        public Object getItem(int position) {
            return position;
        }


        @Override
        public long getItemId(int position) {
            return position;
        }


        /**
         * The lint warning covers inflating the row with a null parent.
         */
        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;

            if (convertView == null) {
                holder = new Holder();
                convertView = inflater.inflate(R.layout.air_quality_grade_item, null);
                holder.txt_grade_one = (TextView) convertView.findViewById(R.id.txt_grade_one);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.txt_grade_one.setBackgroundResource(R.color.grade_one);
            return convertView;
        }

        class Holder {
            TextView txt_grade_one;
        }
    }


    // ///////////////////////////////////////////////////////////////////////////
    // Private classes for handling the asynchronous updates
    // ///////////////////////////////////////////////////////////////////////////

    private class XUpdateView extends AsyncRequest.ResultCallback<XAirQualityNearHoursResult> {
        /**
         * Errors from the reload are ignored, so the screen keeps what was drawn from the cache.
         */
        @Override
        public void onException(IException e) {

        }

        /**
         * The update label is set before the success check, so a result that reports failure still
         * updates it. Only the exact string true counts as success; the entity is stored and then
         * drawn. A null result or a missing field throws inside the try and is only logged.
         */
        @Override
        public void onPostExecute(XAirQualityNearHoursResult result) {
            try {
                txt_update_time.setText("更新自" + result.getUpdateTime());
                if (result.getIsSuccess().equals("true")) {
                    XAirQualityNearHoursEntity mXAirQualityNearHoursEntity = result.getPollutionNearHoursEntity();
                    mAirQualityNearHoursEntity = mXAirQualityNearHoursEntity;
                    XUpdateAirQualityView(mXAirQualityNearHoursEntity);
                }
            } catch (Exception e) {
                LogUtil.error(e.toString());
            }
        }
    }


    /**
     * Receives the weather result for the area and redraws the current readings from its air
     * quality when the result reports success.
     */
    private class XUpdateCurrentView extends AsyncRequest.ResultCallback<XWeatherAreaIdResult> {
        /**
         * Errors are ignored, so the current readings keep whatever getAirQualityData drew.
         */
        @Override
        public void onException(IException e) {

        }

        /**
         * A null result is skipped. Success is the exact string true; a null success field or
         * weather entity throws inside the try and is only logged.
         */
        @Override
        public void onPostExecute(XWeatherAreaIdResult result) {
            try {
                if (result != null) {
                    String resultStr = result.getIsSuccess();
                    if (resultStr.equals("true")) {
                        XWeatherEntity mXWeatherEntity = result.getWeatherEntity();
                        XUpdateCurrentAirQualityView(mXWeatherEntity.getAirQuality());
                    }
                }
            } catch (Exception e) {
                Log.e("AQIDetailFragment", e.toString());
            }

        }
    }

}
