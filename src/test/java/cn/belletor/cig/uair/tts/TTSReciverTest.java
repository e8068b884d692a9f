/*
 * Follows the daily spoken forecast from the alarm UAirTTSService sets to the bytes written to
 * AudioTrack. setUp moves the default time zone so the local clock reads noon, which puts the
 * 13:00 forecast one hour ahead. Firing the alarm fetches and speaks the first saved city. The
 * test collects every byte played, checks it is 16 kHz WAV audio and that today is recorded, then
 * fires tomorrow's alarm to show a second ring on the same day plays nothing. With no saved city
 * the ring stays silent, but the next day's alarm is still set.
 */
package cn.belletor.cig.uair.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.media.AudioTrack;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAudioTrack;

import cn.belletor.cig.uair.TestEnv;
import cn.belletor.cig.uair.activity.LaunchActivityTest;
import cn.belletor.cig.uair.app.AppSettings;

/** The daily spoken forecast, from the alarm UAirTTSService arms to the sound AudioTrack plays. */
@RunWith(RobolectricTestRunner.class)
public class TTSReciverTest {

    private final AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.ALARM_SERVICE);
    /**
     * The zone before setUp changes it, restored in tearDown so later tests keep their own clock.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener = new ShadowAudioTrack.OnAudioDataWrittenListener() {
        @Override
        public void onAudioDataWritten(AudioTrack track, byte[] data, android.media.AudioFormat format) {
            // Writes and later reads lock the same stream, since the audio can be written on
            // another thread than the test's.
            synchronized (played) {
                played.write(data, 0, data.length);
            }
        }
    };

    @Before
    public void setUp() {
        TestEnv.newProcess();
        // the device's clock at noon (local time), the forecast set for 13:00
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // For example, at 05:xx UTC the offset is +7 h and the local time is 12:xx; at 20:xx UTC
        // it is -8 h. Minutes are unchanged, so the local time is always before 13:00.
        TimeZone.setDefault(new SimpleTimeZone((12 - utcHour) * 3600000, "local"));
        ShadowAudioTrack.addAudioDataListener(listener);
    }

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(listener);
        TimeZone.setDefault(zone);
    }

    @Test
    public void atTheSetTimeTheForecastIsFetchedSynthesizedAndPlayedOnce() {
        TestEnv.saveCities("北京");
        AppSettings.setTtsTiming(true);
        AppSettings.setTtsTime("13:00");
        Robolectric.buildService(UAirTTSService.class).create().startCommand(0, 1);
        ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // Calendar.getInstance keeps the current milliseconds, so both sides drop them and are
        // compared to the whole second.
        assertEquals(time(0, 13), alarm.triggerAtTime / 1000 * 1000);
        assertEquals(TTSReciver.ACIONT_TTS_UPDATA_DATA, shadowOf(alarm.operation).getSavedIntent().getAction());

        // 13:00: weather and air of the first city, spoken by the speech server, played at 16 kHz
        shadowOf(alarms).fireAlarm(alarm);
        TestEnv.idleUntil(() -> played.size() > 0, 15000);
        // 200 ms more for the rest of the speech's writes to arrive before the bytes are copied.
        TestEnv.idleFor(200);
        byte[] sound = played.toByteArray();
        assertEquals("RIFF", new String(sound, 0, 4));
        // In a WAV header, offset 24 holds the sample rate in little-endian order. 16000 is
        // 0x3E80, so its low two bytes 0x80 and 0x3E hold the whole value.
        assertEquals(16000, (sound[24] & 0xff) | (sound[25] & 0xff) << 8);
        assertTrue("seconds of speech", sound.length > 32000);
        // The day the forecast was spoken is stored as today's date.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), AppSettings.getTtsDate());
        // the next one is tomorrow at 13:00; a second ring today says nothing
        List<ScheduledAlarm> next = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, next.size());
        assertEquals(time(1, 13), next.get(0).triggerAtTime / 1000 * 1000);
        shadowOf(alarms).fireAlarm(next.get(0));
        TestEnv.idleFor(1000);
        // The size is unchanged, so the second ring on the same day wrote no audio.
        assertEquals(sound.length, played.size());
    }

    @Test
    public void withNoSavedCityTheForecastIsSilentButTomorrowsAlarmIsStillSet() {
        AppSettings.setTtsTiming(true);
        AppSettings.setTtsTime("13:00");
        Robolectric.buildService(UAirTTSService.class).create().startCommand(0, 1);
        ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(time(0, 13), alarm.triggerAtTime / 1000 * 1000);

        // 13:00 with no city to speak about: nothing is played, and the alarm rings again tomorrow
        shadowOf(alarms).fireAlarm(alarm);
        // Half a second is enough to show that nothing was played.
        TestEnv.idleFor(500);
        assertEquals(0, played.size());
        List<ScheduledAlarm> next = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, next.size());
        assertEquals(time(1, 13), next.get(0).triggerAtTime / 1000 * 1000);
        assertEquals(TTSReciver.ACIONT_TTS_UPDATA_DATA, shadowOf(next.get(0).operation).getSavedIntent().getAction());
    }

    /** The local time at the hour of the day {@code days} from today, to the second. */
    private static long time(int days, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        // Calendar.add carries days across month and year ends, and the division drops the current
        // milliseconds the Calendar still holds.
        return c.getTimeInMillis() / 1000 * 1000;
    }
}
