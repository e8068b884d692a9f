/*
 * Exercises the map tab of a running MainActivity under Robolectric by reading the map's private
 * overlay list and option objects through reflection, instead of looking at pixels on screen.
 * setUp reaches the AirMapFragment among the content frame's child fragments and keeps its view
 * and map. overlays, markerAt and icon dig out what the fragment handed the map. expectedIcon
 * renders the reference marker through the same layout and the fragment's own getViewBitmap, so
 * assertStations can compare bitmaps with sameAs. Each test first waits for the first overlays,
 * because the station lists it compares against come from API caches that are filled only by the
 * fragment's own requests.
 */
package cn.belletor.cig.uair.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.TestEnv;
import cn.belletor.cig.uair.activity.LaunchActivityTest;
import cn.belletor.cig.uair.activity.MainActivity;
import cn.belletor.cig.uair.controller.StationPollHisApi;
import cn.belletor.cig.uair.controller.StationPollutionApi;
import cn.belletor.cig.uair.controller.WeatherFavoriteRepository;
import cn.belletor.cig.uair.entity.XHeatMapHistoryEntity;
import cn.belletor.cig.uair.entity.XStationPollHisEntry;
import cn.belletor.cig.uair.entity.XStationPollution;
import cn.belletor.cig.uair.entity.XWeatherFavoriteEntity;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import net.iaf.framework.request.AsyncRequest;

/**
 * The map tab on the server's stations and heat map. The map is a stand-in that draws nothing:
 * the test reads the markers and ground overlays the fragment gives it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AirMapFragmentTest {

    /**
     * Marker backgrounds by grade, indexed by the grade that expectedIcon counts from its five
     * limits. That makes six entries: one per limit band plus one for values above the last limit.
     */
    private static final int[] LEVELS = {R.drawable.aqi_first_level, R.drawable.aqi_second_level,
            R.drawable.aqi_three_level, R.drawable.aqi_four_level, R.drawable.aqi_five_level, R.drawable.aqi_six_level};

    private AirMapFragment fragment;
    private View view;
    private MapView mapView;
    private BaiduMap map;

    @Before
    public void setUp() {
        // Resets the test environment before the city list is saved, so the map tab opens on the
        // one saved city, as the first assertion on the city label expects.
        TestEnv.newProcess();
        TestEnv.saveCities("北京");
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Switches the main screen to the map tab, then clicks its help layout, before the tab
        // fragment is looked up among the content frame's child fragments.
        main.findViewById(R.id.btn_thermodynamic).performClick();
        main.findViewById(R.id.layout_heat_map_help).performClick();
        Fragment frame = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // If no child fragment is an AirMapFragment, view stays null and the findViewById below
        // fails with a NullPointerException.
        for (Fragment tab : frame.getChildFragmentManager().getFragments()) {
            if (tab instanceof AirMapFragment) {
                fragment = (AirMapFragment) tab;
                view = tab.getView();
            }
        }
        mapView = (MapView) view.findViewById(R.id.air_mapview);
        map = mapView.getMap();
    }

    /**
     * Walks from the runtime class up through its superclasses, so a private field declared in a
     * parent class is found too. It throws NoSuchFieldException only when no class in the chain
     * declares the name.
     */
    private static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    @SuppressWarnings("unchecked")
    private List<Object> overlays() throws Exception {
        // Copies the map's list, so a later change the fragment makes to it does not disturb a
        // loop over the copy.
        return new ArrayList<Object>((List<Object>) field(map, "overlays"));
    }

    /** What the first overlay (the heat map's ground overlay) was given. */
    private Object ground(String name) throws Exception {
        // Takes the overlay at index 0, which is the ground overlay only while the heat map is
        // shown alone. The tests wait for exactly one non-marker overlay before calling this.
        return field(field(overlays().get(0), "options"), name);
    }

    /**
     * Matches coordinates with exact double equality against the parsed station strings. It finds
     * a marker only if the fragment built its position from the same strings without rounding.
     */
    private Marker markerAt(String lat, String lng) throws Exception {
        for (Object o : overlays()) {
            if (o instanceof Marker && ((Marker) o).getPosition().latitude == Double.parseDouble(lat)
                    && ((Marker) o).getPosition().longitude == Double.parseDouble(lng)) {
                return (Marker) o;
            }
        }
        throw new AssertionError("no marker at " + lat + "," + lng);
    }

    private static Bitmap icon(Marker marker) throws Exception {
        // Follows the marker's options to their icon and then to the icon's bitmap.
        return (Bitmap) field(field(field(marker, "options"), "icon"), "bitmap");
    }

    /** The compact station marker as it should look: the value on its grade's background. */
    private Bitmap expectedIcon(int value) {
        // Inflates the same item layout the fragment uses. A value of zero or below is shown as
        // "--" on the plain aqi_level background.
        View item = LayoutInflater.from(view.getContext()).inflate(R.layout.sitemap_item, null);
        TextView aqi = (TextView) item.findViewById(R.id.aqi);
        aqi.setText(value <= 0 ? "--" : String.valueOf(value));
        int[] limits = {50, 100, 150, 200, 300};
        int g = 0;
        // Counts the limits the value exceeds. For 120: it passes 50 and 100 but not 150, so g is
        // 2 and the background is aqi_three_level. Exactly 50 gives g 0. Anything above 300 gives
        // g 5, aqi_six_level.
        while (g < limits.length && value > limits[g]) {
            g++;
        }
        aqi.setBackgroundResource(value <= 0 ? R.drawable.aqi_level : LEVELS[g]);
        // Rendering through the fragment's own getViewBitmap makes the pixel comparison with
        // sameAs depend only on the text and background chosen.
        return AirMapFragment.getViewBitmap(item);
    }

    private void assertStations(List<XStationPollution> stations, String key) throws Exception {
        // The count check rules out extra or leftover markers that the per-station loop below
        // would not notice.
        assertEquals(stations.size(), overlays().size());
        for (XStationPollution s : stations) {
            assertTrue(key, icon(markerAt(s.getLat(), s.getLng())).sameAs(expectedIcon(s.getPollutantValue(key))));
        }
    }

    private void touch(int action, float x, float y) {
        // Down time and event time are the same instant, with meta state 0.
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        mapView.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Projects the position to screen pixels and sends a down and an up 3 pixels above it with no
     * move in between, so the map gets a tap rather than a drag.
     */
    private void tap(LatLng at) {
        Point p = map.getProjection().toScreenLocation(at);
        touch(MotionEvent.ACTION_DOWN, p.x, p.y - 3);
        touch(MotionEvent.ACTION_UP, p.x, p.y - 3);
    }

    private void drag(float dx, float dy) {
        // drag(150, 100) presses at (200, 300), moves through (275, 350) to (350, 400) and lifts
        // there.
        touch(MotionEvent.ACTION_DOWN, 200, 300);
        touch(MotionEvent.ACTION_MOVE, 200 + dx / 2, 300 + dy / 2);
        touch(MotionEvent.ACTION_MOVE, 200 + dx, 300 + dy);
        touch(MotionEvent.ACTION_UP, 200 + dx, 300 + dy);
    }

    private String text(int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Reads the station list cached for the area; it is filled only once the fragment's own
     * request has answered, so callers wait for markers first.
     */
    private static List<XStationPollution> stations(String areaId) {
        List<XStationPollution> list = new ArrayList<XStationPollution>();
        for (XStationPollution s : new StationPollutionApi().getCachedResult(areaId).getStationPollutionEntity()
                .getStationPollutions()) {
            list.add(s);
        }
        return list;
    }

    @Test
    public void stationMarkersSearchRecentrePollutantAndPlayback() throws Exception {
        TestEnv.idleUntil(() -> overlays().size() > 0, 10000);
        assertEquals("北京", text(R.id.station_current_city));
        List<XStationPollution> stations = stations("101010100");
        assertStations(stations, "AQI");

        // a tap opens a station's marker (name and level, bigger), a second tap closes it again
        // (the topmost one, as the stations overlap at the city's zoom)
        Marker top = (Marker) overlays().get(stations.size() - 1);
        Bitmap compact = icon(top);
        tap(top.getPosition());
        // After the tap, the same list index holds a marker at the same place with a larger icon,
        // and the count is unchanged. So the open marker replaces the compact one rather than
        // being added beside it.
        Marker open = (Marker) overlays().get(stations.size() - 1);
        assertEquals(top.getPosition(), open.getPosition());
        assertTrue(icon(open).getWidth() * icon(open).getHeight() > compact.getWidth() * compact.getHeight());
        assertEquals(stations.size(), overlays().size());
        tap(top.getPosition());
        assertTrue(icon((Marker) overlays().get(stations.size() - 1)).sameAs(compact));

        // city search: suggestions as typed; the keyboard's action key shows the typed city's stations
        view.findViewById(R.id.btn_station_search_city).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.station_search_city_layout).getVisibility());
        final AutoCompleteTextView search = (AutoCompleteTextView) view.findViewById(R.id.station_edit_city);
        search.setText("上海");
        TestEnv.idleUntil(() -> search.getAdapter().getCount() > 0, 10000);
        assertEquals("上海", ((TextView) search.getAdapter().getView(0, null, (ViewGroup) search.getParent())
                .findViewById(R.id.txt_city)).getText().toString());
        // Masks the view's IME options down to its action, as the keyboard's action key would
        // report it.
        search.onEditorAction(search.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        assertEquals("上海", text(R.id.station_current_city));
        assertEquals(View.GONE, view.findViewById(R.id.station_search_city_layout).getVisibility());
        // A first marker south of latitude 32 means the Shanghai stations have replaced Beijing's,
        // which lie near 39.9.
        TestEnv.idleUntil(() -> overlays().size() > 0 && ((Marker) overlays().get(0)).getPosition().latitude < 32, 10000);
        stations = stations("101020100");
        assertStations(stations, "AQI");

        // the city label brings a panned map back to the city
        LatLng centre = map.getMapStatus().target;
        drag(150, 100);
        assertNotEquals(centre.latitude, map.getMapStatus().target.latitude, 1e-6);
        view.findViewById(R.id.station_current_city).performClick();
        // Lets the recentring run before the target is compared, within 1e-9 of the centre
        // recorded before the drag.
        TestEnv.idleFor(100);
        assertEquals(centre.latitude, map.getMapStatus().target.latitude, 1e-9);
        assertEquals(centre.longitude, map.getMapStatus().target.longitude, 1e-9);

        // pollutant picker
        view.findViewById(R.id.btn_select_pollution).performClick();
        view.findViewById(R.id.btn_select_pollution_pm25).performClick();
        assertEquals("PM25", text(R.id.btn_select_pollution));
        assertEquals(View.GONE, view.findViewById(R.id.btn_select_pollution_list).getVisibility());
        assertStations(stations, "PM25");

        // 24 h playback: six frames a second apart, every 4th hour of the stations' history
        view.findViewById(R.id.station_btn_play).performClick();
        TestEnv.idleUntil(() -> ((ProgressBar) view.findViewById(R.id.station_progress_bar)).getProgress() > 0, 10000);
        ProgressBar progress = (ProgressBar) view.findViewById(R.id.station_progress_bar);
        XStationPollHisEntry[] history = new StationPollHisApi().getCachedResult("101020100").getStationPollHisEntity()
                .getStationPollHisEntries();
        for (int frame = 0; frame < 6; frame++) {
            // Frame 0 expects (int)(1/6 × 100) = 16, frame 1 expects 33, and frame 5 expects 100.
            assertEquals((int) ((frame + 1) / 6f * 100), progress.getProgress());
            for (XStationPollHisEntry h : history) {
                // Frames 0 to 5 show history hours 0, 4, 8, 12, 16 and 20.
                int value = h.getHistoryList()[frame * 4].getPollutantValue("PM25");
                assertTrue("frame " + frame, icon(markerAt(h.getLat(), h.getLng())).sameAs(expectedIcon(value)));
            }
            // Advances the main looper by one frame's second.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // After six frames, progress is back to 0 and the markers show the current PM25 values
        // again.
        assertEquals(0, progress.getProgress());
        assertStations(stations, "PM25");
    }

    @Test
    public void heatMapOverlayFollowsThePanCityGridWeatherLegendAndPlayback() throws Exception {
        TestEnv.idleUntil(() -> overlays().size() > 0, 10000);
        view.findViewById(R.id.radio_heat_map).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.layout_heat_map).getVisibility());
        assertEquals("北京", text(R.id.heat_txt_city_name));
        // Station markers are gone once the overlay list holds a single non-marker entry.
        TestEnv.idleUntil(() -> overlays().size() == 1 && !(overlays().get(0) instanceof Marker), 10000);
        // Keeps the first drawn bounds so the redraw after the pan can be compared with them.
        LatLngBounds drawn = (LatLngBounds) ground("bounds");

        // weather panel from the city's favourite-weather entry
        XWeatherFavoriteEntity weather = new WeatherFavoriteRepository().getFavorite("101010100")
                .getWeatherFavoriteEntity()[0];
        assertEquals(weather.getTemp(), text(R.id.heat_txt_temperature_current));
        assertEquals(weather.getDayTemp(), text(R.id.heat_txt_temperature_high));
        assertEquals(weather.getNightTemp(), text(R.id.heat_txt_temperature_low));
        assertEquals(weather.getHumidity(), text(R.id.heat_txt_humidity));

        // legend opens and closes
        view.findViewById(R.id.heat_btn_open).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.heat_layout_aqi_indicator).getVisibility());
        view.findViewById(R.id.heat_btn_close).performClick();
        assertEquals(View.GONE, view.findViewById(R.id.heat_layout_aqi_indicator).getVisibility());

        // after a pan the overlay is drawn again for the new view
        drag(-200, 0);
        // Advances 1.7 s on the main looper after the drag before waiting for the overlay drawn
        // for the new view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
        // Dragging left by 200 pixels brings land to the east into view, so the new northeast
        // corner must lie further east.
        TestEnv.idleUntil(() -> overlays().size() == 1 && ground("bounds") != null
                && ((LatLngBounds) ground("bounds")).northeast.longitude > drawn.northeast.longitude, 10000);

        // the city grid picks another city
        view.findViewById(R.id.btn_heat_map_select_city).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.heat_layout_select_city).getVisibility());
        GridView grid = (GridView) view.findViewById(R.id.heat_grid_city_list);
        // Builds the grid's cell at position 1 straight from its adapter and clicks it like a user
        // would.
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals("上海", ((TextView) cell.findViewById(R.id.txt_cityname)).getText().toString());
        cell.performClick();
        assertEquals(View.GONE, view.findViewById(R.id.heat_layout_select_city).getVisibility());
        assertEquals("上海", text(R.id.heat_txt_city_name));
        // Waits for the map centre to come within 0.5° of latitude 31.2 before the overlay for the
        // new city is expected.
        TestEnv.idleUntil(() -> Math.abs(map.getMapStatus().target.latitude - 31.2) < 0.5, 10000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
        TestEnv.idleUntil(() -> overlays().size() == 1 && ((LatLngBounds) ground("bounds")).southwest.latitude < 31.3, 10000);

        // 24 h playback: six frames, then back to the current heat map
        final ProgressBar progress = (ProgressBar) view.findViewById(R.id.heat_progress_bar);
        view.findViewById(R.id.heat_btn_play).performClick();
        TestEnv.idleUntil(() -> progress.getProgress() > 0, 10000);
        // While the heat map plays, the map's scroll gestures are off, read from the UiSettings'
        // private field.
        assertEquals(false, field(map.getUiSettings(), "scrollGestures"));
        Object frame = ground("image");
        // Progress for n = 1 to 5 runs 16, 33, 50, 66, 83, one second apart.
        for (int n = 1; n < 6; n++) {
            assertEquals((int) (n / 6f * 100), progress.getProgress());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // The ground overlay's image differs from the first frame's, so frames are really
        // replaced.
        assertNotEquals(frame, ground("image"));
        // The sixth second ends the playback: progress returns to 0 and scrolling is allowed
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, progress.getProgress());
        assertEquals(true, field(map.getUiSettings(), "scrollGestures"));
    }

    @Test
    public void failedHistoryRequestsAndAStoppedPlaybackLeaveTheMapAndSelectorUsable() throws Exception {
        TestEnv.idleUntil(() -> overlays().size() > 0, 10000);
        View selector = view.findViewById(R.id.btn_select_pollution);
        // The station and heat map history requests fail the same way; each call gets its own
        // button, expected toast and playing-flag field.
        playWithoutNetwork(R.id.station_btn_play, "获取历史监测站读数失败", "isStationPlaying");
        view.findViewById(R.id.radio_heat_map).performClick();
        TestEnv.idleUntil(() -> overlays().size() == 1 && !(overlays().get(0) instanceof Marker), 10000);
        playWithoutNetwork(R.id.heat_btn_play, "获取历史热力图数据失败", "isHeatMapPlaying");

        // a heat map playback stopped by a tab switch gives the map its gestures and the selector back
        view.findViewById(R.id.heat_btn_play).performClick();
        TestEnv.idleUntil(() -> ((ProgressBar) view.findViewById(R.id.heat_progress_bar)).getProgress() > 0, 10000);
        assertEquals(false, field(map.getUiSettings(), "scrollGestures"));
        // Switching to the station tab mid-playback must restore scrolling and leave the pollutant
        // selector clickable.
        view.findViewById(R.id.radio_station).performClick();
        assertEquals(true, field(map.getUiSettings(), "scrollGestures"));
        assertTrue(selector.isClickable());

        // the fragment goes while the station history is on its way: nothing comes back to it
        view.findViewById(R.id.station_btn_play).performClick();
        // Removes the fragment while the station history request is pending. After a second of
        // idling, no dialog may still be showing.
        fragment.getFragmentManager().beginTransaction().remove(fragment).commit();
        fragment.getFragmentManager().executePendingTransactions();
        TestEnv.idleFor(1000);
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
    }

    /** A history request without network: the dialog closes, playback stops, the selector is free, the user is told. */
    private void playWithoutNetwork(int button, String told, String playingFlag) throws Exception {
        // Keeps the current network info so it can be put back at the end, as the rest of the test
        // runs online.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        view.findViewById(button).performClick();
        // The selector becoming clickable again is the sign that failure handling has finished.
        TestEnv.idleUntil(() -> view.findViewById(R.id.btn_select_pollution).isClickable(), 10000);
        assertEquals(told, ShadowToast.getTextOfLatestToast());
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
        // Reads the fragment's private playing flag by reflection, so the check does not depend on
        // the UI alone.
        assertEquals(false, field(fragment, playingFlag));
        shadowOf(cm).setActiveNetworkInfo(online);
    }

    @Test
    public void heatMapHistoryWithNoDataOrNoHoursEndsThePlayback() throws Exception {
        TestEnv.idleUntil(() -> overlays().size() > 0, 10000);
        // a station playback stops on the heat map tab: its frames are not drawn over the heat map
        view.findViewById(R.id.station_btn_play).performClick();
        TestEnv.idleUntil(() -> ((ProgressBar) view.findViewById(R.id.station_progress_bar)).getProgress() > 0, 10000);
        view.findViewById(R.id.radio_heat_map).performClick();
        TestEnv.idleUntil(() -> overlays().size() == 1 && !(overlays().get(0) instanceof Marker), 10000);
        // Seven seconds covers more than six one-second frames. Only the heat map's single ground
        // overlay may be left, with no station frame drawn on top.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertTrue(overlays().size() == 1 && !(overlays().get(0) instanceof Marker));
        View selector = view.findViewById(R.id.btn_select_pollution);
        // Fetches the fragment's private handler for a heat map history answer, so the test can
        // feed it answers of its own.
        Method render = AirMapFragment.class.getDeclaredMethod("UpdateHeatMapHisView", XHeatMapHistoryEntity.class);
        render.setAccessible(true);
        // the history request's answer is replaced: first none at all, then a history of no hours
        for (XHeatMapHistoryEntity answer : new XHeatMapHistoryEntity[] {null, new XHeatMapHistoryEntity()}) {
            view.findViewById(R.id.heat_btn_play).performClick();
            assertEquals(false, selector.isClickable());
            ((AsyncRequest) field(fragment, "mHeatMapHisController")).cancel();
            render.invoke(fragment, answer);
            TestEnv.idleUntil(() -> selector.isClickable(), 10000);
            assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
            assertEquals(0, ((ProgressBar) view.findViewById(R.id.heat_progress_bar)).getProgress());
            assertEquals(true, field(map.getUiSettings(), "scrollGestures"));
            // The failure toast is checked only for a missing answer; the empty history just has
            // to end the playback.
            if (answer == null) {
                assertEquals("获取历史热力图数据失败", ShadowToast.getTextOfLatestToast());
            }
        }
    }
}
