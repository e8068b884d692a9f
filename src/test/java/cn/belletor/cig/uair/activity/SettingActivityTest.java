/*
 * Drives SettingActivity's rows through their dialogs and checks what each choice writes to
 * AppSettings, shows in the row's small subtext, and starts. setUp stores one row in tb_cache so
 * the cache row has data to clear, builds the screen, then empties the started-service log. After
 * that, assertService sees only UAirService starts caused by the test. pick opens a row's dialog,
 * sets a number picker or radio option and an hour and minute where asked, confirms, and checks
 * that the dialog closed.
 */
package cn.belletor.cig.uair.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.TestEnv;
import cn.belletor.cig.uair.app.AppSettings;
import cn.belletor.cig.uair.dao.DatabaseHelper;
import cn.belletor.cig.uair.service.UAirService;
import cn.belletor.cig.uair.view.TextONOFFItemView;
import cn.belletor.cig.uair.view.TextONOFFView;

/** The settings screen (the rows' callbacks themselves: view/TextONOFFViewTest). */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private SettingActivity screen;

    @Before
    public void setUp() throws Exception {
        TestEnv.newProcess();
        // One row in tb_cache gives the cache row a size to show and the clear step something to
        // delete.
        new DatabaseHelper().execute("INSERT INTO tb_cache VALUES ('weather', 0, x'00')");
        screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Emptied after the screen is built, so later getNextStartedService calls see only
        // services started by the test's own choices.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
    }

    @Test
    public void locationAsksBeforeOffUpdateWindowRestartsServiceCacheAndVersion() throws Exception {
        // switching location off asks; going back keeps it on, confirming turns it off
        TextONOFFView location = (TextONOFFView) screen.findViewById(R.id.basesetting_location);
        // Tapping the switch while location is on opens the confirmation dialog instead of
        // switching at once.
        location.findViewById(R.id.view_onoff_switch).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("关闭后，定位城市天气和足迹功能将失效，确定关闭吗？", text(ask, R.id.view_dialog_message));
        ask.cancel();
        // Idling the main looper lets any queued cancel handling run before the switch is checked
        // to be still on.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(location.isChecked());
        assertTrue(AppSettings.isLocation());
        location.findViewById(R.id.view_onoff_switch).performClick();
        // Confirming with the positive button is what actually turns location off.
        ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_positive).performClick();
        assertFalse(AppSettings.isLocation());

        // interval 4 h, then begin 06:05: shown, stored, UAirService restarted each time
        pick(R.id.baseseting_update_view_inteval, 3, -1, -1);
        assertEquals(4 * 3600000L, AppSettings.getUpdateDataInterval());
        assertEquals("4小时", row(R.id.baseseting_update_view_inteval).getContentsmallsubText());
        assertService();
        // Option -1 leaves the picker alone; hour 6 and minute 5 are stored and shown as 06:05.
        pick(R.id.baseseting_update_view_begin, -1, 6, 5);
        assertEquals("06:05", AppSettings.getUpdateDataBegin());
        assertEquals("06:05", row(R.id.baseseting_update_view_begin).getContentsmallsubText());
        assertService();

        // the cache row shows the database size; a tap clears the cached answers
        TextONOFFItemView cache = row(R.id.basesetting_cache);
        // The size must be digits or dots followed by KB; the message argument prints the actual
        // text if it does not match.
        assertTrue(cache.getContentsmallsubText(), cache.getContentsmallsubText().matches("[0-9.]+KB"));
        cache.performClick();
        // After the tap and a short idle the row reads 0KB and the count query finds no rows left.
        TestEnv.idleFor(50);
        assertEquals("0KB", cache.getContentsmallsubText());
        Cursor count = new DatabaseHelper().query("SELECT count(*) FROM tb_cache");
        count.moveToFirst();
        assertEquals(0, count.getInt(0));

        // the version row checks by hand: the server offers 1.1, the manifest says 1.0
        assertEquals("V1.0", row(R.id.basesetting_update_version).getContentsmallsubText());
        row(R.id.basesetting_update_version).performClick();
        assertEquals("正在检测新版本", text(ShadowDialog.getLatestDialog(), R.id.view_dialog_message));
        // peekNextStartedActivity does not consume the intent, so getNextStartedActivity below
        // still returns it.
        TestEnv.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null, 5000);
        Intent update = shadowOf(screen).getNextStartedActivity();
        assertEquals(UpdateVersionActivity.class.getName(), update.getComponent().getClassName());
        assertEquals("1.1", update.getStringExtra(UpdateVersionActivity.KEY_VERSION));
    }

    @Test
    public void updateWindowRejectsBeginNotBeforeEndAndNetworkChoiceKeepsWhatIsShown() {
        // With the stored window 07:00 to 22:00 (checked below), a begin of 22:00 equals the end
        // and is refused, and an end of 07:00 equals the begin and is refused too.
        pick(R.id.baseseting_update_view_begin, -1, 22, 0);
        assertEquals("更新开始时间不可以晚于或等于结束时间，请重新设置!", ShadowToast.getTextOfLatestToast());
        pick(R.id.baseseting_update_view_end, -1, 7, 0);
        assertEquals("更新结束时间不可以早于或等于开始时间，请重新设置!", ShadowToast.getTextOfLatestToast());
        assertEquals("07:00", AppSettings.getUpdateDataBegin());
        assertEquals("22:00", AppSettings.getUpdateDataEnd());
        // Neither refused time reached AppSettings, and neither started the service.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // Wi-Fi only: choosing the other option and confirming stores it and restarts the service
        pick(R.id.baseseting_update_view_net, 1, -1, -1);
        assertTrue(AppSettings.isWifi());
        assertEquals("仅在WIFI下更新", row(R.id.baseseting_update_view_net).getContentsmallsubText());
        assertService();
        // on a new screen the dialog shows the stored choice; confirming it changes nothing
        screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // All -1: the dialog is confirmed untouched, so its preselected radio decides what is
        // stored.
        pick(R.id.baseseting_update_view_net, -1, -1, -1);
        assertTrue(AppSettings.isWifi());
        assertEquals("仅在WIFI下更新", row(R.id.baseseting_update_view_net).getContentsmallsubText());
    }

    private TextONOFFItemView row(int id) {
        return (TextONOFFItemView) screen.findViewById(id);
    }

    /** Taps the row, sets the dialog's option (or radio) and time where given, confirms. */
    private void pick(int rowId, int option, int hour, int minute) {
        row(rowId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Dialogs with a view_time_option picker take the option as its value; others take 0 for
        // dialog_tts_1 and any other non-negative value for dialog_tts_2.
        if (option >= 0 && dialog.findViewById(R.id.view_time_option) != null) {
            ((NumberPicker) dialog.findViewById(R.id.view_time_option)).setValue(option);
        } else if (option >= 0) {
            dialog.findViewById(option == 0 ? R.id.dialog_tts_1 : R.id.dialog_tts_2).performClick();
        }
        // The minute is set only together with the hour; a negative hour leaves both pickers as
        // they opened.
        if (hour >= 0) {
            ((NumberPicker) dialog.findViewById(R.id.view_time_hour)).setValue(hour);
            ((NumberPicker) dialog.findViewById(R.id.view_time_minute)).setValue(minute);
        }
        dialog.findViewById(R.id.view_dialog_positive).performClick();
        // Even a refused time closes the dialog; the refusal shows only as a toast.
        assertFalse(dialog.isShowing());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void assertService() {
        // Takes the next started service off the queue, so each call checks exactly one start; if
        // nothing was started, reading its component throws a NullPointerException.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UAirService.class.getName(), started.getComponent().getClassName());
    }
}
