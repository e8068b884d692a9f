/*
 * Fetches the past day's hourly air quality for a location over SOAP. The overrides name the SOAP
 * method, reuse the shared cache time and build a cache-key URL, and parseSoapObject2Entity hands
 * the reply to AirQualityData.parseList, whose list getDataList returns.
 */
package cn.belletor.cig.uair.entity;

import cn.belletor.cig.uair.app.ApiConfig;
import cn.belletor.cig.uair.app.ServerConfig;
import cn.belletor.cig.uair.dao.BaseJsonEntity;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * 过去24小时逐小时的空气质量（SOAP GetAQIHistoryByLocation，参数 latitude、longitude、locationType、udid）
 */
public class AQIHistory24Hour extends BaseJsonEntity<AQIHistory24Hour> {
	private static final long serialVersionUID = 1L;

	/**
	 * Empty by default, so getDataList returns a list, not null, on an instance that was never
	 * parsed.
	 */
	private List<AirQualityData> dataList = new ArrayList<AirQualityData>();

	/** 按时间先后 */
	public List<AirQualityData> getDataList() {
		return dataList;
	}

	@Override
	public String getMethodName() {
		return "GetAQIHistoryByLocation";
	}

	@Override
	public int getCacheTime() {
		return ApiConfig.getCacheTime();
	}

	@Override
	public String getUrl() {
		// 仅作缓存 key 的前缀，同 MSRA_AirInfo
		return ServerConfig.airQualityServiceUrl + "?" + getMethodName() + "?";
	}

	@Override
	public AQIHistory24Hour parseSoapObject2Entity(SoapObject obj) {
		// A fresh entity is built, so the instance used to make the request keeps its own empty
		// list.
		AQIHistory24Hour entity = new AQIHistory24Hour();
		entity.dataList = AirQualityData.parseList(obj);
		return entity;
	}
}
