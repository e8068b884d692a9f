/*
 * Walks one skin from the online tab to being the applied skin. It downloads 森林绿 on the online tab
 * and compares the downloaded tab's grid using PlugInFragmentTest's rows() and layout(). An
 * install intent, a simulated PACKAGE_ADDED broadcast and a placed widget then move its button
 * from 安装 to 应用 to 使用中. AppSettings is checked before and after applying, and the final like and
 * preview steps reuse the same row.
 */
package cn.belletor.cig.uair.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;

import java.util.Arrays;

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
import cn.belletor.cig.uair.app.AppSettings;
import cn.belletor.cig.uair.appwidget.SimpleSmallAppWidgetProvider;
import cn.belletor.cig.uair.entity.PlugInInfo;

/** The downloaded skins tab: install, apply (with a widget), like, detail. */
@RunWith(RobolectricTestRunner.class)
public class PlugInDownLoadFragmentTest {

    /**
     * Package name of the 森林绿 skin, used both for the simulated install and to check the
     * applied-skin setting.
     */
    private static final String GREEN = "cn.belletor.cig.uair.skin.green";

    @Test
    public void downloadedSkinInstallsAppliesOnlyWithAWidgetLikesAndOpensItsDetail() throws Exception {
        TestEnv.newProcess();
        Application app = RuntimeEnvironment.getApplication();
        final SettingPlugInActivity screen = Robolectric.buildActivity(SettingPlugInActivity.class).setup().get();
        final GridView grid = grid(screen);
        TestEnv.idleFor(500);
        PlugInFragmentTest.layout();
        // A fresh process shows only the built-in skin, already in use, with zero likes.
        assertEquals(Arrays.asList("默认皮肤 0 使用中"), PlugInFragmentTest.rows(grid));

        // 森林绿 downloaded on the online tab shows here, to install
        screen.findViewById(R.id.activity_setting_plug_in_tv_online).performClick();
        final GridView online = PlugInFragmentTest.grid(screen);
        TestEnv.idleUntil(() -> online.getAdapter().getCount() == 3, 5000);
        PlugInFragmentTest.layout();
        online.getChildAt(1).findViewById(R.id.item_plug_in_download).performClick();
        // The online grid dropping to two items signals that the download has finished.
        TestEnv.idleUntil(() -> online.getAdapter().getCount() == 2, 10000);
        screen.findViewById(R.id.activity_setting_plug_in_tv_down).performClick();
        TestEnv.idleFor(300);
        PlugInFragmentTest.layout();
        assertEquals(Arrays.asList("默认皮肤 0 使用中", "森林绿 7 安装"), PlugInFragmentTest.rows(grid));
        // Empties the queue of started activities so the next one read is the installer launch.
        shadowOf(app).clearNextStartedActivities();
        grid.getChildAt(1).findViewById(R.id.item_plug_in_download).performClick();
        TestEnv.idleFor(50);
        Intent install = shadowOf(app).getNextStartedActivity();
        // The install intent points at the downloaded apk under the plugin directory.
        assertTrue(install.getData().getPath().endsWith("/plugin/2.apk"));

        // the installer reports the new package: the skin can be applied, once a widget is placed
        PackageInfo skin = new PackageInfo();
        skin.packageName = GREEN;
        shadowOf(app.getPackageManager()).installPackage(skin);
        // The package is registered with the shadow package manager and announced with
        // PACKAGE_ADDED, as a real install would be, so the row can switch to 应用.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + GREEN)));
        TestEnv.idleFor(300);
        PlugInFragmentTest.layout();
        assertEquals("森林绿 7 应用", PlugInFragmentTest.rows(grid).get(1));
        grid.getChildAt(1).findViewById(R.id.item_plug_in_download).performClick();
        // With no widget placed, applying only shows this toast and leaves the current skin on the
        // app's own package.
        assertEquals("添加小插件后才有效果！", ShadowToast.getTextOfLatestToast());
        assertEquals("cn.belletor.cig.uair", AppSettings.getCurrentSkinPackageName());
        // Places a simple 4x1 widget through the shadow AppWidgetManager, after which the same
        // click applies the skin.
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(SimpleSmallAppWidgetProvider.class,
                R.layout.appwidget_layout_simple_4x1);
        grid.getChildAt(1).findViewById(R.id.item_plug_in_download).performClick();
        TestEnv.idleFor(300);
        PlugInFragmentTest.layout();
        assertEquals(GREEN, AppSettings.getCurrentSkinPackageName());
        // Applying keeps the previous skin as the last one, and the default row becomes applicable
        // again.
        assertEquals("cn.belletor.cig.uair", AppSettings.getLastSkinPackageName());
        assertEquals(Arrays.asList("默认皮肤 0 应用", "森林绿 7 使用中"), PlugInFragmentTest.rows(grid));
        // The most recent broadcast must be the skin update sent to widgets.
        Intent told = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("android.appwidget.action.UPDATE_WIDGET_SKIN", told.getAction());

        // like and detail
        grid.getChildAt(1).findViewById(R.id.item_plug_in_praise).performClick();
        // Likes go from 7 to 8 once the server answers, while the button keeps 使用中.
        TestEnv.idleUntil(() -> PlugInFragmentTest.rows(grid).get(1).equals("森林绿 8 使用中"), 5000);
        grid.getChildAt(1).findViewById(R.id.item_plug_in_iv).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(PluginDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the skin as a serialized PlugInInfo extra under the key
        // plugin.
        assertEquals(273, ((PlugInInfo) detail.getSerializableExtra("plugin")).getInstall());
    }

    private static GridView grid(SettingPlugInActivity screen) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof PlugInDownLoadFragment) {
                return (GridView) f.getView().findViewById(R.id.plug_in_fragment_gridview);
            }
        }
        // Null when the screen holds no PlugInDownLoadFragment.
        return null;
    }
}
