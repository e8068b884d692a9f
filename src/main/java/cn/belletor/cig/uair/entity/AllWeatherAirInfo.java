/*
 * Bundles one area's weather and air-quality results with the time they were made; callers set the
 * public fields, and the two methods derive a PM2.5 text and whether the snapshot is from today.
 */
package cn.belletor.cig.uair.entity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 一个城市某一时刻的天气与空气质量快照（WeatherManager 生成，通知栏、足迹读取）
 */
public class AllWeatherAirInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public boolean isLocation;
	public String areaName;
	public String latitude;
	public String longitude;
	public SWA_WeatherEntity weatherEntity;
	public SWA_AirInfo airInfo;
	public SWA_DayWeatherInfo currentDayWeather;
	public SWA_HourWeatherInfo currentHourWeather;
	public SWA_CurrentWeatherInfo currentWeatherInfo;
	public SWA_EarlyWarningInfo[] earlyWaringInfos;
	public MSRA_AirInfo msraAirInfoEntity;
	public MSRA_CityInfo msraCityInfoEntity;
	/** 生成时间（毫秒） */
	public long genDateTime;

	/**
	 * PM2.5：依次取天气接口的空气质量、位置空气质量、城市空气质量，都没有时为 "--"
	 */
	public String getPM25() {
		if (airInfo != null && airInfo.getPm25() != null) {
			return airInfo.getPm25();
		} else if (msraAirInfoEntity != null) {
			return String.valueOf(msraAirInfoEntity.getPM25());
		} else if (msraCityInfoEntity != null && msraCityInfoEntity.getPM25() != -1) {
			return String.valueOf(msraCityInfoEntity.getPM25());
		}
		return "--";
	}

	/** 是否为今天生成的数据 */
	public boolean isCurrentDateInfo() {
		// Compares calendar dates in the device's default time zone, so a snapshot from 23:59
		// yesterday is not current at 00:01.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		return df.format(new Date(genDateTime)).equals(df.format(new Date()));
	}
}
