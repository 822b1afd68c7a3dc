/*
 * Draws the medium widget as seven horizontal volume bars and redraws it on demand. onUpdate
 * handles the ids the system supplies, and onReceive looks up every instance of this provider when
 * Util.BROADCAST_UPDATE_WIDGETS arrives. Both run the same per-instance sequence: build views from
 * widget_layout_medium, set click handlers, refresh volumes, check the background image, paint the
 * back color, make all bars visible, size them, then apply HideVolumes and push. Fields carry
 * state between the helpers, so LoadPreferences has to run before the loop and GetVitals before
 * any other step inside it.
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

public class WidgetMedium extends AppWidgetProvider {
	Context widgetContext;
	GeneralWidgetClass generalWidget;
	RemoteViews views;
	/**
	 * Bar thickness and length in dp. GetVitals converts them to pixels, so at density 2.0
	 * scaledHeight becomes 24 and scaledWidth becomes 200.
	 */
	float HEIGHT=12.0f,WIDTH=100.0f,scaledHeight=12.0f,scaledWidth=100.0f;
	int useSpeakerphone=0;
	
	/**
	 * -1 is opaque white in ARGB. Because LoadPreferences reads colorKey with this field as its
	 * default, an unsaved key keeps white.
	 */
	int foreColor=-1;
	int backColor=Util.BACKCOLOR;
	String backgroundImageLocation="/Audio Control/medium_background.png";
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		widgetContext=context;
		// Runs once per callback, before the loop. The colors and flag it reads do not vary per
		// instance.
		LoadPreferences();
		
		for(int i=0;i<appWidgetIds.length;i++){
			int widgetID=appWidgetIds[i];
			
			// A new RemoteViews for every instance, so values from an earlier pass do not carry
			// over. Everything below writes into it.
			GetVitals();
			GeneralWidgetClass.SetClicks(widgetContext, views);
			// These refresh the volume data read by autoUpdate, so they must come before it.
			VolumeManager.SetStaticMaxVolumes(context);
			VolumeManager.SetStaticCurrentVolumes(context);
			// A separate GeneralWidgetClass instance is built here just for checkBackground. The
			// other calls use generalWidget from LoadPreferences.
			GeneralWidgetClass gw=new GeneralWidgetClass(context);
			gw.checkBackground(views, widgetContext, backgroundImageLocation, R.id.widget_medium_background, R.drawable.layered_widget_bg);
			setBackColor();
			setAllVisible();
			autoUpdate();
			// Last change before the push. It follows setAllVisible, so its visibility settings
			// are not undone.
			generalWidget.HideVolumes(useSpeakerphone, views);
			appWidgetManager.updateAppWidget(widgetID, views);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Only this app-defined action triggers a redraw. Other actions fall through to the
		// superclass.
		if(intent.getAction().toString().equals(Util.BROADCAST_UPDATE_WIDGETS)){
			widgetContext=context;
			LoadPreferences();
			
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(widgetContext);  
		    // getClass() limits the lookup to this provider's instances. An empty result skips the
		    // loop.
		    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(widgetContext, getClass()));  
		    for(int i=0;i<appWidgetIds.length;i++){
				int widgetID=appWidgetIds[i];
				GetVitals();
				GeneralWidgetClass.SetClicks(widgetContext, views);
				VolumeManager.SetStaticMaxVolumes(context);
				VolumeManager.SetStaticCurrentVolumes(context);
				GeneralWidgetClass gw=new GeneralWidgetClass(context);
				gw.checkBackground(views, widgetContext, backgroundImageLocation, R.id.widget_medium_background, R.drawable.layered_widget_bg);
				setBackColor();
				setAllVisible();
				autoUpdate();
				generalWidget.HideVolumes(useSpeakerphone, views);
				appWidgetManager.updateAppWidget(widgetID, views);
			}
		}
		// Kept unconditional so that standard actions such as the widget update broadcast still
		// reach onUpdate.
		super.onReceive(context, intent);
	}
	
	private void LoadPreferences(){
		generalWidget=new GeneralWidgetClass(widgetContext);
		SharedPreferences sp=widgetContext.getSharedPreferences("key",Context.MODE_PRIVATE);
		foreColor=sp.getInt("colorKey", foreColor);
		backColor=sp.getInt("colorKeyBack", backColor);
		// 1 is used when the key is missing.
		useSpeakerphone=sp.getInt("speakerphoneOnOff", 1);
	}
	private void GetVitals(){
		views = new RemoteViews(widgetContext.getPackageName(), R.layout.widget_layout_medium);
		Resources r = widgetContext.getResources();
	    // COMPLEX_UNIT_DIP multiplies by display density. At density 1.5, 12 dp becomes 18 px.
	    scaledHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, HEIGHT, r.getDisplayMetrics());
	    scaledWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, WIDTH, r.getDisplayMetrics());
	}
	private void setBackColor(){
		// Uses the dp values truncated to int rather than the pixel sizes. One bitmap is shared by
		// the seven background slots.
		Bitmap resizedBitmap = generalWidget.setMap((int)HEIGHT,(int)WIDTH,backColor);
		views.setImageViewBitmap(R.id.bg_iv1med,resizedBitmap);
		views.setImageViewBitmap(R.id.bg_iv2med,resizedBitmap);
		views.setImageViewBitmap(R.id.bg_iv3med,resizedBitmap);
		views.setImageViewBitmap(R.id.bg_iv4med,resizedBitmap);
		views.setImageViewBitmap(R.id.bg_iv5med,resizedBitmap);
		views.setImageViewBitmap(R.id.bg_iv6med,resizedBitmap);
		views.setImageViewBitmap(R.id.bg_iv7med,resizedBitmap);
	}
	private void setAllVisible(){
		views.setViewVisibility(R.id.iv1med, View.VISIBLE);
		views.setViewVisibility(R.id.iv2med, View.VISIBLE);
		views.setViewVisibility(R.id.iv3med, View.VISIBLE);
		views.setViewVisibility(R.id.iv4med, View.VISIBLE);
		views.setViewVisibility(R.id.iv5med, View.VISIBLE);
		views.setViewVisibility(R.id.iv6med, View.VISIBLE);
		views.setViewVisibility(R.id.iv7med, View.VISIBLE);
	}
	private void autoUpdate(){
		// The bars are horizontal, so doMath scales against scaledWidth. The system level sets
		// both iv1 and the ringer bar iv2.
		int math = generalWidget.doMath(Util.system_volume, Util.MAX_SYSTEM,scaledWidth);
		generalWidget.SetHorizontalWidgetSizes(math,views,scaledHeight,scaledWidth,foreColor,R.id.iv1med);
		generalWidget.SetRingerForHorizontal(math,views,scaledHeight,scaledWidth,foreColor,R.id.iv2med);
		
		math = generalWidget.doMath(Util.notification_volume, Util.MAX_NOTIFICATION,scaledWidth);
		generalWidget.SetHorizontalWidgetSizes(math,views,scaledHeight,scaledWidth,foreColor,R.id.iv3med);
		
		math = generalWidget.doMath(Util.media_volume, Util.MAX_MEDIA,scaledWidth);
		generalWidget.SetHorizontalWidgetSizes(math,views,scaledHeight,scaledWidth,foreColor,R.id.iv4med);
		
		math = generalWidget.doMath(Util.alarm_volume, Util.MAX_ALARM,scaledWidth);
		generalWidget.SetHorizontalWidgetSizes(math,views,scaledHeight,scaledWidth,foreColor,R.id.iv5med);
		
		math = generalWidget.doMath(Util.incall_volume, Util.MAX_INCALL,scaledWidth);
		generalWidget.SetHorizontalWidgetSizes(math,views,scaledHeight,scaledWidth,foreColor,R.id.iv6med);
		
		// The speakerphone bar reuses MAX_INCALL as its maximum.
		math = generalWidget.doMath(Util.speakerphone_volume, Util.MAX_INCALL,scaledWidth);
		generalWidget.SetHorizontalWidgetSizes(math,views,scaledHeight,scaledWidth,foreColor,R.id.iv7med);
	}
}
