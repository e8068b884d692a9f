package cn.belletor.cig.uair.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.Callable;

import net.iaf.framework.exception.IException;
import net.iaf.framework.exception.NoNetworkException;
import net.iaf.framework.request.AsyncRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import cn.belletor.cig.uair.TestEnv;
import cn.belletor.cig.uair.controller.WeatherAreaIdApi;
import cn.belletor.cig.uair.entity.XWeatherAreaIdResult;

/** CacheDao through WeatherAreaIdApi, the home page's and the AQI tab's weather by area. */
@RunWith(RobolectricTestRunner.class)
public class CacheDaoTest {

    private static final String BEIJING = "101010100";

    static class Recorder extends AsyncRequest.ResultCallback<XWeatherAreaIdResult> {
        volatile XWeatherAreaIdResult result;
        volatile IException error;

        @Override
        public void onPostExecute(XWeatherAreaIdResult r) {
            result = r;
        }

        @Override
        public void onException(IException e) {
            error = e;
        }
    }

    private final DatabaseHelper db = new DatabaseHelper();
    private ConnectivityManager cm;

    @Before
    public void setUp() {
        TestEnv.server();
        cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Calls the controller as the screens do; returns what it answered at once, the callback's outcome in rec. */
    private XWeatherAreaIdResult fetch(final Recorder rec) {
        XWeatherAreaIdResult now = new WeatherAreaIdApi().fetchWeatherAreaId(rec, BEIJING);
        TestEnv.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rec.result != null || rec.error != null;
            }
        }, 5000);
        return now;
    }

    private long createTime() {
        Cursor c = db.query("SELECT create_time FROM tb_cache");
        assertEquals(1, c.getCount());
        c.moveToFirst();
        long t = c.getLong(0);
        c.close();
        return t;
    }

    private void age(int minutes) throws Exception {
        db.execute("UPDATE tb_cache SET create_time=?", new Object[] { System.currentTimeMillis() - minutes * 60000L });
    }

    @Test
    public void freshEntryServedOfflineStaleEntryFetchedAgain() throws Exception {
        int cacheMinutes = new XWeatherAreaIdResult().getCacheTime();

        // missing: nothing to show at once, fetched and stored
        Recorder rec = new Recorder();
        assertNull(fetch(rec));
        assertEquals("北京", rec.result.getWeatherEntity().getAreaInfo().getAreaCN());
        createTime();

        // fresh (just inside the cache time), network gone: the cached weather still comes back
        age(cacheMinutes - 1);
        shadowOf(cm).setActiveNetworkInfo(null);
        rec = new Recorder();
        assertEquals("北京", fetch(rec).getWeatherEntity().getAreaInfo().getAreaCN());
        assertNull(rec.error);
        assertEquals("北京", rec.result.getWeatherEntity().getAreaInfo().getAreaCN());
        // weather is kept as long as the app's other weather replies: half an hour on, still fresh
        age(30);
        rec = new Recorder();
        fetch(rec);
        assertNull(rec.error);

        // stale, network gone: the screen gets the old entry at once, the request the framework's error
        age(cacheMinutes + 1);
        rec = new Recorder();
        assertEquals("北京", fetch(rec).getWeatherEntity().getAreaInfo().getAreaCN());
        assertTrue(rec.error instanceof NoNetworkException);

        // stale, network back: fetched again and stored with a new time
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        long before = System.currentTimeMillis();
        rec = new Recorder();
        fetch(rec);
        assertEquals("北京", rec.result.getWeatherEntity().getAreaInfo().getAreaCN());
        assertTrue(createTime() >= before);
    }
}
