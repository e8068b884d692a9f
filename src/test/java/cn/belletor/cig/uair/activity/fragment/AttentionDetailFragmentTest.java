package cn.belletor.cig.uair.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.TestEnv;
import cn.belletor.cig.uair.activity.LaunchActivityTest;
import cn.belletor.cig.uair.activity.MainActivity;
import cn.belletor.cig.uair.controller.FootmarkCalendarDao;
import cn.belletor.cig.uair.entity.AQIEntity;
import cn.belletor.cig.uair.entity.FootmarkCalendarEntity;

/** Job B9: a city's page on the home screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttentionDetailFragmentTest {

    private FragmentActivity main;

    @Before
    public void setUp() {
        LaunchActivityTest.newProcess();
        LaunchActivityTest.saveCities("北京", "上海");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestEnv.idleFor(2000);
    }

    @Test
    public void explore() {
        View page = page("101010100").getView();
        Set<String> texts = new LinkedHashSet<String>();
        collect(page, texts);
        System.out.println("EXPLORE texts " + texts);
        FootmarkCalendarEntity today = new FootmarkCalendarDao().getTodayFootmark();
        System.out.println("EXPLORE cal " + today.weatherHenomenaId + " " + today.temperatureHigh + " " + today.temperatureLow
                + " " + today.aqi + " " + today.pm25 + " " + today.windDirection + " " + today.windLevel);
        page.findViewById(R.id.layout_AQI).performClick();
        Intent aq = shadowOf(main).getNextStartedActivity();
        AQIEntity e = (AQIEntity) aq.getSerializableExtra("aqi_entity");
        System.out.println("EXPLORE aqi " + aq.getComponent().getClassName() + " " + e.getAddress() + " " + e.getAvgValue()
                + " " + e.getPM25() + " " + e.getPM10() + " " + e.getNO2() + " " + e.getCO() + " " + e.getO3() + " " + e.getSO2()
                + " " + e.getLat() + " " + e.getLon() + " " + e.getAreaId());
        page.findViewById(R.id.text_earlyWarning).performClick();
        Intent w = shadowOf(main).getNextStartedActivity();
        System.out.println("EXPLORE warn " + w);
    }

    @Test
    public void explorePull() {
        main.finish();
        LaunchActivityTest.newProcess();
        cn.belletor.cig.uair.app.AppSettings.setLocation(true);
        cn.belletor.cig.uair.entity.CityArea here = new cn.belletor.cig.uair.controller.CityAreaDao().findCityByName("北京");
        here.setLocateCity(true);
        java.util.ArrayList<cn.belletor.cig.uair.entity.CityArea> list = new java.util.ArrayList<cn.belletor.cig.uair.entity.CityArea>();
        list.add(here);
        cn.belletor.cig.uair.app.CityAreaCache.getInstance().saveCityAreas(list);
        cn.belletor.cig.uair.app.AppSettings.setLocationSelected(true);
        cn.belletor.cig.uair.app.AppSettings.setCurrentLat("39.9042");
        cn.belletor.cig.uair.app.AppSettings.setCurrentLng("116.4074");
        cn.belletor.cig.uair.app.AppSettings.setCurrentAreaId("101010100");
        cn.belletor.cig.uair.app.AppSettings.setCurrentAddress("北京");
        TestEnv.setLocation(39.9593, 116.2985);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestEnv.idleFor(2000);
        View page = page("101010100").getView();
        System.out.println("EXPLORE temp " + ((TextView) page.findViewById(R.id.text_temperature)).getText());
        View rv = page.findViewById(R.id.main_refresh_view);
        System.out.println("EXPLORE rv " + rv.getWidth() + "x" + rv.getHeight());
        long t = android.os.SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, 100, 10, 0));
        rv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, 2, 100, 60, 0));
        rv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, 2, 100, 600, 0));
        rv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 30, 1, 100, 600, 0));
        TestEnv.idleFor(3000);
        System.out.println("EXPLORE after " + cn.belletor.cig.uair.app.AppSettings.getCurrentLat() + " "
                + cn.belletor.cig.uair.app.CityAreaCache.getInstance().getCityAreas().get(0).getAreaid() + " "
                + ((TextView) page.findViewById(R.id.text_temperature)).getText());
    }

    private Fragment page(String areaId) {
        Fragment frame = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        for (Fragment tab : frame.getChildFragmentManager().getFragments()) {
            if (tab instanceof AttentionFragment) {
                for (Fragment p : tab.getChildFragmentManager().getFragments()) {
                    if (p != null && areaId.equals(p.getArguments().getString("areaId"))) {
                        return p;
                    }
                }
            }
        }
        throw new AssertionError("no page " + areaId);
    }

    private static void collect(View view, Set<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
