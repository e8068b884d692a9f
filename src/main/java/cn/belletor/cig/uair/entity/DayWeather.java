/*
 * Models one half-day of a forecast: setters store raw ids, and getters turn them into names and
 * icons through WeatherDictUtil. The phenomenon is looked up when its id is set, using the current
 * day/night flag, so setIsDayTime must come before any setWeatherPhenomenaId variant. order shifts
 * today's date to name the weekday.
 */
package cn.belletor.cig.uair.entity;

import cn.belletor.cig.uair.util.WeatherDictUtil;

import java.util.Calendar;

/**
 * 预报中某一天的白天或夜间：温度、风向、风力、天气现象（名称与图标），order 为距今天的天数
 */
public class DayWeather {
	private static final String[] WEEK_DAYS = { "日", "一", "二", "三", "四", "五", "六" };

	private boolean isDayTime;
	private int order;
	private String temperature;
	private String windDirectionId;
	private String windLevelId;
	private String weatherPhenomenaId;
	private WeatherPhenomena weatherPhenomena;

	public void setIsDayTime(boolean isDayTime) {
		this.isDayTime = isDayTime;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public void setWeatherDirectionId(String windDirectionId) {
		this.windDirectionId = windDirectionId;
	}

	public void setWeatherLevelId(String windLevelId) {
		this.windLevelId = windLevelId;
	}

	public String getWindDirectionName() {
		return WeatherDictUtil.getWindDirection(windDirectionId).getName_ch();
	}

	public String getWindLevelName() {
		return WeatherDictUtil.getWindLevel(windLevelId).getName_ch();
	}

	/** 白色图标（深色背景） */
	public void setWeatherPhenomenaId(String id) {
		weatherPhenomenaId = id;
		// The lookup result is cached here, so changing isDayTime later does not change the name
		// or icon until an id is set again.
		weatherPhenomena = WeatherDictUtil.getWeatherPhenomena(id, isDayTime);
	}

	/** 桌面插件用，白色图标 */
	public void setAppwidgetWeatherPhenomenaId(String id) {
		setWeatherPhenomenaId(id);
	}

	/** 通知栏用，白色图标 */
	public void setAppnoticeWeatherPhenomenaId(String id) {
		setWeatherPhenomenaId(id);
	}

	/** 浅色背景用，棕色图标 */
	public void setAppwidgetWeatherPhenomenaId_brown(String id) {
		weatherPhenomenaId = id;
		// The brown lookup takes a clock time instead of a flag; noon stands for day and midnight
		// for night.
		weatherPhenomena = WeatherDictUtil.getBrownPhenomena(id, isDayTime ? "12:00" : "00:00");
	}

	public String getWeatherPhenomenaId() {
		return weatherPhenomenaId;
	}

	public String getWeatherPhenomenaName() {
		return weatherPhenomena == null ? "--" : weatherPhenomena.getName_ch();
	}

	public int getWeatherPhenomenaImage() {
		// With no phenomenon set, the icon comes from a lookup with a null id, while the name
		// falls back to "--".
		return weatherPhenomena == null ? WeatherDictUtil.getWeatherPhenomena(null, isDayTime).getIcon_res()
				: weatherPhenomena.getIcon_res();
	}

	/** 星期，如 "星期三" */
	public String getWeekDay() {
		return getWeekDay(false);
	}

	/** 星期；isShort 为 true 时如 "周三" */
	public String getWeekDay(boolean isShort) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, order);
		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so subtracting 1 indexes WEEK_DAYS; order
		// 2 on a Monday gives Wednesday, "星期三".
		return (isShort ? "周" : "星期") + WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}
}
