/*
 * Extends the meteorology record with the SendibleTemp string, returned as is and null when the
 * key is absent.
 */
package cn.belletor.cig.uair.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 实况天气（旧接口的名称），数据同 XMeteorology，另有体感温度
 */
public class SWA_CurrentWeatherInfo extends XMeteorology {
	private static final long serialVersionUID = 1L;

	@SerializedName("SendibleTemp")
	private String sendibleTemperature;

	public String getSendibleTemperature() {
		return sendibleTemperature;
	}
}
