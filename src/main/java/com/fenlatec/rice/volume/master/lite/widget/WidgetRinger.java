/*
 * A one-tap ringer switch. Every broadcast this provider receives redraws all its widgets with the
 * icon of the current ringer mode and a tap target, and a RINGER_UPDATE broadcast first moves the
 * mode one step along silent, vibrate, normal and back to silent. onReceive stores the context,
 * RemoteViews and AudioManager in fields before anything else, because setRingerMode,
 * setRingerImage and setOnClickEvents read them. The base onReceive is not called, so no onUpdate
 * callback runs and this method handles updates as well.
 */
package com.fenlatec.rice.volume.master.lite.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.widget.RemoteViews;

import com.fenlatec.rice.volume.master.lite.R;

public class WidgetRinger extends AppWidgetProvider 
{
	RemoteViews remoteViews;
	Context context;
	AudioManager audioManager;
	String backgroundImageLocation = "/Audio Control/ringer_widget_background.png";
	
	
	@Override
	public void onReceive(Context mContext , Intent intent) 
	{
		context = mContext;
		remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout_ringer);
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		
		String action = intent.getAction().toString();
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass()));
		int appWidgetId = 0;
		// With no widgets placed the loop body never runs, so a tap then changes nothing.
		for (int i = 0; i < appWidgetIds.length; i++) 
		{
			appWidgetId = appWidgetIds[i];
			
			// Advance the ringer mode only once per tap, not once per widget
			if (i == 0 && action.equals("com.example.Audio.Control.RINGER_UPDATE"))
			{
				setRingerMode();
			}

			// The background check is repeated for each widget on the same shared RemoteViews.
			GeneralWidgetClass generalWidget = new GeneralWidgetClass(context);
			generalWidget.checkBackground(remoteViews, context, backgroundImageLocation, R.id.iv_ringer_background, R.drawable.layered_widget_ringer_bg);
	
			setOnClickEvents();
			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		}
	}
	
	
	/**
	 * Advances one step per call, so vibrate becomes normal; any other mode value is left
	 * unchanged.
	 */
	private void setRingerMode()
	{
		int ringerMode = audioManager.getRingerMode();
		switch (ringerMode)
		{
	        case AudioManager.RINGER_MODE_SILENT:
	        	audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
	            break;
	        case AudioManager.RINGER_MODE_VIBRATE:
	        	audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
	            break;
	        case AudioManager.RINGER_MODE_NORMAL:
	        	audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
	            break;
	        default:
	            break;
		}
	}
	
	/**
	 * Picks the icon from the mode read at draw time, so after setRingerMode it shows the new
	 * mode.
	 */
	private void setRingerImage()
	{
		int ringerMode = audioManager.getRingerMode();
		
		switch (ringerMode)
		{
	        case AudioManager.RINGER_MODE_SILENT:
	        {
	        	Bitmap bitmap_silent = BitmapFactory.decodeResource(context.getResources(), R.drawable.ringer_silent);
	        	remoteViews.setImageViewBitmap(R.id.iv_current_mode, bitmap_silent);
	            break;
	        }
	        case AudioManager.RINGER_MODE_VIBRATE:
	        {
	        	Bitmap bitmap_vibrate = BitmapFactory.decodeResource(context.getResources(), R.drawable.ringer_vibrate);
	        	remoteViews.setImageViewBitmap(R.id.iv_current_mode, bitmap_vibrate);
	            break;
	        }
	        case AudioManager.RINGER_MODE_NORMAL:
	        {
	        	Bitmap bitmap_normal = BitmapFactory.decodeResource(context.getResources(), R.drawable.ringer_normal);
	        	remoteViews.setImageViewBitmap(R.id.iv_current_mode, bitmap_normal);
	            break;
	        }
	        default:
	            break;
		}
	}
	
	
	private void setOnClickEvents()
	{
		Intent intent = new Intent(context, WidgetRinger.class);
		intent.setAction("com.example.Audio.Control.RINGER_UPDATE");
		// Request code 0 is shared by all widgets, since the tap carries no widget id;
		// FLAG_UPDATE_CURRENT reuses that one PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.iv_current_mode, pendingIntent); 
		
		// Sets the icon into the same RemoteViews as the click, before updateAppWidget pushes
		// both.
		setRingerImage();
	}
}
