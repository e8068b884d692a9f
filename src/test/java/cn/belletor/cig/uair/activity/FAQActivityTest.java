/*
 * Opens the FAQ screen in a fresh process and waits for its server request to fill the
 * pull-to-refresh list. It then reads each question and answer pair from the adapter and compares
 * them with the server's three entries in order. Finally it checks that the progress bar is hidden
 * once loading has ended.
 */
package cn.belletor.cig.uair.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.TestEnv;

/** The FAQ list from the server. */
@RunWith(RobolectricTestRunner.class)
public class FAQActivityTest {

    @Before
    public void setUp() {
        TestEnv.newProcess();
    }

    @Test
    public void showsTheServersQuestionsAndAnswers() {
        Activity faq = Robolectric.buildActivity(FAQActivity.class).setup().get();
        // The adapter lives on the inner list that the pull-to-refresh view wraps.
        final ListView list = ((PullToRefreshListView) faq.findViewById(R.id.pull_to_refresh_faq)).getRefreshableView();
        // Keeps idling the main looper, so the request's callback can run, until the adapter holds
        // more than two items; fails after fifteen seconds.
        TestEnv.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2, 15000);
        // the server's three entries, in its order (the pull-to-refresh list adds its own header row)
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView question = (TextView) row.findViewById(R.id.faq_question);
            // Rows without a question view, such as the list's own header, are skipped.
            if (question != null) {
                shown.add(question.getText() + "|" + ((TextView) row.findViewById(R.id.faq_answer)).getText());
            }
        }
        assertEquals(Arrays.asList("AQI是什么？|空气质量指数（AQI）是定量描述空气质量状况的无量纲指数，数值越大污染越重。",
                "热力图的数据从哪里来？|热力图由各监测站的实时数据推算得到，每小时更新一次。",
                "为什么定位不到我的城市？|请确认已打开定位权限，并在设置中打开定位开关。"), shown);
        assertEquals(View.GONE, faq.findViewById(R.id.product_recommend_faq_pb).getVisibility());
    }
}
