/*
 * Checks that TTSController stops speech in two cases: when the main screen is left, and when
 * timing is switched off in the settings. setUp fetches one weather answer for the city, and
 * speak() registers a fresh player under the city name and asks the controller to speak that
 * answer. The audio listener records each AudioTrack that receives data, so the test can check the
 * track's play state. The second scenario leaves while synthesis is still running and checks that
 * no later track appears. The third arms the daily alarm and turns timing off from the settings
 * screen, which stops the sound and removes the alarm.
 */
package cn.belletor.cig.uair.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.media.AudioTrack;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.TestEnv;
import cn.belletor.cig.uair.activity.LaunchActivityTest;
import cn.belletor.cig.uair.activity.MainActivity;
import cn.belletor.cig.uair.activity.SettingMoreActivity;
import cn.belletor.cig.uair.app.AppSettings;
import cn.belletor.cig.uair.controller.WeatherService;
import cn.belletor.cig.uair.entity.SWA_WeatherEntity;

import net.iaf.framework.request.AsyncRequest;

/** Speech stops on leaving the main screen and when timing is switched off (TTSController). */
@RunWith(RobolectricTestRunner.class)
public class TTSControllerTest {

    /**
     * Gains one entry per write call, so its size counts writes, not distinct tracks.
     */
    private final List<AudioTrack> tracks = new ArrayList<AudioTrack>();
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener = new ShadowAudioTrack.OnAudioDataWrittenListener() {
        @Override
        public void onAudioDataWritten(AudioTrack track, byte[] data, android.media.AudioFormat format) {
            tracks.add(track);
        }
    };
    private SWA_WeatherEntity weather;

    @Before
    public void setUp() {
        TestEnv.newProcess();
        TestEnv.saveCities("北京");
        ShadowAudioTrack.addAudioDataListener(listener);
        // The one weather answer every speak() call reads, fetched once before each test with up
        // to 15 s to arrive.
        final SWA_WeatherEntity[] reply = new SWA_WeatherEntity[1];
        new WeatherService().fetchAqi(new AsyncRequest.ResultCallback<SWA_WeatherEntity>() {
            @Override
            public void onPostExecute(SWA_WeatherEntity result) {
                reply[0] = result;
            }
        }, "101010100");
        TestEnv.idleUntil(() -> reply[0] != null, 15000);
        weather = reply[0];
    }

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(listener);
    }

    @Test
    public void leavingTheMainScreenOrSwitchingTimingOffStopsTheSpeech() {
        // speaking on the main screen; the second back leaves it and stops the sound
        TTSRealTimePlayer player = speak();
        TestEnv.idleUntil(() -> TTSController.getInstance().getPlayStatus("北京"), 15000);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        // The first back press does not leave the screen, and the city is still reported as
        // playing.
        assertTrue(TTSController.getInstance().getPlayStatus("北京"));
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // The second press finishes the activity, and the track that played is stopped.
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, tracks.get(0).getPlayState());
        assertFalse(player.isStartWork());

        // left while the speech is still being synthesized: nothing is played afterwards
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        player = speak();
        main.onBackPressed();
        main.onBackPressed();
        final TTSRealTimePlayer cancelled = player;
        // The cast through Object lets curTask be checked as an AsyncTask whatever its declared
        // type. The wait ends once the synthesis task has finished.
        TestEnv.idleUntil(() -> ((AsyncTask<?, ?, ?>) (Object) cancelled.curTask).getStatus() == AsyncTask.Status.FINISHED, 15000);
        // An extra 100 ms gives any playback that task might start time to write data.
        TestEnv.idleFor(100);
        // Still one write, from the first speech, so the cancelled speech played nothing.
        assertEquals(1, tracks.size());
        assertFalse(player.isStartWork());

        // timing switched off in the settings: the speech stops and the daily alarm is cancelled
        AppSettings.setTtsTiming(true);
        // Arms the daily alarm so that switching timing off has one alarm to cancel.
        TTSUtil.repeatTTSAlarm(RuntimeEnvironment.getApplication());
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        player = speak();
        TestEnv.idleUntil(() -> TTSController.getInstance().getPlayStatus("北京"), 15000);
        Activity settings = Robolectric.buildActivity(SettingMoreActivity.class).setup().get();
        // Clicks the on/off view nested inside the timing row, which turns timing from on to off.
        settings.findViewById(R.id.activity_settingmore_timing_switch).findViewById(R.id.view_onoff_switch).performClick();
        assertFalse(AppSettings.isTtsTiming());
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, tracks.get(1).getPlayState());
        assertFalse(player.isStartWork());
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }

    /** Starts speaking the city's weather with a player registered for it. */
    private TTSRealTimePlayer speak() {
        // A fresh player each time, so isStartWork reflects only this speech.
        TTSRealTimePlayer player = new TTSRealTimePlayer(RuntimeEnvironment.getApplication());
        TTSController.getInstance().addTTS("北京", player);
        assertTrue(TTSController.getInstance().text2Speech("北京", weather, null));
        return player;
    }
}
