/*
 * Posts or removes an ongoing, non-clearable notification whose custom layout holds five buttons,
 * each opening a different activity: the main screen, the profile loader, schedules, quick
 * schedules and ringer mode. A constructor chooses between show and hide, either from the flag
 * passed in or from the saved "notificationShortcutOnOff" preference. Below the Util.JB SDK level
 * it does nothing at all. Showing and hiding use one fixed notification id, so a later call
 * replaces or cancels the earlier notification.
 */
package com.fenlatec.rice.volume.master.lite.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import com.fenlatec.rice.volume.master.lite.LoadProfileFromOther;
import com.fenlatec.rice.volume.master.lite.R;
import com.fenlatec.rice.volume.master.lite.RingerMode;
import com.fenlatec.rice.volume.master.lite.Util;
import com.fenlatec.rice.volume.master.lite.VolumeMasterActivity;
import com.fenlatec.rice.volume.master.lite.quick.QuickSchedule;
import com.fenlatec.rice.volume.master.lite.schedules.Schedules;

public class NotificationShortcuts
{
	/**
	 * Shared by showNotification and hideNotification so that cancel targets the notification
	 * notify posted; it differs from NotificationWidget's id, so both notifications can be shown
	 * at the same time.
	 */
	private static final int NOTIFICATION_ID = 5513;
	
	// pass the intended state
	public NotificationShortcuts(Context c, boolean selected)
	{
		if(Util.getSDKVersion() >= Util.JB)
		{
			if(selected)
				showNotification(c);
			else
				hideNotification(c);
		}
	}
	
	public NotificationShortcuts(Context c)
	{
		if(Util.getSDKVersion() >= Util.JB)
		{
			// load saved preferences
			SharedPreferences sp = c.getSharedPreferences("notifications_key",Context.MODE_PRIVATE);
			// Defaults to false, so with nothing saved the notification is hidden.
			boolean isOn = sp.getBoolean("notificationShortcutOnOff", false);
			
			if(isOn)
				showNotification(c);
			else
				hideNotification(c);
		}
	}
	
	private void hideNotification(Context c)
	{
		Util.log("hideNotification shortcuts");
		
		NotificationManager manager = (NotificationManager)c.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancelling an id with nothing showing has no effect, so hide can run whatever the
		// current state is.
		manager.cancel(NOTIFICATION_ID);
	}
	
	@SuppressWarnings("deprecation")
	private void showNotification(Context c)
	{
		Util.log("showNotification shortcuts");
		
		// variables
		Intent mainIntent, profilesIntent, schedulesIntent, quickIntent, ringerIntent;
		PendingIntent P_mainIntent, P_profilesIntent, P_schedulesIntent, P_quickIntent, P_ringerIntent;
		Notification n;
		RemoteViews remoteView;
		
		// flag
		final int flag = PendingIntent.FLAG_UPDATE_CURRENT;
		
		// intent to launch our application
		mainIntent = new Intent(c, VolumeMasterActivity.class);
		profilesIntent = new Intent(c, LoadProfileFromOther.class);
		// The same "callingFromWidget" extra that NotificationWidget attaches to its profile
		// button.
		profilesIntent.putExtra("callingFromWidget", "widget");
		schedulesIntent = new Intent(c, Schedules.class);
		quickIntent = new Intent(c, QuickSchedule.class);
		ringerIntent = new Intent(c, RingerMode.class);
		
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		profilesIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		schedulesIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		quickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ringerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// Each button gets its own request code, 10 to 50, which keeps the five PendingIntents
		// apart; FLAG_UPDATE_CURRENT lets a later call refresh an existing PendingIntent's extras
		// instead of making a new one.
		P_mainIntent = PendingIntent.getActivity(c, 10, mainIntent, flag);
		P_profilesIntent = PendingIntent.getActivity(c, 20, profilesIntent, flag);
		P_schedulesIntent = PendingIntent.getActivity(c, 30, schedulesIntent, flag);
		P_quickIntent = PendingIntent.getActivity(c, 40, quickIntent, flag);
		P_ringerIntent = PendingIntent.getActivity(c, 50, ringerIntent, flag);
		
		// create notification
		n = new Notification();
		
		// set the icon for collapsed
		n.icon = R.drawable.notification_icon;
		
		// ongoing notification, can't be dismissed
		n.flags |= Notification.FLAG_ONGOING_EVENT;
		
		// not removed by clear all
		n.flags |= Notification.FLAG_NO_CLEAR;
		
		// load remoteview
		remoteView = new RemoteViews(c.getPackageName(), R.layout.notification_shortcut_layout);
		remoteView.setOnClickPendingIntent(R.id.ib_main, P_mainIntent);
		remoteView.setOnClickPendingIntent(R.id.ib_profiles, P_profilesIntent);
		remoteView.setOnClickPendingIntent(R.id.ib_schedules, P_schedulesIntent);
		remoteView.setOnClickPendingIntent(R.id.ib_quick, P_quickIntent);
		remoteView.setOnClickPendingIntent(R.id.ib_ringer, P_ringerIntent);
		
		// build text
		if(Util.getSDKVersion() >= Util.GB)
		{
			// add notification to the top of the list
			n.when = Long.MAX_VALUE;
			// Both branches set the same content view; only the sign of when differs by SDK level.
			n.contentView = remoteView;
		}
		else
		{
			// add notification to the top of the list
			n.when = -Long.MAX_VALUE;
			n.contentView = remoteView;
		}
		
		// negative priority
		if(Util.getSDKVersion() >= Util.JB)
		{
			// The constructors already call this method only at Util.JB or above, so this check
			// always passes here.
			n.priority = Notification.PRIORITY_MIN;			
		}
		
		// this will remove drop down arrow
		n.icon = R.drawable.progress_null;
		
		// show notification
		NotificationManager mNotificationManager = (NotificationManager)c.getSystemService(Context.NOTIFICATION_SERVICE);
		// The icon posted is progress_null, because that assignment overwrote the earlier
		// notification_icon one.
		mNotificationManager.notify(NOTIFICATION_ID, n);
	}
}
