/*
 * Lets the user tick days of the week and returns the choice to the calling activity. onCreate
 * seeds seven day boxes from boolean extras keyed "mon" to "sun", and an all-days box sets or
 * clears all seven at once. Saving, through the action-bar icon or the back key, runs saveInfo. It
 * copies the boxes into the day fields and builds a joined day-name string from those fields. It
 * returns that string and the same seven keys in a RESULT_OK intent, so the caller can pass them
 * back in to reopen the same selection.
 */
package com.fenlatec.rice.volume.master.lite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class DaysPicker  extends SherlockActivity {
	CheckBox monday, tuesday, wednesday, thursday, friday, saturday, sunday, cb_all;
	/**
	 * Copies of the box states. They are false when the activity starts and only saveInfo sets
	 * them, so setDays gives a correct string only after that copy.
	 */
	boolean dayMon,dayTue,dayWed,dayThu,dayFri,daySat,daySun;
	Context context;
	
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.days_picker_layout);
	    getSupportActionBar().setTitle(getString(R.string.common_days));

	    monday = (CheckBox) findViewById(R.id.cb_mon);
	    tuesday = (CheckBox)findViewById(R.id.cb_tue);
	    wednesday = (CheckBox)findViewById(R.id.cb_wed);
	    thursday = (CheckBox)findViewById(R.id.cb_thu);
	    friday = (CheckBox)findViewById(R.id.cb_fri);
	    saturday = (CheckBox)findViewById(R.id.cb_sat);
	    sunday = (CheckBox)findViewById(R.id.cb_sun);
	    cb_all = (CheckBox)findViewById(R.id.cb_all);
	    
	    // The fields are still false here, so this clears every box before the extras are applied;
	    // without extras every day starts unticked.
	    monday.setChecked(dayMon);
	    tuesday.setChecked(dayTue);
	    wednesday.setChecked(dayWed);
	    thursday.setChecked(dayThu);
	    friday.setChecked(dayFri);
	    saturday.setChecked(daySat);
	    sunday.setChecked(daySun);
	
	    // A missing key reads as false, so a caller may pass only the days that are on.
	    Bundle newSchedNumBundle = this.getIntent().getExtras();
		if (newSchedNumBundle != null) {
			monday.setChecked(newSchedNumBundle.getBoolean("mon"));
			tuesday.setChecked(newSchedNumBundle.getBoolean("tue"));
			wednesday.setChecked(newSchedNumBundle.getBoolean("wed"));
			thursday.setChecked(newSchedNumBundle.getBoolean("thu"));
			friday.setChecked(newSchedNumBundle.getBoolean("fri"));
			saturday.setChecked(newSchedNumBundle.getBoolean("sat"));
			sunday.setChecked(newSchedNumBundle.getBoolean("sun"));
		}
		
		// Ticking the all-days box sets every day and unticking it clears every day; changing a
		// single day does not update this box.
		cb_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		    @Override
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		        monday.setChecked(isChecked);
				tuesday.setChecked(isChecked);
				wednesday.setChecked(isChecked);
				thursday.setChecked(isChecked);
				friday.setChecked(isChecked);
				saturday.setChecked(isChecked);
				sunday.setChecked(isChecked);
		    }
		});
		
		// The listener is already attached, so ticking the box here also sets all seven days,
		// which are already ticked, leaving the state unchanged.
		if (monday.isChecked() && tuesday.isChecked() && wednesday.isChecked() && thursday.isChecked() && friday.isChecked() && saturday.isChecked() && sunday.isChecked()) {
			cb_all.setChecked(true);
		}
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the id onOptionsItemSelected matches to save.
        menu.add(0, 1, 1, "").setIcon(R.drawable.ic_menu_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case 1:
				saveInfo();
				handled = true;
				break;
		}
		return handled;
	}
	
	public void saveInfo() {
		// These copies must come before setDays, which reads the fields rather than the boxes.
		dayMon = monday.isChecked();
		dayTue = tuesday.isChecked();
		dayWed = wednesday.isChecked();
		dayThu = thursday.isChecked();
		dayFri = friday.isChecked();
		daySat = saturday.isChecked();
		daySun = sunday.isChecked();
	    
		// [ Start building/sending the results ]:
		final Bundle bundle = new Bundle();
		// Send the parts Bundle with the Intent:
		bundle.putString("days", setDays());
		bundle.putBoolean("mon", monday.isChecked());
		bundle.putBoolean("tue", tuesday.isChecked());
		bundle.putBoolean("wed", wednesday.isChecked());
		bundle.putBoolean("thu", thursday.isChecked());
		bundle.putBoolean("fri", friday.isChecked());
		bundle.putBoolean("sat", saturday.isChecked());
		bundle.putBoolean("sun", sunday.isChecked());

		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		// Send it back to the calling program/activity:
		finish();
	}
	
	/**
	 * Joins the names of the ticked days in Monday-to-Sunday order; with no day ticked it returns
	 * an empty string.
	 */
	private String setDays() {
		String day = "";
		
		if (dayMon) {
			day = day + getApplicationContext().getString(R.string.common_days_mon);
		}
		if (dayTue) {
			day = day + getApplicationContext().getString(R.string.common_days_tue);
		}
		if (dayWed) {
			day = day + getApplicationContext().getString(R.string.common_days_wed);
		}
		if (dayThu) {
			day = day + getApplicationContext().getString(R.string.common_days_thu);
		}
		if (dayFri) {
			day = day + getApplicationContext().getString(R.string.common_days_fri);
		}
		if (daySat) {
			day = day + getApplicationContext().getString(R.string.common_days_sat);
		}
		if (daySun) {
			day = day + getApplicationContext().getString(R.string.common_days_sun);
		}

		// If the last appended name leaves a trailing comma and space, those two characters are
		// cut off; for example "Mon, Tue, " becomes "Mon, Tue".
		if (day.endsWith(", ")) {
			day = day.substring(0, day.length() - 2);
		}
		
		return day;
	}
	
	@Override
	public void onBackPressed() {
		// The result has to be set before the activity finishes
		saveInfo();
		
		// The back key also returns the selection with RESULT_OK, so leaving this screen does not
		// discard it.
		super.onBackPressed();
	}
}
