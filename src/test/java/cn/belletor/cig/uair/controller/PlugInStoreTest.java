/*
 * Checks that PlugInStore saves a downloaded skin and that saving it again updates the same row.
 * The skin must load back by its id and appear in the full list, and an unknown id must give null.
 */
package cn.belletor.cig.uair.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.belletor.cig.uair.entity.PlugInInfo;

/** Downloaded skins kept in tb_plugin_apk (the downloaded tab lists them, likes update them). */
@RunWith(RobolectricTestRunner.class)
public class PlugInStoreTest {

    @Test
    public void savedSkinIsListedAndUpdatedInPlace() {
        PlugInStore store = new PlugInStore();
        PlugInInfo skin = new PlugInInfo();
        skin.setPluginID("7");
        skin.setPluginName("水墨");
        skin.setApkPackageName("cn.belletor.skin.ink");
        skin.setLikeCount(3);
        store.savePlugIn(skin);
        skin.setLikeCount(4);
        skin.setInstall(1);
        // The same object is saved again with a new like count and install flag. A single row
        // afterwards shows this save updated the first rather than adding a row.
        store.savePlugIn(skin);

        ArrayList<PlugInInfo> all = store.loadAllPlugIns();
        assertEquals(1, all.size());
        assertEquals("水墨", all.get(0).getPluginName());
        PlugInInfo loaded = store.loadPlugIn("7");
        assertEquals(4, loaded.getLikeCount());
        assertEquals(1, loaded.getInstall());
        assertEquals("cn.belletor.skin.ink", loaded.getApkPackageName());
        // An id that was never saved gives null, not an empty object.
        assertNull(store.loadPlugIn("8"));
    }
}
