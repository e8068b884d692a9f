/*
 * Holds the base locations of the remote services as public static strings that request code
 * extends with its own path or query; several end in "?" so a query string can follow directly.
 * Because they are not final, any code can reassign them at run time. Also exposes the device's
 * Android ID.
 */
package cn.belletor.cig.uair.app;

import android.provider.Settings;

public class ServerConfig
{
    public static String geoApiUrl = "http://geo.weather.com.cn/ag9n/?";
    public static String weatherComApiUrl = "http://webapi.weather.com.cn/data/?";

    /**
     * Four numbered alternatives sharing the same path and query prefix as weatherComApiUrl.
     */
    public static String apiIpUrl1 = "http://203.0.113.1/data/?";
    public static String apiIpUrl2 = "http://203.0.113.2/data/?";
    public static String apiIpUrl3 = "http://203.0.113.3/data/?";
    public static String apiIpUrl4 = "http://203.0.113.4/data/?";

    public static String airAppServerUrl = "http://api-main.example";
    public static String xiaoyuServerUrl = "http://assistant.example/";
    public static String yourWeatherServerUrl = "http://research.example/";
    public static String yourWeather2ServerUrl = "http://api-production.example";
    /** SOAP 空气质量服务 (api2.asmx) */
    public static String airQualityServiceUrl = "http://airquality.example/api/api2.asmx";
    /** 节气启动图片 */
    public static String weatherImagesUrl = "https://weatherimages.example";
    /** 天气、站点、收藏城市、登录日志 (XWeatherAreaIdResult, XStationPollutionResult, XStationPollHisResult, XWeatherFavoriteResult, XLoginLog) */
    public static String msraWeatherUrl = "https://yourweather.msra.cn";
    /** 定位天气、热力图、日历、反馈列表 (XWeatherLocationResult, XHeatMapResult, XHeatMapHistoryEntity, XCalendarResult, XFeedbackResult) */
    public static String apiServerUrl = "https://api.example";
    /** 版本检查、近时空气质量 (VersionUpdateEntity, XAirQualityNearHoursResult) */
    public static String aqServiceUrl = "https://aqservice.example";
    /** 城市热力图历史 (GetHeatMapHistoryAQI) */
    public static String weatherServerUrl = "http://weather.example";
    /** 缓存 key 前缀 (MSRA_AirInfo, GetTomorrowPredictionByCity)；请求本身发往 airQualityServiceUrl */
    public static String airServiceUrl = "http://air.example/api/api2.asmx";
    /** 语音合成服务（TTSService 向 speechServiceUrl + "/synthesize" 提交 SSML） */
    public static String speechServiceUrl = "https://speech.platform.bing.com";
    /** 语音服务的令牌服务（OxfordAuthentication） */
    public static String speechTokenServiceUrl = "https://speechtoken.example";


    /**
     * Reads Settings.Secure.ANDROID_ID through the application's content resolver, so it needs the
     * UAirApplication instance to exist.
     */
    public static String getAndroidId()
    {
        return Settings.Secure.getString(UAirApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
