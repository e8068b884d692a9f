/*
 * Shows the weather detail page for one followed area, either the device's located area or a fixed
 * area id. On view creation it fills the date and lunar header, then loads weather by stored
 * coordinates or by area id: from a cache first, and from the network when the cache has expired
 * or the load is forced. Every result goes through XUpdateWeatherView. It copies each non-null
 * section into fields, records today's footmark for the first saved city, redraws the header,
 * forecast, life-index and sun views, and notifies the host's OnAnimListener. Pull-to-refresh,
 * load completion and timer timeouts all arrive as messages on mHandler. Messages built by
 * editMessage carry the area name and id and are acted on only while both still match this
 * fragment.
 */
package cn.belletor.cig.uair.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.app.AppSettings;
import cn.belletor.cig.uair.app.CityAreaCache;
import cn.belletor.cig.uair.controller.FootmarkCalendarDao;
import cn.belletor.cig.uair.controller.WeatherAreaIdApi;
import cn.belletor.cig.uair.controller.WeatherLocationApi;
import cn.belletor.cig.uair.activity.AirQualityActivity;
import cn.belletor.cig.uair.activity.EarlyWarnDialogActivity;
import cn.belletor.cig.uair.entity.AQIEntity;
import cn.belletor.cig.uair.entity.CityArea;
import cn.belletor.cig.uair.entity.FootmarkCalendarEntity;
import cn.belletor.cig.uair.entity.WeatherPhenomena;
import cn.belletor.cig.uair.entity.WindDirection;
import cn.belletor.cig.uair.entity.WindLevel;
import cn.belletor.cig.uair.entity.XAirQuality;
import cn.belletor.cig.uair.entity.XAlarmInfo;
import cn.belletor.cig.uair.entity.XAreaInfo;
import cn.belletor.cig.uair.entity.XBodySense;
import cn.belletor.cig.uair.entity.XLifeIndex;
import cn.belletor.cig.uair.entity.XMeteorology;
import cn.belletor.cig.uair.entity.XVehicleRestriction;
import cn.belletor.cig.uair.entity.XWeatherAreaIdResult;
import cn.belletor.cig.uair.entity.XWeatherEntity;
import cn.belletor.cig.uair.entity.XWeatherForecast12h;
import cn.belletor.cig.uair.entity.XWeatherForecast5d;
import cn.belletor.cig.uair.entity.XWeatherForecastDay;
import cn.belletor.cig.uair.entity.XWeatherLocationResult;
import cn.belletor.cig.uair.tts.TTSController;
import cn.belletor.cig.uair.tts.TTSPlayListener;
import cn.belletor.cig.uair.tts.TTSRealTimePlayer;
import cn.belletor.cig.uair.util.AqiUtils;
import cn.belletor.cig.uair.util.AnimationController;
import cn.belletor.cig.uair.util.LocationHelper;
import cn.belletor.cig.uair.util.LunarCalendar;
import cn.belletor.cig.uair.util.WeatherDictUtil;
import cn.belletor.cig.uair.view.Forecast5dWeatherLayout;
import cn.belletor.cig.uair.view.HourWeatherView;
import cn.belletor.cig.uair.view.LifeIndexViewGroup;
import cn.belletor.cig.uair.view.MyUpdateProgressBar;
import cn.belletor.cig.uair.view.SunViewGroup;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.umeng.analytics.MobclickAgent;
import com.wangjie.refreshableview.NestScrollView;
import com.wangjie.refreshableview.RefreshableView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import net.iaf.framework.app.BaseFragment;
import net.iaf.framework.request.AsyncRequest;
import net.iaf.framework.exception.IException;
import net.iaf.framework.util.LogUtil;

@SuppressLint({ "SimpleDateFormat", "InflateParams" })
public class AttentionDetailFragment extends BaseFragment implements
		View.OnClickListener {
	private String mAreaId;
	// True means weather is fetched by the latitude and longitude stored in AppSettings rather
	// than by mAreaId, and a pull refresh first runs a fresh location fix.
	private boolean mIsLocation = true;
	private String mLatitude;
	private String mLongitude;
	private static String mPageName = "Home/Details";

	private ImageView mEarlyWarningIcon;
	private LinearLayout mFishAnimView;
	private TextView mUpdateTimeText;
	private TextView mCurrentHourTempText;
	private ImageView mTodayWeatherImage;
	private TextView mDayNightTempText;
	private TextView mHumidityText;
	private TextView mSendibleText;
	// Placeholder until setupLocalView loads the last saved time or a successful fetch stores the
	// HH:mm of that moment. It is also passed to the weather phenomenon lookup, so it feeds the
	// choice of current icon.
	private String mDataUpdateTime = "--:--";
	private String mCurrentHourTemp = "--";
	private String mCurrentHourWeatherPhenId;
	private String mCurrentHourWeatherPhen;
	private String mDayTemp = "--";
	private String mNightTemp = "--";
	private String mHumidity = "--";
	private String mSendible = "--";
	// -1 means no AQI has been parsed yet; setupWeatherView shows "--" for any negative value.
	private int mAQI = -1;
	// Read only in setupWeatherView's negative-AQI branch, where a negative value keeps the right
	// arrow invisible.
	private int mAQI_SW = -1;
	private ImageView mAQIDecImage;
	private LinearLayout mAQILayout;
	private TextView mAQIText;
	private ImageView mRightArrowImage;
	private TextView mCurrentDateText;
	private TextView mLunarText;
	private TextView mEarlyWarningTimeText;
	private TextView mEarlyWarningContentText;

	private String mCurrentDate = "";
	private String mLunarDate = "";
	private String mXAlarmTime = "";
	private String mXAlarmContent = "";
	// Drawable resource id of the first alarm's icon; 0 means no alarm, and setupWeatherView then
	// leaves the warning views as they are.
	private int mXAlarmId = 0;
	private int mAQIDecImageId;
	private int mCurrentWeatherImageId;

	private Forecast5dWeatherLayout mForecast5dLayout;
	private HorizontalScrollView mHourWeatherLayout;
	private TextView mNoHourDataText;
	private HourWeatherView mHourWeatherView;
	private LifeIndexViewGroup lifeIndexGroup;
	private SunViewGroup sunviewgroup;

	private RefreshableView refreshableView;
	private NestScrollView mScrollview;

	private XAirQuality mXAirQuality;
	private XMeteorology mXMeteorology;
	private XWeatherForecast5d mXWeatherForecast5d;
	private XWeatherForecast12h mXWeatherForecast12h;
	private XBodySense mXBodySense;
	private XVehicleRestriction mXVehicleRestriction;
	private XLifeIndex mXLifeIndex;
	private XAlarmInfo mXAlarmInfo;
	private XWeatherForecastDay mXDayWeatherForecast;
	private XWeatherEntity mXWeatherEntity;
	private FootmarkCalendarDao mCalendarController = new FootmarkCalendarDao();
	private WeatherAreaIdApi mWeatherByAreaIdController = new WeatherAreaIdApi();
	private WeatherLocationApi mWeatherByLocationController = new WeatherLocationApi();
	private Activity mContext;
	private View mFragmentView;
	private AnimationController mAnimationUtils;
	private MyUpdateProgressBar mLoadingProgress;
	// Set when a pull refresh starts and cleared on load finished or data timeout; while set,
	// refresh header state 36 posts no second refresh.
	private boolean isRefresh = false;// 是否在刷新
	// In seconds: the data timeout is 5 * 1000 = 5000 ms and the TTS timeout is 5 * 2 * 1000 =
	// 10000 ms.
	private int refreshTimeOut = 5;// 刷新超时时间 单位:秒
	// Created in onCreate and cancelled and nulled in onDestroy; a cancelled java.util.Timer
	// rejects further schedule calls, so nothing may schedule on it after onDestroy.
	private Timer mTimer = null;

	private boolean mCanStop = true;

	// Token of the most recently scheduled TTS timeout, a millisecond timestamp string; a timeout
	// acts only if its own token still equals this one.
	private String TTSRunningTask = "";
	// Token of the most recently scheduled data-refresh timeout, set by setDataTaskName.
	private String DataRunningTask = "";

	private TTSController ttsHandler;
	private TTSRealTimePlayer ttsPlayer;
	@SuppressWarnings("unused")
	private TTSPlayListener ttsLis;
	private AnimationController.AnimationListener mOnAnimationSettingListener;
	private String mAreaName;
	private AttentionFragment.OnAnimListener mOnAnimListener;

	public AnimationDrawable mAduioFrameAnim;
	private ImageView mAudioDecImage;
	private NestScrollView.OnScrollListener mScrollListener;
	private android.view.View.OnTouchListener mTouchListener;

	// Merges one response into the fields section by section: a null section keeps the previous
	// value, so a partial response still shows older data for the missing parts. It then derives
	// the display strings and ids, pushes them into the views, and calls back the host for weather
	// animation, fish animation and share text.
	private void XUpdateWeatherView(XWeatherEntity weatherEntity) {
		// Ends the pull-to-refresh header first, even when weatherEntity is null.
		refreshableView.onCompleteRefresh();
		if (weatherEntity != null) {
			if (weatherEntity.getAirQuality() != null)
				mXAirQuality = weatherEntity.getAirQuality();
			if (weatherEntity.getMeteorology() != null)
				mXMeteorology = weatherEntity.getMeteorology();
			if (weatherEntity.getWeather5dForecast() != null)
				mXWeatherForecast5d = weatherEntity.getWeather5dForecast();
			if (weatherEntity.getWeather12hForecast() != null)
				mXWeatherForecast12h = weatherEntity.getWeather12hForecast();
			if (weatherEntity.getBodySense() != null)
				mXBodySense = weatherEntity.getBodySense();
			if (weatherEntity.getVehicleRestriction() != null)
				mXVehicleRestriction = weatherEntity.getVehicleRestriction();
			if (weatherEntity.getLifeIndex() != null)
				mXLifeIndex = weatherEntity.getLifeIndex();

			// Only the first alarm of the array is kept; an empty array leaves the previous alarm
			// in place.
			try {
				if (weatherEntity.getAlarmInfo() != null
						&& weatherEntity.getAlarmInfo().length != 0)
					this.mXAlarmInfo = weatherEntity.getAlarmInfo()[0];
			} catch (Exception e) {
			}

			// Runs before the display fields are derived and works on the raw response, not on the
			// merged fields.
			saveToCalendar(weatherEntity);
			// 刷新view---------------------------------------
			if (mXMeteorology != null) {
				mCurrentHourTemp = mXMeteorology.getTemperature();
				mCurrentHourWeatherPhenId = mXMeteorology.getWeatherPhenomenaNo();
			}
			if (mXMeteorology != null
					&& !TextUtils.isEmpty(mXMeteorology.getHumidity())) {
				mHumidity = mXMeteorology.getHumidity();
			}

			// The lookup takes the update time string as well as the phenomenon number; if it
			// returns null, the previous icon and name stay.
			WeatherPhenomena phen = WeatherDictUtil.getWeatherPhenomena(
					mCurrentHourWeatherPhenId, mDataUpdateTime);
			if (phen != null) {
				mCurrentWeatherImageId = phen.getIcon_res();
				mCurrentHourWeatherPhen = phen.getName_ch();
			}

			if (mOnAnimListener != null) {
				mOnAnimListener.onWeatherAnimChange(mAreaId,
						mCurrentHourWeatherPhenId);
			}

			if (mXWeatherForecast5d != null
					&& mXWeatherForecast5d.getDayWeatherArray() != null
					&& mXWeatherForecast5d.getDayWeatherArray().length != 0) {
				// Element 0 of the day array is treated as today; its day and night temperatures
				// fill the "night/day" range shown in the header.
				mXDayWeatherForecast = mXWeatherForecast5d.getDayWeatherArray()[0];
				mDayTemp = mXDayWeatherForecast.getTemperatureDay();
				mNightTemp = mXDayWeatherForecast.getTemperatureNight();
			}
			// bodyFeel显示
			if (mXBodySense != null && mXBodySense.getBodySense() != null) {
				mSendible = mXBodySense.getBodySense();
			}
			// AQI显示
			if (mXAirQuality != null) {
				mAQI = Integer.parseInt(mXAirQuality.getAqi());
			}
			// Computed even when mAQI is still -1, so the AQI image always receives some drawable
			// id from AqiUtils.
			mAQIDecImageId = AqiUtils.getAqiGradeDrawable(mAQI);
			if (mOnAnimListener != null) {
				mOnAnimListener.onFishAnimChange(this.mAreaId, mAQI);
			}

			if (mXAlarmInfo != null) {
				try {
					mXAlarmTime = mXAlarmInfo.getFormatPublishTime();
					mXAlarmContent = mXAlarmInfo.getTypeNameDec();
					mXAlarmId = mXAlarmInfo.getRes_id();
				} catch (Exception e) {
				}
			}
			setupWeatherView();
			mForecast5dLayout.setData(mXWeatherForecast5d);
			mHourWeatherView.setData(mXWeatherForecast12h);
			lifeIndexGroup.setVehicleLimit(mXVehicleRestriction);
			lifeIndexGroup.setLifeIndex(mXLifeIndex);

			// If no 5-day forecast has ever arrived, mXDayWeatherForecast is null, the getter
			// throws, and the catch clears the sun times instead of showing them.
			try {
				String sunrise = mXDayWeatherForecast.getSunRise();
				String sunset = mXDayWeatherForecast.getSunSet();
				sunviewgroup.setVisibility(View.VISIBLE);
				sunviewgroup.setSunTime(sunrise, sunset);
			} catch (Exception e) {
				sunviewgroup.clearSunTime();
			}

			// 分享设置
			mOnAnimListener.onGetShareWeather(mAreaId, getShareXMsg(0) + getShareXMsg(1));
		}
	}

	// Looks up views inside the inflated fragment layout, so it works only after onCreateView has
	// assigned mFragmentView.
	private View findViewById(int id) {
		return mFragmentView.findViewById(id);
	}

	// Builds share text from the current fields. Type 0 gives the current state plus the next six
	// hours; any other value also adds tomorrow from element 1 of the 5-day array. Returns an
	// empty string until today's forecast exists. When tonight's wind level name equals today's,
	// the wind is written once as today's direction and level; otherwise it is written as today's
	// direction and level, then 转, then tonight's direction and level.
	private String getShareXMsg(int type) {
		if (mXDayWeatherForecast == null)
			return "";
		String xMessage = "";

		// 今天
		String todayWindLevel = WindLevel
				.getWindLevelNameByLevel(mXDayWeatherForecast
						.getWindForceDayNo());
		WindDirection todayWindDirection = WeatherDictUtil
				.getWindDirection(mXDayWeatherForecast.getWindDirectionDayNo());
		String todayWindDirectionStr = "";
		if (todayWindDirection != null) {
			todayWindDirectionStr = todayWindDirection.getName_ch();
		}
		// 今夜
		String toNightWindLevel = WindLevel
				.getWindLevelNameByLevel(mXDayWeatherForecast
						.getWindForceNightNo());
		WindDirection toNightWindDirection = WeatherDictUtil
				.getWindDirection(mXDayWeatherForecast.getWindDirectionNightNo());
		String toNightWindDirectionStr = "";
		if (toNightWindDirection != null) {
			toNightWindDirectionStr = toNightWindDirection.getName_ch();
		}
		// 明天
		String tomowPhenStr = "";
		String tomowHighTemp = "";
		String tomowLowTemp = "";
		String tomowWindDirectionStr = "";
		String tomowWindLevel = "";
		// Tomorrow needs at least two days in the array; with one day, all of tomorrow's parts
		// stay empty strings in the message.
		if (mXWeatherForecast5d != null
				&& mXWeatherForecast5d.getDayWeatherArray() != null
				&& mXWeatherForecast5d.getDayWeatherArray().length > 1) {
			XWeatherForecastDay forecastDay = mXWeatherForecast5d.getDayWeatherArray()[1];
			WeatherPhenomena tomowPhen = WeatherDictUtil.getWeatherPhenomena(
					forecastDay.getWeatherPhenomenaDayNo(), true);
			if (tomowPhen != null) {
				tomowPhenStr = tomowPhen.getName_ch();
			}
			tomowHighTemp = forecastDay.getTemperatureDay();
			tomowLowTemp = forecastDay.getTemperatureNight();
			WindDirection tomowWindDirection = WeatherDictUtil
					.getWindDirection(forecastDay.getWindDirectionDayNo());
			// Tomorrow's wind level is filled only when a wind direction is found, so an unknown
			// direction drops both.
			if (tomowWindDirection != null) {
				tomowWindDirectionStr = tomowWindDirection.getName_ch();
				tomowWindLevel = WindLevel
						.getWindLevelNameByLevel(forecastDay
								.getWindForceDayNo());
			}
		}

		// In every branch the "next six hours" part repeats the current phenomenon and uses
		// today's night and day temperatures as the range.
		if (type == 0) {
			if (toNightWindLevel.equals(todayWindLevel)) {
				xMessage = mAreaName
						+ ","
						+ "当前"
						+ mCurrentHourWeatherPhen
						+ ","
						+ mCurrentHourTemp
						+ "°,"
						+ "空气指数"
						+ mAQI
						+ ","
						+ AqiUtils.getAqiLevelName(mAQI)
						+ "。"
						+ "未来六小时"
						+ ","
						+ mCurrentHourWeatherPhen
						+ ","
						+ mNightTemp
						+ "~"
						+ mDayTemp
						+ "°,"
						+ todayWindDirectionStr
						+ todayWindLevel + "。" + " #小鱼天气#";
			} else {
				xMessage = mAreaName
						+ ","
						+ "当前"
						+ mCurrentHourWeatherPhen
						+ ","
						+ mCurrentHourTemp
						+ "°,"
						+ "空气指数"
						+ mAQI
						+ ","
						+ AqiUtils.getAqiLevelName(mAQI)
						+ "。"
						+ "未来六小时"
						+ ","
						+ mCurrentHourWeatherPhen
						+ ","
						+ mNightTemp
						+ "~"
						+ mDayTemp
						+ "°,"
						+ todayWindDirectionStr
						+ todayWindLevel
						+ "转"
						+ toNightWindDirectionStr
						+ toNightWindLevel
						+ "。" + " #小鱼天气#";
			}
		} else {
			if (toNightWindLevel.equals(todayWindLevel)) {
				xMessage = mAreaName
						+ mCurrentHourWeatherPhen
						+ mCurrentHourTemp
						+ "°"
						+ "空气指数"
						+ mAQI
						+ AqiUtils.getAqiLevelName(mAQI)
						+ ";"
						+ "【未来六小时】"
						+ ","
						+ mCurrentHourWeatherPhen
						+ mNightTemp
						+ "~"
						+ mDayTemp
						+ "° "
						+ todayWindDirectionStr
						+ todayWindLevel
						+ ";"
						+ "【明天】"
						+ tomowPhenStr
						+ tomowLowTemp
						+ "~"
						+ tomowHighTemp
						+ "°"
						+ tomowWindDirectionStr
						+ tomowWindLevel + "。";
			} else {
				xMessage = mAreaName
						+ mCurrentHourWeatherPhen
						+ mCurrentHourTemp
						+ "°"
						+ "空气指数"
						+ mAQI
						+ AqiUtils.getAqiLevelName(mAQI)
						+ ";"
						+ "【未来六小时】"
						+ ","
						+ mCurrentHourWeatherPhen
						+ mNightTemp
						+ "~"
						+ mDayTemp
						+ "°,"
						+ todayWindDirectionStr
						+ todayWindLevel
						+ "转"
						+ toNightWindDirectionStr
						+ toNightWindLevel
						+ ";"
						+ "【明天】"
						+ tomowPhenStr
						+ tomowLowTemp
						+ "~"
						+ tomowHighTemp
						+ "°"
						+ tomowWindDirectionStr
						+ tomowWindLevel
						+ "。";
			}

		}

		return xMessage;
	}

	// Loads weather for the current area. The cached result is shown at once and the network is
	// used only when needed. force comes from onCreateView, onResume and refreshInBackground, all
	// of which pass true. Each path ends in a DATA_LOAD_FINISHED message, sent here or by the
	// request callback, which clears the refresh state in mHandler.
	private void getWeatherData(boolean force) {
		// 首先检查AreaId
		if (TextUtils.isEmpty(mAreaId)) {
			// With no area id there is nothing to load, so the refresh state is ended immediately.
			mHandler.sendMessage(editMessage(DATA_LOAD_FINISHED));
		} else {
			if (mIsLocation) {
				mLatitude = AppSettings.getCurrentLat();
				mLongitude = AppSettings.getCurrentLng();
				XWeatherLocationResult data = mWeatherByLocationController
						.getCached();
				if (data != null) {
					mXWeatherEntity = data.getWeatherEntity();
					// 使用缓存-----------------------------------
					Log.d("WeatherCache", "用了天气缓存");
					XUpdateWeatherView(mXWeatherEntity);
				} else {
					// 如果没数据，地图动画使用空Id----------------
					mOnAnimListener.onWeatherAnimChange(mAreaId, null);
				}

				if (mWeatherByLocationController.isCacheExpired() || force) {
					Log.d("WeatherCache", "天气缓存过期或者强制刷新");
					// 刷新--------------------------------------------
					mWeatherByLocationController.cancelRequests();
					mWeatherByLocationController
							.fetchWeatherLocation(new XUpdateViewLocation(),
									mLatitude, mLongitude);
				} else {
					mHandler.sendMessage(editMessage(DATA_LOAD_FINISHED));
				}
			} else {
				// 非地理位置--------------------------------------
				XWeatherAreaIdResult areaidResult = mWeatherByAreaIdController
						.fetchWeatherAreaIdWithCache(new XUpdateViewAreaId(),
								mAreaId, force);
				if (areaidResult != null) {
					try {
						mXWeatherEntity = areaidResult.getWeatherEntity();
						XUpdateWeatherView(mXWeatherEntity);
					} catch (Exception e) {
						Log.d("ADF_AREAID", "本地缓存出错");
					}
				} else {
					// 如果没数据，地图动画使用空Id----------------
					mOnAnimListener.onWeatherAnimChange(mAreaId, null);
				}
				// When forced, the finish message is left to XUpdateViewAreaId, which sends it on
				// an exception or after any non-null result.
				if (!force) {
					mHandler.sendMessage(editMessage(DATA_LOAD_FINISHED));
				}
			}
		}
	}

	// Binds all views from the inflated layout and wires their listeners. The touch and scroll
	// listeners are read here once, so setOnScolling and setOnScrollListener must be called before
	// onCreateView. The listener added to the shared AnimationController is removed again in
	// onDestroyView and onDestroy.
	private void initView() {
		mLoadingProgress = (MyUpdateProgressBar) findViewById(R.id.progress_loading);
		mLoadingProgress.hideProgress();
		refreshableView = (RefreshableView) findViewById(R.id.main_refresh_view);
		mScrollview = (NestScrollView) findViewById(R.id.main_scroll_view);
		initRefreshView();

		getScrollView().setOnTouchListener(mTouchListener);
		mScrollview.setOnScrollListener(mScrollListener);

		mFishAnimView = (LinearLayout) findViewById(R.id.view_fish_anim);
		mFishAnimView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onFishClick();
			}
		});
		// The fish view starts clickable only when animation is enabled in AppSettings; afterwards
		// the AnimationController listener toggles it as animation starts and stops.
		mFishAnimView.setFocusableInTouchMode(AppSettings.isOpenAnim());
		mFishAnimView.setFocusable(AppSettings.isOpenAnim());
		mFishAnimView.setClickable(AppSettings.isOpenAnim());

		mUpdateTimeText = (TextView) findViewById(R.id.text_updateTime);
		mCurrentHourTempText = (TextView) findViewById(R.id.text_temperature);
		mTodayWeatherImage = (ImageView) findViewById(R.id.image_today_weather);
		mDayNightTempText = (TextView) findViewById(R.id.text_dayNightTemp);
		mHumidityText = (TextView) findViewById(R.id.text_humidity);
		mSendibleText = (TextView) findViewById(R.id.text_sendible);
		mAQIDecImage = (ImageView) findViewById(R.id.image_AQIDec);

		mAQILayout = (LinearLayout) findViewById(R.id.layout_AQI);
		mAQILayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onAQIClick();
			}
		});

		mAQIText = (TextView) findViewById(R.id.text_AQI);
		mRightArrowImage = (ImageView) findViewById(R.id.image_right_arrow);

		mCurrentDateText = (TextView) findViewById(R.id.text_date);
		mLunarText = (TextView) findViewById(R.id.text_lunarDate);
		mEarlyWarningTimeText = (TextView) findViewById(R.id.text_earlyWarning_time);
		mEarlyWarningContentText = (TextView) findViewById(R.id.text_earlyWarning);
		mEarlyWarningIcon = (ImageView) findViewById(R.id.icon_earlyWarning);
		mEarlyWarningIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onEarlyWarningClick();
			}
		});
		mEarlyWarningContentText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onEarlyWarningClick();
			}
		});

		mForecast5dLayout = (Forecast5dWeatherLayout) findViewById(R.id.layout_forecast5d);
		// 无数据项
		mHourWeatherLayout = (HorizontalScrollView) findViewById(R.id.layout_hourWeather);
		// The hourly strip starts hidden behind the "no data" text until setupWeatherView sees a
		// 12-hour forecast.
		mHourWeatherLayout.setVisibility(View.GONE);
		mNoHourDataText = (TextView) findViewById(R.id.text_noHourData);
		mNoHourDataText.setVisibility(View.VISIBLE);

		mHourWeatherView = (HourWeatherView) mFragmentView
				.findViewById(R.id.view_hourWeather);
		mAnimationUtils = AnimationController.getInstance();
		mOnAnimationSettingListener = new AnimationController.AnimationListener() {
			@Override
			public void onStartAnimation() {
				mFishAnimView.setClickable(true);
				mFishAnimView.setFocusableInTouchMode(true);
				mFishAnimView.setFocusable(true);
			}

			@Override
			public void onStopAnimation() {
				mFishAnimView.setClickable(false);
				mFishAnimView.setFocusableInTouchMode(false);
				mFishAnimView.setFocusable(false);
			}
		};
		mAnimationUtils.addListener(mOnAnimationSettingListener);

		lifeIndexGroup = (LifeIndexViewGroup) findViewById(R.id.layout_lifeindexgroup);
		sunviewgroup = (SunViewGroup) findViewById(R.id.layout_sunviewgroup);
		// Hidden until XUpdateWeatherView has sunrise and sunset times to show.
		sunviewgroup.setVisibility(View.GONE);
	}

	// Stores the area in the arguments bundle so it can be restored after recreation, and also
	// sets the fields directly so they are usable before onCreate runs.
	public static AttentionDetailFragment newInstance(String mAreaId,
			String mAreaName, boolean mIsLocation) {
		AttentionDetailFragment fragment = new AttentionDetailFragment();
		Bundle args = new Bundle();
		args.putString("areaId", mAreaId);
		args.putBoolean("isLocation", mIsLocation);
		args.putString("areaName", mAreaName);
		fragment.setArguments(args);
		fragment.setArea(mAreaId, mAreaName, mIsLocation);
		return fragment;
	}

	// Handles a pull refresh. In location mode, with location allowed, it runs a one-shot location
	// fix and reloads by the new coordinates. Otherwise it force-reloads the current area at once,
	// and in location mode it first tells the user that location is switched off.
	private void refreshInBackground() {
		if (mIsLocation && AppSettings.isLocation()) {
			LocationHelper.getInstance().setNeedAddress(true);
			LocationHelper.getInstance().addListener(new BDLocationListener() {

				@Override
				public void onReceiveLocation(BDLocation location) {
					// The listener removes itself on the first callback, so every refresh
					// registers and consumes exactly one listener.
					LocationHelper.getInstance().removeListener(this);
					int loctype = location.getLocType();
					LogUtil.info("loctype:" + loctype);
					// Only GPS, network and type 68 fixes are accepted; any other type ends the
					// refresh without loading.
					if (BDLocation.TypeGpsLocation != loctype
							&& BDLocation.TypeNetWorkLocation != loctype
							&& 68 != loctype) {
						LogUtil.error("定位失败! loactionResult:"
								+ loctype);
						mHandler.sendMessage(mHandler
								.obtainMessage(DATA_LOAD_FINISHED));
					} else {
						AppSettings.setCurrentLng(String.valueOf(location
								.getLongitude()));
						AppSettings.setCurrentLat(String.valueOf(location
								.getLatitude()));
						// City parm
						String city = "";
						if (!TextUtils.isEmpty(location.getDistrict())) {
							city = city + location.getDistrict();
							if (!TextUtils.isEmpty(location.getStreet()))
								city = location.getStreet();
						}
						String cityName = location.getCity();
						if (!TextUtils.isEmpty(cityName)) {
							// A trailing "市" is cut off; a five-character city name ending in it
							// is stored as its first four characters.
							if (cityName.endsWith("市")) {
								cityName = cityName.substring(0,
										cityName.length() - 1);
							}
							AppSettings.setCurrentCityName(cityName);
						}
						if (!TextUtils.isEmpty(city)) {
							AppSettings.setCurrentAddress(city);
						} else if (!TextUtils.isEmpty(cityName)) {
							AppSettings.setCurrentAddress(cityName);
						}
						LogUtil.info("lng:" + location.getLongitude());
						LogUtil.info("lat:" + location.getLatitude());
						LogUtil.info("city:" + location.getCity());
						LogUtil.info("street:"
								+ location.getStreet());
						LogUtil.info("district:"
								+ location.getDistrict());
						LogUtil.info("addr:" + location.getAddrStr());
						// 调用数据刷新
						getWeatherData(true);
					}
				}
			});
			// 启动定位
			LocationHelper.getInstance().start();
		} else {
			// 如果非定位，或者不允许使用定位---------------------begin
			if (mIsLocation && !AppSettings.isLocation()) {
				showMsgToast("您已关闭定位功能，仅显示最后一次保留的地点。如需更新，请修改您的设置!");
			}
			getWeatherData(true);
			// 如果非定位，或者不允许使用定位---------------------end
		}
	}

	// Writes today's footmark calendar entry, but only when this fragment shows the first area in
	// the city cache. Placeholders "99", "--" and "0" mark missing values, and a stored field is
	// overwritten only when the new value differs from its placeholder. If the response lacks
	// meteorology, for example, weatherPhen stays "99" and the saved phenomenon keeps its earlier
	// value.
	private void saveToCalendar(XWeatherEntity weatherEntity) {
		// 保存与更新日历----------------------------------
		CityArea firstCity = CityAreaCache.getInstance().getCityAreas().get(0);
		// 检查是否是第一个城市的天气,并且存日历表缓存
		if (firstCity.getAreaid().equals(mAreaId)) {
			FootmarkCalendarEntity calEntity = mCalendarController
					.getTodayFootmark();
			if (calEntity == null) {
				calEntity = new FootmarkCalendarEntity();
			}
			String weatherPhen = "99";
			String tempHigh = "--";
			String tempLow = "--";
			String aqi = "--";
			String pm25 = "--";
			String windDirection = "0";
			String windLevel = "0";
			if (weatherEntity != null) {
				if (weatherEntity.getWeather5dForecast() != null
						&& weatherEntity.getWeather5dForecast().getDayWeatherArray() != null
						&& weatherEntity.getWeather5dForecast().getDayWeatherArray().length != 0) {
					tempHigh = weatherEntity.getWeather5dForecast()
							.getDayWeatherArray()[0].getTemperatureDay();
					tempLow = weatherEntity.getWeather5dForecast()
							.getDayWeatherArray()[0].getTemperatureNight();
				}
				if (weatherEntity.getMeteorology() != null) {
					weatherPhen = weatherEntity.getMeteorology()
							.getWeatherPhenomenaNo();
					windDirection = weatherEntity.getMeteorology()
							.getWindDirectionNo();
					windLevel = weatherEntity.getMeteorology()
							.getWindLevel();
				}
				if (weatherEntity.getAirQuality() != null) {
					aqi = weatherEntity.getAirQuality().getAqi();
					pm25 = weatherEntity.getAirQuality().getPm25();
				}
			}
			// 更新条目
			if (!"99".equals(weatherPhen)) {
				calEntity.weatherHenomenaId = weatherPhen;
			}
			if (!"--".equals(tempLow))
				calEntity.temperatureLow = tempLow;
			if (!"--".equals(tempHigh))
				calEntity.temperatureHigh = tempHigh;
			if (!"0".equals(windDirection)) {
				calEntity.windDirection = windDirection;
			}
			if (!"0".equals(windLevel)) {
				calEntity.windLevel = windLevel;
			}
			if (!"--".equals(aqi))
				calEntity.aqi = aqi;
			if (!"--".equals(pm25))
				calEntity.pm25 = pm25;

			mCalendarController.saveFootmark(calEntity);

		}
	}

	/**
	 * 为超时控制做准备
	 */
	private String setDataTaskName() {
		// The current time in milliseconds becomes the token of the new refresh; MyTimerTask
		// carries it back so a timeout can be matched to the refresh that scheduled it.
		DataRunningTask = "" + System.currentTimeMillis();
		return DataRunningTask;
	}

	// Same token scheme as setDataTaskName, for the TTS timeout.
	private String setTTSTaskName() {
		TTSRunningTask = "" + System.currentTimeMillis();
		return TTSRunningTask;
	}

	// Fills the parts that need no network: today as MM/dd (5 March gives "03/05"), the lunar date
	// from LunarCalendar, and the last update time saved in AppSettings.
	private void setupLocalView() {
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd");
		mCurrentDate = dateFormat.format(date);
		Calendar currentTime = Calendar.getInstance();
		mLunarDate = new LunarCalendar(currentTime.getTimeInMillis())
				.getChineseDate();
		mCurrentDateText.setText(mCurrentDate);
		mLunarText.setText(mLunarDate);

		mDataUpdateTime = AppSettings.getLastUpdateTime();
		mUpdateTimeText.setText("更新自" + mDataUpdateTime);
	}

	// Copies the current display fields into the views; it is safe to call with placeholders,
	// which show as "--".
	private void setupWeatherView() {
		mUpdateTimeText.setText("更新自" + mDataUpdateTime);
		mCurrentHourTempText.setText(mCurrentHourTemp);
		mTodayWeatherImage.setImageResource(mCurrentWeatherImageId);
		sunviewgroup.setWeatherIcon(mCurrentWeatherImageId);
		mHumidityText.setText("湿度 " + mHumidity + "%");
		mDayNightTempText.setText(mNightTemp + "°C" + "/" + mDayTemp + "°C");
		mSendibleText.setText("体感 " + mSendible + "°C");
		if (mAQI >= 0) {
			Log.i("SelectCity", "City" + mAreaName + "swv AQI:" + mAQI);
			mAQIText.setText(AqiUtils.formatAqi(mAQI));
			mAQIText.setTextColor(AqiUtils.getAqiColor(mAQI));
			mAQIDecImage.setImageResource(mAQIDecImageId);
			// Always VISIBLE here, since this branch already requires mAQI >= 0.
			mRightArrowImage.setVisibility(mAQI >= 0 ? View.VISIBLE
					: View.INVISIBLE);
		} else {
			mAQIText.setText("--");
			mAQIDecImage.setImageResource(mAQIDecImageId);
			mRightArrowImage.setVisibility(mAQI_SW >= 0 ? View.VISIBLE
					: View.INVISIBLE);
		}
		// Warning views are updated only when an alarm icon exists; otherwise they keep whatever
		// they showed before.
		if (mXAlarmId != 0) {
			mEarlyWarningTimeText.setText(mXAlarmTime);
			mEarlyWarningContentText.setText(mXAlarmContent);
			mEarlyWarningIcon.setImageResource(mXAlarmId);
		}
		// The hourly strip and its "no data" text are toggled together, so exactly one of them is
		// visible.
		mHourWeatherLayout
				.setVisibility(mXWeatherForecast12h == null ? View.GONE
						: View.VISIBLE);
		mNoHourDataText
				.setVisibility(mXWeatherForecast12h == null ? View.VISIBLE
						: View.GONE);
	}

	/**
	 * 
	 * @param TaskCode
	 *            目标Code
	 */
	public Message editMessage(int TaskCode) {
		// Tags the message with the current area name and id, so mHandler can drop messages from a
		// load whose area has since changed through setArea or XUpdateViewLocation.
		Message msg = mHandler.obtainMessage(TaskCode);
		Bundle b = new Bundle();
		b.putString("AreaName", mAreaName);
		b.putString("AreaId", mAreaId);
		msg.setData(b);
		return msg;
	}

	public ScrollView getScrollView() {
		return mScrollview;
	}

	// Supplies the header view and its text for each pull-to-refresh state code, then resets the
	// view to its completed state.
	public void initRefreshView() {
		refreshableView.setRefreshableHelper(new com.wangjie.refreshableview.RefreshableHelper() {

			@Override
			public View onInitRefreshHeaderView() {
				return LayoutInflater.from(mContext).inflate(R.layout.refresh_head, null);
			}

			@Override
			public void onRefreshStateChanged(View headerView, int newStatus) {
				TextView refreshText = (TextView) headerView
						.findViewById(R.id.refresh_head_tv);
				switch (newStatus) {
				case 33:
					refreshText.setText("正常状态");
					break;
				case 34:
					refreshText.setText("往下拉可以刷新");
					break;
				case 35:
					refreshText.setText("放手可以刷新");
					Message refreshMessage = mHandler
							.obtainMessage(REFRESH_SYNC_STATE);
					mHandler.sendMessage(refreshMessage);
					break;
				// Refreshing state: starts a load only if none is running, restarting the sun
				// animation and posting an area-tagged refresh message to mHandler.
				case 36:
					refreshText.setText("正在刷新");
					if (!isRefresh) {
						sunviewgroup.refresh();
						Message refreshingMessage = editMessage(REFRESH_SYNC_STATE);
						mHandler.sendMessage(refreshingMessage);
					}
					break;
				}
			}

			@Override
			public boolean onInitRefreshHeight(int arg0) {
				// Returning false leaves the header height handling to RefreshableView.
				return false;
			}
		});
		refreshableView.onCompleteRefresh();
	}

	// Opens the air quality page with an AQIEntity built from the current area, AQI and
	// coordinates. Each pollutant starts at -1 and is then replaced by the parsed value. A single
	// try covers all of them, so one bad value leaves it and all later ones at -1: if NO2 parses
	// but PM10 is "--", NO2 is set and PM10, PM2.5, CO, O3 and SO2 stay -1.
	public void onAQIClick() {
		Intent intent = new Intent(mContext, AirQualityActivity.class);
		AQIEntity entity = new AQIEntity();
		entity.setLocation(mIsLocation);
		entity.setAreaId(mAreaId);
		entity.setAddress(mAreaName == null ? "" : mAreaName);
		entity.setAvgValue(mAQI);
		entity.setLat(this.mLatitude);
		entity.setLon(this.mLongitude);
		entity.setTime(mDataUpdateTime);
		entity.setNO2(Integer.parseInt("-1"));
		entity.setPM10(Integer.parseInt("-1"));
		entity.setPM25(Integer.parseInt("-1"));
		entity.setCO(Integer.parseInt("-1"));
		entity.setO3(Integer.parseInt("-1"));
		entity.setSO2(Integer.parseInt("-1"));
		try {
			if (mXWeatherEntity != null
					&& mXWeatherEntity.getAirQuality() != null) {
				entity.setNO2(Integer.parseInt(mXWeatherEntity.getAirQuality()
						.getNo2()));
				entity.setPM10(Integer.parseInt(mXWeatherEntity.getAirQuality()
						.getPm10()));
				entity.setPM25(Integer.parseInt(mXWeatherEntity.getAirQuality()
						.getPm25()));
				entity.setCO(Integer.parseInt(mXWeatherEntity.getAirQuality()
						.getCo()));
				entity.setO3(Integer.parseInt(mXWeatherEntity.getAirQuality()
						.getO3()));
				entity.setSO2(Integer.parseInt(mXWeatherEntity
						.getAirQuality().getSo2()));
			}
		} catch (Exception e) {
			Log.e("AttentionDetailFragment", e.toString());
		}

		Bundle bundle = new Bundle();
		bundle.putSerializable(AirQualityActivity.KEY_AQI_ENTITY, entity);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	// Registered for no view in this class; it only logs the clicked view.
	@Override
	public void onClick(View v) {
		Log.i("ClickAQI", v.getId() + " " + v.toString());
	}

	// Restores the area from the arguments on first creation and from saved state afterwards. It
	// then syncs the reminder city for the notice service and the locate-city entry in the city
	// cache, and creates the timeout timer.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (null == savedInstanceState) {
			mAreaId = getArguments().getString("areaId");
			mIsLocation = getArguments().getBoolean("isLocation");
			mAreaName = getArguments().getString("areaName");
		} else {
			mAreaId = savedInstanceState.getString("areaId");
			mIsLocation = savedInstanceState.getBoolean("isLocation");
			mAreaName = savedInstanceState.getString("areaName");
		}
		// 首次启动时设置提醒城市并通知更新
		if(AppSettings.isFirstLauncherNoticeService()){
			if(mIsLocation){
				AppSettings.setRemindCity("定位");
			}else{
				AppSettings.setRemindCity(mAreaName);
			}
			AppSettings.setRemindCityId(mAreaId);
			AppSettings.setFirstLauncherNoticeService(false);
			Intent intent = new Intent("android.airnotice.action.UPDATE_DATA");
			intent.putExtra("type", 5);
			getActivity().sendBroadcast(intent);
		}
		// Whenever the reminder follows the located area, a location fragment keeps the reminder
		// id equal to its own area id.
		if(!AppSettings.isFirstLauncherNoticeService()){
			if(AppSettings.getRemindCity().equals("定位")){
				if(mIsLocation){
					AppSettings.setRemindCityId(mAreaId);
					Intent intent = new Intent("android.airnotice.action.UPDATE_DATA");
					intent.putExtra("type", 5);
					getActivity().sendBroadcast(intent);
				}
			}
		}
		
		// The first entry marked as locate city whose id differs from this area's id takes this
		// area's id, and the whole list is saved back.
		if (mIsLocation) {
			// 检查是否有定位的属性存在
			ArrayList<CityArea> arr = CityAreaCache.getInstance()
					.getCityAreas();
			if (arr != null && arr.get(0) != null) {
				for (CityArea area : arr) {
					if (area.isLocateCity() && !TextUtils.isEmpty(mAreaId)
							&& !mAreaId.equals(area.getAreaid())) {
						// 更新定位属性-----------------------
						area.setAreaid(mAreaId);
						break;
					}
				}
				CityAreaCache.getInstance().saveCityAreas(arr);
			}
		}

		mTimer = new Timer();
	}

	// Inflates the layout, then applies the area: saved state first, then the arguments, which win
	// when both exist. It binds the views, fills the local header and starts a forced load;
	// onResume forces another load, which cancels this one in location mode.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = (mFragmentView = inflater.inflate(
				R.layout.attention_detail_fragment, container, false));
		// 获得Context
		mContext = getActivity();
		if (savedInstanceState != null) {
			mAreaName = savedInstanceState.getString("areaName");
			mAreaId = savedInstanceState.getString("areaId");
			mIsLocation = savedInstanceState.getBoolean("isLocation");
		}
		// 设置参数
		Bundle arguments = getArguments();
		if (arguments != null) {
			mAreaName = arguments.getString("areaName");
			mAreaId = arguments.getString("areaId");
			mIsLocation = arguments.getBoolean("isLocation");
		}
		initView();
		// 设置本地天气基本信息
		setupLocalView();
		// 设置天气数据(更新method显示)
		getWeatherData(true);
		return v;
	}

	// Stops pending requests and the animation listener, and cancels the timer so no timeout fires
	// into a destroyed fragment.
	@Override
	public void onDestroy() {
		super.onDestroy();
		mWeatherByAreaIdController.cancelRequests();
		mWeatherByLocationController.cancelRequests();
		// 释放动画
		if (mAnimationUtils != null) {
			mAnimationUtils.removeListener(mOnAnimationSettingListener);
		}
		if (mTimer != null) {
			// 取消计时
			mTimer.cancel();
			mTimer = null;
		}
	}

	// Runs whenever the view is torn down, even if the fragment survives, so requests and the
	// animation listener do not outlive the views they update.
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mAnimationUtils != null) {
			mAnimationUtils.removeListener(mOnAnimationSettingListener);
		}
		mWeatherByAreaIdController.cancelRequests();
		mWeatherByLocationController.cancelRequests();
	}

	// Opens the warning dialog only once warning text has been shown, passing the first alarm of
	// the last response.
	public void onEarlyWarningClick() {
		// 点击预警时间信息触发
		if (mEarlyWarningContentText.getText().length() > 0) {
			Intent intent = new Intent(getActivity(),
					EarlyWarnDialogActivity.class);
			intent.putExtra("earlywarning", mXAlarmInfo);
			startActivity(intent);
		}
	}

	public void onFishClick() {
		if (this.mOnAnimListener != null) {
			mOnAnimListener.onFishClick(this.mAreaId);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}

	// Every resume forces a reload, so returning to the page always asks for fresh data.
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);

		getWeatherData(true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("areaId", mAreaId);
		outState.putString("areaName", mAreaName);
		outState.putBoolean("isLocation", mIsLocation);
	}

	// Runs on the Timer's own thread and only posts a TIME_OUT message carrying its type and
	// token, so the timeout itself is handled on mHandler's thread. Type "TTS" selects the TTS
	// branch; any other type is a data timeout.
	public class MyTimerTask extends TimerTask {
		private String type = "refresh";
		private String taskName = "refresh";

		public MyTimerTask(String type, String taskName) {
			this.type = type;
			this.taskName = taskName;
		}

		@Override
		public void run() {
			Message msg = mHandler.obtainMessage(TIME_OUT);
			Bundle b = new Bundle();
			b.putString("Type", type);
			b.putString("TaskName", taskName);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}

	// Only sets the fields; the arguments bundle keeps its old values.
	public void setArea(String areaId, String areaName, boolean isLocation) {
		mAreaId = areaId;
		mAreaName = areaName;
		mIsLocation = isLocation;
	}

	// Overloads Fragment.setArguments(Bundle) but does not touch the bundle. Because onCreateView
	// reloads the fields from the bundle, values set here are replaced when the view is recreated.
	public void setArguments(String areaId, String areaName, boolean isLocation) {
		mAreaId = areaId;
		mAreaName = areaName;
		mIsLocation = isLocation;
	}

	// Receives the area-id fetch result. On an exception it shows a network toast; on an "true"
	// success it stamps the update time and redraws. Either way a finish message follows.
	private class XUpdateViewAreaId extends
			AsyncRequest.ResultCallback<XWeatherAreaIdResult> {
		@Override
		public void onException(IException exception) {
			exception.printStackTrace();
			showMsgToast("网络好像有一点问题哦，检查看看呗。");
			mHandler.sendMessage(editMessage(DATA_LOAD_FINISHED));
		}

		@Override
		public void onPostExecute(XWeatherAreaIdResult r) {
			if (r != null) {
				try {
					if (r.getIsSuccess().equals("true")) {
						// 获得当前时间
						SimpleDateFormat formatter = new SimpleDateFormat(
								"HH:mm");
						// HH:mm of the moment of success, for example "14:05"; it is also saved in
						// AppSettings, where setupLocalView reads it on the next view creation.
						mDataUpdateTime = formatter.format(new Date());
						AppSettings.setLastUpdateTime(mDataUpdateTime);
						mXWeatherEntity = r.getWeatherEntity();
						XUpdateWeatherView(mXWeatherEntity);
					}
				} catch (Exception e) {
					Log.d("ADF_UpdateView", "服务器数据出错");
				} finally {
					mHandler.sendMessage(editMessage(DATA_LOAD_FINISHED));
				}
			}
		}
	}

	// Receives the location fetch result. On success it records the server's area id in
	// AppSettings and fills the current city name and address only when they are empty. When the
	// area id differs from mAreaId, the fragment adopts it and rewrites every locate-city entry in
	// the city cache before redrawing.
	private class XUpdateViewLocation extends
			AsyncRequest.ResultCallback<XWeatherLocationResult> {
		@Override
		public void onException(IException exception) {
			exception.printStackTrace();
			showMsgToast("网络好像有一点问题哦，检查看看呗。");
			mHandler.sendMessage(editMessage(DATA_LOAD_FINISHED));
		}

		@Override
		public void onPostExecute(XWeatherLocationResult r) {
			if (r != null && !TextUtils.isEmpty(r.getIsSuccess())) {
				if (r.getIsSuccess().equals("true")) {
					// 获得当前时间
					SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
					mDataUpdateTime = formatter.format(new Date());
					AppSettings.setLastUpdateTime(mDataUpdateTime);
					mXWeatherEntity = r.getWeatherEntity();
					XAreaInfo areaInfo = mXWeatherEntity.getAreaInfo();
					AppSettings.setCurrentAreaId(areaInfo.getAreaID());
					// 更新地址
					if (TextUtils.isEmpty(AppSettings.getCurrentCityName())) {
						AppSettings.setCurrentCityName(areaInfo.getCityCN());
					}
					if (TextUtils.isEmpty(AppSettings.getCurrentAddress())) {
						AppSettings.setCurrentAddress(areaInfo.getCityCN());
					}
					String tmpAreaId = areaInfo.getAreaID();
					// mAreaId is non-empty here because getWeatherData loads only with an area id.
					// After the switch, editMessage tags messages with the new id, which still
					// matches in mHandler.
					if (tmpAreaId != null && !mAreaId.equals(tmpAreaId)) {
						mAreaId = tmpAreaId;
						ArrayList<CityArea> arr = CityAreaCache.getInstance()
								.getCityAreas();
						// Unlike onCreate, which stops at the first match, every entry marked as
						// locate city is rewritten here.
						for (CityArea area : arr) {
							if (area.isLocateCity()) {
								area.setAreaid(mAreaId);
								area.setCityname(AppSettings
										.getCurrentCityName());
								area.setLocateCity(true);
							}
						}
						CityAreaCache.getInstance().saveCityAreas(arr);
					}
					XUpdateWeatherView(mXWeatherEntity);
				}
				mHandler.sendMessage(editMessage(DATA_LOAD_FINISHED));
			} else {
				mHandler.sendMessage(editMessage(DATA_LOAD_FINISHED));
			}
		}
	}

	// Must be set before any load or refresh, since several paths call the listener without
	// checking for null.
	public void setOnAnimListener(AttentionFragment.OnAnimListener mOnAnimListener) {
		this.mOnAnimListener = mOnAnimListener;
	}

	// Read once in initView, so it takes effect only if set before onCreateView.
	public void setOnScolling(android.view.View.OnTouchListener mTouchListener) {
		this.mTouchListener = mTouchListener;
	}

	// Like the touch listener, read once in initView.
	public void setOnScrollListener(NestScrollView.OnScrollListener mScrollListener) {
		this.mScrollListener = mScrollListener;
	}

	// Message codes handled by mHandler; TIME_OUT is the only code whose bundle holds Type and
	// TaskName instead of the area tags.
	private static final int TIME_OUT = 16;
	private static final int REFRESH_SYNC_STATE = 1;
	private static final int DATA_LOAD_FINISHED = 17;
	private static final int TTS_START = 256;
	// Created with the no-argument constructor, so it is bound to the Looper of the thread that
	// builds the fragment; timer tasks and location callbacks reach the views only through it.
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what != TIME_OUT) {

				Bundle data = msg.getData();
				String tempAreaName = data.getString("AreaName");
				String tempAreaId = data.getString("AreaId");

				// A message without the AreaName or AreaId keys throws on equals and is dropped by
				// the empty catch, as is any message whose area no longer matches.
				try {
					if (tempAreaName.equals(mAreaName)
							&& tempAreaId.equals(mAreaId)) {
						// Starts a refresh: it shows the progress bar, launches locate-and-load,
						// and schedules a 5000 ms timeout with a new token.
						if (msg.what == REFRESH_SYNC_STATE) {
							isRefresh = true;
							mLoadingProgress.setTextContent("正在加载数据...");
							mLoadingProgress.showProgress();
							refreshInBackground();

							mTimer.schedule(
									new MyTimerTask("refresh",
											setDataTaskName()), refreshTimeOut
											* 1000);
						} else if (msg.what == DATA_LOAD_FINISHED) {
							isRefresh = false;
							mLoadingProgress.hideProgress();
							refreshableView
									.onCompleteRefresh();
						} else if (msg.what == TTS_START) {
							mTimer.schedule(
									new MyTimerTask("TTS", setTTSTaskName()),
									refreshTimeOut * 2 * 1000);
							refreshableView.onCompleteRefresh();
						}
					}
				} catch (Exception e) {

				}
			} else {
				Bundle b = msg.getData();
				String type = b.getString("Type");
				String taskName = b.getString("TaskName");
				// A TTS timeout acts only if it is the latest TTS task and playback for this area
				// has not started; it then hides the progress bar, cancels the task and tells the
				// user.
				if (type.equals("TTS")) {
					if (TTSRunningTask.equals(taskName)) {
						if (!ttsHandler.getPlayStatus(mAreaName)) {
							// 如果没再播报，取消订阅，复位演示
							mLoadingProgress.hideProgress();
							ttsHandler.cancelTask(mAreaName);
							Toast.makeText(mContext, "语音播报超时，请重试",
									Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					// A data timeout hides the progress bar whenever a refresh is still marked
					// running, whichever token it carries.
					if (isRefresh) {
						isRefresh = false;
						mLoadingProgress.hideProgress();
						if (DataRunningTask.equals(taskName)) {

						}
					}
				}
			}
		}
	};

}
