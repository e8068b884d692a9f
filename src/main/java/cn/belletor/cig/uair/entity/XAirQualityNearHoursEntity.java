/*
 * Holds one area's hourly air-quality bundle as Gson maps it: area id, update time, the prediction
 * block, an array of past readings and a daily AQI prediction.
 */
package cn.belletor.cig.uair.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class XAirQualityNearHoursEntity implements Serializable {
	// AreaID
	@SerializedName("AreaID")
	private String areaId;
	// 更新时间
	@SerializedName("Time")
	private String publishTime;
	@SerializedName("Prediction")
	private XAirQualityPrediction airQualityPrediction;
	/**
	 * Gson leaves this array null when the "History" key is absent, so check it before iterating.
	 */
	@SerializedName("History")
	private XAirQuality[] historyAirQualities;
	@SerializedName("DailyAQIPrediction")
	private XDailyAQIPrediction dailyAQIPrediction;

	public XAirQualityPrediction getAirQualityPrediction() {
		return airQualityPrediction;
	}

	public String getAreaId() {
		return areaId;
	}
	public XDailyAQIPrediction getDailyAQIPrediction() {
		return dailyAQIPrediction;
	}

	public XAirQuality[] getHistoryAirQualities() {
		return historyAirQualities;
	}

	public String getPublishTime() {
		return publishTime;
	}

}
