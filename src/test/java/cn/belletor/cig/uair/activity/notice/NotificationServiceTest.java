/*
 * Starts SetNoticeService in Robolectric, sends it the update broadcast with type 8, and checks
 * the ongoing notification that it posts under id 7 for the reminder city. Expected texts are not
 * hardcoded. serverWeather fetches the same area's data through WeatherAreaIdApi, and each
 * expected string is rebuilt from that data with the app's own AqiUtils and WeatherDictUtil, so
 * the checks follow whatever the server returns. apply and text inflate a notification's
 * RemoteViews into real views and read one TextView; SetNoticeServiceTest reuses all three
 * helpers.
 */
package cn.belletor.cig.uair.activity.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.TestEnv;
import cn.belletor.cig.uair.activity.LaunchActivity;
import cn.belletor.cig.uair.activity.LaunchActivityTest;
import cn.belletor.cig.uair.app.AppSettings;
import cn.belletor.cig.uair.controller.WeatherAreaIdApi;
import cn.belletor.cig.uair.entity.XWeatherAreaIdResult;
import cn.belletor.cig.uair.entity.XWeatherEntity;
import cn.belletor.cig.uair.entity.XWeatherForecastDay;
import cn.belletor.cig.uair.util.AqiUtils;
import cn.belletor.cig.uair.util.WeatherDictUtil;

import net.iaf.framework.request.AsyncRequest;

/** The ongoing weather notification of the reminder city, drawn by NotificationService. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the notice draws its temperature as a bitmap sized by the font
public class NotificationServiceTest {

    /**
     * Fields are initialised when JUnit creates the instance, so the same manager shadow records
     * every notification posted during a test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() {
        // The fresh process comes first, so the reminder city name and id set next are not wiped.
        TestEnv.newProcess();
        AppSettings.setRemindCity("北京");
        AppSettings.setRemindCityId("101010100");
    }

    @Test
    public void noticeBarShowsTheCitysWeatherExpandsAndOpensTheApp() {
        // Only create() runs; nothing is posted until the broadcast below arrives.
        Robolectric.buildService(SetNoticeService.class).create();
        // the user switches the notice bar on (SettingNotificationActivity's broadcast)
        app.sendBroadcast(new Intent("android.airnotice.action.UPDATE_DATA").putExtra("type", 8));
        // The service fetches weather asynchronously, so the test polls up to 15000 ms for
        // notification 7.
        TestEnv.idleUntil(() -> shadowOf(manager).getNotification(7) != null, 15000);
        Notification notice = shadowOf(manager).getNotification(7);
        // Fetched after the notice with the same area id, so the expected values match what the
        // service received.
        XWeatherEntity weather = serverWeather("101010100");

        // Masking with the flag checks that it is set whatever other flags are present.
        assertEquals(Notification.FLAG_NO_CLEAR, notice.flags & Notification.FLAG_NO_CLEAR);
        // getSavedIntent reads the intent inside the PendingIntent without sending it.
        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(LaunchActivity.class.getName(), tap.getComponent().getClassName());

        int aqi = Integer.parseInt(weather.getAirQuality().getAqi());
        // The phenomenon name depends on the time of day passed in, so it is looked up with the
        // current HH:mm, as the service does when it draws.
        String now = new SimpleDateFormat("HH:mm").format(new Date());
        String phenomenon = WeatherDictUtil.getBrownPhenomena(weather.getMeteorology().getWeatherPhenomenaNo(), now)
                .getName_ch();
        View small = apply(notice.contentView);
        assertEquals("北京", text(small, R.id.txt_city_name1));
        assertEquals(phenomenon, text(small, R.id.txt_weather1));
        // The line is the number, two spaces, then the level name; for an AQI of 80 it reads "80
        // " followed by that level's name.
        assertEquals(aqi + "  " + AqiUtils.getAqiLevelName(aqi), text(small, R.id.txt_pm_number1));

        // days[0] is today; days[1] and days[2] fill the rows labelled "明天" and "后天" in the
        // expanded view.
        XWeatherForecastDay[] days = weather.getWeather5dForecast().getDayWeatherArray();
        View big = apply(notice.bigContentView);
        assertEquals("北京", text(big, R.id.txt_city_name));
        assertEquals(days[0].getTemperatureDay(), text(big, R.id.txt_temperature_high));
        assertEquals(days[0].getTemperatureNight(), text(big, R.id.txt_temperature_low));
        assertEquals(WeatherDictUtil.getWindDirection(weather.getMeteorology().getWindDirectionNo()).getName_ch(),
                text(big, R.id.txt_wind_direction));
        assertEquals(weather.getMeteorology().getWindLevel() + "级", text(big, R.id.txt_wind_level));
        assertEquals("明天", text(big, R.id.notice_next_one_week));
        assertEquals(days[1].getTemperatureDay(), text(big, R.id.notice_next_one_high));
        assertEquals(days[1].getTemperatureNight(), text(big, R.id.notice_next_one_low));
        assertEquals("后天", text(big, R.id.notice_next_two_week));
        assertEquals(days[2].getTemperatureDay(), text(big, R.id.notice_next_two_high));

        // expanded view switched off: the notice is posted again without it
        AppSettings.setOpenExpand(false);
        // Clearing every notice means the wait below can only end on a new post.
        manager.cancelAll();
        app.sendBroadcast(new Intent("android.airnotice.action.UPDATE_DATA").putExtra("type", 8));
        TestEnv.idleUntil(() -> shadowOf(manager).getNotification(7) != null, 15000);
        // With expansion off, the repost carries no expanded view but still has its small one.
        assertNull(shadowOf(manager).getNotification(7).bigContentView);
        assertNotNull(shadowOf(manager).getNotification(7).contentView);
    }

    @Test
    public void theNoticeStillOpensTheAppAfterADirtyAirNotice() throws Exception {
        // Dirty-air notices are on with a threshold of "0", which any reading reaches, and quiet
        // mode is off, so notice 2 is posted.
        AppSettings.setForecastAirDirty(true);
        AppSettings.setCurrentSaveDirtyNumber("0");
        AppSettings.setQuite(false);
        Robolectric.buildService(SetNoticeService.class).create();
        app.sendBroadcast(new Intent("android.airnotice.action.UPDATE_DATA").putExtra("type", 8));
        TestEnv.idleUntil(() -> shadowOf(manager).getNotification(2) != null, 15000);
        TestEnv.forgetOpened();
        // Unlike getSavedIntent, send() fires the pending intent, so the activity recorded next is
        // what a tap on notice 7 launches after notice 2 was posted.
        shadowOf(manager).getNotification(7).contentIntent.send();
        assertEquals(LaunchActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The weather of the area as the server gives it to the app's controller. */
    static XWeatherEntity serverWeather(String areaId) {
        // A one-element array lets the anonymous callback hand its result out, since captured
        // locals must be effectively final.
        final XWeatherAreaIdResult[] reply = new XWeatherAreaIdResult[1];
        new WeatherAreaIdApi().fetchWeatherAreaIdWithCache(new AsyncRequest.ResultCallback<XWeatherAreaIdResult>() {
            @Override
            public void onPostExecute(XWeatherAreaIdResult result) {
                reply[0] = result;
            }
        }, areaId, true);
        // Turns the asynchronous fetch into a blocking call by idling until the callback has
        // filled the slot.
        TestEnv.idleUntil(() -> reply[0] != null, 15000);
        return reply[0].getWeatherEntity();
    }

    static View apply(RemoteViews views) {
        // The FrameLayout is only the parent passed to apply; the inflated view is returned
        // unattached.
        return views.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
    }

    static String text(View view, int id) {
        // Assumes the id is a TextView in the applied layout; any other view type fails the cast.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
