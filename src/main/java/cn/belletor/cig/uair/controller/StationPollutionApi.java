package cn.belletor.cig.uair.controller;

import cn.belletor.cig.uair.app.DeviceInfo;
import cn.belletor.cig.uair.dao.CacheDao;
import cn.belletor.cig.uair.dao.NetworkDao;
import cn.belletor.cig.uair.entity.XStationPollutionResult;

import java.util.HashMap;
import java.util.Map;

import net.iaf.framework.request.AsyncRequest;
import net.iaf.framework.exception.DBException;
import net.iaf.framework.exception.NetworkException;

/**
 * 查询站点空气质量数据
 */
public class StationPollutionApi extends AsyncRequest {
	/**
	 * Both DAOs are built around a new XStationPollutionResult. The cache DAO serves fetch,
	 * needsRefresh and getCachedResult, and the network DAO serves only the fetch.
	 */
	private CacheDao<XStationPollutionResult> cacheDao = null;
	private NetworkDao<XStationPollutionResult> remoteDao = null;

	public StationPollutionApi() {
		cacheDao = new CacheDao<XStationPollutionResult>(new XStationPollutionResult());
		remoteDao = new NetworkDao<XStationPollutionResult>(
				new XStationPollutionResult());
	}

	public void requestStationPollution(
			Callback<XStationPollutionResult> callback, String areaID) {
		String requestTag = "get_Station_Pollution";
		executeAsync(requestTag, callback,
				new RequestWorker<String, XStationPollutionResult>() {
					@Override
					public XStationPollutionResult execute(final String... params)
							throws DBException, NetworkException {
						// params[0] is the areaID passed as the last argument of executeAsync
						// below.
						String areaID = params[0];
						Map<String, String> extraParams = new HashMap<String, String>();
						extraParams.put("areaID", areaID);
						extraParams.put("os", "Android");
						extraParams.put("secretCode", "YOUR_SECRET_CODE");
						extraParams.put("udid", DeviceInfo.getAndroidId());
						extraParams.put("osVersion", DeviceInfo.getOsVersion());
						extraParams.put("appVersion", DeviceInfo.getAppVersion());
						
						XStationPollutionResult result = remoteDao.fetch(
								extraParams, true);
						
						// Only a non-null, successful result is saved; the result is handed back
						// as is, like StationPollHisApi.
						if (result != null && "true".equals(result.getIsSuccess())) {
							cacheDao.save(result, extraParams);
						}
						return result;
					}
				}, areaID);
	}

	/**
	 * Must rebuild the same six entries that requestStationPollution saves under, device and version
	 * fields included, or the lookup uses different parameters from the save.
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

	public XStationPollutionResult getCachedResult(String areaId) {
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
