/*
 * Keeps one row per calendar day in tb_footmark_calendar, which the constructor creates if it is
 * missing (DatabaseHelper does not create it). Both methods key on today's date from dateFormat,
 * so getTodayFootmark only finds what saveFootmark wrote on the same local day, and a second save
 * that day replaces the first.
 */
package cn.belletor.cig.uair.controller;

import android.annotation.SuppressLint;
import android.database.Cursor;

import cn.belletor.cig.uair.dao.DatabaseHelper;
import cn.belletor.cig.uair.entity.FootmarkCalendarEntity;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.iaf.framework.db.Database;
import net.iaf.framework.exception.DBException;

/**
 * 足迹日历：每天一行（天气现象、气温、风、AQI与污染物），存于 tb_footmark_calendar，key 为 "yyyy-MM-dd"。
 */
@SuppressLint("SimpleDateFormat")
public class FootmarkCalendarDao {

	private Database db = new DatabaseHelper();
	/**
	 * Uses the default time zone, so the day boundary follows the device's local time.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	public FootmarkCalendarDao() {
		try {
			// date is the primary key, which is what lets INSERT OR REPLACE in saveFootmark
			// overwrite today's row.
			db.execute("CREATE TABLE IF NOT EXISTS tb_footmark_calendar (date TEXT PRIMARY KEY, "
					+ "weatherHenomenaId TEXT, temperatureHigh TEXT, temperatureLow TEXT, windDirection TEXT, "
					+ "windLevel TEXT, aqi TEXT, pm25 TEXT, pm10 TEXT, no2 TEXT);");
		} catch (DBException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 今天的足迹日历，没有则返回null
	 */
	public FootmarkCalendarEntity getTodayFootmark() {
		String date = dateFormat.format(new Date());
		Cursor cursor = db.query("SELECT weatherHenomenaId, temperatureHigh, temperatureLow, windDirection, "
				+ "windLevel, aqi, pm25, pm10, no2 FROM tb_footmark_calendar WHERE date=?", new String[] { date });
		FootmarkCalendarEntity entity = null;
		// Cursor indexes follow the SELECT order, not the table order: the constructor gets date,
		// high (1), low (2), phenomena (0) and aqi (5).
		if (cursor.moveToFirst()) {
			entity = new FootmarkCalendarEntity(date, cursor.getString(1), cursor.getString(2),
					cursor.getString(0), cursor.getString(5));
			entity.windDirection = cursor.getString(3);
			entity.windLevel = cursor.getString(4);
			entity.pm25 = cursor.getString(6);
			entity.pm10 = cursor.getString(7);
			entity.no2 = cursor.getString(8);
		}
		// When no row exists for today, entity stays null.
		cursor.close();
		return entity;
	}

	/**
	 * 保存为今天的足迹日历（覆盖今天已有的一行），null不保存
	 */
	public synchronized void saveFootmark(FootmarkCalendarEntity entity) {
		if (entity == null) {
			return;
		}
		try {
			// The order of the values matches the column list, with today's date computed here
			// rather than taken from the entity.
			db.execute("INSERT OR REPLACE INTO tb_footmark_calendar (date, weatherHenomenaId, temperatureHigh, "
					+ "temperatureLow, windDirection, windLevel, aqi, pm25, pm10, no2) VALUES (?,?,?,?,?,?,?,?,?,?);",
					new Object[] { dateFormat.format(new Date()), entity.weatherHenomenaId, entity.temperatureHigh,
							entity.temperatureLow, entity.windDirection, entity.windLevel, entity.aqi, entity.pm25,
							entity.pm10, entity.no2 });
		} catch (DBException e) {
			e.printStackTrace();
		}
	}
}
