/*
 * Captures the device's audio state in a Bundle and later writes it back. BundleVolumes reads into
 * a Bundle the system, ring, notification, media, alarm and in-call stream volumes, the custom
 * speakerphone and ringer values, the vibrate settings below Util.ICS, and the ringer mode. The
 * service is started with that Bundle as intent extras. It writes each value back, refreshes the
 * widgets and stops itself. Both methods must use the same key names.
 */
package com.fenlatec.rice.volume.master.lite.exceptions;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;

import com.fenlatec.rice.volume.master.lite.Util;
import com.fenlatec.rice.volume.master.lite.VolumeManager;
import com.fenlatec.rice.volume.master.lite.widget.UpdateWidgets;

public class ExceptionRestoreService extends Service{

	/**
	 * Passed with every restored stream volume so that volume-change sounds and vibrations that
	 * are queued or playing are removed.
	 */
	public static final int flag = AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		Util.log( "ExceptionsRestoreService onStartCommand");

		//get bundle
		Bundle extras = intent.getExtras();
	    if(extras != null)
	    {
	    	// The speakerphone and custom ringer values go to preferences rather than to streams.
	    	// An exception partway stops the restore at that point; values already applied stay,
	    	// and the error is dropped.
	    	try{
		    	//change volumes as per bundle
	            AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
	            //System
	            am.setStreamVolume(AudioManager.STREAM_SYSTEM, extras.getInt("system"), flag);
	            //Ring
	            am.setStreamVolume(AudioManager.STREAM_RING, extras.getInt("ringer"), flag);
	            //Notification
	            am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, extras.getInt("notification"), flag);
	            //Media
	            am.setStreamVolume(AudioManager.STREAM_MUSIC, extras.getInt("media"), flag);
	            //Alarm
	            am.setStreamVolume(AudioManager.STREAM_ALARM, extras.getInt("alarm"), flag);
	            //In-call
	            am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, extras.getInt("incall"), flag);
	            //Speakerphone
	            Util.SavePreference(getApplicationContext(), "speakerphoneVolume", extras.getInt("speakerphone"));
	            //Custom Ringer
	         	Util.SavePreference(getApplicationContext(), "customRingerKey", extras.getInt("custom_ringer"));
	         	
	            //////////////////////////VIBRATE ON CALL////////////////////////////////////
              	//Vibrate on Notification and Call (pre-ICS only)
                if(Util.getSDKVersion()<Util.ICS){
                    // Vibrate settings are written only below SDK level Util.ICS, the same
                    // condition under which BundleVolumes stores them. A missing key reads as 0.
                    am.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, extras.getInt("vib_notification"));
                    
		            am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, extras.getInt("vib_ringer"));
                }
                
	            //Ringer Mode
	            am.setRingerMode(extras.getInt("ringer_mode"));
	    	}catch(Exception e){
	    		//errors while restoring are ignored
	    	}
	    	
	        
	    }
	    //apply changes to widget
		UpdateWidgets.getInstance(getApplicationContext()).forceUpdate();
	    
		//end service
	    stopSelf();
	    
	    return(START_STICKY);
	}
	/**
	 * Returns null instead of a partial Bundle if any read throws, so callers must allow for a
	 * null result.
	 */
	public static Bundle BundleVolumes(Context c){
		Util.log( "ExceptionsRestoreService BundleVolumes");
		
		AudioManager am = (AudioManager)c.getSystemService(Context.AUDIO_SERVICE);
		
		Bundle extras = new Bundle();
		try{
			extras.putInt("system", am.getStreamVolume(AudioManager.STREAM_SYSTEM));
			extras.putInt("ringer", am.getStreamVolume(AudioManager.STREAM_RING));
			extras.putInt("notification", am.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
			extras.putInt("media", am.getStreamVolume(AudioManager.STREAM_MUSIC));
			extras.putInt("alarm", am.getStreamVolume(AudioManager.STREAM_ALARM));
			extras.putInt("incall", am.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
			extras.putInt("speakerphone", VolumeManager.GetCustomSpeakerphoneVolume(c));
			extras.putInt("custom_ringer", VolumeManager.GetCustomRingerVolume(c));
			//Vibrate on Notification and Call (pre-ICS only)
	    	if(Util.getSDKVersion()<Util.ICS){
	    		extras.putInt("vib_notification", am.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION));
		    	extras.putInt("vib_ringer", am.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER));	
	    	}
	    	// Ringer mode is read last here, and onStartCommand also applies it last, after all
	    	// stream volumes.
	    	extras.putInt("ringer_mode", am.getRingerMode());
		}catch(Exception e){
			extras = null;
		}
		return extras;
	}

}
