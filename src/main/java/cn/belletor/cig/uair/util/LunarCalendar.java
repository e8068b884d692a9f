/*
 * Converts a Gregorian day to a lunar year, month, day and leap flag. It counts days from the
 * table's base day and subtracts whole lunar years, then months, sized from LUNAR_INFO. The
 * results stay in fields that getChineseDate, getExtraInfo and the solar-term methods read, so
 * every convert, including one made through getLunarDate, replaces what those methods report.
 * Solar terms come from SolarTermCalculator, using the Gregorian date kept alongside.
 */
package cn.belletor.cig.uair.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 农历：公历日期换算为农历年月日（1900~2100），以及干支、生肖、节气
 * </p>
 * LUNAR_INFO 每年一项：低4位为闰月（0为无闰月）；第16~5位依次为正月到腊月，1为大月（30天）、0为小月（29天）；
 * 第17位为闰月的大小。农历1900年正月初一是公历1900年1月31日。
 */
public class LunarCalendar {

	private static final int[] LUNAR_INFO = {
			0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2, // 1900-1909
			0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977, // 1910-1919
			0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970, // 1920-1929
			0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950, // 1930-1939
			0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557, // 1940-1949
			0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0, // 1950-1959
			0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0, // 1960-1969
			0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6, // 1970-1979
			0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570, // 1980-1989
			0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0, // 1990-1999
			0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5, // 2000-2009
			0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930, // 2010-2019
			0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530, // 2020-2029
			0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45, // 2030-2039
			0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0, // 2040-2049
			0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0, // 2050-2059
			0x0a2e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4, // 2060-2069
			0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0, // 2070-2079
			0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160, // 2080-2089
			0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252, // 2090-2099
			0x0d520}; // 2100

	private static final String[] GAN = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
	private static final String[] ZHI = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};
	private static final String[] ANIMALS = {"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"};
	private static final String[] MONTH_NAMES = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
	private static final String[] DAY_TENS = {"初", "十", "廿", "三"};
	private static final String[] DAY_UNITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

	/** 最近一次换算所在农历年的闰月，0为无闰月 */
	public int leapMonth = 0;

	private int year;
	private int month;
	private int day;
	private boolean isLeap;

	// 换算的公历日期（月份1~12）
	private int solarYear;
	private int solarMonth;
	private int solarDay;

	public LunarCalendar() {
		this(new Date());
	}

	public LunarCalendar(long timeInMillis) {
		this(new Date(timeInMillis));
	}

	public LunarCalendar(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Year, month and day are taken in the default time zone and passed to convert as plain
		// numbers.
		convert(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * 公历（月份1~12，可超出范围，如0为上一年12月、13为下一年1月）换算为农历
	 */
	private void convert(int y, int m, int d) {
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utc.clear();
		// Calendar is lenient by default, so a month of 0 or 13 rolls into the neighbouring year;
		// the solar fields keep the normalised date.
		utc.set(y, m - 1, d);
		solarYear = utc.get(Calendar.YEAR);
		solarMonth = utc.get(Calendar.MONTH) + 1;
		solarDay = utc.get(Calendar.DAY_OF_MONTH);
		Calendar base = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		base.clear();
		base.set(1900, Calendar.JANUARY, 31);
		// Both instants are UTC midnights, so the difference is a whole number of days with no
		// daylight-saving shift. A date before the base day gives a negative offset and ends with
		// a day of zero or less.
		int offset = (int) ((utc.getTimeInMillis() - base.getTimeInMillis()) / 86400000L);

		int lunarYear = 1900;
		// The year never passes 2100, the table's last entry.
		while (lunarYear < 2100 && offset >= yearDays(lunarYear)) {
			offset -= yearDays(lunarYear);
			lunarYear++;
		}
		year = lunarYear;
		leapMonth = leapMonth(lunarYear);
		isLeap = false;
		int lunarMonth = 1;
		while (lunarMonth <= 12) {
			int days = monthDays(lunarYear, lunarMonth);
			if (offset < days) {
				break;
			}
			offset -= days;
			// Example: with leapMonth 6, once month 6's days are subtracted, the rest is tested
			// against the leap month. If it falls inside, month stays 6 with isLeap set; otherwise
			// those days are removed too and counting moves to month 7.
			if (lunarMonth == leapMonth) {
				// 闰月紧跟在同名的月份之后
				if (offset < leapDays(lunarYear)) {
					isLeap = true;
					break;
				}
				offset -= leapDays(lunarYear);
			}
			lunarMonth++;
		}
		month = lunarMonth;
		day = offset + 1;
	}

	private static int yearDays(int y) {
		// 348 is twelve 29-day months. Each set month bit adds one day, and the leap month's
		// length is added last.
		int sum = 348;
		// Masks 0x8000 down to 0x10 are the twelve month bits; the loop stops before the low four
		// leap-month bits.
		for (int bit = 0x8000; bit > 0x8; bit >>= 1) {
			if ((LUNAR_INFO[y - 1900] & bit) != 0) {
				sum++;
			}
		}
		return sum + leapDays(y);
	}

	private static int leapMonth(int y) {
		return LUNAR_INFO[y - 1900] & 0xf;
	}

	private static int leapDays(int y) {
		if (leapMonth(y) == 0) {
			return 0;
		}
		return (LUNAR_INFO[y - 1900] & 0x10000) != 0 ? 30 : 29;
	}

	private static int monthDays(int y, int m) {
		// 0x10000 >> m gives 0x8000 for month 1 down to 0x10 for month 12, the same bits yearDays
		// counts.
		return (LUNAR_INFO[y - 1900] & (0x10000 >> m)) != 0 ? 30 : 29;
	}

	private String monthName() {
		return (isLeap ? "闰" : "") + MONTH_NAMES[month - 1] + "月";
	}

	private String dayName() {
		// Days 10, 20 and 30 need fixed names, because the general rule would turn day 10 into
		// "十十".
		if (day == 10) {
			return "初十";
		}
		if (day == 20) {
			return "二十";
		}
		if (day == 30) {
			return "三十";
		}
		// Example: day 15 gives DAY_TENS[1] + DAY_UNITS[4] = "十五", and day 21 gives "廿一".
		return DAY_TENS[day / 10] + DAY_UNITS[(day - 1) % 10];
	}

	/**
	 * 农历月日，如 "冬月初五"、"闰六月十二"
	 */
	public String getChineseDate() {
		return monthName() + dayName();
	}

	/**
	 * 干支与生肖纪年，如 "乙巳蛇年"
	 */
	public String getExtraInfo() {
		// Uses the lunar year, so a date before the lunar new year still gets the previous year's
		// names.
		return cyclical(year) + animalsYear(year) + "年";
	}

	/**
	 * 当天的节气名称，不是节气时为 ""
	 */
	public String getSolarTerm() {
		int index = SolarTermCalculator.termIndexOf(solarYear, solarMonth, solarDay);
		// A negative index marks a non-term day and maps to "".
		return index < 0 ? "" : SolarTermCalculator.TERM_NAMES[index];
	}

	/**
	 * 当天节气的拼音简称，不是节气时为 ""
	 */
	public String getTodaySolarTerm() {
		int index = SolarTermCalculator.termIndexOf(solarYear, solarMonth, solarDay);
		return index < 0 ? "" : SolarTermCalculator.TERM_SHORT_NAMES[index];
	}

	/**
	 * 当天之后的下一个节气的拼音简称
	 */
	public String getNextSolarTerm() {
		// Dates are compared as month * 100 + day, for example 310 for March 10. The match must be
		// strictly later, so on a term day the following term is returned.
		int today = solarMonth * 100 + solarDay;
		for (int index = 2 * (solarMonth - 1); index < 24; index++) {
			Calendar term = SolarTermCalculator.termDate(solarYear, index);
			if ((term.get(Calendar.MONTH) + 1) * 100 + term.get(Calendar.DAY_OF_MONTH) > today) {
				return SolarTermCalculator.TERM_SHORT_NAMES[index];
			}
		}
		// 冬至之后，下一个是来年的小寒
		return SolarTermCalculator.TERM_SHORT_NAMES[0];
	}

	/**
	 * 日历格子用的农历：full 为 true 时返回月日；否则节气日返回节气名，初一返回月份名，其余返回日名。
	 * 月份为1~12，可超出范围（0为上一年12月，13为下一年1月）
	 */
	public String getLunarDate(int y, int m, int d, boolean full, SolarTermCalculator solarTerm) {
		// Overwrites this object's lunar and solar fields, including leapMonth.
		convert(y, m, d);
		if (full) {
			return getChineseDate();
		}
		if (solarTerm != null) {
			String term = solarTerm.termOf(solarYear, solarMonth, solarDay);
			if (term.length() > 0) {
				return term;
			}
		}
		// On the first day of a month the cell shows the month name, with the leap prefix where it
		// applies.
		return day == 1 ? monthName() : dayName();
	}

	/**
	 * 公历年对应的生肖（以该年春节之后为准），如2025为 "蛇"
	 */
	public String animalsYear(int y) {
		// Adding 12 before the second modulo keeps early years in range: for y = 1, (1 - 4) % 12
		// is -3 in Java, which gives index 9.
		return ANIMALS[((y - 4) % 12 + 12) % 12];
	}

	/**
	 * 公历年对应的干支（以该年春节之后为准），如2025为 "乙巳"
	 */
	public String cyclical(int y) {
		// Year 4 maps to GAN[0] and ZHI[0]; the stems repeat every 10 years and the branches every
		// 12.
		return GAN[((y - 4) % 10 + 10) % 10] + ZHI[((y - 4) % 12 + 12) % 12];
	}
}
