/*
 * Describes the weather-by-location request for the shared JSON entity base class: its URL, its
 * cache time, and how a JSON response body becomes an instance. That instance carries a success
 * flag, a message and a nested weather entity.
 */
package cn.belletor.cig.uair.entity;

import android.util.Log;

import cn.belletor.cig.uair.app.DeviceInfo;
import cn.belletor.cig.uair.dao.BaseJsonEntity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import org.ksoap2.serialization.SoapObject;

public class XWeatherLocationResult extends BaseJsonEntity<XWeatherLocationResult> {

	@SerializedName("IsSuccess")
	private String isSuccess;

	@SerializedName("Message")
	private String message;

	@SerializedName("Entity")
	private XWeatherEntity weatherEntity;

	@Override
	public int getCacheTime() {
		return DeviceInfo.getCacheTime();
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

	@Override
	public String getUrl() {
		// The URL ends in '?', leaving the query string to be appended after it.
		return cn.belletor.cig.uair.app.ServerConfig.apiServerUrl + "/Weather/WeatherByLocation?";
	}

	public XWeatherEntity getWeatherEntity() {
		return weatherEntity;
	}

	@Override
	public XWeatherLocationResult parseJson2Entity(String jsonResponse) {
		// Malformed JSON is caught and the method returns null, so callers must null-check the
		// result. The raw body is logged at error level before parsing.
		XWeatherLocationResult response = null;
		try {
			Gson gson = new Gson();
			Log.e("XWeatherLocationResult", jsonResponse);
			response = gson.fromJson(jsonResponse, XWeatherLocationResult.class);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return response;
	}

	@Override
	public XWeatherLocationResult parseSoapObject2Entity(SoapObject soapObject) {
		return null;
	}

}
