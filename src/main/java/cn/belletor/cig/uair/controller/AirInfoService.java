/*
 * Looks up air-quality data for a location in two ways. getAirInfo reads only the local cache.
 * requestAirInfo gives a task to the inherited request method; the task fetches from the remote
 * service and writes the result into that cache. Both build the same four-key parameter map:
 * latitude, longitude, location type and the device id under udid.
 */
package cn.belletor.cig.uair.controller;

import cn.belletor.cig.uair.app.ServerConfig;
import cn.belletor.cig.uair.dao.CacheDao;
import cn.belletor.cig.uair.dao.SoapDao;
import cn.belletor.cig.uair.entity.MSRA_AirInfo;

import java.util.HashMap;
import java.util.Map;

import net.iaf.framework.request.AsyncRequest;
import net.iaf.framework.exception.DBException;
import net.iaf.framework.exception.ServerException;

public class AirInfoService extends AsyncRequest {

    /**
     * Both DAOs are built from a prototype of the same entity type. requestAirInfo writes the
     * cache and getAirInfo reads it.
     */
    private CacheDao<MSRA_AirInfo> cache = new CacheDao<MSRA_AirInfo>(new MSRA_AirInfo());
    private SoapDao<MSRA_AirInfo> remote = new SoapDao<MSRA_AirInfo>(new MSRA_AirInfo());

    /**
     * Returns null when the cache query throws DBException, which is only printed. Its keys have
     * to match the ones requestAirInfo saves with, or the lookup cannot match that entry.
     */
    public MSRA_AirInfo getAirInfo(String latitude, String longitude, String locationType) {
        MSRA_AirInfo airInfo = null;
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("latitude", latitude);
        parameters.put("longitude", longitude);
        parameters.put("locationType", locationType);
        parameters.put("udid", ServerConfig.getAndroidId());

        try {
            airInfo = cache.query(parameters);
        } catch (DBException e) {
            e.printStackTrace();
        }

        return airInfo;
    }


    public void requestAirInfo(
            Callback<MSRA_AirInfo> callback, String latitude, String longitude, String locationType) {
        // The three strings after the task become args[0], args[1] and args[2] in run, in the
        // order latitude, longitude, locationType.
        request("get_Air_Info", callback, new Task<String, MSRA_AirInfo>() {

            @Override
            public MSRA_AirInfo run(String... args)
                    throws DBException, ServerException {

                Map<String, String> params = new HashMap<String, String>();
                params.put("latitude", args[0]);
                params.put("longitude", args[1]);
                params.put("locationType", args[2]);
                params.put("udid", ServerConfig.getAndroidId());

                MSRA_AirInfo airInfo =
                        remote.fetch(params, "http://tempuri.org/",
                                ServerConfig.airQualityServiceUrl);

                // The save runs only after fetch returns. A DBException or ServerException from
                // the fetch therefore leaves the cache unchanged and propagates out of run.
                cache.save(airInfo, params);
                return airInfo;
            }

        }, latitude, longitude, locationType);
    }

}
