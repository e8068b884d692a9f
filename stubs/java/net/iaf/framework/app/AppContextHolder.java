// Replacement for the in-house framework net.iaf.framework (small working version, members its callers use).
package net.iaf.framework.app;

import android.app.Application;
import android.content.Context;

/**
 * Application 基类：保存进程里唯一的 Application，供没有 Context 的代码取用。
 */
public class AppContextHolder extends Application {

	private static AppContextHolder instance;

	/** 屏幕密度（DisplayMetrics.density） */
	public float density;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		instance = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		density = getResources().getDisplayMetrics().density;
	}

	public static AppContextHolder getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	public static Context getAppContext() {
		return instance;
	}
}
