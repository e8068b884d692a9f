/*
 * Resolves a weather location from latitude and longitude. fetchWeatherLocation asks the network
 * DAO in the background and stores the result in the cache under the full request map, then again
 * under an empty map. isCacheExpired and getCached both use that empty-map entry.
 */
package cn.belletor.cig.uair.controller;

import cn.belletor.cig.uair.app.DeviceInfo;
import cn.belletor.cig.uair.dao.CacheDao;
import cn.belletor.cig.uair.dao.NetworkDao;
import cn.belletor.cig.uair.entity.XWeatherLocationResult;

import java.util.HashMap;
import java.util.Map;

import net.iaf.framework.request.AsyncRequest;
import net.iaf.framework.exception.DBException;
import net.iaf.framework.exception.NetworkException;

/**
 * 根据经纬度获取天气位置信息
 */
public class WeatherLocationApi extends AsyncRequest {
	private CacheDao<XWeatherLocationResult> cacheDao = null;
	private NetworkDao<XWeatherLocationResult> remoteDao = null;

	public WeatherLocationApi() {
		cacheDao = new CacheDao<XWeatherLocationResult>(new XWeatherLocationResult());
		remoteDao = new NetworkDao<XWeatherLocationResult>(new XWeatherLocationResult());
	}

	public void fetchWeatherLocation(Callback<XWeatherLocationResult> callback, String lat, String lng) {
		String requestTag = "get_Weather_Location";
		executeAsync(requestTag, callback, new RequestWorker<String, XWeatherLocationResult>() {
			@Override
			public XWeatherLocationResult execute(final String... params)
					throws DBException, NetworkException {
				// lat and lng come out of params in the order they are passed to executeAsync
				// below.
				String lat = params[0];
				String lng = params[1];
				Map<String, String> extraParams = new HashMap<String, String>();
				extraParams.put("lat", lat);
				extraParams.put("lng", lng);
				extraParams.put("os", "Android");
				extraParams.put("secretCode", "YOUR_SECRET_CODE");
				extraParams.put("udid", DeviceInfo.getAndroidId());
				extraParams.put("osVersion", DeviceInfo.getOsVersion());
				extraParams.put("appVersion", DeviceInfo.getAppVersion());
				XWeatherLocationResult result = remoteDao.fetch(extraParams, true);
				// This first save keys the entry by the coordinates plus the os, device and
				// version fields.
				cacheDao.save(result, extraParams);

				// 存储最近的位置信息
				Map<String, String> latestParams = new HashMap<String, String>();
				// Second save of the same result under an empty map. isCacheExpired and getCached read
				// that entry, so they always see the last location fetched, whatever its
				// coordinates.
				cacheDao.save(result, latestParams);
				return result;
			}
		}, lat, lng);
	}

	/**
	 * An empty map addresses the latest-location entry; the expiry rule itself lives in CacheDao.
	 */
	public boolean isCacheExpired() {
		Map<String, String> extraParams = new HashMap<String, String>();
		return cacheDao.isExpired(extraParams);
	}

	/**
	 * Returns null when the cache query throws a DBException, after printing the trace.
	 */
	public XWeatherLocationResult getCached() {
		Map<String, String> extraParams = new HashMap<String, String>();
		XWeatherLocationResult r;
		try {
			r = cacheDao.query(extraParams);
			return r;
		} catch (DBException e) {
			e.printStackTrace();
			return null;
		}
	}
}
