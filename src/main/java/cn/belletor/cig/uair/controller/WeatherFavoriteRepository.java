/*
 * getFavorite reads the cache synchronously. requestFavorite fetches in the background through
 * NetworkDao and saves the result under a map holding only areaIDs, which is the same map
 * getFavorite builds, so a later getFavorite with the same id finds it. The id string is used as
 * given in both places.
 */
package cn.belletor.cig.uair.controller;

import cn.belletor.cig.uair.dao.CacheDao;
import cn.belletor.cig.uair.dao.NetworkDao;
import cn.belletor.cig.uair.entity.XWeatherFavoriteResult;

import java.util.HashMap;
import java.util.Map;

import net.iaf.framework.request.AsyncRequest;
import net.iaf.framework.exception.DBException;
import net.iaf.framework.exception.NetworkException;

/**
 * 按 areaID 查询收藏城市的天气与空气（WeatherFavoriteByAreaIDs），结果按同样的参数缓存
 */
public class WeatherFavoriteRepository extends AsyncRequest {

	private CacheDao<XWeatherFavoriteResult> cacheDao = new CacheDao<XWeatherFavoriteResult>(
			new XWeatherFavoriteResult());
	private NetworkDao<XWeatherFavoriteResult> networkDao = new NetworkDao<XWeatherFavoriteResult>(
			new XWeatherFavoriteResult());

	/**
	 * 只读缓存，没有或读取失败时返回null
	 */
	public XWeatherFavoriteResult getFavorite(String areaId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("areaIDs", areaId);
		try {
			return cacheDao.query(params);
		} catch (DBException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void requestFavorite(Callback<XWeatherFavoriteResult> callback, String areaId) {
		request("get_Weather_Favorite", callback, new Task<String, XWeatherFavoriteResult>() {
			@Override
			public XWeatherFavoriteResult run(String... s) throws DBException, NetworkException {
				Map<String, String> params = new HashMap<String, String>();
				params.put("areaIDs", s[0]);
				XWeatherFavoriteResult result = networkDao.fetch(params, true);
				// The result is saved only after the fetch succeeds. A DBException from save fails
				// the task and the callback does not get the fetched result.
				cacheDao.save(result, params);
				return result;
			}
		}, areaId);
	}
}
