/*
 * Drives the footprint tab end to end. It stores a footmark ending now and asks CalendarRepository
 * for this month's server calendar to get the expected values for today. It then opens
 * MainActivity, presses the footmark button and finds CalendarFragment inside
 * WeatherRecorderFragment. Cells are built through the adapter by cell(), located by position(),
 * and checked against the reply and against LunarCalendar for every day; cell() works only once
 * the view field is set.
 */
package cn.belletor.cig.uair.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.TestEnv;
import cn.belletor.cig.uair.activity.LaunchActivityTest;
import cn.belletor.cig.uair.activity.MainActivity;
import cn.belletor.cig.uair.controller.CalendarRepository;
import cn.belletor.cig.uair.controller.FootmarkService;
import cn.belletor.cig.uair.entity.FootmarkEntity;
import cn.belletor.cig.uair.entity.XCalendarDay;
import cn.belletor.cig.uair.entity.XCalendarResult;
import cn.belletor.cig.uair.util.LunarCalendar;
import cn.belletor.cig.uair.util.SolarTermCalculator;

import net.iaf.framework.request.AsyncRequest;

/** The footprint calendar, on 北京's weather calendar from the server and today's stored footmark. */
@RunWith(RobolectricTestRunner.class)
public class CalendarFragmentTest {

    private View view;

    /**
     * Returns the first child fragment of parent that is an instance of type; null entries fail
     * isInstance and are skipped, and no match fails the test with the class's simple name.
     */
    private static Fragment child(Fragment parent, Class<?> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private View cell(int position) {
        GridView grid = (GridView) view.findViewById(R.id.calendar_gridview);
        // A fresh view with no recycled view reflects the adapter's current data even if the grid
        // has not laid the cell out.
        return grid.getAdapter().getView(position, null, grid);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Grid position of a day of the shown month: the week starts on Monday. */
    private static int position(Calendar day) {
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // For the 1st, (DAY_OF_WEEK + 5) % 7 turns Sunday=1..Saturday=7 into a Monday-first
        // column: Monday 2 gives 0, Sunday 1 gives 6. A month starting on a Wednesday (4) gives
        // column 2, so its 10th sits at 2 + 10 - 1 = 11.
        return (first.get(Calendar.DAY_OF_WEEK) + 5) % 7 + day.get(Calendar.DAY_OF_MONTH) - 1;
    }

    @Test
    public void monthGridWithWeatherFlagsAndLunarDaysOpensTheTimeline() {
        TestEnv.newProcess();
        TestEnv.saveCities("北京");
        FootmarkEntity stay = new FootmarkEntity();
        stay.setFootmarkType(FootmarkEntity.FootmarkType.STAY);
        stay.setContent("海淀区中关村");
        // A stay from one minute ago until now, so it falls on today and should raise today's
        // footmark flag.
        stay.setStartTime(System.currentTimeMillis() - 60000);
        stay.setEndTime(System.currentTimeMillis());
        new FootmarkService().saveFootmark(stay);
        // the server's calendar for this month, as the app's controller loads it
        Calendar today = Calendar.getInstance();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // The one-element holder lets the anonymous callback hand its result back to this method,
        // which polls it below.
        final XCalendarResult[] reply = new XCalendarResult[1];
        Calendar end = (Calendar) today.clone();
        end.set(Calendar.DAY_OF_MONTH, today.getActualMaximum(Calendar.DAY_OF_MONTH));
        new CalendarRepository().loadCalendar(new AsyncRequest.ResultCallback<XCalendarResult>() {
            @Override
            public void onPostExecute(XCalendarResult result) {
                reply[0] = result;
            }
        }, "101010100", new SimpleDateFormat("yyyy-MM-01").format(today.getTime()), day.format(end.getTime()));
        TestEnv.idleUntil(() -> reply[0] != null, 10000);
        XCalendarDay todays = null;
        for (XCalendarDay d : reply[0].getCalendarEntity().getCalendarDays()) {
            // Matches on the yyyy-MM-dd prefix of each day's time string; if several entries
            // match, the last one wins.
            if (d.getTime().startsWith(day.format(today.getTime()))) {
                todays = d;
            }
        }

        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_footmark).performClick();
        Fragment recorder = child(main.getSupportFragmentManager().findFragmentById(R.id.content_frame),
                WeatherRecorderFragment.class);
        view = child(recorder, CalendarFragment.class).getView();
        // Waits for the fragment's own request to fill today's temperature before asserting
        // anything.
        TestEnv.idleUntil(() -> text(cell(position(today)), R.id.ctemp_text).length() > 0, 10000);

        assertEquals(new SimpleDateFormat("yyyy.MM").format(today.getTime()), text(view, R.id.show_year_month));
        GridView grid = (GridView) view.findViewById(R.id.calendar_gridview);
        // The grid holds the leading blank cells plus one cell per day and nothing after the last
        // day, so its count is the last day's position plus one.
        assertEquals(position(end) + 1, grid.getAdapter().getCount());
        // today: "今天", the server's temperatures, AQI colour, the footmark flag
        View cell = cell(position(today));
        assertEquals("今天", text(cell, R.id.solar_text));
        assertEquals(todays.getNightTemp() + "°/" + todays.getDayTemp() + "°", text(cell, R.id.ctemp_text));
        int aqi = Integer.parseInt(todays.getAqi());
        int[] colors = {R.color.grade_one, R.color.grade_two, R.color.grade_three, R.color.grade_four,
                R.color.grade_five, R.color.grade_six};
        int[] limits = {50, 100, 150, 200, 300};
        int g = 0;
        // g counts how many limits the AQI exceeds. AQI 120 passes 50 and 100 and stops at 150, so
        // g = 2 and grade_three; 50 gives 0, and above 300 gives grade_six.
        while (g < limits.length && aqi > limits[g]) {
            g++;
        }
        // Masking with 0xffffff compares only RGB, so a differing alpha on the background still
        // matches.
        assertEquals(view.getResources().getColor(colors[g]) & 0xffffff,
                ((ColorDrawable) cell.findViewById(R.id.current_month_layout).getBackground()).getColor() & 0xffffff);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.footmark_mark).getVisibility());
        // every day of the month: its number and lunar date or solar term
        Calendar d = (Calendar) today.clone();
        for (int n = 1; n <= end.get(Calendar.DAY_OF_MONTH); n++) {
            d.set(Calendar.DAY_OF_MONTH, n);
            View c = cell(position(d));
            String lunar = new LunarCalendar().getLunarDate(d.get(Calendar.YEAR), d.get(Calendar.MONTH) + 1, n, false,
                    new SolarTermCalculator(view.getContext()));
            assertEquals(lunar, text(c, R.id.lunar_text));
            if (n != today.get(Calendar.DAY_OF_MONTH)) {
                // Today shows 今天 instead, so only other days are checked; the number may be in
                // either text view.
                assertTrue(text(c, R.id.solar_text).equals(String.valueOf(n))
                        || text(c, R.id.foont_comm_solar_text).equals(String.valueOf(n)));
            }
        }

        // previous and next month
        final SimpleDateFormat month = new SimpleDateFormat("yyyy.MM");
        final Calendar other = (Calendar) today.clone();
        // Starting from the 1st keeps each month step simple. The steps -1, 1, 1, -1 end on the
        // current month, which the click on today's cell below relies on.
        other.set(Calendar.DAY_OF_MONTH, 1);
        for (int step : new int[] {-1, 1, 1, -1}) {
            view.findViewById(step < 0 ? R.id.left_month : R.id.right_month).performClick();
            other.add(Calendar.MONTH, step);
            TestEnv.idleUntil(() -> month.format(other.getTime()).equals(text(view, R.id.show_year_month)), 10000);
        }

        // a flagged day opens the timeline at that date
        cell(position(today)).performClick();
        Fragment timeline = child(recorder, TimelineFragment.class);
        assertFalse(timeline.isHidden());
        assertTrue(child(recorder, CalendarFragment.class).isHidden());
        ListAdapter days = ((ListView) timeline.getView().findViewById(android.R.id.list)).getAdapter();
        // Row 1 of the timeline list must carry today's date, showing the timeline opened at the
        // clicked day.
        assertEquals(day.format(today.getTime()), text(days.getView(1, null, null), R.id.daylistview_text_date));
    }
}
