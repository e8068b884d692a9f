/*
 * Serves three AQI data kinds with one pattern. A synchronous get method reads only the local
 * cache through load. The matching request method runs fetch as an AsyncRequest task: it calls the
 * SOAP service, stores the result in the cache and hands it to the callback. Both paths build
 * their map with buildParams, so a cached entry is found only under the same latitude, longitude,
 * locationType and device id that were used when it was saved.
 */
package cn.belletor.cig.uair.controller;

import cn.belletor.cig.uair.app.ServerConfig;
import cn.belletor.cig.uair.dao.BaseJsonEntity;
import cn.belletor.cig.uair.dao.CacheDao;
import cn.belletor.cig.uair.dao.SoapDao;
import cn.belletor.cig.uair.entity.AQIHistory24Hour;
import cn.belletor.cig.uair.entity.GetAQIPredictionByLocation;
import cn.belletor.cig.uair.entity.GetTomorrowPredictionByCity;

import java.util.HashMap;
import java.util.Map;

import net.iaf.framework.request.AsyncRequest;
import net.iaf.framework.exception.DBException;
import net.iaf.framework.exception.ServerException;

/**
 * AQI 24小时历史、逐时预测和明日预测（SOAP），与 AirInfoService 一样先取缓存、再请求并写入缓存。
 */
public class AqiDataService extends AsyncRequest {

	/**
	 * Each data kind has its own cache/remote pair built on a template entity of its type. The
	 * entity decides the SOAP method name and how the response is parsed.
	 */
	private CacheDao<AQIHistory24Hour> historyCache = new CacheDao<AQIHistory24Hour>(new AQIHistory24Hour());
	private SoapDao<AQIHistory24Hour> historyRemote = new SoapDao<AQIHistory24Hour>(new AQIHistory24Hour());
	private CacheDao<GetAQIPredictionByLocation> predictionCache = new CacheDao<GetAQIPredictionByLocation>(
			new GetAQIPredictionByLocation());
	private SoapDao<GetAQIPredictionByLocation> predictionRemote = new SoapDao<GetAQIPredictionByLocation>(
			new GetAQIPredictionByLocation());
	private CacheDao<GetTomorrowPredictionByCity> tomorrowCache = new CacheDao<GetTomorrowPredictionByCity>(
			new GetTomorrowPredictionByCity());
	private SoapDao<GetTomorrowPredictionByCity> tomorrowRemote = new SoapDao<GetTomorrowPredictionByCity>(
			new GetTomorrowPredictionByCity());

	public AQIHistory24Hour getAqiHistory(String latitude, String longitude, String locationType) {
		return load(historyCache, latitude, longitude, locationType);
	}

	public void requestAqiHistory(Callback<AQIHistory24Hour> callback, String latitude, String longitude,
			String locationType) {
		fetch("get_AQI_History", callback, historyCache, historyRemote, latitude, longitude, locationType);
	}

	public GetAQIPredictionByLocation getAqiPrediction(String latitude, String longitude, String locationType) {
		return load(predictionCache, latitude, longitude, locationType);
	}

	public void requestAqiPrediction(Callback<GetAQIPredictionByLocation> callback, String latitude,
			String longitude, String locationType) {
		fetch("get_AQI_Prediction", callback, predictionCache, predictionRemote, latitude, longitude, locationType);
	}

	public GetTomorrowPredictionByCity getTomorrowPrediction(String latitude, String longitude, String locationType) {
		return load(tomorrowCache, latitude, longitude, locationType);
	}

	public void requestTomorrowPrediction(Callback<GetTomorrowPredictionByCity> callback, String latitude,
			String longitude, String locationType) {
		fetch("get_Tomorrow_Prediction", callback, tomorrowCache, tomorrowRemote, latitude, longitude, locationType);
	}

	/**
	 * 缓存与请求用同样的参数
	 */
	private static Map<String, String> buildParams(String latitude, String longitude, String locationType) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		params.put("locationType", locationType);
		// udid comes from ServerConfig.getAndroidId and is part of both the cache key and the SOAP
		// properties, so cached entries are tied to the device id.
		params.put("udid", ServerConfig.getAndroidId());
		return params;
	}

	/**
	 * 只读缓存，没有或读取失败时返回null
	 */
	private static <T extends BaseJsonEntity<T>> T load(CacheDao<T> cache, String latitude, String longitude,
			String locationType) {
		try {
			// A read failure and a blob that cannot be deserialized (CacheDao.query wraps both as
			// DBException) both come back as null, the same as a missing entry.
			return cache.query(buildParams(latitude, longitude, locationType));
		} catch (DBException e) {
			e.printStackTrace();
			return null;
		}
	}

	private <T extends BaseJsonEntity<T>> void fetch(String tag, Callback<T> callback, final CacheDao<T> cache,
			final SoapDao<T> remote, String latitude, String longitude, String locationType) {
		// The coordinates go in as varargs in the order latitude, longitude, locationType, and run
		// reads args[0..2] in that same order.
		request(tag, callback, new Task<String, T>() {

			@Override
			public T run(String... args) throws DBException, ServerException {
				Map<String, String> params = buildParams(args[0], args[1], args[2]);
				// SoapDao builds the SOAPAction header from this namespace and the entity's method
				// name.
				T result = remote.fetch(params, "http://tempuri.org/", ServerConfig.airQualityServiceUrl);
				// The cache is written only after a successful fetch, so a ServerException keeps
				// the old entry. A DBException here fails the task even though the fetch
				// succeeded.
				cache.save(result, params);
				return result;
			}
		}, latitude, longitude, locationType);
	}
}
