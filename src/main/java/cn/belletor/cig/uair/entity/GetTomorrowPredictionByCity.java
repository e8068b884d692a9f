/*
 * Holds tomorrow's predicted per-pollutant AQI values for a city, read from a SOAP response.
 * parseSoapObject2Entity copies every property of the SoapObject into a name-to-value map. It then
 * reads the six *_AQI entries into a new instance and returns that, leaving this instance
 * unchanged.
 */
package cn.belletor.cig.uair.entity;

import cn.belletor.cig.uair.app.ApiConfig;
import cn.belletor.cig.uair.dao.BaseJsonEntity;

import java.util.HashMap;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class GetTomorrowPredictionByCity extends BaseJsonEntity<GetTomorrowPredictionByCity> {

	/**
	 * Each field is filled from the matching *_AQI property, e.g. CO from CO_AQI.
	 */
	private int	CO;
	private int	NO2;
	private int	O3;
	private int	PM10;
	private int	PM25;
	private int	SO2;

	public int getCO() {
		return CO;
	}

	@Override
	public int getCacheTime() {
		return ApiConfig.getCacheTime();
	}

	@Override
	public String getMethodName() {
		return "GetTomorrowPredictionByCity";
	}

	public int getNO2() {
		return NO2;
	}

	public int getO3() {
		return O3;
	}

	public int getPM10() {
		return PM10;
	}

	public int getPM25() {
		return PM25;
	}

	public int getSO2() {
		return SO2;
	}

	@Override
	public String getUrl() {
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append(cn.belletor.cig.uair.app.ServerConfig.airServiceUrl + "?").append(getMethodName()).append("?");
		return urlBuffer.toString();
	}

	@Override
	public GetTomorrowPredictionByCity parseSoapObject2Entity(SoapObject object) {
		GetTomorrowPredictionByCity tempEntity = new GetTomorrowPredictionByCity();
		int attributes = object.getPropertyCount();
		HashMap<String, Object> map = new HashMap<String, Object>();
		// A later property with the same name overwrites an earlier one in the map.
		for (int i = 0; i < attributes; i++) {
			PropertyInfo info = new PropertyInfo();
			object.getPropertyInfo(i, info);
			map.put(info.getName(), info.getValue());
		}

		// Each of the six keys is required: an absent key makes toString() throw
		// NullPointerException, and non-integer text such as 12.5 throws NumberFormatException.
		// Neither is caught here.
		tempEntity.setPM25(Integer.parseInt(map.get("PM25_AQI").toString()));
		tempEntity.setPM10(Integer.parseInt(map.get("PM10_AQI").toString()));
		tempEntity.setSO2(Integer.parseInt(map.get("SO2_AQI").toString()));
		tempEntity.setNO2(Integer.parseInt(map.get("NO2_AQI").toString()));
		tempEntity.setCO(Integer.parseInt(map.get("CO_AQI").toString()));
		tempEntity.setO3(Integer.parseInt(map.get("O3_AQI").toString()));
		return tempEntity;
	}

	public void setCO(int cO) {
		CO = cO;
	}

	public void setNO2(int nO2) {
		NO2 = nO2;
	}

	public void setO3(int o3) {
		O3 = o3;
	}

	public void setPM10(int pM10) {
		PM10 = pM10;
	}

	public void setPM25(int pM25) {
		PM25 = pM25;
	}

	public void setSO2(int sO2) {
		SO2 = sO2;
	}

}
