/*
 * Fetches one city's air-quality figures over SOAP: parseSoapObject2Entity copies each reply
 * property into a map by name and reads AQI, PM25, PM10 and NO2 from it, using -1 for any that are
 * absent. It returns a fresh entity, and an unparsed instance also reports -1 for all four.
 */
package cn.belletor.cig.uair.entity;

import cn.belletor.cig.uair.app.ApiConfig;
import cn.belletor.cig.uair.app.ServerConfig;
import cn.belletor.cig.uair.dao.BaseJsonEntity;

import java.util.HashMap;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * 城市空气质量（SOAP GetAirInfoByCity，参数 cityId）。城市数据中 -1 表示无值。
 */
public class MSRA_CityInfo extends BaseJsonEntity<MSRA_CityInfo> {
	private static final long serialVersionUID = 1L;
	private int AQI = -1;
	private int PM25 = -1;
	private int PM10 = -1;
	private int NO2 = -1;

	public int getAQI() {
		return AQI;
	}

	public int getPM25() {
		return PM25;
	}

	public int getPM10() {
		return PM10;
	}

	public int getNO2() {
		return NO2;
	}

	@Override
	public int getCacheTime() {
		return ApiConfig.getCacheTime();
	}

	@Override
	public String getMethodName() {
		return "GetAirInfoByCity";
	}

	@Override
	public String getUrl() {
		// 仅作缓存 key 的前缀，同 MSRA_AirInfo
		return ServerConfig.airQualityServiceUrl + "?" + getMethodName() + "?";
	}

	@Override
	public MSRA_CityInfo parseSoapObject2Entity(SoapObject object) {
		MSRA_CityInfo info = new MSRA_CityInfo();
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < object.getPropertyCount(); i++) {
			PropertyInfo p = new PropertyInfo();
			object.getPropertyInfo(i, p);
			// A repeated property name keeps its last value.
			map.put(p.getName(), p.getValue());
		}
		info.AQI = intValue(map.get("AQI"));
		info.PM25 = intValue(map.get("PM25"));
		info.PM10 = intValue(map.get("PM10"));
		info.NO2 = intValue(map.get("NO2"));
		return info;
	}

	private static int intValue(Object value) {
		// The value is read through toString and parsed as an int, so text such as "35.5" throws
		// NumberFormatException and the whole parse fails.
		return value == null ? -1 : Integer.parseInt(value.toString());
	}
}
