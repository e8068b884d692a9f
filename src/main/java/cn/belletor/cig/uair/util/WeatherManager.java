/*
 * Holds the selected area and its weather data, fetches weather for that area and passes the
 * results to registered listeners. loadData, reloadData and loadHomeData each work out an area id
 * and a display name, and for a located city also coordinates from AppSettings, before they call
 * fetchWeather. fetchWeather asks WeatherAreaIdApi for data: a cached result comes back at once,
 * and server data arrives later through WeatherResponseCallback. Both routes end in
 * updateXWeatherView, which feeds WeatherListeners, while notifyAllWeatherView sends a snapshot of
 * the stored fields to AllWeatherListeners. When AppSettings.isRefresh() is set and a context
 * exists, outcomes also send a widget broadcast with a status code.
 */
package cn.belletor.cig.uair.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.belletor.cig.uair.app.AppSettings;
import cn.belletor.cig.uair.app.CityAreaCache;
import cn.belletor.cig.uair.controller.AirInfoService;
import cn.belletor.cig.uair.controller.WeatherAreaIdApi;
import cn.belletor.cig.uair.controller.WeatherService;
import cn.belletor.cig.uair.entity.AllWeatherAirInfo;
import cn.belletor.cig.uair.entity.CityArea;
import cn.belletor.cig.uair.entity.MSRA_AirInfo;
import cn.belletor.cig.uair.entity.SWA_AirInfo;
import cn.belletor.cig.uair.entity.SWA_CurrentWeatherInfo;
import cn.belletor.cig.uair.entity.SWA_DayWeatherInfo;
import cn.belletor.cig.uair.entity.SWA_EarlyWarningInfo;
import cn.belletor.cig.uair.entity.SWA_HourWeatherInfo;
import cn.belletor.cig.uair.entity.SWA_WeatherEntity;
import cn.belletor.cig.uair.entity.XWeatherAreaIdResult;
import cn.belletor.cig.uair.entity.XWeatherEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.iaf.framework.app.AppContextHolder;
import net.iaf.framework.request.AsyncRequest;
import net.iaf.framework.exception.IException;
import net.iaf.framework.util.LogUtil;
import net.iaf.framework.util.NetworkUtils;

public class WeatherManager{

    /**
     * The no-argument constructor leaves this null, and every widget broadcast is guarded by a
     * non-null check, so that instance sends none.
     */
    private Context context = null;
	public WeatherManager() {
		airInfoRequest = new AirInfoService();
		weatherRequest = new WeatherService();
		allWeatherListeners = new ArrayList<AllWeatherListener>();
		weatherListeners = new ArrayList<WeatherListener>();
		cityRequest = new WeatherAreaIdApi();
	}

	public WeatherManager(Context context) {
		this.context = context;
		airInfoRequest = new AirInfoService();
		weatherRequest = new WeatherService();
		allWeatherListeners = new ArrayList<AllWeatherListener>();
		weatherListeners = new ArrayList<WeatherListener>();
		cityRequest = new WeatherAreaIdApi();
	}

	private boolean isLocation = false;
	/**
	 * This is the area id before any load. resetData clears it to an empty string, and
	 * fetchWeather then treats the area as having nothing to fetch.
	 */
	private String areaId = "101010100";
	private String areaName = "--";
	private String latitude;
	private String longitude;
	
	private SWA_WeatherEntity weatherEntity;
	private SWA_DayWeatherInfo dayWeather;
	private SWA_HourWeatherInfo hourWeather;
	private SWA_EarlyWarningInfo[] earlyWarnings;
	private SWA_AirInfo airInfo;
	private MSRA_AirInfo msraAirInfo;
	private SWA_CurrentWeatherInfo currentWeather;
	private XWeatherEntity xWeatherEntity;

	private AirInfoService airInfoRequest;
	private WeatherService weatherRequest;
	private WeatherAreaIdApi cityRequest;

	private ArrayList<AllWeatherListener> allWeatherListeners;
	private ArrayList<WeatherListener> weatherListeners;

	/**
	 * Clears the area and weather fields so that the all-weather snapshot sent next carries no
	 * data from the previous area; xWeatherEntity keeps its value.
	 */
	private void resetData() {
		isLocation = false;
		areaId = "";
		areaName = "--";
		latitude = "";
		longitude = "";
		weatherEntity = null;
		dayWeather = null;
		hourWeather = null;
		earlyWarnings = null;
		airInfo = null;
		msraAirInfo = null;
		currentWeather = null;
	}
	
	/**
	 * Passes xWeatherEntity to each listener, even when it is null, and then maps the status to a
	 * widget broadcast. A status of 1 sends widget_Complete only if at least one listener was
	 * called, 0 sends widget_Complete, -1 or 2 sends widget_fail, and any other value sends
	 * nothing.
	 */
	private void updateXWeatherView(int isSuccess){
		Log.d("XNotice","updateXWeatherView");
		boolean refreshComplete = false;
		for(int i=0;i<weatherListeners.size();i++){
			weatherListeners.get(i).onDataUpdate(xWeatherEntity);
			refreshComplete = true;
		}
		if(AppSettings.isRefresh() && context!=null && isSuccess==1 && refreshComplete){
			sendWidgetBroadcast("widget_Complete",isSuccess);
		}else if(AppSettings.isRefresh() && context!=null && isSuccess==0) {
			sendWidgetBroadcast("widget_Complete",isSuccess);
		}else if(AppSettings.isRefresh() && context!=null && (isSuccess==-1 || isSuccess==2)) {
			sendWidgetBroadcast("widget_fail",isSuccess);
		}
	}
	private void sendWidgetBroadcast(String msg,int type) {
		Intent intent = new Intent();
		Bundle mBundle = new Bundle();
		mBundle.putString("Msg", msg); 
		mBundle.putInt("Type", type);
		intent.putExtras(mBundle);
		// Receivers of this action read the Msg text and the Type status from the extras.
		intent.setAction("android.appwidget.action.REFRESH.FINISH");
		context.sendBroadcast(intent);
	}
	
	/**
	 * Builds a new snapshot on each call, stamped with the current time in milliseconds, so that
	 * every listener gets the same set of fields.
	 */
	private void notifyAllWeatherView(int isSuccess) {
		boolean refreshComplete = false;
		
		AllWeatherAirInfo allWeatherinfo = new AllWeatherAirInfo();
		
		allWeatherinfo.isLocation = isLocation;
		allWeatherinfo.areaName = this.areaName;
		allWeatherinfo.airInfo = airInfo;
		allWeatherinfo.latitude = latitude;
		allWeatherinfo.longitude = longitude;
		allWeatherinfo.currentDayWeather = dayWeather;
		allWeatherinfo.currentHourWeather = hourWeather;
		allWeatherinfo.msraAirInfoEntity = msraAirInfo;
		allWeatherinfo.earlyWaringInfos = earlyWarnings;
		allWeatherinfo.weatherEntity = weatherEntity;
		allWeatherinfo.currentWeatherInfo = currentWeather;
		allWeatherinfo.genDateTime = Calendar.getInstance().getTimeInMillis();
		for (int i = 0; i < allWeatherListeners.size(); i++) {
			allWeatherListeners.get(i).onDataUpdate(allWeatherinfo);
			refreshComplete = true;
		}
		
		// The status mapping is the same as in updateXWeatherView, so with no listeners registered
		// a status of 1 sends no broadcast.
		if(AppSettings.isRefresh() && context!=null && isSuccess==1 && refreshComplete){
			sendWidgetBroadcast("widget_Complete",isSuccess);
		}else if(AppSettings.isRefresh() && context!=null && isSuccess==0) {
			sendWidgetBroadcast("widget_Complete",isSuccess);
		}else if(AppSettings.isRefresh() && context!=null && (isSuccess==-1 || isSuccess==2)) {
			sendWidgetBroadcast("widget_fail",isSuccess);
		}
	}

	/**
	 * Replaces xWeatherEntity only when the success flag is the string "true" and an entity is
	 * present. Any exception while reading is logged and no listener is notified. onException
	 * sends only the widget's network failure broadcast.
	 */
	private class WeatherResponseCallback extends AsyncRequest.ResultCallback<XWeatherAreaIdResult> {

		@Override
		public void onPostExecute(XWeatherAreaIdResult xWeatherContainer) {
			try{
				// A null success flag throws here, and the catch below turns that into a log line
				// with no update.
				if(xWeatherContainer!=null&&xWeatherContainer.getIsSuccess()
						.equals("true")){
					if(xWeatherContainer.getWeatherEntity()!=null){
						xWeatherEntity = xWeatherContainer.getWeatherEntity();
						// Coordinates are replaced only when both center values are present;
						// otherwise the ones set during loading stay.
						if(xWeatherEntity.getCityInfo() != null && 
							xWeatherEntity.getCityInfo().getLatCenter()!=null  &&
							xWeatherEntity.getCityInfo().getLngCenter()!=null ){
							latitude = xWeatherEntity.getCityInfo().getLatCenter();
							longitude = xWeatherEntity.getCityInfo().getLngCenter();
						}	
						Log.d("XNotice","获取到服务器数据");
						updateXWeatherView(1);
					}
				}	
			}catch(Exception ex){
				Log.d("XNotice","服务器数据出错");
			}
			
			
		}

		@Override
		public void onException(IException exception) {
			// A failed request uses status -2 for the widget only; no listener is called.
			if (AppSettings.isRefresh() && context != null) {
				sendWidgetBroadcast("widget_fail", -2);
			}
		}

	}
	
	public interface AllWeatherListener {
		public void onDataUpdate(AllWeatherAirInfo allWeatherinfo);
	}
	
	public interface WeatherListener {
		public void onDataUpdate(XWeatherEntity weatherEntity);
	}

	public void removeAllWeatherListener(AllWeatherListener listener) {
		for (int i = 0; i < allWeatherListeners.size(); i++) {
			AllWeatherListener l = allWeatherListeners.get(i);
			if (l == null || l == listener)
				allWeatherListeners.remove(listener);
		}
	}

	public void addWeatherListener(WeatherListener listener) {
		// Null and duplicate listeners are ignored, so each listener gets a given update at most
		// once.
		if (listener != null && !weatherListeners.contains(listener)) {
			weatherListeners.add(listener);
		}
	}

	/**
	 * An empty id resets state and reports -1 to the all-weather listeners. Otherwise the name
	 * comes from the first cached city whose id matches, and if none matches, the previous name
	 * stays.
	 */
	public void loadData(String areaId, boolean isLocation, boolean refresh) {

		if (TextUtils.isEmpty(areaId)) {
			resetData();
			notifyAllWeatherView(-1);
		} else {
			this.isLocation = isLocation;
			this.areaId = areaId;
			List<CityArea> cities = CityAreaCache.getInstance().getCityAreas();
			if (cities.size() > 0) {
				for (CityArea cityArea : cities) {
					if (areaId.equals(cityArea.getAreaid())) {
						this.areaName = cityArea.getCityname();
						break;
					}
				}
			}

			// For a located city, a non-empty current address from AppSettings takes the place of
			// the cached city name.
			if (isLocation
					&& !TextUtils.isEmpty(AppSettings.getCurrentAddress())) {
				this.areaName = AppSettings.getCurrentAddress();
			}

			LogUtil.debug("weatherAQIDataUtils loadData--mAreaId=%s,mAreaName=%s ",
					this.areaId, this.areaName);

			if(this.isLocation){
				longitude = AppSettings.getCurrentLng();
				latitude = AppSettings.getCurrentLat();
			}
			fetchWeather(refresh);

		}
	}
	/**
	 * Listeners get the entity of any container returned at once, and WeatherResponseCallback
	 * updates them again if a valid server response arrives, so one call can notify listeners
	 * twice.
	 */
	private void fetchWeather(boolean refresh){

			// With an empty id, no request is made and only the widget is told, with status -1.
			if(TextUtils.isEmpty(areaId)){
				if(AppSettings.isRefresh() && context!=null) {
					sendWidgetBroadcast("widget_fail",-1);
				}
				return;
			}
			XWeatherAreaIdResult xWeatherContainer = cityRequest.fetchWeatherAreaIdWithCache(
					new WeatherResponseCallback(), areaId, refresh);
			if (xWeatherContainer!=null){
				try{
					xWeatherEntity = xWeatherContainer.getWeatherEntity();
					updateXWeatherView(1);
				}catch(Exception ex){
					// An exception while reading the cached result is logged, and the callback
					// path still runs.
					Log.d("WeaAQIUtil","缓存数据出错");
				}
			}
	}
	

	/**
	 * Without a network, all-weather listeners get status -2 and the widget the network failure
	 * broadcast.
	 */
	public void refreshData(boolean refresh) {
		// Checks the network through the application context from AppContextHolder, so the check
		// does not depend on this manager having a context.
		if (!NetworkUtils.isNetworkAvailable(AppContextHolder.getContext())) {
			// Without a network, the all-weather listeners get status -2 even though they hold the
			// existing fields.
			notifyAllWeatherView(-2);
			if (AppSettings.isRefresh() && context != null) {
				sendWidgetBroadcast("widget_fail", -2);
			}
		} else {
			loadHomeData(refresh);
		}
	}

	public void removeWeatherListener(WeatherListener listener) {
		for (int i = 0; i < weatherListeners.size(); i++) {
			WeatherListener l = weatherListeners.get(i);
			if (l == null || l == listener)
				weatherListeners.remove(listener);
		}
	}

	/**
	 * Follows the same steps as loadData; only the log call differs.
	 */
	public void reloadData(String areaId, boolean isLocation, boolean refresh) {

		if (TextUtils.isEmpty(areaId)) {
			resetData();
			notifyAllWeatherView(-1);
		} else {
			this.isLocation = isLocation;
			this.areaId = areaId;
			List<CityArea> cities = CityAreaCache.getInstance().getCityAreas();
			if (cities.size() > 0) {
				for (CityArea cityArea : cities) {
					if (areaId.equals(cityArea.getAreaid())) {
						this.areaName = cityArea.getCityname();
						break;
					}
				}

			}

			if (isLocation
					&& !TextUtils.isEmpty(AppSettings.getCurrentAddress())) {
				this.areaName = AppSettings.getCurrentAddress();
			}

			Log.d("XNotice",this.areaId+" "+this.areaName);
			if(this.isLocation){
				longitude = AppSettings.getCurrentLng();
				latitude = AppSettings.getCurrentLat();
			}
			fetchWeather(refresh);

		}
	}

	public void loadHomeData(boolean refresh) {

		// Home data always uses the first cached city. An empty cache, a null first entry or an
		// empty id each reset state and report -1.
		if (CityAreaCache.getInstance().getCityAreas().size() <= 0) {
			resetData();
			notifyAllWeatherView(-1);

		} else {
			// 获取第一个元素
			CityArea cityArea = CityAreaCache.getInstance().getCityAreas()
					.get(0);
			if (cityArea == null) {
				resetData();
				notifyAllWeatherView(-1);

			} else {
				// Unlike loadData, the name comes straight from this entry, with no search by id.
				this.isLocation = cityArea.isLocateCity();
				this.areaId = cityArea.getAreaid();
				this.areaName = cityArea.getCityname();

				if (cityArea.isLocateCity()
						&& !TextUtils.isEmpty(AppSettings.getCurrentAddress())) {
					this.areaName = AppSettings.getCurrentAddress();
				}
				LogUtil.debug("startLoadHomeData loadData--mAreaId=%s,mAreaName=%s ",
						this.areaId, this.areaName);
				if (TextUtils.isEmpty(areaId)) {
					resetData();
					notifyAllWeatherView(-1);
				} else {
					if(this.isLocation){
						longitude = AppSettings.getCurrentLng();
						latitude = AppSettings.getCurrentLat();
					}
					fetchWeather(refresh);
				}
			}
		}
	}
}
