/*
 * Base for JSON-backed entities: subclasses supply the URL, method name, cache minutes and SOAP
 * parsing. parseJson2Entity turns a JSON string into an instance of the subclass's type argument
 * and stamps the parse time on both this object and the result.
 */
package cn.belletor.cig.uair.dao;

import cn.belletor.cig.uair.util.JsonUtil;

import com.google.gson.JsonSyntaxException;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.iaf.framework.exception.JsonServerException;
import net.iaf.framework.exception.ServerException;

import org.ksoap2.serialization.SoapObject;

public abstract class BaseJsonEntity<T> implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	/**
	 * 最后一次更新时间
	 */
	protected String updateTime;
	/**
	 * 当前实体的类
	 */
	private Class<T> entityClass;

	/**
	 * 获得请求的控制器名称
	 */
	public abstract String getMethodName();

	/**
	 * 获得缓存时间，单位分钟
	 */
	public abstract int getCacheTime();

	public abstract String getUrl();

	/**
	 * 获取最后一次更新的时间
	 */
	public String getUpdateTime() {
		return updateTime;
	}

	/**
	 * 更新时间
	 */
	public void setUpdateTime() {
		// Stores only hours and minutes in local time, e.g. "14:05", so updateTime carries no
		// date.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		updateTime = sdf.format(new Date());
	}

	/**
	 * 更新时间
	 */
	public void setUpdateTime(BaseJsonEntity<T> entity) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		entity.updateTime = sdf.format(new Date());
	}

	/**
	 * 转换得到实体
	 */
	public T parseJson2Entity(String json) throws ServerException {
		T entity = null;
		try {
			// 取子类声明的泛型参数作为实体类
			Type type = getClass().getGenericSuperclass();
			// This works only when the runtime class directly extends BaseJsonEntity with a
			// concrete argument; class A extends BaseJsonEntity<A> gives A, otherwise the cast to
			// ParameterizedType fails.
			Type trueType = ((ParameterizedType) type).getActualTypeArguments()[0];
			entityClass = (Class<T>) trueType;

			entity = JsonUtil.fromJson(json, entityClass);
		} catch (JsonSyntaxException ex) {
			ex.printStackTrace();
			throw new JsonServerException();
		}
		setUpdateTime();
		// The cast assumes T is itself a BaseJsonEntity, as the request classes' bound T extends
		// BaseJsonEntity<T> requires.
		setUpdateTime((BaseJsonEntity<T>) entity);
		return entity;
	}

	/**
	 * 解析SoapObject
	 */
	public abstract T parseSoapObject2Entity(SoapObject obj);

}
