/*
 * onCreate first runs the overridable setupPicker, which must set the content view, and only then
 * looks up btn_ok and btn_clear, so every layout a subclass uses must hold both buttons. OK asks
 * pickedHour and pickedMinute for the values, and returnTime sends them back.
 */
package com.fenlatec.rice.volume.master.lite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Picks a time of day. In: String extras "HOUR_OF_DAY" and "MINUTE"; "-1", "" or none starts
 * from now. Out: RESULT_OK with int extras "HOUR_OF_DAY" (0-23) and "MINUTE"; Clear returns
 * -1/-1. TimePickerAdvanced12 and NumberPickerAdvanced share this code.
 */
public class TimePickerAdvanced24 extends Activity {
	TimePicker tp_time;
	Button btn_ok, btn_clear;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupPicker();

		btn_ok = (Button)findViewById(R.id.btn_ok);
		btn_clear = (Button)findViewById(R.id.btn_clear);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				returnTime(pickedHour(), pickedMinute());
			}
		});
		btn_clear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				returnTime(-1, -1);
			}
		});
	}

	protected void setupPicker() {
		setContentView(R.layout.time_picker_layout);
		tp_time = (TimePicker)findViewById(R.id.tp_time);
		Calendar now = Calendar.getInstance();
		tp_time.setIs24HourView(is24Hour());
		// Each field falls back on its own, so an hour given without a minute starts at that hour
		// and the current minute.
		tp_time.setCurrentHour(readExtra("HOUR_OF_DAY", now.get(Calendar.HOUR_OF_DAY)));
		tp_time.setCurrentMinute(readExtra("MINUTE", now.get(Calendar.MINUTE)));
	}

	protected boolean is24Hour() {
		return true;
	}

	protected int pickedHour() {
		return tp_time.getCurrentHour();
	}

	protected int pickedMinute() {
		return tp_time.getCurrentMinute();
	}

	/**
	 * The callers pass the values as text; a missing, empty, negative or unreadable one gives
	 * the fallback.
	 */
	protected int readExtra(String key, int fallback) {
		// String.valueOf turns a missing value into the text null, which fails to parse and so
		// gives the fallback; an int extra also works, since its text parses. Example: " 7 " gives
		// 7, and "-1" gives the fallback.
		Object value = getIntent().getExtras() == null ? null : getIntent().getExtras().get(key);
		try {
			int i = Integer.parseInt(String.valueOf(value).trim());
			return i < 0 ? fallback : i;
		} catch (Exception e) {
			return fallback;
		}
	}

	protected void returnTime(int hour, int minute) {
		Intent i = new Intent();
		i.putExtra("HOUR_OF_DAY", hour);
		i.putExtra("MINUTE", minute);
		setResult(RESULT_OK, i);
		finish();
	}
}
