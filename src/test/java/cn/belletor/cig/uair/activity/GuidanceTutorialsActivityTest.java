package cn.belletor.cig.uair.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.TestEnv;
import cn.belletor.cig.uair.app.AppSettings;

/** The guide. */
@RunWith(RobolectricTestRunner.class)
public class GuidanceTutorialsActivityTest {

    @Before
    public void setUp() {
        TestEnv.newProcess();
    }

    @Test
    public void startButtonOnTheLastOfThreePagesOpensPickerOrMain() {
        // no city yet: the picker, for a result; the main screen once a city is picked
        Activity guide = openOnLastPage();
        assertEquals(SelectCityActivity.class.getName(),
                shadowOf(guide).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertTrue(AppSettings.isGuided());
        assertTrue(AppSettings.isFirstSelect());
        shadowOf(guide).receiveResult(new Intent(guide, SelectCityActivity.class), Activity.RESULT_OK, new Intent());
        assertEquals(MainActivity.class.getName(), LaunchActivityTest.next(guide));
        assertTrue(guide.isFinishing());

        // a city saved: straight to the main screen
        AppSettings.setGuided(false);
        TestEnv.saveCities("上海");
        guide = openOnLastPage();
        assertTrue(AppSettings.isGuided());
        assertEquals(MainActivity.class.getName(), LaunchActivityTest.next(guide));
        assertTrue(guide.isFinishing());
    }

    /** Opens the guide, pages to its last page and taps the start button there (the only page that has one). */
    private static Activity openOnLastPage() {
        Activity guide = Robolectric.buildActivity(GuidanceTutorialsActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertNull(visible(guide.getWindow().getDecorView(), R.id.btn_start));
        pager.setCurrentItem(2, false);
        // taps closer than 500 ms count as a double tap
        TestEnv.idleFor(550);
        View start = visible(guide.getWindow().getDecorView(), R.id.btn_start);
        assertNotNull(start);
        start.performClick();
        return guide;
    }

    /** The view with this id that the user can see on the current page, or null. */
    static View visible(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = visible(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
