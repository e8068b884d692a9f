/*
 * Runs UpdateHandler's version check from a SettingActivity in both modes. By hand, it shows a
 * loading dialog and then either starts UpdateVersionActivity with the server's version, notes,
 * size and APK link, or, when the installed version equals the server's, shows a "latest version"
 * dialog that links to the market. The automatic check starts nothing unless AppSettings marks a
 * new update, and then it opens the success screen only once. Started intents are read from the
 * activity's shadow through next().
 */
package cn.belletor.cig.uair.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.TestEnv;
import cn.belletor.cig.uair.activity.LaunchActivityTest;
import cn.belletor.cig.uair.activity.SettingActivity;
import cn.belletor.cig.uair.activity.UpdateVersionActivity;
import cn.belletor.cig.uair.activity.UpdateVersionSuccessActivity;
import cn.belletor.cig.uair.app.AppSettings;

/** The update check, by hand (settings) and automatic (main screen, once a day). */
@RunWith(RobolectricTestRunner.class)
public class UpdateHandlerTest {

    /**
     * The release notes the server returns; both the update screen's extra and the success
     * screen's text must equal them.
     */
    private static final String PROMPT = "1.新增节气启动画面\n2.优化热力图显示速度\n3.修复若干问题";

    private Activity screen;

    @Before
    public void setUp() {
        TestEnv.newProcess();
        // setup() creates, starts and resumes the activity, so it can host dialogs and record the
        // activities it starts.
        screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void byHandANewerVersionOpensTheUpdateScreen() {
        new UpdateHandler(screen, true).checkUpdate();
        // The loading dialog is already showing right after checkUpdate returns, before any answer
        // has arrived.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("正在检测新版本", text(loading, R.id.view_dialog_message));
        Intent update = next();
        // The loading dialog is dismissed by the time the next screen has been started.
        assertFalse(loading.isShowing());
        assertEquals(UpdateVersionActivity.class.getName(), update.getComponent().getClassName());
        assertEquals("1.1", update.getStringExtra(UpdateVersionActivity.KEY_VERSION));
        assertEquals(PROMPT, update.getStringExtra(UpdateVersionActivity.KEY_PROMPT));
        // The size is a number followed by KB, for example "1234.5KB".
        assertTrue(update.getStringExtra(UpdateVersionActivity.KEY_SIZE).matches("[0-9.]+KB"));
        assertTrue(update.getStringExtra(UpdateVersionActivity.KEY_URL).endsWith("/apk/uair-1.1.apk"));
        // The default is true, so a missing extra would fail this check; false means the update is
        // optional.
        assertFalse(update.getBooleanExtra(UpdateVersionActivity.KEY_ISMUSTUPDATE, true));
    }

    @Test
    public void whenLatestByHandSaysSoAndAfterAnUpdateTheSuccessScreenOpensOnce() {
        // the installed app is now 1.1, as the server's
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.1";
        // With the installed and server versions equal, the by-hand check shows the latest-version
        // dialog instead of starting a screen.
        new UpdateHandler(screen, true).checkUpdate();
        final Dialog loading = ShadowDialog.getLatestDialog();
        // Waits for the loading dialog to close, since until then the latest dialog would still be
        // the loading one.
        TestEnv.idleUntil(() -> !loading.isShowing(), 5000);
        Dialog latest = ShadowDialog.getLatestDialog();
        assertEquals("提示信息", text(latest, R.id.view_dialog_title));
        assertEquals("您当前是最新版本，无需更新，欢迎去论坛看看！", text(latest, R.id.view_dialog_message));
        assertEquals("给我们评分", text(latest, R.id.view_dialog_positive));
        // The positive button closes the dialog and opens the market page for the app's package.
        latest.findViewById(R.id.view_dialog_positive).performClick();
        assertFalse(latest.isShowing());
        assertEquals("market://details?id=cn.belletor.cig.uair", shadowOf(screen).getNextStartedActivity().getDataString());

        // automatic, nothing installed since: nothing to show
        new UpdateHandler(screen, false).checkUpdate();
        // Gives the automatic check time to answer; a null next activity below means it started
        // nothing.
        TestEnv.idleFor(1000);
        assertNull(shadowOf(screen).getNextStartedActivity());

        // automatic after the update screen handed over an APK: the success screen, once
        AppSettings.setNewUpdate(true);
        new UpdateHandler(screen, false).checkUpdate();
        Intent success = next();
        assertEquals(UpdateVersionSuccessActivity.class.getName(), success.getComponent().getClassName());
        // Builds the success screen from the started intent to confirm that the version and notes
        // it carries are the ones shown.
        Activity shown = Robolectric.buildActivity(UpdateVersionSuccessActivity.class, success).setup().get();
        assertEquals("1.1", text(shown, R.id.update_version_success_version));
        assertEquals(PROMPT, text(shown, R.id.update_version_success_content));
        // A second automatic check after the success screen starts nothing, which is what "once"
        // means here.
        new UpdateHandler(screen, false).checkUpdate();
        TestEnv.idleFor(1000);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    private Intent next() {
        // Peeking does not consume the intent, so polling is harmless; the get below removes it so
        // later checks see only newer starts.
        TestEnv.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null, 5000);
        return shadowOf(screen).getNextStartedActivity();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
