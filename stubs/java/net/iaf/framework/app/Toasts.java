// Replacement for the in-house framework net.iaf.framework (small working version, members its callers use).
package net.iaf.framework.app;

import android.content.Context;
import android.widget.Toast;

import net.iaf.framework.exception.IException;
import net.iaf.framework.exception.NetworkException;
import net.iaf.framework.exception.NoNetworkException;
import net.iaf.framework.exception.NoWiFiNetworkException;
import net.iaf.framework.exception.ServerException;
import net.iaf.framework.exception.TimeoutException;

/** BaseActivity / BaseFragment 共用的提示 */
public final class Toasts {
	private Toasts() {
	}

	public static void showMsg(Context context, String msg) {
		if (context != null) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/** 按异常类型给出提示，子类在前 */
	public static void showError(Context context, IException e) {
		String msg;
		if (e instanceof NoNetworkException) {
			msg = "网络不可用，请检查网络设置";
		} else if (e instanceof NoWiFiNetworkException) {
			msg = "当前不是WiFi网络，已设置仅在WiFi下更新";
		} else if (e instanceof TimeoutException) {
			msg = "请求超时，请稍后再试";
		} else if (e instanceof ServerException) {
			msg = "服务器暂时遇到了一点小问题，请稍后再试。";
		} else if (e instanceof NetworkException) {
			msg = "网络好像有一点问题哦，检查看看呗。";
		} else {
			msg = e == null ? null : e.getErrorMessage();
		}
		if (msg != null) {
			showMsg(context, msg);
		}
	}
}
