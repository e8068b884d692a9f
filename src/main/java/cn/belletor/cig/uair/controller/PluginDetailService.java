/*
 * Requests detail and praise data for one plug-in. Both methods give a task to the inherited
 * request method. Each task builds the same parameter map: the plug-in id, then the platform, a
 * fixed code, the device id, and the OS and app versions. It then calls fetchEntity on a new
 * DirectRequest. The two methods differ only in the task name and the entity type being filled.
 */
package cn.belletor.cig.uair.controller;

import cn.belletor.cig.uair.app.DeviceInfo;
import cn.belletor.cig.uair.dao.DirectRequest;
import cn.belletor.cig.uair.entity.PluginDetailEntity;
import cn.belletor.cig.uair.entity.PluginPraiseEntity;

import java.util.HashMap;
import java.util.Map;

import net.iaf.framework.request.AsyncRequest;
import net.iaf.framework.exception.NetworkException;

public class PluginDetailService extends AsyncRequest {

	/**
	 * pluginID is passed to request after the task and arrives in run as params[0]. A
	 * NetworkException from fetchEntity propagates out of run.
	 */
	public void fetchPluginDetail(final Callback<PluginDetailEntity> callback, String pluginID) {
		request("get_plug_in_detail", callback , new Task<String, PluginDetailEntity>() {

			@Override
			public PluginDetailEntity run(String... params) throws NetworkException {
				DirectRequest<PluginDetailEntity> pluginDetailDao = new DirectRequest<PluginDetailEntity>(new PluginDetailEntity(),false);

				Map<String,String> parameters = new HashMap<String,String>();
				parameters.put("pluginID", params[0]);
				parameters.put("os", "Android");
				parameters.put("secretCode", "YOUR_SECRET_CODE");
				parameters.put("udid", DeviceInfo.getAndroidId());
				parameters.put("osVersion", DeviceInfo.getOsVersion());
				parameters.put("appVersion", DeviceInfo.getAppVersion());
				
				PluginDetailEntity pluginDetailEntity =
						pluginDetailDao.fetchEntity(parameters, true);
				return pluginDetailEntity;
			}
			
		}, pluginID);
	}
	
	/**
	 * Follows the same flow as fetchPluginDetail under the name get_plug_in_praise. The local
	 * pluginDetailDao here fills a PluginPraiseEntity.
	 */
	public void fetchPluginPraise(final Callback<PluginPraiseEntity> callback, String pluginID) {
		request("get_plug_in_praise", callback , new Task<String, PluginPraiseEntity>() {

			@Override
			public PluginPraiseEntity run(String... params) throws NetworkException {
				DirectRequest<PluginPraiseEntity> pluginDetailDao = new DirectRequest<PluginPraiseEntity>(new PluginPraiseEntity(), false);

				Map<String,String> parameters = new HashMap<String,String>();
				parameters.put("pluginID", params[0]);
				parameters.put("os", "Android");
				parameters.put("secretCode", "YOUR_SECRET_CODE");
				parameters.put("udid", DeviceInfo.getAndroidId());
				parameters.put("osVersion", DeviceInfo.getOsVersion());
				parameters.put("appVersion", DeviceInfo.getAppVersion());
				
				PluginPraiseEntity entity =
						pluginDetailDao.fetchEntity(parameters, true);
				return entity;
			}
			
		},pluginID);
	}

}
