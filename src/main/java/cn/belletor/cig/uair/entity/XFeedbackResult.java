/*
 * Top-level JSON response for the paged feedback list: the payload under "Entity", plus
 * "IsSuccess" and "Message" strings. As a BaseJsonEntity it supplies the endpoint from
 * ServerConfig.apiServerUrl, a cache time of 0, and its own parseJson2Entity. getMethodName and
 * parseSoapObject2Entity return null.
 */
package cn.belletor.cig.uair.entity;

import cn.belletor.cig.uair.dao.BaseJsonEntity;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import org.ksoap2.serialization.SoapObject;

/**
 * 获取到的反馈信息的结果
 */
public class XFeedbackResult extends BaseJsonEntity<XFeedbackResult> {
	/**
	 * 反馈的结果内容
	 */
	@SerializedName("Entity")
	private XFeedbackEntity feedbackEntity;

	/**
	 * 网络调用结果
	 */
	@SerializedName("IsSuccess")
	private String isSuccess;

	/**
	 * 网络调用返回的消息
	 */
	@SerializedName("Message")
	private String message;

	@Override
	public int getCacheTime() {
		return 0;
	}

	public XFeedbackEntity getFeedbackEntity() {
		return feedbackEntity;
	}

	public String getIsSuccess() {
		return isSuccess;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String getMethodName() {
		return null;
	}

	@Override
	public String getUrl() {
		return cn.belletor.cig.uair.app.ServerConfig.apiServerUrl + "/Feedback/ListPage";
	}

	@Override
	public XFeedbackResult parseJson2Entity(String json) {
		// The parse builds a new object rather than filling this one, so callers must use the
		// return value. Gson returns null for null or empty input and throws JsonSyntaxException
		// on malformed JSON.
		Gson gson = new Gson();
		return gson.fromJson(json, XFeedbackResult.class);
	}

	@Override
	public XFeedbackResult parseSoapObject2Entity(SoapObject object) {
		return null;
	}
}
