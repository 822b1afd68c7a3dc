/*
 * Util.PHONE_RECEIVER_ACTIVE gates the pair. RINGING acts only while the flag is false and sets
 * it, and IDLE acts only while it is true and clears it, so one ring leads to one PhoneService
 * start and one restore. The restore carries PhoneService._oldRingtone, the default ringtone that
 * PhoneService saved before applying an exception's ringtone.
 */
package com.fenlatec.rice.volume.master.lite.exceptions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.fenlatec.rice.volume.master.lite.Util;
import com.fenlatec.rice.volume.master.lite.custom.ringer.CustomHelper;

/**
 * Each broadcast registers a new call-state listener in place of the one before. RINGING starts
 * PhoneService, and IDLE starts the restore and stops the custom ringer.
 */
public class PhoneReceiver extends BroadcastReceiver {
	/**
	 * Static so the listener outlives the receiver instance of each broadcast and can be
	 * unregistered by the next one.
	 */
	static PhoneStateListener listener;
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		TelephonyManager telephone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		PhoneStateListener psl = new PhoneStateListener()
		   {
		    @Override
		    public void onCallStateChanged(int state, String incomingNumber)
		    {
		      switch (state)
		      {
		        case TelephonyManager.CALL_STATE_IDLE:
		          if (Util.PHONE_RECEIVER_ACTIVE){
		        	  //reset phone receiver active
		        	  Util.log("IDLE");
		        	  Util.PHONE_RECEIVER_ACTIVE = false;
		        	  //start restore service
		        	  startRestoreServiceService(context);
		        	  CustomHelper.stopCustom(context);
		          }
		          break;
		        case TelephonyManager.CALL_STATE_OFFHOOK:
		        	Util.log("OFHOOK");
		          break;
		        // Further RINGING callbacks are ignored while the flag is already set.
		        case TelephonyManager.CALL_STATE_RINGING:
		        	if (!Util.PHONE_RECEIVER_ACTIVE){
		        		Util.log("RINGING");
		        		startNewPhoneService(incomingNumber, context);
		        	}
		          break;
		        default:
		          break;
		      }
		    }
		  };
		  // Unregistering the previous listener first keeps two listeners from both reacting to
		  // one state change.
		  if (listener != null)
			  telephone.listen(listener, PhoneStateListener.LISTEN_NONE);
		  listener = psl;
		  telephone.listen(psl, PhoneStateListener.LISTEN_CALL_STATE);
	}
	
	
	//start service that applies exceptions for the incoming call
	private void startNewPhoneService(String phone, Context context){
		Util.PHONE_RECEIVER_ACTIVE = true;
		Intent i = new Intent(context, PhoneService.class);
		i.putExtra("phoneNumber", phone);
		context.startService(i);
	}
	
	//start restore service
	private void startRestoreServiceService(Context context){
		Bundle extras = new Bundle();
		extras.putString("caller", "PHONE");
		// Read when IDLE arrives, so it holds the last ringtone PhoneService saved, or "" if it
		// never replaced one.
		extras.putString("oldRingtone", PhoneService._oldRingtone);
		Intent intent = new Intent(context, RestoreService.class);
		intent.putExtras(extras);
		context.startService(intent);
	}

}
