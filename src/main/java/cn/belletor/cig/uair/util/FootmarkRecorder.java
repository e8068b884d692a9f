/*
 * Records footmarks from location fixes while both the location and footmark settings are on. A
 * shared singleton wires location updates, an area lookup and weather loading together. Each
 * accepted fix updates the stored settings, is merged into the current footmark state and saved,
 * then triggers an area-id request whose weather result feeds PM2.5 back into the same state.
 * Preference changes start and stop recording, and one registered listener hears state changes and
 * database updates. The footmark state restarts at each new day or after a gap of eight minutes
 * without a fix.
 */
package cn.belletor.cig.uair.util;

import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.belletor.cig.uair.app.AppSettings;
import cn.belletor.cig.uair.controller.FootmarkService;
import cn.belletor.cig.uair.controller.WeatherLocationApi;
import cn.belletor.cig.uair.entity.AllWeatherAirInfo;
import cn.belletor.cig.uair.entity.FootmarkEntity;
import cn.belletor.cig.uair.entity.XAreaInfo;
import cn.belletor.cig.uair.entity.XWeatherEntity;
import cn.belletor.cig.uair.entity.XWeatherLocationResult;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

import java.util.Calendar;

import net.iaf.framework.request.AsyncRequest;
import net.iaf.framework.util.LogUtil;
import net.iaf.framework.exception.IException;

public class FootmarkRecorder
{
    private static FootmarkRecorder instance = null;

    private WeatherLocationApi dataStore;

    private FootmarkService footmarkDb;

    private WeatherManager weatherFetcher;

    private WeatherManager.WeatherListener weatherObserver;

    /**
     * Only one callback is held; setListener replaces it.
     */
    private RecorderListener callback;

    private static long lastStopTime;

    /**
     * Time of the last saved fix, static so isRecent can read it without an instance; 0 means no
     * fix yet.
     */
    private static long lastRecordTime;

    /**
     * Day stamp in dateFormat, set by startRecorder and compared in saveLocation to detect a day
     * change; it stays null until startRecorder runs.
     */
    private String currentDate;

    private String dateFormat = "yyyy-MM-dd";

    /**
     * Accumulates fixes and PM2.5 readings into the entity that gets saved. It is replaced at
     * start, on a day change and after long gaps.
     */
    private FootmarkState footmarkState;

    private AllWeatherAirInfo airInfo;

    private XWeatherEntity weatherEntity;

    private boolean recording = false;

    private String dbName = "footmarkDB";

    private LocationHelper locationHelper;

    private BDLocationListener locationReceiver;

    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

    /**
     * 天气数据更新监听器
     */
    private class WeatherUpdateListener implements WeatherManager.WeatherListener
    {

        /**
         * Runs when the weather manager delivers data after fetchWeatherByLocation asked it to
         * load. The entity is kept for getWeatherEntity before PM2.5 is merged and the callback is
         * told.
         */
        @Override
        public void onDataUpdate(XWeatherEntity data)
        {
            weatherEntity = data;
            updatePm25(data);
            if (callback != null)
            {
                callback.onWeatherXDataUpdateAfterLoc(data);
            }
        }
    }

    /**
     * 定位结果监听器
     */
    private class LocationReceiver implements BDLocationListener
    {
        @Override
        public void onReceiveLocation(BDLocation location)
        {
            LogUtil.error("onReceiveLocation----" + dbName);
            int loactionResult = location.getLocType();
            LogUtil.verbose("loctype:" + loactionResult);
            // Only GPS, network and type code 68 results count as usable fixes. Every other type
            // only logs a warning and skips saving and weather loading.
            if (BDLocation.TypeGpsLocation == loactionResult || 68 == loactionResult || BDLocation.TypeNetWorkLocation == loactionResult)
            {
                // Coordinates go into AppSettings first because fetchWeatherByLocation reads them
                // back from there.
                AppSettings.setCurrentLng(String.valueOf(location.getLongitude()));
                AppSettings.setCurrentLat(String.valueOf(location.getLatitude()));
                AppSettings.setCurrentDistrict(location.getDistrict());
                String address = "";
                if(!TextUtils.isEmpty(location.getDistrict())){
                    address = address + location.getDistrict();
                    if(!TextUtils.isEmpty(location.getStreet())){
                        address = location.getStreet();
                    }
                }
                String cityName = location.getCity();
                if (!TextUtils.isEmpty(cityName))
                {
                    // The trailing 市 is dropped, so 北京市 becomes 北京.
                    if (cityName.endsWith("市"))
                    {
                        cityName = cityName.substring(0, cityName.length() - 1);
                    }
                    AppSettings.setCurrentCityName(cityName);
                }
                // When neither an address nor a city is available, the previously stored address
                // stays and is what gets saved below.
                if(!TextUtils.isEmpty(address)){
                    AppSettings.setCurrentAddress(address);
                }else if(!TextUtils.isEmpty(cityName)){
                    AppSettings.setCurrentAddress(cityName);
                }
                // Saving happens before the weather request, so the footmark exists when a later
                // PM2.5 update is merged into the same state.
                saveLocation(location.getLongitude(), location.getLatitude(), AppSettings.getCurrentAddress());
                LogUtil.verbose("type:" + location.getNetworkLocationType());
                LogUtil.verbose("time:" + location.getTime());
                LogUtil.verbose("lng:" + location.getLongitude());
                LogUtil.verbose("lat:" + location.getLatitude());
                LogUtil.verbose("city:" + location.getCity());
                LogUtil.verbose("street:" + location.getStreet());
                LogUtil.verbose("district:" + location.getDistrict());
                LogUtil.verbose("addr:" + location.getAddrStr());
                fetchWeatherByLocation();
            }
            else
            {
                LogUtil.warn("定位失败! loactionResult:" + loactionResult + dbName);
            }

        }
    }

    public interface RecorderListener
    {

        void onRecorderStateChanged(boolean isRecording);

        void onWeatherXDataUpdateAfterLoc(XWeatherEntity weatherEntity);

        void onLocationSuccess();

        void onDbDataUpdateAfterLoc();

    }

    /**
     * getInstance
     */
    public static FootmarkRecorder getInstance()
    {
        // Creates the one instance on first use; that first call also registers the preference and
        // weather listeners.
        if (instance == null)
        {
            instance = new FootmarkRecorder();
        }
        return instance;
    }

    /**
     * 私有构造
     */
    private FootmarkRecorder()
    {
        initialize();
    }

    /**
     * 初始化
     */
    private void initialize()
    {
        // Construction wires collaborators and listeners but does not start locating. Recording
        // begins only through startRecorder or a preference change.
        this.dataStore = new WeatherLocationApi();
        this.footmarkDb = new FootmarkService();
        this.weatherFetcher = new WeatherManager();
        this.weatherObserver = new WeatherUpdateListener();
        this.weatherFetcher.addWeatherListener(weatherObserver);
        locationHelper = LocationHelper.getInstance();
        locationHelper.setScanSpan(1000 * 60 * 5);// 5分钟
        this.prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener()
        {

            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
            {

                // Each key starts recording only when idle and both settings are on, and stops it
                // only when running, so repeated changes never register the receiver twice.
                // Turning either setting off stops recording regardless of the other.
                if ("is_location".equals(key))
                {
                    if (AppSettings.isLocation() && AppSettings.isFootmark())
                    {
                        if (!recording)
                        {
                            startRecorder();
                        }
                    }
                    else
                    {
                        if (recording)
                        {
                            stopRecorder();
                        }
                    }
                }

                if ("is_footmark".equals(key))
                {
                    if (AppSettings.isFootmark() && AppSettings.isLocation())
                    {
                        if (!recording)
                        {
                            startRecorder();
                        }
                    }
                    else
                    {
                        if (recording)
                        {
                            stopRecorder();
                        }
                    }
                }
            }
        };
        AppSettings.registerPreferenceListener(this.prefsListener);
        locationReceiver = new LocationReceiver();
    }

    /**
     * stopRecorder
     */
    private void stopRecorder()
    {
        lastStopTime = Calendar.getInstance().getTimeInMillis();
        LogUtil.error("footmarkRecorder--stopRecorder");

        if (locationHelper != null)
        {
            // Removing the same receiver instance that startRecorder added means later fixes no
            // longer reach saveLocation.
            locationHelper.removeListener(locationReceiver);
        }
        if (callback != null)
        {
            callback.onRecorderStateChanged(false);
        }
        recording = false;
    }

    /**
     * startRecorder
     */
    public void startRecorder()
    {
        lastStopTime = 0;
        LogUtil.error("footmarkRecorder--startRecorder");
        // A fresh state and day stamp make each recording session begin a new footmark rather than
        // extend the previous one.
        currentDate = DateUtils.formatNow(dateFormat);
        footmarkState = new FootmarkState();

        recording = true;
        if (callback != null)
        {
            callback.onRecorderStateChanged(true);
        }

        locationHelper.setNeedAddress(true);
        // Registering before start lets the first fix reach the receiver. Calling start on an
        // already running client requests a fix instead.
        locationHelper.addListener(locationReceiver);
        locationHelper.start();
    }

    /**
     * Synchronized so that concurrent callers cannot interleave the state replacement and the save
     * below.
     */
    private synchronized void saveLocation(double longitude, double latitude, String address)
    {
        LogUtil.info("calculateAndSaveLocInfo--address:%s,longitude:%s,latitude:%s" + dbName, address, latitude + "", longitude + "");
        Long currentTimeInMillis = Calendar.getInstance().getTimeInMillis();
        // On a day change airInfo is cleared, the state replaced and the day stamp refreshed, so
        // no footmark spans midnight.
        if (!currentDate.equals(DateUtils.formatNow(dateFormat)))
        {
            this.airInfo = null;
            this.footmarkState = new FootmarkState();
            currentDate = DateUtils.formatNow(dateFormat);
        }
        else
        {
            // Within the same day, a gap of at least 480000 ms since the previous fix starts a new
            // state. For example, fixes at 10:00:00 and 10:08:00 are exactly 480000 ms apart and
            // begin a new footmark, while 10:07:59 extends the old one.
            if (lastRecordTime != 0 && (currentTimeInMillis - lastRecordTime) >= 480000)
            {
                footmarkState = new FootmarkState();
            }
        }
        footmarkState.onLocationChanged(longitude, latitude, address);
        FootmarkEntity entity = footmarkState.getFootmarkEntity();
        // A STAY footmark is saved only once it carries a PM2.5 value, while every other type is
        // saved on each fix. The callback is notified either way.
        if (!entity.footmarkType.equals(FootmarkEntity.FootmarkType.STAY) || (entity.footmarkType.equals(FootmarkEntity.FootmarkType.STAY) && entity.PM25 != null))
        {
            footmarkDb.saveFootmark(entity);
        }
        if (callback != null)
        {
            callback.onDbDataUpdateAfterLoc();
        }
        // Updated last, so the gap check above compares against the previous fix, not this one.
        lastRecordTime = currentTimeInMillis;
    }

    /**
     * fetchWeatherByLocation
     */
    private void fetchWeatherByLocation()
    {

        // Asks for the area id matching the coordinates stored by the location receiver. On
        // success it loads weather, which later arrives at WeatherUpdateListener.
        AsyncRequest.ResultCallback<XWeatherLocationResult> fetchAreaCallback = new AsyncRequest.ResultCallback<XWeatherLocationResult>()
        {

            public void onSuccess(XWeatherLocationResult result)
            {
                try
                {
                    String isSuccess = result.getIsSuccess();
                    // A null result or any isSuccess other than "true" lands in the catch below,
                    // so no area id is stored and no weather is loaded.
                    if (isSuccess.equals("true"))
                    {
                        XAreaInfo areaInfo = result.getWeatherEntity().getAreaInfo();
                        AppSettings.setCurrentAreaId(areaInfo.getAreaID());
                        // City and address from the area lookup only fill gaps; values taken from
                        // the location fix take precedence.
                        if (TextUtils.isEmpty(AppSettings.getCurrentCityName()))
                        {
                            AppSettings.setCurrentCityName(areaInfo.getCityCN());
                        }
                        if(TextUtils.isEmpty(AppSettings.getCurrentAddress())){
                            AppSettings.setCurrentAddress(areaInfo.getCityCN());
                        }
                        weatherFetcher.loadData(areaInfo.getAreaID(), true, true);
                    }
                    else
                    {
                        throw new Exception();

                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();

                }
            }

            @Override
            public void onPostExecute(XWeatherLocationResult result)
            {
                // Results delivered through onPostExecute are handled exactly as onSuccess.
                onSuccess(result);
            }

            @Override
            public void onException(IException exception)
            {
                exception.printStackTrace();
            }
        };
        // 获取areaid
        dataStore.fetchWeatherLocation(fetchAreaCallback, AppSettings.getCurrentLat(), AppSettings.getCurrentLng());

    }

    public void setListener(RecorderListener footmarkListener)
    {
        // onLocationSuccess fires immediately on registration, whatever the current location
        // state.
        this.callback = footmarkListener;
        if (callback != null)
        {
            callback.onLocationSuccess();
        }
    }

    private void updatePm25(XWeatherEntity weatherEntity)
    {
        // Nothing happens unless a PM2.5 string is present. The value must parse as an integer,
        // otherwise NumberFormatException propagates out of the weather callback. footmarkState
        // must already exist, and startRecorder is what sets it.
        if (weatherEntity != null && weatherEntity.getAirQuality() != null && weatherEntity.getAirQuality().getPm25() != null)
        {
            LogUtil.info("updatePM25XData-----latitude:%s;longitude:%s", AppSettings.getCurrentLat(), AppSettings.getCurrentLng());
            footmarkState.onPm25Changed(AppSettings.getCurrentLat(), AppSettings.getCurrentLng(), Integer.parseInt(weatherEntity.getAirQuality().getPm25()));
            FootmarkEntity entity = footmarkState.getFootmarkEntity();
            // Unlike saveLocation, the entity is saved unconditionally here, so a STAY footmark
            // gets stored once PM2.5 arrives.
            footmarkDb.saveFootmark(entity);
            if (callback != null)
            {
                callback.onDbDataUpdateAfterLoc();
            }
        }
    }

    public boolean isRecording()
    {
        return recording;
    }

    public XWeatherEntity getWeatherEntity()
    {
        return weatherEntity;
    }

    public static boolean isRecent()
    {
        Long currentTimeInMillis = Calendar.getInstance().getTimeInMillis();
        // True only if a fix was saved within the last 480000 ms. At exactly 480000 ms this still
        // returns true, while saveLocation's >= check would already start a new footmark.
        if (lastRecordTime == 0 || (currentTimeInMillis - lastRecordTime) > 480000)
        {
            return false;
        }
        else
        {
            return true;
        }
    }
}
