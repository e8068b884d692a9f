/*
 * Runs real fetches through WeatherService and records how each one ends. Recorder catches
 * whichever callback fires and the thread it ran on, then sets done, which TestEnv.idleUntil polls
 * while the main looper runs. Each test starts a fetch, waits up to 5000 ms, and checks the
 * outcome and that it arrived on the main looper thread.
 */
package net.iaf.framework.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.util.concurrent.Callable;

import net.iaf.framework.exception.IException;
import net.iaf.framework.exception.JsonServerException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.belletor.cig.uair.TestEnv;
import cn.belletor.cig.uair.controller.WeatherService;
import cn.belletor.cig.uair.entity.SWA_WeatherEntity;

/** The request path of the framework replacement, through WeatherService (the spoken forecast's fetch). */
@RunWith(RobolectricTestRunner.class)
public class AsyncRequestTest {

    /**
     * One Recorder per request: exactly one of result, error or cancelled should end up set, and
     * the tests assert the other two stay empty.
     */
    static class Recorder<T> extends AsyncRequest.ResultCallback<T> {
        volatile T result;
        volatile IException error;
        volatile boolean cancelled;
        volatile boolean done;
        Thread thread;

        @Override
        public void onPostExecute(T r) {
            result = r;
            finish();
        }

        @Override
        public void onException(IException e) {
            error = e;
            finish();
        }

        @Override
        public void onCancelled() {
            cancelled = true;
            finish();
        }

        /**
         * The thread is written before the volatile done, so a reader that sees done true also
         * sees which thread delivered the callback.
         */
        private void finish() {
            thread = Thread.currentThread();
            done = true;
        }

        /**
         * Gives idleUntil its stop condition; if no callback ever fires, done stays false until
         * the 5000 ms bound runs out.
         */
        Callable<Boolean> isDone() {
            return new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return done;
                }
            };
        }
    }

    @Before
    public void setUp() {
        TestEnv.server();
    }

    @Test
    public void serverAnswerAndServerFailureReachTheMainLooper() {
        WeatherService service = new WeatherService();
        Recorder<SWA_WeatherEntity> ok = new Recorder<SWA_WeatherEntity>();
        Recorder<SWA_WeatherEntity> failed = new Recorder<SWA_WeatherEntity>();
        // Both fetches are in flight at once; each is waited for on its own below.
        service.fetchAqi(ok, "101010100");
        service.fetchAqi(failed, "000000000");
        TestEnv.idleUntil(ok.isDone(), 5000);
        TestEnv.idleUntil(failed.isDone(), 5000);

        assertSame(Looper.getMainLooper().getThread(), ok.thread);
        assertNull(ok.error);
        assertEquals("北京", ok.result.getAreaInfo().getAreaCN());
        // the answer was saved where the spoken forecast reads it
        assertEquals("北京", service.getWeather("101010100").getAreaInfo().getAreaCN());

        // unknown area: the server says IsSuccess false, the caller gets the framework's error
        assertSame(Looper.getMainLooper().getThread(), failed.thread);
        assertNull(failed.result);
        assertTrue(failed.error instanceof JsonServerException);
        // A failed fetch saves nothing, so the service has no weather for that area.
        assertNull(service.getWeather("000000000"));
    }

    @Test
    public void cancelledRequestGivesOnCancelledAndNoResult() {
        WeatherService service = new WeatherService();
        Recorder<SWA_WeatherEntity> rec = new Recorder<SWA_WeatherEntity>();
        service.fetchAqi(rec, "101010100");
        // Cancels by the task key "get_AQI" straight after the start, so onCancelled must come
        // instead of an answer or an error.
        service.cancelTask("get_AQI");
        TestEnv.idleUntil(rec.isDone(), 5000);

        assertTrue(rec.cancelled);
        assertNull(rec.result);
        assertNull(rec.error);
        assertSame(Looper.getMainLooper().getThread(), rec.thread);
    }
}
