/*
 * Describes a city's bounding box as Gson reads it from JSON: the minimum, maximum and centre of
 * latitude and longitude, plus Chinese and English names. Every coordinate is kept as a String, so
 * callers must parse it before doing any arithmetic, and a missing key leaves the value null. The
 * field comments describe the centre as the mean of each range, but nothing here computes or
 * checks it.
 */
package cn.belletor.cig.uair.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 存储城市信息
 */
public class XCityInfo implements Serializable {
	/**
	 * 经度取值范围的均值
	 */
	@SerializedName("LngCenter")
	private String lngCenter;

	/**
	 * 经度取值范围的最大值
	 */
	@SerializedName("LngMax")
	private String lngMax;

	/**
	 * 边界的名称的英文名称
	 */
	@SerializedName("NameEN")
	private String nameEN;

	/**
	 * 经度取值范围的最小值
	 */
	@SerializedName("LngMin")
	private String lngMin;

	/**
	 * 纬度取值范围的最小值
	 */
	@SerializedName("LatMin")
	private String latMin;

	/**
	 * 纬度取值范围的最大值
	 */
	@SerializedName("LatMax")
	private String latMax;

	/**
	 * 纬度取值范围的均值
	 */
	@SerializedName("LatCenter")
	private String latCenter;

	/**
	 * 边界的名称的中文名称
	 */
	@SerializedName("NameCN")
	private String nameCN;

	public String getLatCenter() {
		return latCenter;
	}

	public String getLatMax() {
		return latMax;
	}

	public String getLatMin() {
		return latMin;
	}

	public String getLngCenter() {
		return lngCenter;
	}

	public String getLngMax() {
		return lngMax;
	}

	public String getLngMin() {
		return lngMin;
	}

	public String getNameCN() {
		return nameCN;
	}

	public String getNameEN() {
		return nameEN;
	}

}
