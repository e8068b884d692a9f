/*
 * Wraps the hourly history and prediction reply, which is a string success flag, a message and the
 * entity under the JSON key "Entity". Its address is ServerConfig.aqServiceUrl plus the
 * AQIHistoryPrediction path, its cache time comes from ApiConfig.getCacheTime(), and the SOAP and
 * method-name hooks return null.
 */
package cn.belletor.cig.uair.entity;

import cn.belletor.cig.uair.app.ApiConfig;
import cn.belletor.cig.uair.dao.BaseJsonEntity;

import com.google.gson.annotations.SerializedName;

import org.ksoap2.serialization.SoapObject;

public class XAirQualityNearHoursResult extends
		BaseJsonEntity<XAirQualityNearHoursResult> {
	@SerializedName("IsSuccess")
	private String isSuccess;
	@SerializedName("Message")
	private String message;
	@SerializedName("Entity")
	private XAirQualityNearHoursEntity pollutionNearHoursEntity;

	@Override
	public int getCacheTime() {
		return ApiConfig.getCacheTime();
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

	public XAirQualityNearHoursEntity getPollutionNearHoursEntity() {
		return pollutionNearHoursEntity;
	}

	@Override
	public String getUrl() {
		// The trailing "?" makes whatever is appended the query string.
		return cn.belletor.cig.uair.app.ServerConfig.aqServiceUrl + "/Weather/AQIHistoryPrediction?";
	}

	@Override
	public XAirQualityNearHoursResult parseSoapObject2Entity(
			SoapObject soapObject) {

		return null;
	}

}
