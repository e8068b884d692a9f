/*
 * Exercises SettingPlugInActivity's online tab against the server's list of three skins: listing,
 * liking, opening a preview and downloading. rows() turns each laid-out grid child into name,
 * likes and button text, so a whole screen compares as one list. layout() must run after each data
 * change, because rows() reads child views rather than the adapter. grid(), layout() and rows()
 * are public for reuse by PlugInDownLoadFragmentTest.
 */
package cn.belletor.cig.uair.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.TestEnv;
import cn.belletor.cig.uair.activity.LaunchActivityTest;
import cn.belletor.cig.uair.activity.PluginDetailActivity;
import cn.belletor.cig.uair.activity.SettingPlugInActivity;
import cn.belletor.cig.uair.controller.PlugInStore;
import cn.belletor.cig.uair.entity.PlugInInfo;
import cn.belletor.cig.uair.util.DateUtils;

/** The online skins tab of the widget-skin screen. */
@RunWith(RobolectricTestRunner.class)
public class PlugInFragmentTest {

    @Test
    public void onlineSkinsLikeDetailAndDownloadWithProgress() {
        TestEnv.newProcess();
        final SettingPlugInActivity screen = Robolectric.buildActivity(SettingPlugInActivity.class).setup().get();
        // each selection of the tab fetches the list again; overlapping answers show each skin once
        View online = screen.findViewById(R.id.activity_setting_plug_in_tv_online);
        // Online, downloaded, online: the online tab is selected twice, so two fetches may
        // overlap.
        online.performClick();
        screen.findViewById(R.id.activity_setting_plug_in_tv_down).performClick();
        online.performClick();
        final GridView grid = grid(screen);
        TestEnv.idleUntil(() -> grid.getAdapter().getCount() == 3, 5000);
        // After the count reaches 3, one more second gives any late answer time to arrive; the
        // count must still be 3.
        TestEnv.idleFor(1000);
        assertEquals(3, grid.getAdapter().getCount());
        layout();
        assertEquals(Arrays.asList("清新蓝 12 下载", "森林绿 7 下载", "落日橙 3 下载"), rows(grid));

        // like: the server counts it, the row shows it and takes no second like
        View praise = grid.getChildAt(1).findViewById(R.id.item_plug_in_praise);
        praise.performClick();
        TestEnv.idleUntil(() -> rows(grid).get(1).equals("森林绿 8 下载"), 5000);
        // A liked row's button is no longer clickable.
        assertFalse(praise.isClickable());

        // the preview opens the skin's detail
        grid.getChildAt(2).findViewById(R.id.item_plug_in_iv).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(PluginDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("落日橙", ((PlugInInfo) detail.getSerializableExtra("plugin")).getPluginName());

        // download: progress on the row, then the skin moves to the downloaded tab
        grid.getChildAt(0).findViewById(R.id.item_plug_in_download).performClick();
        // The progress view shows as soon as the click is handled, before the download finishes.
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.item_plug_in_pro).getVisibility());
        // The downloaded skin leaves the online list, dropping the count from three to two.
        TestEnv.idleUntil(() -> grid.getAdapter().getCount() == 2, 10000);
        assertEquals("“清新蓝”下载完成\n请到“已下载”页面中安装", ShadowToast.getTextOfLatestToast());
        // The apk is saved as 1.apk in the plugin directory, and the store records one install for
        // id 1.
        assertTrue(new File(DateUtils.getPluginDir(screen), "1.apk").length() > 0);
        assertEquals(1, new PlugInStore().loadPlugIn("1").getInstall());
        layout();
        assertEquals(Arrays.asList("森林绿 8 下载", "落日橙 3 下载"), rows(grid));
    }

    public static GridView grid(SettingPlugInActivity screen) {
        for (android.support.v4.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof PlugInFragment) {
                return (GridView) f.getView().findViewById(R.id.plug_in_fragment_gridview);
            }
        }
        // Null when the screen holds no PlugInFragment.
        return null;
    }

    /** Lets the screen lay out its grid, as a frame does. */
    public static void layout() {
        // Advances the main looper by 100 ms so pending layout and posted work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Each shown row: name, likes, button. */
    public static List<String> rows(GridView grid) {
        List<String> rows = new ArrayList<String>();
        // Only children the grid has laid out are read, so items not in the layout are left out.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            rows.add(text(row, R.id.item_plug_in_title) + " " + text(row, R.id.item_plug_in_count) + " "
                    + text(row, R.id.item_plug_in_download));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
