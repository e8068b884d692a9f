/*
 * Drives the favourite-cities screen over cities saved through CityAreaCache and the replacement
 * server's weather. Tests save cities before open builds the activity, then read rows from the
 * laid-out list children. The saved helper compares those rows with the stored list, so screen and
 * storage are checked together. The tests cover the help overlay, adding through the city picker,
 * moving and deleting in edit mode, the long-press menu, and the results returned to the caller.
 * They also cover the reminder city on delete, a refresh error toast, an unknown area id, and a
 * pull-to-refresh that relocates the located city.
 */
package cn.belletor.cig.uair.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.TestEnv;
import cn.belletor.cig.uair.app.AppSettings;
import cn.belletor.cig.uair.app.CityAreaCache;
import cn.belletor.cig.uair.controller.CityAreaDao;
import cn.belletor.cig.uair.entity.CityArea;
import cn.belletor.cig.uair.entity.XWeatherEntity;
import cn.belletor.cig.uair.activity.fragment.AttentionFragmentTest;

/** The favourite cities. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteCityActivityTest {

    /**
     * The screen under test: open replaces it, and rows, names and saved read from it.
     */
    private Activity favourites;

    @Before
    public void setUp() {
        TestEnv.newProcess();
        // Location is off for every test; the pull-to-refresh test turns it back on.
        AppSettings.setLocation(false);
    }

    @Test
    public void listsWeatherEditsAddsAndReturnsTheTappedRow() {
        // 北京 is saved first, and the first row carries the home icon.
        TestEnv.saveCities("北京", "上海");
        open();
        // the help overlay, once
        View help = favourites.findViewById(R.id.layout_help);
        // The help overlay shows on the first open and a click hides it; a later open checks that
        // it stays hidden.
        assertEquals(View.VISIBLE, help.getVisibility());
        help.performClick();
        assertEquals(View.GONE, help.getVisibility());

        // Expected row values come from the server's weather for 北京's area id.
        XWeatherEntity beijing = AttentionFragmentTest.serverWeather("101010100");
        View row = rows().get(0);
        assertEquals("北京", text(row, R.id.txt_city_name));
        assertEquals(beijing.getMeteorology().getTemperature(), text(row, R.id.txt_temperature_current));
        assertEquals(beijing.getAirQuality().getAqi(), text(row, R.id.txt_aqi_number));
        assertEquals(beijing.getAirQuality().getPm25(), text(row, R.id.txt_pm25));
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_home_icon).getVisibility());

        // add through the city picker (广州 in its grid)
        favourites.findViewById(R.id.btn_add_city).performClick();
        // The add button starts the picker for a result. Its intent is used to build a picker by
        // hand, and the picker's result code and intent are fed back as onActivityResult would get
        // them.
        Intent pick = shadowOf(favourites).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(SelectCityActivity.class, pick).setup().get();
        ((GridView) picker.findViewById(R.id.grid_city_list)).getChildAt(3).performClick();
        shadowOf(favourites).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Time for the new city's weather request to come back.
        TestEnv.idleFor(1000);
        // The grid child at index three adds 广州 at the end.
        assertEquals(Arrays.asList("北京", "上海", "广州"), names());
        assertEquals(AttentionFragmentTest.serverWeather("101280101").getAirQuality().getAqi(),
                text(rows().get(2), R.id.txt_aqi_number));

        // edit mode: delete, move up; the home row has only delete
        favourites.findViewById(R.id.btn_edit).performClick();
        // In edit mode the first (home) row has no up button.
        assertEquals(View.GONE, rows().get(0).findViewById(R.id.btn_up).getVisibility());
        // Moving up swaps a row with the one above: 广州 goes from third to second, then to first.
        rows().get(2).findViewById(R.id.btn_up).performClick();
        assertEquals(Arrays.asList("北京", "广州", "上海"), saved());
        rows().get(1).findViewById(R.id.btn_up).performClick();
        assertEquals(Arrays.asList("广州", "北京", "上海"), saved());
        // Deleting the third row, 上海, leaves two cities.
        rows().get(2).findViewById(R.id.btn_delete).performClick();
        assertEquals(Arrays.asList("广州", "北京"), saved());
        // An edit has set the result to RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(favourites).getResultCode());
        // A second click leaves edit mode.
        favourites.findViewById(R.id.btn_edit).performClick();

        // long-press menu: the home row cannot be made home; 设为主页 returns to_home
        rows().get(0).performLongClick();
        // Row 0 is home, so its menu offers only deletion.
        assertEquals(Arrays.asList("删除该地点"), menu());
        rows().get(1).performLongClick();
        assertEquals(Arrays.asList("设为主页", "删除该地点"), menu());
        // Choosing 设为主页 on 北京 finishes the screen with the to-home flag set, moves 北京 to the top
        // of the stored list and makes it the reminder city.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        assertTrue(favourites.isFinishing());
        assertTrue(shadowOf(favourites).getResultIntent().getBooleanExtra(FavoriteCityActivity.KEY_TO_HOME, false));
        assertEquals(Arrays.asList("北京", "广州"), stored());
        assertEquals("北京", AppSettings.getRemindCity());

        // next time: no help; a row tap returns its position
        open();
        // The help overlay stays hidden on a later open.
        assertEquals(View.GONE, favourites.findViewById(R.id.layout_help).getVisibility());
        rows().get(1).performClick();
        assertTrue(favourites.isFinishing());
        // A plain tap finishes with the tapped row's position; -1 is only the default if the extra
        // were missing.
        assertEquals(1, shadowOf(favourites).getResultIntent().getIntExtra(FavoriteCityActivity.KEY_POSITION, -1));
    }

    @Test
    public void deletingKeepsOneCityAndMovesTheReminderToHome() {
        TestEnv.saveCities("北京", "上海");
        // 上海 is the reminder city, so deleting it asks for confirmation first.
        AppSettings.setRemindCity("上海");
        AppSettings.setRemindCityId("101020100");
        open();
        favourites.findViewById(R.id.btn_edit).performClick();
        rows().get(1).findViewById(R.id.btn_delete).performClick();
        // the reminder city asks first
        assertEquals(Arrays.asList("北京", "上海"), saved());
        // Confirming deletes 上海 and moves the reminder to 北京, the first remaining city, along with
        // its area id.
        ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_positive).performClick();
        assertEquals(Arrays.asList("北京"), saved());
        assertEquals("北京", AppSettings.getRemindCity());
        assertEquals("101010100", AppSettings.getRemindCityId());

        // The last city cannot be deleted: a toast explains and the list is unchanged.
        rows().get(0).findViewById(R.id.btn_delete).performClick();
        assertEquals("请至少保留一个关注城市", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("北京"), saved());
    }

    @Test
    public void aRefreshThatFailsSaysWhyInTheAppsWords() {
        TestEnv.saveCities("北京");
        // The Wi-Fi setting is on while the active network is a connected mobile one, so the
        // refresh started by opening must toast the app's Wi-Fi error string.
        AppSettings.setWifi(true);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        open();
        assertEquals(favourites.getString(R.string.err_wifi_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCityTheServerDoesNotKnowStillEndsTheRefresh() {
        // An area id the server does not know, saved after 北京.
        CityArea unknown = new CityArea();
        unknown.setAreaid("000000000");
        unknown.setCityname("无此地");
        ArrayList<CityArea> cities = new ArrayList<CityArea>();
        cities.add(new CityAreaDao().findCityByName("北京"));
        cities.add(unknown);
        CityAreaCache.getInstance().saveCityAreas(cities);
        open();
        // Passes once the list stops refreshing, bounded by LaunchActivityTest's timeout.
        TestEnv.idleUntil(() -> !((PullToRefreshListView) favourites.findViewById(R.id.list_favorite_city)).isRefreshing(),
                LaunchActivityTest.TIMEOUT); // the open's refresh has no timeout of its own
    }

    @Test
    public void pullToRefreshLocatesTheLocatedCity() {
        // 北京 is flagged as the located city and stored with the old position and area id, so a
        // refresh can replace it with the city at the new position.
        CityArea here = new CityAreaDao().findCityByName("北京");
        here.setLocateCity(true);
        ArrayList<CityArea> cities = new ArrayList<CityArea>();
        cities.add(here);
        cities.add(new CityAreaDao().findCityByName("上海"));
        CityAreaCache.getInstance().saveCityAreas(cities);
        AppSettings.setLocation(true);
        AppSettings.setLocationSelected(true);
        AppSettings.setCurrentLat("39.9042");
        AppSettings.setCurrentLng("116.4074");
        AppSettings.setCurrentAreaId("101010100");
        AppSettings.setCurrentAddress("北京");
        TestEnv.setLocation(39.9593, 116.2985); // now in 海淀
        open();
        assertEquals(AttentionFragmentTest.serverWeather("101010100").getMeteorology().getTemperature(),
                text(rows().get(0), R.id.txt_temperature_current));

        View list = favourites.findViewById(R.id.list_favorite_city);
        long t = SystemClock.uptimeMillis();
        // A drag from y 10 down to 400 (down, three moves, up), 10 ms apart, pulls the list to
        // start a refresh.
        float[] ys = {10, 60, 80, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            // Every event shares the gesture's down time with a later event time, as a real
            // gesture does.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], 100, ys[i], 0));
        }
        final String haidian = AttentionFragmentTest.serverWeather("101010200").getMeteorology().getTemperature();
        // After the refresh, row 0 shows 海淀's temperature, the first stored city has 海淀's area id,
        // and the stored latitude is the simulated one.
        TestEnv.idleUntil(() -> haidian.equals(text(rows().get(0), R.id.txt_temperature_current)), 5000);
        assertEquals("101010200", CityAreaCache.getInstance().getCityAreas().get(0).getAreaid());
        assertEquals("39.9593", AppSettings.getCurrentLat());
    }

    private void open() {
        favourites = Robolectric.buildActivity(FavoriteCityActivity.class).setup().get();
        // Lets the refresh started by opening come back.
        TestEnv.idleFor(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // past the double-tap guard
    }

    private List<View> rows() {
        TestEnv.idleFor(50); // the list lays out its rows again
        ListView list = ((PullToRefreshListView) favourites.findViewById(R.id.list_favorite_city)).getRefreshableView();
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only children with a city-name view count, which skips the pull-to-refresh list's
            // extra views.
            if (list.getChildAt(i).findViewById(R.id.txt_city_name) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    private List<String> names() {
        List<String> names = new ArrayList<String>();
        for (View row : rows()) {
            names.add(text(row, R.id.txt_city_name));
        }
        return names;
    }

    /** The stored list, checked against the rows on screen. */
    private List<String> saved() {
        // Fails when the rows on screen and the stored list disagree.
        assertEquals(stored(), names());
        return stored();
    }

    private static List<String> stored() {
        List<String> stored = new ArrayList<String>();
        for (CityArea city : CityAreaCache.getInstance().getCityAreas()) {
            stored.add(city.getCityname());
        }
        return stored;
    }

    private static List<String> menu() {
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            // Menu items are read as strings from the dialog's list adapter.
            items.add(String.valueOf(menu.getListView().getAdapter().getItem(i)));
        }
        return items;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
