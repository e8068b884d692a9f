/*
 * Holds the day forecast array that Gson reads from WeatherForecastList. getDayWeathers returns
 * that array itself, or null when the key is absent.
 */
package cn.belletor.cig.uair.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 5天预报（旧接口的名称），JSON 同 XWeatherForecast5d
 */
public class SWA_Forecast5dInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("WeatherForecastList")
	private SWA_DayWeatherInfo[] dayWeathers;

	public SWA_DayWeatherInfo[] getDayWeathers() {
		return dayWeathers;
	}
}
