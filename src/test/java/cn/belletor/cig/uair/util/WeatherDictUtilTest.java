/*
 * Turns weather phenomenon codes and wind direction and force codes into names and drawable ids
 * through WeatherDictUtil. A phenomenon lookup decides day or night either from a time string, in
 * "HH:mm" or "HH时" form, or from a boolean. Any unknown, empty or null code falls back to "--" and
 * an unknown icon rather than null.
 */
package cn.belletor.cig.uair.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.entity.WeatherPhenomena;
import cn.belletor.cig.uair.entity.WindDirection;

/**
 * The weather codes of the server's answers turned into the names and icons the home page, the notices, the
 * widgets, the timeline and the spoken forecast show.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherDictUtilTest {

    @Test
    public void codesToNamesAndIcons() {
        // day is 06:00..18:00; times come as "HH:mm" (notices, timeline) or "HH时" (hourly forecast)
        WeatherPhenomena sunny = WeatherDictUtil.getWeatherPhenomena("00", "06:00");
        assertEquals("晴", sunny.getName_ch());
        assertEquals(R.drawable.weather_sunny_day_white, sunny.getIcon_res());
        // "0" and "00" are the same code, and 18:00 still counts as day, so both ends of the day
        // window are included.
        assertEquals(R.drawable.weather_sunny_day_white, WeatherDictUtil.getWeatherPhenomena("0", "18:00").getIcon_res());
        // One minute past 18:00 already switches to the night icon.
        assertEquals(R.drawable.weather_sunny_night_white, WeatherDictUtil.getWeatherPhenomena("00", "18:01").getIcon_res());
        // The hourly form "05时" is read as hour 5, before 06:00, so it counts as night.
        assertEquals(R.drawable.weather_sunny_night_white, WeatherDictUtil.getWeatherPhenomena("00", "05时").getIcon_res());
        assertEquals(R.drawable.weather_cloudy_day_white, WeatherDictUtil.getWeatherPhenomena("01", "14时").getIcon_res());
        // The brown lookup uses a separate icon set with the same day/night rule; 23:30 is night.
        assertEquals(R.drawable.weather_cloudy_night_brown, WeatherDictUtil.getBrownPhenomena("01", "23:30").getIcon_res());
        // false selects the night icon without any time.
        assertEquals(R.drawable.weather_shower_night_white, WeatherDictUtil.getWeatherPhenomena("03", false).getIcon_res());
        assertEquals("小雨", WeatherDictUtil.getWeatherPhenomena("07", true).getName_ch());
        assertEquals("暴雪", WeatherDictUtil.getWeatherPhenomena("17", true).getName_ch());
        assertEquals("强沙尘暴", WeatherDictUtil.getWeatherPhenomena("31", true).getName_ch());
        assertEquals("霾", WeatherDictUtil.getWeatherPhenomena("53", true).getName_ch());
        // For rain the resource id comes back directly as one icon, with no day or night variant.
        assertEquals(R.drawable.weather_rain_white, WeatherDictUtil.getPhenomenaResId("07"));
        // unknown or missing codes: "--" and the unknown icon, never null
        for (String unknown : new String[] {"99", "32", "", "abc", null}) {
            WeatherPhenomena p = WeatherDictUtil.getWeatherPhenomena(unknown, true);
            assertEquals("--", p.getName_ch());
            assertEquals(R.drawable.icon_weather_unknown_day_white_big, p.getIcon_res());
        }
        // The brown set has its own unknown icon.
        assertEquals(R.drawable.weather_unknown_brown, WeatherDictUtil.getBrownPhenomena("x", "12:00").getIcon_res());
        assertEquals(R.drawable.icon_weather_unknown_day_white_big, WeatherDictUtil.getPhenomenaResId(null));

        // wind: direction 0..9 and force 0..9
        WindDirection north = WeatherDictUtil.getWindDirection("8");
        assertEquals("北风", north.getName_ch());
        assertEquals(R.drawable.wind_dir_n_dark, north.getRes_id());
        // A leading zero is accepted, so "01" means the same as "1".
        assertEquals("东北风", WeatherDictUtil.getWindDirection("01").getName_ch());
        // Code 0 is a real direction, meaning no steady wind, not a missing value.
        assertEquals("无持续风向", WeatherDictUtil.getWindDirection("0").getName_ch());
        assertEquals("--", WeatherDictUtil.getWindDirection("").getName_ch());
        // 10 lies outside 0..9 and falls back to "--".
        assertEquals("--", WeatherDictUtil.getWindDirection("10").getName_ch());
        assertEquals("微风", WeatherDictUtil.getWindLevel("0").getName_ch());
        // Force code 1 already stands for 3-4级, since 0 covers light wind and 9 reaches 11-12级.
        assertEquals("3-4级", WeatherDictUtil.getWindLevel("1").getName_ch());
        assertEquals("11-12级", WeatherDictUtil.getWindLevel("9").getName_ch());
        assertEquals("--", WeatherDictUtil.getWindLevel(null).getName_ch());
    }
}
