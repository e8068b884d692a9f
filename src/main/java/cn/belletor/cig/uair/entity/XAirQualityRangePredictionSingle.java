/*
 * Holds one pollutant's predicted maximum and minimum as strings, and the constructor takes the
 * maximum first.
 */
package cn.belletor.cig.uair.entity;

public class XAirQualityRangePredictionSingle {
	private String maxValue;
	private String minValue;

	public XAirQualityRangePredictionSingle(String maxValue, String minValue) {
		this.maxValue = maxValue;
		this.minValue = minValue;
	}

	public String getMaxValue() {
		return maxValue;
	}

	public String getMinValue() {
		return minValue;
	}

}
