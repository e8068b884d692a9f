/*
 * Holds one published air-quality reading that Gson maps from JSON keys such as "Time", "AQI" and
 * "PM25", with every value kept as a string. getPollutantValue turns one of them into an int
 * chosen by pollutant key.
 */
package cn.belletor.cig.uair.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class XAirQuality implements Serializable {
	@SerializedName("Time")
	// 发布时间
	private String publishTime;
	@SerializedName("AQI")
	private String aqi;
	@SerializedName("CO")
	private String co;
	@SerializedName("NO2")
	private String no2;
	@SerializedName("O3")
	private String o3;
	@SerializedName("PM10")
	private String pm10;
	@SerializedName("PM25")
	private String pm25;
	@SerializedName("SO2")
	private String so2;

	public String getAqi() {
		return aqi;
	}

	public String getCo() {
		return co;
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

	/**
	 * pollutantId must not be null, since equals is called on it. The matched value must parse:
	 * "CO" is read as a double and rounded, so "1.6" gives 2, while the others must be plain
	 * integers or parseInt throws NumberFormatException. An unknown key returns -1.
	 */
	public int getPollutantValue(String pollutantId) {
		int valueOfPollutant = -1;
		if (pollutantId.equals("AQI")) {
			valueOfPollutant = Integer.parseInt(aqi);
		} else if (pollutantId.equals("PM25")) {
			valueOfPollutant = Integer.parseInt(pm25);
		} else if (pollutantId.equals("PM10")) {
			valueOfPollutant = Integer.parseInt(pm10);
		} else if (pollutantId.equals("NO2")) {
			valueOfPollutant = Integer.parseInt(no2);
		} else if (pollutantId.equals("SO2")) {
			valueOfPollutant = Integer.parseInt(so2);
		} else if (pollutantId.equals("CO")) {
			valueOfPollutant = (int) Math.round(Double.parseDouble(co));
		} else if (pollutantId.equals("O3")) {
			valueOfPollutant = Integer.parseInt(o3);
		}
		return valueOfPollutant;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public String getSo2() {
		return so2;
	}

}
