/*
 * Holds the predicted value of each pollutant and of AQI for the one future hour named by
 * "FutureHour", as Gson maps it. Every figure stays a string, so the caller must parse it before
 * numeric use, and a key missing from the JSON leaves its field null.
 */
package cn.belletor.cig.uair.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class XAirQualityValuePrediction implements Serializable {

	@SerializedName("FutureHour")
	private String futureHour;
	@SerializedName("PM25")
	private String pm25;
	@SerializedName("PM10")
	private String pm10;
	@SerializedName("SO2")
	private String so2;
	@SerializedName("NO2")
	private String no2;
	@SerializedName("CO")
	private String co;
	@SerializedName("O3")
	private String o3;
	@SerializedName("AQI")
	private String aqi;

	public String getAqi() {
		return aqi;
	}

	public String getCo() {
		return co;
	}

	public String getFutureHour() {
		return futureHour;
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

	public String getSo2() {
		return so2;
	}

}
