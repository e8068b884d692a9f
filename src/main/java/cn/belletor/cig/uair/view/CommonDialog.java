/*
 * A base dialog built from one fixed layout. The constructor looks up the title, message, two
 * buttons and content area once, and after that only the setters change them. Subclasses call
 * setBody to swap their own layout into the content area and keep the returned view to find their
 * widgets. The alias setters pass straight to setTitle, setMessage and setPositiveButton.
 */
package cn.belletor.cig.uair.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.belletor.cig.uair.R;

/**
 * 通用提示对话框: 标题, 内容, 确定/取消按钮. A button appears once it is set; its listener decides
 * whether to dismiss. The other dialogs of this package put their own body into the content area.
 */
public class CommonDialog extends Dialog {

	private TextView titleText;
	private TextView messageText;
	private Button positiveButton;
	private Button negativeButton;
	/**
	 * Protected so subclasses can reach the content area, though setBody is the way the subclasses
	 * here fill it.
	 */
	protected FrameLayout contentLayout;

	public CommonDialog(Context context) {
		// The dialog takes R.style.view_dialog before the layout is set, so every subclass shares
		// that window style.
		super(context, R.style.view_dialog);
		setContentView(R.layout.view_dialog_common);
		titleText = (TextView) findViewById(R.id.view_dialog_title);
		messageText = (TextView) findViewById(R.id.view_dialog_message);
		positiveButton = (Button) findViewById(R.id.view_dialog_positive);
		negativeButton = (Button) findViewById(R.id.view_dialog_negative);
		contentLayout = (FrameLayout) findViewById(R.id.view_dialog_content);
	}

	/** 把 layoutId 填进内容区 */
	protected View setBody(int layoutId) {
		// Clearing first means a second call replaces the body instead of stacking below the first
		// one.
		contentLayout.removeAllViews();
		// With attachToRoot true the inflater returns contentLayout itself, not the inflated
		// child, so callers search the result with findViewById.
		return LayoutInflater.from(getContext()).inflate(layoutId, contentLayout, true);
	}

	/**
	 * Writes into the layout's own title view instead of the window title.
	 */
	@Override
	public void setTitle(CharSequence title) {
		titleText.setText(title);
	}

	public void setTitleText(String title) {
		setTitle(title);
	}

	public void setMessage(String message) {
		messageText.setText(message);
		// The message view is only made visible here, so a dialog whose message is never set keeps
		// the visibility the layout gives it.
		messageText.setVisibility(View.VISIBLE);
	}

	public void setMessageText(String message) {
		setMessage(message);
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		positiveButton.setText(text);
		positiveButton.setOnClickListener(listener);
		positiveButton.setVisibility(View.VISIBLE);
	}

	public void setConfirmButton(String text, View.OnClickListener listener) {
		setPositiveButton(text, listener);
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		negativeButton.setText(text);
		negativeButton.setOnClickListener(listener);
		negativeButton.setVisibility(View.VISIBLE);
	}
}
