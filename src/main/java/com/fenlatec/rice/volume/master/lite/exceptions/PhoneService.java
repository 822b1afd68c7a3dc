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
import com.fenlatec.rice.volume.master.lite.custom.ringer.CustomHelper;

import java.util.ArrayList;

/**
 * Applies the first matching phone exception for an incoming call. Starts the custom ringer unless
 * a profile was applied.
 */
public class PhoneService extends Service{
	ExceptionsHelper sHelper;
	ArrayList<ExceptionsObject> screener;
	/**
	 * Static so PhoneReceiver can pass it to RestoreService.
	 */
	static String _oldRingtone = ""; //saved incase we need to update it
	boolean BLOCK_CUSTOM_RINGER = false;
	
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Util.log("NewPhoneService onStartCommand");
		runPhoneService(intent, getApplicationContext());
		// The work was only posted, so it runs after this stop request.
		stopSelf();
		return START_NOT_STICKY;
	}
	
	//actual background running service
	private void runPhoneService(final Intent intent, final Context context) {
		Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
            	// Reset for every call so the restore reflects only this call's changes.
            	Util.EXCEPTIONS_PHONE_VOLUMES_CHANGED = false;
            	Util.EXCEPTIONS_PHONE_RINGER_RINGTONE_CHANGED = false;
            	BLOCK_CUSTOM_RINGER = false;
            	if (intent != null){
	            	sHelper = new ExceptionsHelper(getApplicationContext());
	            	String phoneNumber = "";
	        		//set the phone number
	        		try {
	        			Bundle extras = intent.getExtras();
		        		if (extras != null) {
		        			phoneNumber = extras.getString("phoneNumber"); 
		        		}
		        		phoneNumber = Util.replaceNonNums(phoneNumber);
		        		Util.log("phone is: " + phoneNumber);
	        		} catch (Exception e){
	        			Util.log("error getting phone number: " + e);
	        		}
	        		if(Util.validString(phoneNumber)){
	        			Util.log("1");
		            	//load exceptions from the database
		        		ExceptionsObject data = new ExceptionsObject(); //blank object needed to retrieve data
		        		screener = data.fillExceptionsList(context);
		            	// Phone exceptions are skipped while an SMS exception is active, but the
		            	// custom ringer still starts.
		            	if (!Util.EXCEPTIONS_SMS_ACTIVE){
		            		Util.log("2");
		            		for (ExceptionsObject sc : screener) {
		            			Util.log("3..");
		            			//is the phone switch on AND the exception on
		            			if (sc._phoneOnOff && sc._onoff){
		            				Util.log("4");
		            				//is the day ok?
	    							if (sHelper.checkDaysOkay(sc)){
	    								//is time ok?
	    								if (sHelper.checkTimeOkay(sc)){
		    								//check if phone number contains saved or the other way to be safe
		    								String contactPhone = Util.replaceNonNums(sc._phoneNumber);
		    								if (Util.validString(contactPhone) || Util.validString(sc._groupID)){
		    									Util.log("is contact phone valid = true");
		    									// Matches in either direction, or by group
		    									// membership.
		    									if (Util.validString(contactPhone) && (contactPhone.contains(phoneNumber) || phoneNumber.contains(contactPhone))
		    											|| sHelper.isPhoneInGroup(sc, phoneNumber)){
		    										Util.log("calling updateVolume()");
		    										updateVolume(sc, context);
		    										break; //only stop on found here
		    									}
		    								}	    									
	    								}
	    							}
		            			}
		            		}
		            	}
	        		}
            	}
            	// Runs even when the intent is null. When a profile was applied, updateVolume
            	// already started the custom ringer after loading it.
            	if (!BLOCK_CUSTOM_RINGER){
            		CustomHelper.startCustom(getApplicationContext());
            	}
            }
        });
	}
	
	//apply ringtone and volumes for a matching exception
	private void updateVolume(ExceptionsObject sc, Context context){
		applyRingtone(sc, context);
		if (Util.validString(sc._profile)){
			Util.log("applying a profile from exceptions");
			Util.EXCEPTIONS_PHONE_VOLUMES_CHANGED = true;
			BLOCK_CUSTOM_RINGER = true;
			//apply profile
			VolumeManager vm = new VolumeManager(getApplicationContext());
			vm.SaveShortTermVolumes("except_"); //need to save it to have it restored (for state record)
			vm.loadProfile(sc._profile, "NewPhoneService");
			// Started after the profile loads, so it runs with the profile's volumes.
			CustomHelper.startCustom(context);
		}
	}
	
	//if ringtone has been selected then apply it
	private void applyRingtone(ExceptionsObject sc, Context context){
		//has user selected a ringtone?
		if (Util.validString(sc._ringtoneRinger)){
			try{
				// Saved before being replaced so the restore can put it back. If no default
				// ringtone is set, toString throws before the flag is set and nothing is changed.
				_oldRingtone = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE).toString();
				Util.EXCEPTIONS_PHONE_RINGER_RINGTONE_CHANGED = true;
				Uri uri = Uri.parse(sc._ringtoneRinger);
				RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
			} catch (Exception e){
				Util.log("PhoneService applyRingtone " + e);
			}
		}
	}

}
