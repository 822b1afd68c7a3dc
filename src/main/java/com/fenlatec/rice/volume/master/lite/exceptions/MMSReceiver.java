package com.fenlatec.rice.volume.master.lite.exceptions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.fenlatec.rice.volume.master.lite.Util;
import com.fenlatec.rice.volume.master.lite.VolumeManager;

import java.util.ArrayList;

/**
 * On an MMS push, applies the first enabled SMS exception that matches the sender, then starts
 * RestoreService.
 */
public class MMSReceiver extends BroadcastReceiver {
	static String MMS_RECEIVED_ACTION = "android.provider.Telephony.WAP_PUSH_RECEIVED";
	ExceptionsHelper sHelper;
	ArrayList<ExceptionsObject> except;
	/**
	 * Static so the value outlives this receiver instance; restore() hands it to RestoreService.
	 */
	static String _oldRingtone = ""; //saved incase we need to update it

	public void onReceive(Context context, Intent intent) {
		Util.log("MMSReceiver onReceive");
		runMMSService(intent, context);
	}
	
	//actual background running service
	private void runMMSService(final Intent intent, final Context context) {
		// The work is posted to the current thread's looper, so it runs after onReceive returns.
		Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
            	String action = intent.getAction();
            	sHelper = new ExceptionsHelper(context);
        		ExceptionsObject data = new ExceptionsObject(); //blank object needed to retrieve data
        		except = data.fillExceptionsList(context);
		    	if (action.equals(MMS_RECEIVED_ACTION)){
		    		// Skipped while an SMS exception is already active; the change flags are reset
		    		// only when it is not.
		    		if (!Util.EXCEPTIONS_SMS_ACTIVE){
		    			Util.EXCEPTIONS_SMS_VOLUMES_CHANGED = false;
		    			Util.EXCEPTIONS_SMS_NOTIFICATION_RINGTONE_CHANGED = false;
			    		//need to know if anything is going to be applied before restoring the volumes
			    		String phoneNumber = getMMSPhoneNumber(context, intent);
			    		// An empty number means the sender could not be parsed, so nothing is
			    		// matched.
			    		if (Util.validString(phoneNumber)){
			    			for (ExceptionsObject sc : except) {
	    						//is the sms switch on AND the exception on
	    						if (sc._smsOnOff && sc._onoff){
	    							//is the day ok?
	    							if (sHelper.checkDaysOkay(sc)){
	    								//is time ok?
	    								if (sHelper.checkTimeOkay(sc)){
	    									//is the phone number valid?
		    								String contactPhone = Util.replaceNonNums(sc._phoneNumber);
		    								if (Util.validString(contactPhone) || Util.validString(sc._groupID)){
				    			    			//check if phone number contains or is contained by saved
		    									//check if number is in groups too
				    			    			if (Util.validString(contactPhone) && (contactPhone.contains(phoneNumber) || phoneNumber.contains(contactPhone))
				    			    					|| sHelper.isPhoneInGroup(sc, phoneNumber)){
				    			    				//apply profile
				    			    				updateVolume(sc, context);
				    			    				// List order decides: the first matching exception
				    			    				// wins.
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
            }
        });
	}
	
	/**
	 * Extracts the sender from the raw push bytes. Takes the 15 characters before "/TYPE", keeps
	 * the part from "+" onward and strips non-digits. Returns "" when there is no match or on any
	 * exception.
	 */
	private String getMMSPhoneNumber(Context context, Intent intent){
		String incomingNumber = "";
		try{
			Bundle extras = intent.getExtras();
		    if (extras != null)
		    {
		        String type = intent.getType();
		        if (type.trim().equalsIgnoreCase("application/vnd.wap.mms-message"))
		        {
		            byte[] buffer = extras.getByteArray("data");
		            incomingNumber = new String(buffer);
		            int indx = incomingNumber.indexOf("/TYPE");
		            // "/TYPE" must be past index 15. For example, at index 40 the window is
		            // characters 25 to 39.
		            if(indx > 0 && (indx - 15) > 0)
		            {
		                int newIndx = indx - 15;
		                incomingNumber = incomingNumber.substring(newIndx, indx);
		                indx = incomingNumber.indexOf("+");
		                // A "+" at the very start of the window (index 0) is not accepted.
		                if(indx > 0)
		                {
		                	incomingNumber = incomingNumber.substring(indx);
		                	incomingNumber = Util.replaceNonNums(incomingNumber);
		        			Util.log("resulting phone: " + incomingNumber);
		                } else {
		                	incomingNumber = "";
		                }
		            } else {
		            	incomingNumber = "";
		            }
		        }
		    }
		} catch (Exception e){
			Util.log("MMS received phone number exception: " + e);
			incomingNumber = "";
		}
		return incomingNumber;
	}

	//apply volumes and trigger a restore if volumes were applied
	private void updateVolume(ExceptionsObject sc, Context context){
		if (!Util.EXCEPTIONS_SMS_ACTIVE){
			// The ringtone is applied even without a profile, and restore is started either way.
			applyRingtone(sc, context);
			if (Util.validString(sc._profile)){
				//mark the SMS exception as active
				Util.EXCEPTIONS_SMS_ACTIVE = true;
				Util.EXCEPTIONS_SMS_VOLUMES_CHANGED = true;
				//apply profile
				VolumeManager vm = new VolumeManager(context);
				// Saves the current volumes under "except_" before loading the profile, so the
				// restore can bring them back.
				vm.SaveShortTermVolumes("except_");
				vm.loadProfile(sc._profile, "NewMMSReceiver");
			}
	    	//end of MMS receiver we must restore
			restore(context);
		} 
	}
	
	private void restore(Context context){
		Bundle extras = new Bundle();
		extras.putString("caller", "MMS");
		extras.putString("oldRingtone", _oldRingtone);
		Intent intent = new Intent(context, RestoreService.class);
		intent.putExtras(extras);
		context.startService(intent);
	}
	
	//if ringtone has been selected then apply it
	private void applyRingtone(ExceptionsObject sc, Context context){
		//has user selected a ringtone?
		if (Util.validString(sc._ringtoneNotification)){
			try{
				// If no default notification URI is set, toString throws before the flags are
				// set, so the ringtone is left unchanged and nothing is restored.
				_oldRingtone = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION).toString();
				Util.EXCEPTIONS_SMS_ACTIVE = true;
				Util.EXCEPTIONS_SMS_NOTIFICATION_RINGTONE_CHANGED = true;
				Uri uri = Uri.parse(sc._ringtoneNotification);
				RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, uri);
			} catch (Exception e){
				Util.log("SMSReceiver applyRingtone " + e);
			}
		}
	}

}
