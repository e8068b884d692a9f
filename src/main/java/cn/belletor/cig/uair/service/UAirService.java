/*
 * Background service that periodically fetches weather for the first cached city area and merges
 * it into today's footprint record. Each start command replaces the Timer, whose task only posts a
 * message. The handler built in onCreate then checks the update switch, the Wi-Fi-only setting and
 * the time window before issuing a cached request. A successful response flows through
 * WeatherAreaCallback into saveWeatherToFootmark. The start command also records the footprint
 * start date once, and starts the shared FootmarkRecorder when location is on.
 */
package cn.belletor.cig.uair.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import cn.belletor.cig.uair.app.AppSettings;
import cn.belletor.cig.uair.app.CityAreaCache;
import cn.belletor.cig.uair.controller.FootmarkCalendarDao;
import cn.belletor.cig.uair.controller.WeatherAreaIdApi;
import cn.belletor.cig.uair.entity.CityArea;
import cn.belletor.cig.uair.entity.FootmarkCalendarEntity;
import cn.belletor.cig.uair.entity.XWeatherAreaIdResult;
import cn.belletor.cig.uair.entity.XWeatherEntity;
import cn.belletor.cig.uair.util.FootmarkRecorder;
import cn.belletor.cig.uair.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import net.iaf.framework.request.AsyncRequest;
import net.iaf.framework.util.NetworkUtils;
import net.iaf.framework.exception.IException;

@SuppressLint("HandlerLeak")
public class UAirService extends Service {

	// 实时记录
	private static FootmarkRecorder updateManager = null;
	// 足迹管理
	private FootmarkCalendarDao footmarkManager = null;
	// 天气API
	private WeatherAreaIdApi weatherRequestManager = null;
	// 定时器
	private Timer timer = null;
	// 定时器任务
	private WeatherTimerTask timerTask = null;
	// 消息处理器
	private MessageHandler handler = null;

	private static final int MSG_DATA = 10;

	/**
	 * Returns the recorder held in a static field; it stays null until onStartCommand has run at
	 * least once.
	 */
	public static FootmarkRecorder getUpdateManager() {
		return updateManager;
	}

	/**
	 * 记录天气信息
	 * 
	 * @param entity
	 */
	private void saveWeatherToFootmark(XWeatherEntity entity) {
		// 默认值
		String havenomenaNo = "99", tempLow = "--", tempHigh = "--", windDirNo = "0", windLevel = "0";
		// 获取今天的天气足迹
		FootmarkCalendarEntity todayFootmarkEntity = footmarkManager.getTodayFootmark();
		// With no record stored for today, a fresh entity is filled and saved instead.
		if (todayFootmarkEntity == null) {
			todayFootmarkEntity = new FootmarkCalendarEntity();
		}
		// Each default acts as a sentinel: a section missing from the response leaves its value at
		// the default, and the checks below skip defaults, so today's stored value survives. For
		// example, with no air-quality section aqi stays "--" and the stored aqi is not touched.
		String aqi = "--", pm25 = "--", pm10 = "--", no2 = "--";
		if (entity != null) {
			if (entity.getMeteorology() != null) {
				havenomenaNo = entity.getMeteorology().getWeatherPhenomenaNo();
				windDirNo = entity.getMeteorology().getWindDirectionNo();
				windLevel = entity.getMeteorology().getWindLevel();
			}
			if (entity.getWeather5dForecast() != null) {
				// Index 0 of the five-day array is taken as today: its day temperature becomes the
				// high and its night temperature the low.
				tempHigh = entity.getWeather5dForecast().getDayWeatherArray()[0].getTemperatureDay();
				tempLow = entity.getWeather5dForecast().getDayWeatherArray()[0].getTemperatureNight();
			}
			if (entity.getAirQuality() != null) {
				aqi = entity.getAirQuality().getAqi();
				pm25 = entity.getAirQuality().getPm25();
				pm10 = entity.getAirQuality().getPm10();
				no2 = entity.getAirQuality().getNo2();
			}
		}
		// 记录天气现象
		if (!"99".equals(havenomenaNo)) {
			todayFootmarkEntity.weatherHenomenaId = havenomenaNo;
		}
		// 记录今日气温
		if (!"--".equals(tempLow)) {
			todayFootmarkEntity.temperatureLow = tempLow;
		}
		if (!"--".equals(tempHigh)) {
			todayFootmarkEntity.temperatureHigh = tempHigh;
		}
		// 记录风向和风力
		if (!"0".equals(windDirNo)) {
			todayFootmarkEntity.windDirection = windDirNo;
		}
		if (!"0".equals(windLevel)) {
			todayFootmarkEntity.windLevel = windLevel;
		}
		// 记录空气健康指数
		if (!"--".equals(aqi)) {
			todayFootmarkEntity.aqi = aqi;
		}
		if (!"--".equals(pm25)) {
			todayFootmarkEntity.pm25 = pm25;
		}
		if (!"--".equals(pm10)) {
			todayFootmarkEntity.pm10 = pm10;
		}
		if (!"--".equals(no2)) {
			todayFootmarkEntity.no2 = no2;
		}
		footmarkManager.saveFootmark(todayFootmarkEntity);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		footmarkManager = new FootmarkCalendarDao();
		weatherRequestManager = new WeatherAreaIdApi();
		handler = new MessageHandler();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
		// Also cancels weather requests still pending in the request manager.
		weatherRequestManager.cancelAll();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A cancelled Timer cannot be scheduled again, so repeated start commands cancel the old
		// one and build a new Timer and task, keeping a single polling loop.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timerTask = new WeatherTimerTask();
		long updateInterval = AppSettings.getUpdateDataInterval();
		// The first tick comes after 1000 ms, then fixed-delay ticks every updateInterval ms, as
		// read from settings at this start.
		timer.schedule(timerTask, 1000, updateInterval);
		// 记录足迹初始化
		if (!AppSettings.hasFootmark()) {
			// 保存足迹统计开始时间
			AppSettings.setFootmarkStartDate(Calendar.getInstance().getTimeInMillis());
		}
		// 初始化足迹管理器
		updateManager = FootmarkRecorder.getInstance();
		// 如果开启定位
		if (AppSettings.isLocation()) {
			// 并且还没开始记录
			if (!updateManager.isRecording()) {
				// 开始记录
				updateManager.startRecorder();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	// 接口返回回调
	private class WeatherAreaCallback extends AsyncRequest.ResultCallback {

		public void handleResult(XWeatherAreaIdResult entity) {
			try {
				// isSuccess is compared as text. A null flag or a failure while saving throws, and
				// the catch turns it into a debug log, so a bad response only skips this round.
				if (entity != null && entity.getIsSuccess().equals("true")) {
					saveWeatherToFootmark(entity.getWeatherEntity());
				}
			} catch (Exception e) {
				Log.d("UAIR_SERVICE", "服务器数据出错");
			}
		}

		/**
		 * Request failures are ignored; the next timer tick tries again.
		 */
		@Override
		public void onException(IException ex) {
		}

		@Override
		public void onPostExecute(Object t) {
			handleResult((XWeatherAreaIdResult) t);
		}
	}

	private class WeatherTimerTask extends TimerTask {

		@Override
		public void run() {
			// Runs on the Timer thread. Posting MSG_DATA moves the settings checks and the request
			// onto the thread that owns the handler, the one that ran onCreate.
			handler.sendEmptyMessage(MSG_DATA);
		}
	}

	private class MessageHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DATA:
				if (AppSettings.isUpdateData()) {
					boolean isWiFi = NetworkUtils.isWifiConnected(UAirService.this);
					boolean isWiFiOnly = AppSettings.isWifi();
					// Passes when Wi-Fi-only is off, or when it is on and Wi-Fi is connected.
					if (!isWiFiOnly || (isWiFiOnly && isWiFi)) {
						String begin = AppSettings.getUpdateDataBegin();
						String end = AppSettings.getUpdateDataEnd();
						boolean isInTime = DateUtils.isNowBetween(begin, end);
						// 不限时间，去请求数据
						if (begin.equals("00:00") && end.equals("00:00")) {
							ArrayList<CityArea> cityAreas = CityAreaCache.getInstance().getCityAreas();
                            // The size check avoids get(0) on an empty cache. Only the first city
                            // area is requested, and nothing happens when none is cached.
                            if(cityAreas.size() != 0)
							    weatherRequestManager.fetchWeatherAreaIdWithCache(new WeatherAreaCallback(), cityAreas.get(0).getAreaid(), true);
						}
						// 限定时间，判断当前时间是否在此时间内
						else if (isInTime) {
							ArrayList<CityArea> cityAreas = CityAreaCache.getInstance().getCityAreas();
                            if(cityAreas.size() != 0)
							    weatherRequestManager.fetchWeatherAreaIdWithCache(new WeatherAreaCallback(), cityAreas.get(0).getAreaid(), true);
						}
					}
				}
				break;
			}
		}
	}
}
