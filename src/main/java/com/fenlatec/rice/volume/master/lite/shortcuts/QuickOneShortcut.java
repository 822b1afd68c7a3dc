/*
 * Builds launcher shortcuts for a quick, timed profile switch and carries them out. On
 * ACTION_CREATE_SHORTCUT it opens QuickSchedule for a result and turns the returned id, start and
 * end profiles, hour and minute into a shortcut whose launch intent holds them as extras. A tap on
 * the shortcut restarts this class without an action. onCreate then records the end time in the
 * database, schedules a QuickReceiver broadcast that carries the end profile, and loads the start
 * profile. All values travel as strings and are parsed back to numbers on each tap.
 */
package com.fenlatec.rice.volume.master.lite.shortcuts;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;

import com.fenlatec.rice.volume.master.lite.CustomToast;
import com.fenlatec.rice.volume.master.lite.DBAdapter;
import com.fenlatec.rice.volume.master.lite.R;
import com.fenlatec.rice.volume.master.lite.Util;
import com.fenlatec.rice.volume.master.lite.VolumeManager;
import com.fenlatec.rice.volume.master.lite.quick.QuickReceiver;
import com.fenlatec.rice.volume.master.lite.quick.QuickSchedule;

import java.util.Calendar;

public class QuickOneShortcut extends Activity {	

	/**
	 * Request code for the QuickSchedule call; onActivityResult does nothing for any other code.
	 */
	static int QUICK_ONE = 321321;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		

		Intent intent = getIntent();
		String action = intent.getAction();
        if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
        	Intent i = new Intent(getApplicationContext(), QuickSchedule.class);
        	i.putExtra("fromQuickWidget", "yep");
        	startActivityForResult(i, QUICK_ONE);            
        } else {    
			Bundle extras = intent.getExtras();
			if (extras != null) {       
				// When extras exist, all five of these keys must be present, because each value is
				// converted with toString(); hour and minute must also parse as integers.
				String id = extras.get("id").toString(); 
				String startProfile = extras.get("startProfile").toString();
				String endProfile = extras.get("endProfile").toString();
				String hour = extras.get("hour").toString();
				String minute = extras.get("minute").toString();
				
	    		// The end time is now plus the stored duration: started at 10:00 with hour '1' and
	    		// minute '30', endCal is 11:30, and Calendar rolls the date forward if the sum
	    		// passes midnight.
	    		Calendar endCal = Calendar.getInstance();
	    		endCal.add(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
	    		endCal.add(Calendar.MINUTE, Integer.parseInt(minute));
	    		
	    		DBAdapter db = new DBAdapter(getApplicationContext());
	    		db.open();
	    		// resetNewQuickEndTime runs before the end time for this id is stored, as epoch
	    		// milliseconds written as a string.
	    		db.resetNewQuickEndTime();
	    		db.updateNewQuickEndTime(id, Long.toString(endCal.getTimeInMillis()));
	    		db.close();
	    		
		    	Intent i = new Intent(getApplicationContext(), QuickReceiver.class);
		    	i.putExtra("endProfile", endProfile);		    	
		    	// The fixed request code is shared with QuickOneStartupActivity.
		    	// FLAG_CANCEL_CURRENT makes each start replace the pending end alarm.
		    	PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), Util.QUICK_PENDING_CODE, i, PendingIntent.FLAG_CANCEL_CURRENT);
		    	AlarmManager al = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);	 								
		    	// The alarm fires at the end time and then every day after, waking the device;
		    	// QuickReceiver gets the end profile name from the extra.
		    	al.setRepeating(AlarmManager.RTC_WAKEUP, endCal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);							
	    		
	    		VolumeManager vm = new VolumeManager(getApplicationContext());
				// The start profile is loaded only if it exists, and the vibration and toast
				// follow only in that case.
				if (vm.DoesProfileExist(startProfile)) {
					vm.loadProfile(startProfile, "QuickOneShortcut");
					
					Vibrator vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
					vib.vibrate(getResources().getInteger(R.integer.vibrate_shortcut));	
					
					new CustomToast(startProfile + " -> " + timeAsString(hour, minute) + " -> " + endProfile, this, getLayoutInflater(), Color.WHITE, true);
				}
			}
			finish();
        }		
	}
	
	private void setupShortcut(String id, String startProfile, String endProfile, String hour, String minute) {
		
		ShortcutIconResource icon = ShortcutIconResource.fromContext(this, R.drawable.audio_shortcut);	
		Intent launchIntent = new Intent();
		launchIntent.setClassName(QuickOneShortcut.this, this.getClass().getName());
		launchIntent.putExtra("id", id);
		launchIntent.putExtra("startProfile", startProfile);		
		launchIntent.putExtra("endProfile", endProfile);	
		launchIntent.putExtra("hour", hour);
		launchIntent.putExtra("minute", minute);
		
		Intent shortcutIntent = new Intent();
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
		// The shortcut label is the duration; for example, hour '2' and minute '5' gives '02:05'.
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, timeAsString(hour, minute));
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

		setResult(RESULT_OK, shortcutIntent);		
		finish();		
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == QUICK_ONE) {
			if (resultCode == RESULT_OK) {
				String id = data.getStringExtra("id");    	
				String startProfile = data.getStringExtra("startProfile");
				String endProfile = data.getStringExtra("endProfile");
				String hour = data.getStringExtra("hour");
				String minute = data.getStringExtra("minute");
				
				setupShortcut(id, startProfile, endProfile, hour, minute);
			}
			else
				finish();
		}
	}		
	
	/**
	 * Pads a one-digit hour and a one-digit minute. For example, "1","5" gives "01:05" and
	 * "12","30" gives "12:30".
	 */
	private String timeAsString(String hr, String min) {
		String result;
		
		if (hr.length() == 1)
			hr = "0" + hr;
		if (min.length() > 1)
			result = hr + ":" + min; 
		else
			result = hr + ":0" + min;
		
		return result;
	}
}
