/*
 * Opens MainActivity with 北京 saved and clicks five menu rows in turn. After each click it records
 * the class name that LaunchActivityTest.next reports for main, then compares the list with the
 * settings, notification, plug-in, feedback and about screens in that order.
 */
package cn.belletor.cig.uair.activity.fragment;

import cn.belletor.cig.uair.TestEnv;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.activity.AboutActivity;
import cn.belletor.cig.uair.activity.FeedbackActivity;
import cn.belletor.cig.uair.activity.LaunchActivityTest;
import cn.belletor.cig.uair.activity.MainActivity;
import cn.belletor.cig.uair.activity.SettingActivity;
import cn.belletor.cig.uair.activity.SettingNotificationActivity;
import cn.belletor.cig.uair.activity.SettingPlugInActivity;

/** The sliding menu's rows. */
@RunWith(RobolectricTestRunner.class)
public class MenuFragmentTest {

    @Test
    public void eachRowOpensItsScreen() {
        TestEnv.newProcess();
        TestEnv.saveCities("北京");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Called before the clicks so that what next() reports comes from the rows, not from
        // starting MainActivity.
        TestEnv.forgetOpened();
        List<String> opened = new ArrayList<String>();
        for (int row : new int[] {R.id.one, R.id.two, R.id.three, R.id.five, R.id.six}) {
            main.findViewById(row).performClick();
            // One result per click keeps each list index aligned with the row order.
            opened.add(LaunchActivityTest.next(main));
        }
        assertEquals(Arrays.asList(SettingActivity.class.getName(), SettingNotificationActivity.class.getName(),
                SettingPlugInActivity.class.getName(), FeedbackActivity.class.getName(), AboutActivity.class.getName()),
                opened);
    }
}
