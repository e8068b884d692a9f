/*
 * Turns one range prediction into a lookup keyed by pollutant id, so a caller can fetch a max and
 * min pair by key string instead of calling a separate getter for each pollutant. The constructor
 * copies the hour span and builds the whole map once.
 */
package cn.belletor.cig.uair.entity;

import java.util.HashMap;

public class XAirQualityRangePredictionHashMap {

	private String startHour;

	private String endHour;
	/**
	 * The keys are exactly "PM25", "PM10", "SO2", "NO2", "CO", "O3" and "AQI", the same ids that
	 * XAirQuality.getPollutantValue accepts. The getter returns this same HashMap, so changes a
	 * caller makes show up here.
	 */
	private HashMap<String, XAirQualityRangePredictionSingle> pollutantHashMap;

	/**
	 * A null argument throws NullPointerException at the first getter call. Each pair is passed
	 * max first, matching the order of the XAirQualityRangePredictionSingle constructor.
	 */
	public XAirQualityRangePredictionHashMap(
			XAirQualityRangePrediction xRangePrediction) {
		this.startHour = xRangePrediction.getStartHour();
		this.endHour = xRangePrediction.getEndHour();

		pollutantHashMap = new HashMap<String, XAirQualityRangePredictionSingle>();

		pollutantHashMap.put("PM25",
				new XAirQualityRangePredictionSingle(xRangePrediction
						.getMaxPm25(), xRangePrediction.getMinPm25()));
		pollutantHashMap.put("PM10",
				new XAirQualityRangePredictionSingle(xRangePrediction
						.getMaxPm10(), xRangePrediction.getMinPm10()));
		pollutantHashMap.put("SO2",
				new XAirQualityRangePredictionSingle(xRangePrediction
						.getMaxSo2(), xRangePrediction.getMinSo2()));
		pollutantHashMap.put("NO2",
				new XAirQualityRangePredictionSingle(xRangePrediction
						.getMaxNo2(), xRangePrediction.getMinNo2()));
		pollutantHashMap.put("CO", new XAirQualityRangePredictionSingle(
				xRangePrediction.getMaxCo(), xRangePrediction.getMinCo()));
		pollutantHashMap.put("O3", new XAirQualityRangePredictionSingle(
				xRangePrediction.getMaxO3(), xRangePrediction.getMinO3()));
		pollutantHashMap.put("AQI", new XAirQualityRangePredictionSingle(
				xRangePrediction.getMaxAqi(), xRangePrediction.getMinAqi()));

	}

	public String getEndHour() {
		return endHour;
	}

	public HashMap<String, XAirQualityRangePredictionSingle> getPollutantHashMap() {
		return pollutantHashMap;
	}

	public String getStartHour() {
		return startHour;
	}

}
