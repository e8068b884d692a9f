/*
 * Fetches a message through MessageService.checkMessages, puts it into an intent under
 * MessageActivity.KEY_ENTITY and runs MessageActivity on that intent under Robolectric. The test
 * checks the title, time and content fields. It then checks that the left button starts a VIEW
 * intent for the message's link and finishes, and that the right button finishes without starting
 * anything. setUp first resets the environment and stores a fixed secure ANDROID_ID, so every
 * request in the test body is made with that id in place.
 */
package cn.belletor.cig.uair.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.TestEnv;
import cn.belletor.cig.uair.controller.MessageService;
import cn.belletor.cig.uair.entity.MsgEntity;
import cn.belletor.cig.uair.entity.MsgResult;

import net.iaf.framework.request.AsyncRequest;

/** A server message shown by MessageActivity. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    @Before
    public void setUp() {
        TestEnv.newProcess();
        // The secure ANDROID_ID is written before the test body runs, so any code that reads it
        // sees the same fixed string on every run.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "message-test-device");
    }

    @Test
    public void showsTheServersMessageOpensItsLinkAndCloses() {
        // the message as MainActivity's check fetches it and hands it on
        final MsgResult[] reply = new MsgResult[1];
        // The callback writes into a one-element array because an anonymous class can only capture
        // effectively final locals; the array reference stays final while its slot changes.
        new MessageService().checkMessages(new AsyncRequest.ResultCallback<MsgResult>() {
            @Override
            public void onPostExecute(MsgResult result) {
                reply[0] = result;
            }
        });
        // Runs the test environment until the callback has filled the slot or the 15000 timeout
        // ends; without the wait, reply[0].getMsg() below would throw a NullPointerException.
        TestEnv.idleUntil(() -> reply[0] != null, 15000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class)
                .putExtra(MessageActivity.KEY_ENTITY, reply[0].getMsg());

        Activity message = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        assertEquals("空气质量预报升级", text(message, R.id.tv_title));
        assertEquals("2016-06-01 09:00:00", text(message, R.id.tv_time));
        assertEquals("空气质量预报已覆盖更多城市，欢迎体验。", text(message, R.id.tv_content));
        // One click both starts the browser intent and finishes the activity, so the started
        // intent and isFinishing are checked on the same instance.
        message.findViewById(R.id.btn_left).performClick();
        Intent browser = shadowOf(message).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://app.example/", browser.getDataString());
        assertTrue(message.isFinishing());

        // The first instance is already finishing, so a fresh one is built from the same intent to
        // test the right button on its own.
        message = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        message.findViewById(R.id.btn_right).performClick();
        assertTrue(message.isFinishing());
        // Null proves the right button only closes the screen and opens no link.
        assertNull(shadowOf(message).getNextStartedActivity());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
