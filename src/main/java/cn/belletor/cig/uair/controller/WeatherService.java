/*
 * Fetches weather for an area id from the network and keeps it in a local cache keyed by that id.
 * fetchAqi runs the fetch as a task given to the inherited request method and saves the result to
 * the cache. getWeather and getDayWeather only read the cache, so they see only what an earlier
 * fetch saved. On a DBException they print it and return null.
 */
package cn.belletor.cig.uair.controller;

import cn.belletor.cig.uair.dao.CacheDao;
import cn.belletor.cig.uair.dao.NetworkDao;
import cn.belletor.cig.uair.entity.SWA_DayWeatherInfo;
import cn.belletor.cig.uair.entity.SWA_Forecast5dInfo;
import cn.belletor.cig.uair.entity.SWA_WeatherEntity;

import java.util.HashMap;
import java.util.Map;

import net.iaf.framework.request.AsyncRequest;
import net.iaf.framework.exception.DBException;
import net.iaf.framework.exception.NetworkException;

public class WeatherService extends AsyncRequest {

	private final String weatherKey = "weather";
	private CacheDao<SWA_WeatherEntity> cache = null;
	private NetworkDao<SWA_WeatherEntity> remote = null;

	/**
	 * Both DAOs are created per service instance, each from its own prototype entity.
	 */
	public WeatherService() {
		cache = new CacheDao<SWA_WeatherEntity>(new SWA_WeatherEntity());
		remote = new NetworkDao<SWA_WeatherEntity>(new SWA_WeatherEntity());
	}

	/**
	 * Queries the cache with the same single areaid key that fetchAqi saves with.
	 */
	public SWA_WeatherEntity getWeather(String areaID) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("areaid", areaID);
		SWA_WeatherEntity weather = null;
		try {
			weather = cache.query(parameters);
		} catch (DBException e) {
			e.printStackTrace();
		}
		return weather;
	}

	public void fetchAqi(Callback<SWA_WeatherEntity> callback, String areaid) {
		request("get_AQI", callback, new Task<String, SWA_WeatherEntity>() {

			@Override
			public SWA_WeatherEntity run(String... args) throws DBException,
					NetworkException {

				Map<String, String> params = new HashMap<String, String>();
				params.put("areaid", args[0]);

				// The save follows the fetch, so a failing fetch throws before anything is stored.
				// The same params map is used for fetching and saving.
				SWA_WeatherEntity weather = remote.fetch(params, true);
				cache.save(weather, params);
				return weather;
			}

		}, areaid);
	}

	/**
	 * Returns the first entry of the cached forecast's day array. It returns null when the cached
	 * entity is null, its forecast is null, or the day array is null or empty, or when the query
	 * throws DBException.
	 */
	public SWA_DayWeatherInfo getDayWeather(String areaID) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("areaid", areaID);
		SWA_DayWeatherInfo dayWeatherInfo = null;
		try {
			SWA_WeatherEntity weather = cache.query(parameters);
			if (weather != null) {
				SWA_Forecast5dInfo forecast5d = weather.getDayWeathers();
				if (forecast5d != null) {
					SWA_DayWeatherInfo[] dayWeatherInfos = forecast5d
							.getDayWeathers();
					if (dayWeatherInfos != null && dayWeatherInfos.length > 0) {
						dayWeatherInfo = dayWeatherInfos[0];
					}
				}
			}
		} catch (DBException e) {
			e.printStackTrace();
		}
		return dayWeatherInfo;
	}
}
