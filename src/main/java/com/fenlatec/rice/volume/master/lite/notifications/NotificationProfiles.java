/*
 * Builds or removes an ongoing notification with five buttons, each starting
 * NotificationProfilesService with its slot number as the "id" extra. The constructors do all the
 * work, and both do nothing below Jelly Bean. One takes the on/off choice directly, and the other
 * reads "notificationProfileOnOff" from the "notifications_key" preferences. Button icons come
 * from the profile names stored under "notification_profle_1" to "notification_profle_5".
 */
package com.fenlatec.rice.volume.master.lite.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import com.fenlatec.rice.volume.master.lite.R;
import com.fenlatec.rice.volume.master.lite.Util;
import com.fenlatec.rice.volume.master.lite.VolumeManager;

public class NotificationProfiles {
	
	/**
	 * Shared by show and hide, so cancel removes the same notification that notify posted.
	 */
	private static final int NOTIFICATION_ID = 4413;
	
	public NotificationProfiles(Context context, boolean onOff){
		if(Util.getSDKVersion() >= Util.JB){
			if(onOff)
				showNotification(context);
			else
				hideNotification(context);	
		}
	}
	
	public NotificationProfiles(Context context){
		if(Util.getSDKVersion() >= Util.JB){
			boolean onOff = context.getSharedPreferences("notifications_key", Context.MODE_PRIVATE).getBoolean(
					"notificationProfileOnOff", false);
			if(onOff)
				showNotification(context);
			else
				hideNotification(context);	
		}
	}
	
	private void hideNotification(Context context){
		Util.log("hideNotification shortcuts");
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(NOTIFICATION_ID);
	}
	
	private void showNotification(Context context) {
		Util.log("showNotification shortcuts");
		// clear notification
		NotificationManager mNotificationManager = (NotificationManager) 
				context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(NOTIFICATION_ID);
        
		// FLAG_UPDATE_CURRENT makes a repeat call refresh the extras of an existing matching
		// PendingIntent rather than keep the old ones.
		int flag = PendingIntent.FLAG_UPDATE_CURRENT;        
		Intent serviceIntent = new Intent(context, NotificationProfilesService.class);
		
		serviceIntent.putExtra("id", 1);
		// Each PendingIntent gets its own request code from 1 to 5 because extras are not part of
		// intent matching. With one code, all five buttons would share one PendingIntent carrying
		// the last "id", 5. The one Intent object is reused, with its extra overwritten before
		// each getService.
		PendingIntent P_1 = PendingIntent.getService(context, 1, serviceIntent, flag);
		
		serviceIntent.putExtra("id", 2);
		PendingIntent P_2 = PendingIntent.getService(context, 2, serviceIntent, flag);
		
		serviceIntent.putExtra("id", 3);
		PendingIntent P_3 = PendingIntent.getService(context, 3, serviceIntent, flag);
		
		serviceIntent.putExtra("id", 4);
		PendingIntent P_4 = PendingIntent.getService(context, 4, serviceIntent, flag);
		
		serviceIntent.putExtra("id", 5);
		PendingIntent P_5 = PendingIntent.getService(context, 5, serviceIntent, flag);
		
		// construct notification
		Notification notification = new Notification();
		notification.icon = R.drawable.notification_icon;
		
		// The ongoing and no-clear flags keep the notification from being removed by the user's
		// clear action.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_NO_CLEAR;
        
        RemoteViews remoteView = new RemoteViews(
				context.getPackageName(),
				R.layout.notification_profiles_layout);
        
        remoteView.setOnClickPendingIntent(R.id.ib_one, P_1);
        remoteView.setOnClickPendingIntent(R.id.ib_two, P_2);
        remoteView.setOnClickPendingIntent(R.id.ib_three, P_3);
        remoteView.setOnClickPendingIntent(R.id.ib_four, P_4);
        remoteView.setOnClickPendingIntent(R.id.ib_five, P_5);
		
        SharedPreferences sp = context.getSharedPreferences("notifications_key", Context.MODE_PRIVATE);
        
        String profile = sp.getString("notification_profle_1", "");
        setIcon(profile, remoteView, context, R.id.ib_one);
        
        profile = sp.getString("notification_profle_2", "");
        setIcon(profile, remoteView, context, R.id.ib_two);
        
        profile = sp.getString("notification_profle_3", "");
        setIcon(profile, remoteView, context, R.id.ib_three);
        
        profile = sp.getString("notification_profle_4", "");
        setIcon(profile, remoteView, context, R.id.ib_four);
        
        profile = sp.getString("notification_profle_5", "");
        setIcon(profile, remoteView, context, R.id.ib_five);
        
		notification.contentView = remoteView;
		notification.when = (Util.getSDKVersion() >= Util.GB ? Long.MAX_VALUE : -Long.MAX_VALUE);
		notification.priority = Notification.PRIORITY_MIN;
		// This later assignment replaces the icon set when the notification was constructed, so
		// progress_null is the icon posted.
		notification.icon = R.drawable.progress_null;
		
		// send notification
		NotificationManager notificationManager = (NotificationManager) 
				context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(NOTIFICATION_ID, notification);
	}
	
	private void setIcon(String profile, RemoteViews views, Context context, int id){
		// Empty slots are skipped, leaving that button with the layout's default image.
		if(Util.validString(profile)){
			int icon = VolumeManager.GetNotificationIcon(context, profile);
			views.setImageViewResource(id, icon);
		}
	}
}
