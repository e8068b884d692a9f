/*
 * Wraps the "Cal" JSON array of per-day calendar entries; getCalendarDays returns null when that
 * key is absent.
 */
package cn.belletor.cig.uair.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 日历数据
 */
public class XCalendarEntity implements Serializable {
	/**
	 * 各天的日历数据
	 */
	@SerializedName("Cal")
	private XCalendarDay[] calendarDays;
	public XCalendarDay[] getCalendarDays() {
		return calendarDays;
	}
}
