/*
 * Static helpers with no shared state besides constants. They cover date text formatting and
 * parsing, conversion between update-interval labels and milliseconds, "HH:mm" comparisons,
 * week-day names, substring search, and plugin or screenshot paths and package lookup. Every
 * formatter call builds its own SimpleDateFormat in the default time zone.
 */
package cn.belletor.cig.uair.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 日期、数字、文件与安装包的常用方法
 */
@SuppressLint("SimpleDateFormat")
public class DateUtils {

	private static final long HOUR_MILLIS = 60 * 60 * 1000;

	private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

	/**
	 * 字符串转整数，与Integer.parseInt相同：不是整数时抛出NumberFormatException
	 */
	public static int parseInt(String value) {
		return Integer.parseInt(value);
	}

	/**
	 * 按格式返回当前时间，例如 "yyyy-MM-dd"
	 */
	public static String formatNow(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	public static String formatDate(long millis, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	/**
	 * 服务器日期 "/Date(1420041600000+0800)/" 转为 "yyyy-MM-dd"；其他文本取前10个字符
	 */
	public static String formatPublishDate(String publishDate) {
		if (publishDate == null) {
			return "";
		}
		// For "/Date(1420041600000+0800)/" the scan passes an optional minus and then the digits,
		// stopping at '+'; the millis text lies between '(' and that point.
		int start = publishDate.indexOf('(');
		if (start >= 0) {
			int end = start + 1;
			if (end < publishDate.length() && publishDate.charAt(end) == '-') {
				end++;
			}
			while (end < publishDate.length() && Character.isDigit(publishDate.charAt(end))) {
				end++;
			}
			try {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				// 按文本中的时区（如 +0800）显示日期
				if (end + 5 <= publishDate.length() && (publishDate.charAt(end) == '+' || publishDate.charAt(end) == '-')) {
					format.setTimeZone(TimeZone.getTimeZone("GMT" + publishDate.substring(end, end + 5)));
				}
				// With no digits after '(' the substring is empty, so parseLong throws and the raw
				// text is returned unchanged.
				return format.format(new Date(Long.parseLong(publishDate.substring(start + 1, end))));
			} catch (NumberFormatException e) {
				return publishDate;
			}
		}
		return publishDate.length() > 10 ? publishDate.substring(0, 10) : publishDate;
	}

	/**
	 * 更新间隔（毫秒）转为设置页的文字：半小时、1小时、2小时……
	 */
	public static String formatInterval(long intervalMillis) {
		// Anything under an hour, including zero or negative values, reads as half an hour. Longer
		// intervals are truncated to whole hours, so 90 minutes gives "1小时".
		if (intervalMillis < HOUR_MILLIS) {
			return "半小时";
		}
		return (intervalMillis / HOUR_MILLIS) + "小时";
	}

	/**
	 * 设置页的文字转为毫秒："半小时" 为30分钟，"2小时"、"1小时(推荐)" 取开头的小时数
	 */
	public static long parseInterval(String label) {
		if (label.startsWith("半")) {
			return HOUR_MILLIS / 2;
		}
		int end = 0;
		// Only leading digits count, so "1小时(推荐)" gives 1. A label with no leading digits leaves
		// an empty string, and parseInt throws NumberFormatException.
		while (end < label.length() && Character.isDigit(label.charAt(end))) {
			end++;
		}
		return Integer.parseInt(label.substring(0, end)) * HOUR_MILLIS;
	}

	/**
	 * 返回item在items中的位置，找不到时为0（第一项）
	 */
	public static int indexOf(String item, String[] items) {
		for (int i = 0; i < items.length; i++) {
			if (items[i].equals(item)) {
				return i;
			}
		}
		// A miss looks the same as a match at index 0. Elements of items must not be null, since
		// equals is called on each one.
		return 0;
	}

	/**
	 * 两个 "HH:mm" 时间比较：first 晚于或等于 second 时为 true
	 */
	public static boolean isLaterOrEqual(String first, String second) {
		return toMinutes(first) >= toMinutes(second);
	}

	/**
	 * 当前时间是否在 begin 与 end（"HH:mm"，含两端）之间
	 */
	public static boolean isNowBetween(String begin, String end) {
		Calendar now = Calendar.getInstance();
		int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		// Both ends are inclusive. A range that wraps past midnight, such as "22:00" to "06:00",
		// can never match.
		return minutes >= toMinutes(begin) && minutes <= toMinutes(end);
	}

	private static int toMinutes(String hourMinute) {
		// Hours need not be zero-padded, so "7:05" works. Text without a colon throws
		// ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException.
		String[] parts = hourMinute.split(":");
		return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
	}

	public static String getCurrentWeekDay() {
		// DAY_OF_WEEK runs from 1 for Sunday to 7, hence the minus one.
		return WEEK_DAYS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * text 中每一处 ch 的起始位置
	 */
	public static ArrayList<Integer> findCharPositions(String text, String ch) {
		ArrayList<Integer> positions = new ArrayList<Integer>();
		int index = text.indexOf(ch);
		while (index >= 0) {
			positions.add(index);
			// The search resumes after the whole match, so matches never overlap: "aa" in "aaa" is
			// found only at 0.
			index = text.indexOf(ch, index + ch.length());
		}
		return positions;
	}

	/**
	 * 皮肤插件APK的下载目录（文件名为 pluginId + ".apk"）
	 */
	public static String getPluginDir(Context context) {
		File dir = context.getExternalFilesDir("plugin");
		if (dir == null) {
			dir = new File(context.getFilesDir(), "plugin");
		}
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/**
	 * 下载目录中已有的文件名
	 */
	public static ArrayList<String> getDownloadedApkNames(Context context) {
		ArrayList<String> names = new ArrayList<String>();
		// Every entry in the directory is listed, not only .apk files. A null list yields an empty
		// result.
		String[] files = new File(getPluginDir(context)).list();
		if (files != null) {
			for (String name : files) {
				names.add(name);
			}
		}
		return names;
	}

	/**
	 * 保存天气截图的目录；目录本身不创建，其上级目录已存在
	 */
	public static File getWeatherPicDir(Context context, String name) {
		File parent = context.getExternalFilesDir(null);
		if (parent == null) {
			parent = context.getFilesDir();
		}
		return new File(parent, name);
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		if (packageName == null) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
