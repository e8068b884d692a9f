// Replacement for the in-house framework net.iaf.framework (small working version, members its callers use).
package net.iaf.framework.app;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;

import net.iaf.framework.exception.IException;

/** Fragment 基类：提示与进度框 */
public class BaseFragment extends Fragment {

	private ProgressDialog progressDialog;

	protected void showMsgToast(String msg) {
		Toasts.showMsg(getActivity(), msg);
	}

	protected void showErrorToast(IException e) {
		Toasts.showError(getActivity(), e);
	}

	/** 显示可取消的进度框，取消时调用 listener */
	protected void showProgressDialogCancel(String msg, DialogInterface.OnCancelListener listener) {
		if (getActivity() == null) {
			return;
		}
		dismissProgressDialog();
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(msg);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(listener);
		progressDialog.show();
	}

	protected void dismissProgressDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
	}
}
