/*
 * Redraws one home-screen widget as seven small vertical volume bars and then stops.
 * onStartCommand reads the target widget id, converts the bar size from dp to pixels, loads this
 * widget's click setting and the shared colors, refreshes VolumeManager's static values and calls
 * autoUpdate. autoUpdate builds a fresh RemoteViews and wires a click on the container to the
 * activity named by the setting. It then paints background tracks and foreground bars scaled from
 * Util's static volumes and pushes the result to AppWidgetManager. State moves between these steps
 * through instance fields and the static widget_pref, so the call order in onStartCommand matters.
 */
package com.fenlatec.rice.volume.master.lite.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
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

public class WidgetServiceMicroLand extends Service {

	/**
	 * These start as raw dp figures; onStartCommand overwrites both with pixel sizes before
	 * autoUpdate runs, so the drawing code works in pixels.
	 */
	float barHeight = 35;
	float barWidth = 4;
	/**
	 * Stays INVALID_APPWIDGET_ID when the start intent carries no extras; it also prefixes the
	 * click-setting key and offsets the PendingIntent request codes.
	 */
	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	GeneralWidgetClass generalWidget;
	/**
	 * LoadPreferences overwrites this, and a missing preference yields 1 rather than this 0; the
	 * value is handed to HideVolumes.
	 */
	int useSpeakerphone = 0;
	/**
	 * Both colors serve as the fallbacks in LoadPreferences when no color has been saved.
	 */
	int foreColor =  android.graphics.Color.WHITE;
	int backColor =  com.fenlatec.rice.volume.master.lite.Util.BACKCOLOR;
	String backgroundImageLocation = "/Audio Control/micro_land_background.png";

	/**
	 * Static, so it is shared by every instance in the process; LoadPreferences refills it with
	 * the current widget's click setting just before autoUpdate reads it.
	 */
	static String widget_pref;

	@Override
	public IBinder onBind(Intent arg0) {
		// Started-only service: returning null means clients cannot bind to it.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		generalWidget = new GeneralWidgetClass(WidgetServiceMicroLand.this);

		// get the ID to IDs to update
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// The id must be read before LoadPreferences, because the click-setting key begins
			// with it.
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		Resources r = getResources();
		// Converts the dp figures to pixels for this screen; at a density of 2.0 this gives bars
		// 70 px tall and 8 px wide.
		barHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				35, r.getDisplayMetrics());
		barWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
				r.getDisplayMetrics());

		LoadPreferences();

		// Both VolumeManager calls run before autoUpdate, which reads the volume and maximum
		// values held in Util.
		VolumeManager.SetStaticMaxVolumes(getApplicationContext());

		// set default volumes
		VolumeManager.SetStaticCurrentVolumes(getApplicationContext());

		autoUpdate();

		// All work is synchronous, so the service stops itself once the widget is pushed, and
		// START_NOT_STICKY keeps the system from restarting it with a null intent.
		stopSelf();

		return START_NOT_STICKY;
	}

	private void autoUpdate() {

		RemoteViews v = new RemoteViews(getPackageName(),
				R.layout.widget_layout_micro_land);
		
		String selection = widget_pref;
		// The stored value may carry the widget id, and every occurrence of the id's digits is
		// removed: with id 7, a value of "7main" becomes "main". An empty or unknown value matches
		// no branch and leaves the container without a click action.
		selection = selection.replace(mAppWidgetId+"","");

		// get widget setting for click action
		if (selection.equals("main")) {

			// on click send to main activity
			Intent intent = new Intent(getApplicationContext(),
					VolumeMasterActivity.class);
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			// Each request code adds a per-target offset to the widget id, so every widget and
			// target pair gets its own PendingIntent, and FLAG_UPDATE_CURRENT refreshes only that
			// one's extras.
			PendingIntent pi2 = PendingIntent.getActivity(
					getApplicationContext(), mAppWidgetId + 3046, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			v.setOnClickPendingIntent(R.id.widget_container, pi2);

		} else if (selection.equals("profile")) {

			// on click send to select profile activity
			Intent intent = new Intent(getApplicationContext(),
					LoadProfileFromOther.class);
			intent.putExtra("callingFromWidget", "widget");
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			PendingIntent pi2 = PendingIntent.getActivity(
					getApplicationContext(), mAppWidgetId + 3047, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			v.setOnClickPendingIntent(R.id.widget_container, pi2);

		} else if (selection.equals("quick")) {

			// on click send to quick schedule activity
			Intent intent = new Intent(getApplicationContext(),
					QuickSchedule.class);
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			PendingIntent pi2 = PendingIntent.getActivity(
					getApplicationContext(), mAppWidgetId + 3048, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			v.setOnClickPendingIntent(R.id.widget_container, pi2);

		} else if (selection.equals("exception")) {

			// on click send to exception activity
			Intent intent = new Intent(getApplicationContext(),
					Exceptions.class);
			intent.putExtra("fromWidget", "yep");
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			PendingIntent pi2 = PendingIntent.getActivity(
					getApplicationContext(), mAppWidgetId + 3051, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			v.setOnClickPendingIntent(R.id.widget_container, pi2);
		}

		// check for background key
		GeneralWidgetClass gw = new GeneralWidgetClass(getApplicationContext());
		gw.checkBackground(v, getApplicationContext(),
				backgroundImageLocation, R.id.widget_micro_land_background,
				R.drawable.layered_widget_bg);

		setBackColor(v);

		// set all views visible
		setAllVisible(v);

		// Each stream passes its current volume, its maximum and barHeight to doMath, then hands
		// the result to SetVerticalWidgetSize together with that stream's own image view.
		int math = 0;

		// system
		math = generalWidget.doMath(Util.system_volume, Util.MAX_SYSTEM , barHeight);
		generalWidget.SetVerticalWidgetSize(math, v, barHeight,
				barWidth, foreColor, R.id.iv1microLand);

		// ringer
		generalWidget.SetRingerForVertical(math, v, barHeight,
				barWidth, foreColor, R.id.iv2microLand);

		// notification
		math = generalWidget.doMath(Util.notification_volume, Util.MAX_NOTIFICATION , barHeight);
		generalWidget.SetVerticalWidgetSize(math, v, barHeight,
				barWidth, foreColor, R.id.iv3microLand);

		// media
		math = generalWidget.doMath(Util.media_volume, Util.MAX_MEDIA , barHeight);
		generalWidget.SetVerticalWidgetSize(math, v, barHeight,
				barWidth, foreColor, R.id.iv4microLand);

		// alarm
		math = generalWidget.doMath(Util.alarm_volume, Util.MAX_ALARM , barHeight);
		generalWidget.SetVerticalWidgetSize(math, v, barHeight,
				barWidth, foreColor, R.id.iv5microLand);

		// in call
		math = generalWidget.doMath(Util.incall_volume, Util.MAX_INCALL , barHeight);
		generalWidget.SetVerticalWidgetSize(math, v, barHeight,
				barWidth, foreColor, R.id.iv6microLand);

		// speakerphone
		math = generalWidget.doMath(Util.speakerphone_volume, Util.MAX_INCALL , barHeight);
		generalWidget.SetVerticalWidgetSize(math, v, barHeight,
				barWidth, foreColor, R.id.iv7microLand);

		// hide or show speakerphone
		generalWidget.HideVolumes(useSpeakerphone, v);

		// update widget
		AppWidgetManager.getInstance(getApplicationContext()).updateAppWidget(
				mAppWidgetId, v);
	}

	/**
	 * Makes the containers and all seven bar views visible on every redraw. autoUpdate runs it
	 * before HideVolumes so that call has the final say on the speakerphone bar.
	 */
	private void setAllVisible(RemoteViews v) {

		v.setViewVisibility(R.id.system_container, View.VISIBLE);
		v.setViewVisibility(R.id.ringer_container, View.VISIBLE);
		v.setViewVisibility(R.id.iv1microLand, View.VISIBLE);
		v.setViewVisibility(R.id.iv2microLand, View.VISIBLE);
		v.setViewVisibility(R.id.iv3microLand, View.VISIBLE);
		v.setViewVisibility(R.id.iv4microLand, View.VISIBLE);
		v.setViewVisibility(R.id.iv5microLand, View.VISIBLE);
		v.setViewVisibility(R.id.iv6microLand, View.VISIBLE);
		v.setViewVisibility(R.id.iv7microLand, View.VISIBLE);
	}

	/**
	 * Builds a single bitmap in backColor, sized from the pixel bar dimensions truncated to int,
	 * and reuses it as the track behind all seven bars.
	 */
	private void setBackColor(RemoteViews v) {

		// get back color from LoadPreferences();
		Bitmap resizedBitmap = generalWidget.setMap((int) barHeight,
				(int) barWidth, backColor);

		v.setImageViewBitmap(R.id.bg_iv1microLand, resizedBitmap);
		v.setImageViewBitmap(R.id.bg_iv2microLand, resizedBitmap);
		v.setImageViewBitmap(R.id.bg_iv3microLand, resizedBitmap);
		v.setImageViewBitmap(R.id.bg_iv4microLand, resizedBitmap);
		v.setImageViewBitmap(R.id.bg_iv5microLand, resizedBitmap);
		v.setImageViewBitmap(R.id.bg_iv6microLand, resizedBitmap);
		v.setImageViewBitmap(R.id.bg_iv7microLand, resizedBitmap);
	}

	// method for loading widget settings from preferences
	public void LoadPreferences() {
		// load previous color preference
		SharedPreferences sp = getSharedPreferences("key",
				android.content.Context.MODE_PRIVATE);

		// The click setting is stored per widget under the id-prefixed key; the empty default
		// matches no click branch in autoUpdate.
		widget_pref = sp.getString(mAppWidgetId + "widget_micro_land_pref", "");

		// int key
		foreColor = sp.getInt("colorKey", foreColor);

		// Both color keys are shared by all widgets; when a color is unsaved, it falls back to the
		// field's current value.
		backColor = sp.getInt("colorKeyBack", backColor);

		useSpeakerphone = sp.getInt("speakerphoneOnOff", 1);

	}
}
