/*
 * Stores entities as serialized blobs in tb_cache under the keyUrl produced by
 * UrlRequest.prepareUrls. query returns any stored entry whatever its age, and isExpired compares
 * the stored time with cacheTimeMillis. fetch combines the two: it returns a fresh non-null cache
 * hit, and otherwise fetches through NetworkDao and replaces the entry with save. Cache errors
 * inside fetch are logged, not thrown, so only network errors reach its caller.
 */
package cn.belletor.cig.uair.dao;

import android.database.Cursor;

import java.util.Date;
import java.util.Map;

import net.iaf.framework.db.Database;
import net.iaf.framework.exception.DBException;
import net.iaf.framework.exception.NetworkException;
import net.iaf.framework.util.LogUtil;
import net.iaf.framework.util.Serializer;

/**
 * 实体缓存：存于 tb_cache，key 为不含公共参数的 url (UrlRequest.keyUrl)，有效期为实体的 getCacheTime() 分钟
 */
public class CacheDao<T extends BaseJsonEntity<T>> extends UrlRequest<T> {
	private Database database = new DatabaseHelper();

	/**
	 * 同一个 dao 可能被主线程和后台任务同时使用：key 取到局部变量
	 */
	private synchronized String keyFor(Map<String, String> params) {
		// prepareUrls writes the shared keyUrl field; synchronizing computing and reading it keeps
		// concurrent callers from picking up each other's key.
		prepareUrls(params);
		return keyUrl;
	}

	public CacheDao(BaseJsonEntity<T> entity) {
		super(entity);
	}

	public CacheDao(BaseJsonEntity<T> entity, boolean useCommonParams) {
		super(entity, useCommonParams);
	}

	/**
	 * 读取缓存（不论是否过期），没有则为 null
	 */
	@SuppressWarnings("unchecked")
	public T query(Map<String, String> params) throws DBException {
		String keyUrl = keyFor(params);
		Cursor c = database.rawQuery("SELECT value FROM tb_cache WHERE key=?", new String[] { keyUrl });
		// No row gives null, and query returns null; a stored blob that fails to deserialize
		// becomes a DBException.
		byte[] data = c.moveToFirst() ? c.getBlob(0) : null;
		c.close();
		if (data == null) {
			return null;
		}
		try {
			return (T) Serializer.deserialize(data);
		} catch (Exception ex) {
			throw new DBException();
		}
	}

	/**
	 * 保存到缓存，记录当前时间
	 */
	public void save(T result, Map<String, String> params) throws DBException {
		String keyUrl = keyFor(params);
		byte[] data;
		try {
			data = Serializer.serialize(result);
		} catch (Exception ex) {
			throw new DBException();
		}
		LogUtil.v("cacheKey:" + keyUrl);
		database.beginTransaction();
		try {
			// Delete and insert run in one transaction, so the entry is replaced as a whole. If
			// either step throws, endTransaction without setTransactionSuccessful rolls back and
			// the old entry stays.
			database.execSQL("DELETE FROM tb_cache WHERE key=?;", new Object[] { keyUrl });
			database.execSQL("INSERT INTO tb_cache (key ,create_time, value) VALUES (?, ?, ?);",
					new Object[] { keyUrl, new Date().getTime(), data });
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * 缓存是否过期：没有缓存、或已超过 getCacheTime() 分钟时为 true
	 */
	public boolean isExpired(Map<String, String> params) {
		String keyUrl = keyFor(params);
		// createTime stays 0 when there is no row, so the difference equals the current epoch time
		// and exceeds any cache time, which marks the entry expired.
		long createTime = 0;
		try {
			Cursor c = database.rawQuery("SELECT create_time FROM tb_cache WHERE key=?", new String[] { keyUrl });
			if (c.moveToFirst()) {
				createTime = c.getLong(0);
			}
			c.close();
		} catch (Exception ex) {
			return true;
		}
		return System.currentTimeMillis() - createTime > cacheTimeMillis;
	}

	/**
	 * 缓存未过期且不强制更新时读缓存，否则从网络读取并写入缓存。备注：binaryMode没用
	 */
	public T fetch(Map<String, String> params, boolean forceUpdate, boolean binaryMode) throws NetworkException {
		if (!forceUpdate && !isExpired(params)) {
			try {
				T cached = query(params);
				if (cached != null) {
					return cached;
				}
			} catch (DBException ex) {
				ex.printStackTrace();
			}
		}
		// The NetworkDao gets the same entity and useCommonParams as this cache, so both build
		// their URLs the same way.
		T result = new NetworkDao<T>(entity, useCommonParams).fetch(params, binaryMode);
		try {
			save(result, params);
		} catch (DBException ex) {
			ex.printStackTrace();
		}
		return result;
	}
}
