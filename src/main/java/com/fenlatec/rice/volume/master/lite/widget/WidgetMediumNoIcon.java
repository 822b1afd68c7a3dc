/*
 * Draws the medium widget without icons as seven horizontal volume bars on a colored background.
 * It shares its flow with the other medium provider but uses its own layout, view ids and a larger
 * bar size. onUpdate redraws the ids the system passes in, and onReceive redraws all instances of
 * this class when Util.BROADCAST_UPDATE_WIDGETS arrives. Inside each pass, views is rebuilt, click
 * handlers and the background are set, bars are painted and sized from the Util volume fields,
 * HideVolumes applies the speakerphone choice, and the views are pushed. Fields link the helper
 * methods, so their call order matters.
 */
package com.fenlatec.rice.volume.master.lite.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.fenlatec.rice.volume.master.lite.R;
import com.fenlatec.rice.volume.master.lite.Util;
import com.fenlatec.rice.volume.master.lite.VolumeManager;

public class WidgetMediumNoIcon extends AppWidgetProvider {
	Context widgetContext;
	GeneralWidgetClass generalWidget;
	RemoteViews views;
	/**
	 * Bar size in dp. At density 2.0, GetVitals turns these into a scaledHeight of 32 and a
	 * scaledWidth of 240 pixels.
	 */
	float HEIGHT=16.0f,WIDTH=120.0f,scaledHeight=16.0f,scaledWidth=120.0f;
	int useSpeakerphone=0;
	
	/**
	 * Opaque white as an ARGB int. It stays white when colorKey was never saved.
	 */
	int foreColor=-1;
	int backColor=Util.BACKCOLOR;
	/**
	 * Points at the same image path as the medium widget with icons. Here it is checked against
	 * widget_medium_background_no_icon.
	 */
	String backgroundImageLocation="/Audio Control/medium_background.png";
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		widgetContext=context;
		// Preferences are read once, before the loop, and reused for every instance.
		LoadPreferences();
		
		for(int i=0;i<appWidgetIds.length;i++){
			int widgetID=appWidgetIds[i];
			
			// Must run first in the loop. It creates the RemoteViews that every later step writes
			// into, and sets the pixel sizes autoUpdate needs.
			GetVitals();
			GeneralWidgetClass.SetClicks(widgetContext, views);
			// Called before autoUpdate so the Util volume fields it reads are refreshed.
			VolumeManager.SetStaticMaxVolumes(context);
			VolumeManager.SetStaticCurrentVolumes(context);
			GeneralWidgetClass gw=new GeneralWidgetClass(context);
			gw.checkBackground(views, widgetContext, backgroundImageLocation, R.id.widget_medium_background_no_icon, R.drawable.layered_widget_bg);
			setBackColor();
			setAllVisible();
			autoUpdate();
			// Follows setAllVisible and autoUpdate, so its visibility changes survive into the
			// update pushed on the next line.
			generalWidget.HideVolumes(useSpeakerphone, views);
			appWidgetManager.updateAppWidget(widgetID, views);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action skips the redraw and reaches only super.onReceive.
		if(intent.getAction().toString().equals(Util.BROADCAST_UPDATE_WIDGETS)){
			widgetContext=context;
			LoadPreferences();
			
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(widgetContext);  
		    // The broadcast names no instances, so all ids bound to this provider are fetched.
		    // With none placed, the loop does nothing.
		    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(widgetContext, getClass()));  
		    for(int i=0;i<appWidgetIds.length;i++){
				int widgetID=appWidgetIds[i];
				GetVitals();
				GeneralWidgetClass.SetClicks(widgetContext, views);
				VolumeManager.SetStaticMaxVolumes(context);
				VolumeManager.SetStaticCurrentVolumes(context);
				GeneralWidgetClass gw=new GeneralWidgetClass(context);
				gw.checkBackground(views, widgetContext, backgroundImageLocation, R.id.widget_medium_background_no_icon, R.drawable.layered_widget_bg);
				setBackColor();
				setAllVisible();
				autoUpdate();
				generalWidget.HideVolumes(useSpeakerphone, views);
				appWidgetManager.updateAppWidget(widgetID, views);
			}
		}
		// Runs for every intent, so AppWidgetProvider can still dispatch standard actions such as
		// update to onUpdate.
		super.onReceive(context, intent);
	}
	
	
	private void LoadPreferences(){
		generalWidget=new GeneralWidgetClass(widgetContext);
		SharedPreferences sp=widgetContext.getSharedPreferences("key",Context.MODE_PRIVATE);
		foreColor=sp.getInt("colorKey", foreColor);
		backColor=sp.getInt("colorKeyBack", backColor);
		// Defaults to 1 if the key was never written.
		useSpeakerphone=sp.getInt("speakerphoneOnOff", 1);
	}
	private void GetVitals(){
		views = new RemoteViews(widgetContext.getPackageName(), R.layout.widget_layout_medium_no_icon);
		Resources r = widgetContext.getResources();
	    // dp to px: at density 1.5, 16 dp becomes 24 px and 120 dp becomes 180 px.
	    scaledHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, HEIGHT, r.getDisplayMetrics());
	    scaledWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, WIDTH, r.getDisplayMetrics());
	}
	private void setBackColor(){
		// Gets HEIGHT and WIDTH cast to int, not the scaled sizes. The resulting bitmap is reused
		// for all seven background views.
		Bitmap resizedBitmap = generalWidget.setMap((int)HEIGHT,(int)WIDTH,backColor);
		views.setImageViewBitmap(R.id.bg_iv1medNoIcon,resizedBitmap);
		views.setImageViewBitmap(R.id.bg_iv2medNoIcon,resizedBitmap);
		views.setImageViewBitmap(R.id.bg_iv3medNoIcon,resizedBitmap);
		views.setImageViewBitmap(R.id.bg_iv4medNoIcon,resizedBitmap);
		views.setImageViewBitmap(R.id.bg_iv5medNoIcon,resizedBitmap);
		views.setImageViewBitmap(R.id.bg_iv6medNoIcon,resizedBitmap);
		views.setImageViewBitmap(R.id.bg_iv7medNoIcon,resizedBitmap);
	}
	private void setAllVisible(){
		views.setViewVisibility(R.id.iv1medNoIcon, View.VISIBLE);
		views.setViewVisibility(R.id.iv2medNoIcon, View.VISIBLE);
		views.setViewVisibility(R.id.iv3medNoIcon, View.VISIBLE);
		views.setViewVisibility(R.id.iv4medNoIcon, View.VISIBLE);
		views.setViewVisibility(R.id.iv5medNoIcon, View.VISIBLE);
		views.setViewVisibility(R.id.iv6medNoIcon, View.VISIBLE);
		views.setViewVisibility(R.id.iv7medNoIcon, View.VISIBLE);
	}
	private void autoUpdate(){
		// Horizontal bars, so the length passed to doMath is scaledWidth. The system level fills
		// both iv1 and the ringer bar iv2.
		int math = generalWidget.doMath(Util.system_volume, Util.MAX_SYSTEM,scaledWidth);
		generalWidget.SetHorizontalWidgetSizes(math,views,scaledHeight,scaledWidth,foreColor,R.id.iv1medNoIcon);
		generalWidget.SetRingerForHorizontal(math,views,scaledHeight,scaledWidth,foreColor,R.id.iv2medNoIcon);
		
		math = generalWidget.doMath(Util.notification_volume, Util.MAX_NOTIFICATION,scaledWidth);
		generalWidget.SetHorizontalWidgetSizes(math,views,scaledHeight,scaledWidth,foreColor,R.id.iv3medNoIcon);
		
		math = generalWidget.doMath(Util.media_volume, Util.MAX_MEDIA,scaledWidth);
		generalWidget.SetHorizontalWidgetSizes(math,views,scaledHeight,scaledWidth,foreColor,R.id.iv4medNoIcon);
		
		math = generalWidget.doMath(Util.alarm_volume, Util.MAX_ALARM,scaledWidth);
		generalWidget.SetHorizontalWidgetSizes(math,views,scaledHeight,scaledWidth,foreColor,R.id.iv5medNoIcon);
		
		math = generalWidget.doMath(Util.incall_volume, Util.MAX_INCALL,scaledWidth);
		generalWidget.SetHorizontalWidgetSizes(math,views,scaledHeight,scaledWidth,foreColor,R.id.iv6medNoIcon);
		
		// The speakerphone level is scaled against MAX_INCALL, the same maximum as the in-call
		// bar.
		math = generalWidget.doMath(Util.speakerphone_volume, Util.MAX_INCALL,scaledWidth);
		generalWidget.SetHorizontalWidgetSizes(math,views,scaledHeight,scaledWidth,foreColor,R.id.iv7medNoIcon);
	}
}
