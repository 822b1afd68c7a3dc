/*
 * Applies, records, compares and temporarily snapshots Android audio settings for named profiles
 * kept through DBAdapter. loadProfile reads one profile row as strings, parses them and pushes
 * them into AudioManager streams, the vibrate setting that matches the SDK level, the default
 * ringtones and the ringer mode, then stores the speakerphone and custom ringer levels as
 * preferences, posts a notification and refreshes widgets. SaveShortTermVolumes and
 * LoadShortTermVolumes write and read the live state under a caller-chosen key prefix, passing it
 * through the ST_ fields to RestoreShortTermVolumes. The two probe methods bracket their test
 * writes between a save and a load with the same prefix, so the user's levels come back
 * afterwards. DoSettingsMatchProfile reads the live state and returns the names of stored profiles
 * that agree with it.
 */
package com.fenlatec.rice.volume.master.lite;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.fenlatec.rice.volume.master.lite.schedules.Schedules;
import com.fenlatec.rice.volume.master.lite.widget.UpdateWidgets;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class VolumeManager 
{	
	/**
	 * Context used by every instance method; LoadProfileByID is the only instance method that uses
	 * its own context parameter instead.
	 */
	Context c;
	
	/**
	 * The ST_ fields are a hand-off buffer: LoadShortTermVolumes fills them from preferences and
	 * RestoreShortTermVolumes applies them, so they hold meaning only between those two calls.
	 */
	int ST_systemVolume = 0;
	int ST_ringerVolume = 0;
	int ST_notificationVolume = 0;
	int ST_mediaVolume = 0;
	int ST_alarmVolume = 0;
	int ST_incallVolume = 0;
	int ST_speakerphoneVolume = 0;
	int ST_ringerSetting = 0;
	int ST_callVibrateSetting = 0;
	int ST_notificationVibrateSetting = 0;
	int ST_customRingerVolume = 0;
	
	public VolumeManager(Context context)
	{
		c = context;
	}
	
	/**
	 * Resolves an id to a profile name (column 0 of the result) and applies it through
	 * loadProfile, tagging the call with whereFrom. Any exception while opening or reading, not
	 * only a missing id, ends in the same log line and no profile is applied.
	 */
	public void LoadProfileByID(Context context, String id, String whereFrom)
	{		
		String profile = null;
				
		DBAdapter db = new DBAdapter(context);
		try 
		{		
			db.open();
			Cursor cursor = db.GetProfileByID(id);
			
			// If several rows come back, the do-while overwrites profile each time, so the last
			// row's name wins; with no rows profile stays null and is handed to loadProfile that
			// way.
			if(cursor.moveToFirst()) 
				do {				 
					profile = cursor.getString(0);
					
					Util.log("LoadProfileByID: " + profile);
			} while (cursor.moveToNext());
			cursor.close();
			
			db.close();
			
			// A fresh VolumeManager bound to the context parameter applies the profile, so the
			// settings are written through that context rather than this.c.
			VolumeManager vm = new VolumeManager(context);
			vm.loadProfile(profile, whereFrom);
		} 
		catch(Exception e) 
		{
			Util.log("no profile with this id exists");
			db.close();
		}		
	}	
	
	/**
	 * Applies the stored profile named profile to the device. whereFrom is logged and passed to
	 * showNotification, where it decides whether a notification is posted.
	 */
	public void loadProfile(String profile, String whereFrom)
	{	
		Util.log("APPLYING PROFILE(" + profile + ")" + " CALLING FROM(" + whereFrom + ")");
		
		// A rejected name returns before the database is opened, so nothing on the device changes.
		if(!Util.validString(profile))
		{	
			Util.log("invalid profile");
			return;
		}

		// The trimmed name is the one used for the lookup and the one saved as the current
		// profile, so "Work " and "Work" refer to the same row.
		profile = profile.trim();

		
		// These "0" defaults remain in use when the profile exists but the cursor returns no row;
		// every stream is then set to 0 and the ringer mode to 0.
		String systemVolume = "0";
		String ringerVolume = "0";
		String notificationVolume = "0";
		String mediaVolume = "0";
		String alarmVolume = "0";
		String incallVolume = "0";
		String speakerphoneVolume = "0";
		String ringerMode = "0";
		String callVibrateSetting = "0";
		String notificationVibrateSetting = "0";
		String customRingerVolume = "0";
		
		String notificaitonRingtone = "";
		String ringerRingtone = "";
		String voiceText = "";
		
		DBAdapter db = new DBAdapter(c);
		
		db.open();
		
		if(db.doesProfileExist(profile))
		{
			try
			{					
				Cursor cursor = db.getProfile(profile);
					
				// Columns are read by position: 2–11 are the levels and settings, 12 and 13 the
				// ringtone URIs, 15 the custom ringer level, 16 the voice text flag; column 14 is
				// not read. Any reorder of the table's columns must be mirrored here and in
				// DoSettingsMatchProfile.
				if(cursor.moveToFirst()) 
					do 
					{	
						systemVolume = cursor.getString(2);
						ringerVolume = cursor.getString(3);
						notificationVolume = cursor.getString(4);
						mediaVolume = cursor.getString(5);
						alarmVolume = cursor.getString(6);
						incallVolume = cursor.getString(7);
						speakerphoneVolume = cursor.getString(8);
						ringerMode = cursor.getString(9);
						callVibrateSetting = cursor.getString(10);
						notificationVibrateSetting = cursor.getString(11);
						notificaitonRingtone = cursor.getString(12);
						ringerRingtone = cursor.getString(13);
						customRingerVolume = cursor.getString(15);
						voiceText = cursor.getString(16);
					} while (cursor.moveToNext());
				cursor.close();
			}
			catch(Exception e)
			{
				Util.log("VolumeManager: ERROR RETREIVING PROFILE " + e);
				db.close();
			}
			
			try
			{		
				// The steps below run in order inside one try: a non-numeric stored value makes
				// Integer.parseInt throw, and every later step is skipped, including the
				// preferences, the notification, the widget refresh and the broadcast.
				AudioManager am = (AudioManager) this.c.getSystemService(Context.AUDIO_SERVICE);
					
				// The speakerphoneVolume value is not applied to a stream here; it is only saved
				// as a preference further down.
				setStream(am, AudioManager.STREAM_SYSTEM, systemVolume);
				setStream(am, AudioManager.STREAM_RING, ringerVolume);
				setStream(am, AudioManager.STREAM_NOTIFICATION, notificationVolume);
				setStream(am, AudioManager.STREAM_MUSIC, mediaVolume);
				setStream(am, AudioManager.STREAM_ALARM, alarmVolume);
				setStream(am, AudioManager.STREAM_VOICE_CALL, incallVolume);

				// Three SDK bands: below ICS both stored vibrate values go to setVibrateSetting;
				// from JB on only callVibrateSetting is used, as the vibrate_when_ringing switch;
				// from ICS up to JB neither vibrate value is applied.
				if(Util.getSDKVersion() < Util.ICS)
				{
					am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, Integer.parseInt(callVibrateSetting));
					am.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, Integer.parseInt(notificationVibrateSetting));
				}
				else if(Util.getSDKVersion() >= Util.JB)
				{
					try
					{	
						int ringVibrate = Integer.parseInt(callVibrateSetting);
						// Example: a stored "1" turns vibrate when ringing on, while "0" or "2"
						// turns it off.
						SetVibratAndRing( this.c, ( ringVibrate == 1 ) );
					}
					catch(Exception e)
					{
						Util.log("VolumeManager: ERROR WITH VIBRATE AND RING " + e);
					}
				}
				
				ApplyNotificationRingtone(notificaitonRingtone, this.c);
				ApplyRingerRingtone(ringerRingtone, this.c);
				
				// The ringer mode is applied after the stream levels and ringtones, so it is the
				// last audio setting changed.
				am.setRingerMode(Integer.parseInt(ringerMode));
				
				// These two levels are stored under the same keys that GetCustomSpeakerphoneVolume
				// and GetCustomRingerVolume read; the profile name is stored as the current one.
				Util.SavePreference(this.c, "speakerphoneVolume", Integer.parseInt(speakerphoneVolume));
				Util.SavePreference(this.c, "customRingerKey", Integer.parseInt(customRingerVolume));
				Util.SavePreference(this.c, Util.VIBRATE_CURRENT_PROFILE, profile);
				
				// Only posts something for the caller tags listed in showNotification and when the
				// notification preference is on.
				showNotification(profile, whereFrom);
				
				// Widgets are refreshed after all audio writes so they show the new levels.
				UpdateWidgets.getInstance(this.c).forceUpdate();	
				
				//broadcast voice text state
				if(Util.validString(voiceText) && ( voiceText.equals("1") || voiceText.equals("2") ) )
				{
					// Example: voiceText "1" broadcasts onoff_broadcast=false and "2" broadcasts
					// true; any other value sends nothing.
					boolean broadcastOn = !( voiceText.equals("1") );
					
					Intent intent = new Intent();
	    			intent.setAction("com.fenlatec.rice.voice.text_BROADCAST");
	    			intent.putExtra("onoff_broadcast", broadcastOn);
	    			this.c.sendBroadcast(intent);
				}
			}
			catch(Exception e)
			{
				Util.log("VolumeManager: ERROR APPLYING PROFILE -" + profile + "- " + e);
				db.close();
			}
		}
		else
		{			
			// The missing profile's name is shown between two localized strings; no setting is
			// changed on this path.
			Toast.makeText(this.c, this.c.getString(R.string.local_error_no_profile1) + " " + profile + " " + this.c.getString(R.string.local_error_no_profile2), Toast.LENGTH_SHORT).show();
		}
		
		// This close runs on every path once the adapter has been opened, including the error and
		// not-found paths.
		db.close();
	}
	
	/**
	 * Returns false only when the device reports PHONE_TYPE_NONE; any other phone type counts as
	 * telephony being present.
	 */
	public static boolean DoPhoneAbilitiesExist(Context c)
	{
		TelephonyManager telephonyManager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
		return ((telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) ? false : true);
	}
	
	/**
	 * Probes whether ring and notification volumes move independently. After saving the live
	 * state, ring is set to 2 and notification to 4; if both read back equal, one write changed
	 * the other and the streams are linked (false), otherwise they are separate (true). Example:
	 * reading ring 4 and notification 4 gives false. The saved state is restored whether or not
	 * the probe threw, and a thrown probe leaves the result false.
	 */
	public boolean DoSeperateRingerNotificationsExist(Context c)
	{
		boolean kernel = false;
		
		SaveShortTermVolumes("customRingerKernelCheck_");
		
		try
		{
			AudioManager am = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
			am.setStreamVolume(AudioManager.STREAM_RING, 2, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 4, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			
			int ring = am.getStreamVolume(AudioManager.STREAM_RING);
			int notif = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
			
			if(ring == notif)
				kernel = false;
			else
				kernel = true;
		}
		catch(Exception e)
		{
			Util.log("DoSeperateVolumesExist error: " + e);
		}
		
		LoadShortTermVolumes("customRingerKernelCheck_");
		
		// The result is always recorded, but cbCustomRinger is only switched on here, never
		// switched off when the probe returns false.
		Util.SavePreference(c, "useCustomKernelRinger", kernel);
		
		if(kernel)
			Util.SavePreference(c, "cbCustomRinger", kernel);
		
		return kernel;
	}
	
	/**
	 * Probes whether the system stream is independent by writing system 2 and another stream 4,
	 * for ring, music and notification in turn. Equal readings mean the two streams are linked.
	 * Returns true only when system differs from all three; example: system 2, ring 4, music 4,
	 * notification 2 gives false because of the notification pair. The same-prefix load at the end
	 * restores the user's levels.
	 */
	public boolean DoesSystemVolumeExist(Context context)
	{
		boolean system = false;
		
		SaveShortTermVolumes("systemKernelCheck_");
		
		AudioManager am = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
		am.setStreamVolume(AudioManager.STREAM_SYSTEM, 2, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);//set system to 2
		am.setStreamVolume(AudioManager.STREAM_RING, 4, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);//set ringer to 4
		int volumeCheck = am.getStreamVolume(AudioManager.STREAM_SYSTEM);
		int volumeRinger = am.getStreamVolume(AudioManager.STREAM_RING);
		
		boolean systemRingerResult = false;
		if(volumeCheck == volumeRinger)
			systemRingerResult = true;
	
		am.setStreamVolume(AudioManager.STREAM_SYSTEM, 2, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 4, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		volumeCheck = am.getStreamVolume(AudioManager.STREAM_SYSTEM);
		int volumeMedia = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		boolean systemMusicResult = false;
		if(volumeCheck == volumeMedia)
			systemMusicResult = true;
	
		am.setStreamVolume(AudioManager.STREAM_SYSTEM, 2, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 4, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		volumeCheck = am.getStreamVolume(AudioManager.STREAM_SYSTEM);
		int volumeNotification = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		
		boolean systemNotificationResult = false;
		if(volumeCheck == volumeNotification)
			systemNotificationResult = true;
		
		//the above checks only tell us something about the kernel IF the result is false
		if(!systemRingerResult && !systemMusicResult && !systemNotificationResult)
			system = true;
		else
			system = false;
		
		LoadShortTermVolumes("systemKernelCheck_");
		
		Util.SavePreference(c, "useCustomKernelSystem", system);
		
		return system;
	}
	
	/**
	 * Reads the custom ringer level from the "key" preferences, defaulting to 0 when it was never
	 * stored.
	 */
	public static int GetCustomRingerVolume(Context c)
	{
		SharedPreferences sp = c.getSharedPreferences("key", Context.MODE_PRIVATE);
		int key = sp.getInt("customRingerKey", 0);
		
		return key;
	}
	
	/**
	 * Reads the speakerphone level from the "key" preferences, defaulting to 0 when it was never
	 * stored.
	 */
	public static int GetCustomSpeakerphoneVolume(Context c)
	{
		SharedPreferences sp = c.getSharedPreferences("key", Context.MODE_PRIVATE);
		int key = sp.getInt("speakerphoneVolume", 0);
		
		return key;
	}
	
	/**
	 * Copies the live audio state into Util's static fields. From ICS up to JB the two vibrate
	 * fields are left as they were; from JB on the notification vibrate field is set to -1 and the
	 * ringer one to 1 or 0 from vibrate_when_ringing.
	 */
	public static void SetStaticCurrentVolumes(Context c)
	{
		AudioManager am = (AudioManager)c.getSystemService(Context.AUDIO_SERVICE);
		SharedPreferences sp = c.getSharedPreferences("key", Context.MODE_PRIVATE);
		
		Util.system_volume = am.getStreamVolume(AudioManager.STREAM_SYSTEM);
		Util.ringer_volume = am.getStreamVolume(AudioManager.STREAM_RING);
		Util.notification_volume = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		Util.media_volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		Util.alarm_volume = am.getStreamVolume(AudioManager.STREAM_ALARM);
		Util.incall_volume = am.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		
		if(Util.getSDKVersion() < Util.ICS)
		{
			Util.vibrateNotification = am.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION);
			Util.vibrateRinger = am.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
		}
		else if(Util.getSDKVersion() >= Util.JB)
		{
			Util.vibrateNotification = -1;
			Util.vibrateRinger = IsVibrateAndRingON(c) ? 1 : 0;
		}
		
		Util.ringerSetting = am.getRingerMode();
		// Unlike the getters above, these reads fall back to 3 when the key is absent.
		Util.speakerphone_volume = sp.getInt("speakerphoneVolume", 3);
		Util.custom_ringer_volume = sp.getInt("customRingerKey", 3);
	}
	
	/**
	 * Stores each stream's maximum level from AudioManager into Util's static MAX_ fields.
	 */
	public static void SetStaticMaxVolumes(Context c)
	{
		AudioManager am = (AudioManager)c.getSystemService(Context.AUDIO_SERVICE);

		Util.MAX_SYSTEM = am.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
		Util.MAX_RINGER = am.getStreamMaxVolume(AudioManager.STREAM_RING);
		Util.MAX_NOTIFICATION = am.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
		Util.MAX_MEDIA = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		Util.MAX_ALARM = am.getStreamMaxVolume(AudioManager.STREAM_ALARM);
		Util.MAX_INCALL = am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
	}	
	
	/**
	 * Posts a notification only when whereFrom is one of the five tags below and the notif_key
	 * preference is 1; any other caller tag or setting returns without touching notifications.
	 */
	@SuppressWarnings("static-access")
	private void showNotification(String profile, String whereFrom) 
	{
		if(	whereFrom.equals("QuickSchedule") || 
			whereFrom.equals("AlarmReceiver") || 
			whereFrom.equals("FireReceiver") || 
			whereFrom.equals("QuickReceiver") || 
			whereFrom.equals("ReceiverApplyProfile"))
		{
			SharedPreferences sp = c.getSharedPreferences("key", Context.MODE_PRIVATE);
			int shouldShow = sp.getInt("notif_key", 0);
			
			if(shouldShow == 1)
			{				
				NotificationManager nm = (NotificationManager)c.getSystemService(Context.NOTIFICATION_SERVICE);
				// The same id is used to cancel and to post, so at most one profile
				// notification is shown at a time.
				nm.cancel(Util.NOTIFICATION_ID);
				
				Intent intent = new Intent(c, VolumeMasterActivity.class);
				// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for the same intent, so
				// the tap target is rebuilt for each post.
				PendingIntent contentIntent = PendingIntent.getActivity(c, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
							
				String notificationTitle = this.c.getString(R.string.app_name);
				String notificaitonMessage = profile + " " + this.c.getString(R.string.common_enabled);
				
				// The decoded large icon is used only by the JB builder branch.
				Bitmap largeIcon = BitmapFactory.decodeResource(this.c.getResources(), R.drawable.audio_shortcut);
							
				//=============JELLY BEAN NOTIFICATION=================
				if(Util.getSDKVersion() >= Util.JB)
				{															
					Intent profilesIntent = new Intent(this.c, LoadProfile.class);
					PendingIntent btnProfiles = PendingIntent.getActivity(this.c, 111, profilesIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					
					Intent schedulesIntent = new Intent(this.c, Schedules.class);
				    PendingIntent btnSchedules = PendingIntent.getActivity(this.c, 222, schedulesIntent, PendingIntent.FLAG_UPDATE_CURRENT);

					// The small icon comes from the profile's stored icon name through
					// GetNotificationIcon.
					int icon = GetNotificationIcon(this.c, profile);
				   
					Notification.Builder builder = new Notification.Builder(this.c);
					builder.addAction(R.drawable.a_profiles_icon, this.c.getString(R.string.common_profiles), btnProfiles); 
					builder.addAction(R.drawable.a_schedules_icon, this.c.getString(R.string.common_schedules), btnSchedules); 
					
					// With auto-cancel set, the notification is removed when the user taps its
					// body.
					builder.setContentIntent(contentIntent)
						.setSmallIcon(icon)
						.setLargeIcon(largeIcon)	        
						.setTicker(notificaitonMessage)        
						.setWhen(System.currentTimeMillis())
						.setAutoCancel(true)
						.setContentTitle(notificationTitle)
						.setContentText(notificaitonMessage);
					
					Notification n = builder.build();
					
					nm.notify(Util.NOTIFICATION_ID, n);
				}
				else
				{
					// Before JB, the deprecated Notification constructor and setLatestEventInfo
					// are used, and the ticker is just the common_enabled string, not the profile
					// name.
					int icon = GetNotificationIcon(this.c, profile);
					
					Notification notification = new Notification(icon,
							this.c.getString(R.string.common_enabled), 
							System.currentTimeMillis());
					
					notification.setLatestEventInfo(this.c, 
							notificationTitle, 
							notificaitonMessage, 
							contentIntent);
					
					nm.notify(Util.NOTIFICATION_ID, notification);
				}
			}
		}		
	}
	
	/**
	 * Reads the live audio state once and compares it with every stored profile, returning the
	 * names (column 1) of all rows where each check passes; the list may hold several names or be
	 * empty. Several checks are forced to pass by preferences: system is compared only when
	 * useCustomKernelSystem is set, speakerphone only when speakerphoneOnOff is 1, and the custom
	 * ringer only when useCustomKernelRinger is set; with cbCustomRinger set, ring is judged by
	 * the custom ringer level instead of the stream.
	 */
	public static ArrayList<String> DoSettingsMatchProfile(Context c)
	{
		ArrayList<String> matchList = new ArrayList<String>();
		
		boolean systemMatch = false;
		boolean ringMatch = false;
		boolean notificationMatch = false;
		boolean musicMatch = false;
		boolean alarmMatch = false;
		boolean incallMatch = false;
		boolean speakerphoneMatch = false;
		boolean ringerModeMatch = false;
		boolean vibrateRingerMatch = false;
		boolean vibrateNotificationMatch = false;
		boolean customRingerMatch = false;
		
		// -1 marks a vibrate value that the current SDK band does not read.
		int vibrateRinger = -1;
		int vibrateNotification = -1;
		int ringAndVibrate = -1;
		
		AudioManager am = (AudioManager)c.getSystemService(Context.AUDIO_SERVICE);
		
		int system = am.getStreamVolume(AudioManager.STREAM_SYSTEM);
		int ring = am.getStreamVolume(AudioManager.STREAM_RING);
		int notification = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		int music = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		int alarm = am.getStreamVolume(AudioManager.STREAM_ALARM);
		int incall = am.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		
		if(Util.getSDKVersion() < Util.ICS)
		{
			vibrateNotification = am.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION);
			vibrateRinger = am.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
		}
		else if(Util.getSDKVersion() >= Util.JB)
		{
			ringAndVibrate = (IsVibrateAndRingON(c) ? 1 : 0);
		}
		
		int ringerMode = am.getRingerMode();
		int speakerphone = VolumeManager.GetCustomSpeakerphoneVolume(c);
		int customRinger = VolumeManager.GetCustomRingerVolume(c);
		
		SharedPreferences sp = c.getSharedPreferences("key", Context.MODE_PRIVATE);
		boolean usingCustomRinger = sp.getBoolean("cbCustomRinger", false);
		boolean customKernel = sp.getBoolean("useCustomKernelRinger", false);
		boolean customSystem = sp.getBoolean("useCustomKernelSystem", false);
		boolean usingSpeakerphone = sp.getInt("speakerphoneOnOff", 0) == 1;
		
		DBAdapter db = new DBAdapter(c);
		db.open();
		
		Cursor cursor = db.getAllProfiles();
		
		if(cursor.moveToFirst())
		{
			do
			{
				String profile = cursor.getString(1);
				
				// Every compared column is parsed with Integer.parseInt, so a non-numeric value in
				// any row throws NumberFormatException out of the method.
				int _system = Integer.parseInt(cursor.getString(2));
				int _ring = Integer.parseInt(cursor.getString(3));
				int _notification = Integer.parseInt(cursor.getString(4));
				int _music = Integer.parseInt(cursor.getString(5));
				int _alarm = Integer.parseInt(cursor.getString(6));
				int _incall = Integer.parseInt(cursor.getString(7));
				int _speakerphone = Integer.parseInt(cursor.getString(8));
				int _ringerMode = Integer.parseInt(cursor.getString(9));
				int _vibrateRinger = Integer.parseInt(cursor.getString(10));
				int _vibrateNotification = Integer.parseInt(cursor.getString(11));
				int _customRinger = Integer.parseInt(cursor.getString(15));
				
				if(customSystem)
				{
					if(_system == system)
						systemMatch = true;
				}
				else
				{
					systemMatch = true;
				}
				
				if(usingCustomRinger)
				{
					if(_customRinger == customRinger)
						ringMatch = true;
				}
				else
				{
					if(_ring == ring)
						ringMatch = true;
				}
					
				if(_notification == notification)
						notificationMatch = true;
				if(_music == music)
						musicMatch = true;
				if(_alarm == alarm)
						alarmMatch = true;
				if(_incall == incall)
						incallMatch = true;
				
				if(usingSpeakerphone)
				{
					if(_speakerphone == speakerphone)
						speakerphoneMatch = true;
				}
				else
				{
					speakerphoneMatch = true;
				}
				
				if(_ringerMode == ringerMode)
						ringerModeMatch = true;
				
				// From ICS on, the notification vibrate column is ignored and the ringer column is
				// compared with ringAndVibrate; below ICS both columns are compared with the
				// getVibrateSetting values.
				if(Util.getSDKVersion() >= Util.ICS)
				{
					if(_vibrateRinger == ringAndVibrate)
						vibrateRingerMatch = true;
					vibrateNotificationMatch = true;
				}
				else
				{
					if(_vibrateNotification == vibrateNotification)
						vibrateNotificationMatch = true;
					if(_vibrateRinger == vibrateRinger)
						vibrateRingerMatch = true;
				}
				
				if(customKernel)
				{
					if(_customRinger == customRinger)
						customRingerMatch = true;
				}
				else
				{
					customRingerMatch = true;
				}
				
				// Example: with all four preference flags off, a row matches when its ring,
				// notification, music, alarm, in-call, ringer mode and vibrate values all equal
				// the live ones; system, speakerphone and custom ringer then pass regardless of
				// their stored values.
				if(systemMatch &&
						ringMatch && 
						notificationMatch &&
						musicMatch &&
						alarmMatch &&
						incallMatch &&
						speakerphoneMatch &&
						ringerModeMatch &&
						vibrateNotificationMatch &&
						vibrateRingerMatch &&
						customRingerMatch)
				{
					matchList.add(profile);
				}
				
				//RESET ALL MATCHES
				systemMatch = false;
				// Every flag is cleared before the next row so one row's result cannot carry into
				// the next.
				ringMatch = false;
				notificationMatch = false;
				musicMatch = false;
				alarmMatch = false;
				incallMatch = false;
				speakerphoneMatch = false;
				ringerModeMatch = false;
				vibrateRingerMatch = false;
				vibrateNotificationMatch = false;
				customRingerMatch = false;
			}
			while(cursor.moveToNext());
		}
		cursor.close();
		
		db.close();
		
		return matchList;
	}
	
	/**
	 * Resolves a profile's stored icon name to a drawable resource id in this package. The name
	 * comes from column 0 of the last returned row; if the lookup throws, the "notification_icon"
	 * name is kept.
	 */
	public static int GetNotificationIcon(Context c, String profile)
	{
		DBAdapter db = new DBAdapter(c);
		db.open();
		
		String icon = "notification_icon";
		
		try 
		{			
			Cursor cursor = db.getProfileIcon(profile);
			
			if(cursor.moveToFirst())
				do
				{				 
					icon = cursor.getString(0);
			} 
			while(cursor.moveToNext());
			cursor.close();
			
			db.close();
		} 
		catch(Exception e) 
		{
			db.close();//do nothing, default icon will return
		}
		
		// This R.drawable.notification_icon id is returned only if the name is rejected by
		// Util.validString or the identifier lookup throws.
		int ic = R.drawable.notification_icon;
		
		try
		{
			if(Util.validString(icon))
			{
				ic = c.getResources().getIdentifier(icon, "drawable", c.getPackageName());
			}
		}
		catch(Exception e){}
		
		return ic;
	}
	
	/**
	 * Saves a profile: if oldProfile exists, its row is updated with the given values and renamed
	 * when the name changed; otherwise a new row named newProfile is inserted. The int levels are
	 * stored as strings, matching how loadProfile and DoSettingsMatchProfile parse them back.
	 * Nothing happens, and nothing is broadcast, when newProfile is rejected by Util.validString.
	 */
	public void CreateUpdateProfile(String newProfile, 
			String oldProfile, 
			LayoutInflater inflater, 
			int system_volume, 
			int ringer_volume, 
			int notification_volume,
			int media_volume,
			int alarm_volume,
			int incall_volume,
			int speakerphone_volume,
			int ringerSetting,
			int vibrateRinger,
			int vibrateNotification,
			int custom_ringer_volume,
			String notificationRintone,
			String ringerRingtone)
	{
		if(Util.validString(newProfile))
		{				
			DBAdapter db = new DBAdapter(c);	
			db.open();
			
			try
			{
				if(db.doesProfileExist(oldProfile))
				{						
					// The id is read while the row can still be found under oldProfile, then
					// handed to RenameProfile after the update.
					String id = DBAdapter.GetProfileIDHelper(c, oldProfile);
					
					Util.log("updating profile");
					if(db.updateProfile(
							newProfile, 
							oldProfile, 
							Integer.toString(system_volume), 
							Integer.toString(ringer_volume), 
							Integer.toString(notification_volume), 
							Integer.toString(media_volume), 
							Integer.toString(alarm_volume), 
							Integer.toString(incall_volume), 
							Integer.toString(speakerphone_volume), 
							Integer.toString(ringerSetting), 
							Integer.toString(vibrateRinger), 
							Integer.toString(vibrateNotification), 
							Integer.toString(custom_ringer_volume),
							notificationRintone,
							ringerRingtone))
					{						
						if(!oldProfile.equals(newProfile))
						{
							Util.log("renaming profile");
							//profile name has changed
							db.RenameProfile(oldProfile, newProfile, id);
						}		
						
						// The success toast is shown only when updateProfile returns true; the
						// inflater is used only for these toasts.
						new CustomToast(c.getString(R.string.common_update_successful), c, inflater, 
								Color.GRAY, false);
					}
					
				}
				else
				{
					Util.log("inserting profile");
					if(db.insertProfile(
							newProfile, 
							Integer.toString(system_volume), 
							Integer.toString(ringer_volume), 
							Integer.toString(notification_volume), 
							Integer.toString(media_volume), 
							Integer.toString(alarm_volume), 
							Integer.toString(incall_volume), 
							Integer.toString(speakerphone_volume), 
							Integer.toString(ringerSetting), 
							Integer.toString(vibrateRinger), 
							Integer.toString(vibrateNotification),
							Integer.toString(custom_ringer_volume),
							notificationRintone,
							ringerRingtone))
					{
						new CustomToast(c.getString(R.string.common_save_successful), c, inflater, 
								Color.GRAY, false);
					}				
				}
			}
			catch(Exception e)
			{
				Util.log("error inserting/updating: " + e);
				db.close();
			}
			
			db.close();	
			
			// PROFILE_CREATED is broadcast after either branch, also when the update or insert
			// returned false or threw.
			Intent intent = new Intent();
        	intent.setAction("com.fenlatec.rice.volume.master.PROFILE_CREATED");
        	c.sendBroadcast(intent);
		}
	}
	
	/**
	 * Writes the live audio state into preferences under keys that start with prefix. Example:
	 * prefix "systemKernelCheck_" gives "systemKernelCheck__system_TEMP". LoadShortTermVolumes
	 * builds the same key strings, so any key changed here must change there too.
	 */
	public void SaveShortTermVolumes(String prefix)
	{
		Util.log("VolumeManager: SaveShortTermVolumes");
		
		AudioManager am = (AudioManager)c.getSystemService(Context.AUDIO_SERVICE);
		
		Util.SavePreference(c, prefix + "_system_TEMP", am.getStreamVolume(AudioManager.STREAM_SYSTEM));
		Util.SavePreference(c, prefix + "_ringer_TEMP", am.getStreamVolume(AudioManager.STREAM_RING));
		Util.SavePreference(c, prefix + "_notifications_TEMP", am.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
		Util.SavePreference(c, prefix + "_media_TEMP", am.getStreamVolume(AudioManager.STREAM_MUSIC));
		Util.SavePreference(c, prefix + "_alarm_TEMP", am.getStreamVolume(AudioManager.STREAM_ALARM));
		Util.SavePreference(c, prefix + "_incall_TEMP", am.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		
		// Below ICS both vibrate settings are saved; from JB on a single 1/0 value is saved under
		// prefix + "vibrate_and_ring", with no underscore; from ICS up to JB no vibrate value is
		// saved.
		if(Util.getSDKVersion() < Util.ICS)
		{
			Util.SavePreference(c, prefix + "_vib_notifications_TEMP", am.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION));
			Util.SavePreference(c, prefix + "_vib_ringer_TEMP", am.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER));
		}
		else if(Util.getSDKVersion() >= Util.JB)
		{
			//save vibrate when ringing
			int vibrateAndRing = (IsVibrateAndRingON(c) ? 1 : 0);
			
			Util.SavePreference(c, prefix + "vibrate_and_ring", vibrateAndRing);
		}
		
		Util.SavePreference(c, prefix + "_ringer_mode_TEMP", am.getRingerMode());
		
		Util.SavePreference(c, prefix + "_speakerphone_TEMP", GetCustomSpeakerphoneVolume(c));
		Util.SavePreference(c, prefix + "_customRinger_TEMP", GetCustomRingerVolume(c));
	}

	/**
	 * Reads the values SaveShortTermVolumes stored under prefix into the ST_ fields and applies
	 * them through RestoreShortTermVolumes. If nothing was saved under this prefix, the defaults
	 * of 0 set every stream to 0 and ringer mode 0, while vibrate when ringing defaults to 1 on JB
	 * and up.
	 */
	public void LoadShortTermVolumes(String prefix)
	{
		Util.log("VolumeManager: LoadShortTermVolumes: " + prefix);
		try
		{				
			AudioManager am = (AudioManager)c.getSystemService(Context.AUDIO_SERVICE);
			SharedPreferences sp = c.getSharedPreferences("key", Context.MODE_PRIVATE);
			
			ST_systemVolume = sp.getInt(prefix + "_system_TEMP", 0);
			ST_ringerVolume = sp.getInt(prefix + "_ringer_TEMP", 0);
			ST_notificationVolume = sp.getInt(prefix + "_notifications_TEMP", 0);
			ST_mediaVolume = sp.getInt(prefix + "_media_TEMP", 0);
			ST_alarmVolume = sp.getInt(prefix + "_alarm_TEMP", 0);
			ST_incallVolume = sp.getInt(prefix + "_incall_TEMP", 0);
			
			if(Util.getSDKVersion() < Util.ICS)
			{
				ST_notificationVibrateSetting = sp.getInt(prefix + "_vib_notifications_TEMP", 0);
				ST_callVibrateSetting = sp.getInt(prefix + "_vib_ringer_TEMP", 0);
			}
			else if(Util.getSDKVersion() >= Util.JB)
			{
				ST_callVibrateSetting = sp.getInt(prefix + "vibrate_and_ring", 1);
			}
			
			ST_ringerSetting = sp.getInt(prefix + "_ringer_mode_TEMP", 0);
			
			ST_speakerphoneVolume = sp.getInt(prefix + "_speakerphone_TEMP", 0);
			ST_customRingerVolume = sp.getInt(prefix + "_customRinger_TEMP", 0);
			
			RestoreShortTermVolumes(am);
		}
		catch(Exception e)
		{
			Util.log("VolumeManager exception LoadShortTermVolumes");
		}
	}
	
	/**
	 * Applies the ST_ fields to the device and the speakerphone and custom ringer preferences,
	 * then refreshes widgets. Any exception stops the remaining steps and is only logged.
	 */
	private void RestoreShortTermVolumes(AudioManager am)
	{
		Util.log("VolumeManager: RestoreShortTermVolumes");
		try
		{				
			setStream(am, AudioManager.STREAM_SYSTEM, ST_systemVolume);
			setStream(am, AudioManager.STREAM_RING, ST_ringerVolume);
			setStream(am, AudioManager.STREAM_NOTIFICATION, ST_notificationVolume);				
			setStream(am, AudioManager.STREAM_MUSIC, ST_mediaVolume);
			setStream(am, AudioManager.STREAM_ALARM, ST_alarmVolume);
			setStream(am, AudioManager.STREAM_VOICE_CALL, ST_incallVolume);
			
			if(Util.getSDKVersion() < Util.ICS)
			{
				am.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, ST_notificationVibrateSetting);
				am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, ST_callVibrateSetting);
			}
			else if(Util.getSDKVersion() > Util.ICS)
			{
				// Only the values 0 and 1 are written to vibrate when ringing; any other stored
				// value leaves that setting as it is.
				if(ST_callVibrateSetting == 1 || ST_callVibrateSetting == 0)
				{
					boolean vibrateAndRingOn = (ST_callVibrateSetting == 1 ? true : false);
					SetVibratAndRing(c, vibrateAndRingOn);
				}
			}
			
			// As in loadProfile, the ringer mode is set after the stream levels.
			am.setRingerMode(ST_ringerSetting);
			
			Util.SavePreference(c, "speakerphoneVolume", ST_speakerphoneVolume);
			Util.SavePreference(c, "customRingerKey", ST_customRingerVolume);
			
			UpdateWidgets.getInstance(c).forceUpdate();	
		}
		catch(Exception e)
		{
			Util.log("VolumeManager exception RestoreShortTermVolumes");
		}
	}
	
	/**
	 * Drives every stream to 0, turns vibrate off and sets RINGER_MODE_SILENT. The stored
	 * speakerphone and custom ringer levels are zeroed too.
	 */
	public void SetAllVolumesSilent()
	{		
		Util.log("setAllVolumesSilent");
			
		AudioManager am = (AudioManager)c.getSystemService(Context.AUDIO_SERVICE);
			
		setStream(am, AudioManager.STREAM_SYSTEM, 0);
		setStream(am, AudioManager.STREAM_RING, 0);		
		setStream(am, AudioManager.STREAM_NOTIFICATION, 0);		
		setStream(am, AudioManager.STREAM_MUSIC, 0);		
		setStream(am, AudioManager.STREAM_ALARM, 0);		
		setStream(am, AudioManager.STREAM_VOICE_CALL, 0);		
		
		// From ICS up to JB no vibrate setting is changed here.
		if(Util.getSDKVersion() < Util.ICS)
		{
			am.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, 0);
			am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, 0);
		}
		else if(Util.getSDKVersion() >= Util.JB)
		{
			SetVibratAndRing(c, false);
		}
		
		am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		
		Util.SavePreference(c, "speakerphoneVolume", 0);
		Util.SavePreference(c, "customRingerKey", 0);
		
		UpdateWidgets.getInstance(c).forceUpdate();
	}
	
	/**
	 * Opens and closes its own database adapter for this single lookup.
	 */
	public boolean DoesProfileExist(String profile)
	{
		DBAdapter db = new DBAdapter(c);
		
		db.open();
		boolean exists = db.doesProfileExist(profile);		
		db.close();
		
		return exists;
	}	
	
	/**
	 * Stored profile values are strings; a non-numeric value throws NumberFormatException to the
	 * caller. FLAG_REMOVE_SOUND_AND_VIBRATE drops queued or playing feedback sounds and shows no
	 * volume UI.
	 */
	private void setStream(AudioManager am, int stream, String volume)
	{
		am.setStreamVolume(stream, Integer.parseInt(volume), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	}
	
	private void setStream(AudioManager am, int stream, int volume)
	{
		am.setStreamVolume(stream, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	}
	
	/**
	 * Static form of setStream for callers without a VolumeManager, using the same flag.
	 */
	@SuppressWarnings("static-access")
	public static void SetAudioStream(AudioManager am, int streamType, int volume)
	{
		am.setStreamVolume(streamType, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	}
	
	/**
	 * Writes the vibrate_when_ringing system setting as 1 or 0. Writing Settings.System needs the
	 * WRITE_SETTINGS permission; any failure is logged and the setting stays unchanged.
	 */
	public static void SetVibratAndRing(Context c, boolean on)
	{				
		try
		{
			if(on)
			{
				Settings.System.putInt(c.getContentResolver(), "vibrate_when_ringing", 1);
			}
			else
			{
				Settings.System.putInt(c.getContentResolver(), "vibrate_when_ringing", 0);
			}
		}
		catch(Exception e)
		{
			Util.log("error with setVibratAndRing in VolumeManager: " + e);
		}
	}
	
	/**
	 * Below JB the setting is never read and false is returned. Settings.System.getInt without a
	 * default throws when the key is absent, which is logged and also yields false.
	 */
	public static boolean IsVibrateAndRingON(Context c)
	{
		boolean vibrateAndRing = false;
		
		try
		{
			if(Util.getSDKVersion() >= Util.JB && Settings.System.getInt(c.getContentResolver(), "vibrate_when_ringing") == 1 )
			{
				vibrateAndRing = true;
			}
		}
		catch(Exception e)
		{
			Util.log("error with isVibrateAndRingON in VolumeManager: " + e);
		}
		
		return vibrateAndRing;
	}
	
	//=========NOTIFICATION RINGTONE RESTORE=================
	public static void ApplyNotificationRingtone(String oldRingtone, Context context) 
	{	
		if(Util.validString(oldRingtone))
		{
			try
			{
				Uri uri = Uri.parse(oldRingtone);        
				RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, uri);
			}
			catch(Exception e)
			{
				Util.log("RestoreService applyNotificationRingtone " + e);
			}
		}
	}
	
	//=========RINGER RINGTONE RESTORE=================
	public static void ApplyRingerRingtone(String oldRingtone, Context context) 
	{		
		if(Util.validString(oldRingtone))
		{
			try
			{
				Uri uri = Uri.parse(oldRingtone);        
				RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
			}
			catch(Exception e)
			{
				Util.log("RestoreService applyRingerRingtone " + e);
			}
		}
	}
}
