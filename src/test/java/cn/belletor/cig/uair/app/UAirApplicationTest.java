/*
 * Checks that the application Robolectric creates from the manifest is UAirApplication. It also
 * checks that, by the time the test runs, that application has started exactly three services, in
 * this order: the widget service, the notice service and the speech service.
 */
package cn.belletor.cig.uair.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.belletor.cig.uair.activity.notice.SetNoticeService;
import cn.belletor.cig.uair.appwidget.AppwidgetService;
import cn.belletor.cig.uair.tts.UAirTTSService;

/** The process start (the manifest's application) starts the widget, notice and speech services. */
@RunWith(RobolectricTestRunner.class)
public class UAirApplicationTest {

    @Test
    public void startStartsWidgetNoticeAndSpeechServices() {
        assertEquals(UAirApplication.class, RuntimeEnvironment.getApplication().getClass());
        List<String> started = new ArrayList<String>();
        Intent service;
        // Each call takes the next recorded start off the shadow's queue and returns null when
        // none are left, so the loop collects every start in order.
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            started.add(service.getComponent().getClassName());
        }
        // Comparing whole lists fails on an extra, missing or reordered service.
        assertEquals(Arrays.asList(AppwidgetService.class.getName(), SetNoticeService.class.getName(),
                UAirTTSService.class.getName()), started);
    }
}
