// Replacement for the in-house framework net.iaf.framework (small working version, members its callers use).
package net.iaf.framework.activity;

import android.app.Activity;

import net.iaf.framework.app.Toasts;
import net.iaf.framework.exception.IException;

/** Activity 基类：提示 */
public class BaseActivity extends Activity {

	protected void showMsgToast(String msg) {
		Toasts.showMsg(this, msg);
	}

	protected void showErrorToast(IException e) {
		Toasts.showError(this, e);
	}
}
