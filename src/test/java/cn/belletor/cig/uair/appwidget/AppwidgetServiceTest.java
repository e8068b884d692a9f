/*
 * Creates six widgets through the AppWidgetManager shadow, one per provider and layout, starts
 * AppwidgetService, and checks the views the shadow renders for them. setUp waits until the
 * smallest widget shows the saved city, so every test begins with drawn widgets. Tests then act as
 * the user or the system would: taps on regions of a rendered widget, broadcasts the service
 * listens for, and an alarm fired through its PendingIntent. Where no outside trigger exists, they
 * reach into the service's listener and loader fields by reflection. Expected values come from the
 * same WeatherAreaIdApi data and the app's own formatters.
 */
package cn.belletor.cig.uair.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.TestEnv;
import cn.belletor.cig.uair.activity.LaunchActivity;
import cn.belletor.cig.uair.activity.LaunchActivityTest;
import cn.belletor.cig.uair.app.AppSettings;
import cn.belletor.cig.uair.controller.WeatherAreaIdApi;
import cn.belletor.cig.uair.entity.XWeatherEntity;
import cn.belletor.cig.uair.entity.XWeatherForecastDay;
import cn.belletor.cig.uair.util.AqiUtils;
import cn.belletor.cig.uair.util.LunarCalendar;
import cn.belletor.cig.uair.util.WeatherManager;

/** The six home-screen widgets that AppwidgetService draws for the home city (北京). */
@RunWith(RobolectricTestRunner.class)
public class AppwidgetServiceTest {

    private ShadowAppWidgetManager widgets;
    /**
     * Widget ids from createWidget for the three layouts that tests read singly; all holds these
     * plus the three wide ones.
     */
    private int small, medium, bigger;
    private int[] all;
    private AppwidgetService service;

    @Before
    public void setUp() {
        TestEnv.newProcess();
        TestEnv.saveCities("北京");
        widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        // Each provider is paired with its own layout, and add returns the new widget's id.
        small = add(SimpleSmallAppWidgetProvider.class, R.layout.appwidget_layout_simple_4x1);
        medium = add(SimpleMediumAppWidgetProvider.class, R.layout.appwidget_layout_simple_4x2);
        bigger = add(SimpleBiggerAppWidgetProvider.class, R.layout.appwidget_layout_simple_4x3);
        all = new int[] {small, medium, bigger, add(SimpleWideSmallAppWidgetProvider.class, R.layout.appwidget_layout_simple_5x1),
                add(SimpleWideMediumAppWidgetProvider.class, R.layout.appwidget_layout_simple_5x2),
                add(SimpleWideBiggerAppWidgetProvider.class, R.layout.appwidget_layout_simple_5x3)};
        // The instance is kept so tests can read its fields by reflection.
        service = Robolectric.buildService(AppwidgetService.class).create().get();
        // Creation draws asynchronously; the area text appearing on the small widget marks the
        // first full draw.
        TestEnv.idleUntil(() -> "北京".equals(text(small, R.id.text_area)), 5000);
    }

    @Test
    public void widgetsShowClockDatesWeatherAndAqiTheRightRefreshesTheBodyOpensTheApp() throws Exception {
        // Called without a callback, so the returned result is used directly as the expected data.
        XWeatherEntity weather = new WeatherAreaIdApi().fetchWeatherAreaIdWithCache(null, "101010100", false).getWeatherEntity();
        XWeatherForecastDay today = weather.getWeather5dForecast().getDayWeatherArray()[0];
        String clock = new SimpleDateFormat("HH:mm").format(new Date());
        for (int id : all) {
            assertEquals("北京", text(id, R.id.text_area));
            assertEquals(weather.getMeteorology().getTemperature() + "°", text(id, R.id.text_hour_temperature));
            assertEquals(new SimpleDateFormat("MM/dd").format(new Date()), text(id, R.id.text_Date));
            assertEquals(new LunarCalendar().getChineseDate(), text(id, R.id.text_Date_china));
            // Both strings are zero-padded HH:mm, so string order is time order; "09:05" sorts
            // before "10:00". The widget's clock must not be earlier than the clock read just
            // above.
            assertTrue(text(id, R.id.image_time), text(id, R.id.image_time).compareTo(clock) >= 0);
            // The AQI text uses formatAqi on the integer reading, not the raw string shown by the
            // medium widget below.
            assertEquals(AqiUtils.formatAqi(Integer.parseInt(weather.getAirQuality().getAqi())), text(id, R.id.text_AQIDec));
        }
        assertEquals(weather.getAirQuality().getAqi(), text(medium, R.id.text_AQI));
        // The format is night then day; night 3 and day 12 give "3°/12°".
        assertEquals(today.getTemperatureNight() + "°/" + today.getTemperatureDay() + "°", text(medium, R.id.text_day_temperature));
        assertEquals("今天", text(bigger, R.id.text_weekday_first));
        assertEquals(today.getTemperatureNight() + "°/" + today.getTemperatureDay() + "°", text(bigger, R.id.text_Temp_first));

        // a tap on the right refreshes (a second tap meanwhile is ignored); the next data tick
        // draws it and says so
        widgets.getViewFor(small).findViewById(R.id.layout_right).performClick();
        // Only 50 ms pass between the taps, so the second lands while the first refresh is
        // pending; the single toast proves it was ignored.
        TestEnv.idleFor(50);
        widgets.getViewFor(bigger).findViewById(R.id.layout_right).performClick();
        TestEnv.idleFor(300);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("正在刷新，请稍后...", ShadowToast.getTextOfLatestToast());
        // The refresh flag stays set until the next data alarm draws the new data.
        assertTrue(AppSettings.isRefresh());
        // Firing the data alarm is what ends the refresh and brings the toast that follows.
        fire("android.appwidget.action.UPDATE_DATA");
        TestEnv.idleUntil(() -> "最新数据".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertFalse(AppSettings.isRefresh());

        // a tap on the body opens the app
        widgets.getViewFor(medium).findViewById(R.id.layout_container).performClick();
        // The shadow records the launch instead of starting it, so the intent can be inspected.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void aRefreshTapWithoutNetworkSaysItFailedAndTheNextTapRefreshesAgain() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the network can be restored later in the test.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the app see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        widgets.getViewFor(small).findViewById(R.id.layout_right).performClick();
        // The failed refresh clears the flag, which lets the next tap through.
        TestEnv.idleUntil(() -> !AppSettings.isRefresh(), 5000);
        assertEquals("刷新失败，网络出错", ShadowToast.getTextOfLatestToast());

        // back online, the next tap is not ignored
        shadowOf(cm).setActiveNetworkInfo(online);
        widgets.getViewFor(small).findViewById(R.id.layout_right).performClick();
        TestEnv.idleFor(300);
        assertEquals("正在刷新，请稍后...", ShadowToast.getTextOfLatestToast());
        assertTrue(AppSettings.isRefresh());
    }

    @Test
    public void skinBackgroundChoiceAndAMissingSkinFallsBackToTheDefault() {
        // "完全透明": the skin broadcast redraws every widget without its background
        AppSettings.setPluginBg(false);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.appwidget.action.UPDATE_WIDGET_SKIN"));
        TestEnv.idleFor(50);
        for (int id : all) {
            // Alpha 0 means fully transparent; the cast fails if the background is not a plain
            // colour.
            assertEquals(0, Color.alpha(((ColorDrawable) widgets.getViewFor(id).getBackground()).getColor()));
        }

        // a chosen skin that is not installed: back to the app's own skin, widgets still drawn
        AppSettings.setPluginBg(true);
        // A skin package that is not installed, with "ischange" marking a changed choice.
        AppSettings.setCurrentSkinPackageName("cn.belletor.cig.uair.skin.blue");
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("android.appwidget.action.UPDATE_WIDGET_SKIN").putExtra("ischange", true));
        TestEnv.idleFor(50);
        // The setting is rewritten to the app's own package.
        assertEquals("cn.belletor.cig.uair", AppSettings.getCurrentSkinPackageName());
        assertEquals("北京", text(bigger, R.id.text_area));
        // With the background shown again, it is no longer a plain ColorDrawable.
        assertFalse((widgets.getViewFor(small).getBackground() instanceof ColorDrawable));
    }

    @Test
    public void anAnswerWithoutForecastDaysOrAqiReadingKeepsTodaysTemperaturesAndShowsNoAqi() throws Exception {
        // Today's temperatures are read before the sparse answer arrives.
        String temps = text(medium, R.id.text_day_temperature);
        // The answer has only an area name, an AQI of "--" and an empty forecast list.
        XWeatherEntity answer = new Gson().fromJson("{\"Area\":{\"AreaCN\":\"海淀\"},\"AirQuality\":{\"AQI\":\"--\"},"
                + "\"WeatherForecasts\":{\"WeatherForecastList\":[]}}", XWeatherEntity.class);
        ((WeatherManager.WeatherListener) field(service, "dataListener")).onDataUpdate(answer);
        assertEquals("海淀", text(small, R.id.text_area));
        // An empty forecast list leaves the earlier temperatures in place.
        assertEquals(temps, text(medium, R.id.text_day_temperature));
        assertEquals("今天", text(bigger, R.id.text_weekday_first));
        assertEquals("--", text(small, R.id.text_AQIDec));
        // Without a numeric AQI, the medium widget hides its whole AQI block.
        assertEquals(View.GONE, widgets.getViewFor(medium).findViewById(R.id.layout_aqi).getVisibility());
    }

    @Test
    public void theClearDataBroadcastBlanksTheWidgets() {
        // Precondition: the AQI text is not blank yet, so the change below is caused by the
        // broadcast.
        assertFalse("--".equals(text(small, R.id.text_AQIDec)));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.appwidget.action.PACKAGE_CLEAR_DATA"));
        TestEnv.idleFor(100);
        assertEquals("--", text(small, R.id.text_AQIDec));
    }

    @Test
    public void twoRequestsBeforeTheAnswerLeaveNoListenerBehind() throws Exception {
        // The home city changes, and two update broadcasts go out before either answer arrives.
        TestEnv.saveCities("上海");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.appwidget.action.UPDATE_HOME"));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.appwidget.action.UPDATE_HOME"));
        TestEnv.idleUntil(() -> "上海".equals(text(small, R.id.text_area)), 5000);
        // Extra idle time lets late answers finish before the listener list is inspected.
        TestEnv.idleFor(500);
        // Both requests have completed, so the loader must hold no listeners.
        assertEquals(0, ((List<?>) field(field(service, "weatherLoader"), "weatherListeners")).size());
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not at superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Fires the service's alarm for the action, as the system does when it is due. */
    private static void fire(String action) throws Exception {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                // send() delivers the PendingIntent directly, the way a due alarm would, for every
                // alarm with the action.
                alarm.operation.send();
            }
        }
    }

    private int add(Class<? extends AppWidgetProvider> provider, int layout) {
        return widgets.createWidget(provider, layout);
    }

    private String text(int widget, int id) {
        View view = widgets.getViewFor(widget).findViewById(id);
        // Renders through the shadow each time, so the text reflects the widget's latest update.
        return ((TextView) view).getText().toString();
    }
}
