/*
 * Top-level JSON response for the weather calendar request: the payload under "Entity", plus
 * "IsSuccess" and "Message" kept as strings. It plugs into BaseJsonEntity by supplying the request
 * URL from ServerConfig.apiServerUrl and a cache time from DeviceInfo.getMinutesPerDay().
 * getMethodName and parseSoapObject2Entity return null, and unlike the feedback and heat map
 * results it does not override parseJson2Entity.
 */
package cn.belletor.cig.uair.entity;

import cn.belletor.cig.uair.app.DeviceInfo;
import cn.belletor.cig.uair.dao.BaseJsonEntity;

import com.google.gson.annotations.SerializedName;

import org.ksoap2.serialization.SoapObject;

/**
 * Json格式的日历预测数据的结果
 */
public class XCalendarResult extends BaseJsonEntity<XCalendarResult> {
	/**
	 * 按照天数的预测数据
	 */
	@SerializedName("Entity")
	private XCalendarEntity calendarEntity;

	/**
	 * 请求是否成功
	 */
	@SerializedName("IsSuccess")
	private String isSuccess;

	/**
	 * 返回的消息
	 */
	@SerializedName("Message")
	private String message;

	@Override
	public int getCacheTime() {
		return DeviceInfo.getMinutesPerDay();
	}

	public XCalendarEntity getCalendarEntity() {
		return calendarEntity;
	}

	public String getIsSuccess() {
		return isSuccess;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String getMethodName() {
		return null;
	}

	@Override
	public String getUpdateTime() {
		// updateTime is not declared in this class, so it comes from BaseJsonEntity.
		return updateTime;
	}

	@Override
	public String getUrl() {
		return cn.belletor.cig.uair.app.ServerConfig.apiServerUrl + "/Weather/WeatherCalendar?";
	}

	@Override
	public XCalendarResult parseSoapObject2Entity(SoapObject object) {
		return null;
	}

}
