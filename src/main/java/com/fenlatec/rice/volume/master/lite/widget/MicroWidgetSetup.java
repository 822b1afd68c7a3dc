/*
 * A configuration screen for one home-screen widget with horizontal bars, which takes the widget
 * id from the launching intent and starts with a cancelled result. Each button saves the chosen
 * tap target under the id-prefixed key "widget_micro_preference", sets widget_pref, and calls
 * autoUpdate. autoUpdate builds the RemoteViews with that target's click intent and one bar per
 * volume stream, pushes them to the widget, returns RESULT_OK and finishes. The profile, quick and
 * exception buttons appear only when feature group 2 is unlocked.
 */
package com.fenlatec.rice.volume.master.lite.widget;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RemoteViews;

import com.fenlatec.rice.volume.master.lite.FeatureLock;
import com.fenlatec.rice.volume.master.lite.LoadProfileFromOther;
import com.fenlatec.rice.volume.master.lite.R;
import com.fenlatec.rice.volume.master.lite.Util;
import com.fenlatec.rice.volume.master.lite.VolumeManager;
import com.fenlatec.rice.volume.master.lite.VolumeMasterActivity;
import com.fenlatec.rice.volume.master.lite.exceptions.Exceptions;
import com.fenlatec.rice.volume.master.lite.quick.QuickSchedule;

import java.util.ArrayList;

public class MicroWidgetSetup extends Activity {

	/**
	 * Static, so it is shared across instances; it holds the chosen target that autoUpdate reads.
	 */
	static String widget_pref;
	
	Button btn_main, btn_profiles, btn_quick, btn_exception;
	ArrayList<String> choosenProfilesList = new ArrayList<String>();
	
	int foreColor = Color.WHITE;
	int backColor = Util.BACKCOLOR;
	/**
	 * Raw starting values, later replaced by pixel values. WIDTH is the bar length that volumes
	 * scale against and HEIGHT its thickness, the reverse of MicroLandWidgetSetup.
	 */
	float HEIGHT = 4;
	float WIDTH = 35;
	
	/**
	 * Stays INVALID_APPWIDGET_ID unless the intent supplies EXTRA_APPWIDGET_ID.
	 */
	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;;
	
	@Override
	public void onBackPressed() {
		
		// do nothing when back is pressed
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A cancelled result is in place until autoUpdate replaces it with RESULT_OK.
		setResult(RESULT_CANCELED);
		setContentView(R.layout.micro_setup_layout);

		// Get the originating intent from the widget
		Intent intent = getIntent();

		// Extract the widget id from the intent
		Bundle extras = intent.getExtras();
		if (extras != null) {
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		// If they didn't give us an ID, bail out!
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		}
		
		// finds all necessary views
		btn_main = (Button) findViewById(R.id.btn_micro_main);
		btn_profiles = (Button) findViewById(R.id.btn_micro_profile);
        btn_quick = (Button) findViewById(R.id.btn_micro_quick);
		btn_exception = (Button) findViewById(R.id.btn_micro_exception);
		
		// Loads any earlier choice and the stored colours before a click can call autoUpdate.
		LoadPreferences();
		
		Resources r = getResources();
		// At a density of 2.0, HEIGHT becomes 8 px and WIDTH becomes 70 px.
		HEIGHT = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				4, r.getDisplayMetrics());
		WIDTH = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				35, r.getDisplayMetrics());
		
		// this sets the listener when each button is clicked
		
		btn_main.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
    			
            	// The id prefix keeps each widget's choice separate; with id 7 the key is
            	// "7widget_micro_preference". Setting widget_pref directly lets autoUpdate act on
            	// the choice without re-reading preferences.
            	Util.SavePreference(getApplicationContext(), mAppWidgetId + "widget_micro_preference", "main");
            	widget_pref = "main";
        		
        		// The volume refresh precedes autoUpdate, which reads Util's volume and maximum
        		// fields.
        		VolumeManager.SetStaticMaxVolumes(getApplicationContext());
        		VolumeManager.SetStaticCurrentVolumes(getApplicationContext());
        		autoUpdate();
            }
        });
		
        btn_profiles.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
    			
            	Util.SavePreference(getApplicationContext(), mAppWidgetId + "widget_micro_preference", "profile");
            	widget_pref = "profile";
            	
        		VolumeManager.SetStaticMaxVolumes(getApplicationContext());
        		VolumeManager.SetStaticCurrentVolumes(getApplicationContext());
        		autoUpdate();
            }
        });
        
        btn_quick.setOnClickListener(new OnClickListener() {
        	
        	@Override
        	public void onClick(View v) {
        		Util.SavePreference(getApplicationContext(), mAppWidgetId + "widget_micro_preference", "quick");
        		widget_pref = "quick";
        		
        		VolumeManager.SetStaticMaxVolumes(getApplicationContext());
        		VolumeManager.SetStaticCurrentVolumes(getApplicationContext());
        		autoUpdate();
        	}
        });
        
		btn_exception.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Util.SavePreference(getApplicationContext(), mAppWidgetId + "widget_micro_preference", "exception");
				widget_pref = "exception";
				
        		VolumeManager.SetStaticMaxVolumes(getApplicationContext());
        		VolumeManager.SetStaticCurrentVolumes(getApplicationContext());
        		autoUpdate();
			}
		});
		
		// With group 2 locked, only the main target can be chosen.
		if (!FeatureLock.isGroupUnlocked(getApplicationContext(), FeatureLock.GROUP_2)) {
			btn_exception.setVisibility(View.GONE);
			btn_profiles.setVisibility(View.GONE);
			btn_quick.setVisibility(View.GONE);
		}
		else {
			btn_exception.setVisibility(View.VISIBLE);
			btn_profiles.setVisibility(View.VISIBLE);
			btn_quick.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onPause() {
		// Leaving the screen in any way closes it, keeping whatever result was last set.
		super.onPause();
		finish();
	}
	
	private void autoUpdate() {
		
		// Push update for this widget to the home screen
		RemoteViews v = new RemoteViews(getPackageName(), R.layout.widget_layout_micro);

		// Removes the widget id from the stored value to get the target name. An empty or
		// unrecognised name attaches no click intent.
		String selection = widget_pref.replace(mAppWidgetId + "", "");
		if(selection.equals("main")) {
			Intent intent = new Intent(getApplicationContext(), VolumeMasterActivity.class);
	    	intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
	    	intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
	    	// Each target has its own base request code offset by the widget id; with id 7, main
	    	// uses 3051. FLAG_UPDATE_CURRENT refreshes the extras of an existing matching
	    	// PendingIntent.
	    	PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), mAppWidgetId + 3044, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			v.setOnClickPendingIntent(R.id.widget_container, pi);
					
		} else if(selection.equals("profile")) {
			Intent intent = new Intent(getApplicationContext(), LoadProfileFromOther.class);
			intent.putExtra("callingFromWidget", "widget");
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
	    	intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
	    	PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), mAppWidgetId + 3045, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			v.setOnClickPendingIntent(R.id.widget_container, pi);
			
		} else if(selection.equals("quick")) {
			Intent intent = new Intent(getApplicationContext(), QuickSchedule.class);
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
	    	intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
	    	PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), mAppWidgetId + 3049, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			v.setOnClickPendingIntent(R.id.widget_container, pi);
			
		} else if(selection.equals("exception")) {
			Intent intent = new Intent(getApplicationContext(), Exceptions.class);
			intent.putExtra("fromWidget", "yep");
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
	    	intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
	    	PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), mAppWidgetId + 3050, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			v.setOnClickPendingIntent(R.id.widget_container, pi);
		}
		
		int math;
		// A doMath result of 1 hides that stream's bar. Otherwise the result is the second
		// argument to setMap, after the thickness, so the bars grow sideways.
		GeneralWidgetClass g = new GeneralWidgetClass(this);
		
		math = g.doMath(Util.system_volume, Util.MAX_SYSTEM, WIDTH);
		if(math == 1) {
			// this volume should not show
			v.setViewVisibility(R.id.iv1micro, View.GONE);
		} else {
			v.setImageViewBitmap(R.id.iv1micro, g.setMap((int)HEIGHT, math, foreColor));
		}

		math = g.doMath(Util.ringer_volume, Util.MAX_RINGER, WIDTH);
		if(math == 1) {
			// this volume should not show
			v.setViewVisibility(R.id.iv2micro, View.GONE);
		} else {
			v.setImageViewBitmap(R.id.iv2micro, g.setMap((int)HEIGHT, math, foreColor));
		}
		
		math = g.doMath(Util.notification_volume, Util.MAX_NOTIFICATION, WIDTH);
		if(math == 1) {
			// this volume should not show
			v.setViewVisibility(R.id.iv3micro, View.GONE);
		} else {
			v.setImageViewBitmap(R.id.iv3micro, g.setMap((int)HEIGHT, math, foreColor));
		}
		
		math = g.doMath(Util.media_volume, Util.MAX_MEDIA, WIDTH);
		if(math == 1) {
			// this volume should not show
			v.setViewVisibility(R.id.iv4micro, View.GONE);
		} else {
			v.setImageViewBitmap(R.id.iv4micro, g.setMap((int)HEIGHT, math, foreColor));
		}
		
		math = g.doMath(Util.alarm_volume, Util.MAX_ALARM, WIDTH);
		if(math == 1) {
			// this volume should not show
			v.setViewVisibility(R.id.iv5micro, View.GONE);
		} else {
			v.setImageViewBitmap(R.id.iv5micro, g.setMap((int)HEIGHT, math, foreColor));
		}
		
		math = g.doMath(Util.incall_volume, Util.MAX_INCALL, WIDTH);
		if(math == 1) {
			// this volume should not show
			v.setViewVisibility(R.id.iv6micro, View.GONE);
		} else {
			v.setImageViewBitmap(R.id.iv6micro, g.setMap((int)HEIGHT, math, foreColor));
		}

		// The speakerphone bar shares the in-call maximum.
		math = g.doMath(Util.speakerphone_volume, Util.MAX_INCALL, WIDTH);
		if(math == 1) {
			// this volume should not show
			v.setViewVisibility(R.id.iv7micro, View.GONE);
		} else {
			v.setImageViewBitmap(R.id.iv7micro, g.setMap((int)HEIGHT, math, foreColor));
		}
		
		// From Util.ICS onward, the ringer container is removed from the layout.
		if(Util.getSDKVersion() >= Util.ICS) {
        	v.setViewVisibility(R.id.ringer_container, View.GONE);
        }

		// Updates this widget's views; UpdateWidgets.forceUpdate below handles the wider refresh.
		AppWidgetManager.getInstance(getApplicationContext()).updateAppWidget(mAppWidgetId, v);
	    
		// RESULT_OK carrying the id tells the host to keep the new widget.
		Intent resultValue = new Intent();
	    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
	    setResult(RESULT_OK, resultValue);
	    
	    UpdateWidgets.getInstance(getApplicationContext()).forceUpdate();
	    finish();
	}
	
	/**
	 * Reads from the private "key" preferences, defaulting the target to "" and the colours to
	 * their current field values.
	 */
	public void LoadPreferences(){
		SharedPreferences sp = getSharedPreferences("key", Context.MODE_PRIVATE);
		widget_pref = sp.getString(mAppWidgetId + "widget_micro_preference", "");
		
		// Colors
		foreColor = sp.getInt("colorKey", foreColor);
		backColor = sp.getInt("colorKeyBack", backColor);
	}
}
