/*
 * Carries the vehicle restriction block of the weather reply: limit status and text, Chinese and
 * English names, time and weekday. All are kept as the strings sent and are read only through
 * getters.
 */
package cn.belletor.cig.uair.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class XVehicleRestriction implements Serializable {
	@SerializedName("LimitStatus")
	private String limitStatus;

	@SerializedName("LimitStr")
	private String limitStr;

	@SerializedName("NameCN")
	private String nameCN;

	@SerializedName("NameEN")
	private String nameEN;

	@SerializedName("Time")
	private String time;

	@SerializedName("Week")
	private String week;

	public String getLimitStatus() {
		return limitStatus;
	}

	public String getLimitStr() {
		return limitStr;
	}

	public String getNameCN() {
		return nameCN;
	}

	public String getNameEN() {
		return nameEN;
	}

	public String getTime() {
		return time;
	}

	public String getWeek() {
		return week;
	}
}
