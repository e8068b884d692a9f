/*
 * Performs a single JSON fetch without the common parameters, returning null instead of throwing
 * for most failures.
 */
package cn.belletor.cig.uair.dao;

import java.util.Map;

import net.iaf.framework.app.AppContextHolder;
import net.iaf.framework.exception.NetworkException;
import net.iaf.framework.exception.NoNetworkException;
import net.iaf.framework.exception.TimeoutException;
import net.iaf.framework.http.HttpRequester;
import net.iaf.framework.http.HttpResult;
import net.iaf.framework.util.NetworkUtils;

public class NetworkRequest<T extends BaseJsonEntity<T>> extends UrlRequest<T> {

	public NetworkRequest(BaseJsonEntity<T> entity) {
		super(entity, false);
	}

	/**
	 * 备注：binaryMode没用
	 */
	public T fetch(Map<String, String> params, boolean binaryMode) throws NoNetworkException {
		/****************************
		 * 读取数据
		 ****************************/
		T res = null;

		// 准备好查询的url
		prepareUrls(params);

		// 判断网络
		if (!NetworkUtils.isNetworkAvailable(AppContextHolder.getContext())) {
			// Only a missing connection is reported as an exception; a non-200 status, a
			// TimeoutException or a NetworkException all end with res still null.
			throw new NoNetworkException();
		}

		// 获取数据
		try {
			// prepareUrls above fills fullUrl and keyUrl, but the request itself uses baseUrl with
			// the raw params.
			HttpResult response = new HttpRequester().request(baseUrl, params);
			if (response.getStatusCode().equals("200")) {
				res = entity.parseJson2Entity(response.getBody());
			}
		} catch (TimeoutException e) {
			e.printStackTrace();
		} catch (NetworkException e) {
			e.printStackTrace();
		}

		return res;
	}
}
