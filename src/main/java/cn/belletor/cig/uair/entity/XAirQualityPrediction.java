/*
 * Groups the two Gson-mapped arrays of the "Prediction" block: range predictions, which give a
 * per-pollutant minimum and maximum for each hour span, and value predictions, which give one
 * figure per pollutant for a future hour.
 */
package cn.belletor.cig.uair.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class XAirQualityPrediction implements Serializable {
	@SerializedName("RangePrediction")
	private XAirQualityRangePrediction[] airQualityRangePredictions;
	@SerializedName("ValuePrediction")
	private XAirQualityValuePrediction[] airQualityValuePredictions;

	public XAirQualityRangePrediction[] getAirQualityRangePredictions() {
		return airQualityRangePredictions;
	}

	public XAirQualityValuePrediction[] getAirQualityValuePredictions() {
		return airQualityValuePredictions;
	}

	
}
