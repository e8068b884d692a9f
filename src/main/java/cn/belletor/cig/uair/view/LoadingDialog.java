/*
 * A dialog with the caller's theme and a fixed loading layout whose message text can be replaced
 * after construction.
 */
package cn.belletor.cig.uair.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import cn.belletor.cig.uair.R;

/**
 * 加载中对话框: 转圈 + 文字.
 */
public class LoadingDialog extends Dialog {

	private TextView messageText;

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.view_dialog_loading);
		messageText = (TextView) findViewById(R.id.view_dialog_message);
	}

	public void setMessage(String message) {
		messageText.setText(message);
	}
}
