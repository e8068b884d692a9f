/*
 * A CommonDialog whose body is a radio group of four fixed buttons. setItems shows and labels as
 * many buttons as there are texts, setSelected checks one by index, and the listener is set
 * directly on the group.
 */
package cn.belletor.cig.uair.view;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.belletor.cig.uair.R;

/**
 * 单选对话框: 至多四项 (R.id.dialog_tts_1 .. dialog_tts_4) 和一个确定按钮.
 */
public class RadioDialog extends CommonDialog {

	/**
	 * The order of these ids is the index order used by setItems and setSelected.
	 */
	private static final int[] IDS = {R.id.dialog_tts_1, R.id.dialog_tts_2, R.id.dialog_tts_3, R.id.dialog_tts_4};

	protected RadioGroup radioGroup;

	public RadioDialog(Context context) {
		super(context);
		radioGroup = (RadioGroup) setBody(R.layout.view_dialog_radio).findViewById(R.id.view_dialog_radiogroup);
	}

	/** 前 items.length 项显示为这些文字, 其余隐藏 */
	public void setItems(String[] items) {
		for (int i = 0; i < IDS.length; i++) {
			RadioButton button = (RadioButton) radioGroup.findViewById(IDS[i]);
			// Texts past the fourth are ignored, and items must not be null.
			if (i < items.length) {
				button.setText(items[i]);
				button.setVisibility(View.VISIBLE);
			} else {
				button.setVisibility(View.GONE);
			}
		}
	}

	public void setTextItems(String[] items) {
		setItems(items);
	}

	public void setSelected(int index) {
		if (index >= 0 && index < IDS.length) {
			// RadioGroup.check also notifies the listener given to setCheckedListener, if one is
			// already set.
			radioGroup.check(IDS[index]);
		}
	}

	public void setCheckedListener(RadioGroup.OnCheckedChangeListener listener) {
		radioGroup.setOnCheckedChangeListener(listener);
	}
}
