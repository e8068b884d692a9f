/*
 * Builds the full URL with prepareUrls under a lock, checks connectivity, sends the request with
 * an empty extra-parameter map, and passes the body to entity.parseJson2Entity. Each failure
 * throws: NoNetworkException when offline, NoWiFiNetworkException on a mobile network while the
 * Wi-Fi-only setting is on, and ServerException for any status other than "200" or a null body.
 */
package cn.belletor.cig.uair.dao;

import cn.belletor.cig.uair.app.AppSettings;

import java.util.HashMap;
import java.util.Map;

import net.iaf.framework.app.AppContextHolder;
import net.iaf.framework.exception.NetworkException;
import net.iaf.framework.exception.NoNetworkException;
import net.iaf.framework.exception.NoWiFiNetworkException;
import net.iaf.framework.exception.ServerException;
import net.iaf.framework.http.HttpRequester;
import net.iaf.framework.http.HttpResult;
import net.iaf.framework.util.NetworkUtils;

/**
 * 从网络读取实体：GET 实体的 url + 查询参数 (+ 公共参数)，只接受 200，JSON 由实体解析
 */
public class NetworkDao<T extends BaseJsonEntity<T>> extends UrlRequest<T> {

	public NetworkDao(BaseJsonEntity<T> entity) {
		super(entity);
	}

	public NetworkDao(BaseJsonEntity<T> entity, boolean useCommonParams) {
		super(entity, useCommonParams);
	}

	/**
	 * 备注：binaryMode没用
	 */
	public T fetch(Map<String, String> params, boolean binaryMode) throws NetworkException {
		// 同一个 dao 可能被几个后台任务同时使用：url 取到局部变量
		String url;
		// prepareUrls writes the shared fullUrl field, so the URL is read under the same lock,
		// before another task can overwrite it.
		synchronized (this) {
			prepareUrls(params);
			url = fullUrl;
		}

		// 判断网络；仅WIFI更新时移动网络不下载
		if (!NetworkUtils.isNetworkAvailable(AppContextHolder.getContext())) {
			throw new NoNetworkException();
		} else if (NetworkUtils.isMobileNetwork(AppContextHolder.getContext()) && AppSettings.isWifi()) {
			throw new NoWiFiNetworkException();
		}

		// url 已含全部参数
		HttpResult response = new HttpRequester().request(url, new HashMap<String, String>());
		// The status is compared as the string "200", so other 2xx codes are rejected as well.
		if (!"200".equals(response.getStatusCode()) || response.getBody() == null) {
			throw new ServerException();
		}
		return entity.parseJson2Entity(response.getBody());
	}
}
