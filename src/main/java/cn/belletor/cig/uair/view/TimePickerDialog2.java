package cn.belletor.cig.uair.view;

import android.content.Context;

/**
 * The name some settings screens use for TimePickerDialog.
 */
public class TimePickerDialog2 extends TimePickerDialog {

	public TimePickerDialog2(Context context, int layoutId, float dimAmount) {
		super(context, layoutId, dimAmount);
	}
}
