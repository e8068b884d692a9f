/*
 * One timestamped reading of a station's pollutants and AQI, all held as strings.
 * getPollutantValue converts one chosen value to an int by its JSON key name.
 */
package cn.belletor.cig.uair.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class XStationPollHisSlot implements Serializable {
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
	
	@SerializedName("Time")
	private String publishTime;
	
	/**
	 * Passing -1 fills every pollutant and the AQI with "-1", so getPollutantValue then returns -1
	 * for each of them; any other argument leaves the fields null. Gson does not call this
	 * constructor when it parses slots, so missing keys stay null.
	 */
	public XStationPollHisSlot(int init){
		if(init == -1){
			pm25 = "-1";
			pm10 = "-1";
			no2 = "-1";
			so2 = "-1";
			co = "-1";
			o3 = "-1";
			aqi = "-1";
		}
	}
	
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
	 * Picks the field by the exact, case-sensitive key, such as "PM25", and an unknown key returns
	 * -1. A null or non-integer field makes parsing throw instead of returning a value.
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
			// CO may be fractional, so it is rounded: "1.6" gives 2 and "0.4" gives 0.
			val = (int) Math.round(Double.parseDouble(this.co));
			break;
		case "O3":
			val = Integer.parseInt(this.o3);
			break;
		}
		return val;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public String getSo2() {
		return so2;
	}

}
