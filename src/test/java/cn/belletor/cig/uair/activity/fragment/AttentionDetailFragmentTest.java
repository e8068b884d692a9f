/*
 * Checks one city's page on the home screen of a running MainActivity, finding it among the
 * AttentionFragment's child fragments by its areaId argument. The first test compares the page's
 * texts and shown panels with the weather that AttentionFragmentTest.serverWeather fetches, reads
 * today's footmark calendar entry, and checks the intents started by the AQI and alarm taps. The
 * second test stores a previously located city and settings, moves the device location, and pulls
 * the page down with synthetic touches to trigger a fresh locate. open must run before page, which
 * reads main.
 */
package cn.belletor.cig.uair.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.TestEnv;
import cn.belletor.cig.uair.activity.AirQualityActivity;
import cn.belletor.cig.uair.activity.EarlyWarnDialogActivity;
import cn.belletor.cig.uair.activity.LaunchActivityTest;
import cn.belletor.cig.uair.activity.MainActivity;
import cn.belletor.cig.uair.app.AppSettings;
import cn.belletor.cig.uair.app.CityAreaCache;
import cn.belletor.cig.uair.controller.CityAreaDao;
import cn.belletor.cig.uair.controller.FootmarkCalendarDao;
import cn.belletor.cig.uair.entity.AQIEntity;
import cn.belletor.cig.uair.entity.CityArea;
import cn.belletor.cig.uair.entity.FootmarkCalendarEntity;
import cn.belletor.cig.uair.entity.XAlarmInfo;
import cn.belletor.cig.uair.entity.XWeatherEntity;
import cn.belletor.cig.uair.entity.XWeatherForecastDay;
import cn.belletor.cig.uair.util.LunarCalendar;

/** A city's page on the home screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttentionDetailFragmentTest {

    /**
     * Built by open; used by page to find fragments and by the tests to read started intents.
     */
    private FragmentActivity main;

    @Before
    public void setUp() {
        TestEnv.newProcess();
    }

    @Test
    public void pageShowsTheServersWeatherSavesTheDayAndOpensAirAndAlarm() {
        // Two cities are saved so a second page exists; the calendar entry must still hold the
        // home city's weather.
        TestEnv.saveCities("北京", "上海");
        open();
        View page = page("101010100");
        XWeatherEntity beijing = AttentionFragmentTest.serverWeather("101010100");
        XWeatherForecastDay today = beijing.getWeather5dForecast().getDayWeatherArray()[0];
        assertEquals(beijing.getMeteorology().getTemperature(), text(page, R.id.text_temperature));
        // Compares with today's date in MM/dd form and today's lunar date, both computed at run
        // time.
        assertEquals(new SimpleDateFormat("MM/dd").format(new Date()), text(page, R.id.text_date));
        assertEquals(new LunarCalendar(System.currentTimeMillis()).getChineseDate(), text(page, R.id.text_lunarDate));
        // Night temperature comes first: a night of 3 and a day of 12 would read "3°C/12°C".
        assertEquals(today.getTemperatureNight() + "°C/" + today.getTemperatureDay() + "°C",
                text(page, R.id.text_dayNightTemp));
        assertEquals("湿度 " + beijing.getMeteorology().getHumidity() + "%", text(page, R.id.text_humidity));
        assertEquals("体感 " + beijing.getBodySense().getBodySense() + "°C", text(page, R.id.text_sendible));
        assertEquals(beijing.getAirQuality().getAqi(), text(page, R.id.text_AQI));
        assertEquals("大风蓝色预警", text(page, R.id.text_earlyWarning));
        assertEquals("06:00", text(page, R.id.text_earlyWarning_time));
        for (int shown : new int[] {R.id.layout_forecast5d, R.id.layout_hourWeather, R.id.layout_lifeindexgroup,
                R.id.layout_sunviewgroup}) {
            assertEquals(View.VISIBLE, page.findViewById(shown).getVisibility());
        }
        assertEquals(View.GONE, page.findViewById(R.id.text_noHourData).getVisibility());
        assertEquals(beijing.getLifeIndex().getDressingDesc0(), text(page, R.id.cloth_index));
        assertEquals(beijing.getLifeIndex().getSportDesc(), text(page, R.id.sports_index_text));

        // today's calendar entry: the home city's weather, not the second page's
        FootmarkCalendarEntity day = new FootmarkCalendarDao().getTodayFootmark();
        assertEquals(beijing.getMeteorology().getWeatherPhenomenaNo(), day.weatherHenomenaId);
        assertEquals(today.getTemperatureDay(), day.temperatureHigh);
        assertEquals(today.getTemperatureNight(), day.temperatureLow);
        assertEquals(beijing.getAirQuality().getAqi(), day.aqi);
        assertEquals(beijing.getAirQuality().getPm25(), day.pm25);

        // AQI tap: the air quality screen for this city, with the server's values
        page.findViewById(R.id.layout_AQI).performClick();
        // getNextStartedActivity removes the intent it returns, so the later call for the alarm
        // tap sees the alarm's intent.
        Intent air = shadowOf(main).getNextStartedActivity();
        assertEquals(AirQualityActivity.class.getName(), air.getComponent().getClassName());
        AQIEntity sent = (AQIEntity) air.getSerializableExtra(AirQualityActivity.KEY_AQI_ENTITY);
        assertEquals("101010100", sent.getAreaId());
        assertEquals("北京", sent.getAddress());
        // The sent average value is numeric, so the server's AQI text must be a plain integer to
        // equal its string form.
        assertEquals(beijing.getAirQuality().getAqi(), String.valueOf(sent.getAvgValue()));
        assertEquals(beijing.getAirQuality().getSo2(), String.valueOf(sent.getSO2()));

        // alarm tap: the alarm's own screen
        page.findViewById(R.id.text_earlyWarning).performClick();
        Intent alarm = shadowOf(main).getNextStartedActivity();
        assertEquals(EarlyWarnDialogActivity.class.getName(), alarm.getComponent().getClassName());
        assertEquals(beijing.getAlarmInfo()[0].getContent(),
                ((XAlarmInfo) alarm.getSerializableExtra("earlywarning")).getContent());
    }

    @Test
    public void pullToRefreshLocatesTheLocatedCityAgain() {
        // located at 北京 last time; the device is now in 海淀
        CityArea here = new CityAreaDao().findCityByName("北京");
        // The saved 北京 is marked as the located city and is the only entry in the city cache.
        here.setLocateCity(true);
        ArrayList<CityArea> cities = new ArrayList<CityArea>();
        cities.add(here);
        CityAreaCache.getInstance().saveCityAreas(cities);
        AppSettings.setLocation(true);
        AppSettings.setLocationSelected(true);
        AppSettings.setCurrentLat("39.9042");
        AppSettings.setCurrentLng("116.4074");
        AppSettings.setCurrentAreaId("101010100");
        AppSettings.setCurrentAddress("北京");
        // The device is now in 海淀, away from the saved coordinates, so a fresh locate must change
        // the city.
        TestEnv.setLocation(39.9593, 116.2985);
        open();
        View page = page("101010100");
        assertEquals(AttentionFragmentTest.serverWeather("101010100").getMeteorology().getTemperature(),
                text(page, R.id.text_temperature));

        pull(page);
        final String haidian = AttentionFragmentTest.serverWeather("101010200").getMeteorology().getTemperature();
        // Waits until the page shows 海淀's temperature from area 101010200.
        TestEnv.idleUntil(() -> haidian.equals(text(page, R.id.text_temperature)), 5000);
        assertEquals("39.9593", AppSettings.getCurrentLat());
        // The located entry at the head of the cached city list now carries the new area.
        assertEquals("101010200", CityAreaCache.getInstance().getCityAreas().get(0).getAreaid());
        assertEquals(View.GONE, page.findViewById(R.id.progress_loading).getVisibility()); // loading ends with the data

        // location switched off: the page says so and keeps the last place
        AppSettings.setLocation(false);
        TestEnv.setLocation(31.2304, 121.4737);
        pull(page);
        TestEnv.idleFor(500);
        assertEquals("您已关闭定位功能，仅显示最后一次保留的地点。如需更新，请修改您的设置!", ShadowToast.getTextOfLatestToast());
        assertEquals("39.9593", AppSettings.getCurrentLat());
        assertEquals(haidian, text(page, R.id.text_temperature));
    }

    private void open() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Gives the pages 1.5 s on the main looper to load their weather.
        TestEnv.idleFor(1500);
    }

    /** Pulls the page down past its refresh header and lets go. */
    private static void pull(View page) {
        View refreshable = page.findViewById(R.id.main_refresh_view);
        long t = SystemClock.uptimeMillis();
        // Presses at y 10 and moves through 60 to 600, then lifts at 600, with the events 10 ms
        // apart. The 590-pixel drop is meant to go past the refresh header.
        float[] ys = {10, 60, 600, 600};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            refreshable.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], 100, ys[i], 0));
        }
    }

    /** The view of the city's page (the pager holds the page on screen and its neighbours). */
    private View page(String areaId) {
        // Walks the content frame's tabs, then the AttentionFragment's child fragments. Null
        // entries in the fragment list are skipped.
        Fragment frame = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        for (Fragment tab : frame.getChildFragmentManager().getFragments()) {
            if (tab instanceof AttentionFragment) {
                for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                    if (page != null && areaId.equals(page.getArguments().getString("areaId"))) {
                        return page.getView();
                    }
                }
            }
        }
        // Only pages the pager currently holds can be found; any other area ends the test here.
        throw new AssertionError("no page " + areaId);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
