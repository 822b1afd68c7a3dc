/*
 * After this app's own package is replaced, brings back what was running before. That means the
 * profile and shortcut notifications, the headphone service (as the preference says), the
 * scheduled-profile alarms via RestorePendingIntents, a settings content observer, the volume
 * capability checks, and any future quick-profile end alarms. Each step runs once, in order,
 * inside onReceive.
 */
package com.fenlatec.rice.volume.master.lite;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.provider.Settings;

import com.fenlatec.rice.volume.master.lite.notifications.NotificationProfiles;
import com.fenlatec.rice.volume.master.lite.notifications.NotificationShortcuts;
import com.fenlatec.rice.volume.master.lite.quick.QuickData;
import com.fenlatec.rice.volume.master.lite.quick.QuickReceiver;
import com.fenlatec.rice.volume.master.lite.schedules.RestorePendingIntents;

import java.util.ArrayList;
import java.util.Calendar;

public class PackageUpdatedReceiver extends BroadcastReceiver
{	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Util.log("PackageUpdatedReceiver started");
		// need to update notification and restart anything that was still running
		if (intent != null)
		{
			String action = intent.getAction();
			if (action != null && action.equals(Intent.ACTION_PACKAGE_REPLACED))
			{
				Boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
				String data = intent.getDataString();
				
				// Acts only when EXTRA_REPLACING is true and the data string names this package.
				// Updates to other apps and fresh installs are ignored.
				if (replacing && data.contains("com.fenlatec.rice.volume.master.lite"))
				{
					// The instances are created and not kept.
					new NotificationProfiles(context);
					new NotificationShortcuts(context);
					// restart headphone service
					SharedPreferences sp = context.getSharedPreferences("key", Context.MODE_PRIVATE);
					// A stored "headphone" value of 1 starts HeadphoneService. Any other value,
					// including the default 0, stops it.
					if (sp.getInt("headphone", 0) == 1)
						SetHeadset(true, context);
					else
						SetHeadset(false, context);
					
					// restore the scheduled pending intents
					Intent servIntent = new Intent(context, RestorePendingIntents.class);
					// Restoring the scheduled alarms is passed to a service rather than done
					// inside this receiver.
					context.startService(servIntent);
					
					// Exceptions inside startContentObserver are caught and logged, so
					// setupVolumes and restoreQuick still run.
					startContentObserver(context);
					setupVolumes(context);
					restoreQuick(context);
				}
			}
		}
	}
	
	private void setupVolumes(Context context)
	{
		// check whether a separate system volume exists
		VolumeManager vm = new VolumeManager(context);
		// These two checks run for their effect; nothing here reads what they return.
		vm.DoesSystemVolumeExist(context);
		
		// check whether separate ringer/notification volumes exist
		vm.DoSeperateRingerNotificationsExist(context);
	}
	
	/**
	 * For each saved quick profile whose end time, in epoch milliseconds, is still in the future,
	 * schedules a daily RTC_WAKEUP alarm to QuickReceiver carrying endProfile. Entries that have
	 * already ended are skipped.
	 */
	private void restoreQuick(Context context)
	{
		QuickData data = new QuickData();
		ArrayList<QuickData> qdList = new ArrayList<QuickData>();
		qdList = data.fillList(context);
		
		for (QuickData qd : qdList)
		{
			// make sure the end time is still after current time
			Calendar calNow = Calendar.getInstance();
			Calendar calEnd = Calendar.getInstance();
			calEnd.setTimeInMillis(Long.parseLong(qd.endTime));
			
			if (calNow.before(calEnd))
			{
				Intent in = new Intent(context, QuickReceiver.class);
				in.putExtra("endProfile", qd.endProfile);
				// Every entry uses the same request code and target with FLAG_CANCEL_CURRENT, so
				// the pending intents match. If several entries qualify, the last one processed is
				// the one left scheduled.
				PendingIntent pi = PendingIntent.getBroadcast(context, Util.QUICK_PENDING_CODE, in, PendingIntent.FLAG_CANCEL_CURRENT);
						
				AlarmManager al = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				al.setRepeating(AlarmManager.RTC_WAKEUP, calEnd.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
			}
		}
	}
	
	private void startContentObserver(Context context)
	{
		try
		{
			// Watches Settings.System and all its descendant URIs.
			SettingsContentObserver contentObserver = new SettingsContentObserver(new Handler(), context);
			context.getContentResolver().unregisterContentObserver(contentObserver);
			context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, contentObserver);
			// Global and Secure settings are also watched only on SDK levels strictly above
			// Util.JB.
			if (Util.getSDKVersion() > Util.JB)
			{
				context.getContentResolver().registerContentObserver(Settings.Global.CONTENT_URI, true, contentObserver);
				context.getContentResolver().registerContentObserver(Settings.Secure.CONTENT_URI, true, contentObserver);
			}
		}
		catch (Exception e)
		{
			Util.log("startup error with content observer");
		}
	}
	
	private void SetHeadset(boolean isChecked, Context context)
	{
		Intent serviceIntent = new Intent(context, HeadphoneService.class);
		if (isChecked)
			context.startService(serviceIntent);
		else
			context.stopService(serviceIntent);
	}
}
