/*
 * Describes a wind force level by id and names and turns levels into display text and numbers. The
 * two static helpers take a level string directly, while getWindSpeed reads the instance id,
 * averages the two bounds of its range and scales that average by 1000/3600. The DefaultLocale
 * lint warning is suppressed for String.format, which formats with the device's default locale, so
 * the decimal separator can vary.
 */
package cn.belletor.cig.uair.entity;

import android.annotation.SuppressLint;

import java.io.Serializable;

@SuppressLint("DefaultLocale")
public class WindLevel implements Serializable {

	private static final long serialVersionUID = 6957855678378751358L;

	// ID
	private String id;
	// 名称-中文
	private String name_ch;
	// 名称-英文
	private String name_en;

	public WindLevel() {

	}

	public WindLevel(String id, String name_ch, String name_en) {
		this.id = id;
		this.name_ch = name_ch;
		this.name_en = name_en;
	}
	
	/**
	 * 根据风力等级获取风力级数信息xx级
	 */
	public static String getWindLevelNameByLevel(String level) {
		// A null level gives an empty string, and any other value, even a non-number, gets "级"
		// appended, so "5" gives "5级".
		return level==null ? "" : level+"级";
	}

	/**
	 * 根据风力等级获取风力参考信息
	 */
	public static String getWindSpeedByLevel(String level) {
		// Only the exact strings "0" to "12" match, so "6" yields "12", while null, " 6" or "13"
		// fall through and yield "0".
		int resId = 0;
		if ("0".equals(level)) {
			resId = 0;
		} else if ("1".equals(level)) {
			resId = 1;
		} else if ("2".equals(level)) {
			resId = 3;
		} else if ("3".equals(level)) {
			resId = 5;
		} else if ("4".equals(level)) {
			resId = 7;
		} else if ("5".equals(level)) {
			resId = 9;
		} else if ("6".equals(level)) {
			resId = 12;
		} else if ("7".equals(level)) {
			resId = 16;
		} else if ("8".equals(level)) {
			resId = 19;
		} else if ("9".equals(level)) {
			resId = 23;
		} else if ("10".equals(level)) {
			resId = 27;
		} else if ("11".equals(level)) {
			resId = 31;
		} else if ("12".equals(level)) {
			resId = 35;
		}
		return resId+"";
	}

	public String getId() {
		return id;
	}

	public String getName_ch() {
		return name_ch;
	}

	public String getName_en() {
		return name_en;
	}
	
	/**
	 * 获取风速信息
	 */
	public String getWindSpeed() {
		// Both values start at 0, and the else branch covers ids outside "0" to "9", null
		// included, since equals is called on the literal.
		int maxRange = 0;
		int minRange = 0;
		if("0".equals(id)) {
			maxRange = 0;
			minRange = 10;
		} else if("1".equals(id)) {
			maxRange = 10;
			minRange = 17;
		}else if("2".equals(id)) {
			maxRange = 17;
			minRange = 25;
		}else if("3".equals(id)) {
			maxRange = 25;
			minRange = 34;
		}else if("4".equals(id)) {
			maxRange = 34;
			minRange = 43;
		}else if("5".equals(id)) {
			maxRange = 43;
			minRange = 54;
		}else if("6".equals(id)) {
			maxRange = 54;
			minRange = 65;
		}else if("7".equals(id)) {
			maxRange = 65;
			minRange = 77;
		}else if("8".equals(id)) {
			maxRange = 77;
			minRange = 89;
		}else if("9".equals(id)) {
			maxRange = 89;
			minRange = 102;
		}else {
			maxRange = 0;
			minRange = 0;
		}
		// Id "3" gives 59/2 = 29.5, then 29500/3600 = 8.194...,
		// printed "8.194". Unknown ids give "0.000".
		double avg = (maxRange+minRange)/2.0;
		avg = avg*1000/3600;
		return String.format("%.3f", Double.valueOf(avg));
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName_ch(String name_ch) {
		this.name_ch = name_ch;
	}

	public void setName_en(String name_en) {
		this.name_en = name_en;
	}
	
}
