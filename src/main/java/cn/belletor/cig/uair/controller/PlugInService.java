/*
 * fetchPlugIn asks the network DAO for plug-in data. It sends the platform name, a fixed code, the
 * device id, and the OS and app versions. The work is a task handed to the inherited request
 * method under the name get_plug_in.
 */
package cn.belletor.cig.uair.controller;

import cn.belletor.cig.uair.app.DeviceInfo;
import cn.belletor.cig.uair.dao.NetworkDao;
import cn.belletor.cig.uair.entity.PlugInEntity;

import java.util.HashMap;
import java.util.Map;

import net.iaf.framework.request.AsyncRequest;
import net.iaf.framework.exception.NetworkException;

public class PlugInService extends AsyncRequest {

	public void fetchPlugIn(Callback<PlugInEntity> callback) {
		request("get_plug_in", callback, new Task<Void, PlugInEntity>() {

			@Override
			public PlugInEntity run(Void... params) throws NetworkException {
				// A new DAO is built on every run. It passes false as its second constructor
				// argument, where MessageService passes true.
				NetworkDao<PlugInEntity> plugInDao = new NetworkDao<PlugInEntity>(
						new PlugInEntity(), false);

				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("os", "Android");
				parameters.put("secretCode", "YOUR_SECRET_CODE");
				parameters.put("udid", DeviceInfo.getAndroidId());
				parameters.put("osVersion", DeviceInfo.getOsVersion());
				parameters.put("appVersion", DeviceInfo.getAppVersion());

				PlugInEntity plugInEntity = plugInDao.fetch(parameters, true);
				return plugInEntity;
			}

		});
	}
}
