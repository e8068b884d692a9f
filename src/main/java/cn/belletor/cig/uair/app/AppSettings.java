/*
 * Keeps the app's persisted settings and flags in one SharedPreferences file through a static
 * SharedPreferencesHelper, with a typed getter and setter per setting plus generic get and put
 * methods by key. Every accessor first calls initPreferences, which creates the helper once and is
 * also run when the class loads. Each named getter supplies its own default, returned whenever its
 * key has never been written. The key literals are what is stored on the device, so renaming one
 * makes values saved under the old key unreachable.
 */
package cn.belletor.cig.uair.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import net.iaf.framework.app.AppContextHolder;
import net.iaf.framework.storage.SharedPreferencesHelper;

public class AppSettings {

    /**
     * Created lazily by initPreferences, then shared by every static accessor for the life of the
     * process.
     */
    private static SharedPreferencesHelper preferences = null;

    static {
        // Creates the helper as soon as the class loads; the same null check inside each accessor
        // makes later calls do nothing once it exists.
        initPreferences();
    }

    public static String getLastUpdateTime() {
        // Returns "--:--" until an update time has been saved.
        return getString("last_update_time", "--:--");
    }

    public static void setLastUpdateTime(String lastUpdateTime) {
        putString("last_update_time", lastUpdateTime);
    }

    /**
     * Boolean defaults differ per key: the guide and help flags start false, while switches such
     * as location, footmark and data update start true.
     */
    public static boolean isGuided() {
        return getBoolean("is_guided", false);
    }

    public static void setGuided(boolean isGuided) {
        putBoolean("is_guided", isGuided);
    }

    public static boolean isLocation() {
        return getBoolean("is_location", true);
    }

    public static void setLocation(boolean isLocation) {
        putBoolean("is_location", isLocation);
    }

    public static boolean isFootmark() {
        return getBoolean("is_footmark", true);
    }

    public static long getFootmarkStartDate() {
        // Zero is the default and means no start date; hasFootmark treats only positive values as
        // set.
        return getLong("footmark_start_date", 0);
    }

    public static void setFootmarkStartDate(long date) {
        putLong("footmark_start_date", date);
    }

    public static void resetFootmarkStartDate() {
        // Clears by writing 0 rather than removing the key, which hasFootmark then reads as no
        // footmark.
        putLong("footmark_start_date", 0);
    }

    public static boolean hasFootmark() {
        return getFootmarkStartDate() > 0;
    }

    public static boolean isWifi() {
        return getBoolean("is_wifi", false);
    }

    public static void setWifi(boolean isWifi) {
        putBoolean("is_wifi", isWifi);
    }

    public static String getUpdateDataBegin() {
        // The update window's begin and end are stored as "HH:mm" text, defaulting to 07:00 and
        // 22:00.
        return getString("update_data_begin", "07:00");
    }

    public static void setUpdateDataBegin(String updateDataBegin) {
        putString("update_data_begin", updateDataBegin);
    }

    public static String getUpdateDataEnd() {
        return getString("update_data_end", "22:00");
    }

    public static void setUpdateDataEnd(String updateDataEnd) {
        putString("update_data_end", updateDataEnd);
    }

    public static boolean isUpdateData() {
        // The update switch defaults to on; the window and interval are stored independently of
        // it.
        return getBoolean("is_update_data", true);
    }

    public static void setUpdateData(boolean isUpdateData) {
        putBoolean("is_update_data", isUpdateData);
    }

    public static long getUpdateDataInterval() {
        // Default interval in milliseconds: 1000 * 60 * 60 * 2 = 7,200,000, which is two hours.
        return getLong("update_data_interval", 1000 * 60 * 60 * 2);
    }

    /**
     * Takes milliseconds; nothing here checks the value, so zero or negative intervals are stored
     * as given.
     */
    public static void setUpdateDataInterval(long intervalMillis) {
        putLong("update_data_interval", intervalMillis);
    }

    /**
     * The generic accessors use the same file and key space as the named settings, so a caller's
     * own key must not collide with any key used in this class.
     */
    public static String getString(String key, String defaultValue) {
        initPreferences();
        // Delegates to the helper, passing through the caller's default for a missing key.
        return preferences.getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        initPreferences();

        // Null and empty values are both stored as "", so the getter then returns "" instead of
        // its default; for example setRemindCity(null) makes getRemindCity return "" rather than
        // "定位".
        if (TextUtils.isEmpty(value)) value = "";
        preferences.putString(key, value);
    }

    public static int getInt(String key, int defaultValue) {
        initPreferences();
        return preferences.getInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        initPreferences();
        preferences.putInt(key, value);
    }

    public static long getLong(String key, long defaultValue) {
        initPreferences();
        // Long keys here hold millisecond values: the footmark start date and the update interval.
        return preferences.getLong(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        initPreferences();
        preferences.putLong(key, value);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        initPreferences();
        return preferences.getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        initPreferences();
        preferences.putBoolean(key, value);
    }

    public static boolean isLocationSelected()
    {
        return getBoolean("is_location_selected", false);
    }

    public static void setLocationSelected(boolean isLocationSelected) {
        putBoolean("is_location_selected", isLocationSelected);
    }

    public static boolean isAttentionHelped()
    {
        return getBoolean("is_attention_helped", false);
    }

    public static void setAttentionHelped(boolean isAttentionHelped) {
        putBoolean("is_attention_helped", isAttentionHelped);
    }

    public static boolean isFavoriteHelped()
    {
        return getBoolean("is_favorite_helped", false);
    }

    public static void setFavoriteHelped(boolean isFavoriteHelped) {
        putBoolean("is_favorite_helped", isFavoriteHelped);
    }

    public static boolean isHeatMapHelped()
    {
        return getBoolean("is_heat_map_helped", false);
    }

    public static void setHeatMapHelped(boolean isHeatMapHelped) {
        putBoolean("is_heat_map_helped", isHeatMapHelped);
    }

    public static boolean isStationHelped()
    {
        return getBoolean("is_station_helped", false);
    }

    public static void setStationHelped(boolean isStationHelped) {
        putBoolean("is_station_helped", isStationHelped);
    }

    /**
     * The key spelling is the stored one and must stay exactly as written to read values saved
     * earlier.
     */
    public static String getDayForecastTimeFirst() {
        return getString("day_forecase_time_first", "08:30");
    }

    public static void setDayForecastTimeFirst(String time) {
        putString("day_forecase_time_first", time);
    }

    public static String getDayForecastTimeSecond() {
        return getString("day_forecase_time_second", "20:30");
    }

    public static void setDayForecastTimeSecond(String time) {
        putString("day_forecase_time_second", time);
    }

    public static boolean isDayForecast()
    {
        return getBoolean("day_forecase", true);
    }

    public static void setDayForecast(boolean isDayForecast) {
        putBoolean("day_forecase", isDayForecast);
    }

    public static boolean isDayForecastTimeFirstOpen()
    {
        // Each of the two daily forecast times has its own on switch, both on by default and
        // stored apart from the overall isDayForecast switch.
        return getBoolean("is_open_day_forecase_time_first", true);
    }

    public static void setDayForecastTimeFirstOpen(boolean isDayForecastTimeFirstOpen) {
        putBoolean("is_open_day_forecase_time_first", isDayForecastTimeFirstOpen);
    }

    public static boolean isDayForecastTimeSecondOpen()
    {
        return getBoolean("is_open_day_forecase_time_second", true);
    }

    public static void setDayForecastTimeSecondOpen(boolean isDayForecastTimeSecondOpen) {
        putBoolean("is_open_day_forecase_time_second", isDayForecastTimeSecondOpen);
    }

    public static boolean isForecastAirDirty()
    {
        // As with the forecast keys, the spelling is the persisted one; the flag defaults to
        // false.
        return getBoolean("is_forecast_air_ditry", false);
    }

    public static void setForecastAirDirty(boolean isForecastAirDirty) {
        putBoolean("is_forecast_air_ditry", isForecastAirDirty);
    }

    public static String getCurrentSaveDirtyNumber() {
        // The threshold is kept as text, defaulting to "150"; callers must parse it themselves.
        return getString("current_save_dirty_number", "150");
    }

    public static void setCurrentSaveDirtyNumber(String threshold) {
        putString("current_save_dirty_number", threshold);
    }

    public static boolean isEarlyNotice()
    {
        return getBoolean("is_early_notice", true);
    }

    public static void setEarlyNotice(boolean isEarlyNotice) {
        putBoolean("is_early_notice", isEarlyNotice);
    }

    public static boolean isChangeWeather()
    {
        return getBoolean("is_change_weather", true);
    }

    public static void setChangeWeather(boolean isChangeWeather) {
        putBoolean("is_change_weather", isChangeWeather);
    }

    public static boolean isOpenVoice()
    {
        return getBoolean("is_open_voice", true);
    }

    public static void setOpenVoice(boolean isOpenVoice) {
        putBoolean("is_open_voice", isOpenVoice);
    }

    public static boolean isQuite()
    {
        return getBoolean("is_quite", true);
    }

    public static void setQuite(boolean isQuite) {
        putBoolean("is_quite", isQuite);
    }

    /**
     * Both date markers default to "0000" when never written.
     */
    public static String getDirtyCurrentDate() {
        return getString("dirty_current_date", "0000");
    }

    public static void setDirtyCurrentDate(String date) {
        putString("dirty_current_date", date);
    }

    public static String getChangeWeatherCurrentDate() {
        return getString("change_weather_current_date", "0000");
    }

    public static void setChangeWeatherCurrentDate(String date) {
        putString("change_weather_current_date", date);
    }

    public static String getRemindCity() {
        // Defaults to "定位" when no city has been saved; getLocationName and getLocationMode return
        // this same value.
        return getString("remide_city", "定位");
    }

    public static String getLocationName() {
        // Reads the same stored value as getRemindCity; there is no separate location-name key.
        return getRemindCity();
    }

    public static String getLocationMode() {
        return getRemindCity();
    }

    public static void setRemindCity(String cityName) {
        putString("remide_city", cityName);
    }

    public static String getRemindCityId() {
        // The city id defaults to "" while the city name defaults to "定位", so the two differ until
        // both are saved.
        return getString("remide_city_id", "");
    }

    public static void setRemindCityId(String cityId) {
        putString("remide_city_id", cityId);
    }

    public static boolean isFirstLauncherNoticeService()
    {
        return getBoolean("is_first_luncher_notice_service", true);
    }

    public static void setFirstLauncherNoticeService(boolean isFirstLauncherNoticeService) {
        putBoolean("is_first_luncher_notice_service", isFirstLauncherNoticeService);
    }

    public static boolean isOpenAnim()
    {
        return getBoolean("is_open_anim", true);
    }

    public static void setOpenAnim(boolean isOpenAnim) {
        putBoolean("is_open_anim", isOpenAnim);
    }

    public static boolean isDownloading()
    {
        return getBoolean("is_downloading", false);
    }

    public static void setDownloading(boolean isDownloading) {
        putBoolean("is_downloading", isDownloading);
    }

    public static boolean isOpenNotice()
    {
        return getBoolean("is_open_notice", true);
    }

    public static void setOpenNotice(boolean isOpenNotice) {
        putBoolean("is_open_notice", isOpenNotice);
    }

    public static String getCurrentSkinPackageName() {
        // Both skin package settings default to the app's own package name.
        return getString("current_skin_packagename", "cn.belletor.cig.uair");
    }

    public static void setCurrentSkinPackageName(String packageName) {
        putString("current_skin_packagename", packageName);
    }

    public static String getLastSkinPackageName() {
        // Getter and setter share this exact key, leading space included, so both must change
        // together.
        return getString(" last_skin_packagename", "cn.belletor.cig.uair");
    }
    public static void setTosChangeKnown()
    {
        putBoolean("is_tos_change_known",true);
    }

    public static void setLastSkinPackageName(String packageName) {
        putString(" last_skin_packagename", packageName);
    }

    public static boolean isOpenExpand()
    {
        return getBoolean("is_open_expand", true);
    }

    public static void setOpenExpand(boolean isOpenExpand) {
        putBoolean("is_open_expand", isOpenExpand);
    }

    public static boolean isNewUpdate()
    {
        return getBoolean("is_new_update", false);
    }

    /**
     * The new-update flag and the two date markers are separate keys; both dates default to
     * "0000".
     */
    public static String getNewUpdateDate() {
        return getString("is_new_update_date", "0000");
    }

    public static String getNewMsgDate() {
        return getString("is_new_msg_date", "0000");
    }

    public static void setNewUpdate(boolean isNewUpdate) {
        putBoolean("is_new_update", isNewUpdate);
    }

    public static void setNewUpdateDate(String date) {
        putString("is_new_update_date", date);
    }

    public static void setNewMsgDate(String date) {
        putString("is_new_msg_date", date);
    }

    public static boolean isRefresh()
    {
        return getBoolean("is_refresh", false);
    }

    public static void setRefresh(boolean isRefresh) {
        putBoolean("is_refresh", isRefresh);
    }

    public static boolean isPluginBg()
    {
        return getBoolean("plugin_bg", true);
    }

    public static void setPluginBg(boolean isPluginBg) {
        putBoolean("plugin_bg", isPluginBg);
    }

    public static boolean isFirstSelect()
    {
        return getBoolean("is_first_select", false);
    }

    public static void setFirstSelect(boolean isFirstSelect) {
        putBoolean("is_first_select", isFirstSelect);
    }


    private static void initPreferences() {
        // The helper is opened with MODE_MULTI_PROCESS, the platform mode that rechecks the file
        // for writes made by other processes of the app.
        if (preferences == null)
            preferences = new SharedPreferencesHelper(AppContextHolder.getAppContext(), "UAir_SP_AppStatus", Context.MODE_MULTI_PROCESS);
    }

    public static boolean isTtsTiming()
    {
        return getBoolean("is_tts_timing", false);
    }

    public static void setTtsTiming(boolean isTtsTiming) {
        putBoolean("is_tts_timing", isTtsTiming);
    }

    public static boolean isTts()
    {
        return getBoolean("is_tts", true);
    }

    public static String getAqiLatestTime() {
        // Defaults to "", so callers can test for an empty string to tell that no time was saved.
        return getString("aqi_lastest_time", "");
    }

    public static void setAqiLatestTime(String time) {
        putString("aqi_lastest_time", time);
    }

    public static void setTts(boolean isTts) {
        putBoolean("is_tts", isTts);
    }

    public static String getTtsTime() {
        // The TTS time defaults to "07:00", in the same text form as the update window.
        return getString("tts_time", "07:00");
    }

    public static void setTtsTime(String time) {
        putString("tts_time", time);
    }

    public static String getTtsDate() {
        // Reads the key that setTtsDone writes; the getter and setter names differ but the key is
        // shared.
        return getString("is_tts_done", "2015-05-10");
    }

    public static void setTtsDone(String date) {
        putString("is_tts_done", date);
    }

    public static int getTtsTextType() {
        // Both TTS type settings are plain ints defaulting to 0.
        return getInt("tts_text_type", 0);
    }

    public static void setTtsTextType(int textType) {
        putInt("tts_text_type", textType);
    }

    public static int getTtsSpeechType() {
        return getInt("tts_speach_type", 0);
    }

    public static void setTtsSpeechType(int speechType) {
        putInt("tts_speach_type", speechType);
    }

    public static String getRecordEarlyId() {
        return getString("record_eraly_id", "");
    }

    public static void setRecordEarlyId(String id) {
        putString("record_eraly_id", id);
    }



    /**
     * The current location fields, coordinates included, are stored as strings and default to ""
     * when unset.
     */
    public static String getCurrentAreaId() {
        return getString("current_area_id", "");
    }

    public static void setCurrentAreaId(String currentAreaId) {
        putString("current_area_id", currentAreaId);
    }

    public static String getCurrentAddress() {
        return getString("current_address", "");
    }

    public static void setCurrentAddress(String currentAddress) {
        putString("current_address", currentAddress);
    }

    public static String getCurrentCityName() {
        return getString("current_city_name", "");
    }

    public static void setCurrentCityName(String currentCityName) {
        putString("current_city_name", currentCityName);
    }

    public static void setCurrentDistrict(String currentDistrict) {
        putString("current_district", currentDistrict);
    }

    public static String getCurrentLng() {
        return getString("current_lng", "");
    }

    public static void setCurrentLng(String currentLng) {
        putString("current_lng", currentLng);
    }

    public static String getCurrentLat() {
        return getString("current_lat", "");
    }

    public static void setCurrentLat(String currentLat) {
        putString("current_lat", currentLat);
    }

    /**
     * The platform holds change listeners only weakly, so the caller must keep its own reference
     * to the listener for callbacks to keep arriving.
     */
    public static void registerPreferenceListener(SharedPreferences.OnSharedPreferenceChangeListener listener)
    {
        if (preferences != null || preferences.getPreferences() != null)
        {
            preferences.getPreferences().registerOnSharedPreferenceChangeListener(listener);
        }
    }
}
