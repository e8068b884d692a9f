package cn.belletor.cig.uair.controller;

import cn.belletor.cig.uair.app.DeviceInfo;
import cn.belletor.cig.uair.dao.CacheDao;
import cn.belletor.cig.uair.dao.NetworkDao;
import cn.belletor.cig.uair.entity.XStationPollHisResult;

import java.util.HashMap;
import java.util.Map;

import net.iaf.framework.request.AsyncRequest;
import net.iaf.framework.exception.DBException;
import net.iaf.framework.exception.NetworkException;

/**
 * 站点空气质量历史数据
 */
public class StationPollHisApi extends AsyncRequest {
	/**
	 * Both DAOs are built around a new XStationPollHisResult. The cache DAO serves fetch, needsRefresh
	 * and getCachedResult, and the network DAO serves only the fetch.
	 */
	private CacheDao<XStationPollHisResult> cacheDao = null;
	private NetworkDao<XStationPollHisResult> remoteDao = null;

	public StationPollHisApi() {
		cacheDao = new CacheDao<XStationPollHisResult>(new XStationPollHisResult());
		remoteDao = new NetworkDao<XStationPollHisResult>(
				new XStationPollHisResult());
	}

	public void requestStationPollHis(Callback<XStationPollHisResult> callback,
			String areaID) {
		String requestTag = "get_Station_Poll_His";
		executeAsync(requestTag, callback, new RequestWorker<String, XStationPollHisResult>() {
			@Override
			public XStationPollHisResult execute(final String... params) throws DBException, NetworkException {
				// params[0] is the areaID passed as the last argument of executeAsync below.
				String areaID = params[0];
				Map<String, String> extraParams = new HashMap<String, String>();
				extraParams.put("areaID", areaID);
				extraParams.put("os", "Android");
				extraParams.put("secretCode", "YOUR_SECRET_CODE");
				extraParams.put("udid", DeviceInfo.getAndroidId());
				extraParams.put("osVersion", DeviceInfo.getOsVersion());
				extraParams.put("appVersion", DeviceInfo.getAppVersion());
				XStationPollHisResult result = remoteDao.fetch(extraParams, true);
				
				// A null result, or an isSuccess other than "true", returns null before the save,
				// so a failed reply never replaces what is cached for this area.
				if(result == null || !result.getIsSuccess().equals("true")){
					return null;
				}
				
				// Saved under the same map that went into the request. needsRefresh and getCachedResult
				// rebuild these six entries to read it back, so all three maps must stay in step.
				cacheDao.save(result, extraParams);
				return result;
			}
		}, areaID);
	}

	/**
	 * Uses the device and version entries as well as areaID, matching the map requestStationPollHis
	 * saves under.
	 */
	public boolean needsRefresh(String areaId) {
        Map<String, String> extraParams = new HashMap<String, String>();
        extraParams.put("areaID", areaId);
		extraParams.put("os", "Android");
		extraParams.put("secretCode", "YOUR_SECRET_CODE");
		extraParams.put("udid", DeviceInfo.getAndroidId());
		extraParams.put("osVersion", DeviceInfo.getOsVersion());
		extraParams.put("appVersion", DeviceInfo.getAppVersion());
        return cacheDao.isExpired(extraParams);
    }

	public XStationPollHisResult getCachedResult(String areaId) {
        Map<String, String> extraParams = new HashMap<String, String>();
        extraParams.put("areaID", areaId);
		extraParams.put("os", "Android");
		extraParams.put("secretCode", "YOUR_SECRET_CODE");
		extraParams.put("udid", DeviceInfo.getAndroidId());
		extraParams.put("osVersion", DeviceInfo.getOsVersion());
		extraParams.put("appVersion", DeviceInfo.getAppVersion());
        try {
            return cacheDao.query(extraParams);
        } catch (DBException e) {
            e.printStackTrace();
            return null;
        }
    }
}
