/*
 * Fetches one entity over HTTP without touching any cache and parses the body as JSON through the
 * entity's parseJson2Entity.
 */
package cn.belletor.cig.uair.dao;

import android.util.Log;

import java.util.Map;

import net.iaf.framework.exception.NetworkException;
import net.iaf.framework.exception.ServerException;
import net.iaf.framework.http.HttpRequester;
import net.iaf.framework.http.HttpResult;

public class DirectRequest<T extends BaseJsonEntity<T>> extends
		UrlRequest<T> {
	public DirectRequest(BaseJsonEntity<T> entity, boolean useCommonParams) {
		super(entity, useCommonParams);
	}

	/**
	 * 备注：binaryMode没用
	 * 
	 * @throws NetworkException
	 */
	public T fetchEntity(Map<String, String> params, boolean binaryMode)
			throws NetworkException {
		// 获取数据
		HttpResult response = new HttpRequester().request(baseUrl,
				params);
		// baseUrl and the raw params go straight to HttpRequester; prepareUrls is never called, so
		// common parameters are not added. Any status string other than "200" throws.
		if (!response.getStatusCode().equals("200")) {
			throw new NetworkException();
		}

		String info = response.getBody();
		Log.i("tagg", String.valueOf(info));
		if (info == null) {
			throw new ServerException();
		}

		return entity.parseJson2Entity(info);
	}
}
