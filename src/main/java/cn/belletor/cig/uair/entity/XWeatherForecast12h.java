/*
 * Holds the hourly forecast block: its publish time and an array of XWeatherForecastHour entries.
 * Both stay null unless Gson fills them from the reply.
 */
package cn.belletor.cig.uair.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class XWeatherForecast12h implements Serializable {

    @SerializedName("WeatherForecastHourList")
    private XWeatherForecastHour[] hourWeathers = null;

    @SerializedName("Time")
    private String publishTime = null;

    public XWeatherForecastHour[] getHourWeathers() {
        return hourWeathers;
    }

    public String getPublishTime() {
        return publishTime;
    }

}
