/*
 * Adds no fields or methods; it only gives the hourly forecast this type name.
 */
package cn.belletor.cig.uair.entity;

/**
 * 逐小时天气（旧接口的名称），数据同 XWeatherForecastHour
 */
public class SWA_HourWeatherInfo extends XWeatherForecastHour {
	private static final long serialVersionUID = 1L;
}
