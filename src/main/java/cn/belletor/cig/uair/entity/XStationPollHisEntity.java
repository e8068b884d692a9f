/*
 * Top level of a station AQI history reply: the area id and publish time, plus one
 * XStationPollHisEntry per station under "StationsInfo". The array is null when that key is
 * missing.
 */
package cn.belletor.cig.uair.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class XStationPollHisEntity implements Serializable {
	@SerializedName("AreaID")
	private String areaId;

	@SerializedName("Time")
	private String publishTime;
	
	@SerializedName("StationsInfo")
	private XStationPollHisEntry[] stationPollHisEntries;

	public String getAreaId() {
		return areaId;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public XStationPollHisEntry[] getStationPollHisEntries() {
		return stationPollHisEntries;
	}

}
