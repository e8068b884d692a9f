/*
 * A plain serializable heat-map cell: one integer value plus the latitude and longitude bounds of
 * the area it covers.
 */
package cn.belletor.cig.uair.entity;

import java.io.Serializable;

public class HeatMapPointEntity implements Serializable {

	private static final long	serialVersionUID	= 451618105491611290L;
	/**
	 * In GetHeatMapCurrentAQI each pollutant list stores its own pollutant's value here, so this
	 * field holds the overall AQI only in the AQI list.
	 */
	private int					AQI;
	private double				Lat_max;
	private double				Lat_min;
	private double				Lng_max;
	private double				Lng_min;
	private String				StationName;

	public int getAQI() {
		return AQI;
	}

	public double getLat_max() {
		return Lat_max;
	}

	public double getLat_min() {
		return Lat_min;
	}

	public double getLng_max() {
		return Lng_max;
	}

	public double getLng_min() {
		return Lng_min;
	}

	public String getStationName() {
		return StationName;
	}

	public void setAQI(int aQI) {
		AQI = aQI;
	}

	public void setLat_max(double lat_max) {
		Lat_max = lat_max;
	}

	public void setLat_min(double lat_min) {
		Lat_min = lat_min;
	}

	public void setLng_max(double lng_max) {
		Lng_max = lng_max;
	}

	public void setLng_min(double lng_min) {
		Lng_min = lng_min;
	}

	public void setStationName(String stationName) {
		StationName = stationName;
	}

}
