/*
 * Holds the URL state shared by the request classes, and the constructors copy the entity's base
 * URL and cache minutes. prepareUrls turns a parameter map into fullUrl, which adds common device
 * parameters when they are enabled. It also builds keyUrl, a cache key that leaves those
 * parameters out unless urlKeyOverride replaces it. The URL fields stay empty until prepareUrls
 * runs.
 */
package cn.belletor.cig.uair.dao;

import cn.belletor.cig.uair.app.DeviceInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.iaf.framework.util.LogUtil;

public abstract class UrlRequest<T extends BaseJsonEntity<T>> {
	/**
	 * 缓存时间，单位毫秒
	 */
	protected long cacheTimeMillis = 0;

	/**
	 * 基本url
	 */
	protected String baseUrl = "";

	/**
	 * 完整url
	 */
	protected String fullUrl = "";

	/**
	 * url替换缓存key，包括域
	 */
	protected String keyUrl = "";

	/**
	 * When non-null, prepareUrls uses this as keyUrl in place of baseUrl plus the query string.
	 */
	protected String urlKeyOverride = null;
	/**
	 * 完整查询字符串
	 */
	protected String queryString = "";

	/**
	 * 公共参数
	 */
	protected String commonParams = "";

	/**
	 * 是否附加公共参数
	 */
	protected boolean useCommonParams = true;

	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");

	protected BaseJsonEntity<T> entity;

	/**
	 * UrlRequest 构造函数
	 */
	public UrlRequest(BaseJsonEntity<T> entity) {
		this.entity = entity;
		baseUrl = this.entity.getUrl();
		// Converts minutes to milliseconds in long arithmetic, so 120 becomes 7,200,000.
		cacheTimeMillis = this.entity.getCacheTime() * 60000L;
		useCommonParams = true;
	}

	/**
	 * UrlRequest 构造函数
	 */
	public UrlRequest(BaseJsonEntity<T> entity, boolean useCommonParams) {
		this.entity = entity;
		baseUrl = this.entity.getUrl();
		cacheTimeMillis = this.entity.getCacheTime() * 60000L;
		this.useCommonParams = useCommonParams;
	}

	/**
	 * 创建通用公共参数
	 */
	protected String buildCommonParams() {
		if (useCommonParams) {
			String udid = "&udid=" + DeviceInfo.getAndroidId();
			String osVersion = "&osVersion=" + DeviceInfo.getOsVersion();
			String appVersion = "&appVersion=" + DeviceInfo.getAppVersion();
			// The string starts with "&" so it can follow a query string directly; with an empty
			// query it follows baseUrl as is.
			String res = "&os=Android&secretCode=YOUR_SECRET_CODE" + udid + osVersion + appVersion;
			return res.length() > 1 ? res : "";
		} else {
			return "";
		}
	}

	protected void prepareUrls(Map<String, String> param) {
		queryString = buildQueryString(param);
		commonParams = buildCommonParams();
		fullUrl = baseUrl + queryString + commonParams;
		// keyUrl omits commonParams, so it does not change with the device id, OS version or app
		// version.
		keyUrl = urlKeyOverride == null ? baseUrl + queryString : urlKeyOverride;
		LogUtil.d("[urlWhole]:" + fullUrl);
	}

	/**
	 * 部署查询参数，类似abc=3&defz=xxx，可以是空字符串
	 */
	protected String buildQueryString(Map<String, String> params) {
		String res = "";
		if (params == null || params.isEmpty())
			return res;
		StringBuilder str = new StringBuilder();

		// 按key升序排序
		List<Map.Entry<String, String>> infoIds = new ArrayList<>(params.entrySet());
		// Follows the same rules as DbCache.buildQueryString: keys sorted ascending, keys and
		// values URL-encoded as UTF-8, and null values written as empty. For example, {z=1, a=x y}
		// gives "a=x+y&z=1".
		Collections.sort(infoIds, new Comparator<Map.Entry<String, String>>() {
			@Override
			public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
				return o1.getKey().toString().compareTo(o2.getKey());
			}
		});

		boolean startFlag = true;
		for (Map.Entry<String, String> oName : infoIds) {
			if (!startFlag) {
				str.append("&");
			} else {
				startFlag = false;
			}
			try {
				str.append(URLEncoder.encode(oName.getKey(), "UTF-8"));
				str.append("=");
				String value = oName.getValue() == null ? "" : oName.getValue();

				str.append(URLEncoder.encode(value, "UTF-8"));
			} catch (UnsupportedEncodingException ex) {
			}
		}

		res = str.toString();

		// A one-character result, such as "=" from an empty key and value, is returned as empty.
		return res.length() > 1 ? res : "";
	}
}
