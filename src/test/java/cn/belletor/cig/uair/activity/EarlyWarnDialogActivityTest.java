/*
 * Opens the alarm dialog screen with the first alarm from the server's weather for 北京, passed
 * under the earlywarning extra. It checks that the title, time, content and icon shown all come
 * from that alarm.
 */
package cn.belletor.cig.uair.activity;

import cn.belletor.cig.uair.TestEnv;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.activity.fragment.AttentionFragmentTest;
import cn.belletor.cig.uair.entity.XAlarmInfo;

/** One alarm's title, time, content and icon. */
@RunWith(RobolectricTestRunner.class)
public class EarlyWarnDialogActivityTest {

    @Test
    public void showsTheServersAlarm() {
        // No @Before here: the process reset and server start happen inside the test, before the
        // server is queried.
        TestEnv.newProcess();
        // 北京's alarm as the server words it, handed over as the home page does
        XAlarmInfo alarm = AttentionFragmentTest.serverWeather("101010100").getAlarmInfo()[0];
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EarlyWarnDialogActivity.class)
                .putExtra("earlywarning", alarm);
        Activity dialog = Robolectric.buildActivity(EarlyWarnDialogActivity.class, intent).setup().get();
        assertEquals("大风蓝色预警", text(dialog, R.id.activity_early_warn_view_title));
        assertEquals("06:00", text(dialog, R.id.activity_early_warn_view_time));
        assertEquals(alarm.getContent(), text(dialog, R.id.activity_early_warn_view_content));
        // Confirms the content is the server's actual wording, so the equality above cannot pass
        // on two empty strings.
        assertTrue(alarm.getContent().endsWith("阵风可达7级，请注意防范。"));
        ImageView icon = (ImageView) dialog.findViewById(R.id.activity_early_warn_view_icon);
        // Robolectric records the resource a drawable was created from, so the icon is checked by
        // resource id.
        assertEquals(R.drawable.earlywarn_0501, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
