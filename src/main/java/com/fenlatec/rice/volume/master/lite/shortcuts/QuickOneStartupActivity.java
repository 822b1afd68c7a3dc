/*
 * Applies a quick, timed profile switch from extras without showing a screen. It stores the
 * computed end time in the database, schedules a daily-repeating QuickReceiver broadcast that
 * carries the end profile, loads the start profile if it exists, and then finishes. These are the
 * same steps as the tap branch of QuickOneShortcut.
 */
package com.fenlatec.rice.volume.master.lite.shortcuts;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;

import com.fenlatec.rice.volume.master.lite.CustomToast;
import com.fenlatec.rice.volume.master.lite.DBAdapter;
import com.fenlatec.rice.volume.master.lite.R;
import com.fenlatec.rice.volume.master.lite.Util;
import com.fenlatec.rice.volume.master.lite.VolumeManager;
import com.fenlatec.rice.volume.master.lite.quick.QuickReceiver;

import java.util.Calendar;

public class QuickOneStartupActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
		if (extras != null) {            
			// Whenever extras exist, all five keys are required, because each value is read with
			// toString(); hour and minute must parse as integers.
			String id = extras.get("id").toString(); 
			String startProfile = extras.get("startProfile").toString();
			String endProfile = extras.get("endProfile").toString();
			String hour = extras.get("hour").toString();
			String minute = extras.get("minute").toString();
			
    		// The end time is the current time plus the given hours and minutes, so hour '0' and
    		// minute '45' at 9:30 gives 10:15.
    		Calendar endCal = Calendar.getInstance();
    		endCal.add(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
    		endCal.add(Calendar.MINUTE, Integer.parseInt(minute));
    		
    		DBAdapter db = new DBAdapter(getApplicationContext());
    		db.open();
    		db.resetNewQuickEndTime();
    		db.updateNewQuickEndTime(id, Long.toString(endCal.getTimeInMillis()));
    		db.close();
    		
	    	Intent i = new Intent(getApplicationContext(), QuickReceiver.class);
	    	i.putExtra("endProfile", endProfile);		    	
	    	// This uses the same request code and receiver class as QuickOneShortcut, so
	    	// FLAG_CANCEL_CURRENT here also replaces an end alarm set there, and vice versa.
	    	PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), Util.QUICK_PENDING_CODE, i, PendingIntent.FLAG_CANCEL_CURRENT);
	    	AlarmManager al = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);	 								
	    	al.setRepeating(AlarmManager.RTC_WAKEUP, endCal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);							
    		
    		VolumeManager vm = new VolumeManager(getApplicationContext());
			if (vm.DoesProfileExist(startProfile)) {
				vm.loadProfile(startProfile, "QuickOneShortcut");
				
				Vibrator vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
				vib.vibrate(getResources().getInteger(R.integer.vibrate_shortcut));	
				
				new CustomToast(startProfile + " -> " + timeAsString(hour, minute) + " -> " + endProfile, this, getLayoutInflater(), Color.WHITE, true);
			}
		}
		finish();
	}
	
	/**
	 * Prefixes the hour with '0' and pads a one-digit minute; for example, '1' and '5' gives
	 * '01:05'.
	 */
	private String timeAsString(String hr, String min) {
		String result;
		
		if (min.length() > 1)
			result = "0" + hr + ":" + min; 
		else
			result = "0" + hr + ":0" + min;
		
		return result;
	}	
}
