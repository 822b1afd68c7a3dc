/*
 * Runs the total-silence steps on the IntentService worker thread, with no screen and no
 * vibration. It silences all volumes, turns off active schedules and exceptions, clears the
 * current profile preference, cancels the quick alarm, calls SetVibratAndRing on Jelly Bean and
 * later, and broadcasts the total-silence action. The steps mirror the silencing branch of
 * TotalSilence, so keep the two in step when changing either.
 */
package com.fenlatec.rice.volume.master.lite.shortcuts;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;

import com.fenlatec.rice.volume.master.lite.DBAdapter;
import com.fenlatec.rice.volume.master.lite.Util;
import com.fenlatec.rice.volume.master.lite.VolumeManager;
import com.fenlatec.rice.volume.master.lite.quick.QuickReceiver;

public class TotalSilenceIntentService extends IntentService {

	public TotalSilenceIntentService() {
		super("");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Util.log("TotalSilenceIntentService");
		
		//silence all volumes and turn off all active scheds/exceptions
		VolumeManager vm = new VolumeManager(this);
		vm.SetAllVolumesSilent();

        DBAdapter db = new DBAdapter(this);
		// If any call here throws, the catch makes sure the exceptions table exists and repeats
		// only the exceptions reset; schedules are not retried.
		try {
	        	db.open();
		  		db.setAllActiveSchedulesOff();
		  		db.setAllActiveNewExceptionsOff();
		  		db.close();
		}
		catch(Exception e) {
				//exceptions table may not exist yet, create it
				db.createNewExceptionsTableIfNotExists();
				db.setAllActiveNewExceptionsOff();
		  		db.close();
		}
	  		
		//clear the current profile name
	  	Util.SavePreference(this, Util.VIBRATE_CURRENT_PROFILE, "");
	  		
	  	//stop any active quicks
		Intent i = new Intent( this, QuickReceiver.class);
	   	// The request code and an equal QuickReceiver intent must match the ones used when quick
	   	// alarms are set, or cancel finds nothing.
	   	PendingIntent pi = PendingIntent.getBroadcast(this, Util.QUICK_PENDING_CODE, i, PendingIntent.FLAG_CANCEL_CURRENT);
	   		
	   	AlarmManager al = (AlarmManager) this.getSystemService(ALARM_SERVICE);
	   	al.cancel(pi);
	   		
		if (Util.getSDKVersion() >= Util.JB) {
			VolumeManager.SetVibratAndRing(getApplicationContext(), false);
		}
	   		
		Intent silenceIntent = new Intent();
	   	silenceIntent.setAction("com.example.dev.audio.control.TOTAL_SILENCE");
	   	sendBroadcast(silenceIntent);
	}

}
