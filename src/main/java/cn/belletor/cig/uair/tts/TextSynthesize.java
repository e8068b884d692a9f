/*
 * Builds Chinese speech text from weather and air-quality data. The weather overloads write into a
 * StringBuilder in a fixed order: area name, then appendWeather (the current hour for REALTIME,
 * then one to three forecast days through appendDay), then appendAqi. The four-argument form then
 * adds a city-wide AQI. Sections with missing or unrecognised data are left out rather than filled
 * with placeholders, and a null input simply yields less text.
 */
package cn.belletor.cig.uair.tts;

import android.text.TextUtils;

import cn.belletor.cig.uair.entity.MSRA_AirInfo;
import cn.belletor.cig.uair.entity.MSRA_CityInfo;
import cn.belletor.cig.uair.entity.SWA_AirInfo;
import cn.belletor.cig.uair.entity.SWA_DayWeatherInfo;
import cn.belletor.cig.uair.entity.SWA_HourWeatherInfo;
import cn.belletor.cig.uair.entity.SWA_WeatherEntity;
import cn.belletor.cig.uair.util.AqiUtils;
import cn.belletor.cig.uair.util.WeatherDictUtil;

/**
 * 生成播报文本：城市、天气（实时播报 / 今明播报 / 三天预报，见 TTSUtil.TTSType）和空气质量。
 * 没有可播报的内容时返回 ""（调用方 trim 后判断为空）。
 */
public class TextSynthesize {

	private static final String[] DAY_NAMES = {"今天", "明天", "后天"};

	public String getText(SWA_WeatherEntity weather, TTSUtil.TTSType type) {
		StringBuilder sb = new StringBuilder();
		appendWeather(sb, weather, type);
		if (weather != null && weather.getAirInfo() != null) {
			SWA_AirInfo air = weather.getAirInfo();
			// The weather's own air strings go through toInt, so a missing or non-numeric AQI
			// becomes -1 and the air sentence is skipped.
			appendAqi(sb, toInt(air.getAQI()), toInt(air.getPm25()));
		}
		return sb.toString();
	}

	/** 天气 + 当前位置的空气质量；air 为 null 时同 getText(weather, type) */
	public String getText(SWA_WeatherEntity weather, MSRA_AirInfo air, TTSUtil.TTSType type) {
		if (air == null) {
			return getText(weather, type);
		}
		StringBuilder sb = new StringBuilder();
		appendWeather(sb, weather, type);
		appendAqi(sb, air.getAQI(), air.getPM25());
		return sb.toString();
	}

	/** 再加上全城的空气质量（城市数据中 -1 表示无值） */
	public String getText(SWA_WeatherEntity weather, MSRA_AirInfo air, MSRA_CityInfo city,
			TTSUtil.TTSType type) {
		StringBuilder sb = new StringBuilder(getText(weather, air, type));
		if (city != null && city.getAQI() >= 0) {
			sb.append("全城空气质量指数").append(city.getAQI()).append("，")
					.append(AqiUtils.getAqiLevelName(city.getAQI())).append("。");
		}
		return sb.toString();
	}

	/** 只有空气质量 */
	public String getText(MSRA_AirInfo air) {
		StringBuilder sb = new StringBuilder();
		if (air != null) {
			appendAqi(sb, air.getAQI(), air.getPM25());
		}
		return sb.toString();
	}

	private void appendWeather(StringBuilder sb, SWA_WeatherEntity weather, TTSUtil.TTSType type) {
		if (weather == null) {
			return;
		}
		if (weather.getAreaInfo() != null && !TextUtils.isEmpty(weather.getAreaInfo().getAreaCN())) {
			sb.append(weather.getAreaInfo().getAreaCN()).append("。");
		}
		SWA_HourWeatherInfo[] hours = weather.getHourWeathers();
		// Needs a non-null first hourly entry; the sentence is dropped when both its phenomenon
		// name and its temperature are empty.
		if (type == TTSUtil.TTSType.REALTIME && hours != null && hours.length > 0 && hours[0] != null) {
			// 实时播报：最近一个小时的天气
			String name = phenomenaName(hours[0].getWeatherPhenomenonNo(), true);
			if (name.length() > 0 || !TextUtils.isEmpty(hours[0].getTemperature())) {
				sb.append("现在").append(name);
				if (!TextUtils.isEmpty(hours[0].getTemperature())) {
					sb.append("，气温").append(degree(hours[0].getTemperature())).append("度");
				}
				sb.append("。");
			}
		}
		SWA_DayWeatherInfo[] days = weather.getDayWeathers() == null ? null
				: weather.getDayWeathers().getDayWeathers();
		// REALTIME and every other type fall through to 1, so they also speak today's forecast. A
		// shorter forecast array limits the count, and the cap of 3 keeps DAY_NAMES in range.
		int count = type == TTSUtil.TTSType.THRIDDAYS ? 3 : (type == TTSUtil.TTSType.SECONDDAYS ? 2 : 1);
		for (int i = 0; days != null && i < count && i < days.length; i++) {
			if (days[i] != null) {
				appendDay(sb, DAY_NAMES[i], days[i]);
			}
		}
	}

	private void appendDay(StringBuilder sb, String dayName, SWA_DayWeatherInfo day) {
		String dayPhen = phenomenaName(day.getWeatherPhenomenaDayNo(), true);
		String nightPhen = phenomenaName(day.getWeatherPhenomenaNightNo(), false);
		String phen = dayPhen;
		// Example: day "晴" with night "多云" gives "晴转多云"; equal names give one name; an empty day
		// name falls back to the night name.
		if (dayPhen.length() == 0) {
			phen = nightPhen;
		} else if (nightPhen.length() > 0 && !nightPhen.equals(dayPhen)) {
			phen = dayPhen + "转" + nightPhen;
		}
		String low = day.getTemperatureNight();
		String high = day.getTemperatureDay();
		if (phen.length() == 0 && TextUtils.isEmpty(low) && TextUtils.isEmpty(high)) {
			return;
		}
		sb.append(dayName).append(phen);
		// The night temperature is read as the low and the day temperature as the high, without
		// comparing them; when only one is present, it is spoken alone.
		if (!TextUtils.isEmpty(low) && !TextUtils.isEmpty(high)) {
			sb.append("，气温").append(degree(low)).append("到").append(degree(high)).append("度");
		} else if (!TextUtils.isEmpty(high) || !TextUtils.isEmpty(low)) {
			sb.append("，气温").append(degree(TextUtils.isEmpty(high) ? low : high)).append("度");
		}
		// Wind always uses the daytime codes, whatever the time of speaking, and the clause is
		// dropped when either lookup gives "--".
		String direction = WeatherDictUtil.getWindDirection(day.getWindDirectionDayNo()).getName_ch();
		String level = WeatherDictUtil.getWindLevel(day.getWindForceDayNo()).getName_ch();
		if (!"--".equals(direction) && !"--".equals(level)) {
			// "3-4级" 读作 "3到4级"
			sb.append("，").append(direction).append(level.replace("-", "到"));
		}
		sb.append("。");
	}

	private void appendAqi(StringBuilder sb, int aqi, int pm25) {
		// A negative AQI, such as the -1 from toInt, means no value, so nothing is added; PM2.5 is
		// likewise added only when non-negative.
		if (aqi < 0) {
			return;
		}
		sb.append("空气质量指数").append(aqi).append("，").append(AqiUtils.getAqiLevelName(aqi));
		if (pm25 >= 0) {
			sb.append("，PM2.5浓度每立方米").append(pm25).append("微克");
		}
		sb.append("。");
	}

	/** 天气现象的中文名，未知的编号为 "" */
	private static String phenomenaName(String no, boolean isDay) {
		if (TextUtils.isEmpty(no)) {
			return "";
		}
		String name = WeatherDictUtil.getWeatherPhenomena(no, isDay).getName_ch();
		return name == null || "--".equals(name) ? "" : name;
	}

	/** "-3" 读作 "零下3" */
	private static String degree(String temperature) {
		// Callers check TextUtils.isEmpty first, so temperature is never null here; trimming comes
		// before the sign check.
		String t = temperature.trim();
		return t.startsWith("-") ? "零下" + t.substring(1) : t;
	}

	private static int toInt(String value) {
		try {
			// Catching Exception also covers a null value, whose trim throws, so any missing or
			// non-numeric text becomes -1.
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return -1;
		}
	}
}
