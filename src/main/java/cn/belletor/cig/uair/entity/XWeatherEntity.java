/*
 * Aggregates one area's weather reply: area and city info, air quality, current meteorology, daily
 * and hourly forecasts, alarms, body sense, life indexes and vehicle restriction. Gson maps each
 * from its JSON key and leaves it null when the key is absent. isCurrentDateInfo is the only
 * logic, and it checks whether the current conditions were published today.
 */
package cn.belletor.cig.uair.entity;

import cn.belletor.cig.uair.util.DateUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class XWeatherEntity implements Serializable {
    @SerializedName("Area")
    private XAreaInfo areaInfo = null;

    @SerializedName("City")
    private XCityInfo cityInfo = null;

    @SerializedName("AirQuality")
    private XAirQuality airQuality = null;

    @SerializedName("Meteorology")
    private XMeteorology meteorology = null;

    @SerializedName("WeatherForecasts")
    private XWeatherForecast5d weather5dForecast = null;

    @SerializedName("WeatherForecastHours")
    private XWeatherForecast12h weather12hForecast = null;

    @SerializedName("Alarms")
    private XAlarmInfo[] alarmInfo = null;

    @SerializedName("BodySense")
    private XBodySense bodySense = null;

    @SerializedName("MeteorologyIndex")
    private XLifeIndex lifeIndex = null;

    @SerializedName("VehicleRestriction")
    private XVehicleRestriction vehicleRestriction = null;

    public XAirQuality getAirQuality() {
        return airQuality;
    }

    public XAlarmInfo[] getAlarmInfo() {
        return alarmInfo;
    }

    public XAreaInfo getAreaInfo() {
        return areaInfo;
    }

    public XBodySense getBodySense() {
        return bodySense;
    }

    public XCityInfo getCityInfo() {
        return cityInfo;
    }

    public XLifeIndex getLifeIndex() {
        return lifeIndex;
    }

    public XMeteorology getMeteorology() {
        return meteorology;
    }

    public XVehicleRestriction getVehicleRestriction() {
        return vehicleRestriction;
    }

    public XWeatherForecast12h getWeather12hForecast() {
        return weather12hForecast;
    }

    public XWeatherForecast5d getWeather5dForecast() {
        return weather5dForecast;
    }

    /**
     * Parses the meteorology publish time with the pattern yyyy-MM-dd HH:mm:ss and compares its
     * yyyy-MM-dd form, as DateUtils formats it, with today's date formatted the same way. A time
     * from an earlier day gives false.
     */
    public boolean isCurrentDateInfo() {
        boolean isCurrentDateForecast = false;
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        try {
            date = df.parse(meteorology.getPublishTime());
            if (DateUtils.formatNow("yyyy-MM-dd").equals(DateUtils.formatDate(date.getTime(), "yyyy-MM-dd"))) {
                isCurrentDateForecast = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isCurrentDateForecast;
    }
}
