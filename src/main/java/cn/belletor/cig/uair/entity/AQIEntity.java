/*
 * Serializable carrier of data for the AQI detail page: a location flag, area id, address,
 * coordinates as strings, time, AQI and six pollutants. AQI and each pollutant start at -1,
 * meaning no value, until a setter writes a real reading. time has only a setter here.
 * serialVersionUID is fixed at 1, so objects serialized earlier still deserialize while the fields
 * stay the same.
 */
package cn.belletor.cig.uair.entity;

import java.io.Serializable;

/**
 * 打开空气质量详情页时传入的数据：地点、经纬度、AQI 与六项污染物（-1 表示无值）
 */
public class AQIEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean location;
	private String areaId;
	private String address;
	private int avgValue = -1;
	private String lat;
	private String lon;
	private String time;
	private int PM25 = -1;
	private int PM10 = -1;
	private int NO2 = -1;
	private int CO = -1;
	private int O3 = -1;
	private int SO2 = -1;

	public boolean isLocation() {
		return location;
	}

	public void setLocation(boolean location) {
		this.location = location;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getAvgValue() {
		return avgValue;
	}

	public void setAvgValue(int avgValue) {
		this.avgValue = avgValue;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getPM25() {
		return PM25;
	}

	public void setPM25(int PM25) {
		this.PM25 = PM25;
	}

	public int getPM10() {
		return PM10;
	}

	public void setPM10(int PM10) {
		this.PM10 = PM10;
	}

	public int getNO2() {
		return NO2;
	}

	public void setNO2(int NO2) {
		this.NO2 = NO2;
	}

	public int getCO() {
		return CO;
	}

	public void setCO(int CO) {
		this.CO = CO;
	}

	public int getO3() {
		return O3;
	}

	public void setO3(int O3) {
		this.O3 = O3;
	}

	public int getSO2() {
		return SO2;
	}

	public void setSO2(int SO2) {
		this.SO2 = SO2;
	}
}
