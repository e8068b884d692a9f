/*
 * A RadioDialog limited to two choices: the constructor shows the first two buttons, and the
 * remaining methods are other names for setItems, setSelected and setCheckedListener.
 */
package cn.belletor.cig.uair.view;

import android.content.Context;
import android.view.View;
import android.widget.RadioGroup;

import cn.belletor.cig.uair.R;

/**
 * 二选一对话框 (网络选择, 皮肤背景色): 第一项 R.id.dialog_tts_1, 第二项 R.id.dialog_tts_2.
 */
public class NetworkChoiceDialog extends RadioDialog {

	public NetworkChoiceDialog(Context context) {
		super(context);
		// A later setItems call with fewer than two texts hides the second button again.
		radioGroup.findViewById(R.id.dialog_tts_1).setVisibility(View.VISIBLE);
		radioGroup.findViewById(R.id.dialog_tts_2).setVisibility(View.VISIBLE);
	}

	public void setOptions(String[] options) {
		setItems(options);
	}

	/** true 选中第一项, false 选中第二项 */
	public void setFirstOptionChecked(boolean first) {
		// Maps the flag to index 0 or 1.
		setSelected(first ? 0 : 1);
	}

	public void setChecked(boolean first) {
		setFirstOptionChecked(first);
	}

	public void selectOption(int index) {
		// An index outside 0..3 is ignored by setSelected, so nothing gets checked.
		setSelected(index);
	}

	public void setSelectedIndex(int index) {
		setSelected(index);
	}

	public void setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener listener) {
		setCheckedListener(listener);
	}

	public void setCheckedChangeListener(RadioGroup.OnCheckedChangeListener listener) {
		setCheckedListener(listener);
	}
}
