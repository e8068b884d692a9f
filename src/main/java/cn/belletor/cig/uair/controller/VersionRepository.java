/*
 * Compares the installed app version with a version string and fetches the latest version
 * information from the server. compareVersion works on dot-separated numeric parts. checkVersion
 * sends the standard client fields in a background task and returns the server's reply through the
 * callback.
 */
package cn.belletor.cig.uair.controller;

import cn.belletor.cig.uair.app.DeviceInfo;
import cn.belletor.cig.uair.dao.NetworkDao;
import cn.belletor.cig.uair.entity.VersionUpdateEntity;
import cn.belletor.cig.uair.util.DateUtils;

import java.util.HashMap;
import java.util.Map;

import net.iaf.framework.request.AsyncRequest;
import net.iaf.framework.util.AppInfoUtil;
import net.iaf.framework.exception.NetworkException;

public class VersionRepository extends AsyncRequest {
	
	/**
	 * Returns -1 when newVersion is higher, 1 when the installed version is higher, and 0 when
	 * they are equal. Every 'V' and 'v' is removed first, the shorter list is padded with "0", and
	 * the parts are compared left to right as integers. For example, installed "V1.2" against
	 * "1.2.1" becomes [1,2,0] and [1,2,1], and the third part gives -1.
	 */
	public int compareVersion(String newVersion) {
		int result = 0;
		String thisVersion = AppInfoUtil.getVersionName().replace("V", "").replace("v", "");
		newVersion = newVersion.replace("V", "").replace("v", "");
		String[] thisVersionItem = thisVersion.split("\\.");
		String[] newVersionItem = newVersion.split("\\.");

		if (thisVersionItem.length > newVersionItem.length) {
			// too many version items, align element numbers
			String[] newArray = new String[thisVersionItem.length];
			for (int i = 0; i < newArray.length; i++) {
				if (i < newVersionItem.length)
					newArray[i] = newVersionItem[i];
				else
					newArray[i] = "0"; // align '1.2' to '1.2.0'
			}
			newVersionItem = newArray;
		} else if (newVersionItem.length > thisVersionItem.length) {
			// the new version has more items, align the current one
			String[] newArray = new String[newVersionItem.length];
			for (int i = 0; i < newArray.length; i++) {
				if (i < thisVersionItem.length)
					newArray[i] = thisVersionItem[i];
				else
					newArray[i] = "0";
			}
			thisVersionItem = newArray;
		}
		for (int i = 0; i < thisVersionItem.length; i++) {

			try {
				int current = DateUtils.parseInt(thisVersionItem[i]);
				int newOne = DateUtils.parseInt(newVersionItem[i]);
				if (current < newOne) {
					result = -1;
					break;
				} else if (current > newOne) {
					result = 1;
					break;
				}

			} catch (Exception ex) {
				// This is reached only while all earlier parts were equal, so a part that fails to
				// parse makes the whole comparison return 0.
				ex.printStackTrace();
				result = 0;
				break;
			}

		}

		return result;
	}
	
	public void checkVersion(Callback<VersionUpdateEntity> callback) {
		executeTask("check_version", callback, new Task<Void, VersionUpdateEntity>() {
			@Override
			public VersionUpdateEntity run(Void... s) throws NetworkException {
				// A new DAO is built on each run with false as its second constructor argument,
				// while the other repositories build their DAOs once in their constructors.
				NetworkDao<VersionUpdateEntity> networkDao = new NetworkDao<VersionUpdateEntity>(new VersionUpdateEntity(), false);
				Map<String, String> params = new HashMap<String, String>();
				params.put("os", "Android");
				params.put("secretCode","AndroidXiaoYu");
				params.put("udid", DeviceInfo.getAndroidId());
				params.put("osVersion", DeviceInfo.getOsVersion());
				params.put("appVersion", DeviceInfo.getAppVersion());	
				return networkDao.fetch(params, true);
			}
		});
	}
}
