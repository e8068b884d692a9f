package cn.belletor.cig.uair.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.app.AppSettings;

/**
 * The home page's fish (FishLayout): it turns to the angle of the AQI on its circle (128 degrees at 0, 155 at
 * 50, 188 at 100, 224 at 150, 258 at 200, 318 at 300, 438 at 500, straight lines between), hides without an
 * AQI, and follows the animation setting: moving there slowly with animations on, standing there at once
 * with them off.
 */
@RunWith(RobolectricTestRunner.class)
public class FishLayoutTest {

    @Test
    public void fishTurnsToTheAqisAngle() {
        AppSettings.setOpenAnim(true);
        Context context = RuntimeEnvironment.getApplication();
        FishLayout layout = new FishLayout(context);
        View fish = layout.findViewById(R.id.fish_image);
        int radius = context.getResources().getDimensionPixelSize(R.dimen.fish_move_radius);
        int[][] aqiAngle = {{1, 128}, {50, 155}, {75, 171}, {100, 188}, {150, 224}, {200, 258}, {300, 318},
                {400, 378}, {500, 438}};
        for (int[] pair : aqiAngle) {
            layout.setAqi(pair[0]);
            assertEquals("AQI " + pair[0], View.VISIBLE, fish.getVisibility());
            assertEquals("AQI " + pair[0], pair[1], fish.getRotation(), 0);
        }
        layout.setAqi(0);
        assertEquals(View.INVISIBLE, fish.getVisibility());

        // on its way with animations on; switched off, it stands at the end of the way at once
        layout.setAqi(150);
        assertEquals(0, fish.getTranslationX(), 0);
        AppSettings.setOpenAnim(false);
        shadowOf(Looper.getMainLooper()).idle();
        double radians = Math.toRadians(224);
        assertEquals(Math.cos(radians) * radius, fish.getTranslationX(), 0.01);
        assertEquals(Math.sin(radians) * radius, fish.getTranslationY(), 0.01);
        layout.setAqi(200);
        assertEquals(258, fish.getRotation(), 0);
        assertEquals(Math.cos(Math.toRadians(258)) * radius, fish.getTranslationX(), 0.01);
    }
}
