/*
 * Holds one hour of readings. parseList turns each nested reply object into one instance, storing
 * Time as milliseconds and every other named property as an int under its lower-cased name; get
 * reads that map back, and the fields are set only inside parseList.
 */
package cn.belletor.cig.uair.entity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * 某一整点的空气质量：时间与 AQI、PM25、PM10、NO2、CO、O3、SO2（键不区分大小写）
 */
public class AirQualityData implements Serializable {
	private static final long serialVersionUID = 1L;

	private long time;
	private HashMap<String, Integer> values = new HashMap<String, Integer>();

	/** 时间（毫秒） */
	public long getTime() {
		return time;
	}

	/** 图表横轴标签，如 "14时" */
	public String getDatetime() {
		return new SimpleDateFormat("HH时").format(new Date(time));
	}

	/** 某项的数值，type 如 "aqi"、"PM25"；没有时为 0 */
	public int get(String type) {
		// Lower-casing with Locale.US matches how parseList stores keys, so "PM25" and "pm25"
		// reach the same entry; a null type throws.
		Integer value = values.get(type.toLowerCase(Locale.US));
		return value == null ? 0 : value;
	}

	/**
	 * 解析 SOAP 应答中的逐小时列表：每个子元素含 Time（yyyy-MM-ddTHH:mm:ss）及各项数值
	 */
	static List<AirQualityData> parseList(SoapObject result) {
		List<AirQualityData> list = new ArrayList<AirQualityData>();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		for (int i = 0; i < result.getPropertyCount(); i++) {
			Object item = result.getProperty(i);
			// Plain-text children are skipped, so only nested objects become hours.
			if (!(item instanceof SoapObject)) {
				continue;
			}
			SoapObject obj = (SoapObject) item;
			AirQualityData data = new AirQualityData();
			for (int j = 0; j < obj.getPropertyCount(); j++) {
				PropertyInfo info = new PropertyInfo();
				obj.getPropertyInfo(j, info);
				String value = String.valueOf(info.getValue());
				try {
					if ("Time".equals(info.getName())) {
						data.time = format.parse(value).getTime();
					} else {
						// Values are parsed as doubles and truncated, so "35.8" becomes 35;
						// non-numeric text such as "null" is logged, the key is left out, and get
						// later returns 0. A bad Time likewise leaves time at 0.
						data.values.put(info.getName().toLowerCase(Locale.US), (int) Double.parseDouble(value));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			list.add(data);
		}
		return list;
	}
}
