/*
 * Checks the notification settings screen against three things: what AppSettings stores, the
 * broadcasts aimed at the notice service, and the alarms that service schedules. Setup saves two
 * cities and turns quiet hours off before building the screen. Every toggle and dialog
 * confirmation idles the main looper, so posted work and broadcast delivery finish before the
 * asserts run. The second test creates SetNoticeService so its daily forecast alarms can be
 * counted and ordered. The pick helper drives a dialog that has an option picker and optional hour
 * and minute pickers, leaving alone any picker given a negative value.
 */
package cn.belletor.cig.uair.activity;

import cn.belletor.cig.uair.TestEnv;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.activity.notice.SetNoticeService;
import cn.belletor.cig.uair.app.AppSettings;
import cn.belletor.cig.uair.view.TextONOFFItemView;
import cn.belletor.cig.uair.view.TextONOFFView;

/** Notification settings, told to the running SetNoticeService by broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class SettingNotificationActivityTest {

    /**
     * Rebuilt for each test by setUp; every helper that looks up a row reads it.
     */
    private SettingNotificationActivity screen;

    @Before
    public void setUp() {
        TestEnv.newProcess();
        TestEnv.saveCities("北京", "上海");
        // Fixed to off so that the single tap on the quiet-hours switch later is expected to turn
        // it on.
        AppSettings.setQuite(false);
        screen = Robolectric.buildActivity(SettingNotificationActivity.class).setup().get();
    }

    @Test
    public void eachSettingIsStoredAndToldToTheNoticeService() {
        // reminder city: the saved cities to choose from; the service is told to reload
        pick(R.id.notification_setting_city, 1, -1, -1);
        assertEquals("上海", AppSettings.getRemindCity());
        // The stored area id is checked along with the city name.
        assertEquals("101020100", AppSettings.getRemindCityId());
        assertEquals("上海", row(R.id.notification_setting_city).getContentsmallsubText());
        // Only the most recent UPDATE_DATA broadcast is read, so earlier broadcasts with that
        // action do not affect the result.
        assertEquals(5, lastBroadcast("android.airnotice.action.UPDATE_DATA").getIntExtra("type", 0));

        // notification bar off hides the expanded-view switch; on shows it again
        View expand = screen.findViewById(R.id.notification_setting_expendopen);
        // Turning the notification bar off hides the expanded-view row, and turning it back on
        // shows the row again; the expand switch is tapped only once it is visible.
        toggle(R.id.notification_setting_expendnoticesetting);
        assertFalse(AppSettings.isOpenNotice());
        assertEquals(View.GONE, expand.getVisibility());
        toggle(R.id.notification_setting_expendnoticesetting);
        assertTrue(AppSettings.isOpenNotice());
        assertEquals(View.VISIBLE, expand.getVisibility());
        toggle(R.id.notification_setting_expendopen);
        assertFalse(AppSettings.isOpenExpand());

        // the first daily forecast at 07:15
        pick(R.id.settingnotification_time_one, 0, 7, 15);
        assertEquals("07:15", AppSettings.getDayForecastTimeFirst());
        assertEquals("07:15", row(R.id.settingnotification_time_one).getContentsmallsubText());
        // The default of -1 tells a missing extra apart from type 0, which belongs to the first
        // slot.
        assertEquals(0, lastBroadcast("android.airnotice.action.SET_NOTICE").getIntExtra("type", -1));

        // pollution alert on shows its threshold, which the user sets
        toggle(R.id.notification_setting_dirty);
        assertTrue(AppSettings.isForecastAirDirty());
        assertEquals("150", row(R.id.notification_dirty_value).getContentsmallsubText());
        row(R.id.notification_dirty_value).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.view_dialog_input)).setText("200");
        input.findViewById(R.id.view_dialog_positive).performClick();
        assertEquals("200", AppSettings.getCurrentSaveDirtyNumber());
        assertEquals("200", row(R.id.notification_dirty_value).getContentsmallsubText());

        // early warning, weather change, voice, quiet hours: a tap flips each
        toggle(R.id.notification_setting_early);
        toggle(R.id.notification_setting_change);
        toggle(R.id.notification_setting_voice);
        toggle(R.id.notification_setting_quite);
        assertFalse(AppSettings.isEarlyNotice());
        assertFalse(AppSettings.isChangeWeather());
        assertFalse(AppSettings.isOpenVoice());
        assertTrue(AppSettings.isQuite());
    }

    @Test
    public void theServiceArmsTheTwoTimesWhichMustDifferAndClosingBothStopsTheForecast() {
        // The service is only created, not started; idling then lets it schedule its alarms, and
        // two alarms means both default slots are armed.
        Robolectric.buildService(SetNoticeService.class).create();
        idle();
        assertEquals(2, forecastAlarms().size());
        // Neither the toast nor the unchanged 20:30 allows this choice to be stored.
        pick(R.id.settingnotification_time_two, 0, 8, 30);
        assertEquals("两次通知时间不可以设置相同!", ShadowToast.getTextOfLatestToast());
        assertEquals("20:30", AppSettings.getDayForecastTimeSecond());
        // closing a slot at the other's time is refused too: both stay on
        pick(R.id.settingnotification_time_two, 1, 8, 30);
        assertTrue(AppSettings.isDayForecastTimeSecondOpen());
        pick(R.id.settingnotification_time_one, 1, 20, 30);
        assertTrue(AppSettings.isDayForecastTimeFirstOpen());

        // Closing only the first slot shows 关闭 on its row but leaves the master switch checked,
        // because the second slot is still open.
        pick(R.id.settingnotification_time_one, 1, -1, -1);
        assertEquals("关闭", row(R.id.settingnotification_time_one).getContentsmallsubText());
        assertTrue(((TextONOFFView) screen.findViewById(R.id.notification_setting_time)).isChecked());
        // Closing the second slot as well turns the daily forecast off and cancels both alarms.
        pick(R.id.settingnotification_time_two, 1, -1, -1);
        assertFalse(AppSettings.isDayForecast());
        assertFalse(((TextONOFFView) screen.findViewById(R.id.notification_setting_time)).isChecked());
        assertEquals(0, forecastAlarms().size());

        // switched on again, both times come back at their defaults and are armed daily
        toggle(R.id.notification_setting_time);
        assertEquals("07:30", row(R.id.settingnotification_time_one).getContentsmallsubText());
        assertEquals("20:30", row(R.id.settingnotification_time_two).getContentsmallsubText());
        assertEquals(2, forecastAlarms().size());
        Calendar at = Calendar.getInstance();
        // forecastAlarms puts the first slot at index 0, so 7 * 60 + 30 = 450 minutes is expected,
        // repeating every INTERVAL_DAY.
        at.setTimeInMillis(forecastAlarms().get(0).triggerAtTime);
        assertEquals(7 * 60 + 30, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, forecastAlarms().get(0).interval);
    }

    private TextONOFFItemView row(int id) {
        return (TextONOFFItemView) screen.findViewById(id);
    }

    private void toggle(int id) {
        screen.findViewById(id).findViewById(R.id.view_onoff_switch).performClick();
        // Broadcasts and posted work run on the main looper, so each tap is followed by an idle.
        idle();
    }

    /** Taps the row, sets the picker's option and time where given, confirms. */
    private void pick(int rowId, int option, int hour, int minute) {
        row(rowId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A negative option leaves the option picker at its current value.
        if (option >= 0) {
            ((NumberPicker) dialog.findViewById(R.id.view_time_option)).setValue(option);
        }
        if (hour >= 0) {
            ((NumberPicker) dialog.findViewById(R.id.view_time_hour)).setValue(hour);
            ((NumberPicker) dialog.findViewById(R.id.view_time_minute)).setValue(minute);
        }
        dialog.findViewById(R.id.view_dialog_positive).performClick();
        // The dialog must close even when the choice is refused, as the clashing picks in the
        // second test show.
        assertFalse(dialog.isShowing());
        idle();
    }

    /**
     * Scans every broadcast the application sent and keeps the last one with this action, or
     * returns null if there was none.
     */
    private static Intent lastBroadcast(String action) {
        Intent last = null;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(sent.getAction())) {
                last = sent;
            }
        }
        return last;
    }

    /** The daily forecast alarms the service keeps, first time first. */
    private static List<ScheduledAlarm> forecastAlarms() {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        List<ScheduledAlarm> found = new ArrayList<ScheduledAlarm>();
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent sent = shadowOf(alarm.operation).getSavedIntent();
            if ("android.airnotice.action.SEND_NOTICE".equals(sent.getAction())) {
                found.add(sent.getIntExtra("type", -1) == 0 ? 0 : found.size(), alarm);
            }
        }
        return found;
    }

    private static void idle() {
        // Runs the tasks queued on the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
