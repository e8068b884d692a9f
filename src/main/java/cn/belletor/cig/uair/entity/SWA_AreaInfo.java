/*
 * Extends the area record with Gson-mapped center longitude and latitude strings, and adds
 * getAreaNo as an alias for getAreaID.
 */
package cn.belletor.cig.uair.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 地区信息（旧接口的名称），数据同 XAreaInfo，另有地区中心经纬度
 */
public class SWA_AreaInfo extends XAreaInfo {
	private static final long serialVersionUID = 1L;

	@SerializedName("Longitude")
	private String longitude;

	@SerializedName("Latitude")
	private String latitude;

	public String getAreaNo() {
		return getAreaID();
	}

	public String getLongitude() {
		return longitude;
	}

	public String getLatitude() {
		return latitude;
	}
}
