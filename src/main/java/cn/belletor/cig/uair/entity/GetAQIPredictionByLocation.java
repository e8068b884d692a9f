/*
 * Fetches hourly air-quality forecasts for a location over SOAP and derives chart data from them.
 * parseSoapObject2Entity fills predictions through AirQualityData.parseList, and the 6-hour
 * methods read the first six entries. buildPrediction48hoursList groups up to 48 hours into 6-hour
 * spans for one item, and getPm25 finds the hour that matches a clock offset.
 * getAQIPrediction48hoursList stays empty until buildPrediction48hoursList has run.
 */
package cn.belletor.cig.uair.entity;

import cn.belletor.cig.uair.app.ApiConfig;
import cn.belletor.cig.uair.app.ServerConfig;
import cn.belletor.cig.uair.dao.BaseJsonEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 未来48小时逐小时的空气质量预测（SOAP GetAQIPredictionByLocation，参数 latitude、longitude、locationType、udid）
 */
public class GetAQIPredictionByLocation extends BaseJsonEntity<GetAQIPredictionByLocation> {
	private static final long serialVersionUID = 1L;
	/**
	 * Keys match the lower-cased names parseList stores, so reply items outside this list are not
	 * exposed by the 6-hour map.
	 */
	private static final String[] TYPES = { "aqi", "pm25", "pm10", "no2", "co", "o3", "so2" };
	/** 48小时列表中每个时段的小时数 */
	private static final int PERIOD_HOURS = 6;

	private List<AirQualityData> predictions = new ArrayList<AirQualityData>();
	private List<AQIPrediction> prediction48hoursList = new ArrayList<AQIPrediction>();

	/** 未来6小时各项的数值，键为 aqi、pm25、pm10、no2、co、o3、so2 */
	public Map<String, ArrayList<Integer>> getAQIPrediction6hoursList() {
		Map<String, ArrayList<Integer>> map = new HashMap<String, ArrayList<Integer>>();
		for (String type : TYPES) {
			ArrayList<Integer> values = new ArrayList<Integer>();
			// Takes list order as time order and stops at six entries or at the list end; a type
			// missing from the reply still gets a list, filled with zeros by get.
			for (int i = 0; i < predictions.size() && i < 6; i++) {
				values.add(predictions.get(i).get(type));
			}
			map.put(type, values);
		}
		return map;
	}

	/** 未来6小时的横轴标签 */
	public List<String> getPredictionTimeList() {
		List<String> times = new ArrayList<String>();
		for (int i = 0; i < predictions.size() && i < 6; i++) {
			times.add(predictions.get(i).getDatetime());
		}
		return times;
	}

	/** 48小时按时段的最高、最低值，由 buildPrediction48hoursList 按某一项生成 */
	public List<AQIPrediction> getAQIPrediction48hoursList() {
		return prediction48hoursList;
	}

	/** 按 type（如 "aqi"）把未来48小时分成每6小时一段 */
	public void buildPrediction48hoursList(String type) {
		List<AQIPrediction> list = new ArrayList<AQIPrediction>();
		SimpleDateFormat startFormat = new SimpleDateFormat("dd日HH时");
		SimpleDateFormat endFormat = new SimpleDateFormat("HH时");
		// Capping at 48 and stepping by 6 gives at most 8 spans, and a partial last span is kept:
		// 45 hours give 7 full spans plus one of indexes 42 to 44.
		int count = Math.min(predictions.size(), 48);
		for (int start = 0; start < count; start += PERIOD_HOURS) {
			int end = Math.min(start + PERIOD_HOURS, count) - 1;
			// Each span holds at least one hour, so the extreme starting values are always
			// replaced by the first reading.
			int max = Integer.MIN_VALUE;
			int min = Integer.MAX_VALUE;
			for (int i = start; i <= end; i++) {
				int value = predictions.get(i).get(type);
				max = Math.max(max, value);
				min = Math.min(min, value);
			}
			// The start label shows day and hour and the end label only the hour, such as "16日08时"
			// to "13时" for six hours.
			list.add(new AQIPrediction(startFormat.format(new Date(predictions.get(start).getTime())),
					endFormat.format(new Date(predictions.get(end).getTime())), max, min));
		}
		prediction48hoursList = list;
	}

	/** 从现在起第 hourOffset 个整点的 PM2.5 预测，没有时为 null */
	public String getPm25(int hourOffset) {
		Calendar calendar = Calendar.getInstance();
		// Truncating to the whole hour is needed because matching is by equal milliseconds; offset
		// 1 at 14:25 looks for 15:00:00.000.
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.add(Calendar.HOUR_OF_DAY, hourOffset);
		for (AirQualityData data : predictions) {
			if (data.getTime() == calendar.getTimeInMillis()) {
				// A matching hour without a PM25 value gives "0", not null.
				return String.valueOf(data.get("pm25"));
			}
		}
		return null;
	}

	@Override
	public String getMethodName() {
		return "GetAQIPredictionByLocation";
	}

	@Override
	public int getCacheTime() {
		return ApiConfig.getCacheTime();
	}

	@Override
	public String getUrl() {
		// 仅作缓存 key 的前缀，同 MSRA_AirInfo
		return ServerConfig.airQualityServiceUrl + "?" + getMethodName() + "?";
	}

	@Override
	public GetAQIPredictionByLocation parseSoapObject2Entity(SoapObject obj) {
		GetAQIPredictionByLocation entity = new GetAQIPredictionByLocation();
		entity.predictions = AirQualityData.parseList(obj);
		return entity;
	}
}
