/*
 * Runs when a quick's end-time alarm fires. It cancels the repeating alarm so it does not fire
 * again the next day, then loads the end profile carried in the intent. Last, it broadcasts
 * UPDATE_VIEW so an open QuickSchedule reloads its list.
 */
package com.fenlatec.rice.volume.master.lite.quick;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenlatec.rice.volume.master.lite.Util;
import com.fenlatec.rice.volume.master.lite.VolumeManager;

public class QuickReceiver extends BroadcastReceiver {

	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		//get extras for end Profile
		Bundle extras = intent.getExtras();
		// A broadcast without extras does nothing at all: the volume does not change and the alarm
		// is not cancelled.
		if(extras != null) {
			String endProfile = extras.getString("endProfile");
			
			// The PendingIntent built here is used only for the cancel. It matches the scheduled
			// alarm by target class and Util.QUICK_PENDING_CODE.
			Intent i = new Intent(context, QuickReceiver.class);
			PendingIntent pi = PendingIntent.getBroadcast(context, Util.QUICK_PENDING_CODE, i, PendingIntent.FLAG_CANCEL_CURRENT);

			AlarmManager al =  (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			al.cancel(pi);
			
			//set volume to end Profile
			VolumeManager volman = new VolumeManager(context);
			volman.loadProfile(endProfile, "QuickReceiver");
			
			//update the UI
			Intent intentBroadcast = new Intent();
		    intentBroadcast.setAction("com.fenlatec.rice.quick.UPDATE_VIEW");
		    context.sendBroadcast(intentBroadcast);
		    
		}
	    
	}

}
