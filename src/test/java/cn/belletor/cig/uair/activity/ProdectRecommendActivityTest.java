package cn.belletor.cig.uair.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.TestEnv;
import cn.belletor.cig.uair.controller.FeedbackRepository;
import cn.belletor.cig.uair.entity.AddFeedbackEntity;

import net.iaf.framework.request.AsyncRequest;

/** Feedback of one type, with paging, posting and likes, on the server's stored feedback. */
@RunWith(RobolectricTestRunner.class)
public class ProdectRecommendActivityTest {

    private Activity screen;
    private PullToRefreshListView pull;

    @Before
    public void setUp() {
        TestEnv.newProcess();
    }

    @Test
    public void listsPostsLikesAndPagesTheServersFeedback() throws Exception {
        screen = Robolectric.buildActivity(ProdectRecommendActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), ProdectRecommendActivity.class).putExtra("feedback_type", "9"))
                .setup().get();
        pull = (PullToRefreshListView) screen.findViewById(R.id.pr_listview);
        assertEquals("产品建议", ((TextView) screen.findViewById(R.id.setting_head_view_title)).getText().toString());
        // the server's three suggestions (type 9), newest first, with the reply where there is one
        waitForRows(3);
        assertEquals(Arrays.asList("语音播报很实用，希望能选择更多播报时间。|9|", "桌面插件能否显示明天的天气？|3|",
                "希望增加更多城市的热力图。|5|小鱼回复：感谢建议，我们会逐步增加。"), rows());

        // like: the row counts up at once, and the server keeps the count
        final View oldest = feedbackRows().get(2);
        oldest.findViewById(R.id.feedback_praise).performClick();
        TestEnv.idleUntil(() -> "6".equals(((TextView) oldest.findViewById(R.id.like_count)).getText().toString()), 15000);

        // post: the server stores it and the list reloads with it on top
        ((EditText) screen.findViewById(R.id.etxt_feedcontent)).setText("希望支持更多城市");
        screen.findViewById(R.id.btn_addContent).performClick();
        waitForRows(4);
        assertEquals("希望支持更多城市|0|", rows().get(0));

        // seven more posted by others make two pages (Take 10): pull down shows the first
        final int[] posted = {0};
        for (int i = 0; i < 7; i++) {
            new FeedbackRepository().addFeedback(new AsyncRequest.ResultCallback<AddFeedbackEntity>() {
                @Override
                public void onPostExecute(AddFeedbackEntity result) {
                    posted[0]++;
                }
            }, "9", "其他建议" + i);
        }
        TestEnv.idleUntil(() -> posted[0] == 7, 15000);
        listener().onPullDownToRefresh(pull);
        waitForRows(10);
        assertEquals(PullToRefreshBase.Mode.BOTH, pull.getMode());

        // pull up: the next page (Skip 10) comes below the first, then there is no more to load
        listener().onPullUpToRefresh(pull);
        waitForRows(11);
        assertEquals("希望增加更多城市的热力图。|6|小鱼回复：感谢建议，我们会逐步增加。", rows().get(10));
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pull.getMode());
    }

    @SuppressWarnings("unchecked")
    private PullToRefreshBase.OnRefreshListener2<ListView> listener() throws Exception {
        // the listener the screen gives the pull-to-refresh list (its gestures call it)
        Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        field.setAccessible(true);
        return (PullToRefreshBase.OnRefreshListener2<ListView>) field.get(pull);
    }

    private void waitForRows(final int count) {
        TestEnv.idleUntil(() -> rows().size() == count
                && screen.findViewById(R.id.product_recommend_pb).getVisibility() == View.GONE, 15000);
    }

    /** Content, like count and reply of each feedback row the list shows. */
    private List<String> rows() {
        List<String> rows = new ArrayList<String>();
        for (View row : feedbackRows()) {
            TextView reply = (TextView) row.findViewById(R.id.feedback_reply);
            rows.add(((TextView) row.findViewById(R.id.txt_feedback_content)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.like_count)).getText() + "|"
                    + (reply.getVisibility() == View.VISIBLE ? reply.getText() : ""));
        }
        return rows;
    }

    /** The feedback rows of the list (the pull-to-refresh list's own header rows left out). */
    private List<View> feedbackRows() {
        List<View> rows = new ArrayList<View>();
        ListView list = pull.getRefreshableView();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.txt_feedback_content) != null) {
                rows.add(row);
            }
        }
        return rows;
    }
}
