/*
 * Holds one day of calendar forecast as Gson reads it: weather description, day and night
 * temperatures, a time and an AQI forecast. Every value stays a string, so callers parse numbers
 * themselves, and a missing key gives null.
 */
package cn.belletor.cig.uair.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 一天的日历数据
 */
public class XCalendarDay implements Serializable {

	/**
	 * 本天的日夜天气描述
	 */
	@SerializedName("Weather")
	private String weather;

	/**
	 * 白天温度
	 */
	@SerializedName("DayTemp")
	private String dayTemp;

	/**
	 * 日期时间
	 */
	@SerializedName("Time")
	private String time;

	/**
	 * 夜间温度
	 */
	@SerializedName("NightTemp")
	private String nightTemp;

	/**
	 * AQI预测数据
	 */
	@SerializedName("AQI")
	private String aqi;

	public String getAqi() {
		return aqi;
	}

	public String getDayTemp() {
		return dayTemp;
	}

	public String getNightTemp() {
		return nightTemp;
	}

	public String getTime() {
		return time;
	}

	public String getWeather() {
		return weather;
	}

}
