/*
 * Reports the device's current environment to the server in one background request: free memory,
 * brand and model, the local time, an optional location and city, and the standard client fields.
 * Nothing is stored or cached, and the server reply is handed to the callback.
 */
package cn.belletor.cig.uair.controller;

import android.os.Build;
import android.text.TextUtils;

import cn.belletor.cig.uair.app.AppSettings;
import cn.belletor.cig.uair.app.CityAreaCache;
import cn.belletor.cig.uair.app.DeviceInfo;
import cn.belletor.cig.uair.dao.NetworkDao;
import cn.belletor.cig.uair.entity.CityArea;
import cn.belletor.cig.uair.entity.XLoginLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.iaf.framework.request.AsyncRequest;
import net.iaf.framework.exception.NetworkException;

/**
 * 记录用户当时使用时的环境
 * 
 */
public class LoginLogRepository extends AsyncRequest {

	private NetworkDao<XLoginLog> networkDao = null;
	/**
	 * One formatter is kept for the repository and used inside each task to stamp the request time
	 * as year-month-day followed by 24-hour hours:minutes:seconds.
	 */
	private SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public LoginLogRepository() {
		networkDao = new NetworkDao<XLoginLog>(new XLoginLog());
	}

    public void addLoginLog(Callback<XLoginLog> callback){
			// No trailing arguments are passed, so run ignores s and reads every value itself when
			// the task runs.
			executeTask("add_Login_log", callback, new Task<String, XLoginLog>() {
				@Override
				public XLoginLog run(String... s) throws NetworkException {
					Map<String, String> params = new HashMap<String, String>();
					params.put("memoryUsageLimit", DeviceInfo.getAvailableMemory());
					params.put("deviceName", Build.BRAND+" "+Build.MODEL);
					params.put("date", dateFormat.format(new Date()));
					// Latitude and longitude are sent only when they are not empty, so with no
					// stored position the keys are left out instead of being sent empty.
					if(!TextUtils.isEmpty(AppSettings.getCurrentLat()))
					   params.put("lat", AppSettings.getCurrentLat());
					if(!TextUtils.isEmpty(AppSettings.getCurrentLng()))
					   params.put("lng", AppSettings.getCurrentLng());
					try {
						// The city comes from the first cached city area; any exception from an
						// empty list, a null or the cast is swallowed, so the log is still sent
						// without a city.
						if(!TextUtils.isEmpty(((CityArea) CityAreaCache.getInstance().getCityAreas().get(0)).getCityname()))
						params.put("city", ((CityArea) CityAreaCache.getInstance().getCityAreas().get(0)).getCityname());
					} catch (Exception e) {}				

					params.put("os", "Android");
					params.put("secretCode","AndroidXiaoYu");
					params.put("udid", DeviceInfo.getAndroidId());
					params.put("osVersion", DeviceInfo.getOsVersion());
					params.put("appVersion", DeviceInfo.getAppVersion());
					
					return networkDao.fetch(params, true);
				}
			});
	}
}
