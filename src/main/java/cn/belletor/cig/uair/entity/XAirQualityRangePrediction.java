/*
 * Holds one predicted hour span, from "StartHour" to "EndHour", with a maximum and a minimum for
 * each of PM25, PM10, SO2, NO2, CO, O3 and AQI, all mapped by Gson and kept as strings.
 * XAirQualityRangePredictionHashMap reads these getters in max and min pairs to build its
 * per-pollutant map.
 */
package cn.belletor.cig.uair.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class XAirQualityRangePrediction implements Serializable {
	/**
	 * Hours stay strings as received, and nothing here parses them or checks that the start comes
	 * before the end, so callers that compare them must convert them first.
	 */
	@SerializedName("StartHour")
	private String startHour;
	@SerializedName("EndHour")
	private String endHour;
	@SerializedName("MaxPM25")
	private String maxPm25;
	@SerializedName("MinPM25")
	private String minPm25;
	@SerializedName("MaxPM10")
	private String maxPm10;
	@SerializedName("MinPM10")
	private String minPm10;
	@SerializedName("MaxSO2")
	private String maxSo2;
	@SerializedName("MinSO2")
	private String minSo2;
	@SerializedName("MaxNO2")
	private String maxNo2;
	@SerializedName("MinNO2")
	private String minNo2;
	@SerializedName("MaxCO")
	private String maxCo;
	@SerializedName("MinCO")
	private String minCo;
	@SerializedName("MaxO3")
	private String maxO3;
	@SerializedName("MinO3")
	private String minO3;
	@SerializedName("MaxAQI")
	private String maxAqi;
	@SerializedName("MinAQI")
	private String minAqi;

	public String getEndHour() {
		return endHour;
	}

	public String getMaxAqi() {
		return maxAqi;
	}

	public String getMaxCo() {
		return maxCo;
	}

	public String getMaxNo2() {
		return maxNo2;
	}

	public String getMaxO3() {
		return maxO3;
	}

	public String getMaxPm10() {
		return maxPm10;
	}

	public String getMaxPm25() {
		return maxPm25;
	}

	public String getMaxSo2() {
		return maxSo2;
	}

	public String getMinAqi() {
		return minAqi;
	}

	public String getMinCo() {
		return minCo;
	}

	public String getMinNo2() {
		return minNo2;
	}

	public String getMinO3() {
		return minO3;
	}

	public String getMinPm10() {
		return minPm10;
	}

	public String getMinPm25() {
		return minPm25;
	}

	public String getMinSo2() {
		return minSo2;
	}

	public String getStartHour() {
		return startHour;
	}
}
