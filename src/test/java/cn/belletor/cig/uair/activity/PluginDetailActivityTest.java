/*
 * Drives a skin's detail screen, opened from the online tab of SettingPlugInActivity, through its
 * whole life. It checks the loaded summary, name and date, and that a preview tap opens
 * PluginPicActivity at the tapped index. It then follows download with progress, one hand-off of
 * the downloaded apk to the installer, and the PACKAGE_ADDED broadcast that turns the button into
 * apply. Apply works only once a home-screen widget exists. Leaving through the header's left
 * button returns RESULT_OK with the PlugInInfo in use. openFromOnlineTab and text are
 * package-private so that PluginPicActivityTest can reuse them.
 */
package cn.belletor.cig.uair.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.TestEnv;
import cn.belletor.cig.uair.activity.fragment.PlugInFragmentTest;
import cn.belletor.cig.uair.app.AppSettings;
import cn.belletor.cig.uair.appwidget.SimpleSmallAppWidgetProvider;
import cn.belletor.cig.uair.controller.PlugInStore;
import cn.belletor.cig.uair.entity.ImageUrl;
import cn.belletor.cig.uair.entity.PlugInInfo;

/** A skin's detail, opened from the online tab: previews, download, install, apply. */
@RunWith(RobolectricTestRunner.class)
public class PluginDetailActivityTest {

    /**
     * Package name the test installs into the shadow package manager and later expects as the
     * current skin after applying.
     */
    private static final String ORANGE = "cn.belletor.cig.uair.skin.orange";

    @Test
    public void detailPreviewsDownloadInstallOnceAndApply() throws Exception {
        TestEnv.newProcess();
        Application app = RuntimeEnvironment.getApplication();
        final Activity detail = openFromOnlineTab(2);
        // The name, date and preview checks run only after the summary shows this text, so they
        // see the loaded detail rather than an empty screen.
        TestEnv.idleUntil(() -> "温暖的橙色桌面插件皮肤。".equals(text(detail, R.id.detail_plug_in_summay)), 5000);
        assertEquals("落日橙", text(detail, R.id.detail_plugin_name));
        assertEquals("2016-05-20", text(detail, R.id.detail_plugin_date));
        // This skin has two previews, so the third image view is hidden and the pics extra below
        // carries two entries.
        assertEquals(View.GONE, detail.findViewById(R.id.detail_plugin_image3).getVisibility());
        detail.findViewById(R.id.detail_plugin_image2).performClick();
        Intent pics = shadowOf(detail).getNextStartedActivity();
        assertEquals(PluginPicActivity.class.getName(), pics.getComponent().getClassName());
        // The second preview was tapped, so the index is 1 and entry 1 of the pics list is that
        // preview's URL.
        assertEquals(1, pics.getIntExtra("index", -1));
        assertEquals(2, ((ArrayList<?>) pics.getSerializableExtra("pics")).size());
        assertTrue(((ImageUrl) ((ArrayList<?>) pics.getSerializableExtra("pics")).get(1)).getImgUrl().endsWith("/skin/3/preview2.png"));

        // download, then install: the skin screen beneath hands the file to the installer, once
        assertEquals("下载", text(detail, R.id.detail_plugin_btn));
        // The first tap on the download label starts the download, and the progress layout must
        // show at once.
        detail.findViewById(R.id.detail_plugin_btn).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_layout_pro).getVisibility());
        // The button reads the install label only when the download is done; at that point
        // progress shows 100% and the stored PlugInInfo for id 3 has install value 1.
        TestEnv.idleUntil(() -> "安装".equals(text(detail, R.id.detail_plugin_btn)), 10000);
        assertEquals("100%", text(detail, R.id.detail_pro_number));
        assertEquals(1, new PlugInStore().loadPlugIn("3").getInstall());
        // Clears whatever was started earlier, so the only started activity left afterwards is the
        // one the install tap causes.
        shadowOf(app).clearNextStartedActivities();
        detail.findViewById(R.id.detail_plugin_btn).performClick();
        TestEnv.idleFor(50);
        // The first started activity's data path ends in the skin's apk; the null from the second
        // poll proves the file went to the installer exactly once.
        assertTrue(shadowOf(app).getNextStartedActivity().getData().getPath().endsWith("/plugin/3.apk"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // installed: apply needs a widget; applied, the screen returns the skin in use
        PackageInfo skin = new PackageInfo();
        // Installing the package in the shadow package manager and broadcasting PACKAGE_ADDED for
        // it stands for the system finishing the install, and the detail then shows the apply
        // label.
        skin.packageName = ORANGE;
        shadowOf(app.getPackageManager()).installPackage(skin);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + ORANGE)));
        TestEnv.idleFor(50);
        assertEquals("应用", text(detail, R.id.detail_plugin_btn));
        detail.findViewById(R.id.detail_plugin_btn).performClick();
        // With no widget yet, a tap on apply only produces this toast.
        assertEquals("添加小插件后才有效果！", ShadowToast.getTextOfLatestToast());
        // Creating a SimpleSmallAppWidgetProvider widget through the shadow AppWidgetManager is
        // what lets the next tap apply the skin.
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(SimpleSmallAppWidgetProvider.class,
                R.layout.appwidget_layout_simple_4x1);
        detail.findViewById(R.id.detail_plugin_btn).performClick();
        assertEquals("使用中", text(detail, R.id.detail_plugin_btn));
        assertEquals(ORANGE, AppSettings.getCurrentSkinPackageName());
        detail.findViewById(R.id.setting_head_view_left).performClick();
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // The result extra carries the applied skin with install value 273, unlike the 1 stored
        // right after the download.
        assertEquals(273, ((PlugInInfo) shadowOf(detail).getResultIntent().getSerializableExtra("plugin")).getInstall());
    }

    /** Opens the skin screen, taps the preview of the online tab's row, opens the detail it starts. */
    static Activity openFromOnlineTab(int row) {
        SettingPlugInActivity screen = Robolectric.buildActivity(SettingPlugInActivity.class).setup().get();
        screen.findViewById(R.id.activity_setting_plug_in_tv_online).performClick();
        final GridView online = PlugInFragmentTest.grid(screen);
        // Waits until the online grid's adapter holds the server's three skins, so row must be 0,
        // 1 or 2.
        TestEnv.idleUntil(() -> online.getAdapter().getCount() == 3, 5000);
        // Lays the grid out before getChildAt, which returns null for rows that have no view yet.
        PlugInFragmentTest.layout();
        online.getChildAt(row).findViewById(R.id.item_plug_in_iv).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        // Robolectric does not launch started activities by itself, so the intent the screen
        // started is fed into a new PluginDetailActivity by hand.
        return Robolectric.buildActivity(PluginDetailActivity.class, detail).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
