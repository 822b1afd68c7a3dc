/*
 * Shows one saved profile name per home-screen widget and lets each widget step to the next name
 * or apply the shown profile. Each widget id keeps its position in shared preferences under
 * "<id>profile_toggle". getCurrentProfile loads it into the _currentProfile field, getNextProfile
 * advances that field and updateCurrentProfile writes it back, so for a given id they must run in
 * that order. onUpdate and onReceive both redraw every widget of this provider through one shared
 * RemoteViews, setting the name, text colours and tap targets; the name is bold italic when
 * VolumeManager reports that the current settings match it. While the feature group is unlocked,
 * taps come back to onReceive as broadcasts carrying the widget id.
 */
package com.fenlatec.rice.volume.master.lite.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.widget.RemoteViews;

import com.fenlatec.rice.volume.master.lite.DBAdapter;
import com.fenlatec.rice.volume.master.lite.FeatureLock;
import com.fenlatec.rice.volume.master.lite.PurchaseDialog;
import com.fenlatec.rice.volume.master.lite.R;
import com.fenlatec.rice.volume.master.lite.Util;
import com.fenlatec.rice.volume.master.lite.VolumeManager;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Widget that steps through the saved profiles (NEXT_PROFILE) and applies
 * the shown one when tapped (SELECTED_PROFILE).
 */
public class WidgetProfileToggle extends AppWidgetProvider {

	/**
	 * Colour for both the name and the next button, read by LoadPreferences before any drawing.
	 */
	int _textColor;
	/**
	 * Name for the widget id being handled; it is overwritten on each loop pass, so it only has
	 * meaning between getCurrentProfile and the drawing of that id.
	 */
	String _currentProfile = "";
	String backgroundImageLocation = "/Audio Control/profile_background.png";
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{

		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),R.layout.widget_layout_profile_toggle);

		LoadPreferences(context);
		
		GeneralWidgetClass generalWidget = new GeneralWidgetClass(context);
		// The background is set once before the loop; the same RemoteViews is then reused for
		// every id, with each pass overwriting the text and the clicks.
		generalWidget.checkBackground(remoteViews, context, backgroundImageLocation, R.id.widget_profile_toggle_background, R.drawable.layered_widget_bg);
		
		int appWidgetId = 0;

		for (int i = 0; i < appWidgetIds.length; i++) 
		{
			appWidgetId = appWidgetIds[i];
			
			getCurrentProfile(context, appWidgetId, remoteViews);
			setClicks(context, remoteViews, appWidgetId);
			
			// Shown as onReceive shows it: bold italic while the settings match this profile.
			SpannableString s = new SpannableString(_currentProfile);
			if (isProfileActive(context))
				s.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, _currentProfile.length(), 0);
			remoteViews.setTextViewText(R.id.txt_profile, s);
			remoteViews.setTextColor(R.id.txt_profile, _textColor);
			remoteViews.setTextColor(R.id.btn_next, _textColor);
			
			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		}
		
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction();
		
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout_profile_toggle);
		
		LoadPreferences(context);
		
		GeneralWidgetClass generalWidget = new GeneralWidgetClass(context);
		generalWidget.checkBackground(remoteViews, context, backgroundImageLocation, R.id.widget_profile_toggle_background, R.drawable.layered_widget_bg);
		
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass()));
		// A tap carries the id of the widget it was made on.
		int tappedWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		
		int appWidgetId = 0;
		for (int i = 0; i < appWidgetIds.length; i++) 
		{
			appWidgetId = appWidgetIds[i];
			// Each widget id stores its own profile, so loading it first makes the tapped widget
			// step or apply from its own position; the others are only redrawn.
			getCurrentProfile(context, appWidgetId, remoteViews);

			if (action.equals("com.example.audio.control.NEXT_PROFILE") && appWidgetId == tappedWidgetId)
			{
				Vibrator mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
				mVibrator.vibrate(20);
				
				// The log call wraps the call that actually advances _currentProfile, so
				// getNextProfile must still be called if the logging is removed.
				Util.log(getNextProfile(getProfileList(context)));
				// Stores the new name under this id's key, so later redraws start from it.
				updateCurrentProfile(context, appWidgetId);
			}
			else if (action.equals("com.example.audio.control.SELECTED_PROFILE") && appWidgetId == tappedWidgetId)
			{
				// Applies the name that was loaded for this widget just above.
				applyProfile(context);
			}

			// Checked after any apply, so the name turns bold italic in the same redraw that loads
			// the profile.
			if (isProfileActive(context))
			{
				SpannableString s = new SpannableString(_currentProfile);
				s.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, _currentProfile.length(), 0);
				remoteViews.setTextViewText(R.id.txt_profile, s);
			}
			else
			{
				remoteViews.setTextViewText(R.id.txt_profile, _currentProfile);
			}
			
			remoteViews.setTextColor(R.id.txt_profile, _textColor);
			remoteViews.setTextColor(R.id.btn_next, _textColor);
			setClicks(context, remoteViews, appWidgetId);
			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		}
		
		super.onReceive(context, intent);
	}
	
	
	/**
	 * Returns true only when the names VolumeManager reports as matching the current settings
	 * include _currentProfile by exact equals; an empty list gives false.
	 */
	private boolean isProfileActive(Context context)
	{
		boolean result = false;
		ArrayList<String> matchList = VolumeManager.DoSettingsMatchProfile(context);
		
		for (String match : matchList)
		{
			if (match.equals(_currentProfile))
			{
				result = true;
				break;
			}
		}
		
		return result;
	}

	/**
	 * Reads column 1 of each row from getAllProfileNames and returns the names in natural String
	 * order. If the database throws, the exception is swallowed and whatever was read so far is
	 * returned, possibly an empty list.
	 */
	private ArrayList<String> getProfileList(Context context)
	{
		ArrayList<String> profileList = new ArrayList<String>();

		DBAdapter db = new DBAdapter(context);
		try
		{
			db.open();

			Cursor cursor = db.getAllProfileNames();

			if (cursor != null && cursor.moveToFirst())
			{
				do
				{
					String profile = cursor.getString(1);
					profileList.add(profile);
				}
				while(cursor.moveToNext());
			}
			if (cursor != null)
				cursor.close();
		}
		catch(Exception e)
		{
			db.close();
		}

		db.close();

		Collections.sort(profileList);

		return profileList;
	}

	/**
	 * Sets _currentProfile to the name after it in the sorted list, wrapping at the end, and
	 * returns it. A null or empty list returns "" and leaves the field unchanged. With [A, B, C],
	 * current C has index 2 and 3 >= 3 gives A. A name not in the list gives indexOf -1, so index
	 * + 1 = 0 gives A. A name rejected by Util.validString keeps index 0 and gives B.
	 */
	private String getNextProfile(ArrayList<String> profileList)
	{
		String profile = "";
		if (profileList != null && profileList.size() != 0)
		{
			
			int index = 0;
			
			if (Util.validString(_currentProfile))
			{
				index = profileList.indexOf(_currentProfile);
			}
			
			if ((index + 1) >= profileList.size())
			{
				profile = profileList.get(0);
				_currentProfile = profile;
			}
			else
			{
				profile = profileList.get(index + 1);
				_currentProfile = profile;
			}
		}
		
		return profile;
	}
	
	
	/**
	 * Loads the profile named by _currentProfile through VolumeManager, passing this class's name
	 * as the caller tag.
	 */
	private void applyProfile(Context context) 
	{
		VolumeManager volumeManager = new VolumeManager(context);		
		volumeManager.loadProfile(_currentProfile, "WidgetProfileToggle");
	}

	
	/**
	 * While GROUP_2 is locked, both taps open PurchaseDialog as a new task. Once it is unlocked,
	 * they broadcast back to this provider with the widget's id, which is also their request code,
	 * so each widget keeps its own pair. The two of a pair differ in action, so they stay separate
	 * PendingIntents.
	 */
	private void setClicks(Context context, RemoteViews remoteViews, int appWidgetId)
	{
		if (FeatureLock.isGroupUnlocked(context, FeatureLock.GROUP_2) == false)
		{
			// NEXT BUTTON
			Intent nextActivityIntent = new Intent(context, PurchaseDialog.class);
			nextActivityIntent.setAction("com.example.audio.control.NEXT_PROFILE");
			nextActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			nextActivityIntent.putExtra("group", FeatureLock.GROUP_2);
			PendingIntent nextPendingActivityIntent = PendingIntent.getActivity(context, 0, nextActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.btn_next, nextPendingActivityIntent); 
			
			// TEXT BUTTON
			Intent selectActivityIntent = new Intent(context, PurchaseDialog.class);
			selectActivityIntent.setAction("com.example.audio.control.SELECTED_PROFILE");
			selectActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			selectActivityIntent.putExtra("group", FeatureLock.GROUP_2);
			PendingIntent selectPendingActivityIntent = PendingIntent.getActivity(context, 0, selectActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.ll_profile_container, selectPendingActivityIntent);
		}
		else
		{
			// NEXT BUTTON
			Intent nextIntent = new Intent(context, WidgetProfileToggle.class);
			nextIntent.setAction("com.example.audio.control.NEXT_PROFILE");
			nextIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			PendingIntent nextPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.btn_next, nextPendingIntent); 
			
			// SELECT BUTTON
			Intent selectIntent = new Intent(context, WidgetProfileToggle.class);
			selectIntent.setAction("com.example.audio.control.SELECTED_PROFILE");
			selectIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			PendingIntent selectPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, selectIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.ll_profile_container, selectPendingIntent);
		}
	}
	
	
	/**
	 * Writes under the same key getCurrentProfile reads; widget id 17 uses "17profile_toggle".
	 */
	private void updateCurrentProfile(Context context, int appWidgetId)
	{
		Util.SavePreference(context, appWidgetId + "profile_toggle", _currentProfile);
	}
	
	/**
	 * Reads this widget's saved name. When Util.validString rejects it, the first name of the
	 * sorted profile list is used without being saved, so the widget shows that profile until a
	 * next tap stores one.
	 */
	private void getCurrentProfile(Context context, int appWidgetId, RemoteViews remoteViews)
	{
		SharedPreferences pref = context.getSharedPreferences("key", context.MODE_PRIVATE);  
		_currentProfile = pref.getString(appWidgetId + "profile_toggle", "");
		
		if (Util.validString(_currentProfile) == false)
		{
			ArrayList<String> profileList = getProfileList(context);

			if (profileList != null && profileList.size() > 0)
			{
				Collections.sort(profileList);

				_currentProfile = profileList.get(0);
				
				if (Util.validString(_currentProfile) == false)
				{
					_currentProfile = "";
				}
			}
			else
			{
				// With no profiles at all the loop below finds nothing, so the name text is
				// cleared.
				boolean profieExists = false;

				if (profileList != null)
				{
					for (String profile : profileList)
					{
						if (profile.equals(_currentProfile))
						{
							profieExists = true;
							break;
						}
					}
				}

				if (profieExists == false)
				{
					remoteViews.setTextViewText(R.id.txt_profile, "");
				}
			}
		}
	}
	
	/**
	 * Reads the name colour from "colorKeyProfile", white when unset.
	 */
	public void LoadPreferences(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences("key", context.MODE_PRIVATE); 
        
        _textColor = pref.getInt("colorKeyProfile", Color.WHITE);
    }
}
