/*
 * Plain data holder for one area's air quality; AQI is numeric while the pollutant values are kept
 * as text.
 */
package cn.belletor.cig.uair.entity;

import java.io.Serializable;

/**
 * 一个地区的空气质量：地区名、AQI 与等级描述、PM2.5、PM10、NO2
 */
public class AreaAQIInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String area;
	public int AQI;
	public String AQIDec;
	public String pm25;
	public String pm10;
	public String no2;
}
