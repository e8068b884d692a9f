/*
 * Drives the more-settings screen through one Robolectric test, in which each step depends on the
 * state the step before it left. Switches are tapped through their inner on/off view. Radio and
 * time dialogs are taken as the latest dialog shown, set, and then confirmed. Each step is checked
 * against what AppSettings stores and what the row displays. The spoken-forecast timing is checked
 * against the alarm registered with the shadow AlarmManager, which is found by its broadcast
 * action. A row is inserted into tb_cache before the screen is built, so the cache row has
 * something to report and clear.
 */
package cn.belletor.cig.uair.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.TestEnv;
import cn.belletor.cig.uair.app.AppSettings;
import cn.belletor.cig.uair.dao.DatabaseHelper;
import cn.belletor.cig.uair.view.TextONOFFItemView;

/**
 * The "more settings" screen (no menu row opens it). Its own code hides the voice rows
 * ("关闭定时语音播报"), so they are driven through their callbacks here.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingMoreActivityTest {

    /**
     * Set only by the test method; the row and toggle helpers read it, so they work only after the
     * activity is built.
     */
    private SettingMoreActivity screen;

    @Test
    public void animationVoiceRowsTimingCacheAndVersion() throws Exception {
        TestEnv.newProcess();
        // Written before the activity is built, because the cache row already shows a size when it
        // is read right after setup.
        new DatabaseHelper().execute("INSERT INTO tb_cache VALUES ('weather', 0, x'00')");
        screen = Robolectric.buildActivity(SettingMoreActivity.class).setup().get();
        assertEquals("更多设置", ((TextView) screen.findViewById(R.id.setting_head_view_title)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.activity_settingmore_audio_switch).getVisibility());

        // A single tap is expected to leave animation off, so the test relies on animation
        // starting on.
        toggle(R.id.activity_settingmore_anim);
        assertFalse(AppSettings.isOpenAnim());
        // The starting voice value is not fixed here, so it is read first and only the flip is
        // asserted; performClick acts on the switch even though its row is GONE.
        boolean voice = AppSettings.isTts();
        toggle(R.id.activity_settingmore_audio_switch);
        assertEquals(!voice, AppSettings.isTts());

        // voice and content: the radio dialogs store the choice and show its name
        confirm(R.id.activity_settingmore_audio_s, R.id.dialog_tts_4);
        // The fourth radio button is stored as index 3, which points to zero-based storage of the
        // choice.
        assertEquals(3, AppSettings.getTtsSpeechType());
        assertEquals("小志（粤语）", row(R.id.activity_settingmore_audio_s).getContentsmallsubText());
        // Likewise, the third radio button is stored as 2.
        confirm(R.id.activity_settingmore_audio_t, R.id.dialog_tts_3);
        assertEquals(2, AppSettings.getTtsTextType());
        assertEquals("三天预报", row(R.id.activity_settingmore_audio_t).getContentsmallsubText());

        // timing on arms the spoken forecast at its time; a new time moves it; timing off cancels it
        toggle(R.id.activity_settingmore_timing_switch);
        assertTrue(AppSettings.isTtsTiming());
        row(R.id.activity_settingmore_audio_begin).performClick();
        Dialog time = ShadowDialog.getLatestDialog();
        ((NumberPicker) time.findViewById(R.id.view_time_hour)).setValue(7);
        ((NumberPicker) time.findViewById(R.id.view_time_minute)).setValue(5);
        // Confirming stores the time zero-padded as HH:mm, so hour 7 and minute 5 become "07:05".
        time.findViewById(R.id.view_dialog_positive).performClick();
        assertEquals("07:05", AppSettings.getTtsTime());
        assertEquals("07:05", row(R.id.activity_settingmore_audio_begin).getContentsmallsubText());
        // Only the time of day is compared, not the date: 7 * 60 + 5 = 425 minutes after midnight.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(ttsAlarm().triggerAtTime);
        assertEquals(7 * 60 + 5, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
        toggle(R.id.activity_settingmore_timing_switch);
        assertFalse(AppSettings.isTtsTiming());
        // A null result here means the alarm was cancelled once timing was switched off, not just
        // left unmatched.
        assertNull(ttsAlarm());

        // cache and version, as on the settings screen
        TextONOFFItemView cache = row(R.id.activity_settingmore_cache);
        // The actual text is passed as the failure message so a mismatch shows it; note that the
        // pattern also accepts "0KB".
        assertTrue(cache.getContentsmallsubText(), cache.getContentsmallsubText().matches("[0-9.]+KB"));
        cache.performClick();
        // Gives the clearing work time to finish before the row text is read.
        TestEnv.idleFor(50);
        assertEquals("0KB", cache.getContentsmallsubText());
        assertEquals("V1.0", row(R.id.activity_settingmore_update).getContentsmallsubText());
        row(R.id.activity_settingmore_update).performClick();
        // The update check does not start the next screen at once, so the test waits up to 5000 ms
        // for a started activity.
        TestEnv.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null, 5000);
        Intent update = shadowOf(screen).getNextStartedActivity();
        assertEquals(UpdateVersionActivity.class.getName(), update.getComponent().getClassName());
    }

    private TextONOFFItemView row(int id) {
        return (TextONOFFItemView) screen.findViewById(id);
    }

    private void toggle(int id) {
        // Clicks the on/off child inside the row rather than the row itself.
        screen.findViewById(id).findViewById(R.id.view_onoff_switch).performClick();
    }

    /** Taps the row, picks the radio button, confirms. */
    private void confirm(int rowId, int radioId) {
        // Any row that opens a radio dialog works here; the radio id must belong to that dialog's
        // layout.
        row(rowId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(radioId).performClick();
        dialog.findViewById(R.id.view_dialog_positive).performClick();
        // Confirming must also dismiss the dialog.
        assertFalse(dialog.isShowing());
    }

    /**
     * Returns the first scheduled alarm whose PendingIntent carries the TTS_CLOCK action, or null
     * when no such alarm is scheduled.
     */
    private static ScheduledAlarm ttsAlarm() {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if ("cn.belletor.cig.uair.tts.TTS_CLOCK".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }
}
