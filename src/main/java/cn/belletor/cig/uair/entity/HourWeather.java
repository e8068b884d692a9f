/*
 * Describes one hourly forecast slot: its temperature text, weather icon and display time. The
 * time comes either from setTime, which turns a full timestamp into an hour label, or from an hour
 * offset set through setOrder. setWeatherPhenomenaId passes the current time to the weather
 * lookup, so the time must be set before it is called.
 */
package cn.belletor.cig.uair.entity;

import android.annotation.SuppressLint;

import cn.belletor.cig.uair.util.DateUtils;
import cn.belletor.cig.uair.util.WeatherDictUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class HourWeather {
	private int					order;
	private String				temperature;					// 当前时间的温度
	private WeatherPhenomena	weatherPhenomena;
	private String				time;							// 时间，格式为HH时或HH:mm

	/**
	 * Adds order hours to the current hour and zeroes the minutes. Calendar rolls over past
	 * midnight, so at 22:37 with order 3 the result is 01:00.
	 */
	@SuppressLint({ "SimpleDateFormat", "SimpleDateFormat" })
	private void calculateTime() {
		// 根据指定的order，推算出整点时间，格式为HH:mm
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) + order);
		calendar.set(Calendar.MINUTE, 0);
		Date date = calendar.getTime();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
		time = simpleDateFormat.format(date);
	}

	public String getTemperature() {
		return temperature;
	}

	public int getTemperatureInt() {
		int intTemperature = 0;
		// Falls back to 0 when the text cannot be parsed.
		try {
			intTemperature = DateUtils.parseInt(temperature);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return intTemperature;
	}

	public String getTime() {
		return time;
	}

	public Integer getWeatherPhenomenaImage() {
		return weatherPhenomena != null ? weatherPhenomena.getIcon_res() : null;
	}

	public void setOrder(int order) {
		this.order = order;
		calculateTime();
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	@SuppressLint("SimpleDateFormat")
	public void setTime(String time) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date = simpleDateFormat.parse(time);
			SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("HH");
			this.time = simpleDateFormat1.format(date) + "时";
		} catch (Exception e) {
			calculateTime();
		}
	}

	public void setWeatherPhenomenaId(String weatherPhenomenaId) {
		this.weatherPhenomena = WeatherDictUtil.getWeatherPhenomena(weatherPhenomenaId, time);
	}
}
