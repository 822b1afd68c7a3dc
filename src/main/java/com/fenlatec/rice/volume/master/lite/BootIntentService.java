/*
 * Restores the app's background state whenever the service is started, which BootReceiver does on
 * any broadcast. It starts RestorePendingIntents and reads the saved headphone flag, starting
 * HeadphoneService when that flag is 1. It then registers a settings observer, re-arms the pending
 * quick alarm, probes which volume streams exist and builds both notification helpers.
 * LoadPreferences must run before the flag is tested, since the static headphoneState is what it
 * fills. Returning START_NOT_STICKY means the system does not recreate the service after killing
 * it.
 */
package com.fenlatec.rice.volume.master.lite;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;

import com.fenlatec.rice.volume.master.lite.notifications.NotificationProfiles;
import com.fenlatec.rice.volume.master.lite.notifications.NotificationShortcuts;
import com.fenlatec.rice.volume.master.lite.quick.QuickData;
import com.fenlatec.rice.volume.master.lite.quick.QuickReceiver;
import com.fenlatec.rice.volume.master.lite.schedules.RestorePendingIntents;

import java.util.ArrayList;
import java.util.Calendar;

public class BootIntentService extends Service {

	/**
	 * Holds the last value read by LoadPreferences; 0, the default, leaves the headphone service
	 * off.
	 */
	static int headphoneState = 0;
		
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Context context = getApplicationContext();
		Intent i = new Intent(context, RestorePendingIntents.class);
		context.startService(i);
				
		LoadPreferences(context);
		
		if (headphoneState == 1) {
			Intent headphoneIntent = new Intent(context, HeadphoneService.class);
			context.startService(headphoneIntent);
		}
		startContentObserver(context);
		restoreQuick(context);
		setupVolumes(context);
		new NotificationShortcuts(context);
		new NotificationProfiles(context);
		return START_NOT_STICKY;
	}
	

	public static void LoadPreferences(Context context) {
		// Reads from the private "key" preference file, and a missing entry yields 0.
		headphoneState = context.getSharedPreferences("key", Context.MODE_PRIVATE).getInt("headphone", 0);
	}

	private void startContentObserver(Context context) {
		try {
			SettingsContentObserver contentObserver = new SettingsContentObserver( new Handler(), context );
			context.getContentResolver().unregisterContentObserver(contentObserver);
			// Watches Settings.System and all its descendant URIs (the true argument); any
			// exception during setup is only logged, so boot continues.
			context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, contentObserver );
			// Above the JB level the same observer also watches the Global and Secure tables.
			if (Util.getSDKVersion() > Util.JB) {
				context.getContentResolver().registerContentObserver(Settings.Global.CONTENT_URI, true, contentObserver );
				context.getContentResolver().registerContentObserver(Settings.Secure.CONTENT_URI, true, contentObserver);
			}
		} catch (final Exception e) {
			Util.log("startup error with content observer");
		}
	}
	
	private void setupVolumes(Context context) {
		VolumeManager vm = new VolumeManager(context);
		vm.DoesSystemVolumeExist(context);
		vm.DoSeperateRingerNotificationsExist(context);
	}


	private void restoreQuick(Context context) {
		QuickData data = new QuickData();
		ArrayList<QuickData> dataList = new ArrayList<QuickData>();
		dataList = data.fillList(context);
		for (QuickData qd : dataList) {
    		Calendar calNow = Calendar.getInstance();
    		Calendar calEnd = Calendar.getInstance();
    		// endTime is stored as a millisecond string; a non-numeric value throws
    		// NumberFormatException out of this loop.
    		calEnd.setTimeInMillis(Long.parseLong(qd.endTime));
    		// Entries whose end time has already passed are skipped, so only ends still in the
    		// future get an alarm.
    		if (calNow.before(calEnd)) {
    			Intent intent = new Intent(context, QuickReceiver.class);
				intent.putExtra("endProfile", qd.endProfile);
    			// Every pass uses the same request code with FLAG_CANCEL_CURRENT, so each entry
    			// replaces the previous one and at most one quick alarm remains.
    			PendingIntent pi = PendingIntent.getBroadcast(context, Util.QUICK_PENDING_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    			AlarmManager al = (AlarmManager) context.getSystemService(ALARM_SERVICE);
    			// Fires first at the stored end time and then every day after, waking the device
    			// if it sleeps.
    			al.setRepeating(AlarmManager.RTC_WAKEUP, calEnd.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
    		}
		}
	}
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
