/*
 * Shows a five-day forecast as two grids, one of day entries and one of night entries, plus a
 * DayWeatherView that receives the parsed day and night temperatures. The constructors inflate the
 * layout and wire each grid to an adapter over a list this class owns and refills in place, so
 * each refill is followed by a data-changed notice to the adapters. Both setData overloads turn
 * each source day into a day DayWeather, a night DayWeather and two integer temperatures. A null
 * at any level, or an array that is not exactly five long, falls back to resetData, which shows
 * five blank entries in each grid.
 */
package cn.belletor.cig.uair.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.activity.adapter.DayWeatherAdapter;
import cn.belletor.cig.uair.activity.adapter.NightWeatherAdapter;
import cn.belletor.cig.uair.entity.DayWeather;
import cn.belletor.cig.uair.entity.SWA_DayWeatherInfo;
import cn.belletor.cig.uair.entity.SWA_Forecast5dInfo;
import cn.belletor.cig.uair.entity.SWA_WeatherEntity;
import cn.belletor.cig.uair.entity.XWeatherForecast5d;
import cn.belletor.cig.uair.entity.XWeatherForecastDay;
import cn.belletor.cig.uair.util.DateUtils;
import net.iaf.framework.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class Forecast5dWeatherLayout extends LinearLayout {

    /**
     * Kept from the constructor so init can inflate the layout and build both adapters with it.
     */
    private Context context = null;

    private GridView dayGridView;

    private GridView nightGridView;


    private DayWeatherView dayWeatherView;

    /**
     * Parsed day temperatures, one per day in day order, passed together with nightTemperatures to
     * dayWeatherView; a value that fails to parse is recorded as 100.
     */
    private List<Integer> dayTemperatures;

    private List<Integer> nightTemperatures;

    /**
     * Backing list of dayAdapter; it is cleared and refilled rather than replaced, because the
     * adapter was built over this same list instance and would not see a new one.
     */
    private List<DayWeather> dayWeathers;

    private List<DayWeather> nightWeathers;

    private DayWeatherAdapter dayAdapter;

    private NightWeatherAdapter nightAdapter;

    public Forecast5dWeatherLayout(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public Forecast5dWeatherLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        init();
    }

    public Forecast5dWeatherLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        init();
    }

    /**
     * Order matters: the layout must be inflated before findViewById can find the grids, and the
     * lists must exist before the adapters are built over them and before resetData fills them.
     */
    private void init() {
        View.inflate(this.context, R.layout.layout_forcast5d_weather, this);

        dayTemperatures = new ArrayList<Integer>();
        nightTemperatures = new ArrayList<Integer>();

        dayWeathers = new ArrayList<DayWeather>();
        nightWeathers = new ArrayList<DayWeather>();

        dayGridView = (GridView)findViewById(R.id.grid_dayWeather);
        nightGridView = (GridView)findViewById(R.id.grid_nightWeather);

        dayWeatherView = (DayWeatherView)findViewById(R.id.view_dayWeather);

        dayAdapter = new DayWeatherAdapter(this.context, dayWeathers);
        dayGridView.setAdapter(dayAdapter);

        nightAdapter = new NightWeatherAdapter(this.context, nightWeathers);
        nightGridView.setAdapter(nightAdapter);

        resetData();
    }

    /**
     * Empties both temperature lists and fills each grid with five entries that carry only the
     * day/night flag, an empty phenomena id and the order 0 to 4; dayWeatherView is not given new
     * temperatures here.
     */
    private void resetData() {
        dayTemperatures.clear();
        nightTemperatures.clear();

        dayWeathers.clear();
        nightWeathers.clear();

        for (int i = 0; i < 5; i++) {
            DayWeather tmpDay = new DayWeather();
            DayWeather tmpNight = new DayWeather();

            tmpDay.setIsDayTime(true);
            tmpDay.setWeatherPhenomenaId("");
            tmpDay.setOrder(i);

            tmpNight.setIsDayTime(false);
            tmpNight.setWeatherPhenomenaId("");
            tmpNight.setOrder(i);

            dayWeathers.add(tmpDay);
            nightWeathers.add(tmpNight);
        }

        dayAdapter.notifyDataSetChanged();
        nightAdapter.notifyDataSetChanged();

    }

    /**
     * Checks three levels (entity, its five-day info, and that info's array) and resets on any
     * null or on a length other than five, so a four-day array shows five blank entries rather
     * than four real days.
     */
    public void setData(SWA_WeatherEntity sWAWeatherInfo) {

        if (sWAWeatherInfo == null) {
            resetData();
            return;
        }

        SWA_Forecast5dInfo forecast5dInfo = sWAWeatherInfo.getDayWeathers();
        if (forecast5dInfo == null) {
            resetData();
            return;
        }

        SWA_DayWeatherInfo[] daysWeatherInfos = forecast5dInfo.getDayWeathers();
        if (daysWeatherInfos == null || daysWeatherInfos.length != 5) {
            resetData();
            return;
        }

        // From here all four lists are rebuilt, so each holds exactly five entries in day order
        // when the loop ends.
        dayTemperatures.clear();
        nightTemperatures.clear();

        dayWeathers.clear();
        nightWeathers.clear();

        for (int i = 0; i < daysWeatherInfos.length; i++) {

            DayWeather tmpDay = new DayWeather();
            DayWeather tmpNight = new DayWeather();

            SWA_DayWeatherInfo weatherInfo = daysWeatherInfos[i];
            LogUtil.e("weatherInfo:" + weatherInfo.toString());

            tmpDay.setIsDayTime(true);
            tmpDay.setTemperature(weatherInfo.getTemperatureDay());
            tmpDay.setWeatherDirectionId(weatherInfo.getWindDirectionDayNo());
            tmpDay.setWeatherLevelId(weatherInfo.getWindForceDayNo());
            tmpDay.setWeatherPhenomenaId(weatherInfo.getWeatherPhenomenaDayNo());
            tmpDay.setOrder(i);

            tmpNight.setIsDayTime(false);
            tmpNight.setTemperature(weatherInfo.getTemperatureNight());
            tmpNight.setWeatherDirectionId(weatherInfo.getWindDirectionNightNo());
            tmpNight.setWeatherLevelId(weatherInfo.getWindForceNightNo());
            tmpNight.setWeatherPhenomenaId(weatherInfo.getWeatherPhenomenaNightNo());
            tmpNight.setOrder(i);

            // The DayWeather keeps the temperature string as given, but the chart needs integers;
            // when DateUtils.parseInt throws, 100 is added instead, so the list still has one
            // entry per day and its indexes stay aligned with the days.
            try {
                int tmpDayTemperature = DateUtils.parseInt(weatherInfo.getTemperatureDay());
                dayTemperatures.add(tmpDayTemperature);
            }
            catch (Exception e) {
                dayTemperatures.add(100);
            }

            try {
                int tmpNightTemperature = DateUtils.parseInt(weatherInfo.getTemperatureNight());
                nightTemperatures.add(tmpNightTemperature);
            }
            catch (Exception e) {
                nightTemperatures.add(100);
            }

            dayWeathers.add(tmpDay);
            nightWeathers.add(tmpNight);
        }

        // The grids are notified only after the loop, so each redraws once with all five entries.
        dayAdapter.notifyDataSetChanged();
        dayWeatherView.setTemperatures(dayTemperatures, nightTemperatures);

        nightAdapter.notifyDataSetChanged();

    }

    /**
     * Same mapping as the other overload with one less level of nesting: a null forecast or an
     * array not exactly five long resets to blank entries.
     */
    public void setData(XWeatherForecast5d xWeatherForecast5d) {
        if (xWeatherForecast5d == null) {
            resetData();
            return;
        }

        XWeatherForecastDay[] forecastDays = xWeatherForecast5d.getDayWeatherArray();
        if (forecastDays == null || forecastDays.length != 5) {
            resetData();
            return;
        }

        dayTemperatures.clear();
        nightTemperatures.clear();

        dayWeathers.clear();
        nightWeathers.clear();

        for (int i = 0; i < forecastDays.length; i++) {

            DayWeather tmpDay = new DayWeather();
            DayWeather tmpNight = new DayWeather();

            XWeatherForecastDay forecastDay = forecastDays[i];

            tmpDay.setIsDayTime(true);
            tmpDay.setTemperature(forecastDay.getTemperatureDay());
            tmpDay.setWeatherDirectionId(forecastDay.getWindDirectionDayNo());
            tmpDay.setWeatherLevelId(forecastDay.getWindForceDayNo());
            tmpDay.setWeatherPhenomenaId(forecastDay.getWeatherPhenomenaDayNo());
            tmpDay.setOrder(i);

            tmpNight.setIsDayTime(false);
            tmpNight.setTemperature(forecastDay.getTemperatureNight());
            tmpNight.setWeatherDirectionId(forecastDay.getWindDirectionNightNo());
            tmpNight.setWeatherLevelId(forecastDay.getWindForceNightNo());
            tmpNight.setWeatherPhenomenaId(forecastDay.getWeatherPhenomenaNightNo());
            tmpNight.setOrder(i);

            // As in the other overload, a temperature that fails to parse is recorded as 100 to
            // keep the lists aligned by day.
            try {
                int tmpDayTemperature = DateUtils.parseInt(forecastDay.getTemperatureDay());
                dayTemperatures.add(tmpDayTemperature);
            }
            catch (Exception e) {
                dayTemperatures.add(100);
            }

            try {
                int tmpNightTemperature = DateUtils.parseInt(forecastDay.getTemperatureNight());
                nightTemperatures.add(tmpNightTemperature);
            }
            catch (Exception e) {
                nightTemperatures.add(100);
            }

            dayWeathers.add(tmpDay);
            nightWeathers.add(tmpNight);
        }

        dayAdapter.notifyDataSetChanged();
        dayWeatherView.setTemperatures(dayTemperatures, nightTemperatures);

        nightAdapter.notifyDataSetChanged();
    }
}
