/*
 * Holds a current air-quality and weather reading for a location, built from a SOAP response.
 * parseSoapObject2Entity copies every SoapObject property into a name-to-value map and fills a new
 * instance from it, leaving this one unchanged. getFormatPublishTime then derives an HH:mm label
 * from the stored update time. getUrl appends the method name to airServiceUrl between question
 * marks.
 */
package cn.belletor.cig.uair.entity;

import android.annotation.SuppressLint;

import cn.belletor.cig.uair.app.ApiConfig;
import cn.belletor.cig.uair.dao.BaseJsonEntity;

import java.text.SimpleDateFormat;
import java.util.HashMap;

import net.iaf.framework.util.LogUtil;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@SuppressLint("SimpleDateFormat")
public class MSRA_AirInfo extends BaseJsonEntity<MSRA_AirInfo> {
	private static final long	serialVersionUID	= -5922173435909452350L;
	private int					AQI;
	private int					NO2;
	private int					PM25;
	private int					PM10;
	private int					nWind;											// 风力
	private int					nHumidity;										// 湿度
	private int					nTemperature;									// 温度
	/**
	 * Not filled by parseSoapObject2Entity; it stays 0 unless setnPressure is called.
	 */
	private int					nPressure;
	private int					CO;
	private int					O3;
	private int					SO2;
	private String				updateTime;										// 更新时间
	private double				Lat_max;
	private double				Lat_min;
	private double				Lng_max;
	private double				Lng_min;

	public int getAQI() {
		return AQI;
	}

	public int getCO() {
		return CO;
	}

	@Override
	public int getCacheTime() {
		return ApiConfig.getCacheTime();
	}

	/**
	 * Returns the update time as HH:mm. Extra text after the minutes, such as seconds, does not
	 * stop parse(String), which only needs a matching prefix. If parsing fails, it uses the last
	 * five characters, or an empty string when updateTime is null or shorter than five characters.
	 */
	public String getFormatPublishTime() {
		SimpleDateFormat mFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		SimpleDateFormat mFormat2 = new SimpleDateFormat("HH:mm");
		String hour;
		try {
			hour = mFormat2.format(mFormat1.parse(updateTime));
		} catch (Exception e) {
			e.printStackTrace();
			hour = updateTime != null && updateTime.length() >= 5 ? updateTime.substring(updateTime.length() - 5) : "";
		}
		return hour;
	}

	public double getLat_max() {
		return Lat_max;
	}

	public double getLat_min() {
		return Lat_min;
	}

	public double getLng_max() {
		return Lng_max;
	}

	public double getLng_min() {
		return Lng_min;
	}

	@Override
	public String getMethodName() {
		return "GetAirInfoByLocation";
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
	public String getUpdateTime() {
		return updateTime;
	}

	@Override
	public String getUrl() {
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append(cn.belletor.cig.uair.app.ServerConfig.airServiceUrl + "?").append(getMethodName()).append("?");
		return urlBuffer.toString();
	}

	public int getnHumidity() {
		return nHumidity;
	}

	public int getnPressure() {
		return nPressure;
	}

	public int getnTemperature() {
		return nTemperature;
	}

	public int getnWind() {
		return nWind;
	}

	@Override
	public MSRA_AirInfo parseSoapObject2Entity(SoapObject object) {
		MSRA_AirInfo mMSRA_AirInfo = new MSRA_AirInfo();
		LogUtil.e("MSRA data:" + object);
		HashMap<String, Object> map = new HashMap<String, Object>();

		int attributes = object.getPropertyCount();
		// When property names repeat, the map keeps the last value.
		for (int i = 0; i < attributes; i++) {
			PropertyInfo info = new PropertyInfo();
			object.getPropertyInfo(i, info);
			map.put(info.getName(), info.getValue());
		}

		// Every key except Lng_min is required: a missing one makes toString() throw
		// NullPointerException, and bad numbers throw NumberFormatException. Neither is caught
		// here.
		mMSRA_AirInfo.AQI = Integer.parseInt(map.get("AQI").toString());
		mMSRA_AirInfo.NO2 = Integer.parseInt(map.get("NO2").toString());
		mMSRA_AirInfo.PM25 = Integer.parseInt(map.get("PM25").toString());
		mMSRA_AirInfo.PM10 = Integer.parseInt(map.get("PM10").toString());
		mMSRA_AirInfo.CO = Integer.parseInt(map.get("CO").toString());
		mMSRA_AirInfo.O3 = Integer.parseInt(map.get("O3").toString());
		mMSRA_AirInfo.SO2 = Integer.parseInt(map.get("SO2").toString());
		mMSRA_AirInfo.nWind = Integer.parseInt(map.get("Wind").toString());
		mMSRA_AirInfo.nHumidity = Integer.parseInt(map.get("Humidity").toString());
		// Temperature may be fractional, and the cast truncates it toward zero, e.g. 23.7 becomes
		// 23 and -1.5 becomes -1.
		mMSRA_AirInfo.nTemperature = (int) Double.parseDouble(map.get("Temperature").toString());
		// Replacing the 'T' separator with a space gives the yyyy-MM-dd HH:mm form that
		// getFormatPublishTime parses.
		mMSRA_AirInfo.updateTime = map.get("UpdateTime").toString().replace('T', ' ');

		mMSRA_AirInfo.Lat_max = Double.valueOf(map.get("Lat_max").toString());
		mMSRA_AirInfo.Lat_min = Double.valueOf(map.get("Lat_min").toString());
		mMSRA_AirInfo.Lng_max = Double.valueOf(map.get("Lng_max").toString());
		// Lng_min is optional; when it is absent the field stays 0.0.
		if (map.get("Lng_min") != null) {
			mMSRA_AirInfo.Lng_min = Double.valueOf(map.get("Lng_min").toString());
		}

		return mMSRA_AirInfo;
	}

	public void setAQI(int aQI) {
		AQI = aQI;
	}

	public void setCO(int cO) {
		CO = cO;
	}

	public void setLat_max(double lat_max) {
		Lat_max = lat_max;
	}

	public void setLat_min(double lat_min) {
		Lat_min = lat_min;
	}

	public void setLng_max(double lng_max) {
		Lng_max = lng_max;
	}

	public void setLng_min(double lng_min) {
		Lng_min = lng_min;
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

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public void setnHumidity(int nHumidity) {
		this.nHumidity = nHumidity;
	}

	public void setnPressure(int nPressure) {
		this.nPressure = nPressure;
	}

	public void setnTemperature(int nTemperature) {
		this.nTemperature = nTemperature;
	}

	public void setnWind(int nWind) {
		this.nWind = nWind;
	}

	@Override
	public String toString() {
		// Joins the fields with full-width commas in this order: update time, AQI, NO2, PM25,
		// PM10, wind, humidity, temperature, pressure, then the four bounds. CO, O3 and SO2 are
		// not included.
		return String.format("%s，%s，%s，%s，%s，%s，%s，%s，%s，%s，%s，%s，%s", updateTime, AQI, NO2, PM25, PM10, nWind, nHumidity, nTemperature, nPressure, Lat_max,
				Lat_min, Lng_max, Lng_min);
	}

}
