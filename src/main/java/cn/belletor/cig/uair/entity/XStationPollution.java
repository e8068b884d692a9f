/*
 * Latest reading at one station: its location, names, and pollutant and AQI strings, taken from
 * the "Stations" array of a station AQI reply. getPollutantValue converts one reading to an int,
 * using the same key names as the JSON.
 */
package cn.belletor.cig.uair.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class XStationPollution implements Serializable {
	@SerializedName("Lat")
	private String lat;

	@SerializedName("Lng")
	private String lng;

	@SerializedName("NameCN")
	private String stationName;

	@SerializedName("NameEN")
	private String stationNameEn;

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

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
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
	 * Matching is exact and case-sensitive on the JSON key names, so "pm25" falls through and
	 * returns -1. Integer fields must hold whole numbers: "35" parses, while "35.0" or a null
	 * field throws NumberFormatException.
	 */
	public int getPollutantValue(String strType){
		int val = -1;
		switch(strType){
		case "AQI":
			val = Integer.parseInt(this.aqi);
			break;
		case "PM25":
			val = Integer.parseInt(this.pm25);
			break;
		case "PM10":
			val = Integer.parseInt(this.pm10);
			break;
		case "NO2":
			val = Integer.parseInt(this.no2);
			break;
		case "SO2":
			val = Integer.parseInt(this.so2);
			break;
		case "CO":
			// Only CO is parsed as a double and rounded half up, so "0.5" becomes 1. A null CO
			// throws NullPointerException.
			val = (int) Math.round(Double.parseDouble(this.co));
			break;
		case "O3":
			val = Integer.parseInt(this.o3);
			break;
		}
		return val;
	}

	public String getSo2() {
		return so2;
	}

	public String getStationName() {
		return stationName;
	}


}
