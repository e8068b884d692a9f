/*
 * Checks the heat map grid for a view over Beijing and its hourly playback frames, both fetched
 * through Reply callbacks. cellsInsideTheView is shared by both tests. It checks each cell id's
 * length and position against the view and collects the ids, so frames can be compared by their
 * sets of cells. Both repositories must keep what they fetched, so needsRefresh turns false
 * afterwards.
 */
package cn.belletor.cig.uair.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.belletor.cig.uair.TestEnv;
import cn.belletor.cig.uair.controller.WeatherApisTest.Reply;
import cn.belletor.cig.uair.entity.XHeatMapEntity;
import cn.belletor.cig.uair.entity.XHeatMapGridItem;
import cn.belletor.cig.uair.entity.XHeatMapHistoryEntity;
import cn.belletor.cig.uair.entity.XHeatMapResult;
import cn.belletor.cig.uair.util.Boundary;
import cn.belletor.cig.uair.util.SpatialUtil;

/** The map's heat map: the grid for the view now, and the hourly frames of its playback. */
@RunWith(RobolectricTestRunner.class)
public class HeatMapTest {

    // the view over Beijing: north, south, east, west
    private static final String N = "40.2", S = "39.7", E = "116.7", W = "116.1";

    @Before
    public void setUp() {
        // Runs before every test, so each request below goes through what TestEnv.server() sets
        // up.
        TestEnv.server();
    }

    /** The cells' ids: each level-3 id (10 digits), inside the view, none twice. */
    private static Set<String> cellsInsideTheView(XHeatMapGridItem[] cells) {
        Set<String> ids = new HashSet<String>();
        for (XHeatMapGridItem cell : cells) {
            assertEquals(10, cell.getGridId().length());
            // bisectBounds turns a grid id back into its box. The check below is an overlap test,
            // not containment, so a cell straddling the view's edge still passes.
            Boundary b = SpatialUtil.bisectBounds(cell.getGridId());
            assertTrue(cell.getGridId(), b.minLat <= 40.2 && b.maxLat >= 39.7 && b.minLng <= 116.7 && b.maxLng >= 116.1);
            // Set.add returns false on a repeat, which fails the test for a duplicated cell.
            assertTrue(ids.add(cell.getGridId()));
        }
        return ids;
    }

    @Test
    public void gridCoversTheViewWithCellsInsideItOnlyNearStations() {
        HeatMapRepository repository = new HeatMapRepository();
        Reply<XHeatMapResult> reply = new Reply<XHeatMapResult>();
        repository.requestHeatMap(reply, N, S, E, W, "3");
        XHeatMapEntity grid = reply.await().getHeatMapEntity();
        // The grid is for the current hour, as WeatherApisTest.hour(0) formats it.
        assertEquals(WeatherApisTest.hour(0), grid.getPublishTime());
        Set<String> ids = cellsInsideTheView(grid.getHeatMapGridItems());
        Boundary all = grid.getBoundary();
        // The grid's overall boundary must enclose the whole view, the reverse of the per-cell
        // overlap check.
        assertTrue(all.minLat <= 39.7 && all.maxLat >= 40.2 && all.minLng <= 116.1 && all.maxLng >= 116.7);
        for (XHeatMapGridItem cell : grid.getHeatMapGridItems()) {
            assertTrue(cell.getPollutantValue("AQI") > 0);
        }
        // The cache, keyed by the same four edges and level 3, holds exactly the cells just
        // received, so no refresh is due yet.
        assertEquals(ids.size(), repository.getCachedResult(N, S, E, W, "3").getHeatMapEntity().getHeatMapGridItems().length);
        assertFalse(repository.needsRefresh(N, S, E, W, "3"));

        // a view with no station within 0.6 degrees: no cells
        reply = new Reply<XHeatMapResult>();
        repository.requestHeatMap(reply, "30.5", "30.0", "100.6", "100.0", "3");
        // An empty grid still counts as success, reported as the string true.
        assertEquals("true", reply.await().getIsSuccess());
        assertEquals(0, reply.result.getHeatMapEntity().getHeatMapGridItems().length);
    }

    @Test
    public void playbackHasOneFramePerHourOfTheRange() {
        // Three whole hours: three, two and one hour ago, with both ends included.
        String start = WeatherApisTest.hour(-3), end = WeatherApisTest.hour(-1);
        HeatMapHistoryRepository repository = new HeatMapHistoryRepository();
        Reply<XHeatMapHistoryEntity> reply = new Reply<XHeatMapHistoryEntity>();
        repository.requestHeatMapHistory(reply, N, S, E, W, start, end, "PM25", "3");
        List<XHeatMapEntity> frames = reply.await().getHeatMaps();

        assertEquals(3, frames.size());
        Set<String> first = null;
        for (int i = 0; i < 3; i++) {
            assertEquals(WeatherApisTest.hour(i - 3), frames.get(i).getPublishTime());
            Set<String> ids = cellsInsideTheView(frames.get(i).getHeatMapGridItems());
            // Every frame must cover the same cells as the one before it. On the first pass, first
            // is null, so the set is compared with itself.
            assertEquals(first == null ? ids : first, ids);
            first = ids;
            for (XHeatMapGridItem cell : frames.get(i).getHeatMapGridItems()) {
                assertTrue(cell.getPollutantValue("PM25") > 0);
            }
        }
        // Guards against all frames being empty, which the set equality alone would allow.
        assertFalse(first.isEmpty());
        // kept for the next playback of the same view
        assertEquals(3, repository.getCachedHistory(N, S, E, W, start, end, "PM25", "3").getHeatMaps().size());
        assertFalse(repository.needsRefresh(N, S, E, W, start, end, "PM25", "3"));
    }
}
