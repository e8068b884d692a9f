/*
 * Tests the footmark detail screen by passing a FootmarkEntity in the "item" extra and reading
 * back the text views and the overlays the screen adds to its BaiduMap. The field helper reads
 * private fields by reflection: the map's overlay list, and a polyline's options and points. A
 * trip must show the dose panel and draw a start marker, an end marker and a line, then zoom out
 * until both ends fit. Stay and current footmarks must hide the panel, draw a single marker and
 * centre the map on it.
 */
package cn.belletor.cig.uair.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.TestEnv;
import cn.belletor.cig.uair.entity.FootmarkEntity;
import cn.belletor.cig.uair.entity.FootmarkEntity.FootmarkType;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

/**
 * One footmark on the map. The map is a stand-in that draws nothing: the test reads the markers
 * and the line the screen gives it.
 */
@RunWith(RobolectricTestRunner.class)
public class FootmarkDetailActivityTest {

    /**
     * Walks from the object's runtime class up through its superclasses and returns the first
     * field with this name. This finds fields declared in a parent, and a subclass's field hides a
     * parent's. It throws NoSuchFieldException only if no class in the chain declares the name.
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

    private static FootmarkEntity footmark(FootmarkType type, String startLat, String startLng, String endLat,
            String endLng) {
        FootmarkEntity f = new FootmarkEntity();
        f.setFootmarkType(type);
        f.setContent("家-公司");
        // Two separate clock reads, so end minus start is 1800000 ms (half an hour) or a few ms
        // more.
        f.setStartTime(System.currentTimeMillis() - 1800000);
        f.setEndTime(System.currentTimeMillis());
        f.setStartLatitude(startLat);
        f.setStartLongitude(startLng);
        f.setEndLatitude(endLat);
        f.setEndLongitude(endLng);
        f.setPM25("80");
        f.setInhalePM25("24.0");
        f.setPm25InhaleList("[{\"time\":1800000,\"pm25\":80}]");
        return f;
    }

    /**
     * setup() runs the activity through create, start and resume, so the map overlays and text are
     * in place on return.
     */
    private static Activity open(FootmarkEntity footmark) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FootmarkDetailActivity.class)
                .putExtra("item", footmark);
        return Robolectric.buildActivity(FootmarkDetailActivity.class, intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> overlays(BaiduMap map) throws Exception {
        // Copies the map's list, so the snapshot stays the same if the screen adds overlays later.
        return new ArrayList<Object>((List<Object>) field(map, "overlays"));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void tripWithStartEndLineAndDoseStayWithOneMarker() throws Exception {
        // The start point lies north-west of the end point (higher latitude, lower longitude). The
        // fit check below relies on this.
        FootmarkEntity trip = footmark(FootmarkType.IN_THE_WAY, "39.9593", "116.2981", "39.9042", "116.4074");
        Activity detail = open(trip);
        final MapView mapView = (MapView) detail.findViewById(R.id.view_mapview);
        final BaiduMap map = mapView.getMap();
        assertEquals(trip.typeName, text(detail, R.id.txt_comm_title));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_pm25Details).getVisibility());
        assertEquals("24.0", text(detail, R.id.text_inhale));
        assertEquals("预计PM2.5吸入量为24.0微克。", text(detail, R.id.text_pm25Details));
        assertEquals("家-公司", text(detail, R.id.text_content));
        List<Object> drawn = overlays(map);
        // Expected order: the start marker, then the end marker, then the line joining them.
        assertEquals(3, drawn.size());
        assertEquals(39.9593, ((Marker) drawn.get(0)).getPosition().latitude, 1e-9);
        assertEquals(39.9042, ((Marker) drawn.get(1)).getPosition().latitude, 1e-9);
        // The line's points come from the overlay's "options" field and then its "points" field.
        List<LatLng> line = (List<LatLng>) field(field(drawn.get(2), "options"), "points");
        assertEquals(116.2981, line.get(0).longitude, 1e-9);
        assertEquals(116.4074, line.get(1).longitude, 1e-9);
        // the map zooms out until both ends are on the screen
        TestEnv.idleUntil(() -> {
            // Each poll moves the main looper forward 200 ms so the camera can move. Because the
            // start point is north-west of the end, it is enough to check that the start is not
            // off the top or left edge and the end is not past the bottom or right edge.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Point a = map.getProjection().toScreenLocation(new LatLng(39.9593, 116.2981));
            Point b = map.getProjection().toScreenLocation(new LatLng(39.9042, 116.4074));
            return a.x >= 0 && a.y >= 0 && b.x <= mapView.getWidth() && b.y <= mapView.getHeight();
        }, 10000);
        // Shows that the fit came from zooming out, to a level below 16.
        assertTrue(map.getMapStatus().zoom < 16);

        // Both types use the same start and end point, so there is nothing to join with a line.
        for (FootmarkType type : new FootmarkType[] {FootmarkType.STAY, FootmarkType.CURRENT}) {
            detail = open(footmark(type, "39.9593", "116.2981", "39.9593", "116.2981"));
            assertEquals(View.GONE, detail.findViewById(R.id.layout_pm25Details).getVisibility());
            BaiduMap one = ((MapView) detail.findViewById(R.id.view_mapview)).getMap();
            drawn = overlays(one);
            assertEquals(1, drawn.size());
            assertEquals(39.9593, ((Marker) drawn.get(0)).getPosition().latitude, 1e-9);
            // The camera target must be the footmark's own point.
            assertEquals(39.9593, one.getMapStatus().target.latitude, 1e-9);
        }
    }
}
