/*
 * Requests the list of skin plugins: getUrl appends "?" to the list endpoint, the cache time is 0,
 * and Gson fills the success flag, message and PlugInInfo list from the reply.
 */
package cn.belletor.cig.uair.entity;

import cn.belletor.cig.uair.app.ApiConfig;
import cn.belletor.cig.uair.dao.BaseJsonEntity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

/**
 * 皮肤插件列表。GET ApiConfig.pluginListUrl?，应答 {IsSuccess, Message, Entity: [PlugInInfo]}
 */
public class PlugInEntity extends BaseJsonEntity<PlugInEntity> {
	private static final long serialVersionUID = 1L;

	@SerializedName("IsSuccess")
	private boolean isSuccess;
	@SerializedName("Message")
	private String message;
	@SerializedName("Entity")
	private ArrayList<PlugInInfo> entities;

	public boolean isSuccess() {
		return isSuccess;
	}

	public ArrayList<PlugInInfo> getEntities() {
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
		return ApiConfig.pluginListUrl + "?";
	}

	@Override
	public PlugInEntity parseSoapObject2Entity(SoapObject obj) {
		return null;
	}
}
