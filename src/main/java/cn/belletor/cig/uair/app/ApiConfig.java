/*
 * Holds the endpoint URLs used by the request code. Each URL is built once, when the class
 * initializes, by appending a fixed path to a base URL field of ServerConfig, and the class also
 * gives a default cache time. Paths that end in "?" can take a query string appended directly,
 * because the request classes' buildQueryString output has no leading separator.
 */
package cn.belletor.cig.uair.app;

public class ApiConfig {
	public static final String pm25CurrentAqiUrl = ServerConfig.xiaoyuServerUrl
			+ "/api/PM25/GetCurrentAQI?";
	public static final String uairCurrentAqiUrl = ServerConfig.xiaoyuServerUrl
			+ "/api/UAir/GetCurrentAQI?";
	/**
	 * Unlike the other members, this string is not final and holds no server address, only a path
	 * and query, so it can be reassigned at runtime.
	 */
	public static String aqiInferenceSuffix = "/Weather/AQIInference?os=Android&secretCode=YOUR_SECRET_CODE";
	public static final String aqiCityUrl = ServerConfig.yourWeatherServerUrl
			+ "Weather/AQIInferenceCity?level=1&";
	public static final String historyAqiUrl = ServerConfig.xiaoyuServerUrl
			+ "/api/Uair/GetHistoryAQI?";
	public static final String loginLogUrl = ServerConfig.airAppServerUrl
			+ "/Log/AddLoginLog?";
	public static final String pluginListUrl = ServerConfig.airAppServerUrl
			+ "/Plugin/PluginList";
	public static final String pluginDetailUrl = ServerConfig.airAppServerUrl
			+ "/Plugin/PluginDetail?";
	public static final String pluginLikeUrl = ServerConfig.airAppServerUrl
			+ "/Plugin/PluginLike";
	public static final String pluginLikeCountUrl = ServerConfig.airAppServerUrl
			+ "/Plugin/PluginLikeCount";
	public static final String vehicleLimitUrl = ServerConfig.airAppServerUrl
			+ "/VehicleLimit/LimitLine?";
	public static final String weatherIndexUrl = ServerConfig.airAppServerUrl
			+ "/Weather/WeatherIndex?";
	public static final String weatherByAreaUrl = ServerConfig.airAppServerUrl
			+ "/Weather/WeatherByAreaID?";
	public static final String poemUrl = ServerConfig.airAppServerUrl
			+ "/Poem/getPoem?";
	public static final String feedbackListUrl = ServerConfig.airAppServerUrl
			+ "/feedback/getlist?";
	public static final String feedbackAddUrl = ServerConfig.airAppServerUrl
			+ "/feedback/add?";
	public static final String feedbackLikeUrl = ServerConfig.airAppServerUrl
			+ "/feedback/like?";
	public static final String weatherCalendarUrl = ServerConfig.airAppServerUrl
			+ "/Weather/WeatherCalendar";

	/**
	 * The request classes multiply an entity's cache time by 60000, treating it as minutes; 120
	 * used that way gives 7,200,000 ms.
	 */
	public static int getCacheTime() {
		return 120;
	}

}
