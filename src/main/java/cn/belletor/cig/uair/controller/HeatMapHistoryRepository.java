/*
 * Fetches and caches heat map history for a latitude and longitude box, a time range, a pollutant
 * name and a level. requestHeatMapHistory runs the fetch as a named background task and caches any
 * non-null reply. getCachedHistory and needsRefresh build the same thirteen-key map to read the
 * stored entry or to ask whether it has expired. All three must put identical keys and values,
 * because the cache lookups are made with this map.
 */
package cn.belletor.cig.uair.controller;

import cn.belletor.cig.uair.app.DeviceInfo;
import cn.belletor.cig.uair.dao.DbCache;
import cn.belletor.cig.uair.entity.XHeatMapHistoryEntity;

import java.util.HashMap;
import java.util.Map;

import net.iaf.framework.request.AsyncRequest;
import net.iaf.framework.exception.DBException;
import net.iaf.framework.exception.NetworkException;

public class HeatMapHistoryRepository extends AsyncRequest {
	

	/**
	 * Unlike the other repositories, this one uses a single DbCache object for the network fetch,
	 * the cache write and the cache reads.
	 */
	private DbCache historyDao = null;
	
	public HeatMapHistoryRepository() {
		historyDao = new DbCache(new XHeatMapHistoryEntity());
	}

	public XHeatMapHistoryEntity getCachedHistory(String LatMax, String LatMin, String LngMax, String LngMin, String start, String end,
			String polluteName, String level) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("latMax", LatMax);
		params.put("latMin", LatMin);
		params.put("lngMax", LngMax);
		params.put("lngMin", LngMin);
		params.put("start", start);
		params.put("end", end);
		params.put("polluteName", polluteName);
		params.put("level", level);
		params.put("os", "Android");
		params.put("secretCode","AndroidXiaoYu");
		params.put("udid", DeviceInfo.getAndroidId());
		params.put("osVersion", DeviceInfo.getOsVersion());
		params.put("appVersion", DeviceInfo.getAppVersion());
		
		XHeatMapHistoryEntity result = null;
		try {
			// A DBException is printed and swallowed, so the method returns null in that case.
			result = historyDao.loadCachedEntity(params);
			
		} catch (DBException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	public void requestHeatMapHistory(Callback<XHeatMapHistoryEntity> callback, String LatMax, String LatMin, String LngMax, String LngMin, 
			String start, String end, String polluteName, String level) {
		executeTask("get_Heat_Map_History_Single", callback, new Task<String, XHeatMapHistoryEntity>(){
			@Override
			public XHeatMapHistoryEntity run(String... s) throws DBException, NetworkException {
				Map<String, String> params = new HashMap<String, String>();
				// The eight strings follow the order of the method parameters: s[0] to s[3] are
				// the box bounds, s[4] and s[5] the time range, s[6] the pollutant and s[7] the
				// level.
				params.put("latMax", s[0]);
				params.put("latMin", s[1]);
				params.put("lngMax", s[2]);
				params.put("lngMin", s[3]);
				params.put("start", s[4]);
				params.put("end", s[5]);
				params.put("polluteName", s[6]);
				params.put("level", s[7]);
				params.put("os", "Android");
				params.put("secretCode","AndroidXiaoYu");
				params.put("udid", DeviceInfo.getAndroidId());
				params.put("osVersion", DeviceInfo.getOsVersion());
				params.put("appVersion", DeviceInfo.getAppVersion());
				
				// The pollutant name is passed again as a separate argument as well as inside the
				// map.
				XHeatMapHistoryEntity d = historyDao.fetchEntity(params, true, s[6]);
				if (d != null) {
				    // Any non-null reply is cached here with no success-flag check, and saveCache
				    // receives only the entity, not the parameter map.
				    historyDao.saveCache(d);
				}
				return d;
			}
		}, LatMax, LatMin, LngMax, LngMin, start, end, polluteName, level);
	}
	
	public boolean needsRefresh(String LatMax, String LatMin, String LngMax, String LngMin, String start, String end, 
			String polluteName, String level) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("latMax", LatMax);
		params.put("latMin", LatMin);
		params.put("lngMax", LngMax);
		params.put("lngMin", LngMin);
		params.put("start", start);
		params.put("end", end);
		params.put("polluteName", polluteName);
		params.put("level", level);
		params.put("os", "Android");
		params.put("secretCode","AndroidXiaoYu");
		params.put("udid", DeviceInfo.getAndroidId());
		params.put("osVersion", DeviceInfo.getOsVersion());
		params.put("appVersion", DeviceInfo.getAppVersion());
		// Uses the same key set as getCachedHistory, so both ask about the same stored entry for
		// equal arguments.
		return historyDao.isCacheExpired(params);
	}
}
