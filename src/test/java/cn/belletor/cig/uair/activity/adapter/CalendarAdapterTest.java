package cn.belletor.cig.uair.activity.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.activity.fragment.CalendarFragment;
import cn.belletor.cig.uair.entity.FootmarkCalendarEntity;

/**
 * The month grid's cells (CalendarAdapter as CalendarFragment builds it): January's leading cells are
 * December's days, flagged like any other day; a cell the grid recycles for another day keeps nothing of it.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarAdapterTest {

    @Test
    public void januarysDecemberCellsAndRecycledCells() {
        Context context = RuntimeEnvironment.getApplication();
        final List<String> opened = new ArrayList<String>();
        CalendarFragment fragment = new CalendarFragment();
        fragment.mCallbacks = new CalendarFragment.OnDateSelectedListener() {
            @Override
            public void onDateSelected(String date) {
                opened.add(date);
            }
        };
        ArrayList<FootmarkCalendarEntity> weather = new ArrayList<FootmarkCalendarEntity>();
        weather.add(new FootmarkCalendarEntity("2027-01-05", "3", "-6", "00", "80"));
        HashSet<String> flags = new HashSet<String>(Arrays.asList("2026-12-31", "2027-01-05"));
        // January 2027 starts on a Friday: Monday 28 to Thursday 31 December lead the grid
        CalendarAdapter adapter = new CalendarAdapter(context, 0, 0, 2027, 1, 16, weather, flags,
                context.getResources(), fragment);
        assertEquals(4 + 31, adapter.getCount());

        View december31 = adapter.getView(3, null, null);
        assertEquals("31", ((TextView) december31.findViewById(R.id.foont_comm_solar_text)).getText().toString());
        assertEquals(View.VISIBLE, december31.findViewById(R.id.footmark_mark).getVisibility());
        december31.performClick();
        assertEquals(Arrays.asList("2026-12-31"), opened);

        // the flagged 5 January's cell recycled for 28 December (not flagged, last month's shade)
        View cell = adapter.getView(8, null, null);
        assertEquals("-6°/3°",
                ((TextView) cell.findViewById(R.id.ctemp_text)).getText().toString());
        cell = adapter.getView(0, cell, null);
        assertEquals("28", ((TextView) cell.findViewById(R.id.foont_comm_solar_text)).getText().toString());
        assertEquals(View.INVISIBLE, cell.findViewById(R.id.footmark_mark).getVisibility());
        assertEquals(View.VISIBLE, cell.findViewById(R.id.last_month).getVisibility());
        opened.clear();
        cell.performClick();
        assertEquals(0, opened.size());
    }
}
