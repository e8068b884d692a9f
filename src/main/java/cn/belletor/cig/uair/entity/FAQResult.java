/*
 * Requests the FAQ list and holds the reply. getUrl returns the list endpoint, caching is 0 and no
 * SOAP method is named, and Gson maps IsSuccess, Message and Entity onto the fields.
 */
package cn.belletor.cig.uair.entity;

import cn.belletor.cig.uair.app.ServerConfig;
import cn.belletor.cig.uair.dao.BaseJsonEntity;

import com.google.gson.annotations.SerializedName;

import org.ksoap2.serialization.SoapObject;

/**
 * 常见问题列表。GET ServerConfig.airAppServerUrl + "/FAQ/GetList?"（公共参数），
 *  应答 {IsSuccess: "true", Message, Entity: [FAQEntity]}
 */
public class FAQResult extends BaseJsonEntity<FAQResult> {
	private static final long serialVersionUID = 1L;

	@SerializedName("IsSuccess")
	private String isSuccess;
	@SerializedName("Message")
	private String message;
	@SerializedName("Entity")
	private FAQEntity[] faqEntities;

	public String getIsSuccess() {
		return isSuccess;
	}

	public FAQEntity[] getFaqEntities() {
		return faqEntities;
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
		return ServerConfig.airAppServerUrl + "/FAQ/GetList?";
	}

	@Override
	public FAQResult parseSoapObject2Entity(SoapObject obj) {
		return null;
	}
}
