/*
 * Looks up a weather area record by areaID through a single cache DAO. fetchWeatherAreaIdWithCache
 * can start an async fetch that reports to the callback, and it always returns whatever the cache
 * holds for that areaID at call time.
 */
package cn.belletor.cig.uair.controller;

import cn.belletor.cig.uair.dao.CacheDao;
import cn.belletor.cig.uair.entity.XWeatherAreaIdResult;

import java.util.HashMap;
import java.util.Map;

import net.iaf.framework.request.AsyncRequest;
import net.iaf.framework.exception.DBException;
import net.iaf.framework.exception.NetworkException;

/**
 * 获取天气 AreaID
 */
public class WeatherAreaIdApi extends AsyncRequest {
	private CacheDao<XWeatherAreaIdResult> cacheDao = null;

	public WeatherAreaIdApi() {
		this.cacheDao = new CacheDao<XWeatherAreaIdResult>(new XWeatherAreaIdResult(),
				true);
	}

	/**
	 * Returns null when nothing is cached or the query throws.
	 */
	private XWeatherAreaIdResult getCached(String areaId) {
		Map<String, String> extraParams = new HashMap<String, String>();
		extraParams.put("areaID", areaId);

		XWeatherAreaIdResult result = null;
		try {
			result = cacheDao.query(extraParams);
		} catch (DBException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * @return 不为空说明已缓存
	 */
	public XWeatherAreaIdResult fetchWeatherAreaId(
			final Callback<XWeatherAreaIdResult> callback, final String areaId) {
		return fetchWeatherAreaIdWithCache(callback, areaId, false);
	}

	/**
	 * @return 不为空说明已缓存
	 */
	public XWeatherAreaIdResult fetchWeatherAreaIdWithCache(
			final Callback<XWeatherAreaIdResult> callback,
			final String areaId, final boolean forceCache) {
		// With a null callback no request is made, and only the cached value comes back.
		if (callback != null) {
			String requestTag = "get_Weather_AreaID";
			// 参数依次为 areaId、forceCache
			executeAsync(requestTag, callback, new RequestWorker() {
				@Override
				public XWeatherAreaIdResult execute(Object[] params) throws NetworkException {
					Map<String, String> extraParams = new HashMap<String, String>();
					// Raw RequestWorker: params arrive as Object[] and are cast back here, so
					// these casts must match the types passed to executeAsync below.
					extraParams.put("areaID", (String) params[0]);
					boolean forceCache = (Boolean) params[1];
					XWeatherAreaIdResult weatherAreaId = cacheDao.fetch(
							extraParams, forceCache, false);
					return weatherAreaId;
				}
			}, areaId, forceCache
			);
		}

		// This is read immediately, not after the async fetch, so a first call for an areaID can
		// return null while the fetch is still running.
		return getCached(areaId);
	}
}
