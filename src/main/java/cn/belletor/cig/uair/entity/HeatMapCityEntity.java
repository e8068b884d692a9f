/*
 * A serializable heat-map city choice whose fields are set only in the constructor, since there
 * are no setters; its icon is looked up from the AQI city code on each call rather than stored.
 */
package cn.belletor.cig.uair.entity;

import cn.belletor.cig.uair.util.CityIconUtils;

import java.io.Serializable;

/**
 * 热力图可选的城市：areaid、名称、AQI 城市编号（如 001）
 */
public class HeatMapCityEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private String areaId;
	private String cityName;
	/**
	 * Has no getter; only getCityIcon reads it.
	 */
	private String cityCode;

	public HeatMapCityEntity(String areaId, String cityName, String cityCode) {
		this.areaId = areaId;
		this.cityName = cityName;
		this.cityCode = cityCode;
	}

	public String getAreaId() {
		return areaId;
	}

	public String getCityName() {
		return cityName;
	}

	/** 城市图标，按 AQI 城市编号 */
	public int getCityIcon() {
		return CityIconUtils.getCityIconByCode(cityCode);
	}
}
