/*
 * Builds and posts a persistent weather notification from parsed weather and air-quality data.
 * Static fields hold the values last shown, and both parseNotificationData overloads copy incoming
 * data into them. updateRemoteView then renders those fields into an expanded and a collapsed
 * RemoteViews. update parses an XWeatherEntity, renders and posts. postStoredNotice renders and
 * reposts whatever state is already held. Icon sets and the logo colour follow the brightness of
 * the text colour read from the notification layout, and each entry point sets mContext before
 * anything reads it.
 */
package cn.belletor.cig.uair.activity.notice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.app.AppSettings;
import cn.belletor.cig.uair.entity.AllWeatherAirInfo;
import cn.belletor.cig.uair.entity.DayWeather;
import cn.belletor.cig.uair.entity.MSRA_AirInfo;
import cn.belletor.cig.uair.entity.MSRA_CityInfo;
import cn.belletor.cig.uair.entity.SWA_AirInfo;
import cn.belletor.cig.uair.entity.SWA_CurrentWeatherInfo;
import cn.belletor.cig.uair.entity.SWA_DayWeatherInfo;
import cn.belletor.cig.uair.entity.SWA_EarlyWarningInfo;
import cn.belletor.cig.uair.entity.SWA_Forecast5dInfo;
import cn.belletor.cig.uair.entity.SWA_WeatherEntity;
import cn.belletor.cig.uair.entity.WeatherPhenomena;
import cn.belletor.cig.uair.entity.WindDirection;
import cn.belletor.cig.uair.entity.WindLevel;
import cn.belletor.cig.uair.entity.XAirQuality;
import cn.belletor.cig.uair.entity.XAlarmInfo;
import cn.belletor.cig.uair.entity.XMeteorology;
import cn.belletor.cig.uair.entity.XWeatherEntity;
import cn.belletor.cig.uair.entity.XWeatherForecastDay;
import cn.belletor.cig.uair.util.AqiUtils;
import cn.belletor.cig.uair.util.CityIconUtils;
import cn.belletor.cig.uair.util.DateUtils;
import cn.belletor.cig.uair.util.WeatherDictUtil;
import net.iaf.framework.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * All members are static, so every caller shares one set of displayed values. A value that the
 * latest parse does not refresh keeps whatever an earlier call left there.
 */
public class NotificationService {
    /**
     * postStoredNotice and update set this before any view is built, since the colour lookup,
     * layout inflation and RemoteViews construction all read it.
     */
    private static Context mContext;
    /**
     * Runs in parallel with mNightWeathers: index 0 is today and later indexes follow the forecast
     * order. updateThreeDayView reads only indexes 1 to 3.
     */
    private static List<DayWeather> mDayWeathers = new ArrayList();
    /**
     * Drawable id for the first early-warning entry, or 0 when there is none.
     */
    private static int mEarlyWarningId;
    /**
     * -1 marks that there is no air-quality reading, and updateRemoteView then leaves the AQI text
     * empty.
     */
    protected static int mAQI = -1;
    private static int mLocationAreaImageId;
    private static int mCurrentHourWeatherImageId;
    private static int mWindImageId;
    /**
     * The "--" and "--:--" placeholders show until a parse supplies a value, and clearBiggerData
     * writes most of them back.
     */
    private static String mLocationArea = "--";
    private static String mAQIDec = "--";
    private static String mUpDateTime = "--:--";
    private static String mCurrentHourTemper = "--";
    private static String mCurrentWeatherPhen = "";
    private static String mDayTemper = "--";
    private static String mNightTemper = "--";
    private static String mSensibleTemp = "--";
    private static String mWindDirect = "--";
    private static String mWindLevel = "--";
    /**
     * Controls whether the location marker is visible in both views.
     */
    private static boolean mIsLocation;
    /**
     * Rebuilt on every post. The id passed to notify, not this object, decides which posted
     * notification is replaced.
     */
    private static Notification notification;
    private static List<DayWeather> mNightWeathers = new ArrayList();
    /**
     * updateRemoteView recreates both views on each call, so setter actions from earlier calls do
     * not pile up in the same RemoteViews.
     */
    private static RemoteViews bigView;
    private static RemoteViews smallView;
    private static NotificationManager mNotifyManager;

    public NotificationService() {
    }

    /**
     * Resets current conditions, AQI, warning and forecast to placeholders when the weather entity
     * is missing. The area name, area image and wind image are left untouched, so the city name
     * passed by the caller still shows.
     */
    private static void clearBiggerData() {
        mIsLocation = false;
        mUpDateTime = "--:--";
        mCurrentHourTemper = "--";
        mCurrentWeatherPhen = "";
        mDayTemper = "--";
        mNightTemper = "--";
        mSensibleTemp = "--";
        mWindDirect = "--";
        mWindLevel = "--";
        mAQI = -1;
        mAQIDec = "--";
        mCurrentHourWeatherImageId = 0;
        mEarlyWarningId = 0;
        setThreeDayDefaultData();
    }

    /**
     * Draws text into a bitmap exactly as wide as the measured text, at the large notification
     * text size, in the colour read from the notification layout. Empty text measures 0 wide, and
     * Bitmap.createBitmap rejects a zero width.
     */
    private static Bitmap getHourTempBitmap(String text) {
        Resources resources = mContext.getResources();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(resources.getColor(R.color.appwidget_text));
        paint.setColor(getStatusDefaultColor());
        paint.setTextSize(resources.getDimensionPixelSize(R.dimen.notification_text_size_big));
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        int textWidth = (int)paint.measureText(text);
        // top is negative above the baseline and bottom positive below it; for example, top -40
        // and bottom 10 give a height of 30.
        int textHeight = (int)(-fontMetrics.top - fontMetrics.bottom);
        Bitmap bitmap = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        // With Align.CENTER the x coordinate is the midpoint of the text, so textWidth / 2 centres
        // it. The baseline sits 2 pixels above the bottom edge.
        canvas.drawText(text, textWidth / 2, textHeight - 2, paint);
        return bitmap;
    }

    /**
     * Reposts the notification from the values already held, without parsing new data. It uses
     * bigView as both the collapsed and the expanded content and posts under id 1, while update
     * posts under id 7, so the two appear as separate notifications.
     */
    public static void postStoredNotice(Context context) {
        mContext = context;
        mNotifyManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        updateRemoteView();
        // Targets LaunchActivity by a class name built from the package name, so tapping the
        // notification brings that activity forward.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(mContext.getPackageName(), mContext.getPackageName() + ".activity.LaunchActivity"));
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // An existing PendingIntent with request code 0 has its extras replaced instead of a
        // second one being created.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = new Notification.Builder(mContext);
        builder.setContentIntent(pendingIntent);
        notification = builder.setSmallIcon(R.drawable.ic_launcher).setContent(bigView).build();
        // Clearing all notifications does not remove this one.
        notification.flags = Notification.FLAG_NO_CLEAR;
        notification.bigContentView = bigView;
        notification.priority = Notification.PRIORITY_MAX;
        mNotifyManager.notify(1, notification);
    }

    /**
     * Inflates the expanded layout and returns the colour that its txt_color view resolves to.
     * Every call inflates the layout again, and isWhite runs this many times during a single
     * update.
     */
    private static int getStatusDefaultColor() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View tView = inflater.inflate(R.layout.notification_view_expend, null);
        TextView textView = (TextView)tView.findViewById(R.id.txt_color);
        int tColor = textView.getCurrentTextColor();

        return tColor;
    }

    /**
     * "HH:mm" is zero-padded 24-hour text, so string comparison matches time order. For example,
     * "05:59" sorts before "06:00", "18:00" still counts as day, and "18:01" does not.
     */
    private static boolean isDayTime() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String time_24 = sdf.format(date);
        String time_sta = "06:00";
        String time_end = "18:00";
        return time_24.compareTo(time_sta) >= 0 && time_24.compareTo(time_end) <= 0;
    }

    // True when the system notification text colour is dark, i.e. the notification background is light.
    private static boolean isWhite() {
        // The mask keeps the red, green and blue bits and drops alpha. Red sits in the top bits,
        // so it mostly decides the comparison. Opaque black masks to 0 and returns true, while
        // opaque white masks to 16777215 and returns false.
        int tColor = getStatusDefaultColor() & 16777215;
        Log.i("color=", "" + tColor);
        if(tColor < 8947848) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Copies an AllWeatherAirInfo into the static fields. A null argument changes nothing. A null
     * weather entity keeps the new area name and location flag but resets the rest through
     * clearBiggerData. Fields whose source is missing keep their previous values.
     */
    private static void parseNotificationData(AllWeatherAirInfo allWeatherAirInfo) {
        if(allWeatherAirInfo != null) {
            mLocationArea = allWeatherAirInfo.areaName;
            mIsLocation = allWeatherAirInfo.isLocation;
            if(allWeatherAirInfo.weatherEntity == null) {
                clearBiggerData();
            } else {
                SWA_WeatherEntity e = allWeatherAirInfo.weatherEntity;
                mLocationAreaImageId = CityIconUtils.getCityIcon(e.getAreaInfo().getAreaNo());
                SWA_EarlyWarningInfo[] earlyWarnings = e.getEarlyWarningInfo();
                if(earlyWarnings != null && earlyWarnings.length > 0) {
                    // Only the first warning is shown, and its drawable id comes from its type and
                    // level numbers.
                    SWA_EarlyWarningInfo earlyWarning = earlyWarnings[0];
                    mEarlyWarningId = earlyWarning.getRes_id(earlyWarning.getTypeNo(), earlyWarning.getLevelNo());
                } else {
                    mEarlyWarningId = 0;
                }

                if (allWeatherAirInfo.currentHourWeather != null) {
                }

                // The day and night temperatures update only when non-empty, so an empty value
                // leaves the last shown temperature in place.
                SWA_DayWeatherInfo currentDayWeather = allWeatherAirInfo.currentDayWeather;
                if(currentDayWeather != null) {
                    if(!TextUtils.isEmpty(currentDayWeather.getTemperatureDay())) {
                        mDayTemper = currentDayWeather.getTemperatureDay();
                    }

                    if(!TextUtils.isEmpty(currentDayWeather.getTemperatureNight())) {
                        mNightTemper = currentDayWeather.getTemperatureNight();
                    }
                }

                SWA_CurrentWeatherInfo currentWeatherInfo = allWeatherAirInfo.currentWeatherInfo;
                if(currentWeatherInfo != null) {
                    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                    Date now = new Date();
                    String time = timeFormat.format(now);
                    String phenomenaNo = currentWeatherInfo.getWeatherPhenomenaNo();

                    WeatherPhenomena weatherPhenomena = null;
                    // Dark notification text selects the brown icon set, and light text selects the
                    // white one. Wind icons follow the same rule on the next choice.
                    if(isWhite()){
                        weatherPhenomena = WeatherDictUtil.getBrownPhenomena(phenomenaNo, time);
                    }else{
                        weatherPhenomena = WeatherDictUtil.getWhitePhenomena(phenomenaNo, time);
                    }
                    if(weatherPhenomena != null) {
                        mCurrentWeatherPhen = weatherPhenomena.getName_ch();
                        mCurrentHourWeatherImageId = weatherPhenomena.getIcon_res();
                    }

                    // Unlike the XWeatherEntity overload, the temperature, feels-like value and
                    // wind level are copied without an emptiness check.
                    mCurrentHourTemper = currentWeatherInfo.getTemperature();
                    mSensibleTemp = currentWeatherInfo.getSendibleTemperature();
                    mWindLevel = WindLevel.getWindLevelNameByLevel(currentWeatherInfo.getWindLevel());
                    WindDirection windDirection = WeatherDictUtil.getWindDirection(currentWeatherInfo.getWindDirectionNo());
                    if(windDirection != null) {
                        mWindDirect = windDirection.getName_ch();

                        if(isWhite()) {
                            mWindImageId = windDirection.getRes_id();
                        }else{
                            mWindImageId = windDirection.getRes_light_id();
                        }

                    }
                }

                // The AQI is parsed from the SWA air info. If parsing throws, MSRA data supplies
                // it: a located city prefers the per-location reading, and any other city prefers
                // the city reading. When there is no SWA air info at all, mAQI keeps its previous
                // value.
                SWA_AirInfo airInfo = allWeatherAirInfo.airInfo;
                MSRA_AirInfo msraAirInfo = allWeatherAirInfo.msraAirInfoEntity;
                MSRA_CityInfo msraCityInfo = allWeatherAirInfo.msraCityInfoEntity;
                if(airInfo != null) {

                    try{
                        mAQI = DateUtils.parseInt(airInfo.getAQI());
                    }catch(Exception e2) {
                        if(allWeatherAirInfo.isLocation) {
                            if(msraAirInfo != null) {
                                mAQI = msraAirInfo.getAQI();
                            } else if(msraCityInfo != null) {
                                mAQI = msraCityInfo.getAQI();
                            }
                        } else if(msraCityInfo != null) {
                            mAQI = msraCityInfo.getAQI();
                        } else if (msraAirInfo != null) {
                            mAQI = msraAirInfo.getAQI();
                        }
                    }
                }

                // The level name is recomputed from whatever mAQI now holds, including -1 or a
                // value carried over from an earlier parse.
                mAQIDec = AqiUtils.getAqiLevelName(mAQI);

                // Rebuilds the forecast lists. The update time comes from the entity and changes
                // only when the entity carries a five-day forecast.
                parseThreeData(allWeatherAirInfo.weatherEntity);

                SWA_Forecast5dInfo mForecast5dInfo = allWeatherAirInfo.weatherEntity == null?null:allWeatherAirInfo.weatherEntity.getDayWeathers();
                if(mForecast5dInfo != null) {
                    mUpDateTime = allWeatherAirInfo.weatherEntity.getUpdateTime();
                }
            }
        }
    }

    /**
     * Copies an XWeatherEntity into the static fields. Each value is overwritten only when its
     * source is present and non-empty, so missing parts keep earlier values. The update time is
     * set from the phone's clock rather than taken from the data.
     */
    private static void parseNotificationData(XWeatherEntity weatherEntity) {
        if(weatherEntity != null) {
            mIsLocation = false;
            // When the location-mode setting equals this fixed literal, the city counts as the
            // located one. The location marker then shows, and the stored current address replaces
            // the area name.
            if(AppSettings.getLocationMode().equals("定位")) {
                mIsLocation = true;
            }

            if(!TextUtils.isEmpty(weatherEntity.getAreaInfo().getAreaCN())) {
                mLocationArea = weatherEntity.getAreaInfo().getAreaCN();
            }

            if(mIsLocation && !TextUtils.isEmpty(AppSettings.getCurrentAddress())) {
                mLocationArea = AppSettings.getCurrentAddress();
            }

            if(!TextUtils.isEmpty(weatherEntity.getAreaInfo().getAreaID())) {
                mLocationAreaImageId = CityIconUtils.getCityIcon(weatherEntity.getAreaInfo().getAreaID());
            }

            // Only the first alarm is shown, with its drawable id taken from the name and level
            // codes. When there are no alarms the id is reset to 0.
            if(weatherEntity.getAlarmInfo() != null && weatherEntity.getAlarmInfo().length > 0) {
                XAlarmInfo alarmInfo = weatherEntity.getAlarmInfo()[0];
                mEarlyWarningId = alarmInfo.getRes_id(alarmInfo.getNameCode(), alarmInfo.getLevelCode());
            } else {
                mEarlyWarningId = 0;
            }

            // Forecast entry 0 is today and supplies the high and low shown beside the current
            // conditions.
            if (weatherEntity.getWeather5dForecast() != null && weatherEntity.getWeather5dForecast().getDayWeatherArray().length > 0) {
                XWeatherForecastDay today = weatherEntity.getWeather5dForecast().getDayWeatherArray()[0];
                if (!TextUtils.isEmpty(today.getTemperatureDay())) {
                    mDayTemper = today.getTemperatureDay();
                }

                if (!TextUtils.isEmpty(today.getTemperatureNight())) {
                    mNightTemper = today.getTemperatureNight();
                }
            }

            if(weatherEntity.getMeteorology() != null) {
                XMeteorology currentWeatherInfo = weatherEntity.getMeteorology();
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                Date now = new Date();
                String time = timeFormat.format(now);
                String phenomenaNo = currentWeatherInfo.getWeatherPhenomenaNo();

                WeatherPhenomena weatherPhenomena = null;

                // Dark text selects the brown icon set and light text the white one, the same as
                // in the other overload.
                if(isWhite()){
                    weatherPhenomena = WeatherDictUtil.getBrownPhenomena(phenomenaNo, time);
                }else{
                    weatherPhenomena = WeatherDictUtil.getWhitePhenomena(phenomenaNo, time);
                }
                if(weatherPhenomena != null) {
                    mCurrentWeatherPhen = weatherPhenomena.getName_ch();
                    mCurrentHourWeatherImageId = weatherPhenomena.getIcon_res();
                }

                if (!TextUtils.isEmpty(currentWeatherInfo.getTemperature())) {
                    mCurrentHourTemper = currentWeatherInfo.getTemperature();
                }
                if (!TextUtils.isEmpty(currentWeatherInfo.getWindLevel())) {
                    mWindLevel = WindLevel.getWindLevelNameByLevel(currentWeatherInfo.getWindLevel());
                }
                if (!TextUtils.isEmpty(currentWeatherInfo.getWindDirectionNo())) {
                    WindDirection windDirection = WeatherDictUtil.getWindDirection(currentWeatherInfo.getWindDirectionNo());
                    if (windDirection != null) {
                        mWindDirect = windDirection.getName_ch();

                        if(isWhite()) {
                            mWindImageId = windDirection.getRes_id();
                        }else{
                            mWindImageId = windDirection.getRes_light_id();
                        }

                    }
                }
            }

            // Here the feels-like value comes from the body-sense block rather than from the
            // current conditions as in the other overload.
            if(weatherEntity.getBodySense() != null && !TextUtils.isEmpty(weatherEntity.getBodySense().getBodySense())) {
                mSensibleTemp = weatherEntity.getBodySense().getBodySense();
            }

            // A missing air-quality block leaves both mAQI and its level name as they were.
            if (weatherEntity.getAirQuality() != null) {
                XAirQuality airQuality = weatherEntity.getAirQuality();
                // "-1" is the no-reading marker and maps to the same -1 used by the views. Any
                // other value goes to Integer.parseInt. Non-numeric text such as "" or "--" is
                // treated as no reading.
                if (!airQuality.getAqi().equals("-1")) {
                    try {
                        mAQI = Integer.parseInt(airQuality.getAqi());
                    } catch (NumberFormatException e) {
                        mAQI = -1;
                    }
                } else {
                    mAQI = -1;
                }

                mAQIDec = AqiUtils.getAqiLevelName(mAQI);
            }

            // The lists are cleared only when the forecast has at least one day, so an absent or
            // empty forecast leaves the previous lists, or the defaults, in place.
            if (weatherEntity.getWeather5dForecast() != null && weatherEntity.getWeather5dForecast().getDayWeatherArray().length > 0) {
                XWeatherForecastDay[] dayWeatherArray = weatherEntity.getWeather5dForecast().getDayWeatherArray();
                mDayWeathers.clear();
                mNightWeathers.clear();

                // Each forecast day yields a day entry and a night entry with the same order
                // index. The phenomenon code goes to the brown widget setter on dark text and to
                // the notice setter otherwise.
                for(int i = 0; i < dayWeatherArray.length; i++) {
                    DayWeather day = new DayWeather();
                    DayWeather night = new DayWeather();
                    XWeatherForecastDay weatherInfo = dayWeatherArray[i];
                    day.setIsDayTime(true);
                    day.setTemperature(weatherInfo.getTemperatureDay());
                    day.setWeatherDirectionId(weatherInfo.getWindDirectionDayNo());
                    day.setWeatherLevelId(weatherInfo.getWindForceDayNo());
                    if(isWhite()) {
                        day.setAppwidgetWeatherPhenomenaId_brown(weatherInfo.getWeatherPhenomenaDayNo());
                    }else{
                        day.setAppnoticeWeatherPhenomenaId(weatherInfo.getWeatherPhenomenaDayNo());
                    }
                    day.setOrder(i);
                    night.setIsDayTime(false);
                    night.setTemperature(weatherInfo.getTemperatureNight());
                    night.setWeatherDirectionId(weatherInfo.getWindDirectionNightNo());
                    night.setWeatherLevelId(weatherInfo.getWindForceNightNo());
                    if(isWhite()) {
                        night.setAppwidgetWeatherPhenomenaId_brown(weatherInfo.getWeatherPhenomenaNightNo());
                    }else{
                        night.setAppnoticeWeatherPhenomenaId(weatherInfo.getWeatherPhenomenaNightNo());
                    }
                    night.setOrder(i);
                    mDayWeathers.add(day);
                    mNightWeathers.add(night);
                }
            }

            // For example, a parse at 14:05 shows "14:05" no matter when the data was issued.
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            Date now = new Date();
            mUpDateTime = timeFormat.format(now);
        }

    }

    /**
     * Rebuilds the day and night lists from an SWA forecast the same way as the XWeatherEntity
     * overload. A null entity, a null forecast or an empty array leaves the lists as they were.
     */
    private static void parseThreeData(SWA_WeatherEntity weatherEntity) {
        if(weatherEntity != null) {
            SWA_Forecast5dInfo mForecast5dInfo = weatherEntity.getDayWeathers();
            if (mForecast5dInfo != null) {
                SWA_DayWeatherInfo[] dayWeathers = mForecast5dInfo.getDayWeathers();
                if (dayWeathers != null && dayWeathers.length != 0) {

                    mDayWeathers.clear();
                    mNightWeathers.clear();

                    for (int i = 0; i < dayWeathers.length; i++) {
                        DayWeather day = new DayWeather();
                        DayWeather night = new DayWeather();
                        SWA_DayWeatherInfo weatherInfo = dayWeathers[i];
                        LogUtil.e("weatherInfo:" + weatherInfo.toString());
                        day.setIsDayTime(true);
                        day.setTemperature(weatherInfo.getTemperatureDay());
                        day.setWeatherDirectionId(weatherInfo.getWindDirectionDayNo());
                        day.setWeatherLevelId(weatherInfo.getWindForceDayNo());
                        if(isWhite()){
                            day.setAppwidgetWeatherPhenomenaId_brown(weatherInfo.getWeatherPhenomenaDayNo());
                        }else{
                            day.setAppnoticeWeatherPhenomenaId(weatherInfo.getWeatherPhenomenaDayNo());
                        }
                        day.setOrder(i);
                        night.setIsDayTime(false);
                        night.setTemperature(weatherInfo.getTemperatureNight());
                        night.setWeatherDirectionId(weatherInfo.getWindDirectionNightNo());
                        night.setWeatherLevelId(weatherInfo.getWindForceNightNo());
                        if(isWhite()) {
                            night.setAppwidgetWeatherPhenomenaId_brown(weatherInfo.getWeatherPhenomenaNightNo());
                        }else{
                            night.setAppnoticeWeatherPhenomenaId(weatherInfo.getWeatherPhenomenaNightNo());
                        }
                        night.setOrder(i);
                        mDayWeathers.add(day);
                        mNightWeathers.add(night);
                    }
                }
            }
        }
    }

    /**
     * Fills five placeholder pairs with orders 0 to 4 and an empty phenomenon id, so
     * updateThreeDayView finds indexes 1 to 3 present. No temperature is set on these entries.
     */
    private static void setThreeDayDefaultData() {
        mDayWeathers.clear();
        mNightWeathers.clear();

        for(int i = 0; i < 5; ++i) {
            DayWeather day = new DayWeather();
            DayWeather night = new DayWeather();
            day.setIsDayTime(true);
            day.setAppnoticeWeatherPhenomenaId("");
            day.setOrder(i);
            night.setIsDayTime(false);
            night.setAppnoticeWeatherPhenomenaId("");
            night.setOrder(i);
            mDayWeathers.add(day);
            mNightWeathers.add(night);
        }

    }


    /**
     * Parses the entity and posts under id 7, which replaces the notification posted by an earlier
     * call. When the notice setting is off, it returns before touching any state and leaves an
     * already posted notification as it is.
     */
    public static void update(Context context, XWeatherEntity weatherEntity) {
        if(!AppSettings.isOpenNotice()) return;

        mContext = context;
        mNotifyManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        parseNotificationData(weatherEntity);
        updateRemoteView();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(mContext.getPackageName(), mContext.getPackageName() + ".activity.LaunchActivity"));
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        builder.setContentIntent(pendingIntent);
        // Lollipop and later use notice_icon, and earlier releases use the launcher icon.
        notification = builder.setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.notice_icon
                : R.drawable.ic_launcher).setContent(smallView).build();
        // Assigning flags replaces anything the builder set, leaving only FLAG_NO_CLEAR.
        notification.flags = Notification.FLAG_NO_CLEAR;
        // The expanded view and maximum priority are attached only from Jelly Bean on, where
        // bigContentView is available, and only when the expand setting is on. Otherwise only
        // smallView shows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && AppSettings.isOpenExpand()) {
            notification.bigContentView = bigView;
            notification.priority = Notification.PRIORITY_MAX;
        }
        Log.d("XNotice", "要显示通知了");
        mNotifyManager.notify(7, notification);
    }

    /**
     * Builds both views from the static fields, so mContext must already be set, and a parse must
     * run first for the views to show new data. Both views share the city, time, weather text,
     * AQI, weather icon, logo and warning icon. Only the expanded view adds temperatures, wind and
     * the forecast slots.
     */
    private static void updateRemoteView() {
        bigView = new RemoteViews(mContext.getPackageName(), R.layout.notification_view_expend);
        smallView = new RemoteViews(mContext.getPackageName(), R.layout.notification_view1);
        bigView.setTextViewText(R.id.txt_city_name, mLocationArea);
        bigView.setTextViewText(R.id.txt_update_time, mUpDateTime);
        bigView.setTextViewText(R.id.txt_weather, mCurrentWeatherPhen);
        bigView.setTextViewText(R.id.txt_temperature_low, mNightTemper);
        bigView.setTextViewText(R.id.txt_temperature_high, mDayTemper);
        bigView.setTextViewText(R.id.txt_temperature_feel, mSensibleTemp);
        bigView.setTextViewText(R.id.txt_wind_direction, mWindDirect);
        bigView.setTextViewText(R.id.txt_wind_level, mWindLevel);
        // The background drawable is looked up from the AQI as text, so "-1" is passed when there
        // is no reading.
        bigView.setInt(R.id.txt_pm_number, "setBackgroundResource", AqiUtils.getAqiBackground("" + mAQI));
        // The location marker shows only for the located city.
        int bigLocationIconVisibility = View.GONE;
        if (mIsLocation) {
            bigLocationIconVisibility = View.VISIBLE;
        }
        bigView.setInt(R.id.notification_img_location_icon, "setVisibility", bigLocationIconVisibility);
        // A negative AQI blanks the text. Otherwise the expanded view shows the formatted value
        // and the level name separated by two spaces.
        if (mAQI < 0) {
            bigView.setTextViewText(R.id.txt_pm_number, "");
        } else {
            bigView.setTextViewText(R.id.txt_pm_number, (AqiUtils.formatAqi(mAQI)) + "  " + mAQIDec);
        }
        // The current temperature is drawn as a bitmap rather than set as text, using the large
        // notification size and the layout's text colour.
        bigView.setImageViewBitmap(R.id.txt_temperature_current, getHourTempBitmap(mCurrentHourTemper));
        bigView.setImageViewResource(R.id.icon_weather, mCurrentHourWeatherImageId);
        // The logo is brown on dark text and white otherwise, matching the icon set picked during
        // parsing.
        if(isWhite()) {
            bigView.setImageViewResource(R.id.notice_fish_logo, R.drawable.fish_logo_brown);
        }else{
            bigView.setImageViewResource(R.id.notice_fish_logo, R.drawable.fish_logo_white);
        }
        bigView.setImageViewResource(R.id.icon_earlywarning, mEarlyWarningId);
        updateThreeDayView(bigView);
        smallView.setTextViewText(R.id.txt_city_name1, mLocationArea);
        smallView.setTextViewText(R.id.txt_update_time1, mUpDateTime);
        smallView.setTextViewText(R.id.txt_weather1, mCurrentWeatherPhen);
        smallView.setInt(R.id.txt_pm_number1, "setBackgroundResource", AqiUtils.getAqiBackground("" + mAQI));
        int smallLocationIconVisibility = View.GONE;
        if (mIsLocation) {
            smallLocationIconVisibility = View.VISIBLE;
        }
        smallView.setInt(R.id.img_location_icon1, "setVisibility", smallLocationIconVisibility);
        if(mAQI < 0) {
            smallView.setTextViewText(R.id.txt_pm_number1, "");
        } else {
            // The collapsed view shows the raw integer, so mAQI 85 with level name D gives "85
            // D", while the expanded view first passes the value through AqiUtils.formatAqi.
            smallView.setTextViewText(R.id.txt_pm_number1, mAQI + "  " + mAQIDec);
        }
        smallView.setImageViewBitmap(R.id.txt_temperature_current1, getHourTempBitmap(mCurrentHourTemper));
        smallView.setImageViewResource(R.id.icon_weather1, mCurrentHourWeatherImageId);
        if(isWhite()) {
            smallView.setImageViewResource(R.id.notice_fish_logo1, R.drawable.fish_logo_brown);
        }else{
            smallView.setImageViewResource(R.id.notice_fish_logo1, R.drawable.fish_logo_white);
        }
        smallView.setImageViewResource(R.id.icon_earlywarning1, mEarlyWarningId);
    }

    /**
     * Fills the three upcoming-day slots of the expanded view from list indexes 1, 2 and 3; index
     * 0, today, is shown elsewhere. A slot is filled only when both lists reach its index, so a
     * three-day forecast fills the first two slots and leaves the third as the layout defines it.
     */
    private static void updateThreeDayView(RemoteViews view) {
        // From 06:00 to 18:00 the icon and phenomenon name come from the day entry, and otherwise
        // from the night entry. The high always comes from the day entry and the low from the
        // night entry.
        boolean isDayTime = isDayTime();
        if(mDayWeathers != null || mNightWeathers != null) {
            int size1 = mDayWeathers.size();
            int size2 = mNightWeathers.size();
            if(2 <= size1 && 2 <= size2) {
                DayWeather day = mDayWeathers.get(1);
                DayWeather night = mNightWeathers.get(1);
                // The first two slots use fixed labels, while the third takes its label from the
                // weekday of its entry.
                view.setTextViewText(R.id.notice_next_one_week, "明天");
                view.setImageViewResource(R.id.notice_next_one_weather_icon, isDayTime?day.getWeatherPhenomenaImage():night.getWeatherPhenomenaImage());
                // An empty or null temperature shows as "--".
                String high = "--";
                if (!TextUtils.isEmpty(day.getTemperature())) {
                    high = day.getTemperature();
                }
                String low = "--";
                if (!TextUtils.isEmpty(night.getTemperature())) {
                    low = night.getTemperature();
                }
                view.setTextViewText(R.id.notice_next_one_high, high);
                view.setTextViewText(R.id.notice_next_one_low, low);
                view.setTextViewText(R.id.notice_next_one_weath, isDayTime()?day.getWeatherPhenomenaName():night.getWeatherPhenomenaName());
            }

            if(3 <= size1 && 3 <= size2) {
                DayWeather day = mDayWeathers.get(2);
                DayWeather night = mNightWeathers.get(2);
                view.setTextViewText(R.id.notice_next_two_week, "后天");
                view.setImageViewResource(R.id.notice_next_two_weath_icon, isDayTime?day.getWeatherPhenomenaImage():night.getWeatherPhenomenaImage());
                String high = "--";
                if(!TextUtils.isEmpty(day.getTemperature())) {
                    high = day.getTemperature();
                }

                String low = "--";
                if(!TextUtils.isEmpty(night.getTemperature())) {
                    low = night.getTemperature();
                }

                view.setTextViewText(R.id.notice_next_two_high, high);
                view.setTextViewText(R.id.notice_next_two_low, low);
                view.setTextViewText(R.id.notice_next_two_weath, isDayTime()?day.getWeatherPhenomenaName():night.getWeatherPhenomenaName());
            }

            if(4 <= size1 && 4 <= size2) {
                DayWeather day = mDayWeathers.get(3);
                DayWeather night = mNightWeathers.get(3);
                view.setTextViewText(R.id.notice_next_three_week, day.getWeekDay());
                view.setImageViewResource(R.id.notice_next_three_weath_icon, isDayTime?day.getWeatherPhenomenaImage():night.getWeatherPhenomenaImage());
                String high = "--";
                if(!TextUtils.isEmpty(day.getTemperature())) {
                    high = day.getTemperature();
                }

                String low = "--";
                if(!TextUtils.isEmpty(night.getTemperature())) {
                    low = night.getTemperature();
                }

                view.setTextViewText(R.id.notice_next_three_high, high);
                view.setTextViewText(R.id.notice_next_three_low, low);
                view.setTextViewText(R.id.notice_next_three_weath, isDayTime()?day.getWeatherPhenomenaName():night.getWeatherPhenomenaName());
            }
        }

    }
}
