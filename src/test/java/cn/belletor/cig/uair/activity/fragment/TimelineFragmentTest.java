/*
 * Stores twelve consecutive days of footmarks in the app database, opens the timeline tab of the
 * footprint screen and checks which days its list shows as the user pulls and picks a date. Each
 * day's footmark content is "地点" plus that day's offset from today. shown() can therefore check
 * every row against the dates list, which the test fills in the same newest-first order. Pulls are
 * simulated by calling the list's own refresh listener through reflection. After each step the
 * test checks the toasts, the rows once loading finishes, and the detail activity that a tap on a
 * footmark starts.
 */
package cn.belletor.cig.uair.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.TestEnv;
import cn.belletor.cig.uair.activity.FootmarkDetailActivity;
import cn.belletor.cig.uair.activity.LaunchActivityTest;
import cn.belletor.cig.uair.activity.MainActivity;
import cn.belletor.cig.uair.dao.DatabaseHelper;
import cn.belletor.cig.uair.entity.FootmarkEntity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** The footprint timeline over twelve days of stored footmarks. */
@RunWith(RobolectricTestRunner.class)
public class TimelineFragmentTest {

    /**
     * Same pattern as the date column written by the test and the date text of each row, so
     * shown() can compare plain strings.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Index n holds the day n days before today, so the list runs newest first and each index is
     * also the number in that day's footmark content.
     */
    private final List<String> dates = new ArrayList<String>();
    /**
     * The refreshable ListView inside the pull-to-refresh widget; the test sets it before shown()
     * is first called.
     */
    private ListView days;

    /** The dates the timeline shows, top down, each checked against its stored place. */
    private List<String> shown() {
        // The pull list wraps its adapter with header and footer views, and HeaderViewListAdapter
        // counts those too, so the wrapped adapter is used to count day rows only.
        ListAdapter rows = ((HeaderViewListAdapter) days.getAdapter()).getWrappedAdapter();
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < rows.getCount(); i++) {
            // A null convertView makes the adapter build the row afresh, so the texts reflect its
            // current data rather than a recycled view.
            View row = rows.getView(i, null, days);
            String date = ((TextView) row.findViewById(R.id.daylistview_text_date)).getText().toString();
            ListView marks = (ListView) row.findViewById(R.id.daylistview_footmarklist);
            // Only the first footmark of each day is read; the test inserts exactly one per day.
            View mark = marks.getAdapter().getView(0, null, marks);
            // For a row dated dates.get(3) the content must be "地点3"; a date not in the list gives
            // indexOf -1 and the assertion fails.
            assertEquals("地点" + dates.indexOf(date), ((TextView) mark.findViewById(R.id.text_content)).getText().toString());
            shown.add(date);
        }
        return shown;
    }

    /**
     * The reflective read returns Object, so the cast to the generic listener type is unchecked.
     */
    @SuppressWarnings("unchecked")
    private static void pull(PullToRefreshListView list, boolean up) throws Exception {
        // what the list does when the user pulls past its header or footer and lets go
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        // getDeclaredField only sees fields of the class that declares them, which is why
        // PullToRefreshBase is named rather than list.getClass(); setAccessible lets the test read
        // the field whatever its access.
        f.setAccessible(true);
        // Assumes the fragment registered a two-way listener; a null field would throw at the call
        // below.
        PullToRefreshBase.OnRefreshListener2<ListView> listener = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list);
        if (up) {
            listener.onPullUpToRefresh(list);
        } else {
            listener.onPullDownToRefresh(list);
        }
        // Idles for zero time, so tasks that the listener already queued run before the caller
        // checks toasts or rows.
        TestEnv.idleFor(0);
    }

    @Test
    public void daysNewestFirstPullForOlderAndNewerTapOpensTheDetail() throws Exception {
        // A fresh process and one saved city must be in place before the activity is built below.
        TestEnv.newProcess();
        TestEnv.saveCities("北京");
        DatabaseHelper db = new DatabaseHelper();
        // Hour 8 is fixed, and the end time is one hour later (3600000 ms), so each footmark runs
        // 08:00 to 09:00 inside its own day.
        for (int n = 0; n < 12; n++) {
            Calendar c = Calendar.getInstance();
            // Calendar.add rolls across month and year ends, so eleven days back always gives real
            // calendar dates.
            c.add(Calendar.DAY_OF_YEAR, -n);
            c.set(Calendar.HOUR_OF_DAY, 8);
            dates.add(DAY.format(c.getTime()));
            // Each insert is a STAY footmark at the same coordinates; the four placeholders take
            // the date, the content, the start time and the end time.
            db.execute("INSERT INTO tb_footmark_list (date, type, content, startTime, endTime, startLongitude, "
                    + "startLatitude, endLongitude, endLatitude, pm25, inhalePM25, lungPM25, inhalePM25List) "
                    + "VALUES (?, 'STAY', ?, ?, ?, '116.2981', '39.9593', '116.2981', '39.9593', '80', '0', '0', '[]')",
                    dates.get(n), "地点" + n, c.getTimeInMillis(), c.getTimeInMillis() + 3600000);
        }
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_footmark).performClick();
        Fragment frame = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The last matching child wins; if none matches, recorder stays null and the click below
        // throws.
        WeatherRecorderFragment recorder = null;
        for (Fragment f : frame.getChildFragmentManager().getFragments()) {
            if (f instanceof WeatherRecorderFragment) {
                recorder = (WeatherRecorderFragment) f;
            }
        }
        // The timeline tab must be selected first; the list is looked up only after that.
        recorder.getView().findViewById(R.id.button_timeline).performClick();
        PullToRefreshListView list = (PullToRefreshListView) recorder.getView().findViewById(R.id.pull_to_refresh_timeline);
        days = list.getRefreshableView();

        // the newest seven days; nothing newer; pulling up adds the older ones, then says there are no more
        assertEquals(dates.subList(0, 7), shown());
        // Pulling down on the newest day has nothing newer to load, so only a toast is expected.
        pull(list, false);
        assertEquals("没有更新的足迹了", ShadowToast.getTextOfLatestToast());
        pull(list, true);
        // Loading older days finishes asynchronously, so the test polls shown() (assertions
        // included) for up to 10000 ms until all twelve rows appear.
        TestEnv.idleUntil(() -> shown().size() == 12, 10000);
        assertEquals(dates, shown());
        // A second pull up, with every day already shown, only produces the final toast.
        pull(list, true);
        assertEquals("所有历史足迹加载完毕", ShadowToast.getTextOfLatestToast());

        // opened at an older day (as from the calendar), pulling down adds the newer days
        recorder.onDateSelected(dates.get(9));
        // Index 9 is selected; the list shows indices 6 through 11, that is three newer days, the
        // selected day and the two older ones.
        assertEquals(dates.subList(6, 12), shown());
        pull(list, false);
        // Pulling down puts the five newer days back above, so the full twelve reappear in order.
        TestEnv.idleUntil(() -> shown().size() == 12, 10000);
        assertEquals(dates, shown());

        // a tap on a footmark opens its detail
        View row = ((HeaderViewListAdapter) days.getAdapter()).getWrappedAdapter().getView(2, null, days);
        // Row 2 is dates.get(2), whose only footmark holds "地点2".
        ListView marks = (ListView) row.findViewById(R.id.daylistview_footmarklist);
        // Position 0 and id 0 click the first footmark through the list's item-click path, as a
        // tap would.
        marks.performItemClick(marks.getAdapter().getView(0, null, marks), 0, 0);
        // The intent comes from the shadow's record of activities started by main, not from a real
        // launch.
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(FootmarkDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail receives the whole entity as a serializable extra under "item".
        assertEquals("地点2", ((FootmarkEntity) detail.getSerializableExtra("item")).getContent());
    }
}
