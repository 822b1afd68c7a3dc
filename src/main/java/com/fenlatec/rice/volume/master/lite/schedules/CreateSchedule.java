/*
 * Activity for creating or editing one volume schedule, which holds a profile name, a set of
 * weekdays and a time of day. Each of the three buttons opens a picker activity with
 * startActivityForResult, and onActivityResult copies the returned choice into the fields and into
 * that button's label. When the launching intent carries a profileKey, the stored record is loaded
 * and saving updates it; otherwise saving inserts a new record. After a successful save,
 * RestorePendingIntents is started so alarms are registered again from the database. Rotation
 * state is carried through onSaveInstanceState and onRestoreInstanceState.
 */
package com.fenlatec.rice.volume.master.lite.schedules;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.fenlatec.rice.volume.master.lite.CustomToast;
import com.fenlatec.rice.volume.master.lite.DBAdapter;
import com.fenlatec.rice.volume.master.lite.DaysPicker;
import com.fenlatec.rice.volume.master.lite.LoadProfileFromOther;
import com.fenlatec.rice.volume.master.lite.R;
import com.fenlatec.rice.volume.master.lite.TimePickerAdvanced12;
import com.fenlatec.rice.volume.master.lite.TimePickerAdvanced24;
import com.fenlatec.rice.volume.master.lite.Util;
import com.fenlatec.rice.volume.master.lite.VolumeMasterActivity;

import java.sql.Date;
import java.util.Calendar;

public class CreateSchedule extends SherlockActivity {

	/**
	 * Request and result codes: SCHEDULES is the result code sent back from onBackPressed,
	 * TIME_DIALOG and DAYS_PICKER tag picker requests, and the profile picker uses the literal
	 * 1234.
	 */
	static int PROFILE_LOAD = 3;
	static int SCHEDULES = 7;
	static int DIALOG_ID = 1;
	static int TIME_DIALOG = 554683;
	/**
	 * These fields are static, so their values outlive a single activity instance; onCreate resets
	 * both in new-entry mode, and onSaveInstanceState treats a non-empty _profileKey as edit mode.
	 */
	static String _profile = "";
	static String _profileKey = "";

	Button btn_chooseProfile;
	Button btn_chooseTime;
	Button btn_daysOfWeek;

	int DAYS_PICKER = 90210;

	/**
	 * Day flags, sent to and read back from DaysPicker under the keys mon to sun; save requires at
	 * least one of them to be true.
	 */
	boolean dayMon = false;
	boolean dayTue = false;
	boolean dayWed = false;
	boolean dayThu = false;
	boolean dayFri = false;
	boolean daySat = false;
	boolean daySun = false;

	/**
	 * A value of -1 means no time has been chosen, and save will not store the schedule while
	 * either field is -1.
	 */
	int _hour = -1;
	int _minute = -1;

	/**
	 * True when an existing record is being edited, which makes save call UpdateSchedule instead
	 * of InsertSchedule.
	 */
	boolean _doUpdate = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_schedule_layout);

		btn_chooseProfile = (Button) findViewById(R.id.btn_chooseProfile);
		btn_chooseTime = (Button) findViewById(R.id.btn_chooseTime);
		btn_daysOfWeek = (Button) findViewById(R.id.btn_daysOfWeek);

		Bundle extras = getIntent().getExtras();
		// Any extras at all select edit mode, and the record for profileKey is read and shown on
		// the buttons.
		if (extras != null) {
			// update active profile
			_doUpdate = true;
			_profileKey = extras.getString("profileKey");
			LoadDisplayWithProfile(_profileKey);
		} else {
			// new entry
			_doUpdate = false;
			_profile = "";
			_profileKey = "";
		}

		btn_chooseProfile.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(),
						LoadProfileFromOther.class);
				startActivityForResult(i, 1234);
			}
		});

		btn_chooseTime.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				// The picker follows the device's 12 or 24 hour setting; the current time is
				// passed as strings, so an unset time is sent as "-1".
				if (Util.Is24HourFormat(getApplicationContext())) {
					Intent intent = new Intent(getApplicationContext(),
							TimePickerAdvanced24.class);
					intent.putExtra("HOUR_OF_DAY", Integer.toString(_hour));
					intent.putExtra("MINUTE", Integer.toString(_minute));
					startActivityForResult(intent, TIME_DIALOG);
				} else {
					Intent intent = new Intent(getApplicationContext(),
							TimePickerAdvanced12.class);
					intent.putExtra("HOUR_OF_DAY", Integer.toString(_hour));
					intent.putExtra("MINUTE", Integer.toString(_minute));
					startActivityForResult(intent, TIME_DIALOG);
				}
			}
		});

		btn_daysOfWeek.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						DaysPicker.class);
				// The current flags are passed so the picker opens with the existing selection.
				intent.putExtra("mon", dayMon);
				intent.putExtra("tue", dayTue);
				intent.putExtra("wed", dayWed);
				intent.putExtra("thu", dayThu);
				intent.putExtra("fri", dayFri);
				intent.putExtra("sat", daySat);
				intent.putExtra("sun", daySun);
				startActivityForResult(intent, DAYS_PICKER);
			}
		});
	}
	
	private void callToast (int type) {
		String toastText = "";
		// Types 1 to 4 mean save success, no day chosen, no profile chosen and no time chosen; any
		// other value shows nothing.
		switch (type) {
			case 1:
				toastText = getString(R.string.common_save_successful);
				new CustomToast(toastText, getApplicationContext(), 
						getLayoutInflater(), Color.GRAY, false);
				break;
			case 2:
				toastText = getString(R.string.toast_days);
				new CustomToast(toastText, getApplicationContext(), 
						getLayoutInflater(), Color.BLACK, false);
				break;
			case 3:
				toastText = getString(R.string.toast_profile_name);
				new CustomToast(toastText, getApplicationContext(), 
						getLayoutInflater(), Color.BLACK, false);
				break;
			case 4:
				toastText = getString(R.string.toast_time);
				new CustomToast(toastText, getApplicationContext(), 
						getLayoutInflater(), Color.WHITE, false);
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// called when we choose from other profile,
		// or create a new one and choose it,
		// send the name of the profile back to
		// the calling class and set the profile's name
		// to be displayed to the user in the button text.
		if (data != null && requestCode == 1234) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				// The profile result is accepted without checking resultCode; a non-null data
				// intent is all that is needed.
				_profile = data.getStringExtra("profile");
				btn_chooseProfile.setText(_profile);
			}
		} else if (data != null && resultCode == RESULT_OK
				&& requestCode == TIME_DIALOG) {
			// handle time dialog and set text
			Bundle extras = data.getExtras();
			if (extras != null) {
				int hourOfDay = extras.getInt("HOUR_OF_DAY");
				int min = extras.getInt("MINUTE");
				// A -1 from the picker clears the time: both fields return to unset and the button
				// shows its default label.
				if (hourOfDay != -1 && min != -1) {
					_hour = hourOfDay;
					_minute = min;
					// Today's date at the chosen hour and minute is built only so Util.formatDate
					// can render the time, so 7 and 30 display in the device's format for 07:30.
					Calendar cal = Calendar.getInstance();
					cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
					cal.set(Calendar.MINUTE, min);
					cal.set(Calendar.SECOND, 0);
					Date today = new Date(cal.getTimeInMillis());
					String timeNow = Util.formatDate(today, getApplicationContext());					
					btn_chooseTime.setText(timeNow);					
				}
				else {
					_hour = -1;
					_minute = -1;
					btn_chooseTime.setText(getString(R.string.common_time));
				}
			}
		} else if (data != null && requestCode == DAYS_PICKER
				&& resultCode == RESULT_OK) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				String daysLabel = extras.getString("days");
				// An empty label falls back to the default text, and the day flags below are
				// copied in either case.
				if (daysLabel.length() > 0){
					btn_daysOfWeek.setText(daysLabel);
				}
				else {
					btn_daysOfWeek.setText(getString(R.string.common_days));
				}
				dayMon = extras.getBoolean("mon");
				dayTue = extras.getBoolean("tue");
				dayWed = extras.getBoolean("wed");
				dayThu = extras.getBoolean("thu");
				dayFri = extras.getBoolean("fri");
				daySat = extras.getBoolean("sat");
				daySun = extras.getBoolean("sun");
			}
		}
	}

	private void LoadDisplayWithProfile(String profileKey) {
		Cursor c = null;
		String mon = "";
		String tue = "";
		String wed = "";
		String thu = "";
		String fri = "";
		String sat = "";
		String sun = "";
		String hr = "";
		String min = "";

		DBAdapter db = new DBAdapter(this);
		db.open();
		try {
			c = db.getScheduleByKey(profileKey);
			// If several rows match the key, the values from the last row read are the ones kept.
			if (c.moveToFirst()) {
				do {
					_profile = c.getString(1);
					// Columns 2 to 8 hold the day flags starting with Sunday, and columns 9 and 10
					// hold the hour and minute, all stored as text.
					sun = c.getString(2);
					mon = c.getString(3);
					tue = c.getString(4);
					wed = c.getString(5);
					thu = c.getString(6);
					fri = c.getString(7);
					sat = c.getString(8);
					hr = c.getString(9);
					min = c.getString(10);
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			db.close();
		}
		db.close();
		// Boolean.parseBoolean returns true only for "true", ignoring case, so an empty string
		// reads as false.
		dayMon = Boolean.parseBoolean(mon);
		dayTue = Boolean.parseBoolean(tue);
		dayWed = Boolean.parseBoolean(wed);
		dayThu = Boolean.parseBoolean(thu);
		dayFri = Boolean.parseBoolean(fri);
		daySat = Boolean.parseBoolean(sat);
		daySun = Boolean.parseBoolean(sun);
		_hour = Integer.parseInt(hr);
		_minute = Integer.parseInt(min);

		Calendar cal = Calendar.getInstance();		
		try {
			cal.set(Calendar.HOUR_OF_DAY, _hour);
			cal.set(Calendar.MINUTE, _minute);
			cal.set(Calendar.SECOND, 0);
		} catch (Exception e) {
			Util.log("create schedule exception: " + e);
		}

		btn_chooseTime.setText(timeAsString(cal));
		btn_chooseProfile.setText(_profile);
		btn_daysOfWeek.setText(setDays());
	}

	/**
	 * Builds the days label from the day string resources in Monday-to-Sunday order, whatever
	 * order the flags were set in.
	 */
	private String setDays() {
		String days = "";
		// set the days button.
		if (dayMon == true)
			days += getApplicationContext().getString(R.string.common_days_mon);
		if (dayTue == true)
			days += getApplicationContext().getString(R.string.common_days_tue);
		if (dayWed == true)
			days += getApplicationContext().getString(R.string.common_days_wed);
		if (dayThu == true)
			days += getApplicationContext().getString(R.string.common_days_thu);
		if (dayFri == true)
			days += getApplicationContext().getString(R.string.common_days_fri);
		if (daySat == true)
			days += getApplicationContext().getString(R.string.common_days_sat);
		if (daySun == true)
			days += getApplicationContext().getString(R.string.common_days_sun);
		// If the joined text ends with ", ", that trailing separator is dropped; a label with no
		// days falls back to the default text below.
		if (days.endsWith(", "))
			days = days.substring(0, days.length() - 2);
		
		// fall back to the default label when no day is selected.
		if (days == null || days.length() < 1){
			days = getString(R.string.common_days);
		}
		
		return days;
	}

	private void UpdateSchedule() {
		DBAdapter db = new DBAdapter(this);
		db.open();
		try {
			// Day arguments go Sunday first to match the column order, and the last argument, the
			// enabled flag that RestorePendingIntents reads from column 11, is always "true".
			db.updateSchedule(_profileKey, _profile, Boolean.toString(daySun),
					Boolean.toString(dayMon), Boolean.toString(dayTue), Boolean
							.toString(dayWed), Boolean.toString(dayThu),
					Boolean.toString(dayFri), Boolean.toString(daySat),
					Integer.toString(_hour), Integer.toString(_minute), "true");
		} catch (Exception e) {
			Util.log("error updating schedule " + e);
			db.close();
		}
		db.close();
	}

	private void InsertSchedule() {
		DBAdapter db = new DBAdapter(this);
		db.open();
		// Takes the same values as UpdateSchedule but passes no key.
		db.insertSchedule(_profile, Boolean.toString(daySun), Boolean
				.toString(dayMon), Boolean.toString(dayTue), Boolean
				.toString(dayWed), Boolean.toString(dayThu), Boolean
				.toString(dayFri), Boolean.toString(daySat), Integer
				.toString(_hour), Integer.toString(_minute), "true");
		db.close();
	}
	
	/**
	 * Only the hour and minute are copied onto today's date before formatting, so the seconds and
	 * date of the passed calendar do not matter.
	 */
	private String timeAsString(Calendar calendar){
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
		cal.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
		cal.set(Calendar.SECOND, 0);
		Date today = new Date(cal.getTimeInMillis());
		return Util.formatDate(today, getApplicationContext());
	}

		@Override
		public void onBackPressed() {
			Intent i = new Intent(getApplicationContext(), VolumeMasterActivity.class);
			// Sends SCHEDULES back to the caller as the result code.
			setResult(SCHEDULES, i);
			finish();
		}

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Adds a single save action with item id 1, always shown as an icon;
			// onOptionsItemSelected maps id 1 to save.
			menu.add(0, 1, 1,
					"").setIcon(R.drawable.ic_menu_save).setShowAsAction(
							com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
			return true;
		}

		@Override
		public boolean onOptionsItemSelected(
				com.actionbarsherlock.view.MenuItem item) {
			boolean returnValue = false;

			// Handle item selection
			switch (item.getItemId()) {
			case 1:
				save();
				returnValue = true;
				break;
			}
			return returnValue;
		}
		
		/*
		 * Save the current entry
		 * if validation passes.
		 */
		private void save () {
			// Checks run in the order profile, days, time, and only the first failure is reported;
			// with no profile and no days, only toast 3 appears.
			if (_profile != null && _profile.length() > 0) {
				if (dayMon || dayTue || dayWed || dayThu || dayFri || daySat
						|| daySun) {
					if (_hour != -1 && _minute != -1) {
						// The record is written before the service starts because
						// RestorePendingIntents reads every schedule from the database, which
						// includes this new or changed one.
						if (_doUpdate) {
							UpdateSchedule();
						} else {
							InsertSchedule();
						}
						//start a service to reschedule pending intents.
						startService(new Intent(getApplicationContext(), RestorePendingIntents.class));
						callToast(1);
						finish();
					}
					else {
						callToast(4);
					}
				}
				else {
					callToast(2);
				}
			}
			else {
				callToast(3);
			}
		}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// handle orientation changes
		if (_profileKey != null && _profileKey.length() > 0) {
			// handle updating mode
			outState.putString("ro_profileKey", _profileKey);
		} else {
			// handle new entry mode
			outState.putString("ro_profile", _profile);
			// New-entry mode has no record to reload, so every chosen value is kept in the bundle,
			// including -1 for an unset time.
			outState.putInt("ro_hr", _hour);
			outState.putInt("ro_min", _minute);
			outState.putBoolean("ro_dayMon", dayMon);
			outState.putBoolean("ro_dayTue", dayTue);
			outState.putBoolean("ro_dayWed", dayWed);
			outState.putBoolean("ro_dayThu", dayThu);
			outState.putBoolean("ro_dayFri", dayFri);
			outState.putBoolean("ro_daySat", daySat);
			outState.putBoolean("ro_daySun", daySun);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// getString returns null when the key was never stored, which is the new-entry case.
		_profileKey = savedInstanceState.getString("ro_profileKey");
		if (_profileKey != null && _profileKey.length() > 0) {
			// re-use load display with profile.
			_doUpdate = true;
			// In edit mode only the key was saved, so every field and label is rebuilt from the
			// database record.
			LoadDisplayWithProfile(_profileKey);
		} else {

			_profile = savedInstanceState.getString("ro_profile");
			_hour = savedInstanceState.getInt("ro_hr");
			_minute = savedInstanceState.getInt("ro_min");
			dayMon = savedInstanceState.getBoolean("ro_dayMon");
			dayTue = savedInstanceState.getBoolean("ro_dayTue");
			dayWed = savedInstanceState.getBoolean("ro_dayWed");
			dayThu = savedInstanceState.getBoolean("ro_dayThu");
			dayFri = savedInstanceState.getBoolean("ro_dayFri");
			daySat = savedInstanceState.getBoolean("ro_daySat");
			daySun = savedInstanceState.getBoolean("ro_daySun");

			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, _hour);
			cal.set(Calendar.MINUTE, _minute);
			cal.set(Calendar.SECOND, 0);

			// Only an unset time (-1) shows the default label; a saved 00:00 shows its time.
			if (_hour != -1 && _minute != -1) {				
				btn_chooseTime.setText(timeAsString(cal));				
			} else {
				btn_chooseTime.setText(getString(R.string.common_time));
			}

			// An empty or missing name shows the default profile label.
			if (_profile != null && _profile.length() > 0) {
				btn_chooseProfile.setText(_profile);
			} else {
				btn_chooseProfile.setText(getString(R.string.common_profile));
			}
			// set the days button.
			btn_daysOfWeek.setText(setDays()); 
		}
	}
}
