/*
 * Opens the widget-skin screen and moves through its pager tabs by tapping their labels. It waits
 * for the online tab's grid to load three skins, then switches the background to fully transparent
 * through the radio dialog. It checks that change against AppSettings, the row text, and the last
 * broadcast the application sent. Finally it sends INSTALL_SKIN_APK broadcasts straight to the
 * application and checks which file names start the package installer. The page helper finds a
 * pager fragment's view by the fragment's class.
 */
package cn.belletor.cig.uair.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.TestEnv;
import cn.belletor.cig.uair.activity.fragment.PlugInFragment;
import cn.belletor.cig.uair.app.AppSettings;
import cn.belletor.cig.uair.util.DateUtils;
import cn.belletor.cig.uair.view.TextONOFFItemView;

/** The widget-skin screen: downloaded / online / setting tabs, background choice, installs. */
@RunWith(RobolectricTestRunner.class)
public class SettingPlugInActivityTest {

    @Test
    public void tabsBackgroundChoiceAndInstallBroadcast() throws Exception {
        TestEnv.newProcess();
        final SettingPlugInActivity screen = Robolectric.buildActivity(SettingPlugInActivity.class).setup().get();
        assertEquals("小插件", text(screen.findViewById(R.id.setting_head_view_title)));
        ViewPager pager = (ViewPager) screen.findViewById(R.id.activity_setting_plug_in_viewpager);
        // The pager starts on the first (downloaded) tab.
        assertEquals(0, pager.getCurrentItem());

        // the online tab lists the server's skins
        screen.findViewById(R.id.activity_setting_plug_in_tv_online).performClick();
        assertEquals(1, pager.getCurrentItem());
        // The selected tab label's colour is compared as a raw ARGB value.
        assertEquals(0xFFC77B7A, ((TextView) screen.findViewById(R.id.activity_setting_plug_in_tv_online)).getCurrentTextColor());
        final GridView online = (GridView) page(screen, PlugInFragment.class).findViewById(R.id.plug_in_fragment_gridview);
        // The online list fills asynchronously, so the test waits up to 5000 ms for the adapter to
        // hold three items.
        TestEnv.idleUntil(() -> online.getAdapter().getCount() == 3, 5000);

        // the setting tab: background or fully transparent, told to the widgets
        screen.findViewById(R.id.activity_setting_plug_in_tv_set).performClick();
        // Idles briefly after the tab switch before the setting rows are looked up.
        TestEnv.idleFor(50);
        assertEquals(2, pager.getCurrentItem());
        TextONOFFItemView background = (TextONOFFItemView) screen.findViewById(R.id.plug_in_setting_bg);
        assertEquals("使用背景", background.getContentsmallsubText());
        background.performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        // The second radio button carries the fully transparent option.
        assertEquals("完全透明", text(choice.findViewById(R.id.dialog_tts_2)));
        choice.findViewById(R.id.dialog_tts_2).performClick();
        choice.findViewById(R.id.view_dialog_positive).performClick();
        assertFalse(choice.isShowing());
        assertFalse(AppSettings.isPluginBg());
        assertEquals("完全透明", background.getContentsmallsubText());
        Application app = RuntimeEnvironment.getApplication();
        // The last broadcast the application sent must be the widget skin update, flagged as a
        // change.
        Intent skin = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("android.appwidget.action.UPDATE_WIDGET_SKIN", skin.getAction());
        assertTrue(skin.getBooleanExtra("ischange", false));

        // INSTALL_SKIN_APK hands a downloaded skin to the installer; names outside the skin folder are refused
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent("android.plugin.action.INSTALL_SKIN_APK").putExtra("filename", "2.apk"));
        TestEnv.idleFor(50);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer's data path is the named file resolved inside DateUtils.getPluginDir.
        assertEquals(new File(DateUtils.getPluginDir(app), "2.apk").getPath(), install.getData().getPath());
        // A name containing ../ resolves outside the skin folder, and no activity may start for
        // it.
        app.sendBroadcast(new Intent("android.plugin.action.INSTALL_SKIN_APK").putExtra("filename", "../../uair.db"));
        TestEnv.idleFor(50);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The view of the pager's fragment of that type. */
    static View page(SettingPlugInActivity screen, Class<?> type) {
        // Returns the view of the first fragment of the given class, or null when there is none;
        // the view itself may still be null if the fragment has not created it.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        return null;
    }

    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }
}
