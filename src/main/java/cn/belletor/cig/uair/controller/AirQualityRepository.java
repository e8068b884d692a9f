/*
 * Fetches the recent-hours air quality result for an area from the network and keeps successful
 * replies in a cache keyed by the request parameter map. loadAirQuality runs the fetch as a named
 * background task and saves the reply. isAirQualityExpired and getCachedAirQuality rebuild the
 * same parameter map to check freshness and to read the stored copy without a network call. A
 * caller can use the expiry check to choose between the cached result and a new load.
 */
package cn.belletor.cig.uair.controller;

import cn.belletor.cig.uair.app.DeviceInfo;
import cn.belletor.cig.uair.dao.CacheDao;
import cn.belletor.cig.uair.dao.NetworkDao;
import cn.belletor.cig.uair.entity.XAirQualityNearHoursResult;

import java.util.HashMap;
import java.util.Map;

import net.iaf.framework.request.AsyncRequest;
import net.iaf.framework.exception.DBException;
import net.iaf.framework.exception.NetworkException;

public class AirQualityRepository extends AsyncRequest {
	
	/**
	 * Both DAOs are built once in the constructor around a blank result instance, so every call on
	 * one repository shares them.
	 */
	private CacheDao<XAirQualityNearHoursResult> cacheDao = null;
	private NetworkDao<XAirQualityNearHoursResult> networkDao = null;
	
	public AirQualityRepository() {
		cacheDao = new CacheDao<XAirQualityNearHoursResult>(new XAirQualityNearHoursResult());
		networkDao = new NetworkDao<XAirQualityNearHoursResult>(new XAirQualityNearHoursResult());
	}

	public void refreshAirQuality() {
		// Cancels the task registered under the same name that loadAirQuality uses; it starts no
		// new request by itself.
		cancelTask("get_AirQuality");
	}
	
	public void loadAirQuality(Callback<XAirQualityNearHoursResult> callback, String areaID) {
		// The areaID passed after the task object reaches run as s[0], and the device fields are
		// read when the task runs, not when it is queued.
		executeTask("get_AirQuality", callback, new Task<String, XAirQualityNearHoursResult>(){
			@Override
			public XAirQualityNearHoursResult run(String... s) throws DBException, NetworkException {
				// The same seven keys are rebuilt in isAirQualityExpired and getCachedAirQuality.
				// Any key added here must be added there too, or those lookups will not match what
				// saveCache stores.
				Map<String, String> params = new HashMap<String, String>();
				params.put("areaID", s[0]);
				params.put("os", "Android");
				params.put("secretCode","AndroidXiaoYu");
				params.put("udid", DeviceInfo.getAndroidId());
				params.put("osVersion", DeviceInfo.getOsVersion());
				params.put("appVersion", DeviceInfo.getAppVersion());
				XAirQualityNearHoursResult d = networkDao.fetch(params, true);
				
				// This is only reached if the fetch did not throw, and only a successful reply is
				// saved, so a failed request leaves any existing cache entry untouched.
				if (d != null && "true".equals(d.getIsSuccess())) {
					cacheDao.save(d, params);
				}
				
				return d;
			}
		}, areaID);
	}
	
	public boolean isAirQualityExpired(String AreaID) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("areaID", AreaID);
		params.put("os", "Android");
		params.put("secretCode","AndroidXiaoYu");
		params.put("udid", DeviceInfo.getAndroidId());
		params.put("osVersion", DeviceInfo.getOsVersion());
		params.put("appVersion", DeviceInfo.getAppVersion());
		// The lookup depends on every key in the map, so a different device id or app version
		// points to a different cache entry.
		return cacheDao.isExpired(params);
	}
	
	public XAirQualityNearHoursResult getCachedAirQuality(String AreaID) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("areaID", AreaID);
		params.put("os", "Android");
		params.put("secretCode","AndroidXiaoYu");
		params.put("udid", DeviceInfo.getAndroidId());
		params.put("osVersion", DeviceInfo.getOsVersion());
		params.put("appVersion", DeviceInfo.getAppVersion());
		
		XAirQualityNearHoursResult result = null;
		try {
			// A database failure is printed and swallowed, so the method returns null in that
			// case.
			result = cacheDao.query(params);
		} catch (DBException e) {
			e.printStackTrace();
		}
		
		return result;
	}
}
