/*
 * Describes one plugin-detail call and holds its reply. getUrl supplies the endpoint, and Gson
 * fills IsSuccess, Message and Entity from the reply. Only the Entity payload is exposed; the
 * success flag and message have no getters.
 */
package cn.belletor.cig.uair.entity;

import cn.belletor.cig.uair.app.ApiConfig;
import cn.belletor.cig.uair.dao.BaseJsonEntity;

import com.google.gson.annotations.SerializedName;

import org.ksoap2.serialization.SoapObject;

/**
 * 皮肤插件详情。GET ApiConfig.pluginDetailUrl（参数 pluginID），应答 {IsSuccess, Message, Entity: PluginDetail}
 */
public class PluginDetailEntity extends BaseJsonEntity<PluginDetailEntity> {
	private static final long serialVersionUID = 1L;

	@SerializedName("IsSuccess")
	private boolean isSuccess;
	@SerializedName("Message")
	private String message;
	@SerializedName("Entity")
	private PluginDetail entities;

	/**
	 * Null when the reply carries no Entity key, so check it before reading the details.
	 */
	public PluginDetail getEntities() {
		return entities;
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
		return ApiConfig.pluginDetailUrl;
	}

	@Override
	public PluginDetailEntity parseSoapObject2Entity(SoapObject obj) {
		return null;
	}
}
