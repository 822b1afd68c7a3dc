/*
 * Provider for the profile-list widget that does no drawing itself. On an update or on
 * Util.BROADCAST_UPDATE_PROFILE_WIDGETS it starts WidgetServiceProfiles once for each of its
 * widget ids. On a PROFILE_DELETED broadcast it starts WidgetServiceProfilesRebuild for each id
 * and passes on the deleted name. Each service request carries the widget id as "appWidgetId".
 */
package com.fenlatec.rice.volume.master.lite.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.fenlatec.rice.volume.master.lite.Util;

public class WidgetProfiles extends AppWidgetProvider 
{
	@Override
	public void onEnabled(Context context) 
	{
		super.onEnabled(context);
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) 
	{
		// Update each of the widgets
		for (int i = 0; i < appWidgetIds.length; ++i) 
		{
			int appWidgetId = appWidgetIds[i];
			
			updateAppWidget(context, appWidgetManager, appWidgetId);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
	
	/**
	 * No service is started for INVALID_APPWIDGET_ID. The drawing itself is done by
	 * WidgetServiceProfiles.
	 */
	public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId)
	{
		if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
        {
	        Intent svcIntent = new Intent(context, WidgetServiceProfiles.class);
	        svcIntent.putExtra("reCreate", "something");
	        svcIntent.putExtra("appWidgetId", appWidgetId);
	        svcIntent.putExtra("whichButtonWasPressed", "");
	
	        context.startService(svcIntent);
        }
	}
	
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		// A deletion broadcast without extras is ignored. With extras, every widget of this
		// provider is rebuilt, even if "profile" is absent and the name passed on is null.
		if (action.equals("com.fenlatec.rice.volume.master.PROFILE_DELETED"))
		{
			if (intent.getExtras() != null)
			{
				String profileName = intent.getExtras().getString("profile");
		
				AppWidgetManager aManager = AppWidgetManager.getInstance(context);
		        int[] arr = aManager.getAppWidgetIds(new ComponentName(context, WidgetProfiles.class));
		        
		        for (int i  = 0; i < arr.length; i++)
		        {
		        	Intent rebuildIntent = new Intent(context, WidgetServiceProfilesRebuild.class);
		        	rebuildIntent.putExtra("appWidgetId", arr[i]);
		        	rebuildIntent.putExtra("profileName", profileName);
		        	context.startService(rebuildIntent);
		        }
			}
		}
		else if (action.equals(Util.BROADCAST_UPDATE_PROFILE_WIDGETS))
		{
			AppWidgetManager aManager = AppWidgetManager.getInstance(context);
	        int[] arr = aManager.getAppWidgetIds(new ComponentName(context, WidgetProfiles.class));
	        
	        for (int i  = 0; i < arr.length; i++)
	        {
	        	// Uses the same extras as updateAppWidget, without its INVALID_APPWIDGET_ID check,
	        	// since these ids come from AppWidgetManager.
	        	Intent updateIntent = new Intent(context, WidgetServiceProfiles.class);
	            updateIntent.putExtra("reCreate", "something");
	            updateIntent.putExtra("appWidgetId", arr[i]);
	            updateIntent.putExtra("whichButtonWasPressed", "");
	        	context.startService(updateIntent);
	        }
		}
		
		// The base class still dispatches the standard widget callbacks, so onUpdate runs for
		// ACTION_APPWIDGET_UPDATE.
		super.onReceive(context, intent);
	}
}
