/*
 * Tests drive the feedback screen under Robolectric and check it through the intents it starts,
 * popped one at a time from the shadow activity. Each test starts after TestEnv.newProcess() runs
 * in setUp. The first test reads the mail link span, walks the eight grid cells and checks each
 * one's target and feedback_type extra, then checks the store cell and that the header's left
 * button finishes the screen. The second test makes unresolvable intents fail to start and checks
 * that tapping the rating cell leaves the screen open.
 */
package cn.belletor.cig.uair.activity;

import cn.belletor.cig.uair.TestEnv;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.belletor.cig.uair.R;

/** The feedback screen. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Before
    public void setUp() {
        TestEnv.newProcess();
    }

    @Test
    public void mailLinkAndGridOpenFaqTypedFeedbackAndStore() {
        Activity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        TextView mail = (TextView) feedback.findViewById(R.id.activity_feedback_email);
        // Takes the URLSpans over the whole text, so links[0] is the first link. If the text
        // carries no span, this line throws rather than failing an assertion.
        URLSpan[] links = ((Spanned) mail.getText()).getSpans(0, mail.length(), URLSpan.class);
        assertEquals("mailto:feedback@mail.example?subject=小鱼天气1.0版本反馈", links[0].getURL());

        GridView grid = (GridView) feedback.findViewById(R.id.feedback_gridview);
        // The table below covers seven cells, indices 0 to 6; the eighth, at index 7, opens the
        // store and is checked after the loop.
        assertEquals(8, grid.getAdapter().getCount());
        // cell label -> what it opens (a class, with its feedback type)
        String[][] cells = {{"常见问题", "FAQActivity", null}, {"关注列表", "ProdectRecommendActivity", "1"},
                {"空气地图", "ProdectRecommendActivity", "3"}, {"我的足迹", "ProdectRecommendActivity", "2"},
                {"数据刷新", "ProdectRecommendActivity", "5"}, {"产品建议", "ProdectRecommendActivity", "9"},
                {"其他问题", "ProdectRecommendActivity", "8"}};
        for (int i = 0; i < cells.length; i++) {
            assertEquals(cells[i][0], grid.getAdapter().getItem(i));
            // The cell index is passed as both position and id. getNextStartedActivity removes the
            // intent it returns, so each pass sees only the intent from its own click.
            grid.performItemClick(null, i, i);
            Intent opened = shadowOf(feedback).getNextStartedActivity();
            // The label goes first as the failure message, so a wrong target names the cell.
            assertEquals(cells[i][0], "cn.belletor.cig.uair.activity." + cells[i][1],
                    opened.getComponent().getClassName());
            // For the FAQ row the expected value is null, so that intent must carry no
            // feedback_type extra.
            assertEquals(cells[i][2], opened.getStringExtra("feedback_type"));
        }
        grid.performItemClick(null, 7, 7);
        Intent store = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=cn.belletor.cig.uair", store.getDataString());

        feedback.findViewById(R.id.setting_head_view_left).performClick();
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void ratingWithNoStoreInstalledKeepsTheScreen() {
        // With checkActivities(true), starting an intent that no activity resolves throws. The
        // market view intent has no handler here, so the click passes only if the screen survives
        // that and stays open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Activity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        GridView grid = (GridView) feedback.findViewById(R.id.feedback_gridview);
        assertEquals("赏个好评", grid.getAdapter().getItem(7));
        grid.performItemClick(null, 7, 7);
        assertFalse(feedback.isFinishing());
    }
}
