/*
 * Describes the weather-by-area-id request and its reply. getUrl gives the address and
 * getCacheTime takes DeviceInfo's weather cache period. The reply's Entity key becomes an
 * XWeatherEntity holding conditions, forecasts, alarms and indexes.
 */
package cn.belletor.cig.uair.entity;

import cn.belletor.cig.uair.app.DeviceInfo;
import cn.belletor.cig.uair.dao.BaseJsonEntity;

import com.google.gson.annotations.SerializedName;

import org.ksoap2.serialization.SoapObject;

public class XWeatherAreaIdResult extends BaseJsonEntity<XWeatherAreaIdResult> {
    @SerializedName("IsSuccess")
    private String isSuccess;

    @SerializedName("Message")
    private String message;

    @SerializedName("Entity")
    private XWeatherEntity weatherEntity;

    @Override
    public XWeatherAreaIdResult parseSoapObject2Entity(SoapObject object) {
        return null;
    }

    @Override
    public int getCacheTime() {
        return DeviceInfo.getWeatherCacheTime();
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
        // The trailing question mark lets query parameters follow the base URL directly.
        return cn.belletor.cig.uair.app.ServerConfig.msraWeatherUrl + "/Weather/WeatherByAreaID?";
    }

    public XWeatherEntity getWeatherEntity() {
        return weatherEntity;
    }
}
