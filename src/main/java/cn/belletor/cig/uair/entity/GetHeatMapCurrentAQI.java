/*
 * Turns a heat-map JSON response into seven lists of grid cells, one per pollutant key (AQI, PM25,
 * PM10, NO2, CO, SO2, O3), and stores them in Points. parseJson2Entity cuts out the first
 * bracketed array and splits it into per-object blocks at each closing brace. It then pulls every
 * value out with findString, which is a plain text search, not a JSON parser. Each block yields
 * one HeatMapPointEntity per pollutant, all sharing the same bounds, and the AQI cell ends up with
 * the largest of the six pollutant values. DateTime is stamped from the device clock at parse
 * time.
 */
package cn.belletor.cig.uair.entity;

import cn.belletor.cig.uair.app.ApiConfig;
import cn.belletor.cig.uair.dao.BaseJsonEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

public class GetHeatMapCurrentAQI extends BaseJsonEntity<GetHeatMapCurrentAQI> {
	private static final long	serialVersionUID	= 6899805447353670793L;
	private String				CityID;
	private String				DateTime;
	private HashMap<String, ArrayList<HeatMapPointEntity>> Points;

	/**
	 * Returns the text after the first occurrence of keyword, up to the next comma or to the end
	 * of source; e.g. source {"PM25":57,"Lat_max":39.9 with keyword "PM25": gives 57. An absent
	 * keyword makes indexOf return -1, so the cut starts at keyword.length() - 1 and this method
	 * does not fail.
	 */
	private static String findString(String source, String keyword) {
		int position = source.indexOf(keyword);
		String resultString = source.substring(position + keyword.length());
		int endP = resultString.indexOf(",");
		if (endP >= 0) {
			return resultString.substring(0, endP);
		} else {
			return resultString;
		}
	}

	@Override
	public int getCacheTime() {
		return ApiConfig.getCacheTime();
	}

	public String getCityID() {
		return CityID;
	}

	public String getDateTime() {
		return DateTime;
	}

	@Override
	public String getMethodName() {
		return null;
	}

	public HashMap<String, ArrayList<HeatMapPointEntity>> getPoints() {
		return Points;
	}

	@Override
	public String getUrl() {
		return ApiConfig.aqiCityUrl;
	}

	@Override
	public GetHeatMapCurrentAQI parseJson2Entity(String json) {
		// Builds and returns a new instance rather than filling this one, so callers must use the
		// return value.
		GetHeatMapCurrentAQI result = new GetHeatMapCurrentAQI();
		result.setDateTime(new Date().toString());

		HashMap<String, ArrayList<HeatMapPointEntity>> map = new HashMap<String, ArrayList<HeatMapPointEntity>>();
		map.put("AQI", new ArrayList<HeatMapPointEntity>());
		map.put("PM25", new ArrayList<HeatMapPointEntity>());
		map.put("PM10", new ArrayList<HeatMapPointEntity>());
		map.put("NO2", new ArrayList<HeatMapPointEntity>());
		map.put("CO", new ArrayList<HeatMapPointEntity>());
		map.put("SO2", new ArrayList<HeatMapPointEntity>());
		map.put("O3", new ArrayList<HeatMapPointEntity>());
		result.setPoints(map);

		// An empty array such as [] returns the result with all seven lists empty.
		if (json.indexOf(']') == json.indexOf('[') + 1) {
			return result;
		}
		// Keeps the text between the first '[' and the first ']', and also drops the one character
		// before ']'; e.g. [{"PM25":5},{"PM25":7}] becomes {"PM25":5},{"PM25":7 .
		String useful = json.substring(json.indexOf('[') + 1, json.indexOf(']') - 1);
		// Splitting on } gives blocks like {"PM25":5 and ,{"PM25":7; the leading comma or brace
		// does no harm because findString searches by key.
		String[] blocks = useful.split("\\}");
		for (int i = 0; i < blocks.length; i++) {
			String string = blocks[i];
			// A missing key or an unparseable number throws, and the catch skips the rest of that
			// block. Points already added for earlier pollutants in the same block stay, so the
			// seven lists can end up with different lengths.
			try {
				HeatMapPointEntity pm25Point = new HeatMapPointEntity();
				int tempValue1 = Integer.parseInt(findString(string, "\"PM25\":"));
				pm25Point.setAQI(tempValue1);
				pm25Point.setLat_max(Double.parseDouble(findString(string, "\"Lat_max\":")));
				pm25Point.setLat_min(Double.parseDouble(findString(string, "\"Lat_min\":")));
				pm25Point.setLng_max(Double.parseDouble(findString(string, "\"Lng_max\":")));
				pm25Point.setLng_min(Double.parseDouble(findString(string, "\"Lng_min\":")));
				map.get("PM25").add(pm25Point);

				HeatMapPointEntity aqiPoint = new HeatMapPointEntity();
				aqiPoint.setLat_max(Double.parseDouble(findString(string, "\"Lat_max\":")));
				aqiPoint.setLat_min(Double.parseDouble(findString(string, "\"Lat_min\":")));
				aqiPoint.setLng_max(Double.parseDouble(findString(string, "\"Lng_max\":")));
				aqiPoint.setLng_min(Double.parseDouble(findString(string, "\"Lng_min\":")));
				// Provisional value; at the end of the block it is replaced by the maximum over
				// all six pollutants.
				aqiPoint.setAQI(tempValue1);
				map.get("AQI").add(aqiPoint);

				// each tempValue below carries the running maximum of the pollutant values so far
				HeatMapPointEntity no2Point = new HeatMapPointEntity();
				no2Point.setLat_max(Double.parseDouble(findString(string, "\"Lat_max\":")));
				no2Point.setLat_min(Double.parseDouble(findString(string, "\"Lat_min\":")));
				no2Point.setLng_max(Double.parseDouble(findString(string, "\"Lng_max\":")));
				no2Point.setLng_min(Double.parseDouble(findString(string, "\"Lng_min\":")));
				int tempValue2 = Integer.parseInt(findString(string, "\"NO2\":"));
				no2Point.setAQI(tempValue2);
				map.get("NO2").add(no2Point);
				if (tempValue2 <= tempValue1) {
					tempValue2 = tempValue1;
				}

				HeatMapPointEntity coPoint = new HeatMapPointEntity();
				coPoint.setLat_max(Double.parseDouble(findString(string, "\"Lat_max\":")));
				coPoint.setLat_min(Double.parseDouble(findString(string, "\"Lat_min\":")));
				coPoint.setLng_max(Double.parseDouble(findString(string, "\"Lng_max\":")));
				coPoint.setLng_min(Double.parseDouble(findString(string, "\"Lng_min\":")));
				int tempValue3 = Integer.parseInt(findString(string, "\"CO\":"));
				coPoint.setAQI(tempValue3);
				map.get("CO").add(coPoint);
				if (tempValue3 <= tempValue2) {
					tempValue3 = tempValue2;
				}

				HeatMapPointEntity so2Point = new HeatMapPointEntity();
				so2Point.setLat_max(Double.parseDouble(findString(string, "\"Lat_max\":")));
				so2Point.setLat_min(Double.parseDouble(findString(string, "\"Lat_min\":")));
				so2Point.setLng_max(Double.parseDouble(findString(string, "\"Lng_max\":")));
				so2Point.setLng_min(Double.parseDouble(findString(string, "\"Lng_min\":")));
				int tempValue4 = Integer.parseInt(findString(string, "\"SO2\":"));
				so2Point.setAQI(tempValue4);
				map.get("SO2").add(so2Point);
				if (tempValue4 <= tempValue3) {
					tempValue4 = tempValue3;
				}

				HeatMapPointEntity o3Point = new HeatMapPointEntity();
				o3Point.setLat_max(Double.parseDouble(findString(string, "\"Lat_max\":")));
				o3Point.setLat_min(Double.parseDouble(findString(string, "\"Lat_min\":")));
				o3Point.setLng_max(Double.parseDouble(findString(string, "\"Lng_max\":")));
				o3Point.setLng_min(Double.parseDouble(findString(string, "\"Lng_min\":")));
				int tempValue5 = Integer.parseInt(findString(string, "\"O3\":"));
				o3Point.setAQI(tempValue5);
				map.get("O3").add(o3Point);
				if (tempValue5 <= tempValue4) {
					tempValue5 = tempValue4;
				}

				HeatMapPointEntity pm10Point = new HeatMapPointEntity();
				pm10Point.setLat_max(Double.parseDouble(findString(string, "\"Lat_max\":")));
				pm10Point.setLat_min(Double.parseDouble(findString(string, "\"Lat_min\":")));
				pm10Point.setLng_max(Double.parseDouble(findString(string, "\"Lng_max\":")));
				pm10Point.setLng_min(Double.parseDouble(findString(string, "\"Lng_min\":")));
				int tempValue6 = Integer.parseInt(findString(string, "\"PM10\":"));
				pm10Point.setAQI(tempValue6);
				map.get("PM10").add(pm10Point);
				if (tempValue6 > tempValue5) {
					tempValue5 = tempValue6;
				}

				// Example: PM25 80, NO2 40, CO 10, SO2 20 and O3 90 carry the running maximum 80,
				// 80, 80, 90, and PM10 60 leaves it at 90, so the AQI cell gets 90. The
				// per-pollutant cells keep their own raw values.
				aqiPoint.setAQI(tempValue5);
			} catch (Throwable e) {
				continue;
			}
		}

		return result;
	}

	@Override
	public GetHeatMapCurrentAQI parseSoapObject2Entity(SoapObject object) {
		// Returns null, so a SOAP response produces no entity; only parseJson2Entity fills this
		// class.
		return null;
	}

	public void setCityID(String cityID) {
		CityID = cityID;
	}

	public void setDateTime(String dateTime) {
		DateTime = dateTime;
	}

	public void setPoints(HashMap<String, ArrayList<HeatMapPointEntity>> points) {
		Points = points;
	}

}
