/*
 * Shows the user's saved cities with each one's current weather and air readings, and lets the
 * user reorder them, delete them, make one the home city, add new ones through SelectCityActivity,
 * and refresh. The list comes from CityAreaCache, and each change is written back with
 * saveCityAreas and reported to the caller with setResult(RESULT_OK). A refresh is a chain of
 * calls. Pull-to-refresh posts START_REFRESH to mHandler, which calls RefreshInBackground. That
 * may locate the device and update the locate city, then posts LOCATION_FINISHED, which starts one
 * WeatherAreaIdApi fetch per area id. XWeatherUpdateView counts the replies in taskCount until it
 * reaches refreshIDList's size and posts DATA_FINISHED, unless the matching MyTimerTask posts
 * DATA_TIMEOUT first. Before a city becomes home (index 0), saveHomePageData records today's
 * footmark entry for it.
 */
package cn.belletor.cig.uair.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.app.AppSettings;
import cn.belletor.cig.uair.app.CityAreaCache;
import cn.belletor.cig.uair.controller.AirInfoService;
import cn.belletor.cig.uair.controller.CityIdLookup;
import cn.belletor.cig.uair.controller.CityInfoService;
import cn.belletor.cig.uair.controller.FootmarkCalendarDao;
import cn.belletor.cig.uair.controller.WeatherAreaIdApi;
import cn.belletor.cig.uair.controller.WeatherLocationApi;
import cn.belletor.cig.uair.controller.WeatherService;
import cn.belletor.cig.uair.entity.CityArea;
import cn.belletor.cig.uair.entity.FootmarkCalendarEntity;
import cn.belletor.cig.uair.entity.MSRA_AirInfo;
import cn.belletor.cig.uair.entity.MSRA_CityInfo;
import cn.belletor.cig.uair.entity.SWA_AirInfo;
import cn.belletor.cig.uair.entity.SWA_DayWeatherInfo;
import cn.belletor.cig.uair.entity.SWA_HourWeatherInfo;
import cn.belletor.cig.uair.entity.SWA_WeatherEntity;
import cn.belletor.cig.uair.entity.WeatherPhenomena;
import cn.belletor.cig.uair.entity.WindDirection;
import cn.belletor.cig.uair.entity.XAirQuality;
import cn.belletor.cig.uair.entity.XAreaInfo;
import cn.belletor.cig.uair.entity.XMeteorology;
import cn.belletor.cig.uair.entity.XWeatherAreaIdResult;
import cn.belletor.cig.uair.entity.XWeatherEntity;
import cn.belletor.cig.uair.entity.XWeatherForecastDay;
import cn.belletor.cig.uair.entity.XWeatherLocationResult;
import cn.belletor.cig.uair.util.AqiUtils;
import cn.belletor.cig.uair.util.DateUtils;
import cn.belletor.cig.uair.util.DoubleClickGuard;
import cn.belletor.cig.uair.util.LocationHelper;
import cn.belletor.cig.uair.util.WeatherDictUtil;
import cn.belletor.cig.uair.view.CommonDialog;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import net.iaf.framework.activity.BaseActivity;
import net.iaf.framework.request.AsyncRequest.ResultCallback;
import net.iaf.framework.exception.IException;
import net.iaf.framework.util.LogUtil;

/** 收藏中心 */
public class FavoriteCityActivity extends BaseActivity implements OnClickListener {
	/**
	 * Extra key on the result intent when a row is tapped; it carries that row's index in
	 * cityList.
	 */
	public static final String KEY_POSITION = "position";
	/**
	 * Extra set to true by setHome on the result intent, next to RESULT_OK, just before the screen
	 * closes.
	 */
	public static final String KEY_TO_HOME = "to_home";
	private static final String TAG = FavoriteCityActivity.class.getSimpleName();
	/**
	 * Page name given to MobclickAgent in onResume and onPause, so page start and end are reported
	 * under one name.
	 */
	private static final String mPageName = "Favorites";
	/** 定位成功，定位城市更新完毕。 */
	private static final int LOCATION_FINISHED = 0x100;
	/** 所有数据全部刷新完毕 */
	private static final int DATA_FINISHED = 0x10;
	/** 数据请求超时 */
	private static final int DATA_TIMEOUT = 0x11; 
	
	/**
	 * Message posted by the pull-to-refresh listener; mHandler answers it by running
	 * RefreshInBackground and scheduling the timeout task.
	 */
	private static final int START_REFRESH = 1;
	/**
	 * Request code for SelectCityActivity; onActivityResult acts only on this code together with
	 * RESULT_OK.
	 */
	private static final int REQ_CODE_SELECT_CITY = 0x64;

	private PullToRefreshListView list_favorite_city;

	private ImageButton btn_back;
	private TextView txt_attention;
	private TextView txt_comm_title;
	private ImageButton btn_edit;
	private ImageButton btn_add_city;
	private View layout_help;
	
	private CityAdapter cityAdapter;
	/**
	 * Backs the adapter and every edit; reloaded from CityAreaCache in onCreate, onActivityResult
	 * and on LOCATION_FINISHED, and saved back to the cache after each change. Index 0 is always
	 * the home city.
	 */
	private ArrayList<CityArea> cityList;

	/**
	 * Row index stored by the row long-click listener before the context menu is built; a value of
	 * 0 leaves out the "设为主页" entry, since that row is already home.
	 */
	private int longClickPosition = 0;

	/**
	 * When true, rows show their delete, set-home and move-up buttons and row taps do nothing; it
	 * is switched off before a refresh or before the add-city screen opens.
	 */
	private boolean isEditMode = false;
	/**
	 * "HH:mm" formatter used for each row's update-time label and as the time passed to the
	 * weather phenomenon lookup.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

	/**
	 * Number of weather replies, success or failure, received in the current refresh; it is
	 * compared with refreshIDList.size() to decide when the refresh is done.
	 */
	private int taskCount = 0;
	/**
	 * Set while a refresh is running; the pull listener posts START_REFRESH only when it is false,
	 * and DATA_FINISHED or a matching DATA_TIMEOUT clears it.
	 */
	private boolean isRefreshing = false;

	private FootmarkCalendarDao calendarController = new FootmarkCalendarDao();
	private WeatherService smartWeatherController = new WeatherService();
	private AirInfoService msraAirController = new AirInfoService();
	private CityInfoService msraCityController = new CityInfoService();
	/** 城市名寻找AQI城市id */
	private CityIdLookup mAQICityController = new CityIdLookup();
	/** 用定位进行天气查询 */
	private WeatherLocationApi mWeatherByLocationController;
	private String locationAredID;// 定位成功的城市ID

	/**
	 * Area ids requested in the current refresh, one request per entry, so its size is the count
	 * XWeatherUpdateView waits for.
	 */
	private ArrayList<String> refreshIDList; // 需要刷新的城市数据
	/**
	 * Timeout in seconds; START_REFRESH multiplies it by 1000, so 15 gives a 15000 ms delay before
	 * DATA_TIMEOUT.
	 */
	private int refreshTimeOut = 15;
	/**
	 * Created at the end of onCreate and cancelled and cleared in onDestroy; START_REFRESH
	 * schedules one MyTimerTask on it for each refresh.
	 */
	private Timer mTimer = null;
	/**
	 * Name of the most recently created timeout task; DATA_TIMEOUT ends the refresh only when its
	 * task name matches this, then resets it to "".
	 */
	private String DataRunningTask = "";

	/**
	 * Removes the city at position from the list unless it is the last one left. If the home city
	 * is removed, the city at index 1 first gets its footmark saved, because it becomes home. If
	 * the remind city is removed, the reminder moves to whatever city is first after removal; a
	 * remind city that is not home is removed only after the user confirms in a dialog. Every
	 * removal saves the list, redraws the rows and sets RESULT_OK.
	 */
	private void deleteCity(final int position) {
		// At least one city must remain; with a single city only a toast is shown and nothing
		// changes.
		if (cityList.size() == 1) {
			Toast.makeText(FavoriteCityActivity.this, "请至少保留一个关注城市", Toast.LENGTH_SHORT).show();
		} else {
			
			// Example: with [A, B, C], deleting index 0 saves B's weather and air as today's
			// footmark, then the list becomes [B, C] with B as home.
			if (position == 0) {
				// 保存该城市信息
				saveHomePageData(position + 1);
			}
			
			final CityArea city = cityList.get(position);

			// Removing the locate city turns the location setting off.
			if (city.isLocateCity()) {
				// 关闭定位
				AppSettings.setLocationSelected(false);
			}

			// The remind city is matched by area id against the stored remind city id.
			if (city.getAreaid().equals(AppSettings.getRemindCityId())) {
				// 提醒城市特殊处理，设置为主页城市，修改widget
				if (position != 0) {
					// For a remind city below the home row, nothing is removed until the positive
					// button runs; cancelling or the negative button leaves the list as it is.
					final CommonDialog dialog = new CommonDialog(FavoriteCityActivity.this);
					dialog.setTitleText("信息提示");
					dialog.setMessage(city.getCityname() + "是提醒城市，删除之后，您的提醒城市将自动变更为当前主页城市。");
					dialog.setPositiveButton("确定", new OnClickListener() {
						@Override
						public void onClick(View v) {
							//正式删除数据和更新UI部分
							cityList.remove(position);
							CityAreaCache.getInstance().saveCityAreas(cityList);
							// When the new first city is the locate city, the remind city name is
							// stored as "定位" rather than as a city name; the id is stored either
							// way.
							if (cityList.get(0).isLocateCity()) {
								AppSettings.setRemindCity("定位");
							} else {
								AppSettings.setRemindCity(cityList.get(0).getCityname());
							}
							AppSettings.setRemindCityId(cityList.get(0).getAreaid());
							// Broadcasts the notice update action with type 5 after the remind
							// city changed, so receivers of that action can pick up the new remind
							// city.
							Intent noticeIntent = new Intent("android.airnotice.action.UPDATE_DATA");
							noticeIntent.putExtra("type", 5);
							sendBroadcast(noticeIntent);
							cityAdapter.notifyDataSetChanged();
							if (position == 0) {
								Intent widgetIntent = new Intent();
								widgetIntent.setAction("android.appwidget.action.UPDATE_HOME");
								sendBroadcast(widgetIntent);
							}
							setResult(RESULT_OK);
							dialog.dismiss();
						}
					});

					dialog.setNegativeButton("取消", new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.setOnCancelListener(new OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
					dialog.show();

				} else {// 提醒城市如果是主页城市
					//正式删除数据和更新UI部分
					cityList.remove(position);
					// The list is saved before the remind settings are read from its new first
					// entry.
					CityAreaCache.getInstance().saveCityAreas(cityList);
					AppSettings.setRemindCity(cityList.get(0).getCityname());
					AppSettings.setRemindCityId(cityList.get(0).getAreaid());

					Intent noticeIntent = new Intent("android.airnotice.action.UPDATE_DATA");
					noticeIntent.putExtra("type", 5);
					sendBroadcast(noticeIntent);
					cityAdapter.notifyDataSetChanged();
					if (position == 0) {
						Intent widgetIntent = new Intent();
						widgetIntent.setAction("android.appwidget.action.UPDATE_HOME");
						sendBroadcast(widgetIntent);
					}
					setResult(RESULT_OK);

				}
			} else {
				// An ordinary city is removed without a dialog and without touching the remind
				// settings.
				cityList.remove(position);
				CityAreaCache.getInstance().saveCityAreas(cityList);
				cityAdapter.notifyDataSetChanged();
				// The home widget is told to update only when the home row itself was removed,
				// since only then does the home city change.
				if (position == 0) {
					Intent intent = new Intent();
					intent.setAction("android.appwidget.action.UPDATE_HOME");
					sendBroadcast(intent);
				}
				// RESULT_OK tells the calling screen that the saved city list changed.
				setResult(RESULT_OK);
			}
		}
	}

	/**
	 * Closes the screen with the left-push animation; used by the back button, the title, row
	 * taps, setHome and the back key when nothing else is open.
	 */
	private void exit() {
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Starts a full refresh straight away, without location: refreshIDList is rebuilt to hold each
	 * city's area id, the refresh header is shown, taskCount goes back to 0 and one
	 * WeatherAreaIdApi request per id is started with an XWeatherUpdateView callback. Called from
	 * onCreate and after a city is added. On this path no timeout task is scheduled, so the
	 * refresh ends when the reply count reaches the list size.
	 */
	private void initRefreshList() {
		// Cleared first so that the list size equals the number of requests sent in this batch.
		refreshIDList.clear();// 每次刷新把列表清除
		for (CityArea temp : cityList) {
			refreshIDList.add(temp.getAreaid());
		}
		if (refreshIDList.size() > 0) { // 带有更新
			LogUtil.debug("refreshIDList.size" + refreshIDList.size());
			isRefreshing = true;
			list_favorite_city.setRefreshing();
			// Reset before any request goes out, so that every reply in this batch counts from
			// zero.
			taskCount = 0;
			for (String aredID : refreshIDList) {
				XWeatherUpdateView wum = new XWeatherUpdateView();
				WeatherAreaIdApi weatherAreaIdApi = new WeatherAreaIdApi();
				weatherAreaIdApi.fetchWeatherAreaIdWithCache(wum, aredID, true);
			}
		}
	}

	/**
	 * Looks up the views and sets the title. The help overlay is shown only while the saved flag
	 * is unset, and the flag is set at once, so only the first opening shows the help.
	 */
	private void initView() {
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		txt_attention = (TextView) findViewById(R.id.txt_attention);
		txt_comm_title = (TextView) findViewById(R.id.txt_comm_title);
		btn_edit = (ImageButton) findViewById(R.id.btn_edit);
		btn_add_city = (ImageButton) findViewById(R.id.btn_add_city);
		list_favorite_city = (PullToRefreshListView) findViewById(R.id.list_favorite_city);
		layout_help = findViewById(R.id.layout_help);
		if (AppSettings.isFavoriteHelped()) {
			layout_help.setVisibility(View.GONE);
		} else {
			layout_help.setVisibility(View.VISIBLE);
			AppSettings.setFavoriteHelped(true);
		}
		txt_comm_title.setText("收藏");
	}

	/**
	 * Records today's footmark for the city at cityposition from its weather as read through
	 * WeatherService; when that gives nothing, nothing is saved. With weather present, the weather
	 * fields are written first. Then air data comes either from the AQI city found by name or,
	 * when the name matches no AQI city, from a "gps" query at the weather entity's longitude and
	 * latitude; only one of the two is requested. The result is merged into the same day's entry.
	 */
	private void saveHomePageData(int cityposition) {
		CityArea city = cityList.get(cityposition);
		String areaid = city.getAreaid();
		SWA_WeatherEntity entity = smartWeatherController.getWeather(areaid);
		if (entity != null) {
			// 存储足迹日历（当天）
			saveTodayFootmark(entity);

			// AQI
			MSRA_AirInfo airInfo = null;
			MSRA_CityInfo cityInfo = null;
			String aqiCityId = mAQICityController.findCityId(city.getCityname());
			// A null id means the city name matched no AQI city, so the point query by coordinates
			// is used instead.
			if (aqiCityId == null) {
				// 查询gps位置
				airInfo = msraAirController.getAirInfo(entity.getAreaInfo().getLongitude(), entity.getAreaInfo()
						.getLatitude(), "gps");
			} else {
				// 查询城市数据
				cityInfo = msraCityController.getCityInfo(aqiCityId);
			}

			// 存储AQI和PM2.5
			saveTodayCalendarFootmark(airInfo, cityInfo);
		}
	}

	/**
	 * 存储本地足迹日历 最近的有数据的一天
	 */
	private void saveTodayCalendarFootmark(MSRA_AirInfo currentAQI, MSRA_CityInfo latestCityAQI) {
		// AQI
		String aqi = "--";
		// PM2.5
		String pm25 = "--";
		// PM10
		String pm10 = "--";
		// NO2
		String no2 = "--";
		// Today's existing entry is reused so that fields not supplied here keep their earlier
		// values.
		FootmarkCalendarEntity currentTodayEntity = calendarController.getTodayFootmark();
		if (currentTodayEntity == null)
			currentTodayEntity = new FootmarkCalendarEntity();
		
		if (currentAQI != null) {
			if (currentAQI.getAQI() != 0) {
				aqi = String.valueOf(currentAQI.getAQI());
			}
			if (currentAQI.getPM25() != 0) {
				pm25 = String.valueOf(currentAQI.getPM25());
			}
			if (currentAQI.getPM10() != 0) {
				pm10 = String.valueOf(currentAQI.getPM10());
			}
			if (currentAQI.getNO2() != 0) {
				no2 = String.valueOf(currentAQI.getNO2());
			}

		} else if (latestCityAQI != null) {
			if (-1 != latestCityAQI.getPM25()) {
				pm25 = String.valueOf(latestCityAQI.getPM25());
			}
			if (-1 != latestCityAQI.getPM10()) {
				pm10 = String.valueOf(latestCityAQI.getPM10());
			}
			if (-1 != latestCityAQI.getNO2()) {
				no2 = String.valueOf(latestCityAQI.getNO2());
			}
		}

		// "--" is the placeholder for "not supplied" in this method, so only real readings are
		// written.
		if (!"--".equals(aqi))
			currentTodayEntity.aqi = aqi;
		if (!"--".equals(pm25))
			currentTodayEntity.pm25 = pm25;
		if (!"--".equals(pm10))
			currentTodayEntity.pm10 = pm10;
		if (!"--".equals(no2))
			currentTodayEntity.no2 = no2;

		// set daily footmark to calendar
		calendarController.saveFootmark(currentTodayEntity);
	}

	/**
	 * 存储本地足迹日历 从天气预报信息中获取
	 */
	private void saveTodayFootmark(SWA_WeatherEntity weatherEntity) {

		// 天气现象码
		String weatherPhenomenonCode = "99";
		// 当天最低温度
		String todayMinTemperature = "--";
		// 当天最高温度
		String todayMaxTemperature = "--";
		// 风向
		String windDirection = "0";
		// 风力级别
		String windLevel = "0";
		// AQI
		String aqi = "--";
		// PM2.5
		String pm25 = "--";

		FootmarkCalendarEntity currentTodayEntity = calendarController.getTodayFootmark();
		if (currentTodayEntity == null)
			currentTodayEntity = new FootmarkCalendarEntity();

		if (weatherEntity != null && weatherEntity.getDayWeathers() != null
				&& weatherEntity.getDayWeathers().getDayWeathers() != null
				&& weatherEntity.getDayWeathers().getDayWeathers().length > 0) {
			// The first hourly entry is taken as the current hour and the first daily entry as
			// today.
			SWA_HourWeatherInfo currentHourInfo = weatherEntity.getHourWeathers()[0];
			SWA_DayWeatherInfo currentDayInfo = weatherEntity.getDayWeathers().getDayWeathers()[0];

			if (currentHourInfo != null && currentDayInfo != null) {
				// An empty phenomenon code falls back to "99", which the checks at the end treat
				// as "no value".
				if (!TextUtils.isEmpty(currentHourInfo.getWeatherPhenomenonNo()))
					weatherPhenomenonCode = currentHourInfo.getWeatherPhenomenonNo();
				else
					weatherPhenomenonCode = "99";
				if (!TextUtils.isEmpty(currentDayInfo.getTemperatureDay())) {
					todayMaxTemperature = currentDayInfo.getTemperatureDay();
				} else {
					// When today's daytime high is empty, the high is taken instead from
					// WeatherService's day weather for the first cached city (the home city), and
					// "--" is used when that is missing or empty too.
					ArrayList<CityArea> cityList = CityAreaCache.getInstance().getCityAreas();
					if (cityList != null && cityList.size() > 0) {
						CityArea city = cityList.get(0);
						String areaId = city.getAreaid();
						WeatherService weatherService = new WeatherService();
						SWA_DayWeatherInfo todayInfo = weatherService.getDayWeather(areaId);
						if (todayInfo != null) {
							todayMaxTemperature = todayInfo.getTemperatureDay();
							if (TextUtils.isEmpty(todayMaxTemperature)) {
								todayMaxTemperature = "--";
							}
						} else {
							todayMaxTemperature = "--";
						}
					} else {
						// 默认值
						todayMaxTemperature = "--";
					}
				}
				if (!TextUtils.isEmpty(currentDayInfo.getTemperatureNight())) {
					todayMinTemperature = currentDayInfo.getTemperatureNight();
				} else {
					todayMinTemperature = "--";
				}
				// Wind values are copied as given; if they are "0" the checks at the end skip
				// them.
				windDirection = currentDayInfo.getCurrentWindDirection();
				windLevel = currentDayInfo.getCurrentWindForce();
			}
		}

		// Air info is read whether or not the daily forecast check above passed.
		if (weatherEntity != null) {
			SWA_AirInfo currentAQI = weatherEntity.getAirInfo();
			if (currentAQI != null) {
				if (!TextUtils.isEmpty(currentAQI.getAQI())) {
					aqi = currentAQI.getAQI();
				} else {
					aqi = "--";
				}
				if (!TextUtils.isEmpty(currentAQI.getPm25())) {
					pm25 = currentAQI.getPm25();
				} else {
					pm25 = "--";
				}
			}
		}

		// Each field is written only when it differs from its "no value" placeholder, so a missing
		// reading never wipes an earlier one.
		if (!"99".equals(weatherPhenomenonCode))
			currentTodayEntity.weatherHenomenaId = weatherPhenomenonCode;
		if (!"--".equals(todayMinTemperature))
			currentTodayEntity.temperatureLow = todayMinTemperature;
		if (!"--".equals(todayMaxTemperature))
			currentTodayEntity.temperatureHigh = todayMaxTemperature;
		if (!"0".equals(windDirection))
			currentTodayEntity.windDirection = windDirection;
		if (!"0".equals(windLevel))
			currentTodayEntity.windLevel = windLevel;
		if (!"--".equals(aqi))
			currentTodayEntity.aqi = aqi;
		if (!"--".equals(pm25))
			currentTodayEntity.pm25 = pm25;

		// set daily footmark to calendar
		calendarController.saveFootmark(currentTodayEntity);
	}

    /**
     * Moves one city by removing it and inserting it at `to`, then saves the list. Example: [A, B,
     * C, D] with from 3 and to 1 becomes [A, D, B, C]. Callers here always pass a `to` below
     * `from` (position - 1 or 0).
     */
    private void setCityPosition(int from,int to){
        CityArea city = cityList.get(from);
        cityList.remove(from);
        cityList.add(to, city);
        CityAreaCache.getInstance().saveCityAreas(cityList);
    }
	
	/**
	 * Swaps the city with the one above it. When it moves into index 0 (position 1), its footmark
	 * is saved first and the home widget is told to update, because the home city changes. The up
	 * button is hidden on row 0, so position is at least 1.
	 */
	private void setCityUp(int position) {
		
		if (position == 1) {
			// 保存该城市信息
			saveHomePageData(position);
		}
		
		setCityPosition(position, position - 1);

		if (position ==  1) {
			// 更新widget信息
			Intent intent = new Intent();
			intent.setAction("android.appwidget.action.UPDATE_HOME");
			sendBroadcast(intent);
		}
		cityAdapter.notifyDataSetChanged();
		setResult(RESULT_OK);
	}

	/**
	 * 动态生成同步通知任务名称，每次调用返回不一样的值
	 * 
	 * @return 同步通知任务名称
	 */
	private String setDataTaskName() {
		// The current time in milliseconds, as text, is the task name; storing it here makes the
		// newest timeout task the only one that DATA_TIMEOUT will act on.
		DataRunningTask = "" + System.currentTimeMillis();
		return DataRunningTask;
	}

	/**
	 * Keeps the edit button's image in step with isEditMode; called after every change to the
	 * flag.
	 */
	private void setEditBtn() {
		if (isEditMode) {
			btn_edit.setImageResource(R.drawable.btn_edit_sel_bg);
		} else {
			btn_edit.setImageResource(R.drawable.btn_edit_bg);
		}
	}

	/**
	 * Saves the chosen city's footmark, moves it to index 0 and makes it the remind city. It then
	 * returns RESULT_OK with KEY_TO_HOME set to true and closes the screen.
	 */
	private void setHome(int position) {
		saveHomePageData(position);
        setCityPosition(position, 0);
		AppSettings.setRemindCity(cityList.get(0).getCityname());
		AppSettings.setRemindCityId(cityList.get(0).getAreaid());
		Intent intent = new Intent();
		intent.putExtra(KEY_TO_HOME, true);
		setResult(RESULT_OK, intent);
		exit();
	}

	/**
	 * Wires the header buttons to onClick and connects pull-to-refresh, the list's context menu
	 * and the help overlay.
	 */
	private void setListener() {
		btn_back.setOnClickListener(this);
		txt_attention.setOnClickListener(this);
		btn_edit.setOnClickListener(this);
		btn_add_city.setOnClickListener(this);
		list_favorite_city.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull while a refresh is already running posts nothing, so batches never
				// overlap.
				if (isRefreshing == false) {
					mHandler.sendMessage(mHandler.obtainMessage(START_REFRESH));
				}
			}
		});

		( list_favorite_city.getRefreshableView()).setOnCreateContextMenuListener(new OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
				// The row long-click listener stores the index and returns false, so the long
				// click goes on to open this menu. Row 0 is already home and gets only the delete
				// entry.
				if (longClickPosition != 0) { 
					menu.add(0, 0, 0, "设为主页");
				} 
				// Item ids 0 and 1 are the cases handled in onContextItemSelected.
				menu.add(0, 1, 1, "删除该地点");
			}
		});

		layout_help.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				layout_help.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Receives every refresh message on the thread that created the activity, and the same flags
	 * and lists are read on that thread. Before handling a message, it collapses the refresh
	 * header when no refresh is active. Messages without data give an empty Bundle, so inTaskName
	 * is null except for DATA_TIMEOUT.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (!isRefreshing) {
				list_favorite_city.onRefreshComplete();// 收缩刷新列表
			}
			try {
				Bundle mybundle = msg.getData();
				String inTaskName = mybundle.getString("TaskName");
				switch (msg.what) {
				// Shows the header and starts the location and refresh chain, then arms the
				// timeout.
				case START_REFRESH:// 开始刷新
					list_favorite_city.setRefreshing();
					RefreshInBackground();
					// Building MyTimerTask replaces DataRunningTask, so a timeout left over from
					// an earlier refresh no longer matches.
					mTimer.schedule(new MyTimerTask(), refreshTimeOut * 1000);// 15秒后更新界面
					break;
				case DATA_FINISHED:// 数据通知返回更新UI
					LogUtil.info("通知更新数据");
					list_favorite_city.onRefreshComplete();
					isRefreshing = false;
					cityAdapter.notifyDataSetChanged();
					break;
				case DATA_TIMEOUT:
					// Only the timeout for the latest refresh ends it; clearing the name keeps
					// that same name from matching again.
					if (inTaskName == DataRunningTask) {
						DataRunningTask = "";
						list_favorite_city.onRefreshComplete();
						isRefreshing = false;
						cityAdapter.notifyDataSetChanged();
						LogUtil.info("[handleMessage] 0x0011 数据刷新超时 ");
					}
					break;
				case LOCATION_FINISHED:
					// Reloads from the cache because XLocationUpdateView may have saved a new area
					// id for the locate city.
					cityList = CityAreaCache.getInstance().getCityAreas();
					// Only ids not yet requested are appended and fetched. Example: the first
					// LOCATION_FINISHED finds the list empty, so every id is added, taskCount goes
					// back to 0 and each city is fetched. A later one after location adds only the
					// locate city's new id and keeps the running count.
					int start = refreshIDList.size();
					for (CityArea temp : cityList) {
						if (!refreshIDList.contains(temp.getAreaid())) {
							refreshIDList.add(temp.getAreaid());
						}
					}
					// If nothing new was appended, no request is made and the count is left as it
					// is.
					if (refreshIDList.size() > start) {
						String setAreaId = "";
						// taskCount starts from 0 for the first batch of a refresh; see XWeatherUpdateView for how
						// completions are counted.
						if (start == 0) {
							taskCount = 0;
						}
						WeatherAreaIdApi weatherAreaIdApi = null;
						for (String refreshAreaID : refreshIDList.subList(start, refreshIDList.size())) {
							setAreaId = refreshAreaID;
							XWeatherUpdateView wum = new XWeatherUpdateView();
							weatherAreaIdApi = new WeatherAreaIdApi();
							weatherAreaIdApi.fetchWeatherAreaIdWithCache(wum, setAreaId, true);
						}
					}
					break;
				}
			} catch (Exception e) {
				// Any failure while handling a message is logged and swallowed, so the handler
				// keeps running.
				LogUtil.error("[handleMessage] Exception " + e.getMessage());
			}
		}
	};

	/**
	 * Starts a refresh. It marks refreshing, leaves edit mode and starts a new refreshIDList. If
	 * the first city is the locate city and location is on, a one-shot location listener is
	 * registered and location starts; with location off, a toast explains that the last saved
	 * place stays. It always posts LOCATION_FINISHED at the end, so the saved cities are fetched
	 * at once; a successful location adds a second LOCATION_FINISHED later for the updated locate
	 * city.
	 */
	public void RefreshInBackground() {
		isRefreshing = true;
		if (isEditMode) {
			isEditMode = false;
			setEditBtn();
			cityAdapter.notifyDataSetChanged();
		}
		refreshIDList = new ArrayList<String>();

		// 只检查第一个城市是否为定位城市
		Iterator<CityArea> iterator = cityList.iterator();
		if (iterator.hasNext()) {
			CityArea temp = iterator.next();
			if (temp.isLocateCity())// 定位功能开关
			{
				locationAredID = temp.getAreaid();
				if (AppSettings.isLocation()) {
					LocationHelper.getInstance().setNeedAddress(true);
					LocationHelper.getInstance().addListener(new BDLocationListener() {
						@Override
						public void onReceiveLocation(BDLocation arg0) {
							// The listener removes itself first, so each refresh handles at most
							// one location reply.
							LocationHelper.getInstance().removeListener(this);
							int loctype = arg0.getLocType();
							LogUtil.info("loctype:" + loctype);
							// Any other location type returns without posting LOCATION_FINISHED;
							// the refresh then ends through the reply count or the timeout.
							if (loctype == BDLocation.TypeGpsLocation || loctype == 68 || loctype == BDLocation.TypeNetWorkLocation) {

							} else {
								LogUtil.error("定位失败! loactionResult:" + loctype);
								return;
							}
							AppSettings.setCurrentLng( String.valueOf(arg0.getLongitude()));
							AppSettings.setCurrentLat(String.valueOf(arg0.getLatitude()));

							// 城市地址获取
							String address = "";
							if (!TextUtils.isEmpty(arg0.getDistrict())) {
								address = "" + arg0.getDistrict();
								if (!TextUtils.isEmpty(arg0.getStreet())) {
									address = arg0.getStreet();
								}
							}
							// 城市名称获取
							String cityname = arg0.getCity();
							if (!TextUtils.isEmpty(cityname)) {
								// A city name ending in "市" is stored without that last character.
								if (cityname.endsWith("市")) {
									cityname = cityname.substring(0, cityname.length() - 1);
								}
								AppSettings.setCurrentCityName(cityname);
							}
							// With no address, the city name is stored as the current address.
							if (!TextUtils.isEmpty(address)) {
								AppSettings.setCurrentAddress(address);
							} else if (!TextUtils.isEmpty(cityname)) {
								AppSettings.setCurrentAddress(cityname);
							}
							LogUtil.info("lng:" + arg0.getLongitude());
							LogUtil.info("lat:" + arg0.getLatitude());
							LogUtil.info("city:" + arg0.getCity());
							LogUtil.info("street:" + arg0.getStreet());
							LogUtil.info("district:" + arg0.getDistrict());
							LogUtil.info("addr:" + arg0.getAddrStr());

							// 天气地址ID
							mWeatherByLocationController
									.fetchWeatherLocation(new XLocationUpdateView(), AppSettings.getCurrentLat(), AppSettings.getCurrentLng());
						}
					});
					LocationHelper.getInstance().start();
				} else {
					showMsgToast("您已关闭定位功能，仅显示最后一次保留的地点。如需更新，请修改您的设置!");
					// 数据更新完毕
					mHandler.sendEmptyMessage(LOCATION_FINISHED);
				}
			}
		}
		mHandler.sendEmptyMessage(LOCATION_FINISHED);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs when SelectCityActivity returns OK. It reloads the list, starts a refresh for every
		// city and scrolls to the added or already present city.
		if (REQ_CODE_SELECT_CITY == requestCode && RESULT_OK == resultCode) {
			cityList = CityAreaCache.getInstance().getCityAreas();
			initRefreshList();
			cityAdapter.notifyDataSetChanged();
			// list定位
			boolean isAlreadySelected = data.getBooleanExtra("is_already_selected", false);
			if (!isAlreadySelected) {
				( list_favorite_city.getRefreshableView()).setSelection(cityAdapter.getCount() - 1);
			} else {
				String areaid = data.getStringExtra("areaid");
				CityArea city = new CityArea();
				city.setAreaid(areaid);
				// The index is found with indexOf and a probe CityArea that carries only the area
				// id.
				int position = cityList.indexOf(city);
				LogUtil.error("index:" + position);
				// The first and last index are used as is; any other index is shifted by the
				// ListView's header count before selecting.
				if (position == cityList.size() - 1 || position == 0) {
				} else {
					position += ((ListView) list_favorite_city.getRefreshableView()).getHeaderViewsCount();
				}

				( list_favorite_city.getRefreshableView()).setSelection(position);
			}
			setResult(RESULT_OK);
		}
	}

	/**
	 * Back first closes the help overlay, then leaves edit mode, and only then uses the default
	 * behaviour.
	 */
	@Override
	public void onBackPressed() {
		if (layout_help.getVisibility() == View.VISIBLE) {
			layout_help.setVisibility(View.GONE);
		} else if (isEditMode) {
			isEditMode = false;
			setEditBtn();
			cityAdapter.notifyDataSetChanged();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		// Back and the title both close the screen. Add-city leaves edit mode and opens
		// SelectCityActivity, unless DoubleClickGuard reports a double click. Edit toggles edit
		// mode and redraws the rows.
		switch (v.getId()) {
		case R.id.btn_back:
			exit();
			break;
		case R.id.txt_attention:
			exit();
			break;
		case R.id.btn_add_city:
			if (!DoubleClickGuard.isDoubleClick()) {
				if (isEditMode) {
					isEditMode = false;
					setEditBtn();
					cityAdapter.notifyDataSetChanged();
				}
				Intent intent = new Intent(this, SelectCityActivity.class);
				startActivityForResult(intent, REQ_CODE_SELECT_CITY);
			}
			break;
		case R.id.btn_edit:
			isEditMode = !isEditMode;
			setEditBtn();
			cityAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		boolean isUsed = false;
		// info.id comes from CityAdapter.getItemId, which returns the row's index in cityList, so
		// it can be passed straight to setHome or deleteCity.
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
		case 0:
			setHome((int) info.id);
			isUsed = true;
			break;

		case 1:
			deleteCity((int) info.id);
			isUsed = true;
			break;

		default:
			isUsed = super.onContextItemSelected(item);
			break;
		}
		return isUsed;
	}

	/**
	 * Order matters here. The views must exist before the adapter and listeners are attached, and
	 * cityList and refreshIDList must be set before initRefreshList sends requests. The timer is
	 * created last and is used only by later START_REFRESH messages.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_city);
		mWeatherByLocationController = new WeatherLocationApi();
		initView();
		// load city areas
		cityList = CityAreaCache.getInstance().getCityAreas();
		refreshIDList = new ArrayList<String>();
		isEditMode = false;
		cityAdapter = new CityAdapter();
		list_favorite_city.setAdapter(cityAdapter);
		setListener();
		initRefreshList();
		mTimer = new Timer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer drops any pending timeout, so no DATA_TIMEOUT arrives after the
		// screen is gone.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isOk = false;

		// The back key first closes the help overlay or edit mode; otherwise it closes the screen
		// with the slide animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (layout_help.getVisibility() == View.VISIBLE || isEditMode) {
				onBackPressed();
			} else {
				exit();
			}
			// Returning true consumes the back key, so the default handling does not close the
			// screen a second time.
			isOk = true;
		} else {
			isOk = super.onKeyDown(keyCode, event);
		}
		return isOk;
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    // Page end and pause are reported here to pair with the page start and resume reported in
	    // onResume.
	    MobclickAgent.onPageEnd(mPageName);
	    MobclickAgent.onPause(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	/**
	 * Binds one row per cityList entry; getItem and getItemId both return the position, which the
	 * context menu uses as a list index.
	 */
	private class CityAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public CityAdapter() {
			inflater = getLayoutInflater();
		}

		@Override
		public int getCount() {
			return cityList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.favorite_city_item, null);

				holder.layout_item = convertView.findViewById(R.id.layout_item);
				holder.txt_city_name = (TextView) convertView.findViewById(R.id.txt_city_name);
				holder.txt_update_time = (TextView) convertView.findViewById(R.id.txt_update_time);
				holder.txt_temperature_current = (TextView) convertView.findViewById(R.id.txt_temperature_current);
				holder.icon_weather = (ImageView) convertView.findViewById(R.id.icon_weather);
				holder.txt_weather = (TextView) convertView.findViewById(R.id.txt_weather);
				holder.txt_temperature_low = (TextView) convertView.findViewById(R.id.txt_temperature_low);
				holder.txt_temperature_high = (TextView) convertView.findViewById(R.id.txt_temperature_high);
				holder.txt_temperature_feel = (TextView) convertView.findViewById(R.id.txt_temperature_feel);
				holder.img_wind_direction = (ImageView) convertView.findViewById(R.id.img_wind_direction);
				holder.txt_wind_direction = (TextView) convertView.findViewById(R.id.txt_wind_direction);
				holder.txt_wind_level = (TextView) convertView.findViewById(R.id.txt_wind_level);
				holder.img_city_icon = (ImageView) convertView.findViewById(R.id.img_city_icon);
				holder.img_home_icon = (ImageView) convertView.findViewById(R.id.img_home_icon);
				holder.layout_aqi = convertView.findViewById(R.id.layout_aqi);
				holder.txt_aqi_text = (TextView) convertView.findViewById(R.id.txt_aqi_text);
				holder.btn_delete = (ImageButton) convertView.findViewById(R.id.btn_delete);
				holder.btn_set_as_home = (ImageButton) convertView.findViewById(R.id.btn_set_as_home);
				holder.btn_up = (ImageButton) convertView.findViewById(R.id.btn_up);
				holder.txt_aqi_number = (TextView) convertView.findViewById(R.id.txt_aqi_number);
				holder.txt_pm25 = (TextView) convertView.findViewById(R.id.txt_pm25);
				holder.txt_pm10 = (TextView) convertView.findViewById(R.id.txt_pm10);
				holder.txt_no2 = (TextView) convertView.findViewById(R.id.txt_no2);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// The home icon marks only index 0.
			if (position == 0) {
				holder.img_home_icon.setVisibility(View.VISIBLE);
			} else {
				holder.img_home_icon.setVisibility(View.GONE);
			}

			CityArea city = cityList.get(position);
			String cityName = "";
			// The locate city shows the stored current address rather than its saved city name.
			if (city.isLocateCity()) {
				cityName = AppSettings.getCurrentAddress();
			} else {
				cityName = city.getCityname();
			}
			holder.txt_city_name.setText(cityName);
			// 设置字符串
			WeatherPhenomena phenomena = new WeatherPhenomena("99", "--", "--");
			String highTemperature = "--";
			String lowTemperature = "--";
			String feelTemperature = "--";
			String temperature = "--";
			String windDirection = "";
			String highWindDirectionNo = null;
			String lastWindDirectionNo = null;
			String windLeve = "";
			String aqi = "--";
			String pm25 = "--";
			String pm10 = "--";
			String no2 = "--";
			// aqi请求
			{
				WeatherAreaIdApi weatherAreaIdApi = new WeatherAreaIdApi();
				XWeatherAreaIdResult result = weatherAreaIdApi.fetchWeatherAreaId(null, city.getAreaid());
				// A null result or a null success flag keeps every placeholder; any non-null flag
				// is accepted.
				if (result == null || result.getIsSuccess() == null) {
				} else {
					XWeatherEntity weatherEntity = result.getWeatherEntity();

					// 温度
					// 气象
					try {
						// Today's high and low come from the first day of the five-day forecast.
						XWeatherForecastDay todayForecast = weatherEntity.getWeather5dForecast().getDayWeatherArray()[0];
						highTemperature = "--";
						if (!TextUtils.isEmpty(todayForecast.getTemperatureDay())) {
							highTemperature = todayForecast.getTemperatureDay();
						}
						lowTemperature = "--";
						if (!TextUtils.isEmpty(todayForecast.getTemperatureNight())) {
							lowTemperature = todayForecast.getTemperatureNight();
						}
					} catch (Exception e1) {
						LogUtil.debug(e1.toString());
					}
					try {
						XMeteorology meteorology = weatherEntity.getMeteorology();
						String currentTime = sdf.format(new Date());
						// The current HH:mm time is passed with the phenomenon code to choose the
						// phenomenon entry.
						phenomena = WeatherDictUtil.getWeatherPhenomena(meteorology.getWeatherPhenomenaNo(), currentTime);
						if (!TextUtils.isEmpty(meteorology.getTemperature())) {
							temperature = meteorology.getTemperature();
						}
						windDirection = meteorology.getWindDirectionNo();
						highWindDirectionNo = meteorology.getWindDirectionNo();
						if (!TextUtils.isEmpty(highWindDirectionNo)) {
							windDirection = meteorology.getWindDirectionNo();
						}
						windLeve = "";
						lastWindDirectionNo = meteorology.getWindLevel();
						if (!TextUtils.isEmpty(lastWindDirectionNo)) {
							windLeve = meteorology.getWindLevel();
						}
					} catch (Exception e) {
						LogUtil.debug(e.toString());
					}

					try {
						XAirQuality airQuality = weatherEntity.getAirQuality();
						// An empty value or "-1" counts as no reading and leaves "--".
						if (airQuality != null && !TextUtils.isEmpty(airQuality.getAqi()) && !airQuality.getAqi().equals("-1")) {
							aqi = airQuality.getAqi();
						}
						if (airQuality != null && !TextUtils.isEmpty(airQuality.getPm25()) && !airQuality.getPm25().equals("-1")) {
							pm25 = airQuality.getPm25();
						}
						if (airQuality != null && !TextUtils.isEmpty(airQuality.getPm10()) && !airQuality.getPm10().equals("-1")) {
							pm10 = airQuality.getPm10();
						}
						if (airQuality != null && !TextUtils.isEmpty(airQuality.getNo2()) && !airQuality.getNo2().equals("-1")) {
							no2 = airQuality.getNo2();
						}
					} catch (Exception e) {
						LogUtil.debug(e.toString());
					}
					try {
						feelTemperature = "--";
						if (!TextUtils.isEmpty(weatherEntity.getBodySense().getBodySense())) {
							feelTemperature = weatherEntity.getBodySense().getBodySense();
						}
					} catch (Exception e) {
						LogUtil.debug(e.toString());
					}
				}
			}
			String currentTime = sdf.format(new Date());
			holder.txt_update_time.setText(currentTime);
			holder.txt_temperature_current.setText(temperature);
			holder.icon_weather.setImageResource(phenomena.getIcon_res());
			holder.txt_weather.setText(phenomena.getName_ch());
			holder.txt_temperature_low.setText(lowTemperature);
			holder.txt_temperature_high.setText(highTemperature);
			holder.txt_temperature_feel.setText(feelTemperature);
			WindDirection direction = WeatherDictUtil.getWindDirection(windDirection);
			// A wind direction whose resource id is 0 has no icon, so the icon is hidden but keeps
			// its space.
			if (direction.getRes_id() == 0) {
				holder.img_wind_direction.setVisibility(View.INVISIBLE);
			} else {
				holder.img_wind_direction.setVisibility(View.VISIBLE);
				holder.img_wind_direction.setImageResource(direction.getRes_id()); // 风向图标
			}
			// A missing wind level, or one that converts to 0, is shown as "无风" with no level text.
			if (TextUtils.isEmpty(windLeve) || DateUtils.parseInt(windLeve) == 0) {
				holder.txt_wind_direction.setText("无风");
				holder.txt_wind_level.setText("");
			} else {
				holder.txt_wind_direction.setText(direction.getName_ch());
				holder.txt_wind_level.setText(windLeve + "级");
			}

			if (city.isLocateCity()) {
				Drawable drawable = getResources().getDrawable(R.drawable.icon_attention_location);
				holder.txt_city_name.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			} else {
				holder.txt_city_name.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}

			holder.img_city_icon.setImageResource(city.getCityIcon());

			// 设置背景和AQI文字
			AqiUtils.applyAqiItemBackground(holder.layout_item, aqi);

			AqiUtils.applyAqiLevel(holder.layout_aqi, holder.txt_aqi_text, aqi);
			AqiUtils.applyAqiTextColor(holder.txt_aqi_number, aqi);
			AqiUtils.applyAqiTextColor(holder.txt_pm25, pm25);
			AqiUtils.applyAqiTextColor(holder.txt_pm10, pm10);
			AqiUtils.applyAqiTextColor(holder.txt_no2, no2);
			// In edit mode every row can be deleted, but set-home and move-up show only below the
			// home row. Outside edit mode the buttons are INVISIBLE, so the row layout does not
			// shift.
			if (isEditMode) {
				holder.btn_delete.setVisibility(View.VISIBLE);
				if (position == 0) {
					holder.btn_set_as_home.setVisibility(View.GONE);
					holder.btn_up.setVisibility(View.GONE);
				} else {
					holder.btn_set_as_home.setVisibility(View.VISIBLE);
					holder.btn_up.setVisibility(View.VISIBLE);
				}
			} else {
				holder.btn_delete.setVisibility(View.INVISIBLE);
				holder.btn_set_as_home.setVisibility(View.INVISIBLE);
				holder.btn_up.setVisibility(View.INVISIBLE);
			}

			// Each listener keeps the position from this bind; after any change,
			// notifyDataSetChanged rebinds the rows with current positions.
			holder.btn_delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteCity(position);
				}
			});
			holder.btn_set_as_home.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					setHome(position);
				}
			});
			holder.btn_up.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					setCityUp(position);
				}
			});
			if (isEditMode) {
				// In edit mode a row tap does nothing, so tapping a row cannot close the screen
				// while the user is editing.
				convertView.setOnClickListener(null);
			} else {
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// A tap returns the row index under KEY_POSITION with RESULT_OK and closes
						// the screen.
						Intent intent = new Intent();
						intent.putExtra(KEY_POSITION, position);
						setResult(RESULT_OK, intent);
						exit();
					}
				});
				convertView.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						longClickPosition = position;
						return false;
					}
				});
			}

			return convertView;
		}

	}

	/**
	 * Holds the looked-up child views of a row, stored as the row's tag, so recycled rows skip
	 * findViewById.
	 */
	private class Holder {
		View layout_item;
		TextView txt_city_name;
		TextView txt_update_time;
		TextView txt_temperature_current;
		ImageView icon_weather;
		TextView txt_weather;
		TextView txt_temperature_low;
		TextView txt_temperature_high;
		TextView txt_temperature_feel;
		ImageView img_wind_direction;
		TextView txt_wind_direction;
		TextView txt_wind_level;
		ImageView img_city_icon;
		ImageView img_home_icon;
		View layout_aqi;
		TextView txt_aqi_text;
		ImageButton btn_delete;
		ImageButton btn_set_as_home;
		ImageButton btn_up;
		TextView txt_aqi_number;
		TextView txt_pm25;
		TextView txt_pm10;
		TextView txt_no2;
	}

	/**
	 * Handles the weather-by-location lookup. On success it stores the area id, fills in the city
	 * name and address only when they are empty, rewrites each locate city with the new id and
	 * name, and saves the list. Every outcome, including an exception, posts LOCATION_FINISHED, so
	 * the refresh always goes on to fetch weather.
	 */
	private class XLocationUpdateView extends ResultCallback<XWeatherLocationResult> {
		public XLocationUpdateView() {
		}

		@Override
		public void onException(IException result) {
			mHandler.sendEmptyMessage(LOCATION_FINISHED);
		}

		@Override
		public void onPostExecute(XWeatherLocationResult result) {
			try {
				// A flag other than "true" is sent to the catch block, which posts the same
				// message.
				if (result.getIsSuccess().equals("true")) {
					XAreaInfo bean = result.getWeatherEntity().getAreaInfo();
					String safeAreaID = null;
					if (!TextUtils.isEmpty(bean.getAreaID())) {
						AppSettings.setCurrentAreaId( bean.getAreaID());
						safeAreaID = bean.getAreaID();
					}
					if (TextUtils.isEmpty(AppSettings.getCurrentCityName()) && !TextUtils.isEmpty(bean.getCityCN())) {
						AppSettings.setCurrentCityName(bean.getCityCN());
					}
					if (TextUtils.isEmpty(AppSettings.getCurrentAddress()) && !TextUtils.isEmpty(bean.getAreaCN())) {
						AppSettings.setCurrentAddress(bean.getAreaCN());
					}
					if (safeAreaID != null) {
						// 定位AreaID放到收藏中去
						for (CityArea city : cityList) {
							if (city.isLocateCity()) {
								city.setAreaid(safeAreaID);
								city.setCityname(AppSettings.getCurrentCityName());
								city.setLocateCity(true);
							}
						}
						CityAreaCache.getInstance().saveCityAreas(cityList);
					}
				} else {
					throw new Exception();
				}
				// 数据更新完毕
				mHandler.sendEmptyMessage(LOCATION_FINISHED);
			} catch (Exception ex) {
				LogUtil.debug("定位数据获取失败");
				// 数据更新完毕
				mHandler.sendEmptyMessage(LOCATION_FINISHED);
			}
		}
	}

	/**
	 * Callback for each per-city weather request. Success and failure both add one to taskCount,
	 * and the reply that brings it up to refreshIDList.size() posts DATA_FINISHED. Example: with
	 * three ids, the third reply of any kind ends the refresh.
	 */
	private class XWeatherUpdateView extends ResultCallback<XWeatherAreaIdResult> {

		public XWeatherUpdateView() {
		}

		@Override
		public void onException(IException result) {
			result.printStackTrace();
			// A failed request also shows an error toast before it is counted.
			showErrorToast(result);
			taskCount += 1;
			LogUtil.info("[XWeatherUpdateView onException]taskCount:" + taskCount);
			LogUtil.info("[XWeatherUpdateView onException]refreshIDList.size:" + refreshIDList.size());
			if (taskCount >= refreshIDList.size()) {
				LogUtil.debug("所有数据获取完毕");
				mHandler.sendMessage(mHandler.obtainMessage(DATA_FINISHED));
			}
		}

		@Override
		public void onPostExecute(XWeatherAreaIdResult result) {
			CityArea cityArea = new CityArea();
			try {
				if (result != null && result.getIsSuccess().equals("true")) {
					XWeatherEntity temp = result.getWeatherEntity();
					cityArea.setAreaid(temp.getAreaInfo().getAreaID());
				}
			} catch (Exception ex) {
				LogUtil.debug("服务器数据出错");
			}
			taskCount += 1;
			LogUtil.info("[XWeatherUpdateView onPostExecute]taskCount:" + taskCount);
			LogUtil.info("[XWeatherUpdateView onPostExecute]refreshIDList.size:" + refreshIDList.size());
			// taskCount is reset to 0 before each batch, and refreshIDList holds one id
			// per request. Every reply counts, as in onException; the callback that brings
			// the count up to the list size ends the refresh.
			if (taskCount >= refreshIDList.size()) {
				LogUtil.info("所有数据获取完毕");
				mHandler.sendMessage(mHandler.obtainMessage(DATA_FINISHED));
			}
		}
	}

	/**
	 * Timeout for one refresh. It runs on the Timer's thread and only posts DATA_TIMEOUT with its
	 * name, so mHandler updates the UI on its own thread.
	 */
	public class MyTimerTask extends TimerTask {
		/**
		 * The "refresh" default is always replaced in the constructor by the name from
		 * setDataTaskName.
		 */
		private String taskName = "refresh";

		public MyTimerTask() {
			// Taking the name here also makes this task the current one in DataRunningTask, so any
			// earlier pending timeout is then ignored.
			taskName = setDataTaskName();
		}

		public void run() {
			// 超时后通知界面，任务名与当前任务不一致时忽略
			Message msg = mHandler.obtainMessage(DATA_TIMEOUT);
			Bundle myb = new Bundle();
			myb.putString("TaskName", taskName);
			msg.setData(myb);
			mHandler.sendMessage(msg);
		}
	}
}
