/*
 * Request and reply wrapper for the current station AQI endpoint. getUrl gives the address,
 * getCacheTime takes DeviceInfo's history cache time, and parseJson2Entity builds a new instance
 * from the reply with Gson. The Entity key yields an XStationPollutionEntity with per-station
 * readings, while IsSuccess and Message keep the server status as strings.
 */
package cn.belletor.cig.uair.entity;

import cn.belletor.cig.uair.app.DeviceInfo;
import cn.belletor.cig.uair.dao.BaseJsonEntity;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import org.ksoap2.serialization.SoapObject;

public class XStationPollutionResult extends BaseJsonEntity<XStationPollutionResult> {
	@SerializedName("IsSuccess")
	private String isSuccess;
	
	@SerializedName("Message")
	private String message;
	
	@SerializedName("Entity")
	private XStationPollutionEntity stationPollutionEntity;
	
	@Override
	public XStationPollutionResult parseSoapObject2Entity(SoapObject object) {
		return null;
	}

	@Override
	public int getCacheTime() {
		// This result uses the history cache period, while the station history result uses the
		// weather one.
		return DeviceInfo.getHistoryCacheTime();
	}

	public String getIsSuccess() {
		return isSuccess;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String getMethodName() {
		return null;
	}

	public XStationPollutionEntity getStationPollutionEntity() {
		return stationPollutionEntity;
	}

	@Override
	public String getUrl() {
		return cn.belletor.cig.uair.app.ServerConfig.msraWeatherUrl + "/Weather/StationAQI?";
	}

	@Override
	public XStationPollutionResult parseJson2Entity(String json) {
		return new Gson().fromJson(json, XStationPollutionResult.class);
	}

}
