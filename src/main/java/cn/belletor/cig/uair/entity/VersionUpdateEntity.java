/*
 * Wraps the version-check reply, which is a VersionInfo entity, a message and a boolean success
 * flag, with its request address built from ServerConfig.aqServiceUrl. No SOAP parsing or caching
 * is given: those hooks return null or zero.
 */
package cn.belletor.cig.uair.entity;

import cn.belletor.cig.uair.dao.BaseJsonEntity;

import org.ksoap2.serialization.SoapObject;

public class VersionUpdateEntity extends BaseJsonEntity<VersionUpdateEntity>{

	private static final long serialVersionUID = -4242348368926640471L;

	private VersionInfo Entity;
	private String Message;
	private boolean IsSuccess;
	
	@Override
	public VersionUpdateEntity parseSoapObject2Entity(SoapObject soapObject) {
		return null;
	}
	
	@Override
	public int getCacheTime() {
		return 0;
	}
	
	public VersionInfo getEntity() {
		return Entity;
	}
	public String getMessage() {
		return Message;
	}
	public boolean isIsSuccess() {
		return IsSuccess;
	}
	public void setEntity(VersionInfo entity) {
		Entity = entity;
	}
	public void setIsSuccess(boolean isSuccess) {
		IsSuccess = isSuccess;
	}
	public void setMessage(String message) {
		Message = message;
	}

	@Override
	public String getMethodName() {
		return null;
	}

	@Override
	public String getUrl() {
		// The path ends with "?", so whatever is appended after it becomes the query string.
		return cn.belletor.cig.uair.app.ServerConfig.aqServiceUrl + "/APPVersion/Version?";
	}
	
}
