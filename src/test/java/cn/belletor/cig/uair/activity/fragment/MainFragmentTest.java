/*
 * Checks MainActivity's bottom tabs with 北京 saved as the only city, starting each test in a fresh
 * process and activity. tap() clicks a tab and idles so the switch takes effect. shown() asserts
 * that exactly one child of the content frame's fragment is visible and that it has the expected
 * class. Network values are fetched through the app's own controller and then awaited on screen,
 * so no fixed server number is assumed.
 */
package cn.belletor.cig.uair.activity.fragment;

import static cn.belletor.cig.uair.activity.LaunchActivityTest.TIMEOUT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.TestEnv;
import cn.belletor.cig.uair.activity.LaunchActivityTest;
import cn.belletor.cig.uair.activity.MainActivity;
import cn.belletor.cig.uair.controller.WeatherAreaIdApi;
import cn.belletor.cig.uair.entity.XWeatherAreaIdResult;

import net.iaf.framework.request.AsyncRequest;

/** The main screen's four tabs and their help overlays. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

    private FragmentActivity main;

    @Before
    public void setUp() {
        TestEnv.newProcess();
        TestEnv.saveCities("北京");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the startup work run before a test touches the screen.
        TestEnv.idleFor(500);
    }

    @Test
    public void tabsShowTheirScreenFilledFromTheServer() {
        Fragment home = shown(AttentionFragment.class);
        assertEquals("北京", text(home, R.id.txt_title));

        tap(R.id.btn_aqi_detail);
        final Fragment aqi = shown(AQIDetailFragment.class);
        assertEquals("北京", text(aqi, R.id.txt_address));
        final String serverAqi = serverAqi("101010100");
        // The AQI text is filled asynchronously, so it is polled rather than read once.
        TestEnv.idleUntil(() -> serverAqi.equals(text(aqi, R.id.txt_air_value)), TIMEOUT);

        tap(R.id.btn_thermodynamic);
        final Fragment map = shown(AirMapFragment.class);
        TestEnv.idleUntil(() -> "北京".equals(text(map, R.id.station_current_city)), TIMEOUT);

        tap(R.id.btn_footmark);
        assertEquals("北京", text(shown(WeatherRecorderFragment.class), R.id.text_calendar_location));

        tap(R.id.btn_attention);
        // Identity, not equality: returning to the first tab shows the same instance, so the tabs
        // are hidden and shown rather than recreated.
        assertTrue(shown(AttentionFragment.class) == home);
    }

    @Test
    public void helpOverlaysShowOnFirstVisitsOnly() {
        View homeHelp = main.findViewById(R.id.layout_attentionHelp);
        View mapHelp = main.findViewById(R.id.layout_heat_map_help);
        assertEquals(View.VISIBLE, homeHelp.getVisibility());
        TestEnv.idleFor(550); // taps closer than 500 ms count as one
        homeHelp.performClick();
        assertEquals(View.GONE, homeHelp.getVisibility());

        tap(R.id.btn_thermodynamic);
        assertEquals(View.VISIBLE, mapHelp.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_heat_map_help_top).getVisibility());
        mapHelp.performClick();
        assertEquals(View.GONE, mapHelp.getVisibility());

        // second visits, and the next start: no help
        tap(R.id.btn_attention);
        tap(R.id.btn_thermodynamic);
        tap(R.id.btn_attention);
        assertEquals(View.GONE, mapHelp.getVisibility());
        assertEquals(View.GONE, homeHelp.getVisibility());
        // A new activity in the same process still shows no help, so the first-visit state
        // outlives the activity.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.layout_attentionHelp).getVisibility());
    }

    private void tap(int tab) {
        main.findViewById(tab).performClick();
        // 300 ms lets the tab's fragment transaction and view updates run before the next check.
        TestEnv.idleFor(300);
    }

    /** The one tab screen that is not hidden; it must be of this class. */
    private Fragment shown(Class<? extends Fragment> type) {
        Fragment frame = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        List<Fragment> shown = new ArrayList<Fragment>();
        for (Fragment tab : frame.getChildFragmentManager().getFragments()) {
            if (tab != null && !tab.isHidden()) {
                shown.add(tab);
            }
        }
        // Null or hidden tabs are not counted; two shown tabs, or none, fail here.
        assertEquals(1, shown.size());
        assertEquals(type, shown.get(0).getClass());
        assertEquals(View.VISIBLE, shown.get(0).getView().getVisibility());
        return shown.get(0);
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /** The city's AQI as the server gives it, asked through the app's weather controller. */
    private static String serverAqi(String areaId) {
        final XWeatherAreaIdResult[] reply = new XWeatherAreaIdResult[1];
        // The expected value is whatever the server answers now, and the one-element array carries
        // the callback's result out.
        new WeatherAreaIdApi().fetchWeatherAreaId(new AsyncRequest.ResultCallback<XWeatherAreaIdResult>() {
            @Override
            public void onPostExecute(XWeatherAreaIdResult result) {
                reply[0] = result;
            }
        }, areaId);
        TestEnv.idleUntil(() -> reply[0] != null, TIMEOUT);
        return reply[0].getWeatherEntity().getAirQuality().getAqi();
    }
}
