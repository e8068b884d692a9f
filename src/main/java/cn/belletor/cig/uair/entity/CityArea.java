/*
 * Describes one selectable city. Identity is the areaid plus the located-city flag, so one areaid
 * can appear twice, once with the flag set and once without, and the two stay distinct in sets and
 * lists.
 */
package cn.belletor.cig.uair.entity;

import cn.belletor.cig.uair.util.CityIconUtils;

import java.io.Serializable;

/**
 * 城市（地区）：天气 areaid、名称、省份、所属一级城市，以及是否为自动定位的城市
 */
public class CityArea implements Serializable {
	private static final long serialVersionUID = 1L;

	private String areaid;
	private String cityname;
	private String province;
	private String oneLevelCityname;
	private boolean locateCity;

	public String getAreaid() {
		return areaid;
	}

	public void setAreaid(String areaid) {
		this.areaid = areaid;
	}

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getOneLevelCityname() {
		return oneLevelCityname;
	}

	public void setOneLevelCityname(String oneLevelCityname) {
		this.oneLevelCityname = oneLevelCityname;
	}

	public boolean isLocateCity() {
		return locateCity;
	}

	public void setLocateCity(boolean locateCity) {
		this.locateCity = locateCity;
	}

	/** 城市图标，按 areaid */
	public int getCityIcon() {
		// The icon depends only on areaid, not on the located-city flag.
		return CityIconUtils.getCityIcon(areaid);
	}

	/** 同一 areaid 且同为（或同不为）定位城市 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CityArea)) {
			return false;
		}
		CityArea other = (CityArea) o;
		return locateCity == other.locateCity
				&& (areaid == null ? other.areaid == null : areaid.equals(other.areaid));
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so equal objects hash alike; a null areaid counts as
		// 0, so null with the flag set hashes to 1.
		return (areaid == null ? 0 : areaid.hashCode()) * 31 + (locateCity ? 1 : 0);
	}
}
