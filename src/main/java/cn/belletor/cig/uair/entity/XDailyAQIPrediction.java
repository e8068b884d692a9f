/*
 * Holds one daily air-quality forecast read by Gson: the publish time from JSON key "Time", the
 * forecast target time from "FutureTime", and predicted PM2.5, PM10, SO2, NO2, CO and O3 values.
 * All values are strings initialised to null, and a key missing from the JSON leaves that null in
 * place. The Java field publishTime maps to the JSON key "Time", so the two names differ.
 */
package cn.belletor.cig.uair.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 每日空气质量预测数据
 */
public class XDailyAQIPrediction implements Serializable {
	/**
	 * 预测的发布时间
	 */
	@SerializedName("Time")
	private String publishTime = null;

	/**
	 * 预测的目标时间
	 */
	@SerializedName("FutureTime")
	private String futureTime = null;

	/**
	 * PM2.5的预测值
	 */
	@SerializedName("PM25")
	private String pm25 = null;

	/**
	 * PM10的预测值
	 */
	@SerializedName("PM10")
	private String pm10 = null;

	/**
	 * SO2的预测值
	 */
	@SerializedName("SO2")
	private String so2 = null;

	/**
	 * NO2的预测值
	 */
	@SerializedName("NO2")
	private String no2 = null;

	/**
	 * CO的预测值
	 */
	@SerializedName("CO")
	private String co = null;

	/**
	 * O3的预测值
	 */
	@SerializedName("O3")
	private String o3 = null;

	public String getCo() {
		return co;
	}

	public String getFutureTime() {
		return futureTime;
	}

	public String getNo2() {
		return no2;
	}

	public String getO3() {
		return o3;
	}

	public String getPm10() {
		return pm10;
	}

	public String getPm25() {
		return pm25;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public String getSo2() {
		return so2;
	}

}
