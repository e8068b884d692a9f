/*
 * Read-only feedback list item. Every field, including the like count and the version, is a string
 * fixed by the constructor and returned by a getter without parsing or validation. Null or empty
 * inputs come back exactly as given.
 */
package cn.belletor.cig.uair.entity;

import java.io.Serializable;

/**
 * 反馈列表中的一条（由 XFeedbackContent 生成）：编号、日期、内容、点赞数、版本、回复
 */
public class ProductRecommendEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String date;
	private String content;
	private String likeCount;
	private String appVersion;
	private String reply;

	public ProductRecommendEntity(String id, String date, String content, String likeCount, String appVersion,
			String reply) {
		this.id = id;
		this.date = date;
		this.content = content;
		this.likeCount = likeCount;
		this.appVersion = appVersion;
		this.reply = reply;
	}

	public String getId() {
		return id;
	}

	public String getDate() {
		return date;
	}

	public String getContent() {
		return content;
	}

	public String getLikeCount() {
		return likeCount;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getReply() {
		return reply;
	}
}
