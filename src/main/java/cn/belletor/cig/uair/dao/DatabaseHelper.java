/*
 * Opens uair.db at version 1 and, through onCreate, creates three tables with IF NOT EXISTS.
 * onUpgrade is empty, so raising DB_VERSION alone changes no schema. tb_footmark_calendar is not
 * created here; FootmarkCalendarDao creates it itself.
 */
package cn.belletor.cig.uair.dao;

import android.database.sqlite.SQLiteDatabase;

import net.iaf.framework.db.Database;

/**
 * 应用的 SQLite 数据库：接口缓存、插件 apk 列表、足迹列表
 */
public class DatabaseHelper extends Database {
	private static final String DB_NAME = "uair.db";
	private static final int DB_VERSION = 1;

	public DatabaseHelper() {
		super(DB_NAME, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 缓存：key 为不含公共参数的 url，create_time 为毫秒时间戳，value 为序列化后的实体
		db.execSQL("CREATE TABLE IF NOT EXISTS tb_cache (key TEXT PRIMARY KEY, create_time INTEGER, value BLOB);");
		// 插件：key 为 pluginID，value 为序列化后的 PlugInInfo
		db.execSQL("CREATE TABLE IF NOT EXISTS tb_plugin_apk (key TEXT PRIMARY KEY, value BLOB);");
		// 足迹：每天按 startTime 一行
		db.execSQL("CREATE TABLE IF NOT EXISTS tb_footmark_list (date TEXT, type TEXT, content TEXT, "
				+ "startTime INTEGER, endTime INTEGER, startLongitude TEXT, startLatitude TEXT, "
				+ "endLongitude TEXT, endLatitude TEXT, pm25 TEXT, inhalePM25 TEXT, lungPM25 TEXT, "
				+ "inhalePM25List TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
