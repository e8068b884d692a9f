/*
 * Checks each per-area JSON job against the test server that setUp starts: weather by location,
 * favourites, the calendar, the near hours' air quality, and the answer for an area the server
 * does not know. Each test hands a Reply to the job, and await() waits for the callback and fails
 * the test if it got an exception. Where a job keeps its answer, the test then reads it back
 * through the same class's stored-data getters. The date helpers build the time strings the server
 * writes, counted from the current clock, so the expected values follow the day and hour the test
 * runs at.
 */
package cn.belletor.cig.uair.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.iaf.framework.exception.IException;
import net.iaf.framework.request.AsyncRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.belletor.cig.uair.TestEnv;
import cn.belletor.cig.uair.entity.XAirQuality;
import cn.belletor.cig.uair.entity.XAirQualityNearHoursEntity;
import cn.belletor.cig.uair.entity.XAirQualityNearHoursResult;
import cn.belletor.cig.uair.entity.XAirQualityRangePrediction;
import cn.belletor.cig.uair.entity.XAirQualityValuePrediction;
import cn.belletor.cig.uair.entity.XAreaInfo;
import cn.belletor.cig.uair.entity.XCalendarDay;
import cn.belletor.cig.uair.entity.XCalendarResult;
import cn.belletor.cig.uair.entity.XWeatherAreaIdResult;
import cn.belletor.cig.uair.entity.XWeatherFavoriteEntity;
import cn.belletor.cig.uair.entity.XWeatherFavoriteResult;
import cn.belletor.cig.uair.entity.XWeatherLocationResult;

/** The per-area JSON jobs: weather by location, favourites, calendar, near hours' air quality. */
@RunWith(RobolectricTestRunner.class)
public class WeatherApisTest {

    /** A controller's callback as a screen gives it; await() idles the main looper until it is called. */
    static class Reply<T> extends AsyncRequest.ResultCallback<T> {
        /**
         * Volatile because the callback sets these on another thread than the one that reads them
         * in await(); each callback sets done last, after result or error.
         */
        volatile boolean done;
        volatile T result;
        volatile IException error;

        @Override
        public void onPostExecute(T r) {
            result = r;
            done = true;
        }

        @Override
        public void onException(IException e) {
            error = e;
            done = true;
        }

        /** Waits up to 20 s: a sandbox's first request loads the app's classes on a loaded machine. */
        T await() {
            TestEnv.idleUntil(() -> done, 20000);
            // Any onException fails the test here. An answer the server marks as failed still
            // comes through onPostExecute and is returned, which the unknown-area test relies on.
            assertNull(error);
            return result;
        }
    }

    /** The whole hour now + offset, as the server writes times. */
    static String hour(int offset) {
        // For example, at 14:37 an offset of -23 gives yesterday's date with 15:00:00.
        // Calendar.add carries over into the date, and the pattern writes literal zeros for
        // minutes and seconds.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, offset);
        return new SimpleDateFormat("yyyy-MM-dd HH:00:00").format(c.getTime());
    }

    /**
     * Returns the shifted Calendar so callers can read the bare hour of day. At 22:10 an offset of
     * 3 gives 1, which String.valueOf writes without a leading zero.
     */
    static Calendar hourOfDay(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, offset);
        return c;
    }

    /**
     * The date offset days from today, in the yyyy-MM-dd form the calendar days carry.
     */
    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    @Before
    public void setUp() {
        TestEnv.server();
    }

    @Test
    public void locationGivesTheNearestAreaAndKeepsTheLatestOne() {
        WeatherLocationApi api = new WeatherLocationApi();
        Reply<XWeatherLocationResult> reply = new Reply<XWeatherLocationResult>();
        // closer to 海淀's point than to 北京's
        api.fetchWeatherLocation(reply, "39.95", "116.31");
        XAreaInfo area = reply.await().getWeatherEntity().getAreaInfo();
        assertEquals("101010200", area.getAreaID());
        assertEquals("海淀", area.getAreaCN());
        assertEquals("北京", area.getCityCN());
        // The answer is also kept as the stored location, and it is not expired right after the
        // fetch.
        assertEquals("101010200", api.getCached().getWeatherEntity().getAreaInfo().getAreaID());
        assertFalse(api.isCacheExpired());

        // moved near 顺义: the latest location is replaced
        reply = new Reply<XWeatherLocationResult>();
        api.fetchWeatherLocation(reply, "40.10", "116.60");
        assertEquals("顺义", reply.await().getWeatherEntity().getAreaInfo().getAreaCN());
        // A fresh WeatherLocationApi reads the replaced area, so the stored location is not held
        // per instance.
        assertEquals("顺义", new WeatherLocationApi().getCached().getWeatherEntity().getAreaInfo().getAreaCN());
    }

    @Test
    public void favouritesHoldOneEntryPerKnownArea() {
        // The middle id is one the server does not know. The answer has no entry for it and keeps
        // the other two in the order they were asked for.
        String ids = "101020100,000000000,101010200";
        Reply<XWeatherFavoriteResult> reply = new Reply<XWeatherFavoriteResult>();
        new WeatherFavoriteRepository().requestFavorite(reply, ids);
        XWeatherFavoriteEntity[] entries = reply.await().getWeatherFavoriteEntity();
        assertEquals(2, entries.length);
        assertEquals("上海", entries[0].getNameCN());
        assertEquals("101010200", entries[1].getAreaId());
        // The entry's own name is the area, and its city info carries the city it belongs to.
        assertEquals("北京", entries[1].getCityInfo().getNameCN());
        for (XWeatherFavoriteEntity e : entries) {
            assertTrue(Integer.parseInt(e.getDayTemp()) > Integer.parseInt(e.getNightTemp()));
        }
        // A new repository answers at once for the same id string, from what the request stored.
        assertEquals("海淀", new WeatherFavoriteRepository().getFavorite(ids).getWeatherFavoriteEntity()[1].getNameCN());
    }

    @Test
    public void calendarHasOnlyTheRangesDaysUpToFourDaysAhead() {
        CalendarRepository calendar = new CalendarRepository();
        Reply<XCalendarResult> reply = new Reply<XCalendarResult>();
        // Returns null while nothing is stored for this range, so the answer comes only through
        // the callback.
        assertNull(calendar.loadCalendar(reply, "101010100", day(-3), day(10)));
        XCalendarDay[] days = reply.await().getCalendarEntity().getCalendarDays();
        // The range asks for 14 days, from three days back to ten ahead, but gets 8: days -3
        // through +4, so i = 7 matches day(4).
        assertEquals(8, days.length);
        for (int i = 0; i < days.length; i++) {
            assertEquals(day(i - 3), days[i].getTime());
            assertTrue(Integer.parseInt(days[i].getDayTemp()) > Integer.parseInt(days[i].getNightTemp()));
            assertTrue(Integer.parseInt(days[i].getAqi()) > 0);
        }
        // the next look shows the stored month at once
        reply = new Reply<XCalendarResult>();
        // The second load returns the stored calendar synchronously. The await after it lets the
        // request this call starts finish inside the test and checks that it raised no exception.
        assertEquals(8, calendar.loadCalendar(reply, "101010100", day(-3), day(10)).getCalendarEntity()
                .getCalendarDays().length);
        reply.await();
    }

    @Test
    public void nearHoursRunFromTheLastDayToTomorrow() {
        AirQualityRepository repository = new AirQualityRepository();
        Reply<XAirQualityNearHoursResult> reply = new Reply<XAirQualityNearHoursResult>();
        repository.loadAirQuality(reply, "101020100");
        XAirQualityNearHoursEntity near = reply.await().getPollutionNearHoursEntity();
        assertEquals("101020100", near.getAreaId());

        // the last 24 hours, oldest first, ending with this hour
        XAirQuality[] history = near.getHistoryAirQualities();
        // Twenty-four hourly entries, oldest first: i = 0 is hour(-23) and i = 23 is the current
        // whole hour.
        assertEquals(24, history.length);
        for (int i = 0; i < 24; i++) {
            assertEquals(hour(i - 23), history[i].getPublishTime());
        }
        // the next 6 hours one by one, then 8 spans of 6 hours
        XAirQualityValuePrediction[] next = near.getAirQualityPrediction().getAirQualityValuePredictions();
        assertEquals(6, next.length);
        for (int i = 0; i < 6; i++) {
            // The value predictions cover the hours 1 to 6 ahead. At 10:xx they are 11 through 16,
            // and at 22:xx they wrap to 23, 0, 1 and so on.
            assertEquals(String.valueOf(hourOfDay(i + 1).get(Calendar.HOUR_OF_DAY)), next[i].getFutureHour());
        }
        XAirQualityRangePrediction[] spans = near.getAirQualityPrediction().getAirQualityRangePredictions();
        assertEquals(8, spans.length);
        for (int i = 0; i < 8; i++) {
            // The spans start 1, 7, 13 … 43 hours ahead, six hours apart. At 10:xx the starts are
            // 11, 17, 23, 5, 11, 17, 23, 5.
            assertEquals(String.valueOf(hourOfDay(1 + 6 * i).get(Calendar.HOUR_OF_DAY)), spans[i].getStartHour());
            assertTrue(Integer.parseInt(spans[i].getMaxAqi()) >= Integer.parseInt(spans[i].getMinAqi()));
        }
        // The daily prediction is dated tomorrow at midnight.
        assertEquals(day(1) + " 00:00:00", near.getDailyAQIPrediction().getFutureTime());

        // The stored result ends with the current hour, the same as the reply's last history
        // entry.
        assertEquals(hour(0), repository.getCachedAirQuality("101020100").getPollutionNearHoursEntity()
                .getHistoryAirQualities()[23].getPublishTime());
        assertFalse(repository.isAirQualityExpired("101020100"));
    }

    @Test
    public void unknownAreaIsAFailedAnswerWithoutData() {
        Reply<XWeatherAreaIdResult> weather = new Reply<XWeatherAreaIdResult>();
        new WeatherAreaIdApi().fetchWeatherAreaId(weather, "000000000");
        // The unknown id comes back as a normal answer with isSuccess "false", the server's
        // message and no weather entity. The air-quality and calendar jobs below answer the same
        // id the same way.
        assertEquals("false", weather.await().getIsSuccess());
        assertEquals("未找到该地区", weather.result.getMessage());
        assertNull(weather.result.getWeatherEntity());

        Reply<XAirQualityNearHoursResult> air = new Reply<XAirQualityNearHoursResult>();
        new AirQualityRepository().loadAirQuality(air, "000000000");
        assertEquals("false", air.await().getIsSuccess());
        assertNull(air.result.getPollutionNearHoursEntity());

        Reply<XCalendarResult> calendar = new Reply<XCalendarResult>();
        new CalendarRepository().loadCalendar(calendar, "000000000", day(0), day(1));
        assertEquals("false", calendar.await().getIsSuccess());
        assertNull(calendar.result.getCalendarEntity());
    }
}
