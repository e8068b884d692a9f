/*
 * Carries current conditions from the weather reply's "Meteorology" object: publish time, wind
 * direction and level, weather code, temperature, humidity, rainfall and pressure. Each value
 * stays the raw JSON string, so callers parse numbers or map codes themselves.
 */
package cn.belletor.cig.uair.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class XMeteorology implements Serializable {
	/**
	 * XWeatherEntity.isCurrentDateInfo parses this value with the pattern yyyy-MM-dd HH:mm:ss, so
	 * a time in any other format makes it report the data as not current.
	 */
	@SerializedName("Time")
	private String publishTime;

	@SerializedName("WDir")
	private String windDirectionNo;

	@SerializedName("Weather")
	private String weatherPhenomenaNo;

	@SerializedName("WSE")
	private String windLevel;
	
	@SerializedName("Temp")
	private String temperature;
	
	@SerializedName("Hum")
	private String humidity;
	
	@SerializedName("RainFall")
	private String rainFall;
	
	@SerializedName("Press")
	private String press;

	public String getHumidity() {
		return humidity;
	}

	public String getPress() {
		return press;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public String getRainFall() {
		return rainFall;
	}

	public String getTemperature() {
		return temperature;
	}

	public String getWeatherPhenomenaNo() {
		return weatherPhenomenaNo;
	}

	public String getWindDirectionNo() {
		return windDirectionNo;
	}

	public String getWindLevel() {
		return windLevel;
	}


}
