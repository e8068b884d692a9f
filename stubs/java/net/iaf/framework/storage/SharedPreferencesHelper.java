// Replacement for the in-house framework net.iaf.framework (small working version, members its callers use).
package net.iaf.framework.storage;

import android.content.Context;
import android.content.SharedPreferences;

/** SharedPreferences 的简单封装，写入立即提交 */
public class SharedPreferencesHelper {
	private final SharedPreferences preferences;

	public SharedPreferencesHelper(Context context, String name, int mode) {
		preferences = context.getSharedPreferences(name, mode);
	}

	public SharedPreferences getPreferences() {
		return preferences;
	}

	public String getString(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

	public void putString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public int getInt(String key, int defaultValue) {
		return preferences.getInt(key, defaultValue);
	}

	public void putInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public long getLong(String key, long defaultValue) {
		return preferences.getLong(key, defaultValue);
	}

	public void putLong(String key, long value) {
		preferences.edit().putLong(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}

	public void putBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}
}
