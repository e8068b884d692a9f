/*
 * Builds spoken Chinese text with TextSynthesize from a weather entity and an air reading, both
 * fetched asynchronously through WeatherService and AirInfoService, and checks what each TTSType
 * says. The two callbacks fill a shared array, and the test waits until both slots are set before
 * casting and comparing. Every text type must end with the same air sentence, and each must name
 * only its own days. It also checks two fallbacks: a null air reading uses the weather entity's
 * own air info, and air alone gives just the air sentence.
 */
package cn.belletor.cig.uair.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.belletor.cig.uair.TestEnv;
import cn.belletor.cig.uair.activity.LaunchActivityTest;
import cn.belletor.cig.uair.controller.AirInfoService;
import cn.belletor.cig.uair.controller.WeatherService;
import cn.belletor.cig.uair.entity.MSRA_AirInfo;
import cn.belletor.cig.uair.entity.SWA_DayWeatherInfo;
import cn.belletor.cig.uair.entity.SWA_WeatherEntity;
import cn.belletor.cig.uair.util.AqiUtils;

import net.iaf.framework.request.AsyncRequest;

/** The spoken text: what each text type says about the server's weather and air. */
@RunWith(RobolectricTestRunner.class)
public class TextSynthesizeTest {

    @Before
    public void setUp() {
        TestEnv.newProcess();
    }

    @Test
    public void textTypesSayNowTodayTomorrowAndTheAir() {
        // Slot 0 holds the weather and slot 1 the air reading. The array is final so the anonymous
        // callbacks can write into it, and each slot stays null until its answer arrives.
        final Object[] reply = new Object[2];
        new WeatherService().fetchAqi(new AsyncRequest.ResultCallback<SWA_WeatherEntity>() {
            @Override
            public void onPostExecute(SWA_WeatherEntity result) {
                reply[0] = result;
            }
        }, "101010100");
        new AirInfoService().requestAirInfo(new AsyncRequest.ResultCallback<MSRA_AirInfo>() {
            @Override
            public void onPostExecute(MSRA_AirInfo result) {
                reply[1] = result;
            }
        }, "39.9042", "116.4074", "gps");
        // Polls both slots with 15000 as the limit; the casts below assume both answers came back.
        TestEnv.idleUntil(() -> reply[0] != null && reply[1] != null, 15000);
        SWA_WeatherEntity weather = (SWA_WeatherEntity) reply[0];
        MSRA_AirInfo air = (MSRA_AirInfo) reply[1];
        TextSynthesize text = new TextSynthesize();

        String now = text.getText(weather, air, TTSUtil.TTSType.REALTIME);
        String two = text.getText(weather, air, TTSUtil.TTSType.SECONDDAYS);
        String three = text.getText(weather, air, TTSUtil.TTSType.THRIDDAYS);
        // The expected closing sentence. For example, an AQI of 87 falls in the 51-100 band and
        // reads "空气质量指数87，良，PM2.5浓度每立方米…微克。".
        String airSaid = "空气质量指数" + air.getAQI() + "，" + AqiUtils.getAqiLevelName(air.getAQI())
                + "，PM2.5浓度每立方米" + air.getPM25() + "微克。";
        // REALTIME opens with the city and 现在, mentions 今天 and never 明天.
        assertTrue(now, now.startsWith("北京。现在") && now.endsWith(airSaid));
        assertTrue(now, now.contains("。今天") && !now.contains("明天"));
        // SECONDDAYS opens with 今天, adds 明天 and stops before 后天; THRIDDAYS covers both 明天 and 后天.
        assertTrue(two, two.startsWith("北京。今天") && two.contains("。明天") && !two.contains("后天") && two.endsWith(airSaid));
        assertTrue(three, three.contains("。明天") && three.contains("。后天") && three.endsWith(airSaid));
        // temperatures below zero are read as 零下
        SWA_DayWeatherInfo today = weather.getDayWeathers().getDayWeathers()[0];
        // The night temperature is read first. For example, a night of "-3" and a day of "5" give
        // "气温零下3到5度".
        assertTrue(now, now.contains("气温" + said(today.getTemperatureNight()) + "到" + said(today.getTemperatureDay()) + "度"));
        // without the located air, the city's air from the weather; air alone says only the air
        String city = text.getText(weather, null, TTSUtil.TTSType.REALTIME);
        // Everything before the first "空气" is identical whether or not the located air is given,
        // so only the air part differs.
        assertEquals(now.substring(0, now.indexOf("空气")), city.substring(0, city.indexOf("空气")));
        // The weather's own AQI is a string and is parsed with Integer.parseInt before grading, so
        // a non-numeric value would throw here.
        assertTrue(city, city.endsWith("空气质量指数" + weather.getAirInfo().getAQI() + "，"
                + AqiUtils.getAqiLevelName(Integer.parseInt(weather.getAirInfo().getAQI())) + "，PM2.5浓度每立方米"
                + weather.getAirInfo().getPm25() + "微克。"));
        assertEquals(airSaid, text.getText(air));
        // The cast picks the one-argument overload; a null reading yields empty text.
        assertFalse(text.getText((MSRA_AirInfo) null).length() > 0);
    }

    private static String said(String degrees) {
        // Only a leading minus is replaced, so "-3" becomes "零下3" and "5" is left as is.
        return degrees.startsWith("-") ? "零下" + degrees.substring(1) : degrees;
    }
}
