/*
 * Pairs the log-creation endpoint with the shape of its reply. getUrl builds the address, and the
 * reply's IsSuccess and Message keys fill the two string fields.
 */
package cn.belletor.cig.uair.entity;

import cn.belletor.cig.uair.dao.BaseJsonEntity;

import com.google.gson.annotations.SerializedName;

import org.ksoap2.serialization.SoapObject;

/**
 * 日志记录
 */
public class XLoginLog extends BaseJsonEntity<XLoginLog> {
    @SerializedName("IsSuccess")
    private String isSuccess;

    @SerializedName("Message")
    private String message;

    @Override
    public XLoginLog parseSoapObject2Entity(SoapObject object) {
        return null;
    }

    @Override
    public int getCacheTime() {
        // The weather results take their cache time from DeviceInfo, but this one returns a fixed
        // 0.
        return 0;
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
    public String getUrl() {
        // The trailing question mark lets query parameters follow the server base URL directly.
        return cn.belletor.cig.uair.app.ServerConfig.msraWeatherUrl + "/Log/Create?";
    }
}
