/*
 * Holds the daily forecast block: its publish time and an XWeatherForecastDay array in reply
 * order. Both are null when their keys are absent.
 */
package cn.belletor.cig.uair.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class XWeatherForecast5d implements Serializable {

    @SerializedName("Time")
    private String publishTime = null;

    @SerializedName("WeatherForecastList")
    private XWeatherForecastDay[] dayWeatherArray = null;

    public XWeatherForecastDay[] getDayWeatherArray() {
        return dayWeatherArray;
    }

    public String getPublishTime() {
        return publishTime;
    }

}
