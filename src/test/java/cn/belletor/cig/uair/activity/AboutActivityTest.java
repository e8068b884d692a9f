/*
 * Checks the About screen in a fresh process. It checks the version label, and that each of six
 * link labels appears exactly once and opens a view intent with its expected address. It also
 * checks that the header's left button finishes the screen. Each link is found by its visible text
 * in the window's decor view and clicked, and then the next intent Robolectric recorded is read,
 * so clicks and checks must alternate.
 */
package cn.belletor.cig.uair.activity;

import cn.belletor.cig.uair.TestEnv;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.belletor.cig.uair.R;

/** The About screen. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Before
    public void setUp() {
        // Resets the app's singletons and starts the replacement server before the screen is
        // built, so no state carries over from an earlier test.
        TestEnv.newProcess();
    }

    @Test
    public void showsTheVersionAndEachLinkOpensTheBrowser() {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Android 1.0",
                ((TextView) about.findViewById(R.id.activity_about_version_number)).getText().toString());
        String[][] links = {{"数据支持：Urban Air", "http://research.example/projects/default.aspx"},
                {"必应搜索", "http://cn.bing.com/?form=BTES11 =zh-CN"}, {"MSN 中文网", "http://online.msn.com.cn/"},
                {"语音支持：语音 API", "https://www.azure.cn/cognitive-services/zh-cn/speech-api"},
                {"使用条款", "http://www.terms.example/zh-cn/services-agreement"},
                {"隐私声明", "http://www.privacy.example/zh-cn/Default.aspx"}};
        for (String[] link : links) {
            ArrayList<View> found = new ArrayList<View>();
            about.getWindow().getDecorView().findViewsWithText(found, link[0], View.FIND_VIEWS_WITH_TEXT);
            // Exactly one view may carry each label; a duplicate or missing label fails with the
            // label as the message.
            assertEquals(link[0], 1, found.size());
            assertTrue(found.get(0).performClick());
            // Taking the next started activity removes it from Robolectric's queue, so each pass
            // sees only the intent from its own click.
            Intent browser = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(link[1], browser.getDataString());
        }
        about.findViewById(R.id.setting_head_view_left).performClick();
        assertTrue(about.isFinishing());
    }
}
