/*
 * Checks NetworkDao's rules for going to the network, through VersionRepository.checkVersion. With
 * no active network the request ends in NoNetworkException. With the Wi-Fi-only setting on a
 * mobile network it ends in NoWiFiNetworkException. On Wi-Fi, or on mobile with the setting off,
 * the server's version comes back. A separate test calls NetworkDao directly with a URL the server
 * answers with a 404 and expects a ServerException. Each check sets the shadow
 * ConnectivityManager's active network first, and tearDown turns the setting off again.
 */
package cn.belletor.cig.uair.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashMap;
import java.util.concurrent.Callable;

import net.iaf.framework.exception.IException;
import net.iaf.framework.exception.NoNetworkException;
import net.iaf.framework.exception.NoWiFiNetworkException;
import net.iaf.framework.exception.ServerException;
import net.iaf.framework.request.AsyncRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import cn.belletor.cig.uair.TestEnv;
import cn.belletor.cig.uair.app.AppSettings;
import cn.belletor.cig.uair.app.ServerConfig;
import cn.belletor.cig.uair.controller.VersionRepository;
import cn.belletor.cig.uair.entity.VersionUpdateEntity;

/** NetworkDao's rules, through the update check (VersionRepository) as UpdateHandler calls it. */
@RunWith(RobolectricTestRunner.class)
public class NetworkDaoTest {

    /**
     * Records whichever callback the request ends in. The fields are volatile so the waiting test
     * thread sees what the callback wrote.
     */
    static class Recorder extends AsyncRequest.ResultCallback<VersionUpdateEntity> {
        volatile VersionUpdateEntity result;
        volatile IException error;

        @Override
        public void onPostExecute(VersionUpdateEntity r) {
            result = r;
        }

        @Override
        public void onException(IException e) {
            error = e;
        }
    }

    private ConnectivityManager cm;

    @Before
    public void setUp() {
        TestEnv.server();
        cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @After
    public void tearDown() {
        // Turns the Wi-Fi-only setting off again, so a test that enabled it does not leave it on
        // for the next one.
        AppSettings.setWifi(false);
    }

    /**
     * Makes a connected network of the given ConnectivityManager type the active one.
     */
    private void network(int type) {
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Starts the update check and waits up to 5 s until either callback has run, then returns the
     * recorder for the caller to inspect.
     */
    private Recorder checkVersion() {
        final Recorder rec = new Recorder();
        new VersionRepository().checkVersion(rec);
        TestEnv.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rec.result != null || rec.error != null;
            }
        }, 5000);
        return rec;
    }

    @Test
    public void noNetworkAndWifiOnlyOnMobileStopTheRequest() {
        shadowOf(cm).setActiveNetworkInfo(null);
        Recorder rec = checkVersion();
        assertNull(rec.result);
        // Compares exact classes rather than using instanceof, so a subclass such as the Wi-Fi
        // exception would not pass for the plain no-network case.
        assertEquals(NoNetworkException.class, rec.error.getClass());

        AppSettings.setWifi(true);
        network(ConnectivityManager.TYPE_MOBILE);
        rec = checkVersion();
        assertNull(rec.result);
        assertEquals(NoWiFiNetworkException.class, rec.error.getClass());

        // Wi-Fi-only on Wi-Fi: the server's version comes back
        network(ConnectivityManager.TYPE_WIFI);
        rec = checkVersion();
        assertNull(rec.error);
        assertEquals("1.1", rec.result.getEntity().getVersion());

        // mobile data without the setting: fetched too
        AppSettings.setWifi(false);
        network(ConnectivityManager.TYPE_MOBILE);
        rec = checkVersion();
        assertEquals("1.1", rec.result.getEntity().getVersion());
    }

    @Test
    public void onlyStatus200IsAccepted() throws Exception {
        // Only the URL is overridden, pointing at a version path the server does not have, so its
        // answer carries a status other than 200.
        VersionUpdateEntity gone = new VersionUpdateEntity() {
            @Override
            public String getUrl() {
                return ServerConfig.aqServiceUrl + "/APPVersion/NoSuchVersion?";
            }
        };
        try {
            // fetch is called directly on this thread and throws, rather than reporting through a
            // callback.
            new NetworkDao<VersionUpdateEntity>(gone, false).fetch(new HashMap<String, String>(), true);
            fail("a 404 answer was accepted");
        } catch (ServerException e) {
            assertEquals(ServerException.class, e.getClass());
        }
    }
}
