/*
 * A background service that draws one micro volume widget per start. It reads the widget id from
 * the start intent, converts the bar sizes from dp to pixels and loads that widget's preferences.
 * It then refreshes, through VolumeManager, the volume and maximum values held statically in Util,
 * builds and pushes the layout in autoUpdate, and stops itself. LoadPreferences needs mAppWidgetId
 * for its key, and autoUpdate reads the Util volumes and the loaded colours, so this order
 * matters. The tap target comes from a stored per-widget choice, and seven horizontal bars are
 * drawn from the system, notification, media, alarm, in-call and speakerphone volumes, with the
 * system value feeding two of them.
 */
package com.fenlatec.rice.volume.master.lite.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.fenlatec.rice.volume.master.lite.LoadProfileFromOther;
import com.fenlatec.rice.volume.master.lite.R;
import com.fenlatec.rice.volume.master.lite.Util;
import com.fenlatec.rice.volume.master.lite.VolumeManager;
import com.fenlatec.rice.volume.master.lite.VolumeMasterActivity;
import com.fenlatec.rice.volume.master.lite.exceptions.Exceptions;
import com.fenlatec.rice.volume.master.lite.quick.QuickSchedule;

public class WidgetServiceMicro extends Service
{
	/**
	 * Starting sizes in dp units; onStartCommand replaces them with pixel values.
	 */
	float barHeight = 4;
	float barWidth = 35;
	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	/**
	 * Static, so it is shared by all instances and holds the value of whichever widget was loaded
	 * last; LoadPreferences sets it before autoUpdate reads it.
	 */
	static String widget_pref;
	/**
	 * Passed to HideVolumes; LoadPreferences uses 1 when the setting is unset.
	 */
	int useSpeakerphone = 0;
    int foreColor = Color.WHITE;
    int backColor = Util.BACKCOLOR;
	GeneralWidgetClass generalWidget;
	String backgroundImageLocation = "/Audio Control/micro_port_background.png";

	  @Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}


	  @Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		generalWidget = new GeneralWidgetClass(this);	
		 
		Bundle extras = intent.getExtras();
		
		if (extras != null)
		{
			// Without extras the id stays INVALID_APPWIDGET_ID.
			mAppWidgetId =  extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		Resources r = getResources();
	    // Converts 4 dp and 35 dp to pixels with the display density; at density 2.0 this gives 8
	    // by 70.
	    barHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, r.getDisplayMetrics());
	    barWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, r.getDisplayMetrics());
		 
		LoadPreferences();
		
		// Must run before autoUpdate, whose doMath calls read the volume and maximum fields in
		// Util.
		VolumeManager.SetStaticMaxVolumes(getApplicationContext());
		VolumeManager.SetStaticCurrentVolumes(getApplicationContext());

		autoUpdate();
		
		// All drawing is done synchronously above, so the service stops right after one pass.
		stopSelf();

		return START_STICKY;
	 }
	
	 
	 private void autoUpdate()
	{
		 RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.widget_layout_micro);

		 // Removes every occurrence of the widget id text from the stored value; for widget 12, a
		 // stored "12main" becomes "main". A value matching none of the four choices sets no tap
		 // target in this update.
		 String selection = widget_pref.replace("" + mAppWidgetId, "");

		 if(selection.equals("main"))
		 {
			  Intent intent = new Intent(getApplicationContext(), VolumeMasterActivity.class);
			  intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			  intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			  
			  // The request code is the widget id plus a per-target offset, so widgets with
			  // different ids get different request codes for the same target.
			  PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), mAppWidgetId + 3044, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			  remoteViews.setOnClickPendingIntent( R.id.widget_container, pi);
		 }
		 else if(selection.equals("profile"))
		 {
			  Intent intent = new Intent(getApplicationContext(), LoadProfileFromOther.class);
			  intent.putExtra("callingFromWidget", "widget"); 
			  intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			  intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			  
			  PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), mAppWidgetId + 3045, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			  remoteViews.setOnClickPendingIntent( R.id.widget_container, pi);
		 }
		 else if(selection.equals("quick"))
		 {
			  Intent intent = new Intent(getApplicationContext(), QuickSchedule.class); 
			  intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			  intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			  
			  PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), mAppWidgetId + 3049, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			  remoteViews.setOnClickPendingIntent( R.id.widget_container, pi);
		 }
		 else if(selection.equals("exception"))
		 {
			  Intent intent = new Intent(getApplicationContext(), Exceptions.class);
			  intent.putExtra("fromWidget", "yep"); 
			  intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			  intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			  
			  PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), mAppWidgetId + 3050, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			  remoteViews.setOnClickPendingIntent(R.id.widget_container, pi);
		 }
		 
		 GeneralWidgetClass gw = new GeneralWidgetClass(getApplicationContext());
		 gw.checkBackground(remoteViews, getApplicationContext(), backgroundImageLocation, R.id.widget_micro_background, R.drawable.layered_widget_bg);
 
		 // The same background bitmap, barHeight by barWidth in backColor, goes behind all seven
		 // bars.
		 setBackColor(remoteViews);
		 
		 // Makes every bar and container visible first, so HideVolumes alone decides which ones
		 // are hidden.
		 setAllVisible(remoteViews);
		 
		 // The doMath result for the system volume sizes both the system bar and the bar drawn by
		 // SetRingerForHorizontal.
		 int math = generalWidget.doMath(Util.system_volume, Util.MAX_SYSTEM, barWidth);
		 generalWidget.SetHorizontalWidgetSizes(math, remoteViews, barHeight, barWidth, foreColor, R.id.iv1micro);
		 generalWidget.SetRingerForHorizontal(math, remoteViews, barHeight, barWidth, foreColor, R.id.iv2micro);
		 
		 math = generalWidget.doMath(Util.notification_volume, Util.MAX_NOTIFICATION, barWidth);
		 generalWidget.SetHorizontalWidgetSizes(math, remoteViews, barHeight, barWidth, foreColor, R.id.iv3micro);

		 math = generalWidget.doMath(Util.media_volume, Util.MAX_MEDIA, barWidth);
		 generalWidget.SetHorizontalWidgetSizes(math, remoteViews, barHeight, barWidth, foreColor, R.id.iv4micro);

		 math = generalWidget.doMath(Util.alarm_volume, Util.MAX_ALARM, barWidth);
		 generalWidget.SetHorizontalWidgetSizes(math, remoteViews, barHeight, barWidth, foreColor, R.id.iv5micro);
		 
		 math = generalWidget.doMath(Util.incall_volume, Util.MAX_INCALL, barWidth);
		 generalWidget.SetHorizontalWidgetSizes(math, remoteViews, barHeight, barWidth, foreColor, R.id.iv6micro);

		 // The speakerphone level is scaled against the in-call maximum.
		 math = generalWidget.doMath(Util.speakerphone_volume, Util.MAX_INCALL, barWidth);
		 generalWidget.SetHorizontalWidgetSizes(math, remoteViews, barHeight, barWidth, foreColor, R.id.iv7micro);

		 generalWidget.HideVolumes(useSpeakerphone, remoteViews);

		AppWidgetManager widgetManager = AppWidgetManager.getInstance(getApplicationContext());
		// Pushes the layout to this one widget id only.
		widgetManager.updateAppWidget(mAppWidgetId, remoteViews);
	}
	 
	 private void setAllVisible(RemoteViews remoteViews) 
	 {
		remoteViews.setViewVisibility(R.id.system_container, View.VISIBLE);
		remoteViews.setViewVisibility(R.id.ringer_container, View.VISIBLE);
		remoteViews.setViewVisibility(R.id.iv1micro, View.VISIBLE);
		remoteViews.setViewVisibility(R.id.iv2micro, View.VISIBLE);
		remoteViews.setViewVisibility(R.id.iv3micro, View.VISIBLE);
		remoteViews.setViewVisibility(R.id.iv4micro, View.VISIBLE);
		remoteViews.setViewVisibility(R.id.iv5micro, View.VISIBLE);
		remoteViews.setViewVisibility(R.id.iv6micro, View.VISIBLE);
		remoteViews.setViewVisibility(R.id.iv7micro, View.VISIBLE);
	}

	/**
	 * The pixel sizes are cast to int, so fractions are dropped; 52.5 becomes 52.
	 */
	private void setBackColor(RemoteViews remoteViews) 
	{
		 Bitmap resizedBitmap = generalWidget.setMap((int)barHeight, (int)barWidth, backColor);
		 remoteViews.setImageViewBitmap(R.id.bg_iv1micro, resizedBitmap);
		 remoteViews.setImageViewBitmap(R.id.bg_iv2micro, resizedBitmap);
		 remoteViews.setImageViewBitmap(R.id.bg_iv3micro, resizedBitmap);
		 remoteViews.setImageViewBitmap(R.id.bg_iv4micro, resizedBitmap);
		 remoteViews.setImageViewBitmap(R.id.bg_iv5micro, resizedBitmap);
		 remoteViews.setImageViewBitmap(R.id.bg_iv6micro, resizedBitmap);
		 remoteViews.setImageViewBitmap(R.id.bg_iv7micro, resizedBitmap);
	}
	 
	/**
	 * The tap choice uses the per-widget key "<id>widget_micro_preference", while the colour keys
	 * are shared by all widgets and fall back to the current field values.
	 */
	public void LoadPreferences()
	{
		SharedPreferences pref = getSharedPreferences("key", MODE_PRIVATE);
		widget_pref = pref.getString(mAppWidgetId + "widget_micro_preference", "");
		foreColor = pref.getInt("colorKey", foreColor);
		backColor = pref.getInt("colorKeyBack", backColor);
    	useSpeakerphone = pref.getInt("speakerphoneOnOff", 1);
 	}
}
