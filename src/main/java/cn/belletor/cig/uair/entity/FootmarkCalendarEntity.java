/*
 * One calendar day of footprint data in public fields; the five-argument constructor fills the
 * date, temperatures, weather id and AQI, and leaves wind and pollutant fields null until set
 * directly.
 */
package cn.belletor.cig.uair.entity;

import java.io.Serializable;

/**
 * 足迹日历中的一天：日期 yyyy-MM-dd、天气现象编号、最高/最低温度、风向、风力、AQI 与污染物
 */
public class FootmarkCalendarEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	public String date;
	public String weatherHenomenaId;
	public String temperatureHigh;
	public String temperatureLow;
	public String windDirection;
	public String windLevel;
	public String aqi;
	public String pm25;
	public String pm10;
	public String no2;

	public FootmarkCalendarEntity() {
	}

	/**
	 * The argument order differs from the field order: the weather id comes after both
	 * temperatures, so swapping them puts a temperature into weatherHenomenaId without any error.
	 */
	public FootmarkCalendarEntity(String date, String temperatureHigh, String temperatureLow,
			String weatherHenomenaId, String aqi) {
		this.date = date;
		this.temperatureHigh = temperatureHigh;
		this.temperatureLow = temperatureLow;
		this.weatherHenomenaId = weatherHenomenaId;
		this.aqi = aqi;
	}

	public String getDate() {
		return date;
	}

	public String getWeatherHenomenaId() {
		return weatherHenomenaId;
	}

	public String getTemperatureHigh() {
		return temperatureHigh;
	}

	public String getTemperatureLow() {
		return temperatureLow;
	}

	public String getAqi() {
		return aqi;
	}
}
