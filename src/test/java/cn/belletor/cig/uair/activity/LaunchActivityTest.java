package cn.belletor.cig.uair.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import cn.belletor.cig.uair.TestEnv;
import cn.belletor.cig.uair.app.AppSettings;
import cn.belletor.cig.uair.controller.LoginLogRepository;
import cn.belletor.cig.uair.controller.SplashImageLoader;
import cn.belletor.cig.uair.entity.XLoginLog;
import cn.belletor.cig.uair.service.UAirService;

import net.iaf.framework.request.AsyncRequest;

/** The splash screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchActivityTest {

    /** How long to wait for the app's background work (a busy machine is slow; a met condition returns at once). */
    public static final long TIMEOUT = 20000;

    /** 海淀 in the server's data; its nearest area is 101010200. */
    static final double HAIDIAN_LAT = 39.9593, HAIDIAN_LNG = 116.2985;

    /** Starts the splash and lets its delay pass until it opens the next screen. */
    static Activity launchAndWait() {
        TestEnv.forgetOpened();
        final Activity splash = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        TestEnv.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return shadowOf(splash).peekNextStartedActivity() != null;
        }, TIMEOUT);
        return splash;
    }

    @Before
    public void setUp() {
        TestEnv.newProcess();
    }

    @Test
    public void splashStartsTheServiceLogsInFetchesThePictureAndLocates() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestEnv.setLocation(HAIDIAN_LAT, HAIDIAN_LNG);
        // guided, but no city picked yet: the first city selection is still to come
        AppSettings.setGuided(true);
        AppSettings.setFirstSelect(true);
        int loginsBefore = loginCount();

        Activity splash = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        TestEnv.idleUntil(() -> !TextUtils.isEmpty(AppSettings.getCurrentAreaId()), TIMEOUT);
        assertEquals("101010200", AppSettings.getCurrentAreaId());
        assertEquals(String.valueOf(HAIDIAN_LAT), AppSettings.getCurrentLat());

        List<String> services = new ArrayList<String>();
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            services.add(i.getComponent().getClassName());
        }
        assertTrue(services.toString(), services.contains(UAirService.class.getName()));

        // today's solar-term picture, or (no term today) the next term's, fetched ahead in the screen's size
        String term = SplashImageLoader.getTodaySolarTerm();
        if (TextUtils.isEmpty(term)) {
            term = SplashImageLoader.getNextSolarTerm();
        }
        final File picture = new File(splash.getExternalCacheDir(), term + ".jpg");
        TestEnv.idleUntil(() -> picture.length() > 0, TIMEOUT);
        byte[] bytes = Files.readAllBytes(picture.toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(480, saved.getWidth());
        assertEquals(800, saved.getHeight());

        // the server stored the splash's login: its count went up by the splash's one and ours
        assertEquals(loginsBefore + 2, loginCount());
    }

    @Test
    public void afterTheDelayOpensGuideThenPickerThenMain() {
        // first run: the guide, and the splash goes away
        Activity splash = launchAndWait();
        assertEquals(GuidanceTutorialsActivity.class.getName(), next(splash));
        assertTrue(splash.isFinishing());

        // guided but no city: the picker, for a result; the main screen once a city is picked
        AppSettings.setGuided(true);
        splash = launchAndWait();
        Intent picker = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(SelectCityActivity.class.getName(), picker.getComponent().getClassName());
        assertFalse(splash.isFinishing());
        shadowOf(splash).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("areaid", "101010100"));
        assertEquals(MainActivity.class.getName(), next(splash));
        assertTrue(splash.isFinishing());

        // a city saved: straight to the main screen
        TestEnv.saveCities("北京");
        splash = launchAndWait();
        assertEquals(MainActivity.class.getName(), next(splash));
        assertTrue(splash.isFinishing());
    }

    /** The class of the screen this one opened last. */
    public static String next(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /** Sends a login log the way the splash does and reads the count of logins the server replies with. */
    private static int loginCount() {
        final XLoginLog[] reply = new XLoginLog[1];
        new LoginLogRepository().addLoginLog(new AsyncRequest.ResultCallback<XLoginLog>() {
            @Override
            public void onPostExecute(XLoginLog result) {
                reply[0] = result;
            }
        });
        TestEnv.idleUntil(() -> reply[0] != null, TIMEOUT);
        Matcher count = Pattern.compile("第(\\d+)次登录").matcher(reply[0].getMessage());
        assertTrue(reply[0].getMessage(), count.find());
        return Integer.parseInt(count.group(1));
    }
}
