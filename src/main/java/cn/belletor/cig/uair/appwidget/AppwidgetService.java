/*
 * Keeps the latest weather, air-quality and date values in static fields and draws them onto six
 * home-screen widget sizes through RemoteViews. onCreate registers an UpdateReceiver for seven
 * custom broadcast actions, creates the WeatherManager, asks for data and arms alarms that fire
 * UPDATE_TIME every few seconds and UPDATE_DATA every minute. Weather answers arrive in
 * DataUpdateListener, which copies the entity into the static fields with applyWeatherEntity and
 * then calls updateAllWidgets. updateAllWidgets resolves layouts in the selected skin package and
 * fills them with fillSmallViews, fillMediumViews or fillForecastViews before handing them to
 * AppWidgetManager. A redraw made before any answer shows the "--" placeholders the fields start
 * with.
 */
package cn.belletor.cig.uair.appwidget;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.app.AppSettings;
import cn.belletor.cig.uair.app.CityAreaCache;
import cn.belletor.cig.uair.entity.CityArea;
import cn.belletor.cig.uair.entity.DayWeather;
import cn.belletor.cig.uair.entity.WeatherPhenomena;
import cn.belletor.cig.uair.entity.WindDirection;
import cn.belletor.cig.uair.entity.WindLevel;
import cn.belletor.cig.uair.entity.XMeteorology;
import cn.belletor.cig.uair.entity.XWeatherEntity;
import cn.belletor.cig.uair.entity.XWeatherForecastDay;
import cn.belletor.cig.uair.util.AqiUtils;
import cn.belletor.cig.uair.util.DateUtils;
import cn.belletor.cig.uair.util.LunarCalendar;
import cn.belletor.cig.uair.util.WeatherDictUtil;
import cn.belletor.cig.uair.util.WeatherManager;
import net.iaf.framework.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Every SimpleDateFormat here uses the default locale with numeric patterns only (HH, mm, HH:mm,
 * MM/dd).
 */
@SuppressLint("SimpleDateFormat")
public class AppwidgetService extends Service {
	/**
	 * Registered in onCreate and unregistered in onDestroy; it is the only path by which alarms
	 * and widget taps reach this service.
	 */
	private UpdateReceiver updateReceiver = null;
	/**
	 * Written as "HH:mm" by fillForecastViews and fillMediumViews just before being shown;
	 * applyWeatherEntity declares a local variable with the same name that hides this field.
	 */
	private static String currentTime = "";

	private static String currentDate = "";

	/**
	 * "--" doubles as the marker for "no area applied yet": UpdateReceiver redraws at once on
	 * UPDATE_DATA and UPDATE_HOME while it still equals "--". Names longer than six characters are
	 * cut to six plus "...".
	 */
	private static String areaName = "--";

	/**
	 * -1 means no reading; every fill method hides its layout_aqi while aqi < 0, and UPDATE_TIME
	 * keeps requesting weather until it turns non-negative.
	 */
	protected static int aqi = -1;

	/**
	 * Taken as is from the realtime weather; the fill methods append "°" to it except for the
	 * oldtree skin.
	 */
	protected static String temperature = "--";

	/**
	 * 0 means no phenomenon was found; each fill then shows icon_weather_unknown_day_white_big
	 * instead.
	 */
	private static int weatherIconRes;

	private static String weatherName = "--";

	/**
	 * Shown together with nightTemperature as "night°/day°"; only replaced by a non-empty value,
	 * so an empty answer keeps the previous one.
	 */
	private static String dayTemperature = "--";

	private static String nightTemperature = "--";

	/**
	 * Shown in the medium widgets only when windIconRes is non-zero.
	 */
	private static String windLevelName = "--";

	/**
	 * The application context stored in onCreate; resources for icons, PendingIntents, alarms and
	 * the weather loader all come from it, so it must be set before any of them are used.
	 */
	protected Context context;

	/**
	 * Text produced by AqiUtils.formatAqi from aqi, recomputed every time air-quality data is
	 * applied.
	 */
	private static String aqiDesc = "--";

	/**
	 * Phenomenon number of the realtime weather; besides the icon lookup, the oldtree skin builds
	 * drawable names from it, such as "widget_small_" followed by this value, with a fallback when
	 * no such drawable exists.
	 */
	private static String weatherCode;

	/**
	 * Saved by onStartCommand so onDestroy can start the service again with the same intent.
	 */
	private Intent serviceIntent;

	/**
	 * Parallel to nightForecasts: index k of both lists describes the same forecast day, because
	 * fillForecast and fillEmptyForecast always add one entry to each in the same loop.
	 */
	private static List<DayWeather> dayForecasts = new ArrayList<DayWeather>();

	private static List<DayWeather> nightForecasts = new ArrayList<DayWeather>();

	private static String updateTime = "--:--";

	/**
	 * Replaced only by a non-empty body-sense text from the entity.
	 */
	private static String bodySense = "--";

	private static String windDirectionName = "--";

	/**
	 * 0 means no wind direction was matched; fillMediumViews then hides the wind layout.
	 */
	private static int windIconRes;

	/**
	 * Created once and reused so add and remove calls on WeatherManager always refer to the same
	 * instance.
	 */
	private DataUpdateListener dataListener;

	/**
	 * True only when the first cached city reports itself as the located city; it shows or hides
	 * image_location in every widget.
	 */
	private static boolean locateCity = false;

	/**
	 * Created in onCreate after context is set; requestWeather and forceRefresh depend on it.
	 */
	private WeatherManager weatherLoader;

	/**
	 * Both recomputed from LunarCalendar on every fill; an empty solarTerm hides the solar-term
	 * view.
	 */
	private static String chineseDate = "";
	private static String solarTerm = "";

	// 填充4x1、5x1小部件
	private void fillSmallViews(RemoteViews updateViews, String skinPackage,
			Resources res) {
		// A single Date feeds hour, minute, the combined clock and the lunar date, so all of them
		// describe the same instant even if the minute turns over during the fill.
		Date date = new Date();
		// 格式化时间
		SimpleDateFormat format = new SimpleDateFormat("HH");
		SimpleDateFormat mFormat = new SimpleDateFormat("mm");
		SimpleDateFormat allFormat = new SimpleDateFormat("HH:mm");
		String hour = format.format(date);
		String minute = mFormat.format(date);
		String allHour = allFormat.format(date);
		// Month and day as "MM/dd", shared with the other widget sizes through the static field.
		currentDate = formatDate();
		LunarCalendar lc = new LunarCalendar(date);
		chineseDate = lc.getChineseDate();
		solarTerm = lc.getSolarTerm();
		// Extra text from LunarCalendar, shown in text_unknow when the skin's layout has that
		// view.
		String isUnknow = lc.getExtraInfo();

		// 获取各个控件的Resource
		int textAqi_Color = res.getIdentifier("text_AQIDec_Color", "id",
				skinPackage);
		// Every id is looked up by name in the skin package's Resources; getIdentifier returns 0
		// when that skin's layout has no such view, and each setter below is guarded by a != 0
		// test so a skin may omit any view.
		int textAqi_Dec = res
				.getIdentifier("text_AQIDec", "id", skinPackage);
		int aqiIcon = res
				.getIdentifier("aqi_icon", "id", skinPackage);
		int layout_aqi = res.getIdentifier("layout_aqi", "id", skinPackage);
		int image_time_hour = res.getIdentifier("image_time_hour", "id",
				skinPackage);
		int image_time_minute = res.getIdentifier("image_time_minute", "id",
				skinPackage);
		int image_weather = res.getIdentifier("image_weather", "id",
				skinPackage);
		int text_hour_temperature = res.getIdentifier("text_hour_temperature",
				"id", skinPackage);
		int text_day_temperature = res.getIdentifier("text_day_temperature",
				"id", skinPackage);
		int image_location = res.getIdentifier("image_location", "id",
				skinPackage);
		int text_area = res.getIdentifier("text_area", "id", skinPackage);
		int text_Date = res.getIdentifier("text_Date", "id", skinPackage);
		int text_Date_china = res.getIdentifier("text_Date_china", "id",
				skinPackage);
		int text_solar_terms = res.getIdentifier("text_solar_terms", "id",
				skinPackage);
		int image_time = res.getIdentifier("image_time", "id", skinPackage);
		int layout_container = res.getIdentifier("layout_container", "id",
				skinPackage);
		int layout_right = res.getIdentifier("layout_right", "id", skinPackage);
		int text_weather = res.getIdentifier("text_weather", "id", skinPackage);
		int text_unknow = res.getIdentifier("text_unknow", "id", skinPackage);

		// Background is applied first; the branches below only touch child views and click
		// targets.
		setSmallBackground(skinPackage, res, layout_container, updateViews);

		// 对控件进行赋值
		if (text_unknow != 0) {
			updateViews.setTextViewText(text_unknow, isUnknow);
		}

		if (image_time != 0) {
			updateViews.setTextViewText(image_time, allHour);
		}

		// The colour strip is set for every aqi value, including -1.
		if (textAqi_Color != 0) {
			updateViews.setInt(textAqi_Color,
					"setBackgroundColor", AqiUtils.getAqiRawColor(aqi));
		}

		if (textAqi_Dec != 0) {
			updateViews.setTextViewText(textAqi_Dec, aqiDesc);
			// The description is removed from layout with GONE when there is no reading, while
			// layout_aqi below uses INVISIBLE in this size so the row keeps its space.
			updateViews.setInt(textAqi_Dec, "setVisibility",
					aqi < 0 ? View.GONE : View.VISIBLE);
		}
		
		// The AQI icon and translucent badge come from this app's AqiUtils resources, so they are
		// applied only when the skin is the app's own package; other skins keep whatever their
		// layouts define.
		if(aqiIcon != 0 && "cn.belletor.cig.uair".equals(skinPackage)){
			updateViews.setInt(aqiIcon, "setBackgroundResource", AqiUtils.getAqiWidgetIcon(aqi));
		}
    	
		if(textAqi_Dec != 0 && "cn.belletor.cig.uair".equals(skinPackage)){
			updateViews.setInt(textAqi_Dec, "setBackgroundResource", AqiUtils.getAqiTranslucentColor(aqi));
		}
		
		if (layout_aqi != 0) {
			updateViews.setInt(layout_aqi, "setVisibility",
					aqi < 0 ? View.INVISIBLE : View.VISIBLE);
		}
		if (image_time_hour != 0) {
			updateViews.setTextViewText(image_time_hour, hour);
		}
		if (image_time_minute != 0) {
			updateViews.setTextViewText(image_time_minute, minute);
		}

		if (image_weather != 0) {
			// The icon is loaded from this app's resources and sent as a bitmap, so RemoteViews
			// inflated from another skin package can still display it. The cast requires the
			// drawable to be a BitmapDrawable.
			int wi_res = (weatherIconRes == 0 ? R.drawable.icon_weather_unknown_day_white_big
					: weatherIconRes);
			Drawable datSource = this.context.getResources().getDrawable(wi_res);
			Bitmap weatherBitmap = ((BitmapDrawable) datSource).getBitmap();
			
			updateViews.setImageViewBitmap(image_weather, weatherBitmap);
		}

		if (text_hour_temperature != 0) {
			// 适应OldTree皮肤，对温度做了改变，皮肤需要剔除摄氏度单位
			if ("cn.belletor.cig.uair.oldtree".equals(skinPackage)) {
				updateViews.setTextViewText(text_hour_temperature, temperature);
			} else {
				updateViews.setTextViewText(text_hour_temperature, temperature + "°");
			}

		}

		if (text_day_temperature != 0) {
			// For night 12 and day 21 this gives "12°/21°"; before any data it is "--°/--°".
			updateViews.setTextViewText(text_day_temperature, nightTemperature
					+ "°/" + dayTemperature + "°");
		}

		if (image_location != 0) {
			updateViews.setInt(image_location, "setVisibility",
					locateCity ? View.VISIBLE : View.GONE);
		}

		if (text_area != 0) {
			updateViews.setTextViewText(text_area, areaName);
		}

		if (text_Date != 0) {
			updateViews.setTextViewText(text_Date, currentDate);
		}

		if (text_weather != 0) {
			updateViews.setTextViewText(text_weather, weatherName);
		}

		if (text_Date_china != 0) {
			updateViews.setTextViewText(text_Date_china, chineseDate);
		}

		if (text_solar_terms != 0) {
			// No solar term today means the view is hidden instead of showing an empty label.
			if (solarTerm.equals("")) {
				updateViews.setInt(text_solar_terms,"setVisibility",View.GONE);
			} else {
				updateViews.setTextViewText(text_solar_terms, solarTerm);
			}
		}

		// Tapping layout_right broadcasts REFRESH, which the receiver registered in onCreate turns
		// into forceRefresh while this service is running.
		Intent intent = new Intent();
		intent.setAction("android.appwidget.action.REFRESH");
		PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent,
				0);
		if (layout_right != 0) {
			updateViews.setOnClickPendingIntent(layout_right, pIntent);
		}

		// Tapping the rest of the widget opens LaunchActivity of this app's package, since context
		// is this app's application context, bringing an existing task to the front.
		Intent intentw = new Intent(Intent.ACTION_MAIN);
		intentw.addCategory(Intent.CATEGORY_LAUNCHER);
		intentw.setComponent(new ComponentName(context.getPackageName(),
				context.getPackageName() + ".activity.LaunchActivity"));
		intentw.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		PendingIntent pie = PendingIntent.getActivity(context, 0, intentw, 0);
		if (layout_container != 0) {
			updateViews.setOnClickPendingIntent(layout_container, pie);
		}

	}

	/**
	 * Fills the 4x3 and 5x3 layouts: the same current conditions as the other sizes, plus up to
	 * three forecast slots read from dayForecasts and nightForecasts. isWideWidget only chooses
	 * the background in setLargeBackground.
	 */
	private void fillForecastViews(RemoteViews updateViews, String skinPackage,
			Resources res, boolean isWideWidget) {

		// 获取当前时间和日期
		Date date = new Date();
		// Clock text and date are stored in the shared static fields before the views read them.
		currentTime = new SimpleDateFormat("HH:mm").format(date);
		currentDate = formatDate();
		LunarCalendar lc = new LunarCalendar(date);
		chineseDate = lc.getChineseDate();
		solarTerm = lc.getSolarTerm();
		String isUnknow = lc.getExtraInfo();

		// 获取各个控件的Resources
		int text_AQI = res.getIdentifier("text_AQI", "id", skinPackage);
		int textAQI_Color = res.getIdentifier("text_AQIDec_Color", "id",
				skinPackage);
		int text_AQIDec = res.getIdentifier("text_AQIDec", "id", skinPackage);
		int text_hour_temperature = res.getIdentifier("text_hour_temperature",
				"id", skinPackage);
		int layout_aqi = res.getIdentifier("layout_aqi", "id", skinPackage);
		int aqiIcon = res
				.getIdentifier("aqi_icon", "id", skinPackage);
		int image_time = res
				.getIdentifier("image_time", "id", skinPackage);
		int image_weather = res.getIdentifier("image_weather", "id",
				skinPackage);
		int text_weather = res.getIdentifier("text_weather", "id", skinPackage);
		int image_location = res.getIdentifier("image_location", "id",
				skinPackage);
		int text_day_temperature = res.getIdentifier("text_day_temperature",
				"id", skinPackage);
		int text_area = res.getIdentifier("text_area", "id", skinPackage);
		int text_Date = res.getIdentifier("text_Date", "id", skinPackage);
		int text_weekday = res.getIdentifier("text_weekday", "id", skinPackage);
		int text_weekday_first = res.getIdentifier("text_weekday_first", "id",
				skinPackage);
		int image_weather_first = res.getIdentifier("image_weather_first",
				"id", skinPackage);
		int text_Temp_first = res.getIdentifier("text_Temp_first", "id",
				skinPackage);
		int text_weekday_second = res.getIdentifier("text_weekday_second",
				"id", skinPackage);
		int image_weather_second = res.getIdentifier("image_weather_second",
				"id", skinPackage);
		int text_Temp_second = res.getIdentifier("text_Temp_second", "id",
				skinPackage);
		int text_weekday_three = res.getIdentifier("text_weekday_three", "id",
				skinPackage);
		int image_weather_three = res.getIdentifier("image_weather_three",
				"id", skinPackage);
		int text_Temp_three = res.getIdentifier("text_Temp_three", "id",
				skinPackage);
		int layout_right = res.getIdentifier("layout_right", "id", skinPackage);
		int layout_container = res.getIdentifier("layout_container", "id",
				skinPackage);
		int text_Date_china = res.getIdentifier("text_Date_china", "id",
				skinPackage);
		int text_solar_terms = res.getIdentifier("text_solar_terms", "id",
				skinPackage);
		int text_unknow = res.getIdentifier("text_unknow", "id", skinPackage);

		// The wide flag is passed on so the default skin can pick its wider background.
		setLargeBackground(skinPackage, res, layout_container, updateViews, 
				isWideWidget);
		// 对小部件的控件进行赋值
		if (text_AQI != 0) {
			// The number is sent as text; the surrounding layout_aqi is hidden further down when
			// aqi < 0.
			updateViews.setTextViewText(text_AQI, aqi + "");
		}
		
		if (image_time != 0) {
			updateViews.setTextViewText(image_time, currentTime);
		}
		if (textAQI_Color != 0) {
	      updateViews.setInt(textAQI_Color,
	          "setBackgroundColor", AqiUtils.getAqiRawColor(aqi));
	     }

		if (text_AQIDec != 0) {
			updateViews.setTextViewText(text_AQIDec, aqiDesc);
		}
		
		if (text_hour_temperature != 0) {

			if ("cn.belletor.cig.uair.oldtree".equals(skinPackage)) {
				updateViews.setTextViewText(text_hour_temperature, temperature);
			} else {
				updateViews.setTextViewText(text_hour_temperature, temperature + "°");
			}
		}
		
		if(aqiIcon != 0 && "cn.belletor.cig.uair".equals(skinPackage)){
			updateViews.setInt(aqiIcon, "setBackgroundResource", AqiUtils.getAqiWidgetIcon(aqi));
		}
    	
		if(text_AQIDec != 0 && "cn.belletor.cig.uair".equals(skinPackage)){
			updateViews.setInt(text_AQIDec, "setBackgroundResource", AqiUtils.getAqiTranslucentColor(aqi));
		}
		
		// This size uses GONE, so the AQI row gives up its space when there is no reading.
		if (layout_aqi != 0) {
			updateViews.setInt(layout_aqi, "setVisibility",
					aqi < 0 ? View.GONE : View.VISIBLE);
		}
		
		if (image_weather != 0) {
			int weaIconRes = (weatherIconRes == 0 ? R.drawable.icon_weather_unknown_day_white_big
					: weatherIconRes);
			Drawable datSource = this.context.getResources().getDrawable(weaIconRes);
			Bitmap weatherBitmap = ((BitmapDrawable) datSource).getBitmap();
			
			updateViews.setImageViewBitmap(image_weather, weatherBitmap);
		}

		if (text_weather != 0) {
			updateViews.setTextViewText(text_weather, weatherName);
		}

		if (image_location != 0) {
			updateViews.setInt(image_location, "setVisibility",
					locateCity ? View.VISIBLE : View.GONE);
		}

		if (text_day_temperature != 0) {
			updateViews.setTextViewText(text_day_temperature, nightTemperature
					+ "°/" + dayTemperature + "°");
		}

		if (text_area != 0) {
			updateViews.setTextViewText(text_area, areaName);
		}

		if (text_Date != 0) {
			updateViews.setTextViewText(text_Date, currentDate);
		}

		if (text_Date_china != 0) {
			updateViews.setTextViewText(text_Date_china, chineseDate);
		}

		if (text_solar_terms != 0) {
			if (solarTerm.equals("")) {
				updateViews.setInt(text_solar_terms,"setVisibility",View.GONE);
			} else {
				updateViews.setTextViewText(text_solar_terms, solarTerm);
			}
		}

		if (text_unknow != 0) {
			updateViews.setTextViewText(text_unknow, isUnknow);
		}

		//预测未来几天的星期、天气
		int dayCount = dayForecasts.size();
		int nightCount = nightForecasts.size();
		// Slot labels are fixed as today, tomorrow and the day after, whatever the forecast
		// entries contain; only text_weekday uses the first entry's own weekday.
		String[] weekDays = {"今天","明天","后天"};
		// One time-of-day check picks day or night icons for all three slots; at 20:30, for
		// example, all three show night icons.
		boolean isDay = isDaytime();
		// 显示星期
		if (0 < dayCount) {
			// Shows the weekday of forecast index 0, with the argument true passed to getWeekDay.
			if (text_weekday != 0) {
				updateViews.setTextViewText(text_weekday,
						dayForecasts.get(0).getWeekDay(true));
			}
		}
		//对于后面三天的星期、天气显示的处理如下：
		if (1 <= dayCount && 1 <= nightCount) {
			DayWeather dayForecast = dayForecasts.get(0);
			DayWeather nightForecast = nightForecasts.get(0);
			if (text_weekday_first != 0) {
				updateViews.setTextViewText(text_weekday_first, weekDays[0]);
			}
			if (image_weather_first != 0) {
				// Like the current-weather icon, forecast icons are loaded from this app's
				// resources and sent as bitmaps so a skin package's layout can show them.
				int weatcherImgId = isDay ? dayForecast
						.getWeatherPhenomenaImage() : nightForecast
						.getWeatherPhenomenaImage();
				Drawable datSource = this.context.getResources().getDrawable(weatcherImgId);
				Bitmap weatherBitmap = ((BitmapDrawable) datSource).getBitmap();
				
				updateViews.setImageViewBitmap(image_weather_first, weatherBitmap);
			}
			// An empty or null temperature becomes "--", so a slot reads like "--°/21°" when only
			// the night value is missing.
			String dayTemp = !TextUtils.isEmpty(dayForecast.getTemperature()) ? dayForecast
					.getTemperature() : "--";
			String nightTemp = !TextUtils.isEmpty(nightForecast
					.getTemperature()) ? nightForecast.getTemperature() : "--";
			if (text_Temp_first != 0) {
				 updateViews.setTextViewText(text_Temp_first, nightTemp + "°/" +
					dayTemp + "°");
			}
		}
		// Second slot, index 1 of both lists, labelled tomorrow.
		if (2 <= dayCount && 2 <= nightCount) {
			DayWeather dayForecast = dayForecasts.get(1);
			DayWeather nightForecast = nightForecasts.get(1);
			if (text_weekday_second != 0) {
				updateViews.setTextViewText(text_weekday_second, weekDays[1]);
			}
			if (image_weather_second != 0) {
				int weatcherImgId = isDay ? dayForecast
						.getWeatherPhenomenaImage() : nightForecast
						.getWeatherPhenomenaImage();
				Drawable datSource = this.context.getResources().getDrawable(weatcherImgId);
				Bitmap weatherBitmap = ((BitmapDrawable) datSource).getBitmap();
				
				updateViews.setImageViewBitmap(image_weather_second, weatherBitmap);
			}
			String dayTemp = !TextUtils.isEmpty(dayForecast.getTemperature()) ? dayForecast
					.getTemperature() : "--";
			String nightTemp = !TextUtils.isEmpty(nightForecast
					.getTemperature()) ? nightForecast.getTemperature() : "--";
			if (text_Temp_second != 0) {
				 updateViews.setTextViewText(text_Temp_second, nightTemp + "°/" +
					dayTemp + "°");
			}
		}
		// Third slot, index 2, labelled the day after tomorrow; entries beyond index 2 are never
		// shown.
		if (3 <= dayCount && 3 <= nightCount) {
			DayWeather dayForecast = dayForecasts.get(2);
			DayWeather nightForecast = nightForecasts.get(2);
			if (text_weekday_three != 0) {
				updateViews.setTextViewText(text_weekday_three, weekDays[2]);
			}
			if (image_weather_three != 0) {
				int weatcherImgId = isDay ? dayForecast
						.getWeatherPhenomenaImage() : nightForecast
						.getWeatherPhenomenaImage();
				Drawable datSource = this.context.getResources().getDrawable(weatcherImgId);
				Bitmap weatherBitmap = ((BitmapDrawable) datSource).getBitmap();
				
				updateViews.setImageViewBitmap(image_weather_three, weatherBitmap);
			}
			String dayTemp = !TextUtils.isEmpty(dayForecast.getTemperature()) ? dayForecast
					.getTemperature() : "--";
			String nightTemp = !TextUtils.isEmpty(nightForecast
					.getTemperature()) ? nightForecast.getTemperature() : "--";
			if (text_Temp_three != 0) {
				 updateViews.setTextViewText(text_Temp_three, nightTemp + "°/" +
					dayTemp + "°");
			}
		}
		
		// Same refresh and launch tap targets as the other sizes.
		Intent intent = new Intent();
		intent.setAction("android.appwidget.action.REFRESH");
		PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent,
				0);
		if (layout_right != 0) {
			updateViews.setOnClickPendingIntent(layout_right, pIntent);
		}

		Intent intentw = new Intent(Intent.ACTION_MAIN);
		intentw.addCategory(Intent.CATEGORY_LAUNCHER);
		intentw.setComponent(new ComponentName(context.getPackageName(),
				context.getPackageName() + ".activity.LaunchActivity"));
		intentw.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		PendingIntent pie = PendingIntent.getActivity(context, 0, intentw, 0);
		if (layout_container != 0) {
			updateViews.setOnClickPendingIntent(layout_container, pie);
		}
	}

	/**
	 * Copies the parts of a weather answer into the static fields. A null result changes nothing;
	 * each sub-object that is null keeps the values from the previous answer, so a partial answer
	 * only refreshes what it contains.
	 */
	private void applyWeatherEntity(XWeatherEntity result) {
		if (result != null) {
			SimpleDateFormat updateFormat = new SimpleDateFormat("HH:mm");

			// A name of eight characters such as "ABCDEFGH" becomes "ABCDEF..."; six or fewer stay
			// as they are.
			if (result.getAreaInfo() != null) {
				areaName = result.getAreaInfo().getAreaCN();
				if (areaName.length() > 6) {
					areaName = areaName.substring(0, 6) + "...";
				}
			}
			// Reset first so it is only true when the cached first city says so on this answer.
			locateCity = false;
			List<CityArea> cityAreas = CityAreaCache.getInstance()
					.getCityAreas();
			// Everything after this test, forecast, realtime weather, body sense and AQI, is
			// applied only when the city cache holds at least one city and its first entry is
			// non-null; otherwise those fields keep their old values.
			if (cityAreas.size() > 0) {
				CityArea cityArea = (CityArea) CityAreaCache.getInstance().getCityAreas()
						.get(0);
				if (cityArea != null) {
					// 如果第一个城市是定位城市,则显示当前地址
					locateCity = cityArea.isLocateCity();
					// For a located city the current street address replaces the area name,
					// truncated the same way.
					if (locateCity && !TextUtils.isEmpty(AppSettings.getCurrentAddress())) {
						areaName = AppSettings.getCurrentAddress();
						if (areaName.length() > 6) {
							areaName = areaName.substring(0, 6) + "...";
						}
					}

					// fillForecast rebuilds both forecast lists from every day in the array.
					if (result != null && result.getWeather5dForecast() != null
							&& result.getWeather5dForecast().getDayWeatherArray() != null
							&& result.getWeather5dForecast().getDayWeatherArray().length > 0) {
						fillForecast(result.getWeather5dForecast().getDayWeatherArray());
						// Index 0 is taken as today's forecast. A missing or empty day array
						// leaves the previous forecast and temperatures unchanged.
						XWeatherForecastDay tempDay = result
								.getWeather5dForecast().getDayWeatherArray()[0];
						if (!TextUtils.isEmpty(tempDay.getTemperatureDay())) {
							dayTemperature = tempDay.getTemperatureDay();
						}
						if (!TextUtils.isEmpty(tempDay.getTemperatureNight())) {
							nightTemperature = tempDay.getTemperatureNight();
						}
					}

					if (result.getMeteorology() != null) {
						XMeteorology realtimeWeather = result.getMeteorology();
						// The current time as "HH:mm" is passed with the phenomenon code to the
						// dictionary lookup.
						String currentTime = updateFormat.format(new Date());
						weatherCode = realtimeWeather.getWeatherPhenomenaNo();
						WeatherPhenomena phe = WeatherDictUtil.getWeatherPhenomena(
								weatherCode,
								currentTime);
						// An unknown code leaves the previous icon and name in place.
						if (phe != null) {
							weatherIconRes = phe.getIcon_res();
							weatherName = phe.getName_ch();
						}
						// Unlike the day and night temperatures, this one is replaced even when
						// the answer's value is empty.
						temperature = realtimeWeather.getTemperature();
						// The level name is always replaced, while direction name and icon change
						// only when the direction number is found.
						windLevelName = WindLevel
								.getWindLevelNameByLevel(realtimeWeather
										.getWindLevel());
						WindDirection windEntity = WeatherDictUtil
								.getWindDirection(realtimeWeather
										.getWindDirectionNo());
						if (windEntity != null) {
							windDirectionName = windEntity.getName_ch();
							windIconRes = windEntity.getRes_light_id();
						}
					}

					if (result.getBodySense() != null) {
						if (!TextUtils.isEmpty(result.getBodySense()
								.getBodySense())) {
							bodySense = result.getBodySense().getBodySense();
						}
					}

					if (result.getAirQuality() != null) {
						// The AQI string is parsed as a plain int. A null, empty or non-numeric
						// value such as "--" means no reading: aqi becomes -1, shown as "--".
						try {
							aqi = Integer.parseInt(result.getAirQuality().getAqi());
						} catch (NumberFormatException e) {
							aqi = -1;
						}
						// The description and the update stamp are refreshed only when air-quality
						// data is present.
						aqiDesc = AqiUtils.formatAqi(aqi);
						updateTime = updateFormat.format(new Date());
					}
					
				}
			}
		}
	}

	/**
	 * Chooses the 4x1/5x1 background. With the skin-background switch off the container gets
	 * colour 0x00FFFFFF, whose alpha of 0 makes it transparent. With it on, three known skin
	 * packages get a drawable from their own resources; any other package keeps the background
	 * from its layout.
	 */
	private void setSmallBackground(String skinPackage, Resources res, int container, RemoteViews updateViews){
		//判断是否打开皮肤开关
		if(!AppSettings.isPluginBg()){
			updateViews.setInt(container, "setBackgroundColor", 0x00FFFFFF);
		}
		
		if (skinPackage.equals("cn.belletor.cig.uair") && AppSettings.isPluginBg()) {
    		int bgId = res.getIdentifier("widget_small_bg", "drawable", skinPackage);
    		if(bgId != 0 && container != 0){
    			updateViews.setInt(container, "setBackgroundResource", bgId);
    		}
  		}
    	
    	if (skinPackage.equals("cn.belletor.cig.uair.flowerseason") && AppSettings.isPluginBg()) {
    		int bgId = res.getIdentifier("widget_small_bg", "drawable", skinPackage);
    		if(bgId != 0 && container != 0){
    			updateViews.setInt(container, "setBackgroundResource", bgId);
    		    }
		}
    	
    	if (skinPackage.equals("cn.belletor.cig.uair.oldtree") && AppSettings.isPluginBg()) {
    		// The oldtree skin keys its background on the weather: for weatherCode "7" it looks
    		// for "widget_small_7" and uses "widget_small_none" when that name does not exist.
    		int bgId = res.getIdentifier("widget_small_"+ weatherCode, "drawable", skinPackage);
    		if(bgId == 0 ){
    			bgId = res.getIdentifier("widget_small_none", "drawable", skinPackage);
    		}
    		
    		if(bgId != 0 && container != 0){
    			updateViews.setInt(container, "setBackgroundResource", bgId);
    		    }
		}
	}
	
	/**
	 * Same rules as setSmallBackground for the 4x3/5x3 layouts; only the default skin has a
	 * separate wide drawable, flowerseason uses one drawable for both widths.
	 */
	private void setLargeBackground(String skinPackage, Resources res, int container, RemoteViews updateViews, boolean isWideWidget){

		//判断是否打开皮肤开关
		if(!AppSettings.isPluginBg()){
			updateViews.setInt(container, "setBackgroundColor", 0x00FFFFFF);
		}
		
		if (skinPackage.equals("cn.belletor.cig.uair") && AppSettings.isPluginBg()) {
    		int bgId = 0;
    		if(isWideWidget){
    			bgId = res.getIdentifier("widget_wide_large_bg", "drawable", skinPackage);
    		}else{
    			bgId = res.getIdentifier("widget_large_bg", "drawable", skinPackage);
    		}
    		
    		if(bgId != 0 && container != 0){
    			updateViews.setInt(container, "setBackgroundResource", bgId);
    		}
  		}
    	
    	if (skinPackage.equals("cn.belletor.cig.uair.flowerseason") && AppSettings.isPluginBg()) {
    		int bgId = res.getIdentifier("widget_large_bg", "drawable", skinPackage);
    		if(bgId != 0 && container != 0){
    			updateViews.setInt(container, "setBackgroundResource", bgId);
    		    }
		}
    	
    	if (skinPackage.equals("cn.belletor.cig.uair.oldtree") && AppSettings.isPluginBg()) {
    		// Weather-keyed oldtree background with "widget_b_33" as the fallback name.
    		int bgId = res.getIdentifier("widget_b_"+ weatherCode, "drawable", skinPackage);
    		if(bgId == 0 ){
    			bgId = res.getIdentifier("widget_b_33", "drawable", skinPackage);
    		}
    		
    		if(bgId != 0 && container != 0){
    			updateViews.setInt(container, "setBackgroundResource", bgId);
    		    }
		}
	
	}
	
	private void requestWeather(boolean isFirstLaunch) {
		// Every call registers the same listener, which addWeatherListener adds only once.
		// onDataUpdate removes it, so requests made before an answer leave none behind.
		if (dataListener == null) {
			dataListener = new DataUpdateListener();
		}
		weatherLoader.addWeatherListener(dataListener);
		// isFirstLaunch is passed straight to loadHomeData; only onCreate passes true.
		weatherLoader.loadHomeData(isFirstLaunch);
	}

	// 将5天预报拆分为白天和夜间两组数据
	private void fillForecast(XWeatherForecastDay[] days) {
		// A null or empty array leaves both lists untouched. Otherwise both are cleared and
		// rebuilt with one day and one night entry per forecast day, each carrying its index as
		// order; five days yield five entries in each list.
		if (days != null && days.length != 0) {
			dayForecasts.clear();
			nightForecasts.clear();
			for (int i = 0; i < days.length; i++) {
				DayWeather day = new DayWeather();
				DayWeather night = new DayWeather();
				XWeatherForecastDay forecastDay = days[i];
				day.setIsDayTime(true);
				day.setTemperature(forecastDay.getTemperatureDay());
				day.setWeatherDirectionId(forecastDay.getWindDirectionDayNo());
				day.setWeatherLevelId(forecastDay.getWindForceDayNo());
				day.setAppwidgetWeatherPhenomenaId(forecastDay.getWeatherPhenomenaDayNo());
				day.setOrder(i);
				night.setIsDayTime(false);
				night.setTemperature(forecastDay.getTemperatureNight());
				night.setWeatherDirectionId(forecastDay.getWindDirectionNightNo());
				night.setWeatherLevelId(forecastDay.getWindForceNightNo());
				night.setAppwidgetWeatherPhenomenaId(forecastDay.getWeatherPhenomenaNightNo());
				night.setOrder(i);
				dayForecasts.add(day);
				nightForecasts.add(night);
			}
		}
	}

	/**
	 * Returns null, so clients cannot bind; the service is only started.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The context must be set before the receiver, the WeatherManager and the alarms are
		// created, because all of them use it.
		this.context = getApplicationContext();
		
		updateReceiver = new UpdateReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// Each of these actions is dispatched in UpdateReceiver.onReceive; an action not listed
		// here never reaches it.
		intentFilter.addAction("android.appwidget.action.UPDATE_DATA");
		intentFilter.addAction("android.appwidget.action.UPDATE_HOME");
		intentFilter.addAction("android.appwidget.action.UPDATE_TIME");
		intentFilter.addAction("android.appwidget.action.REFRESH");
		intentFilter.addAction("android.appwidget.action.REFRESH.FINISH");
		intentFilter.addAction("android.appwidget.action.UPDATE_WIDGET_SKIN");
		intentFilter.addAction("android.appwidget.action.PACKAGE_CLEAR_DATA");
		registerReceiver(updateReceiver, intentFilter);
		weatherLoader = new WeatherManager(context);
		// 首次启动时只请求数据，数据返回后再更新小部件
		requestWeather(true);
		// Alarms are armed after the first request, so the first UPDATE_TIME tick may redraw
		// before data has arrived, showing the placeholders.
		scheduleUpdates();
	}

	@Override
	public void onDestroy() {
		// The receiver is unregistered first so no broadcast is delivered while the service is
		// being torn down.
		unregisterReceiver(updateReceiver);
		super.onDestroy();
		// When an intent was saved, the service starts itself again as it is destroyed.
		if (serviceIntent != null) {
			startService(serviceIntent);
		}
	}

	/**
	 * 设置定时刷新时间和数据的闹钟
	 */
	private void scheduleUpdates() {
		Log.i("update", "updateAppwidgetBroadcast  hahahaha");
		// The UPDATE_TIME broadcast drives the clock: a one-shot wake-up alarm 5 s ahead (exact
		// from KitKat on) plus a repeating 5000 ms schedule, and each tick handled by the receiver
		// arms a further one-shot 5 s ahead.
		Intent intent = new Intent("android.appwidget.action.UPDATE_TIME");
		PendingIntent pending = PendingIntent.getBroadcast(
				context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarm = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.KITKAT){
			alarm.setExact(AlarmManager.RTC_WAKEUP,
					Calendar.getInstance().getTimeInMillis() + 5 * 1000,
					pending);
		}else{
			alarm.set(AlarmManager.RTC_WAKEUP,
					Calendar.getInstance().getTimeInMillis() + 5 * 1000,
					pending);
		}
		alarm.setRepeating(AlarmManager.RTC,
				Calendar.getInstance().getTimeInMillis(),
				5000L, pending);
		
		
		// Weather data is requested through UPDATE_DATA every 60000 ms; RTC alarms do not wake the
		// device, so ticks during sleep are delivered on wake.
		Intent dataIntent = new Intent("android.appwidget.action.UPDATE_DATA");
		PendingIntent dataPending = PendingIntent.getBroadcast(
				context, 0, dataIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		alarm.setRepeating(AlarmManager.RTC,
				Calendar.getInstance().getTimeInMillis(),
				60000L, dataPending);
	}

	/**
	 * Redraws every placed widget with the current skin. It returns before any work when no widget
	 * of the six providers is placed. Layout names follow
	 * appwidget_layout_simple_<width>x<height>; a size whose layout is missing in the skin is not
	 * updated and keeps its previous views.
	 */
	private void updateAllWidgets(boolean ischange) {
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(this.context);
		int[] four_one_appWidgetId = appWidgetManager
				.getAppWidgetIds(new ComponentName(this.context,
						SimpleSmallAppWidgetProvider.class));
		int[] four_two_appWidgetId = appWidgetManager
				.getAppWidgetIds(new ComponentName(this.context,
						SimpleMediumAppWidgetProvider.class));
		int[] four_three_appWidgetId = appWidgetManager
				.getAppWidgetIds(new ComponentName(this.context,
						SimpleBiggerAppWidgetProvider.class));
		int[] five_one_appWidgetId = appWidgetManager
				.getAppWidgetIds(new ComponentName(this.context,
						SimpleWideSmallAppWidgetProvider.class));
		int[] five_two_appWidgetId = appWidgetManager
				.getAppWidgetIds(new ComponentName(this.context,
						SimpleWideMediumAppWidgetProvider.class));
		int[] five_three_appWidgetId = appWidgetManager
				.getAppWidgetIds(new ComponentName(this.context,
						SimpleWideBiggerAppWidgetProvider.class));
		
		// 桌面上没有任何小部件时不更新
		 if (four_one_appWidgetId.length == 0 && 
			 four_two_appWidgetId.length == 0 &&
			 four_three_appWidgetId.length==0&&
			 five_one_appWidgetId.length == 0 &&
			 five_two_appWidgetId.length == 0 &&
			 five_three_appWidgetId.length==0 
				 ) {
				return;
			} 
		 
		 String currentSkinPackage = AppSettings.getCurrentSkinPackageName();
		 String lastSkinPackage = AppSettings.getLastSkinPackageName();
		 // When switching from one external skin to another, the widgets are first redrawn with
		 // the app's default layouts before the new skin's layouts are applied.
		 if(!currentSkinPackage.equals("cn.belletor.cig.uair") 
				 && !lastSkinPackage.equals("cn.belletor.cig.uair") 
				 && ischange){  //在两个外部皮肤之间切换时，先恢复为默认皮肤的小部件
			 updateDefaultWidgets();	 
		 }
			
		RemoteViews four_one_updateViews = null;
		RemoteViews four_two_updateViews = null;
		RemoteViews four_three_updateViews = null;
		RemoteViews five_one_updateViews = null;
		RemoteViews five_two_updateViews = null;
		RemoteViews five_three_updateViews = null;
		Context skinContext = this.context;
		if (!currentSkinPackage.equals("cn.belletor.cig.uair")) {
			try {
				// Resources must come from the skin package's own context so the ids found below
				// belong to that package.
				skinContext = createPackageContext(currentSkinPackage, 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				skinContext = this.context;
				String originSkin = this.context.getPackageName();
				AppSettings.setCurrentSkinPackageName(originSkin);
				AppSettings.setLastSkinPackageName(originSkin);
				currentSkinPackage = originSkin;
			}
		} 
			// The same Resources provide both the layout ids and, inside the fill methods, every
			// view id, so layouts and view ids always come from one package.
			Resources res = skinContext.getResources();
			int four_one_layout_id = res.getIdentifier("appwidget_layout_simple_4x1",
					"layout", currentSkinPackage);
			int four_two_layout_id = res.getIdentifier("appwidget_layout_simple_4x2",
					"layout", currentSkinPackage);
			int four_three_layout_id = res.getIdentifier("appwidget_layout_simple_4x3",
					"layout", currentSkinPackage);
			int five_one_layout_id = res.getIdentifier("appwidget_layout_simple_5x1",
					"layout", currentSkinPackage);
			int five_two_layout_id = res.getIdentifier("appwidget_layout_simple_5x2",
					"layout", currentSkinPackage);
			int five_three_layout_id = res.getIdentifier("appwidget_layout_simple_5x3",
					"layout", currentSkinPackage);

			if (four_one_layout_id != 0) {
				// RemoteViews is built with the skin's package name, so the widget host inflates
				// the layout from that package.
				four_one_updateViews = new RemoteViews(currentSkinPackage,
						four_one_layout_id);
			}
			if (four_two_layout_id != 0) {
				four_two_updateViews = new RemoteViews(currentSkinPackage,
						four_two_layout_id);
			}
			if (four_three_layout_id != 0) {
				four_three_updateViews = new RemoteViews(currentSkinPackage,
						four_three_layout_id);
			}
			if (five_one_layout_id != 0) {
				five_one_updateViews = new RemoteViews(currentSkinPackage,
						five_one_layout_id);
			}
			if (five_two_layout_id != 0) {
				five_two_updateViews = new RemoteViews(currentSkinPackage,
						five_two_layout_id);
			}
			if (five_three_layout_id != 0) {
				five_three_updateViews = new RemoteViews(currentSkinPackage,
						five_three_layout_id);
			}

			// 4x1 and 5x1 use the small fill, 4x2 and 5x2 the medium fill, 4x3 and 5x3 the
			// forecast fill, the 5x3 one with the wide flag.
			if (four_one_updateViews != null) {
				fillSmallViews(four_one_updateViews, currentSkinPackage, res);
			}
			if (four_two_updateViews != null) {
				fillMediumViews(four_two_updateViews, currentSkinPackage, res);
			}
			if (four_three_updateViews != null) {
				fillForecastViews(four_three_updateViews, currentSkinPackage, res, false);
			}
			if (five_one_updateViews != null) {
				fillSmallViews(five_one_updateViews, currentSkinPackage, res);
			}
			if (five_two_updateViews != null) {
				fillMediumViews(five_two_updateViews, currentSkinPackage, res);
			}
			if (five_three_updateViews != null) {
				fillForecastViews(five_three_updateViews, currentSkinPackage, res, true);
			}

			// Each provider's views are pushed to all of that provider's widget ids at once, so
			// every widget of one size shows the same content.
			if (four_one_updateViews != null) {
				appWidgetManager.updateAppWidget(four_one_appWidgetId, four_one_updateViews);
			}
			if (four_two_updateViews != null) {
				appWidgetManager.updateAppWidget(four_two_appWidgetId, four_two_updateViews);
			}
			if (four_three_updateViews != null) {
				appWidgetManager.updateAppWidget(four_three_appWidgetId, four_three_updateViews);
			}
			if (five_one_updateViews != null) {
				appWidgetManager.updateAppWidget(five_one_appWidgetId, five_one_updateViews);
			}
			if (five_two_updateViews != null) {
				appWidgetManager.updateAppWidget(five_two_appWidgetId, five_two_updateViews);
			}
			if (five_three_updateViews != null) {
				appWidgetManager.updateAppWidget(five_three_appWidgetId, five_three_updateViews);
			}
	}

	//将小部件更换为默认皮肤的小部件
	private void updateDefaultWidgets() {
		// Draws all six sizes with the app's own package and resources, ignoring the skin
		// settings. Unlike updateAllWidgets it does not first check whether any widget is placed.
		RemoteViews four_one_layout_updateViews = null;
		RemoteViews four_two_layout_updateViews = null;
		RemoteViews four_three_layout_updateViews = null;
		RemoteViews five_one_layout_updateViews = null;
		RemoteViews five_two_layout_updateViews = null;
		RemoteViews five_three_layout_updateViews = null;
		
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(AppwidgetService.this.context);
		Resources res = context.getResources();
		int four_one_layout_id = res.getIdentifier(
				"appwidget_layout_simple_4x1", "layout",
				"cn.belletor.cig.uair");
		int four_two_layout_id = res.getIdentifier(
				"appwidget_layout_simple_4x2", "layout",
				"cn.belletor.cig.uair");
		int four_third_layout_id = res.getIdentifier(
				"appwidget_layout_simple_4x3", "layout",
				"cn.belletor.cig.uair");
		int five_one_layout_id = res.getIdentifier(
				"appwidget_layout_simple_5x1", "layout",
				"cn.belletor.cig.uair");
		int five_two_layout_id = res.getIdentifier(
				"appwidget_layout_simple_5x2", "layout",
				"cn.belletor.cig.uair");
		int five_third_layout_id = res.getIdentifier(
				"appwidget_layout_simple_5x3", "layout",
				"cn.belletor.cig.uair");
		
		
		

		if (four_one_layout_id != 0) {
			four_one_layout_updateViews = new RemoteViews(
					"cn.belletor.cig.uair", four_one_layout_id);
		}
		if (four_two_layout_id != 0) {
			four_two_layout_updateViews = new RemoteViews(
					"cn.belletor.cig.uair", four_two_layout_id);
		}
		if (four_third_layout_id != 0) {
			four_three_layout_updateViews = new RemoteViews(
					"cn.belletor.cig.uair", four_third_layout_id);
		}
		if (five_one_layout_id != 0) {
			five_one_layout_updateViews = new RemoteViews(
					"cn.belletor.cig.uair", five_one_layout_id);
		}
		if (five_two_layout_id != 0) {
			five_two_layout_updateViews = new RemoteViews(
					"cn.belletor.cig.uair", five_two_layout_id);
		}
		if (five_third_layout_id != 0) {
			five_three_layout_updateViews = new RemoteViews(
					"cn.belletor.cig.uair", five_third_layout_id);
		}

		// The fill methods are given the app's package name, so the default-skin branches in them,
		// such as the AQI icon, apply.
		if (four_one_layout_updateViews != null) {
			fillSmallViews(four_one_layout_updateViews,
					"cn.belletor.cig.uair", res);
		}
		if (four_two_layout_updateViews != null) {
			fillMediumViews(four_two_layout_updateViews,
					"cn.belletor.cig.uair", res);
		}
		if (four_three_layout_updateViews != null) {
			fillForecastViews(four_three_layout_updateViews,
					"cn.belletor.cig.uair", res, false);
		}
		if (five_one_layout_updateViews != null) {
			fillSmallViews(five_one_layout_updateViews,
					"cn.belletor.cig.uair", res);
		}
		if (five_two_layout_updateViews != null) {
			fillMediumViews(five_two_layout_updateViews,
					"cn.belletor.cig.uair", res);
		}
		if (five_three_layout_updateViews != null) {
			fillForecastViews(five_three_layout_updateViews,
					"cn.belletor.cig.uair", res, true);
		}

		int[] four_one_appWidgetId = appWidgetManager
				.getAppWidgetIds(new ComponentName(this.context,
						SimpleSmallAppWidgetProvider.class));
		int[] four_two_appWidgetId = appWidgetManager
				.getAppWidgetIds(new ComponentName(this.context,
						SimpleMediumAppWidgetProvider.class));
		int[] four_three_appWidgetId = appWidgetManager
				.getAppWidgetIds(new ComponentName(this.context,
						SimpleBiggerAppWidgetProvider.class));
		int[] five_one_appWidgetId = appWidgetManager
				.getAppWidgetIds(new ComponentName(this.context,
						SimpleWideSmallAppWidgetProvider.class));
		int[] five_two_appWidgetId = appWidgetManager
				.getAppWidgetIds(new ComponentName(this.context,
						SimpleWideMediumAppWidgetProvider.class));
		int[] five_three_appWidgetId = appWidgetManager
				.getAppWidgetIds(new ComponentName(this.context,
						SimpleWideBiggerAppWidgetProvider.class));
		
		if (four_one_layout_updateViews != null) {
			appWidgetManager.updateAppWidget(four_one_appWidgetId,
					four_one_layout_updateViews);
		}
		if (four_two_layout_updateViews != null) {
			appWidgetManager.updateAppWidget(four_two_appWidgetId,
					four_two_layout_updateViews);
		}
		if (four_three_layout_updateViews != null) {
			appWidgetManager.updateAppWidget(four_three_appWidgetId,
					four_three_layout_updateViews);
		}
		if (five_one_layout_updateViews != null) {
			appWidgetManager.updateAppWidget(five_one_appWidgetId,
					five_one_layout_updateViews);
		}
		if (five_two_layout_updateViews != null) {
			appWidgetManager.updateAppWidget(five_two_appWidgetId,
					five_two_layout_updateViews);
		}
		if (five_three_layout_updateViews != null) {
			appWidgetManager.updateAppWidget(five_three_appWidgetId,
					five_three_layout_updateViews);
		}
	}

	
	//加载和填充视图
	private void fillMediumViews(RemoteViews updateViews, String skinPackage,
		Resources res) {
		// 获取当前时间
		Date date = new Date();
		// Fills the 4x2 and 5x2 layouts. Unlike the forecast sizes, the weekday comes from
		// DateUtils for today, not from the forecast list, and a wind row is added.
		currentTime = new SimpleDateFormat("HH:mm").format(date);
		currentDate = formatDate();
		// 获取控件的Resources
		int text_AQI = res.getIdentifier("text_AQI", "id", skinPackage);
		int text_AQI_Color = res.getIdentifier(
				"text_AQIDec_Color", "id", skinPackage);
		int text_weekday = res.getIdentifier("text_weekday", "id",
				skinPackage);
		int text_AQIDec = res.getIdentifier("text_AQIDec", "id", skinPackage);
		int aqiIcon = res
				.getIdentifier("aqi_icon", "id", skinPackage);
		int layout_aqi = res.getIdentifier("layout_aqi", "id", skinPackage);
		int image_time = res
				.getIdentifier("image_time", "id", skinPackage);
		int layout_wind = res
				.getIdentifier("layout_wind", "id", skinPackage);
		int text_WindDec = res.getIdentifier("text_WindDec", "id",
				skinPackage);
		int wind_icon = res
				.getIdentifier("wind_icon", "id", skinPackage);
		int image_weather = res.getIdentifier("image_weather", "id",
				skinPackage);
		int text_weather = res.getIdentifier("text_weather", "id",
				skinPackage);
		int text_hour_temperature = res.getIdentifier("text_hour_temperature",
				"id", skinPackage);
		int text_day_temperature = res.getIdentifier("text_day_temperature",
				"id", skinPackage);
		int image_location = res.getIdentifier("image_location", "id",
				skinPackage);
		int text_area = res.getIdentifier("text_area", "id", skinPackage);
		int text_Date = res.getIdentifier("text_Date", "id", skinPackage);
		int layout_right = res.getIdentifier("layout_right", "id", skinPackage);
		int layout_container = res.getIdentifier("layout_container", "id",
				skinPackage);

		int image_time_hour = res.getIdentifier("image_time_hour", "id",
				skinPackage);
		int image_time_minute = res.getIdentifier("image_time_minute", "id",
				skinPackage);
		int text_Date_china = res.getIdentifier("text_Date_china", "id",
				skinPackage);
		int text_solar_terms = res.getIdentifier("text_solar_terms", "id",
				skinPackage);
		int text_unknow = res.getIdentifier("text_unknow", "id", skinPackage);

		// Hour and minute are taken from the same Date as the clock text above.
		SimpleDateFormat format = new SimpleDateFormat("HH");
		SimpleDateFormat mFormat = new SimpleDateFormat("mm");
		String hour = format.format(date);
		String minute = mFormat.format(date);
		
		LunarCalendar lc = new LunarCalendar(date);
		chineseDate = lc.getChineseDate();
		solarTerm = lc.getSolarTerm();
		String isUnknow = lc.getExtraInfo();
		
		// Background first, by the same switch and skin rules as the other sizes.
		setMediumBackground(skinPackage, res, layout_container, updateViews);
		
		// 对小部件的控件进行赋值
		if (text_AQI != 0) {
			updateViews.setTextViewText(text_AQI, aqi + "");
		}
		if (text_unknow != 0) {
			updateViews.setTextViewText(text_unknow, isUnknow);
		}
		
		if (text_AQI_Color != 0) {
			updateViews.setInt(text_AQI_Color,
					"setBackgroundColor", AqiUtils.getAqiRawColor(aqi));
		}
		
		if (text_weekday != 0) {// 显示星期
			updateViews.setTextViewText(text_weekday, DateUtils.getCurrentWeekDay());
		}
		if (text_AQIDec != 0) {
			updateViews.setTextViewText(text_AQIDec, aqiDesc);
		}
		
		if(aqiIcon != 0 && "cn.belletor.cig.uair".equals(skinPackage)){
			updateViews.setInt(aqiIcon, "setBackgroundResource", AqiUtils.getAqiWidgetIcon(aqi));
		}
    	
		if(text_AQIDec != 0 && "cn.belletor.cig.uair".equals(skinPackage)){
			updateViews.setInt(text_AQIDec, "setBackgroundResource", AqiUtils.getAqiTranslucentColor(aqi));
		}
		
		if (layout_aqi != 0) {
			updateViews.setInt(layout_aqi, "setVisibility",
					aqi < 0 ? View.GONE : View.VISIBLE);
		}
		if (image_time != 0) {
			updateViews.setTextViewText(image_time, currentTime);
		}

		// A zero windIconRes means no wind direction has been applied; the wind row is made
		// INVISIBLE so the layout keeps its space.
		if (windIconRes == 0) {// 风力为空时不显示
			if (layout_wind != 0) {
				updateViews.setInt(layout_wind, "setVisibility",
						View.INVISIBLE);
			}
		} else {
			if (layout_wind != 0) {
				updateViews.setInt(layout_wind, "setVisibility",
						View.VISIBLE);
			}
			if (text_WindDec != 0) {
				updateViews.setTextViewText(text_WindDec, windLevelName);
			}
			if (wind_icon != 0) {
				// Like the weather icon, the wind icon comes from this app's resources and is sent
				// as a bitmap, so a skin package's RemoteViews shows it too.
				Drawable windSource = this.context.getResources().getDrawable(windIconRes);
				Bitmap windBitmap = ((BitmapDrawable) windSource).getBitmap();
				updateViews.setImageViewBitmap(wind_icon, windBitmap);
			}
		}
		
		if (image_weather != 0) {
			// Missing phenomenon falls back to the unknown-weather icon, sent as a bitmap like the
			// other icons.
			int wea_res = (weatherIconRes == 0 ? R.drawable.icon_weather_unknown_day_white_big
					: weatherIconRes);
			Drawable datSource = this.context.getResources().getDrawable(wea_res);
			Bitmap weatherBitmap = ((BitmapDrawable) datSource).getBitmap();
			
			updateViews.setImageViewBitmap(image_weather, weatherBitmap);
		}
		if (text_weather != 0) {
			updateViews.setTextViewText(text_weather, weatherName);
		}
		if (text_hour_temperature != 0) {

			if ("cn.belletor.cig.uair.oldtree".equals(skinPackage)) {
				updateViews.setTextViewText(text_hour_temperature, temperature);
			} else {
				updateViews.setTextViewText(text_hour_temperature, temperature + "°");
			}
		}
		if (text_day_temperature != 0) {
		      updateViews.setTextViewText(text_day_temperature, nightTemperature
		          + "°/" + dayTemperature + "°");
		 }
		if (image_location != 0) {
			updateViews.setInt(image_location, "setVisibility",
					locateCity ? View.VISIBLE : View.GONE);
		}
		if (text_area != 0) {
			updateViews.setTextViewText(text_area, areaName);
		}
		if (text_Date != 0) {
			updateViews.setTextViewText(text_Date, currentDate);
		}
		// Tap targets: layout_right broadcasts REFRESH, the container opens LaunchActivity.
		Intent intent = new Intent();
		intent.setAction("android.appwidget.action.REFRESH");
		PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent,
				0);
		if (layout_right != 0) {
			updateViews.setOnClickPendingIntent(layout_right, pIntent);
		}



		if (image_time_hour != 0) {
			updateViews.setTextViewText(image_time_hour, hour);
		}
		if (image_time_minute != 0) {
			updateViews.setTextViewText(image_time_minute, minute);
		}

		if (text_Date_china != 0) {
			updateViews.setTextViewText(text_Date_china, chineseDate);
		}

		if (text_solar_terms != 0) {
			if (solarTerm.equals("")) {
				updateViews.setInt(text_solar_terms,"setVisibility",View.GONE);
			} else {
				updateViews.setTextViewText(text_solar_terms, solarTerm);
			}
		}
		Intent intentw = new Intent(Intent.ACTION_MAIN);
		intentw.addCategory(Intent.CATEGORY_LAUNCHER);
		intentw.setComponent(new ComponentName(context.getPackageName(),
				context.getPackageName() + ".activity.LaunchActivity"));
		intentw.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		PendingIntent pie = PendingIntent.getActivity(context, 0, intentw, 0);
		if (layout_container != 0) {
			updateViews.setOnClickPendingIntent(layout_container, pie);
		}
	}

	/**
	 * Medium-size counterpart of setSmallBackground, using "widget_medium_bg" for the default and
	 * flowerseason skins.
	 */
	private void setMediumBackground(String skinPackage, Resources res, int container, RemoteViews updateViews){
		//判断是否打开皮肤开关
		if(!AppSettings.isPluginBg()){
			updateViews.setInt(container, "setBackgroundColor", 0x00FFFFFF);
		}
		
		if (skinPackage.equals("cn.belletor.cig.uair") && AppSettings.isPluginBg()) {
    		int bgId = res.getIdentifier("widget_medium_bg", "drawable", skinPackage);
    		if(bgId != 0 && container != 0){
    			updateViews.setInt(container, "setBackgroundResource", bgId);
    		}
  		}
    	
    	if (skinPackage.equals("cn.belletor.cig.uair.flowerseason") && AppSettings.isPluginBg()) {
    		int bgId = res.getIdentifier("widget_medium_bg", "drawable", skinPackage);
    		if(bgId != 0 && container != 0){
    			updateViews.setInt(container, "setBackgroundResource", bgId);
    		    }
		}
    	
    	if (skinPackage.equals("cn.belletor.cig.uair.oldtree") && AppSettings.isPluginBg()) {
    		// Weather-keyed oldtree background with "widget_m_33" as the fallback name.
    		int bgId = res.getIdentifier("widget_m_"+ weatherCode, "drawable", skinPackage);
    		if(bgId == 0 ){
    			bgId = res.getIdentifier("widget_m_33", "drawable", skinPackage);
    		}
    		
    		if(bgId != 0 && container != 0){
    			updateViews.setInt(container, "setBackgroundResource", bgId);
    		    }
		}
	
	}
	
	// 天气数据返回后，更新Widget控件的内容
	class DataUpdateListener implements WeatherManager.WeatherListener {

		@Override
		public void onDataUpdate(XWeatherEntity result) {
			// The entity is applied before the redraw so the widgets show the new values; ischange
			// is false because no skin change is involved.
			applyWeatherEntity(result);
			updateAllWidgets(false);

			// Removing the listener means later loader results are ignored until requestWeather
			// registers it again.
			weatherLoader.removeWeatherListener(dataListener);
		}
	}

	/**
	 * Dispatches the broadcast actions registered in onCreate; ischange defaults to false when the
	 * extra is absent.
	 */
	class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent){
			LogUtil.log("updateAppwidgetBroadcast--" + intent.getAction());
			boolean ischange = intent.getBooleanExtra("ischange",false);
				String action = intent.getAction();
				// Before any area has been applied the widgets are drawn at once with placeholders
				// and current time; the weather request then redraws them through
				// DataUpdateListener when it answers.
				if ("android.appwidget.action.UPDATE_DATA".equals(action)) {
					if (areaName.equals("--")) {
						updateAllWidgets(ischange);
					}
					requestWeather(false);
				} else if ("android.appwidget.action.UPDATE_TIME".equals(action)) {
					// Each tick redraws the clock; while aqi is still below 0 it also requests
					// weather again, so missing air-quality data is retried on every tick.
					updateAllWidgets(ischange);
					if (aqi < 0) {
						requestWeather(false);
					}
					// A new one-shot alarm 5 s ahead keeps the UPDATE_TIME chain running after
					// every tick.
					Intent updateTime = new Intent("android.appwidget.action.UPDATE_TIME");
					PendingIntent pending = PendingIntent.getBroadcast(
							AppwidgetService.this.context, 0, updateTime, PendingIntent.FLAG_CANCEL_CURRENT);
					AlarmManager alarm = (AlarmManager) AppwidgetService.this.context
							.getSystemService(Context.ALARM_SERVICE);
					
					//控制不同系统版本下的闹钟刷新
					if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.KITKAT){
						alarm.setExact(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis()+5*1000, pending);
					}else{
						alarm.set(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis()+5*1000, pending);
					}
				} else if ("android.appwidget.action.UPDATE_HOME".equals(action)) {
					// Handled the same way as UPDATE_DATA.
					if (areaName.equals("--")) {
						updateAllWidgets(ischange);
					}
					requestWeather(false);
				} else if ("android.appwidget.action.PACKAGE_CLEAR_DATA".equals(action)) {
					// Resets weather, forecast and location fields to placeholders and redraws;
					// areaName is not reset by these calls.
					clearWeatherData();
					resetForecast();
					clearLocationState();
					updateAllWidgets(ischange);
				} else if ("android.appwidget.action.REFRESH".equals(action)) {
					// Only starts a refresh when none is in progress.
					forceRefresh();
				} else if ("android.appwidget.action.REFRESH.FINISH".equals(action)) {
					    // Clearing the flag lets the next tap start a refresh. A missing bundle
					    // gives a null Msg and Type 0, so no toast is shown; Msg "widget_Complete"
					    // shows "refresh complete" for Type 0 and "latest data" otherwise, and
					    // "widget_fail" shows a no-home or network-error message for Type -1 or
					    // -2.
					    AppSettings.setRefresh(false);
						Bundle bundle = intent.getExtras();
						if (bundle == null) {
							bundle = new Bundle();
						}
						String msg = bundle.getString("Msg");
						int type = bundle.getInt("Type");
						if("widget_Complete".equals(msg)){
							if(type == 0){
								Toast.makeText(AppwidgetService.this.context, "刷新完成", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(AppwidgetService.this.context, "最新数据", Toast.LENGTH_SHORT).show();
							}
						}else if("widget_fail".equals(msg)){
							if(type == -1){
								Toast.makeText(AppwidgetService.this.context, "刷新失败，没有主页", Toast.LENGTH_SHORT).show();
							}else if(type == -2){
								Toast.makeText(AppwidgetService.this.context, "刷新失败，网络出错", Toast.LENGTH_SHORT).show();
							}
						}
					
				} else if("android.appwidget.action.UPDATE_WIDGET_SKIN".equals(action)){
					// A skin change redraws at once with the new skin and then requests data,
					// which redraws again on answer.
					Log.i("tagg", "change skin");
					updateAllWidgets(ischange);
					requestWeather(false);
				}	
			
		}
	}
	/**
	 * 清空天气数据
	 */
	private void clearWeatherData() {
		// Placeholder values match the field initialisers; aqi of -1 hides the AQI rows and
		// weatherIconRes 0 brings back the unknown-weather icon.
		temperature = "--";
		weatherCode = "";
		weatherName = "--";
		weatherIconRes = 0;
		dayTemperature = "--";
		nightTemperature = "--";
		aqi = -1;
		aqiDesc = "--";
	}

	/**
	 * The lists are refilled with five blank entries instead of being emptied, so the count tests
	 * in fillForecastViews pass and all three forecast slots are redrawn.
	 */
	private void resetForecast() {
		fillEmptyForecast();
	}
	/**
	 * 初始化定位、风速相关数据
	 */
	private void clearLocationState() {
		// Restores the location and wind fields to their initial values; windIconRes 0 hides the
		// wind row in the medium widgets.
		locateCity = false;
		updateTime = "--:--";
		bodySense = "--";
		windIconRes = 0;
		windDirectionName = "--";
		windLevelName = "--";
	}
	/**
	 * Static because it only touches the static forecast lists; it adds five day and five night
	 * entries with orders 0 to 4 and an empty phenomenon id.
	 */
	private static void fillEmptyForecast() {
		dayForecasts.clear();
		nightForecasts.clear();

		for (int i = 0; i < 5; i++) {
			DayWeather day = new DayWeather();
			DayWeather night = new DayWeather();
			day.setIsDayTime(true);
			day.setAppwidgetWeatherPhenomenaId("");
			day.setOrder(i);
			night.setIsDayTime(false);
			night.setAppwidgetWeatherPhenomenaId("");
			night.setOrder(i);
			dayForecasts.add(day);
			nightForecasts.add(night);
		}
	}

	// 06:00-18:00 视为白天
	private boolean isDaytime() {
		Date date = new Date();
		// Zero-padded "HH:mm" strings sort like times, so a string compare works: "05:59" is
		// night, "06:00" and "18:00" are day, "18:01" is night.
		String timeString = new SimpleDateFormat("HH:mm").format(date);
		return timeString.compareTo("06:00") >= 0
				&& timeString.compareTo("18:00") <= 0;
	}

	private String formatDate() {
		// Today's month and day, for example "03/07" on the seventh of March.
		Calendar now = Calendar.getInstance();
		Date tempDate = new Date(now.getTimeInMillis());
		SimpleDateFormat mformat = new SimpleDateFormat("MM/dd");
		return mformat.format(tempDate);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		serviceIntent = intent;// 保存原来的Intent，onDestroy时用它重新启动服务
		// Service's default onStartCommand returns START_STICKY, or START_STICKY_COMPATIBILITY for
		// old target SDKs, whatever flags it is given.
		return super.onStartCommand(intent, START_FLAG_REDELIVERY, startId);
	}

	private void forceRefresh() {
		// The refresh flag in AppSettings blocks repeated taps until REFRESH.FINISH clears it; the
		// toast tells the user a refresh is running.
		if(!AppSettings.isRefresh()){
			Toast.makeText(context, "正在刷新，请稍后...", Toast.LENGTH_SHORT).show();
			AppSettings.setRefresh(true);
			weatherLoader.refreshData(true);
		}
	}
	
}
