/*
 * Supplies fixed cache and retry settings, plus values read from the device and the installed
 * package that UrlRequest appends as common query parameters.
 */
package cn.belletor.cig.uair.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

public class DeviceInfo {

	/**
	 * 图片的Url
	 */
	public static String getImageUrl(String basedir, String name) {
		// basedir is joined right after "/jieqi" with no separator, so basedir "/a" with name "b"
		// yields weatherImagesUrl + "/jieqi/a/b.jpg".
		return ServerConfig.weatherImagesUrl + "/jieqi" + basedir + "/" + name + ".jpg";
	}

	public static int getRetryCount() {
		return 5;
	}

	public static int getHistoryCacheTime() {

		return 60;

	}

	public static int getAqiCacheTime() {
		return 120;
	}

	public static int getWeatherCacheTime() {
		return 60;
	}

	public static int getCacheTime() {
		// Delegates to the weather cache time (60), which differs from ApiConfig.getCacheTime's
		// 120.
		return getWeatherCacheTime();
	}

	public static int getPluginCacheTime() {
		return 60;
	}

	/**
	 * 一天的分钟数
	 */
	public static int getMinutesPerDay() {
		return 1440;
	}

	/**
	 * 用户编号
	 */
	public static String getAndroidId() {
		return Settings.Secure.getString(UAirApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * 操作系统版本
	 */
	public static String getOsVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * 可用内存，单位MB
	 */
	public static String getAvailableMemory() {
		ActivityManager activityManager = (ActivityManager) UAirApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		// availMem is in bytes; dividing by 1,048,576 truncates, so 1,610,612,736 bytes reports
		// "1536".
		long memory = (memoryInfo.availMem) / (1024 * 1024);
		return Long.toString(memory);
	}

	/**
	 * 软件版本
	 */
	public static String getAppVersion() {
		// app版本名称
		Context context = UAirApplication.getInstance();
		PackageManager manager = context.getPackageManager();
		// This value is returned unchanged if the package lookup throws, since the catch below
		// swallows the exception.
		String appVersion = "NO_APP_VERSION_INFO";
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			appVersion = info.versionName;
		} catch (Exception e) {
		}
		return appVersion;
	}
}
