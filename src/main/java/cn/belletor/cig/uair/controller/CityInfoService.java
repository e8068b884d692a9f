/*
 * getCityInfo reads city information from the local cache; nothing in this class fetches or saves
 * it.
 */
package cn.belletor.cig.uair.controller;

import cn.belletor.cig.uair.app.ServerConfig;
import cn.belletor.cig.uair.dao.CacheDao;
import cn.belletor.cig.uair.dao.SoapDao;
import cn.belletor.cig.uair.entity.MSRA_CityInfo;

import java.util.HashMap;
import java.util.Map;

import net.iaf.framework.request.AsyncRequest;
import net.iaf.framework.exception.DBException;

public class CityInfoService extends AsyncRequest {

	private CacheDao<MSRA_CityInfo> cache = new CacheDao<MSRA_CityInfo>(new MSRA_CityInfo());
	private SoapDao<MSRA_CityInfo> remote = new SoapDao<MSRA_CityInfo>(new MSRA_CityInfo());
	
	/**
	 * The cityName argument is stored under the key cityId, next to the device id. A DBException
	 * is printed and null is returned.
	 */
	public MSRA_CityInfo getCityInfo(String cityName) {
		MSRA_CityInfo cityInfo = null;
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("cityId", cityName);
		parameters.put("udid", ServerConfig.getAndroidId());
		
		try {
			cityInfo = cache.query(parameters);
		} catch (DBException e) {
			e.printStackTrace();
		}
		return cityInfo;
	}

}
