/*
 * Passes AQI values that sit on each grade boundary through every AqiUtils mapper: level name,
 * colour, widget icon, level text and value text colour. Parallel arrays are indexed by grade,
 * with index 0 meaning no data. It then checks how the number itself is formatted from an int or a
 * string, including missing values and the 500 cap.
 */
package cn.belletor.cig.uair.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.belletor.cig.uair.R;

/**
 * The AQI grades (0-50 优, 51-100 良, 101-150 轻度, 151-200 中度, 201-300 重度, above 300 严重) as the home page,
 * the AQI tab, the favourites, the widgets and the notices show them: level text, colour, number.
 */
@RunWith(RobolectricTestRunner.class)
public class AqiUtilsTest {

    @Test
    public void gradesAtTheirBoundaries() {
        Context context = RuntimeEnvironment.getApplication();
        Resources res = context.getResources();
        // Each value is paired with the grade at the same index. For example, 150 maps to grade 3
        // and 151 to grade 4, while -1 maps to grade 0 (no data).
        int[] aqi = {-1, 0, 50, 51, 100, 101, 150, 151, 200, 201, 300, 301, 500};
        int[] grade = {0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6};
        String[] names = {"--", "优", "良", "轻度污染", "中度污染", "重度污染", "严重污染"};
        // These differ from names only at grade 0, where the level text says "暂无" instead of "--".
        String[] levelTexts = {"暂无", "优", "良", "轻度污染", "中度污染", "重度污染", "严重污染"};
        int[] colors = {R.color.grade_null, R.color.grade_one, R.color.grade_two, R.color.grade_three,
                R.color.grade_four, R.color.grade_five, R.color.grade_six};
        int[] widgetIcons = {R.drawable.widgeticon, R.drawable.widgeticon1, R.drawable.widgeticon2,
                R.drawable.widgeticon3, R.drawable.widgeticon4, R.drawable.widgeticon5, R.drawable.widgeticon6};
        // The views are reused on every pass, so each check reads what the latest apply call
        // wrote.
        View layout = new View(context);
        TextView levelText = new TextView(context);
        TextView valueText = new TextView(context);
        for (int i = 0; i < aqi.length; i++) {
            String at = "AQI " + aqi[i];
            assertEquals(at, names[grade[i]], AqiUtils.getAqiLevelName(aqi[i]));
            // Colours are compared as resolved values from Resources, not as resource ids.
            assertEquals(at, res.getColor(colors[grade[i]]), AqiUtils.getAqiColor(aqi[i]));
            assertEquals(at, widgetIcons[grade[i]], AqiUtils.getAqiWidgetIcon(aqi[i]));
            AqiUtils.applyAqiLevel(layout, levelText, String.valueOf(aqi[i]));
            assertEquals(at, levelTexts[grade[i]], levelText.getText().toString());
            // The value colour is checked only for non-negative AQI values, so -1 is skipped.
            if (aqi[i] >= 0) {
                AqiUtils.applyAqiTextColor(valueText, String.valueOf(aqi[i]));
                assertEquals(at, res.getColor(colors[grade[i]]), valueText.getCurrentTextColor());
            }
        }
        // the number as shown: 500 is the scale's top, missing values are "--"
        assertEquals("500+", valueText.getText().toString());
        // The loop ended on 500, which left "500+" in valueText; an empty string instead shows
        // "--".
        AqiUtils.applyAqiTextColor(valueText, "");
        assertEquals("--", valueText.getText().toString());
        AqiUtils.applyAqiLevel(layout, levelText, null);
        assertEquals("暂无", levelText.getText().toString());
        // Zero formats as "--" even though the grade table maps 0 to 优; 87 is kept as is and 500
        // is capped as "500+".
        assertEquals("--", AqiUtils.formatAqi(0));
        assertEquals("87", AqiUtils.formatAqi(87));
        assertEquals("500+", AqiUtils.formatAqi(500));
        assertEquals("--", AqiUtils.formatAqiString("-1"));
        assertEquals("--", AqiUtils.formatAqiString(null));
        assertEquals("500+", AqiUtils.formatAqiString("500"));
    }
}
