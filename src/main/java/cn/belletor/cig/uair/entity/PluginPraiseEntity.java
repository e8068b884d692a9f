/*
 * Describes the like call and holds its reply. getUrl names the endpoint. The reply carries only a
 * success flag and a message, so callers check isIsSuccess to learn whether the request succeeded.
 */
package cn.belletor.cig.uair.entity;

import cn.belletor.cig.uair.app.ApiConfig;
import cn.belletor.cig.uair.dao.BaseJsonEntity;

import com.google.gson.annotations.SerializedName;

import org.ksoap2.serialization.SoapObject;

/**
 * 给皮肤插件点赞。GET ApiConfig.pluginLikeUrl（参数 pluginID），应答 {IsSuccess, Message}
 */
public class PluginPraiseEntity extends BaseJsonEntity<PluginPraiseEntity> {
	private static final long serialVersionUID = 1L;

	@SerializedName("IsSuccess")
	private boolean isSuccess;
	@SerializedName("Message")
	private String message;

	/**
	 * False when the reply lacks IsSuccess, because Gson leaves the boolean at its default.
	 */
	public boolean isIsSuccess() {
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
		return ApiConfig.pluginLikeUrl;
	}

	@Override
	public PluginPraiseEntity parseSoapObject2Entity(SoapObject obj) {
		return null;
	}
}
