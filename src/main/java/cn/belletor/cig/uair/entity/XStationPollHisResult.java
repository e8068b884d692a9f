/*
 * Request and reply wrapper for the station AQI history endpoint. getUrl supplies the address,
 * getCacheTime the weather cache period from DeviceInfo, and parseJson2Entity turns the reply text
 * into a new instance whose Entity holds the per-station history. IsSuccess and Message carry the
 * server's status as strings.
 */
package cn.belletor.cig.uair.entity;

import cn.belletor.cig.uair.app.DeviceInfo;
import cn.belletor.cig.uair.dao.BaseJsonEntity;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import org.ksoap2.serialization.SoapObject;

public class XStationPollHisResult extends BaseJsonEntity<XStationPollHisResult> {
	@SerializedName("IsSuccess")
	private String isSuccess;
	
	@SerializedName("Message")
	private String message;
	
	@SerializedName("Entity")
	private XStationPollHisEntity stationPollHisEntity;
	
	@Override
	public XStationPollHisResult parseSoapObject2Entity(SoapObject object) {
		return null;
	}

	@Override
	public int getCacheTime() {
		return DeviceInfo.getWeatherCacheTime();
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

	public XStationPollHisEntity getStationPollHisEntity() {
		return stationPollHisEntity;
	}

	@Override
	public String getUrl() {
		return cn.belletor.cig.uair.app.ServerConfig.msraWeatherUrl + "/Weather/StationAQIHistory?";
	}

	@Override
	public XStationPollHisResult parseJson2Entity(String json) {
		// Each call uses a new Gson instance, and the whole reply, including nested entries and
		// slots, is built from the annotated keys.
		return new Gson().fromJson(json, XStationPollHisResult.class);
	}

}
