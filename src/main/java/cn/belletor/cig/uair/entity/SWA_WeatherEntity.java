/*
 * Fetches weather by area and unpacks the reply's Entity object into this same class, so one type
 * serves as both request (getUrl, getCacheTime) and result. parseJson2Entity checks IsSuccess,
 * hands the Entity subtree to Gson, and then calls setUpdateTime. Callers read area, air quality,
 * forecasts and alarms through the getters. The hourly list sits one level down in HourWeathers,
 * which getHourWeathers unwraps.
 */
package cn.belletor.cig.uair.entity;

import cn.belletor.cig.uair.app.ApiConfig;
import cn.belletor.cig.uair.app.DeviceInfo;
import cn.belletor.cig.uair.dao.BaseJsonEntity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.iaf.framework.exception.JsonServerException;
import net.iaf.framework.exception.ServerException;

import org.ksoap2.serialization.SoapObject;

/**
 * 按 areaid 获取的天气（旧接口的名称）。应答与 XWeatherAreaIdResult 相同：{IsSuccess, Message, Entity}，
 * 本实体取 Entity 中的地区、空气质量、5天预报、逐小时预报和预警。
 */
public class SWA_WeatherEntity extends BaseJsonEntity<SWA_WeatherEntity> {
	private static final long serialVersionUID = 1L;

	@SerializedName("Area")
	private SWA_AreaInfo areaInfo;

	@SerializedName("AirQuality")
	private SWA_AirInfo airInfo;

	@SerializedName("WeatherForecasts")
	private SWA_Forecast5dInfo dayWeathers;

	@SerializedName("WeatherForecastHours")
	private HourWeathers hourWeathers;

	@SerializedName("Alarms")
	private SWA_EarlyWarningInfo[] earlyWarningInfo;

	/** JSON 同 XWeatherForecast12h */
	private static class HourWeathers implements Serializable {
		private static final long serialVersionUID = 1L;
		@SerializedName("WeatherForecastHourList")
		private SWA_HourWeatherInfo[] hourWeathers;
	}

	public SWA_AreaInfo getAreaInfo() {
		return areaInfo;
	}

	public SWA_AirInfo getAirInfo() {
		return airInfo;
	}

	public SWA_Forecast5dInfo getDayWeathers() {
		return dayWeathers;
	}

	/** 没有逐小时预报时为 null */
	public SWA_HourWeatherInfo[] getHourWeathers() {
		return hourWeathers == null ? null : hourWeathers.hourWeathers;
	}

	public SWA_EarlyWarningInfo[] getEarlyWarningInfo() {
		return earlyWarningInfo;
	}

	@Override
	public String getMethodName() {
		return null;
	}

	@Override
	public int getCacheTime() {
		return DeviceInfo.getWeatherCacheTime();
	}

	@Override
	public String getUrl() {
		return ApiConfig.weatherByAreaUrl;
	}

	/**
	 * 解析应答中的 Entity；IsSuccess 不为 "true" 或没有 Entity 时抛出 JsonServerException
	 */
	@Override
	public SWA_WeatherEntity parseJson2Entity(String json) throws ServerException {
		SWA_WeatherEntity entity;
		try {
			// Malformed JSON or a non-object root throws a Gson runtime exception here, and the
			// catch turns it into JsonServerException.
			JsonObject root = new JsonParser().parse(json).getAsJsonObject();
			// A missing IsSuccess makes get return null, so the chained call throws and also ends
			// as JsonServerException. Both a JSON true and the string "true" in any letter case
			// pass.
			if (!"true".equalsIgnoreCase(root.get("IsSuccess").getAsString()) || !root.has("Entity")) {
				throw new JsonServerException();
			}
			// Gson maps the Entity subtree onto a fresh SWA_WeatherEntity, so Area, AirQuality and
			// the forecast keys are read from inside Entity, not from the root.
			entity = new Gson().fromJson(root.get("Entity"), SWA_WeatherEntity.class);
		} catch (RuntimeException ex) {
			ex.printStackTrace();
			throw new JsonServerException();
		}
		// Both overloads run only after a successful parse: first on this request object, then on
		// the returned result.
		setUpdateTime();
		setUpdateTime(entity);
		return entity;
	}

	@Override
	public SWA_WeatherEntity parseSoapObject2Entity(SoapObject obj) {
		return null;
	}
}
