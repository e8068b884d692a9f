// Replacement for the in-house framework net.iaf.framework (small working version, members its callers use).
package net.iaf.framework.app;

import android.content.Context;
import android.widget.Toast;

import cn.belletor.cig.uair.app.ErrorToaster;

import net.iaf.framework.exception.IException;

/** BaseActivity / BaseFragment 共用的提示 */
public final class Toasts {
	private Toasts() {
	}

	public static void showMsg(Context context, String msg) {
		if (context != null) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/** 按异常类型给出提示：用应用自己的 ErrorToaster（文字在 strings.xml） */
	public static void showError(Context context, IException e) {
		if (context != null) {
			new ErrorToaster(context).showError(e);
		}
	}
}
