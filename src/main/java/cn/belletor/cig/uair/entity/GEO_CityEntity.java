/*
 * Holds a geolocation response (a status, a message and a GEO_CityInfo) that is filled through its
 * setters. It gives the BaseJsonEntity base an endpoint address and a cache time, and returns null
 * for SOAP parsing and method name.
 */
package cn.belletor.cig.uair.entity;

import cn.belletor.cig.uair.app.a_2;
import cn.belletor.cig.uair.app.f;
import cn.belletor.cig.uair.dao.BaseJsonEntity;

import org.ksoap2.serialization.SoapObject;

public class GEO_CityEntity extends BaseJsonEntity<GEO_CityEntity> {

	private static final long serialVersionUID = 8895957651901999011L;

	private String status;
	private String msg;
	private GEO_CityInfo geo;

	@Override
	public GEO_CityEntity parseSoapObject2Entity(SoapObject soap) {
		return null;
	}

	/**
	 * The endpoint address is read from a_2.f on each call.
	 */
	@Override
	public String getUrl() {
		return a_2.f;
	}

	@Override
	public String getMethodName() {
		return null;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public GEO_CityInfo getGeo() {
		return geo;
	}

	public void setGeo(GEO_CityInfo geo) {
		this.geo = geo;
	}

	/**
	 * The cache lifetime is taken from f.a() each time it is asked for.
	 */
	@Override
	public int getCacheTime() {
		return f.a();
	}

}
