/*
 * On each start, schedules the daily announcement alarm if timed speech is enabled, then stops
 * itself; it offers no binding.
 */
package cn.belletor.cig.uair.tts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.belletor.cig.uair.app.AppSettings;

/**
 * 语音播报服务，应用启动时由 UAirApplication 启动：定时播报打开时用 TTSUtil 设置每日播报的闹钟，
 * 到点由 TTSReciver 取天气和空气质量并播报。闹钟设好后服务即结束。
 */
public class UAirTTSService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (AppSettings.isTtsTiming()) {
			TTSUtil.repeatTTSAlarm(this);
		}
		stopSelf(startId);
		// If the process is killed, the service is not recreated until something starts it again.
		return START_NOT_STICKY;
	}
}
