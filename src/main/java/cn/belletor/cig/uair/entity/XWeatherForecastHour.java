/*
 * Holds one hourly forecast entry that Gson fills from JSON keys such as Temp, Hum and Time, with
 * every value kept as a string. getFormatForecastTime reduces the stored timestamp to an
 * hour:minute label.
 */
package cn.belletor.cig.uair.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;

public class XWeatherForecastHour implements Serializable {

	@SerializedName(value = "Weather")
	private String weatherPhenomenonNo = null;// 天气现象编号

	@SerializedName(value = "Temp")
	private String temperature = null;// 温度

	@SerializedName(value = "WDir")
	private String windDirectionNo = null;// 风向编号

	@SerializedName(value = "WSE")
	private String windSpeed = null;// 风力

	@SerializedName(value = "Hum")
	private String humidity = null;// 湿度

	@SerializedName(value = "Time")
	private String forecastTime = null;// 预报时间

	public String getForecastTime() {
		return forecastTime;
	}

	public String getFormatForecastTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
		String time = "";
		try {
			// Parses the full timestamp and reprints only hours and minutes, so a value with hour
			// 14 and minute 5 yields "14:05". Null or unparsable input drops into the catch.
			time = sdf2.format(sdf.parse(this.forecastTime));
		} catch (Exception e) {
			e.printStackTrace();
			// The fallback keeps the last four characters, so "T1400" yields "1400". Null or
			// shorter text leaves the empty string.
			if (this.forecastTime != null && this.forecastTime.length() >= 4) {
				time = this.forecastTime.substring(this.forecastTime.length() - 4);
			}
		}
		return time;
	}

	public String getHumidity() {
		return humidity;
	}

	public String getTemperature() {
		return temperature;
	}

	public String getWeatherPhenomenonNo() {
		return weatherPhenomenonNo;
	}

	public String getWindDirectionNo() {
		return windDirectionNo;
	}

	public String getWindSpeed() {
		return windSpeed;
	}

	@Override
	public String toString() {
		return String.format("%s， %s，%s，%s，%s，%s", this.forecastTime, this.temperature, this.humidity,
				this.weatherPhenomenonNo, this.windDirectionNo, this.windSpeed);
	}
}
