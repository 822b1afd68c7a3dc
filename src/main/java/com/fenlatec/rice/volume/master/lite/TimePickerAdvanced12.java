/*
 * Changes only the display mode that the base setupPicker applies; all picking and result code is
 * inherited.
 */
package com.fenlatec.rice.volume.master.lite;

/**
 * TimePickerAdvanced24 with a 12-hour display; it still returns HOUR_OF_DAY as 0-23.
 */
public class TimePickerAdvanced12 extends TimePickerAdvanced24 {
	@Override
	protected boolean is24Hour() {
		return false;
	}
}
