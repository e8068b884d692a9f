/*
 * Wraps one hour's body-feel description from the JSON key "BodySense"; the getter returns null
 * when the key is absent.
 */
package cn.belletor.cig.uair.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 存储某一个小时的体感信息
 */
public class XBodySense implements Serializable {
	/**
	 * 某一个小时的体感描述
	 */
	@SerializedName("BodySense")
	private String bodySense;

	public String getBodySense() {
		return bodySense;
	}
}
