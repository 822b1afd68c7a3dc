/*
 * Draws the medium landscape widget without icons and keeps it current. For each placed instance
 * it builds a RemoteViews from widget_layout_med_land_no_icon, paints seven background slots in
 * the saved back color, sizes seven vertical bars from the current volume levels and pushes the
 * result to AppWidgetManager. onUpdate redraws the ids the system passes in, while onReceive
 * redraws every instance of this provider when Util.BROADCAST_UPDATE_WIDGETS arrives. The private
 * helpers share state through fields rather than parameters: LoadPreferences sets the colors and
 * speakerphone flag, GetVitals sets views and the pixel sizes, and the later steps read them, so
 * that order must hold.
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
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.fenlatec.rice.volume.master.lite.R;
import com.fenlatec.rice.volume.master.lite.Util;
import com.fenlatec.rice.volume.master.lite.VolumeManager;

public class WidgetMedLandNoIcon extends AppWidgetProvider {
	Context widgetContext;
	GeneralWidgetClass generalWidget;
	RemoteViews views;
	/**
	 * Bar size in dp. scaledHeight and scaledWidth start equal to these but GetVitals replaces
	 * them with pixel values; at display density 2.0 they become 120 and 20.
	 */
	float HEIGHT=60.0f,WIDTH=10.0f,scaledHeight=60.0f,scaledWidth=10.0f;
	int useSpeakerphone=0;
	static int SDK_VERSION;
	
	/**
	 * -1 is the ARGB int for opaque white, and it is the fallback LoadPreferences uses when
	 * colorKey was never saved.
	 */
	int foreColor=-1;
	int backColor=Util.BACKCOLOR;
	String backgroundImageLocation="/Audio Control/medium_land_background_no_icon.png";
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		widgetContext=context;
		// Loaded once before the loop, because the colors and the speakerphone flag are the same
		// for every instance.
		LoadPreferences();
		
		for(int i=0;i<appWidgetIds.length;i++){
			int widgetID=appWidgetIds[i];
			
			// Creates a fresh RemoteViews on each pass, so every instance starts from the bare
			// layout. All later calls in the loop write into this new object, so this call must
			// come first.
			GetVitals();
			GeneralWidgetClass.SetClicks(widgetContext, views);
			// Refreshed before autoUpdate, which reads the Util volume and maximum fields.
			VolumeManager.SetStaticMaxVolumes(context);
			VolumeManager.SetStaticCurrentVolumes(context);
			GeneralWidgetClass gw=new GeneralWidgetClass(context);
			gw.checkBackground(views, widgetContext, backgroundImageLocation, R.id.medium_land_background_no_icon, R.drawable.layered_widget_bg);
			setBackColor();
			setAllVisible();
			autoUpdate();
			// Runs after setAllVisible and autoUpdate, so the visibility that HideVolumes sets
			// from useSpeakerphone is what gets pushed on the next line.
			generalWidget.HideVolumes(useSpeakerphone, views);
			appWidgetManager.updateAppWidget(widgetID, views);
		}
		
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Only this app broadcast is handled here. Any other action goes straight to
		// super.onReceive.
		if(intent.getAction().toString().equals(Util.BROADCAST_UPDATE_WIDGETS)){
			widgetContext=context;
			LoadPreferences();
			
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(widgetContext);  
		    // The broadcast carries no ids, so every id bound to this provider class is looked up.
		    // If the array is empty, nothing is drawn.
		    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(widgetContext, getClass()));  
		    for(int i=0;i<appWidgetIds.length;i++){
				int widgetID=appWidgetIds[i];
				GetVitals();
				GeneralWidgetClass.SetClicks(widgetContext, views);
				VolumeManager.SetStaticMaxVolumes(context);
				VolumeManager.SetStaticCurrentVolumes(context);
				GeneralWidgetClass gw=new GeneralWidgetClass(context);
				gw.checkBackground(views, widgetContext, backgroundImageLocation, R.id.medium_land_background_no_icon, R.drawable.layered_widget_bg);
				setBackColor();
				setAllVisible();
				autoUpdate();
				generalWidget.HideVolumes(useSpeakerphone, views);
				appWidgetManager.updateAppWidget(widgetID, views);
			}
		}
		// Always called, so AppWidgetProvider still dispatches the standard widget actions, such
		// as routing an update to onUpdate.
		super.onReceive(context, intent);
	}
	
	private void LoadPreferences(){
		generalWidget=new GeneralWidgetClass(widgetContext);
		SDK_VERSION=Build.VERSION.SDK_INT;
		SharedPreferences sp=widgetContext.getSharedPreferences("key",Context.MODE_PRIVATE);
		foreColor=sp.getInt("colorKey", foreColor);
		backColor=sp.getInt("colorKeyBack", backColor);
		// Falls back to 1 when the key has never been written.
		useSpeakerphone=sp.getInt("speakerphoneOnOff", 1);
	}
	private void GetVitals(){
		views = new RemoteViews(widgetContext.getPackageName(), R.layout.widget_layout_med_land_no_icon);
		Resources r = widgetContext.getResources();
	    scaledHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, HEIGHT, r.getDisplayMetrics());
	    scaledWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, WIDTH, r.getDisplayMetrics());
	}
	private void setBackColor(){
		// Receives the dp sizes cast to int, not the scaled pixel sizes. The same bitmap is set on
		// all seven background views.
		Bitmap resizedBitmap = generalWidget.setMap((int)HEIGHT,(int)WIDTH,backColor);
		views.setImageViewBitmap(R.id.bg_iv1mlNoIcon,resizedBitmap);
		views.setImageViewBitmap(R.id.bg_iv2mlNoIcon,resizedBitmap);
		views.setImageViewBitmap(R.id.bg_iv3mlNoIcon,resizedBitmap);
		views.setImageViewBitmap(R.id.bg_iv4mlNoIcon,resizedBitmap);
		views.setImageViewBitmap(R.id.bg_iv5mlNoIcon,resizedBitmap);
		views.setImageViewBitmap(R.id.bg_iv6mlNoIcon,resizedBitmap);
		views.setImageViewBitmap(R.id.bg_iv7mlNoIcon,resizedBitmap);
	}
	private void setAllVisible(){
		views.setViewVisibility(R.id.iv1mlNoIcon, View.VISIBLE);
		views.setViewVisibility(R.id.iv2mlNoIcon, View.VISIBLE);
		views.setViewVisibility(R.id.iv3mlNoIcon, View.VISIBLE);
		views.setViewVisibility(R.id.iv4mlNoIcon, View.VISIBLE);
		views.setViewVisibility(R.id.iv5mlNoIcon, View.VISIBLE);
		views.setViewVisibility(R.id.iv6mlNoIcon, View.VISIBLE);
		views.setViewVisibility(R.id.iv7mlNoIcon, View.VISIBLE);
	}
	private void autoUpdate(){
		// The bars are vertical, so doMath gets scaledHeight as the full length. The system level
		// drives both the iv1 bar and the ringer slot iv2.
		int math = generalWidget.doMath(Util.system_volume, Util.MAX_SYSTEM,scaledHeight);
		generalWidget.SetVerticalWidgetSize(math,views,scaledHeight,scaledWidth,foreColor,R.id.iv1mlNoIcon);
		generalWidget.SetRingerForVertical(math,views,scaledHeight,scaledWidth,foreColor,R.id.iv2mlNoIcon);
		
		math = generalWidget.doMath(Util.notification_volume, Util.MAX_NOTIFICATION,scaledHeight);
		generalWidget.SetVerticalWidgetSize(math,views,scaledHeight,scaledWidth,foreColor,R.id.iv3mlNoIcon);
		
		math = generalWidget.doMath(Util.media_volume, Util.MAX_MEDIA,scaledHeight);
		generalWidget.SetVerticalWidgetSize(math,views,scaledHeight,scaledWidth,foreColor,R.id.iv4mlNoIcon);
		
		math = generalWidget.doMath(Util.alarm_volume, Util.MAX_ALARM,scaledHeight);
		generalWidget.SetVerticalWidgetSize(math,views,scaledHeight,scaledWidth,foreColor,R.id.iv5mlNoIcon);
		
		math = generalWidget.doMath(Util.incall_volume, Util.MAX_INCALL,scaledHeight);
		generalWidget.SetVerticalWidgetSize(math,views,scaledHeight,scaledWidth,foreColor,R.id.iv6mlNoIcon);
		
		// The speakerphone level is measured against MAX_INCALL, because no separate maximum is
		// read for it.
		math = generalWidget.doMath(Util.speakerphone_volume, Util.MAX_INCALL,scaledHeight);
		generalWidget.SetVerticalWidgetSize(math,views,scaledHeight,scaledWidth,foreColor,R.id.iv7mlNoIcon);
	}
}
