/*
 * Holds the vehicle restriction reply, which is a success flag, a message and one content object,
 * filled by Gson from JSON and requested from ApiConfig.vehicleLimitUrl. parseJson2Entity is the
 * JSON entry point, while the SOAP hook, method name and cache time return fixed null or zero
 * values.
 */
package cn.belletor.cig.uair.entity;

import android.util.Log;

import cn.belletor.cig.uair.app.ApiConfig;
import cn.belletor.cig.uair.dao.BaseJsonEntity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import net.iaf.framework.exception.JsonServerException;

import org.ksoap2.serialization.SoapObject;

public class VehicleLimitEntity extends BaseJsonEntity<VehicleLimitEntity> {
	
	private static final String TAG = "VehicleLimitEntity";
	private static final long serialVersionUID = -615435643053491726L;

	private String IsSuccess;
	private String Message;
	private VehicleLimitContentEntity Entity;			//车辆限行信息

	public VehicleLimitContentEntity getEntities() {
		return Entity;
	}

	public String getIsSuccess() {
		return IsSuccess;
	}

	public String getMessage() {
		return Message;
	}

	@Override
	public String getMethodName() {
		return null;
	}

	@Override
	public String getUrl() {
		return ApiConfig.vehicleLimitUrl;
	}

	@Override
	public VehicleLimitEntity parseSoapObject2Entity(SoapObject soapObject) {
		return null;
	}

	@Override
	public int getCacheTime() {
		return 0;
	}

	@Override
	public VehicleLimitEntity parseJson2Entity(String json) throws JsonServerException {
		VehicleLimitEntity vehicleLimitEntity = new VehicleLimitEntity();
		// The preset instance is replaced by Gson's result, and Gson gives null for null or empty
		// input, so callers can receive null. Malformed JSON is logged and rethrown as
		// JsonServerException, and setUpdateTime then runs on this receiver, not on the returned
		// object.
		try {
			vehicleLimitEntity = new Gson().fromJson(json, VehicleLimitEntity.class);
		} catch (JsonSyntaxException e) {
			Log.e(TAG, "parseJson2Entity JsonSyntaxException " + e.getMessage());
			throw new JsonServerException();
		}
		setUpdateTime();
		return vehicleLimitEntity;
	}

	public void setEntities(VehicleLimitContentEntity entities) {
		Entity = entities;
	}

	public void setIsSuccess(String isSuccess) {
		IsSuccess = isSuccess;
	}

	public void setMessage(String message) {
		Message = message;
	}

	@Override
	public String toString() {
		return "VehicleLimitEntity [IsSuccess=" + IsSuccess + ", Message=" + Message + ", Entities=" + Entity + "]";
	}
}
