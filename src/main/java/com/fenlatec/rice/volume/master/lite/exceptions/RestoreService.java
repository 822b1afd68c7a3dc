/*
 * Undoes a temporary per-contact change after a delay. It is started with a "caller" tag and the
 * previous ringtone URI, and posts a timed runnable that puts back the notification or ringer
 * ringtone and reloads the volumes saved under the "except_" prefix. The shared Util flags set
 * when the change was applied decide which pieces are restored. The SMS and MMS paths clear
 * EXCEPTIONS_SMS_ACTIVE when done, so a new exception can be applied.
 */
package com.fenlatec.rice.volume.master.lite.exceptions;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.fenlatec.rice.volume.master.lite.Util;
import com.fenlatec.rice.volume.master.lite.VolumeManager;

public class RestoreService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Util.log("onStartCommand RestoreService");
		
		Bundle bundle = intent.getExtras();
		if(bundle != null){
			String caller = bundle.getString("caller");
			String oldRingtone = bundle.getString("oldRingtone");
			// SMS and MMS resets are only scheduled while an exception is marked active. When the
			// sender applied nothing, the flag is still false and no runnable is posted. PHONE has
			// no such check.
			if(caller.equals("SMS")){
				if(Util.EXCEPTIONS_SMS_ACTIVE)
					delayedReset(caller, oldRingtone, 5);
			} else if(caller.equals("PHONE")){
				delayedReset(caller, oldRingtone, 5);
			} else if(caller.equals("MMS")){
				if(Util.EXCEPTIONS_SMS_ACTIVE)
					delayedReset(caller, oldRingtone, 30);
			}
		}
		
		// The service stops at once, but the runnable posted to the Handler stays queued on its
		// looper and still runs after its delay.
		stopSelf();
		return START_NOT_STICKY;
	}
	
	private void delayedReset(final String caller, final String oldRingtone, int sec){
		Util.log("Restoring stuff");
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
		    @Override
		    public void run() {
		    	try {
			    	if(caller.equals("SMS")){
			    		if(Util.EXCEPTIONS_SMS_NOTIFICATION_RINGTONE_CHANGED)
			    			applyNotificationRingtone(oldRingtone, getApplicationContext());
			    		if(Util.EXCEPTIONS_SMS_VOLUMES_CHANGED)
			    			updateVolume(getApplicationContext());
			    		Util.EXCEPTIONS_SMS_ACTIVE = false;
			    	} else if(caller.equals("PHONE")){
			    		if(Util.EXCEPTIONS_PHONE_RINGER_RINGTONE_CHANGED)
			    			applyRingerRingtone(oldRingtone, getApplicationContext());
			    		if(Util.EXCEPTIONS_PHONE_VOLUMES_CHANGED)
			    			updateVolume(getApplicationContext());
			    	} else if(caller.equals("MMS")){
			    		if(Util.EXCEPTIONS_SMS_NOTIFICATION_RINGTONE_CHANGED)
			    			applyNotificationRingtone(oldRingtone, getApplicationContext());
			    		if(Util.EXCEPTIONS_SMS_VOLUMES_CHANGED)
			    			updateVolume(getApplicationContext());
			    		Util.EXCEPTIONS_SMS_ACTIVE = false;
			    	}
		    	} catch(Exception e) {
		    		Util.log("RestoreService handler error" + e);
		    		// Any failure clears the SMS flag whatever the caller was, so a failed restore
		    		// does not block later SMS exceptions.
		    		Util.EXCEPTIONS_SMS_ACTIVE = false;
		    	}
		    }
		}, sec * 1000);
	}
	
	private void updateVolume(Context context){
		VolumeManager vm = new VolumeManager(context);
		// Reloads the levels that SMSReceiver saved under the same "except_" prefix before it
		// applied the profile.
		vm.LoadShortTermVolumes("except_");
	}
	
	private void applyNotificationRingtone(String oldRingtone, Context context){
		// When Util.validString rejects the stored URI, nothing is restored. Parse or set failures
		// are logged, not thrown.
		if(Util.validString(oldRingtone)){
			try {
				Uri notification = Uri.parse(oldRingtone);
				RingtoneManager.setActualDefaultRingtoneUri(context,
						RingtoneManager.TYPE_NOTIFICATION, notification);
			} catch (Exception e) {
				Util.log("RestoreService applyNotificationRingtone " + e);
			}
		}
	}
	
	private void applyRingerRingtone(String oldRingtone, Context context){
		if(Util.validString(oldRingtone)){
			try {
				Uri notification = Uri.parse(oldRingtone);
				RingtoneManager.setActualDefaultRingtoneUri(context, 
						RingtoneManager.TYPE_RINGTONE, notification);
			} catch (Exception e) {
				Util.log("RestoreService applyRingerRingtone " + e);
			}
		}
	}
}
