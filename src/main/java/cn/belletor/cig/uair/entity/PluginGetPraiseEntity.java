/*
 * Describes a like-count call and holds its reply. getUrl names the endpoint and Gson maps the
 * reply. Callers check isIsSuccess, then read the count through getEntity. Message is mapped but
 * has no getter.
 */
package cn.belletor.cig.uair.entity;

import cn.belletor.cig.uair.app.ApiConfig;
import cn.belletor.cig.uair.dao.BaseJsonEntity;

import com.google.gson.annotations.SerializedName;

import org.ksoap2.serialization.SoapObject;

/**
 * 皮肤插件的点赞数。GET ApiConfig.pluginLikeCountUrl（参数 pluginID），应答 {IsSuccess, Message, Entity: {LikeCount}}
 */
public class PluginGetPraiseEntity extends BaseJsonEntity<PluginGetPraiseEntity> {
	private static final long serialVersionUID = 1L;

	@SerializedName("IsSuccess")
	private boolean isSuccess;
	@SerializedName("Message")
	private String message;
	@SerializedName("Entity")
	private PluginGetPraiseInfo entity;

	public boolean isIsSuccess() {
		return isSuccess;
	}

	/**
	 * Null when the reply has no Entity, so check it before calling getLikeCount.
	 */
	public PluginGetPraiseInfo getEntity() {
		return entity;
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
		return ApiConfig.pluginLikeCountUrl;
	}

	@Override
	public PluginGetPraiseEntity parseSoapObject2Entity(SoapObject obj) {
		return null;
	}
}
