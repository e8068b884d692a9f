/*
 * Adds getAQI as an upper-case alias for the inherited getAqi value.
 */
package cn.belletor.cig.uair.entity;

/**
 * 空气质量（旧接口的名称），数据同 XAirQuality
 */
public class SWA_AirInfo extends XAirQuality {
	private static final long serialVersionUID = 1L;

	public String getAQI() {
		return getAqi();
	}
}
