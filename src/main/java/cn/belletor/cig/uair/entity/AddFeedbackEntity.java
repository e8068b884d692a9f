/*
 * Sends one feedback message: getUrl gives the endpoint, getCacheTime returns 0, no SOAP method is
 * named and the SOAP parse hook returns null, so only the Gson-mapped IsSuccess and Message fields
 * hold the reply.
 */
package cn.belletor.cig.uair.entity;

import cn.belletor.cig.uair.app.ApiConfig;
import cn.belletor.cig.uair.dao.BaseJsonEntity;

import com.google.gson.annotations.SerializedName;

import org.ksoap2.serialization.SoapObject;

/**
 * 提交一条反馈。GET ApiConfig.feedbackAddUrl（参数 Type、Content），应答 {IsSuccess: "true", Message}
 */
public class AddFeedbackEntity extends BaseJsonEntity<AddFeedbackEntity> {
	private static final long serialVersionUID = 1L;

	/**
	 * Kept as text, unlike the boolean in MsgResult, so a success check must compare strings.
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
		return ApiConfig.feedbackAddUrl;
	}

	@Override
	public AddFeedbackEntity parseSoapObject2Entity(SoapObject obj) {
		return null;
	}
}
