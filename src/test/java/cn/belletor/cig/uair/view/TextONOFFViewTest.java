package cn.belletor.cig.uair.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.TestEnv;
import cn.belletor.cig.uair.activity.SettingActivity;
import cn.belletor.cig.uair.app.AppSettings;

/**
 * The settings rows on the settings screen (SettingActivity): a tap on a switch row or an option row calls
 * the screen back, which stores the setting or opens its dialog; the state the screen sets from code when it
 * opens calls nothing back.
 */
@RunWith(RobolectricTestRunner.class)
public class TextONOFFViewTest {

    @Before
    public void setUp() {
        TestEnv.server();
    }

    @Test
    public void tapsCallTheScreenBackStateFromCodeDoesNot() {
        // the settings live in one preferences file for the whole process: start from known ones
        AppSettings.setOpenAnim(false);
        AppSettings.setUpdateData(true);
        AppSettings.setUpdateDataInterval(2 * 60 * 60 * 1000L);
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextONOFFView anim = (TextONOFFView) screen.findViewById(R.id.basesetting_anim);
        TextONOFFView update = (TextONOFFView) screen.findViewById(R.id.basesetting_update);
        View updateOptions = update.findViewById(R.id.view_onoff_sub);
        // opened from the stored settings, nothing stored back
        assertFalse(anim.isChecked());
        assertTrue(update.isChecked());
        assertEquals(View.VISIBLE, updateOptions.getVisibility());

        anim.findViewById(R.id.view_onoff_switch).performClick();
        assertTrue(anim.isChecked());
        assertTrue(AppSettings.isOpenAnim());
        anim.setChecked(false);
        assertFalse(anim.isChecked());
        assertTrue(AppSettings.isOpenAnim());

        // the auto update switch hides its options when off and shows them again when on
        update.findViewById(R.id.view_onoff_switch).performClick();
        assertFalse(AppSettings.isUpdateData());
        assertEquals(View.GONE, updateOptions.getVisibility());
        update.findViewById(R.id.view_onoff_switch).performClick();
        assertTrue(AppSettings.isUpdateData());
        assertEquals(View.VISIBLE, updateOptions.getVisibility());

        // an option row: the interval row shows the stored value and a tap opens its picker
        TextONOFFItemView interval = (TextONOFFItemView) updateOptions.findViewById(R.id.baseseting_update_view_inteval);
        assertEquals("2小时", interval.getContentsmallsubText());
        assertNull(ShadowDialog.getLatestDialog());
        interval.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof TimePickerDialog && picker.isShowing());
    }
}
