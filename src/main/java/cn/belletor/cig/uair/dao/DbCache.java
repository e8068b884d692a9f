/*
 * Caches one serialized XHeatMapHistoryEntity per request URL in the tb_cache table and downloads
 * fresh bytes over HTTP when needed. The constructor takes the base URL and cache minutes from the
 * given entity. prepareKeys, run by loadCachedEntity and fetchEntity, turns a parameter map into
 * fullUrl and cacheKey, and saveCache writes under whatever cacheKey the last of those calls left.
 * isCacheExpired compares a row's create_time with cacheTimeMillis, so a caller can check expiry,
 * then either load from the table or fetch and save.
 */
package cn.belletor.cig.uair.dao;

import android.database.Cursor;

import cn.belletor.cig.uair.app.AppSettings;
import cn.belletor.cig.uair.entity.XHeatMapHistoryEntity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.iaf.framework.app.AppContextHolder;
import net.iaf.framework.db.Database;
import net.iaf.framework.exception.DBException;
import net.iaf.framework.exception.NetworkException;
import net.iaf.framework.exception.NoNetworkException;
import net.iaf.framework.exception.NoWiFiNetworkException;
import net.iaf.framework.exception.ServerException;
import net.iaf.framework.exception.TimeoutException;
import net.iaf.framework.util.LogUtil;
import net.iaf.framework.util.NetworkUtils;
import net.iaf.framework.util.Serializer;

public class DbCache {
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
	protected String cacheKey = "";

	/**
	 * 完整查询字符串
	 */
	private String queryString;

	/**
	 * 数据库
	 */
	private Database database;

	/**
	 * Used only in the constructor, to read the base URL and cache time.
	 */
	private XHeatMapHistoryEntity historyEntity;

	/**
	 * 构造函数
	 */
	public DbCache(XHeatMapHistoryEntity entity) {
		// 初始化数据库
		initDatabase();
		this.historyEntity = entity;
		baseUrl = this.historyEntity.getUrl();
		// The long literal makes the product long, so there is no int overflow; 60 minutes becomes
		// 3,600,000 ms.
		cacheTimeMillis = this.historyEntity.getCacheTime() * 60000L;
	}

	private void initDatabase() {
		database = new DatabaseHelper();
	}

	/**
	 * 获取缓存的时间
	 * 
	 */
	protected long getCacheCreateTime(String queryString) throws DBException {
		// 读取Db获取上次的缓存时间，没有则为0
		Cursor c = database.rawQuery("SELECT create_time FROM tb_cache WHERE key=?", new String[] { queryString });

		// A missing row yields 0, and the current epoch time far exceeds cacheTimeMillis, so
		// isCacheExpired treats the key as expired.
		long timestamp = 0;

		// 判断是否找到
		if (c.moveToFirst()) {
			timestamp = c.getLong(0);
		}

		c.close();

		return timestamp;
	}

	public XHeatMapHistoryEntity loadCachedEntity(Map<String, String> params) throws DBException {
		prepareKeys(params);
		LogUtil.v("urlCacheKey:" + cacheKey);

		Cursor c = database.rawQuery("SELECT value FROM tb_cache WHERE key=?", new String[] { cacheKey });

		byte[] data = null;

		// 判断是否找到
		if (c.moveToFirst()) {
			data = c.getBlob(0);
		}

		c.close();

		// 判断是否读取到数据
		XHeatMapHistoryEntity res = null;

		// With no row, null is returned rather than an exception; a blob that fails to deserialize
		// or cast raises DBException instead.
		if (data != null) {
			try {
				res = (XHeatMapHistoryEntity) Serializer.deserialize(data);
			} catch (Exception ex) {
				throw new DBException();
			}
		}
		return res;
	}

	public XHeatMapHistoryEntity fetchEntity(Map<String, String> params, boolean binaryMode, String currentCityId)
			throws NetworkException {
		// 准备查询参数
		prepareKeys(params);

		// 判断网络
		if (!NetworkUtils.isNetworkAvailable(AppContextHolder.getContext())) {
			// Both checks run before any download: no connection at all throws NoNetworkException,
			// and a mobile connection while AppSettings.isWifi() is true throws
			// NoWiFiNetworkException.
			throw new NoNetworkException();
		} else if (NetworkUtils.isMobileNetwork(AppContextHolder.getContext()) && AppSettings.isWifi()) {
			// 判断是否为有效的wifi数据
			throw new NoWiFiNetworkException();
		}

		// 获取数据
		byte[] data = downloadBytes(fullUrl);

		if (data == null) {
			throw new ServerException();
		}

		XHeatMapHistoryEntity result = new XHeatMapHistoryEntity();
		// binaryMode picks parseBinary2SingleEntity, which also takes currentCityId, over
		// parseBinary2Entity; the result is not written to the table, so callers persist it with
		// saveCache.
		if (binaryMode) {
			result = result.parseBinary2SingleEntity(data, currentCityId);
		} else {
			result = result.parseBinary2Entity(data);
		}

		return result;
	}

	/**
	 * 删除当前基本url下的所有缓存
	 */
	public void clearCache() throws DBException {
		// LIKE matches every key beginning with baseUrl, so this removes the cached results for
		// all parameter sets of this endpoint.
		database.execSQL("DELETE FROM tb_cache WHERE key like ?;", new Object[] { baseUrl + "%" });
	}

	public void saveCache(XHeatMapHistoryEntity result) throws DBException {

		// 缓存
		byte[] data = null;

		try {
			data = Serializer.serialize(result);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// cacheKey comes from the most recent prepareKeys call, so loadCachedEntity or fetchEntity
		// with the matching parameters must run first.
		String cacheK = cacheKey;
		LogUtil.v("cacheKey:" + cacheK);

		// 保存到数据库
		if (data != null) {
			database.beginTransaction();
			// Clearing inside the transaction also removes any row for cacheK, so the SELECT below
			// finds nothing and the INSERT branch runs, leaving one row per base URL.
			clearCache();

			Cursor c = null;
			try {
				c = database.rawQuery("SELECT value FROM tb_cache WHERE key=?", new String[] { cacheK });
				if (c.moveToFirst()) {
					database.execSQL("UPDATE tb_cache SET create_time=?, value=? WHERE key=?;",
							new Object[] { (new Date().getTime()), data, cacheK });
				} else {
					database.execSQL("INSERT INTO tb_cache (key ,create_time, value) VALUES (?, ?, ?);",
							new Object[] { cacheK, new Date().getTime(), data });
				}
				database.setTransactionSuccessful();
			} catch (DBException ex) {
				throw new DBException();
			} finally {
				if (c != null) {
					c.close();
				}
				database.endTransaction();
			}
		}
	}

	public boolean isCacheExpired(Map<String, String> params) {
		boolean expired = true;
		String queryString = buildQueryString(params);
		String urlKey = baseUrl + queryString;
		LogUtil.v("urlKey:" + urlKey);
		long nowData = System.currentTimeMillis();
		// 如果缓存已经过期才读取网络
		try {
			// The entry is fresh only when the row's age is at most cacheTimeMillis. With 60
			// minutes, a row written 59 minutes ago is fresh and one written 61 minutes ago is
			// expired; a DBException leaves expired true.
			if (nowData - getCacheCreateTime(urlKey) <= cacheTimeMillis) {
				expired = false;
			}
		} catch (DBException ex) {
		}
		return expired;

	}

	/**
	 * 下载内容到字节数组
	 */
	protected byte[] downloadBytes(String url) throws NetworkException {
		HttpURLConnection connection = null;

		try {

			LogUtil.i("HeatMapHisUrl:" + url);

			// 打开连接
			URL u = new URL(url);
			connection = (HttpURLConnection) u.openConnection();

			// 准备请求
			connection.setRequestMethod("GET");
			// Connect and read each time out after 30 s; a SocketTimeoutException from either
			// becomes TimeoutException below.
			connection.setConnectTimeout(30 * 1000);// 超时连接时间
			connection.setReadTimeout(30 * 1000);// 超时读取时间
			connection.setDoInput(true);

			// 请求数据
			int statusCode = connection.getResponseCode();

			// Any status other than 200 is treated as a network failure, and the body is not read.
			if (HttpURLConnection.HTTP_OK != statusCode) {
				throw new NetworkException();
			}

			// 读取数据
			InputStream input = connection.getInputStream();
			BufferedInputStream bi = new BufferedInputStream(input);
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];

			// Reads in 1 KB chunks until read returns -1 at end of stream, accumulating the whole
			// body in memory.
			while (true) {
				int readed = bi.read(buffer);

				if (-1 == readed) {
					break;
				}

				result.write(buffer, 0, readed);
			}

			byte[] data = result.toByteArray();
			bi.close();
			result.close();

			return data;
		} catch (SocketTimeoutException e0) {
			LogUtil.i("HeatMapHis请求历史热力图超时!!");
			throw new TimeoutException();
		} catch (IOException e1) {
			throw new NetworkException();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * 准备查询url等
	 */
	protected void prepareKeys(Map<String, String> param) {
		queryString = buildQueryString(param);
		fullUrl = baseUrl + queryString;
		// fullUrl and cacheKey are identical. Nothing is inserted between baseUrl and the query,
		// so a base ending in "?" with {a=1} yields base?a=1.
		cacheKey = baseUrl + queryString;
		LogUtil.d("[urlWhole]:" + fullUrl);
	}

	/**
	 * 部署查询参数，类似abc=3&defz=xxx，可以是空字符串
	 */
	protected String buildQueryString(Map<String, String> params) {
		String res = "";

		// 判断有无参数
		if (params == null || params.isEmpty())
			return res;

		StringBuilder str = new StringBuilder();

		List<Map.Entry<String, String>> infoIds = new ArrayList<>(params.entrySet());
		// Sorting by key makes the string, and thus the cache key, independent of the map's
		// iteration order.
		Collections.sort(infoIds, new Comparator<Map.Entry<String, String>>() {
			// 按key升序排序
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

				// A null value is encoded as empty, and URLEncoder turns spaces into "+", so {b="x
				// y", a=null} becomes "a=&b=x+y".
				String value = oName.getValue() == null ? "" : oName.getValue();
				str.append(URLEncoder.encode(value, "UTF-8"));
			} catch (UnsupportedEncodingException ex) {
			}
		}

		res = str.toString();

		// A one-character result, such as "=" from an empty key and value, is dropped to an empty
		// string.
		return res.length() > 1 ? res : "";
	}

}
