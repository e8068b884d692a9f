/*
 * Exercises three server-backed services: the skin catalogue (list, per-skin detail and like),
 * per-device messages, and the version check. Each request hands a Reply to the service, and the
 * test takes the answer from await(). The skin test is order-dependent: it reads a like count,
 * likes the skin, then fetches the list again to see the count rise by one.
 */
package cn.belletor.cig.uair.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.belletor.cig.uair.TestEnv;
import cn.belletor.cig.uair.controller.WeatherApisTest.Reply;
import cn.belletor.cig.uair.entity.MsgResult;
import cn.belletor.cig.uair.entity.PlugInEntity;
import cn.belletor.cig.uair.entity.PlugInInfo;
import cn.belletor.cig.uair.entity.PluginDetail;
import cn.belletor.cig.uair.entity.PluginDetailEntity;
import cn.belletor.cig.uair.entity.PluginPraiseEntity;
import cn.belletor.cig.uair.entity.VersionUpdateEntity;

/** Per-device server jobs without a cache: skins (list, detail, like), messages, the update check. */
@RunWith(RobolectricTestRunner.class)
public class DeviceServicesTest {

    /**
     * Runs before every test, so each request below goes through what TestEnv.server() sets up.
     */
    @Before
    public void setUp() {
        TestEnv.server();
    }

    /**
     * Fetches the skin list afresh on each call and fails the test at once if the reply is not
     * successful. It is called twice so the like count can be read before and after a like.
     */
    private static List<PlugInInfo> skins() {
        Reply<PlugInEntity> reply = new Reply<PlugInEntity>();
        new PlugInService().fetchPlugIn(reply);
        assertTrue(reply.await().isSuccess());
        return reply.result.getEntities();
    }

    @Test
    public void skinsListDetailAndALikeThatCountsUp() throws Exception {
        List<PlugInInfo> skins = skins();
        List<String> names = new ArrayList<String>();
        for (PlugInInfo skin : skins) {
            names.add(skin.getPluginName() + "|" + skin.getApkPackageName());
        }
        // The list must come back in exactly this order, since later steps pick skins by index:
        // index 1 is the green skin with id 2, and index 2 the orange one liked below.
        assertEquals(Arrays.asList("清新蓝|cn.belletor.cig.uair.skin.blue", "森林绿|cn.belletor.cig.uair.skin.green",
                "落日橙|cn.belletor.cig.uair.skin.orange"), names);
        assertTrue(skins.get(1).getPreviewImgUrl().endsWith("/skin/2/preview1.png"));
        int likes = skins.get(2).getLikeCount();

        PluginDetailService details = new PluginDetailService();
        Reply<PluginDetailEntity> detail = new Reply<PluginDetailEntity>();
        details.fetchPluginDetail(detail, "2");
        PluginDetail green = detail.await().getEntities();
        assertEquals("森林绿", green.getPluginName());
        assertEquals(3, green.getListImages().size());
        assertTrue(green.getListImages().get(2).getImgUrl().endsWith("/skin/2/preview3.png"));
        // The expected string wraps epoch millis in the /Date(...+0800)/ form, and those millis
        // come from parsing the day in the JVM's default time zone.
        long published = new SimpleDateFormat("yyyy-MM-dd").parse("2016-04-12").getTime();
        assertEquals("/Date(" + published + "+0800)/", green.getPublishDate());

        Reply<PluginPraiseEntity> like = new Reply<PluginPraiseEntity>();
        details.fetchPluginPraise(like, "3");
        assertTrue(like.await().isIsSuccess());
        // Liking skin 3 must raise index 2's count by exactly one on a fresh fetch, so the like is
        // kept, not just echoed.
        assertEquals(likes + 1, skins().get(2).getLikeCount());

        // a skin the server doesn't have: no detail, no like
        detail = new Reply<PluginDetailEntity>();
        // Unknown id 99 must give a null entity for the detail and an unsuccessful like, not an
        // exception.
        details.fetchPluginDetail(detail, "99");
        assertNull(detail.await().getEntities());
        like = new Reply<PluginPraiseEntity>();
        details.fetchPluginPraise(like, "99");
        assertFalse(like.await().isIsSuccess());
    }

    @Test
    public void eachMessageReachesADeviceOnce() {
        // Fixes the device's ANDROID_ID so both message checks below are made for the same device.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "t3-device");
        Reply<MsgResult> reply = new Reply<MsgResult>();
        new MessageService().checkMessages(reply);
        assertEquals("空气质量预报升级", reply.await().getMsg().getTitle());

        // A second check with the same device id must still succeed but carry no message, because
        // the first one was already delivered.
        reply = new Reply<MsgResult>();
        new MessageService().checkMessages(reply);
        assertTrue(reply.await().getIsSuccess());
        assertNull(reply.result.getMsg());
    }

    @Test
    public void theServersVersionIsOfferedAsNewer() {
        VersionRepository versions = new VersionRepository();
        Reply<VersionUpdateEntity> reply = new Reply<VersionUpdateEntity>();
        versions.checkVersion(reply);
        VersionUpdateEntity update = reply.await();
        assertTrue(update.getEntity().getApkUrl().endsWith("/apk/uair-1.1.apk"));
        // installed 1.0: the server's 1.1 is newer; an equal or older one is not
        assertEquals(-1, versions.compareVersion(update.getEntity().getVersion()));
        assertEquals(-1, versions.compareVersion("V1.0.1"));
        assertEquals(0, versions.compareVersion("v1.0"));
        assertEquals(1, versions.compareVersion("0.9.9"));
    }
}
