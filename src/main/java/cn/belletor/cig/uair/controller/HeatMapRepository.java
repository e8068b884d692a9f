/*
 * Fetches heat map data for a latitude and longitude box at a given level and caches successful
 * replies under the request parameter map. requestHeatMap runs the network fetch as a named
 * background task. needsRefresh checks whether the cached entry for the same box and level has
 * expired, and getCachedResult reads that entry. The three methods share only the two DAOs, so
 * whether they agree depends on building identical maps.
 */
package cn.belletor.cig.uair.controller;

import cn.belletor.cig.uair.app.DeviceInfo;
import cn.belletor.cig.uair.dao.CacheDao;
import cn.belletor.cig.uair.dao.NetworkDao;
import cn.belletor.cig.uair.entity.XHeatMapResult;

import java.util.HashMap;
import java.util.Map;

import net.iaf.framework.request.AsyncRequest;
import net.iaf.framework.exception.DBException;
import net.iaf.framework.exception.NetworkException;

public class HeatMapRepository extends AsyncRequest {
	
	/**
	 * Both DAOs wrap a blank XHeatMapResult and are created once per repository.
	 */
	private CacheDao<XHeatMapResult> cacheDao = null;
	private NetworkDao<XHeatMapResult> networkDao = null;
	
	public HeatMapRepository() {
		cacheDao = new CacheDao<XHeatMapResult>(new XHeatMapResult());
		networkDao = new NetworkDao<XHeatMapResult>(new XHeatMapResult());
	}

	public void requestHeatMap(Callback<XHeatMapResult> callback, String LatMax, String LatMin, String LngMax, String LngMin, String level) {
		// The five trailing arguments reach run in order as s[0] to s[4]: the four bounds, then
		// the level.
		executeTask("get_Heat_Map", callback, new Task<String, XHeatMapResult>(){
			@Override
			public XHeatMapResult run(String... s) throws DBException, NetworkException {
				// needsRefresh and getCachedResult build this same ten-key map. Any key change
				// here must be repeated there, or cached results will not be found.
				Map<String, String> params = new HashMap<String, String>();
				params.put("latMax", s[0]);
				params.put("latMin", s[1]);
				params.put("lngMax", s[2]);
				params.put("lngMin", s[3]);
				params.put("level", s[4]);
				params.put("os", "Android");
				params.put("secretCode","AndroidXiaoYu");
				params.put("udid", DeviceInfo.getAndroidId());
				params.put("osVersion", DeviceInfo.getOsVersion());
				params.put("appVersion", DeviceInfo.getAppVersion());
				
				// A DBException or NetworkException thrown here propagates out of run and skips
				// the cache write below.
				XHeatMapResult d = networkDao.fetch(params, true);
				
				// This is only reached if the fetch did not throw, and only a successful reply is
				// saved, so a failed request caches nothing. The result is saved under the same
				// parameter map that was sent.
				if (d != null && "true".equals(d.getIsSuccess())) {
					cacheDao.save(d, params);
				}

				return d;
			}
		}, LatMax, LatMin, LngMax, LngMin, level);
	}
	
	public boolean needsRefresh(String LatMax, String LatMin, String LngMax, String LngMin, String level) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("latMax", LatMax);
		params.put("latMin", LatMin);
		params.put("lngMax", LngMax);
		params.put("lngMin", LngMin);
		params.put("level", level);
		params.put("os", "Android");
		params.put("secretCode","AndroidXiaoYu");
		params.put("udid", DeviceInfo.getAndroidId());
		params.put("osVersion", DeviceInfo.getOsVersion());
		params.put("appVersion", DeviceInfo.getAppVersion());		
		// Because udid, osVersion and appVersion are part of the key, an entry saved under one app
		// version does not match a lookup made under another.
		return cacheDao.isExpired(params);
	}
	
	public XHeatMapResult getCachedResult(String LatMax, String LatMin, String LngMax, String LngMin, String level) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("latMax", LatMax);
		params.put("latMin", LatMin);
		params.put("lngMax", LngMax);
		params.put("lngMin", LngMin);
		params.put("level", level);
		params.put("os", "Android");
		params.put("secretCode","AndroidXiaoYu");
		params.put("udid", DeviceInfo.getAndroidId());
		params.put("osVersion", DeviceInfo.getOsVersion());
		params.put("appVersion", DeviceInfo.getAppVersion());
		
		XHeatMapResult result = null;
		try {
			// A database failure is printed and swallowed, so the method then returns null.
			result = cacheDao.query(params);
		} catch (DBException e) {
			e.printStackTrace();
		}
		
		return result;
	}
}
