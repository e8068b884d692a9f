/*
 * Starts UAirService with a 100 ms update interval and checks that it writes the home city's
 * weather into today's calendar entry. The expected values come from a reference fetch made just
 * before. Polling is then observed with a marker: the test writes "1" into today's AQI, and a poll
 * shows up when that value is replaced. After that, the update window, the Wi-Fi-only setting and
 * the auto-update switch are changed one at a time, and the test checks whether polling stops or
 * resumes under each.
 */
package cn.belletor.cig.uair.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import cn.belletor.cig.uair.TestEnv;
import cn.belletor.cig.uair.activity.LaunchActivityTest;
import cn.belletor.cig.uair.app.AppSettings;
import cn.belletor.cig.uair.controller.FootmarkCalendarDao;
import cn.belletor.cig.uair.controller.WeatherAreaIdApi;
import cn.belletor.cig.uair.entity.FootmarkCalendarEntity;
import cn.belletor.cig.uair.entity.XWeatherAreaIdResult;
import cn.belletor.cig.uair.entity.XWeatherEntity;

import net.iaf.framework.request.AsyncRequest;

/**
 * UAirService polls the home city's weather on its timer within the update settings, keeps it in
 * today's calendar entry and starts the location recorder.
 */
@RunWith(RobolectricTestRunner.class)
public class UAirServiceTest {

    @Before
    public void setUp() {
        TestEnv.newProcess();
        TestEnv.saveCities("北京", "上海");
    }

    /**
     * Null while no entry for today exists yet.
     */
    private static String todaysAqi() {
        FootmarkCalendarEntity today = new FootmarkCalendarDao().getTodayFootmark();
        return today == null ? null : today.getAqi();
    }

    /** Marks today's entry, so that the next poll shows by replacing the mark. */
    private static void mark(long settle) {
        // Precondition: today's entry must already exist, because a null from getTodayFootmark is
        // not handled. The settle wait lets requests already under way land before the marker is
        // written, so they cannot overwrite it.
        TestEnv.idleFor(settle);
        FootmarkCalendarEntity today = new FootmarkCalendarDao().getTodayFootmark();
        today.aqi = "1";
        new FootmarkCalendarDao().saveFootmark(today);
    }

    private static void assertPolled() {
        mark(0);
        // Passes once a poll has replaced the marker within 10 s.
        TestEnv.idleUntil(() -> !"1".equals(todaysAqi()), 10000);
    }

    private static void assertNotPolled() {
        // requests already under way come back first; then some ticks of the 100 ms timer
        mark(500);
        // After the 500 ms settle, 600 ms covers six ticks of the 100 ms timer, and the marker
        // must survive them all.
        TestEnv.idleFor(600);
        assertEquals("1", todaysAqi());
    }

    @Test
    public void pollsTheHomeCityIntoTodaysEntryWithinTheSettings() {
        // A one-element array lets the anonymous callback hand back its result.
        final XWeatherAreaIdResult[] reply = new XWeatherAreaIdResult[1];
        new WeatherAreaIdApi().fetchWeatherAreaId(new AsyncRequest.ResultCallback<XWeatherAreaIdResult>() {
            @Override
            public void onPostExecute(XWeatherAreaIdResult result) {
                reply[0] = result;
            }
        }, "101010100");
        TestEnv.idleUntil(() -> reply[0] != null, 10000);
        XWeatherEntity weather = reply[0].getWeatherEntity();

        // With begin and end both set to 00:00, the service still polls, as the first wait below
        // shows.
        AppSettings.setUpdateDataInterval(100);
        AppSettings.setUpdateDataBegin("00:00");
        AppSettings.setUpdateDataEnd("00:00");
        ServiceController<UAirService> service = Robolectric.buildService(UAirService.class).create().startCommand(0, 1);
        try {
            TestEnv.idleUntil(() -> todaysAqi() != null, 10000);
            FootmarkCalendarEntity today = new FootmarkCalendarDao().getTodayFootmark();
            assertEquals(weather.getAirQuality().getAqi(), today.getAqi());
            assertEquals(weather.getAirQuality().getPm25(), today.pm25);
            assertEquals(weather.getMeteorology().getWeatherPhenomenaNo(), today.getWeatherHenomenaId());
            assertEquals(weather.getWeather5dForecast().getDayWeatherArray()[0].getTemperatureDay(),
                    today.getTemperatureHigh());
            assertEquals(weather.getWeather5dForecast().getDayWeatherArray()[0].getTemperatureNight(),
                    today.getTemperatureLow());
            // The service has also started the location recorder and recorded that a footmark
            // exists.
            assertTrue(UAirService.getUpdateManager().isRecording());
            assertTrue(AppSettings.hasFootmark());
            // it keeps polling on its interval
            assertPolled();

            // not outside the begin..end window
            SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
            // The window runs from two to three hours after now, so the current time lies outside
            // it.
            Calendar later = Calendar.getInstance();
            later.add(Calendar.HOUR_OF_DAY, 2);
            AppSettings.setUpdateDataBegin(hhmm.format(later.getTime()));
            later.add(Calendar.HOUR_OF_DAY, 1);
            AppSettings.setUpdateDataEnd(hhmm.format(later.getTime()));
            assertNotPolled();
            AppSettings.setUpdateDataBegin("00:01");
            AppSettings.setUpdateDataEnd("23:59");

            // inside the window, Wi-Fi only: not on the mobile network, again on Wi-Fi
            AppSettings.setWifi(true);
            // Wi-Fi only, with no Wi-Fi network made active yet: the marker must survive.
            assertNotPolled();
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            assertPolled();

            // auto update off
            AppSettings.setUpdateData(false);
            assertNotPolled();
        } finally {
            // Destroyed in finally, so the service is torn down even when an assertion fails.
            service.destroy();
        }
    }
}
