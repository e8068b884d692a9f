// Replacement for the in-house framework net.iaf.framework (small working version, members its callers use).
package net.iaf.framework.util;

import android.content.Context;
import android.content.pm.PackageManager;

import net.iaf.framework.app.AppContextHolder;

/** 应用信息：版本名取自本应用的 PackageInfo */
public final class AppInfoUtil {
	private AppInfoUtil() {
	}

	public static String getVersionName() {
		Context context = AppContextHolder.getContext();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
