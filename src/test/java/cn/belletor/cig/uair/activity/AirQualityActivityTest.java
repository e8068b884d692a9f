package cn.belletor.cig.uair.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.TestEnv;
import cn.belletor.cig.uair.entity.AQIEntity;

/** Job B13: a city's air quality. */
@RunWith(RobolectricTestRunner.class)
public class AirQualityActivityTest {

    @Before
    public void setUp() {
        LaunchActivityTest.newProcess();
    }

    @Test
    public void explore() {
        AQIEntity e = new AQIEntity();
        e.setAreaId("101010100");
        e.setAddress("北京");
        e.setAvgValue(106);
        e.setPM25(80);
        e.setPM10(110);
        e.setNO2(52);
        e.setCO(1);
        e.setO3(26);
        e.setSO2(11);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AirQualityActivity.class).putExtra("aqi_entity", e);
        Activity a = Robolectric.buildActivity(AirQualityActivity.class, i).setup().get();
        TestEnv.idleFor(1500);
        StringBuilder b = new StringBuilder();
        collect(a.getWindow().getDecorView(), b);
        System.out.println("EXPLORE " + b);
        a.findViewById(R.id.txt_pm25_title2).performClick();
        TestEnv.idleFor(500);
        b = new StringBuilder();
        collect(a.findViewById(R.id.list_feature), b);
        System.out.println("EXPLORE pm25 " + b);
        a.findViewById(R.id.right_img).performClick();
        a.findViewById(R.id.right_img).performClick();
        a.findViewById(R.id.right_img).performClick();
        TestEnv.idleFor(500);
        b = new StringBuilder();
        collect(a.getWindow().getDecorView(), b);
        System.out.println("EXPLORE right " + b);
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('|');
        } else if (view.getId() != View.NO_ID && !(view instanceof ViewGroup)) {
            texts.append('[').append(view.getResources().getResourceEntryName(view.getId())).append(']');
        } else if (!(view instanceof ViewGroup) || view.getClass().getName().contains("Chart")) {
            texts.append('<').append(view.getClass().getSimpleName()).append('>');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
