/*
 * Groups the current station readings for an area: the area id, the publish time, and one
 * XStationPollution per station.
 */
package cn.belletor.cig.uair.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class XStationPollutionEntity implements Serializable {
	@SerializedName("AreaID")
	private String areaId;

	@SerializedName("Time")
	private String publishTime;
	
	@SerializedName("Stations")
	private XStationPollution[] stationPollutions;

	/**
	 * Builds an entity outside JSON parsing from a time and a station array. areaId stays null,
	 * and the array reference is stored as passed.
	 */
	public XStationPollutionEntity(String publishTime,
			XStationPollution[] result) {
		this.publishTime = publishTime;
		this.stationPollutions = result;
	}

	public String getAreaId() {
		return areaId;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public XStationPollution[] getStationPollutions() {
		return stationPollutions;
	}

}
