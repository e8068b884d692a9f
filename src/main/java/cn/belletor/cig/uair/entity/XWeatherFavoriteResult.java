/*
 * Request and reply wrapper for the favourites endpoint, which returns weather for several area
 * ids at once. getUrl gives the address and getCacheTime takes DeviceInfo's AQI cache period. The
 * Entity key is an array with one XWeatherFavoriteEntity per area, or null if the key is absent.
 */
package cn.belletor.cig.uair.entity;

import cn.belletor.cig.uair.app.DeviceInfo;
import cn.belletor.cig.uair.dao.BaseJsonEntity;

import com.google.gson.annotations.SerializedName;

import org.ksoap2.serialization.SoapObject;

public class XWeatherFavoriteResult extends BaseJsonEntity<XWeatherFavoriteResult> {
    @SerializedName("IsSuccess")
    private String isSuccess;

    @SerializedName("Message")
    private String message;

    /**
     * Array order follows the JSON array as Gson reads it.
     */
    @SerializedName("Entity")
    private XWeatherFavoriteEntity[] weatherFavoriteEntity;

    @Override
    public XWeatherFavoriteResult parseSoapObject2Entity(SoapObject object) {
        return null;
    }

    @Override
    public int getCacheTime() {
        return DeviceInfo.getAqiCacheTime();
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
        return cn.belletor.cig.uair.app.ServerConfig.msraWeatherUrl + "/Weather/WeatherFavoriteByAreaIDs?";
    }

    public XWeatherFavoriteEntity[] getWeatherFavoriteEntity() {
        return weatherFavoriteEntity;
    }

}
