/*
 * Exercises the air-quality screen for 北京, opened with an AQIEntity in its intent the way the home
 * page hands it over. The first test gets the city's current air and its near-hours forecast from
 * the replacement server through the app's own fetch paths. It compares the screen's values,
 * 48-hour range rows and tomorrow's values with them, then walks the pollutant selector. The
 * second test checks level text, colour and tip at each AQI band edge, and the third checks that
 * the data survives recreation. Every helper reads the field screen, which open replaces.
 */
package cn.belletor.cig.uair.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.TestEnv;
import cn.belletor.cig.uair.activity.fragment.AttentionFragmentTest;
import cn.belletor.cig.uair.controller.AirQualityRepository;
import cn.belletor.cig.uair.entity.AQIEntity;
import cn.belletor.cig.uair.entity.XAirQuality;
import cn.belletor.cig.uair.entity.XAirQualityNearHoursEntity;
import cn.belletor.cig.uair.entity.XAirQualityNearHoursResult;
import cn.belletor.cig.uair.entity.XAirQualityRangePrediction;
import cn.belletor.cig.uair.entity.XDailyAQIPrediction;

import net.iaf.framework.request.AsyncRequest;

/** A city's air quality. */
@RunWith(RobolectricTestRunner.class)
public class AirQualityActivityTest {

    /**
     * The screen under test: open sets it, and text, rangeRows and titles read it, so it is always
     * the last activity opened.
     */
    private Activity screen;

    @Before
    public void setUp() {
        // Fresh singletons and a running server for each test; the server-backed helpers need
        // both.
        TestEnv.newProcess();
    }

    @Test
    public void showsTheCitysAirChartsRangesTomorrowAndSwitchesPollutant() {
        XAirQuality now = AttentionFragmentTest.serverWeather("101010100").getAirQuality();
        // The entity carries the server's AQI, PM2.5 and SO2, so the screen should show the same
        // numbers; every other pollutant stays -1.
        AQIEntity entity = entity(Integer.parseInt(now.getAqi()));
        entity.setPM25(Integer.parseInt(now.getPm25()));
        entity.setSO2(Integer.parseInt(now.getSo2()));
        // Taken before opening, so an update time stamped with the minute the screen's own fetch
        // arrived can be matched.
        String openedAt = new SimpleDateFormat("HH:mm").format(new Date());
        open(entity);
        // Gives the screen's background fetch a second to come back through the paused main
        // looper.
        TestEnv.idleFor(1000);
        // A separate fetch through the app's repository supplies the expected forecast,
        // independent of what the screen drew.
        XAirQualityNearHoursResult server = serverAir("101010100");
        XAirQualityNearHoursEntity air = server.getPollutionNearHoursEntity();

        assertEquals("北京", text(R.id.txt_address));
        assertEquals(now.getAqi(), text(R.id.txt_air_value));
        assertEquals(now.getPm25(), text(R.id.txt_pm25_value));
        assertEquals(now.getSo2(), text(R.id.txt_SO2_value));
        // the screen's own fetch is stamped when it arrives: the minute it opened or the one the test fetched in
        String updated = text(R.id.txt_update_time);
        assertTrue(updated, updated.equals("更新自" + openedAt) || updated.equals("更新自" + server.getUpdateTime()));
        // Exactly one chart in each container once the screen's fetch has arrived.
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.container_ago)).getChildCount());
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.container_feature)).getChildCount());
        // Trend data is present, so the no-trend notice stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.txt_no_trend).getVisibility());
        XAirQualityRangePrediction[] ranges = air.getAirQualityPrediction().getAirQualityRangePredictions();
        List<String> aqiRanges = new ArrayList<String>();
        List<String> pm25Ranges = new ArrayList<String>();
        List<String> coRanges = new ArrayList<String>();
        // Builds expected rows for AQI, PM2.5 and CO in the server's order, each as max/min, the
        // same format rangeRows produces.
        for (XAirQualityRangePrediction range : ranges) {
            aqiRanges.add(range.getMaxAqi() + "/" + range.getMinAqi());
            pm25Ranges.add(range.getMaxPm25() + "/" + range.getMinPm25());
            coRanges.add(range.getMaxCo() + "/" + range.getMinCo());
        }
        // The list starts on AQI.
        assertEquals(aqiRanges, rangeRows());
        XDailyAQIPrediction tomorrow = air.getDailyAQIPrediction();
        assertEquals(tomorrow.getPm25(), text(R.id.txt_pm25_value_to));
        assertEquals(tomorrow.getO3(), text(R.id.txt_o3_value_to));

        // the selector: PM2.5 by its title, then on to CO with the right arrow
        screen.findViewById(R.id.txt_pm25_title2).performClick();
        // Clicking the second title switches the range list to PM2.5.
        assertEquals(pm25Ranges, rangeRows());
        // After three presses of the right arrow the list must show CO ranges.
        for (int i = 0; i < 3; i++) {
            screen.findViewById(R.id.right_img).performClick();
        }
        assertEquals(coRanges, rangeRows());
        // With CO selected, only titles three to five are visible and the right arrow is still
        // shown.
        assertEquals(Arrays.asList(View.GONE, View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE,
                View.GONE), titles());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.arrow_right).getVisibility());
        // Switching pollutants leaves the chart count unchanged.
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.container_ago)).getChildCount());
    }

    @Test
    public void levelColourAndTipFollowTheAqiBands() {
        // Each band is tried at its edges (50 and 51, 150 and 151, 300 and 301), each row giving
        // the expected level text, colour resource and tip string.
        Object[][] bands = {{50, "优", R.color.grade_one, R.string.aqi_tips_1},
                {51, "良", R.color.grade_two, R.string.aqi_tips_2},
                {150, "轻度污染", R.color.grade_three, R.string.aqi_tips_3},
                {151, "中度污染", R.color.grade_four, R.string.aqi_tips_4},
                {300, "重度污染", R.color.grade_five, R.string.aqi_tips_5},
                {301, "危险", R.color.grade_six, R.string.aqi_tips_6}};
        for (Object[] band : bands) {
            // Each pass opens a new activity and replaces screen, so the checks read only that
            // band's screen.
            open(entity((Integer) band[0]));
            String aqi = "AQI " + band[0];
            assertEquals(aqi, band[1], text(R.id.txt_air_des));
            assertEquals(aqi, screen.getResources().getColor((Integer) band[2]),
                    ((TextView) screen.findViewById(R.id.txt_air_value)).getCurrentTextColor());
            assertEquals(aqi, screen.getString((Integer) band[3]), text(R.id.txt_tips));
        }
        // no value: "--"
        open(entity(-1));
        // An AQI of -1 shows as "--", and so does CO, which entity always leaves at -1.
        assertEquals("--", text(R.id.txt_air_value));
        assertEquals("--", text(R.id.txt_co_value));
    }

    @Test
    public void keepsTheCitysAirWhenTheScreenIsRecreated() {
        // recreate destroys the activity and builds a new one, and get returns the new instance,
        // so screen must be reassigned rather than keep the one open set.
        screen = open(entity(50)).recreate().get();
        TestEnv.idleFor(1000);
        assertEquals("北京", text(R.id.txt_address));
        assertEquals("50", text(R.id.txt_air_value));
        assertEquals("优", text(R.id.txt_air_des));
        // The update time must be filled in, not left at the placeholder.
        assertTrue(text(R.id.txt_update_time), !text(R.id.txt_update_time).equals("更新自--:--"));
    }

    /** What the home page hands over for 北京 (unknown pollutants are -1). */
    private static AQIEntity entity(int aqi) {
        AQIEntity entity = new AQIEntity();
        // The area id used throughout for 北京, matching the server lookups in the first test.
        entity.setAreaId("101010100");
        entity.setAddress("北京");
        entity.setAvgValue(aqi);
        entity.setPM25(-1);
        entity.setPM10(-1);
        entity.setNO2(-1);
        entity.setCO(-1);
        entity.setO3(-1);
        entity.setSO2(-1);
        return entity;
    }

    private ActivityController<AirQualityActivity> open(AQIEntity entity) {
        // The entity goes in under the activity's own extra key.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AirQualityActivity.class)
                .putExtra(AirQualityActivity.KEY_AQI_ENTITY, entity);
        // setup runs create, start and resume and shows the window, so views are laid out and
        // clickable.
        ActivityController<AirQualityActivity> controller =
                Robolectric.buildActivity(AirQualityActivity.class, intent).setup();
        screen = controller.get();
        return controller;
    }

    /** The 48 h range list: "max/min" per row. */
    private List<String> rangeRows() {
        // A short idle lets the adapter change after a selector click before rows are read.
        TestEnv.idleFor(50);
        ListView list = (ListView) screen.findViewById(R.id.list_feature);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built straight from the adapter with no recycled view, so rows outside the
            // visible area count as well.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.txt_highest)).getText() + "/"
                    + ((TextView) row.findViewById(R.id.txt_lowest)).getText());
        }
        return rows;
    }

    private List<Integer> titles() {
        // Visibility constants of the seven selector titles, in order.
        List<Integer> shown = new ArrayList<Integer>();
        for (int id : new int[] {R.id.txt_pm25_title1, R.id.txt_pm25_title2, R.id.txt_pm25_title3,
                R.id.txt_pm25_title4, R.id.txt_pm25_title5, R.id.txt_pm25_title6, R.id.txt_pm25_title7}) {
            shown.add(screen.findViewById(id).getVisibility());
        }
        return shown;
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The city's air as the server gives it, asked through the app's controller. */
    private static XAirQualityNearHoursResult serverAir(String areaId) {
        // A one-element array lets the anonymous callback hand its result out.
        final XAirQualityNearHoursResult[] reply = new XAirQualityNearHoursResult[1];
        new AirQualityRepository().loadAirQuality(new AsyncRequest.ResultCallback<XAirQualityNearHoursResult>() {
            @Override
            public void onPostExecute(XAirQualityNearHoursResult result) {
                reply[0] = result;
            }
        }, areaId);
        // The callback is posted to the main looper, so the wait keeps idling it; it fails after
        // five seconds.
        TestEnv.idleUntil(() -> reply[0] != null, 5000);
        return reply[0];
    }
}
