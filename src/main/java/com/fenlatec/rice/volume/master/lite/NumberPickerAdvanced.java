/*
 * Replaces the time picker with separate hour and minute pickers. tp_time is never set here, so
 * both picked-value methods must stay overridden.
 */
package com.fenlatec.rice.volume.master.lite;

import android.widget.NumberPicker;

/**
 * Picks a duration in hours and minutes, with the same extras in and out as the time pickers;
 * with no duration given it starts from 0:00.
 */
public class NumberPickerAdvanced extends TimePickerAdvanced24 {
	NumberPicker np_hours, np_minutes;

	@Override
	protected void setupPicker() {
		setContentView(R.layout.number_picker_layout);
		np_hours = (NumberPicker)findViewById(R.id.np_hours);
		np_minutes = (NumberPicker)findViewById(R.id.np_minutes);
		// The maximum is set before setValue because a number picker keeps its value inside its
		// range; the minimums stay at 0.
		np_hours.setMaxValue(23);
		np_minutes.setMaxValue(59);
		np_hours.setValue(readExtra("HOUR_OF_DAY", 0));
		np_minutes.setValue(readExtra("MINUTE", 0));
	}

	@Override
	protected int pickedHour() {
		return np_hours.getValue();
	}

	@Override
	protected int pickedMinute() {
		return np_minutes.getValue();
	}
}
