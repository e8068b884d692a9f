/*
 * Opens UpdateVersionActivity with the extras that open builds and checks the shown version, size
 * and notes. One test taps update and follows the download to a single installer start, then
 * checks the downloaded file is a readable zip archive. The other checks that a required update
 * hides the close button and ignores back, while an optional one closes. setUp starts each test
 * from a fresh TestEnv process, and the download URL is built from ServerConfig.aqServiceUrl.
 */
package cn.belletor.cig.uair.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.TestEnv;
import cn.belletor.cig.uair.app.AppSettings;
import cn.belletor.cig.uair.app.ServerConfig;

/** The update screen that the update check opens: download, then the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateVersionActivityTest {

    @Before
    public void setUp() {
        TestEnv.newProcess();
    }

    @Test
    public void updateDownloadsTheApkAndHandsItToTheInstallerOnce() throws Exception {
        final Activity screen = open(false);
        assertEquals("最新版本：1.1", text(screen, R.id.update_version_version));
        assertEquals("大小：120.0KB", text(screen, R.id.update_version_size));
        assertEquals("1.修复若干问题", text(screen, R.id.update_version_content));

        screen.findViewById(R.id.update_version_btn_update).performClick();
        // Tapping update swaps the button for the progress view.
        assertEquals(View.GONE, screen.findViewById(R.id.update_version_btn_update).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.update_version_pro).getVisibility());
        // The screen finishes itself once the download is handed off; the test waits up to 10000
        // ms for that, then idles 200 ms more before reading the progress text.
        TestEnv.idleUntil(() -> screen.isFinishing(), 10000);
        TestEnv.idleFor(200);
        assertEquals("100%", text(screen, R.id.update_version_pro_number));
        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // The saved file name is built from the version extra, 1.1.
        assertEquals("UAir_1.1.apk", apk.getName());
        // ZipFile throws if the file is not a readable zip archive, which an APK must be.
        new ZipFile(apk).close();
        assertTrue(AppSettings.isNewUpdate());
        // A second read of the next started activity returns null, so the installer was started
        // only once.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aRequiredUpdateCannotBeClosed() {
        Activity screen = open(true);
        // With the must-update flag set, close is hidden and back does not finish the screen.
        assertEquals(View.GONE, screen.findViewById(R.id.update_version_btn_close).getVisibility());
        screen.onBackPressed();
        assertFalse(screen.isFinishing());

        // A second screen opened without the flag closes on tap and does not set the new-update
        // setting.
        screen = open(false);
        screen.findViewById(R.id.update_version_btn_close).performClick();
        assertTrue(screen.isFinishing());
        assertFalse(AppSettings.isNewUpdate());
    }

    private static Activity open(boolean must) {
        // The size and prompt strings are shown on screen just as they are passed in; the version
        // is shown after the 最新版本 label.
        Intent intent = new Intent()
                .putExtra(UpdateVersionActivity.KEY_VERSION, "1.1")
                .putExtra(UpdateVersionActivity.KEY_URL, ServerConfig.aqServiceUrl + "/apk/uair-1.1.apk")
                .putExtra(UpdateVersionActivity.KEY_SIZE, "120.0KB")
                .putExtra(UpdateVersionActivity.KEY_PROMPT, "1.修复若干问题")
                .putExtra(UpdateVersionActivity.KEY_ISMUSTUPDATE, must);
        return Robolectric.buildActivity(UpdateVersionActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
