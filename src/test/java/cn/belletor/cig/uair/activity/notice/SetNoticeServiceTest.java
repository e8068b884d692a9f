/*
 * Drives SetNoticeService through its alarms rather than real time. After the service is created,
 * the test reads the AlarmManager shadow's scheduled alarms, fires them by action and type, and
 * checks the one-line notices posted under ids 0 to 4 along with the ongoing notice 7. The clock
 * is steered by replacing the default time zone, so the current local hour is whatever a step
 * needs; tearDown restores the zone saved at construction. remindCityAtItsAqi makes the server's
 * city the reminder city with the dirty-air threshold equal to its current AQI, and expected texts
 * are rebuilt from that same weather data.
 */
package cn.belletor.cig.uair.activity.notice;

import static cn.belletor.cig.uair.activity.notice.NotificationServiceTest.apply;
import static cn.belletor.cig.uair.activity.notice.NotificationServiceTest.serverWeather;
import static cn.belletor.cig.uair.activity.notice.NotificationServiceTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.TestEnv;
import cn.belletor.cig.uair.activity.LaunchActivityTest;
import cn.belletor.cig.uair.activity.MainActivity;
import cn.belletor.cig.uair.app.AppSettings;
import cn.belletor.cig.uair.entity.XAlarmInfo;
import cn.belletor.cig.uair.entity.XWeatherEntity;
import cn.belletor.cig.uair.entity.XWeatherForecastDay;
import cn.belletor.cig.uair.util.AqiUtils;
import cn.belletor.cig.uair.util.WeatherDictUtil;

/** The notices of SetNoticeService, on its alarms, for the reminder city. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the notice draws its temperature as a bitmap sized by the font
public class SetNoticeServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    /**
     * Captured when JUnit creates the instance, before setUp moves the zone, so tearDown can put
     * the original back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        TestEnv.newProcess();
        // Local noon lies after the second forecast time (11:00) and before the first (13:30),
        // which decides which forecast alarm posts later.
        localHour(12);
        AppSettings.setDayForecastTimeFirst("13:30");
        AppSettings.setDayForecastTimeSecond("11:00");
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void hourlyReloadPostsWarningWeatherAndAirNoticesAndTheDailyForecast() {
        // the reminder city: 上海, which has an alarm in force every day
        XWeatherEntity weather = remindCityAtItsAqi("101020100");
        // The city name is taken from the server data, so expected texts use the same spelling the
        // service sees.
        String city = weather.getAreaInfo().getAreaCN();
        int aqi = Integer.parseInt(weather.getAirQuality().getAqi());
        // Quiet mode is on from the start; it only matters once the clock is moved to 03:00 below.
        AppSettings.setQuite(true);

        Robolectric.buildService(SetNoticeService.class).create();
        TestEnv.idleFor(100);
        // an hourly reload and the two daily forecast times
        List<String> scheduled = new ArrayList<String>();
        // Each alarm becomes "action type interval"; daily alarms show their trigger time as HH:mm
        // instead, e.g. "android.airnotice.action.SEND_NOTICE 0 13:30".
        for (ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            scheduled.add(i.getAction() + " " + i.getIntExtra("type", -1) + " "
                    + (a.interval == AlarmManager.INTERVAL_DAY ? new SimpleDateFormat("HH:mm").format(new Date(a.triggerAtTime))
                    : String.valueOf(a.interval)));
        }
        // containsAll lets the service schedule other alarms too; on failure the message lists
        // everything scheduled.
        assertTrue(scheduled.toString(), scheduled.containsAll(Arrays.asList("android.airnotice.action.UPDATE_DATA 5 3600000",
                "android.airnotice.action.SEND_NOTICE 0 13:30", "android.airnotice.action.SEND_NOTICE 1 11:00")));

        // Without a type, every alarm with this action fires.
        fire("android.airnotice.action.UPDATE_DATA");
        TestEnv.idleUntil(() -> shadowOf(notices).getNotification(7) != null, 15000);
        // Notice 7 is awaited, then a short extra idle lets the other notices from the same reload
        // land before they are read.
        TestEnv.idleFor(200);
        String now = new SimpleDateFormat("HH:mm").format(new Date());
        String phenomenon = WeatherDictUtil.getBrownPhenomena(weather.getMeteorology().getWeatherPhenomenaNo(), now)
                .getName_ch();
        String level = AqiUtils.getAqiLevelName(aqi);
        // dirty air: the AQI reached the threshold
        assertEquals(city + ", 空气质量指数" + aqi + ", " + level + ", 请做好防护。", dayNotice(2));
        // early warning of the first alarm in force, opening the main screen on that city
        XAlarmInfo[] alarm = weather.getAlarmInfo();
        // Notice 3 carries only the first alarm in force; its title joins city, alarm name, level
        // and a fixed suffix.
        Notification warning = shadowOf(notices).getNotification(3);
        assertEquals(city + " " + alarm[0].getName() + alarm[0].getLevel() + "预警",
                text(apply(warning.contentView), R.id.notification_title_content_title));
        assertEquals(alarm[0].getContent(), text(apply(warning.contentView), R.id.notification_title_content_content));
        // The warning's tap intent targets MainActivity, with the city under "cityname" and
        // "show_msg" set to true.
        Intent tap = shadowOf(warning.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(city, tap.getStringExtra("cityname"));
        assertTrue(tap.getBooleanExtra("show_msg", false));
        // rain, snow or haze now: the weather-change notice
        String change = phenomenon.matches(".*雨.*") ? city + "降雨提醒：" + phenomenon + ", 请带好雨具。"
                : phenomenon.matches(".*雪") ? city + "降雪提醒：" + phenomenon + ", 请注意保暖。"
                : phenomenon.matches("雾|霾|浮尘|扬沙|.*沙尘暴") ? city + "天气提醒：" + phenomenon + ", 请注意防范。" : null;
        // The patterns are tried in order, so a phenomenon containing 雨 takes the rain text before
        // the snow or dust patterns are tested; one matching none gives null, which asserts that
        // notice 4 was not posted.
        assertEquals(change, dayNotice(4));

        // the daily forecast at its first time; the second time's delivery came too late
        fire("android.airnotice.action.SEND_NOTICE", 0);
        // Today's forecast supplies the night and day temperatures, in that order, in the first
        // forecast text.
        XWeatherForecastDay today = weather.getWeather5dForecast().getDayWeatherArray()[0];
        assertEquals(city + ": " + new SimpleDateFormat("MM月dd日").format(new Date()) + ", 今天白天, " + phenomenon + ", "
                + today.getTemperatureNight() + "°C至" + today.getTemperatureDay() + "°C, "
                + WeatherDictUtil.getWindDirection(weather.getMeteorology().getWindDirectionNo()).getName_ch()
                + weather.getMeteorology().getWindLevel() + "级, 空气质量" + level + "。", dayNotice(0));
        // Type 1 is due at 11:00, earlier than the current local hour of 12, so firing it posts
        // nothing.
        fire("android.airnotice.action.SEND_NOTICE", 1);
        assertNull(dayNotice(1));

        // the next hourly reload the same day: warning and air notices are not repeated
        notices.cancelAll();
        // Same day, same city: only notice 7 is expected to come back.
        fire("android.airnotice.action.UPDATE_DATA");
        TestEnv.idleUntil(() -> shadowOf(notices).getNotification(7) != null, 15000);
        TestEnv.idleFor(200);
        // Notices 2 and 3, posted on the first reload, are held back now.
        assertNull(shadowOf(notices).getNotification(2));
        assertNull(shadowOf(notices).getNotification(3));

        // quiet hours (22:00 to 08:00) hold the daily forecast back
        localHour(3);
        // At 03:00 local the first forecast time is moved to 04:00, still within the quiet period.
        AppSettings.setDayForecastTimeFirst("04:00");
        fire("android.airnotice.action.SEND_NOTICE", 0);
        // With quiet mode on, the forecast is held back.
        assertNull(dayNotice(0));
        AppSettings.setQuite(false);
        // The same alarm, with quiet mode off, now posts the forecast.
        fire("android.airnotice.action.SEND_NOTICE", 0);
        assertTrue(dayNotice(0).startsWith(city + ": "));

        // from 18:00 the tonight-to-tomorrow text; tomorrow's weather differs from now's in every cycle
        localHour(19);
        // At 19:00 local the forecast switches to the tonight-to-tomorrow wording.
        AppSettings.setDayForecastTimeFirst("20:00");
        fire("android.airnotice.action.SEND_NOTICE", 0);
        String night = dayNotice(0);
        // The regex expects the current phenomenon, "转", a phrase without commas, then two
        // temperatures that may be negative, such as "-3°C至5°C".
        assertTrue(night, night.matches(".*, 今夜到明天, " + phenomenon + "转[^,]+, -?\\d+°C至-?\\d+°C, .*"));
    }

    @Test
    public void hourlyReloadStillPostsTheNoticesWithDailyForecastOff() {
        XWeatherEntity weather = remindCityAtItsAqi("101010100");
        String city = weather.getAreaInfo().getAreaCN();
        int aqi = Integer.parseInt(weather.getAirQuality().getAqi());
        // Daily forecasts are off, yet the hourly reload must still post the dirty-air notice.
        AppSettings.setDayForecast(false);

        Robolectric.buildService(SetNoticeService.class).create();
        TestEnv.idleFor(100);
        fire("android.airnotice.action.UPDATE_DATA");
        TestEnv.idleUntil(() -> shadowOf(notices).getNotification(7) != null, 15000);
        TestEnv.idleFor(200);
        assertEquals(city + ", 空气质量指数" + aqi + ", " + AqiUtils.getAqiLevelName(aqi) + ", 请做好防护。", dayNotice(2));
    }

    /** Makes the server's city the reminder city, with the dirty-air notice threshold at its AQI. */
    private static XWeatherEntity remindCityAtItsAqi(String areaId) {
        // Blocks until the server's answer for the area arrives, so the settings below use real
        // values.
        XWeatherEntity weather = serverWeather(areaId);
        AppSettings.setRemindCity(weather.getAreaInfo().getAreaCN());
        AppSettings.setRemindCityId(weather.getAreaInfo().getAreaID());
        AppSettings.setForecastAirDirty(true);
        // Setting the threshold to the current AQI makes the reading exactly reach it, so notice 2
        // is expected.
        AppSettings.setCurrentSaveDirtyNumber(weather.getAirQuality().getAqi());
        return weather;
    }

    /** Moves the device's clock to the given local hour (the minutes stay), by its time zone. */
    private static void localHour(int hour) {
        // A Calendar in UTC reads the UTC hour whatever the default zone is, so repeated calls
        // stay correct.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset is whole hours, so the minutes stay; at 04:xx UTC, hour 12 gives +8 h and
        // hour 3 gives -1 h. SimpleTimeZone with no rules has no daylight saving, and formatters
        // created later read this default.
        TimeZone.setDefault(new SimpleTimeZone((hour - utcHour) * 3600000, "local"));
    }

    /** Lets the alarm with this action (and type) go off. */
    private void fire(String action, int... type) {
        for (ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            // An empty varargs array matches any type; an intent without a type extra reads as -1
            // and matches no requested type.
            if (i.getAction().equals(action) && (type.length == 0 || i.getIntExtra("type", -1) == type[0])) {
                shadowOf(alarms).fireAlarm(a);
            }
        }
        // Gives the broadcasts from the fired alarms time to be handled before the caller reads
        // notices.
        TestEnv.idleFor(100);
    }

    /** The text of the one-line notice with this id, or null. */
    private String dayNotice(int id) {
        Notification n = shadowOf(notices).getNotification(id);
        // Null when nothing is posted under the id, so callers can assert that a notice is absent.
        return n == null ? null : text(apply(n.contentView), R.id.notification_day_weather_content);
    }
}
