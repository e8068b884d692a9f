/*
 * Holds one page of feedback from the "List" JSON array together with "TotalCount", kept as a
 * string; nothing here checks the array length against that total.
 */
package cn.belletor.cig.uair.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 反馈列表及总数
 */
public class XFeedbackEntity implements Serializable {
	/**
	 * 反馈内容列表
	 */
	@SerializedName("List")
	private XFeedbackContent[] feedbackContents;

	/**
	 * 反馈总数
	 */
	@SerializedName("TotalCount")
	private String totalCount;

	public XFeedbackContent[] getFeedbackContents() {
		return feedbackContents;
	}

	public String getTotalCount() {
		return totalCount;
	}
}
