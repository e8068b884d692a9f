package cn.belletor.cig.uair.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.TestEnv;

/** Job B11: the favourite cities. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteCityActivityTest {

    @Before
    public void setUp() {
        LaunchActivityTest.newProcess();
        LaunchActivityTest.saveCities("北京", "上海", "广州");
    }

    @Test
    public void explore() {
        Activity fav = Robolectric.buildActivity(FavoriteCityActivity.class).setup().get();
        System.out.println("EXPLORE help " + fav.findViewById(R.id.layout_help).getVisibility());
        TestEnv.idleFor(1500);
        dump(fav, "start");
        ListView lv = ((PullToRefreshListView) fav.findViewById(R.id.list_favorite_city)).getRefreshableView();
        View row = rows(lv).get(1);
        boolean lc = row.performLongClick();
        System.out.println("EXPLORE longclick " + lc + " dlg " + ShadowDialog.getLatestDialog() + " " + ShadowAlertDialog.getLatestAlertDialog());
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof AlertDialog) {
            AlertDialog a = (AlertDialog) d;
            for (int i = 0; i < a.getListView().getAdapter().getCount(); i++) {
                System.out.println("EXPLORE menu " + a.getListView().getAdapter().getItem(i));
            }
        }
        fav.findViewById(R.id.btn_edit).performClick();
        TestEnv.idleFor(300);
        dump(fav, "edit");
        rows(lv).get(2).findViewById(R.id.btn_up).performClick();
        TestEnv.idleFor(300);
        dump(fav, "up");
        rows(lv).get(0).findViewById(R.id.btn_delete).performClick();
        TestEnv.idleFor(300);
        dump(fav, "delete");
        System.out.println("EXPLORE toast " + ShadowToast.getTextOfLatestToast() + " result " + shadowOf(fav).getResultCode());
    }

    @Test
    public void explore2() {
        cn.belletor.cig.uair.app.AppSettings.setLocation(false);
        LaunchActivityTest.saveCities("北京", "上海");
        Activity fav = Robolectric.buildActivity(FavoriteCityActivity.class).setup().get();
        TestEnv.idleFor(1000);
        ListView lv = ((PullToRefreshListView) fav.findViewById(R.id.list_favorite_city)).getRefreshableView();
        fav.findViewById(R.id.btn_add_city).performClick();
        Intent pick = shadowOf(fav).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(SelectCityActivity.class, pick).setup().get();
        ((android.widget.GridView) picker.findViewById(R.id.grid_city_list)).getChildAt(3).performClick();
        shadowOf(fav).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestEnv.idleFor(1000);
        dump(fav, "added");
        View row = rows(lv).get(2);
        row.performLongClick();
        AlertDialog a = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(a.getListView()).performItemClick(0);
        TestEnv.idleFor(300);
        System.out.println("EXPLORE home " + fav.isFinishing() + " " + shadowOf(fav).getResultIntent().getExtras() + " "
            + cn.belletor.cig.uair.app.CityAreaCache.getInstance().getCityAreas().get(0).getCityname());
        fav = Robolectric.buildActivity(FavoriteCityActivity.class).setup().get();
        System.out.println("EXPLORE help " + fav.findViewById(R.id.layout_help).getVisibility());
        TestEnv.idleFor(1000);
        lv = ((PullToRefreshListView) fav.findViewById(R.id.list_favorite_city)).getRefreshableView();
        rows(lv).get(1).performClick();
        System.out.println("EXPLORE tap " + fav.isFinishing() + " " + shadowOf(fav).getResultIntent().getExtras());
    }

    @Test
    public void explorePull() {
        cn.belletor.cig.uair.app.AppSettings.setLocation(true);
        cn.belletor.cig.uair.entity.CityArea here = new cn.belletor.cig.uair.controller.CityAreaDao().findCityByName("北京");
        here.setLocateCity(true);
        java.util.ArrayList<cn.belletor.cig.uair.entity.CityArea> list = new java.util.ArrayList<cn.belletor.cig.uair.entity.CityArea>();
        list.add(here);
        list.add(new cn.belletor.cig.uair.controller.CityAreaDao().findCityByName("上海"));
        cn.belletor.cig.uair.app.CityAreaCache.getInstance().saveCityAreas(list);
        cn.belletor.cig.uair.app.AppSettings.setLocationSelected(true);
        cn.belletor.cig.uair.app.AppSettings.setCurrentLat("39.9042");
        cn.belletor.cig.uair.app.AppSettings.setCurrentLng("116.4074");
        cn.belletor.cig.uair.app.AppSettings.setCurrentAreaId("101010100");
        cn.belletor.cig.uair.app.AppSettings.setCurrentAddress("北京");
        TestEnv.setLocation(39.9593, 116.2985);
        Activity fav = Robolectric.buildActivity(FavoriteCityActivity.class).setup().get();
        TestEnv.idleFor(1000);
        dump(fav, "before");
        View rv = fav.findViewById(R.id.list_favorite_city);
        long t = android.os.SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, 100, 10, 0));
        PullToRefreshListView ptr = (PullToRefreshListView) rv;
        System.out.println("EXPLORE st0 " + ptr.getState() + ptr.isPullToRefreshEnabled() + ptr.getMode() + ptr.isRefreshing() + " " + ptr.getScrollY());
        rv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, 2, 100, 60, 0));
        System.out.println("EXPLORE st1 " + ptr.getState() + " " + ptr.getScrollY());
        rv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 15, 2, 100, 80, 0));
        rv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, 2, 100, 400, 0));
        System.out.println("EXPLORE st2 " + ptr.getState() + " " + ptr.getScrollY());
        System.out.println("EXPLORE st " + ptr.getState() + " " + rv.getHeight() + " " + ptr.getRefreshableView().getFirstVisiblePosition());
        rv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 30, 1, 100, 400, 0));
        System.out.println("EXPLORE st " + ptr.getState());
        TestEnv.idleFor(2000);
        System.out.println("EXPLORE st " + ptr.getState());
        dump(fav, "after");
        System.out.println("EXPLORE after " + cn.belletor.cig.uair.app.AppSettings.getCurrentLat() + " "
                + cn.belletor.cig.uair.app.CityAreaCache.getInstance().getCityAreas().get(0).getAreaid());
    }

    private static List<View> rows(ListView lv) {
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (lv.getChildAt(i).findViewById(R.id.txt_city_name) != null) {
                rows.add(lv.getChildAt(i));
            }
        }
        return rows;
    }

    private static void dump(Activity fav, String what) {
        ListView lv = ((PullToRefreshListView) fav.findViewById(R.id.list_favorite_city)).getRefreshableView();
        for (View r : rows(lv)) {
            StringBuilder b = new StringBuilder();
            collect(r, b);
            System.out.println("EXPLORE " + what + " row " + b);
        }
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('|');
        } else if (view.getId() != View.NO_ID && !(view instanceof ViewGroup)) {
            texts.append('[').append(view.getResources().getResourceEntryName(view.getId())).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
