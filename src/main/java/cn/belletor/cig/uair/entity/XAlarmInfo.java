/*
 * Holds one weather alarm mapped by Gson: ids, name and level with their codes, content, time and
 * location. Besides the getters, it builds a short time string, a display title and a drawable id
 * found by reflection from the name and level codes.
 */
package cn.belletor.cig.uair.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class XAlarmInfo implements Serializable {
	@SerializedName("Id")
	private String id;
	@SerializedName("Name")
	private String name;
	@SerializedName("NameCode")
	private String nameCode;
	@SerializedName("Level")
	private String level;
	@SerializedName("LevelCode")
	private String levelCode;
	@SerializedName("Content")
	private String content;
	@SerializedName("Time")
	private String time;
	@SerializedName("AreaId")
	private String areaID;
	@SerializedName("City")
	private String city;
	@SerializedName("Province")
	private String province;
	@SerializedName("District")
	private String district;

	public String getAreaID() {
		return areaID;
	}

	public String getCity() {
		return city;
	}

	public String getContent() {
		return content;
	}

	public String getDistrict() {
		return district;
	}

	/**
	 * 获取发布时间
	 */
	public String getFormatPublishTime() {
		// The result is the five characters starting eight from the end, so a time ending in
		// "12:34:56" gives "12:34". Null or shorter strings give "".
		if (time == null || time.length() < 8) {
			return "";
		}
		return time.substring(time.length() - 8, time.length() - 3);
	}

	public String getId() {
		return id;
	}

	public String getLevel() {
		return level;
	}

	public String getLevelCode() {
		return levelCode;
	}

	public String getName() {
		return name;
	}

	public String getNameCode() {
		return nameCode;
	}

	public String getProvince() {
		return province;
	}

	public int getRes_id() {
		return getRes_id(nameCode, levelCode);
	}

	/**
	 * 动态获取图标资源
	 * 
	 * @param name
	 *            预警编号
	 * @param level
	 *            预警级别
	 */
	public int getRes_id(String name, String level) {
		int res_id = 0;
		StringBuffer buffer = new StringBuffer();
		// The field name is "earlywarn_" followed by the two codes, and a null code is appended as
		// "null". Any failure, such as no matching field in R.drawable, prints the stack trace and
		// leaves the result at 0.
		buffer.append("earlywarn_").append(name).append(level);
		Class<?> clz;
		try {
			clz = Class.forName("cn.belletor.cig.uair.R$drawable");
			res_id = clz.getField(buffer.toString()).getInt(clz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res_id;
	}

	public String getTime() {
		return time;
	}

	public String getTypeNameDec() {
		return name + level + "预警";
	}

}
