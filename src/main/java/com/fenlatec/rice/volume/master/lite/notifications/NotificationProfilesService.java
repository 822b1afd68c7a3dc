package com.fenlatec.rice.volume.master.lite.notifications;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;

import com.fenlatec.rice.volume.master.lite.CustomToast;
import com.fenlatec.rice.volume.master.lite.R;
import com.fenlatec.rice.volume.master.lite.Util;
import com.fenlatec.rice.volume.master.lite.VolumeManager;

/**
 * Started from a notification button that sends an int "id" extra. It loads the profile saved for
 * that id, or opens the setup screen when no profile is saved for it.
 */
public class NotificationProfilesService extends Service
{
	@Override
	public IBinder onBind(Intent intent) { return null; }
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// get id sent from button
		int id = 0;
		Bundle b = intent.getExtras(); 
		// With no extras, id stays 0. Everything below is then skipped and the service only stops
		// itself.
		if (b != null) 
			id = b.getInt("id");
		
		// check to make sure id was valid, should be numeric above zero
		if(id > 0)
		{
			// load saved profiles
			SharedPreferences sp = getSharedPreferences("notifications_key",Context.MODE_PRIVATE);
			
			// get profile mapped to id
			String profileName = sp.getString("notification_profle_"+id, "");
			
			// valid profile
			if(Util.validString(profileName))
			{
				// load profile
				new VolumeManager(getApplicationContext()).loadProfile(profileName, "NotificationProfileService");
			
				// feedback
				LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final String message = profileName + " " + getApplicationContext().getString(R.string.common_load_successful);
				new CustomToast(message, getApplicationContext(), inflater, Color.GRAY, false);
			}
			
			// no profile mapped, open setup
			else
			{
				// start notification profiles
				Intent i = new Intent(getApplicationContext(),NotificationProfileSetup.class);
				
				// started from a service, so the activity needs a new task
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				// start activity
				startActivity(i);
			}
			
			// close notification bar
			Util.CloseNotificationBar(getApplicationContext());
		}
		
		// close service
		stopSelf();
		
		// return from service
		return START_NOT_STICKY;
	}
}
