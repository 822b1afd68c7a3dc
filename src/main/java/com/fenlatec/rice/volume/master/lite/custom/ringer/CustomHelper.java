/*
 * Switches the ring stream to a user-chosen custom ringer volume for a time, then puts back the
 * old volume and ringer mode. startCustom saves the current ringer mode and ring volume in the
 * "key" preferences and sets the static Util.CUSTOM_SERVICE_VOLUME_CHANGED flag. stopCustom
 * schedules a restore two seconds later that reads those saved values, but only if the feature is
 * enabled and the flag shows a change was made. startCustom must therefore run before stopCustom
 * for the restore to have real values; otherwise the saved keys read as 0.
 */
package com.fenlatec.rice.volume.master.lite.custom.ringer;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Handler;

import com.fenlatec.rice.volume.master.lite.Util;
import com.fenlatec.rice.volume.master.lite.VolumeManager;

public class CustomHelper {
    public static void stopCustom(Context context){
        //reset custom ringer volume back to original after a delay
        delayedReset(context);
	return;
    }
    
    private static void delayedReset(final Context context){
		Handler handler = new Handler();	 
		// The restore runs 2000 ms after stopCustom returns, through this Handler; exceptions
		// inside it are only logged.
		handler.postDelayed(new Runnable(){
            	@Override
		    	public void run(){
		    		try{
		    	        //- Check if set is needed for custom ringer
		    			//- Only change back if needed
		    	        boolean needCustom = LoadCustomCBPreferences(context);
		    	        
		    			//check if we have modified volume level
		    	        boolean flag = Util.CUSTOM_SERVICE_VOLUME_CHANGED;
		    	        if(needCustom && flag){
			    	        //if so, then reset
			            	AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			        	    int restoreVolume = LoadCurrentVolumePreferences(context);
			        	    // Volume is restored before the ringer mode, so the saved mode is the
			        	    // one left in force.
			        	    am.setStreamVolume(AudioManager.STREAM_RING, restoreVolume, 0); 
			    				
			        	    int restoreRingerMode = LoadCurrentRingerModePreferences(context);
			        	    am.setRingerMode(restoreRingerMode);
		    	        }
		        	}catch(Exception e){
		        		Util.log("CustomHelper handler error" + e);
		        	}
		    	}
           	}, 2000L);
    }
    
    public static void startCustom(Context context){
        SharedPreferences prefs = context.getSharedPreferences("key", Context.MODE_PRIVATE);
        boolean useKernelRinger = prefs.getBoolean("useCustomKernelRinger", false);
        
    	
        //customRinger exists check
        if(LoadCustomCBPreferences(context)){
        	Util.log( "adjusting custom ringer volume");

        	AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        	final int ringerMode = am.getRingerMode();
        	final int currentVolume = am.getStreamVolume(AudioManager.STREAM_RING);
        	final int customRingerVolume = VolumeManager.GetCustomRingerVolume(context);
        	// The change happens only when the volume actually differs, skipUse does not block it
        	// and the kernel-ringer preference is off. For example, ring volume 5 with a custom
        	// volume of 2 saves 5 and sets 2.
        	if(currentVolume != customRingerVolume && !skipUse(context, ringerMode) && !useKernelRinger){
	            	
	        		Util.log("using custom ringer");
	        		
	            	//store current ringer mode and volume
	            	Util.SavePreference(context,"customRingerModeKey", ringerMode);
	            	Util.SavePreference(context, "customRingerTempVolume", currentVolume);
	
	            	//set new ringer volume
	            	VolumeManager.SetAudioStream(am, AudioManager.STREAM_RING, customRingerVolume);
	
	            	Util.CUSTOM_SERVICE_VOLUME_CHANGED = true;
	            	
	            	// With a custom volume of 0, a non-normal mode is set again as saved. In
	            	// normal mode at SDK level Util.JB or above, the mode becomes vibrate or
	            	// silent depending on VolumeManager.IsVibrateAndRingON.
	            	if(customRingerVolume == 0){
	            		if(ringerMode != AudioManager.RINGER_MODE_NORMAL){
	            			am.setRingerMode(ringerMode);
	            		}else if(Util.getSDKVersion() >= Util.JB){
	            			boolean vibrateON = VolumeManager.IsVibrateAndRingON(context);
	            			if(vibrateON){
		            			am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);	
	            			}else{
		            			am.setRingerMode(AudioManager.RINGER_MODE_SILENT);	
	            			}
	            		}
	            	}
        	}else{
        		Util.log( "currentVolume == customRingerVolume");
        		// Any of the three blocking conditions clears the flag, so a following stopCustom
        		// leaves the volume alone.
        		Util.CUSTOM_SERVICE_VOLUME_CHANGED = false;
        	}
        }
    }
    
    /**
     * Both loaders return 0 when startCustom has never stored a value.
     */
    private static int LoadCurrentVolumePreferences(Context context){
        SharedPreferences prefs = context.getSharedPreferences("key", Context.MODE_PRIVATE);
        return prefs.getInt("customRingerTempVolume", 0);
    }
    
    private static int LoadCurrentRingerModePreferences(Context context){
        SharedPreferences prefs = context.getSharedPreferences("key", Context.MODE_PRIVATE);
        return prefs.getInt("customRingerModeKey", 0);
    }

    
    /**
     * Returns false below SDK level Util.ICS, whatever the "cbCustomRinger" preference holds.
     */
    public static boolean LoadCustomCBPreferences(Context context){
    	boolean mode = false;
    	
        SharedPreferences prefs = context.getSharedPreferences("key", Context.MODE_PRIVATE);
        //only available on ICS or later
        if(Util.getSDKVersion()>=Util.ICS)
        	mode = prefs.getBoolean("cbCustomRinger", false);
        return mode;
    }
    
    /**
     * True only when the "customRingerSkipVibSilent" preference is set and the ringer mode is
     * anything other than normal, such as vibrate or silent.
     */
    private static boolean skipUse(Context context, int ringerMode){
    	//skip when checkbox checked AND 
    	//ringer mode is not normal
    	SharedPreferences prefs = context.getSharedPreferences("key", Context.MODE_PRIVATE);
    	boolean isChecked = prefs.getBoolean("customRingerSkipVibSilent", false);
    	boolean ringerIsSilent = false;
    	if(isChecked){
    		if(ringerMode == AudioManager.RINGER_MODE_NORMAL)
    			ringerIsSilent = false;
    		else
    			ringerIsSilent = true;
    	}
    	return ringerIsSilent;
    }
}
