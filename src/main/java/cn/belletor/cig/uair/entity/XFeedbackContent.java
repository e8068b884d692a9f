/*
 * Holds one feedback item read by Gson: its text, app version, date, ID, type, like count and
 * administrator reply, all as strings.
 */
package cn.belletor.cig.uair.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 反馈内容
 */
public class XFeedbackContent implements Serializable {
	/**
	 * 反馈的正文
	 */

	@SerializedName("Content")
	private String content;

	/**
	 * 该反馈的应用程序版本
	 */

	@SerializedName("AppVersion")
	private String appVersion;

	/**
	 * 提交反馈的时间
	 */
	@SerializedName("Date")
	private String date;
	/**
	 * 反馈的ID
	 */
	@SerializedName("Id")
	private String id;
	/**
	 * 反馈类型
	 */
	@SerializedName("Type")
	private String type;
	
	/**
	 * 反馈被喜欢的次数
	 */
	@SerializedName("LikeCount")
	private String likeCount;
	
	/**
	 * 管理员回复
	 */
	@SerializedName("Reply")
	private String reply;
	
	public String getContent() {
		return content;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getDate() {
		return date;
	}

	public String getId() {
		return id;
	}

	public String getLikeCount() {
		return likeCount;
	}

	public String getReply() {
		// A missing reply comes back as an empty string, so callers can show or compare it without
		// a null check; every other getter here can still return null.
		return reply==null?"":reply;
	}

	public String getType() {
		return type;
	}
}
