/*
 * Sends a like for one feedback entry: getUrl gives the endpoint, the cache time is 0 and no SOAP
 * method is named, and Gson fills the two fields from the reply's IsSuccess and Message keys.
 */
package cn.belletor.cig.uair.entity;

import cn.belletor.cig.uair.app.ApiConfig;
import cn.belletor.cig.uair.dao.BaseJsonEntity;

import com.google.gson.annotations.SerializedName;

import org.ksoap2.serialization.SoapObject;

/**
 * 给一条反馈点赞。GET ApiConfig.feedbackLikeUrl（参数 FeedbackId），应答 {IsSuccess: "true", Message}
 */
public class FeedbackPraiseEntity extends BaseJsonEntity<FeedbackPraiseEntity> {
	private static final long serialVersionUID = 1L;

	/**
	 * Text, not boolean, so a success check has to compare strings.
	 */
	@SerializedName("IsSuccess")
	private String isSuccess;
	@SerializedName("Message")
	private String message;

	public String getIsSuccess() {
		return isSuccess;
	}

	@Override
	public String getMethodName() {
		return null;
	}

	@Override
	public int getCacheTime() {
		return 0;
	}

	@Override
	public String getUrl() {
		return ApiConfig.feedbackLikeUrl;
	}

	@Override
	public FeedbackPraiseEntity parseSoapObject2Entity(SoapObject obj) {
		return null;
	}
}
