package com.fenlatec.rice.volume.master.lite.schedules;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.fenlatec.rice.volume.master.lite.DBAdapter;
import com.fenlatec.rice.volume.master.lite.VolumeManager;
import com.fenlatec.rice.volume.master.lite.widget.UpdateWidgets;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * This class receives Alarm intents that are scheduled via
 * pending intent and scheduler alarm manager; profiles shall be 
 * loaded from the Calendar schedule.
 */
public class AlarmReceiver extends BroadcastReceiver {
	
	/**
	 * Filled from column 1 of the schedule row each time ScheduleNextPendingIntent runs; the last
	 * row read wins.
	 */
	String profileNameFromIntent = "";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Get the scheduled profileKey value from the intent.
		Bundle extras = intent.getExtras();
		if (extras != null) {
						
			// profileKey is the schedule row key as a string. It also becomes the PendingIntent
			// request code through Integer.parseInt, so it must be numeric.
			String profileKey = extras.getString("profileKey");
			String profileName = getProfileNameByKey(context, profileKey);
			new VolumeManager(context).loadProfile(profileName, "AlarmReceiver");
			// Need to schedule the next intent in the series:
			// the next enabled day of the week.
			ScheduleNextPendingIntent(context, profileKey);
			UpdateWidgets.getInstance(context).forceUpdate();
		}
	}
	
	/**
	 * Uses the given profileKey to fetch and return the corresponding profileName
	 * (lookup a name).
	 * @param context
	 * @param String profileKey
	 * @return String profileName
	 */
	private String getProfileNameByKey(Context context, String profileKey) {
		
		// Stays "" when no row matches the key, and that empty name is then handed to loadProfile.
		String PROFILE_NAME = "";
		
		DBAdapter db = new DBAdapter(context);
		db.open();
		Cursor c = null;
		try {
			c = db.getScheduleByKey(profileKey);
			if (c.moveToFirst()) {
				do {
					// Column layout used across these classes: 0 key, 1 profile name, 2 to 8
					// Sunday to Saturday flags, 9 hour, 10 minute, 11 enabled flag.
					PROFILE_NAME = c.getString(1);
				} while (c.moveToNext());
			}
			c.close();
		}
		catch (Exception e) {
			db.close();
		}
		db.close();
		return PROFILE_NAME;
	}

	/**
	 * Schedules the next pending pendingIntent.
	 * 
	 * @param context
	 * @param String profileKey
	 */
	private void ScheduleNextPendingIntent(Context context, String profileKey) {
		
		ArrayList <String> dayList = new ArrayList <String>();
		ArrayList <Date> dates = new ArrayList <Date>();
		String sun = "";
		String mon = "";
		String tue = "";
		String wed = "";
		String thu = "";
		String fri = "";
		String sat = "";
		String hour = "0";
		String minute = "0";
		// Enabled flag. If no row matched it stays "", and nothing is rescheduled.
		String cb = "";

		DBAdapter db = new DBAdapter(context);
		db.open();
		Cursor c = db.getScheduleByKey(profileKey);
		if (c.moveToFirst()) {
			do {
				profileNameFromIntent = c.getString(1);
				sun = c.getString(2);
				mon = c.getString(3);
				tue = c.getString(4);
				wed = c.getString(5);
				thu = c.getString(6);
				fri = c.getString(7);
				sat = c.getString(8);
				hour = c.getString(9);
				minute = c.getString(10);
				cb = c.getString(11);
			} while (c.moveToNext());
		}
		c.close();
		db.close();
		
		// logic: determine which flags are set.
		if (cb.equals("true")) {
			// Flags are stored through Boolean.toString, so only the exact text "true" counts as
			// set.
			if (sun.equals("true")) dayList.add("sun");
			if (mon.equals("true")) dayList.add("mon");
			if (tue.equals("true")) dayList.add("tue");
			if (wed.equals("true")) dayList.add("wed");
			if (thu.equals("true")) dayList.add("thu");
			if (fri.equals("true")) dayList.add("fri");
			if (sat.equals("true")) dayList.add("sat");
			
			Calendar cal = Calendar.getInstance();
			// Each candidate lands at the schedule's stored hour and minute, so the time does not
			// drift later with each run.
			cal.setTimeInMillis(System.currentTimeMillis());
			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
			cal.set(Calendar.MINUTE, Integer.parseInt(minute));
			cal.set(Calendar.SECOND, 0);
			for (int i = 0; i < 7; i++) {
				// The day is advanced before it is checked, so today is never a candidate. The
				// window runs from tomorrow to the same weekday next week, each weekday once, and
				// the dates come out in ascending order. Example: fired Monday with mon and wed
				// set gives Wednesday first, then next Monday.
				cal.add(Calendar.DAY_OF_YEAR, 1);
				if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
						&& dayList.contains("sun")) {
					dates.add(cal.getTime());
				}
				if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY
						&& dayList.contains("mon")) {
					dates.add(cal.getTime());
				}
				if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY
						&& dayList.contains("tue")) {
					dates.add(cal.getTime());
				}
				if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY
						&& dayList.contains("wed")) {
					dates.add(cal.getTime());
				}
				if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY
						&& dayList.contains("thu")) {
					dates.add(cal.getTime());
				}
				if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY
						&& dayList.contains("fri")) {
					dates.add(cal.getTime());
				}
				if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
						&& dayList.contains("sat")) {
					dates.add(cal.getTime());
				}
			}
			
			// With no day flag set there is no next alarm.
			if (dates.isEmpty())
				return;
			Calendar calendar = Calendar.getInstance();
			// dates.get(0) is the earliest candidate.
			calendar.setTime(dates.get(0));

			// set the pending intent.
			// create an intent
			Intent intent = new Intent(context, AlarmReceiver.class);
			
			// pass the profileKey to the receiver.
			intent.putExtra("profileKey", profileKey);
			// Using the key as the request code gives each schedule its own PendingIntent.
			// FLAG_UPDATE_CURRENT plus setRepeating on the same PendingIntent replaces that
			// schedule's earlier alarm.
			PendingIntent pi = PendingIntent.getBroadcast(context, Integer
					.parseInt(profileKey), intent,
							PendingIntent.FLAG_UPDATE_CURRENT);

			// get instance of alarm manager		
			AlarmManager al = (AlarmManager) context.getSystemService(context.
					ALARM_SERVICE);
			// Each time the alarm fires, this method runs again and moves the alarm to the next
			// enabled day.
			al.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
					AlarmManager.INTERVAL_DAY, pi);
		}
	}
}
