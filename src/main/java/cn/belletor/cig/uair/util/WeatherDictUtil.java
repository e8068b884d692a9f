/*
 * Maps weather-service codes for phenomena, wind direction and wind force, given as strings, to
 * Chinese and English names and to drawable resource ids. Each code is parsed to an integer first,
 * so "7", "07" and " 7 " all match. Phenomena are found by searching PHENOMENA_NO, while wind
 * codes are used directly as array indices. For phenomena, a time string or a flag picks the day
 * or night drawable, and the public method picks the white or the brown set.
 */
package cn.belletor.cig.uair.util;

import java.util.Calendar;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.entity.WeatherIcon;
import cn.belletor.cig.uair.entity.WeatherPhenomena;
import cn.belletor.cig.uair.entity.WindDirection;
import cn.belletor.cig.uair.entity.WindLevel;

/**
 * 天气字典：气象局的天气现象编号、风向编号、风力编号对应的名称与图标
 * </p>
 * 编号可写作 "7" 或 "07"；未知编号得到名称为 "--"、图标为未知天气的对象，从不返回null
 */
public class WeatherDictUtil {

	// ------天气现象：编号、中文名、英文名、图标
	private static final int[] PHENOMENA_NO = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19,
			20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 53};
	/**
	 * The Chinese name, English name and icon arrays line up with PHENOMENA_NO by position. An
	 * entry added to one must be added at the same place in all four, and code 53 sits at index
	 * 32, not 53.
	 */
	private static final String[] PHENOMENA_CH = {"晴", "多云", "阴", "阵雨", "雷阵雨", "雷阵雨伴有冰雹", "雨夹雪", "小雨", "中雨",
			"大雨", "暴雨", "大暴雨", "特大暴雨", "阵雪", "小雪", "中雪", "大雪", "暴雪", "雾", "冻雨", "沙尘暴", "小到中雨", "中到大雨",
			"大到暴雨", "暴雨到大暴雨", "大暴雨到特大暴雨", "小到中雪", "中到大雪", "大到暴雪", "浮尘", "扬沙", "强沙尘暴", "霾"};
	private static final String[] PHENOMENA_EN = {"Sunny", "Cloudy", "Overcast", "Shower", "Thundershower",
			"Thundershower with hail", "Sleet", "Light rain", "Moderate rain", "Heavy rain", "Storm", "Heavy storm",
			"Severe storm", "Snow flurry", "Light snow", "Moderate snow", "Heavy snow", "Snowstorm", "Foggy", "Ice rain",
			"Duststorm", "Light to moderate rain", "Moderate to heavy rain", "Heavy rain to storm", "Storm to heavy storm",
			"Heavy to severe storm", "Light to moderate snow", "Moderate to heavy snow", "Heavy snow to snowstorm", "Dust",
			"Sand", "Sandstorm", "Haze"};
	/**
	 * Each id string here becomes the id of the returned WeatherPhenomena and is the two-digit
	 * form of the matching PHENOMENA_NO value.
	 */
	private static final WeatherIcon[] PHENOMENA_ICON = {
			icon("00", R.drawable.weather_sunny_day_brown, R.drawable.weather_sunny_night_brown, R.drawable.weather_sunny_day_white, R.drawable.weather_sunny_night_white),
			icon("01", R.drawable.weather_cloudy_day_brown, R.drawable.weather_cloudy_night_brown, R.drawable.weather_cloudy_day_white, R.drawable.weather_cloudy_night_white),
			icon("02", R.drawable.weather_overcast_brown, R.drawable.weather_overcast_white),
			icon("03", R.drawable.weather_shower_day_brown, R.drawable.weather_shower_night_brown, R.drawable.weather_shower_day_white, R.drawable.weather_shower_night_white),
			icon("04", R.drawable.weather_thunder_brown, R.drawable.weather_thunder_white),
			icon("05", R.drawable.weather_thunder_brown, R.drawable.weather_thunder_white),
			icon("06", R.drawable.weather_sleet_brown, R.drawable.weather_sleet_white),
			icon("07", R.drawable.weather_rain_brown, R.drawable.weather_rain_white),
			icon("08", R.drawable.weather_rain_brown, R.drawable.weather_rain_white),
			icon("09", R.drawable.weather_storm_brown, R.drawable.weather_storm_white),
			icon("10", R.drawable.weather_storm_brown, R.drawable.weather_storm_white),
			icon("11", R.drawable.weather_storm_brown, R.drawable.weather_storm_white),
			icon("12", R.drawable.weather_storm_brown, R.drawable.weather_storm_white),
			icon("13", R.drawable.weather_snowshower_day_brown, R.drawable.weather_snowshower_night_brown, R.drawable.weather_snowshower_day_white, R.drawable.weather_snowshower_night_white),
			icon("14", R.drawable.weather_snow_brown, R.drawable.weather_snow_white),
			icon("15", R.drawable.weather_snow_brown, R.drawable.weather_snow_white),
			icon("16", R.drawable.weather_snow_brown, R.drawable.weather_snow_white),
			icon("17", R.drawable.weather_snow_brown, R.drawable.weather_snow_white),
			icon("18", R.drawable.weather_fog_brown, R.drawable.weather_fog_white),
			icon("19", R.drawable.weather_sleet_brown, R.drawable.weather_sleet_white),
			icon("20", R.drawable.weather_dust_brown, R.drawable.weather_dust_white),
			icon("21", R.drawable.weather_rain_brown, R.drawable.weather_rain_white),
			icon("22", R.drawable.weather_rain_brown, R.drawable.weather_rain_white),
			icon("23", R.drawable.weather_storm_brown, R.drawable.weather_storm_white),
			icon("24", R.drawable.weather_storm_brown, R.drawable.weather_storm_white),
			icon("25", R.drawable.weather_storm_brown, R.drawable.weather_storm_white),
			icon("26", R.drawable.weather_snow_brown, R.drawable.weather_snow_white),
			icon("27", R.drawable.weather_snow_brown, R.drawable.weather_snow_white),
			icon("28", R.drawable.weather_snow_brown, R.drawable.weather_snow_white),
			icon("29", R.drawable.weather_dust_brown, R.drawable.weather_dust_white),
			icon("30", R.drawable.weather_dust_brown, R.drawable.weather_dust_white),
			icon("31", R.drawable.weather_dust_brown, R.drawable.weather_dust_white),
			icon("53", R.drawable.weather_haze_brown, R.drawable.weather_haze_white)};
	/**
	 * Used for any code that is not found. The three-argument form puts the brown drawable in both
	 * brown slots and the white drawable in every white slot.
	 */
	private static final WeatherIcon UNKNOWN_ICON = icon("99", R.drawable.weather_unknown_brown,
			R.drawable.icon_weather_unknown_day_white_big);

	// ------风向：编号0~9
	private static final String[] WIND_DIRECTION_CH = {"无持续风向", "东北风", "东风", "东南风", "南风", "西南风", "西风", "西北风", "北风", "旋转风"};
	private static final String[] WIND_DIRECTION_EN = {"No wind", "Northeast", "East", "Southeast", "South", "Southwest",
			"West", "Northwest", "North", "Whirl wind"};
	/**
	 * Codes 0 and 9 have no arrow and map to 0, meaning no drawable; the light array follows the
	 * same layout.
	 */
	private static final int[] WIND_DIRECTION_DARK = {0, R.drawable.wind_dir_ne_dark, R.drawable.wind_dir_e_dark,
			R.drawable.wind_dir_se_dark, R.drawable.wind_dir_s_dark, R.drawable.wind_dir_sw_dark, R.drawable.wind_dir_w_dark,
			R.drawable.wind_dir_nw_dark, R.drawable.wind_dir_n_dark, 0};
	private static final int[] WIND_DIRECTION_LIGHT = {0, R.drawable.wind_dir_ne_light, R.drawable.wind_dir_e_light,
			R.drawable.wind_dir_se_light, R.drawable.wind_dir_s_light, R.drawable.wind_dir_sw_light, R.drawable.wind_dir_w_light,
			R.drawable.wind_dir_nw_light, R.drawable.wind_dir_n_light, 0};

	// ------风力：编号0~9
	private static final String[] WIND_LEVEL_CH = {"微风", "3-4级", "4-5级", "5-6级", "6-7级", "7-8级", "8-9级", "9-10级", "10-11级", "11-12级"};
	private static final String[] WIND_LEVEL_EN = {"Light breeze", "Force 3-4", "Force 4-5", "Force 5-6", "Force 6-7",
			"Force 7-8", "Force 8-9", "Force 9-10", "Force 10-11", "Force 11-12"};

	private static final int STYLE_WHITE = 0;
	private static final int STYLE_BROWN = 1;

	/**
	 * dayWhite and nightWhite are passed twice, so they also fill the constructor's last two
	 * slots.
	 */
	private static WeatherIcon icon(String id, int dayBrown, int nightBrown, int dayWhite, int nightWhite) {
		return new WeatherIcon(id, dayBrown, nightBrown, dayWhite, nightWhite, dayWhite, nightWhite);
	}

	/**
	 * For weather with no day/night difference, the same drawable serves as both the day and the
	 * night icon in each colour.
	 */
	private static WeatherIcon icon(String id, int brown, int white) {
		return icon(id, brown, brown, white, white);
	}

	/**
	 * 天气现象（白色图标），time 为 "HH:mm" 或 "HH时"，06:00~18:00 用白天图标
	 */
	public static WeatherPhenomena getWeatherPhenomena(String phenomenaNo, String time) {
		// Gives the same result as getWhitePhenomena with the same arguments.
		return phenomena(phenomenaNo, isDay(time), STYLE_WHITE);
	}

	public static WeatherPhenomena getWeatherPhenomena(String phenomenaNo, boolean isDay) {
		return phenomena(phenomenaNo, isDay, STYLE_WHITE);
	}

	/**
	 * 浅色背景（深色文字的通知栏）用的棕色图标
	 */
	public static WeatherPhenomena getBrownPhenomena(String phenomenaNo, String time) {
		return phenomena(phenomenaNo, isDay(time), STYLE_BROWN);
	}

	public static WeatherPhenomena getWhitePhenomena(String phenomenaNo, String time) {
		return phenomena(phenomenaNo, isDay(time), STYLE_WHITE);
	}

	/**
	 * 首页天气印章的图标（白天的白色大图标）
	 */
	public static int getPhenomenaResId(String phenomenaNo) {
		// An unknown code falls back to UNKNOWN_ICON's day-white-big drawable instead of failing.
		int index = indexOf(phenomenaNo);
		WeatherIcon icon = index < 0 ? UNKNOWN_ICON : PHENOMENA_ICON[index];
		return icon.getIcon_day_white_big();
	}

	public static WindDirection getWindDirection(String directionNo) {
		int no = toNumber(directionNo);
		// Because wind codes are used as indices, 10, -3 or "abc" (parsed to -1) take this branch,
		// which keeps the caller's original string as the id and uses 0 for both drawables.
		if (no < 0 || no >= WIND_DIRECTION_CH.length) {
			return new WindDirection(directionNo, "--", "--", 0, 0);
		}
		// The id is rebuilt from the parsed number, so an input of "07" comes back as "7".
		return new WindDirection(String.valueOf(no), WIND_DIRECTION_CH[no], WIND_DIRECTION_EN[no],
				WIND_DIRECTION_DARK[no], WIND_DIRECTION_LIGHT[no]);
	}

	public static WindLevel getWindLevel(String levelNo) {
		int no = toNumber(levelNo);
		if (no < 0 || no >= WIND_LEVEL_CH.length) {
			return new WindLevel(levelNo, "--", "--");
		}
		// As with wind direction, the id is normalized, and out-of-range codes keep their raw
		// string with "--" names.
		return new WindLevel(String.valueOf(no), WIND_LEVEL_CH[no], WIND_LEVEL_EN[no]);
	}

	private static WeatherPhenomena phenomena(String phenomenaNo, boolean isDay, int style) {
		int index = indexOf(phenomenaNo);
		WeatherPhenomena phenomena;
		WeatherIcon icon;
		if (index < 0) {
			phenomena = new WeatherPhenomena("99", "--", "--");
			icon = UNKNOWN_ICON;
		} else {
			// The id comes from the icon table rather than the input, so an input of "7" comes
			// back as "07".
			phenomena = new WeatherPhenomena(PHENOMENA_ICON[index].getId(), PHENOMENA_CH[index], PHENOMENA_EN[index]);
			icon = PHENOMENA_ICON[index];
		}
		// Any style other than STYLE_BROWN uses the white drawables.
		if (style == STYLE_BROWN) {
			phenomena.setIcon_res(isDay ? icon.getIcon_day_brown() : icon.getIcon_night_brown());
		} else {
			phenomena.setIcon_res(isDay ? icon.getIcon_day_white() : icon.getIcon_night_white());
		}
		return phenomena;
	}

	private static int indexOf(String phenomenaNo) {
		int no = toNumber(phenomenaNo);
		// This is a linear search over 33 entries. A code from 32 to 52 is not listed and returns
		// -1.
		for (int i = 0; i < PHENOMENA_NO.length; i++) {
			if (PHENOMENA_NO[i] == no) {
				return i;
			}
		}
		return -1;
	}

	private static int toNumber(String no) {
		try {
			// A null or non-numeric string throws here and is turned into -1, which every caller
			// treats as unknown.
			return Integer.parseInt(no.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * 06:00~18:00（含两端）为白天；时间无法识别时按当前时间
	 */
	private static boolean isDay(String time) {
		int minutes;
		try {
			int end = 0;
			// The leading digits are the hour. "14:30" gives 840 here and 870 after the minutes
			// are added; "08时" stops at 时 and gives 480.
			while (end < time.length() && Character.isDigit(time.charAt(end))) {
				end++;
			}
			// An empty or non-digit start makes parseInt throw, and a null time throws at
			// length(); in both cases the catch falls back to the current clock.
			minutes = Integer.parseInt(time.substring(0, end)) * 60;
			if (end < time.length() && time.charAt(end) == ':') {
				int start = end + 1;
				end = start;
				while (end < time.length() && Character.isDigit(time.charAt(end))) {
					end++;
				}
				minutes += Integer.parseInt(time.substring(start, end));
			}
		} catch (Exception e) {
			Calendar now = Calendar.getInstance();
			minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		}
		// Both ends are inclusive: 18:00 (1080) counts as day and 18:01 as night. "18时" counts as
		// 18:00, so it is day.
		return minutes >= 6 * 60 && minutes <= 18 * 60;
	}
}
