/*
 * Holds one district's location as Gson reads it from JSON: country, province, city and district
 * names in Chinese and English, plus the district ID. Each field is bound by @SerializedName to a
 * capitalised JSON key, so the annotation string, not the Java name, must match the server. No
 * code here assigns the fields, and a key missing from the JSON leaves its getter returning null.
 */
package cn.belletor.cig.uair.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 存储某个区的信息
 */
public class XAreaInfo implements Serializable {
	/**
	 * 所处国家的中文名称
	 */
	@SerializedName("CountryCN")
	private String countryCN;

	/**
	 * 所处国家的英文名称
	 */
	@SerializedName("CountryEN")
	private String countryEN;

	/**
	 * 所处省份的中文名称
	 */
	@SerializedName("ProvinceCN")
	private String provinceCN;

	/**
	 * 所在省份的英文名称
	 */
	@SerializedName("ProvinceEN")
	private String provinceEN;

	/**
	 * 所在城市的中文名称
	 */
	@SerializedName("CityCN")
	private String cityCN;

	/**
	 * 所在城市的英文名称
	 */
	@SerializedName("CityEN")
	private String cityEN;

	/**
	 * 所在区的中文名称
	 */
	@SerializedName("AreaCN")
	private String areaCN;

	/**
	 * 所在区的英文名称
	 */
	@SerializedName("AreaEN")
	private String areaEN;

	/**
	 * 所在区的编号
	 */
	@SerializedName("AreaID")
	private String areaID;

	public String getAreaCN() {
		return areaCN;
	}

	public String getAreaEN() {
		return areaEN;
	}

	public String getAreaID() {
		return areaID;
	}

	public String getCityCN() {
		return cityCN;
	}

	public String getCityEN() {
		return cityEN;
	}

	public String getCountryCN() {
		return countryCN;
	}

	public String getCountryEN() {
		return countryEN;
	}

	public String getProvinceCN() {
		return provinceCN;
	}

	public String getProvinceEN() {
		return provinceEN;
	}

}
