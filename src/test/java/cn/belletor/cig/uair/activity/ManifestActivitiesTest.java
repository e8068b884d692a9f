/*
 * Reads every activity declared in the app's manifest from the PackageManager and builds each one
 * in turn. Each intent carries the extras that screen's callers supply. Any failure during setup
 * or the 200 ms idle after it is recorded, not thrown, so one run reports every screen that fails.
 * The test ends by comparing that list with an empty list, so the failure message names each
 * failing class and its exception.
 */
package cn.belletor.cig.uair.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.belletor.cig.uair.TestEnv;
import cn.belletor.cig.uair.entity.FootmarkEntity;
import cn.belletor.cig.uair.entity.ImageUrl;
import cn.belletor.cig.uair.entity.PlugInInfo;

/** Every screen the manifest declares opens on the host, with a city saved (and the extras its callers give). */
@RunWith(RobolectricTestRunner.class)
public class ManifestActivitiesTest {

    @Test
    public void everyDeclaredActivityOpens() throws Exception {
        TestEnv.newProcess();
        TestEnv.saveCities("北京");
        Application app = RuntimeEnvironment.getApplication();
        ActivityInfo[] declared = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // Fails if the activity list did not load from the manifest, so an empty loop cannot pass.
        assertTrue(declared.length > 20);
        List<String> failed = new ArrayList<String>();
        for (ActivityInfo activity : declared) {
            // This line sits outside the try: a declared name that is not an Activity subclass
            // fails the whole test at once.
            Class<? extends Activity> type = Class.forName(activity.name).asSubclass(Activity.class);
            try {
                Robolectric.buildActivity(type, asCallersOpenIt(new Intent(app, type))).setup();
                // Idles inside the try, so a crash from work the screen posted after setup is
                // charged to that screen.
                TestEnv.idleFor(200);
            } catch (Throwable e) {
                // Catches Throwable, so errors as well as exceptions are recorded.
                failed.add(activity.name + ": " + e);
            }
        }
        assertEquals(new ArrayList<String>(), failed);
    }

    /** The extras the app's own callers always put on these screens' intents. */
    private static Intent asCallersOpenIt(Intent intent) {
        // Matches on the class name. A screen not listed below gets the plain intent with no
        // extras.
        String name = intent.getComponent().getClassName();
        if (name.equals(ProdectRecommendActivity.class.getName())) {
            intent.putExtra("feedback_type", "9"); // FeedbackActivity: 产品建议
        } else if (name.equals(FootmarkDetailActivity.class.getName())) {
            FootmarkEntity stay = new FootmarkEntity(); // TimelineFragment: a footmark
            stay.setFootmarkType(FootmarkEntity.FootmarkType.STAY);
            // A stay footmark needs only a start point and a PM25 value. It uses the Haidian
            // coordinates that the splash test also uses.
            stay.startLatitude = String.valueOf(LaunchActivityTest.HAIDIAN_LAT);
            stay.startLongitude = String.valueOf(LaunchActivityTest.HAIDIAN_LNG);
            stay.PM25 = "85";
            intent.putExtra("item", stay);
        } else if (name.equals(PluginDetailActivity.class.getName())) {
            // The plugin is parsed from JSON with the server's field names, so it is shaped the
            // way the list screen receives it.
            intent.putExtra("plugin", new Gson().fromJson("{\"PluginID\":\"1\",\"PluginName\":\"清新蓝\","
                    + "\"ApkPackageName\":\"cn.belletor.cig.uair.skin.blue\",\"LikeCount\":12}", PlugInInfo.class));
        } else if (name.equals(PluginPicActivity.class.getName())) {
            ArrayList<ImageUrl> pictures = new ArrayList<ImageUrl>(); // PluginDetailActivity: the default skin's
            for (String picture : new String[] {"one", "two", "three"}) {
                ImageUrl url = new ImageUrl();
                url.setImgUrl(picture);
                pictures.add(url);
            }
            // Three picture URLs, opened at index 0.
            intent.putExtra("index", 0).putExtra("pics", pictures);
        }
        return intent;
    }
}
