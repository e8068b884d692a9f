/*
 * A CommonDialog whose body is an input layout; the caller chooses how strongly the window dims
 * what lies behind it, and getInputText reads the typed text back as a String.
 */
package cn.belletor.cig.uair.view;

import android.content.Context;
import android.widget.EditText;

import cn.belletor.cig.uair.R;

/**
 * 数字输入对话框.
 */
public class TextInputDialog extends CommonDialog {

	private EditText inputText;

	public TextInputDialog(Context context, float dimAmount) {
		super(context);
		inputText = (EditText) setBody(R.layout.view_dialog_input).findViewById(R.id.view_dialog_input);
		getWindow().setDimAmount(dimAmount);
	}

	public String getInputText() {
		return inputText.getText().toString();
	}
}
