/*
 * Exercises SelectCityActivity: search by Chinese name and by pinyin, picks from the search
 * drop-down and the city grid, and the auto-locate cell with location off, on, failing, and on the
 * first visit after the guide. assertResult checks each pick: the picker must finish with
 * RESULT_OK, an areaid extra and an is_already_selected flag. savedAreaIds and savedCities then
 * read CityAreaCache to prove each city is stored once and in order. Location settings are written
 * before open is called, and each test starts from TestEnv.newProcess in setUp.
 */
package cn.belletor.cig.uair.activity;

import static cn.belletor.cig.uair.activity.LaunchActivityTest.TIMEOUT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListAdapter;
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
import org.robolectric.shadows.ShadowToast;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.TestEnv;
import cn.belletor.cig.uair.app.AppSettings;
import cn.belletor.cig.uair.app.CityAreaCache;
import cn.belletor.cig.uair.entity.CityArea;

/** The city picker. */
@RunWith(RobolectricTestRunner.class)
public class SelectCityActivityTest {

    @Before
    public void setUp() {
        TestEnv.newProcess();
    }

    @Test
    public void searchFindsByNameAndPinyinAndAPickIsSavedOnce() {
        // Location is off so that this test covers only search and picking; the locate paths are
        // in the other two tests.
        AppSettings.setLocation(false);
        Activity picker = open();
        AutoCompleteTextView search = (AutoCompleteTextView) picker.findViewById(R.id.edit_city);
        search(search, "北京", "北京");
        // A partial pinyin query must still offer the matching city.
        search(search, "shangh", "上海");
        // Passing no expected names asserts that a blank query offers nothing.
        search(search, "  ");
        // Clearing the field and idling lets the drop-down settle before pick types its own query.
        search.setText("");
        TestEnv.idleFor(100);

        pick(search, "北京");
        // The flag is false because Beijing was not saved yet; 101010100 is the area id the result
        // must carry.
        assertResult(picker, false, "101010100");
        assertEquals(Arrays.asList("北京"), savedCities());

        // picking it again: already selected, saved once
        picker = open();
        // A second picker over the same saved list: the same city gives a toast, returns
        // is_already_selected true and leaves one entry in the cache.
        pick((AutoCompleteTextView) picker.findViewById(R.id.edit_city), "北京");
        assertEquals("北京已被收藏", ShadowToast.getTextOfLatestToast());
        assertResult(picker, true, "101010100");
        assertEquals(Arrays.asList("北京"), savedCities());
    }

    @Test
    public void autoLocateCellAddsTheLocatedCity() {
        // location switched off: the cell only explains; the grid still works
        AppSettings.setLocation(false);
        // Cell 0 of the grid is the auto-locate cell and cell 2 is Shanghai, as the text checks
        // below confirm.
        Activity picker = open();
        GridView grid = (GridView) picker.findViewById(R.id.grid_city_list);
        assertEquals("自动定位", ((TextView) grid.getChildAt(0).findViewById(R.id.txt_cityname)).getText().toString());
        grid.getChildAt(0).performClick();
        // With location off the cell only shows a toast and the picker stays open.
        assertEquals("您已关闭定位功能。如需添加，请修改您的设置!", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
        assertEquals("上海", ((TextView) grid.getChildAt(2).findViewById(R.id.txt_cityname)).getText().toString());
        grid.getChildAt(2).performClick();
        assertResult(picker, false, "101020100");

        // location on: the picker locates, the server names the area (WeatherByLocation), the cell adds it
        AppSettings.setLocation(true);
        // A Haidian position for the device, which the server turns into area 101010200.
        TestEnv.setLocation(LaunchActivityTest.HAIDIAN_LAT, LaunchActivityTest.HAIDIAN_LNG);
        picker = open();
        // Waits until the picker has stored the located area id, then idles the main looper a
        // little longer before the cell is tapped.
        TestEnv.idleUntil(() -> !TextUtils.isEmpty(AppSettings.getCurrentAreaId()), TIMEOUT);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((GridView) picker.findViewById(R.id.grid_city_list)).getChildAt(0).performClick();
        assertResult(picker, false, "101010200");
        // The located city is added after Shanghai, picked earlier, and index 1 is flagged as the
        // locate city.
        assertEquals(Arrays.asList("101020100", "101010200"), savedAreaIds());
        assertTrue(CityAreaCache.getInstance().getCityAreas().get(1).isLocateCity());

        // the first visit (right after the guide) adds the located city by itself
        CityAreaCache.getInstance().saveCityAreas(new ArrayList<CityArea>());
        // Together with the emptied cache above, clearing the location state and setting the
        // first-select flag reproduces a first visit, in which the picker adds the located city
        // and finishes with no tap at all.
        AppSettings.setLocationSelected(false);
        AppSettings.setCurrentLat("");
        AppSettings.setCurrentLng("");
        AppSettings.setCurrentAreaId("");
        AppSettings.setFirstSelect(true);
        final Activity first = open();
        // The picker finishes by itself, so the test waits on isFinishing instead of clicking.
        TestEnv.idleUntil(() -> first.isFinishing(), TIMEOUT);
        assertResult(first, false, "101010200");
        assertEquals(Arrays.asList("101010200"), savedAreaIds());
    }

    @Test
    public void aFailedRelocationStillLetsTheUserPickACity() {
        // location on but the device finds no position: both the first fix and the retry fail
        AppSettings.setLocation(true);
        // No TestEnv.setLocation call is made in this test, so the device has no position and both
        // locate attempts fail.
        Activity picker = open();
        TestEnv.idleFor(100);
        assertEquals("定位失败，请检查系统设置。", ShadowToast.getTextOfLatestToast());
        GridView grid = (GridView) picker.findViewById(R.id.grid_city_list);
        // Resetting the toast log means the next check can only pass if the retry from the cell
        // toasted again.
        ShadowToast.reset();
        grid.getChildAt(0).performClick();
        TestEnv.idleFor(100);
        assertEquals("定位失败，请检查系统设置。", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());

        assertEquals("上海", ((TextView) grid.getChildAt(2).findViewById(R.id.txt_cityname)).getText().toString());
        grid.getChildAt(2).performClick();
        // The failed locate leaves the grid usable: Shanghai is picked, saved as the only city and
        // returned.
        assertResult(picker, false, "101020100");
        assertEquals(Arrays.asList("101020100"), savedAreaIds());
    }

    private static Activity open() {
        return Robolectric.buildActivity(SelectCityActivity.class).setup().get();
    }

    /** Types the query and waits for the drop-down to offer these names. */
    private static void search(final AutoCompleteTextView field, String query, final String... expected) {
        field.setText(query);
        try {
            // The wait sits in try so that on a timeout the finally block still compares, and the
            // failure then reports the names actually offered.
            TestEnv.idleUntil(() -> Arrays.asList(expected).equals(offered(field)), TIMEOUT);
        } finally {
            // If the wait succeeded this assertion passes at once; it matters only when the wait
            // timed out.
            assertEquals(Arrays.asList(expected), offered(field));
        }
    }

    /** The names the drop-down offers; null before its first search (the adapter has no list yet). */
    private static List<String> offered(AutoCompleteTextView field) {
        ListAdapter results = field.getAdapter();
        List<String> names = new ArrayList<String>();
        try {
            // Before the first search getCount throws because the adapter has no list yet, and a
            // null adapter throws the same way.
            for (int i = 0; i < results.getCount(); i++) {
                names.add(String.valueOf(results.getItem(i)));
            }
        } catch (NullPointerException beforeFirstSearch) {
            // Null equals no expected list, so search keeps waiting until real results appear.
            return null;
        }
        return names;
    }

    /** Searches the name and taps its row in the drop-down. */
    private static void pick(AutoCompleteTextView field, String name) {
        // The drop-down must offer exactly this one name, so row 0 is the city to tap.
        search(field, name, name);
        // The row view is built straight from the adapter with the field's parent as its parent,
        // and clicking it runs the row's pick.
        View view = field.getAdapter().getView(0, null, (ViewGroup) field.getParent());
        assertEquals(name, ((TextView) view.findViewById(R.id.txt_city)).getText().toString());
        view.performClick();
    }

    private static void assertResult(Activity picker, boolean alreadySelected, String areaId) {
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // The default is the opposite of the expected value, so a missing extra fails the check
        // instead of passing by default.
        assertEquals(alreadySelected, result.getBooleanExtra("is_already_selected", !alreadySelected));
        assertEquals(areaId, result.getStringExtra("areaid"));
    }

    private static List<String> savedAreaIds() {
        List<String> ids = new ArrayList<String>();
        // The order of the cached cities is kept, which the list comparisons in the tests rely on.
        for (CityArea city : CityAreaCache.getInstance().getCityAreas()) {
            ids.add(city.getAreaid());
        }
        return ids;
    }

    private static List<String> savedCities() {
        List<String> names = new ArrayList<String>();
        for (CityArea city : CityAreaCache.getInstance().getCityAreas()) {
            names.add(city.getCityname());
        }
        return names;
    }
}
