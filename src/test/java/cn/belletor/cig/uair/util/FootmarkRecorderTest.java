package cn.belletor.cig.uair.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.belletor.cig.uair.TestEnv;
import cn.belletor.cig.uair.app.AppSettings;
import cn.belletor.cig.uair.controller.FootmarkService;
import cn.belletor.cig.uair.entity.FootmarkEntity;
import cn.belletor.cig.uair.entity.FootmarkEntity.FootmarkType;
import cn.belletor.cig.uair.entity.XWeatherEntity;

/**
 * Footmarks as UAirService records them: FootmarkRecorder takes a fix from the location client every
 * 5 minutes, folds it into FootmarkState (a stay while the fixes stay within 200 m of where it began, a trip
 * once they move away at a believable speed) and stores the footmark, then fetches the weather of the place
 * (replacement server) and adds its PM2.5 (the dose inhaled on a trip).
 */
@RunWith(RobolectricTestRunner.class)
public class FootmarkRecorderTest {

    // Beijing; one metre northwards is 1 / 111319.49 degree of latitude on the app's sphere
    private static final double LAT = 39.9042;
    private static final double LNG = 116.4074;
    private static final double METRE = 1 / 111319.49;

    private int weatherUpdates;

    @Before
    public void setUp() throws Exception {
        TestEnv.server();
        // the recorder and its location client are process singletons bound to the Application that made
        // them; Robolectric gives each test a new one, so forget what an earlier test may have made
        for (Class<?> singleton : new Class<?>[] {FootmarkRecorder.class, LocationHelper.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    private void fixAt(double lat, double lng, boolean first) {
        // the place's weather comes back once for the first fix; after that its cached copy comes at once and
        // the fresh one a moment later
        final int expected = weatherUpdates + (first ? 1 : 2);
        TestEnv.setLocation(lat, lng);
        if (!first) {
            // the location client's next scan, 5 minutes on
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        }
        TestEnv.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return weatherUpdates >= expected;
            }
        }, 10000);
    }

    private static FootmarkEntity find(ArrayList<FootmarkEntity> rows, FootmarkType type, String startLat) {
        for (FootmarkEntity row : rows) {
            if (row.footmarkType == type && row.startLatitude.equals(startLat)) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void staysAndTripWithInhaledDose() throws Exception {
        FootmarkRecorder recorder = FootmarkRecorder.getInstance();
        recorder.setListener(new FootmarkRecorder.RecorderListener() {
            public void onRecorderStateChanged(boolean isRecording) {
            }

            public void onWeatherXDataUpdateAfterLoc(XWeatherEntity weatherEntity) {
                weatherUpdates++;
            }

            public void onLocationSuccess() {
            }

            public void onDbDataUpdateAfterLoc() {
            }
        });
        TestEnv.setLocation(LAT, LNG);
        recorder.startRecorder();
        fixAt(LAT, LNG, true);
        double stayLat = LAT + 50 * METRE;
        fixAt(stayLat, LNG, false);
        // 205 m from where the stay began: a trip if it took longer than 205 m / 30 m/s. FootmarkState reads
        // the wall clock (Calendar), which no looper idling moves, so this one wait is real.
        Thread.sleep(7000);
        double tripLat = LAT + 205 * METRE;
        fixAt(tripLat, LNG, false);
        fixAt(tripLat + 30 * METRE, LNG, false);

        int pm25 = Integer.parseInt(recorder.getWeatherEntity().getAirQuality().getPm25());
        ArrayList<FootmarkEntity> rows = new FootmarkService().getFootmarksByDay(DateUtils.formatNow("yyyy-MM-dd"));
        assertEquals(3, rows.size());
        // the stay: from the first fix to the second (50 m on), with the place's PM2.5 and no dose
        FootmarkEntity stay = find(rows, FootmarkType.STAY, String.valueOf(LAT));
        assertNotNull(stay);
        assertEquals(String.valueOf(stayLat), stay.endLatitude);
        assertEquals(0, stay.inhalePM25, 0);
        int stayPm25 = Integer.parseInt(stay.PM25);
        assertTrue(stayPm25 > 0);
        // the trip: from the stay's last fix to the fix 205 m away; dose = minutes x 0.1 x PM2.5 (flat after
        // a stay), 65 % of it reaching the lungs, counted once although the PM2.5 came twice for that fix
        FootmarkEntity trip = find(rows, FootmarkType.IN_THE_WAY, String.valueOf(stayLat));
        assertNotNull(trip);
        assertEquals(stay.getEndTime(), trip.getStartTime());
        assertEquals(String.valueOf(tripLat), trip.endLatitude);
        double dose = (trip.getEndTime() - trip.getStartTime()) / 60000.0 * 0.1 * stayPm25;
        assertEquals(dose, trip.inhalePM25, 1e-6);
        assertEquals(dose * 0.65, trip.lungPM25, 1e-6);
        assertEquals(1, trip.getPm25InhaleList().size());
        assertEquals(trip.getEndTime() - trip.getStartTime(), trip.getPm25InhaleList().get(0).getTime());
        // a new stay where the trip ended, with the place's PM2.5 now
        FootmarkEntity arrived = find(rows, FootmarkType.STAY, String.valueOf(tripLat));
        assertNotNull(arrived);
        assertEquals(trip.getEndTime(), arrived.getStartTime());
        assertEquals(String.valueOf(pm25), arrived.PM25);
    }

    @Test
    public void fixesWithinTheRadiusOrTooFastStayAStay() {
        FootmarkState state = new FootmarkState();
        state.onLocationChanged(LNG, LAT, "家");
        state.onLocationChanged(LNG, LAT + 120 * METRE, "家");
        double lastLat = LAT + 190 * METRE;
        state.onLocationChanged(LNG, lastLat, "家");
        FootmarkEntity stay = state.getFootmarkEntity();
        assertEquals(FootmarkType.STAY, stay.footmarkType);
        assertEquals(String.valueOf(LAT), stay.startLatitude);
        assertEquals(String.valueOf(lastLat), stay.endLatitude);
        // PM2.5 counts only for the latest fix; a stay keeps the reading and inhales nothing
        state.onPm25Changed(String.valueOf(lastLat), String.valueOf(LNG), 60);
        state.onPm25Changed(String.valueOf(LAT), String.valueOf(LNG), 300);
        assertEquals("60", stay.PM25);
        assertEquals(0, stay.inhalePM25, 0);
        // 1000 km within a moment is no trip: a stay begins again at the last believable fix
        state.onLocationChanged(121.4737, 31.2304, "上海");
        FootmarkEntity after = state.getFootmarkEntity();
        assertEquals(FootmarkType.STAY, after.footmarkType);
        assertEquals(String.valueOf(lastLat), after.startLatitude);
        assertNull(after.PM25);
    }

    @Test
    public void tripStraightFromTheFirstFixInhalesFromThatFix() throws Exception {
        FootmarkState state = new FootmarkState();
        state.onLocationChanged(LNG, LAT, "家");
        // 205 m on, slower than 30 m/s, with no PM2.5 yet for the first fix: a trip from it
        Thread.sleep(7000);
        double tripLat = LAT + 205 * METRE;
        state.onLocationChanged(LNG, tripLat, "家");
        state.onPm25Changed(String.valueOf(tripLat), String.valueOf(LNG), 60);
        FootmarkEntity trip = state.getFootmarkEntity();
        assertEquals(FootmarkType.IN_THE_WAY, trip.footmarkType);
        assertEquals(String.valueOf(LAT), trip.startLatitude);
        double dose = (trip.getEndTime() - trip.getStartTime()) / 60000.0 * 0.1 * 60;
        assertEquals(dose, trip.inhalePM25, 1e-6);
        assertEquals(dose * 0.65, trip.lungPM25, 1e-6);
    }

    @Test
    public void locationOnRecordsOnlyWhileFootmarksAreOn() {
        FootmarkRecorder recorder = FootmarkRecorder.getInstance();
        AppSettings.putBoolean("is_footmark", false);
        AppSettings.setLocation(false);
        AppSettings.setLocation(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(recorder.isRecording());
        AppSettings.putBoolean("is_footmark", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(recorder.isRecording());
    }
}
