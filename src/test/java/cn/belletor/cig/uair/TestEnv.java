package cn.belletor.cig.uair;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import cn.belletor.cig.uair.app.AppSettings;
import cn.belletor.cig.uair.app.CityAreaCache;
import cn.belletor.cig.uair.controller.CityAreaDao;
import cn.belletor.cig.uair.entity.CityArea;
import cn.belletor.cig.uair.server.ReplacementServer;
import cn.belletor.cig.uair.tts.TTSController;
import cn.belletor.cig.uair.util.AnimationController;
import cn.belletor.cig.uair.util.DownloadPool;
import cn.belletor.cig.uair.util.FootmarkRecorder;
import cn.belletor.cig.uair.util.LocationHelper;

/**
 * The host's part for tests: one replacement server per Robolectric sandbox, ServerConfig pointed at it
 * (before any class that copies its URLs loads), a location for the host, and a way to wait for the
 * app's background requests, whose callbacks are posted to the (paused) main looper.
 */
public final class TestEnv {

    private static ReplacementServer server;

    private TestEnv() {
    }

    /** Starts the server once per sandbox and points ServerConfig at it. */
    public static synchronized ReplacementServer server() {
        if (server == null) {
            try {
                server = ReplacementServer.start(0);
                server.pointServerConfig();
                ReplacementServer.trustServerCertificate();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** Gives the host a last known position, as a device's GPS would. */
    public static void setLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
    }

    /** Runs the main looper until the condition holds; fails after the timeout. */
    public static void idleUntil(Callable<Boolean> condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met within " + timeoutMillis + " ms");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper for a while, so that background requests come back. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each test is a new process on a new device: the app's singletons, which hold the previous test's
     * Application, its settings file and listeners on it (settings, saved cities, location client, footmark
     * recorder, animation switch, speech, downloads), start again; and the server is up.
     */
    public static void newProcess() {
        TestEnv.server();
        Object[][] singletons = {{AppSettings.class, "preferences"}, {CityAreaCache.class, "instance"},
            {LocationHelper.class, "instance"}, {FootmarkRecorder.class, "instance"},
            {AnimationController.class, "instance"}, {TTSController.class, "instance"},
            {DownloadPool.class, "instance"}, {DownloadPool.class, "callbackHandler"}};
        try {
            for (Object[] singleton : singletons) {
                Field field = ((Class<?>) singleton[0]).getDeclaredField((String) singleton[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Saves the named cities as the user's list. */
    public static void saveCities(String... names) {
        ArrayList<CityArea> cities = new ArrayList<CityArea>();
        for (String name : names) {
            cities.add(new CityAreaDao().findCityByName(name));
        }
        CityAreaCache.getInstance().saveCityAreas(cities);
    }

    /** Forgets what earlier screens opened. */
    public static void forgetOpened() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop it
        }
    }
}
