/*
 * Records one footprint entry and prepares it for display and storage. The type enum supplies a
 * label and an icon, times are held in milliseconds and shown as HH:mm, PM2.5 amounts arrive as
 * text and are parsed to doubles, and the inhalation list round-trips through JSON with Gson.
 * mergeWithPreviousEntity folds an earlier stored record into this one.
 */
package cn.belletor.cig.uair.entity;

import cn.belletor.cig.uair.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 足迹：停留、途中、当前位置、天气预警、日程提醒。时间为毫秒，经纬度与 PM2.5 为字符串
 */
public class FootmarkEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum FootmarkType {
		STAY("停留", R.drawable.footmark_type_stay),
		IN_THE_WAY("途中", R.drawable.footmark_type_way),
		CURRENT("当前位置", R.drawable.footmark_type_current),
		WEATHER_WARNING("天气预警", R.drawable.footmark_type_warning),
		CALENDAR_WARNING("日程提醒", R.drawable.footmark_type_calendar);

		private final String typeName;
		private final int typeResId;

		FootmarkType(String typeName, int typeResId) {
			this.typeName = typeName;
			this.typeResId = typeResId;
		}

		/** 按名称（数据库中保存的值）取类型，未知时为 null */
		public static FootmarkType getEnum(String name) {
			// Matches the constant name such as "STAY", not the Chinese label; a null or unknown
			// name gives null.
			for (FootmarkType type : values()) {
				if (type.name().equals(name)) {
					return type;
				}
			}
			return null;
		}
	}

	public FootmarkType footmarkType;
	public String typeName;
	public int typeResId;
	/** yyyy-MM-dd */
	public String date;
	private String content;
	private long startTime;
	private long endTime;
	private String startTimeStr;
	public String startLongitude;
	public String startLatitude;
	public String endLongitude;
	public String endLatitude;
	/** 距离（米） */
	public double distance;
	public String PM25;
	/** PM2.5 吸入量（微克） */
	public double inhalePM25;
	/** PM2.5 入肺量（微克） */
	public double lungPM25;
	private ArrayList<Pm25InhaleEntity> pm25InhaleList = new ArrayList<Pm25InhaleEntity>();
	public String weatherPhenNo;
	public String weatherPhenName;
	public int weatherPhenResId;
	public String weatherTempeture;

	/** 设置类型，同时设置类型名称与图标 */
	public void setFootmarkType(FootmarkType footmarkType) {
		this.footmarkType = footmarkType;
		// A null type leaves the old label and icon in place instead of clearing them.
		if (footmarkType != null) {
			typeName = footmarkType.typeName;
			typeResId = footmarkType.typeResId;
		}
	}

	public void setTypeResId(int typeResId) {
		this.typeResId = typeResId;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/** 途中的描述，如 "途中约1.2公里" */
	public String getContentInTheWay() {
		// distance is in metres, so 1234 becomes "途中约1.2公里".
		return String.format("途中约%.1f公里", distance / 1000);
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	/** 开始时间 HH:mm；设置过 startTimeStr 时用它，没有时间时为 "" */
	public String getStartTimeStr() {
		// A string that was set explicitly wins even when startTime is set, so the two can
		// disagree.
		if (startTimeStr != null) {
			return startTimeStr;
		}
		return formatTime(startTime);
	}

	public void setStartTimeStr(String startTimeStr) {
		this.startTimeStr = startTimeStr;
	}

	/** 结束时间 HH:mm，没有时为 "" */
	public String getEndTimeStr() {
		return formatTime(endTime);
	}

	private static String formatTime(long millis) {
		// Zero or a negative time means unset and gives "".
		return millis > 0 ? new SimpleDateFormat("HH:mm").format(new Date(millis)) : "";
	}

	public void setStartLongitude(String startLongitude) {
		this.startLongitude = startLongitude;
	}

	public void setStartLatitude(String startLatitude) {
		this.startLatitude = startLatitude;
	}

	public void setEndLongitude(String endLongitude) {
		this.endLongitude = endLongitude;
	}

	public void setEndLatitude(String endLatitude) {
		this.endLatitude = endLatitude;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public void setPM25(String PM25) {
		this.PM25 = PM25;
	}

	public void setInhalePM25(String inhalePM25) {
		this.inhalePM25 = parseDouble(inhalePM25);
	}

	public void setLungPM25(String lungPM25) {
		this.lungPM25 = parseDouble(lungPM25);
	}

	private static double parseDouble(String value) {
		try {
			// Null, empty or non-numeric text reads as 0 instead of throwing.
			return Double.parseDouble(value);
		} catch (Exception e) {
			return 0;
		}
	}

	public double getPm25Inhale() {
		return inhalePM25;
	}

	/** 吸入量，保留一位小数 */
	public String getPm25InhaleStr() {
		// 12.34 shows as "12.3".
		return String.format("%.1f", inhalePM25);
	}

	public List<Pm25InhaleEntity> getPm25InhaleList() {
		return pm25InhaleList;
	}

	public String getPm25InhaleListJSonStr() {
		return new Gson().toJson(pm25InhaleList);
	}

	/** 由 JSON 数组恢复吸入量列表，空或无法解析时为空列表 */
	public void setPm25InhaleList(String json) {
		ArrayList<Pm25InhaleEntity> list = null;
		try {
			// The anonymous TypeToken keeps the generic element type, so Gson builds
			// Pm25InhaleEntity objects instead of maps.
			list = new Gson().fromJson(json, new TypeToken<ArrayList<Pm25InhaleEntity>>() {
			}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Gson gives null for a null or empty string; that case and a parse failure both leave an
		// empty list, never null.
		pm25InhaleList = list != null ? list : new ArrayList<Pm25InhaleEntity>();
	}

	/**
	 * 与数据库中同一天、同一开始时间的足迹合并：时间取两者的并集，本次没有有效 PM2.5 时沿用上次的
	 */
	public void mergeWithPreviousEntity(FootmarkEntity previous) {
		if (previous == null) {
			return;
		}
		// Keeps the earlier nonzero start: a previous 08:00 and current 08:30 give 08:00, and a
		// previous 08:00 with current 0 also gives 08:00.
		if (previous.startTime > 0 && (startTime <= 0 || previous.startTime < startTime)) {
			startTime = previous.startTime;
		}
		// Keeps the later end, so the span covers both records.
		if (previous.endTime > endTime) {
			endTime = previous.endTime;
		}
		// A PM2.5 text that is null, non-numeric or at most zero counts as missing and takes the
		// previous value.
		if (parseDouble(PM25) <= 0 && previous.PM25 != null) {
			PM25 = previous.PM25;
		}
	}
}
