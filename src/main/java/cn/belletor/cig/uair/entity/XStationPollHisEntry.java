/*
 * Describes one monitoring station in a history reply, with its coordinates, Chinese and English
 * names and id, and its timeline of readings as XStationPollHisSlot entries.
 */
package cn.belletor.cig.uair.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class XStationPollHisEntry implements Serializable {
	/**
	 * Coordinates stay strings as sent, so callers must parse them before using them as numbers.
	 */
	@SerializedName("Lat")
	private String lat;

	@SerializedName("Lng")
	private String lng;

	@SerializedName("NameCN")
	private String nameCN;

	@SerializedName("NameEN")
	private String nameEN;
	
	@SerializedName("StationId")
	private String stationId;
	
	@SerializedName("HistoryList")
	private XStationPollHisSlot[] historyList;

	public XStationPollHisSlot[] getHistoryList() {
		return historyList;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	public String getNameCN() {
		return nameCN;
	}

	public String getNameEN() {
		return nameEN;
	}

	public String getStationId() {
		return stationId;
	}

}
