/*
 * A CommonDialog with a caller-chosen body holding three NumberPickers found by fixed ids. The
 * constructor gives the hour and minute pickers 00..23 and 00..59. setOptions replaces the option
 * picker's texts and range, and the getters read each picker's current value back. Each picker
 * becomes visible when its setter is called.
 */
package cn.belletor.cig.uair.view;

import android.content.Context;
import android.view.View;

import net.simonvt.numberpicker.NumberPicker;

import cn.belletor.cig.uair.R;

/**
 * 时间/选项选择对话框. The body layout (R.layout.dialog_setting_time) holds an option picker and
 * hour and minute pickers; the option picker shows once options are set, the hour and minute
 * pickers once a time is set.
 */
public class TimePickerDialog extends CommonDialog {

	private NumberPicker optionPicker;
	private NumberPicker hourPicker;
	private NumberPicker minutePicker;

	public TimePickerDialog(Context context, int layoutId, float dimAmount) {
		super(context);
		// The layout passed in needs all three picker ids, since each picker is used without a
		// null check.
		View body = setBody(layoutId);
		optionPicker = (NumberPicker) body.findViewById(R.id.view_time_option);
		hourPicker = (NumberPicker) body.findViewById(R.id.view_time_hour);
		minutePicker = (NumberPicker) body.findViewById(R.id.view_time_minute);
		setRange(hourPicker, 24);
		setRange(minutePicker, 60);
		getWindow().setDimAmount(dimAmount);
	}

	/** 0 .. count-1, 两位数显示 */
	private static void setRange(NumberPicker picker, int count) {
		String[] values = new String[count];
		for (int i = 0; i < count; i++) {
			// Displayed texts line up with values 0..count-1, so value 7 shows as "07".
			values[i] = String.format("%02d", i);
		}
		picker.setMinValue(0);
		picker.setMaxValue(count - 1);
		picker.setDisplayedValues(values);
	}

	public void setOptions(String[] items, int index) {
		// Clearing the texts before changing the range keeps the picker from pairing the new range
		// with the old list of a different length.
		optionPicker.setDisplayedValues(null);
		optionPicker.setMinValue(0);
		// An empty array gives a maximum of -1, below the minimum of 0.
		optionPicker.setMaxValue(items.length - 1);
		optionPicker.setDisplayedValues(items);
		// A negative index falls back to the first item.
		optionPicker.setValue(index < 0 ? 0 : index);
		optionPicker.setVisibility(View.VISIBLE);
	}

	public void setData(String[] items, int index) {
		setOptions(items, index);
	}

	public int getSelectedIndex() {
		return optionPicker.getValue();
	}

	public void setHour(int hour) {
		hourPicker.setValue(hour);
		hourPicker.setVisibility(View.VISIBLE);
	}

	public void setMinute(int minute) {
		minutePicker.setValue(minute);
		minutePicker.setVisibility(View.VISIBLE);
	}

	public int getHour() {
		return hourPicker.getValue();
	}

	public int getMinute() {
		return minutePicker.getValue();
	}

	/** 时间是否可选 */
	public void setPickerEnabled(boolean enabled) {
		hourPicker.setEnabled(enabled);
		minutePicker.setEnabled(enabled);
		// Disabled pickers are also dimmed to 30% opacity.
		hourPicker.setAlpha(enabled ? 1f : 0.3f);
		minutePicker.setAlpha(enabled ? 1f : 0.3f);
	}

	/** 开关选项: 0 开启, 1 关闭 */
	public void setSwitchOn(boolean on) {
		// Treats option index 0 as on and 1 as off, so it matches an option list in that order.
		int value = on ? 0 : 1;
		// Skips the call when the option list is too short for the value or the value is already
		// set.
		if (optionPicker.getMaxValue() >= value && optionPicker.getValue() != value) {
			optionPicker.setValue(value);
		}
	}

	public void setScrollListener(NumberPicker.OnScrollListener listener) {
		optionPicker.setOnScrollListener(listener);
	}
}
