/*
 * Computes the dates of the 24 solar terms. termDate makes a first guess of the Julian day and
 * corrects it repeatedly against sunLongitude until the sun reaches the term's longitude, then
 * turns the result into a Beijing-time Calendar. termIndexOf and termOf check whether a given day
 * is one of the two terms of its month. The class holds no state, and the constructor ignores its
 * Context.
 */
package cn.belletor.cig.uair.util;

import android.content.Context;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 二十四节气
 * </p>
 * 节气是太阳视黄经每到15°的整数倍的时刻：按太阳视黄经的近似公式（误差约0.01°，即十几分钟）
 * 用牛顿迭代求出交节时刻，再换成北京时间的日期。序号0为小寒（285°），之后每个加15°，23为冬至。
 */
public class SolarTermCalculator {

	public static final String[] TERM_NAMES = {"小寒", "大寒", "立春", "雨水", "惊蛰", "春分", "清明", "谷雨", "立夏", "小满",
			"芒种", "夏至", "小暑", "大暑", "立秋", "处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至"};

	/** 节气的拼音简称，用作启动图的文件名 */
	public static final String[] TERM_SHORT_NAMES = {"xiaohan", "dahan", "lichun", "yushui", "jingzhe", "chunfen",
			"qingming", "guyu", "lixia", "xiaoman", "mangzhong", "xiazhi", "xiaoshu", "dashu", "liqiu", "chushu", "bailu",
			"qiufen", "hanlu", "shuangjiang", "lidong", "xiaoxue", "daxue", "dongzhi"};

	private static final TimeZone BEIJING = TimeZone.getTimeZone("GMT+08:00");

	/** J2000.0 与1970-01-01 0时的儒略日 */
	private static final double JD_2000 = 2451545.0;
	private static final double JD_1970 = 2440587.5;

	public SolarTermCalculator(Context context) {
	}

	/**
	 * 某天（月份1~12）的节气名称，不是节气时为 ""
	 */
	public String termOf(int year, int month, int day) {
		int index = termIndexOf(year, month, day);
		return index < 0 ? "" : TERM_NAMES[index];
	}

	/**
	 * 某天（月份1~12）的节气序号，不是节气时为-1。每个公历月有两个节气：序号 2*(月-1) 和 2*(月-1)+1
	 */
	public static int termIndexOf(int year, int month, int day) {
		// Each month has two candidates; for example, month 3 tries indices 4 and 5 (惊蛰 and 春分).
		for (int index = 2 * (month - 1); index <= 2 * (month - 1) + 1; index++) {
			if (termDate(year, index).get(Calendar.DAY_OF_MONTH) == day) {
				return index;
			}
		}
		return -1;
	}

	/**
	 * 某年第index个节气的交节时刻（北京时间）
	 */
	public static Calendar termDate(int year, int index) {
		// Index 0 gives 285°, index 5 gives (285+75)%360 = 0°, and index 23 gives 270°.
		double longitude = (285 + 15 * index) % 360;
		Calendar estimate = Calendar.getInstance(BEIJING);
		estimate.clear();
		estimate.set(year, Calendar.JANUARY, 6);
		// The first guess is 6 January of the year plus 15.2184 days per index, which is a year of
		// 365.2422 days split 24 ways.
		double jd = estimate.getTimeInMillis() / 86400000.0 + JD_1970 + 15.2184 * index;
		for (int i = 0; i < 6; i++) {
			double diff = longitude - sunLongitude(jd);
			// This wraps the difference into [-180, 180), so a target of 0° against a current
			// 359.9° moves forward by 0.1° instead of back by 359.9°.
			diff -= 360 * Math.floor((diff + 180) / 360);
			// Degrees become days at a rate of 360° per 365.2422 days. The six rounds are a fixed
			// count, not a convergence test.
			jd += diff * 365.2422 / 360;
		}
		Calendar result = Calendar.getInstance(BEIJING);
		result.setTimeInMillis(Math.round((jd - JD_1970) * 86400000.0));
		return result;
	}

	/**
	 * 太阳视黄经（度）
	 */
	private static double sunLongitude(double jd) {
		double t = (jd - JD_2000) / 36525;
		double l0 = 280.46646 + 36000.76983 * t + 0.0003032 * t * t;
		double m = Math.toRadians(357.52911 + 35999.05029 * t - 0.0001537 * t * t);
		double c = (1.914602 - 0.004817 * t - 0.000014 * t * t) * Math.sin(m)
				+ (0.019993 - 0.000101 * t) * Math.sin(2 * m) + 0.000289 * Math.sin(3 * m);
		double omega = Math.toRadians(125.04 - 1934.136 * t);
		double lambda = l0 + c - 0.00569 - 0.00478 * Math.sin(omega);
		// The result is reduced to [0, 360) so that it can be compared with the term longitudes.
		return lambda - 360 * Math.floor(lambda / 360);
	}
}
