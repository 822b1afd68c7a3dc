/*
 * Started service that registers one alarm again for each enabled schedule. onStartCommand walks
 * every schedule row; a row qualifies when its enabled flag (column 11) and at least one day flag
 * (columns 2 to 8) are "true". For each such row it finds the next matching weekday at the stored
 * hour and minute and sets a daily repeating RTC_WAKEUP alarm that broadcasts the row's key to
 * AlarmReceiver. The service stops itself after one pass and returns START_NOT_STICKY.
 */
package com.fenlatec.rice.volume.master.lite.schedules;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;

import com.fenlatec.rice.volume.master.lite.DBAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * This class restores the pending intents of all enabled schedules.
 */
public class RestorePendingIntents extends Service{

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// A null intent does no work, and the service still stops below.
		if (intent != null) {
			DBAdapter db = new DBAdapter(this);
			db.open();
			Cursor c = null;
			// The catch sits outside the row loop, so an exception on one row, such as a
			// non-numeric hour, ends the pass and rows after it get no alarm.
			try {
				c = db.getAllSchedules();
				if (c.moveToFirst())
				{
					do {
						//we have to refire a pending intent for any enabled schedule with a day marked true
						if ((c.getString(2).equals("true") || c.getString(3).equals("true") || c.getString(4).equals("true")||
							c.getString(5).equals("true")|| c.getString(6).equals("true")|| c.getString(7).equals("true")|| 
							c.getString(8).equals("true")) && c.getString(11).equals("true")){
							
							//control id
							int requestID = Integer.parseInt(c.getString(0));
							//control times
							int hour = Integer.parseInt(c.getString(9));
							int minute = Integer.parseInt(c.getString(10));
												
							// get current calendar date, time.
							Calendar now = Calendar.getInstance();
							
							// candidate dates for the next alarm.
							ArrayList <Date> dates = new ArrayList <Date>();
							
							// the current day is valid only if the scheduled time is still in the future.
							Calendar cal = Calendar.getInstance();
							// Today at the stored time; comparing it with now decides whether
							// today itself can be the first candidate.
							cal.set(Calendar.HOUR_OF_DAY, hour);
							cal.set(Calendar.MINUTE, minute);	
							cal.set(Calendar.SECOND, 0);
							
							// When the time is still ahead, days 0 to 6 counted from today are
							// tested, so today counts: with 08:00 now, 09:00 stored and Monday
							// flagged on a Monday, the first candidate is today at 09:00.
							if (now.before(cal)){							
								for (int i = 0; i < 7 ; i++){
									if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY && c.getString(2).contains("true")) dates.add(cal.getTime());
									if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY && c.getString(3).contains("true")) dates.add(cal.getTime());
									if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY && c.getString(4).contains("true")) dates.add(cal.getTime());
									if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY && c.getString(5).contains("true")) dates.add(cal.getTime());
									if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY && c.getString(6).contains("true")) dates.add(cal.getTime());
									if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY && c.getString(7).contains("true")) dates.add(cal.getTime());
									if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY && c.getString(8).contains("true")) dates.add(cal.getTime());
									cal.add(Calendar.DAY_OF_YEAR, 1);
								}
							}
							else {
								// When the time has passed, the day advances before each test,
								// covering days 1 to 7; with 10:00 now, 09:00 stored and only
								// Monday flagged, the result is next Monday at 09:00.
								for (int i = 0; i < 7 ; i++){
									cal.add(Calendar.DAY_OF_YEAR, 1);
									if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY && c.getString(2).contains("true")) dates.add(cal.getTime());
									if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY && c.getString(3).contains("true")) dates.add(cal.getTime());
									if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY && c.getString(4).contains("true")) dates.add(cal.getTime());
									if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY && c.getString(5).contains("true")) dates.add(cal.getTime());
									if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY && c.getString(6).contains("true")) dates.add(cal.getTime());
									if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY && c.getString(7).contains("true")) dates.add(cal.getTime());
									if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY && c.getString(8).contains("true")) dates.add(cal.getTime());
								}
							}			
							
							Calendar calendar = Calendar.getInstance();
							// Each loop tests seven consecutive days, one of every weekday, and
							// the row has at least one day flag, so dates is never empty and
							// element 0 is the earliest.
							calendar.setTime(dates.get(0));
							
							// set the pending intent.
							// create an intent
							Intent i = new Intent(getApplicationContext(), AlarmReceiver.class);
							//pass the profileKey to the receiver.
							i.putExtra("profileKey", Integer.toString(requestID));
							// The row key is both the request code and the profileKey extra, which
							// AlarmReceiver parses back as the same request code, so each
							// reschedule replaces this schedule's earlier alarm instead of adding
							// another.
							PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), requestID, i,PendingIntent.FLAG_UPDATE_CURRENT);

							// get instance of alarm manager and schedule event
							AlarmManager al = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
							// The daily repeat starts on the chosen date, and AlarmReceiver resets
							// it to the next enabled day each time it fires.
							al.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
						}					
					}
					while (c.moveToNext());
				}
				c.close();
			}
			catch (Exception e) {
				db.close();	
			}
			db.close();
		}
		// Reached whether or not any work was done, so the service ends after each start command.
		stopSelf();
		return START_NOT_STICKY;
	}
}
