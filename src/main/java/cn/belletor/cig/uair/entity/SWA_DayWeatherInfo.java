/*
 * Adds accessors that pick the day or night wind fields by the device's current clock; both share
 * the isDayTime check.
 */
package cn.belletor.cig.uair.entity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 逐日天气（旧接口的名称），数据同 XWeatherForecastDay
 */
public class SWA_DayWeatherInfo extends XWeatherForecastDay {
	private static final long serialVersionUID = 1L;

	/** 当前时段（06:00~18:00 白天，其余夜间）的风向编号 */
	public String getCurrentWindDirection() {
		return isDayTime() ? getWindDirectionDayNo() : getWindDirectionNightNo();
	}

	/** 当前时段的风力编号 */
	public String getCurrentWindForce() {
		return isDayTime() ? getWindForceDayNo() : getWindForceNightNo();
	}

	private static boolean isDayTime() {
		// Zero-padded "HH:mm" strings compare lexically in time order, so 18:00 itself counts as
		// day and 18:01 as night.
		String now = new SimpleDateFormat("HH:mm").format(new Date());
		return now.compareTo("06:00") >= 0 && now.compareTo("18:00") <= 0;
	}
}
