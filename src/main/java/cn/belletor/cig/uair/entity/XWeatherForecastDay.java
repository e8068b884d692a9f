/*
 * One forecast day, with separate day and night values for weather code, wind direction, wind
 * force and temperature, plus sunrise and sunset, all raw strings. getTemperature and
 * getWeatherPhenomenaNo choose the day or night value from a clock time.
 */
package cn.belletor.cig.uair.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class XWeatherForecastDay implements Serializable {

    @SerializedName("Time")
    private String time;

    @SerializedName("DayWSE")
    private String windForceDayNo;

    @SerializedName("NightWSE")
    private String windForceNightNo;

    @SerializedName("DayWeather")
    private String weatherPhenomenaDayNo;

    @SerializedName("NightWeather")
    private String weatherPhenomenaNightNo;

    @SerializedName("DayWDir")
    private String windDirectionDayNo;

    @SerializedName("NightWDir")
    private String windDirectionNightNo;

    @SerializedName("DayTemp")
    private String temperatureDay;

    @SerializedName("NightTemp")
    private String temperatureNight;

    @SerializedName("Sunrise")
    private String sunRise;

    @SerializedName("Sunset")
    private String sunSet;

    public String getSunRise() {
        return sunRise;
    }

    public String getSunSet() {
        return sunSet;
    }

    /**
     * Compares timeStr with "06:00" and "18:00" as plain strings, so times must be zero-padded
     * HH:mm. "12:30" gives the day value and "18:01" the night value, while an unpadded "9:00"
     * sorts after "18:00" and also gets night. Both bounds count as day, and a null timeStr
     * throws.
     */
    public String getTemperature(String timeStr) {
        if (timeStr.compareTo("06:00") >= 0 && timeStr.compareTo("18:00") <= 0) {
            return temperatureDay;
        } else {
            return temperatureNight;
        }
    }

    public String getTemperatureDay() {
        return temperatureDay;
    }

    public String getTemperatureNight() {
        return temperatureNight;
    }

    public String getTime() {
        return time;
    }

    public String getWeatherPhenomenaDayNo() {
        return weatherPhenomenaDayNo;
    }

    public String getWeatherPhenomenaNightNo() {
        return weatherPhenomenaNightNo;
    }

    /**
     * Uses the same inclusive 06:00 to 18:00 string window as getTemperature to pick the day or
     * night weather code.
     */
    public String getWeatherPhenomenaNo(String timeStr) {
        if (timeStr.compareTo("06:00") >= 0 && timeStr.compareTo("18:00") <= 0) {
            return weatherPhenomenaDayNo;
        } else {
            return weatherPhenomenaNightNo;
        }
    }

    public String getWindDirectionDayNo() {
        return windDirectionDayNo;
    }

    public String getWindDirectionNightNo() {
        return windDirectionNightNo;
    }

    public String getWindForceDayNo() {
        return windForceDayNo;
    }

    public String getWindForceNightNo() {
        return windForceNightNo;
    }

    @Override
    public String toString() {
        // Joins the ten raw values with full-width commas, the first followed by a space. Null
        // fields print as "null".
        String resultStr = String.format("%s， %s，%s，%s，%s，%s，%s，%s，%s，%s", weatherPhenomenaDayNo,
                weatherPhenomenaNightNo, temperatureDay, temperatureNight, windDirectionDayNo, windDirectionNightNo,
                windForceDayNo, windForceNightNo, sunRise, sunSet);
        return resultStr;
    }

}
