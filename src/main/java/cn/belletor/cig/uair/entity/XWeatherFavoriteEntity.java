/*
 * Summarises one favourite area: area id, Chinese name, AQI, current, day and night temperature,
 * day and night weather, humidity and city info, as returned in the favourites reply's Entity
 * array. Values stay raw strings.
 */
package cn.belletor.cig.uair.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class XWeatherFavoriteEntity implements Serializable {

    @SerializedName("AreaID")
    private String areaId;

    @SerializedName("NameCN")
    private String nameCN;

    @SerializedName("AQI")
    private String aqi;

    @SerializedName("Temp")
    private String temp;

    @SerializedName("DayTemp")
    private String dayTemp;

    @SerializedName("NightTemp")
    private String nightTemp;

    @SerializedName("DayWeather")
    private String dayWeather;

    @SerializedName("NightWeather")
    private String nightWeather;

    /**
     * Stored from the "Hum" key but exposed through getHumidity, so the getter name differs from
     * the field name.
     */
    @SerializedName("Hum")
    private String hum;

    @SerializedName("City")
    private XCityInfo cityInfo;

    public String getAqi() {
        return aqi;
    }

    public String getAreaId() {
        return areaId;
    }

    public XCityInfo getCityInfo() {
        return cityInfo;
    }

    public String getDayTemp() {
        return dayTemp;
    }

    public String getDayWeather() {
        return dayWeather;
    }

    public String getHumidity() {
        return hum;
    }

    public String getNameCN() {
        return nameCN;
    }

    public String getNightTemp() {
        return nightTemp;
    }

    public String getNightWeather() {
        return nightWeather;
    }

    public String getTemp() {
        return temp;
    }
}
