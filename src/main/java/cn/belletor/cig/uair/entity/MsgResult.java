/*
 * Requests the current server message: getUrl gives the endpoint, the cache time is 0 and no SOAP
 * method is named, and Gson fills the success flag, message text and optional MsgEntity from the
 * reply.
 */
package cn.belletor.cig.uair.entity;

import cn.belletor.cig.uair.app.ServerConfig;
import cn.belletor.cig.uair.dao.BaseJsonEntity;

import com.google.gson.annotations.SerializedName;

import org.ksoap2.serialization.SoapObject;

/**
 * 服务器消息。GET ServerConfig.airAppServerUrl + "/Message/GetMessage?"（公共参数），
 *  应答 {IsSuccess, Message, Entity: MsgEntity 或 null（没有要显示的消息）}
 */
public class MsgResult extends BaseJsonEntity<MsgResult> {
	private static final long serialVersionUID = 1L;

	/**
	 * A real boolean here, unlike the text flags of the feedback replies; it is false when the key
	 * is absent.
	 */
	@SerializedName("IsSuccess")
	private boolean isSuccess;
	@SerializedName("Message")
	private String message;
	@SerializedName("Entity")
	private MsgEntity msg;

	public boolean getIsSuccess() {
		return isSuccess;
	}

	public MsgEntity getMsg() {
		return msg;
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
		return ServerConfig.airAppServerUrl + "/Message/GetMessage?";
	}

	@Override
	public MsgResult parseSoapObject2Entity(SoapObject obj) {
		return null;
	}
}
