/*
 * Keeps weather notifications running in the background. onCreate registers two dynamic receivers,
 * sets an hourly data-refresh alarm and broadcasts a request to schedule the two daily forecast
 * alarms. Refresh broadcasts reach SetNoticeBroadcastReceiver, which calls loadData so
 * WeatherManager reloads data. A one-shot listener then parses the result into static fields and
 * may post weather-change, air-quality or warning notices. Forecast alarms reach
 * SendNoticeBroadcastReceiver, which posts the prebuilt day or next-day text through sendNotice,
 * so each forecast notice shows whatever the last load left in the static fields. mContext is set
 * in onCreate and must exist before any static helper runs.
 */
package cn.belletor.cig.uair.activity.notice;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.activity.MainActivity;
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
import cn.belletor.cig.uair.entity.XAlarmInfo;
import cn.belletor.cig.uair.entity.XMeteorology;
import cn.belletor.cig.uair.entity.XWeatherEntity;
import cn.belletor.cig.uair.entity.XWeatherForecast5d;
import cn.belletor.cig.uair.entity.XWeatherForecastDay;
import cn.belletor.cig.uair.util.AqiUtils;
import cn.belletor.cig.uair.util.CityIconUtils;
import cn.belletor.cig.uair.util.DateUtils;
import cn.belletor.cig.uair.util.WeatherDictUtil;
import cn.belletor.cig.uair.util.WeatherManager;
import cn.belletor.cig.uair.util.WeatherManager.AllWeatherListener;
import cn.belletor.cig.uair.util.WeatherManager.WeatherListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 
 * TODO 通知服务，发起广播定时刷新数据，设置通知栏
 * 
 */

public class SetNoticeService extends Service {

    /**
     * Log tag used by most log calls in this class; some parsing and update logs use the tag
     * "XNotice" instead.
     */
    private static String TAG = "SetNoticeService";

    /**
     * Both receivers are kept as fields so that onDestroy unregisters the same instances that
     * onCreate registered.
     */
    public SetNoticeBroadcastReceiver mSetNoticeBroadcastReceiver;
    public SendNoticeBroadcastReceiver mSendNoticeBroadcastReceiver;

    /**
     * Created in onCreate; loadData registers listeners on it and asks it to reload data for the
     * stored city.
     */
    private WeatherManager mWeatherManager;

    /**
     * One-shot listener for the AllWeatherAirInfo path: it detaches itself on its first callback,
     * parses the data, then decides which optional notices to post.
     */
    class MyOnDataUpdate implements AllWeatherListener {

        @Override
        public void onDataUpdate(AllWeatherAirInfo info) {
            // The listener is removed before any early return, so each registration yields at most
            // one callback and repeated loads don't stack handlers.
            mWeatherManager.removeAllWeatherListener(mOnDataUpdateListener);

            // With no remind city id stored, nothing is parsed and no notice is posted.
            if (AppSettings.getRemindCityId().equals("")) {
                return;
            }

            /****************************** 处理数据 **********************************/
            if (info.weatherEntity == null) {
                return;
            }
            Log.i(TAG, "======" + mLocationArea);
            Log.i(TAG, "======" + AppSettings.getLocationName());

            // mLocationArea holds the name copied by loadData or by the last parse; this result is
            // parsed only while that still equals the stored location name, otherwise it is
            // dropped.
            if (!mLocationArea.equals(AppSettings.getLocationName())) {
                Log.i(TAG, mLocationArea);
                return;
            } else {
                parseNotificationData(info);
            }

            // Warnings are checked on every load; showEarly itself suppresses repeats by comparing
            // the warning id with the last id it recorded.
            if (AppSettings.isEarlyNotice()) {
                showEarly();
            }

            // The weather-change notice is limited to one check per day outside quiet hours: the
            // stored "MMdd" stamp is compared with today's, and an equal stamp skips the check.
            if (AppSettings.isChangeWeather()) {
                if (isNotQuite()) {
                    Log.i(TAG, "======SP_AppStatus.isChangeWeather");
                    String currentDate = AppSettings.getChangeWeatherCurrentDate();
                    String newDate = new SimpleDateFormat("MMdd").format(new Date());
                    if (!currentDate.equals(newDate)) {
                        // The stamp is written before showDayChangeWeather looks at the
                        // phenomenon, so a day without rain, snow or haze still uses up that day's
                        // only check.
                        AppSettings.setChangeWeatherCurrentDate(newDate);
                        showDayChangeWeather();
                    }
                }
            }

            // The air-quality notice compares the last parsed mAQI with the threshold kept in
            // settings, once per day outside quiet hours.
            if (AppSettings.isForecastAirDirty()) {
                if (isNotQuite()) {
                    Log.i(TAG, "======SP_AppStatus.isAirDirty");
                    String currentDate = AppSettings.getDirtyCurrentDate();
                    String newDate = new SimpleDateFormat("MMdd").format(new Date());
                    if (!currentDate.equals(newDate)) {
                        // The date is stored before the threshold test, so only the first reload
                        // of the day compares; a reading that rises later that day is not
                        // reported.
                        AppSettings.setDirtyCurrentDate(newDate);
                        int currentDirty = DateUtils.parseInt(AppSettings.getCurrentSaveDirtyNumber());
                        // Example: a stored threshold of "150" with mAQI 180 posts the notice;
                        // mAQI 120 posts nothing, and the day is already stamped.
                        if (mAQI >= currentDirty) {
                            showDirtyNotice();
                        }
                    }
                }
            }
        }

        /**
         * Nothing is done on failure and the listener is not removed here, so it stays attached
         * until a later onDataUpdate reaches it.
         */
        public void onException() {

        }

    }

    /**
     * Listener for the XWeatherEntity path that loadData registers. Like MyOnDataUpdate, it
     * removes itself on its first update, refreshes the other notification, parses the data and
     * runs the optional checks.
     */
    class MyOnXDataUpdate implements WeatherListener {

        @Override
        public void onDataUpdate(XWeatherEntity info) {
            mWeatherManager.removeWeatherListener(mOnXDataUpdateListener);
            if (AppSettings.getRemindCityId().equals("")) {
                return;
            }
            if (info == null) {
                return;
            }
            Log.d("XNotice", "接收到数据 要更新通知了");
            // The entity goes to NotificationService before this class parses it, so that
            // notification is updated even when none of the checks below post anything.
            NotificationService.update(mContext, info);
            /****************************** 处理数据 **********************************/
            parseNotificationData(info);

            // showAlarmInfo gets the whole array but uses only its first element, the same one
            // parseNotificationData records as mAlarmInfo.
            if (AppSettings.isEarlyNotice() && info.getAlarmInfo() != null) {
                // 显示预警信息
                showAlarmInfo(info.getAlarmInfo());
            }

            // Unlike the AllWeather path, the daily stamp is not written here.
            // showDayChangeWeather writes it only when it posts a notice, so a day without
            // matching weather is checked again on each hourly reload.
            if (AppSettings.isChangeWeather()) {
                if (isNotQuite()) {
                    Log.i(TAG, "======SP_AppStatus.isChangeWeather");
                    String currentDate = AppSettings.getChangeWeatherCurrentDate();
                    String newDate = new SimpleDateFormat("MMdd").format(new Date());
                    if (!currentDate.equals(newDate)) {
                        showDayChangeWeather();
                    }
                }
            }

            if (AppSettings.isForecastAirDirty()) {
                if (isNotQuite()) {
                    Log.i(TAG, "======SP_AppStatus.isAirDirty");
                    String currentDate = AppSettings.getDirtyCurrentDate();
                    String newDate = new SimpleDateFormat("MMdd").format(new Date());
                    // Here the stamp is written only after the threshold test passes. A day below
                    // the threshold is rechecked on every reload until a reading reaches it, and
                    // then it is reported once.
                    if (!currentDate.equals(newDate)) {
                        int currentDirty = DateUtils.parseInt(AppSettings.getCurrentSaveDirtyNumber());
                        if (mAQI >= currentDirty) {
                            AppSettings.setDirtyCurrentDate(newDate);
                            showDirtyNotice();
                        }
                    }
                }
            }
        }

        public void onException() {
        }
    }

    /**
     * Listener fields keep the registered instance so that the listener can remove that same
     * instance when its callback runs.
     */
    private AllWeatherListener mOnDataUpdateListener;

    private WeatherListener mOnXDataUpdateListener;

    /**
     * Application context stored statically in onCreate. Static helpers such as
     * getStatusDefaultColor inflate layouts with it, so they need the service to have been created
     * first.
     */
    private static Context mContext;

    /**
     * 3600000 ms = 60 × 60 × 1000, one hour; refreshData uses it both as the first trigger time
     * and as the repeat interval.
     */
    private static final int UPDATE_DATA_PERIOD = 3600000;

    /**
     * The display fields start as "--" or empty placeholders. A parse overwrites only the values
     * it actually finds, so a field missing from one response keeps its earlier value.
     */
    private static String mLocationArea = "--";

    private static String mLocationAreaId = "";

    /**
     * Drawable id from CityIconUtils for the current area; 0 until a parse sets it.
     */
    private static int mLocationAreaImageId;

    private static String mCurrentHourTemper = "--";

    /**
     * Drawable id of the current weather icon; 0 until a phenomenon lookup succeeds, which
     * showNotificationRemoteView replaces with an unknown-weather icon.
     */
    private static int mCurrentHourWeatherImageId;

    private static String mCurrentWeatherPhen = "";

    private static String mDayTemper = "--";

    private static String mNightTemper = "--";

    private static String mSensibleTemp = "--";

    private static String mWindDirect = "--";

    private static String mWindLevel = "--";

    private static int mDirtyImageId;

    /**
     * -1 until an AQI has been parsed; read by the dirty-air threshold test, the level name and
     * the AQI notice text.
     */
    protected static int mAQI = -1;

    private static String mAQIDec = "--";

    /**
     * Day and night forecast entries in day order, where order 0 is the first forecast day; the
     * next-day text reads index 1.
     */
    private static List<DayWeather> mDayWeathers = new ArrayList<DayWeather>();

    private static List<DayWeather> mNightWeathers = new ArrayList<DayWeather>();

    /**
     * First warning from the last AllWeather parse, or null, in which case showEarly posts
     * nothing.
     */
    private static SWA_EarlyWarningInfo mEarlyWarningInfo;

    /**
     * First alarm from the last XWeatherEntity parse, or null when the response had none.
     */
    private static XAlarmInfo mAlarmInfo;

    /**
     * Drawable id of the current warning icon, set from either warning type; showNotification
     * shows it as the image inside the layout.
     */
    private static int mEarlyWarningId;

    // 预报部分
    private static String mDayForecase = "";

    /**
     * Evening forecast text. It stays empty, or keeps its previous value, whenever fewer than two
     * forecast days are available.
     */
    private static String mNextDayForecase = "";

    @Override
    public void onCreate() {
        super.onCreate();
        // The context is stored first because the receivers, alarms and static helpers below all
        // use it.
        mContext = getApplicationContext();

        // Both receivers are registered before refreshData and initAlarm, so the type 6 broadcast
        // from initAlarm and the refresh alarms find a registered receiver.
        mSendNoticeBroadcastReceiver = new SendNoticeBroadcastReceiver();
        IntentFilter mfilter = new IntentFilter();
        mfilter.addAction("android.airnotice.action.SEND_NOTICE");
        registerReceiver(mSendNoticeBroadcastReceiver, mfilter);

        mSetNoticeBroadcastReceiver = new SetNoticeBroadcastReceiver();
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("android.airnotice.action.SET_NOTICE");
        intentFilter2.addAction("android.airnotice.action.UPDATE_DATA");
        registerReceiver(mSetNoticeBroadcastReceiver, intentFilter2);

        mWeatherManager = new WeatherManager();
        refreshData();
        initAlarm();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns no binder; other code reaches the service through its broadcast actions.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the receivers are released here; the alarms already handed to AlarmManager are not
        // cancelled.
        unregisterReceiver(mSendNoticeBroadcastReceiver);
        unregisterReceiver(mSetNoticeBroadcastReceiver);
    }

    /**
     * 
     * TODO 刷新城市预报 天气数据 data为true 网络刷新 false 本地刷新
     */
    private void loadData(boolean data) {

        // City id and name are cached in static fields; MyOnDataUpdate later compares
        // mLocationArea with the stored name when its result arrives.
        mLocationAreaId = AppSettings.getRemindCityId();
        mLocationArea = AppSettings.getLocationName();
        Log.i(TAG, mLocationAreaId);
        Log.i(TAG, mLocationArea);
        // Each call creates and registers a new listener, which removes itself on its first
        // update.
        mOnXDataUpdateListener = new MyOnXDataUpdate();
        mWeatherManager.addWeatherListener(mOnXDataUpdateListener);
         // The second reloadData argument is true only when the stored location name equals "定位";
         // the third passes the data flag through unchanged.
         if(AppSettings.getLocationName().equals("定位")){
    		 Log.d("XNoticeAreaId","通知区域:"+mLocationAreaId);
             mWeatherManager.reloadData(mLocationAreaId, true,data);
    	 }else{
             mWeatherManager.reloadData(mLocationAreaId, false,data);
    	 }
    }

    /**
     * 
     * TODO 读取通知栏标题的默认文字颜色
     */
    private static int getStatusDefaultColor() {
        // Inflates the app's own title-content layout with the application context and reads the
        // title TextView's current text color. The view is never attached to a window.
        View notification_view =
                LayoutInflater.from(mContext).inflate(R.layout.notification_title_content, null);
        TextView mTitle =
                (TextView) notification_view.findViewById(R.id.notification_title_content_title);
        int defaultColor = mTitle.getCurrentTextColor();
        return defaultColor;
    }

    /**
     * Drops the alpha byte and compares the remaining RGB value with 8947848. Example: opaque
     * black 0xFF000000 masks to 0, so the result is true and callers pick brown icons and black
     * text; opaque white 0xFFFFFFFF masks to 16777215, so the result is false and they pick the
     * white variants.
     */
    private static boolean isWhite() {
        int statusDefaultColor = getStatusDefaultColor();
        statusDefaultColor = statusDefaultColor & 0xffffff;
        Log.i("color=", statusDefaultColor + "");
        if (statusDefaultColor < 8947848)
            return true;
        else
            return false;
    }

    /**
     * Copies an AllWeatherAirInfo into the static display fields and rebuilds both forecast texts.
     * If info or its weatherEntity is null it returns early and leaves the earlier values in
     * place.
     */
    private static void parseNotificationData(AllWeatherAirInfo info) {
        if (info == null) {
            return;
        }
        Log.i(TAG, "parseNotificationData");
        SWA_AirInfo airInfo = null;
        SWA_DayWeatherInfo currentDayWeather;
        SWA_CurrentWeatherInfo currentWeatherInfo;
        MSRA_AirInfo msraAirInfoEntity;
        MSRA_CityInfo msraCityInfoEntity;
        SWA_Forecast5dInfo dayWeather = null;
        // 天气信息
        mLocationArea = info.areaName;
        // mLocationArea is already updated from areaName even when the weatherEntity check below
        // returns early.
        SWA_WeatherEntity weatherEntity = info.weatherEntity;
        if (weatherEntity == null) {
            return;
        }
        // 城市图片
        mLocationAreaImageId = CityIconUtils.getCityIcon(weatherEntity.getAreaInfo().getAreaNo());

        // 预警
        SWA_EarlyWarningInfo[] earlyWarningInfo = weatherEntity.getEarlyWarningInfo();
        // Only the first warning is kept. A null or empty array clears mEarlyWarningInfo, but
        // mEarlyWarningId keeps its old value.
        if (earlyWarningInfo != null && earlyWarningInfo.length > 0) {
            mEarlyWarningInfo = earlyWarningInfo[0];
            String typeNo = mEarlyWarningInfo.getTypeNo();
            String levelNo = mEarlyWarningInfo.getLevelNo();
            int resId = mEarlyWarningInfo.getRes_id(typeNo, levelNo);
            mEarlyWarningId = resId;

        } else {
            mEarlyWarningInfo = null;
        }

        // 当天白天和夜间温度
        currentDayWeather = info.currentDayWeather;
        if (currentDayWeather != null) {
            if (!TextUtils.isEmpty(currentDayWeather.getTemperatureDay())) {

                mDayTemper = currentDayWeather.getTemperatureDay();
            }
            if (!TextUtils.isEmpty(currentDayWeather.getTemperatureNight())) {

                mNightTemper = currentDayWeather.getTemperatureNight();
            }
        }

        currentWeatherInfo = info.currentWeatherInfo;
        // 按通知栏底色选择棕色或白色天气图标
        if (currentWeatherInfo != null) {
            // The current "HH:mm" time goes to the dictionary lookup along with the phenomenon
            // number. Brown icons are chosen when isWhite is true, white ones otherwise.
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
            String time = dateFormat.format(new Date());
            String weatherPhenNo = currentWeatherInfo.getWeatherPhenomenaNo();
            WeatherPhenomena phenomena = null;
            if (isWhite()) {
                phenomena = WeatherDictUtil.getBrownPhenomena(weatherPhenNo, time);
            } else {
                phenomena = WeatherDictUtil.getWhitePhenomena(weatherPhenNo, time);
            }
            if (phenomena != null) {
                mCurrentWeatherPhen = phenomena.getName_ch();
                mCurrentHourWeatherImageId = phenomena.getIcon_res();
            }

            // Temperature, sensible temperature and wind level are assigned directly, so a null
            // here replaces the earlier value. Phenomenon and wind direction change only when
            // their lookup succeeds.
            mCurrentHourTemper = currentWeatherInfo.getTemperature();
            mSensibleTemp = currentWeatherInfo.getSendibleTemperature();
            mWindLevel =
                    WindLevel.getWindLevelNameByLevel(currentWeatherInfo.getWindLevel());
            WindDirection windDirection =
                    WeatherDictUtil.getWindDirection(currentWeatherInfo.getWindDirectionNo());
            if (windDirection != null) {
                mWindDirect = windDirection.getName_ch();
            }
        }

        // 空气质量
        airInfo = info.airInfo;
        msraAirInfoEntity = info.msraAirInfoEntity;
        msraCityInfoEntity = info.msraCityInfoEntity;
        // The airInfo AQI string is parsed first. If that throws, located areas try
        // msraAirInfoEntity before msraCityInfoEntity and other areas the reverse. With airInfo
        // null, mAQI keeps its previous value.
        if (airInfo != null) {
            try {
                mAQI = DateUtils.parseInt(airInfo.getAQI());
            } catch (Exception e) {
                if (info.isLocation) {
                    if (msraAirInfoEntity != null) {
                        mAQI = msraAirInfoEntity.getAQI();
                    } else if (msraCityInfoEntity != null) {
                        mAQI = msraCityInfoEntity.getAQI();
                    }
                } else {
                    if (msraCityInfoEntity != null) {
                        mAQI = msraCityInfoEntity.getAQI();
                    } else if (msraAirInfoEntity != null) {
                        mAQI = msraAirInfoEntity.getAQI();
                    }
                }
            }

        }

        // The level name follows mAQI, which may still be -1 if no AQI was ever parsed.
        mAQIDec = AqiUtils.getAqiLevelName(mAQI);
        // The forecast lists must be rebuilt before the next-day text below reads index 1.
        parseThreeData(info.weatherEntity);

        dayWeather =
                info.weatherEntity == null ? null : info.weatherEntity.getDayWeathers();
        if (dayWeather != null) {

        }

        // Night temperature comes before day temperature, each followed by "oC"; e.g. night 18 and
        // day 22 give "18oC至22oC". showNotificationRemoteView later shrinks and raises each "o".
        String now = new SimpleDateFormat("MM月dd日").format(new Date());
        mDayForecase =
                mLocationArea + ": " + now + ", 今天白天, " + mCurrentWeatherPhen + ", "

                        + mNightTemper + "oC至" + mDayTemper + "oC, " + mWindDirect + mWindLevel
                        + ", 空气质量" + mAQIDec + "。";
        // The evening text uses the next day's daytime entry. If its phenomenon name equals the
        // current one, only that name appears; otherwise it reads current+"转"+next, e.g. 多云 and 小雨
        // give "多云转小雨".
        if (mDayWeathers.size() >= 2 && mNightWeathers.size() >= 2) {
            DayWeather mDayWeather = mDayWeathers.get(1);
            // entity: 张家港市: 05月12日, 今夜到明天, 转大雨, 18oC至22oC, 西南风3级。
            if (mCurrentWeatherPhen.equals(mDayWeather.getWeatherPhenomenaName())) {
                mNextDayForecase =
                        mLocationArea + ": " + now + ", 今夜到明天, " + mDayWeather.getWeatherPhenomenaName()

                                + mNightTemper + "oC至" + mDayWeather.getTemperature() + "oC, ," + " "
                                + mDayWeather.getWindDirectionName() + mDayWeather.getWindLevelName() + "。";
            } else {
                mNextDayForecase =
                        mLocationArea + ": " + now + ", 今夜到明天, " + mCurrentWeatherPhen + "转"
                                + mDayWeather.getWeatherPhenomenaName()

                                + mNightTemper + "oC至" + mDayWeather.getTemperature() + "oC, ," + " "
                                + mDayWeather.getWindDirectionName() + mDayWeather.getWindLevelName() + "。";
            }

        }
        Log.i(TAG, mDayForecase);

    }

    /**
     * XWeatherEntity counterpart that fills the same static fields. Area name and icon change only
     * when both area name and id are present, and the forecast texts are rebuilt only when a 5-day
     * forecast exists.
     */
    private void parseNotificationData(XWeatherEntity info) {
        if (info == null) {
            return;
        }

        // 天气信息
        if (info.getAreaInfo() != null && info.getAreaInfo().getAreaCN() != null
                && info.getAreaInfo().getAreaID() != null) {

            mLocationArea = info.getAreaInfo().getAreaCN();
            // 城市图片
            mLocationAreaImageId = CityIconUtils.getCityIcon(info.getAreaInfo().getAreaID());
        }
        // Only the first alarm is kept; mEarlyWarningId is shared with the AllWeather path, so the
        // most recent parse of either type decides the warning icon.
        if (info.getAlarmInfo() != null && info.getAlarmInfo().length > 0) {
            mAlarmInfo = info.getAlarmInfo()[0];
            String typeNo = mAlarmInfo.getNameCode();
            String levelNo = mAlarmInfo.getLevelCode();
            int resId = mAlarmInfo.getRes_id(typeNo, levelNo);
            mEarlyWarningId = resId;
        } else {
            mAlarmInfo = null;
        }

        if (info.getWeather5dForecast() != null
                && info.getWeather5dForecast().getDayWeatherArray() != null
                &&
                info.getWeather5dForecast().getDayWeatherArray().length > 0) {
            // Today's day and night temperatures come from forecast entry 0 and are replaced only
            // when non-empty.
            XWeatherForecastDay currentDayWeather = info.getWeather5dForecast().getDayWeatherArray()[0];
            if (!TextUtils.isEmpty(currentDayWeather.getTemperatureDay())) {

                mDayTemper = currentDayWeather.getTemperatureDay();
            }
            if (!TextUtils.isEmpty(currentDayWeather.getTemperatureNight())) {

                mNightTemper = currentDayWeather.getTemperatureNight();
            }
        }

        if (info.getMeteorology() != null) {
            XMeteorology currentWeatherInfo = info.getMeteorology();
			SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
			String time = dateFormat.format(new Date());
            String weatherPhenNo = currentWeatherInfo.getWeatherPhenomenaNo();
            WeatherPhenomena phenomena = null;
            // Same icon choice as the AllWeather version: brown when isWhite is true, white
            // otherwise.
            if (isWhite()) {
                phenomena = WeatherDictUtil.getBrownPhenomena(weatherPhenNo,time);
            } else {
                phenomena = WeatherDictUtil.getWhitePhenomena(weatherPhenNo,time);
            }
            if (phenomena != null) {
                mCurrentWeatherPhen = phenomena.getName_ch();
                mCurrentHourWeatherImageId = phenomena.getIcon_res();
            }
            // Unlike the AllWeather version, a null temperature here keeps the earlier value.
            if (currentWeatherInfo.getTemperature() != null) {
                mCurrentHourTemper =
                        currentWeatherInfo.getTemperature();
            }
            mWindLevel = WindLevel.getWindLevelNameByLevel(currentWeatherInfo.getWindLevel());
            WindDirection windDirection =
                    WeatherDictUtil.getWindDirection(currentWeatherInfo.getWindDirectionNo());
            if (windDirection != null) {
                mWindDirect = windDirection.getName_ch();
            }
        }

        // Sensible temperature comes from the body-sense block and is replaced only when that
        // value is non-empty.
        if (info.getBodySense() != null && !TextUtils.isEmpty(info.getBodySense().getBodySense())) {
            mSensibleTemp = info.getBodySense().getBodySense();
        }

        if (info.getAirQuality() != null
                && info.getAirQuality().getAqi() != null) {
            // A non-numeric AQI string is ignored, and mAQI keeps its previous value.
            try {
                mAQI =
                        Integer.parseInt(info.getAirQuality().getAqi());
            } catch (NumberFormatException e) {
            }
        }

        mAQIDec = AqiUtils.getAqiLevelName(mAQI);
        

        if (info.getWeather5dForecast() != null) {
            // parseThreeData needs at least three days. With fewer, the lists keep their old
            // contents, and the evening text below may be built from an earlier forecast.
            parseThreeData(info.getWeather5dForecast());

            String now = new SimpleDateFormat("MM月dd日").format(new Date());

            mDayForecase =
                    mLocationArea + ": " + now + ", 今天白天, " + mCurrentWeatherPhen + ", "

                            + mNightTemper + "\u00b0C至" + mDayTemper + "\u00b0C, " + mWindDirect
                            + mWindLevel
                            + ", 空气质量" + mAQIDec + "。";
            if (mDayWeathers.size() >= 2 && mNightWeathers.size() >= 2) {
                DayWeather mDayWeather = mDayWeathers.get(1);
                if (mCurrentWeatherPhen.equals(mDayWeather.getWeatherPhenomenaName())) {
                    mNextDayForecase =
                            mLocationArea + ": " + now + ", 今夜到明天, " + mDayWeather.getWeatherPhenomenaName() + ", "
                                    + mNightTemper + "\u00b0C至" + mDayWeather.getTemperature() + "\u00b0C, "
                                    + mDayWeather.getWindDirectionName() + mDayWeather.getWindLevelName() + ", 空气质量"
                                    + mAQIDec + "。";
                } else {
                    mNextDayForecase =
                            mLocationArea + ": " + now + ", 今夜到明天, " + mCurrentWeatherPhen + "转"
                                    + mDayWeather.getWeatherPhenomenaName() + ", "

                                    + mNightTemper + "\u00b0C至" + mDayWeather.getTemperature() + "\u00b0C, "
                                    + mDayWeather.getWindDirectionName() + mDayWeather.getWindLevelName() + ", 空气质量"
                                    + mAQIDec + "。";
                }

            }
        }
        Log.i("XNotice", mDayForecase);
        Log.i("XNotice", mNextDayForecase);

    }

    /**
     * 
     * TODO 解析预报的数据
     */
    private static void parseThreeData(SWA_WeatherEntity weatherEntity) {
        if (weatherEntity == null) {
            return;
        }
        SWA_Forecast5dInfo forecast5dInfo = weatherEntity.getDayWeathers();
        if (forecast5dInfo == null) {
            return;
        }

        SWA_DayWeatherInfo[] weatherInfos = forecast5dInfo.getDayWeathers();
        if (weatherInfos == null || weatherInfos.length == 0) {
            return;
        }
        mDayWeathers.clear();
        mNightWeathers.clear();
        DayWeather mDayWeather = null;
        DayWeather mNightWeahter = null;
        SWA_DayWeatherInfo weatherInfo;
        for (int i = 0; i < weatherInfos.length; i++) {
            mDayWeather = new DayWeather();
            mNightWeahter = new DayWeather();
            weatherInfo = weatherInfos[i];
            net.iaf.framework.util.LogUtil.e("weatherInfo:" + weatherInfo.toString());
            // 白天
            mDayWeather.setIsDayTime(true);
            mDayWeather.setTemperature(weatherInfo.getTemperatureDay());
            mDayWeather.setWeatherDirectionId(weatherInfo.getWindDirectionDayNo());
            mDayWeather.setWeatherLevelId(weatherInfo.getWindForceDayNo());
            // Only the brown-icon phenomenon id is stored, whatever isWhite reports.
            mDayWeather.setAppwidgetWeatherPhenomenaId_brown(weatherInfo.getWeatherPhenomenaDayNo());
            mDayWeather.setOrder(i);
            // 晚上
            mNightWeahter.setIsDayTime(false);
            mNightWeahter.setTemperature(weatherInfo.getTemperatureNight());
            mNightWeahter.setWeatherDirectionId(weatherInfo.getWindDirectionNightNo());
            mNightWeahter.setWeatherLevelId(weatherInfo.getWindForceNightNo());
            mNightWeahter.setAppwidgetWeatherPhenomenaId_brown(weatherInfo.getWeatherPhenomenaNightNo());
            mNightWeahter.setOrder(i);

            mDayWeathers.add(mDayWeather);
            mNightWeathers.add(mNightWeahter);
        }
    }

    /**
     * XWeatherForecast5d counterpart. It needs at least three entries: e.g. a two-day array
     * returns before clearing, leaving the previous lists for the evening text.
     */
    private void parseThreeData(XWeatherForecast5d forecast5dInfo) {
        if (forecast5dInfo == null) {
            return;
        }
        if (forecast5dInfo.getDayWeatherArray() == null
                || forecast5dInfo.getDayWeatherArray().length < 3) {
            return;
        }
        XWeatherForecastDay[] weatherInfos = forecast5dInfo.getDayWeatherArray();
        mDayWeathers.clear();
        mNightWeathers.clear();
        DayWeather mDayWeather = null;
        DayWeather mNightWeahter = null;
        XWeatherForecastDay weatherInfo;
        for (int i = 0; i < weatherInfos.length; i++) {
            mDayWeather = new DayWeather();
            mNightWeahter = new DayWeather();
            weatherInfo = weatherInfos[i];
            // 白天
            mDayWeather.setIsDayTime(true);
            mDayWeather.setTemperature(weatherInfo.getTemperatureDay());
            mDayWeather.setWeatherDirectionId(weatherInfo.getWindDirectionDayNo());
            mDayWeather.setWeatherLevelId(weatherInfo.getWindForceDayNo());
            mDayWeather.setAppwidgetWeatherPhenomenaId_brown(weatherInfo.getWeatherPhenomenaDayNo());
            mDayWeather.setOrder(i);
            // 晚上
            mNightWeahter.setIsDayTime(false);
            mNightWeahter.setTemperature(weatherInfo.getTemperatureNight());
            mNightWeahter.setWeatherDirectionId(weatherInfo.getWindDirectionNightNo());
            mNightWeahter.setWeatherLevelId(weatherInfo.getWindForceNightNo());
            mNightWeahter.setAppwidgetWeatherPhenomenaId_brown(weatherInfo.getWeatherPhenomenaNightNo());
            mNightWeahter.setOrder(i);

            mDayWeathers.add(mDayWeather);
            mNightWeathers.add(mNightWeahter);
        }
    }

    /**
     * 
     * TODO 显示预警信息
     */
    private void showAlarmInfo(XAlarmInfo[] alarmInfos) {
        // Posts a warning only when the first alarm's id differs from the last recorded id, then
        // records it, so hourly reloads that return the same alarm stay silent. Notification id 3
        // is shared with showEarly, so a newer warning replaces the older one.
        if (alarmInfos == null || alarmInfos.length == 0) {
            return;
        }
        String currentId = AppSettings.getRecordEarlyId();
        String lastId = alarmInfos[0].getId();
        if (!lastId.equals(currentId)) {
            AppSettings.setRecordEarlyId(lastId);
            String title =
                    mLocationArea + " " + alarmInfos[0].getName() + alarmInfos[0].getLevel()
                            + "预警";
            String content = alarmInfos[0].getContent();
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("show_msg", true);
            intent.putExtra("earlywarning", alarmInfos[0]);
            intent.putExtra("cityname", mLocationArea);
            // FLAG_CANCEL_CURRENT with request code 0 discards any earlier matching PendingIntent,
            // so tapping opens MainActivity with this warning's extras rather than stale ones.
            PendingIntent contentIntent =
                    PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            showNotification(mEarlyWarningId, 3, title, content, contentIntent);
        }

    }

    /**
     * 
     * TODO 设置闹钟
     */

    public void initAlarm() {
        // Type 6 asks SetNoticeBroadcastReceiver to schedule both forecast alarms; if daily
        // forecasts are off, the same broadcast cancels them through stopNotice.
        Intent intent = new Intent("android.airnotice.action.SET_NOTICE");
        intent.putExtra("type", 6);
        sendBroadcast(intent);
        Log.i(TAG, "start Service");
    }

    /**
     * 
     * TODO 设置服务
     */
    public void settingNotice(int type) {
        // Types 0 and 1 each schedule one daily alarm, 6 schedules both, 5 reloads from the
        // network and 8 reloads locally; other values do nothing.
        Calendar calendar;
        AlarmManager alarmManager;
        switch (type) {
            case 0:
                alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                // The stored time is split on ":" as hours and minutes, e.g. "07:30" gives hour 7
                // and minute 30. Seconds and milliseconds keep the current clock values, and the
                // date stays today even if that time has passed.
                String time_first = AppSettings.getDayForecastTimeFirst();
                String[] split = time_first.split(":");

                Log.i(TAG, DateUtils.parseInt(split[0]) + split[1]);
                calendar = Calendar.getInstance();

                calendar.set(Calendar.HOUR_OF_DAY, DateUtils.parseInt(split[0]));
                calendar.set(Calendar.MINUTE, DateUtils.parseInt(split[1]));

                Intent intent_first = new Intent("android.airnotice.action.SEND_NOTICE");
                intent_first.putExtra("type", 0);
                // The SEND_NOTICE action plus request code 0 identifies the first alarm. With
                // FLAG_UPDATE_CURRENT a repeat call gets the same PendingIntent, so setRepeating
                // replaces the old alarm rather than adding another.
                PendingIntent pendingIntent_first =
                        PendingIntent.getBroadcast(mContext, 0, intent_first,
                                PendingIntent.FLAG_UPDATE_CURRENT);

                // If today's time has already passed, AlarmManager delivers right away;
                // SendNoticeBroadcastReceiver drops that late delivery.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                        AlarmManager.INTERVAL_DAY, pendingIntent_first);
                break;
            case 1:
                Log.i(TAG, "settingNotice");
                alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                String time_second = AppSettings.getDayForecastTimeSecond();
                String[] split2 = time_second.split(":");
                Log.i(TAG, split2[0] + split2[1]);
                calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, DateUtils.parseInt(split2[0]));
                calendar.set(Calendar.MINUTE, DateUtils.parseInt(split2[1]));
                Intent intent_second = new Intent("android.airnotice.action.SEND_NOTICE");
                intent_second.putExtra("type", 1);

                // Request code 1 keeps the second alarm's PendingIntent separate from the first,
                // since both use the same action.
                PendingIntent pendingIntent_second =
                        PendingIntent.getBroadcast(mContext, 1, intent_second,
                                PendingIntent.FLAG_UPDATE_CURRENT);

                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                        AlarmManager.INTERVAL_DAY, pendingIntent_second);

                break;
            case 5:
                loadData(true);
                Log.i(TAG, "loadData");
                break;

            // Schedules both alarms exactly as cases 0 and 1 do, with the same request codes, so
            // calling it again replaces both.
            case 6:
                Log.i(TAG, "notice_forecast");
                alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                String time_first1 = AppSettings.getDayForecastTimeFirst();
                String[] split1 = time_first1.split(":");
                Log.i(TAG, DateUtils.parseInt(split1[0]) + split1[1]);
                calendar = Calendar.getInstance();

                calendar.set(Calendar.HOUR_OF_DAY, DateUtils.parseInt(split1[0]));
                calendar.set(Calendar.MINUTE, DateUtils.parseInt(split1[1]));

                Intent intent_first1 = new Intent("android.airnotice.action.SEND_NOTICE");
                intent_first1.putExtra("type", 0);
                PendingIntent pendingIntent_first1 =
                        PendingIntent.getBroadcast(mContext, 0, intent_first1,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                        AlarmManager.INTERVAL_DAY, pendingIntent_first1);
                String time_second1 = AppSettings.getDayForecastTimeSecond();
                String[] split3 = time_second1.split(":");
                Log.i(TAG, split3[0] + split3[1]);
                calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, DateUtils.parseInt(split3[0]));
                calendar.set(Calendar.MINUTE, DateUtils.parseInt(split3[1]));
                Intent intent_second1 = new Intent("android.airnotice.action.SEND_NOTICE");
                intent_second1.putExtra("type", 1);

                PendingIntent pendingIntent_second1 =
                        PendingIntent.getBroadcast(mContext, 1, intent_second1,
                                PendingIntent.FLAG_UPDATE_CURRENT);

                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                        AlarmManager.INTERVAL_DAY, pendingIntent_second1);
                break;
            case 8:
                loadData(false);
                Log.i(TAG, "loadData Local");
                break;

        }

    }

    /**
     * 
     * TODO 停止闹钟
     */
    public void stopNotice(int type) {
        // The type argument is not used; both forecast alarms are cancelled on every call.
        Log.i(TAG, "stop forecase");
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent first = new Intent("android.airnotice.action.SEND_NOTICE");
        first.putExtra("type", 0);
        PendingIntent pendingIntent1 =
                PendingIntent.getBroadcast(mContext, 0, first, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent1);

        Intent second = new Intent("android.airnotice.action.SEND_NOTICE");
        second.putExtra("type", 1);
        // PendingIntent matching ignores extras, so one built with SEND_NOTICE and request code 1
        // matches the second alarm that settingNotice scheduled.
        PendingIntent pendingIntent2 =
                PendingIntent.getBroadcast(mContext, 1, first, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent2);
    }

    /**
     * 
     * TODO 定时更新数据
     */
    public void refreshData() {
        // Request code 3 keeps this alarm apart from the forecast alarms 0 and 1. Its UPDATE_DATA
        // broadcast carries type 5, which SetNoticeBroadcastReceiver turns into a network reload
        // whether or not forecasts are on.
        AlarmManager alarmManager;
        alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        Intent rintent = new Intent("android.airnotice.action.UPDATE_DATA");
        rintent.putExtra("type", 5);
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(mContext, 3, rintent, PendingIntent.FLAG_UPDATE_CURRENT);
        // 首次触发时间早已过去，闹钟会立即触发，之后每小时触发一次
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                UPDATE_DATA_PERIOD, UPDATE_DATA_PERIOD, pendingIntent);
    }

    /**
     * 
     * TODO 发送通知
     */
    public void sendNotice(int type) {
        // Nothing is posted when daily forecasts are off, during quiet hours, or before any
        // forecast text has been built.
        if (!AppSettings.isDayForecast() || !isNotQuite()) {
            return;
        }
        if (mDayForecase.equals("")) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        int currentHour;
        switch (type) {
            case 0:
                if (AppSettings.isDayForecastTimeFirstOpen()) {
                    currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                    Log.i(TAG, "mDayForecase" + "1" + mDayForecase);
                    Log.i(TAG, "mDayForecase" + "1" + "_next" + mNextDayForecase);
                    // From 18:00 on the evening text is posted: an alarm at 19:00 shows
                    // mNextDayForecase, one at 07:30 shows mDayForecase. The notification id
                    // equals the type, so both alarms can show their own notice.
                    if (currentHour >= 18) {
                        showNotificationRemoteView(mCurrentHourWeatherImageId, mNextDayForecase, 0);
                    } else {
                        showNotificationRemoteView(mCurrentHourWeatherImageId, mDayForecase, 0);
                    }
                }
                break;
            case 1:
                if (AppSettings.isDayForecastTimeSecondOpen()) {
                    currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                    if (currentHour >= 18) {
                        showNotificationRemoteView(mCurrentHourWeatherImageId, mNextDayForecase, 1);
                    } else {
                        showNotificationRemoteView(mCurrentHourWeatherImageId, mDayForecase, 1);
                    }
                }
                break;

        }

    }

    /**
     * 
     * TODO 监测是否勿扰
     */
    public boolean isNotQuite() {
        // With quiet mode off, notices are always allowed; with it on, they are allowed only while
        // DateUtils.isNowBetween reports the time as between 08:00 and 22:00.
        boolean isNotQuite = true;
        if (AppSettings.isQuite()) {
            isNotQuite = DateUtils.isNowBetween("08:00", "22:00");
        }
        return isNotQuite;
    }

    /**
     * Handles SET_NOTICE and UPDATE_DATA. A missing type reads as -1, which settingNotice ignores
     * and which leads to stopNotice when forecasts are off.
     */
    public class SetNoticeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "SetNoticeBroadcastReceiver");
            boolean isDayForecast = AppSettings.isDayForecast();
            int type = intent.getIntExtra("type", -1);
            Log.i(TAG, type + "");
            // When daily forecasts are off, every broadcast here except the data reloads (types 5
            // and 8) goes to stopNotice.
            if (isDayForecast || type == 5 || type == 8) {
                settingNotice(type);
            } else {
                stopNotice(type);
            }
        }

    }

    /**
     * Handles SEND_NOTICE from the forecast alarms. It rebuilds today's scheduled time from
     * settings to tell an on-time alarm from an immediate catch-up delivery.
     */
    public class SendNoticeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "SendNoticeBroadcastReceiver");
            int type = intent.getIntExtra("type", -1);
            Log.i(TAG, type + "");
            // For any type other than 0 or 1 the calendar keeps the current time, so the check
            // below passes and sendNotice ignores the type.
            Calendar calendar = Calendar.getInstance();

            if (type == 0) {
                String time_first1 = AppSettings.getDayForecastTimeFirst();
                String[] split1 = time_first1.split(":");
                Log.i(TAG, DateUtils.parseInt(split1[0]) + split1[1]);

                calendar.set(Calendar.HOUR_OF_DAY, DateUtils.parseInt(split1[0]));
                calendar.set(Calendar.MINUTE, DateUtils.parseInt(split1[1]));
            } else if (type == 1) {
                String time_second1 = AppSettings.getDayForecastTimeSecond();
                String[] split3 = time_second1.split(":");
                Log.i(TAG, DateUtils.parseInt(split3[0]) + split3[1]);
                calendar.set(Calendar.HOUR_OF_DAY, DateUtils.parseInt(split3[0]));
                calendar.set(Calendar.MINUTE, DateUtils.parseInt(split3[1]));
            }
            long now = System.currentTimeMillis();

            long setTime = calendar.getTimeInMillis();
            // The calendar keeps the current seconds, so the difference is roughly whole minutes.
            // Any delivery within the scheduled minute gives about 0 and is posted, one a minute
            // late gives about 60000 and is dropped. A time changed to one already passed fires at
            // once, and that late delivery is dropped too.
            if (now - setTime > 30000) {
                return;
            } else {
                sendNotice(type);
            }

        }

    }

    /**
     * 
     * TODO 监测天气变化
     */
    public void showDayChangeWeather() {
        // The current phenomenon name is matched exactly against three fixed lists for rain, snow,
        // and fog, dust or haze. A match posts notice id 4 and stamps today's date; no match posts
        // nothing and leaves the stamp alone.
        List<String> rain = new ArrayList<String>();
        rain.add("阵雨");
        rain.add("雷阵雨");
        rain.add("雷阵雨伴有冰雹");
        rain.add("小雨");
        rain.add("中雨");
        rain.add("大雨");
        rain.add("暴雨");
        rain.add("大暴雨");
        rain.add("特大暴雨");
        rain.add("小到中雨");
        rain.add("中到大雨");
        rain.add("大到暴雨");
        rain.add("暴雨到大暴雨");
        rain.add("大暴雨到特大暴雨");
        List<String> frost = new ArrayList<String>();
        frost.add("阵雪");
        frost.add("小雪");
        frost.add("中雪");
        frost.add("大雪");
        frost.add("暴雪");
        frost.add("小到中雪");
        frost.add("中到大雪");
        frost.add("大到暴雪");
        List<String> haze = new ArrayList<String>();
        haze.add("雾");
        haze.add("冻雨");
        haze.add("沙尘暴");
        haze.add("浮尘");
        haze.add("扬沙");
        haze.add("强沙尘暴");
        haze.add("霾");
        if (rain.contains(mCurrentWeatherPhen)) {
            AppSettings.setChangeWeatherCurrentDate(new SimpleDateFormat("MMdd").format(new Date()));
            String voiceText = mLocationArea + "降雨提醒：" + mCurrentWeatherPhen + ", 请带好雨具。";
            showNotificationRemoteView(mCurrentHourWeatherImageId, voiceText, 4);
        } else if (frost.contains(mCurrentWeatherPhen)) {
            AppSettings.setChangeWeatherCurrentDate(new SimpleDateFormat("MMdd").format(new Date()));
            String voiceText = mLocationArea + "降雪提醒：" + mCurrentWeatherPhen + ", 请注意保暖。";
            showNotificationRemoteView(mCurrentHourWeatherImageId, voiceText, 4);
        } else if (haze.contains(mCurrentWeatherPhen)) {
            AppSettings.setChangeWeatherCurrentDate(new SimpleDateFormat("MMdd").format(new Date()));
            String voiceText = mLocationArea + "天气提醒：" + mCurrentWeatherPhen + ", 请注意防范。";
            showNotificationRemoteView(mCurrentHourWeatherImageId, voiceText, 4);
        }

    }

    /**
     * 
     * TODO 监测空气质量
     */
    public void showDirtyNotice() {

        // Picks an icon by AQI band and posts it as notice id 2. Example: mAQI 120 falls under 150
        // and gets aqi_qingdu, 300 or more gets aqi_danger, and -1 gets aqi_good.
        String aqiText =
                mLocationArea + ", " + "空气质量指数" + mAQI + ", " + mAQIDec + ", " + "请做好防护。";
        if (mAQI < 50) {
            mDirtyImageId = R.drawable.aqi_good;
        } else if (mAQI < 100) {
            mDirtyImageId = R.drawable.aqi_liang;
        } else if (mAQI < 150) {
            mDirtyImageId = R.drawable.aqi_qingdu;
        } else if (mAQI < 200) {
            mDirtyImageId = R.drawable.aqi_zhongdu;
        } else if (mAQI < 300) {
            mDirtyImageId = R.drawable.aqi_zhengdu;
        } else {

            mDirtyImageId = R.drawable.aqi_danger;
        }

        showNotificationRemoteView(mDirtyImageId, aqiText, 2);

    }

    /**
     * 
     * TODO 展示预警信息
     */
    public void showEarly() {
        // Posts the AllWeather warning once per info id, recorded in the same setting that
        // showAlarmInfo uses. Level codes "01" to "04" map to blue, yellow, orange and red; any
        // other code leaves the colour word empty.
        if (mEarlyWarningInfo == null) {
            return;
        }
        String currentId = AppSettings.getRecordEarlyId();
        String lastId = mEarlyWarningInfo.getInfoId();
        if (!lastId.equals(currentId)) {
            AppSettings.setRecordEarlyId(lastId);
            String title = mEarlyWarningInfo.getTypeName();
            String levelNo = mEarlyWarningInfo.getLevelNo();
            String alertName = "";
            if (levelNo.equals("01")) {
                alertName = "蓝色";
            } else if (levelNo.equals("02")) {
                alertName = "黄色";
            } else if (levelNo.equals("03")) {
                alertName = "橙色";
            } else if (levelNo.equals("04")) {
                alertName = "红色";
            }
            String titleS =
                    mLocationArea + " " + title + alertName + "预警";
            String content = mEarlyWarningInfo.getInfoId();
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("show_msg", true);
            intent.putExtra("earlywarning", mEarlyWarningInfo);
            intent.putExtra("cityname", mLocationArea);
            PendingIntent contentIntent =
                    PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            showNotification(mEarlyWarningId, 3, titleS, content, contentIntent);
        }

    }

    /**
     * 
     * TODO 设置简洁通知栏show Notification
     */
    public void showNotification(int smallIconResId, int id, String title, String content,
            PendingIntent contentIntent) {

        // Fills the title-content layout with the given icon, title, text and current time. The
        // logo colour follows isWhite so it contrasts with the notification background.
        RemoteViews mRemoteViews =
                new RemoteViews(mContext.getPackageName(), R.layout.notification_title_content);
        mRemoteViews.setImageViewResource(R.id.notification_title_content_icon, smallIconResId);
        mRemoteViews.setTextViewText(R.id.notification_title_content_title, title);
        mRemoteViews.setTextViewText(R.id.notification_title_content_content, content);
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        String time = dateFormat.format(new Date());
        mRemoteViews.setTextViewText(R.id.notification_title_content_time, time);
        if (isWhite()) {
            mRemoteViews.setImageViewResource(R.id.notification_title_content_logo, R.drawable.fish_logo_brown);
        } else {
            mRemoteViews.setImageViewResource(R.id.notification_title_content_logo, R.drawable.fish_logo_white);
        }
        NotificationManager m =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The status-bar small icon is chosen separately from smallIconResId, which only appears
        // inside the custom layout.
        int smallIcon = R.drawable.ic_launcher;
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);
        if (contentIntent != null) {
            mBuilder.setContentIntent(contentIntent);
        }
        // Lollipop and above use notice_icon as the small icon, and older versions use the launcher
        // icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            smallIcon = R.drawable.notice_icon;
        }

        mBuilder.setSmallIcon(smallIcon).setContent(mRemoteViews).build();
        Notification mNotification = mBuilder.build();
        // FLAG_AUTO_CANCEL removes the notice once it is tapped.
        mNotification.flags = mNotification.flags | Notification.FLAG_AUTO_CANCEL;
        if (AppSettings.isOpenVoice()) {
            // Assigning defaults replaces them with sound only, and only when the voice setting is
            // on.
            mNotification.defaults = Notification.DEFAULT_SOUND;
        }

        // Posting with an id that is already showing replaces that notification instead of adding
        // a new one.
        m.notify(id, mNotification);
    }

    /**
     * 
     * TODO 设置简洁通知栏 显示文字 showNotification
     */
    public void showNotificationRemoteView(int smallIconResId, String title, int id) {

        // Shows a single-text weather notice; id picks the slot: 0 and 1 for forecasts, 2 for air
        // quality, 4 for weather change.
        RemoteViews mRemoteViews =
                new RemoteViews(mContext.getPackageName(), R.layout.notification_day_weather);
        // An icon id of 0 means no phenomenon lookup has succeeded yet, so an unknown-weather icon
        // is shown instead.
        if (smallIconResId == 0) {
            smallIconResId = R.drawable.icon_weather_unknown_day_white_big;
        }
        mRemoteViews.setImageViewResource(R.id.notification_day_weather_icon, smallIconResId);
        SpannableString ss = new SpannableString(title);
        // Every position DateUtils.findCharPositions returns for "o" gets a one-character
        // superscript span and a half-size span, so "18oC" shows the o small and raised like a
        // degree mark.
        ArrayList<Integer> findCharPositions = DateUtils.findCharPositions(title, "o");
        int size = findCharPositions.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {

                ss.setSpan(new SuperscriptSpan(), findCharPositions.get(i),
                        findCharPositions.get(i) + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        }
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                ss.setSpan(new RelativeSizeSpan(0.5f), findCharPositions.get(i),
                        findCharPositions.get(i) + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // Text colour is set to match the chosen logo: black with the brown logo, white with the
        // white logo.
        if (isWhite()) {
            mRemoteViews.setImageViewResource(R.id.notification_day_weather_logo, R.drawable.fish_logo_brown);
            mRemoteViews.setInt(R.id.notification_day_weather_content, "setTextColor", Color.BLACK);
        } else {
            mRemoteViews.setImageViewResource(R.id.notification_day_weather_logo, R.drawable.fish_logo_white);
            mRemoteViews.setInt(R.id.notification_day_weather_content, "setTextColor", Color.WHITE);
        }
        mRemoteViews.setTextViewText(R.id.notification_day_weather_content, ss);
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        String time = dateFormat.format(new Date());
        mRemoteViews.setTextViewText(R.id.notification_day_weather_time, time);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);

        // Tapping opens LaunchActivity by component name, which is built as the package name plus
        // ".activity.LaunchActivity".
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(mContext.getPackageName(), mContext
                .getPackageName() + ".activity.LaunchActivity"));
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        // This intent names a different component from the MainActivity warning intents, so
        // request code 0 here does not share their PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        int smallIcon = R.drawable.ic_launcher;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            smallIcon = R.drawable.notice_icon;
        }
        mBuilder.setSmallIcon(smallIcon).setContent(mRemoteViews).setContentIntent(contentIntent)
                .build();
        Notification mNotification = mBuilder.build();
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        if (AppSettings.isOpenVoice()) {
            mNotification.defaults = Notification.DEFAULT_SOUND;
        }
        NotificationManager m =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        m.notify(id, mNotification);
    }

}
