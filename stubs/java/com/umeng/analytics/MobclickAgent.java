// Stand-in for the Umeng analytics service (com.umeng.analytics.MobclickAgent): it records nothing
// remote and sends nothing; it only keeps, in memory, what the app hands it (the pages open now).
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {

	private static final List<String> openPages = new ArrayList<String>();
	private static boolean debugMode;
	private static boolean activityDurationTrack = true;

	private MobclickAgent() {
	}

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void openActivityDurationTrack(boolean track) {
		activityDurationTrack = track;
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static synchronized void onPageStart(String pageName) {
		openPages.add(pageName);
	}

	public static synchronized void onPageEnd(String pageName) {
		openPages.remove(pageName);
	}

	/** 当前已开始、尚未结束的页面 */
	public static synchronized List<String> getOpenPages() {
		return new ArrayList<String>(openPages);
	}
}
