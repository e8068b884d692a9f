/*
 * Checks that the footprint tab's recorder fragment labels itself with the city the user paged to
 * on the home screen. It also checks that its two radio buttons switch between a calendar child
 * fragment and a timeline child fragment, hiding one while showing the other, with the tapped
 * button left checked.
 */
package cn.belletor.cig.uair.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.TestEnv;
import cn.belletor.cig.uair.activity.LaunchActivityTest;
import cn.belletor.cig.uair.activity.MainActivity;

/** The footprint tab shows the calendar or the timeline, under the home page's city. */
@RunWith(RobolectricTestRunner.class)
public class WeatherRecorderFragmentTest {

    /**
     * Returns the first child fragment of the given type, so callers get a typed lookup without a
     * null check.
     */
    private static Fragment child(Fragment parent, Class<?> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        // Fails the test with the missing type's name instead of returning null.
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void calendarOrTimelineUnderTheCityShownOnTheHomePage() {
        TestEnv.newProcess();
        TestEnv.saveCities("北京", "上海");
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the home pager settle on the first city before the test pages on.
        TestEnv.idleFor(300);
        // the user pages the home screen on to 上海, then opens the footprint tab
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        // Gives the page change time to take effect before the tab is opened, since the label
        // below follows the current page.
        TestEnv.idleFor(300);
        main.findViewById(R.id.btn_footmark).performClick();
        Fragment frame = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        Fragment recorder = child(frame, WeatherRecorderFragment.class);
        // Expects the second saved city, proving the label follows the page chosen and not the
        // first city in the list.
        assertEquals("上海", ((TextView) recorder.getView().findViewById(R.id.text_calendar_location)).getText().toString());

        Fragment calendar = child(recorder, CalendarFragment.class);
        Fragment timeline = child(recorder, TimelineFragment.class);
        // The calendar is the child shown when the tab opens.
        assertFalse(calendar.isHidden());
        assertTrue(timeline.isHidden());
        recorder.getView().findViewById(R.id.button_timeline).performClick();
        assertTrue(calendar.isHidden());
        assertFalse(timeline.isHidden());
        // The radio button's checked state is checked along with visibility, so both must follow
        // the tap.
        assertTrue(((RadioButton) recorder.getView().findViewById(R.id.button_timeline)).isChecked());
        recorder.getView().findViewById(R.id.button_calendar).performClick();
        assertFalse(calendar.isHidden());
        assertTrue(timeline.isHidden());
        assertTrue(((RadioButton) recorder.getView().findViewById(R.id.button_calendar)).isChecked());
    }
}
