package com.fenlatec.rice.volume.master.lite.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.fenlatec.rice.volume.master.lite.R;
import com.fenlatec.rice.volume.master.lite.Util;
import com.fenlatec.rice.volume.master.lite.VolumeManager;

/**
 * Widget provider that draws seven horizontal volume bars. It rebuilds every instance on a normal
 * update and on the "com.fenlatec.rice.MANUAL_UPDATE" broadcast.
 */
public class WidgetSmallNoIcon extends AppWidgetProvider  {
	
	Context context;
	RemoteViews views;
	GeneralWidgetClass generalWidget;
	//width and height
	float HEIGHT = 8;
	float WIDTH = 56;
	//height and width in pixels
	float heightPx = HEIGHT, widthPx = WIDTH;
	
	/**
	 * Replaced by LoadPreferences before any use, where the stored default is 1, not 0.
	 */
	int useSpeakerphone = 0;
	//Main widget settings
	int foreColor = Color.WHITE;
	int backColor = Util.BACKCOLOR;

	String backgroundImageLocation = "/Audio Control/small_port_background_no_icon.png";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// The helper methods read the field, not the parameter, so it is refreshed on every
		// callback.
		this.context = context;

		LoadPreferences();
		
		//create a remoteview representing an appwidget
    	for (int i = 0; i < appWidgetIds.length; i++) {
            int appWidgetId = appWidgetIds[i];

            //Updates width, height, and RemoteViews
            GetVitals();
            //Sets onclicks for views
            GeneralWidgetClass.SetClicks(this.context, views);
            //Set static volume variables
    		VolumeManager.SetStaticMaxVolumes(context);
    		VolumeManager.SetStaticCurrentVolumes(context);
            //Check for the background image
    		GeneralWidgetClass gw = new GeneralWidgetClass(context);
	    	gw.checkBackground(views, this.context, backgroundImageLocation, R.id.widget_small_background_no_icon, R.drawable.layered_widget_bg);
            setBackColor();
            setAllVisible();
        	autoUpdate();
    		// Must follow setAllVisible, which would otherwise undo the bars hidden here.
    		generalWidget.HideVolumes(useSpeakerphone, views);
    		
    		appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    
    	super.onUpdate(context, appWidgetManager, appWidgetIds);	
	}
	
	//on manual update
	@Override
	public void onReceive(Context context, Intent intent) {

		
		//Manual update broadcast
        if ((intent.getAction().toString().equals("com.fenlatec.rice.MANUAL_UPDATE"))){	
        	this.context = context;
        	//Gets the shared prefs
        	LoadPreferences();
        	//Updater
	        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this.context);
	        // getClass() limits the refresh to instances of this provider only.
	        ComponentName thisWidget = new ComponentName(this.context, getClass());
	        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
	        //create a remoteview representing an appwidget
	    	for (int i = 0; i < appWidgetIds.length; i++) {
	            int appWidgetId = appWidgetIds[i];
	            //Updates width, height, and RemoteViews
	            GetVitals();
	            //Sets onclicks for views
	            GeneralWidgetClass.SetClicks(this.context, views);
	            //Set static volume variables
	    		VolumeManager.SetStaticMaxVolumes(context);
	    		VolumeManager.SetStaticCurrentVolumes(context);
	            //Check for the background image
	    		GeneralWidgetClass gw = new GeneralWidgetClass(context);
		    	gw.checkBackground(views, this.context, backgroundImageLocation, R.id.widget_small_background_no_icon, R.drawable.layered_widget_bg);
	            setBackColor();
	            setAllVisible();
	        	autoUpdate();
	    		generalWidget.HideVolumes(useSpeakerphone, views);
	    		
	    		appWidgetManager.updateAppWidget(appWidgetId, views);
	        }
        }
    	// Always called, so the standard widget broadcasts still reach onUpdate after a manual
    	// refresh.
    	super.onReceive(context, intent);
    	
	}

	
	//Method for loading the prefs
	private void LoadPreferences() {
		generalWidget = new GeneralWidgetClass(context);
		// Missing keys fall back to the current field values.
		SharedPreferences sp1 = context.getSharedPreferences("key", Context.MODE_PRIVATE);
		//color preferences
		foreColor = sp1.getInt("colorKey", foreColor);
		backColor = sp1.getInt("colorKeyBack", backColor);
		useSpeakerphone = sp1.getInt("speakerphoneOnOff", 1);
	}
	
	//Create RemoteViews and compute pixel sizes
	private void GetVitals() {
        views = new RemoteViews(context.getPackageName(),
        		R.layout.widget_layout_small_no_icon);
        //Find out the heights and widths in pixels
        Resources r = context.getResources();
    	// On a display with density 2.0, 8dp gives 16px and 56dp gives 112px.
    	heightPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, HEIGHT, r.getDisplayMetrics());
    	widthPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, WIDTH, r.getDisplayMetrics());
	}
	
	private void setBackColor() {
		// The bitmap is built from the dp values (8 by 56), not from heightPx and widthPx.
		Bitmap resizedBitmap = generalWidget.setMap((int)HEIGHT, (int)WIDTH, backColor);
		views.setImageViewBitmap(R.id.bg_iv1smlNoIcon, resizedBitmap);
		views.setImageViewBitmap(R.id.bg_iv2smlNoIcon, resizedBitmap);
		views.setImageViewBitmap(R.id.bg_iv3smlNoIcon, resizedBitmap);
		views.setImageViewBitmap(R.id.bg_iv4smlNoIcon, resizedBitmap);
		views.setImageViewBitmap(R.id.bg_iv5smlNoIcon, resizedBitmap);
		views.setImageViewBitmap(R.id.bg_iv6smlNoIcon, resizedBitmap);
		views.setImageViewBitmap(R.id.bg_iv7smlNoIcon, resizedBitmap);
	}
	
	//Make all visible for autoupdate
	private void setAllVisible() {
		views.setViewVisibility(R.id.iv1smlNoIcon, View.VISIBLE);
		views.setViewVisibility(R.id.iv2smlNoIcon, View.VISIBLE);
		views.setViewVisibility(R.id.iv3smlNoIcon, View.VISIBLE);
		views.setViewVisibility(R.id.iv4smlNoIcon, View.VISIBLE);
		views.setViewVisibility(R.id.iv5smlNoIcon, View.VISIBLE);
		views.setViewVisibility(R.id.iv6smlNoIcon, View.VISIBLE);
		views.setViewVisibility(R.id.iv7smlNoIcon, View.VISIBLE);
	}

	//Update the bars of all volume streams
    private void autoUpdate() {
		int math;
	    //Set up for the horizontal slider widget!
	    math = generalWidget.doMath(Util.system_volume, Util.MAX_SYSTEM, widthPx);
	    generalWidget.SetHorizontalWidgetSizes(math, views, heightPx, widthPx, foreColor, R.id.iv1smlNoIcon);
	    // The system level drives both the iv1 and iv2 bars.
	    generalWidget.SetRingerForHorizontal(math, views, heightPx, widthPx, foreColor, R.id.iv2smlNoIcon);
	    
	    math = generalWidget.doMath(Util.notification_volume, Util.MAX_NOTIFICATION, widthPx);
    	generalWidget.SetHorizontalWidgetSizes(math, views, heightPx, widthPx, foreColor, R.id.iv3smlNoIcon);
	    math = generalWidget.doMath(Util.media_volume, Util.MAX_MEDIA, widthPx);
    	generalWidget.SetHorizontalWidgetSizes(math, views, heightPx, widthPx, foreColor, R.id.iv4smlNoIcon);
	    math = generalWidget.doMath(Util.alarm_volume, Util.MAX_ALARM, widthPx);
    	generalWidget.SetHorizontalWidgetSizes(math, views, heightPx, widthPx, foreColor, R.id.iv5smlNoIcon);
    	
	    math = generalWidget.doMath(Util.incall_volume, Util.MAX_INCALL, widthPx);
    	generalWidget.SetHorizontalWidgetSizes(math, views, heightPx, widthPx, foreColor, R.id.iv6smlNoIcon);
    	
	    // The speakerphone bar is scaled against the in-call maximum.
	    math = generalWidget.doMath(Util.speakerphone_volume, Util.MAX_INCALL, widthPx);
    	generalWidget.SetHorizontalWidgetSizes(math, views, heightPx, widthPx, foreColor, R.id.iv7smlNoIcon);
		
    }
}
