/*
 * Acts both as a launcher's create-shortcut target and as the total-silence action that the
 * resulting shortcut fires. Given ACTION_CREATE_SHORTCUT, it returns a shortcut that points back
 * at this class. Any other launch vibrates once, silences all volumes, switches off active
 * schedules and exceptions, clears the current profile preference and cancels the pending quick
 * alarm. It then calls SetVibratAndRing with false on Jelly Bean and later, broadcasts a
 * total-silence action and finishes. TotalSilenceIntentService repeats the same steps without the
 * vibration or a screen.
 */
package com.fenlatec.rice.volume.master.lite.shortcuts;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;

import com.fenlatec.rice.volume.master.lite.DBAdapter;
import com.fenlatec.rice.volume.master.lite.R;
import com.fenlatec.rice.volume.master.lite.Util;
import com.fenlatec.rice.volume.master.lite.VolumeManager;
import com.fenlatec.rice.volume.master.lite.quick.QuickReceiver;

public class TotalSilence extends Activity  {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		String action = intent.getAction();
		
		if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
			setupShortcut();
		}
		else {
			
			Vibrator vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
			// A short buzz as feedback, lasting the number of milliseconds held in an integer
			// resource.
			vib.vibrate(getResources().getInteger(R.integer.vibrate_shortcut));
			
			//silence all volumes and turn off all active scheds/exceptions
			VolumeManager vm = new VolumeManager(this);
			vm.SetAllVolumesSilent();

	        DBAdapter db = new DBAdapter(this);
			// If any call here throws, the catch makes sure the exceptions table exists and
			// repeats only the exceptions reset; the schedules reset is not retried.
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
	   		// AlarmManager.cancel matches on an equal QuickReceiver intent plus this request code,
	   		// so the request code has to match the one used wherever quick alarms are set.
	   		PendingIntent pi = PendingIntent.getBroadcast(this, Util.QUICK_PENDING_CODE, i, PendingIntent.FLAG_CANCEL_CURRENT);
	   		
	   		AlarmManager al = (AlarmManager) this.getSystemService(ALARM_SERVICE);
	   		al.cancel(pi);
	   		
			if (Util.getSDKVersion() >= Util.JB) {
				VolumeManager.SetVibratAndRing(getApplicationContext(), false);
			}
	   		
			// Announces total silence, with no extras, to any receiver registered for this action.
			Intent silenceIntent = new Intent();
	   		silenceIntent.setAction("com.example.dev.audio.control.TOTAL_SILENCE");
	   		sendBroadcast(silenceIntent);
	   		
			finish();
		}
	}
	
	private void setupShortcut() {
		Intent.ShortcutIconResource icon = 
				Intent.ShortcutIconResource.fromContext(
						this, R.drawable.audio_shortcut);

		Intent launchIntent = new Intent();
	    // The launch intent names this class with no action, so a tap on the shortcut takes the
	    // silencing branch of onCreate, and it opens without a transition animation.
	    launchIntent.setClassName(this, getClass().getName());
	    
	    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

		Intent shortcutIntent = new Intent();
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.common_total_silence));
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		setResult(RESULT_OK, shortcutIntent);
		finish();

	}

}
