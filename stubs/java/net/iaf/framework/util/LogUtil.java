// Replacement for the in-house framework net.iaf.framework (small working version, members its callers use).
package net.iaf.framework.util;

import android.util.Log;

/** 日志工具：写到 android.util.Log，标签 "UAir"；有参数时按 String.format 格式化 */
public final class LogUtil {
	private static final String TAG = "UAir";

	private LogUtil() {
	}

	private static String text(String msg, Object... args) {
		if (msg == null || args == null || args.length == 0) {
			return String.valueOf(msg);
		}
		try {
			return String.format(msg, args);
		} catch (RuntimeException e) {
			return msg;
		}
	}

	public static void v(String msg, Object... args) {
		Log.v(TAG, text(msg, args));
	}

	public static void verbose(String msg, Object... args) {
		v(msg, args);
	}

	public static void d(String msg, Object... args) {
		Log.d(TAG, text(msg, args));
	}

	public static void debug(String msg, Object... args) {
		d(msg, args);
	}

	public static void log(String msg, Object... args) {
		d(msg, args);
	}

	public static void printf(String msg, Object... args) {
		d(msg, args);
	}

	public static void i(String msg, Object... args) {
		Log.i(TAG, text(msg, args));
	}

	public static void info(String msg, Object... args) {
		i(msg, args);
	}

	public static void warn(String msg, Object... args) {
		Log.w(TAG, text(msg, args));
	}

	public static void e(String msg, Object... args) {
		Log.e(TAG, text(msg, args));
	}

	public static void error(String msg, Object... args) {
		e(msg, args);
	}
}
