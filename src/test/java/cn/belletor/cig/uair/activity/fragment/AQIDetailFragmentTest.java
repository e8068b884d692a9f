/*
 * Builds MainActivity with only 北京 saved, opens the AQI tab and keeps that fragment's view. It
 * then compares what the tab shows with data fetched independently: the weather API result for
 * current values, and the AirQualityRepository cache for the hourly history and the predictions.
 * grade turns a value into one of six bands, which index the parallel level, tip and colour
 * arrays. chart uses reflection to read the private values array of the single ChartView in a
 * container. The test steps the pollutant selector from AQI through six pollutants, checking both
 * charts and the range list at each step.
 */
package cn.belletor.cig.uair.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.TestEnv;
import cn.belletor.cig.uair.activity.LaunchActivityTest;
import cn.belletor.cig.uair.activity.MainActivity;
import cn.belletor.cig.uair.controller.AirQualityRepository;
import cn.belletor.cig.uair.controller.WeatherAreaIdApi;
import cn.belletor.cig.uair.entity.XAirQuality;
import cn.belletor.cig.uair.entity.XAirQualityNearHoursEntity;
import cn.belletor.cig.uair.entity.XAirQualityNearHoursResult;
import cn.belletor.cig.uair.entity.XAirQualityRangePredictionHashMap;
import cn.belletor.cig.uair.entity.XWeatherAreaIdResult;
import cn.belletor.cig.uair.view.ChartView;

import net.iaf.framework.request.AsyncRequest;

/** The AQI tab of the main screen, on 北京's data from the server. */
@RunWith(RobolectricTestRunner.class)
public class AQIDetailFragmentTest {

    /**
     * Indexed by grade, from 0 to 5, in step with TIPS and COLORS.
     */
    private static final String[] LEVELS = {"优", "良", "轻度污染", "中度污染", "重度污染", "危险"};
    private static final int[] TIPS = {R.string.aqi_tips_1, R.string.aqi_tips_2, R.string.aqi_tips_3,
            R.string.aqi_tips_4, R.string.aqi_tips_5, R.string.aqi_tips_6};
    private static final int[] COLORS = {R.color.grade_one, R.color.grade_two, R.color.grade_three,
            R.color.grade_four, R.color.grade_five, R.color.grade_six};

    /**
     * Stays null if no AQIDetailFragment is among the child fragments of content_frame.
     */
    private View view;

    @Before
    public void setUp() {
        TestEnv.newProcess();
        TestEnv.saveCities("北京");
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_aqi_detail).performClick();
        // The AQI tab is a child fragment of the fragment in content_frame, not of the activity.
        Fragment frame = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        for (Fragment tab : frame.getChildFragmentManager().getFragments()) {
            if (tab instanceof AQIDetailFragment) {
                view = tab.getView();
            }
        }
    }

    /**
     * Counts how many limits the value exceeds, so 50 gives 0, 51 gives 1, 150 gives 2 and 301
     * gives 5, while zero or negative values give 0.
     */
    private static int grade(int value) {
        int[] limits = {50, 100, 150, 200, 300};
        int g = 0;
        while (g < limits.length && value > limits[g]) {
            g++;
        }
        return g;
    }

    private String text(int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private int background(View v) {
        // Fails with a ClassCastException unless the background is a plain ColorDrawable.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    private int color(int res) {
        return view.getResources().getColor(res);
    }

    /** The values the chart in this container draws. */
    private static int[] chart(View container) throws Exception {
        // The first child must be a ChartView, and the container must hold only that one child.
        ChartView chart = (ChartView) ((ViewGroup) container).getChildAt(0);
        assertEquals(1, ((ViewGroup) container).getChildCount());
        Field values = ChartView.class.getDeclaredField("values");
        values.setAccessible(true);
        return (int[]) values.get(chart);
    }

    @Test
    public void currentTomorrowAndSelectedPollutantsChartsFromTheServer() throws Exception {
        final XWeatherAreaIdResult[] weather = new XWeatherAreaIdResult[1];
        new WeatherAreaIdApi().fetchWeatherAreaId(new AsyncRequest.ResultCallback<XWeatherAreaIdResult>() {
            @Override
            public void onPostExecute(XWeatherAreaIdResult result) {
                weather[0] = result;
            }
        }, "101010100");
        // Waits until both the API result has arrived and the tab shows its tomorrow row, with a
        // limit of 10000 ms.
        TestEnv.idleUntil(() -> weather[0] != null
                && view.findViewById(R.id.lay_feature_to).getVisibility() == View.VISIBLE, 10000);
        XAirQuality now = weather[0].getWeatherEntity().getAirQuality();
        // Read only after the wait, from the repository cache for the same area id the fetch used.
        XAirQualityNearHoursEntity near = new AirQualityRepository().getCachedAirQuality("101010100")
                .getPollutionNearHoursEntity();

        // current AQI, level, tip, six pollutants coloured by grade
        int aqi = Integer.parseInt(now.getAqi());
        assertEquals(now.getAqi(), text(R.id.txt_air_value));
        assertEquals(LEVELS[grade(aqi)], text(R.id.txt_air_des));
        assertEquals(view.getResources().getString(TIPS[grade(aqi)]), text(R.id.txt_tips));
        assertEquals(color(COLORS[grade(aqi)]), ((TextView) view.findViewById(R.id.txt_air_value)).getCurrentTextColor());
        int[] ids = {R.id.txt_pm25_value, R.id.txt_pm10_value, R.id.txt_NO2_value, R.id.txt_co_value,
                R.id.txt_o3_value, R.id.txt_SO2_value};
        String[] values = {now.getPm25(), now.getPm10(), now.getNo2(), now.getCo(), now.getO3(), now.getSo2()};
        for (int i = 0; i < ids.length; i++) {
            int v = Integer.parseInt(values[i]);
            // A value of zero or below is shown as "--", and its colour then comes from grade 0.
            assertEquals(v <= 0 ? "--" : values[i], text(ids[i]));
            assertEquals(color(COLORS[grade(v)]), background(view.findViewById(ids[i])));
        }
        // tomorrow per pollutant
        assertEquals(near.getDailyAQIPrediction().getPm25(), text(R.id.txt_pm25_value_to));
        assertEquals(near.getDailyAQIPrediction().getSo2(), text(R.id.txt_SO2_value_to));
        assertEquals(color(COLORS[grade(Integer.parseInt(near.getDailyAQIPrediction().getPm10()))]),
                background(view.findViewById(R.id.txt_pm10_value_to)));
        // legend
        assertEquals(1, ((ListView) view.findViewById(R.id.list_grade)).getAdapter().getCount());

        // AQI first; then the selector's PM2.5 and its right arrow up to SO2 redraw the charts and the range list
        String[] keys = {"AQI", "PM25", "PM10", "NO2", "CO", "O3", "SO2"};
        // At k = 0 the AQI shown on open is checked; k = 1 taps the PM2.5 title, and each later
        // step taps the right arrow, so the keys must follow the selector's order.
        for (int k = 0; k < keys.length; k++) {
            if (k == 1) {
                view.findViewById(R.id.txt_pm25_title2).performClick();
            } else if (k > 1) {
                view.findViewById(R.id.right_img).performClick();
            }
            // Lets the charts and the range list redraw before they are read.
            TestEnv.idleFor(50);
            int[] history = chart(view.findViewById(R.id.container_ago));
            XAirQuality[] expected = near.getHistoryAirQualities();
            assertEquals(24, history.length);
            // The history chart always holds 24 values, and only the first expected.length of them
            // are compared; the key is used as the failure message.
            for (int i = 0; i < expected.length; i++) {
                assertEquals(keys[k], expected[i].getPollutantValue(keys[k]), history[i]);
            }
            assertEquals(6, chart(view.findViewById(R.id.container_feature)).length);
            ListView range = (ListView) view.findViewById(R.id.list_feature);
            assertEquals(8, range.getAdapter().getCount());
            View row = range.getAdapter().getView(0, null, range);
            XAirQualityRangePredictionHashMap first = new XAirQualityRangePredictionHashMap(
                    near.getAirQualityPrediction().getAirQualityRangePredictions()[0]);
            // The first range prediction's maximum for the current key is expected as the row's
            // highest value, or "--" when it is zero or below.
            int max = Integer.parseInt(first.getPollutantHashMap().get(keys[k]).getMaxValue());
            assertEquals(keys[k], max <= 0 ? "--" : String.valueOf(max),
                    ((TextView) row.findViewById(R.id.txt_highest)).getText().toString());
        }
        // After the last step, to SO2, the right arrow is hidden, title7 is visible and title1 is
        // gone.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.right_img).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.txt_pm25_title7).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.txt_pm25_title1).getVisibility());
        assertTrue(view.findViewById(R.id.txt_pm25_title).getVisibility() == View.VISIBLE);
    }
}
