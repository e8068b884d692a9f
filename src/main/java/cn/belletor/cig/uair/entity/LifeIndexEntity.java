/*
 * Wraps a life index reply: a success flag and a message as strings, plus one
 * LifeIndexContentEntity under the JSON key Entity. parseJson2Entity builds a fresh instance from
 * the reply text with Gson and reports malformed text as JsonServerException. getUrl takes the
 * endpoint from ApiConfig, and getCacheTime keeps results uncached.
 */
package cn.belletor.cig.uair.entity;

import android.util.Log;

import cn.belletor.cig.uair.app.ApiConfig;
import cn.belletor.cig.uair.dao.BaseJsonEntity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import net.iaf.framework.exception.JsonServerException;

import org.ksoap2.serialization.SoapObject;

public class LifeIndexEntity extends BaseJsonEntity<LifeIndexEntity> {

	private static final String TAG = "LifeIndexEntity";
	private static final long serialVersionUID = -2018190834452074530L;
	private String IsSuccess;
	private String Message;
	private LifeIndexContentEntity Entity;

	/**
	 * Prints null for a missing Entity instead of calling toString on it.
	 */
	@Override
	public String toString() {
		String entity = "null";
		if (Entity != null) {
			entity = Entity.toString();
		}
		return "LifeIndexEntity [IsSuccess=" + IsSuccess + ", Message="
				+ Message + ", Entities=" + entity + "]";
	}

	public String getIsSuccess() {
		return IsSuccess;
	}

	public void setIsSuccess(String isSuccess) {
		IsSuccess = isSuccess;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		Message = message;
	}

	/**
	 * Despite the name getEntities, this reads the single Entity field, and Gson binds the JSON
	 * key Entity, not Entities.
	 */
	public LifeIndexContentEntity getEntities() {
		return Entity;
	}

	public void setEntities(LifeIndexContentEntity entities) {
		this.Entity = entities;
	}

	// 缓存时间
	@Override
	public int getCacheTime() {
		// 无缓存.
		return 0;
	}

	/**
	 * Returns the object that Gson builds, not this one, while setUpdateTime is applied to the
	 * receiver. A syntax error is logged and then replaced by a JsonServerException.
	 */
	@Override
	public LifeIndexEntity parseJson2Entity(String json)
			throws JsonServerException {
		LifeIndexEntity result = new LifeIndexEntity();
		try {
			Gson gson = new Gson();
			result = gson.fromJson(json,
					LifeIndexEntity.class);
		} catch (JsonSyntaxException e) {
			Log.e(TAG, "parseJson2Entity JsonSyntaxException " + e.getMessage());
			throw new JsonServerException();
		}
		setUpdateTime();
		return result;
	}

	@Override
	public LifeIndexEntity parseSoapObject2Entity(SoapObject soap) {
		return null;
	}

	@Override
	public String getUrl() {
		return ApiConfig.weatherIndexUrl;
	}

	@Override
	public String getMethodName() {
		return null;
	}

}
