/*
 * Tests the main screen against the server's replies. Before each test, setUp resets the process,
 * gives the device an id the server has not seen and saves two cities. The first test checks the
 * update and message screens opened at launch, the two-step back exit, and that a second launch on
 * the same day opens nothing. The second test launches the screen from an early-warning notice and
 * checks the selected city and the alarm dialog's title. The opened helper collects the started
 * intents by class name and waits until the expected screens have appeared.
 */
package cn.belletor.cig.uair.activity;

import static cn.belletor.cig.uair.activity.LaunchActivityTest.TIMEOUT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.TestEnv;
import cn.belletor.cig.uair.entity.MsgEntity;
import cn.belletor.cig.uair.entity.XAlarmInfo;

/** The main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        TestEnv.newProcess();
        // A fresh device id here makes the server's message count as unread, so MessageActivity is
        // expected to open.
        newDevice();
        TestEnv.saveCities("上海", "北京");
    }

    @Test
    public void checksUpdateAndMessagesOnceADayAndLeavesOnTheSecondBack() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Returns only once both classes have been started, or fails after TIMEOUT.
        Map<String, Intent> opened = opened(main, UpdateVersionActivity.class, MessageActivity.class);
        // the server offers version 1.1 (the app is 1.0) and has one message
        assertEquals("1.1", opened.get(UpdateVersionActivity.class.getName()).getStringExtra(UpdateVersionActivity.KEY_VERSION));
        MsgEntity message = (MsgEntity) opened.get(MessageActivity.class.getName())
                .getSerializableExtra(MessageActivity.KEY_ENTITY);
        assertEquals("空气质量预报升级", message.getTitle());

        // The first back press shows a toast and keeps the screen. Only a second press finishes
        // it.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // the same day: no second check, even with a message waiting
        newDevice();
        // The device id is new again, so the message would count as unread. An empty result
        // therefore shows that the daily check stops the second launch.
        Activity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(new HashMap<String, Intent>(), opened(again));
    }

    @Test
    public void earlyWarningNoticeSelectsItsCityAndOpensTheAlarm() {
        // an alarm as the server words it (data.json, 北京's bj-1)
        XAlarmInfo alarm = new Gson().fromJson("{\"Name\":\"大风\",\"NameCode\":\"05\",\"Level\":\"蓝色\","
                + "\"LevelCode\":\"01\",\"Time\":\"2016-12-16 06:00:00\",\"Content\":\"阵风可达7级\"}", XAlarmInfo.class);
        // The extras a notice carries: the show_msg flag, the alarm object and the name of the
        // city it belongs to.
        Intent notice = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("show_msg", true).putExtra("earlywarning", alarm).putExtra("cityname", "北京");
        Activity main = Robolectric.buildActivity(MainActivity.class, notice).setup().get();
        // Gives the screen 500 ms to switch to the notice's city before the title is read.
        TestEnv.idleFor(500);
        assertEquals("北京", ((TextView) main.findViewById(R.id.txt_title)).getText().toString());

        Intent dialog = opened(main, EarlyWarnDialogActivity.class).get(EarlyWarnDialogActivity.class.getName());
        // Builds the dialog from the intent main started. Its title joins the alarm's Name and
        // Level with 预警, giving 大风蓝色预警.
        Activity shown = Robolectric.buildActivity(EarlyWarnDialogActivity.class, dialog).setup().get();
        assertEquals("大风蓝色预警",
                ((TextView) shown.findViewById(R.id.activity_early_warn_view_title)).getText().toString());
    }

    /** A device id the server has not seen, so the server's message is unread for it. */
    private static void newDevice() {
        // Uses System.nanoTime() so each call writes an ANDROID_ID that differs from the earlier
        // ones.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "t5-" + System.nanoTime());
    }

    /** The screens the activity opened, by class, once these have opened (none: after a second). */
    private static Map<String, Intent> opened(final Activity from, final Class<?>... expected) {
        final Map<String, Intent> opened = new HashMap<String, Intent>();
        TestEnv.idleUntil(() -> {
            // Drains every intent started so far. A later intent for the same class replaces the
            // earlier one in the map.
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                opened.put(i.getComponent().getClassName(), i);
            }
            for (Class<?> c : expected) {
                if (!opened.containsKey(c.getName())) {
                    return false;
                }
            }
            // With no expected classes this is true on the first poll, so the empty case is
            // handled below.
            return true;
        }, TIMEOUT);
        if (expected.length == 0) {
            // Nothing is expected, so the helper waits one second and collects any late starts.
            // The caller's check that the map is empty then means nothing opened in that time.
            TestEnv.idleFor(1000);
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                opened.put(i.getComponent().getClassName(), i);
            }
        }
        return opened;
    }
}
