/*
 * Applies a stored volume profile when another app sends the apply-profile broadcast with a string
 * extra "id", handing that id to a new VolumeManager. An intent with no extras, or with another
 * action, does nothing.
 */
package com.fenlatec.rice.volume.master.lite.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenlatec.rice.volume.master.lite.Util;
import com.fenlatec.rice.volume.master.lite.VolumeManager;

public class ReceiverApplyProfile extends BroadcastReceiver{
	String action = "com.example.dev.volume.master.APPLY_AUDIO_PROFILE";
	
	@Override
	public void onReceive(Context context, Intent intent) {
	    Bundle extras = intent.getExtras();
	    if(extras != null)
	    {
	    	//Get Intent Action
	    	final String receivedAction = intent.getAction();
	    	if(receivedAction.equals(action)){
	    		//Find which profile was passed
		    	try{
		    		// A missing "id" is passed on as null. Any exception while loading is only
		    		// logged, so the sender gets no reply either way.
		    		String id = extras.getString("id");
		    		//Load profile from ID
		    		VolumeManager vm = new VolumeManager(context);
		    		vm.LoadProfileByID(context, id, "ReceiverApplyProfile");
		    	}catch(Exception e){
		    		Util.log("failed attempt to apply profile from external source");
		    	}
	    	}
	    }
	}
}
